/*
 * Holds one model file path, fixed at construction, as ConfigBean2 produces it.
 */
package com.galnolia.HTREngine.textrecog.han.mathocr.engine;

/**
 * 模型所在的资源路径信息。
 *
 * @see FileResourceStore
 */
public class ModelPath {

    public final String path;

    public ModelPath(String path){
        this.path = path;
    }
}
