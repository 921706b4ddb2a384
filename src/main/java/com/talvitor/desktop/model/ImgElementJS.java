/*
 * Wraps an image element as a Rhino scriptable "Image" object. Its picture comes either from a URL
 * or from bytes the repository stores under the widget's name. Scripts reach its state through
 * getter/setter pairs that initProperties registers, and a script-side constructor attaches the
 * instance to the widget found in the top-level scope. Each animation (fade, moveTo, slideHide,
 * slideShow) checks its arguments, reports bad values to the widget's debug frame, and hands the
 * work to a low-priority thread that steps opacity, position or size once per sleep. slideHide and
 * slideShow share xDir, yDir, speed and the isSliding/isSlid flags, so slideShow replays the last
 * hide in reverse.
 */
package com.talvitor.desktop.model;

import com.talvitor.desktop.core.TalviTorRepository;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;

public class ImgElementJS extends ElementJS {

  /**
   * Rhino uses this as the script-visible class name, so scripts construct it as new Image().
   */
  public String getClassName() {
    return "Image";
  }

  /**
   * Slide direction per axis, -1, 0 or 1; slideHide sets it and slideShow negates it.
   */
  public int xDir = 0;
  public int yDir = 0;
  /**
   * Per-step sleep in milliseconds remembered from slideHide so slideShow can reuse it.
   */
  public int speed;
  /**
   * isSliding is true from SlideShowThread.configure until that thread's run ends; isSlid becomes
   * true after a hide finishes and false after a show finishes.
   */
  public volatile boolean isSliding = false;
  public volatile boolean isSlid = false;
  /**
   * Offsets accumulated during a slide; slideIn resets both to 0 when it completes.
   */
  public int xPos = 0;
  public int yPos = 0;

  String source = "";

  /**
   * The no-argument form lets Rhino build the prototype; properties are attached later in
   * jsConstructor.
   */
  public ImgElementJS() {
  }

  /**
   * Unlike the two-argument form, this does not register the script properties.
   */
  public ImgElementJS(WidgetElement widget) {
    super(widget, "Image");
  }

  public ImgElementJS(WidgetElement widget, String name) {
    super(widget, name);
    initProperties();
  }

  /**
   * Rhino binds each name to the get/set methods it finds on the given class, so "source" must use
   * ImgElementJS while the rest resolve on ElementJS. Attribute 0 leaves them writable, enumerable
   * and deletable.
   */
  private void initProperties() {
    try {
      defineProperty("alignment", ElementJS.class, 0);
      defineProperty("cursor", ElementJS.class, 0);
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
      defineProperty("source", ImgElementJS.class, 0);
      defineProperty("tooltip", ElementJS.class, 0);
      defineProperty("visible", ElementJS.class, 0);
      defineProperty("width", ElementJS.class, 0);
      defineProperty("x", ElementJS.class, 0);
      defineProperty("y", ElementJS.class, 0);
      // The animations, for scripts; fade takes its three-argument form.
      defineFunctionProperties(new String[] { "moveTo", "slideHide", "slideShow" }, ImgElementJS.class, 0);
      defineProperty("fade", new FunctionObject("fade", ImgElementJS.class.getMethod("fade", new Class[] { int.class, int.class, int.class }), this), 0);
    } catch (Exception e) {
       // A missing getter only prints a trace, leaving the object usable with fewer properties.
       e.printStackTrace();
    }
  }

  /**
   * Runs when a script evaluates new Image(). The owning widget is read from the "widget" variable
   * of the top-level scope and converted to WidgetElement before properties are defined and the
   * element is registered.
   */
  public void jsConstructor() {
    Scriptable scope = getTopLevelScope(this);
    this.widget = (WidgetElement)Context.toType(scope.get("widget", scope), WidgetElement.class);
    initProperties();
    // Registration in uiObjects happens even when no UI component exists yet; insertion into the
    // component happens only when one is present.
    widget.uiObjects.add(this);
    if(widget.getUIComponent() != null)
      widget.getUIComponent().insertImageJS(this);
  }

  public String getSource() {
    return source;
  }

  public void setSource(String data) {
    if(source == null || !source.equals(data)) {
      source = null;
      imageData = null;
      source = data;
      if(source.indexOf("://") > 0) {
        URL url = null;
        try {
          url = new URL(source);
          imageData = new ImageIcon(url);
        } catch (Exception ex) {
          widget.getParent().getDebugFrame().addText("SYSTEM:Error:Could not load image URL:" + widget.getName() + ":" + source);
        }
      } else {
        byte[] bytes = TalviTorRepository.getInstance().getObject(widget.getName(), source);
        try {
          imageData = new ImageIcon(bytes);
        } catch (Exception ex) {
          widget.getParent().getDebugFrame().addText("SYSTEM:Error:Could not load image:" + widget.getName() + ":" + data);
        }
      }
      // Only a zero dimension takes the picture's natural size, so a size set before the source is
      // kept; a 64 by 32 icon on a fresh element gives width 64 and height 32.
      if(width == 0 && imageData != null) width = imageData.getIconWidth();
      if(height == 0 && imageData != null) height = imageData.getIconHeight();
      if(myComponent!=null)myComponent.setSize(width, height);
      setPropertyChange();
    }
  }

  public ImageIcon getImageIcon() {
     return imageData;
  }

  /**
   * Returns null when no image has loaded.
   */
  public Image getImage() {
    if(imageData != null)
      return imageData.getImage();
    return null;
  }

  /**
   * Uses 20 ms between opacity steps.
   */
  public void fade(int startOpacity, int endOpacity) {
    fade(startOpacity, endOpacity, 20);
  }

  /**
   * Out-of-range values are replaced, not rejected: start becomes 100, end 0 and speed 50. Speed
   * is the sleep per one-point step, so fading from 100 to 0 at 20 takes 101 steps, about two
   * seconds.
   */
  public void fade(int startOpacity, int endOpacity, int speed) {
    if(startOpacity > 100 || startOpacity < 0) {
      startOpacity = 100;
      widget.getParent().getDebugFrame().addText("SYSTEM:Error:Fade startOpacity out of range for image:" + name);
    }
    if(endOpacity > 100 || endOpacity < 0) {
      endOpacity = 0;
      widget.getParent().getDebugFrame().addText("SYSTEM:Error:Fade endOpacity out of range for image:" + name);
    }
    if(speed > 100 || speed < 0) {
      speed = 50;
      widget.getParent().getDebugFrame().addText("SYSTEM:Error:Fade speed out of range for image:" + name);
    }
    FadeThread fadeThread = new FadeThread(startOpacity, endOpacity, speed);
    fadeThread.setPriority(Thread.MIN_PRIORITY);
    fadeThread.start();
  }

  /**
   * A coordinate outside 0 to the window script object's width or height becomes 0, and a speed
   * outside 0..100 becomes 50 ms per step.
   */
  public void moveTo(int x, int y, int speed) {
    if(x > ((Integer)getProperty(widget.getWindowJS(), "width")).intValue() || x < 0) {
      x = 0;
      widget.getParent().getDebugFrame().addText("SYSTEM:Error:moveTo X out of range for image:" + name);
    }
    if(y > ((Integer)getProperty(widget.getWindowJS(), "height")).intValue() || y < 0) {
      y = 0;
      widget.getParent().getDebugFrame().addText("SYSTEM:Error:moveTo Y out of range for image:" + name);
    }
    if(speed > 100 || speed < 0) {
      speed = 50;
      widget.getParent().getDebugFrame().addText("SYSTEM:Error:moveTo speed out of range for image:" + name);
    }
    MoveThread moveThread = new MoveThread(x, y, speed);
    moveThread.setPriority(Thread.MIN_PRIORITY);
    moveThread.start();
  }

  public int getXPos() {
    return xPos;
  }

  public int getYPos() {
    return yPos;
  }

  /**
   * Negating the directions makes the image grow back the way the last slideHide shrank it. The
   * caller is blocked, polling every 100 ms, until any running slide ends, and a show starts only
   * when the image is currently hidden.
   */
  public void slideShow() {
    xDir = -xDir;
    yDir = -yDir;
    while(isSliding) try { Thread.sleep(100); } catch (Exception ex) {}
    if(isSlid) {
      SlideShowThread thread = new SlideShowThread();
      thread.configure(true, xDir, yDir, 0, speed);
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
    }
  }

  /**
   * The direction text is searched for substrings, so "up-left" sets both axes. Left wins over
   * right and up over down, and an axis with no match keeps its previous direction. width is the
   * size to shrink to.
   */
  public void slideHide(String direction, int width, int speed) {
    this.speed = speed;
    if(width < 0) { width = 0;
      widget.getParent().getDebugFrame().addText("SYSTEM:Error:slide conceal out of range for image:" + name);
    }

    if(direction.indexOf("left") >= 0) xDir = -1;
    else if(direction.indexOf("right") >= 0) xDir = 1;
    if(direction.indexOf("up") >= 0) yDir = -1;
    else if(direction.indexOf("down") >= 0) yDir = 1;

    if(speed > 100 || speed < 0) {
      speed = 50;
      widget.getParent().getDebugFrame().addText("SYSTEM:Error:slide speed out of range for image:" + name);
    }
    // Waits for a running slide before checking isSlid, so hiding an already hidden image does
    // nothing.
    while(isSliding) try { Thread.sleep(100); } catch (Exception ex) {}
    if(!isSlid) {
      SlideShowThread thread = new SlideShowThread();
      thread.configure(false, xDir, yDir, width, speed);
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
    }
  }

  /**
   * Steps opacity by one per iteration, including both end values, sleeping delay ms after each
   * step.
   */
  class FadeThread extends Thread {
    private int startOpacity, endOpacity, delay;
    private final ImgElementJS owner = ImgElementJS.this;
    public FadeThread(int startOpacity, int endOpacity, int delay) {
      this.startOpacity = startOpacity;
      this.endOpacity = endOpacity;
      this.delay = delay;
    }

    public void run() {
      if(startOpacity < endOpacity) {
        for(int opacity = startOpacity; opacity <= endOpacity; opacity++) {
          owner.setOpacity(opacity);
          if(owner.widget!=null && owner.widget.getUIComponent()!=null)owner.widget.getUIComponent().repaint();
          try { Thread.sleep(delay); } catch (Exception e) {}
        }
      } else {
        for(int opacity = startOpacity; opacity >= endOpacity; opacity--) {
          owner.setOpacity(opacity);
          if(owner.widget!=null && owner.widget.getUIComponent()!=null)owner.widget.getUIComponent().repaint();
          try { Thread.sleep(delay); } catch (Exception e) {}
        }
      }
    }
  }

  /**
   * Moves one pixel per step toward the target on each axis that still differs, until both axes
   * reach it, so a move from (0,0) to (10,5) ends at (10,5).
   */
  class MoveThread extends Thread {
    private int x, y, delay;
    private final ImgElementJS owner = ImgElementJS.this;
    public MoveThread(int x, int y, int delay) {
      this.x = x;
      this.y = y;
      this.delay = delay;
    }

    public void run() {
      for(;x!=owner.x || y!=owner.y;) {
        if(x<owner.x)
          owner.setX(owner.x - 1);
        else if(x>owner.x)
          owner.setX(owner.x + 1);
        if(y<owner.y)
          owner.setY(owner.y - 1);
        else if(y>owner.y)
          owner.setY(owner.y + 1);
        try { Thread.sleep(delay); } catch (Exception e) {}
      }
    }
  }

  /**
   * A single thread class serves both slide directions. configure must be called before start,
   * because it raises isSliding in the caller's thread, and that flag is what makes a second slide
   * request wait.
   */
  class SlideShowThread extends Thread {
    private boolean slidingIn;
    private int xDirection, yDirection, delay, maxWidth;
    private final ImgElementJS owner = ImgElementJS.this;

    public SlideShowThread() {}

    public void configure(boolean slidingIn, int xDirection, int yDirection, int maxWidth, int delay) {
      owner.isSliding=true;
      this.slidingIn = slidingIn;
      this.xDirection = xDirection;
      this.yDirection = yDirection;
      this.delay = delay;
      this.maxWidth = maxWidth;
    }

    public void run() {
      if(slidingIn)
        slideIn();
      else
        slideOut();
    }

    /**
     * Grows width and height one pixel per step while shifting the offsets in the slide direction,
     * until each axis with a direction reaches the loaded icon's size (an axis without one keeps
     * its size, and no icon means nothing to grow); then it clears the flags and offsets.
     */
    public void slideIn() {
      while(owner.imageData != null && ((xDirection!=0 && owner.width < owner.imageData.getIconWidth()) || (yDirection!=0 && owner.height < owner.imageData.getIconHeight())))
      {
        if(owner.width < owner.imageData.getIconWidth()) {
          if(xDirection==-1)owner.xPos--; else if(xDirection==1)owner.xPos++;
          if(xDirection!=0) owner.width++;
        }
        if(owner.height < owner.imageData.getIconHeight()) {
          if(yDirection==-1)owner.yPos--; else if(yDirection==1)owner.yPos++;
          if(yDirection!=0) owner.height++;
        }

        if(owner.widget!=null && owner.widget.getUIComponent()!=null)owner.widget.getUIComponent().repaint();
        try { Thread.sleep(delay); } catch (Exception e) {}
      }
      owner.isSliding=false;
      owner.isSlid = false;
      owner.xPos = 0;
      owner.yPos = 0;
    }

    /**
     * Shrinks toward maxWidth on the axes with a direction and stops as soon as one of them
     * reaches it; with no direction, or a size already at or below maxWidth, nothing moves.
     * Example: width 100, height 50, maxWidth 0, xDirection -1 and yDirection 0 end after 100
     * steps with width 0 and xPos -100.
     */
    public void slideOut() {
      while((xDirection!=0 || yDirection!=0) && (xDirection==0 || owner.width > maxWidth) && (yDirection==0 || owner.height > maxWidth))
      {
        if(owner.width != maxWidth) {
          if(xDirection==-1)owner.xPos--; else if(xDirection==1)owner.xPos++;
          if(xDirection!=0) owner.width--;
        }
        if(owner.height != maxWidth) {
          if(yDirection==-1)owner.yPos--; else if(yDirection==1)owner.yPos++;
          if(yDirection!=0) owner.height--;
        }

        if(owner.widget!=null && owner.widget.getUIComponent()!=null)owner.widget.getUIComponent().repaint();
        try { Thread.sleep(delay); } catch (Exception e) {}
      }
      owner.isSliding=false;
      // Marks the image hidden so slideShow will reverse it.
      owner.isSlid = true;
    }
  }

}
