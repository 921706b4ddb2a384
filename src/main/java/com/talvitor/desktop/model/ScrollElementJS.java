/*
 * Scriptable model for a scroller ("Scroller" in scripts): background colour and opacity, horizontal and vertical scroll positions,
 * the size of the scrolled content, and the scrolling direction. When a WidgetScroller is attached
 * as myComponent, the setters push each new value to it. The position and size setters also call
 * setPropertyChange, while the colour setters only recolour the component. hDirection encodes the
 * scrolling mode as -2..2, and getScrolling and setScrolling translate it to and from strings.
 */
package com.talvitor.desktop.model;

import com.talvitor.desktop.ui.WidgetScroller;

import java.awt.Color;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * This class provides the model support for the scroller widget.
 * 
 */

public class ScrollElementJS extends ElementJS {

	public String getClassName() {
		return "Scroller";
	}
		
	/**
	 * This constructor creates a scroller component with a default name
	 */
	
	public ScrollElementJS() {
		// Uses "Scroller" as the default name.
		this.name = "Scroller";
	}
	
	/**
	 * @param widget
	 * 
	 * This constructor creates the scroller with a default name and associates
	 * it with the specified widget.
	 */
	
	public ScrollElementJS(WidgetElement widget) {
		super(widget, "Scroller");
	}
	
	/**
	 * @param widget
	 * @param name
	 * 
	 * This constructor creates a scroller with the supplied name and associates
	 * it with the specified widget.
	 */
	
	public ScrollElementJS(WidgetElement widget, String name) {
		super(widget, name);
		initProperties();
	}

	/**
	 * Runs when a script evaluates new Scroller(): the widget comes from the top-level scope, and
	 * the scroller joins the widget's window when that exists.
	 */
	public void jsConstructor() {
		Scriptable scope = getTopLevelScope(this);
		initialize((WidgetElement) Context.toType(scope.get("widget", scope), WidgetElement.class), "Scroller");
		initProperties();
		widget.uiObjects.add(this);
		if (widget.getUIComponent() != null)
			widget.getUIComponent().insertScrollerJS(this);
	}

	private void initProperties() {
		// Rhino looks for the getter and setter among the methods the given class declares.
		String[] properties = { "bgColor", "bgOpacity", "hScroller", "scrolling", "scrollSpeed", "vHeight", "vScroller", "vWidth" };
		String[] inherited = { "cursor", "height", "name", "tooltip", "visible", "width", "x", "y" };
		try {
			for (int i = 0; i < properties.length; i++)
				defineProperty(properties[i], ScrollElementJS.class, 0);
			for (int i = 0; i < inherited.length; i++)
				defineProperty(inherited[i], ElementJS.class, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The background colour with the window's and the scroller's background opacity as alpha;
	 * a colour not in #RRGGBB form gives white.
	 */
	public Color getBGColorObject() {
		if (!bgColor.startsWith("#") || bgColor.length() != 7)
			return Color.WHITE;
		Color color = Color.decode(bgColor);
		float alpha = widget.getWindowJS().getBgOpacity() / 100f * bgOpacity / 100f;
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (alpha * 255));
	}
		
	private String bgColor = "#FFFFFF";

	public String getBgColor() {
		return bgColor;
	}

	/**
	 * @param bgColor
	 * 
	 * This method assigns the background color attribute for the scroller, and
	 * also enforces a re-draw of the scroller component.
	 */
	
	public void setBgColor(String bgColor) {
		// Only an actual change triggers the recolour, and the null check allows an earlier null
		// colour. The changed flag is not set.
		if (this.bgColor == null || ! this.bgColor.equals(bgColor) ) {
			this.bgColor = bgColor;
			if (this.myComponent != null)
				((WidgetScroller)this.myComponent).setColor();
			
		}
			
	}
	
	private int bgOpacity = 100;

	public int getBgOpacity() {
		return bgOpacity;
	}

	public void setBgOpacity(int bgOpacity) {
		// Equal values are ignored. Others are clamped into 0..100, so 120 becomes 100, and the
		// component is recoloured without setting the changed flag.
		if (this.bgOpacity != bgOpacity) {
			this.bgOpacity = bgOpacity;
			/* Make sure the opacity is set within bounds */
			
			if ( this.bgOpacity > 100 )
				this.bgOpacity = 100;
			if ( this.bgOpacity < 0 )
				this.bgOpacity = 0;
			
			if (this.myComponent != null)
				((WidgetScroller)this.myComponent).setColor();
		}	
	}
	
	
	/**
	 * The hScroller attribute is the position (a number) which is associated with
	 * the horizontal scroller component.
	 */
	
	private int hScroller = 0;

	/**
	 * @return the hScroller
	 */
	public int getHScroller() {
		return hScroller;
	}

	/**
	 * @param scroller the hScroller to set
	 */
	public void setHScroller(int scroller) {
		// When the position actually changes, the component is moved and the model is marked
		// changed.
		if (this.hScroller != scroller) {
			this.hScroller = scroller;
			if (myComponent != null)
				((WidgetScroller)myComponent).setHScroller(hScroller);
			this.setPropertyChange();		
		}
	}

	/**
	 * The hDirection is used to indicate the scrolling state of the scroller component
	 */
	
	private int hDirection = 0;

	/**
	 * @return hDirection property
	 */
	public int getHDirection() {
		return hDirection;
	}

	/**
	 * @param direction the hDirection to set
	 */
	public void setHDirection(int direction) {
		// Stores the direction only; no scrolling is started and no change is flagged.
		this.hDirection = direction;
	}
	

	
	/**
	 * @return returns the scrolling object
	 */
	
	public int getScrollingObject() {
		// Returns hDirection, the same value as getHDirection.
		return hDirection;
	}
	
	/**
	 * @return returns the scrolling property
	 */
	
	public String getScrolling() {
		// Maps -2..2 to autoleft, left, off, right and autoright. Any other number reports "off".
		switch (hDirection) {
		case -2:
			return "autoleft";
		case -1:
			return "left";
		case 0:
			return "off";
		case 1:
			return "right";
		case 2:
			return "autoright";
		default: 
			return "off";
		}
	}
	
	/**
	 * @param scrolling the new value for the scrolling property
	 */
	
	public void setScrolling(String scrolling) {
		// An unrecognised string leaves hDirection as it was. "off" zeroes hDirection and stops
		// the component's scrolling.
		if (scrolling.equals("off"))
			hDirection = 0;
		else if (scrolling.equals("left"))
			hDirection = -1;
		else if (scrolling.equals("autoleft"))
			hDirection = -2;
		else if (scrolling.equals("right"))
			hDirection = 1;
		else if (scrolling.equals("autoright"))
			hDirection = 2;
		
		// Scrolling is started only for a nonzero direction with a component attached, using the
		// current scrollSpeed.
		if (hDirection != 0 && myComponent != null)
			((WidgetScroller)myComponent).startScrolling(scrollSpeed,hDirection,0);
		else if (myComponent != null)
			((WidgetScroller)myComponent).stopScrolling();
	}
	
	public void setScroll(int delta) {
		if (myComponent != null) {
			// A negative delta sets direction 1 and any other delta sets -1, so setScroll(-3)
			// scrolls with hDirection 1. Without a component, neither hDirection nor anything else
			// changes.
			if (delta < 0)
				hDirection = 1;
			else
				hDirection = -1;
			((WidgetScroller)myComponent).startScrolling(scrollSpeed,hDirection,delta);
		}
	}
	
	/**
	 * Defaults to 30 and is passed as the first argument to startScrolling.
	 */
	private int scrollSpeed = 30;

	public int getScrollSpeed() {
		return scrollSpeed;
	}

	public void setScrollSpeed(int scrollSpeed) {
		this.scrollSpeed = scrollSpeed;
	}
	
	/**
	 * Specifies the height of the scrolling object
	 */
	
	private int vHeight = 500;

	/**
	 * @return the height of the scrolling object
	 */
	public int getVHeight() {
		return vHeight;
	}

	/**
	 * @param height the height of the object to set
	 */
	public void setVHeight(int height) {
		if (this.vHeight != height) {
			this.vHeight = height;
			// Both dimensions are sent together, so the stored width goes with the new height.
			if (myComponent != null)
				((WidgetScroller)myComponent).setVSize(vWidth, vHeight);
			this.setPropertyChange();
		}
	}
	
	/**
	 * The scrolling position
	 */
	
	private int vScroller = 0;

	/**
	 * @return the vScroller
	 */
	public int getVScroller() {
		// With a component attached, reads the live position back and caches it. Otherwise it
		// returns the last value set.
		if (myComponent != null)
			vScroller = ((WidgetScroller)myComponent).getVScroller();
		return vScroller;
	}

	/**
	 * @param scroller the vScroller to set
	 */
	public void setVScroller(int scroller) {
		// When the position actually changes, the component is moved and the model is marked
		// changed.
		if (this.vScroller != scroller) {
			this.vScroller = scroller;
			if (myComponent != null)
				((WidgetScroller)myComponent).setVScroller(vScroller);
			this.setPropertyChange();
		}
	}
	
	private int vWidth = 500;

	/**
	 * @return the width of the scrolling object
	 */
	public int getVWidth() {
		return vWidth;
	}

	/**
	 * @param width the width of the scrolling object to set
	 */
	public void setVWidth(int width) {
		// Like setVHeight, this sends both dimensions and marks the model changed only on a real
		// change.
		if (this.vWidth != width) {
			this.vWidth = width;
			if (myComponent != null)
				((WidgetScroller)myComponent).setVSize(vWidth, vHeight);
			this.setPropertyChange();
		}
	}

	
		
}
