/*
 * Widget class named "tester" whose width, read as a property or through a function, is the screen
 * width, logging the widget's name on each read; setting the width has no effect.
 */
package library.test.code;

import com.talvitor.desktop.model.TalviTorWidgetClass;

import java.awt.Toolkit;

public class Tester extends TalviTorWidgetClass {

  public String getClassName(){
    return "tester";
  }

  public Tester() {
  }

  public void jsSet_width(int x){

  }
  public int jsGet_width(){
    return getWidth();
  }

  public int jsFunction_getWidth(){
    return getWidth();
  }

  public int getWidth(){
    System.out.println("widget="+getWidget().getName());
    java.awt.Toolkit tk = Toolkit.getDefaultToolkit();
    return tk.getScreenSize().width;
  }

}
