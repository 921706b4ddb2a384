/*
 * Exposes an ElementTextArea to Rhino scripts as an object with layout, appearance, text and
 * event-handler properties. defineProperties binds each property name to the matching get/set pair
 * on this class, and every pair forwards to elementData. The (widget, name) constructor binds the
 * properties at once. The other two constructors leave that to jsConstructor, which takes the
 * widget from the script's top-level widget variable, binds the properties, adds the element to
 * the widget's uiObjects and, when the widget has a UI component, inserts it there. Handler
 * setters store script text as actions, and their getters return null.
 */
package com.talvitor.model.javascript;

import com.talvitor.desktop.model.ElementTextArea;
import com.talvitor.desktop.model.WidgetElement;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TextAreaElementJS extends ScriptableObject {

	/**
	 * Created at field initialisation, so it is already non-null when any constructor calls
	 * setName on it.
	 */
	ElementTextArea elementData = new ElementTextArea();

	/**
	 * Binds no script properties; for this constructor, jsConstructor is the path that adds them.
	 */
	public TextAreaElementJS() {
		elementData.setName("TextArea");
	}

	public TextAreaElementJS(WidgetElement widget, String name) {

		elementData.setName("TextArea");

		elementData.widget = widget;

		// Binding here lets scripts use the properties without jsConstructor running, but this
		// path does not add the element to the widget's uiObjects.
		this.defineProperties();

	}

	/**
	 * Attaches the widget but binds no script properties and does not register with the widget.
	 */
	public TextAreaElementJS(WidgetElement widget) {
		elementData.setName("TextArea");

		elementData.widget = widget;

	}

	/**
	 * @return the elementData
	 */
	public ElementTextArea getElementData() {
		return elementData;
	}

	@Override
	public String getClassName() {
		// Reports the element's current name as the Rhino class name, so setName also changes it;
		// the fallback covers a null model passed to setElementData.
		if (elementData != null)
			return elementData.getName();
		else
			return "TextArea";
	}

	/**
	 * @param elementData
	 *            the elementData to set
	 */
	public void setElementData(ElementTextArea elementData) {
		// Replaces the model behind every property; no property binding or widget registration is
		// redone.
		this.elementData = elementData;
	}

	private void defineProperties() {
		try {

			// Attribute 0 leaves each property writable, enumerable and deletable.
			final int attr = 0;
			// Each name binds to get and set plus the name with its first letter upper-cased,
			// looked up on this class; for example hScrollbar resolves to getHScrollbar and
			// setHScrollbar. The catch below surrounds the whole list, so a throw on one name
			// leaves every later name unbound.
			this.defineProperty("alignment", TextAreaElementJS.class, attr);
			this.defineProperty("bgColor", TextAreaElementJS.class, attr);
			this.defineProperty("bgOpacity", TextAreaElementJS.class, attr);
			this.defineProperty("color", TextAreaElementJS.class, attr);
			this.defineProperty("cursor", TextAreaElementJS.class, attr);
			this.defineProperty("data", TextAreaElementJS.class, attr);
			this.defineProperty("editable", TextAreaElementJS.class, attr);
			this.defineProperty("font", TextAreaElementJS.class, attr);
			this.defineProperty("height", TextAreaElementJS.class, attr);
			this.defineProperty("hScrollbar", TextAreaElementJS.class, attr);
			this.defineProperty("name", TextAreaElementJS.class, attr);
			this.defineProperty("onKeyDown", TextAreaElementJS.class, attr);
			this.defineProperty("onKeyPress", TextAreaElementJS.class, attr);
			this.defineProperty("onKeyUp", TextAreaElementJS.class, attr);
			this.defineProperty("onMouseEnter", TextAreaElementJS.class, attr);
			this.defineProperty("onMouseExit", TextAreaElementJS.class, attr);
			this.defineProperty("onMouseUp", TextAreaElementJS.class, attr);
			this.defineProperty("onMouseDown", TextAreaElementJS.class, attr);
			this.defineProperty("opacity", TextAreaElementJS.class, attr);
			this.defineProperty("owner", TextAreaElementJS.class, attr);
			this.defineProperty("size", TextAreaElementJS.class, attr);
			this.defineProperty("style", TextAreaElementJS.class, attr);
			this.defineProperty("tooltip", TextAreaElementJS.class, attr);
			this.defineProperty("visible", TextAreaElementJS.class, attr);
			this.defineProperty("vScrollbar", TextAreaElementJS.class, attr);
			this.defineProperty("width", TextAreaElementJS.class, attr);
			this.defineProperty("x", TextAreaElementJS.class, attr);
			this.defineProperty("y", TextAreaElementJS.class, attr);

		} catch (final Exception e) {
			// The error is only printed, and the object stays in use with whatever properties were
			// bound before it.
			e.printStackTrace();
		}

	}

	/**
	 * Rhino runs a method with this name as the JavaScript constructor when the class is
	 * registered through defineClass.
	 */
	public void jsConstructor() {

		// take the widget from the script's top-level scope
		final Scriptable scope = ScriptableObject.getTopLevelScope(this);

		// Reads the variable named widget from the top-level scope; the conversion below throws if
		// it cannot become a WidgetElement, and its result replaces any widget a Java constructor
		// set.
		final Object o = scope.get("widget", scope);

		elementData.widget = (WidgetElement) Context.toType(o, WidgetElement.class);

		// Binds the properties for the constructors that skipped defineProperties.
		this.defineProperties();

		elementData.widget.uiObjects.add(elementData);

		// The element goes into uiObjects in every case, but the UI insert only happens once the
		// widget has a component, so otherwise the list is its only record there.
		if (elementData.widget.getUIComponent() != null) {
			elementData.widget.getUIComponent().insertTextAreaJS(elementData);
		}

	}

	/**
	 * @return the alignment
	 */
	public String getAlignment() {
		// Script reads of alignment reach this through the binding made in defineProperties; the
		// value comes from elementData, and this wrapper keeps no copy.
		return elementData.getAlignment();
	}

	/**
	 * @param alignment
	 *            the alignment to set
	 */
	public void setAlignment(String alignment) {
		// Script assignments to alignment land here after Rhino converts the assigned value to a
		// String.
		elementData.setAlignment(alignment);
	}

	/**
	 * @return the bgColor
	 */
	public String getBgColor() {
		return elementData.getBgColor();
	}

	/**
	 * @param bgColor
	 *            the bgColor to set
	 */
	public void setBgColor(String bgColor) {
		elementData.setBgColor(bgColor);

	}

	/**
	 * @return the bgOpacity
	 */
	public int getBgOpacity() {
		// bgOpacity is read from elementData's own bgOpacity value as an int.
		return elementData.getBgOpacity();
	}

	/**
	 * @param bgOpacity
	 *            the bgOpacity to set
	 */
	public void setBgOpacity(int bgOpacity) {
		// Rhino converts the assigned script number to int before this runs.
		elementData.setBgOpacity(bgOpacity);
	}

	/**
	 * @return the color
	 */
	public String getColor() {
		return elementData.getColor();
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(String color) {
		elementData.setColor(color);

	}

	/**
	 * @return the cursor
	 */
	public String getCursor() {
		return elementData.getCursor();
	}

	/**
	 * @param cursor
	 *            the cursor to set
	 */
	public void setCursor(String cursor) {
		elementData.setCursor(cursor);
	}

	/**
	 * @return the data
	 */
	public String getData() {
		return elementData.getData();
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(String data) {
		elementData.setData(data);
	}

	/**
	 * @return the editable
	 */
	public boolean getEditable() {
		return elementData.getEditable();
	}

	/**
	 * @param editable
	 *            the editable to set
	 */
	public void setEditable(boolean editable) {
		// Rhino converts the assigned script value to a boolean before this runs.
		elementData.setEditable(editable);

	}

	/**
	 * @return the font
	 */
	public String getFont() {
		return elementData.getFont();
	}

	/**
	 * @param font
	 *            the font to set
	 */
	public void setFont(String font) {
		elementData.setFont(font);
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return elementData.getHeight();
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		elementData.setHeight(height);

	}

	/**
	 * @return the hScrollbar
	 */
	public boolean getHScrollbar() {
		// The property is named hScrollbar, and the get prefix plus the upper-cased first letter
		// gives this method's name; renaming it would unbind the property.
		return elementData.getHScrollbar();
	}

	/**
	 * @param scrollbar
	 *            the hScrollbar to set
	 */
	public void setHScrollbar(boolean scrollbar) {
		// Bound to hScrollbar by the same naming rule; Rhino ignores the parameter name.
		elementData.setHScrollbar(scrollbar);

	}

	/**
	 * @return the name
	 */
	public String getName() {
		return elementData.getName();
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		// Renames the element, and getClassName reports the new name.
		elementData.setName(name);
	}

	/**
	 * @return the opacity
	 */
	public int getOpacity() {
		return elementData.getOpacity();
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public void setOpacity(int opacity) {
		elementData.setOpacity(opacity);

	}

	/**
	 * @return the owner
	 */
	public Object getOwner() {
		return elementData.getOwner();
	}

	/**
	 * @param owner
	 *            the owner to set
	 */
	public void setOwner(Object owner) {
		// Declared as Object, so the owner property accepts any script value.
		elementData.setOwner(owner);
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return elementData.getSize();
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(int size) {
		elementData.setSize(size);

	}

	/**
	 * @return the style
	 */
	public String getStyle() {
		return elementData.getStyle();
	}

	/**
	 * @param style
	 *            the style to set
	 */
	public void setStyle(String style) {
		elementData.setStyle(style);
	}

	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return elementData.getTooltip();
	}

	/**
	 * @param tooltip
	 *            the tooltip to set
	 */
	public void setTooltip(String tooltip) {
		elementData.setTooltip(tooltip);
	}

	/**
	 * @return the visible
	 */
	public boolean getVisible() {
		return elementData.getVisible();
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public void setVisible(boolean visible) {
		elementData.setVisible(visible);

	}

	/**
	 * @return the vScrollbar
	 */
	public boolean getVScrollbar() {
		return elementData.getVScrollbar();
	}

	/**
	 * @param scrollbar
	 *            the vScrollbar to set
	 */
	public void setVScrollbar(boolean scrollbar) {
		elementData.setVScrollbar(scrollbar);

	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return elementData.getWidth();
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width) {
		elementData.setWidth(width);

	}

	/**
	 * @return the x
	 */
	public int getX() {
		// Coordinates pass through as int with no clamping in this wrapper.
		return elementData.getX();
	}

	/**
	 * @param x
	 *            the x to set
	 */
	public void setX(int x) {
		elementData.setX(x);

	}

	/**
	 * @return the y
	 */
	public int getY() {
		return elementData.getY();
	}

	/**
	 * @param y
	 *            the y to set
	 */
	public void setY(int y) {
		elementData.setY(y);
	}

	public void setOnMouseUp(String js) {
		// Stores the handler's script text under the onMouseUp action key; the script does not run
		// here.
		elementData.setAction("onMouseUp", js);
	}

	public String getOnMouseUp() {
		// Returns null even after a handler has been assigned, so a script reading onMouseUp back
		// gets null; the text lives only in elementData's actions.
		return null;
	}

	public void setOnMouseDown(String js) {
		// Stores the handler's script text under the onMouseDown action key.
		elementData.setAction("onMouseDown", js);

	}

	public String getOnMouseDown() {
		return null;
	}

	public void setOnMouseEnter(String js) {
		elementData.setAction("onMouseEnter", js);
	}

	public String getOnMouseEnter() {
		return null;
	}

	public void setOnMouseExit(String js) {
		elementData.setAction("onMouseExit", js);
	}

	public String getOnMouseExit() {
		return null;
	}

	public void setOnKeyDown(String js) {
		// Stores the handler's script text under the onKeyDown action key.
		elementData.setAction("onKeyDown", js);
	}

	public String getOnKeyDown() {
		return null;
	}

	public void setOnKeyUp(String js) {
		// Stores the handler's script text under the onKeyUp action key.
		elementData.setAction("onKeyUp", js);
	}

	public String getOnKeyUp() {
		return null;
	}

	public void setOnKeyPress(String js) {
		// Stores the handler's script text under the onKeyPress action key.
		elementData.setAction("onKeyPress", js);
	}

	public String getOnKeyPress() {
		// Like the other handler getters, returns null and does not read back the stored action.
		return null;
	}

}
