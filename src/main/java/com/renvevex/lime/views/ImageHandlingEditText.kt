package com.renvevex.lime.views

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import timber.log.Timber

/**
 * ImageHandlingEditText holds the imageAddedListener
 */
class ImageHandlingEditText
/**
 * @constructor - Main constructor
 *
 * @param context - Context object for initialization
 * @param attrs - Attributeset for initialization
 */
constructor(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
  /**
   * Listener to handle user's image insertion
   */
  var imageAddedListener: OnImageAddedListener? = null

  /**
   * Interface to give callbacks when the user inserts an image into the editText
   */
  interface OnImageAddedListener {
    /**
     * Function is called when the user inserts an image into the EditText
     *
     * @param uri - Uri referencing to the inserted image
     */
    fun onImageAdded(uri: Uri)
  }

  /**
   * Overriding appcompatEditText's onCreateInputConnection to enable image selection feature
   *
   * @param outAttrs - EditorInfo to determine the type of input connection to create
   * @return -  InputConnection
   */
  override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
    // Wrapping the InputConnection with the custom one
    val ic = super.onCreateInputConnection(outAttrs) ?: return null
    // Keyboards offer image insertion only for these types; "image/jpg" is listed alongside
    // "image/jpeg".
    val mimeTypes = arrayOf(
      "image/jpeg",
      "image/jpg",
      "image/png"
    )
    EditorInfoCompat.setContentMimeTypes(outAttrs, mimeTypes)
    // The false flag makes this wrapper non-mutable, so the wrapped connection cannot be swapped
    // later.
    return object : InputConnectionWrapper(ic, false) {
      override fun commitContent(inputContentInfo: InputContentInfo, flags: Int, opts: Bundle?): Boolean {
        val info = InputContentInfoCompat.wrap(inputContentInfo)
        onCommitContent(info)
        // Always reports the content as consumed, even when no listener is set or handling failed,
        // so nothing falls back to inserting text.
        return true
      }
    }
  }

  /**
   * Notify the imageAddedListener
   *
   * @param info - InputContentInfo of the committed content
   */
  internal fun onCommitContent(info: InputContentInfoCompat?) {
    try {
      // The read grant is requested before the Uri reaches the listener. Any failure here or in
      // the listener is logged rather than thrown back into the keyboard's call.
      info?.requestPermission()
      info?.contentUri?.let {
        imageAddedListener?.onImageAdded(it)
      }
    } catch (exception: Exception) {
      Timber.e("Exception in onCommitContent", exception)
    }
  }

}
