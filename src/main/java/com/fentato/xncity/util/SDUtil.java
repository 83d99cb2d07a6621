package com.fentato.xncity.util;

import com.fentato.xncity.application.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes small text files in a folder of the app's private storage.
 */
public class SDUtil {

    /** The file's text, or null when it does not exist or cannot be read. */
    public static String getDataFromSD(String dir, String fileName) {
        File file = new File(MyApp.getContext().getFilesDir() + File.separator + dir, fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return new String(out.toByteArray());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the data over the file, creating the folder; true when written. */
    public static boolean saveDataIntoSD(byte[] data, String dir, String fileName) {
        File folder = new File(MyApp.getContext().getFilesDir() + File.separator + dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(folder, fileName));
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
