/*
 * Holds one trigger as Gson maps it from JSON: its identifier type and value, its metadata and the
 * list of data it carries. isInRange tests a scanned barcode against a numeric range stored in the
 * identifier value. Any parse failure is logged and yields false.
 */
package com.talsatra.common.entities.tools.cosmic;

import com.talsatra.common.entities.enums.EntityStatus;
import com.talsatra.common.entities.enums.IdentifierType;
import com.talsatra.common.utils.Log;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class CosmicTrigger implements Serializable, TargetEntity {

    private static final String TAG = "CosmicTrigger";
    /**
     * Separates the minimum from the maximum in the identifier value, as in "100-200".
     */
    private static final String RANGE_DELIMITER = "-";

    // These fields are automagically mapped by JSON to Trigger object
    @SerializedName("id") private Integer id;
    @SerializedName("name") private String name;
    @SerializedName("updated") private Long updated;
    @SerializedName("owner") private String owner;
    @SerializedName("description") private String description;
    @SerializedName("status") private EntityStatus status;
    /**
     * The JSON names type and value map to identifierType and identifierValue.
     */
    @SerializedName("type") private IdentifierType identifierType;
    @SerializedName("value") private String identifierValue;

    @SerializedName("data") private List<CosmicData> data;

    public Integer getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public Long getUpdated() {
        return updated;
    }

    public String getOwner() {
        return owner;
    }

    public String getDescription() {
        return description;
    }

    public EntityStatus getStatus() {
        return status;
    }

    @Override
    public IdentifierType getIdentifierType() {
        return identifierType;
    }

    @Override
    public String getIdentifierValue() {
        return identifierValue;
    }

    public List<CosmicData> getData() {
        return data;
    }

    /**
     * True if this trigger is of type BARCODE_RANGE && barcodeValue is within my trigger range.
     * Otherwise returns false.
     */
    public boolean isInRange(String barcodeValueStr) {
        // Only BARCODE_RANGE triggers carry a range; every other type returns false.
        if (identifierType != IdentifierType.BARCODE_RANGE) {
            return false;
        }

        String[] trgValsSplit = null;
        try {
            // isCreatable accepts forms such as "1.5" that Integer.valueOf rejects. The resulting
            // NumberFormatException lands in the catch below and yields false.
            if (NumberUtils.isCreatable(barcodeValueStr)) {
                trgValsSplit = identifierValue.split(RANGE_DELIMITER);
                int trgMinVal = Integer.valueOf(trgValsSplit[0]);
                int trgMaxVal = Integer.valueOf(trgValsSplit[1]);
                int barcodeValInt = Integer.valueOf(barcodeValueStr);

                // Both bounds are inclusive: with the value "100-200", barcodes "100", "150" and
                // "200" give true, and "201" gives false.
                return barcodeValInt >= trgMinVal && barcodeValInt <= trgMaxVal;

            } else {
                return false;
            }
        } catch (Exception e) {
            // Logs only the parts the split produced, so a value without a delimiter logs
            // maxVal=null instead of throwing again.
            Log.e(TAG, "isInRange(), probably range with invalid values. minVal=" + (trgValsSplit != null ? trgValsSplit[0] : null) + ", maxVal=" + (trgValsSplit != null && trgValsSplit.length > 1 ? trgValsSplit[1] : null) + ", barcodeValStr=" + barcodeValueStr, e);
            return false;
        }
    }
}
