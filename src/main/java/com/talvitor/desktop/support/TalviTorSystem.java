/*
 * Rhino host object named "system" that gives scripts JVM system properties, file-system roots,
 * simple file checks, string replacement, the key and drop data held in TalviTor's shared data
 * object, and free disk space. Each property has a jsGet_ wrapper, and most also have a
 * jsFunction_ wrapper; both delegate to one plain Java method. The jsSet_ methods are empty, so
 * script assignments change nothing.
 */
package com.talvitor.desktop.support;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.core.TalviTorMethods;

import java.io.File;

import org.mozilla.javascript.ScriptableObject;

public class TalviTorSystem extends ScriptableObject {

	public String getClassName() {
		return "system";
	}

	public void jsConstructor() {

	}

	public void jsSet_OSName(String X) {

	}

	public String jsGet_OSName() {
		return getOSName();
	}

	public String jsFunction_getOSName() {
		return getOSName();
	}

	public String getOSName() {
		return System.getProperty("os.name");
	}

	public void jsSet_OSVersion(String Y) {

	}

	public String jsGet_OSVersion() {
		return getOSVersion();
	}

	public String jsFunction_getOSVersion() {
		return getOSVersion();
	}

	public String getOSVersion() {
		return System.getProperty("os.version");
	}

	public void jsSet_OSArchitecture(String Y) {

	}

	public String jsGet_OSArchitecture() {
		return getOSArchitecture();
	}

	public String jsFunction_getOSArchitecture() {
		return getOSArchitecture();
	}

	public String getOSArchitecture() {
		return System.getProperty("os.arch");
	}

	public void jsSet_pathSeparator(String Y) {

	}

	public String jsGet_pathSeparator() {
		return getPathSeparator();
	}

	public String jsFunction_getPathSeparator() {
		return getPathSeparator();
	}

	public String getPathSeparator() {
		return System.getProperty("path.separator");
	}

	public void jsSet_fileSeparator(String Y) {

	}

	public String jsGet_fileSeparator() {
		return getFileSeparator();
	}

	public String jsFunction_getFileSeparator() {
		return getFileSeparator();
	}

	public String getFileSeparator() {
		return System.getProperty("file.separator");
	}

	public void jsSet_userName(String Y) {

	}

	public String jsGet_userName() {
		return getUserName();
	}

	public String jsFunction_getUserName() {
		return getUserName();
	}

	public String getUserName() {
		return System.getProperty("user.name");
	}

	public void jsSet_userHomeFolder(String Y) {

	}

	public String jsGet_userHomeFolder() {
		return getUserHomeFolder();
	}

	public String jsFunction_getUserHomeFolder() {
		return getUserHomeFolder();
	}

	public String getUserHomeFolder() {
		return System.getProperty("user.home");
	}

	public void jsSet_userCurrentFolder(String Y) {

	}

	public String jsGet_userCurrentFolder() {
		return getUserCurrentFolder();
	}

	public String jsFunction_getUserCurrentFolder() {
		return getUserCurrentFolder();
	}

	public String getUserCurrentFolder() {
		return System.getProperty("user.dir");
	}

	public void jsSet_rootFolders(String Y) {

	}

	public String[] jsGet_rootFolders() {
		return getRootFolders();
	}

	public String[] jsFunction_getRootFolders() {
		return getRootFolders();
	}

	/**
	 * Returns one absolute path per file-system root, or an empty array when there are none.
	 */
	public String[] getRootFolders() {
		File[] roots = File.listRoots();
		String[] ret = new String[roots.length];
		for (int i = 0; i < roots.length; i++) {
			ret[i] = roots[i].getAbsolutePath();
		}
		return ret;
	}

	public boolean jsFunction_isFile(String f) {
		return isFile(f);
	}

	/**
	 * Returns false for both directories and missing paths.
	 */
	public boolean isFile(String f) {
		return new File(f).isFile();
	}

	public boolean jsFunction_canReadFile(String f) {
		return canReadFile(f);
	}

	public boolean canReadFile(String f) {
		return new File(f).canRead();
	}

	public boolean jsFunction_canWriteFile(String f) {
		return canWriteFile(f);
	}

	public boolean canWriteFile(String f) {
		return new File(f).canWrite();
	}

	public String jsFunction_stringReplace(String source, String searchfor, String replacewith) {
		return stringReplace(source, searchfor, replacewith);
	}

	public String stringReplace(String source, String searchfor, String replacewith) {
		return TalviTor.replace(source, searchfor, replacewith, 0);
	}

	public void jsSet_key(char X) {

	}

	/**
	 * Returns whatever was last stored in the shared TalviTorData, so the value only matters while
	 * a key event is being handled.
	 */
	public String jsGet_key() {
		return String.valueOf(TalviTor.getTalviTorData().key);
	}

	public void jsSet_keyString(String X) {

	}

	public String jsGet_keyString() {
		return TalviTor.getTalviTorData().keyString;
	}

	public void jsSet_keyModifiers(String X) {

	}

	public String jsGet_keyModifiers() {
		return TalviTor.getTalviTorData().keyModifiers;
	}

	public void jsSet_droppedObjectType(String X) {

	}

	public String jsGet_droppedObjectType() {
		return getDroppedObjectType();
	}

	public String jsFunction_getDroppedObjectType() {
		return getDroppedObjectType();
	}

	/**
	 * The property name is singular, but the field it reads is droppedObjectsType.
	 */
	public String getDroppedObjectType() {
		return TalviTor.getTalviTorData().droppedObjectsType;
	}

	public void jsSet_droppedObjects(String[] X) {

	}

	public String[] jsGet_droppedObjects() {
		return getDroppedObjects();
	}

	public String[] jsFunction_getDroppedObjects() {
		return getDroppedObjects();
	}

	public String[] getDroppedObjects() {
		return TalviTor.getTalviTorData().droppedObjects;
	}

	/**
	 * Free space in bytes. On Windows it is parsed from the output of the dir command. Elsewhere, it
	 * comes from File.getUsableSpace.
	 */
	public long jsFunction_diskFree(String drive) {
		if (System.getProperty("os.name").startsWith("Windows")) {
			long freeSpace = 0L;
			String buff = "";

			// Only a two-character drive such as "d:" is kept. Null or anything else, such as
			// "d:\", falls back to "c:".
			if (drive == null || drive.length() != 2 || drive.charAt(1) != ':')
				drive = "c:";
			// The /-C switch drops thousands separators, so the byte count can be passed to
			// Long.parseLong.
			buff = TalviTorMethods.runInternal("dir /-C " + drive);
			// Drops the final character and trims the surrounding whitespace, so the summary line
			// becomes the last line.
			buff = buff.substring(0, buff.length() - 1).trim();
			// Keeps the last line and cuts the fixed-length trailing label after the number.
			buff = buff.substring(buff.lastIndexOf('\n'), buff.length() - 11);
			// The free-byte count is the token after the last space.
			buff = buff.substring(buff.lastIndexOf(' ') + 1, buff.length());
			// An empty token yields 0. A token that is not a number throws NumberFormatException,
			// which this branch does not catch.
			if (buff != null && buff.length() != 0)
				freeSpace = Long.parseLong(buff);
			return freeSpace;
		} else {
			try {
				// A null drive defaults to the root directory "/".
				if (drive == null)
					drive = "/";

				// Available space in bytes, as dir reports it on Windows
				return new File(drive).getUsableSpace();
			} catch (Exception e) {
			}
			// Reached only when the lookup throws. A path that names no partition already yields 0
			// from getUsableSpace.
			return 0L;
		}
	}
}
