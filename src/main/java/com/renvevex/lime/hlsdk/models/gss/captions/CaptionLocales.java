/*
 * Maps caption locale tags in language-region form, such as de-DE, to Android string resource IDs
 * for their display names. The map is built once at class load with Kotlin's mapOf, which returns
 * a read-only map that keeps the entries in the order they are listed, so code that walks it sees
 * them in this order. getLocaleStrings returns that same shared instance rather than a copy, so
 * every caller reads the same entries. A tag that is not listed has no entry, and a lookup for it
 * yields null rather than a resource ID, so callers must handle that case themselves.
 */
package com.renvevex.lime.hlsdk.models.gss.captions;

import com.renvevex.lime.hlsdk.R;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class CaptionLocales {
    @NotNull
    public static final Map<String, Integer> LOCALE_STRINGS = MapsKt.mapOf(
            TuplesKt.to("de-DE", R.string.de_DE),
            TuplesKt.to("en-US", R.string.en_US),
            TuplesKt.to("en-AU", R.string.en_AU),
            TuplesKt.to("en-GB", R.string.en_GB),
            TuplesKt.to("fr-FR", R.string.fr_FR),
            TuplesKt.to("es-ES", R.string.es_ES),
            TuplesKt.to("it-IT", R.string.it_IT),
            TuplesKt.to("pt-BR", R.string.pt_BR),
            TuplesKt.to("pt-PT", R.string.pt_PT),
            TuplesKt.to("zh-CN", R.string.zh_CN),
            TuplesKt.to("zh-TW", R.string.zh_TW),
            TuplesKt.to("ja-JP", R.string.ja_JP),
            TuplesKt.to("ko-KR", R.string.ko_KR),
            TuplesKt.to("ru-RU", R.string.ru_RU),
            TuplesKt.to("ar-SA", R.string.ar_SA),
            TuplesKt.to("nl-NL", R.string.nl_NL),
            TuplesKt.to("sv-SE", R.string.sv_SE),
            TuplesKt.to("no-NO", R.string.no_NO),
            TuplesKt.to("da-DK", R.string.da_DK),
            TuplesKt.to("fi-FI", R.string.fi_FI),
            TuplesKt.to("pl-PL", R.string.pl_PL),
            TuplesKt.to("cs-CZ", R.string.cs_CZ),
            TuplesKt.to("tr-TR", R.string.tr_TR),
            TuplesKt.to("el-GR", R.string.el_GR),
            TuplesKt.to("he-IL", R.string.he_IL),
            TuplesKt.to("hu-HU", R.string.hu_HU),
            TuplesKt.to("th-TH", R.string.th_TH),
            TuplesKt.to("vi-VN", R.string.vi_VN),
            TuplesKt.to("id-ID", R.string.id_ID),
            TuplesKt.to("ms-MY", R.string.ms_MY),
            TuplesKt.to("hi-IN", R.string.hi_IN),
            TuplesKt.to("bn-BD", R.string.bn_BD),
            TuplesKt.to("ta-IN", R.string.ta_IN),
            TuplesKt.to("ur-PK", R.string.ur_PK),
            TuplesKt.to("fa-IR", R.string.fa_IR),
            TuplesKt.to("uk-UA", R.string.uk_UA),
            TuplesKt.to("ro-RO", R.string.ro_RO),
            TuplesKt.to("bg-BG", R.string.bg_BG),
            TuplesKt.to("hr-HR", R.string.hr_HR),
            TuplesKt.to("sr-RS", R.string.sr_RS),
            TuplesKt.to("sk-SK", R.string.sk_SK)
    );

    @NotNull
    public static final Map<String, Integer> getLocaleStrings() {
        return LOCALE_STRINGS;
    }
}
