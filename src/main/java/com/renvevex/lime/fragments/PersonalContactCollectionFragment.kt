/*
 * Shows the user's personal contacts and swaps the list for a looping guide video and app
 * description when the list is empty and the user is not in an enterprise. Injection fills
 * appNameRepository in onCreate, and initViews later reads it for the description text. The
 * fragment is also the action-mode callback for multi-selection: opening the mode stores it in
 * actionMode, the remove item deletes each selected contact through HLClient and reloads once the
 * last-issued deletion completes, and destroying the mode clears the selection. The video plays
 * only while the guide is visible and pauses with the fragment.
 */
package com.renvevex.lime.fragments

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.viewModels
import androidx.paging.PagedList
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.contactdata.PersonalContactDataViewModel
import com.renvevex.lime.contactdata.PersonalContactDataViewModelFactory
import com.renvevex.lime.contactdata.UiCallable
import com.renvevex.lime.controllers.AppMainScreen
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository
import javax.inject.Inject

class PersonalContactCollectionFragment : ContactCollectionFragment(), ActionMode.Callback {
    @Inject
    lateinit var appNameRepository: AppNameRepository

    private lateinit var noContactsGuideLayout : View
    private lateinit var videoView : VideoView
    private lateinit var appDescription : TextView

    /**
     * viewModels keeps one instance per fragment, so the factory runs only on first access.
     */
    override val viewModel: PersonalContactDataViewModel by viewModels {
        PersonalContactDataViewModelFactory(0)
    }

    override fun initViews(view: View) {
        super.initViews(view)

        this.noContactsGuideLayout = view.findViewById(R.id.no_contacts_guide_layout)
        this.appDescription = view.findViewById(R.id.app_description)
        this.videoView = view.findViewById(R.id.video_view)
        // The URI points at a raw resource inside this app's package; playback only starts from
        // onResume or the data callback.
        this.videoView.setVideoURI(Uri.parse("android.resource://" + requireActivity().packageName + "/" + R.raw.lime_guide_video))
        // With scale false, the refresh spinner's resting position is 400 pixels from the top.
        this.swipeRefreshLayout.setProgressViewEndTarget(false, 400)

        appDescription.text = getString(R.string.app_description, appNameRepository.appName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so appNameRepository is set before later lifecycle
        // steps read it.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only while the guide is showing, so a hidden video never plays.
        if (noContactsGuideLayout.visibility == View.VISIBLE) {
            videoView.start()
        }
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        requireActivity().menuInflater.run {
            this@PersonalContactCollectionFragment.actionMode = mode
            inflate(R.menu.context, menu)
        }

        // The title is the selection count, so three selected contacts show "3".
        actionMode?.title = viewModel.selectedContacts.size.toString()
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returning false tells the mode that the menu needs no update.
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.remove -> {
                // Every deletion is issued at once without waiting for earlier ones.
                for (i in viewModel.selectedContacts.indices) {
                    val id = (viewModel.selectedContacts[i] as BriefContact).id
                    val promise = HLClient.deleteContact(id as Int)

                    // Reload once the last deletion has completed
                    if (i == (viewModel.selectedContacts.size - 1)) promise.done {
                        viewModel.loadData()
                    }
                }
                // Finishing the mode triggers onDestroyActionMode, which clears the selection; the
                // loop has already read it by then.
                mode.finish()
                true
            }
            else -> false
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onDestroyActionMode(mode: ActionMode) {
        (activity as? AppMainScreen)?.setActionMode(false)
        // The null check makes clearing happen only once, even if the mode is destroyed again.
        if (actionMode != null) {
            actionMode = null
            viewModel.clearSelectedContacts()
        }
    }

    override fun onContactsDataChanged(t: PagedList<UiCallable>?) {
        // The callback runs after the new list is applied, so itemCount reflects the new data.
        mDataAdapter?.submitList(t) {
            if (resetPosition) {
                mRecyclerView.scrollToPosition(0)
                resetPosition = false
            }

            // Enterprise users never see the guide; if their list is empty, both the guide and the
            // list stay hidden.
            if (HLClient.currentUser.inEnterprise() || mDataAdapter?.itemCount != 0) {
                noContactsGuideLayout.visibility = View.GONE
                videoView.pause()
                swipeRefreshLayout.visibility = if ((mDataAdapter?.itemCount ?: 0) > 0) View.VISIBLE else View.GONE
            } else {
                noContactsGuideLayout.visibility = View.VISIBLE
                videoView.start()
                // Restarting on completion makes the guide video loop.
                videoView.setOnCompletionListener {
                    videoView.start()
                }
                swipeRefreshLayout.visibility = View.GONE
            }
        }
    }
}
