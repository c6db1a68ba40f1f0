/*
 * Serves resources as files inside one directory: list returns the names of the directory's
 * entries, and open reads a named entry relative to that directory.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

import com.galnolia.HTREngine.recognizelib.bean.ResourceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 文件类的资源存储。
 *
 */
public class FileResourceStore implements ResourceStore {

    public final File file;

    public FileResourceStore(File file){
        this.file = file;
    }

    @Override
    public String[] list() {
        // File.list returns null when file is not a readable directory.
        return file.list();
    }

    @Override
    public InputStream open(String name) throws FileNotFoundException {
        // Throws FileNotFoundException when the entry is missing or unreadable; the caller must
        // close the returned stream.
        return new FileInputStream(new File(file, name));
    }
}
