// Stand-in for android-transcoder's MediaTranscoder (net.ypresto.androidtranscoder, not served by
// any registry; the code also calls the fork-only transcodeVideoSync). No media engine: the
// "transcoded" output is a copy of the input, so the callers' flow runs on this machine.
package net.ypresto.androidtranscoder;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MediaTranscoder {
    private static final MediaTranscoder INSTANCE = new MediaTranscoder();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    public static MediaTranscoder getInstance() {
        return INSTANCE;
    }

    public Future<?> transcodeVideo(final String inPath, final String outPath, final MediaFormatStrategy outFormatStrategy,
                                    final Listener listener) throws IOException {
        // As the library does, the input is opened on the caller's thread, so a missing file throws here.
        new FileInputStream(new File(inPath)).close();
        return mExecutor.submit(() -> {
            try {
                transcodeVideoSync(inPath, outPath, outFormatStrategy);
                listener.onTranscodeProgress(1.0);
                listener.onTranscodeCompleted();
            } catch (IOException e) {
                listener.onTranscodeFailed(e);
            }
        });
    }

    public void transcodeVideoSync(String inPath, String outPath, MediaFormatStrategy outFormatStrategy) throws IOException {
        try (InputStream in = new FileInputStream(new File(inPath)); OutputStream out = new FileOutputStream(new File(outPath))) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
