/*
 * Static helpers for ent data: packing a directory into an archive file and unpacking it back, and
 * opening a directory or a single page file as the engine's file-backed types.
 */
package com.telsario.penEngine.sdk.ent;

import com.dordabex.paintview.utils.UuidUtils;
import com.telsario.penEngine.impl_android.entity.EntDataFileImpl;
import com.telsario.penEngine.impl_android.entity.FileInkPage;
import com.telsario.penEngine.impl_android.entity.ZipUtils;

import java.io.File;

public class EntDataUtil {

    /**
     * Any exception from zipping is swallowed and reported only as false, so the caller learns
     * nothing of the cause.
     */
    public static boolean compressEntData(File srcEntDir, File entFile) {
        try {
            ZipUtils.zipFile(srcEntDir.getAbsolutePath(), entFile.getAbsolutePath());
            return true;
        }catch (Exception e) {
            return false;
        }
    }

    public static boolean deCompressEntData(File entFile, File srcEntDir) {
        try {
            ZipUtils.unzip(entFile.getAbsolutePath(), srcEntDir.getAbsolutePath());
            return true;
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a new object on every call; nothing is cached here.
     */
    public static EntData getEntData(File rootDir) {
        return new EntDataFileImpl(rootDir);
    }

    public static EntInkPage getEntPage(String filePath) {
        return new FileInkPage(null, filePath);
    }


    /**
     * Only the text before the last dot is checked, so "x.png" tests "x"; a name with no dot is
     * tested whole.
     */
    public static boolean isBitmapNameValidate(String name) {
        if (name != null) {
            int suffixIndex = name.lastIndexOf(".");
            if (suffixIndex != -1) {
                name = name.substring(0, suffixIndex);
            }
        }
        return UuidUtils.isUUIDString(name);
    }
}
