/*
 * Exposes an ElementTextField to Rhino scripts as an object with layout, appearance, text,
 * rotation, scrolling and event-handler properties. defineProperties binds each listed name to the
 * matching get/set pair on this class, and each pair forwards to elementData. The (widget, name)
 * constructor binds the properties at once. jsConstructor fills in a missing widget from the
 * script's top-level widget variable, binds the properties, adds the element to the widget's
 * uiObjects and inserts it into the widget's UI component when one exists. Handler setters store
 * script text as actions, while their getters return null.
 */
package com.talvitor.model.javascript;

import com.talvitor.desktop.model.ElementTextField;
import com.talvitor.desktop.model.WidgetElement;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TextFieldElementJS extends ScriptableObject {
	/**
	 * Uses the element's current name as the Rhino class name, with a fallback for a null model.
	 */
	public String getClassName() {
		if (elementData != null)
			return elementData.getName();
		else
			return "Text";
	}

	/**
	 * Backing model for every property and action; the constructors create it and setElementData
	 * replaces it.
	 */
	ElementTextField elementData;

	/**
	 * No widget and no script properties here; jsConstructor supplies both if it runs.
	 */
	public TextFieldElementJS() {
		this.elementData = new ElementTextField();
		this.elementData.setName("Text");
	}

	/**
	 * Attaches the widget but keeps the default name and binds no script properties.
	 */
	public TextFieldElementJS(WidgetElement widget) {
		this.elementData = new ElementTextField(widget);
		this.elementData.setName("Text");

	}

	public TextFieldElementJS(WidgetElement widget, String name) {
		this.elementData = new ElementTextField(widget);
		// Only this constructor takes the caller's name, which getClassName then reports.
		this.elementData.setName(name);

		// Binding here makes the properties usable without jsConstructor; no uiObjects
		// registration happens on this path.
		this.defineProperties();
	}

	/**
	 * @return the elementData
	 */
	public ElementTextField getElementData() {
		return this.elementData;
	}

	/**
	 * @param elementData
	 *            the elementData to set
	 */
	public void setElementData(ElementTextField elementData) {
		// Swaps the model behind every property; nothing is re-registered with the widget.
		this.elementData = elementData;
	}

	private void defineProperties() {
		try {

			// Attribute 0 gives plain writable, enumerable, deletable properties.
			final int attr = 0;

			// Each name maps to get and set with its first letter upper-cased, so alignment
			// resolves to getAlignment and setAlignment. scrollPosition and scrollSpeed have
			// accessors but are not in this list, so they get no property binding here.
			this.defineProperty("alignment", TextFieldElementJS.class, attr);
			this.defineProperty("bgColor", TextFieldElementJS.class, attr);
			this.defineProperty("bgOpacity", TextFieldElementJS.class, attr);
			this.defineProperty("color", TextFieldElementJS.class, attr);
			this.defineProperty("cursor", TextFieldElementJS.class, attr);
			this.defineProperty("data", TextFieldElementJS.class, attr);
			this.defineProperty("font", TextFieldElementJS.class, attr);
			this.defineProperty("height", TextFieldElementJS.class, attr);
			this.defineProperty("name", TextFieldElementJS.class, attr);
			this.defineProperty("onKeyDown", TextFieldElementJS.class, attr);
			this.defineProperty("onKeyUp", TextFieldElementJS.class, attr);
			this.defineProperty("onMouseUp", TextFieldElementJS.class, attr);
			this.defineProperty("onMouseDown", TextFieldElementJS.class, attr);
			this.defineProperty("onMouseEnter", TextFieldElementJS.class, attr);
			this.defineProperty("onMouseExit", TextFieldElementJS.class, attr);
			this.defineProperty("opacity", TextFieldElementJS.class, attr);
			this.defineProperty("owner", TextFieldElementJS.class, attr);
			// rotation binds to a double pair, unlike the int geometry properties.
			this.defineProperty("rotation", TextFieldElementJS.class, attr);
			this.defineProperty("scrolling", TextFieldElementJS.class, attr);
			this.defineProperty("size", TextFieldElementJS.class, attr);
			this.defineProperty("style", TextFieldElementJS.class, attr);
			this.defineProperty("tooltip", TextFieldElementJS.class, attr);
			this.defineProperty("visible", TextFieldElementJS.class, attr);
			this.defineProperty("width", TextFieldElementJS.class, attr);
			this.defineProperty("x", TextFieldElementJS.class, attr);
			this.defineProperty("y", TextFieldElementJS.class, attr);

		} catch (final Exception e) {
			// The error is printed and swallowed, leaving every later name in the list unbound.
			e.printStackTrace();
		}

	}

	/**
	 * Rhino runs a method with this name as the JavaScript constructor when the class is
	 * registered through defineClass.
	 */
	public void jsConstructor() {

		// A widget from a Java constructor is kept; only a missing one is taken from the scope.
		if (this.elementData.widget == null) {

			// take the widget from the script's top-level scope
			final Scriptable scope = ScriptableObject.getTopLevelScope(this);

			final Object o = scope.get("widget", scope);

			// Context.toType throws if the scope's widget value cannot be converted to
			// WidgetElement.
			this.elementData.widget = (WidgetElement) Context.toType(o, WidgetElement.class);

		}

		// Binds the properties for the constructors that did not.
		this.defineProperties();

		// Registration needs the widget resolved above; the list receives the element even when no
		// UI component exists yet.
		this.elementData.widget.uiObjects.add(this.elementData);

		if (this.elementData.widget.getUIComponent() != null) {
			// Reached only when the widget already has a UI component; without one, the element is
			// recorded in uiObjects alone.
			this.elementData.widget.getUIComponent().insertTextJS(this.elementData);
		}

	}

	/**
	 * @return the alignment
	 */
	public String getAlignment() {
		// Script reads of alignment reach this through the defineProperties binding; the value
		// comes from elementData, with no copy kept here.
		return this.elementData.getAlignment();
	}

	/**
	 * @param alignment
	 *            the alignment to set
	 */
	public void setAlignment(String alignment) {
		// Rhino converts the assigned script value to a String before this runs.
		this.elementData.setAlignment(alignment);
	}

	/**
	 * @return the bgColor
	 */
	public String getBgColor() {
		return this.elementData.getBgColor();
	}

	/**
	 * @param bgColor
	 *            the bgColor to set
	 */
	public void setBgColor(String bgColor) {
		this.elementData.setBgColor(bgColor);
	}

	/**
	 * @return the bgOpacity
	 */
	public int getBgOpacity() {
		return this.elementData.getOpacity();
	}

	/**
	 * @param bgOpacity
	 *            the bgOpacity to set
	 */
	public void setBgOpacity(int bgOpacity) {
		this.elementData.setOpacity(bgOpacity);
	}

	/**
	 * @return the color
	 */
	public String getColor() {
		return this.elementData.getColor();
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(String color) {
		this.elementData.setColor(color);
	}

	/**
	 * @return the cursor
	 */
	public String getCursor() {
		return this.elementData.getCursor();
	}

	/**
	 * @param cursor
	 *            the cursor to set
	 */
	public void setCursor(String cursor) {
		this.elementData.setCursor(cursor);
	}

	/**
	 * @return the data
	 */
	public String getData() {
		return this.elementData.getData();
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(String data) {
		this.elementData.setData(data);
	}

	/**
	 * @return the font
	 */
	public String getFont() {
		return this.elementData.getFont();
	}

	/**
	 * @param font
	 *            the font to set
	 */
	public void setFont(String font) {
		this.elementData.setFont(font);
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return this.elementData.getHeight();
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		this.elementData.setHeight(height);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.elementData.getName();
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		// Renames the element, which also changes what getClassName reports.
		this.elementData.setName(name);
	}

	/**
	 * @return the opacity
	 */
	public int getOpacity() {
		return this.elementData.getOpacity();
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public void setOpacity(int opacity) {
		this.elementData.setOpacity(opacity);
	}

	/**
	 * @return the owner
	 */
	public Object getOwner() {
		return this.elementData.getOwner();
	}

	/**
	 * @param owner
	 *            the owner to set
	 */
	public void setOwner(Object owner) {
		// Declared as Object, so the owner property accepts any script value.
		this.elementData.setOwner(owner);
	}

	/**
	 * @return the rotation
	 */
	public double getRotation() {
		// A double, so fractional rotation values pass through without rounding in this wrapper.
		return this.elementData.getRotation();
	}

	/**
	 * @param rotation
	 *            the rotation to set
	 */
	public void setRotation(double rotation) {
		// Rhino converts the assigned value to a number and passes it as a double.
		this.elementData.setRotation(rotation);
	}

	/**
	 * @return the scrolling
	 */
	public String getScrolling() {
		return this.elementData.getScrolling();
	}

	/**
	 * @param scrolling
	 *            the scrolling to set
	 */
	public void setScrolling(String scrolling) {
		this.elementData.setScrolling(scrolling);
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return this.elementData.getSize();
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(int size) {
		this.elementData.setSize(size);
	}

	/**
	 * @return the style
	 */
	public String getStyle() {
		return this.elementData.getStyle();
	}

	/**
	 * @param style
	 *            the style to set
	 */
	public void setStyle(String style) {
		this.elementData.setStyle(style);
	}

	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return this.elementData.getTooltip();
	}

	/**
	 * @param tooltip
	 *            the tooltip to set
	 */
	public void setTooltip(String tooltip) {
		this.elementData.setTooltip(tooltip);
	}

	/**
	 * @return the visible
	 */
	public boolean getVisible() {
		return this.elementData.getVisible();
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public void setVisible(boolean visible) {
		this.elementData.setVisible(visible);
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return this.elementData.getWidth();
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width) {
		this.elementData.setWidth(width);
	}

	/**
	 * @return the x
	 */
	public int getX() {
		// Coordinates pass through as int with no clamping in this wrapper.
		return this.elementData.getX();
	}

	/**
	 * @param x
	 *            the x to set
	 */
	public void setX(int x) {
		this.elementData.setX(x);
	}

	/**
	 * @return the y
	 */
	public int getY() {
		return this.elementData.getY();
	}

	/**
	 * @param y
	 *            the y to set
	 */
	public void setY(int y) {
		this.elementData.setY(y);
	}

	public void setOnMouseUp(String js) {
		// Stores the handler's script text under the onMouseUp action key; the script does not run
		// here.
		this.elementData.setAction("onMouseUp", js);
	}

	public String getOnMouseUp() {
		// Returns null even after a handler has been assigned; the text lives only in
		// elementData's actions.
		return null;
	}

	public void setOnMouseDown(String js) {
		// Stores the handler's script text under the onMouseDown action key.
		this.elementData.setAction("onMouseDown", js);
	}

	public String getOnMouseDown() {
		return null;
	}

	public void setOnMouseEnter(String js) {
		this.elementData.setAction("onMouseEnter", js);
	}

	public String getOnMouseEnter() {
		return null;
	}

	public void setOnMouseExit(String js) {
		this.elementData.setAction("onMouseExit", js);
	}

	public String getOnMouseExit() {
		return null;
	}

	public void setOnKeyDown(String js) {
		// Stores the handler's script text under the onKeyDown action key.
		this.elementData.setAction("onKeyDown", js);
	}

	public String getOnKeyDown() {
		return null;
	}

	public void setOnKeyUp(String js) {
		// Stores the handler's script text under the onKeyUp action key.
		this.elementData.setAction("onKeyUp", js);
	}

	public String getOnKeyUp() {
		return null;
	}

	public void setOnKeyPress(String js) {
		// Stores the handler's script text under the onKeyPress action key.
		this.elementData.setAction("onKeyPress", js);
	}

	public String getOnKeyPress() {
		// Returns null like every handler getter in this class.
		return null;
	}

	/**
	 * @return the scrollPosition
	 */
	public int getScrollPosition() {
		// defineProperties does not bind this pair as a script property, so it is reached through
		// direct calls on this object.
		return this.elementData.getScrollPosition();
	}

	/**
	 * @param scrollPosition
	 *            the scrollPosition to set
	 */
	public void setScrollPosition(int scrollPosition) {
		this.elementData.setScrollPosition(scrollPosition);
	}

	/**
	 * @return the scrollSpeed
	 */
	public int getScrollSpeed() {
		// Like scrollPosition, this pair is not listed in defineProperties.
		return this.elementData.getScrollSpeed();
	}

	/**
	 * @param scrollSpeed
	 *            the scrollSpeed to set
	 */
	public void setScrollSpeed(int scrollSpeed) {
		this.elementData.setScrollSpeed(scrollSpeed);
	}

}
