package com.talvitor.desktop.core.bsf;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.core.TalviTorMethods;
import com.talvitor.desktop.model.WidgetElement;

import java.io.File;
import java.util.StringTokenizer;

/**
 * This class serves as a wrapper for the internal system of talvitor, causing the internal system
 * to appear as an object to scripts run through BSF.
 **/
public class TalviTorSystemBSF {
    
    private WidgetElement widget;
    
    /**
     * Constructor for a talvitor system BSF object
     * @param widget a reference to the widget associated with this BSF object
     **/
    public TalviTorSystemBSF (WidgetElement widget) {
        this.widget = widget;
    }
    
    /**
    * Returns the name of the operating system on which TalviTor is running.
    * @return the name of the operating system on which TalviTor is running.
    **/
    public String getOSName() {
        return System.getProperty("os.name");
    }
    
    /**
    * Returns the version of the operating system on which TalviTor is running. (format depends on the system)
    * @return the version of the operating system on which TalviTor is running.
    **/
    public String getOSVersion() {
        return System.getProperty("os.version");
    }
    
    /**
    * Returns the architecture of the operating system on which TalviTor is running. (format depends on the system)
    * @return the architecture of the operating system on which TalviTor is running.
    **/
    public String getOSArchitecture() {
        return System.getProperty("os.arch");
    }
    
    /**
    * Returns the system-dependent path separator character.
    * This string is used to separate filenames in a sequence of files given as a path list.
    * On UNIX systems, this character is ':' (colon); on Microsoft Windows systems, this
    * character is ';' (semicolon).
    * @return the system-dependent path separator character. (Not including quotes)
    **/
    public String getPathSeparator() {
        return System.getProperty("path.separator");
    }
    
    /**
    * Returns the system-dependent file separator character.
    * This string is used to separate filenames in a directory path.
    * On UNIX systems, this character is '/' (frontslash); on Microsoft Windows systems, this
    * character is '\\' (backslash).
    * @return the system-dependent file separator character. (Not including quotes)
    **/
    public String getFileSeparator() {
        return System.getProperty("file.separator");
    }
    
    /**
    * Returns the username of the current user.
    * @return the username of the current user.
    **/
    public String getUserName() {
        return System.getProperty("user.name");
    }
    
    /**
    * Returns the user home of the current user.
    * @return the user home of the current user.
    **/
    public String getUserHomeFolder() {
        return System.getProperty("user.home");
    }
    
    /**
    * Returns the user working folder of the current user.
    * @return the user working folder of the current user.
    **/
    public String getUserCurrentFolder() {
        return System.getProperty("user.dir");
    }
    
    /**
    * Get an array with all the root folders of the system.
    * @return an array with all the root folders of the system.
    **/
    public String[] getRootFolders() {
        File[] folders; //Folders of the system
        folders = File.listRoots(); //Get the root folders
        String[] foldersS = new String[folders.length]; //Contains the full paths
        for (int i = 0; i < folders.length; i++) {//Parse the folders structure
            foldersS[i] = folders[i].getAbsolutePath(); //Convert to string
        }
        return foldersS; //Return the array with the paths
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
    
    /**
    * Returns true if the specified file can be read.
    * @param path path to the file or directory.
    * @return true if the specified file can be read.
    **/
    public boolean canReadFile(String path) {
        return new File(path).canRead();
    }
    
    /**
    * Returns true if the specified file can be write.
    * @param path path to the file or directory.
    * @return true if the specified file can be writed.
    **/
    public boolean canWriteFile(String path) {
        return new File(path).canWrite();
    }
    
    /**
    * replace <code>from</code> with the string <code>to</code> in the given string.
    * <br>
    * <b>Example:</b><br>
    * <code>String s = "aaa***bbb";
    * replace(s, "***", "hi");</code><br>
    * s will now contain "aaahibbb".
    * @param s   	    String in which to replace text.
    * @param from   	Substring to replace from.
    * @param to  	    String to replace to.
    * @return the string with the replaced text
    **/
    public String stringReplace(String s, String from, String to) {
        return TalviTor.replace(s, from, to, 0);
    }
    /**
    * Returns the text returned by a shell script after
    * executing it.
    * @return the text returned by a shell script after
    * executing it.
    **/
    public String getRunResult() {
        return widget.getTalviTorData().runResult;
    }
    
    /**
    * Returns the pressed key.
    * @return the pressed key.
    **/
    public char getKey() {
        return widget.getTalviTorData().key;
    }
    
    /**
    * Returns the pressed key string.
    * @return the pressed key string.
    **/
    public String getKeyString() {
        return widget.getTalviTorData().keyString;
    }
    
    /**
    * Returns the pressed modifier keys.
    * @return the pressed modifier keys.
    **/
    public String getKeyModifiers() {
        return widget.getTalviTorData().keyModifiers;
    }
    
    /**
    * Returns the type of the dropped object inside a widget.
    * @return the type of the dropped object inside a widget.
    **/
    public String getDroppedObjectType() {
        return widget.getTalviTorData().droppedObjectsType;
    }
    
    /**
    * Returns a array of the dropped objects inside a widget, as strings.
    * @return a array of the dropped objects inside a widget.
    **/
    public String[] getDroppedObjects() {
        return widget.getTalviTorData().droppedObjects;
    }

    /**
    * Returns the disk free space as reported by the system's disk command, on windows by default the disk unit
    * will be c: and if you want to use a different disk unit you will need to pass it.
    * Example: diskFree("d:")
    * @param driveUnit the drive unit on windows for example: c: or d:
    **/
    public long diskFree(String driveUnit) {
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
