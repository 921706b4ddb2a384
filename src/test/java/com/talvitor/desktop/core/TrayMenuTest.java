/*
 * These tests drive the tray menu by passing each item's command string to
 * TalviTor.actionPerformed. They check addresses handed to the system opener, the update dialog's
 * rows and status line, the About and debug windows, and the widgets menu following both the
 * library folder and the saved on/off setting. Each test builds its own Started. clean removes the
 * added widget, the opener log and the update-URL property so tests do not affect each other.
 */
package com.talvitor.desktop.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvitor.desktop.ui.AboutFrame;
import com.talvitor.desktop.ui.UpdateFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

public class TrayMenuTest {
    /**
     * XDG_OPEN_LOG must be set, or the File constructor throws a NullPointerException. The
     * web-commands test expects one line there for each opened address.
     */
    private final File log = new File(System.getenv("XDG_OPEN_LOG"));
    /**
     * This widget folder is created and then removed by the widgets-menu test.
     */
    private final File added = new File("library/added");

    @After
    public void clean() {
        new File(added, "widget.xml").delete();
        added.delete();
        log.delete();
        System.clearProperty("talvitor.updateURL");
    }

    private static void click(Started s, String command) {
        // Only the command string matters; the source is a fresh menu item.
        s.talvitor.actionPerformed(new ActionEvent(new JMenuItem(), 0, command));
    }

    @Test(timeout = 60000)
    public void webCommandsHandTheirAddressToTheOpener() throws Exception {
        Started s = new Started();
        click(s, "AskSupport");
        click(s, "Purchase");
        click(s, "GetMore");
        // This waits until all three commands have written their line.
        assertTrue(Started.waitFor(() -> log.exists() && Files.readAllLines(log.toPath()).size() == 3));
        // Each opener runs in its own process, so the lines may come in any order
        assertEquals(java.util.Set.of("mailto:support@widgetvendor.example", "http://www.widgetvendor.example/informationPurchase.html",
                "http://www.widgetvendor.example/phpatm/index.php"), new java.util.HashSet<>(Files.readAllLines(log.toPath())));
    }

    @Test(timeout = 60000)
    public void checkForUpdatesListsTheNewerVersionsOrSaysTheListCantBeRead() throws Exception {
        Started s = new Started();
        s.load("test");
        // The update list is read while the dialog is built, so the property must be set before
        // the click.
        System.setProperty("talvitor.updateURL", "file:stubs/updates.properties");
        click(s, "Updates");
        UpdateFrame frame = Started.window(UpdateFrame.class);
        // UpdateFrame adds the scroll pane holding the table first and the status label second.
        JTable table = (JTable) ((JScrollPane) frame.getContentPane().getComponent(0)).getViewport().getView();
        Hashtable<String, String> marks = new Hashtable<>();
        for (int row = 0; row < table.getRowCount(); row++)
            marks.put((String) table.getValueAt(row, 0), table.getValueAt(row, 2) + " " + table.getValueAt(row, 3));
        // Installed 1.1.0 against a listed 1.2.0 is marked as newer. test's latest 1.0.0 is left
        // unmarked, so its installed version is not older.
        assertEquals("1.2.0 newer version", marks.get("TalviTor"));
        assertEquals("1.0.0 ", marks.get("test"));
        frame.dispose();
        // A missing file makes the read fail, so the status line must say so.
        System.setProperty("talvitor.updateURL", "file:stubs/none.properties");
        click(s, "Updates");
        UpdateFrame failed = Started.window(UpdateFrame.class);
        String status = ((javax.swing.JLabel) failed.getContentPane().getComponent(1)).getText();
        assertTrue(status, status.startsWith("Could not read the update list"));
        failed.dispose();
    }

    @Test(timeout = 60000)
    public void aboutAndDebugOpenTheirWindows() throws Exception {
        Started s = new Started();
        s.load("test");
        click(s, "About");
        Started.window(AboutFrame.class).dispose();
        click(s, "Debug");
        assertTrue(s.talvitor.getDebugFrame().isVisible());
        // dumpWidgets writes the loaded widget's elements into the debug text, including the lines
        // checked below.
        s.talvitor.getDebugFrame().dumpWidgets();
        assertTrue(s.debugText().contains("Image:logo"));
        assertTrue(s.debugText().contains("Data:Hello"));
    }

    @Test(timeout = 60000)
    public void theWidgetsMenuTurnsAWidgetOffAndOnAndFollowsTheLibrary() throws Exception {
        Started s = new Started();
        s.call("loadWidgets");
        Hashtable loaded = (Hashtable) s.get("loadedWidgets");
        JMenu menu = (JMenu) s.get("widgetMenu");
        // The widget and its menu item are polled because they may not be present immediately.
        assertTrue(Started.waitFor(() -> loaded.containsKey("test") && menu.getItemCount() == 1));
        s.talvitor.closeWidget("test");
        // Closing a widget saves 0 for it in config.
        assertEquals("0", ((Properties) s.get("config")).getProperty("test"));
        // Turned off, it stays off at the next start, though it asks to load on start-up.
        assertNull(s.load("test"));
        // A widget item's command is a colon followed by the widget name. Clicking it loads the
        // widget and saves 1.
        click(s, ":test");
        assertTrue(Started.waitFor(() -> loaded.containsKey("test")));
        assertEquals("1", ((Properties) s.get("config")).getProperty("test"));

        added.mkdirs();
        Files.write(new File(added, "widget.xml").toPath(), "<widget><option>loadOnStartUp</option></widget>".getBytes());
        // refreshWidgets rescans the library: the added folder gives a second item, and once it is
        // deleted the menu is back to the single test item.
        s.call("refreshWidgets");
        assertTrue(Started.waitFor(() -> menu.getItemCount() == 2));
        new File(added, "widget.xml").delete();
        added.delete();
        s.call("refreshWidgets");
        assertEquals(1, menu.getItemCount());
        Component item = menu.getMenuComponent(0);
        assertEquals("test", ((JMenuItem) item).getText());
    }
}
