package com.renvevex.libballyhooj.gss.models.state

/**
 * The session's call quality ("call_quality" in the state): the status number the server keeps and
 * the participant who last changed it.
 */
data class HLCallQuality(val statusValue: Int, val updatedBy: String) {

    /** Call profiles by the number the state carries; unknown numbers give UNKNOWN. */
    enum class Status(val value: Int) {
        UNKNOWN(-1),
        AUDIO_PLUS(0),
        R480P(1),
        R720P(2);

        companion object {
            @JvmStatic
            fun fromInt(value: Int): Status = values().firstOrNull { it.value == value } ?: UNKNOWN

            /** The profiles a user can pick from the call-quality menu: every one but UNKNOWN. */
            @JvmStatic
            val selectableValues: Array<Status>
                get() = values().filter { it != UNKNOWN }.toTypedArray()
        }
    }

    val status: Status
        get() = Status.fromInt(statusValue)
}
