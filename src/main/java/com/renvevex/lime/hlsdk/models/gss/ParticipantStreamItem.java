package com.renvevex.lime.hlsdk.models.gss;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable;

/**
 * Pairs a participant with a stream id and a rendered view. Either side may be absent, depending
 * on which constructor made the item.
 */
public class ParticipantStreamItem extends AbstractNamedAvatarIdentifiable {

    public StateParticipant participant;


    public String streamId;

    /**
     * With no participant, this and the avatar, name and initials getters all return "". Items
     * from the view-only constructor always behave this way.
     */
    public String getParticipantId() {
        if (participant != null) {
            return participant.getParticipantId();
        } else {
            return "";
        }
    }


    public View streamView;

    public View getStreamView() {
        return streamView;
    }

    /**
     * Active only when the participant's current stream id equals the bound one and a view exists.
     * If the participant's stream id changes, an older item reports inactive.
     */
    public boolean isStreamActive() {
        return participant != null
                && TextUtils.equals(participant.getOpenTokStreamId(), streamId)
                && streamView != null;
    }

    @Override
    public String getAvatarColor() {
        if (participant != null) {
            return participant.getAvatarColor();
        } else {
            return "";
        }
    }

    @Override
    public String getAvatarUrl() {
        if (participant != null) {
            return participant.getAvatarUrl();
        } else {
            return "";
        }
    }

    @Override
    public String getName() {
        if (participant != null) {
            return participant.getName();
        } else {
            return "";
        }
    }

    @Override
    public String getUserInitials() {
        if (participant != null) {
            return participant.getUserInitials();
        } else {
            return "";
        }
    }

    /**
     * Pass-through to name
     */
    @Override
    public String getUsername() {
        return getName();
    }

    /**
     * participant must be non-null, since it is dereferenced in the super call. streamId stays
     * null when the participant has no stream id.
     */
    public ParticipantStreamItem(StateParticipant participant) {
        super(participant.getParticipantId(), participant.getName());
        this.participant = participant;

        if (participant.getOpenTokStreamId() != null) {
            streamId = participant.getOpenTokStreamId();
        }
    }

    /**
     * View-only item: with no participant, every participant-based getter returns "".
     */
    public ParticipantStreamItem(View streamView, String streamId) {
        this.streamView = streamView;
        this.streamId = streamId;
    }

    @NonNull
    @Override
    public String toString() {
        // The "NULL" placeholders keep the dump readable when there is no participant.
        String participantName = "NULL";
        String mirrorX = "NULL";
        String mirrorY = "NULL";
        if(participant != null) {
            participantName = participant.getName();
            mirrorX = String.valueOf(participant.isMirrorX());
            mirrorY = String.valueOf(participant.isMirrorY());
        }

        StringBuilder sb = new StringBuilder("andrsdk-393 " + this.getClass().getName() + '@' + Integer.toHexString(hashCode()));
        sb.append("\nparticipantName: " + participantName);
        sb.append("\nmirrorX: " + mirrorX);
        sb.append("\nmirrorY: " + mirrorY);
        sb.append("\nstreamId: " + streamId);
        sb.append("\nstreamView: " + streamView);

        return sb.toString();
    }
}
