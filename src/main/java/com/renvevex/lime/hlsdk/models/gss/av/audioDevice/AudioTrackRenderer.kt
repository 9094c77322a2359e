/*
 * Plays mono 16-bit PCM through a streaming AudioTrack that configure creates; the other methods
 * act on that one track and do little or nothing until it exists.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.opentok.android.BaseAudioDevice

internal class AudioTrackRenderer() : AudioPlayer {

    private var audioTrack: AudioTrack? = null

    override fun configure(rendererSettings: BaseAudioDevice.AudioSettings) {
        var bufSize = AudioTrack.getMinBufferSize(
            rendererSettings.sampleRate,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )

        // A minimum buffer under 6000 bytes is doubled: 3840 becomes 7680, while 7000 is kept as
        // it is.
        if (bufSize < BUFFER_THRESHOLD)
            bufSize *= 2

        audioTrack = AudioTrack(
            AudioManager.MODE_NORMAL,
            rendererSettings.sampleRate,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            bufSize,
            AudioTrack.MODE_STREAM
        )

        if (audioTrack!!.state != AudioTrack.STATE_INITIALIZED) {
            throw IllegalStateException("Audio renderer not initialized " + rendererSettings.sampleRate)
        }
    }

    override fun isReady(): Boolean {
        return (audioTrack != null)
    }

    override fun play() {
        if (isReady()) {
            audioTrack?.play()
        }
    }

    /**
     * Setting the field to null makes isReady false, so configure must run again before play has
     * any effect.
     */
    override fun release() {
        audioTrack?.release()
        audioTrack = null
    }

    override fun stop() {
        if (!isReady()) {
            throw IllegalStateException("stopRenderer(): stop() called on uninitialized AudioTrack")
        }
        // stop is called only while the track is playing; flush then discards data that was
        // written but not yet played.
        if (audioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack?.stop()
        }
        audioTrack?.flush()
    }

    override fun write(tempBufPlay: ByteArray, offset: Int, size: Int): Int {
        // Returns -1 when no track exists; otherwise it returns AudioTrack's result, which is the
        // number of bytes written or a negative error code.
        return audioTrack?.write(tempBufPlay, offset, size) ?: -1
    }

    /**
     * Reports the playback head position in frames, not a buffer size, and 0 when there is no
     * track.
     */
    override fun getBufferSize(): Int {
        return audioTrack?.playbackHeadPosition ?: 0
    }

    companion object {
        const val BUFFER_THRESHOLD = 6000
    }
}
