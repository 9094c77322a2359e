/*
 * Version 13 adds shareMode, read from the "photo_mode" entry through ShareMode.fromTitle; a
 * missing entry passes null to fromTitle.
 */
package com.renvevex.libballyhooj.gss.models.state

open class ParamsSchema13: ParamsSchema8 {
    override var shareMode: ShareMode? = null

    constructor(params: Map<String, Any>) : super(params) {
        val mode = params["photo_mode"]
        shareMode = ShareMode.fromTitle(mode?.toString())
    }

    override fun toString(): String {
        return super.toString() + " \n Photo mode type \n " + shareMode
    }
}
