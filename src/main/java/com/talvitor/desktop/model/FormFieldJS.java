/*
 * Exposes a FormElement to Rhino scripts as the "FormField" class. Construction reads the
 * top-level "widget" variable, converts it to WidgetElement and builds a fresh FormElement for it;
 * after that every accessor is a pass-through. Each field can be reached both as a property
 * (jsGet_/jsSet_) and as a getX/setX function (jsFunction_), and both routes act on the same
 * FormElement, so they always agree. The constructor must run before any accessor, because
 * formElement is null until then.
 */
package com.talvitor.desktop.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The <code>FormFieldJS</code> class provides the JavaScript interface to FormElement.
 */
public class FormFieldJS extends ScriptableObject {

    /**
     * The backing model object; created by jsConstructor and never replaced afterwards.
     */
    private FormElement formElement;
    private WidgetElement widget;
    private static int instanceCounter = 0;

    public String getClassName() {
        return "FormField";
    }

    public FormElement getFormElement() {
        return this.formElement;
    }

    /**
     * Rhino calls this for "new FormField()". The top-level scope must already hold a "widget"
     * value that Context.toType can convert to WidgetElement.
     */
    public synchronized void jsConstructor() {
        Scriptable scope = ScriptableObject.getTopLevelScope(this);
        Object widgetObj = scope.get("widget", scope);
        this.widget = (WidgetElement) Context.toType(widgetObj, WidgetElement.class);
        this.formElement = new FormElement(this.widget);
    }

/**
 *  A.) Property functions
 */

    public void jsSet_name(String value) {
        this.formElement.setName(value);
    }

    public String jsGet_name() {
        return this.formElement.getName();
    }

    public void jsFunction_setName(String value) {
        this.formElement.setName(value);
    }

    public String jsFunction_getName() {
        return this.formElement.getName();
    }

    /**
     * Assigning option appends rather than replaces: field.option = "a"; field.option = "b" leaves
     * two options, "a" then "b".
     */
    public void jsSet_option(String value) {
        this.formElement.addOption(value);
    }

    /**
     * Reading option returns only the first entry, and with no options the underlying ArrayList
     * throws.
     */
    public String jsGet_option() {
        return this.formElement.getOption(0);
    }

    public void jsFunction_setOption(String value) {
        this.formElement.addOption(value);
    }

    /**
     * The index is zero-based: after adding "a" and "b", getOption(1) returns "b".
     */
    public String jsFunction_getOption(int count) {
        return this.formElement.getOption(count);
    }

    public void jsSet_type(String value) {
        this.formElement.setType(value);
    }

    public String jsGet_type() {
        return this.formElement.getType();
    }

    public void jsFunction_setType(String value) {
        this.formElement.setType(value);
    }

    public String jsFunction_getType() {
        return this.formElement.getType();
    }

    public void jsSet_title(String value) {
        this.formElement.setTitle(value);
    }

    public String jsGet_title() {
        return this.formElement.getTitle();
    }

    public void jsFunction_setTitle(String value) {
        this.formElement.setTitle(value);
    }

    public String jsFunction_getTitle() {
        return this.formElement.getTitle();
    }

    public void jsSet_validator(String value) {
        this.formElement.setValidator(value);
    }

    public String jsGet_validator() {
        return this.formElement.getValidator();
    }

    public void jsFunction_setValidator(String value) {
        this.formElement.setValidator(value);
    }

    public String jsFunction_getValidator() {
        return this.formElement.getValidator();
    }

    public void jsSet_validatorMessage(String value) {
        this.formElement.setValidatorMessage(value);
    }

    public String jsGet_validatorMessage() {
        return this.formElement.getValidatorMessage();
    }

    public void jsFunction_setValidatorMessage(String value) {
        this.formElement.setValidatorMessage(value);
    }

    public String jsFunction_getValidatorMessage() {
        return this.formElement.getValidatorMessage();
    }

    public void jsSet_defaultValue(String value) {
        this.formElement.setDefaultValue(value);
    }

    public String jsGet_defaultValue() {
        return this.formElement.getDefaultValue();
    }

    public void jsFunction_setDefaultValue(String value) {
        this.formElement.setDefaultValue(value);
    }

    public String jsFunction_getDefaultValue() {
        return this.formElement.getDefaultValue();
    }

    public void jsSet_description(String format) {
        this.formElement.setDescription(format);
    }

    public String jsGet_description() {
        return this.formElement.getDescription();
    }

    public void jsFunction_setDescription(String format) {
        this.formElement.setDescription(format);
    }

    public String jsFunction_getDescription() {
        return this.formElement.getDescription();
    }

        /**
         * Range bounds are ints; Rhino converts the script number to int on the way in.
         */
        public void jsSet_maxValue(int value) {
            this.formElement.setMaxValue(value);
        }

        public int jsGet_maxValue() {
            return this.formElement.getMaxValue();
        }

        public void jsFunction_setMaxValue(int value) {
            this.formElement.setMaxValue(value);
        }

        public int jsFunction_getMaxValue() {
            return this.formElement.getMaxValue();
        }

        public void jsSet_minValue(int value) {
            this.formElement.setMinValue(value);
        }

        public int jsGet_minValue() {
            return this.formElement.getMinValue();
        }

        public void jsFunction_setMinValue(int value) {
            this.formElement.setMinValue(value);
        }

        public int jsFunction_getMinValue() {
            return this.formElement.getMinValue();
        }

}
