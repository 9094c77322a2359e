/*
 * Visibility shortcuts for views; hiding uses GONE, so a hidden view takes no layout space.
 */
package com.talsatra.baseclient.utils.extension

import android.view.View

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}
