/*
 * Builds a ParamsSchema8 payload in cooperation sessions, adding AR-related session state: photo
 * AR metadata, AR tracking status and the telestration mode. Each property forwards to params, and
 * writes are dropped when params is null.
 */
package com.renvevex.libballyhooj.gss.models.state

import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode

open class RoleSchema8: RoleSchema5 {

    constructor(name: String): super(name)

    constructor(name: String, params: Map<String, Any>): super(name) {
        if (roleMode == RoleMode.COOPERATION) {
            this.params = ParamsSchema8(params)
        }
    }

    override var photoArMetaData: PhotoArMetaData?
        get() = params?.photoArMetaData
        set(value) {
            params?.photoArMetaData = value
        }

    override var sessionArTrackingStatus: SessionArTrackingStatus?
        get() = params?.sessionArTrackingStatus
        set(value) {
            params?.sessionArTrackingStatus = value
        }

    /**
     * With no params the mode reads as TWO_D, while metadata and tracking status read as null.
     */
    override var sessionTelestrationMode: SessionTelestrationMode
        get() = params?.sessionTelestrationMode ?: SessionTelestrationMode.TWO_D
        set(value) {
            params?.sessionTelestrationMode = value
        }
}
