/*
 * Packs a list of files into one zip archive, naming each entry after the last "/" segment of its
 * path, and can add a text entry called info.txt. Any exception is printed and stops the rest of
 * the packing. Both streams are closed in finally.
 */
package com.mimeren.browser.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static void zip(String zipFileName, ArrayList<String> inputFile, String desc) {
        ZipOutputStream out = null;
        BufferedInputStream origin = null;
        try {
            FileOutputStream dest = new FileOutputStream(zipFileName);
            out = new ZipOutputStream(new BufferedOutputStream(dest));

            final int BUFFER = 2048;
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < inputFile.size(); i++) {
                FileInputStream fi = new FileInputStream(inputFile.get(i));
                origin = new BufferedInputStream(fi, BUFFER);

                // The entry name is what follows the last "/": "/sdcard/log/a.txt" gives "a.txt",
                // and a path with no "/" keeps its whole text, since lastIndexOf returns -1. Two
                // inputs with the same base name make putNextEntry throw ZipException, which ends
                // the loop.
                ZipEntry entry = new ZipEntry(inputFile.get(i).substring(inputFile.get(i).lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // A null desc writes no info.txt entry.
            if (desc != null) {

                ZipEntry entry = new ZipEntry("info.txt");
                out.putNextEntry(entry);
                out.write(StringUtil.getUtf8OrDefaultBytes(desc));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtilities.closeStream(origin);
            IOUtilities.closeStream(out);
        }
    }
}
