/*
 * Exposes a sound clip to Rhino scripts through a data property, a name property and play, stop
 * and loop functions. The clip is built on the first play or loop from data, which is either a URL
 * or the name of bytes the repository holds under the widget's name, and the same clip is reused
 * afterwards. data must be set before playback, and only the first value set is kept.
 */
package com.talvitor.desktop.model;

import com.talvitor.desktop.core.TalviTorRepository;

import java.net.URL;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import sun.applet.AppletAudioClip;

 public class SoundElementJS extends ScriptableObject {

  /**
   * The script class name follows the element's name, "Sound" by default.
   */
  public String getClassName() {
    return name;
  }

  private AppletAudioClip clip;
  private WidgetElement widget;
  protected String name, data;

  public SoundElementJS() {
    name = "Sound";
    initProperties();
  }

  public SoundElementJS(WidgetElement widget) {
     initialize(widget, "Sound");
  }

  public SoundElementJS(WidgetElement widget, String name) {
    initialize(widget, name);
  }

  public void initialize(WidgetElement widget, String name) {
    this.widget = widget;
    this.name = name;
    initProperties();
  }

  private void initProperties() {
    try {
      defineProperty("data", SoundElementJS.class, 0);
      defineProperty("name", SoundElementJS.class, 0);
      // Maps each listed name to the Java method of the same name on this class.
      defineFunctionProperties(new String[] { "play", "stop", "loop"},SoundElementJS.class, 0);
    } catch (Exception e) {
       e.printStackTrace();
    }
  }


  public synchronized void jsConstructor() {
  }

  /**
   * Any current playback is stopped before playing again.
   */
  public void play() {
    loadClip();
    if(clip!=null) {
      clip.stop();
      clip.play();
    }
  }

  public void stop() {
    if(clip!=null) clip.stop();
  }

  public void loop() {
    loadClip();
    if(clip!=null) {
      clip.stop();
      clip.loop();
    }
  }

  public void jsFunction_play() {
    play();
  }

  public void jsFunction_stop() {
    stop();
  }

  public void jsFunction_loop() {
    loop();
  }

  /**
   * Does anything only while clip is null, so a failed load leaves it null and the next play or
   * loop tries again. Errors go to the debug frame with the widget name and data.
   */
  private void loadClip() {
    if(clip==null) {
      try {
        if(data.indexOf("://") > 0) {
          clip = new AppletAudioClip(new URL(data));
        } else {
          byte[] bytes = TalviTorRepository.getInstance().getObject(widget.getName(), data);
          clip = new AppletAudioClip(bytes);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        widget.getParent().getDebugFrame().addText("SYSTEM:Error:Invalid sounds file:" + widget.getName() + ":" + data);
      }
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    if(this.name == null || !this.name.equals(name)) {
      this.name = name;
    }
  }

  public String getData() {
    return data;
  }

  /**
   * Ignores every call after data is first set. When the object was built by a script without a
   * widget, the widget is taken from the top-level scope's "widget" variable.
   */
  public void setData(String data) {
    if(this.data == null) {
      if(widget==null) {
        Scriptable scope = getTopLevelScope(this);
        this.widget = (WidgetElement)Context.toType(scope.get("widget", scope), WidgetElement.class);
      }
      this.data = data;
    }
  }

}
