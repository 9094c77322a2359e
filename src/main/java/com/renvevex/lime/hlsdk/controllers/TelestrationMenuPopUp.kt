/*
 * Shows a popup menu for choosing a telestration color and drawing tool, anchored to a given view,
 * and reports each choice to a TelestrationMenuClickListener. showPopupWindow inflates the layout,
 * builds and shows the PopupWindow, then setPopUpUi highlights the current tool and color and
 * wires the click handlers. currentColor and currentTool hold the last choice; choosing the same
 * one again dismisses the popup. setListener must run before showPopupWindow, because the click
 * handlers and the dismiss callback read the lateinit listener.
 */
package com.renvevex.lime.hlsdk.controllers

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.databinding.TelestrationMenuBinding
import com.renvevex.lime.hlsdk.views.TelestrationColor
import com.renvevex.lime.hlsdk.views.Tool

class TelestrationMenuPopUp(
    private val container: View,
    private var currentColor: Int,
    private var currentTool: Tool,
    private val isQKOEnabled: Boolean
) :
    InCallActionsForTelestrationMenu {
    /**
     * binding and popupWindow are only assigned in showPopupWindow, so the selection helpers throw
     * if they run before it.
     */
    private lateinit var binding: TelestrationMenuBinding
    private lateinit var listener: TelestrationMenuClickListener
    private lateinit var popupWindow: PopupWindow

    /**
     * Uses dimen_16 when isQKOEnabled and dimen_8 otherwise, converted to whole pixels.
     */
    private fun calculateOffset(context: Context): Int {
        return context.resources.getDimension(if (isQKOEnabled) R.dimen.dimen_16 else R.dimen.dimen_8).toInt()
    }

    private fun convertHexStringToInt(color: TelestrationColor): Int {
        return Color.parseColor(color.hexValue)
    }

    private fun getColorListAvailable(): Array<TelestrationColor> {
        return arrayOf(
            TelestrationColor.BLUE,
            TelestrationColor.GREEN,
            TelestrationColor.YELLOW,
            TelestrationColor.RED
        )
    }

    private fun getOrientation(): Int {
        return container.resources.configuration.orientation
    }

    /**
     * In portrait the x offset is the dimension alone; otherwise it is half the dimension plus the
     * anchor's measured width, e.g. a 16px offset and a 100px-wide anchor give 108.
     * getPopupYOffset mirrors this with the measured height in portrait.
     */
    private fun getPopupXOffset(view: View): Int {
        val offset = calculateOffset(view.context)
        return if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            offset
        } else {
            offset / 2 + view.measuredWidth
        }
    }

    private fun getPopupYOffset(view: View): Int {
        val offset = calculateOffset(view.context)
        return if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            offset / 2 + view.measuredHeight
        } else {
            offset
        }
    }

    private fun resetColorSelection() {
        with(binding) {
            color1.isSelected = false
            color2.isSelected = false
            color3.isSelected = false
            color4.isSelected = false
        }
    }

    private fun resetToolSelection() {
        with(binding) {
            pinWrapper.isSelected = false
            penWrapper.isSelected = false
            arrowWrapper.isSelected = false
        }
    }

    /**
     * Compares the stored color integer with each listed color's parsed hex value; if none
     * matches, the first swatch (BLUE) is highlighted while currentColor keeps its unmatched
     * value.
     */
    private fun setColor() {
        when (getColorListAvailable().find {
            convertHexStringToInt(it) == currentColor
        }) {
            TelestrationColor.BLUE -> binding.color1.isSelected = true
            TelestrationColor.GREEN -> binding.color2.isSelected = true
            TelestrationColor.YELLOW -> binding.color3.isSelected = true
            TelestrationColor.RED -> binding.color4.isSelected = true
            else -> binding.color1.isSelected = true
        }
    }

    /**
     * Picking the tool already in use closes the popup; the field is updated either way.
     */
    private fun setCurrentTool(currentTool: Tool) {
        if (this.currentTool == currentTool) {
            popupWindow.dismiss()
        }
        this.currentTool = currentTool
    }

    private fun setPopUpUi() {
        setTools()
        setColor()
        // setSelectedColor clears every swatch first, so marking the tapped view afterwards leaves
        // exactly one selected.
        binding.color1.setOnClickListener {
            setSelectedColor(TelestrationColor.BLUE)
            it.isSelected = true
        }
        binding.color2.setOnClickListener {
            setSelectedColor(TelestrationColor.GREEN)
            it.isSelected = true
        }
        binding.color3.setOnClickListener {
            setSelectedColor(TelestrationColor.YELLOW)
            it.isSelected = true
        }
        binding.color4.setOnClickListener {
            setSelectedColor(TelestrationColor.RED)
            it.isSelected = true
        }
        binding.pinWrapper.setOnClickListener {
            // The listener hears the pick before setCurrentTool, so it is told even when the
            // repeat pick closes the menu.
            listener.onPinSelected()
            setCurrentTool(Tool.PIN)
            resetToolSelection()
            it.isSelected = true
        }
        binding.penWrapper.setOnClickListener {
            listener.onPenSelected()
            setCurrentTool(Tool.PEN)
            resetToolSelection()
            it.isSelected = true

        }
        binding.arrowWrapper.setOnClickListener {
            listener.onArrowSelected()
            setCurrentTool(Tool.ARROW)
            resetToolSelection()
            it.isSelected = true
        }
    }

    /**
     * A repeat color still clears the swatches, notifies the listener and stores the parsed value
     * after the dismiss is requested.
     */
    private fun setSelectedColor(color: TelestrationColor) {
        if (convertHexStringToInt(color) == currentColor) {
            popupWindow.dismiss()
        }
        resetColorSelection()
        listener.onColorSelected(color)
        currentColor = convertHexStringToInt(color)
    }

    /**
     * Any other tool value falls back to highlighting the pen.
     */
    private fun setTools() {
        when (currentTool) {
            Tool.PIN -> binding.pinWrapper.isSelected = true
            Tool.PEN -> binding.penWrapper.isSelected = true
            Tool.ARROW -> binding.arrowWrapper.isSelected = true
            else -> binding.penWrapper.isSelected = true
        }
    }

    override fun closeCurrent() {
        // Only act if the popup has been shown at least once
        if (::popupWindow.isInitialized) {
            popupWindow.dismiss()
        }
    }

    fun setListener(listener: TelestrationMenuClickListener) {
        this.listener = listener
    }

    fun showPopupWindow(telestrationOption: View): TelestrationMenuPopUp {
        // The container is cast to ViewGroup, which throws if it is any other View; attachToRoot
        // false means it only supplies layout params.
        binding = TelestrationMenuBinding.inflate(
            LayoutInflater.from(container.context), container as ViewGroup, false
        )
        popupWindow = PopupWindow(
            binding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        popupWindow.apply {
            // Every dismissal, from a repeat pick, closeCurrent or otherwise, calls
            // onTelestrationMenuDismissed and then onDismiss.
            setOnDismissListener {
                listener.onTelestrationMenuDismissed()
                listener.onDismiss()
            }
            setBackgroundDrawable(null)
            showAtLocation(
                telestrationOption, Gravity.BOTTOM or Gravity.END,
                getPopupXOffset(telestrationOption),
                getPopupYOffset(telestrationOption)
            )
        }
        // Runs after the popup is shown, so highlights and click handlers are applied to views
        // already on screen.
        setPopUpUi()
        return this
    }
}
