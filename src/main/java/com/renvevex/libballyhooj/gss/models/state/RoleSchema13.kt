/*
 * Adds share mode by forwarding to params, which in cooperation mode replaces the params
 * RoleSchema8's constructor set with a ParamsSchema13.
 */
package com.renvevex.libballyhooj.gss.models.state

open class RoleSchema13 : RoleSchema8 {
    constructor(name: String, params: Map<String, Any>) : super(name, params) {

        if (this.roleMode == RoleBase.RoleMode.COOPERATION) {
            this.params = ParamsSchema13(params)
        }
    }

    override var shareMode: ShareMode?
        get() = params?.shareMode
        set(shareMode) {
        params?.shareMode = shareMode
    }
}
