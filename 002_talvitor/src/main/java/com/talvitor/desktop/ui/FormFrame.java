/*
 * Builds a modal Swing dialog that edits a widget's preference elements and returns which button
 * closed it. getForm creates the FormFrame, and the constructor's buildControls makes one control
 * per element, placing it on a plain panel or on the tabs of a "tabpane" element. getForm then
 * sizes and positions a JDialog near the widget's window and blocks on show(). actionPerformed
 * copies control values back into the elements on Save, or records Cancel, and hides the dialog.
 * The controls list is indexed in step with the preferences array, so Save reads each element's
 * control by the same index.
 */
package com.talvitor.desktop.ui;

import com.talvitor.desktop.core.TalviTor;
import com.talvitor.desktop.model.ElementPreferences;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileFilter;

/**
*** Frame for displaying UI forms.
**/

public class FormFrame extends JPanel implements ActionListener {

  /**
   * Used only to run an element's JavaScript validator through executeJavaScriptFunction.
   */
  private WidgetElement widget;
  private ElementPreferences[] preferences;
  /**
   * Holds one entry per recognised element type, in preferences order: a component, or the model
   * for spinners. actionPerformed relies on controls.get(i) matching preferences[i].
   */
  private ArrayList controls;
  /**
   * Stays null until Save or Cancel sets it, so getForm returns null if the dialog is closed any
   * other way.
   */
  private String result;
  private JLabel messageLabel;
  /**
   * Set by getForm after construction; actionPerformed hides it to end the modal show() call.
   */
  private JDialog dialog;

  /**
   * Builds the controls first, then a south button row; the title argument is not used here. A
   * null save or cancel text falls back to "Save" or "Cancel".
   */
  public FormFrame(
    WidgetElement e,
    ElementPreferences p[],
    String title,
    String save,
    String cancel
  ) {
    widget = e;
    preferences = p;
    controls = new ArrayList();
    setLayout(new BorderLayout());
    buildControls();
    JPanel buttonPane = new JPanel();
    add(buttonPane, BorderLayout.SOUTH);
    JButton saveButton = new JButton();
    if(save == null)
      saveButton.setText("Save");
    else
      saveButton.setText(save);
    // The action command stays "Save" whatever label is shown, because actionPerformed dispatches
    // on the command, not the text.
    saveButton.setActionCommand("Save");
    saveButton.addActionListener(this);
    buttonPane.add(saveButton);	
    JButton cancelButton = new JButton();
    if(cancel == null)
      cancelButton.setText("Cancel");
    else
      cancelButton.setText(cancel);
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);
    buttonPane.add(cancelButton);		
  }
/**
### getForm-- This is the static wrapper function you should use to get a FormFrame instance. To use it, supply the widget instance, an array of preferences, the form title, save button text, and cancel button text.
**/
  public static String getForm(WidgetElement e, ElementPreferences p[], String title, String save, String cancel) {
    // Wires the dialog back into the form so actionPerformed can hide it.
    FormFrame form = new FormFrame(e, p, title, save, cancel);
    JDialog d = new JDialog();
    d.getContentPane().add(form);
    form.dialog = d;

    // Set the window size, given the number of elements to display
    d.setSize(350, computeFormHeight(e, p) + 95);
    // The height is the sum from computeFormHeight plus 95 pixels for the message label and
    // buttons, at a fixed width of 350.
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Set the window location, based on the widget's location
    int x = e.getWindowJS().getX();
    // Clamps x to the range 0 to screen.width - 350. For example, a widget at x=1800 on a
    // 1920-wide screen gives x=1570.
    if(x < 0)
      x = 0;
    if(x + 350 > screen.width)
      x = screen.width - 350;

    // The default placement is just below the widget window's bottom edge.
    int y = e.getWindowJS().getY() + e.getWindowJS().getHeight();
    if(y < 0)
      y = 0;
    // If an estimate of 40 pixels per preference plus 120 would run off the screen bottom, the
    // dialog moves above the widget instead. This estimate differs from the computeFormHeight size
    // used for the dialog.
    if(y + (e.getPreferenceObjects().size() * 40) + 120 > screen.height)
      y = e.getWindowJS().getY() - ((e.getPreferenceObjects().size() * 40) + 100);
    
    d.setTitle(title);
    d.setResizable(false);
    d.setLocation(x,y);
    d.setModal(true);
    // Registered before show() because a modal show() blocks until the dialog is hidden; it is
    // cleared once the dialog returns.
    e.getUIComponent().setFormOpen(d);
    // Blocks here until actionPerformed calls dialog.hide() on Save or Cancel, or the user closes
    // the window.
    d.show();
    d.dispose();
    e.getUIComponent().setFormOpen(null);
    return form.result;
  }
  /**
   * Sums per-element heights for visible elements only: 85 for a slider, 20 per line for a list,
   * 25 for anything else. For example, a slider, a 4-line list and two text fields give
   * 85+80+25+25 = 215.
   */
  private static int computeFormHeight(WidgetElement e, ElementPreferences p[]) {
    int height = 0;
    for(int i = 0; i < p.length; i++) {
      ElementPreferences element = p[i];
      if(element.getVisible()) {
        String type = element.getType();
        if(type.equals("slider"))
          height = height + 85;
        else if(type.equals("list"))
          height = height + (element.getLines() * 20);
        else
          height = height + 25;
      }
    }
    return height;
  }

  /**
   * tabPanels starts with one default panel. The first "tabpane" element replaces it with one
   * panel per tab, so a tab's index in tabPanels equals its index in the JTabbedPane.
   */
  private void buildControls() {
    messageLabel = new JLabel();
    messageLabel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
    add(messageLabel, BorderLayout.CENTER);
    ArrayList tabPanels = new ArrayList();
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
    tabPanels.add(panel);
    JTabbedPane tabPane = null;

    // Loop through all elements and display them as appropriate
    for(int i = 0; i < preferences.length; i++) {
      // tab picks the tabPanels entry for this element's row; -1 means the row is not added
      // anywhere.
      int tab = 0;
      ElementPreferences element = preferences[i];
      String type = element.getType();
      // A hidden element gets no row; its empty control slot keeps indices aligned.
      if(!element.getVisible()) {
        controls.add(null);
        continue;
      }
      JPanel holderPanel = new JPanel(new BorderLayout());
      holderPanel.setBorder(BorderFactory.createEmptyBorder(2,0,2,0));
      JLabel label = new JLabel(element.getTitle());
      holderPanel.add(label, BorderLayout.WEST);
      label.setPreferredSize(new Dimension(80, 20));
      // The current value wins over the default; if both are null the value is the empty string.
      String value = element.getDefaultValue();
      if(value == null)
        value = "";
      if(element.getValue() != null)
        value = element.getValue();

      // Only the first tabpane element builds tabs. The pane itself goes into controls to keep
      // indices aligned with preferences.
      if(tabPane == null && type.equals("tabpane")) {
        tabPanels.remove(0);
        tabPane = new JTabbedPane();
        // The form has no size yet; the tabs take the width and height that getForm gives the
        // dialog, less its 95 pixels for the message and the buttons.
        tabPane.setPreferredSize(new Dimension(350, computeFormHeight(widget, preferences)));
        ArrayList tabArray = element.getTabsArray();
        for(int x = 0; x < tabArray.size(); x++) {
          String t = (String)tabArray.get(x);
          JPanel tabPanel = new JPanel(new BorderLayout());
          JPanel p = new JPanel();
          p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
          p.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
          tabPanel.add(p, BorderLayout.NORTH);
          tabPane.addTab(t, tabPanel);
          tabPanels.add(p);
          // Setting -1 keeps the tabpane element's own label row out of every panel. It only
          // happens when the tab list is non-empty.
          tab = -1;
        }
        controls.add(tabPane);
      }
      else if(element.getType().equals("checkbox")) {
        JCheckBox control = new JCheckBox();
        control.setToolTipText(element.getDescription());
        // The checkbox starts checked only for the exact string "true"; Save writes back "true" or
        // "false".
        if(value.equals("true"))
          control.setSelected(true);
        else
          control.setSelected(false);
        controls.add(control);
        holderPanel.add(control, BorderLayout.CENTER);
        tab = findTabIndex(tabPane, element.getTabName());
      }
      else if(element.getType().equals("spinner")) {
        // An empty value starts the spinner at 0. The bounds come from getMinLength and
        // getMaxLength, with a step of 1.
        if(value.length() == 0)
          value = "0";
        SpinnerNumberModel model = new SpinnerNumberModel(Integer.parseInt(value), element.getMinLength(), element.getMaxLength(), 1);
        JSpinner control = new JSpinner(model);
        control.setToolTipText(element.getDescription());
        // The model, not the JSpinner, is stored, because Save reads the number straight from the
        // model.
        controls.add(model);
        holderPanel.add(control, BorderLayout.CENTER);
        tab = findTabIndex(tabPane, element.getTabName());
      }
      else if(type.equals("dateSpinner")) {
        SpinnerDateModel model = new SpinnerDateModel();
        JSpinner control = new JSpinner(model);
        control.setToolTipText(element.getDescription());
        Calendar calendar = new GregorianCalendar();
        // The value is milliseconds since the epoch. When it is empty, the spinner keeps the
        // current time of the new GregorianCalendar.
        if(value.length() > 0)
          calendar.setTimeInMillis(Long.parseLong(value));
        control.setValue(calendar.getTime());

        controls.add(model);
        holderPanel.add(control, BorderLayout.CENTER);
        tab = findTabIndex(tabPane, element.getTabName());
      }
      else if(element.getType().equals("text")) {
        JTextField control = new JTextField(value);
        control.setToolTipText(element.getDescription());
        controls.add(control);
        holderPanel.add(control, BorderLayout.CENTER);
        tab = findTabIndex(tabPane, element.getTabName());
      }
      else if(type.equals("password")) {
        JPasswordField	control = new JPasswordField(value);
        control.setToolTipText(element.getDescription());
        controls.add(control);
        holderPanel.add(control, BorderLayout.CENTER);
        tab = findTabIndex(tabPane, element.getTabName());
      }
      else if(element.getType().equals("list")) {
        JList control = new JList();
        control.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if(element.getSelect().equals("multiple"))
          control.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBackground(new Color(0,0,0,0));
        scrollPane.getViewport().add(control);
        scrollPane.setAutoscrolls(true);
        scrollPane.setPreferredSize(new Dimension(100, element.getLines() * 20));
        ArrayList list = element.getOptionsArray();
        // controlSelected is filled from index 0 upward, and selected counts how many slots are in
        // use.
        String[] controlValues = new String[list.size()];
        int[] controlSelected = new int[list.size()];
        int selected = 0;
        for(int x = 0; x < list.size(); x++) {
          controlValues[x] = (String)list.get(x);
          // An option counts as selected if it is one of the comma-separated values. For example,
          // value "a,c" with options a,b,c selects indices 0 and 2.
          if(("," + value + ",").indexOf("," + (String)list.get(x) + ",") > -1)
            controlSelected[selected++] = x;
        }
        control.setListData(controlValues);
        // Only the filled part of the array holds selected indices
        control.setSelectedIndices(Arrays.copyOf(controlSelected, selected));
        scrollPane.setToolTipText(element.getDescription());
        control.setToolTipText(element.getDescription());
        controls.add(control);
        holderPanel.add(scrollPane, BorderLayout.CENTER);
        tab = findTabIndex(tabPane, element.getTabName());
      }
      else if(element.getType().equals("popup")) {
        JComboBox control = new JComboBox();
        int selectedIndex = 0;
        // Leaves index 0 selected when no option equals the value.
        for(int x = 0; x < element.getOptionsArray().size(); x++) {
          control.addItem((String)element.getOptionsArray().get(x));
          if(value.equals((String)element.getOptionsArray().get(x)))
            selectedIndex = x;
        }
        control.setToolTipText(element.getDescription());
        control.setSelectedIndex(selectedIndex);
        controls.add(control);
        holderPanel.add(control, BorderLayout.CENTER);
        tab = findTabIndex(tabPane, element.getTabName());
      }
      else if(element.getType().equals("slider")) {
        // The slider reads the element's own value, not the merged default, and writes "0" into
        // the element when it has none.
        if(element.getValue() == null)
          element.setValue("0");
        JSlider control = new JSlider();
        control.setToolTipText(element.getDescription());
        control.setMaximum(element.getMaxLength());
        control.setMinimum(element.getMinLength());
        control.setValue(Integer.parseInt(element.getValue()));
        control.setPaintTicks(true);
        // Major tick spacing is 280 divided by the tick count; for example, 4 ticks give 70.
        control.setMajorTickSpacing(280 / element.getTicks());
        control.setToolTipText(element.getDescription());
        ArrayList labels = element.getTickLabels();
        if(labels.size() > 0) {
          // Labels are spread over 0 to 255. Three labels get keys 0, 127 and 254; a single label
          // sits at 0.
          int tickSpace = 255 / labels.size();
          if(labels.size() > 1)
            tickSpace = 255 / (labels.size() - 1);
          Hashtable tickLabels = new Hashtable();
          for(int x = 0; x < labels.size(); x++) {
            tickLabels.put(new Integer(x * tickSpace), new JLabel((String)labels.get(x), JLabel.CENTER));
          }
          control.setLabelTable(tickLabels);
          control.setPaintLabels(true);
        }
        controls.add(control);
        holderPanel.add(control, BorderLayout.CENTER);
        tab = findTabIndex(tabPane, element.getTabName());
      }
      else if(element.getType().equals("selector")) {
        JPanel containerPanel = new JPanel();
        containerPanel.setLayout(new BorderLayout());
        JTextField control = new JTextField(value);
        control.setToolTipText(element.getDescription());
        MyButton button = new MyButton(control, "Browse...");
        button.add("field", control);
        // The command carries the element index, which actionPerformed parses back to find the
        // element.
        button.setActionCommand("browse:" + i);
        button.addActionListener(this);
        containerPanel.add(control, BorderLayout.CENTER);
        containerPanel.add(button, BorderLayout.EAST);
        controls.add(control);
        holderPanel.add(containerPanel, BorderLayout.CENTER);
        tab = findTabIndex(tabPane, element.getTabName());
      }
      else {
        // An unhandled type, or a second tabpane, holds an empty slot so later indices still
        // match their elements.
        controls.add(null);
      }

      // Rows whose tab name matched no tab go to tab 0, or to the default panel when there is no
      // tabpane.
      if(tab > -1)
        ((JPanel)tabPanels.get(tab)).add(holderPanel);
    }

    // With a tab pane, only the tab pane is placed in the north; otherwise the single default
    // panel is.
    if(tabPane != null)
      add(tabPane, BorderLayout.NORTH);
    else
      add((JPanel)tabPanels.get(0), BorderLayout.NORTH);
  }
  /**
   * Returns the index of the first tab whose title equals tabName, or 0 when there is no pane, no
   * name or no match. The loop stops once a nonzero match is found.
   */
  private int findTabIndex(JTabbedPane tabPane, String tabName) {
    int tab = 0;
    if(tabPane != null && tabName != null) {
      for(int x = 0; tab == 0 && x < tabPane.getTabCount(); x++) {
        if(tabPane.getTitleAt(x).equals(tabName))
          tab = x;
      }
    }
    return tab;
  }
  /**
   * An element without a validator is always valid. Otherwise the validator gets the value as its
   * one argument; a null result or any exception means invalid, and any non-null result counts as
   * valid.
   */
  private boolean isValidValue(ElementPreferences element, String value) {
    boolean valid = true;
    if(element.getValidator() != null) {
      try {
        String args[] = { value };
        Object returnValue = widget.executeJavaScriptFunction(element.getValidator(), args);
        if(returnValue == null)
          valid = false;
      }
      catch(Exception e) {
        valid = false;
      }
    }
    return valid;
  }

  /**
   * Handles the Save and Cancel buttons and every selector's "browse:" button.
   */
  public void actionPerformed(ActionEvent e) {
    if(e.getActionCommand().equals("Save")) {
      boolean valid = true;
      // Each valid element is written back as the loop goes, so elements before and after a
      // failing one are still updated even though the dialog stays open.
      for(int i = 0; i < preferences.length; i++) {
        ElementPreferences element = preferences[i];
        String type = element.getType();
        if(!element.getVisible())
          continue;

        if(type.equals("checkbox")) {
          JCheckBox control = (JCheckBox)controls.get(i);
          element.setValue("" + control.isSelected());
        }
        else if(type.equals("spinner")) {
          SpinnerNumberModel model = (SpinnerNumberModel)controls.get(i);
          element.setValue("" + model.getNumber().intValue());
        }
        else if(type.equals("dateSpinner")) {
          SpinnerDateModel model = (SpinnerDateModel)controls.get(i);
          element.setValue("" + model.getDate().getTime());
        }
        else if(type.equals("text")) {
          JTextField control = (JTextField)controls.get(i);
          if(isValidValue(element, control.getText()))
            element.setValue(control.getText());
          else {
            // With several failures, the label ends up showing the message of the last failing
            // element.
            messageLabel.setText(element.getValidatorMessage());
            valid = false;
          }
        }
        else if(type.equals("password")) {
          JPasswordField control = (JPasswordField)controls.get(i);
          String password = new String(control.getPassword());
          if(isValidValue(element, password))
            element.setValue(password);
          else {
            messageLabel.setText(element.getValidatorMessage());
            valid = false;
          }
        }
        else if(type.equals("list")) {
          JList control = (JList)controls.get(i);
          int selectedIndices[] = control.getSelectedIndices();
          ArrayList values = element.getOptionsArray();
          // Rebuilds the comma-joined form that buildControls parses. For example, selecting
          // indices 0 and 2 of a,b,c gives "a,c"; no selection gives "".
          String selectedValue = "";
          for(int x = 0; x < selectedIndices.length; x++) {
            if(selectedValue.length() > 0)
              selectedValue = selectedValue + ",";
            selectedValue = selectedValue + (String)values.get(selectedIndices[x]);
          }
          element.setValue(selectedValue);
        }
        else if(type.equals("popup")) {
          JComboBox control = (JComboBox)controls.get(i);
          // Stores the option text at the combo box's selected index.
          element.setValue((String)element.getOptionsArray().get(control.getSelectedIndex()));
        }
        else if(element.getType().equals("slider")) {
          JSlider control = (JSlider)controls.get(i);
          element.setValue("" + control.getValue());
        }
        else if(type.equals("selector")) {
          JTextField control = (JTextField)controls.get(i);
          // The field text is validated as typed, then passed through TalviTor.replace with the
          // backslash and forward-slash arguments before it is stored.
          if(isValidValue(element, control.getText()))
            element.setValue(TalviTor.replace(control.getText(), "\\","/", 0));
          else {
            messageLabel.setText(element.getValidatorMessage());
            valid = false;
          }
        }
      }
      // The dialog only closes when every validated field passed; otherwise it stays open showing
      // the message.
      if(valid) {
        result = "Save";
        dialog.hide();
      }
    }
    else if(e.getActionCommand().equals("Cancel")) {
      result = "Cancel";
      dialog.hide();
    }
    else if(e.getActionCommand().startsWith("browse:")) {
      MyButton button = (MyButton)e.getSource();
      // "browse:" is 7 characters long, so "browse:3" yields element 3.
      int i = Integer.parseInt(e.getActionCommand().substring(7));
      ElementPreferences element = preferences[i];
      JFileChooser fileChooser = new JFileChooser(element.getDirectory());
      try {
        // Preselects the element's file by canonical path. Any failure is ignored and the chooser
        // opens without a preselection.
        fileChooser.setSelectedFile(new File((new File(element.getFile())).getCanonicalPath()));
      }
      catch(Exception ex) {}
      for(int x = 0; x < element.getExtensions().size(); x++) {
        fileChooser.addChoosableFileFilter(new MyFilter((String)element.getExtensions().get(x)));
      }
      if(element.getKind().equals("files"))
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      else if(element.getKind().equals("folders"))
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      else
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

      int returnValue = 0;
      if(element.getStyle().equals("open"))
        returnValue = fileChooser.showOpenDialog(this);
      else
        returnValue = fileChooser.showSaveDialog(this);

      // The chosen absolute path is written to the element at once, before Save. It is also put in
      // the text field that the button carries.
      if(returnValue == JFileChooser.APPROVE_OPTION) {
        element.setValue(fileChooser.getSelectedFile().getAbsolutePath());
        button.textField.setText(fileChooser.getSelectedFile().getAbsolutePath());
      }
    }
  }
  /**
   * Accepts any file whose name ends with the extension, so directories without that suffix are
   * hidden too. The description is the extension with a leading "*", so ".txt" shows as "*.txt".
   */
  class MyFilter extends FileFilter {
    String extension;
    public MyFilter(String s) {
      extension = s;
    }
    public boolean accept(File file) {
      return(file.getName().endsWith(extension));
    }
    public String getDescription() {
      return("*" + extension);
    }
  }

  /**
   * Returns the same value that getForm returns: "Save", "Cancel" or null.
   */
  public String getResult() { return(result); }

  /**
   * Carries its selector's text field so the browse handler can fill it from the event source
   * alone.
   */
  class MyButton extends JButton {
    JTextField textField;
    public MyButton(JTextField field, String text) {
      super(text);
      textField = field;
    }
  }
}
