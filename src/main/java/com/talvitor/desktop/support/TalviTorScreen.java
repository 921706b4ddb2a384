/*
 * Rhino host object named "screen" that exposes the default toolkit's screen size as read-only
 * width and height, plus getWidth and getHeight functions. Each read asks the toolkit again, so a
 * resolution change shows up on the next read.
 */
package com.talvitor.desktop.support;

import java.awt.Toolkit;

import org.mozilla.javascript.ScriptableObject;

public class TalviTorScreen extends ScriptableObject {

	public String getClassName() {
		return "screen";
	}

	public void jsConstructor() {

	}

	public void jsSet_width(int X) {

	}

	public int jsGet_width() {
		return getWidth();
	}

	public int jsFunction_getWidth() {
		return getWidth();
	}

	public int getWidth() {
		return Toolkit.getDefaultToolkit().getScreenSize().width;
	}

	public void jsSet_height(int Y) {

	}

	public int jsGet_height() {
		return getHeight();
	}

	public int jsFunction_getHeight() {
		return getHeight();
	}

	public static int getHeight() {
		return Toolkit.getDefaultToolkit().getScreenSize().height;
	}
}
