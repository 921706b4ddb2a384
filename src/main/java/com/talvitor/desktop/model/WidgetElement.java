/*
 * Holds the runtime state of one widget: its Rhino script scope, a table of actions keyed by event
 * name, its menus, the names of its preferences, the script classes it registers, and the UI and
 * audio objects its scripts create. Events enter through triggerEvent. For onLoad, onUnload and
 * onPreferencesChanged it first loads or saves preferences, then runs the matching action's inline
 * script or script file through executeScript. After each evaluation, executeScript copies changed
 * window geometry to the frame and repaints when a tracked element changed. widgetLoaded is the
 * startup order: createContext fills the scope, then onLoad fires, then the WidgetFrame is built.
 * Timer actions run on the parent's shared Timer and fire only between onLoad and onUnload.
 */
package com.talvitor.desktop.model;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.core.TalviTorMethods;
import com.talvitor.desktop.core.TalviTorRepository;
import com.talvitor.desktop.support.TalviTorClipboard;
import com.talvitor.desktop.support.TalviTorMouse;
import com.talvitor.desktop.support.TalviTorScreen;
import com.talvitor.desktop.support.TalviTorSystem;
import com.talvitor.desktop.support.TalviTorURL;
import com.talvitor.desktop.ui.WidgetFrame;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class WidgetElement {
	private TalviTor parent;
	private String debug;
	private String widgetVersion;
	private String talviTorVersion;
	private String name;
	private AboutElement aboutElement;
	/**
	 * Holds one action per event name; adding a second action for the same event replaces the
	 * first in this table.
	 */
	private Hashtable actions; //Easier access via the event name
	private TimerTask timerTask; // The task of the current onTimer action
	private ArrayList menuElements;
	public ArrayList uiObjects;  //This is used to track UI elements created in JS
	public ArrayList audioObjects;
	
	private ArrayList preferenceObjects;
	private ArrayList widgetClasses;
	private ArrayList widgetInstances;
	private boolean dontRememberWindowPosition;
	private boolean loadOnStartUp;
	
	/**
	 * Set true by onLoad and false by onUnload in triggerEvent; timer tasks read it through
	 * isLoaded before firing.
	 */
	private boolean loaded;
	/**
	 * Top-level scope shared by every script evaluation and function call of this widget, so
	 * globals defined by one event's script stay visible to later ones.
	 */
	private Scriptable scope;
	private WindowElementJS windowJS;

	private PreferencesJS preferences;
	private WidgetFrame uiComponent;
	
	/**
	 * Counts script evaluations since the last System.gc request made in executeScript.
	 */
	int executionCount = 0;
	
	public WidgetElement(TalviTor parent, String name) {
		this.parent = parent;
		this.name = name;
		loaded = false;
		dontRememberWindowPosition = false;
		loadOnStartUp = false;
		actions = new Hashtable();
		menuElements = new ArrayList();
		widgetClasses = new ArrayList();
		widgetInstances = new ArrayList();
		windowJS = new WindowElementJS(this);
		preferences = new PreferencesJS();
		preferenceObjects = new ArrayList();
		uiObjects = new ArrayList();
        audioObjects = new ArrayList();
        widgetVersion = "1.0.0";
        talviTorVersion = "1.0.0";
        debug = "off";
        
		// A Rhino context is entered only long enough to build the scope object, and is exited
		// right after.
		Context cx = Context.enter(Context.getCurrentContext());
		scope = new TalviTorMethods(parent, cx);
		Context.exit();
	
	}

	
	public TalviTor getParent() {
		return parent;
	}
	
	public WidgetFrame getUIComponent() {
		return uiComponent;
	}
	
	public boolean isDontRememberWindowPosition() {
		return dontRememberWindowPosition;
	}
	
	public void setDontRememberWindowPosition(boolean dontRememberWindowPosition) {
		this.dontRememberWindowPosition = dontRememberWindowPosition;
	}

	public boolean isLoadOnStartUp() {
		return loadOnStartUp;
	}
	
	public void setLoadOnStartUp(boolean loadOnStartUp) {
		this.loadOnStartUp = loadOnStartUp;
	}
	
	public void setWindowJS(WindowElementJS windowJS) {
		this.windowJS = windowJS;
		// Also binds the new window object in the scope under its own name, so scripts reach it as
		// a global.
		scope.put(windowJS.name, scope, windowJS);
	}
	

	public String getName() {
		return name;
	}
	
	public WindowElementJS getWindowJS() {
		return windowJS;
	}
	
	public PreferencesJS getPreferences() {
		return preferences;
	}

	public ArrayList getPreferenceObjects() {
		return preferenceObjects;
	}
	
	public ArrayList getMenuElements() {
		return menuElements;
	}
	
	public Scriptable getScope() {
		return scope;
	}
	
	public ArrayList getWidgetClasses() {
		return widgetClasses;
	}
	
	public void addWidgetClass(String widgetClass) {
		widgetClasses.add(widgetClass);
	}
	
	public ArrayList getWidgetInstances() {
		return widgetInstances;
	}
	
	public void addWidgetInstances(String widgetInstance) {
		widgetInstances.add(widgetInstance);
	}
	
    public ArrayList getAudioClips() {
        return audioObjects;
    }
  
    public void addAudioClip(SoundElementJS sound) {
        audioObjects.add(sound);
    }
    
    /* 
     * clean up 
     */
    public void removeAllObjects() {
        // stop the onTimer task
        if (timerTask != null) timerTask.cancel();
        // stop playing sound
        while (audioObjects.size() > 0) {
          ((SoundElementJS)audioObjects.get(0)).jsFunction_stop();
          audioObjects.remove(0);
        }
        // remove all preferences
        while(preferenceObjects.size()>0){
          preferenceObjects.remove(0);
        }
        preferenceObjects = null;
        
        // remove all menu items
        while(menuElements.size()>0){
          menuElements.remove(0);
        }
        menuElements = null;
        // remove all widget classes
        while(widgetClasses.size()>0){
          widgetClasses.remove(0);
        }
        widgetClasses = null;
        // remove all ui objects, with their onTimer tasks
        while(uiObjects.size()>0){
          TimerTask task = ((ElementJS)uiObjects.get(0)).timerTask;
          if (task != null) task.cancel();
          uiObjects.remove(0);
        }
        uiObjects = null;
        
        // remove actions
        String key;
        // Once actions is null, triggerEvent skips action dispatch because it checks for null.
        for(Enumeration e = actions.keys(); e.hasMoreElements(); ){
          key = (String) e.nextElement();
          actions.remove(key);
        }
        actions = null;
    }
	
	public AboutElement getAboutElement() {
		return aboutElement;
	}
	
	public void setAboutElement(AboutElement aboutElement) {
		this.aboutElement = aboutElement;
	}
	
	public void addMenu(WidgetMenuElement menuElement) {
		menuElements.add(menuElement);
	}
	
	public ActionElement getAction(String event) {
		return (ActionElement) actions.get(event);
	}
	
	/**
	 * Registers the action and, for onTimer, schedules a repeating task on the parent's Timer.
	 * Each onTimer registration schedules its own task and cancels the one it replaces.
	 */
	public void addAction(String event, ActionElement actionElement) {
		actions.put(event, actionElement);
		if (event.equals("onTimer")) {
			int millis = actionElement.getIntervalInMilliseconds();
			// An interval of 0 becomes 60000 ms, so the first run comes after 60 s and later runs
			// every 60 s.
			if (millis == 0) millis = 1000 * 60;   //Default to 60 seconds if none specified.
			
			//Create and schedule the trigger
			if (timerTask != null) timerTask.cancel();
			timerTask = new MyTimerTask();
			parent.getTimer().schedule(timerTask, millis, millis);
		}
	}
	
	/**
	 * Synchronized on the widget, as executeJavaScriptFunction is, so timer-driven events and
	 * direct function calls run one at a time per widget. Preferences are handled before the
	 * action runs, so an onLoad script sees the loaded values.
	 */
	public synchronized void triggerEvent(String event) {
		if (event.equals("onLoad")) {
			loadPreferences();
			loaded = true;
		} 
		else if (event.equals("onUnload")) {
			savePreferences();
			loaded = false;
		} 
		else if (event.equals("onPreferencesChanged")) {
			savePreferences();
		}
		
		if (actions != null) {
			ActionElement action = (ActionElement) actions.get(event);
			if (action != null) {
				try {
					// An inline script takes precedence over a file. The action's type string
					// becomes the source name that Rhino reports in errors.
					if (action.getScript() != null) {
						//Inline Script
						executeScript(this, action.getScript(), action.getType());
					} else if (action.getFile() != null) {
						//External File
						executeScriptFile(this, action.getFile());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads ./prefs/<name>.pref as a Properties file. A missing file, or a missing or non-numeric
	 * window key (parseInt of null throws), abandons this path and falls back to
	 * loadLegacyPreferences.
	 */
	public void loadPreferences() {
		try {
			Properties properties = new Properties();
			
			FileInputStream inputStream = new FileInputStream("./prefs/" + this.getName() + ".pref");
			properties.load(inputStream);
			inputStream.close();
			
			if (!isDontRememberWindowPosition()) {
				windowJS.setHeight(Integer.parseInt(properties.getProperty("window.height")));
				windowJS.setWidth(Integer.parseInt(properties.getProperty("window.width")));
				windowJS.setX(Integer.parseInt(properties.getProperty("window.x")));
				windowJS.setY(Integer.parseInt(properties.getProperty("window.y")));
			}
			
			// Each preference name is looked up as a property of the preferences object. A missing
			// key gives the default value, as does a setValue that throws.
			for (int i = 0; i < getPreferenceObjects().size(); i++) {
				PreferencesJS jsObject = (PreferencesJS) ScriptableObject.getProperty(preferences, (String) getPreferenceObjects().get(i));
				try {	
					try {
						jsObject.setValue(properties.getProperty(jsObject.name, jsObject.getDefaultValue()));
					} catch (Exception e) {
						jsObject.setValue(jsObject.getDefaultValue());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		} catch (Exception e) {
			loadLegacyPreferences();
		}
	}
	
	/**
	 * Reads the older line-based format. It tries the ./prefs file first, then
	 * ./library/<name>/widget.pref. Every failure is swallowed, so values that could not be read
	 * keep their current settings.
	 */
	private void loadLegacyPreferences() {
		try {
			FileReader fileReader = null;
			
			try {
				fileReader = new FileReader("./prefs/" + this.getName() + ".pref");
			} catch (Exception e) {
				//If we can't find the pref file in the normal directory, look for it in the legacy location.
				fileReader = new FileReader("./library/" + this.getName() + "/widget.pref");
			}
			
			BufferedReader stream = new BufferedReader(fileReader);
			//Line-based format: window height, width, x, y, then one line per preference
			if (!isDontRememberWindowPosition()) {
				
				// The four window lines are read only when the position is remembered, so with
				// that flag set the first line of the file belongs to the first preference. A
				// parse error here is swallowed, and preference reading continues from the next
				// unread line.
				try {
				windowJS.setHeight(Integer.parseInt(stream.readLine()));
				windowJS.setWidth(Integer.parseInt(stream.readLine()));
				windowJS.setX(Integer.parseInt(stream.readLine()));
				windowJS.setY(Integer.parseInt(stream.readLine()));

				getUIComponent().setSize(windowJS.getWidth(), windowJS.getHeight());
				getUIComponent().setLocation(windowJS.getX(), windowJS.getY());
			} catch (Exception e) {}
		}
		
			// Lines are matched to preferences purely by position, in the order of
			// preferenceObjects.
			for (int i = 0; i < getPreferenceObjects().size(); i++) {
				PreferencesJS jsObject = (PreferencesJS) ScriptableObject.getProperty(preferences, (String) getPreferenceObjects().get(i));
				try {	
					try {
						jsObject.setValue(stream.readLine());
					} catch (Exception e) {
						jsObject.setValue(jsObject.getDefaultValue());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			stream.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Writes window geometry only when the position is remembered. It skips preferences marked
	 * notSaved, and a null or empty value is stored as the default; for example, a value of ""
	 * with a default of "5" saves 5. The file is overwritten, and write errors are printed rather
	 * than thrown.
	 */
	public void savePreferences() {
		Properties properties = new Properties();
		
		//Save the transient window settings first
		if (!isDontRememberWindowPosition()) {
			properties.put("window.height", "" + windowJS.getHeight());
			properties.put("window.width", "" + windowJS.getWidth());
			properties.put("window.x", "" + windowJS.getX());
			properties.put("window.y", "" + windowJS.getY());
		}
		
		for (int i = 0; i < getPreferenceObjects().size(); i++) {
			PreferencesJS jsObject = (PreferencesJS) ScriptableObject.getProperty(preferences, (String) getPreferenceObjects().get(i));
				if (!jsObject.getNotSaved()){
					String value = jsObject.getValue();
					if (value == null || value.length() == 0){
						value = jsObject.getDefaultValue();
					}
					properties.put(jsObject.name, value);
				}
		}
		
	try {
		FileOutputStream outputStream = new FileOutputStream("./prefs/" + this.getName() + ".pref");
		properties.store(outputStream, "");
		outputStream.close();
	} catch (Exception e) {
		e.printStackTrace();
	}

	}
	
	public void executeScriptFile(WidgetElement widget, String fileName) throws Exception {
		// The script source comes from the repository, keyed by widget name and file name. The
		// file name is used as the source name.
		executeScript(widget, TalviTorRepository.getInstance().getPage(widget.getName(), fileName).toString(), fileName);
	}
	
	/**
	 * Evaluates the script in this widget's scope, then pushes window changes to the frame and
	 * repaints for changed UI elements. Errors are written to the debug frame and not rethrown, so
	 * callers such as triggerEvent never see script failures.
	 */
	public void executeScript(WidgetElement widget, String script, String securityDomain) throws Exception {
		Context cx = Context.enter();
		
		try {
			cx.evaluateString(scope, script, securityDomain, 1, null);
			
			executionCount++;
			// The count reaches 101 before the check passes, so System.gc is requested once every
			// 101 evaluations and the count restarts at 0.
			if (executionCount > 100) {
				System.gc();
				executionCount = 0;
			}
	
			//Update the window
			boolean repaint = false;

			// Only runs once the frame exists; widgetLoaded builds it after onLoad, so changes
			// made during onLoad are not copied here.
			if (getUIComponent() != null && windowJS.hasPropertyChanged()) {
				getUIComponent().setSize(windowJS.getWidth(), windowJS.getHeight());
				getUIComponent().setLocation(windowJS.getX(), windowJS.getY());
				windowJS.resetPropertyChange();
				//User still has the application focus. But they may want to interact with the widget.
				//We ignore the focus request here
				getUIComponent().setIgnoreFocus(true);	
				getUIComponent().forceDoTrans();
			}
			
			// Every ElementJS has its change flag reset, whether or not it has a component. Once a
			// changed element with a component sets repaint, the flag stays true, and the frame is
			// repainted on that iteration and on each later one.
			for (int i = 0; i < uiObjects.size(); i++) {
				Object obj = uiObjects.get(i);
				if (obj instanceof ElementJS) { //If we identify other UI elements we can handle them here.
					ElementJS thisElement = (ElementJS) obj;
					if (thisElement.hasPropertyChanged()) {
						if (thisElement.getUIComponent() != null) {
							repaint =true;
						} 
					} 
					thisElement.resetPropertyChange();
				}
	
				if (getUIComponent() != null && repaint) getUIComponent().repaint();
			}
		  }
	      catch (JavaScriptException jse) {
	        // The window's title property identifies which widget the failing script belongs to.
	        parent.getDebugFrame().addText("SCRIPT ERROR:"+ScriptableObject.getProperty(windowJS, "title"));
	        parent.getDebugFrame().addText("             "+jse.getMessage());
	    }
	      catch (Exception e){
		   parent.getDebugFrame().addText("\n***SCRIPT ERROR:"+ScriptableObject.getProperty(windowJS, "title"));
		   parent.getDebugFrame().addText("***************:"+TalviTor.replace(e.toString(), "<cmd;> ", "", 0)+"\n");
		   System.out.println("Exception caught in:"+ScriptableObject.getProperty(windowJS, "title"));
		   e.printStackTrace();
	      }
	      finally {
	        // Every path leaves the context entered above, errors included.
	        Context.exit();
	      }
	}
	
	/**
	 * Shows a modal dialog and returns once it is closed. Off the Swing thread the dialog is shown
	 * from the Swing thread while the caller waits on this widget, which lets go of the widget's
	 * lock: a timer's script holds it, and the dialog's validators and events need it.
	 */
	public void showModal(final Dialog dialog) {
		if (SwingUtilities.isEventDispatchThread()) {
			dialog.setVisible(true);
			return;
		}
		final boolean[] closed = new boolean[1];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setVisible(true);
				synchronized (WidgetElement.this) {
					closed[0] = true;
					WidgetElement.this.notifyAll();
				}
			}
		});
		synchronized (this) {
			try {
				while (!closed[0]) wait();
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Builds a fresh object whose prototype is the widget scope and which has no parent scope. The
	 * lookup therefore finds the named global function through the prototype, and the same object
	 * serves as both scope and this. It returns the function's result, or null after a debug
	 * message when the name is not a function or the call throws.
	 */
	public synchronized Object executeJavaScriptFunction(String functionToExecute, String[] parameters) throws Exception {
		Object returnValue = null;
		
		Context cx = Context.enter();
		Scriptable thisObj = cx.newObject(scope);
		thisObj.setPrototype(scope);
		thisObj.setParentScope(null);
		Object fObj = ScriptableObject.getProperty(thisObj, functionToExecute);

		if (fObj instanceof Function) {
			Function f = (Function) fObj;
			try {
			    returnValue = f.call(Context.getCurrentContext(), thisObj, thisObj, parameters);
			    Context.exit();
			    return(returnValue);
			} catch (Exception e) {
				Context.exit();
				parent.getDebugFrame().addText("SYSTEM:Error:Call to fucntion "+functionToExecute+"() failed");
				return null;
			}
		}
		Context.exit();
		parent.getDebugFrame().addText("SYSTEM:Error:Attempt to call non-function:"+functionToExecute);
		return null;
	}

	/**
	 * Classes and globals are registered before onLoad so its script can use them. The frame is
	 * created after, so getUIComponent() is null while onLoad runs.
	 */
	public void widgetLoaded() {
		createContext();
		triggerEvent("onLoad");
		
		//Create and prepare the UI component
		uiComponent = new WidgetFrame(this);
	}
		
	/**
	 * Defines the host classes in the scope. It then binds the screen, clipboard, system and mouse
	 * instances, the preferences object and this widget as globals, followed by the widget's own
	 * classes and instances. Returns the context after it has been exited.
	 */
	public Context createContext() {
		//Create the context (this deals with all JS function calls
		Context cx = Context.enter(Context.getCurrentContext());
	
		try {
			// All definitions share one try block, so a failure stops the remaining definitions in
			// this block but not the instance binding below.
			ScriptableObject.defineClass(scope, TalviTorURL.class);
			ScriptableObject.defineClass(scope, TalviTorSystem.class);
			ScriptableObject.defineClass(scope, TalviTorScreen.class);
			ScriptableObject.defineClass(scope, TalviTorClipboard.class);
			ScriptableObject.defineClass(scope, TalviTorMouse.class);
			ScriptableObject.defineClass(scope, ImgElementJS.class);
			ScriptableObject.defineClass(scope, TextFieldElementJS.class);
			ScriptableObject.defineClass(scope, FormElementJS.class);
			ScriptableObject.defineClass(scope, TextAreaElementJS.class);
			ScriptableObject.defineClass(scope, ScrollElementJS.class);

			ScriptableObject.defineClass(scope, SoundElementJS.class);

			ScriptableObject.defineClass(scope, PreferencesJS.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		//Assign instances of the classes above
		try {
			Scriptable screenObj = cx.newObject(scope, "screen", null);
			scope.put("screen", scope, screenObj);
			Scriptable clipObj = cx.newObject(scope, "clipboard", null);
			scope.put("clipboard", scope, clipObj);
			Scriptable systemObj = cx.newObject(scope, "system", null);
			scope.put("system", scope, systemObj);
			Scriptable mouseObj = cx.newObject(scope, "mouse", null);
			scope.put("mouse", scope, mouseObj);
			
			scope.put("preferences", scope, preferences);
			
			// Wraps this Java object so scripts can call its public methods through the global
			// name widget.
			Scriptable widgetObj = Context.toObject(this, scope);
			scope.put("widget", scope, widgetObj);
			
			//Now register all supported classes and instances of classes
			for (int i = 0; i < getWidgetClasses().size(); i++) {
				String className = (String) getWidgetClasses().get(i);
				
				try {
					// Each failing class is reported to the debug frame and skipped; the loop goes
					// on with the next name.
					Class nextClass = TalviTorRepository.getInstance().getClass(className);
					ScriptableObject.defineClass(scope, nextClass);
				} catch (Exception f) { 
					parent.getDebugFrame().addText("SYSTEM:Error:Unable to load class: "+className);
					
					f.printStackTrace();
				}
			}
			
		
			for (int i = 0; i < getWidgetInstances().size(); i++) {
				String className = (String) getWidgetInstances().get(i);
				
				try {
					Class nextClass = TalviTorRepository.getInstance().getClass(className);
					ScriptableObject.defineClass(scope, nextClass);
					
					// The throwaway instance is used only to read its class name. That name serves
					// both to create the script object and as the global it is bound to.
					ScriptableObject obj = (ScriptableObject) nextClass.newInstance();
					Scriptable scriptObj = cx.newObject(scope, obj.getClassName(), null);
					scope.put(obj.getClassName(), scope, scriptObj);
				} catch (Exception f) { 
					parent.getDebugFrame().addText("SYSTEM:Error:Unable to load class instance: "+className);
					f.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Context.exit();
		return(cx);
	}
 
	/**
	 * @return Returns the talviTorVersion.
	 */
	public String getTalviTorVersion() {
		return talviTorVersion;
	}
	/**
	 * @param talviTorVersion The talviTorVersion to set.
	 */
	public void setTalviTorVersion(String talviTorVersion) {
		this.talviTorVersion = talviTorVersion;
	}
    
	/**
	 * @return Returns the widgetVersion.
	 */
	public String getWidgetVersion() {
		return widgetVersion;
	}
	/**
	 * @param widgetVersion The widgetVersion to set.
	 */
	public void setWidgetVersion(String widgetVersion) {
		this.widgetVersion = widgetVersion;
	}
	
	/**
	 * @return Returns the Debug setting.
	 */
	public String getDebug() {
		return debug;
	}
	public void setDebug(String debug) {
		this.debug = debug;
	}
	/**
	 * Static accessor for the loaded flag, read by MyTimerTask on the Timer thread.
	 */
	static boolean isLoaded(WidgetElement widgetElement) {
		return widgetElement.loaded;
	}
	
	/**
	 * Runs on the parent's Timer thread and fires onTimer only while the widget is loaded. A task
	 * does nothing after onUnload, and removeAllObjects cancels it when the widget is closed.
	 */
	class MyTimerTask extends TimerTask {
		private final WidgetElement widget;

		MyTimerTask() {
			widget = WidgetElement.this;
		}
	
		public void run() {
			if (WidgetElement.isLoaded(widget)) widget.triggerEvent("onTimer");
		}
	}

	
}
