/*
 * Captures mono 16-bit audio from an AudioCapturer on a dedicated urgent-priority thread and hands
 * each chunk to the audio bus obtained from the listener set by setListener. stop() re-creates the
 * record source and starts the capture thread, and reset() makes sure the source and thread exist,
 * starts recording and wakes the loop. stopRecording() stops the source and clears capturing, so
 * the loop parks on the condition, while release() frees the source and sets stopRequested so the
 * loop exits. The flags, the shared buffers and the source calls inside the loop are coordinated
 * through one fair lock and its condition.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice

import android.content.Context
import android.media.AudioRecord
import android.os.Process
import com.opentok.android.BaseAudioDevice
import java.nio.ByteBuffer
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import timber.log.Timber

/**
 * Custom audio device that captures audio in Mono format.
 *
 * @param context The app context.
 */
class DefaultAudioCapturer(
    private val context: Context,
    private val recordHolder: AudioCapturer
) : AudioDeviceDriver {
    private var busProvider: AudioBusProvider? = null
    private val sampleRate = 44100
    private val lock = ReentrantLock(true)
    private val condition = lock.newCondition()
    private val settings: BaseAudioDevice.AudioSettings
    private var buffer: ByteBuffer? = null
    private var delayMs: Int = 0
    private val audioBuffer: ByteArray
    @Volatile
    private var capturing = false
    @Volatile
    private var stopRequested: Boolean = false

    @Volatile
    private var captureThread: Thread? = null

    /**
     * Every capture thread runs this task, and its loop ends once captureThread refers to a newer
     * thread, so starting a replacement retires the old one.
     */
    private val captureTask = Runnable {
        captureLoop(this@DefaultAudioCapturer)
    }

    init {
        settings = BaseAudioDevice.AudioSettings(sampleRate, MONO_CHANNELS)
        // Sized above the 882 bytes read per round at 44100 Hz; buffer is allocated from this size
        // so that putting the whole array after rewind always fits.
        audioBuffer = ByteArray(1760)
        allocateBuffer()
    }

    /**
     * Stops the audio capturer.
     */
    override fun stopRecording() {
        lock.withLock {
            try {
                // The source's stop() throws when no record exists, so it is only called when
                // isReady holds.
                if (recordHolder.isReady) {
                    recordHolder.stop()
                }
            } finally {
                // In finally so the flag drops even when stop throws.
                capturing = false
            }
        }
    }

    /**
     * Gets whether the audio capturer is active or not.
     */
    override fun isActive(): Boolean {
        return capturing
    }

    /**
     * The audio capturer delay in milliseconds.
     */
    override fun getSampleRate(): Int {
        // Returns the delay computed by the capture loop, for example 441 samples at 44100 Hz
        // gives 10 ms.
        return delayMs
    }

    /**
     * Re-initializes the record source and starts the capture thread.
     */
    override fun stop() {
        // Cleared so the new thread's loop can run after a release() had set it.
        stopRequested = false
        recordHolder.release()
        recordHolder.initialize(context, settings)
        // Any earlier thread exits the next time it checks the loop condition and sees that
        // captureThread no longer refers to it.
        captureThread = Thread(captureTask).also { it.start() }
    }

    /**
     * Returns the capture settings.
     */
    override fun getAudioSettings(): BaseAudioDevice.AudioSettings {
        return settings
    }

    /**
     * Destroys the audio capturer.
     */
    override fun release() {
        // Signalling wakes a loop parked in await so it can see stopRequested and exit.
        lock.withLock {
            recordHolder.release()
            stopRequested = true
            condition.signalAll()
        }
    }

    /**
     * Starts the audio capturer.
     */
    override fun reset() {
        // Initialization can return without creating a record, for example without microphone
        // permission, so readiness is checked again before going further.
        if (!recordHolder.isReady) {
            recordHolder.release()
            recordHolder.initialize(context, settings)
        }

        if (!recordHolder.isReady) {
            return
        }

        // A thread is only started when none is alive, so calling reset() after stop() does not
        // run two loops.
        if (captureThread?.isAlive != true) {
            captureThread = Thread(captureTask).also { it.start() }
        }

        recordHolder.start()

        // Set under the lock and signalled so that a loop waiting on the condition resumes
        // reading.
        lock.withLock {
            capturing = true
            condition.signalAll()
        }
    }

    override fun setListener(audioBusProvider: AudioBusProvider) {
        this.busProvider = audioBusProvider
    }

    private fun raiseThreadPriority() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
        } catch (e: IllegalArgumentException) {
            Timber.e("android.os.Process.setThreadPriority(): " + e.message)
        } catch (e: SecurityException) {
            Timber.e("android.os.Process.setThreadPriority(): " + e.message)
        }
    }


    /**
     * Allocates the [ByteBuffer][.buffer] used by this capturer.
     */
    private fun allocateBuffer() {
        try {
            // If allocation fails, buffer stays null and the loop only waits on the condition.
            this.buffer = ByteBuffer.allocateDirect(audioBuffer.size)
        } catch (e: OutOfMemoryError) {
            Timber.e(e.message)
        } catch (e: IllegalStateException) {
            Timber.e(e.message)
        }
    }

    companion object {
        private const val MILLIS_PER_SECOND = 1000
        // buffers of 10 ms
        private const val BUFFER_DIVISOR = 100
        const val MONO_CHANNELS = 1

        private fun captureLoop(capturer: DefaultAudioCapturer) {
            // 44100 / 100 = 441 samples, which is 10 ms per read.
            val samplesPerBuffer = capturer.sampleRate / BUFFER_DIVISOR
            val buffer = capturer.buffer

            capturer.raiseThreadPriority()
            var samplesRead = 0
            while (!capturer.stopRequested && capturer.captureThread === Thread.currentThread()) {
                capturer.lock.lock()
                try {
                    if (!capturer.capturing || buffer == null) {
                        // Skips the bus write after waking, so the previous samplesRead count is
                        // not resent.
                        capturer.condition.await()
                        continue
                    } else if (capturer.recordHolder.isReady) {
                        // The byte count is twice the sample count because each 16-bit mono sample
                        // takes two bytes: 441 samples means 882 bytes.
                        val read = capturer.recordHolder.read(capturer.audioBuffer, 0, samplesPerBuffer * 2)
                        if (read < 0) {
                            when (read) {
                                AudioRecord.ERROR_INVALID_OPERATION -> {
                                    // Thrown only to reach the catch below: the error is logged
                                    // and capturing stops.
                                    throw IllegalStateException("captureThread(): AudioRecord.ERROR_INVALID_OPERATION")
                                }
                                AudioRecord.ERROR_BAD_VALUE -> {
                                    throw IllegalStateException("captureThread(): AudioRecord.ERROR_BAD_VALUE")
                                }
                                else -> {
                                    throw IllegalStateException("captureThread(): AudioRecord.ERROR or default")
                                }
                            }
                        }
                        buffer.rewind()
                        buffer.put(capturer.audioBuffer)
                        // Converts bytes to samples, so 882 bytes gives 441.
                        samplesRead = read shr 1
                    } else {
                        // record source not ready: nothing is delivered this round
                        continue
                    }
                } catch (e: IllegalStateException) {
                    Timber.e(e)
                    // With capturing cleared, the next round waits until reset() signals again.
                    capturer.capturing = false
                    continue
                } catch (e: Exception) {
                    // Other exceptions fall through to the bus write with the previous
                    // samplesRead.
                    Timber.e(e)
                } finally {
                    capturer.lock.unlock()
                }

                try {
                    // This runs outside the lock, so callers of stopRecording() and reset() are
                    // not held while the bus consumes the data.
                    capturer.busProvider?.getAudioBus2()?.writeCaptureData(capturer.buffer, samplesRead)
                } catch (e: Exception) {
                    Timber.log(10, e)
                    Timber.e(e)
                }
                capturer.delayMs = samplesRead * MILLIS_PER_SECOND / capturer.sampleRate
            }
        }
    }

}
