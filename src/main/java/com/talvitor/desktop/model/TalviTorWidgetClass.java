/*
 * Base for scripted objects that need their widget. getWidget reads the "widget" variable from the
 * object's top-level Rhino scope and converts it to a WidgetElement. It loads that class by name
 * on first use and keeps it in a static field for later calls.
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

    // The WidgetElement class, loaded by name on first use.
    static Class widgetClass;

    public WidgetElement getWidget() {
        Scriptable scope = getTopLevelScope(this);

        // Retrieve the Java proxy to the JavaScript "widget" object.
        return (WidgetElement) Context.toType(scope.get("widget", scope), widgetClass == null ? widgetClass = loadClass("com.talvitor.desktop.model.WidgetElement") : widgetClass);
    }

    public String getWidgetName() {
        return getWidget().getName();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException x) {
            // A missing class surfaces as NoClassDefFoundError, an Error, so the static field
            // initializer in getWidget needs no checked exception handling.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
