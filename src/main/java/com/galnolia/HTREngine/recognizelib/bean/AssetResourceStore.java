/*
 * Serves resource files from Android assets under one base directory.
 */
package com.galnolia.HTREngine.recognizelib.bean;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetResourceStore implements ResourceStore {
    public final AssetManager assetManager;
    public final String basePath;

    public AssetResourceStore(AssetManager assetManager, String basePath) {
        this.assetManager = assetManager;
        this.basePath = basePath;
    }

    @Override
    public InputStream open(String filePath) throws IOException {
        // Joins basePath and filePath with exactly one slash: "models" or "models/" with "a.bin"
        // both open "models/a.bin", and an empty basePath opens "a.bin" as is.
        return this.assetManager.open((basePath.isEmpty() ? "" : basePath + (basePath.endsWith("/") ? "" : "/")) + filePath);
    }

    @Override
    public String[] list() throws IOException {
        return this.assetManager.list(basePath);
    }
}
