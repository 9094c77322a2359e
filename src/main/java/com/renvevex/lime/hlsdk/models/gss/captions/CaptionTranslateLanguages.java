/*
 * Maps caption translation choices, keyed by English language name and including a None entry, to
 * Android string resource IDs. The map is built once with Kotlin's mapOf, is read-only and keeps
 * the listed order. getTranslateLanguages returns that shared instance, and a lookup for any name
 * not listed yields null.
 */
package com.renvevex.lime.hlsdk.models.gss.captions;

import com.renvevex.lime.hlsdk.R;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class CaptionTranslateLanguages {
    @NotNull
    public static final Map<String, Integer> TRANSLATE_LANGUAGES = MapsKt.mapOf(
            TuplesKt.to("None", R.string.caption_translate_none),
            TuplesKt.to("English", R.string.caption_translate_english),
            TuplesKt.to("Spanish", R.string.caption_translate_spanish),
            TuplesKt.to("Chinese (Simplified)", R.string.caption_translate_chinese),
            TuplesKt.to("Hindi", R.string.caption_translate_hindi),
            TuplesKt.to("Arabic", R.string.caption_translate_arabic),
            TuplesKt.to("Portuguese", R.string.caption_translate_portuguese),
            TuplesKt.to("French", R.string.caption_translate_french),
            TuplesKt.to("German", R.string.caption_translate_german),
            TuplesKt.to("Japanese", R.string.caption_translate_japanese),
            TuplesKt.to("Korean", R.string.caption_translate_korean),
            TuplesKt.to("Russian", R.string.caption_translate_russian),
            TuplesKt.to("Italian", R.string.caption_translate_italian)
    );

    @NotNull
    public static final Map<String, Integer> getTranslateLanguages() {
        return TRANSLATE_LANGUAGES;
    }
}
