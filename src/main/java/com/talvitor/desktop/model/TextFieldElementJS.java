/*
 * Exposes a single-line text element to Rhino JavaScript that sizes itself to its text and can
 * scroll that text sideways. The scrolling property maps a direction string to scrollDirection.
 * setScrolling, setUIComponent and setData (once a component exists) start a fresh ScrollThread
 * whenever the direction is nonzero and the width is at most the text width. The thread moves
 * scrollPosition one pixel per step, repaints the widget's UI component and sleeps. It rereads the
 * outer fields on every pass, so changing the direction, data or width alters or ends its loop.
 */
package com.talvitor.desktop.model;

import javax.swing.JComponent;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** * This is the Text Element class for JavaScript manipulation of talvitor widgets. */
public class TextFieldElementJS extends TextElementJS
{ // Runtime members
  /**
   * Moved one pixel per step by ScrollThread; setScrolling resets it to the start point of the
   * chosen direction.
   */
  public volatile int scrollPosition; // Current horizontal offset of the text
  /**
   * Read only when a ScrollThread is created, so a change applies from the next thread started.
   */
  public int scrollSpeed; // Delay in milliseconds between scroll steps
  /**
   * Holds 0 for off, -1 for autoleft, -2 for left, 1 for autoright and 2 for right, as mapped by
   * getScrolling and setScrolling.
   */
  public volatile int scrollDirection; // Mode of scrolling
  // The current scroll thread
  public ScrollThread t;
  /** * Constructors */
  public TextFieldElementJS()
  {
  }
  /** * TextFieldElementJS Constructor. * @param widget a WidgetElement object that this element embodies */
  public TextFieldElementJS(WidgetElement widget)
  { super(widget, "Text");
    initProperties();
  }
  /** * TextFieldElementJS Constructor. * @param widget a WidgetElement object that this element embodies */
  public TextFieldElementJS(WidgetElement widget, String name)
  { super(widget, name);
    initProperties();
  }
  /** * Get the class name of this object * @return The class name */
  public String getClassName() { return "Text"; }
  /** * Initialize properties of this object using JavaScript engine for property reflection */
  private void initProperties()
  { try { defineProperty("alignment", ElementJS.class, 0);
      defineProperty("bgColor", TextElementJS.class, 0);
      defineProperty("bgOpacity", ElementJS.class, 0);
      defineProperty("color", TextElementJS.class, 0);
      defineProperty("cursor", ElementJS.class, 0);
      // data and scrolling resolve to this class, so scripts reach the overrides that resize the
      // field and restart scrolling; width and height use the ElementJS accessors.
      defineProperty("data", TextFieldElementJS.class, 0);
      defineProperty("font", TextElementJS.class, 0);
      defineProperty("height", ElementJS.class, 0);
      defineProperty("name", ElementJS.class, 0);
      defineProperty("onKeyDown", ElementJS.class, 0);
      defineProperty("onKeyUp", ElementJS.class, 0);
      defineProperty("onMouseUp", ElementJS.class, 0);
      defineProperty("onMouseDown", ElementJS.class, 0);
      defineProperty("onMouseEnter", ElementJS.class, 0);
      defineProperty("onMouseExit", ElementJS.class, 0);
      defineProperty("opacity", ElementJS.class, 0);
      defineProperty("owner", ElementJS.class, 0);
      defineProperty("rotation", ElementJS.class, 0);
      defineProperty("scrolling", TextFieldElementJS.class, 0);
      defineProperty("size", TextElementJS.class, 0);
      defineProperty("style", TextElementJS.class, 0);
      defineProperty("tooltip", ElementJS.class, 0);
      defineProperty("visible", ElementJS.class, 0);
      defineProperty("width", ElementJS.class, 0);
      defineProperty("x", ElementJS.class, 0);
      defineProperty("y", ElementJS.class, 0);
    }
    catch (Exception e) { e.printStackTrace(); }
    // These lines run after the property definitions even if one of them failed, so a new element
    // starts with scrolling off, position 0 and a 30 ms step.
    scrollPosition = 0;
    scrollDirection = 0;
    scrollSpeed = 30;
  }
  /** * JavaScript constructor */
  public void jsConstructor()
  { Scriptable scope = ScriptableObject.getTopLevelScope(this);
    // Resolves the script's "widget" variable from the top-level scope; the registration below
    // dereferences it.
    widget = (WidgetElement)Context.toType(scope.get("widget", scope), WidgetElement.class);
    initProperties();

    widget.uiObjects.add(this);

    if (widget.getUIComponent() != null) widget.getUIComponent().insertTextJS(this);
  }
  /** * Set the UI component for this element */
  public void setUIComponent(JComponent uiComponent)
  { super.setUIComponent(uiComponent);
    // Metrics are rebuilt for the new component before the width check, which measures the text
    // with them.
    rebuildFont();
    // Scrolling starts only when it is enabled and the text is at least as wide as the field; a
    // running thread is stopped first so it does not move scrollPosition alongside the new one.
    if (scrollDirection != 0 && width <= calculateTextWidth())
    { if (t != null && t.isAlive())
      { t.interrupt();
        t = null;
      }
      t = new ScrollThread(scrollSpeed);
      t.setPriority(Thread.MIN_PRIORITY);
      t.start();
    }
  }
  /** * Set the text data * @param text a String that is the new text to display */
  public void setData(String text)
  { // If it isn't the same
    // Equal text is ignored, so setting the same string neither resizes the field nor restarts
    // scrolling.
    if (data == null || !data.equals(text))
    { data = text;
      rebuildFont();
      // The field resizes to its text: 40 pixels of text make width 42, which equals
      // calculateTextWidth(), so the check below passes whenever scrolling is enabled.
      width = calculateTextWidth();
      height = calculateTextHeight();
      // If a component exists
      if (myComponent != null)
      { myComponent.setSize(width, height);
        // restart the scroll thread
        if (scrollDirection != 0 && width <= calculateTextWidth())
        { if (t != null && t.isAlive())
          { t.interrupt();
          }
          t = new ScrollThread(scrollSpeed);
          t.setPriority(Thread.MIN_PRIORITY);
          t.start();
        }
        // The property change is flagged only when a component is attached; before that, the text
        // and size are just stored.
        setPropertyChange();
      }
    }
  }
  /** * Get the text data * @return The data */
  public String getData()
  { return data;
  }
  /** * Get the position of the scroll */
  public int getScrollPosition()
  { return scrollPosition; 
  }
  /** * Set the position of the scroll */
  public void setScrollPosition(int position)
  { scrollPosition = position;
  }
  /** * Get the frequency in milliseconds of interval scrolls */
  public int getScrollSpeed()
  { return scrollSpeed;
  }
  /** * Set the speed of the scrolling process */
  public void setScrollSpeed(int speed)
  { scrollSpeed = speed;
  }
  /** * Get the scrolling type */
  public int getScrollingObject()
  { return scrollDirection;
  }
  /** * Get the type of scrolling */
  public String getScrolling()
  { String direction = "off";
    // Maps the numeric mode back to its string; any other value reads as "off".
    switch(scrollDirection)
    { case 0 : direction = "off"; break;
      case 2 : direction = "right"; break;
      case -2 : direction = "left"; break;
      case 1 : direction = "autoright"; break;
      case -1 : direction = "autoleft"; break;
      default: direction = "off";
    }
    return direction;
  }
  /** * Set the type of scrolling */
  public void setScrolling(String direction)
  { if (direction.equals("off")) scrollDirection = 0;
    else if (direction.equals("left"))
    {  scrollDirection = -2;
       // Matching is case-sensitive, and a string matching none of the five leaves scrollDirection
       // and scrollPosition as they were. Left modes start with the text's left end at 0.
       scrollPosition = 0;
    }
    else if (direction.equals("autoleft"))
    { scrollDirection = -1;
      scrollPosition = 0;
    }
    else if (direction.equals("right"))
    { scrollDirection = 2;
      // Right modes start with the text fully left of view: width 100 and text width 150 give -150
      // - 100 = -250.
      scrollPosition = -calculateTextWidth() - width;
    }
    else if (direction.equals("autoright"))
    { scrollDirection = 1;
      scrollPosition = -calculateTextWidth() - width;
    }
    // Apply
    if (scrollDirection != 0 && width <= calculateTextWidth())
    { if (t != null && t.isAlive()) t.interrupt();
      // A thread cannot be started twice, so always use a fresh one
      t = new ScrollThread(scrollSpeed);
      t.setPriority(Thread.MIN_PRIORITY);
      t.start();
    }
  }
  /**  * Inner scroll thread class */
  class ScrollThread extends Thread
  { /** * Simple constructor * @param delay the delay in milliseconds between scroll steps */
    /**
     * The delay is copied here, so later setScrollSpeed calls do not change a running thread.
     */
    public ScrollThread(int delay)
    { super();
      this.delay = delay;
    }
    /** * Reset position */
    public void resetPosition()
    { scrollPosition = 0;
    }
    /** * Run the scroll process */
    public void run()
    { boolean atEdge = false;
      // The loop ends when scrolling is switched off, when the text becomes narrower than the
      // field, or when a one-shot mode reaches its edge.
      while (scrollDirection != 0 && 
             width <= calculateTextWidth() && 
             atEdge == false)
      { // Scroll auto left
        // autoleft moves one pixel left per step and wraps to the right edge once the text is
        // fully past the left edge. left (-2) instead stops at width minus text width, which is
        // -50 for width 100 and text width 150.
        if (scrollDirection == -1)
        { scrollPosition--;
          // With width 100 and text width 150, the position runs 0, -1, … down to -151, then jumps
          // to 100.
          if (scrollPosition < -calculateTextWidth()) 
          { scrollPosition = width;
          }
        }
        else if (scrollDirection == -2)
        { if (scrollPosition > width - calculateTextWidth()) scrollPosition--;
          else atEdge = true;
        }
        // Scroll auto right
        else if (scrollDirection == 1)
        { scrollPosition++;
          // autoright wraps to minus the text width once the position passes the field width, so
          // the text re-enters from the left.
          if (scrollPosition > width) 
          { scrollPosition = -calculateTextWidth();
          }
        }
        else if (scrollDirection == 2)
        { if (scrollPosition < 0) scrollPosition++;
          else atEdge = true;
          // right (2) counts up from its start to 0 and then sets atEdge, so the loop exits with
          // the text at position 0.
          if (scrollPosition > width) 
          { scrollPosition = -calculateTextWidth();
          }
        }
        // Refresh
        if (widget.getUIComponent() != null)
        { widget.getUIComponent().repaint();
        }
        // The sleep sets the step rate: at the default 30 ms, one pixel per step is about 33
        // pixels a second. An interrupt, from a setter that replaces this thread, ends the loop.
        try { sleep(delay); } catch (InterruptedException ex) { atEdge = true; } catch (Exception ex) { }
      }
    }
    private int delay;
  }
}
