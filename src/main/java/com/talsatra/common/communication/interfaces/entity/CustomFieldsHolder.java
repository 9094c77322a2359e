package com.talsatra.common.communication.interfaces.entity;

import com.talsatra.common.model.BaseField;

import java.util.List;

/**
 * Something that holds custom field values (a ticket or a knowledge item), keyed by its holder id.
 */
public interface CustomFieldsHolder {
    int getHolderId();

    List<? extends BaseField> getFields();

    void setFields(List<? extends BaseField> fields);
}
