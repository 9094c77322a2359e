package com.renvevex.libballyhooj.gss.models.state

/**
 * What is being shared in a give-help-on-photo session. The title is the name sent with a role
 * change and kept in the role's params.
 */
enum class ShareMode(val title: String) {
    QuickKnowledge("quick_knowledge"),
    LibraryPhoto("library_photo"),
    CapturePhoto("capture_photo"),
    Whiteboard("whiteboard"),
    Document("document");

    companion object {
        /** Null for an unknown or missing title. */
        @JvmStatic
        fun fromTitle(title: String?): ShareMode? = values().firstOrNull { it.title == title }
    }
}
