/*
 * These tests start TalviTor's main class in a fresh JVM with a temporary home folder and working
 * folder. They capture its combined output and exit code and check both start-up refusals.
 */
package com.talvitor.desktop.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The start as a new user makes it: main runs, then the Gnome/KDE check, then the licence check. */
public class StartTest {
    private static String[] start(File home, File folder) throws Exception {
        // Pointing user.home at the temporary folder means the desktop check sees only the .gnome
        // folder a test creates there.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), TalviTor.class.getName());
        pb.directory(folder).redirectErrorStream(true);
        Process p = pb.start();
        // The output is read to the end before waitFor, so a full pipe cannot block the child
        // process.
        String out = new String(p.getInputStream().readAllBytes());
        return new String[] { "" + p.waitFor(), out };
    }

    @Test
    public void withoutALicenceTheStartIsRefused() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        new File(home, ".gnome").mkdir();
        File folder = Files.createTempDirectory("run").toFile();
        String[] run = start(home, folder);
        // The output is used as the failure message, so a wrong exit code shows what the program
        // printed.
        assertEquals(run[1], "255", run[0]);
        assertTrue(run[1], run[1].contains("license.ini"));
    }

    @Test
    public void onLinuxWithoutGnomeOrKdeTheStartStops() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        String[] run = start(home, Files.createTempDirectory("run").toFile());
        assertTrue(run[1], run[1].contains("ERROR: To run TalviTor you need either KDE or Gnome"));
        // Stopping for a missing desktop still exits with code 0.
        assertEquals("0", run[0]);
    }
}
