// Replacement for the Play expansion-file library's ZipResourceFile, over java.util.zip: entries of the
// later (patch) file win over the main file's.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final List<ZipFile> zipFiles = new ArrayList<>();

    ZipResourceFile(List<File> files) throws IOException {
        for (File file : files) {
            zipFiles.add(0, new ZipFile(file));
        }
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile zipFile : zipFiles) {
            ZipEntry entry = zipFile.getEntry(assetPath);
            if (entry != null) {
                return zipFile.getInputStream(entry);
            }
        }
        return null;
    }
}
