package com.renvevex.libballyhooj.gss.models

/**
 * A telestration drawn in z order: higher zIndex is drawn on top.
 */
interface ZIndexHolder {
    var zIndex: Int
}
