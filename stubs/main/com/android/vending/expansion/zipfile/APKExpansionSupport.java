// Replacement for the Play expansion-file library's APKExpansionSupport: opens <obb dir>/main.<mainVersion>.<package>.obb.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        return new ZipResourceFile(new File(ctx.getObbDir(), "main." + mainVersion + "." + ctx.getPackageName() + ".obb"));
    }
}
