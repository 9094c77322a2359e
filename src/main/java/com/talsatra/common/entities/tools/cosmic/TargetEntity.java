package com.talsatra.common.entities.tools.cosmic;

import com.talsatra.common.entities.enums.IdentifierType;

/**
 * Something the camera recognises (a scene or a trigger): its name and what identifies it.
 */
public interface TargetEntity {
    String getName();

    IdentifierType getIdentifierType();

    String getIdentifierValue();
}
