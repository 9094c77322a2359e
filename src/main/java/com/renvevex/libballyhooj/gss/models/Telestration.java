/*
 * Keeps eight kinds of annotation objects, each in its own concurrent map keyed by the object's
 * id. Add methods put under getId, so a second object with the same id replaces the first. Set
 * methods clear a map and then refill it from a set. The single getters look up by id, the plural
 * getters return read-only live views, and getRegularTelestrations copies three of the kinds into
 * one new list.
 */
package com.renvevex.libballyhooj.gss.models;

import com.renvevex.libballyhooj.model.AbstractIdentifiable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Telestration extends AbstractIdentifiable<String> {

    /**
     * The maps are public, so callers can also write them directly; since each is a
     * ConcurrentHashMap, a null id or a null object given to put, or a null id given to get or
     * remove, throws NullPointerException.
     */
    public final Map<String, Pointer> pointers = new ConcurrentHashMap<>();
    public final Map<String, Arrow> arrows = new ConcurrentHashMap<>();
    public final Map<String, Curve> curves = new ConcurrentHashMap<>();
    public final Map<String, PushPin> pushPins = new ConcurrentHashMap<>();
    public final Map<String, OverlayImage> overlayImages = new ConcurrentHashMap<>();
    public final Map<String, ARCurve> arCurves = new ConcurrentHashMap<>();
    public final Map<String, ARPushPin> arPushPins = new ConcurrentHashMap<>();
    public final Map<String, ARArrow> arArrows = new ConcurrentHashMap<>();

    /**
     * Putting under an id already present replaces the old entry, so the map never holds two
     * objects with one id.
     */
    public void addARArrow(ARArrow arArrow) {
        arArrows.put(arArrow.getId(), arArrow);
    }

    public void addARCurve(ARCurve arStroke) {
        arCurves.put(arStroke.getId(), arStroke);
    }

    public void addARPushPin(ARPushPin arPushPin) {
        arPushPins.put(arPushPin.getId(), arPushPin);
    }

    public void addArrow(Arrow arrow) {
        arrows.put(arrow.getId(), arrow);
    }

    public void addCurve(Curve curve) {
        curves.put(curve.getId(), curve);
    }

    public void addOverlayImage(OverlayImage overlayImage) {
        overlayImages.put(overlayImage.getId(), overlayImage);
    }

    public void addPointer(Pointer pointer) {
        pointers.put(pointer.getId(), pointer);
    }

    public void addPushPin(PushPin pushPin2d) {
        pushPins.put(pushPin2d.getId(), pushPin2d);
    }

    /**
     * Each map is cleared in turn, not as one step, so a reader on another thread may briefly see
     * some kinds emptied and others still full.
     */
    public void clear() {
        pointers.clear();
        arrows.clear();
        curves.clear();
        pushPins.clear();
        overlayImages.clear();
        arCurves.clear();
        arPushPins.clear();
        arArrows.clear();
    }

    /**
     * Clears the five maps without the AR prefix, while clear3d clears the other three; calling
     * both does the same as clear.
     */
    public void clear2d() {
        pointers.clear();
        arrows.clear();
        curves.clear();
        pushPins.clear();
        overlayImages.clear();
    }

    public void clear3d() {
        arCurves.clear();
        arPushPins.clear();
        arArrows.clear();
    }

    public ARArrow getARArrow(String id) {
        return arArrows.get(id);
    }

    /**
     * The view reads through to the live map, so later adds and removes show up in it, and any
     * attempt to change it through the view throws UnsupportedOperationException.
     */
    public Collection<ARArrow> getARArrows() {
        return Collections.unmodifiableCollection(arArrows.values());
    }

    public ARCurve getARCurve(String id) {
        return arCurves.get(id);
    }

    public Collection<ARCurve> getARCurves() {
        return Collections.unmodifiableCollection(arCurves.values());
    }

    public ARPushPin getARPushPin(String id) {
        return arPushPins.get(id);
    }

    public Collection<ARPushPin> getARPushPins() {
        return Collections.unmodifiableCollection(arPushPins.values());
    }

    public Arrow getArrow(String id) {
        return arrows.get(id);
    }

    public Collection<Arrow> getArrows() {
        return Collections.unmodifiableCollection(arrows.values());
    }

    public Curve getCurve(String id) {
        return curves.get(id);
    }

    public Collection<Curve> getCurves() {
        return Collections.unmodifiableCollection(curves.values());
    }

    public OverlayImage getOverlayImage(String id) {
        return overlayImages.get(id);
    }

    public Collection<OverlayImage> getOverlayImages() {
        return Collections.unmodifiableCollection(overlayImages.values());
    }

    public Pointer getPointer(String id) {
        return pointers.get(id);
    }

    public Collection<Pointer> getPointers() {
        return Collections.unmodifiableCollection(pointers.values());
    }

    public PushPin getPushPin(String id) {
        return pushPins.get(id);
    }

    public Collection<PushPin> getPushPins() {
        return Collections.unmodifiableCollection(pushPins.values());
    }

    /**
     * Copies into a new ArrayList: push pins first, then curves, then arrows; pointers, overlay
     * images and AR kinds are left out, and later map changes do not show in the returned list.
     */
    public Collection<Ownable> getRegularTelestrations() {
        ArrayList<Ownable> result = new ArrayList<>();

        result.addAll(getPushPins());
        result.addAll(getCurves());
        result.addAll(getArrows());

        return result;
    }

    /**
     * The AR removes return true only when an entry with that id existed, while the 2D removes
     * below return nothing.
     */
    public boolean removeARArrow(String id) {
        return arArrows.remove(id) != null;
    }

    public boolean removeARCurve(String id) {
        return arCurves.remove(id) != null;
    }

    public boolean removeARPushPin(String id) {
        return arPushPins.remove(id) != null;
    }

    public void removeArrow(String id) {
        arrows.remove(id);
    }

    public void removeCurve(String id) {
        curves.remove(id);
    }

    public void removeOverlayImage(String id) {
        overlayImages.remove(id);
    }

    public void removePointer(String id) {
        pointers.remove(id);
    }

    public void removePushPin(String id) {
        pushPins.remove(id);
    }

    /**
     * Between the clear and the end of the loop, other threads can see an empty or half-filled
     * map. If two items share an id, the one iterated last wins. A null set throws
     * NullPointerException after the map has already been cleared.
     */
    public void setARArrows(Set<ARArrow> arArrowSet) {
        arArrows.clear();
        for (ARArrow arrow : arArrowSet) {
            arArrows.put(arrow.getId(), arrow);
        }
    }

    public void setARCurves(Set<ARCurve> arStrokeSet) {
        arCurves.clear();
        for (ARCurve stroke : arStrokeSet) {
            arCurves.put(stroke.getId(), stroke);
        }
    }

    public void setARPushPins(Set<ARPushPin> arPushPinSet) {
        arPushPins.clear();
        for (ARPushPin push : arPushPinSet) {
            arPushPins.put(push.getId(), push);
        }
    }

    public void setArrows(Set<Arrow> arrowSet) {
        arrows.clear();
        for (Arrow arrow : arrowSet) {
            arrows.put(arrow.getId(), arrow);
        }
    }

    public void setCurves(Set<Curve> strokeSet) {
        curves.clear();
        for (Curve stroke : strokeSet) {
            curves.put(stroke.getId(), stroke);
        }
    }

    public void setOverlayImages(Set<OverlayImage> overlayImageSet) {
        overlayImages.clear();
        for (OverlayImage image : overlayImageSet) {
            overlayImages.put(image.getId(), image);
        }
    }

    public void setPointers(Set<Pointer> pointerSet) {
        pointers.clear();
        for (Pointer pointer : pointerSet) {
            pointers.put(pointer.getId(), pointer);
        }
    }

    public void setPushPins(Set<PushPin> pushPinSet) {
        pushPins.clear();
        for (PushPin pushPin2D : pushPinSet) {
            pushPins.put(pushPin2D.getId(), pushPin2D);
        }
    }
}
