/*
 * Names a model database by a fixed file path and can carry its files as named byte arrays.
 */
package com.galnolia.HTREngine.recognizelib.conf;

import java.util.Collection;

public class RecognizeDb {
    public final String filePath;
    public Collection<DbFile> dbFiles;

    public RecognizeDb(String filePath) {
        this.filePath = filePath;
    }

    public static class DbFile{
        public String fileName;
        public byte[] bytes;
    }


}
