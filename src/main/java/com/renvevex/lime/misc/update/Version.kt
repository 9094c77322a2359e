/*
 * Root object that Gson parses the cached version file into.
 */
package com.renvevex.lime.misc.update

data class Version(
    val android: Android,
    val microsoft: Microsoft
)
