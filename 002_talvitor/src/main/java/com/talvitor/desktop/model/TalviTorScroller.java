/*
 * Lets components hand out the ElementScroller model that backs them through getElementData.
 */
package com.talvitor.desktop.model;

/**
 * Implemented by components that provide scroller element data
 * 
 */
public interface TalviTorScroller {
	
	public ElementScroller getElementData();

}
