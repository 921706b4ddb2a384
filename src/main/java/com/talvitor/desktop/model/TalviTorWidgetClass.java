/*
 * Base for scripted objects that need their widget. getWidget reads the "widget" variable from the
 * object's top-level Rhino scope and converts it to a WidgetElement.
 */
package com.talvitor.desktop.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Object class for all TalviTor specific scriptable instances.
 */
public class TalviTorWidgetClass extends ScriptableObject {
    public String getClassName() {
        return "TalviTorUnknownClass";
    }

    public WidgetElement getWidget() {
        Scriptable scope = getTopLevelScope(this);

        // Retrieve the Java proxy to the JavaScript "widget" object.
        return (WidgetElement) Context.toType(scope.get("widget", scope), WidgetElement.class);
    }

    public String getWidgetName() {
        return getWidget().getName();
    }

}
