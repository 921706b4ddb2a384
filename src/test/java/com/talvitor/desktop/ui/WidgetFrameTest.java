/*
 * Tests the widget window, WidgetFrame. It covers the elements it shows, dragging and saving its
 * place, its context menu, and mouse and key events reaching the scripts. It also covers the
 * scroller's motion and pausing, text area flags and file drops. all and find walk the Swing tree
 * depth first and are shared with the other dialog tests in this package. mouse, type and drop
 * build events by hand and send them straight to a component, so no real input is needed. Each
 * test loads the sample widget afresh, and clean deletes its saved preferences afterwards.
 */
package com.talvitor.desktop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvitor.desktop.core.Started;
import com.talvitor.desktop.model.ScrollElementJS;
import com.talvitor.desktop.model.WidgetElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class WidgetFrameTest {
    @After
    public void clean() {
        new File("prefs/test.pref").delete();
    }

    /**
     * Collects every descendant into found, parents before their children, and returns the same
     * list so calls can be chained.
     */
    static List<Component> all(Container c, List<Component> found) {
        for (Component child : c.getComponents()) {
            found.add(child);
            if (child instanceof Container) all((Container) child, found);
        }
        return found;
    }

    /**
     * Returns the first descendant of the type in all's order, or null if none.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component child : all(c, new ArrayList<>())) if (type.isInstance(child)) return type.cast(child);
        return null;
    }

    /**
     * Builds a single-click mouse event at time 0 with no modifiers, at (x, y) in c's coordinates.
     */
    private static MouseEvent mouse(Component c, int id, int x, int y, int button) {
        return new MouseEvent(c, id, 0, 0, x, y, 1, false, button);
    }

    @Test(timeout = 60000)
    public void showsTheElementsAndTheScrollerHoldsItsOwnedOnes() throws Exception {
        WidgetElement widget = new Started().load("test");
        WidgetFrame frame = widget.getUIComponent();
        List<Component> shown = all(frame.getLayeredPane(), new ArrayList<>());
        int images = 0;
        for (Component c : shown) if (c instanceof WidgetImage) images++;
        // all descends into the scroller, so its own image counts among the two found in the
        // layered pane.
        assertEquals(2, images);
        assertTrue(find(frame.getLayeredPane(), WidgetText.class) != null);
        assertTrue(find(frame.getLayeredPane(), WidgetTextArea.class) != null);
        WidgetScroller scroller = find(frame.getLayeredPane(), WidgetScroller.class);
        // The scroller holds the elements it owns as its children.
        assertTrue(find(scroller, WidgetImage.class) != null);
        assertTrue(find(scroller, WidgetText.class) != null);
    }

    @Test(timeout = 60000)
    public void aDragMovesTheWindowAndTheNewPlaceIsSaved() throws Exception {
        Started s = new Started();
        WidgetElement widget = s.load("test");
        WidgetFrame frame = widget.getUIComponent();
        // Press and release go straight to the frame's listener methods. The drag is dispatched so
        // it reaches the motion listener.
        frame.mousePressed(mouse(frame, MouseEvent.MOUSE_PRESSED, 10, 10, MouseEvent.BUTTON1));
        frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 40, 30, 1, false, 0));
        frame.mouseReleased(mouse(frame, MouseEvent.MOUSE_RELEASED, 40, 30, MouseEvent.BUTTON1));
        // The drag moves (30, 20) from (10, 10) to (40, 30). With the window starting at 120, 120,
        // it ends at 150, 140.
        assertEquals(150, widget.getWindowJS().getX());
        assertEquals(140, widget.getWindowJS().getY());
        assertEquals(150, frame.getX());
        widget.savePreferences();
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream("prefs/test.pref")) { saved.load(in); }
        assertEquals("150", saved.getProperty("window.x"));
        assertEquals(150, s.load("test").getWindowJS().getX());
    }

    @Test(timeout = 60000)
    public void theContextMenuHoldsAboutPreferencesTheWidgetsItemsAndClose() throws Exception {
        Started s = new Started();
        WidgetElement widget = s.load("test");
        WidgetFrame frame = widget.getUIComponent();
        // The popup is not always in the tree before it is shown, so it is read from the frame's
        // private popupMenu field instead.
        JPopupMenu menu = find(frame.getRootPane(), JPopupMenu.class);
        if (menu == null) {
            java.lang.reflect.Field f = WidgetFrame.class.getDeclaredField("popupMenu");
            f.setAccessible(true);
            menu = (JPopupMenu) f.get(frame);
        }
        List<String> titles = new ArrayList<>();
        JMenuItem hello = null;
        for (Component c : menu.getComponents()) {
            if (c instanceof JMenuItem) {
                titles.add(((JMenuItem) c).getText());
                if (((JMenuItem) c).getText().equals("Say hello")) hello = (JMenuItem) c;
            }
        }
        // Items appear in this order: About, Widget Preferences, the widget's own items, then
        // Close.
        assertEquals(List.of("About test", "Widget Preferences...", "Say hello", "Close Widget"), titles);
        hello.doClick();
        assertTrue(Started.waitFor(() -> "Hello World".equals(Started.run(widget, "", "x") == null ? null : Started.run(widget, "var x = greeting.data;", "x"))));
        // The command string picks the action; the source item does not matter.
        frame.actionPerformed(new ActionEvent(hello, 0, "About"));
        Started.window(AboutFrame.class).dispose();
        frame.actionPerformed(new ActionEvent(hello, 0, "Close"));
        assertFalse(frame.isDisplayable());
        // After Close, the config records 0 under the widget's name.
        assertEquals("0", ((Properties) s.get("config")).getProperty("test"));
    }

    @Test(timeout = 60000)
    public void mouseAndKeyEventsReachTheScriptsNamedForThem() throws Exception {
        WidgetElement widget = new Started().load("test");
        // Each handler is a script string. The key handler appends system.keyString, which the
        // test expects as upper case A for a typed a.
        Started.run(widget, "var seen = ''; logo.onMouseEnter = \"seen += 'enter '\"; logo.onMouseExit = \"seen += 'exit '\";"
                + "logo.onMouseUp = \"seen += 'up '\"; logo.onKeyDown = \"seen += 'key:' + system.keyString\";", "seen");
        WidgetImage logo = find(widget.getUIComponent().getLayeredPane(), WidgetImage.class);
        // The XML's own mouse-down handler counts presses in mouseDowns, so one press adds exactly
        // one.
        int before = ((Number) Started.run(widget, "", "mouseDowns")).intValue();
        for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_EXITED })
            logo.dispatchEvent(mouse(logo, id, 5, 5, MouseEvent.BUTTON1));
        logo.dispatchEvent(new java.awt.event.KeyEvent(logo, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_A, 'a'));
        // No text for the press appears, because this script sets no onMouseDown; the others
        // arrive in event order.
        assertEquals("enter up exit key:A", Started.run(widget, "", "seen"));
        assertEquals(before + 1, ((Number) Started.run(widget, "", "mouseDowns")).intValue());
    }

    @Test(timeout = 60000)
    public void aScrollerScrollsAndPausesWhileTheMenuIsOpen() throws Exception {
        WidgetElement widget = new Started().load("test");
        Started.run(widget, "ticker.scrolling = 'autoleft';", "x");
        WidgetScroller scroller = find(widget.getUIComponent().getLayeredPane(), WidgetScroller.class);
        // autoleft makes the horizontal offset grow from 0.
        assertTrue(Started.waitFor(() -> scroller.getHScroller() > 0));
        widget.getUIComponent().popupMenuWillBecomeVisible(null);
        // Opening the menu drops the scroll thread, and the offset then holds still across the 200
        // ms sleep.
        assertEquals(null, scroller.scrollThread);
        Thread.sleep(100);
        int stopped = scroller.getHScroller();
        Thread.sleep(200);
        assertEquals(stopped, scroller.getHScroller());
        widget.getUIComponent().popupMenuWillBecomeInvisible(null);
        // Closing the menu starts the scrolling again.
        assertTrue(Started.waitFor(() -> scroller.getHScroller() != stopped));
        assertTrue(widget.uiObjects.stream().anyMatch(o -> o instanceof ScrollElementJS));
    }

    /**
     * Matches a text area only by its whole text, so it must be looked up before anything is typed
     * into it.
     */
    private static JTextArea area(WidgetElement widget, String text) {
        for (Component c : all(widget.getUIComponent().getLayeredPane(), new ArrayList<>()))
            if (c instanceof JTextArea && ((JTextArea) c).getText().equals(text)) return (JTextArea) c;
        return null;
    }

    private static void type(Component c, char key) throws Exception {
        // Pressed, typed and released are sent in order on the event thread. The text area inserts
        // the character from the typed event.
        SwingUtilities.invokeAndWait(() -> {
            c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_X, key));
            c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, key));
            c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_X, key));
        });
    }

    @Test(timeout = 60000)
    public void aTextAreaShowsItsDataGivesTypedTextToScriptsAndHonoursItsFlags() throws Exception {
        WidgetElement widget = new Started().load("test");
        JTextArea notes = area(widget, "Notes"), fixed = area(widget, "Read only");
        type(notes, 'x');
        // Notes has 5 characters, so one typed x makes 6, wherever the caret put it.
        assertTrue(notes.getText(), notes.getText().length() == 6 && notes.getText().contains("x"));
        assertEquals(notes.getText(), Started.run(widget, "var r = notes.data;", "r"));
        type(fixed, 'x');
        assertEquals("Read only", fixed.getText());
        Started.run(widget, "fixed.editable = true; notes.hScrollbar = false; notes.vScrollbar = false;", "x");
        type(fixed, 'x');
        // Once editable, Read only's 9 characters gain the x for 10.
        assertEquals(10, fixed.getText().length());
        JScrollPane pane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, notes);
        assertEquals(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER, pane.getHorizontalScrollBarPolicy());
        assertEquals(JScrollPane.VERTICAL_SCROLLBAR_NEVER, pane.getVerticalScrollBarPolicy());
    }

    @Test(timeout = 60000)
    public void aScrollerStartsFromItsXmlTurnsRightStopsWhenOffAndStaysStillAfterTheMenu() throws Exception {
        WidgetElement widget = new Started().load("test");
        WidgetScroller scroller = find(widget.getUIComponent().getLayeredPane(), WidgetScroller.class);
        // The scroller starts moving from its XML setting alone. The wait needs more than 20
        // pixels of movement.
        assertTrue(Started.waitFor(() -> scroller.getHScroller() > 20));
        Started.run(widget, "ticker.scrolling = 'right';", "x");
        int turned = scroller.getHScroller();
        // Turning right must bring the offset back by over 10 from where it turned.
        assertTrue(Started.waitFor(() -> scroller.getHScroller() < turned - 10));
        Started.run(widget, "ticker.scrolling = 'off';", "x");
        Thread.sleep(100);
        int stopped = scroller.getHScroller();
        widget.getUIComponent().popupMenuWillBecomeVisible(null);
        widget.getUIComponent().popupMenuWillBecomeInvisible(null);
        Thread.sleep(200);
        // A scroller that was off stays still after the menu opens and closes; the menu resumes
        // only a running scroll.
        assertEquals(stopped, scroller.getHScroller());
    }

    @Test(timeout = 60000)
    public void aFileDroppedOnTheTextAreaOrTheScrollerRunsItsOnDragDropWithTheFileName() throws Exception {
        WidgetElement widget = new Started().load("test");
        File file = new File("library/test/logo.png");
        Component notes = area(widget, "Notes"), ticker = find(widget.getUIComponent().getLayeredPane(), WidgetScroller.class);
        drop(notes, DataFlavor.javaFileListFlavor, Collections.singletonList(file));
        // Each target's onDragDrop writes its own name and the file's absolute path into dropped.
        assertEquals("notes " + file.getAbsolutePath(), Started.run(widget, "", "dropped"));
        drop(ticker, DataFlavor.javaFileListFlavor, Collections.singletonList(file));
        assertEquals("ticker " + file.getAbsolutePath(), Started.run(widget, "", "dropped"));
        // Plain words are no address: the accepted drop ends as failed and no script runs.
        assertEquals("accept complete:false", drop(notes, DataFlavor.stringFlavor, "just words"));
        assertEquals("accept complete:false", drop(ticker, DataFlavor.stringFlavor, "just words"));
        assertEquals("accept complete:false", drop(find(widget.getUIComponent().getLayeredPane(), WidgetText.class), DataFlavor.stringFlavor, "just words"));
        // The refused drops left dropped as the last file drop set it.
        assertEquals("ticker " + file.getAbsolutePath(), Started.run(widget, "", "dropped"));
    }

    /**
     * Drops the data on the component's drop target as the toolkit would, which refuses to reject
     * a drop it has accepted; gives back what the target did with the drop event.
     */
    private static String drop(Component c, DataFlavor type, Object data) {
        DropTarget target = c.getDropTarget();
        StringBuilder done = new StringBuilder();
        // ACTION_COPY is both the chosen and the offered action.
        target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(1, 1), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public void acceptDrop(int action) {
                done.append("accept");
            }

            public void rejectDrop() {
                // Rejecting after accepting throws, as the toolkit's own drop does.
                if (done.length() > 0) throw new InvalidDnDOperationException("invalid rejectDrop()");
            }

            public void dropComplete(boolean success) {
                done.append(" complete:" + success);
            }

            // The transferable offers only the one given flavor and returns the data for any
            // flavor asked.
            public Transferable getTransferable() {
                return new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] { type };
                    }

                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return type.equals(flavor);
                    }

                    public Object getTransferData(DataFlavor flavor) {
                        return data;
                    }
                };
            }
        });
        // The log is "accept" then " complete:" and the success flag, or empty if the target did
        // neither.
        return done.toString();
    }

    @Test(timeout = 60000)
    public void anOnKeyUpGivenInTheXmlRunsAndReadsTheKeyAsText() throws Exception {
        WidgetElement widget = new Started().load("test");
        WidgetText greeting = find(widget.getUIComponent().getLayeredPane(), WidgetText.class);
        greeting.dispatchEvent(new java.awt.event.KeyEvent(greeting, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_Q, 'q'));
        // The onKeyUp from the XML stores the released key's text, lower case q here, in lastKey.
        assertEquals("q", Started.run(widget, "", "lastKey"));
    }
}
