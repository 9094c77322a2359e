/*
 * Adapts a list of DetailsInfoField rows to a RecyclerView. Each row inflates
 * item_details_info_field and binds a title view and a value view. The field's type decides which
 * text goes into which view and whether the value wraps. The adapter keeps the list it was given,
 * so later changes the caller makes to that list show once the adapter is notified.
 */
package com.talsatra.baseclient.views.details_info;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows DetailsInfoField rows (see DetailsInfoFiledUtils) in a details list.
 */
public class DetailsInfoRecycleViewAdapter extends RecyclerView.Adapter<DetailsInfoRecycleViewAdapter.FieldHolder> {

    private final List<DetailsInfoField> mFields;

    public DetailsInfoRecycleViewAdapter(List<DetailsInfoField> fields) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never touch null.
        mFields = fields != null ? fields : new ArrayList<>();
    }

    @NonNull
    @Override
    public FieldHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FieldHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_details_info_field, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FieldHolder holder, int position) {
        DetailsInfoField field = mFields.get(position);
        boolean multiline = DetailsInfoField.TYPE_MULTILINE.equals(field.getType());
        // REVERSE puts the value in the title view and the title in the value view.
        if (DetailsInfoField.TYPE_REVERSE.equals(field.getType())) {
            holder.value.setText(field.getTitle());
            holder.title.setText(field.getValue());
        } else {
            holder.title.setText(field.getTitle());
            holder.value.setText(field.getValue());
        }
        // This is set on every bind because holders are recycled; a holder last used for a
        // MULTILINE row would otherwise keep wrapping. Only MULTILINE wraps, while SIMPLE, REVERSE
        // and any unknown type are cut to one line ending in an ellipsis.
        holder.value.setSingleLine(!multiline);
        holder.value.setEllipsize(multiline ? null : TextUtils.TruncateAt.END);
    }

    @Override
    public int getItemCount() {
        return mFields.size();
    }

    /**
     * Looks the two text views up once per inflated view, so binding does no findViewById.
     */
    static class FieldHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;

        FieldHolder(View view) {
            super(view);
            title = view.findViewById(R.id.details_info_field_title);
            value = view.findViewById(R.id.details_info_field_value);
        }
    }
}
