/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.talsatra.common.utils;

public final class AndroidUtils$$ExternalSyntheticApiModelOutline0 {
}
