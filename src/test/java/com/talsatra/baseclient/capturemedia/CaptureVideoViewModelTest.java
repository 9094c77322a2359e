/*
 * Robolectric tests for CaptureVideoViewModel, driven on the paused main looper with no real
 * player. One set of checks records everything posted to the progress LiveData and steps virtual
 * time, to test the delayed hiding of the controls, its cancellation, the repeated position
 * reports and the values that restore a paused position. The other registers fake video metadata
 * with the media retriever shadow and checks the orientation and 4:3 flag that processVideo
 * reports.
 */
package com.talsatra.baseclient.capturemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.talsatra.baseclient.capturemedia.vm.CaptureVideoViewModel;
import com.talsatra.baseclient.capturemedia.vm.states.VideoResponseModule;
import com.talsatra.baseclient.capturemedia.vm.states.VideoResponseProcessed;
import com.talsatra.baseclient.capturemedia.vm.states.VideoResponseProgressTime;
import com.talsatra.common.persistence.KnowledgeStoreTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * The capture video screen's player state: controls hidden after a delay unless cancelled, the
 * position reported while playing and restored after a pause, and the clip's orientation and
 * ratio read before it plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class CaptureVideoViewModelTest {

    /**
     * Every value posted to the progress LiveData is stored in arrival order; the tests assert on
     * its size and last element.
     */
    private final List<VideoResponseModule> mProgress = new ArrayList<>();
    private CaptureVideoViewModel mViewModel;

    @Before
    public void setUp() {
        mViewModel = new CaptureVideoViewModel();
        // observeForever needs no lifecycle owner, so the observer stays active for the whole
        // test.
        mViewModel.getVideoResponseProgressTimeLiveData().observeForever(mProgress::add);
    }

    @Test
    public void controlsHideAfterTheDelayUnlessCancelled() {
        // With a 1500 ms delay, nothing has arrived at 1499 ms, and exactly one value arrives when
        // the final millisecond passes.
        mViewModel.hidePlayer(1500);
        ShadowLooper.idleMainLooper(1499, TimeUnit.MILLISECONDS);
        assertTrue(mProgress.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, mProgress.size());
        assertTrue(((VideoResponseProgressTime) mProgress.get(0)).isHidePlayer());

        // The second hide is cancelled at once, so 2000 ms later the list still holds only the
        // first value.
        mViewModel.hidePlayer(1500);
        mViewModel.cancelHidePlayer();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(1, mProgress.size());
    }

    @Test
    public void positionIsReportedWhilePlayingAndRestoredAfterAPause() {
        // The position is set before the listener starts, so every tick reports 4200; nothing
        // plays to move it forward.
        mViewModel.setCurrentProgressTime(4200);
        mViewModel.startVideoPlayerListener();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        int ticks = mProgress.size();
        // 250 ms of virtual time must produce at least two ticks. The exact count is not fixed, so
        // only the last tick's values are checked.
        assertTrue(ticks >= 2);
        VideoResponseProgressTime tick = (VideoResponseProgressTime) mProgress.get(ticks - 1);
        assertEquals(4200, tick.getVideoOnProgressTime());
        assertFalse(tick.isPaused());
        assertFalse(tick.isHidePlayer());

        // After stopping, another 500 ms must add no ticks at all.
        mViewModel.stopVideoPlayerListener();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(ticks, mProgress.size());

        // The screen paused while playing at 9 s; once the player is ready again it seeks back
        // there and resumes.
        mViewModel.setCurrentProgressTime(9000);
        mViewModel.setPlaying(true);
        // With playing set and a stored position of 9000, getVideoTime(true) must post a value
        // that carries 9000 with both the paused and the playing-now flags set.
        mViewModel.getVideoTime(true);
        VideoResponseProgressTime restore = (VideoResponseProgressTime) mProgress.get(mProgress.size() - 1);
        assertEquals(9000, restore.getVideoOnProgressTime());
        assertTrue(restore.isPaused());
        assertTrue(restore.isPlayingNow());
    }

    @Test
    public void processedClipReportsItsOrientationAndRatio() throws Exception {
        // Both URIs exist only as keys for the metadata registered below. 1440x1080 rotated by 90
        // degrees is portrait, and its ratio 1440/1080 is 4:3. 1920x1080 with no rotation is
        // landscape at 16:9.
        Uri portrait43 = Uri.parse("content://media/video/1");
        Uri landscape169 = Uri.parse("content://media/video/2");
        addVideo(portrait43, 1440, 1080, 90);
        addVideo(landscape169, 1920, 1080, 0);

        VideoResponseProcessed first = process(portrait43);
        assertTrue(first.isProcessingComplete());
        // Processing reports that it is complete but does not set a video path.
        assertNull(first.getVideoPath());
        assertTrue(first.isPortrait());
        assertTrue(first.isIs_4_3());

        VideoResponseProcessed second = process(landscape169);
        assertFalse(second.isPortrait());
        assertFalse(second.isIs_4_3());
    }

    /**
     * Registers width, height and rotation for a DataSource built from the application context and
     * the URI, so that a retriever given that context and URI reads these values.
     */
    private static void addVideo(Uri uri, int width, int height, int rotation) {
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
    }

    /**
     * Waits up to 200 rounds of 10 ms for a result past `before`, which counts the current value a
     * new observer receives at once. On the second call, for example, the first result is
     * replayed, so before is 1 and the loop waits for a second result. If nothing has ever
     * arrived, results.get(-1) throws. Each call adds another observer that stays registered.
     */
    private VideoResponseProcessed process(Uri uri) throws InterruptedException {
        List<VideoResponseModule> results = new ArrayList<>();
        mViewModel.getVideoResponseTrimLiveData().observeForever(results::add);
        int before = results.size();
        mViewModel.processVideo(RuntimeEnvironment.getApplication(), uri);
        for (int i = 0; i < 200 && results.size() <= before; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return (VideoResponseProcessed) results.get(results.size() - 1);
    }
}
