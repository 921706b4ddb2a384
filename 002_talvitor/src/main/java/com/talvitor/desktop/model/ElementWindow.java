/*
 * Holds a widget window's position, size, opacity, visibility, name and title as an Observable.
 * Setters for geometry, opacity and visibility raise the changed flag without checking the old
 * value and without notifying, so observers hear nothing until some caller invokes
 * notifyObservers; clearChange lowers the flag again. The name and title setters leave the flag
 * untouched, and only the first two constructors raise it.
 */
package com.talvitor.desktop.model;

import java.util.Observable;

/**
 * A Widget window.
 */
public class ElementWindow extends Observable {
    public ElementWindow() {
        setChanged();
    }

    public ElementWindow(WidgetElement widget) {
        this.widget = widget;
        setChanged();
    }

    public ElementWindow(WidgetElement widget, String name) {
        this.widget = widget;
        this.name = name;
    }

    /**
     * Exposes the protected clearChanged, so code outside the class can reset the flag after
     * handling an update.
     */
    public void clearChange() {
        clearChanged();
    }

    /**
     * Height
     */
    private int height = 0;

    public int getHeight() {
        return height;
    }

    public void setHeight(int newHeight) {
        setChanged();
        height = newHeight;
    }

    /**
     * Name
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        name = newName;
    }

    /**
     * Opacity
     */
    private int opacity = 100;

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int newOpacity) {
        setChanged();
        opacity = newOpacity;
    }

    /**
     * Title
     */
    private String title = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }

    /**
     * Visible
     */
    private boolean visible = true;

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean newVisible) {
        setChanged();
        visible = newVisible;
    }

    /**
     * Width
     */
    private int width = 0;

    public int getWidth() {
        return width;
    }

    public void setWidth(int newWidth) {
        setChanged();
        width = newWidth;
    }

    /**
     * X
     */
    private int x = 0;

    public int getX() {
        return x;
    }

    public void setX(int newX) {
        setChanged();
        x = newX;
    }

    /**
     * Y
     */
    private int y = 0;

    public int getY() {
        return y;
    }

    public void setY(int newY) {
        setChanged();
        y = newY;
    }

    /**
     * Owning widget, set by the constructors that take one and null otherwise.
     */
    public WidgetElement widget;
}
