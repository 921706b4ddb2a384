/*
 * Base model for visual elements: stores geometry, cursor, opacity, tooltip, visibility and owner,
 * and copies position, size and cursor onto the attached Swing component. Most setters change
 * state only when the value differs and then call setChanged. Actions are kept by event type in a
 * Hashtable. An "onTimer" action schedules a repeating task on the parent's timer; an "onDragDrop"
 * action enables dropping on image, text and text-area widgets, whichever of the action and the
 * component is registered first. triggerEvent looks up the action for a type and runs its script
 * through the widget.
 */
package com.talvitor.desktop.model;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.core.TalviTorRepository;
import com.talvitor.desktop.ui.WidgetImage;
import com.talvitor.desktop.ui.WidgetText;
import com.talvitor.desktop.ui.WidgetTextArea;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ElementUI extends Element {
    public ElementUI() {
    }

    public ElementUI(WidgetElement widget) {
        super(widget);
    }

    /**
     * Built from toString(), passing "." and "@" with "_" to TalviTor.replace, so the id depends
     * on how toString renders this instance.
     */
    public String getId() {
        return TalviTor.replace(TalviTor.replace(toString(), ".", "_", 0), "@", "_", 0);
    }

    /**
     * Cursor
     */
    private String cursor;

    public String getCursor() {
        return cursor;
    }

    public Cursor cursorObj;

    public Cursor getCursorObject() {
        return cursorObj;
    }

    /**
     * Known names map to standard AWT cursors. Any other name is looked up as an object stored in
     * TalviTorRepository under the widget's name, then decoded as an image with its hot spot at
     * the top-left. If that fails, an error goes to the debug frame and the default cursor is
     * used. The result is applied at once when a component is attached.
     */
    public void setCursor(String newCursor) {
        if (cursor == null || !cursor.equals(newCursor)) {
            cursor = newCursor;
            if (cursor.equals("default")) {
                cursorObj = new Cursor(Cursor.DEFAULT_CURSOR);
            } else if (cursor.equals("cross")) {
                cursorObj = new Cursor(Cursor.CROSSHAIR_CURSOR);
            } else if (cursor.equals("hand")) {
                cursorObj = new Cursor(Cursor.HAND_CURSOR);
            } else if (cursor.equals("move")) {
                cursorObj = new Cursor(Cursor.MOVE_CURSOR);
            } else if (cursor.equals("text")) {
                cursorObj = new Cursor(Cursor.TEXT_CURSOR);
            } else if (cursor.equals("northResize")) {
                cursorObj = new Cursor(Cursor.N_RESIZE_CURSOR);
            } else if (cursor.equals("southResize")) {
                cursorObj = new Cursor(Cursor.S_RESIZE_CURSOR);
            } else if (cursor.equals("eastResize")) {
                cursorObj = new Cursor(Cursor.E_RESIZE_CURSOR);
            } else if (cursor.equals("westResize")) {
                cursorObj = new Cursor(Cursor.W_RESIZE_CURSOR);
            } else if (cursor.equals("northeastResize")) {
                cursorObj = new Cursor(Cursor.NE_RESIZE_CURSOR);
            } else if (cursor.equals("northwestResize")) {
                cursorObj = new Cursor(Cursor.NW_RESIZE_CURSOR);
            } else if (cursor.equals("southeastResize")) {
                cursorObj = new Cursor(Cursor.SE_RESIZE_CURSOR);
            } else if (cursor.equals("southwestResize")) {
                cursorObj = new Cursor(Cursor.SW_RESIZE_CURSOR);
            } else if (cursor.equals("wait")) {
                cursorObj = new Cursor(Cursor.WAIT_CURSOR);
            } else {
                byte[] imageData = null;
                imageData = TalviTorRepository.getInstance().getObject(widget.getName(), cursor);
                try {
                    ImageIcon i = new ImageIcon(imageData);
                    cursorObj = Toolkit.getDefaultToolkit().createCustomCursor(i.getImage(), new Point(0, 0), cursor);
                } catch (Exception e) {
                    widget.getParent().getDebugFrame().addText("SYSTEM:Error:Could not load cursor:" + widget.getName() + ":" + cursor);
                    cursorObj = new Cursor(Cursor.DEFAULT_CURSOR);
                }
            }
            if (myComponent != null) {
                myComponent.setCursor(cursorObj);
            }
            setChanged();
        }
    }

    /**
     * Height
     */
    protected int height = 0;

    public int getHeight() {
        return height;
    }

    /**
     * Keeps the component's size in step with width and height; ElementTextArea overrides this to
     * resize in its own way.
     */
    public void setHeight(int newHeight) {
        if (height != newHeight) {
            height = newHeight;
            if (myComponent != null) {
                myComponent.setSize(width, height);
            }
            setChanged();
        }
    }

    /**
     * Name
     */
    protected String name = "";

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        name = newName;
    }

    /**
     * Opacity
     */
    private int opacity = 100;

    public int getOpacity() {
        return opacity;
    }

    /**
     * Clamped after the change test, as in the background opacity setters, so 120 stores 100.
     */
    public void setOpacity(int newOpacity) {
        if (opacity != newOpacity) {
            opacity = newOpacity;
            if (opacity > 100) opacity = 100;
            if (opacity < 0) opacity = 0;
            setChanged();
        }
    }

    /**
     * Owner
     */
    private Object owner = null;

    public Object getOwner() {
        return owner;
    }

    /**
     * A TalviTorScroller is replaced by its element data. A String is matched against the names in
     * widget.uiObjects; the last match wins, and no match leaves owner as it was. Any other value,
     * including null, clears owner and logs an error.
     */
    public void setOwner(Object newOwner) {
        if (newOwner instanceof TalviTorScroller) {
            owner = ((TalviTorScroller)newOwner).getElementData();
        } else if (newOwner instanceof String) {
            for (int i = 0; i < widget.uiObjects.size(); i++) {
                ElementUI o = (ElementUI)widget.uiObjects.get(i);
                if (o.getName().equals((String)newOwner)) {
                    owner = o;
                }
            }
        } else {
            owner = null;
            widget.getParent().getDebugFrame().addText("SYSTEM:Error:Invalid owner type:" + widget.getName() + ":" + newOwner);
        }
    }

    /**
     * Width
     */
    protected int width = 0;

    public int getWidth() {
        return width;
    }

    public void setWidth(int newWidth) {
        if (width != newWidth) {
            width = newWidth;
            if (myComponent != null) {
                myComponent.setSize(width, height);
            }
            setChanged();
        }
    }

    /**
     * Tooltip
     */
    private String tooltip = "";

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String newTooltip) {
        if (tooltip == null || !tooltip.equals(newTooltip)) {
            tooltip = newTooltip;
            setChanged();
        }
    }

    /**
     * Visible
     */
    private boolean visible = true;

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean newVisible) {
        if (visible != newVisible) {
            visible = newVisible;
            setChanged();
        }
    }

    /**
     * X
     */
    protected int x = 0;

    public int getX() {
        return x;
    }

    public void setX(int newX) {
        if (x != newX) {
            x = newX;
            if (myComponent != null) {
                myComponent.setLocation(x, y);
            }
            setChanged();
        }
    }

    /**
     * Y
     */
    protected int y = 0;

    public int getY() {
        return y;
    }

    public void setY(int newY) {
        if (y != newY) {
            y = newY;
            if (myComponent != null) {
                myComponent.setLocation(x, y);
            }
            setChanged();
        }
    }

    /**
     * My component and actions
     */
    public JComponent myComponent;
    public JComponent getUIComponent() {
        return myComponent;
    }
    /**
     * The actions table is created here if needed, so the drag-drop check can run before any
     * action exists. Drop support is wired only if onDragDrop is already registered; addAction
     * covers the reverse order.
     */
    public void setUIComponent(JComponent newComponent) {
        myComponent = newComponent;
        if (actions == null) {
            actions = new Hashtable();
        }
        if (actions.get("onDragDrop") != null) {
            if (newComponent instanceof WidgetImage) {
                ((WidgetImage)newComponent).initializeDrop();
            } else if (newComponent instanceof WidgetText) {
                ((WidgetText)newComponent).initializeDrop();
            } else if (newComponent instanceof WidgetTextArea) {
                ((WidgetTextArea)newComponent).initializeDrop();
            }
        }
    }
    /**
     * Maps event type to ActionElement; a later action for the same type replaces the earlier
     * entry.
     */
    protected Hashtable actions;
    TimerTask timerTask; // The task of the current onTimer action; the widget's clean-up cancels it too
    public void setAction(String type, String script) {
        ActionElement action = new ActionElement();
        action.setType(type);
        action.setScript(script);
        addAction(type, action);
    }
    /**
     * Each onTimer call schedules a new task whose first delay and period both equal the interval,
     * and cancels the task of the action it replaces.
     * java.util.Timer rejects a negative delay, or a period of zero or less, with
     * IllegalArgumentException. The task calls triggerEvent, which runs whatever onTimer action is
     * current at that moment.
     */
    public void addAction(String type, ActionElement action) {
        if (actions == null) {
            actions = new Hashtable();
        }
        actions.put(type, action);
        if (type.equals("onTimer")) {
            int delay = action.getIntervalInMilliseconds();
            if (timerTask != null) timerTask.cancel();
            timerTask = new MyTimerTask();
            widget.getParent().getTimer().schedule(timerTask, delay, delay);
        } else if (type.equals("onDragDrop") && myComponent != null) {
            if (myComponent instanceof WidgetImage) {
                ((WidgetImage)myComponent).initializeDrop();
            } else if (myComponent instanceof WidgetText) {
                ((WidgetText)myComponent).initializeDrop();
            } else if (myComponent instanceof WidgetTextArea) {
                ((WidgetTextArea)myComponent).initializeDrop();
            }
        }
    }
    /**
     * Synchronized, so timer threads and other callers cannot run two events of this element
     * through this method at once. An inline script takes precedence over a file. The script is
     * labelled with the element name and event type, for example "Clock:onTimer". Exceptions from
     * the script are printed, not rethrown.
     */
    public synchronized void triggerEvent(String type) {
        ActionElement action = (ActionElement)actions.get(type);
        if (action != null) {
            try {
                if (action.getScript() != null) {
                    widget.executeScript(widget, action.getScript(), name + ":" + type);
                } else if (action.getFile() != null) {
                    widget.executeScriptFile(widget, action.getFile());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Timer callback with no state of its own; it defers to triggerEvent.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            triggerEvent("onTimer");
        }
    }
}
