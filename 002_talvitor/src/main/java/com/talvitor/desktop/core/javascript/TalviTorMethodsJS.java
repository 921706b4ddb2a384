/*
 * Builds the top-level JavaScript scope for widget scripts on top of Rhino's shell Global and adds
 * a fixed list of global functions. Each function converts its JavaScript arguments and forwards
 * them to the static helpers in TalviTorMethods. Functions that act on a widget read the "widget"
 * property of the caller's top-level scope and convert it to a WidgetElement, so that property has
 * to be in the scope before such functions run. The application reference sits in a static field,
 * so each new instance replaces it for all instances.
 */
package com.talvitor.desktop.core.javascript;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.core.TalviTorMethods;
import com.talvitor.desktop.model.ElementPreferences;
import com.talvitor.desktop.model.WidgetElement;
import com.talvitor.model.javascript.FormElementJS;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.tools.shell.Environment;
import org.mozilla.javascript.tools.shell.Global;

public class TalviTorMethodsJS extends Global {
    private static TalviTor parent;
    
    public TalviTorMethodsJS(TalviTor nParent, Context parentContext) {
        super(parentContext);
        parent = nParent;
        // Gives the shared methods the application for their error messages.
        new TalviTorMethods(nParent);
        
        // Each name must match a public static method of this class, because Rhino looks the
        // methods up by name. DONTENUM keeps the functions out of for-in loops over the scope.
        String[] names = {
            "currentTimeMillis", "alert", "question", "beep", "escape", "unescape", "input", "random", "closeWidget",
            "savePreferences", "showWidgetPreferences", "sleep", "debug", "openURL", "form", "focusWidget", "run", "runInBg",
            "updateNow", "disableUpdates", "enableUpdates"
        };
        
        try {
            Class cls = TalviTorMethodsJS.class;
            defineFunctionProperties(names, cls, ScriptableObject.DONTENUM);
        } catch (PropertyException ex) {
            // A registration failure is rethrown as an unchecked Error, so the constructor does
            // not declare the checked exception and construction stops.
            throw new Error();
        }
        
        // The Environment host class is defined on this scope first, so the Environment created
        // next can find its prototype. The instance is then published as the hidden global
        // "environment".
        Environment.defineClass(this);
        Environment environment = new Environment(this);
        defineProperty("environment", environment, ScriptableObject.DONTENUM);
    }
    
    // Methods
    public static long currentTimeMillis() {
        return TalviTorMethods.currentTimeMillis();
    }
    
    public static void alert(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        // At least one argument is required; with none, args[0] throws
        // ArrayIndexOutOfBoundsException. Java's toString is used here rather than JavaScript
        // string conversion.
        String m = args[0].toString();
        TalviTorMethods.alert(m);
    }
    
    public static int question(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        // Both arguments are required and are converted with JavaScript string rules, so an
        // undefined value arrives as "undefined".
        return TalviTorMethods.question(Context.toString(args[0]), Context.toString(args[1]));
    }
    
    public static String input(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        return TalviTorMethods.input(Context.toString(args[0]), Context.toString(args[1]));
    }
    
    public static void beep(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        TalviTorMethods.beep();
    }
    
    public static String escape(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        return TalviTorMethods.escape((String)Context.toType(args[0], String.class));
    }
    
    public static String unescape(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        return TalviTorMethods.unescape((String)Context.toType(args[0], String.class));
    }
    
    public static int random(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        // With no arguments the defaults are min 0 and max 65536. One argument sets only max. Two
        // or more arguments set min and max, and any extra arguments are ignored. The int casts
        // truncate, so random(2.9, 10.5) passes 2 and 10.
        int min = 0, max = 65536;
        
        if (args.length > 1) {
            min = (int) Context.toNumber(args[0]);
            max = (int) Context.toNumber(args[1]);
        }
        else {
            if (args.length == 1) {
                max = (int) Context.toNumber(args[0]);
            }
        }
        
        return TalviTorMethods.random(min, max);
    }
    
    public static void closeWidget(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        // The widget comes from the top-level scope of the calling object, not from an argument,
        // so the call affects the widget bound to the script's own scope.
        Scriptable global = ScriptableObject.getTopLevelScope(thisObj);
        WidgetElement w = (WidgetElement)Context.toType(global.get("widget", global), WidgetElement.class);
        TalviTorMethods.closeWidget(w);
    }
    
    public static void showWidgetPreferences(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        Scriptable global = ScriptableObject.getTopLevelScope(thisObj);
        WidgetElement w = (WidgetElement)Context.toType(global.get("widget", global), WidgetElement.class);
        
        TalviTorMethods.showWidgetPreferences(w);
    }
    
    public static void savePreferences(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        Scriptable global = ScriptableObject.getTopLevelScope(thisObj);
        WidgetElement w = (WidgetElement)Context.toType(global.get("widget", global), WidgetElement.class);
        TalviTorMethods.savePreferences(w);
    }
    
    public static void sleep(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        // The argument follows JavaScript number conversion and is then truncated to int. A
        // non-numeric value becomes NaN, which the cast turns into 0.
        TalviTorMethods.sleep((int) Context.toNumber(args[0]));
    }
    
    public static void debug(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        Scriptable global = ScriptableObject.getTopLevelScope(thisObj);
        WidgetElement w = (WidgetElement)Context.toType(global.get("widget", global), WidgetElement.class);
        // Two arguments are required, and both are passed as Java toString results.
        TalviTorMethods.debug(w, args[0].toString(), args[1].toString());
    }
    
    public static String[] form(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        Scriptable global = ScriptableObject.getTopLevelScope(thisObj);
        WidgetElement w = (WidgetElement)Context.toType(global.get("widget", global), WidgetElement.class);
        // The first argument must be a JavaScript array and the second is the title. The third and
        // fourth are optional and stay null when absent.
        String title = args[1].toString(), textInsertInButton = null, theme = null;
        
        if (args.length > 2) textInsertInButton = args[2].toString();
        if (args.length > 3) theme = args[3].toString();
        
        // The cast throws ClassCastException if the first argument is not a native array. Each
        // element must convert to FormElementJS, and its element data fills prefs in the same
        // order, so prefs[i] matches formElements[i].
        NativeArray formElements = (NativeArray)args[0];
        ElementPreferences[] prefs = new ElementPreferences[(int)formElements.getLength()];
        
        for (int i = 0; i < formElements.getLength(); i++) {
            prefs[i] = ((FormElementJS)Context.toType(formElements.get(i, global), FormElementJS.class)).getElementData();
        }
        
        return TalviTorMethods.form(w, prefs, title, textInsertInButton, theme);
    }
    
    public static void openURL(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        TalviTorMethods.openURL((String)Context.toType(args[0], String.class));
    }
    
    public static void focusWidget(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        Scriptable global = ScriptableObject.getTopLevelScope(thisObj);
        WidgetElement w = (WidgetElement)Context.toType(global.get("widget", global), WidgetElement.class);
        TalviTorMethods.focusWidget(w);
    }
    
    public static void updateNow(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        Scriptable global = ScriptableObject.getTopLevelScope(thisObj);
        WidgetElement w = (WidgetElement)Context.toType(global.get("widget", global), WidgetElement.class);
        TalviTorMethods.updateNow(w);
    }
    
    public static void disableUpdates(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        Scriptable global = ScriptableObject.getTopLevelScope(thisObj);
        WidgetElement w = (WidgetElement)Context.toType(global.get("widget", global), WidgetElement.class);
        TalviTorMethods.disableUpdates(w);
    }
    
    public static void enableUpdates(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        Scriptable global = ScriptableObject.getTopLevelScope(thisObj);
        WidgetElement w = (WidgetElement)Context.toType(global.get("widget", global), WidgetElement.class);
        TalviTorMethods.enableUpdates(w);
    }
    
    public static String run(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        return TalviTorMethods.run((String)Context.toType(args[0], String.class));
    }
    
    public static void runInBg(Context cx, Scriptable thisObj,
    Object[] args, Function funObj) {
        Scriptable global = ScriptableObject.getTopLevelScope(thisObj);
        WidgetElement w = (WidgetElement)Context.toType(global.get("widget", global), WidgetElement.class);
        // Unlike run, this passes the scope's widget to the helper along with the command text.
        TalviTorMethods.runInBg(w, (String)Context.toType(args[0], String.class));
    }
    
}
