/*
 * Builds TelestrationDrawableKnowledge instances, either from an OverlayImage or from a Uri. Each
 * drawable gets its own TextureProviderImpl, which shares the TextureManager object plus the
 * injected repository, scope and context. The OverlayImage path keeps the image's owner, id and
 * pose. The Uri path uses the local participant as owner, a random uid and no initial pose.
 * Exactly one of resourceId or uri is set on the TextureResource, which tells the provider where
 * to load the texture from. Each call creates a fresh PlaneHolderImpl.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration

import android.content.Context
import android.net.Uri
import com.renvevex.libballyhooj.gss.models.OverlayImage
import com.renvevex.lime.hlsdk.di.Gss
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade
import com.renvevex.lime.hlsdk.models.renderer.TextureManager
import com.renvevex.lime.hlsdk.models.renderer.TextureProviderImpl
import com.renvevex.lime.hlsdk.models.renderer.TextureResource
import com.renvevex.lime.hlsdk.models.renderer.telestration.selection.ModelMatrixHolderImpl
import com.renvevex.lime.hlsdk.models.renderer.telestration.selection.PlaneHolderImpl
import kotlinx.coroutines.CoroutineScope
import java.util.UUID
import javax.inject.Inject

class DrawableKnowledgeFactory @Inject constructor(
    @Gss private val gssResourceRepository: ResourceRepository,
    private val externalScope: CoroutineScope,
    private val context: Context,
    private val gssNetworkFacade: GssSessionFacade,
) {
    fun create(overlayImage: OverlayImage, gssZIndex: Int): TelestrationDrawableKnowledge {
        // Source is the overlay's resourceId, with uri left null, so the texture comes through
        // gssResourceRepository.
        val textureResource = TextureResource(
            resourceId = overlayImage.resourceId,
            uri = null,
            mimeType = overlayImage.mimeType
        )
        val textureProvider = TextureProviderImpl(
            textureHolder = TextureManager,
            gssResourceRepository = gssResourceRepository,
            externalScope = externalScope,
            context = context,
            textureResource = textureResource
        )
        // Owner, uid and pose all come from the overlay, so the drawable mirrors an image that
        // already exists in the GSS session.
        return TelestrationDrawableKnowledge(
            textureProvider = textureProvider,
            owner = overlayImage.owner,
            uid = overlayImage.id,
            gssZIndex = gssZIndex,
            modelMatrixHolder = ModelMatrixHolderImpl(overlayImage.pose),
            planeHolder = PlaneHolderImpl()
        )
    }

    fun create(uri: Uri, gssZIndex: Int, mimeType: String): TelestrationDrawableKnowledge {
        // The inverse of the other overload: uri is set and resourceId is null.
        val textureResource = TextureResource(
            resourceId = null,
            uri = uri,
            mimeType = mimeType
        )
        val textureProvider = TextureProviderImpl(
            textureHolder = TextureManager,
            gssResourceRepository = gssResourceRepository,
            externalScope = externalScope,
            context = context,
            textureResource = textureResource
        )
        // The owner is read from gssNetworkFacade.localParticipant at call time. The uid is a new
        // UUID on every call, so two calls with the same Uri give distinct drawables.
        // ModelMatrixHolderImpl receives null because no pose exists yet.
        return TelestrationDrawableKnowledge(
            textureProvider = textureProvider,
            owner = gssNetworkFacade.localParticipant.participantId,
            uid = UUID.randomUUID().toString(),
            gssZIndex = gssZIndex,
            modelMatrixHolder = ModelMatrixHolderImpl(null),
            planeHolder = PlaneHolderImpl()
        )
    }
}
