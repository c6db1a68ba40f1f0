/*
 * Classifies stored drawing data from a path: null gives UNKNOWN, a directory gives PAGE_ENT, and
 * a regular file is classified by comparing its first 12 bytes, decoded as UTF-8 and trimmed,
 * against fixed marker strings. getDataFormat is the single static entry point and keeps no state
 * between calls.
 */
package com.dordabex.paintview.config;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DataFormat {

    /**
     * 未知格式
     */
    public static final int UNKNOWN = 0;

    /**
     * 单页Ent/asa
     */
    public static final int SINGLE_ENT_ASA = 1;

    /**
     * 单页HW_PEN_KIT_DATA
     */
    public static final int SINGLE_ENT_HW = 2;

    /**
     * Page格式
     */
    public static final int PAGE_ENT = 3;

    /**
     * 单页HW_Graffiti
     */
    public static final int SINGLE_HW = 4;

    /**
     * 单页 ASA_INK_EDIT
     */
    public static final int SINGLE_ASA = 5;


    public static int getDataFormat(final String path) {
        if (path == null) {
            return UNKNOWN;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            return PAGE_ENT;
        }
        FileInputStream inputStream = null;
        // Twelve bytes cover the longest marker; the first 8 or 10 are compared as a head and all 12 as
        // a tail.
        byte[] buffer = new byte[12];
        String tailStrTemp = null;
        try {
            inputStream = new FileInputStream(file);
            // A missing or unreadable file, one shorter than 12 bytes, or a read that returns
            // fewer bytes skips every comparison and ends in UNKNOWN.
            if (inputStream.read(buffer) == buffer.length) {
                tailStrTemp = new String(buffer, StandardCharsets.UTF_8).trim();
                String headStrTemp = new String(buffer, 0, 8, StandardCharsets.UTF_8).trim();
                // Head markers are tested before tail markers, so this order decides the result if
                // both could match.
                if (TextUtils.equals(headStrTemp, "HWGRAFFI")) {
                    return SINGLE_HW; // SINGLE_HW
                } else if(TextUtils.equals(new String(buffer, 0, 10, StandardCharsets.UTF_8).trim(), "ASAINKEDIT")){
                    return SINGLE_ASA; // SINGLE_ASA
                } else if (TextUtils.equals(tailStrTemp, "ASAPENKIT")) {
                    return SINGLE_ENT_ASA; // SINGLE_ENT_ASA
                } else if (TextUtils.equals(tailStrTemp, "HWPENKITDATA")) {
                    return SINGLE_ENT_HW; // SINGLE_ENT_HW
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally also covers the early returns inside try; a failed close is only
            // printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return UNKNOWN;
    }
}
