/*
 * Holds one widget menu entry: a title and the script text for it, set together by addMenu or
 * singly by the setters.
 */
package com.talvitor.desktop.model;

public class WidgetMenuElement {
	private String title;
	private String script;
	private WidgetElement widget;
	
	public WidgetMenuElement(WidgetElement widget) {
		this.widget = widget;
	}
	
	public void addMenu(String title, String script) {
		this.title = title;
		this.script = script;
	}

	public String getScript() {
		return script;
	}

	public String getTitle() {
		return title;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
