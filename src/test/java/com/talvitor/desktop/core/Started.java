package com.talvitor.desktop.core;

import com.talvitor.desktop.model.WidgetElement;
import com.talvitor.desktop.support.TalviTorMouseLoop;
import com.talvitor.desktop.ui.DebugFrame;

import java.awt.Window;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import javax.swing.JDialog;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import sun.reflect.ReflectionFactory;

/**
 * Test helper: a TalviTor as it stands after a passed licence check. The object is made without
 * TalviTor's constructor (its JDialog part is built as usual), and the fields that the constructor
 * sets after checkLicense() are set here; the licence properties are those of an evaluation copy.
 * The private steps are then called by reflection.
 */
public class Started {
    public final TalviTor talvitor;

    public Started() throws Exception {
        Constructor<?> dialog = JDialog.class.getConstructor();
        Constructor<?> make = ReflectionFactory.getReflectionFactory().newConstructorForSerialization(TalviTor.class, dialog);
        talvitor = (TalviTor) make.newInstance();
        TalviTor.osName = System.getProperty("os.name");
        new java.io.File("./prefs").mkdir();
        Properties license = new Properties();
        license.setProperty("countdown", "30");
        license.setProperty("days", "30");
        Hashtable loaded = new Hashtable();
        set("license", license);
        set("loadedWidgets", loaded);
        set("widgetMenuItems", new Hashtable());
        Properties versions = new Properties();
        versions.put("TalviTor", "1.1.0");
        set("versions", versions);
        // The windows' see-through refresh (a screen capture every 50 ms that hides and shows the
        // window from the timer thread) is left off in tests; every other timer task runs.
        set("timer", new Timer(true) {
            public void schedule(TimerTask task, long delay, long period) {
                if (!task.getClass().getName().endsWith("RefreshTimerTask")) super.schedule(task, delay, period);
            }
        });
        set("debugFrame", new DebugFrame(loaded));
        new TalviTorRepository();
        call("loadConfig");
        call("buildMenu");
        TalviTor.talvitorMouse = new TalviTorMouseLoop(loaded);
    }

    public void set(String field, Object value) throws Exception {
        Field f = TalviTor.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(talvitor, value);
    }

    public Object get(String field) throws Exception {
        Field f = TalviTor.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(talvitor);
    }

    public Object call(String name, Object... args) throws Exception {
        for (Method m : TalviTor.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(talvitor, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public WidgetElement load(String name) throws Exception {
        return (WidgetElement) call("loadWidget", name, true);
    }

    public String debugText() throws Exception {
        Field f = DebugFrame.class.getDeclaredField("textArea");
        f.setAccessible(true);
        return ((javax.swing.JTextArea) f.get(talvitor.getDebugFrame())).getText();
    }

    /** Runs a script in the widget's scope and gives back a global it leaves. */
    public static Object run(WidgetElement widget, String script, String global) throws Exception {
        widget.executeScript(widget, script, "test");
        Scriptable scope = widget.getScope();
        Object value = scope.get(global, scope);
        return value instanceof Scriptable ? Context.toString(value) : value;
    }

    /** Waits up to five seconds for the condition. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.call();
    }

    /** Waits for a shown window of the given class and returns it. */
    public static <T extends Window> T window(Class<T> type) throws Exception {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found[0] = w;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }
}
