/*
 * Gives the files of the installed widgets. A widget is a folder ./library/<Name>/ or an archive
 * ./library/<Name>.zip with its files at the archive's root. Files read once are kept in one cache
 * per widget until reinitialize, which also makes a new class loader, so widgets added to or
 * removed from the library are seen. The class loader reaches the working folder, where a
 * widget's class library.<Name>.code.X lies at ./library/<Name>/code/X.class, and each archive,
 * where it lies at code/X.class.
 */
package com.talvitor.desktop.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.mozilla.javascript.Context;

public class TalviTorRepository {
    private static final File LIBRARY = new File("./library");
    private static TalviTorRepository instance;

    private TalviTorRepositoryCacheHandler cacheHandler;
    private TalviTorClassLoader classLoader;

    // Rhino's cached method invokers link only against classes of the class loader it saw first;
    // without its caches a widget class of any repository class loader is called. Set once.
    static {
        Context.setCachingEnabled(false);
    }

    public TalviTorRepository() {
        reinitialize();
        instance = this;
    }

    public static TalviTorRepository getInstance() {
        return instance;
    }

    public synchronized void reinitialize() {
        cacheHandler = new TalviTorRepositoryCacheHandler();
        classLoader = new TalviTorClassLoader() {
            // A class library.<Name>.code.X that the folder and the archive roots lack is read from
            // the widget's own code/X.class, where a zipped widget holds it.
            protected Class findClass(String name) throws ClassNotFoundException {
                try {
                    return super.findClass(name);
                } catch (ClassNotFoundException e) {
                    String[] parts = name.split("\\.");
                    byte[] data = parts.length == 4 && parts[0].equals("library") && parts[2].equals("code")
                            ? read(parts[1], "code/" + parts[3] + ".class") : null;
                    if (data == null) {
                        throw e;
                    }
                    return defineClass(name, data, 0, data.length);
                }
            }
        };
        try {
            classLoader.addURL(new File(".").toURI().toURL());
            File[] files = LIBRARY.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].getName().endsWith(".zip")) {
                    classLoader.addURL(files[i].toURI().toURL());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of a widget's file, or null when the widget has no such file.
     */
    public StringBuffer getPage(String widgetName, String fileName) {
        byte[] data = getObject(widgetName, fileName);
        return data == null ? null : new StringBuffer(new String(data, java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Returns the bytes of a widget's file, or null when the widget has no such file.
     */
    public synchronized byte[] getObject(String widgetName, String fileName) {
        TalviTorRepositoryCacheHandler.Cache cache = cacheHandler.getCache(widgetName);
        if (cache == null) {
            cache = cacheHandler.createCache(widgetName);
        }
        byte[] data = (byte[]) cache.getCacheItem(fileName);
        if (data == null) {
            data = read(widgetName, fileName);
            if (data != null) {
                cache.insertCacheItem(fileName, data);
            }
        }
        return data;
    }

    private byte[] read(String widgetName, String fileName) {
        try {
            File folder = new File(LIBRARY, widgetName);
            if (folder.isDirectory()) {
                File file = new File(folder, fileName);
                return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            }
            File archive = new File(LIBRARY, widgetName + ".zip");
            if (!archive.isFile()) {
                return null;
            }
            try (ZipFile zip = new ZipFile(archive)) {
                ZipEntry entry = zip.getEntry(fileName);
                return entry == null ? null : zip.getInputStream(entry).readAllBytes();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Class getClass(String className) throws ClassNotFoundException {
        return classLoader.loadClass(className);
    }
}
