/*
 * Fragment used during a call to pick a contact from a searchable paged list and invite them into
 * the current video session. onCreateView shows the first remote participant, builds the
 * RecyclerView and binds it to the activity-scoped SimpleContactDataViewModel. Typing in the
 * search box and pull-to-refresh both invalidate the view model's data source with the current
 * text. sendInvite asks for confirmation, then sends the invite with the active call's session
 * token and call id and closes the activity. The host activity is also finished when there are no
 * remote participants or the client is no longer in a call.
 */
package com.renvevex.lime.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.libballyhooj.model.Callable;
import com.renvevex.lime.R;
import com.renvevex.lime.adapters.SimpleContactDataAdapter;
import com.renvevex.lime.contactdata.SimpleContactDataViewModel;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.misc.PictureManager;

import java.util.List;

import timber.log.Timber;

public class InviteContactToVideoSession extends Fragment {
   private Intent resultIntent;
   private SwipeRefreshLayout swipeRefreshLayout;
   private SimpleContactDataAdapter dataAdapter;
   private RecyclerView recyclerView;
   private SimpleContactDataViewModel viewModel;
   @Nullable  private  View rootView;
   /**
    * The numeric user id of the first remote participant; it stays 0 when that id is not a number
    * or there is no participant.
    */
   private int currentContactId;
   SearchView searchView;
   /**
    * The latest text typed in the search box; it stays null until the user first types.
    */
   String searchText;

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
   }

   @Override
   public View onCreateView(
           @NonNull LayoutInflater inflater,
           @Nullable ViewGroup container,
           @Nullable Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.fragment_invite_contact_to_video_session, container, false);
      List<StateParticipant> participants = HLGssVideoManager.INSTANCE.getRemoteParticipants();
      // With no remote participant there is no one to invite alongside, so the host activity is
      // finished and no view is returned.
      if(participants == null || participants.isEmpty()){
         requireActivity().finish();
      }else {
         // The order matters: initRecyclerView must create dataAdapter before initViewModel
         // registers an observer that calls submitList on it.
         setupCurrentParticipant();
         initRecyclerView();
         initViewModel();
         resultIntent = new Intent();
         swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
         swipeRefreshLayout.setOnRefreshListener(
                         new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                               // The spinner is hidden right away; the reload happens through
                               // invalidation, not through the refresh indicator.
                               swipeRefreshLayout.setRefreshing(false);
                               viewModel.invalidateDataSource(searchText);
                            }
                         });

         return rootView;
      }
      // Reached only on the branch that has already finished the activity.
      return null;
   }

   private void initViewModel() {
      // Reused once set. The ViewModel is tied to the activity; the observation is tied to this
      // fragment's view lifecycle.
      Observer<PagedList<Callable<?>>> observer =
              new Observer<PagedList<Callable<?>>>() {
                 @Override
                 public void onChanged(PagedList<Callable<?>> contacts) {
                    dataAdapter.submitList(contacts);
                 }
              };
      // The ViewModelProvider is scoped to the activity, so a recreated view gets the same view
      // model and list as before.
      if (viewModel == null){
         viewModel =
                 new ViewModelProvider(requireActivity()).get(SimpleContactDataViewModel.class);
      }
      // Observing with the view lifecycle owner removes the observer when the view is destroyed,
      // so a recreated view does not add a second observer.
      viewModel.getCallables().observe(getViewLifecycleOwner(), observer);
   }

   private void initRecyclerView() {
      if (rootView != null){
         dataAdapter = new SimpleContactDataAdapter(this);
         recyclerView = rootView.findViewById(R.id.simple_contact_list);
         // With no item animator, pages and filtered results replace rows without animations.
         recyclerView.setItemAnimator(null);
         recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
         recyclerView.setAdapter(dataAdapter);
      }
   }

   /**
    * Returns the id parsed in setupCurrentParticipant, or 0 if parsing failed or was skipped.
    */
   public int getCurrentContactId(){
      return currentContactId;
   }

   @Override
   public void onResume(){
      super.onResume();
      // If the call ended while this screen was in the background, returning to it closes the
      // activity.
      if(!HLClient.INSTANCE.isInCall()){
         requireActivity().finish();
      }
   }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater){
        Timber.d("andr-2143 onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_invite_contact_to_video_session, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        // Integer.MAX_VALUE lets the search field take the full toolbar width when expanded.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Filtering has already happened on each text change, so submit only hides the
                    // keyboard focus; returning false keeps the SearchView's default submit
                    // handling.
                    searchView.clearFocus();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each change invalidates the data source; typing "ann" triggers three
                    // reloads, with "a", "an" and "ann".
                    searchText = newText;
                    filterList(searchText);
                    return false;
                }
            });
    }

   private void setupCurrentParticipant(){
      // Only the first remote participant is shown; onCreateView has already ensured the list is
      // not empty.
      StateParticipant participant = HLGssVideoManager.INSTANCE.getRemoteParticipants().get(0);
      if(participant != null && rootView != null){
         TextView name = rootView.findViewById(R.id.contactName);
         rootView.findViewById(R.id.extended_info_1).setVisibility(View.INVISIBLE);
         rootView.findViewById(R.id.extended_info_2).setVisibility(View.INVISIBLE);
         name.setText(participant.getName());
         try {
            // The user id is parsed as an int. A non-numeric id throws NumberFormatException,
            // caught below, which leaves currentContactId at 0 and loads no avatar.
            currentContactId = Integer.valueOf((String) participant.getUserId());
            HLClient.INSTANCE
                    .getContact(currentContactId)
                    .then(
                            contact -> {
                               // The lookup finishes asynchronously, so by then the activity may
                               // be gone; in that case the views are left alone.
                               if (getActivity() == null || getActivity().isDestroyed()) {
                                  return;
                               }
                               String contactAvatarUrl = null;
                               // Only a non-null contact loads an avatar; its URL is passed on as
                               // is, even if null.
                               if (contact != null) {
                                  contactAvatarUrl = ((BriefContact) contact).getAvatarUrl();
                               }
                               if (contact != null) {
                                  PictureManager.getInstance()
                                          .loadImageIntoView(contactAvatarUrl, rootView.findViewById(R.id.contact_avatarImage));
                               }
                            },
                            error -> {
                               Timber.e((Throwable) error, "couldn't get contact");
                            });
         } catch (NumberFormatException e){
            Timber.e(e, "you're talking to an anonymous user");
         }
      }
      else if(rootView != null){
         // A null first participant hides the whole current-participant block.
         rootView.findViewById(R.id.current_participant).setVisibility(View.GONE);
      }
   }

    /**
     * The contact id is narrowed to int for the invite call; the name fills both the dialog
     * message and the invite.
     */
    public void sendInvite(Callable contact) {
        new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(getString(R.string.send_invitation))
                .setMessage(getString(R.string.invite_user_to_join_call, contact.getName()))
                .setPositiveButton(getString(R.string.send),
                        new DialogInterface.OnClickListener()  {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                HLClient hlClient = HLClient.INSTANCE;
                                // The active call entry's session token is sent as the source
                                // party, together with the current call id.
                                String srcParty =
                                        hlClient.getHlGaldrClient()
                                                .getActiveGaldrCallEntryInfo()
                                                .getSessionToken();
                                hlClient.sessionVideoInviteWitchContact(srcParty, hlClient.getCallId(), (int) contact.getId(), contact.getName());
                                // The activity closes right after the invite is sent, without
                                // waiting for any response.
                                requireActivity().finish();
                            }
                        })
                .setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener()  {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // do nothing
                            }
                        })
                .create()
                .show();
    }

    private void filterList(String filterText){
        // Each filter change hands the text straight to the view model, which resets paging with
        // the new term.
        this.viewModel.invalidateDataSource(filterText);
    }
}
