package com.talvitor.desktop.core.bsf;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.model.WidgetElement;

/**
 * This class serves as a wrapper for the internal mouse of talvitor, causing the internal mouse
 * to appear as an object to scripts run through BSF.
 */

public class TalviTorMouseBSF {
    
    WidgetElement widget;
    
    /**
     * Constructor for a talvitor mouse BSF
     * @param widget a reference to the widget associated with this BSF
     **/
    public TalviTorMouseBSF(WidgetElement widget) {
        this.widget = widget;
    }
    
    /**
     * Returns the x coordinate of the mouse on the current screen
     * @return the current x coordinate of the mouse on the current screen
     **/
    public int getScreenX() {
        return TalviTor.talvitorMouse.mouseX;
    }
    
    /**
     * Returns the y coordinate of the mouse on the current screen
     * @return the current y coordinate of the mouse on the current screen
     **/
    public synchronized int getScreenY() {
        return TalviTor.talvitorMouse.mouseY;
    }
    
    /**
     * Returns the x coordinate of the mouse relative to the left side of the widget
     * @return the x coordinate of the mouse relative to the left side of the widget
     **/
    public int getX() {
        return (TalviTor.talvitorMouse.mouseX - widget.getUIComponent().getX());
    }
    
    /**
     * returns the y coordinate of the mouse relative to the top of the widget
     * @return the y coordinate of the mouse relative to the top of the widget
     **/
    public int getY() {
        return (TalviTor.talvitorMouse.mouseY - widget.getUIComponent().getY());
    }
}
