/*
 * Tests the preference dialog a widget opens, reached from a timer script or from showPreferences
 * on a separate thread. It covers validation that keeps the dialog open and an error label, Save
 * writing prefs/test.pref, Cancel writing nothing, and defaults filling keys missing from the
 * file. press clicks every button with a given caption on the event thread and waits for each
 * click. clean deletes the preference file after every test so each one starts from the widget's
 * defaults.
 */
package com.talvitor.desktop.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvitor.desktop.core.Started;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class PreferenceFrameTest {
    @After
    public void clean() {
        new File("prefs/test.pref").delete();
    }

    /**
     * invokeAndWait returns only once the click has been handled, so any refusal or closing is
     * visible to the next assertion.
     */
    private static void press(PreferenceFrame dialog, String caption) throws Exception {
        for (Component c : WidgetFrameTest.all(dialog.getContentPane(), new ArrayList<>()))
            if (c instanceof AbstractButton && caption.equals(((AbstractButton) c).getText())) SwingUtilities.invokeAndWait(((AbstractButton) c)::doClick);
    }

    @Test(timeout = 60000)
    public void openedFromATimerARefusedNameIsShownAndAcceptedValuesReachTheScriptAndTheNextLoadUnderTheirOwnNames() throws Exception {
        // Deleted again before loading so the dialog shows the defaults, World among them.
        new File("prefs/test.pref").delete();
        WidgetElement widget = new Started().load("test");
        widget.getAction("onTimer").setScript("if (!this.asked) { asked = true; showWidgetPreferences(); }");
        PreferenceFrame dialog = Started.window(PreferenceFrame.class);
        List<Component> fields = WidgetFrameTest.all(dialog.getContentPane(), new ArrayList<>());
        fields.removeIf(c -> !(c instanceof JTextField));
        // Only two preferences show as text fields: the name first, then the notes file.
        assertEquals(2, fields.size());
        JTextField name = (JTextField) fields.get(0);
        assertEquals("World", name.getText());
        ((JTextField) fields.get(1)).setText("notes.txt");
        // A single letter fails the name check. After Save, the dialog must stay open and show the
        // check's message.
        name.setText("A");
        press(dialog, "Save");
        assertTrue(dialog.isShowing());
        assertTrue(WidgetFrameTest.all(dialog.getContentPane(), new ArrayList<>()).stream()
                .anyMatch(c -> c instanceof JLabel && "A name has two letters or more".equals(((JLabel) c).getText())));

        name.setText("Bob");
        JComboBox<?> color = WidgetFrameTest.find(dialog.getContentPane(), JComboBox.class);
        // Combo selection is changed on the event thread and waited for before Save reads it.
        SwingUtilities.invokeAndWait(() -> color.setSelectedItem("blue"));
        WidgetFrameTest.find(dialog.getContentPane(), JCheckBox.class).setSelected(false);
        WidgetFrameTest.find(dialog.getContentPane(), JSlider.class).setValue(75);
        press(dialog, "Save");
        assertTrue(Started.waitFor(() -> !dialog.isShowing()));
        // Saving pushes the new name into the widget, whose greeting text becomes Hello Bob.
        assertEquals("Hello Bob", Started.run(widget, "var g = greeting.data;", "g"));

        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream("prefs/test.pref")) { saved.load(in); }
        assertEquals("Bob", saved.getProperty("userName"));
        assertEquals("blue", saved.getProperty("color"));
        // Booleans and slider values are stored as their text, such as false and 75, each under
        // the preference's own name.
        assertEquals("false", saved.getProperty("showNotes"));
        assertEquals("75", saved.getProperty("size"));
        assertEquals("notes.txt", saved.getProperty("notesFile"));
        // lastRun has no field in the dialog, yet the file still holds it with the value never.
        assertEquals("never", saved.getProperty("lastRun"));
        // A fresh load reads the saved file, so its on-load script greets Bob instead of World.
        assertEquals("loaded Bob", Started.run(new Started().load("test"), "", "loadedValue"));
    }

    @Test(timeout = 60000)
    public void cancelKeepsTheOldValues() throws Exception {
        WidgetElement widget = new Started().load("test");
        // showPreferences is called off the test thread so the test can go on to find and drive
        // the dialog.
        new Thread(() -> widget.getUIComponent().showPreferences()).start();
        PreferenceFrame dialog = Started.window(PreferenceFrame.class);
        WidgetFrameTest.find(dialog.getContentPane(), JTextField.class).setText("Carl");
        press(dialog, "Cancel");
        assertTrue(Started.waitFor(() -> !dialog.isShowing()));
        assertEquals("World", Started.run(widget, "var v = preferences.userName.value;", "v"));
        // Cancel neither changes the value the script sees nor creates the preference file.
        assertFalse(new File("prefs/test.pref").exists());
    }

    @Test(timeout = 60000)
    public void aPreferenceMissingFromTheSavedFileLoadsItsDefault() throws Exception {
        try (FileWriter out = new FileWriter("prefs/test.pref")) {
            // The file gives only the window place and userName. color is absent and must take its
            // default, green.
            out.write("window.height=200\nwindow.width=240\nwindow.x=120\nwindow.y=120\nuserName=Zed\n");
        }
        WidgetElement widget = new Started().load("test");
        assertEquals("Zed green", Started.run(widget, "var v = preferences.userName.value + ' ' + preferences.color.value;", "v"));
    }

    @Test(timeout = 60000)
    public void aListSelectsItsWholeValuesTheFileChooserShowsFoldersAndAFalseAnswerRefuses() throws Exception {
        WidgetElement widget = new Started().load("test");
        // A script function set as validator refuses by returning false. Here it refuses names
        // shorter than two characters.
        Started.run(widget, "function longEnough(value) { return value.length >= 2; } preferences.userName.validator = 'longEnough';", "x");
        new Thread(() -> widget.getUIComponent().showPreferences()).start();
        PreferenceFrame dialog = Started.window(PreferenceFrame.class);
        // The list preference starts with its stored values selected, here the entries at
        // positions 1 and 2.
        assertArrayEquals(new int[] { 1, 2 }, WidgetFrameTest.find(dialog.getContentPane(), JList.class).getSelectedIndices());
        WidgetFrameTest.find(dialog.getContentPane(), JTextField.class).setText("A");
        press(dialog, "Save");
        assertTrue(dialog.isShowing());

        SwingUtilities.invokeLater(() -> {
            for (Component c : WidgetFrameTest.all(dialog.getContentPane(), new ArrayList<>()))
                if (c instanceof AbstractButton && "Browse...".equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
        });
        JFileChooser[] chooser = new JFileChooser[1];
        assertTrue(Started.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog) chooser[0] = WidgetFrameTest.find(((JDialog) w).getContentPane(), JFileChooser.class);
            return chooser[0] != null;
        }));
        // The second filter is the one for the preference's *.txt pattern.
        javax.swing.filechooser.FileFilter txt = chooser[0].getChoosableFileFilters()[1];
        assertEquals("*.txt", txt.getDescription());
        // Folders pass the filter so the user can move through them, while files without .txt are
        // hidden.
        assertTrue(txt.accept(new File("library")));
        assertFalse(txt.accept(new File("library/test/logo.png")));
        SwingUtilities.invokeAndWait(chooser[0]::cancelSelection);
        // Cancel closes the dialog so it does not outlive the test.
        press(dialog, "Cancel");
    }
}
