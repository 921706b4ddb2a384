/*
 * Public-field data holder; runResult receives background command output before onRunInBgComplete
 * fires.
 */
package com.talvitor.desktop.core;

public class TalviTorData {

  public String[] droppedObjects;
  public String   droppedObjectsType;
  public char key;
  public String keyString;
  public String keyModifiers;
  public String runResult;
  
}
