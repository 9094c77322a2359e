/*
 * Base for screens that list contacts: it builds the list, the search field, the offline panel and
 * the progress view, then mirrors a ContactDataViewModel that each subclass supplies.
 * onViewCreated runs initViews, initRecyclerView, configureSearchView and observerViewModel in
 * that order, because the observers use views that the earlier steps assign. Each state update
 * switches between the offline and online layouts, hands the paged list to the subclass, and
 * drives search visibility and the action mode. Separate events drive row refreshes, toasts,
 * calls, opening a chat and a network snackbar, while search text and swipe-to-refresh feed back
 * into the view model.
 */
package com.renvevex.lime.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renvevex.lime.R
import com.renvevex.lime.adapters.ContactsDataAdapter
import com.renvevex.lime.contactdata.CallData
import com.renvevex.lime.contactdata.ContactDataViewModel
import com.renvevex.lime.contactdata.ContactState
import com.renvevex.lime.contactdata.OfflineState
import com.renvevex.lime.contactdata.OnlineState
import com.renvevex.lime.contactdata.UiCallable
import com.renvevex.lime.controllers.AppMainScreen
import com.renvevex.lime.controllers.MessagingActivity
import com.renvevex.lime.hlsdk.misc.Event
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.misc.Util
import timber.log.Timber

abstract class ContactCollectionFragment : RecyclerViewFragment(), ActionMode.Callback, SearchView.OnQueryTextListener {
    /**
     * Read once, on first access, from the "type" argument; it is 0 (CALL_MODE) when there are no
     * arguments, and getInt also gives 0 for a missing key.
     */
    protected val mode: Int by lazy {
        arguments?.getInt("type") ?: 0
    }

    /**
     * Set to true here whenever the search text really changes or a swipe refresh starts.
     */
    var resetPosition = false

    /**
     * Holds the mode started by updateActionMode; a non-null value is what updateActionMode treats
     * as the mode being shown.
     */
    var actionMode: ActionMode? = null

    private lateinit var mSearchView: SearchView

    /**
     * Created only when null in initRecyclerView, so the same adapter outlives view recreation and
     * is attached to each new RecyclerView.
     */
    var mDataAdapter: ContactsDataAdapter? = null

    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var contentView: View

    private lateinit var offlineView: View

    private lateinit var progress: View

    private fun observerViewModel() {
        // Observers are bound to the view lifecycle, so updates stop when the view is destroyed
        // and are not delivered to stale views.
        viewModel.state.observe(viewLifecycleOwner, Observer { state: ContactState ->
            when (state) {
                is OfflineState -> {
                    contentView.visibility = View.GONE
                    offlineView.visibility = View.VISIBLE
                    progress.hide()
                }
                is OnlineState -> {
                    contentView.visibility = View.VISIBLE
                    offlineView.visibility = View.GONE
                    // The subclass gets the list before the search and action-mode parts of the
                    // same state are applied.
                    onContactsDataChanged(state.list)
                    updateSearchViewVisibility(state.searchViewVisible)
                    updateActionMode(state.inActionMode, state.actionModeTitle)
                    progress.visibility = if (state.showProgress)
                        View.VISIBLE else View.GONE
                }
            }
        })

        // For this event and those below, the content is taken through getContentIfNotHandled and
        // acted on only when that returns non-null.
        viewModel.itemChangedEvent.observe(viewLifecycleOwner, Observer { event: Event<Int>? ->
            event?.let {
                it.getContentIfNotHandled()?.let { rowIndex ->
                    mDataAdapter?.notifyItemChanged(rowIndex)
                }
            }
        })

        viewModel.toastMessageEvent.observe(viewLifecycleOwner, Observer { event: Event<Int>? ->
            event?.let {
                it.getContentIfNotHandled()?.let { message: Int ->
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
        })

        viewModel.callEvent.observe(viewLifecycleOwner, Observer { event: Event<CallData?>? ->
            event?.let {
                it.getContentIfNotHandled()?.let { callData: CallData ->
                    callCallable(callData.callable, callData.autoEnableAudioPlusMode)
                }
            }
        })

        viewModel.messageStartEvent.observe(viewLifecycleOwner, Observer { event: Event<String?>? ->
            event?.let {
                // The session id is taken from the event before the context check, so with no
                // context attached no activity starts; MessagingActivity receives the id under
                // "SESSION_ID".
                it.getContentIfNotHandled()?.let { sessionId: String ->
                    context?.let { context: Context ->
                        val intent = Intent(context, MessagingActivity::class.java)
                        intent.putExtra("SESSION_ID", sessionId)
                        context.startActivity(intent)
                    }
                }
            }
        })

        viewModel.networkNotAvailableEvent.observe(viewLifecycleOwner, Observer { event: Event<Boolean>? ->
            event?.let {
                it.getContentIfNotHandled()?.let {
                    Util.showNetworkUnavailableSnack(this)
                }
            }
        })
    }

    // Starts or finishes the support action mode to match the state, then applies the title if given.
    private fun updateActionMode(inActionMode: Boolean, title: String?) {
        actionMode.run {
            // A mode starts only when none is held and the state asks for one; the host must be an
            // AppCompatActivity or the cast throws, and an AppMainScreen host is also told the
            // mode is on.
            if (actionMode == null && inActionMode) {
                activity?.let { activity: FragmentActivity ->
                    actionMode = (activity as AppCompatActivity).startSupportActionMode(this@ContactCollectionFragment)
                    (activity as? AppMainScreen)?.setActionMode(true)
                }

            } else if (actionMode != null && !inActionMode) {
                actionMode!!.finish()
            }
        }

        // The title is applied after any start, so a mode started in this same update gets it too;
        // a null title leaves the current one.
        title?.let {
            actionMode?.title = it
        }
    }

    protected abstract fun onContactsDataChanged(list: PagedList<UiCallable>?)

    /**
     * These callbacks are defaults for subclasses; returning false from onCreateActionMode makes
     * the framework abort the mode.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return false
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode) {
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Timber.d("onCreateView")
        // Inflated without attaching, since the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.contact_collection_search_section, container, false)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        initViews(rootView)
        initRecyclerView()
        configureSearchView()
        observerViewModel()
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    protected open fun initViews(rootView: View) {
        contentView = rootView.findViewById(R.id.content_section)
        offlineView = rootView.findViewById(R.id.offline_section)
        (rootView.findViewById<View>(R.id.offline_subtitle) as TextView)
                .setText(R.string.offline_subtitle_contacts)

        mRecyclerView = rootView.findViewById(R.id.contact_search_list)
        mSearchView = rootView.findViewById(R.id.search)

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh)
        // The swipe indicator is turned off at once rather than when loading ends; resetPosition
        // is set before loadData is asked to reload.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = false
            resetPosition = true
            viewModel.loadData()
        }

        progress = rootView.findViewById(R.id.progress_bar)
    }

    private fun initRecyclerView() {

        if (mDataAdapter == null) {
            // Favorites are shown by default, both with no arguments and when the key is absent.
            val showFavorites = arguments?.getBoolean(ARG_SHOW_FAVORITES, true) ?: true
            mDataAdapter = ContactsDataAdapter(showFavorites)
        }

        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.adapter = mDataAdapter

        updateBackgroundColor()
    }

    override fun onQueryTextSubmit(query: String) : Boolean {
        // Submitting only drops focus; returning false lets the SearchView run its default submit
        // action.
        mSearchView.clearFocus()
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Only a real change updates viewModel.searchText; a repeated callback with the same text,
        // such as "ab" then "ab", leaves both the text and resetPosition untouched.
        if (!TextUtils.equals(newText, viewModel.searchText)) {
            resetPosition = true
            viewModel.searchText = newText
        }
        return false
    }

    private fun configureSearchView() {
        mSearchView.setOnQueryTextListener(this)
        // The field stays expanded with no submit button, so the query is driven by text changes
        // alone.
        mSearchView.isSubmitButtonEnabled = false
        mSearchView.isIconifiedByDefault = false
    }

    // Shows or hides the search section and adjusts the list's top padding to match.
    private fun updateSearchViewVisibility(visible: Boolean) {
        // Visibility is read from the search view's parent, which must be a View; when it already
        // matches the request, nothing changes and the padding is not reapplied.
        if (visible == ((mSearchView.parent as View).visibility == View.VISIBLE)) {
            return
        }

        (mSearchView.parent as View).visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // When shown, the top padding uses the list_padding_bottom dimension, and when hidden it
        // uses list_padding_top; the bottom padding is always list_padding_bottom.
        val paddingId = if (visible) R.dimen.list_padding_bottom else R.dimen.list_padding_top
        val top = resources.getDimensionPixelSize(paddingId)
        val bottom = resources.getDimensionPixelSize(R.dimen.list_padding_bottom)
        mRecyclerView.setPadding(0, top, 0, bottom)
    }

    /**
     * Supplied by each subclass and read from onViewCreated onward by the observers and listeners,
     * so it must be usable by then.
     */
    abstract val viewModel: ContactDataViewModel

    companion object {
        const val ARG_SHOW_FAVORITES = "ARG_SHOW_FAVORITES"

        /**
         * Values that the "type" argument, read into mode, can take.
         */
        const val CALL_MODE = 0
        const val SELECT_FOR_CHAT_MODE = 1
        const val SEND_INVITE_TO_ACTIVE_CALL_MODE = 2

        const val  SPINNER_OFFSET_END = 400
    }
}
