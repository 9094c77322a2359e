/*
 * Named, identifiable entry of kind CONTACT or ON_CALL_GROUP that carries an avatar plus favorite,
 * reachability, license and messaging fields, each with its own Gson key. Unlike its parent, it
 * compares and hashes on all of these fields on top of the parent's id check. The avatar getters
 * delegate to the Avatar object.
 */
package com.renvevex.libballyhooj.model;

import com.google.gson.annotations.SerializedName;
import com.renvevex.libballyhooj.client.models.Avatar;
import com.renvevex.libballyhooj.client.models.LicenseType;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public abstract class Callable<T extends Serializable> extends AbstractNamedIdentifiable<T> implements AvatarUrlProvider {
    /**
     * Starts as a fresh Avatar, but the full constructor can replace it with null, which makes
     * getAvatarTime, getAvatarUrl and isDefaultAvatar throw NullPointerException.
     */
    @SerializedName("avatar")
    public Avatar avatar = new Avatar();

    @SerializedName("is_favorite")
    public boolean favorite;


    /**
     * Set only by the constructors; no setter exists.
     */
    @SerializedName("type")
    public final CallableType type;

    @SerializedName("extended_info1")
    public String extendedInfo1;

    @SerializedName("extended_info2")
    public String extendedInfo2;

    /**
     * These field defaults apply only through the one-argument constructor, because the full
     * constructor overwrites them with its arguments.
     */
    @SerializedName("is_reachable")
    public boolean reachable = true;

    @SerializedName("license_type")
    public LicenseType licenseType = LicenseType.EXPERT;

    @SerializedName("support_messaging")
    public boolean supportMessaging = false;

    /**
     * Leaves id and name null through the parent no-argument constructors.
     */
    public Callable(CallableType type) {
        this.type = type;
    }

    public Callable(T id, String name, Avatar avatar, boolean favorite, CallableType type, boolean reachable, LicenseType licenseType, boolean supportMessaging) {
        super(id, name);
        this.avatar = avatar;
        this.favorite = favorite;
        this.type = type;
        this.reachable = reachable;
        this.licenseType = licenseType;
        this.supportMessaging = supportMessaging;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, which is stricter than the parent's subclass check.
        if (o == null || getClass() != o.getClass()) return false;
        // The parent check returns false when this id is null, so two Callables without ids are
        // never equal unless they are the same object.
        if (!super.equals(o)) return false;
        Callable<?> callable = (Callable<?>) o;
        // Every field except name takes part, so two entries with the same id and fields but
        // different names compare equal.
        return favorite == callable.favorite && reachable == callable.reachable && supportMessaging == callable.supportMessaging && Objects.equals(avatar, callable.avatar) && type == callable.type && Objects.equals(extendedInfo1, callable.extendedInfo1) && Objects.equals(extendedInfo2, callable.extendedInfo2) && licenseType == callable.licenseType;
    }

    public Date getAvatarTime() {
        return avatar.getTimestamp();
    }

    @Override
    public String getAvatarUrl() {
        return avatar.getUrl();
    }

    public String getExtendedInfo1() {
        return extendedInfo1;
    }

    public String getExtendedInfo2() {
        return extendedInfo2;
    }

    public LicenseType getLicenseType() {return licenseType;}

    public CallableType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Combines the parent's id hash with the same fields that equals uses, so equal objects
        // get equal hashes; name is left out of both.
        return Objects.hash(super.hashCode(), avatar, favorite, type, extendedInfo1, extendedInfo2, reachable, licenseType, supportMessaging);
    }

    public boolean isDefaultAvatar() {
        return avatar.isDefault();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isReachable() {
        return reachable;
    }

    public boolean isSupportMessaging() {
        return this.supportMessaging;
    }

    public void setExtendedInfo1(String extendedInfo1) {
        this.extendedInfo1 = extendedInfo1;
    }

    public void setExtendedInfo2(String extendedInfo2) {
        this.extendedInfo2 = extendedInfo2;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public enum CallableType {
        CONTACT, ON_CALL_GROUP;

        /**
         * Builds a new array on each call with the two constants in declaration order, so callers
         * may change it without affecting later calls.
         */
        public static CallableType[] all() {
            return new CallableType[] {CONTACT, ON_CALL_GROUP};
        }
    }
}
