/*
 * Dialog listing the name-and-email maps passed through its arguments; tapping a row sends that
 * entry's Name and Email values to the hosting InviteFriendsActivity and closes the dialog.
 */
package com.renvevex.lime.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.renvevex.lime.R;
import com.renvevex.lime.adapters.EmailListAdapter;
import com.renvevex.lime.controllers.InviteFriendsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class EmailPickerDialogFragment extends DialogFragment {

  public EmailPickerDialogFragment() {
    // empty constructor
  }

  /**
   * Use this instead of the bare constructor: onCreateDialog and onCreateView read the "name" and
   * "contactArray" arguments without a null check, and arguments are restored when Android
   * recreates the fragment.
   */
  public static EmailPickerDialogFragment newInstance(String name, ArrayList<HashMap<String, String>> contactArray) {
    EmailPickerDialogFragment frag = new EmailPickerDialogFragment();
    Bundle args = new Bundle();
    args.putString("name", name);
    args.putSerializable("contactArray", contactArray);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog emailPicker = new Dialog(requireActivity());
    emailPicker.setTitle(getArguments().getString("name"));
    emailPicker.setCancelable(true);
    return emailPicker;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // This content view is placed into the Dialog built in onCreateDialog.
    View view = inflater.inflate(R.layout.email_list_layout, container, false);
    ArrayList<HashMap<String, String>> emailArray =
      (ArrayList<HashMap<String, String>>) getArguments().getSerializable("contactArray");
    ListView list = (ListView) view.findViewById(R.id.friends_email_list);
    EmailListAdapter adapter = new EmailListAdapter(getActivity(), emailArray);
    list.setAdapter(adapter);
    list.setOnItemClickListener((a, v, position, id) -> {
      // Throws ClassCastException if the dialog is shown from any other activity.
      InviteFriendsActivity activity = (InviteFriendsActivity) requireActivity();
      // A row lacking either key passes null for that value.
      activity.fillInContactInfo(
        emailArray.get(position).get("Name"),
        emailArray.get(position).get("Email")
      );
      dismiss();
    });
    return view;
  }

}
