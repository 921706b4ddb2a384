/*
 * Static helpers that widgets call for Swing dialogs, URL encoding, random integers, window
 * control, debug output and shell commands. Most methods act on the WidgetElement passed in,
 * through its parent, its window model (getWindowJS) and its UI component. Creating an instance
 * stores the shared TalviTor in a static field, which openURL needs only when it reports a
 * failure. Commands run through runInternal, either in the caller's thread or on a RunThread,
 * which hands the output back through the widget's data and an event.
 */
package com.talvitor.desktop.core;

import com.talvitor.desktop.model.ElementPreferences;
import com.talvitor.desktop.model.WidgetElement;
import com.talvitor.desktop.ui.FormFrame;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * 
 * Methods that are used by all/Widgets
 *
 */

public class TalviTorMethods {

  /**
   * Set by the constructor and read only by openURL, so an instance must be created before openURL
   * can log a failure.
   */
  private static TalviTor talviTor;

  public TalviTorMethods(TalviTor talviTor) {
    TalviTorMethods.talviTor = talviTor;
  }

  public static long currentTimeMillis() {
    return System.currentTimeMillis();
  }

  public static void alert(final String msg) {
    //show this on a new thread, the JS thread should not block up on an alert
    Thread t = new Thread() {
      private final String message = msg;

      public void run() {
        JOptionPane.showMessageDialog(
          new JFrame(),
          message,
          "Alert",
          JOptionPane.INFORMATION_MESSAGE
        );
      }
    };
    t.start();
  }

  /**
   * Only "YesNo" and "YesNoCancel" are matched exactly, and every other type gets OK/Cancel. The
   * call blocks until the dialog closes, returns the JOptionPane option code, and type must be
   * non-null.
   */
  public static int question(String msg,String type) {
    int t = JOptionPane.OK_CANCEL_OPTION;
    if ( type.equals("YesNo") ) {
      t = JOptionPane.YES_NO_OPTION;
    } else if (  type.equals("YesNoCancel") ) {
      t = JOptionPane.YES_NO_CANCEL_OPTION;
    }
    return JOptionPane.showConfirmDialog(
      new JFrame(),
      msg,
      "Question",
      t
    );
  }

  /**
   * Returns the typed text, or null if the dialog is cancelled.
   */
  public static String input(String msg,String title) {
    return JOptionPane.showInputDialog(
      new JFrame(),
      msg,
      title,
      JOptionPane.QUESTION_MESSAGE
    );
  }

  public static void beep() {
    Toolkit.getDefaultToolkit().beep();
  }

  /**
   * URLEncoder turns spaces into '+', so "a b&c" becomes "a+b%26c". If encoding throws, the input
   * is returned unchanged.
   */
  public static String escape(String txt) {
    String encodedString = txt;
    try {
      encodedString = URLEncoder.encode(txt, "UTF-8");
    } catch (Exception e) {}
    return encodedString;
  }

  /**
   * Malformed input such as "%zz" makes the decoder throw, and the original text is then returned.
   */
  public static String unescape(String txt) {
    String decodedString = txt;
    try {
      decodedString = URLDecoder.decode(txt, "UTF-8");
    } catch (Exception e) {}
    return decodedString;
  }

  /**
   * Math.random() is in [0,1), so the result is 0 through 65535 and 65536 is never returned.
   */
  public static int random() {
    int rMin = 0;
    int rMax = 65536;
    // get a random integer between rMin and rMax
    return (int)(rMin + (rMax - rMin) * Math.random());
  }

  /**
   * Upper bound is exclusive: max 10 gives 0 through 9, and max 0 always gives 0.
   */
  public static int random(int max) {
    int rMin = 0;
    int rMax = max;
    // get a random integer between rMin and rMax
    return (int)(rMin + (rMax - rMin) * Math.random());
  }

  public static int random(int min,int max) {
    int rMin = min;
    int rMax = max;
    // get a random integer between rMin and rMax
    return (int)((rMax - rMin) * Math.random()) + rMin;
  }

  public static void closeWidget(WidgetElement widget) {
    // Closing goes through the parent, which finds the widget by its window title.
    widget.getParent().closeWidget(
      widget.getWindowJS().getTitle()
    );
  }

  public static void showWidgetPreferences(WidgetElement widget) {
    widget.getUIComponent().showPreferences();
  }

  public static void savePreferences(WidgetElement widget) {
    // Saving only fires onPreferencesChanged, and any storing is left to that event's handlers.
    widget.triggerEvent("onPreferencesChanged");
  }

  public static void sleep(long ms) {
    try {
      // Exceptions, including an interrupt, are swallowed, so the call may return before ms has
      // passed.
      Thread.sleep(ms);
    } catch (Exception e) {
      //muhaha I am ignoring you pesky exception
    }
  }

  public static void debug(WidgetElement widget,String level,String msg) {
    // "all" shows every level; otherwise substrings choose levels, so debug "errors,warnings"
    // shows Error and Warning but not Status. Levels match case exactly, and output lines look
    // like "Title:Level:msg".
    boolean show = false;
    if ( widget.getDebug().equals("all") ) {
      show = true;
    } else if (
      widget.getDebug().indexOf("status") > -1 &&  level.equals("Status")
    ) {
      show = true;
    } else if (
      widget.getDebug().indexOf("warnings") > -1 &&  level.equals("Warning")
    ) {
      show = true;
    } else if (
      widget.getDebug().indexOf("errors") > -1 &&  level.equals("Error") 
    ) {
      show = true;
    }
    if ( show ) {
      widget.getParent().getDebugFrame().addText(
        widget.getWindowJS().getTitle() + ":" +  level + ":" + msg
      );
    }
  }

  public static String[] form(
    WidgetElement widget,
    ElementPreferences[] elements,
    String title,
    String height,
    String width
  ) {
    // Only the "Save" result returns values, read from the elements after the form closes and in
    // their order. Any other result returns null.
    String result = FormFrame.getForm(widget,elements,title,height,width);
    if ( result.equals("Save") ) {
      String[] values = new String[elements.length];
      for( int i=0; i < elements.length; i++  ) {
        values[i] = elements[i].getValue();
      }
      return values;
    }
    return null;
  }

  public static void openURL(String url) {
    try {
      BrowserLauncher.openURL(url);
    } catch (Exception e) {
      // Failures go to the stored TalviTor's debug frame with a "SYSTEM:Error:" prefix.
      talviTor.getDebugFrame().addText(
        "SYSTEM:Error:openURL failed to open: " + url
      );
    }
  }

  public static void focusWidget(WidgetElement widget) {
    if ( widget.getUIComponent() != null  ) {
      widget.getUIComponent().requestFocus();
    }
  }

  public static void updateNow(WidgetElement widget) {
    if ( widget.getUIComponent() != null ) {
      // Size and location from the window model are applied, then clearChange runs, so later calls
      // only repaint until the model changes again.
      if ( widget.getWindowJS().hasChanged() ) {
        widget.getUIComponent().setSize(
          widget.getWindowJS().getWidth(),
          widget.getWindowJS().getHeight()
        );
        widget.getUIComponent().setLocation(
          widget.getWindowJS().getX(),
          widget.getWindowJS().getY()
        );
        widget.getUIComponent().forceDoTrans();
        widget.getWindowJS().clearChange();
      } else {
        widget.getUIComponent().repaint();
      }
    }
  }

  public static void disableUpdates(WidgetElement widget) {
    if ( widget.getUIComponent() != null  ) {
      // Paired with enableUpdates, which turns repainting back on.
      widget.getUIComponent().enableRepaint(false);
    }
  }

  public static void enableUpdates(WidgetElement widget) {
    if ( widget.getUIComponent() != null  ) {
      widget.getUIComponent().enableRepaint(true);
    }
  }

  public static String run(String command) {
    // Synchronous: the caller waits until the command's output stream ends.
    return runInternal(command);
  }

  public static void runInBg(WidgetElement widget,String command ) {
    // Runs the command on a new thread, with the result delivered through runResult and
    // onRunInBgComplete.
    RunThread t = new RunThread(widget,command);
    t.start();
  }

  static class RunThread extends Thread {
    WidgetElement element;
    String command;

    public RunThread(WidgetElement element,String command ) {
      this.element = element;
      this.command = command;
    }

    public void run() {
      String value = runInternal(command);
      // Stored before the event fires, so handlers can read it.
      element.getTalviTorData().runResult = value;
      element.triggerEvent("onRunInBgComplete");
    }

  }

  /**
   * Splitting on whitespace means quotes are not interpreted, so "ls  -l /tmp" becomes
   * ["ls","-l","/tmp"].
   */
  public static String runInternal(String command) {
    StringBuffer sb = new StringBuffer();
    try {
      String commandLine = command;
      //add cmd stuff if on windows
      if (
        System.getProperty("os.name").startsWith("Windows")
      ) {
        commandLine = "cmd /c " + command;
      }
      // The error output is discarded, so a command that writes much of it cannot block.
      Process process = new ProcessBuilder(commandLine.trim().split("\\s+"))
        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
      try (BufferedReader data = new BufferedReader(
        new InputStreamReader(process.getInputStream())
      )) {
        String ln = data.readLine();
        while (ln != null) {
          // Each line of standard output is kept with a '\n' after it, including the last.
          sb.append(ln).append('\n');
          ln = data.readLine();
        }
      }
    } catch (Exception ex) {
      // Any failure returns whatever output was collected so far, which may be an empty string.
      ex.printStackTrace();
    }
    return sb.toString();
  }

}
