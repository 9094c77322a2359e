/*
 * Builds a relative folder path for a knowledge entity: "Knowledge", then a folder for its type
 * and, for documents, a folder for the sub-type, with a trailing separator. For example, a
 * DOCUMENT entity with sub-type PDF becomes "Knowledge/document/pdf/" on a '/' platform. A null
 * type returns null, and an unmatched type adds no folder name between the separators.
 */
package com.talsatra.common.knowledge.offline.converters;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;

import java.io.File;

public class EntityTypeToSubPathConverter {

    private static final String TAG = "EntityTypeToSubPathConverter";

    /**
     * The private constructor keeps the class static-only.
     */
    private EntityTypeToSubPathConverter() {

    }

    public static String convert(KnowledgeBaseEntityDB knowledgeBaseEntity) {

        String type = knowledgeBaseEntity.getType();
        // A null type skips all path building and falls through to return null.
        if (type != null) {

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Knowledge").append(File.separator);

            switch (type) {
                case "IMAGE":
                    stringBuilder.append("image");
                    break;
                case "AUDIO":
                    stringBuilder.append("audio");
                    break;
                case "VIDEO":
                    stringBuilder.append("video");
                    break;
                case "DOCUMENT":
                    stringBuilder.append("document");
                    // The sub-type is read only when the entity is a KnowledgeDocumentEntityDB.
                    // Any other DOCUMENT entity stops at "Knowledge/document/".
                    if (knowledgeBaseEntity instanceof KnowledgeDocumentEntityDB) {
                        KnowledgeDocumentEntityDB knowledgeDocumentEntity = (KnowledgeDocumentEntityDB) knowledgeBaseEntity;
                        String subType = knowledgeDocumentEntity.getSubType();
                        if (subType != null) {
                            // The separator is added before the sub-type switch, so an unmatched
                            // sub-type gives "Knowledge/document//".
                            stringBuilder.append(File.separator);
                            switch (subType) {
                                case "POWER_POINT":
                                    stringBuilder.append("power_point");
                                    break;
                                case "PDF":
                                    stringBuilder.append("pdf");
                                    break;
                                case "TEXT":
                                    stringBuilder.append("text");
                                    break;
                                case "WORD":
                                    stringBuilder.append("word");
                                    break;
                                case "EXCEL":
                                    stringBuilder.append("excel");
                                    break;
                                case "OTHER":
                                    stringBuilder.append("other");
                                    break;
                            }
                        }
                    }
                    break;
            }
            // The trailing separator is added on every non-null path, so callers can append a file
            // name directly.
            stringBuilder.append(File.separator);
            return stringBuilder.toString();
        }

        return null;
    }
}
