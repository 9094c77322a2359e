/*
 * Describes a workspace that carries an enterprise id, ordered by name.
 */
package com.renvevex.libballyhooj.client.models

import com.renvevex.libballyhooj.model.AbstractNamedIdentifiable
import java.util.Locale

class Workspace(
        id: Int,
        name: String?,
        val enterpriseId: Int
) : AbstractNamedIdentifiable<Int>(id, name), Comparable<Workspace> {
    override fun toString(): String = "${super.toString()}\n" +
            String.format(Locale.US, "name: %s\nid: %s\nid: %s", name, id, enterpriseId)

    /**
     * The comparison ignores case, so "Alpha" and "alpha" compare as equal.
     */
    override fun compareTo(other: Workspace): Int = name.compareTo(other.name, true)
}
