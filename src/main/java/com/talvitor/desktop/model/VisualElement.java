/*
 * Holds the display state of one image or text element of a widget: position, size, opacity,
 * rotation, visibility, cursor and tooltip. Geometry and cursor changes are pushed to the attached
 * Swing component once one exists. Most setters raise a change flag. WidgetElement.executeScript
 * clears that flag before running a script and checks it afterwards to decide whether to repaint
 * the widget frame. Event names map to ActionElement scripts: onTimer schedules a repeating task
 * on the parent's shared timer, and onDrop turns on drop handling in the component.
 */
package com.talvitor.desktop.model;

import com.talvitor.desktop.ui.WidgetImage;
import com.talvitor.desktop.ui.WidgetText;

import java.awt.Cursor;
import java.util.Hashtable;
import java.util.TimerTask;

import javax.swing.JComponent;

public class VisualElement {

    /**
     * Alignment names. A new element starts at left, and setAlignment stores any string without
     * checking it against these.
     */
    public static String ALIGN_LEFT   = "left";
    public static String ALIGN_CENTER = "center";
    public static String ALIGN_RIGHT  = "right";

    /**
     * Null until setUIComponent is called; each geometry and cursor setter touches the component
     * only when it is attached.
     */
    protected JComponent myComponent;
    protected WidgetElement widget;

    /**
     * Event name to ActionElement; a second action for the same name replaces the first.
     */
    protected Hashtable actions;
    private TimerTask timerTask; // The task of the current onTimer action
    protected String alignment;
    protected String name;
    protected String tooltip;
    protected String cursor;
    protected Cursor cursorObj;

    protected int height;
    protected int opacity;
    protected double rotation;
    protected boolean visible;
    protected int width;
    protected int x;
    protected int y;

    /**
     * Dirty flag. It is raised by most setters (not setName, setAlignment or the drop setters) and
     * cleared by resetPropertyChange.
     */
    protected boolean propertyChange;

    protected String[] dropFiles;
    protected String[] dropDirs;

    public VisualElement(WidgetElement widget) {

        this.widget = widget;
        actions = new Hashtable();
        alignment = ALIGN_LEFT;
        height = 0;
        name = null;
        tooltip = null;
        cursor = null;
        cursorObj = null;

        opacity = 100;
        rotation = 0d;
        visible = true;
        width = 0;
        x = 0;
        y = 0;

        // A new element starts marked as changed; executeScript clears the mark before its script
        // runs.
        setPropertyChange();
    }

    public void setPropertyChange() {
        propertyChange = true;
    }

    public void resetPropertyChange() {
        propertyChange = false;
    }

    public boolean hasPropertyChanged() {
        return propertyChange;
    }

    public JComponent getUIComponent() {
        return myComponent;
    }

    public void setUIComponent(JComponent myComponent) {
        this.myComponent = myComponent;

         // An onDrop action registered before the component existed is enabled here, and addAction
         // handles the opposite order, so drop works whichever comes first. Components other than
         // WidgetImage and WidgetText are left alone.
         if (actions.get("onDrop") != null) {
             if (myComponent instanceof WidgetImage) {
                 ((WidgetImage)myComponent).initializeDrop();
             } else if (myComponent instanceof WidgetText) {
                ((WidgetText)myComponent).initializeDrop();
             }
         }
    }

    public void repaintWidget() {
        // Repaints the whole widget frame rather than only this element's component.
        if (widget != null && widget.getUIComponent() != null) {
            widget.getUIComponent().repaint();
        }
    }

    public void addAction(String action, ActionElement ae) {
        actions.put(action,ae);

        // Every onTimer registration schedules its own task on the parent's timer, cancelling the
        // replaced action's task. The task first runs after one interval and then repeats at that
        // interval.
        if (action.equals("onTimer")) {
            int interval = ae.getIntervalInMilliseconds();
            if (timerTask != null) timerTask.cancel();
            MyTimerTask tt = new MyTimerTask();
            timerTask = tt;
            widget.getParent().getTimer().schedule(tt,interval,interval);
        } else if (action.equals("onDrop")) {
            if (myComponent != null) {
                if (myComponent instanceof WidgetImage) {
                    ((WidgetImage)myComponent).initializeDrop();
                } else if (myComponent instanceof WidgetText) {
                   ((WidgetText)myComponent).initializeDrop();
                }
            }
        }
    }


     /**
      * Runs on the timer thread; because triggerEvent is synchronized, handlers of one element
      * never run at the same time.
      */
     class MyTimerTask extends TimerTask {
        public void run() {
            triggerEvent("onTimer");
        }
    }

    /**
     * An inline script takes precedence over a script file when an action has both. With neither,
     * or with no action for the event, nothing runs. Failures are printed rather than rethrown, so
     * they do not propagate into the timer thread.
     */
    public synchronized void triggerEvent(String eventType) {
        ActionElement ae = (ActionElement)actions.get(eventType);
        if (ae != null) {
            try {
                if (ae.getScript() != null) {
                    widget.executeScript(widget,ae.getScript());
                } else if (ae.getFile() != null) {
                    widget.executeScriptFile(widget,ae.getFile());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public String[] getDroppedFiles() {
        return dropFiles;
    }

    public void setDroppedFiles(String[] dropFiles) {
        this.dropFiles = dropFiles;
    }

    public String[] getDroppedFolders() {
        return dropDirs;
    }

    public void setDroppedFolders(String[] dropDirs) {
        this.dropDirs = dropDirs;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
        setPropertyChange();
    }

    public Cursor getCursorObject() {
        return cursorObj;
    }

    public String getCursor() {
        return cursor;
    }

    /**
     * The name must be non-null because equals is called on it. An unrecognised name is stored,
     * but cursorObj keeps its previous value, which may still be null.
     */
    public void setCursor(String cursor) {
        this.cursor = cursor;

        if (this.cursor.equals("default")) {
            cursorObj = new Cursor(Cursor.DEFAULT_CURSOR);
        } else if (this.cursor.equals("cross")) {
            cursorObj = new Cursor(Cursor.CROSSHAIR_CURSOR);
        } else if (this.cursor.equals("hand")) {
            cursorObj = new Cursor(Cursor.HAND_CURSOR);
        } else if (this.cursor.equals("move")) {
            cursorObj = new Cursor(Cursor.MOVE_CURSOR);
        } else if (this.cursor.equals("text")) {
            cursorObj = new Cursor(Cursor.TEXT_CURSOR);
        } else if (this.cursor.equals("northResize")) {
            cursorObj = new Cursor(Cursor.N_RESIZE_CURSOR);
        } else if (this.cursor.equals("southResize")) {
            cursorObj = new Cursor(Cursor.S_RESIZE_CURSOR);
        } else if (this.cursor.equals("eastResize")) {
            cursorObj = new Cursor(Cursor.E_RESIZE_CURSOR);
        } else if (this.cursor.equals("westResize")) {
            cursorObj = new Cursor(Cursor.W_RESIZE_CURSOR);
        } else if (this.cursor.equals("northeastResize")) {
            cursorObj = new Cursor(Cursor.NE_RESIZE_CURSOR);
        } else if (this.cursor.equals("northwestResize")) {
            cursorObj = new Cursor(Cursor.NW_RESIZE_CURSOR);
        } else if (this.cursor.equals("southeastResize")) {
            cursorObj = new Cursor(Cursor.SE_RESIZE_CURSOR);
        } else if (this.cursor.equals("southwestResize")) {
            cursorObj = new Cursor(Cursor.SW_RESIZE_CURSOR);
        } else if (this.cursor.equals("wait")) {
            cursorObj = new Cursor(Cursor.WAIT_CURSOR);
        }
        if (myComponent != null) { myComponent.setCursor(cursorObj); }
        setPropertyChange();
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
        // The component is sized with the current width, so setWidth(80) followed by setHeight(40)
        // ends at 80x40.
        if (myComponent != null) { myComponent.setSize(width,this.height); }
        setPropertyChange();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        // Values outside 0..100 fall back to full opacity and are reported to the debug frame; for
        // example, 150 becomes 100 and -5 becomes 100.
        if (this.opacity > 100 || this.opacity < 0) {
            this.opacity = 100;
            widget.getParent().getDebugFrame().addText("SYSTEM:Error:" +
                                                       "Opacity out of range for image:" + name);
        }
        setPropertyChange();
    }

    public double getRotation() {
        return rotation;
    }

    /**
     * The value is only stored and flagged; nothing is applied to the component here.
     */
    public void setRotation(double rotation) {
        this.rotation = rotation;
        setPropertyChange();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only the model field changes; the component's own visibility is not set here.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        setPropertyChange();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        if (myComponent != null) { myComponent.setSize(this.width,height); }
        setPropertyChange();
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
        // Moves the component using the stored y, so the two coordinate setters can be called in
        // either order.
        if (myComponent != null) { myComponent.setLocation(this.x,y); }
        setPropertyChange();
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
        if (myComponent != null) { myComponent.setLocation(x,this.y); }
        setPropertyChange();
    }

}
