/*
 * Abstracts a source of resource files that can be listed and opened as streams by path.
 */
package com.galnolia.HTREngine.recognizelib.bean;

import java.io.IOException;
import java.io.InputStream;

public interface ResourceStore {
    /**
     * 请按需要决定是否缓存文件列表，或每次都调用 list 获取列表
     * @return String[] | null
     */
    String[] list() throws IOException;
    InputStream open(String filePath) throws IOException;
}
