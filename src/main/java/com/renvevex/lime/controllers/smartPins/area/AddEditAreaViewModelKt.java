/*
 * Holds a private constant setting the input characters limit at 2048.
 */
package com.renvevex.lime.controllers.smartPins.area;

public final class AddEditAreaViewModelKt {
    private static final int INPUT_CHARACTERS_LIMIT = 2048;
}
