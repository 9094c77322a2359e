/*
 * Kotlin file-level constant exposed to Java as a static string key.
 */
package com.renvevex.lime.controllers.image_resize;

import org.jetbrains.annotations.NotNull;

public final class ImageResizeViewModelKt {
    @NotNull
    public static final String RESIZE_IMAGE_NAME = "resize_image_name";
}
