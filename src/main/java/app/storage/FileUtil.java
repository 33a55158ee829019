package app.storage;

import android.text.TextUtils;

import app.util.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件工具
 * 
 */
public final class FileUtil {

    /**
     * 创建不存在的文件夹; 返回是否存在。
     */
    public static boolean ensureDirectory(File dstDir) {

        // A null directory counts as failure, not as "nothing to create".
        if (dstDir == null)
            return false;

        // An existing plain file at this path returns false rather than being replaced.
        if (dstDir.exists())
            return dstDir.isDirectory();

        // mkdirs also creates any missing parent directories.
        return dstDir.mkdirs();
    }

    public static boolean ensureDirectoryPath(String path) {

        return ensureDirectory(toFile(path));
    }

    public static boolean createFileIfAbsent(File file) {

        if (file == null)
            return false;

        // An existing directory at this path returns false.
        if (file.exists())
            return file.isFile();

        // The parent directory must exist before createNewFile can succeed.
        if (!ensureDirectory(file.getParentFile()))
            return false;

        try {
            return file.createNewFile();
        } catch (IOException err) {
            Logger.error(FileUtil.class.getSimpleName(), err);
            return false;
        }
    }

    public static boolean deleteRecursively(File file) {

        if (file == null)
            return false;

        if (!file.exists())
            return true;

        // Only directories are handled here; a plain file path returns false, so use deleteFile
        // for files.
        if (!file.isDirectory())
            return false;

        // listFiles returns null on an I/O error; that case is treated as empty, and the final
        // delete then fails if entries remain.
        File[] removed = file.listFiles();
        if (removed != null && removed.length != 0) {
            for (File currentFile : removed) {

                if (currentFile.isFile()) {

                    // Stops at the first failure, so entries deleted before it stay deleted.
                    if (!deleteFile(currentFile))
                        return false;

                } else if (currentFile.isDirectory()) {

                    if (!deleteRecursively(currentFile))
                        return false;
                }
            }
        }

        try {
            return file.delete();
        } catch (SecurityException err) {
            Logger.error(FileUtil.class.getSimpleName(), err);
            return false;
        }
    }

    public static boolean deletePath(String path) {

        return deleteRecursively(toFile(path));
    }

    /**
     * true if file does not exists actually.
     */
    public static boolean deleteFile(File file) {

        if (file == null)
            return false;

        try {
            // A file that does not exist counts as deleted.
            if (file.exists()) {

                // Directories are refused; they go through deleteRecursively.
                if (!file.isFile())
                    return false;

                if (!file.delete())
                    return false;
            }

            return true;
        } catch (SecurityException err) {
            Logger.error(FileUtil.class.getSimpleName(), err);
            return false;
        }
    }

    public static File toFile(String path) {

        // Null and empty paths both map to null, so callers' null checks cover both.
        return !TextUtils.isEmpty(path) ? new File(path) : null;
    }

    /**
     * 移动文件：写入目标文件后删除源文件
     * 
     * @param srcFile 源文件
     * @param dstFile 目标文件
     * @return 是否成功
     */
    public static boolean moveFile(File srcFile, File dstFile) {

        if (srcFile == null || dstFile == null)
            return false;

        if (!srcFile.exists() || !srcFile.isFile())
            return false;

        // An existing destination file is never overwritten.
        if (dstFile.exists() && dstFile.isFile())
            return false;

        if (!ensureDirectory(dstFile.getParentFile()))
            return false;

        try {
            // The source is deleted only after the write succeeds; if that delete fails, the copy
            // stays and the result is false.
            return writeStream(dstFile, new FileInputStream(srcFile))
                    && deleteFile(srcFile);
        } catch (FileNotFoundException err) {

            Logger.error(FileUtil.class.getSimpleName(), err);
        }

        return false;
    }

    /**
     * 读取文本文件
     */
    public static String readTextFile(File file) {

        if (file == null)
            return null;

        BufferedReader reader = null;
        try {

            StringBuilder builder = new StringBuilder();
            // Because this is non-empty, the UTF-8 reader is always the one chosen below.
            String charSet = "UTF-8";

            reader = TextUtils.isEmpty(charSet) ? new BufferedReader(
                    new InputStreamReader(new FileInputStream(file))) : new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), charSet));

            String line = null;
            // Line endings are rewritten to CRLF, and the last one is dropped, so "a\nb\n" reads
            // back as "a\r\nb". An empty file gives "".
            while ((line = reader.readLine()) != null)
                builder.append(line).append("\r\n");

            return builder.length() >= 2 ? builder
                    .delete(builder.length() - 2, builder.length())
                    .toString() : "";
        } catch (IOException err) {
            Logger.error(FileUtil.class.getSimpleName(), err);
            return null;
        } finally {
            IoUtil.closeQuietly(reader);
        }
    }

    public static boolean writeStream(File file,
            FileInputStream inputStream) {

        if (file == null)
            return false;

        // This fails if the path is an existing directory.
        if (!createFileIfAbsent(file)) {
            IoUtil.closeQuietly(inputStream);
            return false;
        }

        BufferedOutputStream outputStream = null;
        try {

            // Passing false truncates any existing content.
            outputStream = new BufferedOutputStream(new FileOutputStream(file, false));

            byte[] bytes = new byte[1024];
            int readBytes = 0;
            while ((readBytes = inputStream.read(bytes, 0, bytes.length)) != -1)
                outputStream.write(bytes, 0, readBytes);

            return true;
        } catch (IOException err) {

            Logger.error(FileUtil.class.getSimpleName(), err);
            return false;
        } finally {

            // Both streams are closed here, so the caller hands over ownership of inputStream.
            IoUtil.closeQuietly(
                    inputStream,
                    outputStream);
        }
    }

    /**
     * 写入文本文件
     */
    public static boolean writeText(String path, String text) {

        File file = toFile(path);
        if (file != null && text != null && createFileIfAbsent(file)) {

            BufferedWriter writer = null;
            try {

                // FileWriter encodes with the platform default charset.
                writer = new BufferedWriter(new FileWriter(file, false));
                writer.write(text);

                return true;
            } catch (IOException err) {
                Logger.error(FileUtil.class.getSimpleName(), err);
                return false;
            } finally {
                IoUtil.closeQuietly(writer);
            }
        }

        return false;
    }
}
