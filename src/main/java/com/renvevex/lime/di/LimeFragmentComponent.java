/*
 * Fragment-level subcomponent obtained from AppComponent.limeFragmentComponent(): each listed
 * fragment or dialog hands itself to the matching inject method to have its @Inject fields set
 * from the parent graph, with @FragmentScope bindings held per component instance.
 */
package com.renvevex.lime.di;

import com.renvevex.lime.controllers.welcome.HLWelcomeFragment;
import com.renvevex.lime.fragments.PersonalContactCollectionFragment;
import com.renvevex.lime.fragments.SendIndirectInviteFragment;
import com.renvevex.lime.fragments.StandardPostCallFragment;
import com.renvevex.lime.fragments.more.MoreItemsFragment;
import com.renvevex.lime.fragments.smartpins.SmartPinsFragment;
import com.renvevex.lime.fragments.workbox.active.ActiveWorkboxListFragment;
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatFragment;
import com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients.WorkboxMessageRecipientsDialog;
import com.renvevex.lime.fragments.workbox.details.WorkboxDetailsFragment;
import com.renvevex.lime.fragments.workbox.history.HistoryWorkboxListFragment;
import com.renvevex.lime.fragments.workbox.media.WorkboxMediaFragment;
import com.renvevex.lime.fragments.workbox.select.SelectWorkboxFragment;
import com.renvevex.lime.fragments.workbox.settings.WorkboxSettingsFragment;
import com.renvevex.lime.fragments.workbox.workbox.WorkboxDisplayFragment;
import com.renvevex.lime.fragments.workbox.workbox.participants.WorkboxParticipantsFragment;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.InviteWorkboxParticipantFragment;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.external.InviteWorkboxExternalParticipantFragment;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.internal.InviteWorkboxInternalParticipantFragment;
import com.renvevex.lime.hlsdk.di.FragmentScope;

import dagger.Subcomponent;

import org.jetbrains.annotations.NotNull;

@FragmentScope
@Subcomponent
public interface LimeFragmentComponent {
    /**
     * Overloads are chosen by static type at compile time; a reference typed only as a supertype
     * has no matching overload and fails to compile, and a subclass passed in gets only the fields
     * of the listed class.
     */
    void inject(@NotNull HLWelcomeFragment hLWelcomeFragment);
    void inject(@NotNull PersonalContactCollectionFragment personalContactCollectionFragment);
    void inject(@NotNull SendIndirectInviteFragment sendIndirectInviteFragment);
    void inject(@NotNull StandardPostCallFragment standardPostCallFragment);
    void inject(@NotNull MoreItemsFragment moreItemsFragment);
    void inject(@NotNull SmartPinsFragment smartPinsFragment);
    void inject(@NotNull ActiveWorkboxListFragment activeWorkboxListFragment);
    void inject(@NotNull WorkboxChatFragment workboxChatFragment);
    void inject(@NotNull WorkboxMessageRecipientsDialog workboxMessageRecipientsDialog);
    void inject(@NotNull WorkboxDetailsFragment workboxDetailsFragment);
    void inject(@NotNull HistoryWorkboxListFragment historyWorkboxListFragment);
    void inject(@NotNull WorkboxMediaFragment workboxMediaFragment);
    void inject(@NotNull SelectWorkboxFragment selectWorkboxFragment);
    void inject(@NotNull WorkboxSettingsFragment workboxSettingsFragment);
    void inject(@NotNull WorkboxDisplayFragment workboxDisplayFragment);
    void inject(@NotNull WorkboxParticipantsFragment workboxParticipantsFragment);
    void inject(@NotNull InviteWorkboxParticipantFragment inviteWorkboxParticipantFragment);
    void inject(@NotNull InviteWorkboxExternalParticipantFragment inviteWorkboxExternalParticipantFragment);
    void inject(@NotNull InviteWorkboxInternalParticipantFragment inviteWorkboxInternalParticipantFragment);
    /**
     * create takes no arguments, so nothing specific to one fragment can be bound; every
     * dependency must resolve from the parent AppComponent, since this subcomponent declares no
     * modules.
     */
    @Subcomponent.Factory
    interface Factory {
        @NotNull
        LimeFragmentComponent create();
    }
}
