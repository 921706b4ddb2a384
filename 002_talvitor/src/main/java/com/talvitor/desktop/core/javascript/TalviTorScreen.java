/*
 * A JavaScript "screen" host object that reports the default toolkit's screen size in pixels.
 * Scripts can read it as width and height properties or call getWidth and getHeight, and the empty
 * setters discard assignments.
 */
package com.talvitor.desktop.core.javascript;

import java.awt.Toolkit;

import org.mozilla.javascript.ScriptableObject;

public class TalviTorScreen extends ScriptableObject {
    
    public String getClassName() {
        return "screen";
    }
    
    public void jsConstructor() {
        //Constructor
    }
    
    public void jsSet_width(int x) {}
    
    public int jsGet_width() {
        return getWidth();
    }
    
    /**
     * The property getter and the function both go through the same helper, so they return the
     * same value.
     */
    public int jsFunction_getWidth() {
        return getWidth();
    }
    
    public int getWidth() {
        return Toolkit.getDefaultToolkit().getScreenSize().width;
    }
    
    public void jsSet_height(int x) {}
    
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
