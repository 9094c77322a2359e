/*
 * Builds typed GSS session state objects from decoded JSON maps and picks the schema class by the
 * map's version number. getStateFromMap first parses the parts every version has (participants,
 * feature lists, telestration and role) through GssSessionStateDeserializer. It then adds the
 * sections that each later version introduces. getStateParticipantFromMap turns one participant
 * map into a StateParticipant, and the deserializer calls it back for every participant. Callers
 * reach the shared instance through getInstance or INSTANCE, and the class declares no instance
 * fields.
 */
package com.renvevex.libballyhooj.gss.models.state;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.gss.models.CameraType;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.libballyhooj.gss.models.Telestration;

import java.util.List;
import java.util.Map;

import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;

public final class GssSessionStateFactory {

    /**
     * The shared instance that getInstance returns and the deserializer uses for participant
     * parsing.
     */
    public static final GssSessionStateFactory INSTANCE = new GssSessionStateFactory();

    // Used when the state carries no "max_participant_number"
    private static final int GSS_MAX_PARTICIPANTS = 3;

    public static GssSessionStateFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a version 1 state built with its no-argument constructor, without reading any map.
     */
    public GssSessionState getDummyState() {
        return new GssSessionStateSchema1();
    }

    /**
     * Parses participant lists that arrive as arrays rather than id-keyed maps.
     */
    public Map<String, StateParticipant> getParticipantMap(final Object[] arr) {
        return GssSessionStateDeserializer.parseParticipantArray(arr);
    }

    /**
     * version must be present as an Integer, because it is unboxed directly. parseRole runs before
     * the switch, so an unknown version is rejected there first, with the same
     * IllegalStateException message as the default branch.
     */
    public GssSessionState getStateFromMap(@NonNull Map<String, Object> jsonObject) {
        final int version = (int) jsonObject.get("version");
        // A null participants map gives an empty participant map.
        final Map<String, StateParticipant> participants =
                GssSessionStateDeserializer.parseParticipants(
                        (Map<String, Map<String, Object>>) jsonObject.get("participants"));

        // An absent features array becomes an empty list. Every element is converted with
        // toString, so a numeric entry such as 5 becomes "5".
        final List<String> features =
                Optional.ofNullable((Object[]) jsonObject.get("features"))
                        .map(RefStreams::of)
                        .orElse(RefStreams.<Object>empty())
                        .map(Object::toString)
                        .collect(Collectors.toList());
        // disabled_features follows the same rules as features.
        final List<String> disabledFeatures =
                Optional.ofNullable((Object[]) jsonObject.get("disabled_features"))
                        .map(RefStreams::of)
                        .orElse(RefStreams.<Object>empty())
                        .map(Object::toString)
                        .collect(Collectors.toList());
        // Telestration and role are parsed for every version before the switch, so every schema
        // class receives them.
        final Telestration telestration =
                GssSessionStateDeserializer.parseTelestration(
                        (Map<String, Object>) jsonObject.get("telestration"));
        final Role role =
                GssSessionStateDeserializer.parseRole(
                        version, (Map<String, Object>) jsonObject.get("role"));
        // Each version adds to the previous one's arguments: 6 adds doc_sharing, 9
        // max_participant_number, 10 call_quality, 12 screen_sharing, 13 last_shared_video, 16 the
        // role's flashlight and zoom values, and 17 live_captions_language.
        switch (version) {
            case 1: {
                return new GssSessionStateSchema1(participants, role, telestration, features, disabledFeatures);
            }
            case 2: {
                return new GssSessionStateSchema2(participants, role, telestration, features, disabledFeatures);
            }
            case 3: {
                return new GssSessionStateSchema3(participants, role, telestration, features, disabledFeatures);
            }
            case 4: {
                return new GssSessionStateSchema4(participants, role, telestration, features, disabledFeatures);
            }
            case 5: {
                return new GssSessionStateSchema5(participants, role, telestration, features, disabledFeatures);
            }
            // From here on doc_sharing is parsed with the current version, which parseDocSharing
            // accepts for 6 through 17.
            case 6: {
                return new GssSessionStateSchema6(
                        GssSessionStateDeserializer.parseDocSharing(version,
                                (Map<String, Object>) jsonObject.get("doc_sharing")),
                        participants, role, telestration, features, disabledFeatures);
            }
            case 7: {
                return new GssSessionStateSchema7(
                        GssSessionStateDeserializer.parseDocSharing(version,
                                (Map<String, Object>) jsonObject.get("doc_sharing")),
                        participants, role, telestration, features, disabledFeatures);
            }
            case 8: {
                return new GssSessionStateSchema8(
                        GssSessionStateDeserializer.parseDocSharing(version,
                                (Map<String, Object>) jsonObject.get("doc_sharing")),
                        participants, role, telestration, features, disabledFeatures);
            }
            // A missing max_participant_number falls back to GSS_MAX_PARTICIPANTS, which is 3, and
            // a non-Integer value throws ClassCastException.
            case 9: {
                return new GssSessionStateSchema9(
                        GssSessionStateDeserializer.parseDocSharing(version,
                                (Map<String, Object>) jsonObject.get("doc_sharing")),
                        participants, role, telestration, features, disabledFeatures,
                        Optional.ofNullable(jsonObject.get(
                                "max_participant_number")).map(Integer.class::cast).orElse(GSS_MAX_PARTICIPANTS));
            }
            case 10: {
                return new GssSessionStateSchema10(
                        GssSessionStateDeserializer.parseDocSharing(version,
                                (Map<String, Object>) jsonObject.get("doc_sharing")),
                        participants, role, telestration, features, disabledFeatures,
                        Optional.ofNullable(jsonObject.get(
                                "max_participant_number")).map(Integer.class::cast).orElse(GSS_MAX_PARTICIPANTS),
                        GssSessionStateDeserializer.parseCallQuality(
                                (Map<String, Object>) jsonObject.get("call_quality")));
            }
            // Version 11 passes the same arguments as version 10 to its own schema class.
            case 11: {
                return new GssSessionStateSchema11(
                        GssSessionStateDeserializer.parseDocSharing(version,
                                (Map<String, Object>) jsonObject.get("doc_sharing")),
                        participants, role, telestration, features, disabledFeatures,
                        Optional.ofNullable(jsonObject.get(
                                "max_participant_number")).map(Integer.class::cast).orElse(GSS_MAX_PARTICIPANTS),
                        GssSessionStateDeserializer.parseCallQuality(
                                (Map<String, Object>) jsonObject.get("call_quality")));
            }
            // Screen sharing is read from screen_sharing from version 12 on.
            case 12: {
                return new GssSessionStateSchema12(
                        GssSessionStateDeserializer.parseDocSharing(version,
                                (Map<String, Object>) jsonObject.get("doc_sharing")),
                        participants, role, telestration, features, disabledFeatures,
                        Optional.ofNullable(jsonObject.get(
                                "max_participant_number")).map(Integer.class::cast).orElse(GSS_MAX_PARTICIPANTS),
                        GssSessionStateDeserializer.parseCallQuality(
                                (Map<String, Object>) jsonObject.get("call_quality")),
                        GssSessionStateDeserializer.parseScreenSharing(
                                (Map<String, Object>) jsonObject.get("screen_sharing")));
            }
            case 13: {
                return new GssSessionStateSchema13(
                        GssSessionStateDeserializer.parseDocSharing(version,
                                (Map<String, Object>) jsonObject.get("doc_sharing")),
                        participants, role, telestration, features, disabledFeatures,
                        Optional.ofNullable(jsonObject.get(
                                "max_participant_number")).map(Integer.class::cast).orElse(GSS_MAX_PARTICIPANTS),
                        GssSessionStateDeserializer.parseCallQuality(
                                (Map<String, Object>) jsonObject.get("call_quality")),
                        GssSessionStateDeserializer.parseScreenSharing(
                                (Map<String, Object>) jsonObject.get("screen_sharing")),
                        GssSessionStateDeserializer.parseLastSharedVideo(
                                (Map<String, Object>) jsonObject.get("last_shared_video"))
                );
            }
            // Versions 14 and 15 are built with the same schema class and the same arguments.
            case 14:
            case 15: {
                return new GssSessionStateSchema14(
                        GssSessionStateDeserializer.parseDocSharing(version,
                                (Map<String, Object>) jsonObject.get("doc_sharing")),
                        participants, role, telestration, features, disabledFeatures,
                        Optional.ofNullable(jsonObject.get(
                                "max_participant_number")).map(Integer.class::cast).orElse(GSS_MAX_PARTICIPANTS),
                        GssSessionStateDeserializer.parseCallQuality(
                                (Map<String, Object>) jsonObject.get("call_quality")),
                        GssSessionStateDeserializer.parseScreenSharing(
                                (Map<String, Object>) jsonObject.get("screen_sharing")),
                        GssSessionStateDeserializer.parseLastSharedVideo(
                                (Map<String, Object>) jsonObject.get("last_shared_video"))
                );
            }
            // Flashlight and zoom values come from the role parsed above, not from separate
            // top-level keys.
            case 16: {
                return new GssSessionStateSchema16(
                        GssSessionStateDeserializer.parseDocSharing(version,
                                (Map<String, Object>) jsonObject.get("doc_sharing")),
                        participants, role, telestration, features, disabledFeatures,
                        Optional.ofNullable(jsonObject.get(
                                "max_participant_number")).map(Integer.class::cast).orElse(GSS_MAX_PARTICIPANTS),
                        GssSessionStateDeserializer.parseCallQuality(
                                (Map<String, Object>) jsonObject.get("call_quality")),
                        GssSessionStateDeserializer.parseScreenSharing(
                                (Map<String, Object>) jsonObject.get("screen_sharing")),
                        GssSessionStateDeserializer.parseLastSharedVideo(
                                (Map<String, Object>) jsonObject.get("last_shared_video")),
                        role.getFlashlightOn(),
                        role.getZoomingValue()
                );
            }
            // max_participant_number is cast directly here instead of through map, with the same
            // result: the value, or 3 when it is absent. live_captions_language stays null when
            // absent.
            case 17: {
                return new GssSessionStateSchema17(
                        GssSessionStateDeserializer.parseDocSharing(version,
                                (Map<String, Object>) jsonObject.get("doc_sharing")),
                        participants, role, telestration, features, disabledFeatures,
                        (Integer) Optional.ofNullable(jsonObject.get(
                                "max_participant_number")).orElse(GSS_MAX_PARTICIPANTS),
                        GssSessionStateDeserializer.parseCallQuality(
                                (Map<String, Object>) jsonObject.get("call_quality")),
                        GssSessionStateDeserializer.parseScreenSharing(
                                (Map<String, Object>) jsonObject.get("screen_sharing")),
                        GssSessionStateDeserializer.parseLastSharedVideo(
                                (Map<String, Object>) jsonObject.get("last_shared_video")),
                        role.getFlashlightOn(),
                        role.getZoomingValue(),
                        (String) jsonObject.get("live_captions_language")
                );
            }
            default: {
                throw new IllegalStateException("Unknown GSS schema version: " + version);
            }
        }
    }

    /**
     * Builds one participant from its map. Missing values fall back to defaults: strings to "",
     * booleans to false except camera_on which defaults to true, video_established_time and
     * video_effect to 0, join_at to 0.0, and video_profile to null. A value that is present but of
     * another type than its cast throws ClassCastException.
     */
    public StateParticipant getStateParticipantFromMap(final Map<String, Object> jsonObject) {
        final StateParticipant.Builder builder = new StateParticipant.Builder();
        // Every supported_schemas element must be an Integer, and a missing array gives an empty
        // list.
        final List<Integer> supportedSchemas =
                Optional.ofNullable((Object[]) jsonObject.get("supported_schemas"))
                        .map(RefStreams::of)
                        .orElse(RefStreams.<Object>empty())
                        .map(Integer.class::cast)
                        .collect(Collectors.toList());
        builder.setSupportedSchemas(supportedSchemas);

        // A missing view_window becomes {0, 0}. Otherwise the array keeps its decoded length, so
        // [0, 0.5, 1, 0.5] becomes four floats.
        final Object[] viewWindowObj = (Object[]) jsonObject.get("view_window");
        final float[] viewWindowArr = (viewWindowObj == null) ? new float[]{0f, 0f}
                : new float[viewWindowObj.length];
        if (viewWindowObj != null)
            for (int i = 0; i < viewWindowObj.length; i++) {
                viewWindowArr[i] = ((Number) viewWindowObj[i]).floatValue(); // Need to use Number here because can be Double or Integer
            }
        builder.setViewWindow(viewWindowArr);

        // camera_type is passed to CameraType.fromString unchanged, possibly as null. Each chained
        // setter below reads one key and applies its default, and ar_channel elements must be
        // strings.
        builder.setCameraType(CameraType.fromString((String) jsonObject.get("camera_type")));

        // "join_at" may decode as any Number and is read as a double. A
        // missing "id" leaves the participant id as "", which collides in maps keyed by id.
        builder.setSupportedArChannels(Optional.ofNullable((Object[]) jsonObject.get("ar_channel"))
                .map(RefStreams::of)
                .orElse(RefStreams.<Object>empty())
                .map(String.class::cast)
                .collect(Collectors.toList()))
                .setArCapable(Optional.ofNullable(jsonObject.get("ar_capable"))
                        .map(Boolean.class::cast)
                        .orElse(Boolean.FALSE))
                .setMicOn(Optional.ofNullable(jsonObject.get("mic_on"))
                        .map(Boolean.class::cast)
                        .orElse(Boolean.FALSE))
                .setCoHost(Optional.ofNullable(jsonObject.get("co_host"))
                        .map(Boolean.class::cast)
                        .orElse(Boolean.FALSE))
                .setJoinedAt(Optional.ofNullable(jsonObject.get("join_at"))
                        .map(Number.class::cast)
                        .map(Number::doubleValue)
                        .orElse(0.0))
                .setAvatarUrl(Optional.ofNullable(jsonObject.get("avatar_url"))
                        .map(String.class::cast)
                        .orElse(""))
                .setTitle(Optional.ofNullable(jsonObject.get("title"))
                        .map(String.class::cast)
                        .orElse(""))
                .setLocation(Optional.ofNullable(jsonObject.get("location"))
                        .map(String.class::cast)
                        .orElse(""))
                .setUserInitials(Optional.ofNullable(jsonObject.get("user_initials"))
                        .map(String.class::cast)
                        .orElse(""))
                .setAvatarColor(Optional.ofNullable(jsonObject.get("avatar_color"))
                        .map(String.class::cast)
                        .orElse(""))
                .setParticipantId(Optional.ofNullable(jsonObject.get("id"))
                        .map(String.class::cast)
                        .orElse(""))
                .setUserId(Optional.ofNullable(jsonObject.get("user_id"))
                        .map(String.class::cast)
                        .orElse(""))
                .setName(Optional.ofNullable(jsonObject.get("name"))
                        .map(String.class::cast)
                        .orElse(""))
                .setDeviceId(Optional.ofNullable(jsonObject.get("device_id"))
                        .map(String.class::cast)
                        .orElse(""))
                .setStatus(Optional.ofNullable(jsonObject.get("status"))
                        .map(String.class::cast)
                        .orElse(""))
                .setVideoProfile(Optional.ofNullable(jsonObject.get("video_profile"))
                        .map(Integer.class::cast)
                        .orElse(null))
                .setCameraOn(Optional.ofNullable(jsonObject.get("camera_on"))
                        .map(Boolean.class::cast)
                        .orElse(true))
                .setOpenTokStreamId(Optional.ofNullable(jsonObject.get("stream_id"))
                        .map(String.class::cast)
                        .orElse(""))
                .setMirrorX(Optional.ofNullable(jsonObject.get("mirror_x"))
                        .map(Boolean.class::cast)
                        .orElse(false))
                .setMirrorY(Optional.ofNullable(jsonObject.get("mirror_y"))
                        .map(Boolean.class::cast)
                        .orElse(false))
                .setVideoEstablishedTime(Optional.ofNullable(jsonObject.get("video_established_time"))
                        .map(Integer.class::cast)
                        .orElse(0))
                .setVideoEffect(Optional.ofNullable(jsonObject.get("video_effect"))
                        .map(Integer.class::cast)
                        .orElse(0))
                .setFlashlightAvailable(Optional.ofNullable(jsonObject.get("flashlight_available"))
                        .map(Boolean.class::cast)
                        .orElse(false))
                .setCaptionsEnabled(Optional.ofNullable(jsonObject.get("captions_enabled"))
                        .map(Boolean.class::cast)
                        .orElse(false));

        // zooming_capable is set only when the key is present, and otherwise the builder keeps its
        // own starting value.
        Map<String, Object> zoomingCapable = (Map<String, Object>) jsonObject.get("zooming_capable");
        if (zoomingCapable != null) {
            builder.setZoomingCapable(GssSessionStateDeserializer.parseZoomingCapable(zoomingCapable));
        }

        return builder.build();
    }
}
