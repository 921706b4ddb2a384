/*
 * Runs a desktop widget host whose constructor checks a license, builds a popup menu and starts
 * one loader thread per entry in ./library other than .DS_Store. Each loader parses that widget's
 * widget.xml into a WidgetElement, registers its scripted UI objects in the widget's script scope,
 * and adds a check box to the Widgets submenu. On Windows the menu opens from a tray indicator; on
 * other systems it opens from a small draggable icon. The shared maps loadedWidgets and
 * widgetMenuItems and the config Properties are changed by loader threads, menu handlers and
 * closeWidget. Config entries map a URL-encoded widget name to "1" or "0" and are written back to
 * ./TalviTor.cfg on exit, so each widget's on or off choice survives a restart.
 */
package com.talvitor.desktop.core;

import com.talvitor.desktop.model.AboutElement;
import com.talvitor.desktop.model.ActionElement;
import com.talvitor.desktop.model.ImgElementJS;
import com.talvitor.desktop.model.PreferencesJS;
import com.talvitor.desktop.model.ScrollElementJS;
import com.talvitor.desktop.model.SoundElementJS;
import com.talvitor.desktop.model.TextAreaElementJS;
import com.talvitor.desktop.model.TextFieldElementJS;
import com.talvitor.desktop.model.WidgetElement;
import com.talvitor.desktop.model.WidgetMenuElement;
import com.talvitor.desktop.model.WindowElementJS;
import com.talvitor.desktop.support.BrowserLauncher;
import com.talvitor.desktop.support.TalviTorData;
import com.talvitor.desktop.support.TalviTorMouseLoop;
import com.talvitor.desktop.ui.AboutFrame;
import com.talvitor.desktop.ui.DebugFrame;
import com.talvitor.desktop.ui.UpdateFrame;
import com.rentario.tooltray.DesktopIndicator;
import com.rentario.tooltray.DesktopIndicatorListener;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.security.Security;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.mozilla.javascript.Context;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * TalviTor is the main class.  It creates the invisible TalviTor dialog that
 * contains the system tray object.
 */
public class TalviTor extends JDialog implements WindowListener, MouseListener, ActionListener, DesktopIndicatorListener
{
	/**
	 * Compared field by field with a widget's required version in loadWidget; a widget that asks
	 * for 1.2.0 is rejected because its minor 2 is greater than 1, while one that asks for 1.0.5
	 * loads.
	 */
	public static final int TALVITOR_VERSION_MAJOR = 1;
	public static final int TALVITOR_VERSION_MINOR = 1;
	public static final int TALVITOR_VERSION_BUILD = 0;

	/**
	 * Set only on Windows and only when DesktopIndicator.initialize() succeeds, which is why both
	 * shutdown paths check it for null before hiding it.
	 */
	private DesktopIndicator indicator;
	/**
	 * Built once by buildMenu and then toggled by the tray click, by a right click and by
	 * showMenu; it must exist before either event source is live.
	 */
	private JPopupMenu popupMenu;
	/**
	 * Receives one check box per widget, each added by a createWidgetThread, which locks on this
	 * menu while adding.
	 */
	private JMenu widgetMenu;
	private boolean dragging = false;
	/**
	 * Press coordinates relative to the dialog, recorded in mousePressed; dragWindow moves the
	 * dialog by the difference from the release point.
	 */
	private int dragStartX, dragStartY;
	private Timer timer;
	/**
	 * Last listing of ./library, or null when the directory could not be listed; refreshWidgets
	 * diffs a fresh listing against it and then replaces it.
	 */
	private String[] widgetFiles;
	/**
	 * Widget name without ".zip" mapped to its running WidgetElement; the same table is passed to
	 * DebugFrame and TalviTorMouseLoop and is written from loader threads, so it relies on
	 * Hashtable's synchronized methods.
	 */
	private Hashtable loadedWidgets;
	/**
	 * Widget name mapped to its JCheckBoxMenuItem; an entry stays while the widget is switched off
	 * so the user can turn it back on, and is dropped only when its file leaves ./library.
	 */
	private Hashtable widgetMenuItems;
	private DebugFrame debugFrame;
	/**
	 * Name mapped to version string, seeded with the host's own "1.1.0"; each loaded widget adds
	 * its version, and the whole table is handed to UpdateFrame.
	 */
	private Properties versions;
	/**
	 * Decrypted license properties; null until checkLicense succeeds. getProduct, getVersionMajor,
	 * getCountdown and getDaysRemaining all read it, so buildMenu and startIndicator must run
	 * after checkLicense.
	 */
	private Properties license = null;
	private SecretKey secretKey;
	/**
	 * Set by checkLicense when the product name or major version does not match; the process exits
	 * once the countdown handling is done.
	 */
	private boolean licenseInvalid = false;
	/**
	 * Read by checkLicense, which parses its first three characters as a float, so "1.4.2" becomes
	 * 1.4.
	 */
	private String javaVersion = System.getProperty("java.version");

	/* The directory used to store persistent information about the TalviTor
	   application.
	   */
	private String appDataDir;
	/**
	 * Set in the constructor before initAppDirectory, which branches on it, and reused by
	 * mouseReleased to detect the Mac one-button case.
	 */
	public static String osName;
	/**
	 * Created at the end of the constructor over the shared loadedWidgets table, so widgets that
	 * loader threads add later are included.
	 */
	public static TalviTorMouseLoop talvitorMouse;
	/**
	 * Keys are URL-encoded widget names and values are "1" (run) or "0" (off); filled by
	 * loadConfig and changed by loadWidget, closeWidget and the widget menu branch of
	 * actionPerformed.
	 */
	private Properties config;
	/**
	 * Single shared instance that every caller of getTalviTorData receives.
	 */
	static TalviTorData talviTorData = new TalviTorData();

	/**
	 * Constructing the dialog is enough: the constructor shows it and starts the timer and loader
	 * threads, and the process ends only through one of the System.exit calls.
	 */
	public static void main(String args[]) throws Exception
	{
		new TalviTor();
	}

	public Timer getTimer()
	{
		return timer;
	}

	public DebugFrame getDebugFrame()
	{
		return debugFrame;
	}

	/**
	 * Instance accessor for the static osName, which the constructor fills before anything can
	 * call this.
	 */
	public String getOSName()
	{
		return osName;
	}

	/**
	 * The order of steps matters. osName is set before the native library load and
	 * initAppDirectory; appDataDir is set before checkLicense, which uses it as the countdown file
	 * path; license is loaded before buildMenu and startIndicator call getCountdown; debugFrame
	 * exists before loadConfig logs to it; widgetMenu is built before loadWidgets starts threads
	 * that add items to it.
	 */
	private TalviTor()
	{
		try
		{
			// A failure only prints a message, and Swing keeps its default look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception ex)
		{
			System.out.println("Error setting native LAF: " + ex);
		}

		// Register the BouncyCastle security provider
		Security.addProvider(new BouncyCastleProvider());

		osName = System.getProperty("os.name");

		// The native library is loaded only on Windows; any Throwable, including
		// UnsatisfiedLinkError, is printed and startup continues.
		if (osName.startsWith("Windows"))
		{
			try
			{
				System.loadLibrary("TalviTorNative");
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		}

		// Relative to the working directory; mkdir simply returns false when the directory already
		// exists, and that result is ignored.
		File prefs = new File("./prefs");
		prefs.mkdir();

		initAppDirectory();

		loadedWidgets = new Hashtable();
		widgetMenuItems = new Hashtable();

		versions = new Properties();
		// Matches the TALVITOR_VERSION_* constants; UpdateFrame receives this table later.
		versions.put("TalviTor", "1.1.0");

		// Request garbage collection once a minute
		timer = new Timer();
		MyTimerTask task = new MyTimerTask();
		// The first run comes after 60 seconds and the next ones every 60 seconds after that, each
		// only asking the JVM to collect garbage.
		timer.schedule(task, 60000L, 60000L);

		// May end the process with System.exit(-1); it runs before debugFrame exists, so its
		// messages go to standard output.
		checkLicense();

		debugFrame = new DebugFrame(loadedWidgets);

		debugFrame.addText("TalviTor v1.1.0");
		debugFrame.addText("Copyright \u00a9 2003 by Widget Vendor");
		debugFrame.addText("All Rights Reserved");
		debugFrame.addText("-----------------------------------------------------");

		// Created before any loader thread calls TalviTorRepository.getInstance() to read
		// widget.xml.
		new TalviTorRepository();
		loadConfig();
		buildMenu();
		// Returns as soon as the threads start; widgets finish loading and their menu items appear
		// asynchronously.
		loadWidgets();

		debugFrame.addText("Operating System: " + osName);

		// On Windows the dialog is a 1x1 anchor near the tray, which gives the popup a place to
		// open. On a 1920x1080 screen it sits at (1700, 1050).
		if (osName.startsWith("Windows"))
		{
			startIndicator();

			// Position the dialog near the bottom right corner of the screen
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation(dim.width - 220, dim.height - 30);
			setSize(1, 1);
		}
		else
		{
			// Display 'desktop icon style' clicker
			ImageIcon ii = new ImageIcon("./images/appicon.png");
			// On other systems a 40x40 icon label takes the mouse events; right clicks open the
			// menu and left drags move the icon, both through mouseReleased.
			JLabel icon = new JLabel(ii);
			icon.setToolTipText("Right click to display TalviTor menu");
			icon.addMouseListener(this);
			getContentPane().add(icon);
			setSize(40, 40);
		}

		// Must be called before setVisible, because Swing refuses to change decoration once the
		// dialog is displayable.
		setUndecorated(true);
		setTitle("TalviTor");
		setVisible(true);
		addWindowListener(this);

		// Start the mouse loop for the loaded widgets
		talvitorMouse = new TalviTorMouseLoop(loadedWidgets);
	}

	public static TalviTorData getTalviTorData()
	{
		return talviTorData;
	}

	/**
	 * Chooses the path of the evaluation countdown file that checkLicense reads or creates.
	 * Windows uses a path under the Java runtime; Linux uses ~/.gnome/.TalviTor, or
	 * ~/.kde/.TalviTor when ~/.gnome is missing; Mac OS X uses ~/Desktop/.TalviTor; any other
	 * system keeps java.home itself.
	 */
	private void initAppDirectory()
	{
		appDataDir = System.getProperty("java.home");

		if (osName.startsWith("Windows"))
		{
			appDataDir = System.getProperty("java.home") + "/lib/zi/Africa/Nubala";
		}
		else if (osName.equals("Linux"))
		{
			appDataDir = System.getProperty("user.home") + "/.gnome";
			if (!new File(appDataDir).exists())
			{
				appDataDir = System.getProperty("user.home") + "/.kde";
				if (!new File(appDataDir).exists())
				{
					System.out.println("ERROR: To run TalviTor you need either KDE or Gnome");
					// Exits with status 0 when neither desktop folder exists, before any license
					// check or window creation.
					System.exit(0);
				}
			}
			appDataDir = appDataDir + File.separator + ".TalviTor";
		}
		else if (osName.equals("Mac OS X"))
		{
			appDataDir = System.getProperty("user.home") + "/Desktop/.TalviTor";
		}
	}

	/**
	 * A missing or unreadable file leaves config empty; every widget then falls back to its own
	 * loadOnStartUp flag in loadWidget.
	 */
	private void loadConfig()
	{
		config = new Properties();

		try
		{
			config.load(new FileInputStream("./TalviTor.cfg"));
		}
		catch (Exception ex)
		{
			debugFrame.addText("SYSTEM:Error:Could not load TalviTor configuration file");
		}
	}

	/**
	 * Rewrites the whole file from config with an empty header comment; it is called only on the
	 * two shutdown paths.
	 */
	private void saveConfig()
	{
		try
		{
			config.store(new FileOutputStream("./TalviTor.cfg"), "");
		}
		catch (Exception ex)
		{
			debugFrame.addText("SYSTEM:Error:Could not save TalviTor configuration file");
		}
	}

	/**
	 * The tooltip gets an evaluation line only while the license countdown is positive. With
	 * "days" at 12 it reads "TalviTor - click for menu" plus a new line and "Evaluation days
	 * remaining:12". The "days" property exists in that case because checkLicense sets it under
	 * the same condition.
	 */
	private void startIndicator()
	{
		if (DesktopIndicator.initialize())
		{
			indicator = new DesktopIndicator();
			indicator.addDesktopIndicatorListener(this);

			String evalLabel = "";
			if (getCountdown() > 0)
			{
				evalLabel = "\nEvaluation days remaining:" + getDaysRemaining();
			}

			int icon = DesktopIndicator.loadImage("./images/appicon.ico");
			indicator.update(icon, "TalviTor - click for menu" + evalLabel);
			indicator.show();
		}
		else
		{
			debugFrame.addText("SYSTEM:Error:There is a problem with the DesktopIndicator library");
		}
	}

  /**
	* Implementation of DesktopIndicatorListener
	*/
	public void onDesktopIndicatorClicked(DesktopIndicator indicator)
	{
		// Acts as a toggle: a click while the popup is open hides it, and any other click goes
		// through showMenu so the widget list is refreshed first.
		if (popupMenu.isVisible())
		{
			popupMenu.grabFocus();
			popupMenu.setVisible(false);
			popupMenu.repaint();
		}
		else
		{
			showMenu();
		}
	}

	/**
	 * Each item's action command selects a branch in actionPerformed. "Purchase" is added only
	 * while the evaluation countdown is positive. Widget check boxes are added to widgetMenu
	 * later, with commands that start with ":".
	 */
	private void buildMenu()
	{
		popupMenu = new JPopupMenu();

		JMenuItem item;

		item = popupMenu.add(new JMenuItem("About TalviTor"));
		item.setActionCommand("About");
		item.addActionListener(this);

		item = popupMenu.add(new JMenuItem("Ask for support..."));
		item.setActionCommand("AskSupport");
		item.addActionListener(this);

		popupMenu.addSeparator();

		if (getCountdown() > 0)
		{
			item = popupMenu.add(new JMenuItem("Purchase TalviTor..."));
			item.setActionCommand("Purchase");
			item.addActionListener(this);
		}

		item = popupMenu.add(new JMenuItem("Check for updates..."));
		item.setActionCommand("Updates");
		item.addActionListener(this);

		item = popupMenu.add(new JMenuItem("Get more widgets..."));
		item.setActionCommand("GetMore");
		item.addActionListener(this);

		popupMenu.addSeparator();

		widgetMenu = new JMenu("Widgets");
		popupMenu.add(widgetMenu);

		popupMenu.addSeparator();

		item = popupMenu.add(new JMenuItem("Debug"));
		item.setActionCommand("Debug");
		item.addActionListener(this);

		popupMenu.addSeparator();

		item = popupMenu.add(new JMenuItem("Close TalviTor"));
		item.setActionCommand("Close");
		item.addActionListener(this);
	}

	/**
	 * Re-lists ./library before every display. On Windows the popup opens at the corner of the 1x1
	 * anchor and the dialog is raised so the menu takes focus; elsewhere it opens at (16, 16), the
	 * middle of the 40x40 icon.
	 */
	private void showMenu()
	{
		// Pick up widgets added to or removed from the library
		refreshWidgets();

		if (System.getProperty("os.name").startsWith("Windows"))
		{
			popupMenu.grabFocus();
			popupMenu.show(this, 0, 0);
			toFront();
			popupMenu.repaint();
		}
		else
		{
			popupMenu.show(this, 16, 16);
		}
	}

	/**
	 * Diffs the current ./library listing against widgetFiles in two passes. With a previous
	 * listing of [a.zip, b.zip] and a new one of [b.zip, c.zip], c.zip gets a loader thread with
	 * autoLoad true, and "a" loses its menu item and is closed. The repository is reinitialized
	 * before each new load and after each removal.
	 */
	private void refreshWidgets()
	{
		// Take care of new widgets
		String[] files = new File("./library").list();

		// Guards the comparison loops when the earlier listing failed and left widgetFiles null.
		if (widgetFiles == null)
		{
			widgetFiles = new String[0];
		}

		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				boolean found = false;
				for (int j = 0; j < widgetFiles.length && found == false; j++)
				{
					if (!widgetFiles[j].equals(".DS_Store"))
					{
						if (widgetFiles[j].equals(files[i]))
						{
							found = true;
						}
					}
				}
				// Only names missing from the earlier listing start a loader, so entries already
				// known are never loaded twice by this pass.
				if (found == false && !files[i].equals(".DS_Store"))
				{
					// Need to load new widget
					TalviTorRepository.getInstance().reinitialize();
					new createWidgetThread(this, files[i], true).start();
				}
			}
		}

		// Take care of removed widgets
		for (int i = 0; i < widgetFiles.length; i++)
		{
			boolean found = false;
			// When the directory can no longer be listed (files is null), every earlier entry
			// counts as removed and is closed.
			for (int j = 0; files != null && j < files.length && found == false; j++)
			{
				if (files[j].equals(widgetFiles[i]))
				{
					found = true;
				}
			}
			if (found == false)
			{
				String widgetName = widgetFiles[i];
				// Strips the archive suffix so the name matches the keys of widgetMenuItems and
				// loadedWidgets; "clock.zip" becomes "clock".
				if (widgetName.endsWith(".zip"))
				{
					widgetName = widgetName.substring(0, widgetName.length() - 4);
				}
				JCheckBoxMenuItem jmi = (JCheckBoxMenuItem) widgetMenuItems.get(widgetName);
				widgetMenuItems.remove(widgetName);
				if (jmi != null)
				{
					widgetMenu.remove(jmi);
				}
				// closeWidget also stores "0" for the name in config, and it does nothing more
				// when the widget was not running.
				closeWidget(widgetName);
				TalviTorRepository.getInstance().reinitialize();
			}
		}

		// May store null, which the next call turns into an empty array before comparing.
		widgetFiles = files;
	}

	/**
	 * Dispatches on the action command set in buildMenu, or on a ":" prefix for widget check
	 * boxes.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Close"))
		{
			// Config is saved before the widgets are closed; because closeWidget rewrites each
			// running widget's entry to "0", saving first keeps "1" on disk so those widgets
			// reopen at next start.
			saveConfig();
			// Exit TalviTor
			Enumeration enumeration = loadedWidgets.keys();
			// Each call removes the current key from the table while the Enumeration is still in
			// use.
			while (enumeration.hasMoreElements())
			{
				closeWidget((String) enumeration.nextElement());
			}

			if (indicator != null)
			{
				indicator.hide();
				indicator.removeDesktopIndicatorListener(this);
			}

			System.exit(0);
		}
		else if (e.getActionCommand().equals("About"))
		{
			// A null widget gives the host's own About window; checkLicense uses the same frame
			// with its last flag set to true when the evaluation has expired.
			AboutElement ae = new AboutElement(null);
			new AboutFrame(null, ae, false);
		}
		else if (e.getActionCommand().equals("Debug"))
		{
			debugFrame.setVisible(true);
		}
		else if (e.getActionCommand().equals("Purchase"))
		{
			try
			{
				BrowserLauncher.openURL("http://www.widgetvendor.example/informationPurchase.html");
			}
			catch (Exception ex)
			{
				debugFrame.addText("SYSTEM:Error:Unable to reach TalviTor registration web site");
				System.out.println("Stack dump follows:");
				ex.printStackTrace();
			}
		}
		else if (e.getActionCommand().equals("AskSupport"))
		{
			try
			{
				BrowserLauncher.openURL("mailto:support@widgetvendor.example");
			}
			catch (Exception ex)
			{
				debugFrame.addText("SYSTEM:Error:Unable to reach TalviTor registration web site");
			}
		}
		else if (e.getActionCommand().equals("GetMore"))
		{
			try
			{
				BrowserLauncher.openURL("http://www.widgetvendor.example/phpatm/index.php");
			}
			catch (Exception ex)
			{
				debugFrame.addText("SYSTEM:Error:Unable to reach TalviTor widget gallery");
			}
		}
		else if (e.getActionCommand().equals("Updates"))
		{
			// Receives the version table, which holds the host entry plus one entry for each
			// widget loaded so far.
			new UpdateFrame(this, versions);
		}
		else if (e.getActionCommand().startsWith(":"))
		{
			// A widget menu item was clicked.
			String widgetName = e.getActionCommand().substring(1);

			// The command text after the ":" prefix is the widget name without ".zip", as set by
			// createWidgetThread.
			WidgetElement widget = (WidgetElement) loadedWidgets.get(widgetName);

			// When the widget is not running, the check is set and "1" is stored before the loader
			// starts. loadWidget is called with autoLoad false, so it runs the widget only because
			// of this "1" and not because of loadOnStartUp.
			if (widget == null)
			{
				JCheckBoxMenuItem jmi = (JCheckBoxMenuItem) widgetMenuItems.get(widgetName);
				jmi.setSelected(true);
				try
				{
					String encodedWidgetName = URLEncoder.encode(widgetName, "UTF-8");
					config.put(encodedWidgetName, "1");
				}
				catch (Exception ex)
				{
				}
				new createWidgetThread(this, widgetName, false).start();
			}
			else
			{
				// Clicking a JCheckBoxMenuItem toggles it, so a click on a running widget would
				// untick it; the item is ticked again and the widget's window is brought to the
				// front.
				if (widget.getUIComponent() != null)
				{
					JCheckBoxMenuItem jmi = (JCheckBoxMenuItem) widgetMenuItems.get(widgetName);
					jmi.setSelected(true);
					widget.getUIComponent().toFront();
				}
			}
		}
	}

	/**
	 * Fills widgetFiles with the initial listing and starts one loader per entry with autoLoad
	 * true; a missing directory leaves widgetFiles null and loads nothing.
	 */
	private void loadWidgets()
	{
		widgetFiles = new File("./library").list();

		if (widgetFiles != null)
		{
			for (int i = 0; i < widgetFiles.length; i++)
			{
				if (!widgetFiles[i].equals(".DS_Store"))
				{
					new createWidgetThread(this, widgetFiles[i], true).start();
				}
			}
		}
	}

	/**
	 * Returns the widget only when it was parsed, accepted by the version check and enabled. It
	 * returns null when the widget is switched off, needs a newer host, has no widget.xml, or
	 * throws anywhere during parsing; each of those cases except the off case is logged to
	 * debugFrame.
	 */
	private WidgetElement loadWidget(String widgetName, boolean checkLoadOnStartUp)
	{
		// Drops the last four characters once ".zip" appears after the first character, so
		// "clock.zip" becomes "clock" before the repository lookup.
		if (widgetName.indexOf(".zip") > 0)
		{
			widgetName = widgetName.substring(0, widgetName.length() - 4);
		}
		try
		{
			TalviTorRepository repository = TalviTorRepository.getInstance();
			StringBuffer widgetXML = repository.getPage(widgetName, "widget.xml");

			if (widgetXML != null)
			{
				WidgetElement widget = new WidgetElement(this, widgetName);

				String widgetXMLMod = widgetXML.toString();

				// Wrap script and text content in CDATA sections so it is not parsed as markup
				widgetXMLMod = replace(widgetXMLMod, "<script>", "<script><![CDATA[", 0);
				// Together with the line above, this turns "<script>if (a < b) f();</script>" into
				// "<script><![CDATA[if (a < b) f();]]></script>", so the "<" is not read as
				// markup. Only bare tags without attributes match.
				widgetXMLMod = replace(widgetXMLMod, "</script>", "]]></script>", 0);
				widgetXMLMod = replace(widgetXMLMod, "<string>", "<string><![CDATA[", 0);
				widgetXMLMod = replace(widgetXMLMod, "</string>", "]]></string>", 0);
				widgetXMLMod = replace(widgetXMLMod, "<defaultValue>", "<defaultValue><![CDATA[", 0);
				widgetXMLMod = replace(widgetXMLMod, "</defaultValue>", "]]></defaultValue>", 0);
				widgetXMLMod = replace(widgetXMLMod, "<data>", "<data><![CDATA[", 0);
				widgetXMLMod = replace(widgetXMLMod, "</data>", "]]></data>", 0);

				InputSource is = new InputSource(new StringReader(widgetXMLMod));
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				// Do not resolve external entities referenced by the widget XML
				db.setEntityResolver(new EntityResolver()
				{
					// Every external entity or DTD the document names resolves to empty input, so
					// the parser reads nothing outside the supplied string.
					public InputSource resolveEntity(String publicId, String systemId)
					{
						return new InputSource(new StringReader(""));
					}
				});
				Document d = db.parse(is);

				Element e = d.getDocumentElement();
				NodeList nl = e.getChildNodes();
				// Only direct children of the root element are dispatched, in document order;
				// whitespace text nodes and unknown element names match no branch and are skipped.
				for (int i = 0; i < nl.getLength(); i++)
				{
					Node n = nl.item(i);
					String cn = n.getNodeName();
					if (cn.equals("about"))
					{
						handleAbout(n, widget);
					}
					else if (cn.equals("action"))
					{
						handleAction(n, widget);
					}
					else if (cn.equals("code"))
					{
						handleCode(n, widget);
					}
					else if (cn.equals("debug"))
					{
						handleDebug(n, widget);
					}
					else if (cn.equals("talvitorVersion"))
					{
						handleTalviTorVersion(n, widget);
					}
					else if (cn.equals("image"))
					{
						handleImage(n, widget);
					}
					else if (cn.equals("menu"))
					{
						handleMenu(n, widget);
					}
					else if (cn.equals("option"))
					{
						handleOption(n, widget);
					}
					else if (cn.equals("preference"))
					{
						handlePreference(n, widget);
					}
					else if (cn.equals("scroller"))
					{
						handleScroller(n, widget);
					}
					else if (cn.equals("sound"))
					{
						handleSound(n, widget);
					}
					else if (cn.equals("text"))
					{
						handleText(n, widget);
					}
					else if (cn.equals("textarea"))
					{
						handleTextArea(n, widget);
					}
					else if (cn.equals("widgetVersion"))
					{
						handleWidgetVersion(n, widget);
					}
					else if (cn.equals("window"))
					{
						handleWindow(n, widget);
					}
				}

				widget.getWindowJS().setTitle(widgetName);

				// Record the widget version
				if (widget != null)
				{
					// Recorded even if the version check below rejects the widget, so UpdateFrame
					// may list widgets that are not running.
					versions.put(widgetName, widget.getWidgetVersion());
				}

				// Check the version of TalviTor this widget runs under
				int requiredTalviTorMajor = 1;
				// A missing or non-numeric part keeps the default 1.0.0 value for that position:
				// "1.2" gives 1.2.0, and "x.y" gives 1.0.0, which is accepted.
				int requiredTalviTorMinor = 0;
				int requiredTalviTorBuild = 0;
				StringTokenizer st = new StringTokenizer(widget.getTalviTorVersion(), ".");
				try
				{
					requiredTalviTorMajor = Integer.parseInt((String) st.nextElement());
				}
				catch (Exception ex)
				{
				}
				try
				{
					requiredTalviTorMinor = Integer.parseInt((String) st.nextElement());
				}
				catch (Exception ex)
				{
				}
				try
				{
					requiredTalviTorBuild = Integer.parseInt((String) st.nextElement());
				}
				catch (Exception ex)
				{
				}

				// Compares major, then minor, then build. For a required "1.1.1": the majors are
				// equal, the minors are equal, and build 1 > 0, so the widget is rejected.
				if (requiredTalviTorMajor > TALVITOR_VERSION_MAJOR || (requiredTalviTorMajor == TALVITOR_VERSION_MAJOR && (requiredTalviTorMinor > TALVITOR_VERSION_MINOR || (requiredTalviTorMinor == TALVITOR_VERSION_MINOR && requiredTalviTorBuild > TALVITOR_VERSION_BUILD))))
				{
					debugFrame.addText("SYSTEM:Error:Widget " + widgetName + " requires Talvitor version " + widget.getTalviTorVersion() + " or later");
					return null;
				}

				// The config key is the URL-encoded name, so "My Clock" is stored as "My+Clock"
				// and spaces do not break the properties file.
				String encodedWidgetName = URLEncoder.encode(widgetName, "UTF-8");
				String runThisWidget = config.getProperty(encodedWidgetName, null);

				// loadOnStartUp is used only when config has no entry for the widget and the
				// caller passed autoLoad true.
				if (runThisWidget == null && checkLoadOnStartUp && widget.isLoadOnStartUp())
				{
					runThisWidget = "1";
				}

				// Load on start-up counts only where the user has made no choice (set to "1" above);
				// a widget the user turned off ("0") stays off.
				if (runThisWidget != null && runThisWidget.equals("1"))
				{
					// The widget is put into the shared table before widgetLoaded runs; the mouse
					// loop and debug frame see the same table.
					loadedWidgets.put(widgetName, widget);

					widget.widgetLoaded();

					config.put(encodedWidgetName, "1");
					return widget;
				}
				else
				{
					// A widget that is not run is recorded as "0". On the next start that saved
					// entry wins over a loadOnStartUp flag in its XML.
					config.put(encodedWidgetName, "0");
					return null;
				}
			}
			else
			{
				debugFrame.addText("SYSTEM:Error:Widget " + widgetName + " does not contain widget.xml");
				return null;
			}
		}
		catch (Exception ex)
		{
			// Any NumberFormatException from a handler, such as width="wide", or any parser error,
			// ends here and discards the whole widget.
			ex.printStackTrace();
			debugFrame.addText("SYSTEM:Error:Unable to load widget properites for: " + widgetName);
			return null;
		}
	}

	/**
	 * Each "class" attribute or "class" child element adds one widget class; every other name is
	 * ignored.
	 */
	private void handleCode(Node n, WidgetElement widget) throws Exception
	{
		// Retrieve the node attributes
		NamedNodeMap nnm = n.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++)
		{
			Node attr = nnm.item(i);
			String attrName = attr.getNodeName();
			setWidgetAttribute(widget, attrName, attr.getNodeValue());
		}

		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Name = n2.getNodeName();
			// Only the first child's text is used, and child elements without content are skipped.
			if (n2.getFirstChild() != null)
			{
				setWidgetAttribute(widget, n2Name, n2.getFirstChild().getNodeValue());
			}
		}
	}

	private void setWidgetAttribute(WidgetElement widget, String attrName, String attrValue)
	{
		// Based on the attrName/attrValue, set the appropriate property
		if (attrName.equals("class"))
		{
			widget.addWidgetClass(attrValue);
		}
	}

	/**
	 * Each child's text is compared with the two known flags; for example
	 * <option>loadOnStartUp</option> sets the flag that loadWidget later checks.
	 */
	private void handleOption(Node n, WidgetElement widget) throws Exception
	{
		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Value = n2.getNodeValue();

			if (n2Value.equals("dontRememberWindowPosition"))
			{
				widget.setDontRememberWindowPosition(true);
			}
			else if (n2Value.equals("loadOnStartUp"))
			{
				widget.setLoadOnStartUp(true);
			}
		}
	}

	/**
	 * Passes the value of every child node of the debug element to setDebug, in document order.
	 */
	private void handleDebug(Node n, WidgetElement widget) throws Exception
	{
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			widget.setDebug(nl.item(i).getNodeValue());
		}
	}

	/**
	 * Stores the text that loadWidget copies into the versions table for UpdateFrame.
	 */
	private void handleWidgetVersion(Node n, WidgetElement widget) throws Exception
	{
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			widget.setWidgetVersion(nl.item(i).getNodeValue());
		}
	}

	/**
	 * Stores the text that loadWidget splits on "." for the required-version check.
	 */
	private void handleTalviTorVersion(Node n, WidgetElement widget) throws Exception
	{
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			widget.setTalviTorVersion(nl.item(i).getNodeValue());
		}
	}

	/**
	 * Attributes are applied first and child elements second, both through setMenuAttribute; only
	 * "title" and "script" have an effect.
	 */
	private void handleMenu(Node n, WidgetElement widget) throws Exception
	{
		WidgetMenuElement wme = new WidgetMenuElement(widget);

		// Retrieve the node attributes
		NamedNodeMap nnm = n.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++)
		{
			Node attr = nnm.item(i);
			String attrName = attr.getNodeName();
			setMenuAttribute(wme, attrName, attr.getNodeValue());
		}

		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Name = n2.getNodeName();
			if (n2.getFirstChild() != null)
			{
				setMenuAttribute(wme, n2Name, n2.getFirstChild().getNodeValue());
			}
		}

		widget.addMenu(wme);
	}

	private void setMenuAttribute(WidgetMenuElement wme, String attrName, String attrValue)
	{
		// Based on the attrName/attrValue, set the appropriate property
		if (attrName.equals("title"))
		{
			wme.setTitle(attrValue);
		}
		else if (attrName.equals("script"))
		{
			wme.setScript(attrValue);
		}
	}

	/**
	 * Builds the widget's window inside an entered script Context, which is exited at the end.
	 * Numeric attributes go through Integer.parseInt, so a bad value throws up to loadWidget and
	 * drops the widget.
	 */
	private void handleWindow(Node n, WidgetElement widget) throws Exception
	{
		Context.enter(Context.getCurrentContext());

		WindowElementJS windowJS = new WindowElementJS(widget, "Window");

		// Retrieve the node attributes
		NamedNodeMap nnm = n.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++)
		{
			Node attr = nnm.item(i);
			String attrName = attr.getNodeName();
			setWindowAttribute(windowJS, attrName, attr.getNodeValue());
		}

		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Name = n2.getNodeName();
			if (n2.getFirstChild() != null)
			{
				setWindowAttribute(windowJS, n2Name, n2.getFirstChild().getNodeValue());
			}
		}

		widget.setWindowJS(windowJS);

		Context.exit();
	}

	/**
	 * Only the exact text "true" makes the window visible; any other value, including "TRUE",
	 * hides it.
	 */
	private void setWindowAttribute(WindowElementJS windowJS, String attrName, String attrValue)
	{
		// Based on the attrName/attrValue, set the appropriate property
		if (attrName.equals("height"))
		{
			windowJS.setHeight(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("name"))
		{
			windowJS.setName(attrValue);
		}
		else if (attrName.equals("opacity"))
		{
			windowJS.setOpacity(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("visible"))
		{
			if (attrValue.equals("true"))
			{
				windowJS.setVisible(true);
			}
			else
			{
				windowJS.setVisible(false);
			}
		}
		else if (attrName.equals("width"))
		{
			windowJS.setWidth(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("x"))
		{
			windowJS.setX(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("y"))
		{
			windowJS.setY(Integer.parseInt(attrValue));
		}
	}

	/**
	 * The finished action is registered on the widget under its type, so two actions of the same
	 * type share one key in the widget.
	 */
	private void handleAction(Node n, WidgetElement widget) throws Exception
	{
		ActionElement action = new ActionElement();

		// Retrieve the node attributes
		NamedNodeMap nnm = n.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++)
		{
			Node attr = nnm.item(i);
			String attrName = attr.getNodeName();
			setActionAttribute(action, attrName, attr.getNodeValue());
		}

		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Name = n2.getNodeName();
			if (n2.getFirstChild() != null)
			{
				setActionAttribute(action, n2Name, n2.getFirstChild().getNodeValue());
			}
		}

		widget.addAction(action.getType(), action);
	}

	/**
	 * Both "type" and "trigger" set the action type, so either spelling routes the action to the
	 * same key; the interval is parsed as a float, for example "0.5".
	 */
	private void setActionAttribute(ActionElement action, String attrName, String attrValue)
	{
		if (attrName.equals("type"))
		{
			action.setType(attrValue);
		}
		else if (attrName.equals("file"))
		{
			action.setFile(attrValue);
		}
		else if (attrName.equals("interval"))
		{
			action.setInterval(Float.parseFloat(attrValue));
		}
		else if (attrName.equals("script"))
		{
			// Trimmed so the whitespace and line breaks around script text inside the element are
			// dropped.
			action.setScript(attrValue.trim());
		}
		else if (attrName.equals("trigger"))
		{
			action.setType(attrValue);
		}
	}

	/**
	 * Collects every "image" attribute or child element into the widget's About element; other
	 * names are ignored.
	 */
	private void handleAbout(Node n, WidgetElement widget) throws Exception
	{
		AboutElement ae = new AboutElement(widget);

		// Retrieve the node attributes
		NamedNodeMap nnm = n.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++)
		{
			Node attr = nnm.item(i);
			String attrName = attr.getNodeName();
			setAboutAttribute(ae, attrName, attr.getNodeValue());
		}

		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Name = n2.getNodeName();
			if (n2.getFirstChild() != null)
			{
				setAboutAttribute(ae, n2Name, n2.getFirstChild().getNodeValue());
			}
		}

		widget.setAboutElement(ae);
	}

	private void setAboutAttribute(AboutElement ae, String attrName, String attrValue)
	{
		if (attrName.equals("image"))
		{
			ae.addImage(attrValue);
		}
	}

	/**
	 * The sound object is bound in the widget's script scope under its "name", so scripts can
	 * refer to it by that name, and is also added to the widget's audioObjects.
	 */
	private void handleSound(Node n, WidgetElement widget) throws Exception
	{
		Context.enter(Context.getCurrentContext());

		SoundElementJS soundJS = new SoundElementJS(widget);

		// Retrieve the node attributes
		NamedNodeMap nnm = n.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++)
		{
			Node attr = nnm.item(i);
			String attrName = attr.getNodeName();
			setSoundAttribute(soundJS, attrName, attr.getNodeValue());
		}

		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Name = n2.getNodeName();
			if (n2.getFirstChild() != null)
			{
				setSoundAttribute(soundJS, n2Name, n2.getFirstChild().getNodeValue());
			}
		}

		widget.getScope().put(soundJS.getName(), widget.getScope(), soundJS);
		widget.audioObjects.add(soundJS);

		Context.exit();
	}

	private void setSoundAttribute(SoundElementJS soundJS, String attrName, String attrValue)
	{
		// Based on the attrName/attrValue, set the appropriate property
		if (attrName.equals("data"))
		{
			soundJS.setData(attrValue);
		}
		else if (attrName.equals("name"))
		{
			soundJS.setName(attrValue);
		}
	}

	/**
	 * Attributes are applied with a null node; child elements pass their own node, which
	 * buildAction needs to read an event handler's sub-elements. An unnamed image gets a generated
	 * name so it can still be bound in the scope.
	 */
	private void handleImage(Node n, WidgetElement widget) throws Exception
	{
		Context.enter(Context.getCurrentContext());

		ImgElementJS imgJS = new ImgElementJS(widget, "Image");

		// Retrieve the node attributes
		NamedNodeMap nnm = n.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++)
		{
			Node attr = nnm.item(i);
			String attrName = attr.getNodeName();
			setImageAttribute(imgJS, attrName, attr.getNodeValue(), null);
		}

		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Name = n2.getNodeName();
			if (n2.getFirstChild() != null)
			{
				setImageAttribute(imgJS, n2Name, n2.getFirstChild().getNodeValue(), n2);
			}
		}

		// Assign a generated name to an unnamed element
		if (imgJS.getName() == null || imgJS.getName().length() == 0)
		{
			debugFrame.addText("SYSTEM:Error:Image element is not named");
			// The generated name is "Unknown_" followed by the current time in milliseconds.
			imgJS.setName("Unknown_" + System.currentTimeMillis());
		}
		widget.getScope().put(imgJS.getName(), widget.getScope(), imgJS);
		// Bound in the scope by name for scripts and also appended to uiObjects.
		widget.uiObjects.add(imgJS);

		Context.exit();
	}

	/**
	 * Dispatches on the attribute or element name. Size, position and opacity are parsed as int
	 * and rotation as double; the on* names become actions built by buildAction from the child
	 * element n.
	 */
	private void setImageAttribute(ImgElementJS imgJS, String attrName, String attrValue, Node n)
	{
		// Based on the attrName/attrValue, set the appropriate property
		if (attrName.equals("alignment"))
		{
			imgJS.setAlignment(attrValue);
		}
		else if (attrName.equals("cursor"))
		{
			imgJS.setCursor(attrValue);
		}
		else if (attrName.equals("height"))
		{
			imgJS.setHeight(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("name"))
		{
			imgJS.setName(attrValue);
		}
		else if (attrName.equals("opacity"))
		{
			imgJS.setOpacity(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("owner"))
		{
			imgJS.setOwner(attrValue);
		}
		else if (attrName.equals("rotation"))
		{
			imgJS.setRotation(Double.parseDouble(attrValue));
		}
		else if (attrName.equals("source"))
		{
			imgJS.setSource(attrValue);
		}
		else if (attrName.equals("tooltip"))
		{
			imgJS.setTooltip(attrValue);
		}
		else if (attrName.equals("visible"))
		{
			if (attrValue.equals("true"))
			{
				imgJS.setVisible(true);
			}
			else
			{
				imgJS.setVisible(false);
			}
		}
		else if (attrName.equals("width"))
		{
			imgJS.setWidth(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("x"))
		{
			imgJS.setX(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("y"))
		{
			imgJS.setY(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("onMouseUp"))
		{
			imgJS.addAction("onMouseUp", buildAction("onMouseUp", n));
		}
		else if (attrName.equals("onMouseDown"))
		{
			imgJS.addAction("onMouseDown", buildAction("onMouseDown", n));
		}
		else if (attrName.equals("onMouseEnter"))
		{
			imgJS.addAction("onMouseEnter", buildAction("onMouseEnter", n));
		}
		else if (attrName.equals("onMouseExit"))
		{
			imgJS.addAction("onMouseExit", buildAction("onMouseExit", n));
		}
		else if (attrName.equals("onTimer"))
		{
			imgJS.addAction("onTimer", buildAction("onTimer", n));
		}
		else if (attrName.equals("onDragDrop"))
		{
			imgJS.addAction("onDragDrop", buildAction("onDragDrop", n));
		}
		else if (attrName.equals("onDragEnter"))
		{
			imgJS.addAction("onDragEnter", buildAction("onDragEnter", n));
		}
		else if (attrName.equals("onDragExit"))
		{
			imgJS.addAction("onDragExit", buildAction("onDragExit", n));
		}
		else if (attrName.equals("onKeyDown"))
		{
			imgJS.addAction("onKeyDown", buildAction("onKeyDown", n));
		}
		else if (attrName.equals("onKeyUp"))
		{
			imgJS.addAction("onKeyUp", buildAction("onKeyUp", n));
		}
		else if (attrName.equals("onKeyPress"))
		{
			imgJS.addAction("onKeyPress", buildAction("onKeyPress", n));
		}
	}

	/**
	 * Follows the same pattern as handleImage, with scroller attributes, a generated name when
	 * none is given, and registration in both the scope and uiObjects.
	 */
	private void handleScroller(Node n, WidgetElement widget) throws Exception
	{
		Context.enter(Context.getCurrentContext());

		ScrollElementJS scrollJS = new ScrollElementJS(widget, "Scroller");

		// Retrieve the node attributes
		NamedNodeMap nnm = n.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++)
		{
			Node attr = nnm.item(i);
			String attrName = attr.getNodeName();
			setScrollAttribute(scrollJS, attrName, attr.getNodeValue(), null);
		}

		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Name = n2.getNodeName();
			if (n2.getFirstChild() != null)
			{
				setScrollAttribute(scrollJS, n2Name, n2.getFirstChild().getNodeValue(), n2);
			}
		}

		// Assign a generated name to an unnamed element
		if (scrollJS.getName() == null || scrollJS.getName().length() == 0)
		{
			debugFrame.addText("SYSTEM:Error:Scroller element is not named");
			scrollJS.setName("Unknown_" + System.currentTimeMillis());
		}
		widget.getScope().put(scrollJS.getName(), widget.getScope(), scrollJS);
		widget.uiObjects.add(scrollJS);

		Context.exit();
	}

	/**
	 * Besides the shared geometry and event names, it parses the virtual size (vWidth, vHeight)
	 * and the scroller positions (hScroller, vScroller) as ints and passes the scrolling mode
	 * through as text.
	 */
	private void setScrollAttribute(ScrollElementJS scrollJS, String attrName, String attrValue, Node n)
	{
		// Based on the attrName/attrValue, set the appropriate property
		if (attrName.equals("bgColor"))
		{
			scrollJS.setBgColor(attrValue);
		}
		else if (attrName.equals("bgOpacity"))
		{
			scrollJS.setBgOpacity(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("cursor"))
		{
			scrollJS.setCursor(attrValue);
		}
		else if (attrName.equals("height"))
		{
			scrollJS.setHeight(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("hScroller"))
		{
			scrollJS.setHScroller(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("name"))
		{
			scrollJS.setName(attrValue);
		}
		else if (attrName.equals("scrolling"))
		{
			scrollJS.setScrolling(attrValue);
		}
		else if (attrName.equals("scrollSpeed"))
		{
			scrollJS.setScrollSpeed(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("tooltip"))
		{
			scrollJS.setTooltip(attrValue);
		}
		else if (attrName.equals("visible"))
		{
			if (attrValue.equals("true"))
			{
				scrollJS.setVisible(true);
			}
			else
			{
				scrollJS.setVisible(false);
			}
		}
		else if (attrName.equals("vHeight"))
		{
			scrollJS.setVHeight(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("vScroller"))
		{
			scrollJS.setVScroller(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("vWidth"))
		{
			scrollJS.setVWidth(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("width"))
		{
			scrollJS.setWidth(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("x"))
		{
			scrollJS.setX(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("y"))
		{
			scrollJS.setY(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("onMouseUp"))
		{
			scrollJS.addAction("onMouseUp", buildAction("onMouseUp", n));
		}
		else if (attrName.equals("onMouseDown"))
		{
			scrollJS.addAction("onMouseDown", buildAction("onMouseDown", n));
		}
		else if (attrName.equals("onMouseEnter"))
		{
			scrollJS.addAction("onMouseEnter", buildAction("onMouseEnter", n));
		}
		else if (attrName.equals("onMouseExit"))
		{
			scrollJS.addAction("onMouseExit", buildAction("onMouseExit", n));
		}
		else if (attrName.equals("onTimer"))
		{
			scrollJS.addAction("onTimer", buildAction("onTimer", n));
		}
		else if (attrName.equals("onDragDrop"))
		{
			scrollJS.addAction("onDragDrop", buildAction("onDragDrop", n));
		}
		else if (attrName.equals("onDragEnter"))
		{
			scrollJS.addAction("onDragEnter", buildAction("onDragEnter", n));
		}
		else if (attrName.equals("onDragExit"))
		{
			scrollJS.addAction("onDragExit", buildAction("onDragExit", n));
		}
		else if (attrName.equals("onKeyDown"))
		{
			scrollJS.addAction("onKeyDown", buildAction("onKeyDown", n));
		}
		else if (attrName.equals("onKeyUp"))
		{
			scrollJS.addAction("onKeyUp", buildAction("onKeyUp", n));
		}
		else if (attrName.equals("onKeyPress"))
		{
			scrollJS.addAction("onKeyPress", buildAction("onKeyPress", n));
		}
	}

	/**
	 * Builds a text field the same way as handleImage. Its <string> and <data> children arrive
	 * here with their raw text, because loadWidget wrapped those tags in CDATA.
	 */
	private void handleText(Node n, WidgetElement widget) throws Exception
	{
		Context.enter(Context.getCurrentContext());

		TextFieldElementJS tfJS = new TextFieldElementJS(widget, "Text");

		// Retrieve the node attributes
		NamedNodeMap nnm = n.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++)
		{
			Node attr = nnm.item(i);
			String attrName = attr.getNodeName();
			setTextAttribute(tfJS, attrName, attr.getNodeValue(), null);
		}

		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Name = n2.getNodeName();
			if (n2.getFirstChild() != null)
			{
				setTextAttribute(tfJS, n2Name, n2.getFirstChild().getNodeValue(), n2);
			}
		}

		// Assign a generated name to an unnamed element
		if (tfJS.getName() == null || tfJS.getName().length() == 0)
		{
			debugFrame.addText("SYSTEM:Error:Text element is not named");
			tfJS.setName("Unknown_" + System.currentTimeMillis());
		}
		widget.getScope().put(tfJS.getName(), widget.getScope(), tfJS);
		widget.uiObjects.add(tfJS);

		Context.exit();
	}

	/**
	 * "data" and "string" both set the displayed text; colors, font and style are passed through
	 * as text, and size, opacity and scrollSpeed are parsed as int.
	 */
	private void setTextAttribute(TextFieldElementJS tfJS, String attrName, String attrValue, Node n)
	{
		// Based on the attrName/attrValue, set the appropriate property
		if (attrName.equals("alignment"))
		{
			tfJS.setAlignment(attrValue);
		}
		else if (attrName.equals("bgColor"))
		{
			tfJS.setBgColor(attrValue);
		}
		else if (attrName.equals("bgOpacity"))
		{
			tfJS.setBgOpacity(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("color"))
		{
			tfJS.setColor(attrValue);
		}
		else if (attrName.equals("cursor"))
		{
			tfJS.setCursor(attrValue);
		}
		else if (attrName.equals("data"))
		{
			tfJS.setData(attrValue);
		}
		else if (attrName.equals("font"))
		{
			tfJS.setFont(attrValue);
		}
		else if (attrName.equals("height"))
		{
			tfJS.setHeight(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("name"))
		{
			tfJS.setName(attrValue);
		}
		else if (attrName.equals("opacity"))
		{
			tfJS.setOpacity(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("owner"))
		{
			tfJS.setOwner(attrValue);
		}
		else if (attrName.equals("rotation"))
		{
			tfJS.setRotation(Double.parseDouble(attrValue));
		}
		else if (attrName.equals("scrolling"))
		{
			tfJS.setScrolling(attrValue);
		}
		else if (attrName.equals("scrollSpeed"))
		{
			tfJS.setScrollSpeed(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("size"))
		{
			tfJS.setSize(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("string"))
		{
			tfJS.setData(attrValue);
		}
		else if (attrName.equals("style"))
		{
			tfJS.setStyle(attrValue);
		}
		else if (attrName.equals("tooltip"))
		{
			tfJS.setTooltip(attrValue);
		}
		else if (attrName.equals("visible"))
		{
			if (attrValue.equals("true"))
			{
				tfJS.setVisible(true);
			}
			else
			{
				tfJS.setVisible(false);
			}
		}
		else if (attrName.equals("width"))
		{
			tfJS.setWidth(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("x"))
		{
			tfJS.setX(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("y"))
		{
			tfJS.setY(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("onMouseUp"))
		{
			tfJS.addAction("onMouseUp", buildAction("onMouseUp", n));
		}
		else if (attrName.equals("onMouseDown"))
		{
			tfJS.addAction("onMouseDown", buildAction("onMouseDown", n));
		}
		else if (attrName.equals("onMouseEnter"))
		{
			tfJS.addAction("onMouseEnter", buildAction("onMouseEnter", n));
		}
		else if (attrName.equals("onMouseExit"))
		{
			tfJS.addAction("onMouseExit", buildAction("onMouseExit", n));
		}
		else if (attrName.equals("onTimer"))
		{
			tfJS.addAction("onTimer", buildAction("onTimer", n));
		}
		else if (attrName.equals("onDragDrop"))
		{
			tfJS.addAction("onDragDrop", buildAction("onDragDrop", n));
		}
		else if (attrName.equals("onDragEnter"))
		{
			tfJS.addAction("onDragEnter", buildAction("onDragEnter", n));
		}
		else if (attrName.equals("onDragExit"))
		{
			tfJS.addAction("onDragExit", buildAction("onDragExit", n));
		}
		else if (attrName.equals("onDragExit"))
		{
			tfJS.addAction("onDragExit", buildAction("onDragExit", n));
		}
		else if (attrName.equals("onKeyDown"))
		{
			tfJS.addAction("onKeyDown", buildAction("onKeyDown", n));
		}
		else if (attrName.equals("onKeyUp"))
		{
			tfJS.addAction("onKeyUp", buildAction("onKeyUp", n));
		}
		else if (attrName.equals("onKeyPress"))
		{
			tfJS.addAction("onKeyPress", buildAction("onKeyPress", n));
		}
	}

	/**
	 * Follows the same pattern as handleText, with a TextAreaElementJS and the name "TextArea"
	 * used in its error message.
	 */
	private void handleTextArea(Node n, WidgetElement widget) throws Exception
	{
		Context.enter(Context.getCurrentContext());

		TextAreaElementJS tfJS = new TextAreaElementJS(widget, "TextArea");

		// Retrieve the node attributes
		NamedNodeMap nnm = n.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++)
		{
			Node attr = nnm.item(i);
			String attrName = attr.getNodeName();
			setTextAreaAttribute(tfJS, attrName, attr.getNodeValue(), null);
		}

		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Name = n2.getNodeName();
			if (n2.getFirstChild() != null)
			{
				setTextAreaAttribute(tfJS, n2Name, n2.getFirstChild().getNodeValue(), n2);
			}
		}

		// Assign a generated name to an unnamed element
		if (tfJS.getName() == null || tfJS.getName().length() == 0)
		{
			debugFrame.addText("SYSTEM:Error:TextArea element is not named");
			tfJS.setName("Unknown_" + System.currentTimeMillis());
		}
		widget.getScope().put(tfJS.getName(), widget.getScope(), tfJS);
		widget.uiObjects.add(tfJS);

		Context.exit();
	}

	/**
	 * Adds three flags over the text-field names, hScrollbar, vScrollbar and editable, each true
	 * only for the exact text "true".
	 */
	private void setTextAreaAttribute(TextAreaElementJS tfJS, String attrName, String attrValue, Node n)
	{
		// Based on the attrName/attrValue, set the appropriate property
		if (attrName.equals("alignment"))
		{
			tfJS.setAlignment(attrValue);
		}
		else if (attrName.equals("bgColor"))
		{
			tfJS.setBgColor(attrValue);
		}
		else if (attrName.equals("bgOpacity"))
		{
			tfJS.setBgOpacity(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("color"))
		{
			tfJS.setColor(attrValue);
		}
		else if (attrName.equals("cursor"))
		{
			tfJS.setCursor(attrValue);
		}
		else if (attrName.equals("data"))
		{
			tfJS.setData(attrValue);
		}
		else if (attrName.equals("font"))
		{
			tfJS.setFont(attrValue);
		}
		else if (attrName.equals("height"))
		{
			tfJS.setHeight(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("name"))
		{
			tfJS.setName(attrValue);
		}
		else if (attrName.equals("opacity"))
		{
			tfJS.setOpacity(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("owner"))
		{
			tfJS.setOwner(attrValue);
		}
		else if (attrName.equals("size"))
		{
			tfJS.setSize(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("string"))
		{
			tfJS.setData(attrValue);
		}
		else if (attrName.equals("style"))
		{
			tfJS.setStyle(attrValue);
		}
		else if (attrName.equals("tooltip"))
		{
			tfJS.setTooltip(attrValue);
		}
		else if (attrName.equals("visible"))
		{
			if (attrValue.equals("true"))
			{
				tfJS.setVisible(true);
			}
			else
			{
				tfJS.setVisible(false);
			}
		}
		else if (attrName.equals("width"))
		{
			tfJS.setWidth(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("x"))
		{
			tfJS.setX(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("y"))
		{
			tfJS.setY(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("hScrollbar"))
		{
			if (attrValue.equals("true"))
			{
				tfJS.setHScrollbar(true);
			}
			else
			{
				tfJS.setHScrollbar(false);
			}
		}
		else if (attrName.equals("vScrollbar"))
		{
			if (attrValue.equals("true"))
			{
				tfJS.setVScrollbar(true);
			}
			else
			{
				tfJS.setVScrollbar(false);
			}
		}
		else if (attrName.equals("editable"))
		{
			if (attrValue.equals("true"))
			{
				tfJS.setEditable(true);
			}
			else
			{
				tfJS.setEditable(false);
			}
		}
		else if (attrName.equals("onMouseUp"))
		{
			tfJS.addAction("onMouseUp", buildAction("onMouseUp", n));
		}
		else if (attrName.equals("onMouseDown"))
		{
			tfJS.addAction("onMouseDown", buildAction("onMouseDown", n));
		}
		else if (attrName.equals("onMouseEnter"))
		{
			tfJS.addAction("onMouseEnter", buildAction("onMouseEnter", n));
		}
		else if (attrName.equals("onMouseExit"))
		{
			tfJS.addAction("onMouseExit", buildAction("onMouseExit", n));
		}
		else if (attrName.equals("onTimer"))
		{
			tfJS.addAction("onTimer", buildAction("onTimer", n));
		}
		else if (attrName.equals("onDragDrop"))
		{
			tfJS.addAction("onDragDrop", buildAction("onDragDrop", n));
		}
		else if (attrName.equals("onDragEnter"))
		{
			tfJS.addAction("onDragEnter", buildAction("onDragEnter", n));
		}
		else if (attrName.equals("onDragExit"))
		{
			tfJS.addAction("onDragExit", buildAction("onDragExit", n));
		}
		else if (attrName.equals("onDragExit"))
		{
			tfJS.addAction("onDragExit", buildAction("onDragExit", n));
		}
		else if (attrName.equals("onKeyDown"))
		{
			tfJS.addAction("onKeyDown", buildAction("onKeyDown", n));
		}
		else if (attrName.equals("onKeyUp"))
		{
			tfJS.addAction("onKeyUp", buildAction("onKeyUp", n));
		}
		else if (attrName.equals("onKeyPress"))
		{
			tfJS.addAction("onKeyPress", buildAction("onKeyPress", n));
		}
	}

	/**
	 * Reads the type, file, interval and script sub-elements of an event element. For
	 * <onTimer><interval>1.5</interval><script> tick() </script></onTimer> the action is named
	 * "onTimer", with interval 1.5 and script "tick()".
	 */
	private ActionElement buildAction(String aeName, Node n)
	{
		ActionElement ae = new ActionElement();

		ae.setName(aeName);

		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Name = n2.getNodeName();
			if (n2Name.equals("type"))
			{
				ae.setType(n2.getFirstChild().getNodeValue());
			}
			else if (n2Name.equals("file"))
			{
				ae.setFile(n2.getFirstChild().getNodeValue());
			}
			else if (n2Name.equals("interval"))
			{
				ae.setInterval(Float.parseFloat(n2.getFirstChild().getNodeValue()));
			}
			else if (n2Name.equals("script"))
			{
				ae.setScript(n2.getFirstChild().getNodeValue().trim());
			}
		}

		return ae;
	}

	/**
	 * option, tickLabel and extension use add* setters, so repeated children build lists; the
	 * other names set single values. The finished preference is stored in the script scope through
	 * the widget's preferences object, and its name is added to the widget's preference list.
	 */
	private void handlePreference(Node n, WidgetElement widget) throws Exception
	{
		Context.enter(Context.getCurrentContext());

		PreferencesJS prefJS = new PreferencesJS("preferences");

		// Retrieve the node attributes
		NamedNodeMap nnm = n.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++)
		{
			Node attr = nnm.item(i);
			String attrName = attr.getNodeName();
			setPreferenceAttribute(prefJS, attrName, attr.getNodeValue());
		}

		// Retrieve the child nodes
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n2 = nl.item(i);
			String n2Name = n2.getNodeName();
			if (n2.getFirstChild() != null)
			{
				setPreferenceAttribute(prefJS, n2Name, n2.getFirstChild().getNodeValue());
			}
		}

		widget.getScope().put(prefJS.getName(), widget.getPreferences(), prefJS);
		widget.getPreferenceObjects().add(prefJS.getName());

		Context.exit();
	}

	private void setPreferenceAttribute(PreferencesJS prefJS, String attrName, String attrValue)
	{
		// Based on the attrName/attrValue, set the appropriate property
		if (attrName.equals("name"))
		{
			prefJS.setName(attrValue);
		}
		else if (attrName.equals("title"))
		{
			prefJS.setTitle(attrValue);
		}
		else if (attrName.equals("description"))
		{
			prefJS.setDescription(attrValue);
		}
		else if (attrName.equals("defaultValue"))
		{
			prefJS.setDefaultValue(attrValue);
		}
		else if (attrName.equals("maxLength"))
		{
			prefJS.setMaxLength(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("minLength"))
		{
			prefJS.setMinLength(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("validator"))
		{
			prefJS.setValidator(attrValue);
		}
		else if (attrName.equals("validatorMessage"))
		{
			prefJS.setValidatorMessage(attrValue);
		}
		else if (attrName.equals("type"))
		{
			prefJS.setType(attrValue);
		}
		else if (attrName.equals("lines"))
		{
			prefJS.setLines(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("option"))
		{
			prefJS.addOption(attrValue);
		}
		else if (attrName.equals("tickLabel"))
		{
			prefJS.addTickLabel(attrValue);
		}
		else if (attrName.equals("ticks"))
		{
			prefJS.setTicks(Integer.parseInt(attrValue));
		}
		else if (attrName.equals("style"))
		{
			prefJS.setStyle(attrValue);
		}
		else if (attrName.equals("select"))
		{
			prefJS.setSelect(attrValue);
		}
		else if (attrName.equals("kind"))
		{
			prefJS.setKind(attrValue);
		}
		else if (attrName.equals("directory"))
		{
			prefJS.setDirectory(attrValue);
		}
		else if (attrName.equals("extension"))
		{
			prefJS.addExtension(attrValue);
		}
		else if (attrName.equals("file"))
		{
			prefJS.setFile(attrValue);
		}
		else if (attrName.equals("notSaved"))
		{
			if (attrValue.equals("true"))
			{
				prefJS.setNotSaved(true);
			}
			else
			{
				prefJS.setNotSaved(false);
			}
		}
		else if (attrName.equals("visible"))
		{
			if (attrValue.equals("true"))
			{
				prefJS.setVisible(true);
			}
			else
			{
				prefJS.setVisible(false);
			}
		}
	}

	/**
	 * Fires onUnload while the widget and its UI are still alive, then disposes the window and
	 * removes the widget's objects. For a name that is not running, only the config entry and the
	 * menu check are updated: "0" is stored and the check is cleared.
	 */
	public void closeWidget(String widgetName)
	{
		WidgetElement widget = (WidgetElement) loadedWidgets.get(widgetName);
		if (widget != null)
		{
			widget.triggerEvent("onUnload");

			if (widget != null)
			{
				if (widget.getUIComponent() != null)
				{
					widget.getUIComponent().dispose();
				}
			}
			widget.removeAllObjects();
		}

		loadedWidgets.remove(widgetName);
		try
		{
			String encodedWidgetName = URLEncoder.encode(widgetName, "UTF-8");
			config.put(encodedWidgetName, "0");
		}
		catch (Exception ex)
		{
		}

		JCheckBoxMenuItem jcbmi = (JCheckBoxMenuItem) widgetMenuItems.get(widgetName);
		if (jcbmi != null)
		{
			jcbmi.setSelected(false);
		}
	}

	/**
	 * Both coordinates are relative to the dialog. A press at (10, 10) and a release at (30, 5)
	 * move it by (20, -5); the move happens only on release.
	 */
	private void dragWindow(int x, int y)
	{
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		int deltaX = x - dragStartX;
		int deltaY = y - dragStartY;

		if (deltaX != 0 || deltaY != 0)
		{
			setLocation(getX() + deltaX, getY() + deltaY);
		}
	}

	/**
	 * Mirrors the "Close" menu action: config is saved first, every widget is closed, the tray
	 * icon is removed, and then the dialog is disposed and the process exits.
	 */
	public void windowClosing(WindowEvent e)
	{
		saveConfig();

		Enumeration enumeration = loadedWidgets.keys();
		while (enumeration.hasMoreElements())
		{
			closeWidget((String) enumeration.nextElement());
		}

		if (indicator != null)
		{
			indicator.hide();
			indicator.removeDesktopIndicatorListener(this);
		}
		dispose();
		System.exit(0);
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)
	{
	}

	/**
	 * On Mac OS X the button comes only from the Control key: a plain click counts as button 1 and
	 * a Control-click as button 3. A button-3 release toggles the menu; any other release ends a
	 * drag.
	 */
	public void mouseReleased(MouseEvent e)
	{
		int button = e.getButton();

		if (osName.equals("Mac OS X"))
		{
			// Treat a control-click as the right button
			if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0)
			{
				// Without Control even a physical right click counts as a left click here, so it
				// moves the icon instead of opening the menu.
				button = MouseEvent.BUTTON1;
			}
			else
			{
				button = MouseEvent.BUTTON3;
			}
		}

		if (button != MouseEvent.BUTTON3)
		{
			dragging = false;
			dragWindow(e.getX(), e.getY());
		}
		else
		{
			if (popupMenu.isVisible())
			{
				popupMenu.setVisible(false);
			}
			else
			{
				showMenu();
			}
		}
	}

	/**
	 * Records the drag start for every button and shows a hand cursor, which dragWindow resets to
	 * the default on release.
	 */
	public void mousePressed(MouseEvent e)
	{
		dragging = true;
		dragStartX = e.getX();
		dragStartY = e.getY();
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	/**
	 * Reads license.ini entry "1" (the encrypted license) and entry "2" (the serialized key), both
	 * MIME Base64, and decrypts the license with DES into a Properties object. A wrong product or
	 * a major version below 1 ends the process. When "countdown" is positive, the expiry time in
	 * milliseconds is read from, or first written to, the file at appDataDir, and "days" is stored
	 * in the license.
	 */
	private void checkLicense()
	{
		String licenseFile = appDataDir;

		// Check for Java 1.4.x
		try
		{
			// "1.4.2" gives 1.4 and passes; "1.3.1" gives 1.3 and exits with -1.
			float fVersion = Float.parseFloat(javaVersion.substring(0, 3));

			System.out.println("Found java version:" + fVersion);
			if (fVersion < 1.4f)
			{
				System.out.println("SYSTEM:Error:Incorrect Java version.  Upgrade to 1.4 or greater");
				System.exit(-1);
			}

			Properties licenseDef = new Properties();
			licenseDef.load(new FileInputStream("license.ini"));
			File f = new File(licenseFile);

			String licenseValue = licenseDef.getProperty("1");
			String keyValue = licenseDef.getProperty("2");

			Cipher dcipher = Cipher.getInstance("DES");

			boolean licenseFileFound = f.exists();

			// The MIME decoder skips line separators, so Base64 values that are wrapped across
			// lines still decode.
			Base64.Decoder d = Base64.getMimeDecoder();

			// De-serialize the SecretKey object
			dcipher.init(Cipher.DECRYPT_MODE, (SecretKey) deserialize(d.decode(keyValue)));

			// Cleared before the checks below, each of which can only set it.
			licenseInvalid = false;

			// De-serialize the license object
			license = (Properties) deserialize(dcipher.doFinal(d.decode(licenseValue)));

			// A missing "product" property counts as invalid, the same as a different name.
			String product = getProduct();
			if (product == null || !product.equals("TalviTor"))
			{
				licenseInvalid = true;
			}

			if (getVersionMajor() < 1)
			{
				licenseInvalid = true;
			}
			// Check for an evaluation copy and verify the number of
			// days left before expiration
			long countDown = getCountdown();

			// A positive countdown is the number of evaluation days; zero or less skips the file
			// handling entirely.
			if (countDown > 0)
			{
				if (licenseFileFound)
				{
					// Get the file date and calculate the number of days
					// left before expiration
					BufferedReader br = new BufferedReader(new FileReader(licenseFile));
					// The file holds a single line with the expiry time in epoch milliseconds, as
					// written by the branch below.
					String line = br.readLine();
					long futureDate = Long.parseLong(line);
					// Integer division truncates, so an expiry 10.5 days ahead shows 10, and an
					// expiry already passed gives zero or a negative count.
					long numDays = (futureDate - System.currentTimeMillis()) / (1000 * 60 * 60 * 24);
					license.setProperty("days", "" + numDays);

					if (System.currentTimeMillis() > Long.parseLong(line))
					{
						// License rights have expired
						AboutElement ae = new AboutElement(null);
						// An expired evaluation only opens the About frame with its last flag set
						// to true; this method does not exit in that case.
						new AboutFrame(null, ae, true);
					}
				}
				else
				{
					// With a countdown of 30 the expiry is now plus 30 x 86,400,000 =
					// 2,592,000,000 ms; countDown is a long, so the product does not overflow int.
					long futureDate = System.currentTimeMillis() + (countDown * 1000 * 60 * 60 * 24);

					BufferedWriter writer = new BufferedWriter(new FileWriter(licenseFile));
					writer.write("" + futureDate);
					writer.close();

					// The current time is read again here, so if even one millisecond has passed
					// since the line above, 30 days minus 1 ms truncates to 29.
					long numDays = (futureDate - System.currentTimeMillis()) / (1000 * 60 * 60 * 24);
					license.setProperty("days", "" + numDays);
				}
			}

			// The exit is deferred until after the countdown file has been read or created.
			if (licenseInvalid)
			{
				System.exit(-1);
			}
		}
		catch (Exception ex)
		{
			// Any failure, such as a missing license.ini, a bad key, a padding error or a
			// non-numeric property, ends the process with -1.
			ex.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * Reads exactly one serialized object. Failures are rethrown as Error, which is not an
	 * Exception, so they pass checkLicense's catch and propagate out of the constructor.
	 */
	private static Object deserialize(byte[] buf)
	{
		Object result = null;
		try
		{
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buf));
			result = ois.readObject();
			ois.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new Error("ERROR:Shouldn't get an IOException here");
		}
		catch (ClassNotFoundException e2)
		{
			e2.printStackTrace();
			throw new Error("ERROR:Can't find a class in an object that we serialized");
		}
		return result;
	}

	private String getProduct()
	{
		return license.getProperty("product");
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the property is missing, which
	 * checkLicense's catch turns into an exit.
	 */
	private int getVersionMajor()
	{
		return Integer.parseInt(license.getProperty("versionMajor"));
	}

	/**
	 * Also called from buildMenu and startIndicator, which run after checkLicense has set the
	 * license; a missing property throws NumberFormatException.
	 */
	private long getCountdown()
	{
		return Long.parseLong(license.getProperty("countdown"));
	}

	/**
	 * Reads the "days" value that checkLicense sets only when the countdown is positive.
	 */
	private long getDaysRemaining()
	{
		return Long.parseLong(license.getProperty("days"));
	}

	/**
	 * Collects every non-overlapping match from start onward, then replaces them from last to
	 * first so earlier offsets stay valid; the array holds up to 1000 match positions. In
	 * "<a></a><a>" the pattern "<a>" matches at 0 and 7, and 7 is replaced first.
	 */
	public static String replace(String str, String pattern, String replace, int start)
	{
		int s = 0;
		int result[] = new int[1000];

		int count = 0;
		s = str.indexOf(pattern, start);
		if (s > -1)
		{
			int length = pattern.length();
			while (s != -1)
			{
				result[count++] = s;

				// The search resumes after the end of the current match, so "aaa" with pattern
				// "aa" yields one match at 0.
				s = str.indexOf(pattern, s + length);
			}

			StringBuffer sb = new StringBuffer(str);

			for (int idx = count - 1; idx >= 0; idx--)
			{
				sb.replace(result[idx], result[idx] + length, replace);
			}

			return sb.toString();
		}
		else
		{
			return str;
		}
	}

	/**
	 * Scheduled by the constructor every 60 seconds; each run only asks the JVM to collect
	 * garbage.
	 */
	class MyTimerTask extends TimerTask
	{
		public void run()
		{
			System.gc();
		}
	}

	/**
	 * Loads one widget off the calling thread, then makes sure a check box for it exists in the
	 * Widgets menu; autoLoad becomes loadWidget's checkLoadOnStartUp.
	 */
	class createWidgetThread extends Thread
	{
		private String widgetName;
		private TalviTor owner;
		private boolean autoLoad;

		/**
		 * widgetName may still end in ".zip"; run strips it for the menu label and loadWidget
		 * strips it again for the lookup.
		 */
		public createWidgetThread(TalviTor owner, String widgetName, boolean autoLoad)
		{
			this.owner = owner;
			this.widgetName = widgetName;
			this.autoLoad = autoLoad;
		}

		public void run()
		{
			String widgetNameRootLabel = widgetName;

			if (widgetNameRootLabel.endsWith(".zip"))
			{
				// Remove the .zip at the end of the file
				widgetNameRootLabel = widgetNameRootLabel.substring(0, widgetNameRootLabel.length() - 4);
			}

			// loadWidget returns null for a widget that is off or failed to load; a menu item is
			// still created for it below so the user can enable it.
			WidgetElement widget = loadWidget(widgetName, autoLoad);

			if (widget != null)
			{
				if (widget.getWindowJS() != null)
				{
					widget.getWindowJS().setTitle(widgetNameRootLabel);

					debugFrame.addText("Widget loaded: " + widgetName);
				}
			}

			// Add a check box menu item to the widgetMenu
			JCheckBoxMenuItem jmi = (JCheckBoxMenuItem) widgetMenuItems.get(widgetNameRootLabel);
			// An existing item, left from an earlier load or a menu re-enable, is reused and
			// ticked.
			if (jmi != null)
			{
				jmi.setSelected(true);
			}
			else
			{
				// Concurrent loader threads lock on the shared submenu while adding to the menu
				// and to widgetMenuItems.
				synchronized (widgetMenu)
				{
					jmi = new JCheckBoxMenuItem();
					jmi.setText(widgetNameRootLabel);

					if (widget != null)
					{
						jmi.setSelected(true);
					}

					// The ":" prefix sends clicks on this item to the widget branch of
					// actionPerformed, which strips it to get the name back.
					jmi.setActionCommand(":" + widgetNameRootLabel);
					jmi.addActionListener(owner);

					widgetMenu.add(jmi);
					widgetMenuItems.put(widgetNameRootLabel, jmi);
				}
			}
		}
	}
}
