/*
 * Holds two strings that Gson reads from the card_template and card_data keys, and exposes them
 * read-only through getters.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model.parameters.adaptiveCard;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class BaseAdaptiveCardParams {

    @SerializedName("card_template")
    @NotNull
    private final String cardTemplate;

        @SerializedName("card_data")
        @NotNull
        private final String cardData;

    /**
     * Gson runs this constructor before it sets the final fields by reflection, so a key absent
     * from the JSON leaves an empty string instead of null.
     */
    public BaseAdaptiveCardParams() {
        cardData = "";
        cardTemplate = "";
    }

    @NotNull
    public final String getCardData() {
        return cardData;
    }

    @NotNull
    public final String getCardTemplate() {
        return cardTemplate;
    }

}
