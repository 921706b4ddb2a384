/*
 * Holds the text and display settings of a multi-line text element and passes changes on to the
 * WidgetTextArea in myComponent when one is attached. Setters for text, font, size and style
 * rebuild the AWT Font and its metrics. Setters for geometry, editability and scrollbars call back
 * into the component so it can resize or reconfigure. Most setters do nothing when the value is
 * unchanged and call setChanged only on a real change; setEditable, setHScrollbar and
 * setVScrollbar always act and always mark the element changed.
 */
package com.talvitor.desktop.model;

import com.talvitor.desktop.ui.WidgetTextArea;

import java.awt.Font;
import java.awt.FontMetrics;

public class ElementTextArea extends ElementUI {
    public ElementTextArea() {
        name = "TextArea";
    }

    public ElementTextArea(WidgetElement widget) {
        super(widget);
        name = "TextArea";
    }

    public ElementTextArea(WidgetElement widget, String name) {
        super(widget);
        this.name = name;
    }

    /**
     * Free-form alignment text; the setter compares with equals, so a null current value always
     * counts as a change.
     */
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

    /**
     * The change test uses the raw argument and the value is clamped afterwards: 150 becomes 100
     * and -5 becomes 0. Setting 150 while 100 is stored still marks the element changed.
     */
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

    /**
     * Returns the stored text without reading the component, unlike getData.
     */
    public String getDataInternal() {
        return data;
    }

    /**
     * When a component is attached, its current text is first copied into data, so text typed by
     * the user is both returned and kept. Without a component, the last stored value is returned.
     */
    public String getData() {
        WidgetTextArea textArea = (WidgetTextArea) myComponent;
        if (textArea != null) {
            data = textArea.getText();
        }
        return data;
    }

    /**
     * The new text is stored before updateText is called on the component, so the element already
     * holds it when the component refreshes.
     */
    public void setData(String newData) {
        if (data == null || !data.equals(newData)) {
            data = newData;
            rebuildFont();
            WidgetTextArea textArea = (WidgetTextArea) myComponent;
            if (textArea != null) {
                textArea.updateText();
            }
            setChanged();
        }
    }

    private boolean editable = true;

    public boolean getEditable() {
        return editable;
    }

    public void setEditable(boolean newEditable) {
        editable = newEditable;
        WidgetTextArea textArea = (WidgetTextArea) myComponent;
        if (textArea != null) {
            textArea.setEditable(editable);
        }
        setChanged();
    }

    private String font = "Helvetica";

    public String getFont() {
        return font;
    }

    public void setFont(String newFont) {
        if (font == null || !font.equals(newFont)) {
            font = newFont;
            rebuildFont();
            setChanged();
        }
    }

    /**
     * Overrides the inherited resize and calls updateSize on the text area component instead;
     * setWidth follows the same pattern.
     */
    public void setHeight(int newHeight) {
        if (height != newHeight) {
            height = newHeight;
            WidgetTextArea textArea = (WidgetTextArea) myComponent;
            if (textArea != null) {
                textArea.updateSize();
            }
            setChanged();
        }
    }

    private boolean hScrollbar = true;

    public boolean getHScrollbar() {
        return hScrollbar;
    }

    public void setHScrollbar(boolean newHScrollbar) {
        hScrollbar = newHScrollbar;
        WidgetTextArea textArea = (WidgetTextArea) myComponent;
        if (textArea != null) {
            textArea.setScrollers();
        }
        setChanged();
    }

    /**
     * The scroll fields here are plain stored values; nothing in this class reads them.
     */
    private int scrollDirection = 0;
    public int getScrollDirection() {
        return scrollDirection;
    }

    public void setDcrollDirection(int newScrollDirection) {
        scrollDirection = newScrollDirection;
    }

    private int scrollPosition = 0;

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int newScrollPosition) {
        scrollPosition = newScrollPosition;
    }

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
            setChanged();
        }
    }

    private boolean vScrollbar = true;

    public boolean getVScrollbar() {
        return vScrollbar;
    }

    public void setVScrollbar(boolean newVScrollbar) {
        vScrollbar = newVScrollbar;
        WidgetTextArea textArea = (WidgetTextArea) myComponent;
        if (textArea != null) {
            textArea.setScrollers();
        }
        setChanged();
    }

    public void setWidth(int newWidth) {
        if (width != newWidth) {
            width = newWidth;
            WidgetTextArea textArea = (WidgetTextArea) myComponent;
            if (textArea != null) {
                textArea.updateSize();
            }
            setChanged();
        }
    }

    /**
     * fontObject and fm are public as well as returned by the getters, and they stay null until
     * rebuildFont first runs.
     */
    public Font fontObject;
    public FontMetrics fm;

    public Font getFontObject() {
        return fontObject;
    }

    public FontMetrics getFontMetrics() {
        return fm;
    }

    /**
     * Style is matched without regard to case, so "Bold" gives Font.BOLD; any other value,
     * including combined styles, gives Font.PLAIN. Metrics come from the widget's parent and are
     * refreshed only when widget is set, so fm may stay null or keep the metrics of an older font.
     */
    public void rebuildFont() {
        int fontType = Font.PLAIN;
        if (style.toLowerCase().equals("bold")) {
            fontType = Font.BOLD;
        } else if (style.toLowerCase().equals("italic")) {
            fontType = Font.ITALIC;
        }
        fontObject = new Font(font, fontType, size);
        if (widget != null) {
            fm = widget.getParent().getFontMetrics(fontObject);
        }
    }
}
