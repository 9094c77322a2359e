/*
 * Adds AR and telestration session settings to the schema-5 parameters, read from the same map
 * after the parent constructors have read their keys. Each field has a fallback: missing or null
 * metadata becomes PhotoArMetaData(null), and a null tracking status becomes PROCESSING. A missing
 * channel, status or mode key is passed to its fromString or fromInt converter as empty text or 0.
 */
package com.renvevex.libballyhooj.gss.models.state

import com.renvevex.libballyhooj.gss.models.ARChannel
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode
import java.util.Locale

open class ParamsSchema8
constructor(params: Map<String, Any>) : ParamsSchema5(params) {

    override var photoArMetaData : PhotoArMetaData? = PhotoArMetaData(null)
        set(photoArMetaData) {
        field = photoArMetaData ?: PhotoArMetaData(null)
    }
    override var sessionArChannel: ARChannel = ARChannel.fromString("")
    override var sessionArTrackingStatus: SessionArTrackingStatus? = SessionArTrackingStatus.PROCESSING
        set(sessionArTrackingStatus) {
        field = sessionArTrackingStatus ?: SessionArTrackingStatus.PROCESSING
    }
    override var sessionTelestrationMode: SessionTelestrationMode = SessionTelestrationMode.TWO_D

    init {

        // The nullable cast accepts a missing or null entry, but any non-map value throws.
        photoArMetaData = (params["photo_ar_meta_data"] as Map<String, Any>?)?.let {
            PhotoArMetaData(it)
        } ?: PhotoArMetaData(null)

        // A present but null value is passed on as null, unlike a missing key.
        sessionArChannel = ARChannel.fromString(
            if (params.containsKey("session_ar_channel")) params["session_ar_channel"] as String? else ""
        )

        // A present key must hold a non-null Int; a null value fails the cast and throws, as it
        // does for the telestration mode below.
        sessionArTrackingStatus = SessionArTrackingStatus.fromInt(
                if (params.containsKey("session_ar_tracking_status")) params["session_ar_tracking_status"] as Int else 0
        )

        sessionTelestrationMode = SessionTelestrationMode.fromInt(
            if (params.containsKey("session_telestration_mode")) params["session_telestration_mode"] as Int else 0
        )
    }

    // Writes the same lines as ParamsSchema5.toString, after the AR lines, without calling super,
    // so a field added there must be added here too.
    override fun toString(): String {
        return buildString {
            append(">>>>>>> Params ${this@ParamsSchema8.javaClass.simpleName}\n")
            append(String.format(Locale.US, "sessionArChannel \t%s\n", sessionArChannel))
            append(String.format(Locale.US, "photoArMetaData \t%s\n", photoArMetaData))
            append(String.format(Locale.US, "sessionArTrackingStatus \t%s\n", sessionArTrackingStatus))
            append(String.format(Locale.US, "sessionTelestrationMode \t%s\n", sessionTelestrationMode))
            append(String.format(Locale.US, "Photo Mode \t%s\n", usePhotoMode))
            append(String.format(Locale.US, "Helper \t%s\n", helperId))
            append(String.format(Locale.US, "Receiver \t%s\n", receiverId))
            append(String.format(Locale.US, "Observer \t%s\n", observerId))
            append(String.format(Locale.US, "Frozen \t%s\n", frozen))
            append(String.format(Locale.US, "Photo State \t%s\n", usePhotoState))
        }
    }
}
