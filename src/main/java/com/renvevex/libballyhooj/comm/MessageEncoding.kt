package com.renvevex.libballyhooj.comm

enum class MessageEncoding(
    val encoding: String,
    val charset: String
) {
    // The charset is spelled out here: an enum entry cannot read its own companion's constant.
    TEXT(
        "text",
        "UTF-8"
    ),

    DEFLATE(
        "deflate",
        "UTF-8"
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
