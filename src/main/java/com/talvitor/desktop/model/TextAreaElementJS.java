/*
 * Exposes a multi-line text widget element to Rhino JavaScript. initProperties registers the
 * script-visible properties, and jsConstructor binds a script-created instance to the widget found
 * in the top-level scope. Each setter stores its value and calls setPropertyChange; when a
 * WidgetTextArea component is attached in myComponent, it also asks that component to refresh its
 * text, size or scrollbars. Font, style and size come from TextElementJS, but rebuildFont here
 * builds a Font and FontMetrics only once a component exists, so the metrics stay null before
 * that.
 */
package com.talvitor.desktop.model;

import com.talvitor.desktop.ui.WidgetTextArea;

import java.awt.Font;
import java.awt.FontMetrics;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** * TextArea Element class for JavaScript manipulation of talvitor widgets. */
public class TextAreaElementJS extends TextElementJS
{ protected boolean hScrollbar = true; protected boolean vScrollbar = true; protected boolean editable = true;
  /**
   * Leaves the widget unset; jsConstructor resolves it and defines the properties when a script
   * creates the element.
   */
  public TextAreaElementJS()
  {
  }
  /** * TextAreaElementJS Constructor. * * @param widget a WidgetElement object that this element embodies */
  public TextAreaElementJS(WidgetElement widget)
  { super(widget, "TextArea");
    initProperties();
  }
  /** * TextAreaElementJS Constructor. * * @param widget a WidgetElement object that this element embodies */
  public TextAreaElementJS(WidgetElement widget, String name)
  { super(widget, name);
    // Registers the JavaScript-visible properties after the superclass has stored the widget and
    // name.
    initProperties();
  }
  /** * Get the class name of this object * @return The class name */
  public String getClassName() { return "TextArea"; }
  /** * Initialize properties of this object using JavaScript engine for property reflection */
  private void initProperties()
  { try { defineProperty("alignment", ElementJS.class, 0);
      // Each call binds a script property to the getter and setter Rhino finds in the given class,
      // with attribute 0 setting no flags. If a call throws an Exception, its stack trace is
      // printed, the properties already defined stay in place, and the rest are skipped.
      defineProperty("bgColor", TextElementJS.class, 0);
      defineProperty("bgOpacity", ElementJS.class, 0);
      defineProperty("color", TextElementJS.class, 0);
      defineProperty("cursor", ElementJS.class, 0);
      // data, editable, height, hScrollbar, vScrollbar and width resolve to this class, so scripts
      // reach the overrides here that refresh the text area component.
      defineProperty("data", TextAreaElementJS.class, 0);
      defineProperty("editable", TextAreaElementJS.class, 0);
      defineProperty("font", TextElementJS.class, 0);
      defineProperty("height", TextAreaElementJS.class, 0);
      defineProperty("hScrollbar", TextAreaElementJS.class, 0);
      defineProperty("name", ElementJS.class, 0);
      defineProperty("onKeyDown", ElementJS.class, 0);
      defineProperty("onKeyPress", ElementJS.class, 0);
      defineProperty("onKeyUp", ElementJS.class, 0);
      defineProperty("onMouseEnter", ElementJS.class, 0);
      defineProperty("onMouseExit", ElementJS.class, 0);
      defineProperty("onMouseUp", ElementJS.class, 0);
      defineProperty("onMouseDown", ElementJS.class, 0);
      defineProperty("opacity", ElementJS.class, 0);
      defineProperty("owner", ElementJS.class, 0);
      defineProperty("size", TextElementJS.class, 0);
      defineProperty("style", TextElementJS.class, 0);
      defineProperty("tooltip", ElementJS.class, 0);
      defineProperty("visible", ElementJS.class, 0);
      defineProperty("vScrollbar", TextAreaElementJS.class, 0);
      defineProperty("width", TextAreaElementJS.class, 0);
      defineProperty("x", ElementJS.class, 0);
      defineProperty("y", ElementJS.class, 0);
    }
    catch (Exception e) { e.printStackTrace(); }
  }
  /** * JavaScript host environment constructor */
  public void jsConstructor()
  { Scriptable scope = ScriptableObject.getTopLevelScope(this);
    // Converts the script's "widget" variable from the top-level scope to a WidgetElement; the
    // registration below dereferences it, so that variable has to be set in the scope.
    widget = (WidgetElement)Context.toType(scope.get("widget", scope), WidgetElement.class);
    initProperties();

    // Registers the element with its widget and, if the widget already has a UI component, has
    // that component insert a text area for it.
    widget.uiObjects.add(this);

    if (widget.getUIComponent() != null) widget.getUIComponent().insertTextAreaJS(this);
  }
  /** * Finalize the element */
  public void finalize() throws Throwable
  { super.finalize();
  }
  /** * Get the current data * @return The data */
  public String getData()
  { return data;  
  }
  /** * Set the text data * @param text a String that is the new text to display */
  public void setData(String text)
  { data = text;
    // Refreshes the cached font and metrics but leaves width and height unchanged, so the area
    // keeps the size given through setWidth and setHeight instead of fitting the new text.
    rebuildFont();
    setPropertyChange();
    // myComponent is null until a component is attached, in which case the text is only stored;
    // the cast assumes any attached component is a WidgetTextArea.
    WidgetTextArea field = (WidgetTextArea)myComponent;
    if (field != null) field.updateText();
  }
  /** * Sets the width of this element. * * @param w an int to set this element's width */
  public void setWidth(int w)
  { if (width != w)
    { super.setWidth(w);
      // Only a real change reaches the component, so setting the same width again causes no size
      // update.
      WidgetTextArea field = (WidgetTextArea)myComponent;
      if (field != null) field.updateSize();
    } 
  }
  /** * Gets the width of this Element. * @return an int indicating the current width of this Element */
  public int getWidth()
  { return width;
  }
  /** * Sets the height of this element. * * @param h an int to set this element's height */
  public void setHeight(int h)
  { if (height != h)
    { super.setHeight(h);
      WidgetTextArea field = (WidgetTextArea)myComponent;
      if (field != null) field.updateSize();
    }
  }
  /** * Gets the height of this Element. * @return an int indicating the current height of this Element */
  public int getHeight()
  { return height;
  }
  /** * Set the horizontal scrollbar */
  public void setHScrollbar(boolean hScrollbar)
  { this.hScrollbar = hScrollbar;
    WidgetTextArea field = (WidgetTextArea)myComponent;
    if (field != null) field.setScrollers();
    setPropertyChange();
  }
  /** * Get the horizontal scrollbar * @return True if the scrollbar is visible */
  public boolean getHScrollbar()
  { return hScrollbar;
  }
  /** * Set the vertical scrollbar */
  public void setVScrollbar(boolean vScrollbar)
  { this.vScrollbar = vScrollbar;
    WidgetTextArea field = (WidgetTextArea)myComponent;
    if (field != null) field.setScrollers();
    setPropertyChange();
  }
  /** * Get the vertical scrollbar * @return True if the scrollbar is visible */
  public boolean getVScrollbar()
  { return vScrollbar;
  }
  /** * Get the editable property * @return True the text is editable */
  public boolean getEditable()
  { return editable;
  }
  /** * Set editable */
  public void setEditable(boolean editable)
  { setPropertyChange();
    this.editable = editable;
    WidgetTextArea field = (WidgetTextArea)myComponent;
    if (field != null) field.updateTextArea();
  }
  /** * Get the fontMetrics object used to calculate text width based on font and style * @return The FontMetrics object */
  public FontMetrics getFontMetrics()
  { if (fontObject == null || fm == null) rebuildFont();
    // Stays null until a component is attached, because rebuildFont builds metrics only from
    // myComponent.
    return fm;
  }
  /** * Get the font object * @return The font object */
  public Font getFontObject()
  { if (fontObject == null) rebuildFont();
    return fontObject;
  }
  /** * Rebuild the font object */
  public void rebuildFont()
  { int styleVal = Font.PLAIN;
    // Style matching ignores case, so "Bold" gives Font.BOLD; any value other than bold or italic,
    // such as "bolditalic", falls back to Font.PLAIN.
    if (style.toLowerCase().equals("bold")) styleVal = Font.BOLD;
    else if (style.toLowerCase().equals("italic")) styleVal = Font.ITALIC;
    // Both caches are cleared first, so a call without a component leaves them null rather than
    // keeping metrics for an older font.
    fontObject = null;
    fm = null;
    if (myComponent != null)
    { fontObject = new Font(font, styleVal, size);
      // Metrics are taken from the attached component; for example, font "Helvetica", style
      // "italic" and size 10 give new Font("Helvetica", Font.ITALIC, 10).
      fm = myComponent.getFontMetrics(fontObject);
    }
  }
}
