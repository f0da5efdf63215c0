/*
 * Hashes a file's contents with MD5 into upper-case hex.
 */
package com.brimevia.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {

    /**
     * MD5 of the file's bytes as 32 upper-case hex digits (an empty file gives
     * D41D8CD98F00B204E9800998ECF8427E); "" when the file cannot be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 8 KB blocks, so memory use does not grow with the file size.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02X keeps the leading zero, so byte 0x0A gives 0A and the 16 digest bytes
                // always give 32 characters.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
