/*
 * Declares a Dagger subcomponent scoped to GaldrChatScope and built from GaldrMessageModule. Its
 * factory binds the given SessionData into the graph, so that module's providers can receive it.
 * The subcomponent then injects a SessionChatFragment.
 */
package com.renvevex.lime.message.di;

import com.renvevex.lime.hlsdk.di.GaldrChatScope;
import com.renvevex.lime.message.SessionChatFragment;

import dagger.BindsInstance;
import dagger.Subcomponent;

import org.jetbrains.annotations.NotNull;

@GaldrChatScope
@Subcomponent(
    modules =
        GaldrMessageModule.class
)
public interface SessionMessageComponent {
  void inject(@NotNull SessionChatFragment fragment);

  @Subcomponent.Factory
  interface Factory {
    @NotNull
    SessionMessageComponent create(@BindsInstance @NotNull SessionData sessionData);
  }
}
