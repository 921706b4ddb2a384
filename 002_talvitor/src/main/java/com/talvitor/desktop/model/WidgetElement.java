/*
 * Holds one desktop widget's model: its event actions, preference objects, UI element lists and
 * window geometry. It runs the widget's scripts in Rhino JavaScript or through a BSF engine. The
 * constructor selects JavaScript through setScriptLanguage, which builds the top-level scope.
 * Callers then register actions, preferences, menus and add-on class names, and widgetLoaded fills
 * the scope with host objects, fires onLoad and only afterwards creates the WidgetFrame.
 * triggerEvent loads or saves the ./prefs/<name>.pref properties file for lifecycle events, then
 * runs the action stored under the event name through executeScript, after which script-made
 * changes to the window model and element objects are pushed to the frame.
 */
package com.talvitor.desktop.model;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.core.TalviTorData;
import com.talvitor.desktop.core.TalviTorRepository;
import com.talvitor.desktop.core.bsf.TalviTorClipboardBSF;
import com.talvitor.desktop.core.bsf.TalviTorMouseBSF;
import com.talvitor.desktop.core.bsf.TalviTorScreenBSF;
import com.talvitor.desktop.core.bsf.TalviTorSystemBSF;
import com.talvitor.desktop.core.javascript.TalviTorMethodsJS;
import com.talvitor.desktop.core.javascript.TalviTorMouse;
import com.talvitor.desktop.core.javascript.TalviTorScreen;
import com.talvitor.desktop.core.javascript.TalviTorSystem;
import com.talvitor.desktop.ui.WidgetFrame;
import com.talvitor.model.javascript.FormElementJS;
import com.talvitor.model.javascript.ImgElementJS;
import com.talvitor.model.javascript.PreferencesJS;
import com.talvitor.model.javascript.SoundElementJS;
import com.talvitor.model.javascript.TextAreaElementJS;
import com.talvitor.model.javascript.TextFieldElementJS;
import com.talvitor.model.javascript.WindowElementJS;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimerTask;

import org.apache.bsf.BSFEngine;
import org.apache.bsf.BSFManager;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The same instance is handed to scripts as the global or bean named widget, so its public methods
 * also act as the scripting API.
 */
public class WidgetElement
{

	/**
	 * Maps an event name such as onLoad or onTimer to the ActionElement run for it; a second
	 * addAction with the same key replaces the stored action.
	 */
	private java.util.Hashtable actions;
	private String name;
	private boolean loaded = false;
	private String widgetVersion, talviTorVersion, portability, debug,
			scriptLanguage;

	private AboutElement aboutElement;
	private java.util.ArrayList menuElements;

	// list of all the objects that need to be repainted when a script has
	// finished executing
	public java.util.ArrayList uiObjects;
	/**
	 * Holds ElementSound objects; removeAllObjects stops each one before dropping it.
	 */
	public java.util.ArrayList audioObjects;
	/**
	 * Exposed to BSF scripts as the preferences bean; removeAllObjects removes each entry keyed by
	 * an object taken from preferenceObjects.
	 */
	private Hashtable preferenceHash;
	/**
	 * ElementPreferences objects in load and save order. The legacy loader reads one line per
	 * entry in exactly this order, so inserting or reordering entries shifts every value read from
	 * an old file.
	 */
	private ArrayList preferenceObjects;
	/**
	 * Add-on class names resolved through TalviTorRepository and defined in the JavaScript scope
	 * by createContext; names in widgetInstances additionally get one scope object each.
	 */
	private ArrayList widgetClasses;
	private ArrayList widgetInstances;
	/**
	 * When true, window height, width, x and y are neither read from nor written to the preference
	 * file.
	 */
	private boolean dontRememberWindowPosition;
	private boolean loadOnStartUp;

	/**
	 * Rhino top-level scope shared by every JavaScript run and function call of this widget;
	 * setScriptLanguage replaces it each time JavaScript is chosen.
	 */
	private Scriptable scope;
	public ElementWindow elementWindow;
	public PreferencesJS prefsJS;
	public WindowElementJS windowJS;

	/**
	 * Assigned only when Python or Jacl is chosen; engine stays null if loading the scripting
	 * engine throws.
	 */
	public BSFManager manager;
	public BSFEngine engine;

	/**
	 * Assigned at the end of widgetLoaded, so it is null before loading and while onLoad actions
	 * run.
	 */
	private WidgetFrame uiComponent;

	private TalviTorData talviTorData;
	private TalviTor parent;
	/**
	 * Set by MyTimerTask around the onTimer call so that a tick arriving while the previous one
	 * still runs is skipped instead of overlapping.
	 */
	boolean timerRunning = false;
	private TimerTask timerTask; // The task of the current onTimer action
	/**
	 * Counts JavaScript runs since the last forced garbage collection in executeJavaScript.
	 */
	int executionCount = 0;
	/**
	 * First script text passed to executeBSF; stays empty until then.
	 */
	private String initialScript = "";

	public static final String LANGUAGE_JAVASCRIPT = "javascript";
	public static final String LANGUAGE_JUDOSCRIPT = "judoscript";
	public static final String LANGUAGE_PYTHON = "python";
	public static final String LANGUAGE_VBSCRIPT = "vbscript";
	public static final String LANGUAGE_JACL = "jacl";


	/**
	 * Becomes true only after a Python or Jacl engine loaded; executeScript and
	 * executeScriptFunction test it after the JavaScript and JudoScript names.
	 */
	public boolean isBSFLanguage = false;

	/**
	 * Timer callback for the onTimer action. It fires only when the widget is loaded and its frame
	 * exists, so ticks before widgetLoaded finishes or after onUnload do nothing. removeAllObjects
	 * cancels it when the widget is closed.
	 */
	class MyTimerTask extends TimerTask {
		public void run()
		{

			if (!timerRunning && isLoaded(WidgetElement.this) && getUIComponentOf(WidgetElement.this) != null)
			{
				timerRunning = true;

				triggerEvent("onTimer");
				timerRunning = false;
			}

		}
	}

	public TalviTorData getTalviTorData()
	{
		return talviTorData;
	}

	public TalviTor getParent()
	{
		return parent;
	}

	public WidgetFrame getUIComponent()
	{
		return uiComponent;
	}

	/**
	 * Sets defaults (versions 1.0.0, debug off, portability all, window position remembered, no
	 * load at start-up) and creates every collection before setScriptLanguage, which passes parent
	 * into the new JavaScript scope.
	 */
	public WidgetElement(TalviTor parent, String name)
	{

		this.parent = parent;
		this.name = name;
		this.loaded = false;
		this.dontRememberWindowPosition = false;
		this.loadOnStartUp = false;
		this.talviTorData = new TalviTorData();
		// for now, keep all actions in a hash
		this.actions = new Hashtable();

		this.menuElements = new java.util.ArrayList();
		this.widgetClasses = new java.util.ArrayList();
		this.widgetInstances = new java.util.ArrayList();

		// Window geometry edited by scripts; its change flag drives the frame resize in
		// repaintChangedComponents.
		this.elementWindow = new ElementWindow(this);

		this.preferenceObjects = new java.util.ArrayList();
		this.preferenceHash = new Hashtable();

		this.uiObjects = new ArrayList();
		this.audioObjects = new ArrayList();

		this.widgetVersion = "1.0.0";
		this.talviTorVersion = "1.0.0";
		this.debug = "off";
		this.portability = "all";
		setScriptLanguage(WidgetElement.LANGUAGE_JAVASCRIPT);
	}

	public boolean isDontRememberWindowPosition()
	{
		return dontRememberWindowPosition;
	}

	public void setDontRememberWindowPosition(boolean b)
	{
		dontRememberWindowPosition = b;
	}

	public boolean isLoadOnStartUp()
	{
		return loadOnStartUp;
	}

	public void setLoadOnStartUp(boolean b)
	{
		loadOnStartUp = b;
	}

	public void setWindowJS(WindowElementJS w)
	{
		windowJS = w;
	}

	/**
	 * @return String
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * @return ElementWindow
	 */
	public ElementWindow getWindowJS()
	{
		// Returns the ElementWindow model, not the windowJS object stored by setWindowJS.
		return this.elementWindow;
	}

	/**
	 * @return java.util.ArrayList
	 */
	public java.util.ArrayList getPreferenceObjects()
	{
		return this.preferenceObjects;
	}

	/**
	 * @return java.util.Hashtable
	 */
	public java.util.Hashtable getPreferenceHash()
	{
		return this.preferenceHash;
	}

	/**
	 * @return ArrayList
	 */
	public ArrayList getMenuElements()
	{
		return menuElements;
	}

	/**
	 * Returns the scope.
	 * 
	 * @return Scriptable
	 */
	public Scriptable getScope()
	{
		return scope;
	}

	/**
	 * Returns the widgetClasses.
	 * 
	 * @return ArrayList
	 */
	public ArrayList getWidgetClasses()
	{
		return widgetClasses;
	}

	/**
	 * Add a new Class
	 * 
	 * @param widgetClass
	 */
	public void addWidgetClass(String widgetClass)
	{
		this.widgetClasses.add(widgetClass);
	}

	/**
	 * Returns the widgetInstances.
	 * 
	 * @return ArrayList
	 */
	public ArrayList getWidgetInstances()
	{
		return widgetInstances;
	}

	/**
	 * Add an instance of a Class by its name
	 * 
	 * @param widgetInstance
	 */
	public void addWidgetInstances(String widgetInstance)
	{
		this.widgetInstances.add(widgetInstance);
	}

	/**
	 * Empty out all the internal data structures
	 */
	public void removeAllObjects()
	{

		// stop the onTimer task
		if (this.timerTask != null) this.timerTask.cancel();

		// stop sounds
		while (this.audioObjects.size() > 0)
		{

			((ElementSound) this.audioObjects.get(0)).stop();
			// Stopping first ends playback; removing from the list alone would only drop the
			// reference.
			this.audioObjects.remove(0);

		}

		// Each preference is removed from preferenceHash by using the preference object itself as
		// the key, before both collections are set to null.
		while (this.preferenceObjects.size() > 0)
		{
			this.preferenceHash.remove(this.preferenceObjects.get(0));
			this.preferenceObjects.remove(0);
		}
		this.preferenceHash = null;
		this.preferenceObjects = null;

		while (this.menuElements.size() > 0)
		{
			this.menuElements.remove(0);

		}
		this.menuElements = null;

		while (this.widgetClasses.size() > 0)
		{
			this.widgetClasses.remove(0);

		}
		this.widgetClasses = null;

		// the ui objects' onTimer tasks stop with them
		while (this.uiObjects.size() > 0)
		{
			Object o = this.uiObjects.get(0);
			if (o instanceof ElementUI && ((ElementUI) o).timerTask != null) ((ElementUI) o).timerTask.cancel();
			this.uiObjects.remove(0);

		}
		this.uiObjects = null;
		// clear out the actions

		Enumeration enumeration = this.actions.keys();

		while (enumeration.hasMoreElements())
		{
			this.actions.remove(enumeration.nextElement());
		}
		// After this the preference, menu, class and UI lists and the action table are null;
		// triggerEvent and repaintChangedComponents test for that, while savePreferences, addMenu
		// and addAction dereference them directly and would throw NullPointerException.
		this.actions = null;

	}

	/**
	 * @return AboutElement
	 */
	public AboutElement getAboutElement()
	{
		return this.aboutElement;
	}

	/**
	 * @param e
	 */
	public void setAboutElement(AboutElement e)
	{
		this.aboutElement = e;
	}

	/**
	 * @param menuElement
	 */
	public void addMenu(WidgetMenuElement menuElement)
	{
		this.menuElements.add(menuElement);
	}

	/**
	 * Get an ActionElement given an event name
	 * 
	 * @param eventName
	 *            String
	 * @return ActionElement
	 */
	public ActionElement getAction(String eventName)
	{
		try
		{
			// A stored value that is not an ActionElement, or a null table after removeAllObjects,
			// ends in the catch below and yields null.
			ActionElement a = (ActionElement) this.actions.get(eventName);
			return a;
		} catch (Exception e)
		{
			// something went wrong... just return null
			System.out.println("action failure:" + eventName);
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * @param key
	 * @param action
	 */
	public void addAction(String key, ActionElement action)
	{
		// Storing an onTimer action also schedules a new MyTimerTask on the parent's shared Timer,
		// with the first delay equal to the period. Example: an interval of 5000 ms gives ticks
		// near 5 s, 10 s, 15 s; an interval of 0 becomes 60000, one tick per minute. Each onTimer
		// call schedules another task and cancels the one it replaces.
		this.actions.put(key, action);
		if (key.equals("onTimer"))
		{
			int value = action.getIntervalInMilliseconds();
			if (value == 0)
			{
				// default to something reasonable.
				value = 60000;
			}

			if (this.timerTask != null) this.timerTask.cancel();
			this.timerTask = new MyTimerTask();

			this.parent.getTimer().schedule(this.timerTask, value, value);

		}
	}

	/**
	 * Triggers an event
	 * 
	 * @param eventType
	 *            String
	 */
	public void triggerEvent(String eventType)
	{

		// Bookkeeping happens before the action runs: onLoad reads preferences so the onLoad
		// script already sees stored values, and onUnload and onPreferencesChanged write them. The
		// loaded flag set here gates MyTimerTask.
		if (eventType.equals("onLoad"))
		{
			// load the preferences
			loadPreferences();
			this.loaded = true;
		} else if (eventType.equals("onUnload"))
		{
			// save the preferences
			savePreferences();
			this.loaded = false;
		} else if (eventType.equals("onPreferencesChanged"))
		{
			// save the preferences
			savePreferences();
		}

		// check for an action
		if (this.actions != null)
		{

			// An action holds either inline script text or a file name; the script wins when both
			// are set and an action with neither does nothing. For inline text, action.getType()
			// is passed as the source name the engine reports.
			ActionElement action = (ActionElement) actions.get(eventType);

			if (action != null)
			{

				// run the action
				try
				{
					if (action.getScript() != null)
					{

						executeScript(this, action.getScript(), action
								.getType());

					} else if (action.getFile() != null)
					{
						executeScriptFile(this, action.getFile());

					}
					action = null;
				} catch (Exception e)
				{
					// error in script
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Load the preferences
	 */
	public void loadPreferences()
	{
		try
		{
			// Any exception in this block, such as a missing file or a missing or non-numeric
			// window key (new Integer(null) throws NumberFormatException), abandons this loader
			// and falls back to loadPreferencesLegacy. Example: window.width=240 in the file
			// becomes elementWindow.setWidth(240).
			Properties props = new Properties();
			FileInputStream in = new FileInputStream("./prefs/"+getName()+".pref");


			props.load(in);
			in.close();

			// deal with windows only if needed.
			if (isDontRememberWindowPosition() == false)
			{

				String value = "";

				value = props.getProperty("window.height");
				elementWindow.setHeight(new Integer(value).intValue());

				value = props.getProperty("window.width");
				elementWindow.setWidth((new Integer(value).intValue()));

				value = props.getProperty("window.x");
				elementWindow.setX((new Integer(value).intValue()));

				value = props.getProperty("window.y");
				elementWindow.setY((new Integer(value).intValue()));

			}

			for (int i = 0; i < preferenceObjects.size(); i++)
			{

				ElementPreferences element = (ElementPreferences) preferenceObjects
						.get(i);
				String value = "";

				try
				{

					// A key absent from the file yields an empty string here, not the element's
					// default.
					value = props.getProperty(element.getName(), "");
					element.setValue(value);
				} catch (Exception e)
				{
					// apply the default instead
					element.setValue(element.getDefaultValue());
				}

				// decrypt value.
				if (element.getType().equals("password"))
				{
					// Password entries are stored encrypted; a null value becomes an empty string
					// before TalviTor.decrypt is applied.
					value = element.getValue();
					if (value == null)
					{
						value = "";
					}

					element.setValue(TalviTor.decrypt(value));
				}
			}

		} catch (Exception e)
		{
			// use the legacy as a back up
			loadPreferencesLegacy();
		}

	}

	/**
	 * Load the preferences
	 */
	private void loadPreferencesLegacy()
	{
		// Older plain-text format: four lines for height, width, x and y (read only when the
		// position is remembered), then one line per preference in preferenceObjects order. It
		// opens ./prefs/<name>.pref, or ./library/<name>/widget.pref if that cannot be opened, and
		// swallows every error.
		try
		{

			String value = null;
			FileReader pref = null;
			try
			{
				pref = new FileReader("./prefs/" + getName() + ".pref");

			} catch (Exception e)
			{
				// try loading pref file from new location.
				pref = new FileReader("./library/" + getName()
						+ "/widget.pref");
			}
			BufferedReader reader = new BufferedReader(pref);

			// deal with windows only if needed.
			if (isDontRememberWindowPosition() == false)
			{
				// If a geometry line is missing or not numeric, the rest of this block is skipped
				// and preference lines continue from wherever the reader stopped. When called
				// during onLoad from widgetLoaded the frame is still null, so the getUIComponent
				// calls throw here after elementWindow has already been updated.
				try
				{

					value = reader.readLine();

					elementWindow.setHeight(new Integer(value).intValue());

					value = reader.readLine();
					elementWindow.setWidth((new Integer(value).intValue()));

					value = reader.readLine();
					elementWindow.setX((new Integer(value).intValue()));

					value = reader.readLine();
					elementWindow.setY((new Integer(value).intValue()));

					getUIComponent().setSize(elementWindow.getWidth(),
							elementWindow.getHeight());
					getUIComponent().setLocation(elementWindow.getX(),
							elementWindow.getY());

				} catch (Exception e)
				{
					// ignore
				}
			}

			for (int i = 0; i < preferenceObjects.size(); i++)
			{

				ElementPreferences element = (ElementPreferences) preferenceObjects
						.get(i);
				value = "";

				try
				{

					// Once the file runs out readLine returns null, so the preference is set to
					// null rather than its default; the default is applied only when setValue
					// itself throws.
					value = reader.readLine();
					element.setValue(value);
				} catch (Exception e)
				{
					// apply the default instead
					element.setValue(element.getDefaultValue());
				}

			}

			reader.close();
		} catch (Exception e)
		{
			// ignore
		}
	}

	/**
	 * Save the preferences
	 */
	public void savePreferences()
	{

		// Writes window geometry (unless disabled) and each preference not marked notSaved into a
		// Properties file at ./prefs/<name>.pref, replacing the whole file. An empty or null value
		// falls back to the default, and password entries go through TalviTor.encrypt first.
		Properties props = new Properties();

		// deal with windows only if needed.
		if (isDontRememberWindowPosition() == false)
		{

			props.put("window.height", "" + elementWindow.getHeight());
			props.put("window.width", "" + elementWindow.getWidth());
			props.put("window.x", "" + elementWindow.getX());
			props.put("window.y", "" + elementWindow.getY());

		}

		for (int i = 0; i < preferenceObjects.size(); i++)
		{

			ElementPreferences element = (ElementPreferences) preferenceObjects
					.get(i);

			// do not write the hidden preferences out.
			if (element.getNotSaved() == false)
			{

				String value = element.getValue();
				if (value == null || value.length() == 0)
				{
					value = element.getDefaultValue();
				}

				if (element.getType().equals("password"))
				{
					value = TalviTor.encrypt(value);

				}
				// Properties is a Hashtable, so a null value (an empty value whose default is also
				// null) throws NullPointerException here, and this put sits outside the try below.
				props.put(element.getName(), value);
			}
		}

		try
		{
			FileOutputStream out = new FileOutputStream("./prefs/" + getName()
					+ ".pref");
			props.store(out, "");
			out.close();
		} catch (Exception e)
		{
			// could not write out the data
			e.printStackTrace();
		}

	}

	/**
	 * @param element
	 * @param fileName
	 * @throws Exception
	 */
	public void executeScriptFile(WidgetElement element, String fileName)
			throws Exception
	{

		// Fetches the named file's text for this widget from TalviTorRepository and runs it with
		// the file name as the source name reported in errors.
		StringBuffer buf = TalviTorRepository.getInstance().getPage(
				element.getName(), fileName);
		executeScript(element, buf.toString(), fileName);
		buf = null;

	}

	/**
	 * Execute a script
	 * 
	 * @param String
	 *            script
	 */
	public void executeScript(WidgetElement element, String script,
			String fileName) throws Exception
	{

		// The JavaScript and JudoScript names are checked before the isBSFLanguage flag; a name
		// with no engine, such as vbscript when no BSF engine was loaded, only logs an error to
		// the debug frame.
		if (getScriptLanguage().equals(LANGUAGE_JAVASCRIPT))
		{
			executeJavaScript(element, script, fileName);
		} else if (getScriptLanguage().equals(LANGUAGE_JUDOSCRIPT))
		{
			executeJudoScript(element, script, fileName);
		} else if (isBSFLanguage)
		{
			executeBSF(element, script, fileName);
		} else
		{

			getParent().getDebugFrame().addText(
					"ERROR:Scripting language unsupported:" + element.getName()
							+ ":" + getScriptLanguage());

		}
	}

	/**
	 * Execute a JudoScript script
	 * 
	 * @param String
	 *            script
	 */
	public void executeJudoScript(WidgetElement element, String script,
			String fileName) throws Exception
	{

		// For JudoScript the script text is not evaluated; only pending UI changes are applied.
		try
		{

			repaintChangedComponents();

		} catch (Exception e)
		{

			parent.getDebugFrame().addText(
					"SCRIPT ERROR:" + elementWindow.getTitle());
			parent.getDebugFrame().addText("             " + e.getMessage());
			System.out.println("Exception caught in:"
					+ elementWindow.getTitle());
			e.printStackTrace();

		}

	}

	/**
	 * Execute a script using BSF
	 * 
	 * @param String
	 *            script
	 */
	public void executeBSF(WidgetElement element, String script,
			String fileName) throws Exception
	{

		try
		{
			// initialScript keeps only the first script passed in. The engine runs the text with
			// fileName as source and line and column 0, and errors are written to the debug frame
			// instead of reaching the caller.
			// add the initSCript in the first time.
			if (this.initialScript.length() == 0)
			{
				this.initialScript = script;
			}

			engine.exec(fileName, 0, 0, script);

			repaintChangedComponents();

		} catch (Exception e)
		{

			parent.getDebugFrame().addText(
					"SCRIPT ERROR:" + elementWindow.getTitle());
			parent.getDebugFrame().addText("             " + e.getMessage());
			System.out.println("Exception caught in:"
					+ elementWindow.getTitle());
			e.printStackTrace();

		}

	}

	/**
	 * Execute a JavaScript script
	 * 
	 * @param String
	 *            script
	 */
	public void executeJavaScript(WidgetElement element, String script,
			String fileName) throws Exception
	{

		// Evaluates in the shared scope, so top-level variables and functions a script defines
		// stay visible to later scripts and to executeJavaScriptFunction. Script errors are caught
		// and written to the debug frame, not rethrown.
		Context cx = Context.enter();

		try
		{

			cx.evaluateString(scope, script, fileName, 1, null);
			// Over 101 successful runs the count rises from 0 to 101; the 101st run exceeds 100,
			// forces System.gc and resets the count to 0.
			executionCount++;

			if (executionCount > 100)
			{

				System.gc();
				executionCount = 0;
			}

			repaintChangedComponents();

		} catch (JavaScriptException e)
		{

			parent.getDebugFrame().addText(
					"SCRIPT ERROR:" + elementWindow.getTitle());
			parent.getDebugFrame().addText("             " + e.getMessage());
			System.out.println("Exception caught in:"
					+ elementWindow.getTitle());
			e.printStackTrace();
		} catch (Exception e)
		{

			parent.getDebugFrame().addText(
					"\n***SCRIPT ERROR:" + elementWindow.getTitle());
			// Other exceptions are shown with TalviTor.replace stripping the text '<cmd;> ' from
			// their message.
			parent.getDebugFrame().addText(
					"***************:"
							+ TalviTor.replace(e.toString(), "<cmd;> ", "", 0)
							+ "\n");
			System.out.println("Exception caught in:"
					+ elementWindow.getTitle());
			e.printStackTrace();
		} finally
		{
			// Every path leaves the context entered above, errors included.
			Context.exit();
		}

	}

	/**
	 * Pushes script-made changes to the screen. A changed window model resizes and moves the
	 * frame, clears its flag and calls forceDoTrans. For image, text field, text area and scroller
	 * elements that have a UI component, a set change flag is cleared and marks the frame for
	 * repaint; other types in uiObjects are ignored. uiRepaint is never reset inside the loop, so
	 * after the first changed element repaint is requested on that and every later iteration.
	 */
	private void repaintChangedComponents()
	{

		boolean uiRepaint = false;

		if (getUIComponent() != null && elementWindow.hasChanged())
		{

			getUIComponent().setSize(elementWindow.getWidth(),
					elementWindow.getHeight());
			getUIComponent().setLocation(elementWindow.getX(),
					elementWindow.getY());
			elementWindow.clearChange();
			getUIComponent().forceDoTrans();
		}

		if (uiObjects != null)
		{

			for (int i = 0; i < uiObjects.size(); i++)
			{
				Object o = uiObjects.get(i);
				if (o instanceof ElementImage)
				{
					ElementImage element = (ElementImage) o;
					if (element.hasChanged() && element.getUIComponent() != null)
					{
						uiRepaint = true;
						element.clearChange();
					}
				} else if (o instanceof ElementTextField)
				{
					ElementTextField element = (ElementTextField) o;
					if (element.hasChanged() && element.getUIComponent() != null)
					{
						uiRepaint = true;
						element.clearChange();
					}
				} else if (o instanceof ElementTextArea)
				{
					ElementTextArea element = (ElementTextArea) o;
					if (element.hasChanged() && element.getUIComponent() != null)
					{
						uiRepaint = true;
						element.clearChange();
					}
				} else if (o instanceof ElementScroller)
				{
					ElementScroller element = (ElementScroller) o;

					if (element.hasChanged() && element.getUIComponent() != null)
					{
						uiRepaint = true;
						element.clearChange();
					}
				}

				if (getUIComponent() != null && uiRepaint)
				{
					getUIComponent().repaint();
				}

			}
		}
	}

	/**
	 * Execute a script function
	 * 
	 * @param functionName
	 * @param args
	 * @return Object
	 */
	public synchronized Object executeScriptFunction(String functionName,
			String[] args) throws Exception
	{

		// Same language dispatch as executeScript but calls a function defined by earlier scripts;
		// it returns that function's result, or null for JudoScript, unsupported languages and
		// failed calls. Calls are serialized on this widget.
		if (getScriptLanguage().equals(LANGUAGE_JAVASCRIPT))
		{
			return executeJavaScriptFunction(functionName, args);
		} else if (getScriptLanguage().equals(LANGUAGE_JUDOSCRIPT))
		{
			return executeJudoScriptFunction(functionName, args);
		} else if (isBSFLanguage)
		{

			return executeBSFFunction(functionName, args);
		} else
		{

			getParent().getDebugFrame().addText(
					"ERROR:Scripting language unsupported:" + getName() + ":"
							+ getScriptLanguage());
			return null;
		}
	}

	/**
	 * @param functionName
	 * @param args
	 * @return Object
	 */
	public synchronized Object executeJudoScriptFunction(String functionName,
			String[] args)

	throws Exception
	{

		// Returns null without calling anything.
		return null;

	}

	/**
	 * @param functionName
	 * @param args
	 * @return Object
	 */
	public synchronized Object executeBSFFunction(String functionName,
			String[] args)

	throws Exception
	{

		// The engine is called with no target object; a failing call is logged and null is
		// returned.
		Object result = null;
		try
		{
			// call a function

			result =
					engine.call(null, functionName, args);
		} catch (Exception e)
		{

			parent.getDebugFrame().addText(
					"SYSTEM:Error:Call to function " + functionName
							+ "() failed");
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * @param functionName
	 * @param args
	 * @return Object
	 */
	public synchronized Object executeJavaScriptFunction(String functionName,
			String[] args)

	throws Exception
	{

		Object result = null;

		// get a new thread scope
		Context cx = Context.enter();
		// Each call gets a fresh object whose prototype is the shared scope and whose parent is
		// null, so it acts as its own top level: names resolve through the prototype to the shared
		// scope, and the function runs with this object as both scope and this.
		Scriptable threadScope = cx.newObject(scope);
		threadScope.setPrototype(scope);
		threadScope.setParentScope(null);

		// Looked up through the prototype chain; anything that is not a Function, including an
		// undefined name, is logged and null is returned.
		Object fun = threadScope.get(functionName, threadScope);

		if (fun instanceof Function)
		{

			// call a function
			Function f = (Function) fun;
			try
			{

				result =
						f.call(
								Context.getCurrentContext(),
								threadScope,
								threadScope,
								args);

				Context.exit();
				threadScope = null;
				cx = null;

			} catch (Exception e)
			{
				// show an exception here..
				Context.exit();

				parent.getDebugFrame().addText(
						"SYSTEM:Error:Call to function " + functionName
								+ "() failed");

			}

		} else
		{
			Context.exit();
			parent.getDebugFrame().addText(
					"SYSTEM:Error:Attempt to call non-function:" + functionName);

		}
		return result;

	}

	/**
	 * Method for post processing widgets after load
	 */
	public void widgetLoaded()
	{
		// Order matters: the JavaScript scope is filled by createContext before onLoad fires, so
		// onLoad scripts can use widget, screen, system and the add-on classes, and the
		// WidgetFrame is created afterwards. A non-BSF language with no engine, such as Python
		// whose engine failed to load, returns early so neither onLoad nor the frame happen. BSF
		// widgets skip createContext because setScriptLanguage already declared their beans.
		if (isBSFLanguage == false)
		{

			if (getScriptLanguage().equals(LANGUAGE_JAVASCRIPT))
			{
				Context cx = createContext();
			} else if (getScriptLanguage().equals(LANGUAGE_JUDOSCRIPT))
			{

				// for now do nothing...
			} else
			{
				getParent().getDebugFrame().addText(
						"ERROR:Scripting language unsupported:" + getName()
								+ ":" + getScriptLanguage());
				return;
			}

		}
		triggerEvent("onLoad");
		uiComponent = new WidgetFrame(WidgetElement.this);

	}

	/**
	 * Create a context for a script
	 * 
	 * @return Context
	 */
	public Context createContext()
	{

		// Registers the host classes in the shared scope, then binds the global objects. An
		// error while defining any host class skips the remaining definitions in this first block.
		Context cx = Context.enter(Context.getCurrentContext());
		try
		{

			ScriptableObject.defineClass(scope, loadClass("com.talvitor.desktop.core.javascript.TalviTorURL"));
			ScriptableObject.defineClass(scope, TalviTorSystem.class);
			ScriptableObject.defineClass(scope, TalviTorScreen.class);
			ScriptableObject.defineClass(scope, loadClass("com.talvitor.desktop.core.javascript.TalviTorClipboard"));
			ScriptableObject.defineClass(scope, TalviTorMouse.class);
			ScriptableObject.defineClass(scope, ImgElementJS.class);
			ScriptableObject.defineClass(scope, TextFieldElementJS.class);
			ScriptableObject.defineClass(scope, FormElementJS.class);
			ScriptableObject.defineClass(scope, TextAreaElementJS.class);
			ScriptableObject.defineClass(scope, loadClass("com.talvitor.model.javascript.ScrollElementJS"));
			ScriptableObject.defineClass(scope, SoundElementJS.class);
			ScriptableObject.defineClass(scope, PreferencesJS.class);

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{

			// newObject looks up a constructor by name in the scope, so screen, clipboard, system
			// and mouse must have been registered by the defineClass calls above; a failure
			// anywhere in these fixed globals jumps to the outer catch and skips every later
			// global and add-on class.
			Scriptable widget = Context.toObject(this, scope);
			scope.put("widget", scope, widget);

			// make screen object
			Scriptable screen = cx.newObject(scope, "screen", null);
			scope.put("screen", scope, screen);

			// make clipboard object
			Scriptable clipboard = cx.newObject(scope, "clipboard", null);
			scope.put("clipboard", scope, clipboard);

			// make system object
			Scriptable system = cx.newObject(scope, "system", null);
			scope.put("system", scope, system);

			// make mouse object
			Scriptable mouse = cx.newObject(scope, "mouse", null);
			scope.put("mouse", scope, mouse);

			// The window is published under its own name with whatever setWindowJS stored, or null
			// if it was never called.
			scope.put(elementWindow.getName(), scope, windowJS);

			// make the Preference object
			scope.put("preferences", scope, prefsJS);

			// add-on classes to context
			for (int i = 0; i < getWidgetClasses().size(); i++)
			{

				// Each class is isolated in its own try, so one missing add-on only logs an error
				// and the others still load.
				String className = (String) getWidgetClasses().get(i);

				try
				{

					Class object = TalviTorRepository.getInstance().getClass(
							className);

					ScriptableObject.defineClass(scope, object);

				} catch (Exception e)
				{
					parent.getDebugFrame().addText(
							"SYSTEM:Error:Unable to load class: " + className);
					e.printStackTrace();
				}
			}

			// add-on class objects to context
			for (int i = 0; i < getWidgetInstances().size(); i++)
			{

				String objectName = (String) getWidgetInstances().get(i);

				try
				{
					Class clazz = TalviTorRepository.getInstance().getClass(
							objectName);

					ScriptableObject.defineClass(scope, clazz);

					// create an instance
					ScriptableObject sObj =
							(ScriptableObject) clazz.newInstance();

					// The instance created just above only supplies getClassName; the global bound
					// under that name is a separate object constructed by Rhino. Class.newInstance
					// needs an accessible no-argument constructor on the add-on class.
					Scriptable w = cx.newObject(scope, sObj.getClassName(),
							null);
					scope.put(sObj.getClassName(), scope, w);

				} catch (Exception e)
				{
					parent.getDebugFrame().addText(
							"SYSTEM:Error:Unable to load class instance: "
									+ objectName);
					e.printStackTrace();
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// The Context is returned after exit; widgetLoaded discards it.
		Context.exit();
		return cx;
	}

	/**
	 * Returns the widgetVersion.
	 * 
	 * @return String
	 */
	public String getWidgetVersion()
	{
		return widgetVersion;
	}

	/**
	 * Sets the widgetVersion.
	 * 
	 * @param widgetVersion
	 *            The widgetVersion to set
	 */
	public void setWidgetVersion(String widgetVersion)
	{
		this.widgetVersion = widgetVersion;
	}

	/**
	 * Returns the talviTorVersion.
	 * 
	 * @return String
	 */
	public String getTalviTorVersion()
	{
		return talviTorVersion;
	}

	/**
	 * Sets the talviTorVersion.
	 * 
	 * @param talviTorVersion
	 *            The talviTorVersion to set
	 */
	public void setTalviTorVersion(String talviTorVersion)
	{
		this.talviTorVersion = talviTorVersion;
	}

	/**
	 * Returns the portability.
	 * 
	 * @return String
	 */
	public String getPortability()
	{
		return portability;
	}

	/**
	 * Sets the portability.
	 * 
	 * @param portability
	 *            The portability to set
	 */
	public void setPortability(String portability)
	{
		this.portability = portability;
	}

	/**
	 * Returns the debug.
	 * 
	 * @return String
	 */
	public String getDebug()
	{
		return debug;
	}

	/**
	 * Sets the debug.
	 * 
	 * @param debug
	 *            The debug to set
	 */
	public void setDebug(String debug)
	{
		this.debug = debug;
	}

	/**
	 * Returns the scriptLanguage.
	 * 
	 * @return String
	 */
	public String getScriptLanguage()
	{
		return scriptLanguage;
	}

	/**
	 * Sets the scriptLanguage.
	 * 
	 * @param scriptLanguage
	 *            The scriptLanguage to set
	 */
	public void setScriptLanguage(String scriptLanguage)
	{
		// Choosing JavaScript replaces the scope and the PreferencesJS object, discarding anything
		// earlier scripts defined. Python and Jacl create a BSFManager and load the jython or jacl
		// engine, and only success sets isBSFLanguage. JudoScript and names with no branch, such
		// as vbscript, set up nothing here.
		this.scriptLanguage = scriptLanguage;
		Context cx;

		if (this.scriptLanguage.equals(LANGUAGE_JAVASCRIPT))
		{

			// set up a scope to work with...
			cx = Context.enter(Context.getCurrentContext());
			scope = new TalviTorMethodsJS(parent, cx);

			Context.exit();

			// make the Preference object
			prefsJS = new PreferencesJS();

		} else if (this.scriptLanguage.equals(LANGUAGE_JUDOSCRIPT))
		{


		} else if (this.scriptLanguage.equals(LANGUAGE_PYTHON))
		{

			manager = new BSFManager();

			try
			{
				engine = manager.loadScriptingEngine("jython");
				this.isBSFLanguage = true;

			} catch (Exception e)
			{

				parent.getDebugFrame().addText(
						"SYSTEM:Error:Python parser not found");

				e.printStackTrace();
			}

		} else if (this.scriptLanguage.equals(LANGUAGE_JACL))
		{

			manager = new BSFManager();

			try
			{
				engine = manager.loadScriptingEngine("jacl");
				this.isBSFLanguage = true;

			} catch (Exception e)
			{

				parent.getDebugFrame().addText(
						"SYSTEM:Error:jacl parser not found");

				e.printStackTrace();
			}

		}
		// With a BSF engine, six beans are declared (screen, clipboard, mouse, system, widget, and
		// preferenceHash as preferences) before init/init.<language> runs, so the init script can
		// use them. Example: python reads init/init.python; an empty or missing file runs nothing.
		if (isBSFLanguage)
		{
			try
			{

				manager.declareBean("screen", new TalviTorScreenBSF(), TalviTorScreenBSF.class);

				manager.declareBean("clipboard", new TalviTorClipboardBSF(),
						TalviTorClipboardBSF.class);

				manager.declareBean("mouse", new TalviTorMouseBSF(this), TalviTorMouseBSF.class);

				manager.declareBean("system", new TalviTorSystemBSF(this),
						TalviTorSystemBSF.class);

				manager.declareBean("widget", this,
						WidgetElement.class);

				manager.declareBean("preferences", this.preferenceHash,
						Hashtable.class);

				String initScript = readInitScript(this.scriptLanguage);
				if (initScript.length() > 0)
				{

					this.engine.exec("init", 0, 0, initScript);
				}

			} catch (Exception e)
			{

				parent.getDebugFrame().addText(
						"SYSTEM:Error:Problem initializing parser");

				e.printStackTrace();
			}

		}
	}

	/**
	 * @param language
	 */
	private String readInitScript(String language)
	{

		// Returns the file's lines, each followed by a newline, or an empty string when the file
		// cannot be opened, which is reported as a warning on the console and in the debug frame.
		// A read error midway returns the lines read so far.
		StringBuffer buffer = new StringBuffer();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader("init/init."+language));
			String line = reader.readLine();

			while (line != null)
			{
				buffer.append(line).append("\n");

				line = reader.readLine();
			}

			reader.close();

		} catch (Exception e)
		{

			System.out.println("SYSTEM:Warning:No initialization script found for language:" + language);
			parent.getDebugFrame().addText(
					"SYSTEM:Warning:No initialization script found for language:" + language);

		}
		return buffer.toString();
	}
	
	/**
	 * Static accessors used by MyTimerTask to read the enclosing widget's loaded flag and frame.
	 */
	static boolean isLoaded(WidgetElement element)
    {
        return element.loaded;
    }

    static WidgetFrame getUIComponentOf(WidgetElement element)
    {
        return element.uiComponent;
    }

	/**
	 * Looks up by name the host classes that this version does not hold; a missing class is
	 * rethrown as NoClassDefFoundError, an Error that the catch (Exception) around the caller does
	 * not catch.
	 */
	static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	
	
}
