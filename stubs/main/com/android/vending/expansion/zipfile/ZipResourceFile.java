// Replacement for the Play expansion-file library's ZipResourceFile, over java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile zipFile;

    ZipResourceFile(File file) throws IOException {
        zipFile = new ZipFile(file);
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        return entry == null ? null : zipFile.getInputStream(entry);
    }
}
