/*
 * Describes one script hook. It holds the event type it answers and the code to run, given either
 * as inline script text or as a file name. The string constants are the event type names that
 * elements use as keys when they register actions. Timer actions also carry an interval in
 * seconds, which getIntervalInMilliseconds converts for scheduling.
 */
package com.talvitor.desktop.model;

/**
 * Action element manages actions that can be registered within elements. 
 */
public class ActionElement {
   // All possible types of Action to register for.
   public static final String ACTION_ON_DRAG_ENTER           = "onDragEnter";
   public static final String ACTION_ON_DRAG_EXIT            = "onDragExit";
   public static final String ACTION_ON_DRAG_DROP            = "onDragDrop";
   public static final String ACTION_ON_GAIN_FOCUS           = "onGainFocus";
   public static final String ACTION_ON_KEY_DOWN             = "onKeyDown";
   public static final String ACTION_ON_KEY_UP               = "onKeyUp";
   public static final String ACTION_ON_KEY_PRESS            = "onKeyPress";
   public static final String ACTION_ON_LOSE_FOCUS           = "onLoseFocus";
   public static final String ACTION_ON_LOAD                 = "onLoad";
   public static final String ACTION_ON_MAY_CHANGE_PREFERENCES = "onMayChangePreferences";
   public static final String ACTION_ON_MOUSE_UP             = "onMouseUp";
   public static final String ACTION_ON_MOUSE_DOWN           = "onMouseDown";
   public static final String ACTION_ON_MOUSE_ENTER          = "onMouseEnter";
   public static final String ACTION_ON_MOUSE_EXIT           = "onMouseExit";
   public static final String ACTION_ON_PREFERENCES_CHANGED  = "onPreferencesChanged";
   public static final String ACTION_ON_TIMER                = "onTimer";
   public static final String ACTION_ON_UNLOAD               = "onUnload";
   // System events
   public static final String ACTION_ON_SYSTEM_MOUSE_MOVE    = "onSystemMouseMove";

   private String         name                            = null;
   private String         file                            = null;
   private String         type                            = null;
   /**
    * When both script and file are set, ElementJS.triggerEvent runs only the script.
    */
   private String         script;
   /**
    * Interval in seconds, as a float. It stays zero until setInterval is called.
    */
   private float          interval                        = 0f;

   /** Creates a new instance of ActionElement */
   public ActionElement() {
   }

   /**
    * Releases the member references.
    *
    * @exception Throwable
    */
   public void finalize() throws Throwable {
      // The fields are cleared before super.finalize, and the finally block makes sure
      // super.finalize runs even if clearing fails.
      try {
         // Clean up the member variables.
         file    = null;
         name    = null;
         script  = null;
         type    = null;
      } finally {
         super.finalize();
      }
   }

   public String getFile() {
      return file;
   }

   public void setFile(String file) {
      this.file = file;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public int getIntervalInMilliseconds() {
      // Converts seconds to milliseconds, truncating toward zero. An interval of 1.5 gives 1500,
      // and 0.0004 gives 0.
      return (int) (this.interval * 1000);
   }

   public float getInterval() {
      return interval;
   }

   public void setInterval(float interval) {
      this.interval = interval;
   }

   public String getScript() {
      return this.script;
   }

   public void setScript(String script) {
      this.script = script;
   }
}
