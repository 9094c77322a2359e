/*
 * Helpers that classify an Asset or Area: a zero latitude together with a zero longitude means no
 * location, and an id above zero means the server has created it.
 */
package com.renvevex.lime.smartpins.util

import com.renvevex.lime.smartpins.Area
import com.renvevex.lime.smartpins.Asset

fun Asset.hasLocation(): Boolean = positionLatitude != 0.0 || positionLongitude != 0.0

fun Asset.isCreatedOnServer(): Boolean = this.id > 0

fun Asset.isDeleted(): Boolean = this.deleted

fun Area.hasLocation(): Boolean = positionLatitude != 0.0 || positionLongitude != 0.0

fun Area.isCreatedOnServer(): Boolean = this.id > 0

fun Area.isDeleted(): Boolean = this.deleted
