/*
 * Chooses and builds two shader programs, a regular one and a composer one, from which frames are
 * present and what image types they carry. setupShader only records raw resource ids and derives
 * cache names from them; createShader must follow to build or fetch the programs through
 * RenderModel.shaderManager, and getShader throws until it has. clearShader only drops the two
 * references, and activateShader hands the program to the shared manager.
 */
package com.renvevex.lime.hlsdk.models.renderer

import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.models.renderer.Buffer.ImageEnum

import timber.log.Timber

class RoleCooperationShaderHolderImpl : RoleCooperationShaderHolder {

    /**
     * Holds the literal "null" until setupShader runs.
     */
    private var composerShaderName = DEFAULT_NAME
    private var regularShaderName = DEFAULT_NAME

    /**
     * Zero until setupShader; a branch that matches nothing, such as an I420 frame with a role
     * other than MERGING or SHARING, leaves the values from the previous call in place.
     */
    private var composerVertexRes = 0
    private var composerFragmentRes = 0
    private var regularVertexRes = 0
    private var regularFragmentRes = 0

    private var composerShader: Shader? = null
    private var regularShader: Shader? = null

    /**
     * Throws rather than returning null, so a missing createShader call, or a null manager at that
     * time, surfaces on the first render.
     */
    override fun getShader(isComposing: Boolean): Shader {
        return if (isComposing) {
            composerShader ?: throw IllegalStateException("Trying to render with null shader")
        } else {
            regularShader ?: throw IllegalStateException("Trying to render with null shader")
        }
    }

    /**
     * Also throws when the manager is null; the manager's default argument uploads its view matrix
     * into the program.
     */
    override fun activateShader(shader: Shader) {
        RenderModel.shaderManager?.activateShader(shader)
            ?: throw IllegalStateException("Trying to render with null shaderManger")
    }

    override fun clearShader() {
        composerShader = null
        regularShader = null
    }

    /**
     * The four branches cover every null combination: the composer pair is black with no frames,
     * single ARGB with an RGBA fragment when only the primary frame exists, and the mixed
     * ARGB/I420 pair whenever a knowledge frame exists.
     */
    override fun setupShader(
        primaryFrame: Renderable?,
        knowledgeFrame: Renderable?
    ) {
        if (primaryFrame == null && knowledgeFrame == null) {
            regularVertexRes = R.raw.color_vert
            regularFragmentRes = R.raw.black_frag
            composerVertexRes = R.raw.color_vert
            composerFragmentRes = R.raw.black_frag
        } else if (primaryFrame == null && knowledgeFrame != null) {
            setSingleShaderRes(knowledgeFrame)
            setLocalArgbRemoteI420Res()
        } else if (primaryFrame != null && knowledgeFrame == null) {
            setSingleShaderRes(primaryFrame)
            setSingleShaderRes()
        } else if (primaryFrame != null && knowledgeFrame != null) {
            setDualShaderRes(primaryFrame, knowledgeFrame)
            setLocalArgbRemoteI420Res()
        }

        // Names come from vertex ids alone; within each prefix every vertex id chosen here pairs
        // with exactly one fragment id, so a name identifies the pair the manager caches under it.
        composerShaderName = "composer_$composerVertexRes"
        regularShaderName = "regular_$regularVertexRes"
        Timber.d("shaderNameRegular: $regularShaderName and shaderNameComposer: $composerShaderName")
    }

    override fun createShader() {
        // With a null manager both shaders become null and the next getShader throws.
        composerShader = RenderModel.shaderManager
            ?.createShader(composerShaderName, composerVertexRes, composerFragmentRes)
        regularShader = RenderModel.shaderManager
            ?.createShader(regularShaderName, regularVertexRes, regularFragmentRes)
    }

    /**
     * Combinations outside the three listed cases only log a warning and leave the regular pair
     * from the previous call untouched.
     */
    private fun setDualShaderRes(primaryFrame: Renderable, knowledgeFrame: Renderable) {
        val primaryFrameType = primaryFrame.inputImageType
        val knowledgeFrameType = knowledgeFrame.inputImageType
        // Mixed ARGB and I420 frames share one shader in either order. No shader takes two ARGB
        // frames, so only the primary one is drawn, with the single ARGB shader.
        when {
            primaryFrameType == ImageEnum.ARGB && knowledgeFrameType == ImageEnum.I420 ||
                    primaryFrameType == ImageEnum.I420 && knowledgeFrameType == ImageEnum.ARGB -> {
                regularVertexRes = R.raw.local_argb_remote_i420_vert
                regularFragmentRes = R.raw.local_argb_remote_i420_frag
            }
            primaryFrameType == ImageEnum.I420 && knowledgeFrameType == ImageEnum.I420 -> {
                regularVertexRes = R.raw.remote_i420_remote_i420_vert
                regularFragmentRes = R.raw.remote_i420_remote_i420_frag
            }
            primaryFrameType == ImageEnum.ARGB && knowledgeFrameType == ImageEnum.ARGB ->
                setSingleShaderRes(primaryFrame)
            else -> Timber.w(
                "unknown image types. Type1: %s type2: %s",
                primaryFrameType,
                knowledgeFrameType
            )
        }
    }

    /**
     * Writes only the regular pair; the caller sets the composer pair separately, and unmatched
     * types or roles leave the previous values.
     */
    private fun setSingleShaderRes(singleRenderable: Renderable) {
        when (singleRenderable.inputImageType) {
            ImageEnum.I420 -> when (singleRenderable.shaderRole) {
                ShaderRole.MERGING -> {
                    regularVertexRes = R.raw.single_i420_merging_vert
                    regularFragmentRes = R.raw.single_i420_merging_frag
                }
                ShaderRole.SHARING -> {
                    regularVertexRes = R.raw.single_i420_sharing_vert
                    regularFragmentRes = R.raw.single_i420_sharing_frag
                }
                else -> {}
            }
            ImageEnum.ARGB -> {
                regularVertexRes = R.raw.single_argb_vert
                regularFragmentRes = R.raw.single_argb_frag
            }
            else -> Timber.d("Not applicable image type 2: ${singleRenderable.inputImageType}")
        }
    }

    /**
     * This overload sets the composer pair and is used only when the primary frame is the sole
     * frame.
     */
    private fun setSingleShaderRes() {
        composerVertexRes = R.raw.single_argb_vert
        composerFragmentRes = R.raw.single_rgba_frag
    }

    /**
     * The composer pair used whenever a knowledge frame is present, whether or not a primary frame
     * is too.
     */
    private fun setLocalArgbRemoteI420Res() {
        composerVertexRes = R.raw.local_argb_remote_i420_vert
        composerFragmentRes = R.raw.local_rgba_remote_i420_frag
    }

    companion object {
        const val DEFAULT_NAME = "null"
    }
}
