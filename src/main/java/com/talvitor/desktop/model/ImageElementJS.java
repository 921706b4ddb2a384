/*
 * Exposes ImageElement to Rhino scripts as the "Image" class. The constructor takes the top-level
 * "widget", creates an ImageElement, registers it with the widget under the given name or a
 * generated one, and inserts it into the widget's UI component when that exists. Properties and
 * functions pass through to the element. The mouse event properties wrap script text in an
 * ActionElement and attach it to the element keyed by event type. free() detaches the element and
 * nulls both references, so any later call on the same object throws NullPointerException.
 */
package com.talvitor.desktop.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The <code>ImageElementJS</code> class provides the JavaScript interface to ImageElement.
 */
public class ImageElementJS extends ScriptableObject {

    /**
     * Backing element and its widget; both are set by jsConstructor and cleared by
     * jsFunction_free.
     */
    private ImageElement element;
    private WidgetElement widget;
    /**
     * Shared across all instances; it only distinguishes generated names when several images are
     * created in the same millisecond.
     */
    private static int instanceCounter = 0;

    public String getClassName() {
        return "Image";
    }

    /**
     * Rhino calls this for "new Image(name)". An omitted argument arrives as the string
     * "undefined", which is treated the same as null.
     */
    public synchronized void jsConstructor(String name) {
        Scriptable scope = ScriptableObject.getTopLevelScope(this);
        Object widgetObj = scope.get("widget", scope);
        this.widget = (WidgetElement) Context.toType(widgetObj, WidgetElement.class);
        this.element = new ImageElement(this.widget);

        if (name == null || name.equals("undefined")) {
            // The generated name is the current time in milliseconds followed by the counter,
            // which is then incremented; for example, a time of 1000 and a counter of 3 give
            // "10003".
            element.setName("" + System.currentTimeMillis() + instanceCounter++);
            widget.addImage(element.getName(),element);
        } else {
            element.setName(name);
            widget.addImage(name, element);
        }

        // Images created before the widget has a UI component are only registered with the widget
        // and are not inserted here.
        if (widget.getUIComponent() != null) {
            widget.getUIComponent().insertImage(element);
        }
    }

    /**
     * Removes the element from the widget, hides it, and deletes the parent-scope property of the
     * same name so scripts lose that reference; then it drops both fields.
     */
    public void jsFunction_free() {
        widget.removeVisualElement(element);
        element.setVisible(false);
        getParentScope().delete(element.getName());
        element = null;
        widget = null;
    }

/**
 *  Property functions
 */

    public void jsSet_alignment(String value) {
        this.element.setAlignment(value);
    }

    public String jsGet_alignment() {
        return this.element.getAlignment();
    }

    public void jsFunction_setAlignment(String value) {
        this.element.setAlignment(value);
    }

    public String jsFunction_getAlignment() {
        return this.element.getAlignment();
    }

    public void jsSet_cursor(String value) {
        this.element.setCursor(value);
    }

    public String jsGet_cursor() {
        return this.element.getCursor();
    }

    public void jsFunction_setCursor(String value) {
        this.element.setCursor(value);
    }

    public String jsFunction_getCursor() {
        return this.element.getCursor();
    }

    public void jsSet_droppedFolders( String[] value ) {
		this.element.setDroppedFolders(value);
	}
	
    public String[] jsGet_droppedFolders() { 
    	return this.element.getDroppedFolders(); 
    }
	
    public void jsFunction_setDroppedFolders(NativeArray value) {
	}
    
    public String[] jsFunction_getDroppedFolders() {
	    return this.element.getDroppedFolders();
    }
    
    public void jsSet_droppedFiles( String[] value ) {
		this.element.setDroppedFiles(value);
	}
	
    public String[] jsGet_droppedFiles() { 
    	return this.element.getDroppedFiles(); 
    }
	
    public void jsFunction_setDroppedFiles(NativeArray value) {
	}
    
    public String[] jsFunction_getDroppedFiles() {
	    return this.element.getDroppedFiles();
    }
    
    public void jsSet_height(int value) {
        this.element.setHeight(value);
    }

    public int jsGet_height() {
        return this.element.getHeight();
    }

    public void jsFunction_setHeight(int value) {
        this.element.setHeight(value);
    }

    public int jsFunction_getHeight() {
        return this.element.getHeight();
    }

    public void jsSet_hOffset(int value) {
        this.element.setX(value);
    }

    public int jsGet_hOffset() {
        return this.element.getX();
    }

    public void jsSet_name(String value) {
        this.element.setName(value);
    }

    public String jsGet_name() {
        return this.element.getName();
    }

    public void jsFunction_setName(String value) {
        this.element.setName(value);
    }

    public String jsFunction_getName() {
        return this.element.getName();
    }

    public void jsSet_opacity(int value) {
        this.element.setOpacity(value);
    }

    public int jsGet_opacity() {
        return this.element.getOpacity();
    }

    public void jsFunction_setOpacity(int value) {
        this.element.setOpacity(value);
    }

    public int jsFunction_getOpacity() {
        return this.element.getOpacity();
    }

    public void jsSet_rotation(double value) {
        this.element.setRotation(value);
    }

    public double jsGet_rotation() {
        return this.element.getRotation();
    }

    public void jsFunction_setRotation(double value) {
        this.element.setRotation(value);
    }

    public double jsFunction_getRotation() {
        return this.element.getRotation();
    }

    /**
     * Assigning source reloads the image through setSource, which can also set the size and fire a
     * property change; src below is an alias for the same property.
     */
    public void jsSet_source(String value) {
        this.element.setSource(value);
    }

    public String jsGet_source() {
        return this.element.getSource();
    }

    public void jsFunction_setSource(String value) {
        this.element.setSource(value);
    }

    public String jsFunction_getSource() {
        return this.element.getSource();
    }

    public void jsSet_src(String value) {
        this.element.setSource(value);
    }

    public String jsGet_src() {
        return this.element.getSource();
    }

    public void jsSet_tooltip(String value) {
        this.element.setTooltip(value);
    }

    public String jsGet_tooltip() {
        return this.element.getTooltip();
    }

    public void jsFunction_setTooltip(String value) {
        this.element.setTooltip(value);
    }

    public String jsFunction_getTooltip() {
        return this.element.getTooltip();
    }

    public void jsSet_visible(boolean value) {
        this.element.setVisible(value);
    }

    public boolean jsGet_visible() {
        return this.element.isVisible();
    }

    public void jsFunction_setVisible(boolean value) {
        this.element.setVisible(value);
    }

    public boolean jsFunction_isVisible(boolean value) {
        return this.element.isVisible();
    }

    public void jsSet_vOffset(int value) {
        this.element.setY(value);
    }

    public int jsGet_vOffset() {
        return this.element.getY();
    }

    public void jsSet_width(int value) {
        this.element.setWidth(value);
    }

    public int jsGet_width() {
        return this.element.getWidth();
    }

    public void jsFunction_setWidth(int value) {
        this.element.setWidth(value);
    }

    public int jsFunction_getWidth() {
        return this.element.getWidth();
    }

    public void jsSet_x(int value) {
        this.element.setX(value);
    }

    public int jsGet_x() {
        return this.element.getX();
    }

    public void jsFunction_setX(int value) {
        this.element.setX(value);
    }

    public int jsFunction_getX() {
        return this.element.getX();
    }

    public void jsSet_y(int value) {
        this.element.setY(value);
    }

    public int jsGet_y() {
        return this.element.getY();
    }

    public void jsFunction_setY(int value) {
        this.element.setY(value);
    }

    public int jsFunction_getY() {
        return this.element.getY();
    }

    /**
     * Rhino binds one method to a script function name, so scripts call the three-argument fade;
     * this two-argument form, with the default 20 ms delay, is for Java callers.
     */
    public void fade(int startOpacity, int endOpacity) {
        this.element.fade(startOpacity, endOpacity);
    }

    public void jsFunction_fade(int startOpacity, int endOpacity, int speed) {
        this.element.fade(startOpacity, endOpacity, speed);
    }

    /**
     * Starts a background move; the script continues while the image moves.
     */
    public void jsFunction_moveTo(int x, int y, int speed) {
        this.element.moveTo(x, y, speed);
    }

    /**
     * This call blocks the calling script thread while another slide is running, because
     * ImageElement polls the running flag.
     */
    public void jsFunction_slideShow() {
        this.element.slideShow();
    }

    public void jsFunction_slideHide(String whichWay, int conceal, int speed) {
    	this.element.slideHide(whichWay, conceal, speed);
    }

/**
* 	Event Properties
*/

	public void jsSet_onMouseUp(String value) {
		// Each assignment builds a new ActionElement from the script text; the text is not stored
		// on this object.
		registerAction(ActionElement.ACTION_ON_MOUSE_UP, value);
	}

	/**
	 * Reading any of these event properties returns null, because the script is held only in the
	 * registered action.
	 */
	public String jsGet_onMouseUp() {
		return null;
	}

	public void jsSet_onMouseDown(String value) {
		registerAction(ActionElement.ACTION_ON_MOUSE_DOWN, value);
	}

	public String jsGet_onMouseDown() {
		return null;
	}

	public void jsSet_onMouseEnter(String value) {
		registerAction(ActionElement.ACTION_ON_MOUSE_ENTER, value);
	}

	public String jsGet_onMouseEnter() {
		return null;
	}

	public void jsSet_onMouseExit(String value) {
		registerAction(ActionElement.ACTION_ON_MOUSE_EXIT, value);
	}

	public String jsGet_onMouseExit() {
		return null;
	}

	/**
	 * Only type and script are set, so the action's name, file and interval keep their defaults.
	 * The action is passed to addAction keyed by its type.
	 */
	private void registerAction(String type, String script) {
        ActionElement action = new ActionElement();
        action.setType(type);
        action.setScript(script);
        this.element.addAction(action.getType(), action);
	}

}
