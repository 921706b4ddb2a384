/*
 * Plain holder for the current key press and for dropped-object data, which the system script
 * object reads.
 */
package com.talvitor.desktop.support;

public class TalviTorData {
	public char key;
	public String keyString;
	public String keyModifiers;
	public String droppedObjectsType;
	public String[] droppedObjects;
}
