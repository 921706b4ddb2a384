/*
 * Models a single-line text element whose width and height follow the rendered size of its text,
 * and which can scroll that text sideways on a background thread. Each change to text, font, size
 * or style rebuilds the Font and FontMetrics from the widget's parent and recomputes width and
 * height from them. The scrolling mode is stored as a signed direction code. ScrollThread moves
 * scrollPosition each tick and repaints the component. A thread is started only from setData (with
 * a component attached) or setUIComponent, when a mode is set and the width does not exceed the
 * text width.
 */
package com.talvitor.desktop.model;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;

public class ElementTextField extends ElementUI {
    public ElementTextField() {
        name = "Text";
    }

    public ElementTextField(WidgetElement widget) {
        super(widget);
        name = "Text";
    }

    public ElementTextField(WidgetElement widget, String name) {
        super(widget);
        this.name = name;
    }

    /**
     * Alignment names; "left" matches the default stored in alignment.
     */
    public static String ALIGN_LEFT = "left";
    public static String ALIGN_CENTER = "center";
    public static String ALIGN_RIGHT = "right";

    private String alignment = "left";

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String newAlignment) {
        if (alignment == null || !alignment.equals(newAlignment)) {
            setChanged();
            alignment = newAlignment;
        }
    }

    private String bgColor = "#FFFFFF";

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String newBgColor) {
        if (bgColor == null || !bgColor.equals(newBgColor)) {
            bgColor = newBgColor;
            setChanged();
        }
    }

    private int bgOpacity = 100;

    public int getBgOpacity() {
        return bgOpacity;
    }

    public void setBgOpacity(int newBgOpacity) {
        if (bgOpacity != newBgOpacity) {
            bgOpacity = newBgOpacity;
            if (bgOpacity > 100) bgOpacity = 100;
            if (bgOpacity < 0) bgOpacity = 0;
            setChanged();
        }
    }

    private String color = "#000000";

    public String getColor() {
        return color;
    }

    public void setColor(String newColor) {
        if (color == null || !color.equals(newColor)) {
            color = newColor;
            setChanged();
        }
    }

    private String data = "";

    public String getData() {
        return data;
    }

    /**
     * After the text is stored, width and height are reset to the measured text size and applied
     * to the component. Because width was just taken from calculateTextWidth, the width test
     * normally holds, so any nonzero scroll mode restarts the thread. A live thread is stopped
     * first so that only one thread moves scrollPosition.
     */
    public void setData(String newData) {
        if (data == null || !data.equals(newData)) {
            data = newData;
            rebuildFont();
            width = calculateTextWidth();
            height = calculateTextHeight();
            if (myComponent != null) {
                myComponent.setSize(width, height);
                if (scrollDirection != 0 && width <= calculateTextWidth()) {
                    if (scrollThread != null && scrollThread.isAlive()) {
                        scrollThread.stop();
                    }
                    scrollThread = new ScrollThread(scrollSpeed);
                    scrollThread.setPriority(Thread.MIN_PRIORITY);
                    scrollThread.start();
                }
            }
            setChanged();
        }
    }

    private String font = "Helvetica";

    public String getFont() {
        return font;
    }

    /**
     * Font, size and style changes recompute width and height but, unlike setData, do not resize
     * the component or restart scrolling.
     */
    public void setFont(String newFont) {
        if (font == null || !font.equals(newFont)) {
            font = newFont;
            rebuildFont();
            width = calculateTextWidth();
            height = calculateTextHeight();
            setChanged();
        }
    }

    private double rotation = 0.0;

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double newRotation) {
        if (rotation != newRotation) {
            rotation = newRotation;
            setChanged();
        }
    }

    /**
     * Maps the direction code to its name; 0 and any code outside -2..2 read as "off".
     */
    public String getScrolling() {
        if (scrollDirection == -2) {
            return "left";
        } else if (scrollDirection == -1) {
            return "autoleft";
        } else if (scrollDirection == 1) {
            return "autoright";
        } else if (scrollDirection == 2) {
            return "right";
        }
        return "off";
    }

    /**
     * An unknown name leaves the mode unchanged, and "off" keeps the current position. The right
     * modes start one text width plus the element width to the left: with text 250 and width 100,
     * scrollPosition becomes -350. This only sets the mode; no thread starts until setData or
     * setUIComponent runs.
     */
    public void setScrolling(String newScrolling) {
        if (newScrolling.equals("off")) {
            scrollDirection = 0;
        } else if (newScrolling.equals("left")) {
            scrollDirection = -2;
            scrollPosition = 0;
        } else if (newScrolling.equals("autoleft")) {
            scrollDirection = -1;
            scrollPosition = 0;
        } else if (newScrolling.equals("right")) {
            scrollDirection = 2;
            scrollPosition = 0 - calculateTextWidth() - width;
        } else if (newScrolling.equals("autoright")) {
            scrollDirection = 1;
            scrollPosition = 0 - calculateTextWidth() - width;
        }
    }

    private volatile int scrollDirection = 0; // 0=off, 1=autoright, 2=right, -1=autoleft, -2=left

    public int getScrollDirection() {
        return scrollDirection;
    }

    public void setScrollDirection(int newScrollDirection) {
        scrollDirection = newScrollDirection;
    }

    private volatile int scrollPosition = 0;

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int newScrollPosition) {
        scrollPosition = newScrollPosition;
    }

    /**
     * The running scroller, replaced whenever scrolling restarts.
     */
    public ScrollThread scrollThread;

    /**
     * Milliseconds the ScrollThread sleeps between steps; it is read only when a thread is
     * created.
     */
    private int scrollSpeed = 30;

    public int getScrollSpeed() {
        return scrollSpeed;
    }

    public void setScrollSpeed(int newScrollSpeed) {
        scrollSpeed = newScrollSpeed;
    }

    private int size = 10;

    public int getSize() {
        return size;
    }

    public void setSize(int newSize) {
        if (size != newSize) {
            size = newSize;
            rebuildFont();
            width = calculateTextWidth();
            height = calculateTextHeight();
            setChanged();
        }
    }

    private String style = "plain";

    public String getStyle() {
        return style;
    }

    public void setStyle(String newStyle) {
        if (style == null || !style.equals(newStyle)) {
            style = newStyle;
            rebuildFont();
            width = calculateTextWidth();
            height = calculateTextHeight();
            setChanged();
        }
    }

    private Font fontObject;
    private FontMetrics fontMetrics;

    public Font getFontObject() {
        return fontObject;
    }

    public FontMetrics getFontMetrics() {
        return fontMetrics;
    }

    /**
     * Style is matched without regard to case, and any other value gives Font.PLAIN. Metrics are
     * always taken from widget.getParent(), so widget must be set before any text or font change.
     */
    public void rebuildFont() {
        int fontType = Font.PLAIN;
        if (style.toLowerCase().equals("bold")) {
            fontType = Font.BOLD;
        } else if (style.toLowerCase().equals("italic")) {
            fontType = Font.ITALIC;
        }
        fontObject = new Font(font, fontType, size);
        fontMetrics = widget.getParent().getFontMetrics(fontObject);
    }

    /**
     * Width is the string width plus 2 pixels, so 48 gives 50; null text gives 0. The font is
     * built lazily, only when it is missing.
     */
    public int calculateTextWidth() {
        if (fontObject == null || fontMetrics == null) {
            rebuildFont();
        }
        if (data != null && fontMetrics != null) {
            return fontMetrics.stringWidth(data) + 2;
        }
        return 0;
    }

    /**
     * Always rebuilds the font first, then returns line height plus descent: 13 and 3 give 16.
     */
    public int calculateTextHeight() {
        rebuildFont();
        if (fontMetrics != null) {
            return fontMetrics.getHeight() + fontMetrics.getDescent();
        }
        return 0;
    }

    /**
     * Attaching a component rebuilds the font. If a mode is set and the width does not exceed the
     * text width, scrolling starts, and any live thread is stopped first.
     */
    public void setUIComponent(JComponent newComponent) {
        super.setUIComponent(newComponent);
        rebuildFont();
        if (scrollDirection != 0 && width <= calculateTextWidth()) {
            if (scrollThread != null && scrollThread.isAlive()) {
                scrollThread.stop();
                scrollThread = null;
            }
            scrollThread = new ScrollThread(scrollSpeed);
            scrollThread.setPriority(Thread.MIN_PRIORITY);
            scrollThread.start();
        }
    }

    /**
     * The scrolling thread
     */
    class ScrollThread extends Thread {
        private int delay;

        public ScrollThread(int delay) {
            this.delay = delay;
        }

        /**
         * Puts the text back at the left edge.
         */
        public void resetScrollPosition() {
            scrollPosition = 0;
        }

        /**
         * Loops while a mode is set and the text is at least as wide as the element, so setting
         * direction 0 or widening the element ends it at the next check. In autoleft, with width
         * 100 and text 250, the position falls from 0 to -251 and then jumps to 100. In autoright
         * it climbs and at 101 drops to -149. The one-shot left and right modes set doneScrolling
         * once they reach their end. Each step repaints the component and sleeps for delay.
         */
        public void run() {
            boolean doneScrolling = false;
            while (scrollDirection != 0 && width <= calculateTextWidth() && !doneScrolling) {
                if (scrollDirection == -1) {
                    scrollPosition--;
                    if (scrollPosition < 0 - calculateTextWidth()) {
                        scrollPosition = width;
                    }
                } else if (scrollDirection == -2) {
                    if (scrollPosition > width - calculateTextWidth()) {
                        scrollPosition--;
                    } else {
                        doneScrolling = true;
                    }
                } else if (scrollDirection == 1) {
                    scrollPosition++;
                    if (scrollPosition > width) {
                        scrollPosition -= calculateTextWidth();
                    }
                } else if (scrollDirection == 2) {
                    if (scrollPosition < 0) {
                        scrollPosition++;
                    } else {
                        doneScrolling = true;
                    }
                    if (scrollPosition > width) {
                        scrollPosition -= calculateTextWidth();
                    }
                }
                if (widget.getUIComponent() != null) {
                    widget.getUIComponent().repaint();
                }
                try {
                    Thread.sleep(delay);
                } catch (Exception e) {
                }
            }
        }
    }
}
