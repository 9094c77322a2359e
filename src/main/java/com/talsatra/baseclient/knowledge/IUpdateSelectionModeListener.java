package com.talsatra.baseclient.knowledge;

/**
 * An adapter told when the list's selection (action) mode has ended.
 */
public interface IUpdateSelectionModeListener {
    void updateSelectionModeInactive();
}
