package com.renvevex.lime.hlsdk.models.gss;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.gss.models.RoleType;
import com.renvevex.libballyhooj.gss.models.StateParticipant;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses which remote streams get audio and video. A window of list indexes,
 * startPosition..endPosition with both ends inclusive, limits video subscriptions.
 */
public class SubscriptionManager implements Refreshable {

    public final HLGssVideoManager gssVideoManager;

    /**
     * The defaults 0..3 cover four participants.
     */
    public int startPosition = 0; // inclusive
    public int endPosition = 3;   // inclusive

    public SubscriptionManager(HLGssVideoManager gssVideoManager) {
        this.gssVideoManager = gssVideoManager;
    }

    /**
     * Resets the window but does not use it. Every remote participant gets audio. Only the
     * receiver and helper get video, at 1280x720; all others have video unsubscribed.
     */
    public void subscribeAll() {
        startPosition = 0;
        endPosition = 3;

        for (StateParticipant participant : gssVideoManager.getRemoteParticipants()) {
            if (participant.getParticipantId().equals(gssVideoManager.getReceiverId()) ||
                    participant.getParticipantId().equals(gssVideoManager.getHelperId())) {
                gssVideoManager.subscribeToAudioStream(participant.getOpenTokStreamId());
                gssVideoManager.subscribeToVideoStream(participant);
                gssVideoManager.setPreferredResolutionForStream(participant.getOpenTokStreamId(), 1280, 720);
            } else {
                gssVideoManager.subscribeToAudioStream(participant.getOpenTokStreamId());
                gssVideoManager.unSubscribeFromVideoStream(participant.getOpenTokStreamId());
            }
        }
    }

    @Override
    public void refresh() {
        // Resets the window only; subscriptions are not changed here.
        startPosition = 0;
        endPosition = 3;
    }

    public void onStreamAdded(String streamName) {
        subscribeAudioForStream(streamName);
        subscribeVideoForStream(streamName);
    }

    public void onStreamUpdated(String streamName) {
        subscribeAudioForStream(streamName);
        subscribeVideoForStream(streamName);
    }

    /**
     * Only audio is touched. It is subscribed only if a remote participant still maps to this
     * stream id.
     */
    public void onStreamRemoved(String streamName) {
        subscribeAudioForStream(streamName);
    }

    public final boolean hasParticipantForStream(String streamId) {
        return findParticipantByStreamId(streamId) != null;
    }

    public final void subscribeAudioForStream(String streamId) {
        if (hasParticipantForStream(streamId)) {
            gssVideoManager.subscribeToAudioStream(streamId);
        }
    }

    /**
     * A stream with no matching participant is skipped by shouldSubscribeVideo. The resolution is
     * 320x240 with more than two participants in a FACE_TO_FACE role, otherwise 1280x720. Example:
     * three participants in FACE_TO_FACE get 320x240.
     */
    public final void subscribeVideoForStream(String streamId) {
        StateParticipant participant = findParticipantByStreamId(streamId);

        if (shouldSubscribeVideo(participant)) {
            gssVideoManager.subscribeToVideoStream(participant);
            if (gssVideoManager.getParticipants().size() > 2
                    && gssVideoManager.getLocalRoleType().getValue() == RoleType.FACE_TO_FACE) {
                gssVideoManager.setPreferredResolutionForStream(streamId, 320, 240);
            } else {
                gssVideoManager.setPreferredResolutionForStream(streamId, 1280, 720);
            }
        }
    }

    /**
     * The receiver and helper always get video. Others get it only when the local role is
     * FACE_TO_FACE and their index falls inside the window.
     */
    public final boolean shouldSubscribeVideo(StateParticipant participant) {
        if (participant == null) {
            return false;
        }

        if (isHelperOrReceiver(participant)) {
            return true;
        }

        if (gssVideoManager.getLocalRoleType().getValue() != RoleType.FACE_TO_FACE) {
            return false;
        }

        int positionOfParticipant = gssVideoManager.getIndexOfParticipant(participant);
        return isInRange(positionOfParticipant);
    }

    public final boolean isHelperOrReceiver(StateParticipant participant) {
        return participant.getParticipantId().equals(gssVideoManager.getReceiverId()) ||
                participant.getParticipantId().equals(gssVideoManager.getHelperId());
    }

    /**
     * The window is stored before building, so later stream events use the same window.
     */
    public List<ParticipantStreamItem> selectRange(int startPosition, int endPosition) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        return buildParticipantItems(gssVideoManager.getParticipants());
    }

    public final List<ParticipantStreamItem> buildParticipantItems(List<StateParticipant> participants)
            throws IndexOutOfBoundsException {
        // Throws when startPosition is past the last index. Example: start 4 with four
        // participants throws, and an empty list throws for any start. An endPosition beyond the
        // list size is fine.
        if (startPosition > participants.size() - 1) {
            throw new IndexOutOfBoundsException(String.format("not enough participants in the list\n" +
                    "startPosition: %s\n" +
                    "number of remote participants: %s", startPosition, participants.size()));
        }

        List<ParticipantStreamItem> participantItemsToRender = new ArrayList<>();

        // Every participant inside the window gets an item, even one without a view. Outside the
        // window, video is unsubscribed but audio is kept.
        for (int i = 0; i < participants.size(); i++) {
            //we want to subscribe to only x streams
            if (isInRange(i)) {
                ParticipantStreamItem rosterListItem = new ParticipantStreamItem(participants.get(i));

                ViewSource viewSource = findHLStream(rosterListItem.participant);
                if (viewSource != null) {
                    // The label equals the participant's stream id, because findHLStream matches
                    // on it.
                    rosterListItem.streamId = viewSource.getLabel();
                    rosterListItem.streamView = viewSource.getView();
                    //unmute remote streams if we are going to 1:many, many: 1:many or 1:many:many
                    gssVideoManager.subscribeToAudioStream(viewSource.getLabel());
                    gssVideoManager.subscribeToVideoStream(participants.get(i));
                    // Here the resolution depends only on the participant count, not on the local
                    // role as in subscribeVideoForStream.
                    if (participants.size() > 2) {
                        gssVideoManager.setPreferredResolutionForStream(viewSource.getLabel(), 320, 240);

                    } else {
                        gssVideoManager.setPreferredResolutionForStream(viewSource.getLabel(), 1280, 720);

                    }
                }
                participantItemsToRender.add(rosterListItem);
            } else {
                //mute remote streams if we are going to 1:many, many: 1:many or 1:many:many
                gssVideoManager.unSubscribeFromVideoStream(participants.get(i).getOpenTokStreamId());
            }
        }
        return participantItemsToRender;
    }

    public final boolean isInRange(int index) {
        // Example: with 0..3, the indexes 0, 1, 2 and 3 are in range.
        return index >= startPosition && index <= endPosition;
    }

    @Nullable
    public final ViewSource findHLStream(StateParticipant participant) {
        // A null or empty stream id returns null without scanning. The first matching label wins.
        if (!TextUtils.isEmpty(participant.getOpenTokStreamId())) {
            for (ViewSource viewSource : gssVideoManager.getHLStreams()) {
                if (viewSource.getLabel().equals(participant.getOpenTokStreamId())) {
                    return viewSource;
                }
            }
        }

        return null;
    }

    @Nullable
    public final StateParticipant findParticipantByStreamId(String streamId) {
        // Only remote participants are searched, so the local stream never matches.
        for (StateParticipant participant : gssVideoManager.getRemoteParticipants()) {
            if (participant.getOpenTokStreamId() != null && participant.getOpenTokStreamId().equals(streamId)) {
                return participant;
            }
        }
        return null;
    }
}
