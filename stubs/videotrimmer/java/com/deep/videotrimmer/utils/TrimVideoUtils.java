// Stand-in for the video trimmer library's TrimVideoUtils (com.deep.videotrimmer, a JitPack
// library no registry here serves). No media engine: the "trimmed" file is a copy of the source.
package com.deep.videotrimmer.utils;

import android.net.Uri;

import com.deep.videotrimmer.interfaces.OnTrimVideoListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TrimVideoUtils {

    public static void startTrim(File src, String dstDir, int startMs, int endMs, OnTrimVideoListener callback) throws IOException {
        File dst = new File(dstDir, "trimmed_" + startMs + "_" + endMs + "_" + src.getName());
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        callback.getResult(Uri.fromFile(dst));
    }
}
