/*
 * Holds the sharing and edit modes along with the shared groups and organizations. It exposes
 * their ids and compares two instances by their modes and lists.
 */
package com.talsatra.common.communication.knowledgeServerInterface.request

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.SharedOrganizationOrGroupIdsAndNamesDB
import com.talsatra.common.utils.JavaUtils

import java.io.Serializable

data class SharingOptions(
    val sharingMode: String,
    val editMode : String,
    val groups : List<SharedOrganizationOrGroupIdsAndNamesDB>?,
    val organizations: List<SharedOrganizationOrGroupIdsAndNamesDB>?
) : Serializable {

    /**
     * Returns null when groups is null. It is a getter, so the list is rebuilt on every read.
     */
    val groupsIds : List<Long>? get() = this.groups?.map { it.id }
    val organizationsIds : List<Long>? get() = this.organizations?.map { it.id }

 /**
  * Compares the modes first and returns false at the first mismatch. The group and organization
  * lists are compared with JavaUtils.equalLists rather than List equality.
  */
 override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is SharingOptions) return false
        if(this.sharingMode != other.sharingMode) return false
        if(this.editMode != other.editMode) return false
        if(!JavaUtils.equalLists(this.groups, other.groups)) return false
        if(!JavaUtils.equalLists(this.organizations, other.organizations)) return false
        return true
    }
}
