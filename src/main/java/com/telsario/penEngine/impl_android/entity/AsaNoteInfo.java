/*
 * Index of an ent document directory: its title, its times and the ordered list of its pages,
 * each naming its ent file and its type. EntDataFileImpl reads it from, and writes it to, a JSON
 * file in the directory.
 */
package com.telsario.penEngine.impl_android.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AsaNoteInfo {
    public EntBean ent = new EntBean();

    public static class EntBean {
        public String title;
        public long createTime;
        public long modifyTime;
        /**
         * The order of this list is the document's page order; EntDataFileImpl keeps it in step
         * with its pages list.
         */
        public List<PageListBean> pageList = new ArrayList<>();

        public static class PageListBean {
            public InkBean ink = new InkBean();

            public static class InkBean {
                /** Name of the page's ent file inside the document directory. */
                public String file;
                public int type;

                public void setType(int type) {
                    this.type = type;
                }
            }
        }
    }

    public static AsaNoteInfo read(File file) throws IOException, JSONException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            // A read may return fewer bytes than asked, so the loop keeps reading until the buffer
            // is full or the stream ends.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        }
        JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        AsaNoteInfo info = new AsaNoteInfo();
        // A missing title stays null and missing times read as 0.
        info.ent.title = json.optString("title", null);
        info.ent.createTime = json.optLong("createTime");
        info.ent.modifyTime = json.optLong("modifyTime");
        JSONArray pages = json.optJSONArray("pageList");
        // A missing pageList gives an empty page list; the null check in the loop condition covers
        // it.
        for (int i = 0; pages != null && i < pages.length(); i++) {
            // Each page must have an ink object with a file string, or getJSONObject or getString
            // throws JSONException and the whole read fails; a missing type becomes 0.
            JSONObject ink = pages.getJSONObject(i).getJSONObject("ink");
            EntBean.PageListBean page = new EntBean.PageListBean();
            page.ink.file = ink.getString("file");
            page.ink.type = ink.optInt("type");
            info.ent.pageList.add(page);
        }
        return info;
    }

    public void write(File file) throws IOException, JSONException {
        JSONArray pages = new JSONArray();
        for (EntBean.PageListBean page : ent.pageList) {
            JSONObject ink = new JSONObject();
            ink.put("file", page.ink.file);
            ink.put("type", page.ink.type);
            // Each page is written as an object holding one "ink" object with "file" and "type",
            // the shape read expects.
            pages.put(new JSONObject().put("ink", ink));
        }
        JSONObject json = new JSONObject();
        // org.json's put removes the key when the title is null, so a later read gets null back.
        json.put("title", ent.title);
        json.put("createTime", ent.createTime);
        json.put("modifyTime", ent.modifyTime);
        json.put("pageList", pages);
        // FileOutputStream truncates any existing index before the whole JSON is written as UTF-8.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
