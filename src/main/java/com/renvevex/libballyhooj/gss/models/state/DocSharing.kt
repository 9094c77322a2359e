/*
 * Holds one shared document's state: its mode, current page, the info string for each page number,
 * and which page each participant currently shows.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.util.SparseArray

data class DocSharing(
        val uuid: String,
        var mode: DocSharingMode,
        val presenterParticipantId: String,
        var currentPage: Int,
        val totalPages: Int,
        val pages: SparseArray<String>,
        val participantPageShowing: MutableMap<String, Int>
) {

    /**
     * Storing a page number that is already present replaces that page's info and does not add a
     * second entry.
     */
    fun updatePage(pageNumber: Int, pageInfo: String) {
        pages.put(pageNumber, pageInfo)
    }

    fun updateShowing(participantId: String, pageNumber: Int) {
        participantPageShowing[participantId] = pageNumber
    }

    fun removeShowing(participantId: String) {
        participantPageShowing.remove(participantId)
    }
}
