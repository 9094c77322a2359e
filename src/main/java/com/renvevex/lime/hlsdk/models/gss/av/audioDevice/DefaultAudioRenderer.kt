/*
 * Plays mono 16-bit audio pulled from the audio bus through an AudioPlayer on a dedicated
 * urgent-priority thread. The sample rate and frames per buffer come from AudioManager output
 * properties, with fallbacks. resume() reconfigures the player and starts the render thread,
 * pause() starts the player and wakes the loop, stop() clears playing so the loop parks, and
 * release() ends it. The loop drops the lock while reading the bus, writes the bytes to the
 * player, and estimates delay from frames written minus the advance in the position the player
 * reports.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice

import android.media.AudioManager
import android.media.AudioTrack
import android.os.Process
import com.opentok.android.BaseAudioDevice
import java.nio.ByteBuffer
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import timber.log.Timber

class DefaultAudioRenderer (audioManager: AudioManager, private val trackHolder: AudioPlayer) : AudioDeviceSession {

    private val lock = ReentrantLock(true)
    private val condition = lock.newCondition()
    // created on first use, after the output sample rate is queried
    private val settings: BaseAudioDevice.AudioSettings by lazy { BaseAudioDevice.AudioSettings(sampleRate, MONO_CHANNELS) }
    private var buffer: ByteBuffer? = null
    private var delayMs: Int = 0

    private var busProvider: AudioBusProvider? = null
    private val audioBuffer: ByteArray
    private var sampleRate = 44100
    private var playedFrames: Int = 0
    private var lastPlaybackPosition: Int = 0
    private var framesPerBuffer = 440

    @Volatile
    private var playing = false
    @Volatile
    private var stopRequested: Boolean = false
    @Volatile
    private var renderThread: Thread? = null
    private val renderTask = Runnable {
        renderLoop(this@DefaultAudioRenderer)
    }

    init {
        querySampleRate(audioManager)
        // Byte size of one buffer: from the property it is two bytes per mono 16-bit frame, so 256
        // frames gives 512 bytes.
        var frameSize = 1760
        try {
            val framesPerBufferString = audioManager
                .getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)
            // A missing or non-numeric property throws NumberFormatException, which leaves the
            // defaults in place.
            framesPerBuffer = Integer.parseInt(framesPerBufferString)
            frameSize = 2 * framesPerBuffer
            if (frameSize == 0) {
                framesPerBuffer = 440
                frameSize = 1760
            }
        } catch (e: NumberFormatException) {
            Timber.e(e, "DefaultAudioDevice()")
        }

        try {
            this.buffer = ByteBuffer.allocateDirect(frameSize)
        } catch (e: OutOfMemoryError) {
            Timber.e(e.message)
        } catch (e: IllegalStateException) {
            Timber.e(e.message)
        }

        // Same size as buffer, so copying a full read out of buffer fits.
        this.audioBuffer = ByteArray(frameSize)
    }

    private fun querySampleRate(audioManager: AudioManager) {
        try {
            val sampleRateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
            // A parse failure keeps the initial 44100, and a zero is also replaced with it.
            sampleRate = Integer.parseInt(sampleRateString)

            if (sampleRate == 0) {
                sampleRate = 44100
            }
        } catch (e: NumberFormatException) {
            Timber.e(e, "DefaultAudioDevice()")
        } finally {
            if (sampleRate == 0) {
                sampleRate = 44100
            }
        }
    }

    override fun setListener(audioBusProvider: AudioBusProvider) {
        this.busProvider = audioBusProvider
    }

    override fun release() {
        lock.withLock {
            trackHolder.release()
            // Signalling wakes a parked loop so it sees stopRequested and exits.
            stopRequested = true
            condition.signalAll()
        }
    }

    override fun stop() {
        lock.withLock {
            try {
                trackHolder.stop()
            } finally {
                playing = false
            }
        }
    }

    override fun pause() {
        // The player starts before playing is set, and the signal then resumes a waiting loop.
        trackHolder.play()
        lock.withLock {
            playing = true
            condition.signalAll()
        }
    }

    override fun resume() {
        // The player is rebuilt with settings, which on first access are created from the queried
        // sample rate.
        trackHolder.release()
        trackHolder.configure(settings)
        stopRequested = false
        this.playedFrames = 0
        val thread = Thread(renderTask)
        // An older thread exits once it sees that renderThread refers to this one.
        renderThread = thread
        thread.start()
    }

    override fun getAudioSettings(): BaseAudioDevice.AudioSettings = settings

    override fun isPlaying(): Boolean = playing

    override fun getBufferSize(): Int = delayMs

    private fun raiseThreadPriority() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
        } catch (e: IllegalArgumentException) {
            Timber.e("android.os.Process.setThreadPriority(): " + e.message)
        } catch (e: SecurityException) {
            Timber.e("android.os.Process.setThreadPriority(): " + e.message)
        }
    }

    companion object {
        private const val MONO_CHANNELS = 1
        private const val MILLIS_PER_SECOND = 1000

        private fun renderLoop(renderer: DefaultAudioRenderer) {
            val numFrames = renderer.framesPerBuffer
            val busProvider: AudioBusProvider? = renderer.busProvider
            // The bus is read once per thread, so setListener must come before resume() for this
            // thread to render anything.
            val bus = busProvider?.getAudioBus2()
            val buffer = renderer.buffer

            renderer.raiseThreadPriority()
            while(!renderer.stopRequested && renderer.renderThread === Thread.currentThread()) {
                renderer.lock.lock()
                try {
                    if(!renderer.playing || bus == null || buffer == null) {
                        renderer.condition.await()
                        continue
                    }

                    // The lock is released during the bus read so that stop(), pause() and
                    // release() are not blocked, and it is taken again in finally so the outer
                    // unlock stays balanced even if the read throws.
                    renderer.lock.unlock()
                    buffer.clear()
                    val numFramesReceived = try {
                        bus.readRenderData(buffer, numFrames)
                    } finally {
                        renderer.lock.lock()
                    }

                    // Checked again after relocking because stop() may have run meanwhile;
                    // continue drops this buffer and unlocks through finally.
                    if(!renderer.trackHolder.isReady || !renderer.playing)
                        continue // leave mutex

                    // Frames become bytes: 440 frames is 880 bytes.
                    buffer.get(renderer.audioBuffer, 0, numFramesReceived * 2)
                    val numBytesPlayed = renderer.trackHolder.write(renderer.audioBuffer, 0, numFramesReceived * 2)

                    // A non-positive write is thrown only to be logged by the catch below, and the
                    // loop keeps running.
                    if(numBytesPlayed <= 0) {
                        when (numBytesPlayed) {
                            AudioTrack.ERROR_INVALID_OPERATION -> {
                                throw IllegalStateException("renderThread(): AudioTrack.ERROR_INVALID_OPERATION")
                            }
                            AudioTrack.ERROR_BAD_VALUE -> {
                                throw IllegalStateException("renderThread(): AudioTrack.ERROR_BAD_VALUE")
                            }
                            AudioTrack.ERROR -> {
                                throw IllegalStateException("renderThread(): AudioTrack.ERROR or default")
                            }
                            else -> {
                                throw IllegalStateException("renderThread(): AudioTrack.ERROR or default $numBytesPlayed")
                            }
                        }
                    }

                    renderer.playedFrames += numBytesPlayed shr 1
                    // The value the player returns from getBufferSize serves as its playback
                    // position; when it moves backward, the baseline restarts at 0.
                    val pos = renderer.trackHolder.getBufferSize()

                    if(pos < renderer.lastPlaybackPosition) {
                        renderer.lastPlaybackPosition =  0
                    }

                    // playedFrames becomes the frames written but not yet played: writing 440
                    // frames while the position moves 300 leaves 140, which at 48000 Hz gives
                    // 140000 / 48000 = 2 ms.
                    renderer.playedFrames -= pos - renderer.lastPlaybackPosition
                    val playedFrames = renderer.playedFrames
                    renderer.lastPlaybackPosition = pos
                    renderer.delayMs = playedFrames * MILLIS_PER_SECOND / renderer.sampleRate
                } catch (e: Exception) {
                    Timber.e(e)
                } finally {
                    renderer.lock.unlock()
                }
            }
        }
    }
}
