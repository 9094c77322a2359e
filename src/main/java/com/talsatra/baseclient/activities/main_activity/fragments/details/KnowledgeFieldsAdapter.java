/*
 * Builds each row in code as a vertical stack of a name label, a text box and a checkbox, and
 * binding decides which of the last two shows. Edits are written straight into the Field objects
 * of the list held, so getDataSet and toLightFields return them without any save step. Because
 * rows are recycled, binding detaches the old listeners before it loads a new field's value.
 * setEditable and showMandatoryMissingError rebind every row.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.details;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;
import com.talsatra.common.model.Field;
import com.talsatra.common.model.LightField;
import com.talsatra.common.model.ListOption;
import com.talsatra.common.utils.TicketUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom fields of a knowledge item, one row each: the field's name and its value. While
 * editable, text fields take typed text and check fields take a tick; the value is written into
 * the field shown. List fields show their selected options.
 */
public class KnowledgeFieldsAdapter extends RecyclerView.Adapter<KnowledgeFieldsAdapter.FieldViewHolder> {

    /**
     * The list passed in, not a copy, so the caller's Field objects receive the edits; never null.
     */
    private List<Field> mFields;
    private boolean mEditable;
    private boolean mShowMandatoryMissingError;

    public KnowledgeFieldsAdapter(List<Field> fields) {
        // A null list becomes an empty one, so getItemCount returns 0 rather than failing.
        mFields = fields == null ? new ArrayList<>() : fields;
    }

    public List<Field> getDataSet() {
        return mFields;
    }

    public void updateDataSet(List<Field> fields) {
        mFields = fields == null ? new ArrayList<>() : fields;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
    }

    /**
     * Marks the mandatory fields that have no value.
     */
    public void showMandatoryMissingError(boolean show) {
        // Only TEXT rows show the error; check rows and read-only rows ignore it.
        mShowMandatoryMissingError = show;
        notifyDataSetChanged();
    }

    /**
     * The values shown, in the form the item stores.
     */
    public List<LightField> toLightFields() {
        return TicketUtils.convertBaseToLightFields(mFields);
    }

    @Override
    public int getItemCount() {
        return mFields.size();
    }

    @NonNull
    @Override
    public FieldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No layout file: FieldViewHolder adds its three views to this row.
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FieldViewHolder(row);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull FieldViewHolder holder, int position) {
        Field field = mFields.get(position);
        // Any mandatory value other than null or NONE counts; for example a field named Serial
        // with mandatory REQUIRED shows as Serial *.
        boolean mandatory = field.getMandatory() != null && !"NONE".equals(field.getMandatory());
        holder.mName.setText(mandatory ? field.getName() + " *" : field.getName());
        // Detach first: the recycled watcher and check listener still point at the row's previous
        // field, and the setText or setChecked below would write this field's value into it.
        holder.mText.removeTextChangedListener(holder.mWatcher);
        holder.mCheck.setOnCheckedChangeListener(null);
        // Clears an error left by the previous field bound to this row.
        holder.mText.setError(null);

        // A null type becomes empty and so falls through to the read-only branch.
        String type = field.getType() == null ? "" : field.getType();
        boolean check = "BOOLEAN".equals(type) || "URGENT".equals(type);
        holder.mCheck.setVisibility(check ? View.VISIBLE : View.GONE);
        holder.mText.setVisibility(check ? View.GONE : View.VISIBLE);
        if (check) {
            // Only a Boolean true ticks the box; null or any other value leaves it unticked.
            holder.mCheck.setChecked(Boolean.TRUE.equals(field.getValue()));
            holder.mCheck.setEnabled(mEditable);
            // Set after setChecked so loading the value does not write it back.
            holder.mCheck.setOnCheckedChangeListener((button, checked) -> field.setValue(checked));
            return;
        }
        if ("TEXT".equals(type)) {
            // A TEXT field's value must be a String or null.
            String value = (String) field.getValue();
            holder.mText.setText(value);
            holder.mText.setEnabled(mEditable);
            // The holder keeps one watcher and retargets it, so a row never carries two.
            holder.mWatcher.mField = field;
            holder.mText.addTextChangedListener(holder.mWatcher);
            // Empty covers both null and zero-length text.
            if (mShowMandatoryMissingError && mandatory && TextUtils.isEmpty(value)) {
                holder.mText.setError(holder.itemView.getContext().getString(R.string.knowledge_field_mandatory_missing));
            }
        } else {
            holder.mText.setText(getShownValue(field));
            // List and other typed fields can't be edited here, even in editable mode.
            holder.mText.setEnabled(false);
        }
    }

    private static String getShownValue(Field field) {
        Object value = field.getValue();
        // For example options A and B give A, B; list entries that are not ListOption are skipped.
        if (value instanceof List) {
            List<String> names = new ArrayList<>();
            for (Object option : (List<?>) value) {
                if (option instanceof ListOption) {
                    names.add(((ListOption) option).getName());
                }
            }
            return TextUtils.join(", ", names);
        }
        return value == null ? "" : String.valueOf(value);
    }

    static class FieldViewHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final EditText mText;
        final CheckBox mCheck;
        final FieldTextWatcher mWatcher = new FieldTextWatcher();

        FieldViewHolder(LinearLayout row) {
            super(row);
            mName = new TextView(row.getContext());
            mText = new EditText(row.getContext());
            mCheck = new CheckBox(row.getContext());
            row.addView(mName);
            row.addView(mText);
            row.addView(mCheck);
        }
    }

    /**
     * Writes the typed text into the field the row shows.
     */
    static class FieldTextWatcher implements TextWatcher {
        Field mField;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void afterTextChanged(Editable s) {
            // A watcher not yet bound to a field drops the text.
            if (mField != null) {
                mField.setValue(s.toString());
            }
        }
    }
}
