/*
 * Lazily creates one shared SvgPathSerializer and returns it for every call.
 */
package com.dordabex.paintview.serializer;

import com.dordabex.paintview.view.SerPath;

/**
 * 序列化工厂
 */
public class SerializerFactory {

    public static SvgPathSerializer instance;
    /**
     * The SerPath argument is not read.
     */
    public static PathSerializer getSerializer(SerPath p){

        if (instance == null){
            instance = new SvgPathSerializer();
        }

        return instance;
    }
}
