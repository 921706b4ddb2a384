/*
 * Script-facing image element that stores all its state in an ElementImage model and forwards each
 * property read, write and script function to it. defineProperties binds named script properties
 * to the getter and setter pairs below. jsConstructor runs when a script creates the object: it
 * finds the owning widget, registers the model in the widget's uiObjects and inserts it into the
 * widget's UI component when one exists.
 */
package com.talvitor.model.javascript;

import com.talvitor.desktop.model.ElementImage;
import com.talvitor.desktop.model.WidgetElement;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ImgElementJS  extends ScriptableObject
{
	/**
	 * The model every accessor reads or writes. It is created here so the constructors can set its
	 * name before any widget is attached.
	 */
	ElementImage elementData = new ElementImage();
	
	/**
	 * Returns the element's current name, so the reported class name changes with setName. "Image"
	 * is returned only after setElementData(null).
	 */
	public String getClassName() {
		if(elementData != null)
			return elementData.getName();
		return "Image";		
	}
	
	/**
	 * The widget and the property definitions are both left to jsConstructor.
	 */
	public ImgElementJS() {
		elementData.setName("Image");
	}
	
	

	/**
	 * Attaches the widget but defines no properties. jsConstructor, if it is called later, defines
	 * them.
	 */
	public ImgElementJS(WidgetElement widgetElement) {
		elementData.setName("Image");
		elementData.widget = widgetElement;		
	}

	/**
	 * Of the three constructors, only this one defines the script properties itself.
	 */
	public ImgElementJS(WidgetElement widgetElement, String name) {
		elementData.setName(name);
		elementData.widget = widgetElement;	
		defineProperties();
	}
	
	public ElementImage getElementData() {
		return elementData;
	}
	
	/**
	 * The accessors read this field on every call, so they operate on the new model from then on.
	 * jsConstructor relies on the model's widget once it has been set.
	 */
	public void setElementData(ElementImage imgElement) {
		elementData = imgElement;		
	}
	
	/**
	 * Each call binds a property to the get/set pair on this class whose name is the property name
	 * capitalised, for example "x" to getX and setX. Attribute 0 places no restrictions on the
	 * property. All the calls share one try, so an exception stops the remaining definitions and
	 * is only printed.
	 */
	private void defineProperties() {
		 
		try {
			defineProperty("alignment", ImgElementJS.class, 0);
			defineProperty("cursor", ImgElementJS.class, 0);
			defineProperty("height", ImgElementJS.class, 0);
			defineProperty("name", ImgElementJS.class, 0);
			defineProperty("onKeyDown", ImgElementJS.class, 0);
			defineProperty("onKeyUp", ImgElementJS.class, 0);
			defineProperty("onMouseUp", ImgElementJS.class, 0);
			defineProperty("onMouseDown", ImgElementJS.class, 0);
			defineProperty("onMouseEnter", ImgElementJS.class, 0);
			defineProperty("onMouseExit", ImgElementJS.class, 0);
			defineProperty("opacity", ImgElementJS.class, 0);   
			defineProperty("owner", ImgElementJS.class, 0);
			defineProperty("rotation", ImgElementJS.class, 0);
			defineProperty("source", ImgElementJS.class, 0);
			defineProperty("tooltip", ImgElementJS.class, 0);
			defineProperty("visible", ImgElementJS.class, 0); 
			defineProperty("width", ImgElementJS.class, 0);
			defineProperty("x", ImgElementJS.class, 0); 
			defineProperty("y", ImgElementJS.class, 0);
		}			
		catch(Exception btle) { btle.printStackTrace(); }
	}
	
	/**
	 * The widget must be known before the model is added to widget.uiObjects. A missing widget is
	 * therefore fetched first from the top-level scope's "widget" property and converted to
	 * WidgetElement.
	 */
	public void jsConstructor() {		
		if(elementData.widget == null) {			
			Scriptable top = getTopLevelScope(this);		
			Object widgetElement = top.get("widget", top);
			elementData.widget = (WidgetElement)Context.toType(widgetElement, WidgetElement.class);
			
		}	
		// Runs for every script construction, including objects built with the no-arg constructor,
		// which defined nothing.
		defineProperties();
		elementData.widget.uiObjects.add(elementData);
		
		// Without a UI component the model is only recorded in uiObjects and is not inserted into
		// any view.
		if(elementData.widget.getUIComponent() != null)
			elementData.widget.getUIComponent().insertImageJS(elementData);
		
	}
		
	/**
	 * The pairs below are the methods defineProperties binds. Each one reads or writes elementData
	 * on every call, so a change made from script reaches the model immediately.
	 */
	public String getAlignment() {
		return elementData.getAlignment();
	}
	
	public void setAlignment(String alignment) {
		elementData.setAlignment(alignment);
	}
	
	public String getCursor() {
		return elementData.getCursor();
	}
	
	public void setCursor(String cursor) {
		elementData.setCursor(cursor);
	}
	
	public int getHeight() { 
		return elementData.getHeight();		
	}
	
	public void setHeight(int height) {
		elementData.setHeight(height);
	}
	
	public String getName() {
		return elementData.getName();
	}
	
	public void setName(String name) {
		elementData.setName(name);
	}
	
	public int getOpacity() {
		return elementData.getOpacity();		
	}
	
	public void setOpacity(int opacity) {
		elementData.setOpacity(opacity);
	}
	
	public Object getOwner() {
		return elementData.getOwner();
	}
	
	public void setOwner(Object value) {
		elementData.setOwner(value);
	}
	
	public double getRotation() {
		return elementData.getRotation();
	}
	
	public void setRotation(double rotation) {
		elementData.setRotation(rotation);
	}
	
	public String getSource() {
		return elementData.getSource();
	}
	
	public void setSource(String src) {
		elementData.setSource(src);
	}
	
	public String getTooltip() {
		return elementData.getTooltip();
	}
	
	public void setTooltip(String tooltip) {
		elementData.setTooltip(tooltip);
	}
	
	public boolean getVisible() {
		return elementData.getVisible();
	}
	
	public void setVisible(boolean visible) {
		elementData.setVisible(visible);		
	}
	
	public int getWidth() {
		return elementData.getWidth();
	}
	
	public void setWidth(int width) {
		elementData.setWidth(width);
	}
	
	public int getX() {
		return elementData.getX();
	}
	
	public void setX(int x) {
		elementData.setX(x);
	}
	
	public int getY() {
		return elementData.getY();
	}
	
	public void setY(int y) {
		elementData.setY(y);
	}
	
	public void setOnMouseUp(String js) {
		elementData.setAction("onMouseUp",js);			
	}
	
	public String getOnMouseUp() {
		return null;
	}
	
	public void setOnMouseDown(String js) {
		elementData.setAction("onMouseDown",js);		
	}
	
	public String getOnMouseDown() {
		return null;
	}
	
	public void setOnMouseEnter(String js) {
		elementData.setAction("onMouseEnter",js);		
	}
	
	public String getOnMouseEnter() {
		return null;
	}
	
	public void setOnMouseExit(String js) {
		elementData.setAction("onMouseExit",js);		
	}
	
	public String getOnMouseExit() {
		return null;
	}
	
	public void setOnKeyDown(String js) {
		elementData.setAction("onKeyDown",js);		
	}
	
	public String getOnKeyDown() {
		return null;
	}
	
	public void setOnKeyUp(String js) {
		elementData.setAction("onKeyUp",js);		
	}
	
	public String getOnKeyUp() {
		return null;
	}
	
	public void setOnKeyPress(String js) {
		elementData.setAction("onKeyPress",js);		
	}
	
	public String getOnKeyPress() {
		return null;
	}
	
	/**
	 * Uses a delay of 20 ms, so fade(0, 100) behaves as fade(0, 100, 20).
	 */
	public void jsFunction_fade(int startOpacity, int endOpacity) {
		elementData.fade(startOpacity, endOpacity, 20);
	}
	
	public void jsFunction_fade(int startOpacity, int endOpacity, int delayMillis) {
		elementData.fade(startOpacity, endOpacity, delayMillis);
	}	
	
	public void jsFunction_moveTo(int newX, int newY, int duration) {
		elementData.moveTo(newX, newY, duration);		
	}
	
	public void jsFunction_slideShow() {
		elementData.slideShow();
	}
	
	public void jsFunction_slideHide(String direction, int offset, int duration) {
		elementData.slideHide(direction, offset, duration);
	}
	
}
