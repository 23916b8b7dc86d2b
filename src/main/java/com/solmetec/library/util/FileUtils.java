/*
 * Two file helpers: formatSize turns a byte count into a human-readable string with two decimals,
 * and copyFile copies one regular file over another through NIO channels.
 */
package com.solmetec.library.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;

public final class FileUtils {

    /**
     * 格式化文件大小
     */
    public static String formatSize(long size) {
        // Each unit step divides by 1024 and stops at the first unit below 1024; e.g. 1536 gives
        // 1.5 KB, rounded half-up to "1.50KB", while 500 gives "500Byte" with no decimals.
        // Negative sizes also take the Byte branch.
        String result;
        if (size < 1024) {
            result = (size + "Byte");
        } else {
            double kb = (double)size / 1024.0d;
            double mb = kb / 1024.0d;
            if (mb < 1.D) {
                // Going through Double.toString rounds the printed decimal value rather than the
                // double's exact binary expansion.
                result = new BigDecimal(Double.toString(kb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                double gb = mb / 1024.0d;
                if (gb < 1.d) {
                    result = new BigDecimal(Double.toString(mb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    double tb = gb / 1024.0d;
                    if (tb < 1.d) {
                        result = new BigDecimal(Double.toString(gb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        result = new BigDecimal(tb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }
        return result;
    }

    /**
     * 复制文件, 目标文件已存在时先删除
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        // Returns false when the source is missing or not a regular file, or when any step throws
        // IOException; the target may then be left empty or partly written.
        boolean result = false;
        if (sourceFile.exists() && sourceFile.isFile()) {
            if (targetFile.exists()) {
                // The delete result is not checked; createNewFile then returns false if the file
                // remains, and the output stream truncates it anyway.
                targetFile.delete();
            }
            FileChannel in = null;
            FileChannel out = null;
            try {
                targetFile.createNewFile();
                FileInputStream fi = new FileInputStream(sourceFile);
                FileOutputStream fo = new FileOutputStream(targetFile);
                in = fi.getChannel(); //得到对应的文件通道
                out = fo.getChannel();//得到对应的文件通道
                // A single transferFrom of in.size() bytes, written from position 0 of the target.
                out.transferFrom(in, 0L, in.size()); //连接两个通道，并且从in通道读取，然后写入out通道
                in.close();
                out.close();
                result = true;
            } catch (IOException e) {
                result = false;
            } finally {
                // The second close covers the exception path; closing an already closed channel
                // has no effect.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

}
