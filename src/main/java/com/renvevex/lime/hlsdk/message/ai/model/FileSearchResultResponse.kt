package com.renvevex.lime.hlsdk.message.ai.model

import com.google.gson.annotations.SerializedName

data class FileSearchResultResponse(
    @SerializedName("search_term")
    val searchTerm: String,
    @SerializedName("files")
    private val filePairs: List<FileSearchResultPair>
) {

    // Built from the pairs on first access; Gson may leave the field null, so that is checked too
    var foundFiles: List<FileSearchResult> = emptyList()
        get() {
            // An empty result is not cached, so it is rebuilt on each read.
            if (field.isNullOrEmpty()) {
                field = filePairs.flatMap {
                    // Keeps pair order, so [(a, b with index 3), (c, null)] gives [a, b, c].
                    listOfNotNull(it.c0) + listOfNotNull(
                        it.c1.takeIf { file ->
                            file?.fileIndex ?: -1 >= 0
                        }
                    )
                }
            }
            return field
        }
}
