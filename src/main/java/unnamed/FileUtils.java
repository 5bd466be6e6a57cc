/*
 * Static file helpers for the download code: renaming within a folder, deleting, creating an empty
 * file to write into, and formatting a byte count for display.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件相关操作类
 */

public class FileUtils {


    /**
     * Null, empty and all-whitespace strings count as blank.
     */
    private static boolean isBlank(String str) {
        if (str == null)
            return true;
        int strLen = str.length();
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i)))
                return false;
        }
        return true;
    }

    public static boolean renameFile(File file, String newFileName) {
        if (file == null)
            return false;
        if (!file.exists())
            return false;
        if (isBlank(newFileName))
            return false;
        // Renaming to the current name succeeds without touching the disk.
        if (newFileName.equals(file.getName()))
            return true;

        // Only the last path element changes; the file stays in its parent folder.
        File newFile = new File(file.getParent() + File.separator + newFileName);

        // Never overwrites: an existing target returns false before renameTo is tried.
        return !newFile.exists() && file.renameTo(newFile);
    }

    /**
     * Returns false for null or missing files, otherwise the result of File.delete.
     */
    public static boolean deleteFile(File file) {
        if (file != null && file.exists())
            return file.delete();
        return false;
    }


    /**
     * Synchronized on the class, so concurrent download threads cannot interleave the check,
     * delete and create steps; empty path or name returns null.
     */
    public static synchronized File createFile(String path,String name){

        if (TextUtils.isEmpty(path)||TextUtils.isEmpty(name))
        {
            return null;
        }else
        {
            File folder=new File(path);
            if (!folder.exists())
            {
                // mkdir creates only the last folder level, not missing parents.
                folder.mkdir();
            }
            File file =new File(folder,name);
            try {
                if (!file.exists()){
                    file.createNewFile();
                }else
                {
                    // An existing file is deleted and recreated, so the caller always gets an
                    // empty one.
                    file.delete();
                    file.createNewFile();
                }
            } catch (IOException e) {
                // The exception is only printed; the File is still returned and may not exist on
                // disk.
                e.printStackTrace();
            }
            return file;
        }
    }

    public static String formatSize(long size) {

        double bytes = (double) size;

        double kilobytes = bytes / 1024;
        double megabytes = kilobytes / 1024;
        double gigabytes = megabytes / 1024;
        double terabytes = gigabytes / 1024;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // A unit is used only when the value is strictly above 1: exactly 1024 bytes gives
        // "1024.00 B", 1536 bytes gives "1.50 KB".
        if (1 < terabytes)
            return decimalFormat.format(terabytes).concat(" TB");
        else if (1 < gigabytes)
            return decimalFormat.format(gigabytes).concat(" GB");
        else if (1 < megabytes)
            return decimalFormat.format(megabytes).concat(" MB");
        else if (1 < kilobytes)
            return decimalFormat.format(kilobytes).concat(" KB");
        else
            return decimalFormat.format(bytes).concat(" B");
    }


}
