/*
 * Turns the decoded JSON maps of a GSS session state into model objects: document sharing, role,
 * screen sharing, participants, telestration shapes, zoom capability, last shared video and call
 * quality. Each parse method reads one sub-map by fixed keys and returns a new object, and no
 * state is kept between calls. The document-sharing and role parsers take the schema version and
 * throw IllegalStateException for versions they do not handle. parseTelestration hands each shape
 * entry to its own parser, passing the entry's map key as the shape id. Participant parsing goes
 * to GssSessionStateFactory, which calls back here for zoom capability. The shape parsers expect
 * coordinates as boxed Double values and narrow them to float.
 */
package com.renvevex.libballyhooj.gss.models.state;

import android.graphics.PointF;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.gss.models.ARArrow;
import com.renvevex.libballyhooj.gss.models.ARCurve;
import com.renvevex.libballyhooj.gss.models.ARPushPin;
import com.renvevex.libballyhooj.gss.models.Arrow;
import com.renvevex.libballyhooj.gss.models.Curve;
import com.renvevex.libballyhooj.gss.models.OverlayImage;
import com.renvevex.libballyhooj.gss.models.Pointer;
import com.renvevex.libballyhooj.gss.models.PushPin;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.libballyhooj.gss.models.Telestration;
import com.renvevex.libballyhooj.gss.models.ZoomingCapable;
import com.renvevex.libballyhooj.utils.Utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import java8.util.Optional;
import java8.util.function.Functions;
import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * Has no fields, and every parse method is static and independent of the others.
 */
final class GssSessionStateDeserializer {

    public GssSessionStateDeserializer() {
    }

    /**
     * Builds a DocSharing from the doc_sharing map. Versions 6 through 17 share one layout, and
     * the method logs and rejects any other version with IllegalStateException.
     */
    public static DocSharing parseDocSharing(int version, @NonNull Map<String, Object> jsonObject) {
        // All supported versions: 6 to 17
        switch (version) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                final String uuid = (String) jsonObject.get("uuid");
                // Mode starts as off and changes only for code 1 (navigation) or 2 (markup), so
                // any other integer keeps it off. The value must be present as an Integer, because
                // it is unboxed for the switch.
                DocSharingMode mode = DocSharingMode.DOC_SHARING_OFF;
                switch ((int) jsonObject.get("mode")) {
                    case 1:
                        mode = DocSharingMode.NAVIGATION_MODE;
                        break;
                    case 2:
                        mode = DocSharingMode.MARKUP_MODE;
                        break;
                }
                final String presenter = (String) jsonObject.get("presenter");
                // The page counters stay boxed, so a missing key gives null rather than 0.
                final Integer currentPage = (Integer) jsonObject.get("current_page");
                final Integer totalPages = (Integer) jsonObject.get("total_pages");

                // Pages are keyed by their numeric index, and Integer.parseInt throws
                // NumberFormatException for a non-numeric key. Example: {"3": {"resource_id": 42}}
                // stores "42" at index 3.
                final SparseArray<String> pages = new SparseArray<>();
                final Map<String, Object> pagesMap = (Map<String, Object>) jsonObject.get("pages");
                final Set<String> keySet = pagesMap.keySet();
                for (final String key : keySet) {
                    // String.valueOf turns a missing resource_id into the text "null" rather than
                    // a null entry.
                    pages.put(Integer.parseInt(key),
                            String.valueOf(((Map) pagesMap.get(key)).get("resource_id")));
                }

                // The showing map is passed on as decoded. Because the cast is unchecked, a wrong
                // value type only shows up when an entry is read as an Integer.
                final Map<String, Integer> showing = (Map<String, Integer>) jsonObject.get("showing");
                return new DocSharing(
                        uuid, mode, presenter, currentPage, totalPages, pages, showing);
            default:
                Timber.e("doc_sharing is not supported in this version!");
                throw new IllegalStateException("Doc Sharing not supported in this version!");
        }
    }

    /**
     * Picks the Role class by schema version: versions 1 to 4 each have their own class, 5 to 7
     * share RoleSchema5, 8 to 12 RoleSchema8, 13 to 15 RoleSchema13, and 16 to 17 RoleSchema16.
     * Every branch reads the same name and params keys, and only the class built differs.
     */
    public static Role parseRole(int version, @Nullable Map<String, Object> jsonObject) {
        switch (version) {
            case 1: {
                final String name = (String) jsonObject.get("name");
                final Map<String, Object> params = (Map<String, Object>) jsonObject.get("params");
                return new RoleSchema1(name, params);
            }
            case 2: {
                final String name = (String) jsonObject.get("name");
                final Map<String, Object> params = (Map<String, Object>) jsonObject.get("params");
                return new RoleSchema2(name, params);
            }
            case 3: {
                final String name = (String) jsonObject.get("name");
                final Map<String, Object> params = (Map<String, Object>) jsonObject.get("params");
                return new RoleSchema3(name, params);
            }
            case 4: {
                final String name = (String) jsonObject.get("name");
                final Map<String, Object> params = (Map<String, Object>) jsonObject.get("params");
                return new RoleSchema4(name, params);
            }
            case 5:
            case 6:
            case 7: {
                final String name = (String) jsonObject.get("name");
                final Map<String, Object> params = (Map<String, Object>) jsonObject.get("params");
                return new RoleSchema5(name, params);
            }
            case 8:
            case 9:
            case 10:
            case 11:
            case 12: {
                final String name = (String) jsonObject.get("name");
                final Map<String, Object> params = (Map<String, Object>) jsonObject.get("params");
                return new RoleSchema8(name, params);
            }
            case 13:
            case 14:
            case 15: {
                final String name = (String) jsonObject.get("name");
                final Map<String, Object> params = (Map<String, Object>) jsonObject.get("params");
                return new RoleSchema13(name, params);
            }
            case 16:
            case 17: {
                final String name = (String) jsonObject.get("name");
                final Map<String, Object> params = (Map<String, Object>) jsonObject.get("params");
                return new RoleSchema16(name, params);
            }
            // Versions outside 1 to 17 throw with the same message that the factory's own switch
            // uses.
            default: {
                throw new IllegalStateException("Unknown GSS schema version: " + version);
            }
        }
    }

    public static ScreenSharing parseScreenSharing(@NonNull Map<String, Object> jsonObject) {
        // A missing status counts as 0, which means not sharing, and a missing presenter becomes
        // the empty string.
        final int status = Optional.ofNullable(jsonObject.get("status"))
                .map(Integer.class::cast).orElse(0);
        final boolean isSharing = (status == 1); // 1: screen sharing active; any other value: inactive

        final String presenter = Optional.ofNullable(jsonObject.get("presenter"))
                .map(String.class::cast).orElse("");

        return new ScreenSharing(isSharing, presenter);
    }

    /**
     * Delegates to the factory singleton, which builds the participant with its builder.
     */
    public static StateParticipant parseParticipant(Map<String, Object> jsonParticipant) {
        return GssSessionStateFactory.getInstance().getStateParticipantFromMap(jsonParticipant);
    }

    /**
     * Turns each participant sub-map into a StateParticipant keyed by its participant id, ignoring
     * the outer map's own keys. A null input gives an empty map, and Collectors.toMap throws
     * IllegalStateException when two participants share an id.
     */
    public static Map<String, StateParticipant> parseParticipants(final Map<String, Map<String, Object>> jsonParticipants) {
        return Optional.ofNullable(jsonParticipants)
                .map(participantMaps -> StreamSupport.stream(participantMaps.values()))
                .orElse(RefStreams.empty())
                .map(GssSessionStateDeserializer::parseParticipant)
                .collect(Collectors.toMap(StateParticipant::getParticipantId, Functions.identity()));
    }

    /**
     * Each of the eight shape sections is optional and is skipped when its key is missing. In
     * every present section the entry key becomes the shape id, and the uuid becomes the
     * telestration id.
     */
    public static Telestration parseTelestration(final Map<String, Object> jsonTelestration) {
        final Telestration telestration = new Telestration();
        telestration.setId((String) jsonTelestration.get("uuid"));
        // The values of each section must themselves be maps, since they are handed to the
        // per-shape parsers unchanged.
        final Map<String, Map<String, Object>> pointers = (Map<String, Map<String, Object>>) jsonTelestration.get("pointers");
        if (pointers != null) {
            for (final Map.Entry<String, Map<String, Object>> pointerJson : pointers.entrySet()) {
                telestration.addPointer(GssSessionStateDeserializer.parsePointer(pointerJson.getKey(), pointerJson.getValue()));
            }
        }
        final Map<String, Map<String, Object>> arrows = (Map<String, Map<String, Object>>) jsonTelestration.get("arrows");
        if (arrows != null) {
            for (final Map.Entry<String, Map<String, Object>> arrowJson : arrows.entrySet()) {
                telestration.addArrow(GssSessionStateDeserializer.parseArrow(arrowJson.getKey(), arrowJson.getValue()));
            }
        }
        final Map<String, Map<String, Object>> curves = (Map<String, Map<String, Object>>) jsonTelestration.get("curves");
        if (curves != null) {
            for (final Map.Entry<String, Map<String, Object>> curveJson : curves.entrySet()) {
                telestration.addCurve(GssSessionStateDeserializer.parseCurve(curveJson.getKey(), curveJson.getValue()));
            }
        }
        final Map<String, Map<String, Object>> pushpins = (Map<String, Map<String, Object>>) jsonTelestration.get("push_pins");
        if (pushpins != null) {
            for (final Map.Entry<String, Map<String, Object>> pushpinJson : pushpins.entrySet()) {
                telestration.addPushPin(GssSessionStateDeserializer.parsePushPin(pushpinJson.getKey(), pushpinJson.getValue()));
            }
        }
        final Map<String, Map<String, Object>> overlayImages = (Map<String, Map<String, Object>>) jsonTelestration.get("overlay_images");
        if (overlayImages != null) {
            for (final Map.Entry<String, Map<String, Object>> overlayImageJson : overlayImages.entrySet()) {
                telestration.addOverlayImage(GssSessionStateDeserializer
                        .parseOverlayImage(overlayImageJson.getKey(), overlayImageJson.getValue()));
            }
        }
        final Map<String, Map<String, Object>> arCurves = (Map<String, Map<String, Object>>) jsonTelestration.get("ar_curves");
        if (arCurves != null) {
            for (final Map.Entry<String, Map<String, Object>> arCurveJson : arCurves.entrySet()) {
                telestration.addARCurve(GssSessionStateDeserializer.parseARCurve(arCurveJson.getKey(), arCurveJson.getValue()));
            }
        }

        final Map<String, Map<String, Object>> arArrows = (Map<String, Map<String, Object>>) jsonTelestration.get("ar_arrows");
        if (arArrows != null) {
            for (final Map.Entry<String, Map<String, Object>> arArrowJson : arArrows.entrySet()) {
                telestration.addARArrow(GssSessionStateDeserializer.parseARArrow(arArrowJson.getKey(), arArrowJson.getValue()));
            }
        }

        final Map<String, Map<String, Object>> arPushPins = (Map<String, Map<String, Object>>) jsonTelestration.get("ar_push_pins");
        if (arPushPins != null) {
            for (final Map.Entry<String, Map<String, Object>> arPushPinJson : arPushPins.entrySet()) {
                telestration.addARPushPin(GssSessionStateDeserializer.parseARPushPin(arPushPinJson.getKey(), arPushPinJson.getValue()));
            }
        }
        return telestration;
    }

    /**
     * available defaults to false. min, max and step default to 1 when absent or of an unsupported
     * type, so {"available": true, "max": 4} gives min 1, max 4 and step 1.
     */
    public static ZoomingCapable parseZoomingCapable(@NonNull Map<String, Object> jsonZoomingCapable) {
        boolean available = Optional.ofNullable(jsonZoomingCapable.get("available"))
                .map(Boolean.class::cast).orElse(false);
        float min = GssSessionStateDeserializer.toFloatOrDefault(jsonZoomingCapable.get("min"), 1f);
        float max = GssSessionStateDeserializer.toFloatOrDefault(jsonZoomingCapable.get("max"), 1f);
        float step = GssSessionStateDeserializer.toFloatOrDefault(jsonZoomingCapable.get("step"), 1f);

        return new ZoomingCapable(available, min, max, step);
    }

    /**
     * start and end are two-element arrays whose entries are unboxed as Double and narrowed to
     * float, so an Integer entry throws ClassCastException. zindex is cast to Integer.
     */
    public static Arrow parseArrow(final String id, final Map<String, Object> jsonArrow) {
        final Arrow arrow = new Arrow();
        arrow.setId(id);
        final Object[] startCoords = (Object[]) jsonArrow.get("start");
        final Object[] endCoords = (Object[]) jsonArrow.get("end");
        arrow.setStart(new PointF((float) (double) startCoords[0], (float) (double) startCoords[1]));
        arrow.setEnd(new PointF((float) (double) endCoords[0], (float) (double) endCoords[1]));
        arrow.setZIndex((Integer) jsonArrow.get("zindex"));
        arrow.setColor((String) jsonArrow.get("color"));
        arrow.setOwner((String) jsonArrow.get("owner"));
        return arrow;
    }

    /**
     * Each element of points is an [x, y] pair of Doubles, kept in order. For example, [[0.5,
     * 1.0], [2.0, 3.5]] gives the points (0.5, 1.0) and (2.0, 3.5), and an empty array gives an
     * empty list.
     */
    public static Curve parseCurve(final String id, final Map<String, Object> jsonCurve) {
        final Curve curve = new Curve();
        curve.setId(id);
        final Object[] coords = (Object[]) jsonCurve.get("points");
        final ArrayList<PointF> points = new ArrayList<>();
        for (final Object pointObj : coords) {
            final Object[] pointPair = (Object[]) pointObj;
            final Double x = (Double) pointPair[0];
            final Double y = (Double) pointPair[1];
            points.add(new PointF(x.floatValue(), y.floatValue()));
        }
        curve.setPoints(points);
        curve.setZIndex((Integer) jsonCurve.get("zindex"));
        curve.setColor((String) jsonCurve.get("color"));
        curve.setOwner((String) jsonCurve.get("owner"));
        return curve;
    }

    /**
     * Reads a single location pair, and unlike the arrow, curve and push pin parsers it sets no
     * z-index.
     */
    public static Pointer parsePointer(final String id, final Map<String, Object> jsonPointer) {
        final Pointer pointer = new Pointer();
        pointer.setId(id);
        final Object[] loc = (Object[]) jsonPointer.get("location");
        pointer.setLocation(new PointF((float) (double) loc[0], (float) (double) loc[1]));
        pointer.setColor((String) jsonPointer.get("color"));
        pointer.setOwner((String) jsonPointer.get("owner"));
        return pointer;
    }

    /**
     * The coordinate key here is position rather than location, and the pair follows the same
     * Double rule as the other shapes.
     */
    public static PushPin parsePushPin(final String id, final Map<String, Object> jsonPushPin) {
        final PushPin pushPin = new PushPin();
        pushPin.setId(id);
        final Object[] loc = (Object[]) jsonPushPin.get("position");
        pushPin.setPosition(new PointF((float) (double) loc[0], (float) (double) loc[1]));
        pushPin.setZIndex((Integer) jsonPushPin.get("zindex"));
        pushPin.setColor((String) jsonPushPin.get("color"));
        pushPin.setOwner((String) jsonPushPin.get("owner"));
        return pushPin;
    }

    /**
     * OverlayImage's own fromMap reads the fields. The id comes from the enclosing map key and is
     * set after construction.
     */
    public static OverlayImage parseOverlayImage(final String id, final Map<String, Object> jsonOverlayImage) {
        final OverlayImage overlayImage = OverlayImage.Companion.fromMap(jsonOverlayImage);
        overlayImage.setId(id);
        return overlayImage;
    }

    /**
     * Parses participants that arrive as an array rather than an id-keyed map. Each element must
     * be a Map, and the result is keyed by participant id as in parseParticipants.
     */
    public static Map<String, StateParticipant> parseParticipantArray(final Object[] arr) {
        return RefStreams.of(arr)
                .map(Map.class::cast)
                .<StateParticipant>map(GssSessionStateDeserializer::parseParticipant)
                .collect(Collectors.toMap(StateParticipant::getParticipantId, Functions.identity()));
    }

    /**
     * world_points is stored as the raw decoded array with no conversion. Only the correction
     * matrix is turned into floats, through Utils.
     */
    public static ARCurve parseARCurve(final String id, final Map<String, Object> jsonARCurve) {
        final ARCurve arCurve = new ARCurve();
        arCurve.setId(id);
        arCurve.setPoints((Object[]) jsonARCurve.get("world_points"));
        arCurve.setColor((String) jsonARCurve.get("color"));
        arCurve.setOwner((String) jsonARCurve.get("owner"));
        arCurve.setCorrectionMatrix(Utils.getFloatArrayFromObjectArray((Object[]) jsonARCurve.get("correction_matrix")));
        return arCurve;
    }

    /**
     * Surface vertices go through toPaddedFloatArray, so every three values gain a trailing 1. A
     * null or empty array gives an empty vertex array.
     */
    public static ARArrow parseARArrow(final String id, final Map<String, Object> jsonARArrow) {
        final ARArrow arArrow = new ARArrow();
        arArrow.setId(id);
        arArrow.setVertices(GssSessionStateDeserializer.toPaddedFloatArray(
                (Object[]) jsonARArrow.get("surface_vertices")));
        arArrow.setColor((String) jsonARArrow.get("color"));
        arArrow.setOwner((String) jsonARArrow.get("owner"));
        arArrow.setCorrectionMatrix(Utils.getFloatArrayFromObjectArray((Object[]) jsonARArrow.get("correction_matrix")));
        return arArrow;
    }

    /**
     * pose and the correction matrix are both converted from object arrays to floats by the same
     * Utils helper.
     */
    public static ARPushPin parseARPushPin(final String id, final Map<String, Object> jsonARPushPin) {
        final ARPushPin arPushPin = new ARPushPin();
        arPushPin.setId(id);
        arPushPin.setOwner((String) jsonARPushPin.get("owner"));
        arPushPin.setColor((String) jsonARPushPin.get("color"));
        arPushPin.setzIndex((Integer) jsonARPushPin.get("zindex"));
        arPushPin.setPose(Utils.getFloatArrayFromObjectArray((Object[]) jsonARPushPin.get("pose")));
        arPushPin.setCorrectionMatrix(Utils.getFloatArrayFromObjectArray((Object[]) jsonARPushPin.get("correction_matrix")));
        return arPushPin;
    }

    public static LastSharedVideo parseLastSharedVideo(final Map<String, Object> jsonLastSharedVideo) {
        // Optional only passes the value through here, so a missing helper or receiver stays null,
        // unlike the empty-string defaults used elsewhere in this class.
        final String helper = (String) Optional.ofNullable(
                jsonLastSharedVideo.get("helper"))
                .orElse(null);

        final String receiver = (String) Optional.ofNullable(
                jsonLastSharedVideo.get("receiver"))
                .orElse(null);

        return new LastSharedVideo(helper, receiver);
    }

    public static HLCallQuality parseCallQuality(final Map<String, Object> jsonCallQuality) {
        // A missing status defaults to 2, and a missing updated_by defaults to the empty string.
        int status = Optional.ofNullable(jsonCallQuality.get("status"))
                .map(Integer.class::cast)
                .orElse(2);

        String updatedBy = Optional.ofNullable(jsonCallQuality.get("updated_by"))
                .map(String.class::cast)
                .orElse("");

        return new HLCallQuality(status, updatedBy);
    }

    /**
     * Accepts the three boxed numeric types checked below and returns defaultValue for anything
     * else, including null or a Long. Example: Integer 3 gives 3f, and null gives defaultValue.
     */
    public static float toFloatOrDefault(Object num, float defaultValue) {
        if (num instanceof Double) {
            return (float) (double) num;
        } else if (num instanceof Integer) {
            return ((Integer) num).floatValue();
        } else if (num instanceof Float) {
            return (float) num;
        }

        return defaultValue;
    }

    /*
     * Pads the values in groups of three with a trailing 1, e.g. 12 values become 16.
     *
     * @param matrixData: An array of doubles
     * @return A float array with a 1 after each group of three values, or an empty array.
     */
    @NonNull
    public static float[] toPaddedFloatArray(@Nullable Object[] matrixData) {
        // Null and empty input both give a zero-length array, never null.
        if (matrixData == null || matrixData.length <= 0) {
            return new float[0];
        }

        // Adds one extra slot for each full group of three values, so 12 values give 12 + 4 = 16
        // slots.
        int totalSize = matrixData.length + (matrixData.length / 3);

        float[] floatArr = new float[totalSize];

        int floatCounter = 0;

        for (int i = 0; i < matrixData.length; i++) {
            // Slots 3, 7, 11 and so on are kept for the 1. When the next write would land on one
            // of them, the loop writes the 1 first and increases the offset. Tracing 12 values:
            // input 3 goes to slot 4 after a 1 at slot 3, input 6 to slot 8, and input 9 to slot
            // 12. The loop never reaches the final slot 15, which the line after it fills.
            if ((i + floatCounter) % 4 > 2) {
                floatArr[i + floatCounter] = 1f;
                floatCounter++;
            }

            // Each element must be a boxed Double, and an Integer throws ClassCastException.
            floatArr[i + floatCounter] = (float) (double) (matrixData[i]);
        }

        // Set the last float to 1
        floatArr[totalSize - 1] = 1f;

        return floatArr;
    }
}
