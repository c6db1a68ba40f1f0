/*
 * Files waiting for upload, held in a SizedLruCache by path; an entry's size is its text length.
 */
package app.upload;

public class FileCache {
    public static class Entry {
        public final String data;

        public Entry(String data) {
            this.data = data;
        }
    }
}
