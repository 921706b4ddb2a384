/*
 * Holds the image names for a widget's about box in the order addImage receives them. getImages
 * returns the list itself, so callers' changes reach it.
 */
package com.talvitor.desktop.model;

import java.util.ArrayList;

public class AboutElement {
   private WidgetElement             widget;
   private ArrayList                 images;

   /** Creates a new instance of AboutElement */
   public AboutElement(WidgetElement widget) {
      this.widget = widget;

      images = new ArrayList();
   }

   public ArrayList getImages() {
      return images;
   }

   public void addImage(String image) {
      images.add(image);
   }
}
