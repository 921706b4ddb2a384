/*
 * Exposes an ElementWindow to Rhino scripts through height, name, opacity, title, visible, width,
 * x and y properties, each forwarding to elementData. The setters for height, width, x and y also
 * raise the propertyChange flag, which other code can poll with hasPropertyChanged and clear with
 * resetPropertyChange to react to geometry changes. The other setters leave the flag untouched.
 * Only the (widget, name) constructor binds the script properties, and jsConstructor does nothing.
 */
package com.talvitor.model.javascript;

import com.talvitor.desktop.model.ElementWindow;
import com.talvitor.desktop.model.WidgetElement;

import org.mozilla.javascript.ScriptableObject;

public class WindowElementJS extends ScriptableObject {
	/**
	 * Uses the element's current name as the Rhino class name, with a fallback for a null model.
	 */
	public String getClassName() {
		if (elementData != null)
			return elementData.getName();
		else
			return "Text";
	}

	ElementWindow elementData;

	/**
	 * Starts false; only the geometry setters set it and only resetPropertyChange clears it, so
	 * several changes between checks collapse into a single true.
	 */
	protected boolean propertyChange = false;

	/**
	 * Neither this constructor nor the widget-only one binds script properties.
	 */
	public WindowElementJS() {
		this.elementData = new ElementWindow();
		this.elementData.setName("Window");
	}

	public WindowElementJS(WidgetElement widget) {
		this.elementData = new ElementWindow(widget);
		this.elementData.setName("Window");

	}

	public WindowElementJS(WidgetElement widget, String name) {
		this.elementData = new ElementWindow(widget);
		// Only this constructor takes the caller's name, which getClassName then reports.
		this.elementData.setName(name);

		// Binds the eight properties so scripts can use them straight away.
		this.defineProperties();
	}

	/**
	 * @return the elementData
	 */
	public ElementWindow getElementData() {
		return this.elementData;
	}

	/**
	 * @param elementData
	 *            the elementData to set
	 */
	public void setElementData(ElementWindow elementData) {
		this.elementData = elementData;
	}

	private void defineProperties() {
		try {

			// Attribute 0 leaves the properties writable, enumerable and deletable; a failure on
			// one name leaves the names after it unbound.
			final int attr = 0;

			this.defineProperty("height", WindowElementJS.class, attr);
			this.defineProperty("name", WindowElementJS.class, attr);
			this.defineProperty("opacity", WindowElementJS.class, attr);
			this.defineProperty("title", WindowElementJS.class, attr);
			this.defineProperty("visible", WindowElementJS.class, attr);
			this.defineProperty("width", WindowElementJS.class, attr);
			this.defineProperty("x", WindowElementJS.class, attr);
			this.defineProperty("y", WindowElementJS.class, attr);

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Empty, so a script-created window gets no widget from the scope and no property bindings
	 * here.
	 */
	public synchronized void jsConstructor() {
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
		// Marks a geometry change; for example, assigning x and then y before a check still gives
		// one true from hasPropertyChanged.
		this.setPropertyChange();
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
		// Name changes do not raise the flag; neither do opacity, title or visible.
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
	 * @return the title
	 */
	public String getTitle() {
		return this.elementData.getTitle();
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.elementData.setTitle(title);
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
		this.setPropertyChange();
	}

	/**
	 * @return the x
	 */
	public int getX() {
		return this.elementData.getX();
	}

	/**
	 * @param x
	 *            the x to set
	 */
	public void setX(int x) {
		this.elementData.setX(x);
		this.setPropertyChange();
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
		this.setPropertyChange();
	}

	public void setPropertyChange() {
		this.propertyChange = true;
	}

	public void resetPropertyChange() {
		// Callers clear the flag after handling a change; until then hasPropertyChanged keeps
		// returning true.
		this.propertyChange = false;
	}

	public boolean hasPropertyChanged() {
		return this.propertyChange;
	}

}
