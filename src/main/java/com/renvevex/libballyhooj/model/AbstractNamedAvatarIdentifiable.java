/*
 * Abstract base that fixes the id type to Serializable and adds a name. It leaves the username,
 * avatar URL, avatar color and initials getters to subclasses.
 */
package com.renvevex.libballyhooj.model;

import java.io.Serializable;

public abstract class AbstractNamedAvatarIdentifiable extends AbstractNamedIdentifiable<Serializable> implements UsernameProvider, AvatarUrlProvider, AvatarColorProvider, UserInitialsProvider {

    public AbstractNamedAvatarIdentifiable() {}

    public AbstractNamedAvatarIdentifiable(Serializable id, String name) {
        super(id, name);
    }
}
