/*
 * Shows one desktop widget as a frame: it builds Swing components from the widget element's UI
 * objects, builds a right-click menu, and turns mouse, key and focus input into named script
 * events on the element. The constructor builds the components and menus, then sizes and places
 * the frame from the element's window settings. A drag moves the frame only on mouse release, by
 * the offset from the press point. One static field tracks which frame has focus across all
 * instances, so each press can tell the previous frame that it lost focus.
 */
package com.talvitor.desktop.ui;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.core.TransparentFrame;
import com.talvitor.desktop.model.AboutElement;
import com.talvitor.desktop.model.ImgElementJS;
import com.talvitor.desktop.model.PreferencesJS;
import com.talvitor.desktop.model.ScrollElementJS;
import com.talvitor.desktop.model.TextAreaElementJS;
import com.talvitor.desktop.model.TextFieldElementJS;
import com.talvitor.desktop.model.WidgetElement;
import com.talvitor.desktop.model.WidgetMenuElement;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.mozilla.javascript.ScriptableObject;

public class WidgetFrame extends TransparentFrame
	implements MouseListener, MouseMotionListener, KeyListener, ActionListener, PopupMenuListener  {

	/**
	 * Shared by every WidgetFrame, so a press on one frame can fire onLoseFocus on whichever frame
	 * held focus before.
	 */
	private static WidgetFrame focusedFrame = null;
	private WidgetElement element;

	private JPopupMenu  popupMenu;
	private JLayeredPane layeredPane;
	
	private boolean dragging;
	/**
	 * Press point in frame coordinates. It is kept for the drag threshold and the move offset, and
	 * reset to 0 on each non-context release.
	 */
	private int pressX;
	private int pressY;
	private Cursor dragCursor;

	private int index;

	public WidgetFrame (WidgetElement element) {
		super (element);
		this.element = element;
		// Initialize variables
		dragging = false;

		layeredPane = getLayeredPane ();
		layeredPane.setBackground (new Color (128,128,128, 255));
		layeredPane.setDoubleBuffered (true);
		layeredPane.setSize (element.getWindowJS ().getWidth (), element.getWindowJS ().getHeight ());
		
		// The menu parts must run in this order, because each one appends to the popup.
		// buildPopupMenu creates the menu and adds About and Preferences, then the custom script
		// items follow, and Close comes last.
		buildObjectList ();
		buildPopupMenu ();
		buildCustomMenus ();
		addCloseMenuItem ();

		initComponents ();
		
		setSize (element.getWindowJS ().getWidth (), element.getWindowJS ().getHeight ());
		setLocation (element.getWindowJS ().getX (), element.getWindowJS ().getY ());
		setBackground (new Color (128,128,128,0));

		// Register ourselves as all the several listeners
		addMouseListener (this);
		addMouseMotionListener (this);
		addKeyListener (this);

		// Adjust visibility
		setVisible (element.getWindowJS ().getVisible ());
	}

	/**
     * This method builds the current list of TalviTor Objects for this widget.
     */	
	public void buildObjectList () {
		// Only an image at list position 0 becomes the drag cursor. If no image is there, the
		// standard move cursor is used instead.
		Image dragImage = null;
		Object currentObject;

		if (element != null && element.uiObjects != null) {
			for (int i = 0; i < element.uiObjects.size (); i ++) {

				currentObject = element.uiObjects.get (i);								

				if (currentObject instanceof ImgElementJS) {
					insertImageJS ((ImgElementJS)currentObject);
					if (i == 0) dragImage = ((ImgElementJS)currentObject).getImage (); 
				} else if (currentObject instanceof TextFieldElementJS) {
					insertTextJS ((TextFieldElementJS)currentObject);
				} else if (currentObject instanceof TextAreaElementJS) {
					insertTextAreaJS ((TextAreaElementJS)currentObject);
				} else if (currentObject instanceof ScrollElementJS) {
					insertScrollerJS ((ScrollElementJS)currentObject);
				}
				
			}
			if (dragImage!=null ) {
				// The hotspot is at the image's top-left corner (0,0).
				dragCursor = getToolkit ().createCustomCursor (dragImage, new Point (), "Dragger");
			} else {
				dragCursor = new Cursor(Cursor.MOVE_CURSOR);
			}
		}
	}

	public void insertImageJS (ImgElementJS element) {
		// A component with no owner goes straight onto the layered pane at position 0, the top of
		// the default layer, so later elements sit above earlier ones. An owned component is cast
		// to ScrollElementJS, and the owner's UI component is expected to already be a
		// WidgetScroller.
		WidgetImage image = new WidgetImage (this.element, element);
		ScrollElementJS parent = (ScrollElementJS)element.getOwner ();
		if (parent == null) {
			layeredPane.add (image, JLayeredPane.DEFAULT_LAYER, 0);
		} else {
			((WidgetScroller)parent.getUIComponent ()).addWidgetImage (image);
		}
	}
	
	public void insertTextJS (TextFieldElementJS text) {
		WidgetText widgetText = new WidgetText (this.element, text);
		ScrollElementJS parent = (ScrollElementJS)text.getOwner ();
		if (parent == null) {
			layeredPane.add (widgetText, JLayeredPane.DEFAULT_LAYER, 0);
		} else {
			((WidgetScroller)parent.getUIComponent ()).addWidgetText (widgetText);
		}
	}

	public void insertTextAreaJS (TextAreaElementJS text) {
		WidgetTextArea textArea = new WidgetTextArea (this.element, text);
		ScrollElementJS parent = (ScrollElementJS)text.getOwner ();
		if (parent == null) {		
			layeredPane.add (textArea, JLayeredPane.DEFAULT_LAYER, 0);
		} else {
			((WidgetScroller)parent.getUIComponent ()).addWidgetTextArea (textArea);
		}
	}
	
	/**
	 * Scrollers always go on the layered pane and are never nested; images and text placed in them
	 * arrive through the owner branch of the other insert methods.
	 */
	public void insertScrollerJS (ScrollElementJS element) {
		WidgetScroller scroller = new WidgetScroller (this.element, element);
		layeredPane.add (scroller, JLayeredPane.DEFAULT_LAYER, 0);
	}
		
	public void buildCustomMenus () {
		WidgetMenuElement menuElement;
		JMenuItem menuItem;
		
		for (int i = 0; i < element.getMenuElements ().size (); i ++) {
			menuElement = (WidgetMenuElement)element.getMenuElements ().get (i);
			menuItem = popupMenu.add (new JMenuItem (menuElement.getTitle ()));
			// The leading asterisk keeps script commands apart from the fixed commands. For
			// example, a script named Close becomes "*Close", which does not equal "Close".
			// MenuThread strips the asterisk again.
			menuItem.setActionCommand ("*" + menuElement.getScript ());
			menuItem.addActionListener (this);
		}
	}

	public void resizeComponents () {
		setSize (element.getWindowJS ().getWidth (), element.getWindowJS ().getHeight ());
		layeredPane.setSize (element.getWindowJS ().getWidth (), element.getWindowJS ().getHeight ());
	}	
	
	private void buildPopupMenu () {
		JMenuItem menuItem;
		boolean hasVisiblePreferences = false;

		// Create popup context menu
		popupMenu = new JPopupMenu ();
		popupMenu.addPopupMenuListener (this);

		// If the about box is enabled then add the about menu item
		if (element.getAboutElement () != null && element.getAboutElement ().getImages ().size () > 0) {
			menuItem = popupMenu.add (new JMenuItem ("About " + element.getWindowJS ().getTitle ()));
			menuItem.setActionCommand ("About");
			menuItem.addActionListener (this);
			// Add a separator
			popupMenu.addSeparator ();
		}
		// First check to see if a preference page is needed
		for (int i = 0; i < element.getPreferenceObjects ().size (); i ++) {
			PreferencesJS preference = (PreferencesJS) ScriptableObject.getProperty (element.getPreferences (), (String) element.getPreferenceObjects ().get (i));
			if (preference.getVisible ()) hasVisiblePreferences = true;
		}
		// If this widget has a visible preferences object then add
		// a preferences item to the menu.
		if (hasVisiblePreferences) {
			menuItem = popupMenu.add (new JMenuItem ("Widget Preferences..."));
			menuItem.setActionCommand ("Preferences");
			menuItem.addActionListener (this);
		}
	}

	private void addCloseMenuItem () {
		JMenuItem menuItem;
		// Add a separator if we have custom menu items
		
		if (element.getMenuElements ().size () > 0)
			popupMenu.addSeparator ();
		// Add the close menu item
		menuItem = popupMenu.add (new JMenuItem ("Close Widget"));
		menuItem.setActionCommand ("Close");
		menuItem.addActionListener (this);		
	}
	
	public void actionPerformed (final ActionEvent e) {
		if (e.getActionCommand ().equals ("Close")) {
			// The element is cleared after the parent closes the widget, and mouseExited checks
			// for null because of this.
			element.getParent ().closeWidget (element.getWindowJS ().getTitle ());
			element = null;
			dispose ();
		} else if (e.getActionCommand ().equals ("About")) {
			AboutElement about = element.getAboutElement ();						
			new AboutFrame (element, about, false);
		} else if (e.getActionCommand ().equals ("Preferences")) {
			showPreferences ();
		} else if (e.getActionCommand ().startsWith ("*")) {
			new MenuThread (e.getActionCommand ()).start ();
		}
	}

	/**
	 * While set, showing the frame again (after a move or resize from a script) does not take the
	 * focus from the application the user is in.
	 */
	public void setIgnoreFocus (boolean ignoreFocus) {
		setAutoRequestFocus (!ignoreFocus);
	}

	public void showPreferences () {
		new PreferenceFrame (element);
	}
	
    public void showContextMenu () {
		if (element.getWindowJS ().getVisible ()) {
			try {
				// The menu opens at the centre of the widget, for example at (100,50) for a
				// 200x100 widget. Any exception from show is ignored.
				popupMenu.show (this, element.getWindowJS ().getWidth ()/2, element.getWindowJS ().getHeight ()/2);
			} catch (Exception ex) {}
		}    	
    }
    
	/**
	 * The arguments are the release point, and the offset is taken from the press point.
	 * For example, a press at (20,30) and a release at (70,10) give an offset of (50,-20), which
	 * moves a window at (100,200) to (150,180).
	 */
	private void moveWindow (int releaseX, int releaseY) {

		setCursor (new Cursor(Cursor.DEFAULT_CURSOR));

		Dimension currentScreenSize;
		int diffX = releaseX - pressX;
		int diffY = releaseY - pressY;

		int newX = 0;
		int newY = 0;

		if (diffX != 0 || diffY != 0) { // Don't bother going any further if there isn't a change in position
			currentScreenSize = Toolkit.getDefaultToolkit().getScreenSize ();
			newX = element.getWindowJS ().getX ();
			newY = element.getWindowJS ().getY ();
			// Calculate movement based on the delta x and y difference.
			newX += diffX;
			newY += diffY;
			// Check to make sure that the widget is still on the screen
			if (!element.getParent ().getOSName ().equals ("Windows")) {
				
				if (newX + (element.getWindowJS ().getWidth ()) >= currentScreenSize.width) {
					newX = currentScreenSize.width - (element.getWindowJS ().getWidth ()) - 1;
				}

				if (newY + element.getWindowJS ().getHeight () >= currentScreenSize.height) {
					newY = currentScreenSize.height - element.getWindowJS ().getHeight () - 1;
				}
				
			}
			// Move widget
			element.getWindowJS ().setX (newX); 
			element.getWindowJS ().setY (newY);			
			setLocation (newX, newY);
		}

	}
	
	//MouseListener
	public void mousePressed (final MouseEvent e) {
		// Focus events fire only when focus actually changes frames. The old frame's element is
		// skipped if that widget was closed.
		if (focusedFrame != this) {
			if (focusedFrame != null) {
				if (focusedFrame.element != null) {
					focusedFrame.element.triggerEvent ("onLoseFocus");
				}
			}
			focusedFrame = this;
			requestFocus ();
			element.triggerEvent ("onGainFocus");
		}
		
		int button = e.getButton ();
		// On Mac OS X a control-click acts as the right button
		if (TalviTor.osName.equals ("Mac OS X")) {
			if ((e.getModifiers () & InputEvent.CTRL_MASK) == 0) {
				button = MouseEvent.BUTTON1;    		
			} else {
				button = MouseEvent.BUTTON3;    		
			}    	
		}
		
		if (button != MouseEvent.BUTTON3) {
			// This becomes the reference point for both the drag threshold and the final move.
			pressX = e.getX ();
			pressY = e.getY ();
			element.triggerEvent ("onMouseDown");
		} else {
			showContextMenu ();
		}
	}
	
	public void mouseReleased (final MouseEvent e) {
		int button = e.getButton ();
		if (TalviTor.osName.equals ("Mac OS X")) {
			if ((e.getModifiers () & InputEvent.CTRL_MASK) == 0) {
				button = MouseEvent.BUTTON1;    		
			} else {
				button = MouseEvent.BUTTON3;    		
			}    	
		}
		if (button != MouseEvent.BUTTON3) {
			element.triggerEvent ("onMouseUp");
			// onMouseUp fires before the move, so its handler still sees the old position.
			if (dragging) {
				moveWindow (e.getX (), e.getY ());
				forceDoTrans ();
			}
			dragging = false;
			pressX = pressY = 0;
		}
	}
	
	public void mouseEntered (final MouseEvent e) {
		// Focus is requested only when a key handler exists, so that key events reach this frame
		// while the mouse is over it.
		if (element.getAction ("onKeyDown") != null ||
	  	  element.getAction ("onKeyUp") != null ||
		  element.getAction ("onKeyPress") != null) {
			//We need to request focus if any keyboard events are setup
			requestFocus ();
		}
		element.triggerEvent ("onMouseEnter");
	}
	
	public void mouseExited (final MouseEvent e) {
		if (element != null) element.triggerEvent ("onMouseExit");
	}
	
	public void mouseClicked (final MouseEvent e) {
		// A double click does no more than call forceDoTrans.
		if (e.getClickCount () == 2) {
			forceDoTrans ();
		}
	}
	
	//MouseMotionListener
	public void mouseMoved (final MouseEvent e) {}

	public void mouseDragged (final MouseEvent e) {
		// Dragging starts once either axis moves more than 10 pixels from the press point. For
		// example, a press at (5,5) and a drag to (16,5) give 11 > 10, so dragging begins. Only
		// the cursor changes here; the window moves on release.
		if (e.getModifiersEx () != MouseEvent.BUTTON3_DOWN_MASK && !dragging) {
			if (Math.abs (e.getX () - pressX) > 10 || Math.abs (e.getY () - pressY) > 10) {
				dragging = true;
				setCursor (dragCursor);
			}
		}
	}	
	
	//KeyListener
	public void keyTyped (final KeyEvent e) {
		// The key data is not updated here, so handlers read the values stored by the latest
		// keyPressed or keyReleased.
		element.triggerEvent ("onKeyPress");
	}
	
	public void keyPressed (final KeyEvent e) {
		// The key fields are filled before the event fires, so the onKeyDown script can read them.
		TalviTor.getTalviTorData ().key = e.getKeyChar ();
		TalviTor.getTalviTorData ().keyString = e.getKeyText (e.getKeyCode());
		TalviTor.getTalviTorData ().keyModifiers = e.getKeyModifiersText (e.getModifiers ());
		element.triggerEvent ("onKeyDown");
	}
	
	public void keyReleased (final KeyEvent e) {
		TalviTor.getTalviTorData ().key = e.getKeyChar ();
		TalviTor.getTalviTorData ().keyString = e.getKeyText (e.getKeyCode());
		TalviTor.getTalviTorData ().keyModifiers = e.getKeyModifiersText (e.getModifiers ());						
		element.triggerEvent ("onKeyUp");
	}
	
	/**
	 * Scrolling is paused while the menu is open. It checks for ScrollElementJS entries and skips
	 * scrollers with no UI component.
	 */
	public void popupMenuWillBecomeVisible (PopupMenuEvent event) {
		Object uiObject;
		WidgetScroller scroller;
		for (int i = 0; i < element.uiObjects.size (); i ++) {
			uiObject = element.uiObjects.get (i);
			if (uiObject instanceof ScrollElementJS) {
				scroller = (WidgetScroller)((ScrollElementJS)uiObject).getUIComponent ();
				if (scroller != null) { 
					scroller.stopScrolling ();
				}
			}
		}		
	}

	/**
	 * It restarts the scrollers of ScrollElementJS entries that have a scrolling direction when
	 * the menu closes.
	 */
	public void popupMenuWillBecomeInvisible (PopupMenuEvent event) {
		Object uiObject;
		WidgetScroller scroller;
		for (int i = 0; i < element.uiObjects.size (); i ++) {
			uiObject = element.uiObjects.get (i);
			if (uiObject instanceof ScrollElementJS) {
				scroller = (WidgetScroller)((ScrollElementJS)uiObject).getUIComponent ();
				if (scroller != null && ((ScrollElementJS)uiObject).getHDirection () != 0)
					scroller.startScrolling ();
			}
		}		
	}

	public void popupMenuCanceled (PopupMenuEvent event) {}

	/**
	 * Menu scripts run on their own thread, so a long script does not hold up the menu action.
	 */
	class MenuThread extends Thread {
		
		String script;
		
	    public MenuThread (String script) {
	        this.script = script;
	    }
	    
		public void run () {
			// This drops the asterisk prefix added in buildCustomMenus. The label passed with it
			// keeps the prefix, for example "Menu:*name".
			String functionText = script.substring (1);
			try {
				element.executeScript (element, functionText, "Menu:" + script);
			} catch (Exception e) {
				// Script failures are printed and the thread ends, so the frame keeps working.
				e.printStackTrace ();
			}
		}
	}

}
