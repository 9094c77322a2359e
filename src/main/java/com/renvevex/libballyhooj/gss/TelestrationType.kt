package com.renvevex.libballyhooj.gss

/**
 * Kinds of telestration, each under its own section of the state ("telestration/<type>/<uid>").
 * toString gives the section name, which is how command paths are built.
 */
enum class TelestrationType(val path: String) {
    POINTERS("pointers"),
    ARROWS("arrows"),
    CURVES("curves"),
    PUSH_PINS("push_pins"),
    OVERLAY_IMAGES("overlay_images"),
    AR_CURVES("ar_curves"),
    AR_ARROWS("ar_arrows"),
    AR_PUSH_PINS("ar_push_pins");

    override fun toString(): String = path
}
