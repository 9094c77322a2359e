/*
 * Draws five star images side by side inside this ConstraintLayout, with a poor label under the
 * first star and an excellent label under the last. Tapping a star fills that star and every star
 * before it, then passes the star's zero-based index to selectionListener. All star views are
 * created and given ids before any constraints are set, because the middle stars refer to both of
 * their neighbours' ids. selectionListener is lateinit, so it must be assigned before the first
 * tap.
 */
package com.renvevex.lime.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.color.MaterialColors
import com.renvevex.lime.R

class HLRatingBar : ConstraintLayout, View.OnClickListener {

  /**
   * Reading this before it is assigned throws UninitializedPropertyAccessException, which a star
   * tap would trigger through sendRatingToServer.
   */
  lateinit var selectionListener: HLRatingBarSelectionListener
  /**
   * Zero-based index of the last filled star; it starts at 0 while every star still shows the
   * border drawable, until setSelectedPosition is called.
   */
  private var selectedPosition = 0

  private val images = mutableListOf<AppCompatImageView>()

  interface HLRatingBarSelectionListener {
    fun onSelectionMade(rating: Int)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  init {
    setup()
  }

  private fun setup() {
    setupStars()
    setupLabels()
  }

  private fun setupStars() {
    for (index in 0..4) {
      val imageView = AppCompatImageView(context)
      imageView.adjustViewBounds = true
      imageView.setImageResource(R.drawable.ic_survey_star_border_24)
      imageView.id = generateViewId()
      imageView.setOnClickListener(this)
      images.add(imageView)
    }

    // This second pass must come after the first loop finishes, since a middle star at index i
    // needs images[i + 1].id to exist already.
    for (index in 0..4) {
      val image = images[index]
      val params = ConstraintLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT,
        resources.getDimension(R.dimen.call_quality_star_height).toInt()
      )

      params.topToTop = LayoutParams.PARENT_ID

      params.horizontalBias = 0.5f

      // Star 0 is pinned to the parent's start and star 4 to its end; a middle star such as index
      // 2 sits between the end of star 1 and the start of star 3.
      when (index) {
        0 -> params.startToStart = LayoutParams.PARENT_ID
        4 -> params.endToEnd = LayoutParams.PARENT_ID
        else -> {
          params.startToEnd = images[index - 1].id
          params.endToStart = images[index + 1].id
        }
      }

      image.layoutParams = params
      addView(image)
    }
  }

  private fun setupLabels() {
    val labelPoor = TextView(context)
    val labelExcellent = TextView(context)

    labelPoor.text = context.getString(R.string.call_quality_rating_poor)
    labelExcellent.text = context.getString(R.string.call_quality_rating_excellent)

    val labelPoorParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    labelPoorParams.startToStart = images.first().id
    labelPoorParams.topToBottom = images.first().id
    labelPoorParams.marginStart = resources.getDimension(R.dimen.call_quality_label_margin).toInt()
    val labelExcellentParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    labelExcellentParams.endToEnd = images.last().id
    labelExcellentParams.topToBottom = images.last().id
    labelExcellentParams.marginEnd = resources.getDimension(R.dimen.call_quality_label_margin).toInt()

    labelPoor.layoutParams = labelPoorParams
    labelExcellent.layoutParams = labelExcellentParams

    labelPoor.setTextColor(MaterialColors.getColor(this, R.attr.colorOnSurface))
    labelExcellent.setTextColor(MaterialColors.getColor(this, R.attr.colorOnSurface))

    addView(labelPoor)
    addView(labelExcellent)
  }

  /**
   * Linear search over the five stars, returning -1 when the id belongs to no star.
   */
  private fun getViewLocationFromId(id: Int): Int {
    for (index in 0..4) {
      if (images[index].id == id)
        return index
    }
    return -1
  }

  fun getSelectedPosition(): Int = selectedPosition

  /**
   * The value is not range-checked: 2 fills stars 0 to 2 and outlines 3 and 4, any value of 4 or
   * more fills all five, and a negative value outlines all five.
   */
  fun setSelectedPosition(selectedPosition: Int) {
    this.selectedPosition = selectedPosition
    for (index in 0..4) {
      if (index <= selectedPosition)
        images[index].setImageResource(R.drawable.ic_survey_star_24)
      else
        images[index].setImageResource(R.drawable.ic_survey_star_border_24)
    }
  }

  override fun onClick(view: View?) {
    // A null view or a view that is not a star maps to -1, and the tap is then ignored.
    val location = if (view == null) -1 else getViewLocationFromId(view.id)
    if (location != -1) {
      setSelectedPosition(location)
      sendRatingToServer(location)
    }
  }

  /**
   * Only forwards to selectionListener, so tapping the third star passes 2.
   */
  private fun sendRatingToServer(rating: Int) {
    selectionListener.onSelectionMade(rating)
  }
}
