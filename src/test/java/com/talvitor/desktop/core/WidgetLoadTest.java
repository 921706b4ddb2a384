/*
 * Tests widget loading through Started, from the sample folder widget, from zip archives built at
 * run time and from folders the tests create under library. zipTheSample builds library/zipped.zip
 * from the sample's files, optionally with a compiled class under code/. Each test creates its own
 * Started, so no load shares state with another except through the repository singleton. After
 * every test, clean removes the zip, the scratch folders and the saved test preferences. The last
 * test checks the repository cache's byte accounting without loading anything.
 */
package com.talvitor.desktop.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvitor.desktop.model.WidgetElement;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JMenu;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Test;

public class WidgetLoadTest {
    /**
     * Scratch locations under library that only these tests create; clean deletes them whether or
     * not a test used them.
     */
    private final File zip = new File("library/zipped.zip");
    private final File broken = new File("library/broken");
    private final File empty = new File("library/empty");
    private final File newer = new File("library/newer");

    @After
    public void clean() throws Exception {
        zip.delete();
        for (File dir : new File[] { broken, empty, newer }) {
            // listFiles gives null for a folder that was never made, which the loop condition
            // allows for. The children go first because a folder only deletes once it is empty.
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
            dir.delete();
        }
        // Loading the sample widget can write its preferences here, so they are removed to keep
        // the next test on defaults.
        new File("prefs/test.pref").delete();
    }

    @Test
    public void loadsTheSampleFolderWidgetRunsOnLoadAndCreatesItsClass() throws Exception {
        Started s = new Started();
        WidgetElement widget = s.load("test");
        assertNotNull(s.debugText(), widget);
        // The script's loadedValue joins the word loaded with the default user name, which shows
        // the on-load script ran.
        assertEquals("loaded World", Started.run(widget, "", "loadedValue"));
        // testerWidth comes from the sample's code class and must equal the screen width, so the
        // class was created and called.
        assertEquals((double) Toolkit.getDefaultToolkit().getScreenSize().width, ((Number) Started.run(widget, "", "testerWidth")).doubleValue(), 0);
        assertNotNull(widget.getUIComponent());
        // The versions property table records each loaded widget's version under its name.
        assertEquals("1.0.0", ((java.util.Properties) s.get("versions")).getProperty("test"));
    }

    /** Zips the sample widget's files as library/zipped.zip, with the given names in place of the sample's. */
    private void zipTheSample(String from, String to, File codeClass) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Always the same four files from library/test, in this order.
            for (String name : new String[] { "widget.xml", "logo.png", "about.png", "chime.wav" }) {
                out.putNextEntry(new ZipEntry(name));
                byte[] data = Files.readAllBytes(new File("library/test", name).toPath());
                // Only widget.xml is rewritten; the binary files are copied byte for byte. With
                // from and to both empty, the xml is copied unchanged.
                out.write(name.endsWith(".xml") ? new String(data, "UTF-8").replace(from, to).getBytes("UTF-8") : data);
            }
            if (codeClass != null) {
                // The class goes under code/ by its file name alone, so the archive holds
                // code/Tester.class.
                out.putNextEntry(new ZipEntry("code/" + codeClass.getName()));
                out.write(Files.readAllBytes(codeClass.toPath()));
            }
        }
    }

    @Test
    public void loadsAWidgetFromAZip() throws Exception {
        zipTheSample("", "", null);
        Started s = new Started();
        // The repository is a shared singleton, so it is reinitialized after the zip is written
        // and before this load.
        TalviTorRepository.getInstance().reinitialize();
        WidgetElement widget = s.load("zipped.zip");
        assertNotNull(s.debugText(), widget);
        // The widget takes its name from the archive name without .zip.
        assertEquals("zipped", widget.getName());
        assertEquals("loaded World", Started.run(widget, "", "loadedValue"));
    }

    @Test
    public void aZippedWidgetCreatesTheCodeClassItHoldsAtCodeAndCallsItsFunctions() throws Exception {
        File source = new File("target/zipped/library/zipped/code/Tester.java");
        source.getParentFile().mkdirs();
        String tester = new String(Files.readAllBytes(new File("src/main/java/library/test/code/Tester.java").toPath()), "UTF-8");
        // The package is rewritten so the copied class compiles under library.zipped.code,
        // matching its new path.
        Files.write(source.toPath(), tester.replace("library.test.code", "library.zipped.code").getBytes("UTF-8"));
        // The system compiler returns 0 on success. It runs with the test's own class path, so the
        // class can see what Tester imports.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), source.getPath()));
        // The xml's references to the old package are rewritten too, so they name the class that
        // was just compiled.
        zipTheSample("library.test.code", "library.zipped.code", new File(source.getParentFile(), "Tester.class"));
        Started s = new Started();
        TalviTorRepository.getInstance().reinitialize();
        WidgetElement widget = s.load("zipped.zip");
        assertNotNull(s.debugText(), widget);
        // The script creates the zipped tester class and calls getWidth. Its answer is read back
        // as called.
        Object width = Started.run(widget, "var called = new tester().getWidth();", "called");
        assertEquals((double) Toolkit.getDefaultToolkit().getScreenSize().width, ((Number) width).doubleValue(), 0);
    }

    @Test
    public void reportsBrokenAndMissingWidgetXmlAndLoadsTheOthers() throws Exception {
        broken.mkdirs();
        // The xml is cut off after two opening tags, so it cannot be parsed.
        Files.write(new File(broken, "widget.xml").toPath(), "<widget><window>".getBytes());
        empty.mkdirs();
        Started s = new Started();
        // loadWidgets loads every folder under library and fills the menu as it goes. The wait
        // below polls until test is loaded and the menu has three items.
        s.call("loadWidgets");
        Hashtable loaded = (Hashtable) s.get("loadedWidgets");
        JMenu menu = (JMenu) s.get("widgetMenu");
        assertTrue(Started.waitFor(() -> loaded.containsKey("test") && menu.getItemCount() == 3));
        assertTrue(s.debugText().contains("Unable to load widget properites for: broken"));
        assertTrue(s.debugText().contains("Widget empty does not contain widget.xml"));
        // Only one widget ends in loadedWidgets: broken and empty are reported and skipped.
        assertEquals(2, loaded.size() + 1);
    }

    @Test
    public void refusesAWidgetForALaterTalviTor() throws Exception {
        newer.mkdirs();
        // The widget asks for a later Talvitor version than this one, so load returns null and
        // logs the reason.
        Files.write(new File(newer, "widget.xml").toPath(), "<widget><talvitorVersion>1.2.0</talvitorVersion></widget>".getBytes());
        Started s = new Started();
        assertNull(s.load("newer"));
        assertTrue(s.debugText().contains("Widget newer requires Talvitor version 1.2.0"));
    }

    @Test
    public void theRepositoryCacheCountsTheBytesItKeepsAndKeepsNoneBeyondItsMaximum() {
        // The 100-byte limit counts bytes across all items.
        TalviTorRepositoryCacheHandler.Cache cache = new TalviTorRepositoryCacheHandler().createCache("test");
        cache.setMaximumCacheSize(100);
        cache.insertCacheItem("a", new byte[60]);
        // Putting "a" again replaces the 60 bytes with 30 rather than adding to them.
        cache.insertCacheItem("a", new byte[30]);
        // Keeping b would make 30 + 80 = 110 bytes, over the limit of 100, so b is not kept and
        // the size stays 30.
        cache.insertCacheItem("b", new byte[80]);
        assertEquals(30, cache.getCacheSize());
        assertNull(cache.getCacheItem("b"));
        cache.removeCacheItem("a");
        assertEquals(0, cache.getCacheSize());
    }
}
