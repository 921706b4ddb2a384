/*
 * Base class for script-exposed objects that need their widget. It reads the "widget" property of
 * the object's top-level script scope on each call and converts it to a WidgetElement, so every
 * subclass instance in one scope sees the same widget.
 */
package com.talvitor.model.javascript;

import com.talvitor.desktop.model.WidgetElement;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TalviTorWidgetClass extends ScriptableObject
{
	public String getClassName() {
		return "TalviTorUnknownClass";
	}
	
	public WidgetElement getWidget() {
		Scriptable top = getTopLevelScope(this);		
		// Context.toType unwraps the script value into a WidgetElement. If the scope has no
		// "widget", the conversion fails instead of returning null.
		return (WidgetElement)Context.toType(top.get("widget", top), WidgetElement.class);
	}
	
	public String getWidgetName() {
		return getWidget().getName();
	}
	
}
