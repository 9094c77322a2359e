// Stand-in for the video trimmer library's OnTrimVideoListener (com.deep.videotrimmer, a JitPack
// library no registry here serves): told the trimmed file, or that trimming was given up.
package com.deep.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void getResult(Uri uri);

    void cancelAction();
}
