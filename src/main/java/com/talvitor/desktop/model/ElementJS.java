/*
 * Base scriptable element of a widget. It holds position, size, visibility, opacity, alignment,
 * tooltip, rotation and cursor, and mirrors position, size and cursor onto an attached Swing
 * component when one is set. Setters act only when the value differs. Those for size, visibility,
 * opacity, alignment, tooltip, rotation and cursor also raise a flag that others read with
 * hasPropertyChanged and clear with resetPropertyChange. Script-facing onX setters wrap script
 * text in an ActionElement stored by event type. addAction schedules onTimer actions and enables
 * drops for onDragDrop, and triggerEvent runs a stored action through the widget.
 */
package com.talvitor.desktop.model;

import com.talvitor.desktop.ui.WidgetImage;
import com.talvitor.desktop.ui.WidgetScroller;
import com.talvitor.desktop.ui.WidgetText;
import com.talvitor.desktop.ui.WidgetTextArea;

import java.awt.Cursor;
import java.util.Hashtable;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.mozilla.javascript.ScriptableObject;

/**
 * The ElementJS class provides default behavior for all Elements.
 */
public class ElementJS extends ScriptableObject {
   // Possible values for Alignment.
   public static String     ALIGN_LEFT              = "left";
   public static String     ALIGN_CENTER            = "center";
   public static String     ALIGN_RIGHT             = "right";

   protected Hashtable      actions;
   /** The task of the current onTimer action; a new onTimer action or the widget's clean-up cancels it. */
   TimerTask timerTask;
   /**
    * May be null, and then setters only store their values.
    */
   protected JComponent     myComponent;
   protected Cursor         cursorObj;
   private   String         cursorName;
   /**
    * Change flag raised by setters and read by hasPropertyChanged. Only resetPropertyChange clears
    * it, and initialize calls that.
    */
   protected boolean        propertyChange;
   protected WidgetElement widget;

   public int    xDir      = 0;
   public int    yDir      = 0;
   public int    speed;
   public boolean isSliding = false;
   public boolean isSlid    = false;
   public int    xPos      = 0;
   public int    yPos      = 0;
   public ImageIcon imageData;

   /**
    * The object name.
    *
    * @return  The name.
    */
   public String getClassName() {
      // Rhino's class name is this element's own name. It is null for an element made with the
      // no-argument constructor until initialize runs.
      return name;
   }

   /** Creates a new instance of ElementJS */
   public ElementJS() {
   }

   public ElementJS(WidgetElement widget) {
      initialize(widget, "unknown");
   }

   public ElementJS(WidgetElement widget, String name) {
      initialize(widget, name);
   }

   /**
    * This sets the widget and creates the action table. triggerEvent reads that table directly, so
    * an element made with the no-argument constructor must be initialized before events are
    * triggered.
    */
   public void initialize(WidgetElement widget, String name) {
      this.widget = widget;
      this.name  = name;
      actions = new Hashtable();
      resetPropertyChange();
   }

   public synchronized void jsConstructor() {
   }

   protected Object owner = null;

   public Object getOwner() {
      return owner;
   }

   public void setOwner(Object newOwner) {
      // A ScrollElementJS is kept as given. Any other value is cast to String and used as a name,
      // so a non-String argument throws ClassCastException. The first element in widget.uiObjects
      // with that name becomes the owner. If none matches, owner stays null and an error line goes
      // to the debug frame.
      if(newOwner instanceof ScrollElementJS) {
         owner = newOwner;
      } else {
         // Otherwise look the owner up by name.
         owner = null;

         for(int i = 0; i < widget.uiObjects.size() && owner == null; ++i) {
            ElementJS object = (ElementJS) widget.uiObjects.get(i);

            if(object.getName().equals((String) newOwner)) {
               owner = object;
            }
         }
         if(owner == null) {
            widget.getParent().getDebugFrame().addText("SYSTEM:Error:Invalid owner type:" + widget.getName() + ":" + newOwner);
         }
      }
   }

   protected int x = 0;

   public void setX(int value) {
      // Position changes go straight to the component and, unlike size changes, do not raise the
      // change flag.
      if(x != value) {
         x = value;

         if(myComponent != null) {
            myComponent.setLocation(x, y);
         }
      }
   }

   public int getX() {
      return x;
   }

   protected int y = 0;

   public void setY(int value) {
      if(y != value) {
         y = value;

         if(myComponent != null) {
            myComponent.setLocation(x, y);
         }
      }
   }

   public int getY() {
      return y;
   }

   protected int width = 0;

   public int getWidth() {
      return width;
   }

   public void setWidth(int value) {
      if(width != value) {
         width = value;

         // Without a component the value is only stored, and setUIComponent does not copy stored
         // bounds onto a component attached later.
         if(myComponent != null) {
            myComponent.setSize(width, height);
         }
         setPropertyChange();
      }
   }

   protected int height = 0;

   public int getHeight() {
      return height;
   }

   public void setHeight(int value) {
      if(height != value) {
         height = value;

         if(myComponent != null) {
            myComponent.setSize(width, height);
         }

         setPropertyChange();
      }
   }

   protected boolean visible = true;

   public void setVisible(boolean value) {
      if(visible != value) {
         setPropertyChange();
         visible = value;
      }
   }

   public boolean getVisible() {
      return visible;
   }

   protected int opacity = 100;

   public void setOpacity(int value) {
      // The value is clamped to 0..100 after the change check. Setting 150 stores 100, and a later
      // 150 still differs from 100, so it runs again and flags another change.
      if(opacity != value) {
         opacity = value;

         if(opacity > 100) {
            opacity = 100;
         }

         if(opacity < 0) {
            opacity = 0;
         }
         setPropertyChange();
      }
   }

   public int getOpacity() {
      return opacity;
   }

   protected int bgOpacity = 100;
   public int getBgOpacity() {
      return bgOpacity;
   }

   public void setBgOpacity(int value) {
      // The flag is raised before clamping. The same 0..100 clamp applies, so -5 stores 0.
      if(bgOpacity != value) {
         setPropertyChange();

         bgOpacity = value;

         if(bgOpacity > 100) {
            bgOpacity = 100;
         }

         if(bgOpacity < 0) {
            bgOpacity = 0;
         }
      }
   }

   protected String name;

   /**
    * The object name.
    *
    * @return  The name.
    */
   public String getName() {
      return name;
   }

   public void setName(String value) {
      // The null check avoids calling equals on a null name. An equal name is a no-op, and no
      // change is flagged either way.
      if(name == null || !this.name.equals(value)) {
         this.name = value;
      }
   }

   protected String alignment = "left";

   public String getAlignment() {
      return alignment;
   }

   public void setAlignment(String value) {
      // Any string is accepted, and the ALIGN_ constants hold the listed values.
      if(alignment == null || !alignment.equals(value)) {
         alignment = value;
         setPropertyChange();
      }
   }

   protected String tooltip = "";

   public String getTooltip() {
      return tooltip;
   }

   public void setTooltip(String value) {
      if(tooltip == null || !this.tooltip.equals(value)) {
         tooltip = value;
         setPropertyChange();
      }
   }

   double rotation = 0;
   public void setRotation(double value) {
      // Doubles are compared exactly, so any difference at all counts as a change.
      if(rotation != value) {
         rotation = value;
         setPropertyChange();
      }
   }

   public double getRotation() {
      return rotation;
   }

   // Action properties.
   public void setOnMouseUp(String value) {
      registerAction(ActionElement.ACTION_ON_MOUSE_UP, value);
   }

   public String getOnMouseUp() {
      // Registered scripts are not read back, and this getter returns null whatever was set.
      return null;
   }

   public void setOnMouseDown(String value) {
      registerAction(ActionElement.ACTION_ON_MOUSE_DOWN, value);
   }

   public String getOnMouseDown() {
      return null;
   }

   public void setOnMouseEnter(String value) {
      registerAction(ActionElement.ACTION_ON_MOUSE_ENTER, value);
   }

   public String getOnMouseEnter() {
      return null;
   }

   public void setOnMouseExit(String value) {
      registerAction(ActionElement.ACTION_ON_MOUSE_EXIT, value);
   }

   public String getOnMouseExit() {
      return null;
   }

   public void setOnKeyDown(String value) {
      registerAction(ActionElement.ACTION_ON_KEY_DOWN, value);
   }

   public String getOnKeyDown() {
      return null;
   }

   public void setOnKeyUp(String value) {
      registerAction(ActionElement.ACTION_ON_KEY_UP, value);
   }

   public String getOnKeyUp() {
      return null;
   }

   public void setOnKeyPress(String value) {
      registerAction(ActionElement.ACTION_ON_KEY_PRESS, value);
   }

   public String getOnKeyPress() {
      return null;
   }

   public Cursor getCursorObject() {
      return cursorObj;
   }

   public String getCursor() {
      return cursorName;
   }

   /**
    * Cursor possible values: "default" "cross" "hand" "move" "text" "northResize" "southResize" "eastResize" "westResize"
    * "northeastResize" "northwestResize" "southeastResize" "southwestResize" "wait"
    *
    * @param cursorName  The cursor name.
    */
   public void setCursor(String cursorName) {
      // The argument must not be null, since the first equals below is called on the new name. A
      // name outside the list updates cursorName but leaves cursorObj at its previous cursor.
      if(this.cursorName == null || !this.cursorName.equals(cursorName)) {
         this.cursorName = cursorName;

         if(this.cursorName.equals("default")) {
            cursorObj = new Cursor(Cursor.DEFAULT_CURSOR);
         } else if(this.cursorName.equals("cross")) {
            cursorObj = new Cursor(Cursor.CROSSHAIR_CURSOR);
         } else if(this.cursorName.equals("hand")) {
            cursorObj = new Cursor(Cursor.HAND_CURSOR);
         } else if(this.cursorName.equals("move")) {
            cursorObj = new Cursor(Cursor.MOVE_CURSOR);
         } else if(this.cursorName.equals("text")) {
            cursorObj = new Cursor(Cursor.TEXT_CURSOR);
         } else if(this.cursorName.equals("northResize")) {
            cursorObj = new Cursor(Cursor.N_RESIZE_CURSOR);
         } else if(this.cursorName.equals("southResize")) {
            cursorObj = new Cursor(Cursor.S_RESIZE_CURSOR);
         } else if(this.cursorName.equals("eastResize")) {
            cursorObj = new Cursor(Cursor.E_RESIZE_CURSOR);
         } else if(this.cursorName.equals("westResize")) {
            cursorObj = new Cursor(Cursor.W_RESIZE_CURSOR);
         } else if(this.cursorName.equals("northeastResize")) {
            cursorObj = new Cursor(Cursor.NE_RESIZE_CURSOR);
         } else if(this.cursorName.equals("northwestResize")) {
            cursorObj = new Cursor(Cursor.NW_RESIZE_CURSOR);
         } else if(this.cursorName.equals("southeastResize")) {
            cursorObj = new Cursor(Cursor.SE_RESIZE_CURSOR);
         } else if(this.cursorName.equals("southwestResize")) {
            cursorObj = new Cursor(Cursor.SW_RESIZE_CURSOR);
         } else if(this.cursorName.equals("wait")) {
            cursorObj = new Cursor(Cursor.WAIT_CURSOR);
         }

         // Only a component attached at this moment gets the cursor, because setUIComponent does
         // not apply it.
         if(myComponent != null) {
            myComponent.setCursor(cursorObj);
         }
         setPropertyChange();
      }
   }

   private void registerAction(String type, String value) {
      // The ActionElement carries only the type and the script text. addAction replaces any
      // earlier action of the same type.
      ActionElement actionElement  = new ActionElement();

      actionElement.setType(type);
      actionElement.setScript(value);
      addAction(type, actionElement);
   }

   public void setPropertyChange() {
      propertyChange  = true;
   }

   public void resetPropertyChange() {
      propertyChange = false;
   }

   public boolean hasPropertyChanged() {
      return propertyChange;
   }

   /**
    * Get the associated UI component.
    *
    * @return  JComponent The UI component of the invoker.
    */
   public JComponent getUIComponent() {
      return myComponent;
   }

   /**
    * Set the associated UI component.
    *
    * @param   uiComponent  The UI component of the invoker.
    */
   public void setUIComponent(JComponent uiComponent) {
      myComponent = uiComponent;

      // The table may be missing when the no-argument constructor was used without initialize.
      if(actions == null) {
         actions = new Hashtable();
      }

      // Drops are enabled here as well as in addAction, so an onDragDrop registered before the
      // component exists still takes effect once it is attached. WidgetImage, WidgetText,
      // WidgetTextArea and WidgetScroller components are handled.
      if(actions.get(ActionElement.ACTION_ON_DRAG_DROP) != null) {
         initializeDrop();
      }
   }

   /**
    * Makes the attached component a drop target; other components and a missing one are left
    * as they are.
    */
   private void initializeDrop() {
      if(myComponent instanceof WidgetImage) {
         ((WidgetImage) myComponent).initializeDrop();
      } else if(myComponent instanceof WidgetText) {
         ((WidgetText) myComponent).initializeDrop();
      } else if(myComponent instanceof WidgetTextArea) {
         ((WidgetTextArea) myComponent).initializeDrop();
      } else if(myComponent instanceof WidgetScroller) {
         ((WidgetScroller) myComponent).initializeDrop();
      }
   }

   /**
    * Registers an action; timer actions are scheduled, drop actions enable the drop target.
    *
    * @param type           The action type.
    * @param actionElement  The action to register.
    */
   public void addAction(String type, ActionElement actionElement) {
      if(actions == null) {
         actions = new Hashtable();
      }
      // A second action of the same type replaces the first.
      actions.put(type, actionElement);

      if(type.equals(ActionElement.ACTION_ON_TIMER)) {
         // The value is in milliseconds and serves as both first delay and period. An interval of
         // 2.5 s fires after 2500 ms and then every 2500 ms. Like a widget's timer, an element's
         // timer without an interval defaults to 60 seconds.
         int millis = actionElement.getIntervalInMilliseconds();
         if (millis == 0) millis = 1000 * 60;
         if (timerTask != null) timerTask.cancel();
         timerTask = new MyTimerTask();

         // Every onTimer registration schedules its task on the widget parent's shared timer, in
         // place of the replaced action's task.
         widget.getParent().getTimer().schedule(timerTask, millis, millis);
      } else if(type.equals(ActionElement.ACTION_ON_DRAG_DROP)) {
         // Set the potential drop target.
         initializeDrop();
      }
   }

   class MyTimerTask extends TimerTask {
      private final ElementJS element;
    
      MyTimerTask() {
         element = ElementJS.this;
      }

      public void run() {
         // The action is looked up by type on each run, so the task always runs the latest onTimer
         // action stored on this element. It fires only while the widget is loaded.
         if (WidgetElement.isLoaded(element.widget)) element.triggerEvent(ActionElement.ACTION_ON_TIMER);
      }
   }

   /**
    * Perform the action.
    *
    * @param type  The action type to run.
    */
   public synchronized void triggerEvent(String type) {
      // Synchronized, so timer and interface calls on one element run one at a time. Script text
      // wins over a file. The script call passes name:type, for example "clock:onTimer", as its
      // third argument. Exceptions are printed and swallowed, so a failing script does not end the
      // caller or the timer thread.
      ActionElement actionElement  = (ActionElement) actions.get(type);

      if(actionElement != null) {
         try {
            if(actionElement.getScript() != null) {
               widget.executeScript(widget, actionElement.getScript(), name + ":" + type);
            } else if(actionElement.getFile() != null) {
               widget.executeScriptFile(widget, actionElement.getFile());
            }
         } catch(Exception x) {
            x.printStackTrace();
         }
      }
   }
}
