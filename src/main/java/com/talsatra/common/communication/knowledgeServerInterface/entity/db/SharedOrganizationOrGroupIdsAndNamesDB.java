/*
 * Holds the id and name of a group or organization an item is shared with, serialized through Gson
 * under the keys id and name.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A group or organization an item is shared with.
 */
public class SharedOrganizationOrGroupIdsAndNamesDB implements Serializable {
    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    public SharedOrganizationOrGroupIdsAndNamesDB() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SharedOrganizationOrGroupIdsAndNamesDB)) return false;
        SharedOrganizationOrGroupIdsAndNamesDB other = (SharedOrganizationOrGroupIdsAndNamesDB) o;
        // Equal only when both id and name match. Objects.equals lets two null names match, so
        // entries with id 5 and no name are equal, and hashCode uses the same two fields.
        return mId == other.mId && java.util.Objects.equals(mName, other.mName);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mId, mName);
    }
}
