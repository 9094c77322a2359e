package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;
import com.talsatra.common.communication.interfaces.entity.CustomFieldsHolder;
import com.talsatra.common.model.BaseField;
import com.talsatra.common.model.Field;
import com.talsatra.common.utils.TicketUtils;
import java.util.List;

/**
 * A stored knowledge item that holds custom field values.
 */
public class KnowledgeCustomFieldsEntityDB extends KnowledgeBaseEntityDB implements CustomFieldsHolder {
    private List<? extends BaseField> mFields;

    public KnowledgeCustomFieldsEntityDB() {
    }

    protected KnowledgeCustomFieldsEntityDB(Parcel in) {
        super(in);
        mFields = (List<? extends BaseField>) in.readValue(getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    public List<BaseField> getFields() {
        return (List<BaseField>) mFields;
    }

    public void setFields(List<? extends BaseField> fields) {
        mFields = fields;
    }

    /**
     * False when a field the organization marks mandatory has no value among the fields shown;
     * the item details (mode 2) and an item opened from a workbox (mode 3) check the same fields.
     */
    public boolean isAllMandatoryFieldsAreFilled(int detailsMode, List<Field> shownFields) {
        return TicketUtils.isAllMandatoryFieldsAreFilledInNewTicket(shownFields);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mFields);
    }

    public static final Creator<KnowledgeCustomFieldsEntityDB> CREATOR = new Creator<KnowledgeCustomFieldsEntityDB>() {
        @Override
        public KnowledgeCustomFieldsEntityDB createFromParcel(Parcel in) {
            return new KnowledgeCustomFieldsEntityDB(in);
        }

        @Override
        public KnowledgeCustomFieldsEntityDB[] newArray(int size) {
            return new KnowledgeCustomFieldsEntityDB[size];
        }
    };

    @Override
    public int getHolderId() {
        return getId();
    }
}
