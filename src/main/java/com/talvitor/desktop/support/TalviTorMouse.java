/*
 * Rhino host object named "mouse" that gives scripts the cursor position. screenX and screenY come
 * straight from the coordinates stored in TalviTor.talvitorMouse. x and y are measured from the
 * origin of the UI component of the widget bound as "widget" in the top-level scope. The setters
 * are empty, so script assignments are ignored.
 */
package com.talvitor.desktop.support;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.model.WidgetElement;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TalviTorMouse extends ScriptableObject {

	public String getClassName() {
		return "mouse";
	}

	public void jsConstructor() {

	}

	public void jsSet_screenX(int X) {

	}

	public int jsGet_screenX() {
		return TalviTor.talvitorMouse.mouseX;
	}

	public void jsSet_screenY(int X) {

	}

	public synchronized int jsGet_screenY() {
		return TalviTor.talvitorMouse.mouseY;
	}

	public void jsSet_x(int X) {

	}

	public int jsGet_x() {
		WidgetElement widgetElement = null;
		// The lookup starts from this object's parent, so each script sees the widget of its own
		// top-level scope.
		Scriptable scope = ScriptableObject.getTopLevelScope(this.parent);
		Object myWidget = scope.get("widget", scope);

		try {
			Object converted = Context.toType(myWidget, WidgetElement.class);
			if (converted != null) {
				widgetElement = (WidgetElement) converted;
			}

			// For example, a cursor at 500 over a component at x 120 gives 380. If no widget
			// converts, widgetElement stays null, and the resulting exception is caught, so 0 is
			// returned.
			return TalviTor.talvitorMouse.mouseX - widgetElement.getUIComponent().getX();
		} catch (Exception e) {
		}
		return 0;
	}

	public void jsSet_y(int X) {

	}

	public int jsGet_y() {
		WidgetElement widgetElement = null;
		Scriptable scope = ScriptableObject.getTopLevelScope(this.parent);
		Object myWidget = scope.get("widget", scope);

		try {
			Object converted = Context.toType(myWidget, WidgetElement.class);
			if (converted != null) {
				widgetElement = (WidgetElement) converted;
			}

			return TalviTor.talvitorMouse.mouseY - widgetElement.getUIComponent().getY();
		} catch (Exception e) {
		}
		return 0;
	}

}
