package com.talsatra.baseclient.views.details_info;

/**
 * One row of a details screen: a title and its value. MULTILINE rows show the whole value over
 * several lines; REVERSE rows show the value as the caption under the title (a person and their
 * role); other rows are one line each.
 */
public class DetailsInfoField {
    public static final String TYPE_SIMPLE = "SIMPLE";
    public static final String TYPE_MULTILINE = "MULTILINE";
    public static final String TYPE_REVERSE = "REVERSE";

    private final String mType;
    private final String mTitle;
    private final String mValue;

    public DetailsInfoField(String title, String value) {
        this(TYPE_SIMPLE, title, value);
    }

    public DetailsInfoField(String type, String title, String value) {
        mType = type;
        mTitle = title;
        mValue = value;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getValue() {
        return mValue;
    }
}
