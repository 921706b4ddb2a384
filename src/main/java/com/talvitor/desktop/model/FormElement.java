/*
 * Describes one field of a widget's preference form: its type, label, description, a current value
 * that falls back to a default, a validator pattern with its message, an integer range and a list
 * of choice options. FormFieldJS creates it and fills it through the setters as scripts assign
 * properties.
 */
package com.talvitor.desktop.model;

import java.util.ArrayList;

public class FormElement {
    private WidgetElement widget;
    private String type;
    private String title;
    private String value;
    private String name;
    private String description;
    private String defaultValue;
    private String validator;
    private String validatorMessage;
    private int minValue;
    private int maxValue;
    /**
     * Option strings in the order they were added; adding the same string twice keeps both
     * entries.
     */
    private ArrayList options;

    public FormElement(WidgetElement widget) {
        this.widget = widget;
        // The range defaults to 0..255 until the setters change it, and the validator message gets
        // a generic text so it is present even if a script never sets one.
        this.maxValue=255;
        this.minValue=0;
        this.validatorMessage="Invalid form data";
        this.options = new ArrayList();
    }

    public ArrayList getOptions() {
        return this.options;
    }

    /**
     * Casts the stored entry to String; an index outside 0..size-1 makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public String getOption(int  count) {
        return (String)this.options.get(count);
    }

    public void addOption(String value) {
        this.options.add(value);
    }

    /**
     * An explicit value takes priority; while it is null the default is returned instead, so
     * setValue(null) reverts to the default, and if both are null the result is null.
     */
    public String getValue() {
        if(this.value!=null) {
            return this.value;
        } else {
            return this.defaultValue;
        }
    }

    public void setValue(String value) {
        this.value = value;

    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public String getDescription() {
        return this.description;
    }

    public String getName() {
        return this.name;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public String getValidator() {
        return this.validator;
    }

    public String getValidatorMessage() {
        return this.validatorMessage;
    }

    public void setDefaultValue(String value) {
        this.defaultValue=value;
    }

    public void setDescription(String value) {
        this.description=value;
    }

    public void setName(String value) {
        this.name=value;
    }

    public void setTitle(String value) {
        this.title=value;
    }

    public void setType(String value) {
        this.type=value;
    }

    public void setValidator(String value) {
        this.validator=value;
    }

    public void setValidatorMessage(String value) {
        this.validatorMessage=value;
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public void setMaxValue(int value) {
        this.maxValue=value;
    }

    public void setMinValue(int value) {
        this.minValue=value;
    }
}
