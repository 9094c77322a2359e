/*
 * Models a user with a serialized user name and avatar, and adapts them to the accessors of the
 * named-avatar base type. The avatar URL is read from the avatar, or is null when there is no
 * avatar. The avatar colour is always null. Both initials and username return the user name.
 * Equality depends only on the id held by the base class.
 */
package com.renvevex.libballyhooj.client.models;

import com.google.gson.annotations.SerializedName;
import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class User extends AbstractNamedAvatarIdentifiable {
    @SerializedName("user_name")
    @Nullable
    public final String userName;

    @SerializedName("avatar")
    @Nullable
    public final Avatar avatar;


    @Nullable
    public final String getUserName() {
        return this.userName;
    }

    @Nullable
    public final Avatar getAvatar() {
        return this.avatar;
    }


    @Nullable
    @Override
    public String getAvatarColor() {
        return null;
    }

    @Nullable
    @Override
    public String getAvatarUrl() {
        Avatar avatar = this.avatar;
        return avatar != null ? avatar.getUrl() : null;
    }

    @Nullable
    @Override
    public String getUserInitials() {
        // Returns the whole user name, not letters taken from it.
        return this.getUsername();
    }

    @Nullable
    @Override
    public String getUsername() {
        return this.userName;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Only ids are compared, through Objects.equals. Name, user name and avatar are ignored,
        // so two users whose ids are both null are equal.
        return o instanceof User ? Objects.equals(this.getId(), ((User) o).getId()) : false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public User() {
        // Every field is null, so any two users built this way are equal under equals.
        this(null, null, null, null);
    }

    public User(@Nullable Serializable id, @Nullable String name, @Nullable String userName, @Nullable Avatar avatar) {
        super(id, name);
        this.userName = userName;
        this.avatar = avatar;
    }

}
