package com.renvevex.lime.hlsdk.message.gss

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.message.AbsChatViewModel
import com.renvevex.lime.hlsdk.message.LoadMessageRepository
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.message.SendMessageRepository
import com.renvevex.lime.hlsdk.misc.Event
import com.renvevex.lime.hlsdk.misc.PictureWorker
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class GssChatViewModel(sendMessageRepository: SendMessageRepository, private val resourceRepository: ResourceRepository, loadMessageRepository: LoadMessageRepository, private val pictureWorker: PictureWorker) : AbsChatViewModel(sendMessageRepository, resourceRepository, loadMessageRepository) {

    val videoManager = HLGssVideoManager
    /**
     * Starts false. It becomes true once a photo has been handed over and the chat should close.
     */
    private val _exitEvent = MutableLiveData(false)
    val exitEvent : LiveData<Boolean> = _exitEvent
    private fun exitFromChat() {
        // postValue is used because role-change callbacks may not run on the main thread.
        _exitEvent.postValue(true)
    }

    private fun setBitmapForGHoP(bitmap : Bitmap) {
        // The upload and exit run only inside the callback, so they always follow the switch to
        // RECEIVER.
        HLGssVideoManager.changeToRole(RoleType.RECEIVER, HLGssVideoManager.localParticipant.participantId).addCallback<Any> {
            HLGssVideoManager.uploadResourceForGHoP("description", bitmap)
            exitFromChat()
        }
    }

    fun setPhotoUriForGHoP(resourceId: String, mimeType: String) {
        // An SVG is resolved to a local URI and turned into a bitmap first. No URI, a null bitmap
        // or an exception each show the same failure snackbar and keep the chat open.
        if (ExtensionConstants.isImageSVGMimeType(mimeType)) {
            // SVG resources are converted to a bitmap before being handed over
            viewModelScope.launch {
                val uri = resourceRepository.getUriFromResId(resourceId, mimeType, false)
                if (uri == null) {
                    showSnackEvents.postValue(Event(R.string.ghop_photo_failed))
                    return@launch
                }

                try {
                    val bitmap = pictureWorker.convertSVGToBitmap(uri)
                    if (bitmap != null) {
                        setBitmapForGHoP(bitmap)
                    } else {
                        showSnackEvents.postValue(Event(R.string.ghop_photo_failed))
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                    showSnackEvents.postValue(Event(R.string.ghop_photo_failed))
                }
            }
        } else {
            // Other image types pass the resource id straight through, with no local conversion.
            HLGssVideoManager.changeToRole(RoleType.RECEIVER, HLGssVideoManager.localParticipant.participantId).addCallback<Any> {
                videoManager.setPhotoUriForGHoP(resourceId)
                exitFromChat()
            }
        }

    }
}
