package com.renvevex.libballyhooj.gss.models.state

import java.util.Locale

/**
 * All schemas from 5 on should have a single "observers" key
 * to indicate who among participants is the Observer. A null or empty list thereof
 * indicates no Observers
 */

open class ParamsSchema5
constructor(params: Map<String, Any>) : ParamsSchema4(params) {


    private var observerId: String? = null

    // A missing observer is reported as "" rather than null.
    override fun getObserverId() = observerId ?: ""
    override fun setObserverId(value: String) {
        this.observerId = value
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
            append(String.format(Locale.US, "Photo Mode \t%s\n", getUsePhotoMode()))
            append(String.format(Locale.US, "Helper \t%s\n", getHelperId()))
            append(String.format(Locale.US, "Receiver \t%s\n", getReceiverId()))
            append(String.format(Locale.US, "Observer \t%s\n", getObserverId()))
            append(String.format(Locale.US, "Frozen \t%s\n", getFrozen()))
            append(String.format(Locale.US, "Photo State \t%s\n", getUsePhotoState()))
        }
            }
}
