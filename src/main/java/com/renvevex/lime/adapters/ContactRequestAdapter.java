/*
 * Lists the signed-in user's incoming contact requests, one row per request showing name, email,
 * avatar and accept/decline buttons. The list is filled from HLClient's current user by
 * updateData, which the constructor runs once and callers run again to refresh. A button tap only
 * shows a progress dialog on the hosting activity and sends the chosen action to HLClient. The row
 * stays on screen until the list is refreshed.
 */
package com.renvevex.lime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.renvevex.libballyhooj.client.models.ContactRequest;
import com.renvevex.libballyhooj.client.models.ContactRequestAction;
import com.renvevex.lime.R;
import com.renvevex.lime.controllers.ContactRequestActivity;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.misc.PictureManager;

import java.util.ArrayList;
import java.util.Map;

public class ContactRequestAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Backing list. updateData clears and refills it in place, so row order follows the iteration
     * order of the map's values.
     */
    private ArrayList<ContactRequest> mContactRequestArray = new ArrayList<>();

    public ContactRequestAdapter(Context context) {
        mContext = context;
        updateData();
    }

    /**
     * Swaps in the caller's list without notifying the view. A later updateData clears and refills
     * that same list object.
     */
    public void setContactRequestArray(ArrayList<ContactRequest> contactRequestArray) {
        this.mContactRequestArray = contactRequestArray;
    }

    public void updateData() {
        // With no signed-in user, the current contents and view are left untouched.
        if (HLClient.INSTANCE.getCurrentUser() != null) {
            mContactRequestArray.clear();
            Map<String, ContactRequest> incomingContactRequests = HLClient.INSTANCE.getCurrentUser().getIncomingContactRequests();
            mContactRequestArray.addAll(incomingContactRequests.values());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mContactRequestArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactRequestArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is refreshed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactRequest cq = mContactRequestArray.get(position);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        View contactReqView = mInflater.inflate(R.layout.contact_request_row,
                parent, false);
        TextView contactRequestName = contactReqView.findViewById(R.id.contactReqName);
        TextView contactRequestEmail = contactReqView.findViewById(R.id.contactReqEmail);
        FrameLayout acceptBtn = contactReqView.findViewById(R.id.contactReqAcceptImg);
        FrameLayout declineBtn = contactReqView.findViewById(R.id.contactReqDeclineImg);
        contactRequestName.setText(cq.getName());
        contactRequestEmail.setText(cq.getEmail());

        AppCompatImageView userImg = contactReqView.findViewById(R.id.contactReq_avatarImage);
        PictureManager.getInstance().loadImageIntoView(cq.getAvatarUrl(), userImg);
        // Both click handlers cast mContext to ContactRequestActivity. This adapter must therefore
        // be built with that activity as its context, or a tap throws ClassCastException.
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContactRequestActivity) mContext).showProgressDialog(R.string.ACCEPTING_REQUEST);
                // Sends the request id with ACCEPT. Removing the row depends on updateData being
                // called again later.
                HLClient.INSTANCE.updateContactRequest(cq.getId(), ContactRequestAction.ACCEPT);
            }
        });
        declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContactRequestActivity) mContext).showProgressDialog(R.string.DECLINE_REQUEST);
                // Same path as accept, but sends REJECT.
                HLClient.INSTANCE.updateContactRequest(cq.getId(), ContactRequestAction.REJECT);
            }
        });
        return contactReqView;
    }
}
