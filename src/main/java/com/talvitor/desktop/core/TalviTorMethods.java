/*
 * Exposes desktop and utility functions to widget scripts running in the Rhino JavaScript engine
 * by registering static methods of this class as properties of a top-level global scope. Most
 * functions find the calling widget by reading the "widget" property of the caller's top-level
 * scope, then act on its window, UI component or parent. Others wrap Swing dialogs, the system
 * clock, URL encoding, the browser launcher or an operating-system command. The constructor must
 * run before any script calls these functions, because it defines them and stores the owning
 * application object that openURL uses.
 */
package com.talvitor.desktop.core;

import com.talvitor.desktop.model.FormElementJS;
import com.talvitor.desktop.model.WidgetElement;
import com.talvitor.desktop.support.BrowserLauncher;
import com.talvitor.desktop.ui.FormFrame;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.tools.shell.Environment;
import org.mozilla.javascript.tools.shell.Global;

import sun.applet.AppletAudioClip;

public class TalviTorMethods extends Global {
  /**
   * Static, so each construction overwrites it; only openURL reads it.
   */
  private static TalviTor parent;
  
  public TalviTorMethods(TalviTor p, Context cx) {
    super(cx);
    TalviTorMethods.parent = p;
    
		// Each name must match a public static method below with Rhino's (Context, Scriptable,
		// Object[], Function) signature, because defineFunctionProperties looks the methods up by
		// these names.
		String[] methods = new String[] { "currentTimeMillis", "getDateTime", "alert", "question", "beep", "escape", "unescape", "play", "input", "random", "closeWidget", "savePreferences", "showWidgetPreferences", "sleep", "debug", "openURL", "form", "focusWidget", "run", "updateNow", "disableUpdates", "enableUpdates" };
    
		try {
      // DONTENUM keeps the functions out of for-in enumeration over the global object. A failed
      // definition is rethrown as an Error, so construction stops.
      defineFunctionProperties(methods, TalviTorMethods.class, ScriptableObject.DONTENUM);
    } catch (PropertyException e) {throw new Error();}
    // The Environment class is defined in this scope first so that the environment object can be
    // created in it.
    Environment.defineClass(this);
	  defineProperty("environment", new Environment(this), ScriptableObject.DONTENUM);
  }

	public static long currentTimeMillis(Context cx, Scriptable scope, Object[] args, Function functionObj) {
  	return System.currentTimeMillis();
  }
	public static String getDateTime(Context cx, Scriptable scope, Object[] args, Function functionObj) {
  	return (new Date()).toString();
  }
  public static void alert(Context cx, Scriptable scope, Object[] args, Function functionObj) {
    // Shows a modal dialog, so the script waits until the dialog is dismissed.
    JOptionPane.showMessageDialog(new JFrame(), args[0].toString(), "Alert", JOptionPane.INFORMATION_MESSAGE);
  }
  public static int question(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		// Returns the JOptionPane option constant chosen. A second argument of "YesNo" or
		// "YesNoCancel" selects those buttons; any other value, or no second argument, gives
		// OK/Cancel.
		int t = JOptionPane.OK_CANCEL_OPTION;
		if (args.length > 1 && args[1].equals("YesNo")) {
		  t = JOptionPane.YES_NO_OPTION;
		} else if (args.length > 1 && args[1].equals("YesNoCancel")) {
		  t = JOptionPane.YES_NO_CANCEL_OPTION;
		}
    return JOptionPane.showConfirmDialog(new JFrame(), (String)args[0], "Question", t);
  }
	public static String input(Context cx, Scriptable scope, Object[] args, Function functionObj) {
	  // Needs both a message and a title argument; the result is null when the dialog is
	  // cancelled.
	  return JOptionPane.showInputDialog(new JFrame(), (String)args[0], (String)args[1], JOptionPane.QUESTION_MESSAGE);
	}
	public static void beep(Context cx, Scriptable scope, Object[] args, Function functionObj) {
    Toolkit.getDefaultToolkit().beep();
  }
  public static String escape(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		// Encodes as application/x-www-form-urlencoded, so a space becomes "+"; if encoding
		// throws, the text is returned unencoded.
		String url = (String) Context.toType(args[0], String.class);
	  try {
				return URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {}
    return url;
  }
  public static String unescape(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		// Reverses escape; if decode throws, for example on a malformed percent sequence, the
		// original text is returned.
		String url = (String) Context.toType(args[0], String.class);
	  try {
				return URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {}
    return url;
  }
  public static void play(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		Scriptable topLevel = ScriptableObject.getTopLevelScope(scope);
    // The calling widget is found through the "widget" property of the caller's top-level scope;
    // the other widget functions use the same lookup.
    WidgetElement widget = (WidgetElement)Context.toType(topLevel.get("widget", topLevel), WidgetElement.class);
    try {
    	// The sound is loaded as raw bytes from the repository under the widget's name and the
    	// given file name; any failure is printed and the call returns normally.
    	byte[] b = TalviTorRepository.getInstance().getObject(widget.getName(), (String)args[0]);
		  new AppletAudioClip(b).play();
		} catch (Exception e) {e.printStackTrace();}
  }
  public static int random(Context cx, Scriptable scope, Object[] args, Function functionObj) {
  	// With two arguments the range is [min, max), with one it is [0, arg), and with none it is [0,
  	// 65536). For random(10, 20), min + (int)(10 * r) gives 10 to 19.
  	int min = 0; int max = 65536;
  	if (args.length > 1) {
  	  min = (int) Context.toNumber(args[0]);
  	  max = (int) Context.toNumber(args[1]);
  	} else if (args.length == 1) {
  	  max = (int) Context.toNumber(args[0]);
  	}
	  return min + (int)((max - min) * Math.random());
  }
  public static void closeWidget(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		Scriptable topLevel = ScriptableObject.getTopLevelScope(scope);
    WidgetElement widget = (WidgetElement)Context.toType(topLevel.get("widget", topLevel), WidgetElement.class);
    // The widget is identified to its parent by its window's title property.
    widget.getParent().closeWidget((String)ScriptableObject.getProperty(widget.getWindowJS(), "title"));
  }
  public static void showWidgetPreferences(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		Scriptable topLevel = ScriptableObject.getTopLevelScope(scope);
    WidgetElement widget = (WidgetElement)Context.toType(topLevel.get("widget", topLevel), WidgetElement.class);
    widget.getUIComponent().showPreferences();
  }
  public static void savePreferences(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		Scriptable topLevel = ScriptableObject.getTopLevelScope(scope);
    WidgetElement widget = (WidgetElement)Context.toType(topLevel.get("widget", topLevel), WidgetElement.class);
    // Fires the widget's onPreferencesChanged event; this method stores nothing itself.
    widget.triggerEvent("onPreferencesChanged");
  }
  public static void sleep(Context cx, Scriptable scope, Object[] args, Function functionObj) {
    // Blocks the calling script's thread; an interrupt ends the sleep early without notice.
    long sleep = (long) Context.toNumber(args[0]);
    try {Thread.sleep(sleep);
    } catch (Exception e) {}
  }
  public static void debug(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		Scriptable topLevel = ScriptableObject.getTopLevelScope(scope);
    WidgetElement widget = (WidgetElement)Context.toType(topLevel.get("widget", topLevel), WidgetElement.class);
		// The widget's debug setting acts as a filter: "all" passes every message; otherwise the
		// setting must contain "status", "warnings" or "errors" matching the category in the first
		// argument. With setting "status,errors", debug("Error", x) is shown and debug("Warning",
		// x) is not.
		boolean doIt = false;
		if (widget.getDebug().equals("all")) {
		  doIt = true;
		} else if (widget.getDebug().indexOf("status") > -1 && args[0].toString().equals("Status")) {
		  doIt = true;
		} else if (widget.getDebug().indexOf("warnings") > -1 && args[0].toString().equals("Warning")) {
		  doIt = true;
		} else if (widget.getDebug().indexOf("errors") > -1 && args[0].toString().equals("Error")) {
		  doIt = true;
		}
    // A shown message is added to the parent's debug frame as title:category:text.
    if (doIt)
      widget.getParent().getDebugFrame().addText(((String)ScriptableObject.getProperty(widget.getWindowJS(), "title")) + ":" + args[0].toString() + ":" + args[1].toString());
  }
  public static String[] form(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		Scriptable topLevel = ScriptableObject.getTopLevelScope(scope);
    WidgetElement widget = (WidgetElement)Context.toType(topLevel.get("widget", topLevel), WidgetElement.class);
    // Arguments are the element array and the title, then an optional MIME type and an optional
    // id.
    String title = args[1].toString();
	  String mimeType = null;
	  String id = null;
	  if (args.length > 2) {
	    mimeType = args[2].toString();
	  }
	  if (args.length > 3) {
	    id = args[3].toString();
	  }
	  NativeArray na = (NativeArray)args[0];
	  // Only a "Save" result produces values; any other result returns null to the script.
	  if ("Save".equals(FormFrame.getForm(widget, topLevel, na, title, mimeType, id))) {
			String[] values = new String[(int)na.getLength()];
			for (int i = 0; i < (int)na.getLength(); i++) {
			  // Values are read from the same form element objects that were passed in, in array
			  // order, after getForm returns.
			  values[i] = ((FormElementJS)Context.toType(na.get(i, topLevel), FormElementJS.class)).getValue();
			}
			return values;
	  } else {
	    return null;
	  }
  }
  public static void openURL(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		String url = (String) Context.toType(args[0], String.class);
	  try {
	    BrowserLauncher.openURL(url);
		} catch (Exception e) {
      // The failure is logged under the SYSTEM prefix through the stored parent, because no widget
      // is looked up here.
      parent.getDebugFrame().addText("SYSTEM:Error:openURL failed to open: " + args[0].toString());
		}
  }  
  public static void focusWidget(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		Scriptable topLevel = ScriptableObject.getTopLevelScope(scope);
    WidgetElement widget = (WidgetElement)Context.toType(topLevel.get("widget", topLevel), WidgetElement.class);
    // A widget without a UI component is ignored, here and in the update functions below.
    if (widget.getUIComponent() != null)
      widget.getUIComponent().toFront();
  }
  public static void updateNow(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		Scriptable topLevel = ScriptableObject.getTopLevelScope(scope);
    WidgetElement widget = (WidgetElement)Context.toType(topLevel.get("widget", topLevel), WidgetElement.class);
    
    if (widget.getUIComponent() != null) {
	    // Pending window property changes are applied as size and location; otherwise only a
	    // repaint is requested.
	    if (widget.getWindowJS().hasPropertyChanged()) {
	    	widget.getUIComponent().setSize(widget.getWindowJS().getWidth(), widget.getWindowJS().getHeight());
	    	widget.getUIComponent().setLocation(widget.getWindowJS().getX(), widget.getWindowJS().getY());
	    	widget.getUIComponent().setIgnoreFocus(true);
	    	widget.getUIComponent().forceDoTrans();
	    	// Clearing the change flag makes the next call repaint only, unless new changes
	    	// arrive.
	    	widget.getWindowJS().resetPropertyChange();
	    } else {
	    	widget.getUIComponent().repaint();
	    }
    }
  }  
  public static void disableUpdates(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		Scriptable topLevel = ScriptableObject.getTopLevelScope(scope);
    WidgetElement widget = (WidgetElement)Context.toType(topLevel.get("widget", topLevel), WidgetElement.class);

    if (widget.getUIComponent() != null) {
    	widget.getUIComponent().enableRepaint(false);
    }
  }
  public static void enableUpdates(Context cx, Scriptable scope, Object[] args, Function functionObj) {
		Scriptable topLevel = ScriptableObject.getTopLevelScope(scope);
    WidgetElement widget = (WidgetElement)Context.toType(topLevel.get("widget", topLevel), WidgetElement.class);

    if (widget.getUIComponent() != null) {
    	widget.getUIComponent().enableRepaint(true);
    }
  }
  public static String run(Context cx, Scriptable scope, Object[] args, Function functionObj) {
  	// Returns the command's standard output as text.
  	return runInternal((String) Context.toType(args[0], String.class));
  }
  public static String runInternal(String command) {
  	StringBuffer sb = new StringBuffer();
      try {
          String c = command;
          // On Windows the command goes through cmd /c, so the shell interprets it. The command is
          // then split on runs of whitespace with no quote handling, so no single argument can
          // contain a space.
          if (System.getProperty("os.name").startsWith("Windows")) {
            c = "cmd /c " + command;
          }
          // The error output is discarded, so a command that writes much of it cannot block.
          Process p = new ProcessBuilder(c.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.DISCARD).start();
          // Each output line is appended with a newline, so output "a" then "b" returns "a\nb\n",
          // and no output returns an empty string.
          try (BufferedReader in =
              new BufferedReader(
              new InputStreamReader(p.getInputStream()))) {
            String inLine = in.readLine();
            while (inLine != null) {
                sb.append(inLine).append('\n');
                inLine = in.readLine();
            }
          }
      } catch (Exception e) {e.printStackTrace();}
      // Any exception is printed, and whatever output was collected up to that point is returned.
      return sb.toString();
  }

}
