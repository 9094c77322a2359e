package com.talsatra.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAsset;
import com.talsatra.common.communication.ticketServerInterface.requests.entities.FieldValue;
import com.talsatra.common.persistence.tables.TicketFieldsValuesTable;
import com.talsatra.common.utils.JavaUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @param <T> The type that the field holds, for example, for list it is {@code List<ListOption>}
 */
abstract public class BaseField<T> implements Parcelable, Serializable {
    @SerializedName("id")
    private long mId;
    @SerializedName("type")
    private String mType;
    @SerializedName("value")
    private T mValue;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        this.mValue = value;
    }

    /**
     * Only id and type are written here; the value is not. Subclasses must write and read their
     * own value after these, in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mType);
    }

    public BaseField() {
    }

    protected BaseField(Parcel in) {
        this.mId = in.readLong();
        this.mType = in.readString();
        // we don't read into value field!
    }

    /**
     * Returns a FieldValue object. <br>
     * If the type of the field is LIST, a list of the selected option ids is used as the value.
     *
     * @return the FieldValue to be sent to the server
     */
    public FieldValue toFieldValue() {
        // getType() must not be null here. A LIST with a null or empty value gives an empty id
        // list. An ASSET with a null value falls to the last branch and sends null.
        if (getType().equals("LIST")) {
            // if it's a list field, return a list of ids
            final List<ListOption> listOptions = (List<ListOption>) getValue();
            List<Integer> ids = new ArrayList<>();
            if (listOptions != null && !listOptions.isEmpty()) {
                for (ListOption listOption : listOptions) {
                    ids.add(listOption.getId());
                }
            }
            return new FieldValue<>(getId(), ids);
        } else if (getType().equals("ASSET") && getValue() != null) {
            // if it's a KnowledgeAsset, get its ID
            return new FieldValue<>(getId(), ((KnowledgeAsset) getValue()).getId());
        } else {
            // otherwise, return a FieldValue with the field id, and its value
            return new FieldValue<>(getId(), (Serializable) getValue());
        }
    }

    /**
     * Builds a hash that identifies the value of a field in a ticket
     *
     * @param entityType is the type of the field
     * @param id         is the id of the field
     * @param ticketId   is the id of the ticket that the field belongs
     * @return a unique number
     */
    public static int uniqueHash(@TicketFieldsValuesTable.ColumnEntityType String entityType, int id, long ticketId) {
        // Equal inputs always produce the same number. It depends on entity type, field id and
        // ticket id together.
        return new HashCodeBuilder(17, 31).
                append(entityType).
                append(id).
                append(ticketId).
                toHashCode();

    }

    /**
     * A null field compares as different. Types not listed below compare as equal. A LIST field
     * must be a ListField or the cast throws.
     */
    public boolean compareValueTo(BaseField field) {
        if (field == null) {
            return false;
        }
        switch (getType()) {
            case "BOOLEAN":
            case "URGENT":
                // null is treated as false
                final Object fVal = field.getValue() == null ? Boolean.FALSE : field.getValue();
                final Object thisVal = this.getValue() == null ? Boolean.FALSE : this.getValue();
                return JavaUtils.equals(fVal, thisVal);
            case "ASSET":
                return JavaUtils.equals(field.getValue(), getValue());
            case "TEXT":
                // consider null equals ""
                if (TextUtils.isEmpty((CharSequence) field.getValue()) && TextUtils.isEmpty((CharSequence) getValue()))
                    return true;
                return JavaUtils.equals(field.getValue(), getValue());
            case "LIST":
                final ListField fL = (ListField) field;
                List<ListOption> fList = fL.getValue() == null ? new ArrayList<>(0) : fL.getValue();

                List<ListOption> myList = getValue() == null ? new ArrayList<>(0) : (List<ListOption>) getValue();
                // Null lists count as empty for the size check. Options are matched through
                // ListOption.equals, which compares ids only.
                if (fList.size() != myList.size())
                    return false;

                // check if listOptions contains all the same options
                if (!fList.containsAll(myList))
                    return false;
                return myList.containsAll(fList);
        }
        return true;
    }

    /**
     * @return the text value for a TEXT field, the names of the selected options for a LIST field, otherwise null
     */
    @Nullable
    public String[] getFieldValues() {
        String[] fieldValues = null;
        // A LIST with a null value returns an empty array. Types other than TEXT and LIST return
        // null.
        switch (getType()) {
            case "TEXT":
                fieldValues = new String[1];
                fieldValues[0] = getValue() != null ? ((String) getValue()) : "";
                break;
            case "LIST":
                List<ListOption> listOptions = getValue() == null ? new ArrayList<>(0) : (List<ListOption>) getValue();
                fieldValues = new String[listOptions.size()];
                for (int i = 0; i < listOptions.size(); i++) {
                    fieldValues[i] = listOptions.get(i).getName();
                }
                break;
        }
        return fieldValues;
    }

    /**
     * Identity is the id alone, so two fields with the same id but different values are equal.
     * hashCode uses the same id to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseField)) return false;
        BaseField<?> baseField = (BaseField<?>) o;
        return mId == baseField.mId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
