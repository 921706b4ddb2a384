/*
 * These tests exercise a loaded widget named test through its script interface. Each builds a
 * TalviTor in its post-licence state with Started, loads the widget, runs snippets in its scope
 * with Started.run and checks the globals they leave. Effects that happen on timer threads, such
 * as ticks, fades, slides and moves, are polled with Started.waitFor. The assertions take for
 * granted that the widget provides logo, ticker, chime and tickerIcon elements and timers that
 * count ticks and iconTicks.
 */
package com.talvitor.desktop.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvitor.desktop.model.ActionElement;
import com.talvitor.desktop.model.ElementJS;
import com.talvitor.desktop.model.WidgetElement;
import com.talvitor.desktop.ui.WidgetImage;

import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.mozilla.javascript.Context;

public class ScriptApiTest {
    /**
     * A timeout on each test turns a hung timer or slide into a failure instead of blocking the
     * run.
     */
    @Test(timeout = 60000)
    public void hostObjectsAndGlobalsGiveTheRightResults() throws Exception {
        Started s = new Started();
        WidgetElement w = s.load("test");
        // This goes through the real system clipboard, so it replaces whatever text was copied
        // before.
        assertEquals("copied", Started.run(w, "clipboard.text = 'copied'; var r = clipboard.text;", "r"));
        // Script numbers come back as Number, so the screen width is compared as a double with
        // zero tolerance.
        assertEquals((double) Toolkit.getDefaultToolkit().getScreenSize().width, ((Number) Started.run(w, "var r = screen.width;", "r")).doubleValue(), 0);
        File page = Files.createTempFile("page", ".txt").toFile();
        Files.write(page.toPath(), "fetched text".getBytes());
        // fetch is given the file: URI of a temporary file, so no network is needed.
        assertEquals("fetched text", Started.run(w, "var r = new URL().fetch('" + page.toURI() + "');", "r"));
        assertEquals("a b&c", Started.run(w, "var r = unescape(escape('a b&c'));", "r"));
        // The command's output is returned whole, including its trailing newline.
        assertEquals("hi\n", Started.run(w, "var r = run('echo hi');", "r"));
        assertEquals(System.getProperty("os.name"), Started.run(w, "var r = system.OSName;", "r"));
        // With bounds 3 and 4 the only allowed result is 3, so the upper bound is excluded. The
        // next line checks that a computed double such as 1.5 * 2 behaves like the integer 3.
        assertEquals(3.0, ((Number) Started.run(w, "var r = random(3, 4);", "r")).doubleValue(), 0);
        assertEquals(3.0, ((Number) Started.run(w, "var r = random(1.5 * 2, 4);", "r")).doubleValue(), 0);
        assertEquals("woke", Started.run(w, "var r = 'slept'; sleep(5 / 2); r = 'woke';", "r"));
        // The tolerance of 1e8 bytes allows for free space changing between the two reads.
        assertEquals(new File("/").getUsableSpace(), ((Number) Started.run(w, "var r = system.diskFree('/');", "r")).doubleValue(), 1e8);
        // The comparison is turned into a string inside the script, so run returns "true" as text.
        assertEquals("true", Started.run(w, "var r = '' + (new tester().getWidth() == screen.width);", "r"));
    }

    @Test(timeout = 60000)
    public void theTimerFiresAndScriptErrorsAreReportedWithoutStoppingTheWidget() throws Exception {
        Started s = new Started();
        WidgetElement w = s.load("test");
        // Requiring at least two increments shows the timer repeats rather than firing once.
        assertTrue(Started.waitFor(() -> ((Number) Started.run(w, "", "ticks")).intValue() >= 2));
        // Calling an undefined function must not throw out of run; the error is written to the
        // debug window with the widget's name instead.
        Started.run(w, "nosuchfunction();", "x");
        assertTrue(s.debugText(), s.debugText().contains("SCRIPT ERROR:test"));
        // No Rhino Context may be left entered on this thread after a failed script; the same
        // check follows the failed function calls below.
        assertNull(Context.getCurrentContext());
        // executeJavaScriptFunction returns null here both for a missing function and for
        // checkName called with a null argument.
        assertNull(w.executeJavaScriptFunction("nosuchfunction", new String[0]));
        assertNull(w.executeJavaScriptFunction("checkName", new String[] { null }));
        assertNull(Context.getCurrentContext());
        assertEquals("still", Started.run(w, "var r = 'still';", "r"));
        Started.run(w, "debug('Status', 'all fine');", "x");
        // Lines written by debug(category, text) read widget:category:text.
        assertTrue(s.debugText().contains("test:Status:all fine"));
    }

    @Test(timeout = 60000)
    public void elementsMadeByScriptsShowAndImagesAnimate() throws Exception {
        WidgetElement w = new Started().load("test");
        Started.run(w, "var made = new Image(); made.source = 'logo.png'; made.x = 100;", "x");
        int images = 0;
        for (java.awt.Component c : w.getUIComponent().getLayeredPane().getComponentsInLayer(javax.swing.JLayeredPane.DEFAULT_LAYER))
            if (c instanceof WidgetImage) images++;
        // Two images in the default layer means the script-made image got a view alongside the
        // widget's own.
        assertEquals(2, images);
        Started.run(w, "logo.fade(100, 90, 1);", "x");
        // The fade runs on a timer, so the end value 90 is polled.
        assertTrue(Started.waitFor(() -> ((Number) Started.run(w, "var o = logo.opacity;", "o")).intValue() == 90));
        Started.run(w, "logo.slideHide('left', 0, 1);", "x");
        assertTrue(Started.waitFor(() -> ((Number) Started.run(w, "var o = logo.width;", "o")).intValue() == 0));
    }

    @Test(timeout = 60000)
    public void slidesEndWhateverTheDirectionSizeOrPicture() throws Exception {
        WidgetElement w = new Started().load("test");
        // Each later slide call waits for the one before it, so a slide that never ends hangs here.
        Started.run(w, "var a = new Image(); a.source = 'logo.png'; a.slideHide('nowhere', 0, 1); a.slideShow();"
                + " var b = new Image(); b.source = 'logo.png'; b.height = 10; b.slideHide('left', 0, 1); b.slideShow(); b.slideShow();"
                + " var c = new Image(); c.source = 'missing.png'; c.slideHide('left', 0, 1); c.slideShow(); c.slideHide('left', 0, 1);"
                + " var d = new Image(); d.source = 'logo.png'; d.slideHide('left', 500, 1); d.slideShow(); var ended = true;", "x");
        // ended is set only if every chained slide call returned. The chain covers an unknown
        // direction, a height of 10, a missing picture and a nonzero second argument.
        assertEquals(Boolean.TRUE, Started.run(w, "", "ended"));
        // After slideShow, a's width and b's height are back to their values before the slide.
        assertEquals("64,10", Started.run(w, "var r = a.width + ',' + b.height;", "r"));
    }

    @Test(timeout = 60000)
    public void aSoundThatIsNotASoundIsReported() throws Exception {
        Started s = new Started();
        WidgetElement w = s.load("test");
        Started.run(w, "chime.play(); chime.stop();", "x");
        // Playing and stopping a valid sound must log no invalid-sound message.
        assertFalse(s.debugText().contains("Invalid sounds file"));
        Started.run(w, "var bad = new Sound(); bad.data = 'widget.xml'; bad.play();", "x");
        // A Sound whose data is the widget's XML file is reported in the debug text rather than
        // thrown.
        assertTrue(s.debugText().contains("Invalid sounds file:test:widget.xml"));
    }

    @Test(timeout = 60000)
    public void anImageMovesToBothCoordinatesAndEachFadeStepIsRepainted() throws Exception {
        WidgetElement w = new Started().load("test");
        Started.run(w, "ticker.scrolling = 'off'; logo.moveTo(20, 30, 1);", "x");
        assertTrue(Started.waitFor(() -> "20,30".equals(Started.run(w, "var r = logo.x + ',' + logo.y;", "r"))));
        int[] repaints = new int[1];
        // The counting manager sees dirty regions added for the widget's window. The old manager
        // is restored in finally so later code gets the normal one.
        javax.swing.RepaintManager old = javax.swing.RepaintManager.currentManager(w.getUIComponent());
        javax.swing.RepaintManager.setCurrentManager(new javax.swing.RepaintManager() {
            public void addDirtyRegion(java.awt.Window window, int x, int y, int width, int height) {
                if (window == w.getUIComponent()) repaints[0]++;
                super.addDirtyRegion(window, x, y, width, height);
            }
        });
        try {
            Started.run(w, "logo.fade(100, 81, 1);", "x");
            assertTrue(Started.waitFor(() -> ((Number) Started.run(w, "var o = logo.opacity;", "o")).intValue() == 81));
            // The fade spans 19 points, from 100 to 81. Requiring at least 20 repaints of the
            // window checks that the steps are repainted, not only the end.
            assertTrue("" + repaints[0], repaints[0] >= 20);
        } finally {
            javax.swing.RepaintManager.setCurrentManager(old);
        }
    }

    @Test(timeout = 60000)
    public void elementTimersLoadWithoutAnIntervalAndStopWhenTheWidgetCloses() throws Exception {
        Started s = new Started();
        WidgetElement w = s.load("test");
        // The failure message shows the debug text if the widget did not load.
        assertTrue(s.debugText(), w != null);
        assertTrue(Started.waitFor(() -> ((Number) Started.run(w, "", "iconTicks")).intValue() >= 1));
        s.talvitor.closeWidget("test");
        Object closed = w.getScope().get("iconTicks", w.getScope());
        Thread.sleep(2500);
        // iconTicks is unchanged 2.5 s after closeWidget, so the element timer stopped with the
        // widget.
        assertEquals(closed, w.getScope().get("iconTicks", w.getScope()));
    }

    @Test(timeout = 60000)
    public void anElementTimerThatIsReplacedStopsTheOldOnesTask() throws Exception {
        WidgetElement w = new Started().load("test");
        assertTrue(Started.waitFor(() -> ((Number) Started.run(w, "", "iconTicks")).intValue() >= 1));
        ElementJS icon = (ElementJS) w.uiObjects.stream().filter(o -> o instanceof ElementJS && "tickerIcon".equals(((ElementJS) o).getName())).findFirst().get();
        ActionElement daily = new ActionElement();
        daily.setScript("iconTicks++;");
        // The new onTimer action, which has no interval, replaces the old one. After a 200 ms
        // settle, iconTicks must not move for 1.5 s.
        icon.addAction("onTimer", daily);
        Thread.sleep(200);
        Object replaced = Started.run(w, "", "iconTicks");
        Thread.sleep(1500);
        assertEquals(replaced, Started.run(w, "", "iconTicks"));
    }
}
