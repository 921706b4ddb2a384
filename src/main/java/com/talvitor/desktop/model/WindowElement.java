/*
 * Model of a widget's window: size, location, title, name and visibility. Setters store the value
 * and, once the widget's frame exists, apply it to that frame. save and load move four lines
 * (height, width, x, y in that order) at the start of widget.pref, but only when the widget
 * remembers its position; otherwise nothing is written or read, and the preference entries come
 * first.
 */
package com.talvitor.desktop.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public class WindowElement {

    private int height;
    private int width;
    private int locationX;
    private int locationY;
    private String title;
    private String name;
    private boolean visible;
    private WidgetElement widget;

    public WindowElement(WidgetElement widget) {
        this.widget = widget;

        this.height = 0;
        this.width = 0;
        this.locationX = 0;
        this.locationY = 0;
        this.title = "";
        this.name = "";
        visible = false;


    }

    public void save(BufferedWriter out) throws IOException {
        if (!widget.isDontRememberWindowPosition()) {
            out.write(this.height + "\n");
            out.write(this.width + "\n");
            out.write(this.locationX + "\n");
            out.write(this.locationY + "\n");
        }
    }

    public void load(BufferedReader in) {

        if (!this.widget.isDontRememberWindowPosition()) {
            try {
                this.height = Integer.parseInt(in.readLine());
                this.width = Integer.parseInt(in.readLine());
                this.locationX = Integer.parseInt(in.readLine());
                this.locationY = Integer.parseInt(in.readLine());

                // The frame is updated only if it already exists; during widgetLoaded it does not,
                // so the values stay in the model.
                if (widget.getUIComponent() != null) {
                    widget.getUIComponent().setSize(width,height);
                    widget.getUIComponent().setLocation(locationX,locationY);
                }
            } catch (Exception e) { }
        }
    }
    public int getHeight() {
        return height;
    }

    /**
     * Besides resizing the frame, child components are re-laid out and repainted; setWidth does
     * the same.
     */
    public void setHeight(int height) {
        this.height = height;
        if (widget.getUIComponent() != null) {
                widget.getUIComponent().setSize(width,this.height);
                widget.getUIComponent().resizeComponents();
                widget.getUIComponent().repaint();
        }
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        if (widget.getUIComponent() != null) {
            widget.getUIComponent().setSize(this.width,height);
            widget.getUIComponent().resizeComponents();
            widget.getUIComponent().repaint();
        }
    }

    public int getX() {
        return locationX;
    }

    public void setX(int locationX) {
        this.locationX = locationX;
        if (widget.getUIComponent() != null) {
            widget.getUIComponent().setLocation(this.locationX,locationY);
        }
    }

    public int getY() {
        return locationY;
    }

    public void setY(int locationY) {
        this.locationY = locationY;
        if (widget.getUIComponent() != null) {
            widget.getUIComponent().setLocation(locationX,this.locationY);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (widget.getUIComponent() != null) {
            widget.getUIComponent().setVisible(this.visible);
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title is only stored here; WidgetElement uses it to label script errors in the debug
     * frame.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
