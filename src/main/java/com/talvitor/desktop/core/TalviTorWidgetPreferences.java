/*
 * Reads and writes a widget's preference values for scripts. Each preference is looked up by name
 * on the widget's preferences scriptable object, and its value sits in that preference's "value"
 * property.
 */
package com.talvitor.desktop.core;

import com.talvitor.desktop.model.PreferencesJS;
import com.talvitor.desktop.model.WidgetElement;

import org.mozilla.javascript.ScriptableObject;

/**
 * The TalviTor preferences emulation class.
 */
public class TalviTorWidgetPreferences {
    private WidgetElement widget;

    public TalviTorWidgetPreferences(WidgetElement widget) {
        this.widget = widget;
    }

    public Object get(String name) {
        // An unknown name gives Rhino's NOT_FOUND marker, which reads as no value.
        Object found = ScriptableObject.getProperty(widget.getPreferences(), name);
        if (found == ScriptableObject.NOT_FOUND) return null;
        PreferencesJS property = (PreferencesJS) found;
        return ScriptableObject.getProperty(property, "value");
    }

    public void set(String name, Object value) {
        PreferencesJS property = (PreferencesJS) ScriptableObject.getProperty(widget.getPreferences(), name);
        ScriptableObject.putProperty(property, "value", value);
    }
}
