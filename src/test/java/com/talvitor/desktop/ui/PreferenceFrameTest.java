package com.talvitor.desktop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvitor.desktop.core.Started;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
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

    private static void press(PreferenceFrame dialog, String caption) throws Exception {
        for (Component c : WidgetFrameTest.all(dialog.getContentPane(), new ArrayList<>()))
            if (c instanceof AbstractButton && caption.equals(((AbstractButton) c).getText())) SwingUtilities.invokeAndWait(((AbstractButton) c)::doClick);
    }

    @Test(timeout = 60000)
    public void aRefusedNameIsShownAndAnAcceptedOneReachesTheScriptAndTheNextLoad() throws Exception {
        new File("prefs/test.pref").delete();
        WidgetElement widget = new Started().load("test");
        new Thread(() -> {
            try {
                Started.run(widget, "showWidgetPreferences();", "x");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        PreferenceFrame dialog = Started.window(PreferenceFrame.class);
        JTextField name = WidgetFrameTest.find(dialog.getContentPane(), JTextField.class);
        assertEquals("World", name.getText());
        name.setText("A");
        press(dialog, "Save");
        assertTrue(dialog.isShowing());
        assertTrue(WidgetFrameTest.all(dialog.getContentPane(), new ArrayList<>()).stream()
                .anyMatch(c -> c instanceof JLabel && "A name has two letters or more".equals(((JLabel) c).getText())));

        name.setText("Bob");
        JComboBox<?> color = WidgetFrameTest.find(dialog.getContentPane(), JComboBox.class);
        SwingUtilities.invokeAndWait(() -> color.setSelectedItem("blue"));
        WidgetFrameTest.find(dialog.getContentPane(), JCheckBox.class).setSelected(false);
        WidgetFrameTest.find(dialog.getContentPane(), JSlider.class).setValue(75);
        press(dialog, "Save");
        assertTrue(Started.waitFor(() -> !dialog.isShowing()));
        assertEquals("Hello Bob", Started.run(widget, "var g = greeting.data;", "g"));

        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream("prefs/test.pref")) { saved.load(in); }
        assertEquals("Bob", saved.getProperty("userName"));
        assertEquals("blue", saved.getProperty("color"));
        assertEquals("false", saved.getProperty("showNotes"));
        assertEquals("75", saved.getProperty("size"));
        assertEquals("loaded Bob", Started.run(new Started().load("test"), "", "loadedValue"));
    }

    @Test(timeout = 60000)
    public void cancelKeepsTheOldValues() throws Exception {
        WidgetElement widget = new Started().load("test");
        new Thread(() -> widget.getUIComponent().showPreferences()).start();
        PreferenceFrame dialog = Started.window(PreferenceFrame.class);
        WidgetFrameTest.find(dialog.getContentPane(), JTextField.class).setText("Carl");
        press(dialog, "Cancel");
        assertTrue(Started.waitFor(() -> !dialog.isShowing()));
        assertEquals("World", Started.run(widget, "var v = preferences.userName.value;", "v"));
        assertFalse(new File("prefs/test.pref").exists());
    }
}
