/*
 * Exposes a JavaScript host object of class "mouse" whose properties read the shared pointer
 * position in TalviTor.talvitorMouse. screenX and screenY are absolute. x and y subtract the
 * origin of the current widget's UI component, which is found through the "widget" property of the
 * top-level scope. The setters are empty, so assignments from scripts are ignored.
 */
package com.talvitor.desktop.core.javascript;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.model.WidgetElement;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TalviTorMouse extends ScriptableObject {
    
    public String getClassName() {
        return "mouse";
    }
    
    public void jsConstructor() {
        //Constructor
    }
    
    public void jsSet_screenX(int x) {}
    
    public int jsGet_screenX() {
        return TalviTor.talvitorMouse.mouseX;
    }
    
    public void jsSet_screenY(int x) {}
    
    public synchronized int jsGet_screenY() {
        return TalviTor.talvitorMouse.mouseY;
    }
    
    public void jsSet_x(int x) {}
    
    public int jsGet_x() {
        WidgetElement w = null;
        Scriptable global = ScriptableObject.getTopLevelScope(parent);
        Object widgetObject = global.get("widget", global);
        
        try {
            Object converted = Context.toType(widgetObject, WidgetElement.class);
            
            if (converted != null) {
                w = (WidgetElement)converted;
            }
            
            // For mouseX 500 and a component at x 320, the script sees 180. If no widget converts,
            // w stays null, and the exception handler returns 0.
            return (TalviTor.talvitorMouse.mouseX-w.getUIComponent().getX());
        }
        catch (Exception e) {
            return 0;
        }
    }
    
    public void jsSet_y(int x) {}
    
    public int jsGet_y() {
        WidgetElement w = null;
        Scriptable global = ScriptableObject.getTopLevelScope(parent);
        Object widgetObject = global.get("widget", global);
        
        try {
            Object converted = Context.toType(widgetObject, WidgetElement.class);
            
            if (converted != null) {
                w = (WidgetElement)converted;
            }
            
            return (TalviTor.talvitorMouse.mouseY - w.getUIComponent().getY());
        }
        catch (Exception e) {
            return 0;
        }
    }
    
}
