package com.renvevex.libballyhooj.comm

enum class MessageEncoding(
    val encoding: String,
    val charset: String
) {
    TEXT(
        "text",
        DEFAULT_CHARSET
    ),

    DEFLATE(
        "deflate",
        DEFAULT_CHARSET
    );

    companion object {

        /**
         * Both encodings use UTF-8.
         */
        const val DEFAULT_CHARSET = "UTF-8"
        private val DEFAULT_ENCODING = DEFLATE

        @JvmStatic
        fun getEncoding(value: String?): MessageEncoding {
            for (encoding in values()) {
                if (encoding.encoding.equals(value, ignoreCase = true)) {
                    return encoding
                }
            }
            return DEFAULT_ENCODING
        }
    }
}
