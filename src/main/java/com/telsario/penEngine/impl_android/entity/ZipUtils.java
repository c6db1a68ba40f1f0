/*
 * Extracts a zip file into a directory and builds a zip from a file or directory tree. unzip walks
 * the entries in sequence, skips any entry whose canonical path would land outside the target
 * directory, creates folders as needed and streams each file's bytes out. zipFile opens the output
 * stream and hands the source's parent and name to addToZip, which recurses through directories.
 * Each regular file becomes one entry named by the srcFilePath of its call, and an empty directory
 * becomes an entry ending in the separator.
 */
package com.telsario.penEngine.impl_android.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static void unzip(String filePath, String targetDir) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(filePath));
        try {
        ZipEntry zipEntry;
        String szName;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            //防止路径穿越漏洞
            szName = zipEntry.getName();
            // An entry such as "../x" resolves outside targetDir and is skipped without an error.
            if (!isInsideDir(targetDir, new File(targetDir + File.separator + szName))){
                continue;
            }
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(targetDir + File.separator + szName);
                folder.mkdirs();
            } else {
                File file = new File(targetDir + File.separator + szName);
                if (!file.exists()) {
                    //获取文件所在的目录
                    file.getParentFile().mkdirs();
                    //创建文件
                    file.createNewFile();
                }
                //将压缩文件内容写入到这个文件中
                FileOutputStream fos = new FileOutputStream(file);
                try {
                int len;
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the current entry rather than at the end of the
                // archive, so this loop copies exactly one entry.
                while ((len = zipInputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    fos.flush();
                }
                } finally {
                //关流顺序：先开的后关
                fos.close();
                }
            }
        }
        } finally {
        zipInputStream.close();
        }
    }

    private static boolean isInsideDir(String targetDir, File file) throws IOException {
        // The separator is appended after canonicalizing, so a base of "/data/out" does not match
        // a sibling such as "/data/outside/f".
        String base = new File(targetDir + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public static void addToZip(String basePath,
                                String srcFilePath,
                                ZipOutputStream zos) throws IOException {
        File file = new File(basePath + srcFilePath);
        if (file.isFile()) {
            //如果是文件的话，拿到文件的名称并添加至压缩文件中
            ZipEntry zipEntry = new ZipEntry(srcFilePath);
            FileInputStream fis = new FileInputStream(file);
            try {
            zos.putNextEntry(zipEntry);
            //将文件内容写入压缩文件
            int len;
            byte[] buffer = new byte[4096];
            while ((len = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
            } finally {
            fis.close();
            }
            zos.closeEntry();
        } else {
            String[] files = file.list();
            //如果压缩的文夹为空文件夹的话，将空文件夹也添加至压缩包中
            if (files != null && files.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(srcFilePath + File.separator);
                zos.putNextEntry(zipEntry);
                zos.closeEntry();
            }
            // Each child is added with the directory's full path as the new basePath and the
            // child's own name as srcFilePath.
            for (int i = 0; i < files.length; i++) {
                addToZip(basePath + srcFilePath + File.separator,
                        files[i],
                        zos);
            }
        }
    }

    public static void zipFile(String srcPath, String zipPath) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
        File file_src = new File(srcPath);
        // Splitting the source into parent and name makes the top-level name the start of the
        // first entry rather than an absolute path.
        String basePath = file_src.getParent() + File.separator;
        addToZip(basePath, file_src.getName(), zos);
        zos.finish();
        } finally {
        zos.close();
        }
    }
}
