/*
 * Draws a single line of text for a widget: it keeps the string, font, style, size and color,
 * measures the text through the font metrics of the host Swing component, and can scroll the text
 * inside its box with a background thread. Until setUIComponent supplies a component, no font
 * exists and the text measures as a fixed 120 by 30. A width or height of zero means the box sizes
 * itself to the measured text. The scroll thread and the setters share scrollOffset and
 * scrollMode; the thread moves the offset one pixel per step and repaints the widget's component.
 */
package com.talvitor.desktop.model;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;

/**
 * Text Element
 * 
 */
public class TextElement extends VisualElement {
	private String text;
	private String fontName;
	private int fontStyle;
	private int fontSize;
	private String alignment;
	private Font font;
	private FontMetrics fontMetrics;
	private Color color;
	private volatile int scrollOffset = 0;
	private int scrollSpeed;
	private volatile int scrollMode = 0;
	private ScrollThread scrollThread;
	/**
	 * Sign gives the direction, positive moving right; magnitude 2 stops once the text reaches its
	 * end, magnitude 1 wraps around forever.
	 */
	private static final int SCROLL_RIGHT = 1;
	private static final int SCROLL_LEFT = -1;
	private static final int SCROLL_AUTO_RIGHT = 2;
	private static final int SCROLL_AUTO_LEFT = -2;
	private static final int SCROLL_DISABLED = 0;

    /**
     * Constructor for TextElement
     * 
     * @param widget
     */
    public TextElement(WidgetElement widget) {
        super(widget);
        scrollSpeed = 15;
		alignment = VisualElement.ALIGN_LEFT;
		text = "";
		fontName = "Helvetica";
		fontStyle = Font.PLAIN;
		fontSize = 10;
		color = Color.BLACK;
    }

    /**
     * Sets the UI Component
     * 
     */
    public void setUIComponent(JComponent owner) {
		super.setUIComponent(owner);
        updateFont();
        // Scrolling starts only once the text fills or overflows the box; any running thread is
        // interrupted first, which ends it, so two threads never move the same offset.
        if (scrollMode != SCROLL_DISABLED
                && (width <= calculateTextWidth())) {
            if (scrollThread != null && scrollThread.isAlive()) {
                scrollThread.interrupt();
                scrollThread = null;
            }
            scrollThread = new ScrollThread(scrollSpeed);
            scrollThread.setPriority(Thread.MIN_PRIORITY);
            scrollThread.start();
        }
    }

    /**
     * Updates the font
     */
    private void updateFont() {
        font = null;
        fontMetrics = null;
        // Without a host component both stay null, so getFontMetrics and getFontObject can return
        // null.
        if (myComponent != null) {
            font = new Font(fontName, fontStyle, fontSize);
            fontMetrics = myComponent.getFontMetrics(font);
        }
    }

	/**
	 * Return the width of this TextElement
	 * 
	 * @return the width of this TextElement
	 */
	public int getWidth() {
		// Zero width means auto-size: a string measuring 100 pixels reports 102, because
		// calculateTextWidth adds 2.
		if (myComponent != null && width == 0)
			return calculateTextWidth();
		else
			return width;
	}

	/**
	 * Return the height of this TextElement
	 * 
	 * @return the height of this TextElement
	 */
	public int getHeight() {
		if (myComponent != null && height == 0)
			return calculateTextHeight();
		else
			return height;
	}

    /**
     * Sets the font size
     * 
     * @param size
     */
    public void setSize(int size) {
        fontSize = size;
        updateFont();
        setPropertyChange();
    }

    /**
     * @return The font size
     */
    public int getSize() {
        return fontSize;
    }

    /**
     * @return The font for this element
     */
    public String getFont() {
        return fontName;
    }

    /**
     * Sets the font for this element
     * 
     * @param value
     */
    public void setFont(String value) {
        fontName = value;
        updateFont();
        setPropertyChange();
    }

    /**
     * @return the font style
     */
    public int getStyle() {
        return fontStyle;
    }

    /**
     * Sets the font style
     * 
     * @param value
     */
    public void setStyle(String value) {
        // Matching ignores case; any other word, such as "underline", gives plain.
        if (value.toLowerCase().equals("bold"))
            fontStyle = Font.BOLD;
        else if (value.toLowerCase().equals("italic"))
            fontStyle = Font.ITALIC;
        else
            fontStyle = Font.PLAIN;
        updateFont();
        setPropertyChange();
    }

	/**
	 * @return the text String of the Object
	 */
	public String getString() {
		return text;
	}

	/**
	 * sets the text String
	 * 
	 * @param s
	 *            String
	 */
	public void setString(String s) {
		text = null;
		text = s;
		if (myComponent != null) {
			// Auto-sized dimensions are measured from the new text before the component is
			// resized; explicitly set sizes are kept.
			int w = width;
			int h = height;
			if (width == 0)
				w = calculateTextWidth();
			if (height == 0)
				h = calculateTextHeight();
			setPropertyChange();
			myComponent.setSize(w, h);
			// The <= lets equal widths start a thread, but its loop needs the text strictly wider
			// and so ends at once.
			if (scrollMode != SCROLL_DISABLED && width <= calculateTextWidth()) {
				if (scrollThread != null) {
					if (scrollThread.isAlive())
						scrollThread.interrupt();
				}
				scrollThread = new ScrollThread(scrollSpeed);
				scrollThread.setPriority(Thread.MIN_PRIORITY);
				scrollThread.start();
			}
		}
	}

	/**
	 * @return the font metrics of the text
	 */
	public FontMetrics getFontMetrics() {
		if (font == null || fontMetrics == null) {
			updateFont();
		}
		return fontMetrics;
	}

	/**
	 * @return the Font object of the text
	 */
	public Font getFontObject() {
		if (font == null)
			updateFont();
		return font;
	}

	/**
	 * @return the calculated width of the String
	 */
	public int calculateTextWidth() {
		if (myComponent != null) {
			if (font == null || fontMetrics == null) {
				updateFont();
			}
			return (fontMetrics.stringWidth(text) + 2);
		} else {
			return 120;
		}
	}

	/**
	 * @return the calculated height of the String
	 */
	public int calculateTextHeight() {
		if (myComponent != null) {
			if (font == null || fontMetrics == null) {
				updateFont();
			}
			// FontMetrics.getHeight already includes the descent, so the descent is counted twice
			// here.
			return fontMetrics.getHeight() + fontMetrics.getDescent();
		} else {
			return 30;
		}
	}

	/**
	 * @return the color of the Object as a HEX value
	 */
	public String getColor() {
		// Each channel is padded to two hex digits: red 10, green 200, blue 0 gives "#0ac800".
		String r = Integer.toHexString(color.getRed());
		if (r.length() == 1)
			r = "0" + r;
		String g = Integer.toHexString(color.getGreen());
		if (g.length() == 1)
			g = "0" + g;
		String b = Integer.toHexString(color.getBlue());
		if (b.length() == 1)
			b = "0" + b;
		return "#" + r + g + b;
	}

	/**
	 * @return the color of the Object
	 */
	public Color getColorObject() {
		return color;
	}

	/**
	 * Sets the color from a HEX value
	 * 
	 * @param c
	 */
	public void setColor(String c) {
		// Only a '#' followed by six characters is decoded, Integer.decode reading it as hex;
		// anything else keeps the old color, yet setPropertyChange still runs. Non-hex digits make
		// decode throw NumberFormatException.
		if (c.startsWith("#") && c.length() == 7) {
			int i = Integer.decode(c).intValue();
			color = new Color(i);
		}
		setPropertyChange();
	}

	/**
	 * @return the scrollOffset
	 */
	public int getScrollPosition() {
		return scrollOffset;
	}

	/**
	 * @param scrollOffset
	 *            The scrollOffset to set.
	 */
	public void setScrollPosition(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	/**
	 * @return the scrollSpeed
	 */
	public int getScrollSpeed() {
		return scrollSpeed;
	}

	/**
	 * @param scrollSpeed
	 *            The scrollSpeed to set.
	 */
	public void setScrollSpeed(int scrollSpeed) {
		// The speed becomes the thread's sleep in milliseconds per pixel, so a larger number
		// scrolls slower; it takes effect only when the next thread is created.
		this.scrollSpeed = scrollSpeed;
	}

	/**
	 * @return the scroll mode
	 */
	public int getScrollingObject() {
		return scrollMode;
	}

	/**
	 * @return the scroll mode as a String
	 */
	public String getScrolling() {
		switch (scrollMode) {
		// The names that setScrolling maps to each mode: "left" and "right" stop at the end,
		// "autoleft" and "autoright" wrap around.
		case SCROLL_AUTO_LEFT:
			return "left";
		case SCROLL_LEFT:
			return "autoleft";
		case SCROLL_DISABLED:
			return "off";
		case SCROLL_RIGHT:
			return "autoright";
		case SCROLL_AUTO_RIGHT:
			return "right";
		default:
			return "off";
		}
	}

	/**
	 * @param scrollMode
	 *            the scroll mode to set
	 */
	public void setScrolling(String scrollMode) {
		if (scrollMode.equals("off"))
			this.scrollMode = SCROLL_DISABLED;
		else if (scrollMode.equals("left")) {
			this.scrollMode = SCROLL_AUTO_LEFT;
			scrollOffset = 0;
		} else if (scrollMode.equals("autoleft")) {
			this.scrollMode = SCROLL_LEFT;
			scrollOffset = 0;
		} else if (scrollMode.equals("right")) {
			this.scrollMode = SCROLL_AUTO_RIGHT;
			// Rightward modes start the text fully off the left edge: text 200 wide in a 100-wide
			// box starts at -300.
			scrollOffset = -calculateTextWidth() - width;
		} else if (scrollMode.equals("autoright")) {
			this.scrollMode = SCROLL_RIGHT;
			scrollOffset = -calculateTextWidth() - width;
		}

		// Choosing "off" starts nothing; a running thread sees the disabled mode at its next step
		// and exits.
		if (this.scrollMode != SCROLL_DISABLED
				&& width <= calculateTextWidth()) {
			if (scrollThread != null && scrollThread.isAlive())
				scrollThread.interrupt();
			// a thread can only be started once, so always use a fresh one
			scrollThread = new ScrollThread(scrollSpeed);
			scrollThread.setPriority(Thread.MIN_PRIORITY);
			scrollThread.start();
		}
	}

	/**
	 * Inner thread, so it reads and writes the enclosing element's offset, mode and width
	 * directly; the loop re-checks them every step, so setter changes take effect mid-run.
	 */
	class ScrollThread extends Thread {
		private int delay;

		public ScrollThread(int mydelay) {
			delay = mydelay;
		}

		public void resetScroll() {
			scrollOffset = 0;
		}

		public void run() {
			boolean done = false;
			// getWidth gives an auto-sized box (width 0) its measured size.
			while (scrollMode != SCROLL_DISABLED && getWidth() < calculateTextWidth()
					&& done == false) {
				if (scrollMode == SCROLL_RIGHT) {
					scrollOffset += 1;
					// Continuous rightward motion: once past the right edge, the text restarts
					// fully hidden off the left.
					if (scrollOffset > getWidth())
						scrollOffset = -calculateTextWidth();
				} else if (scrollMode == SCROLL_LEFT) {
					scrollOffset -= 1;
					if (scrollOffset < -calculateTextWidth())
						scrollOffset = getWidth();
				} else if (scrollMode == SCROLL_AUTO_LEFT) {
					// Stops when the text's right end meets the box's right edge: width 100 and
					// text 250 stop at -150.
					if (scrollOffset > getWidth() - calculateTextWidth())
						scrollOffset -= 1;
					else
						done = true;
				} else if (scrollMode == SCROLL_AUTO_RIGHT) {
					// Stops at offset 0, where the text's left end sits on the box's left edge.
					if (scrollOffset < 0)
						scrollOffset += 1;
					else
						done = true;
					if (scrollOffset > getWidth())
						scrollOffset = -calculateTextWidth();
				}

				if (widget.getUIComponent() != null)
					widget.getUIComponent().repaint();

				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// A setter that replaces or stops this thread interrupts it.
					done = true;
				} catch (Exception e) {
				}
			}
		}
	}
}
