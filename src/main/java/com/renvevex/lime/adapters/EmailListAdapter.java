/*
 * Shows a list of email addresses, one text row per map, taking each row's text from the map's
 * "Email" key. The list passed to the constructor is kept by reference, so changes to it appear
 * once the view is notified.
 */
package com.renvevex.lime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevex.lime.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EmailListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Each entry is read only through its "Email" key. A map without that key shows empty text.
     */
    private ArrayList<HashMap<String, String>> mEmailList = new ArrayList<>();

    public EmailListAdapter(Context c, ArrayList<HashMap<String, String>> emailList) {
        mContext = c;
        mEmailList = emailList;
    }

    @Override
    public int getCount() {
        return mEmailList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh popup_text_layout row is inflated for every position.
        row = mInflater.inflate(R.layout.popup_text_layout, parent, false);
        holder = new ViewHolder();
        holder.emailText = row.findViewById(R.id.popup_email_txt);
        holder.emailText.setText(mEmailList.get(position).get("Email"));
        return row;
    }

    private static class ViewHolder {
        TextView emailText;
    }
}
