/*
 * Point helpers that give a view's center from its x and y position, and the straight-line
 * distance between two points.
 */
package com.renvevex.lime.hlsdk.views.qko

import android.graphics.PointF
import android.view.View

fun View.toCenterPoint(): PointF = PointF(
    x + width / 2,
    y + height / 2
)

fun PointF.distanceBetween(another: PointF): Double =
    Math.hypot((x - another.x).toDouble(), (y - another.y).toDouble())
