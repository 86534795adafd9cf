// Replacement for the Play expansion-file library's APKExpansionSupport: opens
// <obb dir>/main.<mainVersion>.<package>.obb (and patch.<patchVersion>.<package>.obb when patchVersion > 0).
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        List<File> files = new ArrayList<>();
        files.add(new File(ctx.getObbDir(), "main." + mainVersion + "." + ctx.getPackageName() + ".obb"));
        if (patchVersion > 0) {
            files.add(new File(ctx.getObbDir(), "patch." + patchVersion + "." + ctx.getPackageName() + ".obb"));
        }
        return new ZipResourceFile(files);
    }
}
