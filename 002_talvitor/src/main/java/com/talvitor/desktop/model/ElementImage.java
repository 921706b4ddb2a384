/*
 * Models an image shown inside a widget. It keeps display properties such as alignment, opacity,
 * rotation and position, and it loads the picture when a source is set, either from a URL or from
 * the widget's entry in TalviTorRepository. The alignment, opacity and rotation setters call
 * setChanged only when the value actually differs, so Observable observers see real changes only.
 * fade, moveTo, slideHide and slideShow each start a minimum-priority thread that steps a property
 * and repaints myComponent between sleeps. slideHide and slideShow coordinate through the shared
 * busy and slideShowActive flags: a hide shrinks the image and marks the show as active, and a
 * later show regrows it to the icon's natural size.
 */
package com.talvitor.desktop.model;

import com.talvitor.desktop.core.TalviTorRepository;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The model component for an image.  It stores the properties for an image and
 * provides a variety of support functions.
 * 
 */

public class ElementImage extends ElementUI {

    
	/** 
	 * Create an ElementImage with a default name
	 */

    public ElementImage() {
    	// The default name is the element id returned by getId.
    	name = getId();        
    }
    
    /**
     * @param widget
     * 
     * Create an ElementImage for the specified widget.  This constructor creates
     * an object with a default name.
     */
    
    public ElementImage( WidgetElement widget ) {
        super( widget );
        // Sets the widget first through super, then uses the id as the default name.
        name = getId();
    }
    
    /**
     * @param widget
     * @param name
     * 
     * Creates an ElementImage for the specified widget, and assigns it the
     * *supplied* name.  Note that this name should be used with care as it has
     * to be consistent with other elements in use by the widget
     */

    public ElementImage( WidgetElement widget,
    		             String name ) {
        super( widget );
        // Uses the caller's name as given, with no fallback to the id.
        this.name = name;
    }
    
    /**
     * The alignment property of an image element
     */
    
    private String alignment      = "left";
    
    /** 
     * The image which is displayed
     */
    
    private ImageIcon imageIcon;
    
    /** The opacity is an integer between 0 and 100, and is retrieved as an
     * int, with a range of 100
     */
    
    private int opacity           = 100;

    /**
     * The rotation angle for the element.
     */
    
    private double rotation       = 0.0;
    
    /**
     * The source determines the external source used for the object (as 
     * managed by the Repository): for web based resources, the URL is placed
     * in this string
     */
    
    private String source         = "";
    
    /** The x position of the image */
    private int xPos              = 0;
    
    /** The y position of the image */
    private int yPos              = 0;
    
    /** The horizontal direction of the image when rendered */
    private int horizontalDirection = 0;
    
    /** The vertical direction of the image when rendered */
    private int verticalDirection   = 0;
    
    /** The speed of the slide.  This is determined by the thread.sleep interval */
    private int slideSpeed         = 0;
    
    /** Busy, used to indicate if the slider is running */
    private boolean busy           = false;
    
    /** Activate the slideshow */
    private boolean slideShowActive = false;
      
	public String getAlignment() {
		return alignment;
	}

	/** Set the value for alignment, but only if it is changed
	 * 
	 * @param alignment sets the alignment used for the image
	 */
	public void setAlignment(String alignment) {
		// The null check covers an alignment that was earlier set to null. Setting the same value
		// again leaves the changed flag untouched.
		if (this.alignment == null || !this.alignment.equals(alignment)) {
			this.setChanged();
			this.alignment = alignment;
		}
	}
    
    /**
     * @return the imegeIcon
     */
    public ImageIcon getImageIcon() {
        // Stays null until setSource has loaded an image successfully.
        return imageIcon;
    }

	/**
	 * @return the image
	 */
	public Image getImage() {
		// Returns null when no icon is loaded, for example before setSource is called or after a
		// load failed.
		if (imageIcon != null)
			return imageIcon.getImage();
		else 
			return null;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		// An equal value returns early, with no clamping and no change flag. Any other value is
		// stored and then clamped into 0..100, so 150 becomes 100 and -5 becomes 0.
		if (this.opacity != opacity){
			this.opacity = opacity;
			
			if ( this.opacity > 100 )
				this.opacity = 100;
			if ( this.opacity < 0 )
				this.opacity = 0;
				
			this.setChanged();
		}	
	}

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		// Uses an exact double comparison, so even a tiny difference counts as a change.
		if (this.rotation != rotation) {
			this.rotation = rotation;
			this.setChanged();
		}
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 * This method sets the source attribute, and it is typically the name 
	 * (in the zip file, and the key in the repository - if it is a widget
	 * local resource), or a URL for an external resource.
	 */
	public void setSource(String source) {
		// The image reloads only when the source string differs. An identical source skips loading
		// but still reaches the resize block below.
		if(this.source == null || ! this.source.equals(source) ) {
			this.source = null;
			this.imageIcon = null;
			this.source = source;
		
			// The character sequence :// is always used to mark a URL, it is
			// an easy check for us to make.  Whilst this does then prevent
			// images stored locally from having this in a name, that seems
			// to be a small price to pay!
		
			if (source.indexOf("://") > 0 ) {
		    	// A "://" found after position 0 marks the source as a URL. Any other string,
		    	// including one that starts with "://", is looked up in the repository.
		    	URL url = null;
		    	
		    	try {
		    		url = new URL(source);
		    		// If loading fails, the error is written to the widget's debug frame and
		    		// imageIcon stays null.
		    		imageIcon = new ImageIcon(url);
		    	} catch (Exception e) {
		    		widget.getParent().getDebugFrame().addText("SYSTEM:Error:Could not load image URL:" + widget.getName() + ":" + source);
		    	}
		    	
		    	url = null;
			}
			else {		
				// The repository is keyed by the widget's name and the source string.
				byte[] data = TalviTorRepository.getInstance().getObject(widget.getName(),this.source);
		    	
				try{
		        	this.imageIcon = new ImageIcon(data);
				} catch (Exception e) {
					widget.getParent().getDebugFrame().addText("SYSTEM:Error:Could not load image:" + widget.getName() + ":" + source);
				}
		    
				data = null;
			}
			
		}
			
		// This block runs whenever an icon is present, even when the source did not change. A
		// width or height of 0 takes the icon's natural size, while nonzero sizes are kept. The
		// inherited component is resized to match.
		if (imageIcon != null) {
			if (this.width == 0)
                this.width = imageIcon.getIconWidth();
            if (this.height == 0)
            	this.height = imageIcon.getIconHeight();
                
            this.setChanged();
            if (myComponent != null)
            	myComponent.setSize(width, height);
            
		}
		
	}

	/**
	 * @return the xPos
	 */
	public int getXPos() {
		return xPos;
	}

	/**
	 * @param pos the xPos to set
	 */
	public void setXPos(int pos) {
		xPos = pos;
	}

	/**
	 * @return the yPos
	 */
	public int getYPos() {
		return yPos;
	}

	/**
	 * @param pos the yPos to set
	 */
	public void setYPos(int pos) {
		yPos = pos;
	}
	
	/**
	 * Starts a thread that fades an image from one level of opacity to another
	 * in a gradual fashion. 
	 * @param startOpacity the opacity to start from
	 * @param endOpacity opacity to end on
	 */
	
	public void fade(int startOpacity, int endOpacity) {
	
		// Uses 20 ms as the pause between one-percent opacity steps.
		this.fade(startOpacity, endOpacity, 20);
		
	}
	
	/**
	 * Arguments outside 0..100 are replaced and logged: startOpacity becomes 100, endOpacity
	 * becomes 0 and speed becomes 50. For example, fade(150, 20, 10) runs from 100 down to 20.
	 * Speed is the sleep in milliseconds per step, so fading from 0 to 100 at 20 takes 101 steps,
	 * about 2 seconds.
	 */
	public void fade(int startOpacity, int endOpacity, int speed) {
		
		if (startOpacity > 100 || startOpacity < 0) {
			startOpacity = 100;	
			widget.getParent().getDebugFrame().addText("SYSTEM:Error:Fade startOpacity out of range for image:" + this.getName());
		}
		
		if (endOpacity > 100 || endOpacity < 0) {
			endOpacity = 0;	
			widget.getParent().getDebugFrame().addText("SYSTEM:Error:Fade endOpacity out of range for image:" + this.getName());
		}
		
		if (speed > 100 || speed < 0) {
			speed = 50;	
			widget.getParent().getDebugFrame().addText("SYSTEM:Error:Fade speed out of range for image:" + this.getName());
		}
		
		// The method returns at once; the fade runs on its own thread at priority 1
		// (Thread.MIN_PRIORITY).
		FadeThread fadeThread = new FadeThread(startOpacity,endOpacity, speed);
		fadeThread.setPriority(1);
		fadeThread.start();
	
	}
	
	public void moveTo(int dx, int dy, int speed) {
		
		// A target outside 0 up to the window's width or height is replaced by 0 and logged.
		if (dx > widget.getWindowJS().getWidth() || dx < 0) {
			dx = 0;	
			widget.getParent().getDebugFrame().addText("SYSTEM:Error:moveTo X out of range for image:" + this.name);
		}
		
		if (dy > widget.getWindowJS().getHeight() || dy < 0) {
			dy = 0;	
			widget.getParent().getDebugFrame().addText("SYSTEM:Error:moveTo Y out of range for image:" + this.name);
		}
		
		if (speed > 100 || speed < 0) {
			speed = 50;	
			widget.getParent().getDebugFrame().addText("SYSTEM:Error:moveTo speed out of range for image:" + this.name);
		}
		
		// The thread moves the inherited x and y fields one pixel per step toward (dx, dy), not
		// xPos or yPos.
		MoveThread moveThread = new MoveThread(dx,dy,speed);
		moveThread.setPriority(1);
		moveThread.start();
		
	}
	
	/**
	 * Counts opacity one unit at a time from the start value to the end value, both included.
	 */
	class FadeThread extends Thread {
		private int startOpacity;
		private int endOpacity;
		private int delay;
		
		public FadeThread(int s, int e, int d) {
			startOpacity = s;
			endOpacity = e;
			delay = d;
		}
		
		public void run() {
			if (startOpacity < endOpacity) {
				// Each setOpacity call marks the model changed before the component is asked to
				// repaint.
				for (int o = startOpacity; o <= endOpacity; o++) {
					setOpacity(o);
					myComponent.repaint();
					try {
						Thread.sleep(delay);
					} 
					catch (Exception e) {
					}
				}
			}
			else {
				// Equal start and end values also take this branch and give exactly one step.
				for (int o = startOpacity; o >= endOpacity; o--) {
					setOpacity(o);
					myComponent.repaint();
					try {
						Thread.sleep(delay);
					} 
					catch (Exception e) {
					}
				}
			}
		}
	}
	
	class MoveThread extends Thread {
		private int dX;
		private int dY;
		private int delay;
		
		public MoveThread(int a, int b, int d) {
			dX = a;
			dY = b;
			delay = d;
		}
		
		/**
		 * The loop runs until both axes reach the target. For example, starting at (0,0) toward
		 * (10,3) it ends at (10,3).
		 */
		public void run() {
			// Loop until we reach the end position
			
			while (dX != x || dY != y) {
				// Each axis that still differs moves one pixel toward its target per step.
				if (dX < x)
					x--; 
				else if (dX > x)
					x++;
				if (dY < y)	
					y--;
				else if (dY > y)
					y++;
				myComponent.repaint();
				
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * SlideShowThread is used to handle the slide show expand and shrink
	 *
	 */
	
	class SlideShowThread extends Thread {
		
		private boolean show;
		private int deltaX;
		private int deltaY;
		private int delay;
		private int targetSize;
		
		/**
		 * Sets busy on the caller's thread before start, so a slideShow or slideHide that follows
		 * waits until this thread clears it. ts is the target size and t is the sleep per step in
		 * milliseconds.
		 */
		public void configure(boolean s, int dx, int dy, int ts, int t) {
			setBusy(ElementImage.this, true);
			show = s;
			deltaX = dx;
			deltaY = dy;
			delay = t;
			targetSize = ts;
		}
		
		public void run() {
			if (show)
				expand();
			else
				shrink();
		}
		
		public void expand() {
			// Grows one pixel per moving axis per step until it reaches the icon's natural size; an
			// axis with a delta of 0 keeps its size. A delta of -1 moves xPos or yPos back by one
			// each step, so the image grows toward the left or upward while its far edge stays in
			// place.
			while ( (deltaX != 0 && width < ElementImage.this.getImageIcon().getIconWidth()) || (deltaY != 0 && height < getImageIcon().getIconHeight()) ) {
								
				if (width < ElementImage.this.getImageIcon().getIconWidth() ) {
					if (deltaX == -1) {
						decrementXPos(ElementImage.this);
					}
					else if (deltaX == 1) {
						incrementXPos(ElementImage.this);
					}
					
					if (deltaX != 0)
						width++;
				}
				
				if (height < getImageIcon().getIconHeight() ) {
					if (deltaY == -1)
						decrementYPos(ElementImage.this);
					else if (deltaY == 1)
						incrementYPos(ElementImage.this);
					
					if (deltaY != 0)
						height++;
				}
				
				// Repaints the whole widget component as well as the image, because the image's
				// position changes.
				if ( ElementImage.this.widget != null && ElementImage.this.widget.getUIComponent() != null )
				    ElementImage.this.widget.getUIComponent().repaint();
				
				myComponent.repaint();
				
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
			}
			// When growth is complete, busy and slideShowActive are cleared and xPos and yPos are
			// reset to 0.
			setBusy(ElementImage.this, false);
			setSlideShowActive(ElementImage.this, false);
			assignXPos(ElementImage.this, 0);
			assignYPos(ElementImage.this, 0);
		}
		
		public void shrink() {
			// Shrinks only while some axis has a delta and every moving axis is above targetSize,
			// so the loop stops as soon as one of them reaches it.
			while ( (deltaX != 0 || deltaY != 0) && (deltaX == 0 || width > this.targetSize) && (deltaY == 0 || height > this.targetSize) ) {	
				
				if (width != this.targetSize ) {
					if (deltaX == -1) {	
						// Changes the enclosing image's xPos directly; a delta of -1 moves the
						// image left while it shrinks.
						xPos--;
					}
					else if (deltaX == 1)
						xPos++;
					
					if (deltaX != 0)
						width--;
				}
				
				if (height != this.targetSize) {
					if (deltaY == -1)
						yPos--;
					else if (deltaY == 1)
						yPos++;
					
					if (deltaY != 0)
						height--;
				}
				
				if (ElementImage.this.widget != null && ElementImage.this.widget.getUIComponent() != null)
				    ElementImage.this.widget.getUIComponent().repaint();
				
				myComponent.repaint();
				
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
			}

			// Marks the show as active so that the next slideShow call regrows the image and
			// further slideHide calls are skipped.
			setBusy(ElementImage.this, false);
			setSlideShowActive(ElementImage.this, true);
		}
		
	}
	
	/**
	 * Negates both directions so that expansion moves back the way the hide went. For example, a
	 * "left" hide stores -1 and the show then uses +1. The delay is the slideSpeed saved by
	 * slideHide, and start only fills the unused target size.
	 */
	public void slideShow() {
		int start = 0;
		horizontalDirection = -horizontalDirection;
		verticalDirection = -verticalDirection;
		
		// Waits on the caller's thread in 100 ms sleeps until any running slide thread clears
		// busy.
		while (busy) {
			try {
				Thread.sleep(100);
			}
			catch (Exception e) {
			}

		}
		// Expands only after a completed hide has set slideShowActive.
		if (slideShowActive) {

			
			SlideShowThread slideShowThread = new SlideShowThread();
			slideShowThread.configure(true,horizontalDirection,verticalDirection, start, slideSpeed);
			slideShowThread.setPriority(1);
			slideShowThread.start();
		}	
	}
	
	public void slideHide(String bias, int targetSize, int speed) {
		
		// Saves the speed for a later slideShow.
		slideSpeed = speed;
		
		// A negative target size is replaced by 0 and logged.
		if (targetSize < 0) {
			targetSize = 0;
			widget.getParent().getDebugFrame().addText("SYSTEM:Error:slide conceal out of range for image:" + name);
		}
		
		// The bias is matched by substring: "left" is checked before "right" and "up" before
		// "down". When neither word of a pair appears, the previous direction is kept, which is 0
		// at first.
		if (bias.indexOf("left") >= 0)
			horizontalDirection = -1;
		else if (bias.indexOf("right") >= 0)
			horizontalDirection = 1;
		
		if (bias.indexOf("up") >= 0)
			verticalDirection = -1;
		else if (bias.indexOf("down") >= 0)
			verticalDirection = 1;
		
		if (speed > 100 || speed < 0) {
			speed = 50;	
			widget.getParent().getDebugFrame().addText("SYSTEM:Error:slide speed out of range for image:" + name);
		}
		
		while (busy) {
			try {
				Thread.sleep(100);
			}
			catch (Exception e) {}

		}
		// Starts a shrink only when the image is not already hidden.
		if (!slideShowActive) {

			
			SlideShowThread slideShowThread = new SlideShowThread();
			slideShowThread.configure(false,horizontalDirection,verticalDirection, targetSize, speed);
			slideShowThread.setPriority(1);
			slideShowThread.start();
		}	
		
	}
	
	/**
	 * Used to assign the busy property
	 * @param image the specific image used
	 * @param newValue a boolean representing the value for the busy property
	 * @return the assigned value of the property 
	 */

	static boolean setBusy(ElementImage image, boolean newValue) {
	    // Returns the value just assigned. The other static helpers below also take the image
	    // explicitly and return a value.
	    return image.busy = newValue;
	}
	
	
	/**
	 * decrements the x position
	 * @param image the image used
	 * @return the value before decrementing
	 */
	static int decrementXPos(ElementImage image) {
		// This is a post-decrement, so it returns xPos as it was before the change.
		return image.xPos--;
	}
	    
	/**
	 * Increments the x position
	 * @param image the image used
	 * @return the value before incrementing
	 */
	static int incrementXPos(ElementImage image) {
		// This is a post-increment, so it returns the old xPos.
		return image.xPos++;
	}
	    
	/**
	 * Decrements the y position
	 * @param image the image used
	 * @return the value before decrementing
	 */
	static int decrementYPos(ElementImage image) {
		return image.yPos--;
	}
	    
	/**
	 * Increments the y position
	 * @param image the image used
	 * @return the value before incrementing
	 */
	static int incrementYPos(ElementImage image) {
		return image.yPos++;
	}
	    
	/**
	 * Assigns the slideShowActive property
	 * @param image the image used
	 * @param value newly assigned value
	 * @return newly assigned value
	 */
	static boolean setSlideShowActive(ElementImage image, boolean value) {
		// Returns the value just assigned.
		return image.slideShowActive = value;
	}
	    
	/**
	 * Sets the x position
	 * @param image the image used
	 * @param value newly assigned value
	 * @return newly assigned value
	 */
	static int assignXPos(ElementImage image, int value) {
		return image.xPos = value;
	}
	    
	   
	/**
	 * Sets the y posistion
	 * @param image the image used
	 * @param value the value to be set to
	 * @return newly assigned value
	 */
	static int assignYPos(ElementImage image, int value) {
		    return image.yPos = value;
	}
}
