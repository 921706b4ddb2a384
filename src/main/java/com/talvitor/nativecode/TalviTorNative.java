/*
 * Declares two native methods that return the mouse X and Y positions.
 */
package com.talvitor.nativecode;

public class TalviTorNative {

    public native int getMouseX();

    public native int getMouseY();
    
}
