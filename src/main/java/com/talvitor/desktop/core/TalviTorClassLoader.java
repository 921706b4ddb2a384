/*
 * Class loader that starts with no URLs; other classes in this package can add URLs later through
 * addURL.
 */
package com.talvitor.desktop.core;

import java.net.URL;
import java.net.URLClassLoader;

public class TalviTorClassLoader extends URLClassLoader {
  public TalviTorClassLoader() {
    super(new URL[] {});
  }
  protected void addURL(URL url) {
    super.addURL(url);
  }
}
