package com.talsatra.common.persistence;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the column values of one row update. The key column and its value are put first, so
 * the built map carries the row's key for the update's selection.
 */
public abstract class AbsUpdateValuesBuilder {
    private final Map<String, Object> mValues = new HashMap<>();

    protected AbsUpdateValuesBuilder(TableColumn keyColumn, Object keyValue) {
        mValues.put(keyColumn.COLUMN_NAME, keyValue);
    }

    protected void put(String columnName, Object value) {
        mValues.put(columnName, value);
    }

    public Map<String, Object> build() {
        return mValues;
    }
}
