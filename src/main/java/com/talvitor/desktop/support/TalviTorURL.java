/*
 * Rhino host class named "URL": a script makes one with new URL() and calls fetch(address) to get
 * the text found at that address. A failure to read is thrown to the script, whose error goes to
 * the debug window.
 */
package com.talvitor.desktop.support;

import java.io.InputStream;
import java.net.URL;

import org.mozilla.javascript.ScriptableObject;

public class TalviTorURL extends ScriptableObject {

	public String getClassName() {
		return "URL";
	}

	public void jsConstructor() {

	}

	public String jsFunction_fetch(String address) throws Exception {
		InputStream in = new URL(address).openStream();
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
