/*
 * Text view that clicks ClickableSpans on tap and opens a bottom sheet of link actions on a long
 * press over a URL span. onTouchEvent feeds every event to a GestureDetector, whose long-press
 * callback may set longClickedSpan. On ACTION_UP the span under the finger is clicked only when
 * that flag is unset, so a long press does not also open the link. getMotionEventSpans maps a
 * touch point to the spans at that text offset, and both paths use it. The sheet offers opening
 * the URL in a browser, copying it, or sharing it.
 */
package com.renvevex.lime.views

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvevex.lime.R

class LinkHandlerTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

  /**
   * Set by handleLongClick and cleared on every ACTION_UP, so it only suppresses the click that
   * ends the same long press.
   */
  private var longClickedSpan: ClickableSpan? = null

  init {
    movementMethod = LinkMovementMethod.getInstance()
    // Re-setting the text as SPANNABLE lets the Spannable cast in getMotionEventSpans succeed.
    setText(text, BufferType.SPANNABLE)
  }

  /**
   * Only long presses are overridden; when several spans overlap, the first one returned is used.
   */
  private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
    override fun onLongPress(e: MotionEvent) {
      val spans = getMotionEventSpans(e)
      if (spans.isNotEmpty())
        handleLongClick(spans.first())
    }
  })

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // handled becomes true whenever a down or up event lands on a span; returning true on the down
    // event keeps the rest of that gesture coming to this view.
    var handled = gestureDetector.onTouchEvent(event)
    event.let {
      if (it.action == 0 || it.action == 1) { // ACTION_DOWN or ACTION_UP
        val spans = getMotionEventSpans(it)
        if (spans.isNotEmpty()) {
          handled = true

          // On ACTION_UP, trigger the span's "click" method.
          if (it.action == 1) {
            // A long press on the span sets this, so the ACTION_UP that ends that press does not
            // also click it. The flag is cleared on each ACTION_UP.
            if (longClickedSpan == null) {
              spans.first().onClick(this)
            }
            longClickedSpan = null
          }
        } else if (it.action == 1) {
          // An up event outside any span still resets the flag, so a long press that ends off the
          // link does not swallow the next tap.
          longClickedSpan = null
        }
      }
    }
    return handled
  }

  /**
   * Get span under event.
   *
   * @param event
   * @return array of span
   */
  private fun getMotionEventSpans(event: MotionEvent): Array<ClickableSpan> {
    // Text that is not Spannable yields an empty array, and then neither the tap path nor the
    // long-press path does anything.
    val buffer = text as? Spannable ?: return arrayOf()
    val layout = layout
    // Converts view coordinates to layout coordinates; for example, a touch at x = 50 with 16 px
    // of total left padding and no scroll becomes 34.
    val x = event.x.toInt() - totalPaddingLeft + scrollX
    val y = event.y.toInt() - totalPaddingTop + scrollY
    val line = layout.getLineForVertical(y)
    val off = layout.getOffsetForHorizontal(line, x.toFloat())
    // An empty range at off returns the spans that cover that character offset.
    return buffer.getSpans(off, off, ClickableSpan::class.java)
  }

  /**
   * Called if the input is long pressed and fires operations accordingly
   *
   * @param span    Clickable Span for which long press is performed
   */
  private fun handleLongClick(span: ClickableSpan?) {
    if (span is URLSpan) {
      val url = (span as URLSpan?)!!.url
      // tel: links get no sheet and no flag, so the up event after the long press still clicks
      // them.
      if (!url.startsWith("tel:")) {
        longClickedSpan = span
        showUrlDialog((span as URLSpan?)!!.url)
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
      }
    }
  }

  /**
   * Function to show url dialog
   *
   * @param url    Inputted url
   */
  private fun showUrlDialog(url: String) {
    val dialog = BottomSheetDialog(context)
    val view = LayoutInflater.from(context).inflate(R.layout.link_options_dialog, null)
    dialog.setContentView(view)
    val urlView = view.findViewById<TextView>(R.id.link_url)
    urlView.text = url

    val openBrowser = view.findViewById<View>(R.id.open_browser)
    // Each action dismisses the sheet after it runs, and a view missing from the layout simply
    // gets no listener.
    openBrowser?.setOnClickListener {
      val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
      context.startActivity(browserIntent)
      dialog.dismiss()
    }

    val copyLink = view.findViewById<View>(R.id.copy_link)
    copyLink?.setOnClickListener {
      val clipboard: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      val clip = ClipData.newPlainText("HL", url)
      clipboard.setPrimaryClip(clip)
      dialog.dismiss()
    }

    val share = view.findViewById<View>(R.id.share)
    share?.setOnClickListener {
      val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, url)
      }
      // The send intent goes through a chooser, with the share_to string as its title.
      context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_to)))
      dialog.dismiss()
    }

    dialog.show()
  }
}
