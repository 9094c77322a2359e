package com.talsatra.baseclient.enums;

/**
 * The change an annotation shape reports, so the editor can record it for undo and redo.
 */
public enum UndoRedoActions {
    Insert,
    ShapeChange
}
