/*
 * A PreferencesJS that reports "FormField" as its Rhino class name and is named "FormField" unless
 * a name is given. Its empty jsConstructor is the constructor Rhino uses for script-side creation.
 */
package com.talvitor.desktop.model;

/**
 * Just a transfer object of type FormElementJS.
 */
public class FormElementJS extends PreferencesJS {
   public String getClassName(){
      return "FormField";
   }

   /** Creates a new instance of FormElementJS */
   public FormElementJS() {
      super( "FormField" );
   }

   public FormElementJS( String name ) {
      super( name );
   }

   public synchronized void jsConstructor(){
   }
}
