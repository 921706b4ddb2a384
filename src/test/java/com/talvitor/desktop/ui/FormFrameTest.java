/*
 * Drives the form dialog a widget script opens with form(), once from the widget's timer and once
 * from a plain thread. The FORM script defines a text field with a validator and a file selector,
 * then turns the answer into result: the two values joined by a bar, or none when there is no
 * answer. shown finds the dialog by title, and button finds its buttons by caption. Both tests
 * then read result back through Started.run.
 */
package com.talvitor.desktop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvitor.desktop.core.Started;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FormFrameTest {
    /**
     * form returns null when the user declines, and an array in field order otherwise; result
     * becomes "none" or "name|path".
     */
    private static final String FORM = "var name = new FormField(); name.type = 'text'; name.title = 'Name'; name.validator = 'checkName';"
            + " var file = new FormField(); file.type = 'selector'; file.title = 'File'; file.kind = 'files'; file.style = 'open';"
            + " var r = form([name, file], 'Form', 'Go', 'Stop'); result = r == null ? 'none' : r[0] + '|' + r[1];";

    /**
     * Polls every window until a showing JDialog with this exact title appears. The one-slot array
     * lets the lambda hand back what it found.
     */
    private static JDialog shown(String title) throws Exception {
        JDialog[] found = new JDialog[1];
        Started.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) found[0] = (JDialog) w;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Searches the whole content pane depth first and returns the first button whose text equals
     * the caption, or null.
     */
    private static AbstractButton button(JDialog dialog, String caption) {
        for (Component c : WidgetFrameTest.all(dialog.getContentPane(), new ArrayList<>()))
            if (c instanceof AbstractButton && caption.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
        return null;
    }

    @Test(timeout = 60000)
    public void aFormOpenedFromATimerHasTheGivenButtonsValidatesAndHandsBackTheChosenPath() throws Exception {
        WidgetElement widget = new Started().load("test");
        // The asked flag makes the timer open the form only on its first tick.
        widget.getAction("onTimer").setScript("if (!this.asked) { asked = true; " + FORM + " }");
        JDialog dialog = shown("Form");
        assertTrue(button(dialog, "Stop") != null);
        // invokeLater keeps the test thread free while the chooser is open, so the test can look
        // for it.
        SwingUtilities.invokeLater(button(dialog, "Browse...")::doClick);
        File chosen = new File("library/test/widget.xml").getAbsoluteFile();
        JFileChooser[] chooser = new JFileChooser[1];
        // The chooser sits in a dialog of its own, so every showing dialog is searched until one
        // holds a JFileChooser.
        assertTrue(Started.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog) chooser[0] = WidgetFrameTest.find(((JDialog) w).getContentPane(), JFileChooser.class);
            return chooser[0] != null;
        }));
        SwingUtilities.invokeAndWait(() -> {
            chooser[0].setSelectedFile(chosen);
            chooser[0].approveSelection();
        });
        // The only text field is the name field. Bob passes checkName, so Go is accepted.
        WidgetFrameTest.find(dialog.getContentPane(), JTextField.class).setText("Bob");
        SwingUtilities.invokeLater(button(dialog, "Go")::doClick);
        // The selector hands back the chosen file's absolute path as its value.
        assertTrue(Started.waitFor(() -> ("Bob|" + chosen).equals(Started.run(widget, "", "result"))));
    }

    @Test(timeout = 60000)
    public void closingAFormByItsWindowReturnsLikeCancel() throws Exception {
        WidgetElement widget = new Started().load("test");
        // form only returns once the dialog is answered, so the script runs on its own thread
        // while the test drives the window.
        new Thread(() -> {
            try {
                Started.run(widget, FORM, "result");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        JDialog dialog = shown("Form");
        // A window-closing event stands in for the close box. It must make form return null, as
        // cancelling does.
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertTrue(Started.waitFor(() -> "none".equals(Started.run(widget, "", "result"))));
    }
}
