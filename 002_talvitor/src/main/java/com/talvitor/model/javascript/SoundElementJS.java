/*
 * Wraps an ElementSound so Rhino scripts can read and write its data and name and call play, stop
 * and loop on it. Each constructor creates the ElementSound and binds the script properties and
 * functions through defineProperties. jsConstructor then takes the widget from the script's
 * top-level widget variable when none was given. Every getter, setter and action delegates to
 * elementData, which holds all the state.
 */
package com.talvitor.model.javascript;

import com.talvitor.desktop.model.ElementSound;
import com.talvitor.desktop.model.WidgetElement;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class SoundElementJS extends ScriptableObject {
	public String getClassName() {
		if (elementData != null)
			return elementData.getName();
		else
			return "Scroller";
	}

	/**
	 * Backing model for every property and action below, so it has to be set before any of them
	 * runs.
	 */
	ElementSound elementData;

	public SoundElementJS() {
		elementData = new ElementSound();
		elementData.setName("Sound");
		defineProperties();
	}

	public SoundElementJS(WidgetElement widget, String name) {
		this.initialize(widget, name);
	}

	public SoundElementJS(WidgetElement widget) {
		this.initialize(widget, "Sound");
	}

	public void initialize(WidgetElement widget, String name) {
		this.elementData = new ElementSound(widget);
		elementData.setName(name);
		defineProperties();
	}

	public void setElementData(ElementSound elementData) {
		this.elementData = elementData;

	}

	private void defineProperties() {
		try {

			final int attr = 0;

			// Attribute 0 makes the property writable, enumerable and deletable; Rhino binds data
			// to getData/setData and name to getName/setName on this class.
			this.defineProperty("data", SoundElementJS.class, attr);
			this.defineProperty("name", SoundElementJS.class, attr);

			// defineFunctionProperties binds each name to the public method with exactly that
			// name, so scripts reach the plain play, stop and loop, not the jsFunction_ variants.
			this.defineFunctionProperties(new String[] { "play", "stop", "loop" }, SoundElementJS.class, attr);
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized void jsConstructor() {

		// A widget supplied by a Java constructor is kept; only a missing one is looked up in the
		// scope.
		if (elementData.widget == null) {

			// take the widget from the script's top-level scope
			final Scriptable scope = ScriptableObject.getTopLevelScope(this);

			final Object o = scope.get("widget", scope);

			// Context.toType throws if the scope's widget value cannot be converted to
			// WidgetElement.
			elementData.widget = (WidgetElement) Context.toType(o, WidgetElement.class);
		}

	}

	public void play() {
		elementData.play();
	}

	/**
	 * The jsFunction_ prefix is the naming Rhino's defineClass uses to expose a prototype function
	 * called play.
	 */
	public void jsFunction_play() {
		elementData.play();
	}

	public void stop() {
		elementData.stop();
	}

	public void jsFunction_stop() {
		elementData.stop();
	}

	public void loop() {
		elementData.loop();
	}

	public void jsFunction_loop() {
		elementData.loop();
	}

	public String getName() {
		return elementData.getName();
	}

	public void setName(String name) {
		elementData.setName(name);
	}

	public String getData() {
		return elementData.getData();
	}

	public void setData(String data) {
		elementData.setData(data);
	}

}
