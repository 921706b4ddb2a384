/*
 * Script-visible window object of a widget, an ElementJS whose Rhino class name is its own name.
 * The widget constructor makes the default object named Window without defining properties. The
 * named constructor also registers name, x, y, width, height, visible, opacity and title as script
 * properties backed by getter and setter methods. title is the only state this class adds.
 */
package com.talvitor.desktop.model;

public class WindowElementJS extends ElementJS {
	protected String title;
    /**
     * Returns the instance name, so Rhino reports the class as that name, for example Window.
     */
    public String getClassName() { return name; } //Override the defulat handler for this class
	
    /**
     * Always leave the constructor empty if you don't want your
     * constructed objects to end up on the Window	 
     */
	public WindowElementJS() { }
	
	/** 
	 * Creates the predefined window object of a widget.
	 */ 
	public WindowElementJS(WidgetElement widget) {
		// This constructor does not call defineProperties, so the default window gets no getter
		// and setter properties here.
		super(widget, "Window");
	}
	
	/** 
	 * Creates a window element with the given name and defines its properties.
	 */ 
	public WindowElementJS(WidgetElement widget, String name) {
		super(widget, name);
		defineProperties();
	}
	
	private void defineProperties() {
		//Registers the scriptable properties backed by getter/setter pairs
		try {
			// ScriptableObject.defineProperty with a Class finds getX and setX style methods on
			// that class. The first seven properties use ElementJS accessors, and title uses this
			// class's own.
			defineProperty("name", ElementJS.class, 0);
			defineProperty("x", ElementJS.class, 0);
			defineProperty("y", ElementJS.class, 0);
			defineProperty("width", ElementJS.class, 0);
			defineProperty("height", ElementJS.class, 0);
			defineProperty("visible", ElementJS.class, 0);
			defineProperty("opacity", ElementJS.class, 0);
			defineProperty("title", WindowElementJS.class, 0);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
    public synchronized void jsConstructor() {
        ;
    }

	public void finalize() throws Throwable {
		try {
			title = null;
		} finally {
			super.finalize();
		}
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

}
