package com.renvevex.lime.hlsdk.client

/**
 * Represents the call.
 */
class HLCall {
    /**
     * Represents Session Id
     */
    val sessionId : String?
    /**
     * Represents Session Token
     */
    val sessionToken : String?
    /**
     * Represents user token
     */
    val userToken : String?
    /**
     * Represents GSS url
     */
    val gssUrl : String?
    /**
     * Represents Local user avatar url
     */
    val localUserAvatarUrl : String?
    /**
     * Represents Local user's display name
     */
    val localUserDisplayName : String?
    /**
     * Represents Api Key
     */
    val torvatorAPIKey : String?
    /**
     * Represents request id.
     */
    val requestId: String

    /**
     * If true then Video will automatically enabled when user will join the call
     */
    val autoEnableCamera: Boolean
    /**
     * If true then Microphone will automatically enabled when user will join the call
     */
    val autoEnableMicrophone: Boolean
    /**
     * If true then Audio Plus will automatically enabled when user will join the call
     */
    val autoEnableAudioPlusMode: Boolean
    /**
     * If true then minimized call view will be shown when call is started.
     */
    val startInMiniView: Boolean

    /**
     * Initialize HLCall.
     *
     * This constructor is not to be used directly.
     */
    @Deprecated(message = "use HLCall.Builder class")
    constructor(sessionId: String?, sessionToken: String?, userToken: String?, gssUrl: String?,
                torvatorAPIKey: String?, localUserDisplayName: String?, localUserAvatarUrl: String?,
                autoEnableCamera: Boolean, autoEnableMicrophone: Boolean) {
        // All nine values are stored exactly as passed, nulls included. The properties this
        // overload has no parameter for are fixed below so that every val is assigned.
        this.sessionId = sessionId
        this.sessionToken = sessionToken
        this.userToken = userToken
        this.gssUrl = gssUrl
        this.localUserAvatarUrl = localUserAvatarUrl
        this.localUserDisplayName = localUserDisplayName
        this.torvatorAPIKey = torvatorAPIKey
        this.autoEnableCamera = autoEnableCamera
        this.autoEnableMicrophone = autoEnableMicrophone
        // requestId is never a parameter: every constructor, including the builder one, assigns it
        // the same literal.
        this.requestId = ""
        // Callers of this overload always get Audio Plus and the mini view turned off.
        this.autoEnableAudioPlusMode = false
        this.startInMiniView = false
    }

    /**
     * Initialize HLCall.
     *
     * This constructor is not to be used directly.
     */
    @Deprecated(message = "use HLCall.Builder class")
    constructor(sessionId: String?, sessionToken: String?, userToken: String?, gssUrl: String?,
                torvatorAPIKey: String?, localUserDisplayName: String?, localUserAvatarUrl: String?,
                autoEnableCamera: Boolean, autoEnableMicrophone: Boolean, autoEnableAudioPlusMode : Boolean) {
        this.sessionId = sessionId
        this.sessionToken = sessionToken
        this.userToken = userToken
        this.gssUrl = gssUrl
        this.localUserAvatarUrl = localUserAvatarUrl
        this.localUserDisplayName = localUserDisplayName
        this.torvatorAPIKey = torvatorAPIKey
        this.autoEnableCamera = autoEnableCamera
        this.autoEnableMicrophone = autoEnableMicrophone
        this.requestId  =""
        this.autoEnableAudioPlusMode = autoEnableAudioPlusMode
        this.startInMiniView = false
    }

    /**
     * Initialize HLCall.
     *
     * This constructor is not to be used directly.
     */
    @Deprecated(message = "use HLCall.Builder class")
    constructor(sessionId: String?, sessionToken: String?, userToken: String?, gssUrl: String?,
                torvatorAPIKey: String?, localUserDisplayName: String?, localUserAvatarUrl: String?,
                autoEnableCamera: Boolean, autoEnableMicrophone: Boolean, autoEnableAudioPlusMode : Boolean,
                startInMiniView : Boolean) {
        this.sessionId = sessionId
        this.sessionToken = sessionToken
        this.userToken = userToken
        this.gssUrl = gssUrl
        this.localUserAvatarUrl = localUserAvatarUrl
        this.localUserDisplayName = localUserDisplayName
        this.torvatorAPIKey = torvatorAPIKey
        this.autoEnableCamera = autoEnableCamera
        this.autoEnableMicrophone = autoEnableMicrophone
        this.requestId  =""
        this.autoEnableAudioPlusMode = autoEnableAudioPlusMode
        this.startInMiniView = startInMiniView
    }

    /**
     * Only reached through Builder.build(). The builder's current values are copied into vals, so
     * later setter calls on the same builder do not change an HLCall already built.
     */
    private constructor(buidler : Builder) {
        this.sessionId = buidler.sessionId
        this.sessionToken = buidler.sessionToken
        this.userToken = buidler.userToken
        this.gssUrl = buidler.gssUrl
        this.localUserDisplayName = buidler.localUserDisplayName
        this.localUserAvatarUrl = buidler.localUserAvatarUrl
        this.torvatorAPIKey = buidler.torvatorAPIKey
        // requestId has no builder field, so it cannot be set through the builder either.
        this.requestId = ""
        this.autoEnableCamera = buidler.autoEnableCamera
        this.autoEnableMicrophone = buidler.autoEnableMicrophone
        this.autoEnableAudioPlusMode = buidler.autoEnableAudioPlusMode
        this.startInMiniView = buidler.startInMiniView
    }

    /**
     * Nothing is validated here. Unset string fields stay null, except localUserAvatarUrl, and
     * every flag defaults to false.
     */
    class Builder {
        /**
         * sessionId is internal, so outside this module it can only be set through sessionId(...).
         * The other fields are public vars and can also be assigned directly.
         */
        internal var sessionId: String? = null
        var sessionToken: String? = null
        var userToken: String? = null
        var gssUrl: String? = null
        var localUserDisplayName: String? = null
        /**
         * Non-null with an empty default, and its setter takes a non-null String. An HLCall from
         * the builder therefore never has a null avatar url, unlike the deprecated constructors.
         */
        var localUserAvatarUrl : String = ""
        var torvatorAPIKey: String? = null
        var autoEnableCamera: Boolean = false
        var autoEnableMicrophone: Boolean = false
        var autoEnableAudioPlusMode: Boolean = false
        var startInMiniView: Boolean = false

        /**
         * @param sessionId id of the video session
         */
        fun sessionId(sessionId: String?) : Builder {
            // Each setter overwrites the previous value and returns this so calls can be chained.
            this.sessionId = sessionId
            return this
        }

        /**
         * @param sessionToken token of the video session
         */
        fun sessionToken(sessionToken: String?) : Builder {
            this.sessionToken = sessionToken
            return this
        }

        fun userToken(userToken: String?) : Builder {
            this.userToken = userToken
            return this
        }

        fun gssUrl(gssUrl: String?) : Builder {
            this.gssUrl = gssUrl
            return this
        }

        /**
         * @param localUserDisplayName The name which will be shown to remote user
         */
        fun localUserDisplayName(localUserDisplayName: String?) : Builder {
            this.localUserDisplayName = localUserDisplayName
            return this
        }

        fun localUserAvatarUrl(localUserAvatarUrl: String) : Builder {
            this.localUserAvatarUrl = localUserAvatarUrl
            return this
        }

        fun torvatorAPIKey(torvatorAPIKey : String?) : Builder {
            this.torvatorAPIKey = torvatorAPIKey
            return this
        }

        /**
         * @param autoEnableCamera If true then video will automatically enabled when user will join the call
         * otherwise user has to enable video manually.
         */
        fun autoEnableCamera(autoEnableCamera: Boolean) : Builder {
            this.autoEnableCamera = autoEnableCamera
            return this
        }

        /**
         * @param autoEnableMicrophone If true then Microphone will automatically enabled when user will join the call
         */
        fun autoEnableMicrophone(autoEnableMicrophone: Boolean) : Builder {
            this.autoEnableMicrophone = autoEnableMicrophone
            return this
        }

        /**
         * @param autoEnableAudioPlusMode If true then Audio Plus will automatically enabled when user will join the call
         */
        fun autoEnableAudioPlusMode(autoEnableAudioPlusMode: Boolean) : Builder {
            this.autoEnableAudioPlusMode = autoEnableAudioPlusMode
            return this
        }

        /**
         * If true then minimized call view will be shown when call is started.
         */
        fun startInMiniView(startInMiniView: Boolean) : Builder {
            this.startInMiniView = startInMiniView
            return this
        }

        /**
         * May be called repeatedly. Each call returns a new HLCall built from the values at that
         * moment.
         */
        fun build() : HLCall {
            return HLCall(this)
        }
    }
}
