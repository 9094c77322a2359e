/*
 * Version 1 parameters keep helper, receiver, pen-only and frozen values in real fields. An
 * instance is built either empty or from a decoded map keyed "helper", "receiver", "pen_only" and
 * "frozen".
 */
package com.renvevex.libballyhooj.gss.models.state

// v1
open class ParamsSchema1: ParamsBase {
    override var helperId: String? = null
    fun assignHelperId(helperId: String?) {
        this.helperId = helperId
    }
    fun peekHelperId() : String? {
        return helperId
    }

    override var receiverId: String? = null
    fun assignReceiverId(receiverId: String?) {
        this.receiverId = receiverId
    }
    fun peekReceiverId() : String? {
        return receiverId
    }

    // Stored apart from penOnly so subclasses may override what penOnly reports
    private var penOnlyValue: Boolean = false
    override var penOnly: Boolean
        get() = penOnlyValue
        set(value) {
            penOnlyValue = value
        }
    fun assignPenOnly(penOnly: Boolean) {
        this.penOnly = penOnly
    }
    /**
     * Reads the backing field directly, so it returns the stored value even when a subclass
     * getter, such as ParamsSchema3's, reports penOnly as false.
     */
    fun penOnlyFlag(): Boolean {
        return penOnlyValue
    }
    override var frozen: Boolean = false
    fun assignFrozen(frozen: Boolean) {
        this.frozen = frozen
    }
    fun isFrozenFlag(): Boolean {
        return frozen
    }

    constructor() : super()

    constructor(params: Map<String, Any>) : super() {
        // A missing key gives an empty string, while a key mapped to null gives null.
        helperId = if (params.containsKey("helper")) {
            params["helper"] as String?
        } else ""
        receiverId = if (params.containsKey("receiver")) {
            params["receiver"] as String?
        } else ""
        // The && skips the cast when the key is absent, and a present non-Boolean value makes the
        // cast throw.
        penOnly = params.containsKey("pen_only") && params["pen_only"] as Boolean
        frozen = params.containsKey("frozen") && params["frozen"] as Boolean
    }
}
