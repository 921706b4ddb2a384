/*
 * Lets scripts read and change a widget's named preferences. Both methods scan the widget's
 * preference list in order and stop at the first entry whose name matches.
 */
package com.talvitor.desktop.core;

import com.talvitor.desktop.model.PreferenceElement;
import com.talvitor.desktop.model.WidgetElement;

import java.util.ArrayList;

public class DeckBloxWidgetPreferences {

	private WidgetElement widget;

	public DeckBloxWidgetPreferences(WidgetElement w) {

		this.widget = w;

	}
	
	/**
	 * Returns the first matching preference's value, or null when no name matches.
	 */
	public Object get(String AName) {
		
		ArrayList prefs = widget.getPreferenceElements();
		
		for (int i=0;i<prefs.size();i++) {
			PreferenceElement preference = (PreferenceElement) prefs.get(i);
			if (preference.getName().equals(AName)) {
				return preference.getValue();
			}
		}
		
		return null;
	}
	
	/**
	 * Only changes an existing preference; an unknown name is ignored and nothing is added. AValue
	 * must be a String, or the cast throws ClassCastException.
	 */
	public void set(String AName,Object AValue) {
		
		ArrayList prefs = widget.getPreferenceElements();
		
		for (int i=0;i<prefs.size();i++) {
			PreferenceElement preference = (PreferenceElement) prefs.get(i);
			if (preference.getName().equals(AName)) {
				preference.setValue((String) AValue);
				return;
			}
		}
		
	}
	
}
