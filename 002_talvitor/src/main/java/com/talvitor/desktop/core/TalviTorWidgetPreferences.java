/*
 * Reads and writes a widget's named preferences by scanning its preference list. get returns the
 * value of the first entry with that name, or null if none matches. set updates every entry with
 * that name and does nothing when none matches.
 */
package com.talvitor.desktop.core;

import com.talvitor.desktop.model.ElementPreferences;
import com.talvitor.desktop.model.WidgetElement;

public class TalviTorWidgetPreferences {
	private WidgetElement widget;

	public TalviTorWidgetPreferences(WidgetElement widget) {
		this.widget = widget;
	}

	public Object get(String preferenceName) {
		for (int i = 0; i < widget.getPreferenceObjects().size(); i++) {
			ElementPreferences preference = (ElementPreferences) widget
					.getPreferenceObjects().get(i);
			if (preference.getName().equals(preferenceName)) {
				return preference.getValue();
			}
		}
		return null;
	}

	public void set(String preferenceName, Object value) {
		for (int i = 0; i < widget.getPreferenceObjects().size(); i++) {
			ElementPreferences preference = (ElementPreferences) widget
					.getPreferenceObjects().get(i);
			if (preference.getName().equals(preferenceName)) {
				// A value that is not a String throws ClassCastException here.
				preference.setValue((String) value);
			}
		}
	}
}
