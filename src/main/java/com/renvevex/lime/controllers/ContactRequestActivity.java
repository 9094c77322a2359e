/*
 * Lists incoming contact requests through ContactRequestAdapter and keeps the list current through
 * EventBus handlers. Incoming additions and updates reload the adapter. A removal also dismisses
 * the dialog opened by showProgressDialog, and closes the screen once the current user has no
 * incoming requests left. Every reload re-checks whether the "no contact request" text is visible.
 */
package com.renvevex.lime.controllers;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.renvevex.lime.R;
import com.renvevex.lime.adapters.ContactRequestAdapter;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.events.ContactRequestAddedEvent;
import com.renvevex.lime.hlsdk.client.events.ContactRequestRemovedEvent;
import com.renvevex.lime.hlsdk.client.events.ContactRequestsUpdatedEvent;
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent;
import com.renvevex.lime.hlsdk.core.android_util.ViewExtensionsKt;
import com.renvevex.lime.hlsdk.models.Direction;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class ContactRequestActivity extends ClientActivity {
  private ContactRequestAdapter mDataAdapter;
  private TextView mNoContactRequest;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contact_request_activity);
    setupBasicActionBar(R.string.CONTACT_REQUEST_STRING);

    mDataAdapter = new ContactRequestAdapter(this);

    mNoContactRequest = (TextView) this.findViewById(R.id.txt_no_contact_request);
    // Runs before the adapter is attached to the list, using only the adapter's own count.
    refreshContactRequestMsg();
    final ListView recentContactsDataList = (ListView) findViewById(R.id.contactRequestList);
    recentContactsDataList.setAdapter(mDataAdapter);
    mDataAdapter.notifyDataSetInvalidated();

    // dismiss any notifications
    final NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Only the notification with id 1 is cancelled.
    notificationManager.cancel(1);

    ViewExtensionsKt.setupSystemBarsInsets(findViewById(R.id.toolbar_actionbar_contact_request), findViewById(R.id.contactRequestList));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void showProgressDialog(int title) {
    // The tag "progressDialog" is what onContactRequestRemoved looks up to dismiss this dialog.
    progressDialog(title, "progressDialog");
  }

  /**
   * Left empty, so user refresh events do not change this screen.
   */
  @Override
  public void onUserRefreshed(RefreshUserEvent event) {}

  @Subscribe
  public void onIncomingContactRequestsUpdated(ContactRequestsUpdatedEvent contactRequestUpdatedEvent) {
    Timber.d("onIncomingContactRequestsUpdated %s", contactRequestUpdatedEvent.direction);
    // Updates for outgoing requests are logged but do not reload the list.
    if (contactRequestUpdatedEvent.direction == Direction.INCOMING ) {
      // Reloads the data and refreshes the empty-list message.
      reload();
    }

  }

  private void refreshContactRequestMsg() {
    // An adapter count of 0 (or less) shows the empty message; any other count hides it.
    if (mDataAdapter.getCount() <= 0) {
      mNoContactRequest.setVisibility(View.VISIBLE);
    } else {
      mNoContactRequest.setVisibility(View.GONE);
    }
  }

  @Subscribe
  public void onContactRequestAdded(ContactRequestAddedEvent contactRequestAddedEvent) {
    // The switch has no default, so any direction other than OUTGOING and INCOMING is ignored.
    switch (contactRequestAddedEvent.direction) {
      case OUTGOING:
        Timber.v("onOutgoingContactRequestAdded");
        break;
      case INCOMING:
        /** Need to reload the incoming queue data after new incoming ContactRequest added */
        reload();
        break;
    }
  }

  @Subscribe
    public void onContactRequestRemoved(ContactRequestRemovedEvent contactRequestRemovedEvent) {
        Timber.v("ContactRequest Removed %s", contactRequestRemovedEvent.contactRequest.getId());
        // The dialog exists only if showProgressDialog was called, hence the null check before
        // dismissing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("progressDialog");
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.dismiss();
        }
        reload();
        // Checked after reload; for example, removing the last of one incoming request leaves size
        // 0 and closes the screen.
        if (HLClient.INSTANCE.getCurrentUser().getIncomingContactRequests().size() == 0){
            this.finish();
        }
    }

  private void reload() {
    // The adapter is updated first, so the empty-message check sees the new count.
    mDataAdapter.updateData();
    refreshContactRequestMsg();
  }

}
