/*
 * Script type named "FormField" that passes either that default name or a caller-given name to
 * PreferencesJS.
 */
package com.talvitor.model.javascript;

public class FormElementJS extends PreferencesJS {

	public String getClassName() {
		return "FormField";
	}
	
	
	public FormElementJS() {
		super("FormField");
	}
	
	public FormElementJS(String name) {
		super(name);
		
	}
	
	public synchronized void jsConstructor() {
		// we don't need to do anything
	
	}
	
	
	
}
