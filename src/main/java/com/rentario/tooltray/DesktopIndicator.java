/*
 * Java side of a native desktop indicator: static methods load images into int handles and free
 * them, and an instance shows, updates or hides one indicator with an image handle and a tooltip.
 * initialize must load the "DesktopIndicator" library first; until then every native call throws
 * UnsatisfiedLinkError, which the wrappers catch, printing it in some cases and returning -1 from
 * the image loaders. fireClicked tells each registered listener about a click.
 */
package com.rentario.tooltray;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Wraps a desktop indicator.
 *
 */
public class DesktopIndicator
{
    /** Desktop indicator listeners. */
    private Vector listeners = new java.util.Vector();

    /** Handler for the indicator. */
    private int handler = 0;

    /** The loaded image handler. */
    private int image;

    /** The tooltip to display. */
    private String tooltip;


    /**
     * Creates a new DesktopIndicator.
     */
    public DesktopIndicator()
    {
    }

    /**
     * The image is an int handle from loadImage or loadImageFromResource; nothing appears until
     * show or update is called.
     */
    public DesktopIndicator(int image, String tooltip)
    {
        this.image = image;
        this.tooltip = tooltip;
    }

    public void addDesktopIndicatorListener(DesktopIndicatorListener l)
    {
        listeners.addElement(l);
    }

    /**
     * Disables the native indicator when the object is collected; unlike the other calls, this one
     * is not wrapped in a try block.
     */
    protected void finalize()
    {
        nativeDisable();
    }

    public void fireClicked()
    {
        // Iterates over a copy, so a listener that adds or removes listeners during its callback
        // does not change this round.
        Vector l = (Vector) listeners.clone();

        for(Enumeration e = l.elements(); e.hasMoreElements();)
            ((DesktopIndicatorListener) e.nextElement()).onDesktopIndicatorClicked(this);
    }

    public synchronized native void nativeDisable()
            throws UnsatisfiedLinkError;

    public synchronized native void nativeEnable(int image, String tooltip)
            throws UnsatisfiedLinkError;

    public static synchronized native void nativeFreeImage(int image)
            throws UnsatisfiedLinkError;

    public static synchronized native int nativeLoadImage(String filename)
            throws UnsatisfiedLinkError;

    public static synchronized native int nativeLoadImageFromResource(int resourceID)
            throws UnsatisfiedLinkError;

    public synchronized native void nativeHide()
            throws UnsatisfiedLinkError;

    public void removeDesktopIndicatorListener(DesktopIndicatorListener l)
    {
        listeners.removeElement(l);
    }

    public void show()
    {
        // A link error here is swallowed silently, unlike hide, which prints it.
        try
        {
            nativeEnable(image, tooltip);
        }
        catch(UnsatisfiedLinkError ule)
        {
        }
    }

    /**
     * Stores the new values first, then calls the same nativeEnable that show uses with them.
     */
    public void update(int image, String tooltip) {
        this.image = image;
        this.tooltip = tooltip;
        try {
            nativeEnable(image, tooltip);
        }
        catch(UnsatisfiedLinkError ule)
        {
        }

    }

    public void hide()
    {
        try
        {
            nativeHide();
        }
        catch(UnsatisfiedLinkError ule)
        {
            ule.printStackTrace();
        }
    }

    /** Loads the native library. */
    public static boolean initialize()
    {
        try
        {
            System.loadLibrary("DesktopIndicator");
            return true;
        }
        catch(UnsatisfiedLinkError ule)
        {
            ule.printStackTrace();
            return false;
        }
    }

    public static void freeImage(int image)
    {
        try
        {
            nativeFreeImage(image);
        }
        catch(UnsatisfiedLinkError ule)
        {
            ule.printStackTrace();
        }
    }

    public static int loadImage(String filename)
    {
        try
        {
            return nativeLoadImage(filename);
        }
        catch(UnsatisfiedLinkError ule)
        {
            ule.printStackTrace();
            // -1 means the native library was missing; callers must check for it before using the
            // handle.
            return -1;
        }
    }

    public static int loadImageFromResource(int resourceID)
    {
        try
        {
            return nativeLoadImageFromResource(resourceID);
        }
        catch(UnsatisfiedLinkError ule)
        {
            // Same -1 result as loadImage, but without printing the error.
            return -1;
        }
    }
}
