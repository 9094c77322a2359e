/*
 * Logs a 16-float matrix at debug level under the given name, four consecutive entries per line;
 * an array shorter than 16 throws on indexing.
 */
package com.renvevex.lime.hlsdk.misc

import timber.log.Timber

object MatrixLogger {

    fun logMatrix(matrix: FloatArray, name: String) {
        Timber.d(
            "ANDRSDK-1153>>$name\n%s, %s, %s, %s\n%s, %s, %s, %s\n%s, %s, %s, %s\n%s, %s, %s, %s",
            matrix[0], matrix[1], matrix[2], matrix[3],
            matrix[4], matrix[5], matrix[6], matrix[7],
            matrix[8], matrix[9], matrix[10], matrix[11],
            matrix[12], matrix[13], matrix[14], matrix[15]
        )
    }

}
