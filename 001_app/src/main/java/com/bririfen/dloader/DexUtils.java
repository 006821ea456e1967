package com.bririfen.dloader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import dalvik.system.DexClassLoader;
import okio.BufferedSink;
import okio.Okio;

public class DexUtils {

    /**
     * Writes the lib part bundled for level name (assets or class resources "dex/name") to file;
     * an empty file stands in when none is bundled.
     */
    public static void prepareDex(Context context, File file, String name) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = open(context, "dex/" + name);
             BufferedSink out = Okio.buffer(Okio.sink(file))) {
            if (in == null) return;
            out.writeAll(Okio.source(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static InputStream open(Context context, String path) {
        try {
            return context.getAssets().open(path);
        } catch (IOException | RuntimeException e) {
            return DexUtils.class.getClassLoader().getResourceAsStream(path);
        }
    }

    /** Hands the files to the platform's dex class loader under the app's class loader. */
    public static DexClassLoader loadDex(Context context, List<File> files) throws Exception {
        StringBuilder dexPath = new StringBuilder();
        for (File file : files) {
            if (!file.isFile()) {
                throw new IOException("missing lib part " + file);
            }
            if (dexPath.length() > 0) dexPath.append(File.pathSeparator);
            dexPath.append(file.getAbsolutePath());
        }
        try {
            return new DexClassLoader(dexPath.toString(), context.getCodeCacheDir().getAbsolutePath(),
                    null, context.getClassLoader());
        } catch (LinkageError e) {
            throw new Exception("cannot load lib part " + dexPath, e);
        }
    }
}
