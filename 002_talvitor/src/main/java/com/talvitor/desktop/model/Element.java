/*
 * Base model class built on java.util.Observable. Each element can keep a reference to its owning
 * WidgetElement, and both constructors set the changed flag, so the first notifyObservers call
 * after construction reaches the observers.
 */
package com.talvitor.desktop.model;

import java.util.Observable;

/**
 * Element is the base type from which all other model elements inherit
 * 
 */
public class Element extends Observable {
    
	/** Each widget object is part of a widget element, and needs to know its widget */
	public WidgetElement widget;
	
	public Element() {
		this.setChanged();
	}

    public Element(WidgetElement widget) {
        super();
        this.widget = widget;
        this.setChanged();
    }
        
    /**
     * This method clears the changed flag
     */
    
    public void clearChange() {
    	// Observable.clearChanged is protected, so this public wrapper lets code outside the
    	// hierarchy reset the flag after it has handled a change.
    	this.clearChanged();
    }
    
   
}
