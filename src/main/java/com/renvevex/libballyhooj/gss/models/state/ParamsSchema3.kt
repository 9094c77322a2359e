package com.renvevex.libballyhooj.gss.models.state

// v3
open class ParamsSchema3: ParamsSchema2 {
    // Always reported as off; a set value is still stored
    override var penOnly: Boolean
        get() = false
        set(value) {
            // penOnlyFlag() still returns the value stored here.
            super.penOnly = value
        }

    constructor() : super()

    constructor(params: Map<String, Any>) : super(params)
}
