/*
 * Holds the SDK's shared fixed values: intent action strings, timeouts in milliseconds, attempt
 * and size limits, request and notification codes, integer call states, and a fixed map from
 * two-letter language codes to locale codes. Every member is static and final, so callers read the
 * values directly and never create an instance.
 */
package com.renvevex.lime.hlsdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HLConstants {
    public static final int PORT = 4;

    // Action names
    public static final String HANGUP_ACTION = "com.renvevex.lime.HANGUP";
    /**
     * Builds "com.renvevex.lime.HANGUP.end_for_all", so the value follows any change to
     * HANGUP_ACTION.
     */
    public static final String END_FOR_ALL_ACTION = HANGUP_ACTION + ".end_for_all";
    public static final String START_MINI_VIEW_ACTION = "com.renvevex.lime.start_mini_view";
    public static final String REQUEST_AUDIO_ACTION = "com.renvevex.lime.hlsdk.REQUEST_AUDIO";
    public static final String PREFERENCE_FILE_KEY = "com.renvevex.lime.PREFERENCE_FILE_KEY";
    public static final String ACCOUNT_REFRESH_ALARM_ACTION = "com.renvevex.lime.hlsdk.ACCOUNT_REFRESH_ALARM";


    // Timeout values
    public static final int SHORT_TIMEOUT_MS = 1000 * 40;
    /**
     * Both timeouts are written as seconds times 1000, so SHORT_TIMEOUT_MS is 40,000 ms and
     * LONG_TIMEOUT_MS is 60,000 ms.
     */
    public static final int LONG_TIMEOUT_MS =  1000 * 60;
    public static final int MAX_ATTEMPTS_SHORT = 7;
    public static final int MAX_ATTEMPTS_LONG = 9;
    public static final int RETRY_LIMIT = 4;


    public static final int PAGE_SIZE = 6;
    public static final int BATCH_SIZE = 5;

    // Request codes
    public static final int REQUEST_CODE_PERMISSION = 100;
    public static final int REQUEST_CODE_OVERLAY = 101;
    public static final int NOTIFICATION_ID = 300;

    // Define call states
    public static final int STATE_IDLE = 0;
    /**
     * Call states are consecutive ints from STATE_IDLE = 0 to STATE_ACTIVE = 3, and nothing in
     * this class limits a stored state to that range.
     */
    public static final int STATE_RINGING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_ACTIVE = 3;

    public static final int MAX_PARTICIPANTS = 8;
    public static final int MAX_RECENT_CALLS = 5;
    public static final int MAX_CONTACTS = 10;

    // Intent and bundle keys
    public static final String CALL_ID_KEY = "call_id";

    // Mapping between 2-Char language code as key and associated locale code as value.
    public final static Map<String, String> LOCALE_MAP = Collections.unmodifiableMap(
            new HashMap<String, String>(){{
                // The double-brace block fills an anonymous HashMap subclass, which
                // unmodifiableMap then wraps, so any put or remove through LOCALE_MAP throws
                // UnsupportedOperationException. A code with no entry, such as "ru", makes get
                // return null.
                put("en", "en_US");
                put("es", "es_ES");
                put("fr", "fr_CH");
                put("pt", "pt_PT");
                put("de", "de_DE");
                put("zh", "zh_HK");
                put("ja", "ja_JP");
                put("it", "it_IT");
                put("ko", "ko_KR");

            }
        }
    );
}
