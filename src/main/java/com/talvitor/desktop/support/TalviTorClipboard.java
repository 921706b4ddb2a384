/*
 * Rhino host object named "clipboard" whose text property reads and writes the text on the system
 * clipboard. Reading a clipboard that holds no text gives an empty string.
 */
package com.talvitor.desktop.support;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import org.mozilla.javascript.ScriptableObject;

public class TalviTorClipboard extends ScriptableObject {

	public String getClassName() {
		return "clipboard";
	}

	public void jsConstructor() {

	}

	public void jsSet_text(String text) {
		StringSelection selection = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

	public String jsGet_text() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		try {
			return (String) clipboard.getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return "";
		}
	}
}
