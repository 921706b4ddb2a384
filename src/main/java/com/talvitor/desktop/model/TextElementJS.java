/*
 * Holds the text, colour and font state shared by script-visible text elements and derives drawing
 * values from it. The font, style and size setters rebuild the cached Font and FontMetrics from
 * the widget's parent, then recompute width and height from the text, so the element sizes itself
 * to its content. The colour getters combine the element's opacity with the window's.
 */
package com.talvitor.desktop.model;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

/** * This is the Text Element class for JavaScript manipulation of talvitor widgets. */
public class TextElementJS extends ElementJS
{ /** * Constructors */
  public TextElementJS()
  { 
  }
  /** * TextElementJS Constructor. * @param widget a WidgetElement object that this element embodies */
  public TextElementJS(WidgetElement widget, String className)
  { super(widget, className);
  }
  /** * Clean up */
  public void finalize() throws Throwable
  
  { try
    { bgColor = null;
      color = null;
      data = null;
      fm = null;
      font = null;
      fontObject = null;
      style = null;
    }
    finally
    { super.finalize();
    }
  }
  /** * Properties */
  public String getColor()
  { return color;
  }
  /**
   * Setters compare first and call setPropertyChange only on a real change; a null current value
   * always counts as changed.
   */
  public void setColor(String newColor)
  { if (color == null || !color.equals(newColor))
    { color = newColor;
      setPropertyChange();
    }
  }
  protected String color = "#000000";
  public String getBgColor()
  { return bgColor;
  }
  public void setBgColor(String newBgColor)
  { if (bgColor == null || !bgColor.equals(newBgColor))
    { bgColor = newBgColor;
      setPropertyChange();
    }
  }
  protected String bgColor = "#FFFFFF";
  public String getFont()
  { return font;
  }
  public void setFont(String newValue)
  { if (font == null || !font.equals(newValue))
    { font = newValue;
      rebuildFont();
      // Width and height follow the new metrics, so changing the font resizes the element to fit
      // its current data.
      width = calculateTextWidth();
      height = calculateTextHeight();
      setPropertyChange();
    }
  }
  protected String font = "Helvetica";
  public String getStyle()
  { return style;
  }
  public void setStyle(String newValue)
  { if (style == null || !style.equals(newValue))
    { style = newValue;
      rebuildFont();
      width = calculateTextWidth();
      height = calculateTextHeight();
      setPropertyChange();
    }
  }
  protected String style = "plain";
  public void setSize(int newValue)
  { if (size != newValue)
    { size = newValue;
      rebuildFont();
      width = calculateTextWidth();
      height = calculateTextHeight();
      setPropertyChange();
    }
  }
  public int getSize()
  { return size;
  }
  protected int size = 10;
  public Color getColorObject()
  { if (color.startsWith("#") && color.length() == 7)
    { int intColor = Integer.decode(color).intValue();
      Color colorObj = new Color(intColor, true);
      // Both opacities are treated as percentages and multiplied: window 80 and element 50 give
      // 0.8 × 0.5 = 0.4, so alpha is (int)(0.4 × 255) = 102.
      float opacity = (float)(widget.getWindowJS().getOpacity()) / (float)100;
      opacity = opacity * ((float)this.opacity / (float)100);
      return new Color(colorObj.getRed(), colorObj.getGreen(), colorObj.getBlue(), (int)(opacity * (float)255));
    }
    else return Color.BLACK;
  }
  public Color getBGColorObject()
  { if (bgColor.startsWith("#") && bgColor.length() == 7)
    { int intColor = Integer.decode(bgColor).intValue();
      Color colorObj = new Color(intColor, true);
      // The background alpha is derived the same way from the window's and the element's
      // bgOpacity; values not in #RRGGBB form return white.
      float bgOpacity = (float)(widget.getWindowJS().getBgOpacity()) / (float)100;
      bgOpacity = bgOpacity * ((float)this.bgOpacity / (float)100);
      return new Color(colorObj.getRed(), colorObj.getGreen(), colorObj.getBlue(), (int)(bgOpacity * (float)255));
    }
    else return Color.WHITE;
  }
  /** * Font related functions */
  public FontMetrics getFontMetrics()
  { if (fontObject == null || fm == null) rebuildFont();
    return fm;
  }
  public Font getFontObject()
  { if (fontObject == null) rebuildFont();
    return fontObject;
  }
  public void rebuildFont()
  { int styleVal = Font.PLAIN;
    if (style.toLowerCase().equals("bold")) styleVal = Font.BOLD;
    else if (style.toLowerCase().equals("italic")) styleVal = Font.ITALIC;
    fontObject = new Font(font, styleVal, size);
    // Metrics are read from the widget's parent, so the widget and its parent must be set before
    // any font, style or size change.
    fm = widget.getParent().getFontMetrics(fontObject);
  }
  public int calculateTextWidth()
  { if (fontObject == null || fm == null) rebuildFont();
    // Adds 2 pixels to the measured string width: 40 pixels of text give 42, empty data gives 2,
    // and null data gives 0.
    if (data != null && fm != null) return fm.stringWidth(data) + 2;
    else return 0;
  }
  public int calculateTextHeight()
  { rebuildFont();
    if (fm != null) 
    { int topToDecender = fm.getHeight();
      return topToDecender + fm.getDescent();
    }
    else return 0;
  }
  protected String data = "";
  /** * The members that track the font of text elements */
  public Font fontObject;
  public FontMetrics fm;
}
