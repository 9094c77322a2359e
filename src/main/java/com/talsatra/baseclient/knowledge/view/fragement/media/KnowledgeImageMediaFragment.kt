/*
 * Shows one knowledge image, loaded from its remote URI, inside the scaling image fragment base
 * class. newInstance stores the entity as a Parcelable argument, and the image delegate reads it
 * back. loadItemImage drives the base class's progress bar and result hooks from the image
 * loader's callbacks: start shows the progress bar, completion hides it and passes on the bitmap,
 * and failure or cancellation goes to onImageNotFound.
 */
package com.talsatra.baseclient.knowledge.view.fragement.media

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.talsatra.baseclient.activities.main_activity.fragments.chat.AbsScaleImageFragment
import com.talsatra.baseclient.utils.extension.BundleExtractorDelegate
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB
import com.talsatra.common.utils.ImageManager
import com.talsatra.common.utils.Log
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

class KnowledgeImageMediaFragment : AbsScaleImageFragment() {

    // Read from the fragment arguments; a value of another type fails with ClassCastException
    val image: KnowledgeImageEntityDB by BundleExtractorDelegate { thisRef: Fragment ->
        val result = thisRef.arguments?.get(ARG_IMAGE)
        if (result != null && result !is KnowledgeImageEntityDB) {
            throw ClassCastException("Property $ARG_IMAGE has different class type")
        }
        result as KnowledgeImageEntityDB
    }

    /**
     * The description shown for the item is the entity's name.
     */
    override fun getItemDescription(): String = image.name

    override fun loadItemImage() {
        ImageManager.loadImage(image.remoteUri, object : ImageLoadingListener {
            override fun onLoadingStarted(imageUri: String?, view: View?) {
                Log.d(TAG, "onLoadingStarted() $imageUri")
                // This runs without the alive check that guards the completion path.
                mProgressBar.visibility = View.VISIBLE
            }

            // The FailReason is discarded. Failure and cancellation both end in onImageNotFound.
            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) = onImageNotFound()

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                // Completion arrives asynchronously and may come after the fragment is gone, so
                // the view updates run only while it is alive. A null bitmap is passed on
                // unchanged.
                doWithAliveCheck {
                    mProgressBar.visibility = View.GONE
                    onImageLoaded(loadedImage)
                }
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) = onImageNotFound()
        })
    }

    /**
     * When isFragmentIsAlive() returns false, the function is dropped silently and never retried.
     */
    private fun doWithAliveCheck(function: () -> Unit) {
        if (isFragmentIsAlive()) function.invoke()
    }

    companion object {

        private const val TAG = "KnowledgeImageMediaFragment"
        private const val ARG_IMAGE = "ARG_IMAGE"

        /**
         * The image is stored under ARG_IMAGE, the key the image delegate reads.
         */
        fun newInstance(image: KnowledgeImageEntityDB) = KnowledgeImageMediaFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_IMAGE, image)
            }
        }
    }
}
