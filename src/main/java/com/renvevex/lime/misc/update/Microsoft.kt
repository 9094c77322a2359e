/*
 * Gson-mapped version entry for the hololens platform in the version file.
 */
package com.renvevex.lime.misc.update

data class Microsoft(
    val hololens: VersionDetail
)
