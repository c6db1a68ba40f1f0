/*
 * Static helpers that write pen-stroke data and appended text to files, and read a file back as
 * text. Paths are built by joining a folder and a file name with no separator added, so the folder
 * string must end with one. The stroke writer first makes sure the file exists through createFile
 * and then overwrites it. The text writer appends to the end instead. Every failure is caught and
 * only logged or printed, so callers never get an exception and must check the file or the return
 * value themselves.
 */
package com.dordabex.paintview.core;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class FileUtils {

    /**
     * Not written as is: the stroke writer divides it by display density and rounds before adding
     * it to each x and y.
     */
    public static final int LOCATION_OFFSET = 500;

    /**
     * Returns true whenever no exception is thrown, also when the file was already absent.
     */
    public static boolean deleteFilePath(String path, String fileName) {
        try {
            File f = new File(path + fileName);
            if (f.exists()) {
                f.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Makes the folder with mkdir, which creates only the last directory level, then creates the
     * file if it is missing. Both steps swallow errors, so the returned File is non-null but may
     * not exist on disk.
     */
    public static File createFile(String path, String fileName) {

        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            LogUtils.i("error:", e + "");
        }

        File resultFile = null;
        try {
            resultFile = new File(path + fileName);
            if (!resultFile.exists()) {
                resultFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultFile;
    }

    /**
     * Together with the carriage return that writeTxtToFile adds, this appends two line feeds and
     * two carriage returns.
     */
    public static void writeNewRowToFile(String filePath, String fileName) {
        writeTxtToFile("\n\n\r", filePath, fileName);
    }


    /**
     * Each non-empty stroke is framed by a line holding 0 before and after its points. Each point
     * line holds x and y plus the offset, downTime, action, pressure, tilt, orientation, 1 or 0
     * for isHistory, vx and vy, separated by spaces with a trailing space. Null or empty strokes
     * write nothing, and an empty list leaves an empty file.
     */
    public static void writeTxtToFile(Context context, ArrayList<ArrayList<TouchPoint>> data, String folderPath, String filename) {
        FileUtils.createFile(folderPath, filename);

        String filePath = folderPath + filename;

        BufferedWriter bufferedWriter = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                LogUtils.d("TestFile", "Create the file:" + filePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // FileWriter without the append flag truncates the file, so each call replaces the
            // previous contents.
            bufferedWriter = new BufferedWriter(new FileWriter(filePath));
            StringBuilder sb = new StringBuilder();
            for (ArrayList<TouchPoint> line : data) {
                if (line == null || line.size() == 0) {
                    continue;
                }
                sb.append(0).append("\n");
                for (int i = 0; i < line.size(); i++) {
                    TouchPoint point = line.get(i);
                    String isHisPoint = "0";
                    if (point.isHistory) {
                        isHisPoint = "1";
                    }
                    // The offset is offset / density rounded by adding 0.5 and truncating to int:
                    // at density 2.0 it is (int)250.5 = 250, at density 3.0 it is (int)(166.67 +
                    // 0.5) = 167.
                    sb.append(point.x + (int) (LOCATION_OFFSET / context.getResources().getDisplayMetrics().density + 0.5)).append(" ");
                    sb.append(point.y + (int) (LOCATION_OFFSET / context.getResources().getDisplayMetrics().density + 0.5)).append(" ");
                    sb.append(point.downTime).append(" ");
                    sb.append(point.action).append(" ");
                    sb.append(point.pressure).append(" ");
                    sb.append(point.tilt).append(" ");
                    sb.append(point.orientation).append(" ");
                    sb.append(isHisPoint).append(" ");
                    sb.append(point.vx).append(" ");
                    sb.append(point.vy).append(" ");
                    sb.append("\n");
                }
                sb.append(0).append("\n");
            }

            // The whole text is built in memory first and then written in a single call.
            bufferedWriter.write(sb.toString());
            bufferedWriter.flush();
        } catch (Exception e) {
            LogUtils.e("TestFile", "Error on write File:" + e);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    LogUtils.e("TestFile", "Error on close File:" + e);
                }
            }
        }
    }

    /**
     * Appends strcontent plus a carriage return after the existing bytes, since the seek goes to
     * file.length(). Mode rwd sends each write synchronously to the storage device. getBytes uses
     * the platform default charset.
     */
    public static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        FileUtils.createFile(filePath, fileName);

        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r";
        RandomAccessFile raf = null;
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                LogUtils.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
        } catch (Exception e) {
            LogUtils.e("TestFile", "Error on write File:" + e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    LogUtils.e("TestFile", "Error on close File:" + e);
                }
            }
        }
    }

    /**
     * Returns null when the file is missing or cannot be opened, and otherwise the text read so
     * far, so an IOException mid-read gives a partial buffer. readLine strips \n, \r and \r\n, and
     * every line gets a new \n, so "abc\r" as written by writeTxtToFile reads back as "abc\n".
     */
    public static StringBuffer readFileToString(String strFilePath) {
        File file = new File(strFilePath);
        if (!file.exists()) {
            return null;
        }

        BufferedReader reader = null;
        StringBuffer result = null;
        try {
            reader = new BufferedReader(new FileReader(strFilePath));
            String line;
            result = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
        } catch (IOException e) {
            LogUtils.e("FileUtils", "Error on read File：" + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.e("FileUtils", "Error on close BufferedReader：" + e);
                }
            }
        }

        return result;
    }

}
