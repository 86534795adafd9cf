package com.obmevio.android.utility;

public class FileNameUtils {

    // The extension without the dot, or "" when there is none
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
