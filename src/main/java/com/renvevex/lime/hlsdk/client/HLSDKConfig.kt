package com.renvevex.lime.hlsdk.client

/**
 * A data holder class holding all configurations required for HLSDK to work.
 *
 * @param citronUrl Valid URL for citron server
 * @param fermataUrl Valid URL for fermata server
 * @param torvaTorApiKey Apps specific key for API authentication
 * @param antiphonyHost TCP host URL of antiphony server
 * @param antiphonyPort TCP port of antiphony server
 * @param antiphonyUseTls Whether to use `TLS` for socket connection or not
 */
data class HLSDKConfig(val citronUrl: String?, val fermataUrl: String?, val torvaTorApiKey: String?,
                       val antiphonyHost: String?, val antiphonyPort: Int, val antiphonyUseTls: Boolean) {
    /**
     * Inside with, toString() resolves to the StringBuilder, so this returns the built text rather
     * than recursing. Each field ends with a newline, and antiphonyUseTls is not listed.
     */
    override fun toString(): String {
        with(StringBuilder()) {
            appendLine("citronUrl: $citronUrl")
            appendLine("fermataUrl: $fermataUrl")
            appendLine("torvaTorApiKey: $torvaTorApiKey")
            appendLine("antiphonyHost: $antiphonyHost")
            appendLine("antiphonyPort: $antiphonyPort")
            return toString()
        }
    }
}
