/*
 * Wraps an Android AudioRecord that reads 16-bit mono PCM from the voice-communication source,
 * with noise suppression and echo cancellation attached to its session when the device offers
 * them. initialize() builds the record, and start(), stop() and read() delegate to it. release()
 * frees the effects and the record and clears the fields, so isReady() turns false until the next
 * successful initialize().
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder.AudioSource
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import androidx.core.content.ContextCompat
import com.opentok.android.BaseAudioDevice
import java.util.Locale
import timber.log.Timber

class DefaultAudioRecordSource : AudioCapturer {
    private var audioRecord: AudioRecord? = null

    private var noiseSuppressor: NoiseSuppressor? = null
    private var echoCanceler: AcousticEchoCanceler? = null

    /**
     * Permission is checked by hand just below.
     */
    @SuppressLint("MissingPermission")
    override fun initialize(context: Context, captureSettings: BaseAudioDevice.AudioSettings) {

        // Without permission, no record is created; the capturer releases the source before
        // initializing, so isReady() then stays false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            Timber.d("RECORD_AUDIO permissions are not granted")
            return
        }

        // use twice the minimum buffer size
        val minBufferSize = AudioRecord.getMinBufferSize(
            captureSettings.sampleRate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        // A size twice the minimum is requested; invalid parameters make the constructor throw
        // IllegalArgumentException, which is logged and rethrown.
        val bufferSize = minBufferSize * 2
        try {
            val source = AudioSource.VOICE_COMMUNICATION
            audioRecord = AudioRecord(
                source,
                captureSettings.sampleRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize
            )
            // Each effect is created on this record's session id, so it processes this record's
            // input.
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(audioRecord!!.audioSessionId)
            }
            if (AcousticEchoCanceler.isAvailable()) {
                echoCanceler = AcousticEchoCanceler.create(audioRecord!!.audioSessionId)
            }
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
            throw e
        }
        // A record that exists but is not in the initialized state is reported and turned into an
        // IllegalStateException.
        if (audioRecord == null || audioRecord!!.state != AudioRecord.STATE_INITIALIZED) {
            val errMsg = String.format(
                Locale.getDefault(),
                ("Audio capture could not be initialized.\n"
                        + "Requested parameters\n"
                        + "  Sampling Rate: %d\n"
                        + "  Number of channels: %d\n"
                        + "  Buffer size: %d\n"),
                captureSettings.sampleRate,
                captureSettings.numChannels, minBufferSize
            )

            Timber.e(errMsg)
            throw IllegalStateException(errMsg)
        }
    }

    override fun stop() {
        // DefaultAudioCapturer checks isReady before calling this, so the exception is not reached
        // from there.
        if (!isReady)
            throw IllegalStateException("stopCapturer(): stop() called on an uninitialized AudioRecord")

        if (audioRecord != null) {
            // Stopping is skipped when the record is not recording.
            if (audioRecord!!.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord!!.stop()
            }
        }
    }

    /**
     * This only reports that a record object is held, not its state.
     */
    override fun isReady(): Boolean = audioRecord != null

    override fun read(audioData: ByteArray, offset: Int, sizeInBytes: Int): Int {
        // Gives the byte count or a negative AudioRecord error code, and 0 when there is no
        // record.
        return audioRecord?.read(audioData, offset, sizeInBytes) ?: 0
    }

    override fun release() {
        // The effects are released before the record whose session they use, and nulling every
        // field lets release run again harmlessly.
        noiseSuppressor?.release()
        noiseSuppressor = null
        echoCanceler?.release()
        echoCanceler = null
        audioRecord?.release()
        audioRecord = null
    }

    override fun start() {
        if (!isReady)
            throw IllegalStateException("startCapturer(): startRecording() called on an uninitialized AudioRecord")

        audioRecord?.startRecording()
    }
}
