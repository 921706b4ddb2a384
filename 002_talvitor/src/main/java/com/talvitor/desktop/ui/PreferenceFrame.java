/*
 * Builds and runs a modal preferences dialog for a widget element. Each visible ElementPreferences
 * entry becomes a labelled row whose editor depends on its type string, and rows go either into
 * one vertical panel or into the tabs of a tab pane. The constructor sizes and places the dialog
 * near the widget window, builds the rows, fires onMayChangePreferences and shows the dialog,
 * which blocks until it closes. Rows are built in the same walk over visible preferences that Save
 * repeats, and Save reads the components list by position. Save checks text, password and selector
 * rows through optional JavaScript validators, writes values back and fires onPreferencesChanged,
 * while Cancel or closing the window leaves the edits unwritten.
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

/**
 * Serves as its own listener for the Save, Cancel and Browse buttons, choosing by action command
 * string, and for window events, of which only closing does any work.
 */
public class PreferenceFrame extends JDialog implements ActionListener, WindowListener
{
    /**
     * Widget whose preference objects are edited; set to null when the dialog is cancelled or
     * closed.
     */
    private WidgetElement element;

    /**
     * Editors of visible preferences in build order. Save reads them by a counter that advances
     * once per visible preference. Spinners store their model rather than the JSpinner, and a tab
     * pane stores the JTabbedPane itself.
     */
    private ArrayList    components;
    /**
     * Shows a failing row's validator message; it sits in the CENTER of the content pane, between
     * the rows in NORTH and the buttons in SOUTH.
     */
    private JLabel       messageLabel;

    public PreferenceFrame(WidgetElement e)
    {
        super(e.getParent());

        element    = e;
        components = new ArrayList();

        setTitle(e.getWindowJS().getTitle());
        // Width is fixed at 350 and the extra 95 pixels leave room for the button bar and borders,
        // so rows totalling 207 give a height of 302.
        setSize(350, computeContentHeight() + 95);

        // Adjust the location on the screen
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        int       x = e.getWindowJS().getX();

        // Keeps the 350-pixel width on screen; a widget at x = 1800 on a 1920-wide screen gives x
        // = 1570.
        if (x < 0)
        {
            x = 0;
        }
        if (x + 350 > d.width)
        {
            x = d.width - 350;
        }

        // Prefers to open just below the widget window.
        int y = e.getWindowJS().getY() + e.getWindowJS().getHeight();

        if (y < 0)
        {
            y = 0;
        }
        // The fit test estimates 40 pixels per preference, hidden ones included, plus 120, not the
        // height set above. When that passes the screen bottom, the dialog moves above the
        // widget's top by count times 40 plus 100, e.g. 300 pixels for 5 preferences.
        if (y + (e.getPreferenceObjects().size() * 40) + 120 > d.height)
        {
            y = e.getWindowJS().getY() - ((e.getPreferenceObjects().size() * 40) + 100);
        }

        // Build the contents
        getContentPane().setLayout(new BorderLayout());
        // buildContent depends on setSize having run, since a tab pane takes its preferred size
        // from getWidth and getHeight.
        buildContent();

        // Add a bottom panel
        JPanel bottom = new JPanel();

        getContentPane().add(bottom, BorderLayout.SOUTH);

        // Add the save/cancel buttons
        JButton save = new JButton("Save");

        // Each button keeps its text as action command, which actionPerformed compares with "Save"
        // and "Cancel".
        save.addActionListener(this);
        bottom.add(save);

        JButton cancel = new JButton("Cancel");

        cancel.addActionListener(this);
        bottom.add(cancel);
        // Fired after the rows are built from current values, so preference changes the script
        // makes here are not reflected in this form's editors.
        e.triggerEvent("onMayChangePreferences");

        // Show the form
        e.getUIComponent().setFormOpen(this);
        addWindowListener(this);
        setLocation(x, y);
        // As a modal dialog, setVisible blocks until the dialog is disposed, so the constructor
        // returns only after Save succeeds, Cancel is pressed or the window is closed.
        setModal(true);
        setVisible(true);
    }

    /**
     * Estimates the rows' height from visible preferences: 85 per slider, 18 per line for a list
     * and 25 for any other type, tabpane included. Two text rows, a slider and a 4-line list give
     * 25+25+85+72 = 207.
     */
    private int computeContentHeight()
    {
        int total = 0;

        for (int c = 0; c < element.getPreferenceObjects().size(); c++)
        {
            ElementPreferences type = (ElementPreferences) element.getPreferenceObjects().get(c);

            if (type.getVisible())
            {
                String kind = type.getType();

                if (kind.equals("slider"))
                {
                    total += 85;
                }
                else if (kind.equals("list"))
                {
                    total += (18 * type.getLines());
                }
                else
                {
                    total += 25;
                }
            }
        }

        return total;
    }

    /**
     * Lays out one row per visible preference. destination holds the panels rows may go into:
     * first only the single vertical panel, but the first tabpane preference replaces it with one
     * panel per tab in tab order, so an index from findTabIndex is also an index into destination.
     * Editor branches append their model or component to components in preference order.
     */
    private void buildContent()
    {
        // Add the message label for errors
        messageLabel = new JLabel();
        messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().add(messageLabel, BorderLayout.CENTER);

        // Build each row
        ArrayList destination = new ArrayList();
        JPanel    main        = new JPanel();

        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        destination.add(main);

        JTabbedPane tabs = null;

        for (int c = 0; c < element.getPreferenceObjects().size(); c++)
        {
            // Reset per preference; editor branches set it from findTabIndex, the tabpane branch
            // sets it to -1 so no row is placed for it, and a type matching no branch keeps 0.
            int                tabIndex = 0;
            ElementPreferences type     = (ElementPreferences) element.getPreferenceObjects().get(c);

            // Only add the preference if it has to be visible
            if (type.getVisible())
            {
                JPanel rowPanel = new JPanel(new BorderLayout());

                rowPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));

                JLabel rowLabel = new JLabel(type.getTitle());

                rowPanel.add(rowLabel, BorderLayout.WEST);
                rowLabel.setPreferredSize(new Dimension(100, 20));

                // Get the preference value
                String value = type.getValue();

                // A missing stored value falls back to the default before any branch reads it.
                if (value == null)
                {
                    value = type.getDefaultValue();
                }

                String kind = type.getType();

                // Check if we have a tab pane
                if ((tabs == null) && kind.equals("tabpane"))
                {
                    // Remove the default panel
                    destination.remove(0);

                    // Create
                    tabs = new JTabbedPane();

                    // Fills the dialog above the 95 pixels kept for the buttons, using the size
                    // the constructor set.
                    tabs.setPreferredSize(new Dimension(getWidth(), getHeight() - 95));

                    // Create the tabs
                    ArrayList titles = type.getTabsArray();

                    for (int d = 0; d < titles.size(); d++)
                    {
                        // Get the title of the tab
                        String title = (String) titles.get(d);

                        // Create the panel for that tab
                        JPanel tabpanel = new JPanel(new BorderLayout());
                        JPanel tabRows  = new JPanel();

                        // Each tab's rows stack vertically in NORTH so they keep their natural
                        // height instead of stretching.
                        tabRows.setLayout(new BoxLayout(tabRows, BoxLayout.Y_AXIS));
                        tabRows.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
                        tabpanel.add(tabRows, BorderLayout.NORTH);
                        tabs.addTab(title, tabpanel);

                        // Add the panel to the list
                        destination.add(tabRows);
                        tabIndex = -1;
                    }

                    // The tab pane takes a slot in components because Save's counter also advances
                    // on this preference.
                    components.add(tabs);
                }
                else if (kind.equals("checkbox"))
                {
                    JCheckBox cb = new JCheckBox();

                    cb.setToolTipText(type.getDescription());

                    // Any value other than exactly "true" leaves the box cleared.
                    if (value.equals("true"))
                    {
                        cb.setSelected(true);
                    }
                    else
                    {
                        cb.setSelected(false);
                    }

                    components.add(cb);
                    rowPanel.add(cb, BorderLayout.CENTER);
                    tabIndex = findTabIndex(tabs, type.getTabName());
                }
                else if (kind.equals("spinner"))
                {
                    // An empty value becomes 0 before parsing; limits come from getMinLength and
                    // getMaxLength with a step of 1.
                    if (value.length() == 0)
                    {
                        value = "0";
                    }

                    SpinnerNumberModel nm   = new SpinnerNumberModel(Integer.parseInt(value), type.getMinLength(), type.getMaxLength(), 1);
                    JSpinner           ns   = new JSpinner(nm);

                    ns.setToolTipText(type.getDescription());
                    // The model, not the JSpinner, is stored; Save casts this entry to
                    // SpinnerNumberModel.
                    components.add(nm);
                    rowPanel.add(ns, BorderLayout.CENTER);
                    tabIndex = findTabIndex(tabs, type.getTabName());
                }
                else if (kind.equals("dateSpinner"))
                {
                    SpinnerDateModel sdm = new SpinnerDateModel();
                    JSpinner         ds  = new JSpinner(sdm);

                    ds.setToolTipText(type.getDescription());

                    // The value is milliseconds since the epoch; an empty value leaves the
                    // calendar at the current time, and Save writes getTime back in the same unit.
                    Calendar calendar = new GregorianCalendar();

                    if (value.length() > 0)
                    {
                        calendar.setTimeInMillis(Long.parseLong(value));
                    }

                    ds.setValue(calendar.getTime());
                    components.add(sdm);
                    rowPanel.add(ds, BorderLayout.CENTER);
                    tabIndex = findTabIndex(tabs, type.getTabName());
                }
                else if (kind.equals("text"))
                {
                    JTextField tf = new JTextField(value);

                    tf.setToolTipText(type.getDescription());
                    components.add(tf);
                    rowPanel.add(tf, BorderLayout.CENTER);
                    tabIndex = findTabIndex(tabs, type.getTabName());
                }
                else if (kind.equals("password"))
                {
                    JPasswordField tf = new JPasswordField(value);

                    tf.setToolTipText(type.getDescription());
                    components.add(tf);
                    rowPanel.add(tf, BorderLayout.CENTER);
                    tabIndex = findTabIndex(tabs, type.getTabName());
                }
                else if (kind.equals("popup"))
                {
                    // index ends at the last option equal to the value, or 0 when none matches, so
                    // an unknown value shows the first option.
                    int       index   = 0;
                    JComboBox popup   = new JComboBox();
                    int       item    = 0;

                    popup.setToolTipText(type.getDescription());

                    ArrayList options = type.getOptionsArray();

                    while (item < options.size())
                    {
                        popup.addItem(options.get(item));

                        if (value.equals(options.get(item)))
                        {
                            index = item;
                        }
                        item++;
                    }

                    popup.setToolTipText(type.getDescription());
                    popup.setSelectedIndex(index);
                    components.add(popup);
                    rowPanel.add(popup, BorderLayout.CENTER);
                    tabIndex = findTabIndex(tabs, type.getTabName());
                }
                else if (kind.equals("list"))
                {
                    int             item       = 0;
                    JList           list       = new JList();

                    list.setToolTipText(type.getDescription());
                    // Single selection unless the preference's select attribute is exactly
                    // "multiple".
                    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                    if (type.getSelect().equals("multiple"))
                    {
                        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    }

                    // Add the list to a scroller
                    JScrollPane scroller = new JScrollPane();

                    scroller.setBackground(new Color(0, 0, 0, 0));
                    scroller.getViewport().add(list);
                    scroller.setAutoscrolls(true);
                    // Preferred height uses the same 18 pixels per line as computeContentHeight.
                    scroller.setPreferredSize(new Dimension(100, 18 * type.getLines()));

                    ArrayList       options    = type.getOptionsArray();
                    // An option is selected when it is one of the comma-separated values. Value
                    // "red,blue" with options red, green, blue gives indices 0 and 2; only the
                    // filled part of selected is used.
                    String[]        array      = new String[options.size()];
                    int[]           selected   = new int[options.size()];
                    int             currSel    = 0;

                    while (item < options.size())
                    {
                        array[item] = (String) options.get(item);

                        String tok = (String) options.get(item);

                        if (("," + value + ",").indexOf("," + tok + ",") > -1)
                        {
                            selected[currSel++] = item;
                        }

                        item++;
                    }

                    list.setListData(array);
                    list.clearSelection();
                    list.setSelectedIndices(java.util.Arrays.copyOf(selected, currSel));
                    components.add(list);
                    rowPanel.add(scroller, BorderLayout.CENTER);
                    tabIndex = findTabIndex(tabs, type.getTabName());
                }
                else if (kind.equals("slider"))
                {
                    if ((value == null) || (value.length() == 0))
                    {
                        value = "0";
                    }

                    JSlider slider = new JSlider();

                    slider.setToolTipText(type.getDescription());
                    slider.setMaximum(type.getMaxLength());
                    slider.setMinimum(type.getMinLength());
                    // Major tick spacing is 280 divided by the tick count, so 4 ticks give 70.
                    slider.setMajorTickSpacing(280 / type.getTicks());
                    slider.setValue(Integer.parseInt(value));
                    slider.setPaintTicks(true);

                    // Add a label table if neccessary
                    ArrayList sliderLabels = type.getTickLabels();

                    // Labels are spread over 0 to 255 whatever the slider's minimum and maximum.
                    // With n labels the step is 255/(n-1), so 3 labels sit at 0, 127 and 254; a
                    // single label uses 255/1 but lands at 0 because counter starts at 0.
                    if (sliderLabels.size() > 0)
                    {
                        int step = 255 / sliderLabels.size();

                        if (sliderLabels.size() > 1)
                        {
                            step = 255 / (sliderLabels.size() - 1);
                        }

                        Hashtable labelTable = new Hashtable();
                        int       counter    = 0;

                        while (counter < sliderLabels.size())
                        {
                            labelTable.put(new Integer(counter * step), new JLabel((String) sliderLabels.get(counter), SwingConstants.CENTER));
                            counter++;
                        }

                        slider.setLabelTable(labelTable);
                        slider.setPaintLabels(true);
                    }

                    components.add(slider);
                    rowPanel.add(slider, BorderLayout.CENTER);
                    tabIndex = findTabIndex(tabs, type.getTabName());
                }
                else if (kind.equals("selector"))
                {
                    // Text field plus Browse button. The field starts from getValue itself, not
                    // the default fallback used above. The button's action command carries c, the
                    // index in getPreferenceObjects counting hidden preferences, which
                    // actionPerformed parses back.
                    JPanel panel = new JPanel();

                    panel.setLayout(new BorderLayout());

                    JTextField tf = new JTextField(type.getValue());

                    tf.setToolTipText(type.getDescription());

                    MyButton choose = new MyButton(tf, "Browse...");

                    choose.add("field", tf);
                    choose.setActionCommand("browse:" + c);
                    choose.addActionListener(this);
                    panel.add(tf, BorderLayout.CENTER);
                    panel.add(choose, BorderLayout.EAST);
                    components.add(tf);
                    rowPanel.add(panel, BorderLayout.CENTER);
                    tabIndex = findTabIndex(tabs, type.getTabName());
                }

                // Add the stuff to the appropriate panel
                if (tabIndex > -1)
                {
                    JPanel currentDest = (JPanel) destination.get(tabIndex);

                    currentDest.add(rowPanel);
                }
            }
        }

        // We might be adding a tabPanel
        if (tabs != null)
        {
            getContentPane().add(tabs, BorderLayout.NORTH);
        }
        else
        {
            JPanel currentDest = (JPanel) destination.get(0);

            getContentPane().add(currentDest, BorderLayout.NORTH);
        }
    }

    /**
     * Returns the index of a tab titled name, or 0 when there are no tabs, no name or no match, so
     * unassigned rows fall into the first tab. The loop stops once counter is nonzero; a match at
     * index 0 leaves it at 0, so scanning continues and a later tab with that title would be
     * returned.
     */
    private int findTabIndex(JTabbedPane tabs, String name)
    {
        int counter = 0;

        if ((tabs != null) && (name != null))
        {
            for (int c = 0; (counter == 0) && (c < tabs.getTabCount()); c++)
            {
                if (tabs.getTitleAt(c).equals(name))
                {
                    counter = c;
                }
            }
        }
        return counter;
    }

    /**
     * Passes the raw value as the only argument to the preference's JavaScript validator. Any
     * non-null result counts as valid, a null result or an exception as invalid, and without a
     * validator every value passes.
     */
    private boolean validateValue(ElementPreferences pref, String value)
    {
        boolean success = true;

        // Trigger the javascript callback
        if (pref.getValidator() != null)
        {
            try
            {
                String[] args = new String[1];

                args[0] = value;

                Object result = element.executeJavaScriptFunction(pref.getValidator(), args);

                if (result == null)
                {
                    success = false;
                }
            }
            catch (Exception ex)
            {
                success = false;
            }
        }
        return success;
    }

    /**
     * Chooses by action command: "Save", "Cancel", or "browse:" followed by a preference index.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("Save"))
        {
            // Validate all the data
            boolean success    = true;
            // compIndex advances once per visible preference, following the order in which
            // buildContent appended to components.
            int     compIndex  = 0;

            for (int c = 0; c < element.getPreferenceObjects().size(); c++)
            {
                ElementPreferences pref = (ElementPreferences) element.getPreferenceObjects().get(c);

                if (pref.getVisible())
                {
                    String kind = pref.getType();

                    if (kind.equals("checkbox"))
                    {
                        JCheckBox cb = (JCheckBox) components.get(compIndex);

                        pref.setValue("" + cb.isSelected());
                    }
                    else if (kind.equals("spinner"))
                    {
                        SpinnerNumberModel nm = (SpinnerNumberModel) components.get(compIndex);

                        pref.setValue("" + nm.getNumber().intValue());
                    }
                    else if (kind.equals("dateSpinner"))
                    {
                        SpinnerDateModel sdm = (SpinnerDateModel) components.get(compIndex);

                        pref.setValue("" + sdm.getDate().getTime());
                    }
                    else if (kind.equals("text"))
                    {
                        JTextField tf = (JTextField) components.get(compIndex);

                        if (validateValue(pref, tf.getText()))
                        {
                            // Accepted text is passed to TalviTor.replace with a backslash and a
                            // forward slash before storing; passwords and selector paths are
                            // stored as typed.
                            pref.setValue(TalviTor.replace(tf.getText(), "\\", "/", 0));
                        }
                        else
                        {
                            // A failing row does not stop the loop: later rows are still written,
                            // and the label ends up showing the last failure's message.
                            messageLabel.setText(pref.getValidatorMessage());
                            success = false;
                        }
                    }
                    else if (kind.equals("password"))
                    {
                        JComponent     any      = (JComponent) components.get(compIndex);
                        JPasswordField pf       = (JPasswordField) components.get(compIndex);
                        // getPassword returns a char array, made into a String for both the
                        // validator and the stored value.
                        String         password = new String(pf.getPassword());

                        if (validateValue(pref, password))
                        {
                            pref.setValue(password);
                        }
                        else
                        {
                            messageLabel.setText(pref.getValidatorMessage());
                            success = false;
                        }
                    }
                    else if (kind.equals("list"))
                    {
                        int[] selectedIndices = ((JList) components.get(compIndex)).getSelectedIndices();
                        ArrayList options           = pref.getOptionsArray();
                        // Selected options are joined with commas, so indices 0 and 2 of red,
                        // green, blue give "red,blue", the format buildContent parses.
                        String  string            = "";
                        int     counter           = 0;

                        while (counter < selectedIndices.length)
                        {
                            if (string.length() > 0)
                            {
                                string += ",";
                            }

                            string += (String) options.get(selectedIndices[counter]);
                            counter++;
                        }

                        pref.setValue(string);
                    }
                    else if (kind.equals("popup"))
                    {
                        JComboBox popup = (JComboBox) components.get(compIndex);

                        // Stores the option text at the selected index, not the index itself.
                        pref.setValue((String) pref.getOptionsArray().get(popup.getSelectedIndex()));
                    }
                    else if (kind.equals("slider"))
                    {
                        JSlider slider = (JSlider) components.get(compIndex);

                        pref.setValue("" + slider.getValue());
                    }
                    else if (kind.equals("selector"))
                    {
                        JTextField tf = (JTextField) components.get(compIndex);

                        if (validateValue(pref, tf.getText()))
                        {
                            pref.setValue(tf.getText());
                        }
                        else
                        {
                            messageLabel.setText(pref.getValidatorMessage());
                            success = false;
                        }
                    }
                    compIndex++;
                }
            }

            // Rows that passed are already written even when success is false; the dialog then
            // stays open for correction.
            if (success)
            {
                // Close the window
                element.getUIComponent().setFormOpen(null);
                // The dialog is disposed before onPreferencesChanged fires, so the script runs
                // with the form closed.
                dispose();

                // Let the JavaScript have some fun
                element.triggerEvent("onPreferencesChanged");
            }
        }
        else if (e.getActionCommand().equals("Cancel"))
        {
            // Close the window
            element.getUIComponent().setFormOpen(null);
            // Nothing is written here, so edits made in the form are dropped; references are
            // released after dispose.
            dispose();

            // Get rid of references
            messageLabel = null;
            components   = null;
            element      = null;
            System.gc();
        }
        else if (e.getActionCommand().startsWith("browse:"))
        {
            // PROMPT FOR PATH
            MyButton           myBt = (MyButton) e.getSource();
            // 7 is the length of "browse:", leaving the preference index.
            int                c    = Integer.parseInt(e.getActionCommand().substring(7));
            ElementPreferences pref = (ElementPreferences) element.getPreferenceObjects().get(c);
            JFileChooser       chooser;

            // Apply the directory
            chooser = new JFileChooser(pref.getDirectory());

            try
            {
                // Preselects the canonical form of the preference's file; any exception, such as
                // from a null file name, is ignored and the chooser keeps its starting directory.
                chooser.setSelectedFile(new File((new File(pref.getFile()).getCanonicalPath())));
            }
            catch (Exception Ex)
            {
            }

            // Add the filters
            for (int d = 0; d < pref.getExtensions().size(); d++)
            {
                // One filter per extension in the preference's list.
                chooser.addChoosableFileFilter(new MyFilter((String) pref.getExtensions().get(d)));
            }

            // Define what the user focus is
            if (pref.getKind().equals("files"))
            {
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }
            else if (pref.getKind().equals("folders"))
            {
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            }
            else
            {
                chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            }

            int returnVal = 0;

            // Any style other than "open" shows a save dialog.
            if (pref.getStyle().equals("open"))
            {
                returnVal = chooser.showOpenDialog(this);
            }
            else
            {
                returnVal = chooser.showSaveDialog(this);
            }

            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                // The path is stored at once and shown in the field; Save later reads the field,
                // validates it and stores it again.
                pref.setValue(chooser.getSelectedFile().getAbsolutePath());

                // Show the chosen path in the text field
                myBt.field.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        }
    }

    /**
     * Button that carries the text field it fills, reached through the event source in
     * actionPerformed.
     */
    class MyButton extends JButton
    {
        JTextField field;

        public MyButton(JTextField field, String text)
        {
            super(text);
            this.field = field;
        }
    }

    /**
     * Accepts files whose name ends with the given extension
     */
    class MyFilter extends FileFilter
    {
        String extension;

        public MyFilter(String ending)
        {
            extension = ending;
        }

        /**
         * Matches by case-sensitive name suffix only; directories are tested the same way.
         */
        public boolean accept(File f)
        {
            boolean value = false;

            if (f.getName().endsWith(extension))
            {
                value = true;
            }
            return value;
        }

        /**
         * An extension of ".txt" is shown as "*.txt".
         */
        public String getDescription()
        {
            return "*" + extension;
        }
    }

    /**
     * Same cleanup as Cancel: clears the open form, disposes the dialog and drops references
     * without writing any values.
     */
    public void windowClosing(WindowEvent e)
    {
        // Close the window
        element.getUIComponent().setFormOpen(null);
        dispose();

        // Get rid of references
        messageLabel = null;
        components   = null;
        element      = null;
        System.gc();
    }

    /**
     * The remaining window events need no handling.
     */
    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }
}
