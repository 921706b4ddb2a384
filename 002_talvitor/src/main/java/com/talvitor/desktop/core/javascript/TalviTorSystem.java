package com.talvitor.desktop.core.javascript;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.core.TalviTorMethods;
import com.talvitor.desktop.model.WidgetElement;

import java.io.File;
import java.util.StringTokenizer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TalviTorSystem extends ScriptableObject {
    
    private WidgetElement widget;
    
    public String getClassName() {
        return "system";
    }
    
    public void jsConstructor() {
        //Constructor
    }
    
    /**
     * Ensures the widget reference is obtained, resolving it lazily
     * from the "widget" property of the top-level scope.
     */
    private void ensureWidget() {
        if (widget == null) {
            Scriptable global = ScriptableObject.getTopLevelScope(this);
            widget = (WidgetElement) Context.toType(global.get("widget", global), WidgetElement.class);
        }
    }
    
    public void jsSet_OSName(String x) {}
    
    public String jsGet_OSName() {
        return getOSName();
    }
    
    public String jsFunction_getOSName() {
        return getOSName();
    }
    
    public String getOSName() {
        return System.getProperty("os.name");
    }
    
    public void jsSet_OSVersion(String x) {}
    
    public String jsGet_OSVersion() {
        return getOSVersion();
    }
    
    public String jsFunction_getOSVersion() {
        return getOSVersion();
    }
    
    public String getOSVersion() {
        return System.getProperty("os.version");
    }
    
    public void jsSet_OSArchitecture(String x) {}
    
    public String jsGet_OSArchitecture() {
        return getOSArchitecture();
    }
    
    public String jsFunction_getOSArchitecture() {
        return getOSArchitecture();
    }
    
    public String getOSArchitecture() {
        return System.getProperty("os.arch");
    }
    
    public void jsSet_pathSeparator(String x) {}
    
    public String jsGet_pathSeparator() {
        return getPathSeparator();
    }
    
    public String jsFunction_getPathSeparator() {
        return getPathSeparator();
    }
    
    public String getPathSeparator() {
        return System.getProperty("path.separator");
    }
    
    public void jsSet_fileSeparator(String x) {}
    
    public String jsGet_fileSeparator() {
        return getFileSeparator();
    }
    
    public String jsFunction_getFileSeparator() {
        return getFileSeparator();
    }
    
    public String getFileSeparator() {
        return System.getProperty("file.separator");
    }
    
    public void jsSet_userName(String x) {}
    
    public String jsGet_userName() {
        return getUserName();
    }
    
    public String jsFunction_getUserName() {
        return getUserName();
    }
    
    public String getUserName() {
        return System.getProperty("user.name");
    }
    
    public void jsSet_userHomeFolder(String x) {}
    
    public String jsGet_userHomeFolder() {
        return getUserHomeFolder();
    }
    
    public String jsFunction_getUserHomeFolder() {
        return getUserHomeFolder();
    }
    
    public String getUserHomeFolder() {
        return System.getProperty("user.home");
    }
    
    public void jsSet_userCurrentFolder(String x) {}
    
    public String jsGet_userCurrentFolder() {
        return getUserCurrentFolder();
    }
    
    public String jsFunction_getUserCurrentFolder() {
        return getUserCurrentFolder();
    }
    
    public String getUserCurrentFolder() {
        return System.getProperty("user.dir");
    }
    
    public void jsSet_rootFolders(String x) {}
    
    public String[] jsGet_rootFolders() {
        return getRootFolders();
    }
    
    public String[] jsFunction_getRootFolders() {
        return getRootFolders();
    }
    
    public String[] getRootFolders() {
        File[] folders; //Folders of the system
        folders = File.listRoots(); //Get the root folders
        String[] foldersS = new String[folders.length]; //Contains the full paths
        for (int i = 0; i < folders.length; i++) {//Parse the folders structure
            foldersS[i] = folders[i].getAbsolutePath(); //Convert to string
        }
        return foldersS; //Return the array with the paths
    }
    
    public boolean jsFunction_isFile(String path) {
        return isFile(path);
    }
    
    /**
     * Returns true if the specified path is a file and false
     * if is a directory.
     * @param path path to the file or directory.
     * @return true if the specified path is a file and false if is a directory.
     **/
    public boolean isFile(String path) {
        return new File(path).isFile();
    }
    
    public boolean jsFunction_canReadFile(String path) {
        return canReadFile(path);
    }
    
    /**
     * Returns true if the specified file can be read.
     * @param path path to the file or directory.
     * @return true if the specified file can be read.
     **/
    public boolean canReadFile(String path) {
        return new File(path).canRead();
    }
    
    public boolean jsFunction_canWriteFile(String path) {
        return canWriteFile(path);
    }
    
    /**
     * Returns true if the specified file can be write.
     * @param path path to the file or directory.
     * @return true if the specified file can be writed.
     **/
    public boolean canWriteFile(String path) {
        return new File(path).canWrite();
    }
    
    public String jsFunction_stringReplace(String s, String from, String to) {
        return stringReplace(s, from, to);
    }
    
    /**
     * replace <code>from</code> with the string <code>to</code> in the given string.
     * For example: <br>
     * <code>String s = "aaa***bbb";
     * replace(s, "***", "hi");</code><br>
     * s will now contain "aaahibbb".
     * @param s         String in which to replace text.
     * @param from      Substring to replace from.
     * @param to      String to replace to.
     * @return the string with the replaced text
     **/
    public String stringReplace(String s, String from, String to) {
        return TalviTor.replace(s, from, to, 0);
    }
    
    public void jsSet_runResult(String x) {}
    
    public String jsGet_runResult() {
        return getRunResult();
    }
    
    /**
     * Text returned by a shell script after
     * executing it.
     * @return the text returned by a shell script after
     * executing it.
     **/
    public String getRunResult() {
        ensureWidget();
        return widget.getTalviTorData().runResult;
    }
    
    public void jsSet_key(char x) {}
    
    public char jsGet_key() {
        ensureWidget();
        return widget.getTalviTorData().key;
    }
    
    public void jsSet_keyString(String x) {}
    
    public String jsGet_keyString() {
        ensureWidget();
        return widget.getTalviTorData().keyString;
    }
    
    public void jsSet_keyModifiers(String x) {}
    
    public String jsGet_keyModifiers() {
        ensureWidget();
        return widget.getTalviTorData().keyModifiers;
    }
    
    public void jsSet_droppedObjectType(String x) {}
    
    public String jsGet_droppedObjectType() {
        return getDroppedObjectType();
    }
    
    public String jsFunction_getDroppedObjectType() {
        return getDroppedObjectType();
    }
    
    public String getDroppedObjectType() {
        ensureWidget();
        return widget.getTalviTorData().droppedObjectsType;
    }
    
    public void jsSet_droppedObjects(String[] x) {}
    
    public String[] jsGet_droppedObjects() {
        return getDroppedObjects();
    }
    
    public String[] jsFunction_getDroppedObjects() {
        return getDroppedObjects();
    }
    
    public String[] getDroppedObjects() {
        ensureWidget();
        return widget.getTalviTorData().droppedObjects;
    }
    
    public long jsFunction_diskFree(String driveUnit) {
        String result = "", os = System.getProperty("os.name");
        
        if (os.startsWith("Windows")) {
            if (driveUnit==null || driveUnit.length()!=2 || driveUnit.charAt(1) != ':') {
                driveUnit = "c:";
            }
            result = TalviTorMethods.runInternal("dir /-C "+driveUnit); //Execute command to get the free space
            result = result.substring(0,result.length()-1).trim(); //Remove last the enter and whites spaces
            result = result.substring(result.lastIndexOf('\n'),result.length()-11); //This get the bottom line of result
            result = result.substring(result.lastIndexOf(' ')+1,result.length()); //Get the last last segment of the line
            
            if (result == null || result.length() == 0) return 0;
            else return Long.parseLong(result);
        }
        else {
            if (driveUnit==null) driveUnit = "/";
            
            try {
                result = TalviTorMethods.runInternal("df "+driveUnit);//Execute command to get the free space
                result = result.substring(result.indexOf('\r')+2,result.length()); //Get the data of disk line
                
                StringTokenizer st = new StringTokenizer(result, " \t"); //Separate the disk line by spaces and tabs
                st.nextElement();//discard first element
                st.nextElement();//discard second element
                st.nextElement();//discard third element
                
                return Long.parseLong((String)st.nextElement()); //This is the element of available space
            }
            catch(Exception e) {
                return 0;
            }
        }
    }
    
}
