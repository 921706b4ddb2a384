/*
 * Holds one widget preference: its label text, type, default and current value, numeric bounds,
 * validator settings, visibility and a list of option strings. A null current value means unset,
 * and both getValue and save then fall back to the default. save and load each move exactly one
 * line through the caller's stream, so preferences must be read back in the same order they were
 * written.
 */
package com.talvitor.desktop.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

public class PreferenceElement {

	private WidgetElement widget;
	private String title;
	private String name;
	private String description;
	private String type;
	private String defaultValue;
	private String value;
	/**
	 * Bounds start at 0 and 255 until set; nothing in this class checks a value against them.
	 */
	private int minValue, maxValue;
	private String validator;
	private String validatorMessage; 
	private boolean visible;
	/**
	 * Raw list that addOption fills with Strings; getOptions hands out this same list, so changes
	 * made through it show up here.
	 */
	private ArrayList options; 

	/**
	 * Preference Element Constructor
	 * 
	 * @param widget
	 */
	public PreferenceElement(WidgetElement widget) {
		this.widget = widget;
		title = "";
		name = "";
		description = "";
		defaultValue = "";
		// Null keeps the value unset, so getValue reports defaultValue until setValue or load
		// supplies one.
		value = null;
		minValue = 0;
		maxValue = 255;
		validatorMessage = "Invalid form data";
		visible = true;
		options = new ArrayList();
	}

	public void save(BufferedWriter buffWriter) throws IOException {
		// Writes the default when no value was set, so a later load still finds one line for this
		// element.
		if (value != null)
			buffWriter.write(value + "\n");
		else
			buffWriter.write(defaultValue + "\n");
	}

	public void load(BufferedReader buffReader) {
		try {
			// At end of stream readLine gives null, which leaves the value unset so getValue falls
			// back to defaultValue; a read error sets the default outright.
			value = buffReader.readLine();
		} catch (Exception e) {
			value = defaultValue;
		}
	}

	/**
	 * @return Returns the validatorMessage.
	 */
	public String getValidatorMessage() {
		return validatorMessage;
	}

	/**
	 * @param validatorMessage
	 *            The validatorMessage to set.
	 */
	public void setValidatorMessage(String validatorMessage) {
		this.validatorMessage = validatorMessage;
	}

	/**
	 * @return Returns the validator.
	 */
	public String getValidator() {
		return validator;
	}

	/**
	 * @param validator
	 *            The validator to set.
	 */
	public void setValidator(String validator) {
		this.validator = validator;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean isvisible) {
		visible = isvisible;
	}

	public ArrayList getOptions() {
		return options;
	}

	public void addOption(String s) {
		options.add(s);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String s) {
		title = s;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String s) {
		description = s;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String s) {
		defaultValue = s;
	}

	public String getValue() {
		if (value != null)
			return value;
		else
			return defaultValue;
	}

	public void setValue(String s) {
		value = s;
	}

	public String getType() {
		return type;
	}

	public void setType(String s) {
		type = s;
	}

	public String getName() {
		return name;
	}

	public void setName(String s) {
		name = s;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
}
