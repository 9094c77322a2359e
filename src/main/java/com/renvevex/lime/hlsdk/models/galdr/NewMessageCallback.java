package com.renvevex.lime.hlsdk.models.galdr;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.client.models.SessionMessage;
import com.renvevex.libballyhooj.deferred.Callback;

/**
 * A callback that adds a successfully sent message to the chat manager.
 */
public class NewMessageCallback implements Callback<SessionMessage> {

    // region Member Variables  -----------------------------------------------------------------

    @NonNull private final GaldrSessionManager sessionManager;

    // endregion

    // region Constructors  ---------------------------------------------------------------------

    public NewMessageCallback(@NonNull GaldrSessionManager galdrSessionManager) {
        sessionManager = galdrSessionManager;
    }    // endregion

    // region Behaviors  ------------------------------------------------------------------------

    @NonNull
    @Override
    public SessionMessage cb(SessionMessage o) throws Exception {

        // The message is added to the chat and then returned unchanged, so later callbacks in the
        // chain still receive it.
        sessionManager.getChatManager().onNewMessageAddedToChat(o);

        return o;
    }

    // endregion
}
