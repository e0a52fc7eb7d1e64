/*
 * Thin UTF-8 wrappers over java.io. One reads a text file into lines; the other writes or appends
 * a string, creating missing parent folders first. Both report failure by throwing IOException.
 */
package com.midera.tqlpencomm.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the library's text files: raw data logs and Bluetooth logs.
 */
public class BLEFileUtil {

    /**
     * The application context, set by PenCommAgent.GetInstance.
     */
    public static Context mContext;

    /**
     * Lines come back without their terminators; an empty file gives an empty list, and a missing
     * file throws.
     */
    public static List<String> readFileToList(String path) throws IOException {
        List<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
        }
        return list;
    }

    public static boolean writeFile(String path, String text, boolean append) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent folders are created first; a path with no parent is written relative to
        // the working folder.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
        // Returns true whenever it returns at all; every failure arrives as an exception instead.
        return true;
    }
}
