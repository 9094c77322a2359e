/*
 * Builds GL programs from raw resource source files, caches them by a caller-chosen name, and
 * keeps one orthographic view matrix that activateShader uploads into a program's
 * modelViewProjectionMatrix uniform. createShader compiles and links only on a cache miss, reading
 * source through HLGssVideoManager.context. tearDown deletes every cached program and empties the
 * cache. Every call goes through GLES20, so it needs a current GL context on the calling thread.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.content.res.Resources
import android.graphics.Rect
import android.opengl.GLES20
import android.opengl.Matrix

import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager

import timber.log.Timber

class ShaderManager {
    /**
     * All zeros until updateViewMatrix first sees a size other than 0x0; activateShader uploads
     * whatever it holds.
     */
    private val viewMatrix = FloatArray(MATRIX_SIZE)

    private var viewWidth = 0
    private var viewHeight = 0

    private var shaders = hashMapOf<String, Shader>()

    /**
     * Passing false skips the upload for callers that set the matrix uniform themselves.
     */
    fun activateShader(shader: Shader, updateModelViewMatrix: Boolean = true) {
        GLES20.glUseProgram(shader.program())
        if (updateModelViewMatrix) {
            GLES20.glUniformMatrix4fv(shader.matrixHandle, 1, false, viewMatrix, 0)
        }
    }

    /**
     * The shaders are detached and deleted right after linking because the linked program keeps
     * its code; a failed link returns -1, which createShader still wraps in a Shader.
     */
    private fun linkProgram(vertexShader: Int, fragmentShader: Int): Int {
        // get handle to the vertex shader
        val vs = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader)

        // get handle to the fragment shader
        val fs = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)

        // program handler
        val glProgram = GLES20.glCreateProgram().apply {
            GLES20.glAttachShader(this, vs)
            GLES20.glAttachShader(this, fs)
            GLES20.glLinkProgram(this)
            GLES20.glDetachShader(this, vs)
            GLES20.glDetachShader(this, fs)
            GLES20.glDeleteShader(vs)
            GLES20.glDeleteShader(fs)
        }

        val linkStatus = IntArray(1)
        GLES20.glGetProgramiv(glProgram, GLES20.GL_LINK_STATUS, linkStatus, 0)
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Timber.e("Could not link program: ")
            Timber.e(GLES20.glGetProgramInfoLog(glProgram))
            GLES20.glDeleteProgram(glProgram)
            return -1
        }

        return glProgram
    }

    /**
     * On a compile failure the shader is deleted but its handle is still returned, so the link
     * that follows reports the failure.
     */
    private fun compileShader(type: Int, shaderRes: Int): Int {
        val shader = GLES20.glCreateShader(type)
        // Null when the context is null or the resource is missing.
        val shaderSource = readRawFile(shaderRes)
        GLES20.glShaderSource(shader, shaderSource)
        GLES20.glCompileShader(shader)

        // Check if compilation was successful
        val compiled = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
        if (compiled[0] == 0) {
            Timber.e("Could not compile shader $type:")
            Timber.e(GLES20.glGetShaderInfoLog(shader))
            GLES20.glDeleteShader(shader)
        }

        return shader
    }

    fun createShader(
        name: String,
        vertexRes: Int,
        fragmentRes: Int
    ): Shader {
        // The first creation under a name wins, and later calls with that name return the cached
        // program whatever resource ids they pass.
        shaders[name]?.let { return it }

        Timber.d("opengl3 shader name: %s", name)

        val shader = Shader(linkProgram(vertexRes, fragmentRes))
        shaders[name] = shader

        return shader
    }

    /**
     * Replaces the map without deleting any programs; only tearDown deletes them.
     */
    fun setup() {
        shaders = hashMapOf()
    }

    fun tearDown() {
        shaders.forEach {
            deleteShaderProgram(it.value)
        }
        shaders.clear()
    }

    fun updateViewMatrix(rect: Rect) {
        // Only width and height are compared, which is enough because the projection always starts
        // at 0,0; for a 1080x1920 view the model-view is identity, so viewMatrix equals the ortho
        // projection.
        if (rect.width() != viewWidth || rect.height() != viewHeight) {
            viewWidth = rect.width()
            viewHeight = rect.height()

            val projectionMatrix = FloatArray(MATRIX_SIZE).apply { Matrix.setIdentityM(this, 0) }
            Matrix.orthoM(
                projectionMatrix,
                0,
                0f,
                viewWidth.toFloat(),
                0f,
                viewHeight.toFloat(),
                NEAR_PLANE,
                FAR_PLANE
            )

            val modelViewMatrix = FloatArray(MATRIX_SIZE).apply { Matrix.setIdentityM(this, 0) }
            Matrix.multiplyMM(viewMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0)
        }
    }

    private fun deleteShaderProgram(shaderObj: Shader) {
        // Program name 0 is GL's "no program", so it is skipped.
        if (shaderObj.program() != 0) {
            GLES20.glDeleteProgram(shaderObj.program())
        }
    }

    /**
     * Only Resources.NotFoundException is caught; a null context yields null with nothing logged.
     */
    private fun readRawFile(fileId: Int): String? {
        return try {
            HLGssVideoManager.context?.resources
                ?.openRawResource(fileId)
                ?.bufferedReader()
                ?.use {
                    it.readText()
                }
        } catch (nfe: Resources.NotFoundException) {
            Timber.e(nfe, "rawFileToString($fileId) failed")
            null
        }
    }

    companion object {
        const val MATRIX_SIZE = 16

        const val NEAR_PLANE = -100.0f
        const val FAR_PLANE = 100.0f
    }
}
