package com.renvevex.libballyhooj.gss.models.state

import java.util.Locale

/**
 * All schemas from 5 on should have a single "observers" key
 * to indicate who among participants is the Observer. A null or empty list thereof
 * indicates no Observers
 */

open class ParamsSchema5
constructor(params: Map<String, Any>) : ParamsSchema4(params) {


    private var observer: String? = null

    // A missing observer is reported as "" rather than null.
    override var observerId: String
        get() = observer ?: ""
        set(value) {
        this.observer = value
    }

    init {
        (params.get("observers") as Array<Any>?)?.let {
            if(it.isNotEmpty()) {
                observerId = it[0].toString()
            }
        }
    }
            override fun toString(): String {
        return buildString {
            append(">>>>>>> Params ${this@ParamsSchema5.javaClass.simpleName}\n")
            append(String.format(Locale.US, "Photo Mode \t%s\n", usePhotoMode))
            append(String.format(Locale.US, "Helper \t%s\n", helperId))
            append(String.format(Locale.US, "Receiver \t%s\n", receiverId))
            append(String.format(Locale.US, "Observer \t%s\n", observerId))
            append(String.format(Locale.US, "Frozen \t%s\n", frozen))
            append(String.format(Locale.US, "Photo State \t%s\n", usePhotoState))
        }
            }
}
