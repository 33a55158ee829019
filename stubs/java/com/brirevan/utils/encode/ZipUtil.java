package com.brirevan.utils.encode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the maker's platform utils library (com.brirevan.utils.encode.ZipUtil): unpacks a zip
 * file into a directory (created if needed). Returns false when the zip is missing or holds no entry;
 * throws IOException on a read/write failure or an entry that would land outside the directory.
 */
public class ZipUtil {
    public static boolean unzip(String zipPath, String destDir) throws IOException {
        File zipFile = new File(zipPath);
        if (!zipFile.isFile()) {
            return false;
        }
        File dest = new File(destDir);
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        String destCanonical = dest.getCanonicalPath() + File.separator;
        int count = 0;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    throw new IOException("zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        throw new IOException("cannot create " + out);
                    }
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("cannot create " + parent);
                    }
                    try (OutputStream os = new FileOutputStream(out)) {
                        copy(zis, os, buffer);
                    }
                    count++;
                }
                zis.closeEntry();
            }
        }
        return count > 0;
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
