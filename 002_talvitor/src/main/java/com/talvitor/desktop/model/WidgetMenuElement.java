/*
 * Holds the title and script of one widget menu entry; addMenu replaces both at once, and the
 * owning widget is stored but not read here.
 */
package com.talvitor.desktop.model;

/**
 * Menu item
 */
public class WidgetMenuElement {
    private String script;
    private String title;
    private WidgetElement widget;

    public WidgetMenuElement(WidgetElement parent) {
        widget = parent;
    }

    public void addMenu(String newTitle, String newScript) {
        title = newTitle;
        script = newScript;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String newScript) {
        script = newScript;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }
}
