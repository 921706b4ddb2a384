/*
 * Holds one widget action: its name, an optional file, a type, the script text and a timer
 * interval stored in seconds. The ACTION_ON_* constants are the string names of the action events,
 * such as "onTimer" or "onMouseUp". Apart from the interval conversion and finalize, the class is
 * plain getters and setters with no validation, so any string or float is stored as given.
 */
package com.talvitor.desktop.model;

/**
 * The ActionElement is used to model the action part of a widget. The action
 * part allows handling of user and system interactions with object inside the
 * widget, and with the widget itself.
 * 
 */

public class ActionElement {
	
    
    // Action Events
    
    /** An action event occurs when an object is dragged into this object */
    static public final String ACTION_ON_DRAG_ENTER = "onDragEnter";
    
    /** An action event occurs when an object is dragged out of this object */
    static public final String ACTION_ON_DRAG_EXIT = "onDragExit";
    
    /** An action event which occurs when an object is dropped onto this object */
    static public final String ACTION_ON_DRAG_DROP = "onDragDrop";
    
    /** An action event occurs when an object gains focus */
    static public final String ACTION_ON_GAIN_FOCUS = "onGainFocus";
    
    /** An action event occurs when a key is pressed  */
    static public final String ACTION_ON_KEY_DOWN = "onKeyDown";
    
    /** An action event occurs when a key is released  */
    static public final String ACTION_ON_KEY_UP = "onKeyUp";
    
    /** An action event occurs when a key is pressed and released (once each) */
    static public final String ACTION_ON_KEY_PRESS = "onKeyPress";
    
    /** An action event occurs when an object loses focus */
    static public final String ACTION_ON_LOSE_FOCUS = "onLoseFocus";
    
    /** An action event which occurs when an object is loaded */
    static public final String ACTION_ON_LOAD = "onLoad";
    
    /** An action event which occurs *BEFORE* preferences change */
    static public final String ACTION_ON_MAY_CHANGE_PREFERENCES = "onMayChangePreferences";
    
    /** An action event which occurs when the mouse button is released within the object */
    static public final String ACTION_ON_MOUSE_UP = "onMouseUp";
    
    /** An action event which occurs when the mouse button is pushed down over the object */
    static public final String ACTION_ON_MOUSE_DOWN = "onMouseDown";
    
    /** An action event which occurs when the mouse cursor moves into this object */
    static public final String ACTION_ON_MOUSE_ENTER = "onMouseEnter";
    
    /** An action event which occurs when the mouse cursor moves out of this object */
    static public final String ACTION_ON_MOUSE_EXIT = "onMouseExit";
    
    /** An action event which occurs when the user modifies preferences */
    static public final String ACTION_ON_PREFERENCES_CHANGED = "onPreferencesChanged";
    
    /** An action event which occurs when a periodic timer event is triggered */
    static public final String ACTION_ON_TIMER = "onTimer";
    
    /** An action event which occurs when the widget is unloaded */
    static public final String ACTION_ON_UNLOAD = "onUnload";
    
    /** An action event which occurs when the mouse cursor is moved */
    static public final String ACTION_ON_SYSTEM_MOUSE_MOVE = "onSystemMouseMove";
    
    /** An action event which occurs when runInBg has finished its execution */
    static public final String ACTION_ON_RUN_IN_BG_COMPLETE = "onRunInBgComplete";
    
    /** An action event which occurs when a scroller has scrolled to its end position */
    static public final String ACTION_ON_SCROLL_COMPLETE = "onScrollComplete";
    
    
    /** The name of the action */
    private String name = null;
    
    /** The name of the file holding the action (if any) */
    private String file = null;
    
    /** The type of action */
    private String type = null;
    
    /** The script to be executed is this string */
    private String script;
    
    /** The interval to use to trigger the action */
    private float interval = 0;
    
    /**
     * Clears the four reference fields and then calls super.finalize in the finally block, so the
     * superclass finalizer still runs if the try block throws. The interval is left as it is.
     */
    public void finalize() throws Throwable {
    	try {
    		file = null;
    		name = null;
    		script = null;
    		type = null;
    	}
    	finally {
    		super.finalize();
    	}
    }
    
    /**
     * Returns null until setFile is called, because the field starts as null.
     */
    public String getFile() {
    	return file;
    }
    
    public void setFile(String file) {	
    	this.file = file;
    }

    /**
     * The name of the action
     * @return the name of the action
     */
    
    public String getName() {
    	// Returns null until setName is called.
    	return name;
    }
    
    /**
     * @param name the name to assign to the action
     */
    
    public void setName(String name) {
    	this.name = name;
    }
    
	/**
	 * Returns null until a type is assigned; the value is not checked against the ACTION_ON_*
	 * names.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Retrieves the interval in milliseconds.
	 * @return the number of milliseconds to passed between invocation of the action
	 */
	
	public int getIntervalInMilliseconds() {
		// Multiplies the stored seconds by 1000 and truncates toward zero with the int cast. For
		// example, 0.25 gives 250, 2.0 gives 2000 and -0.5 gives -500. Products beyond the int
		// range saturate at Integer.MAX_VALUE or MIN_VALUE under Java's float-to-int narrowing.
		return (int)(interval * 1000);
	}
	
	/**
	 * Retrieves the interval in secconds
	 * @return the number of seconds 
	 */
	public float getInterval() {
		// Returns the raw value in seconds, as a fraction where needed; it defaults to 0.
		return interval;
	}
	
	/**
	 * Sets the interval in seconds
	 * @param i a float representing the number of seconds to use for the timer interval
	 */
	public void setInterval(float i) {
		// There is no range check, so zero or negative intervals are stored unchanged and pass
		// straight through getIntervalInMilliseconds.
		interval = i;
	}

	public String getScript() {
		// Returns null until setScript is called, since the field has no initializer.
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

}
