/*
 * Base fragment for the main ticket screen. It inflates one fixed layout, lets a subclass add
 * child fragments, binds the new-ticket buttons and two toolbars, and relays view-model events to
 * the screen. onViewCreated sets the order: addFragment, then initUI (views, then the main
 * toolbar, then the search toolbar and its SearchView), then observeViewModel. Subclasses supply
 * the menu, title, menu handling, query listener and view model. A view tag on the search toolbar
 * marks it as being revealed; showSearch sets and clears that tag, and the collapse listener
 * clears it too.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView

import androidx.annotation.CallSuper
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar

import com.talsatra.baseclient.R
import com.talsatra.baseclient.activities.base.fragments.BaseKnowledgeActionBarFragment
import com.talsatra.baseclient.activities.base.fragments.IOnBackPressedListener
import com.talsatra.baseclient.activities.main_activity.DrawerHolder
import com.talsatra.baseclient.activities.main_activity.fragments.base.NotificationHandleBaseFragmentAdapted
import com.talsatra.common.utils.AnimationFactory
import com.talsatra.common.utils.ResourcesManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import timber.log.Timber

/**
 * Every lateinit field below is set in initUI or initToolbar, so none may be read before
 * onViewCreated has reached that point.
 */
abstract class MainTalsatraFragment : NotificationHandleBaseFragmentAdapted(),
    IOnBackPressedListener {

    /**
     * Bound in initUI by id from the inflated fragment_main_tickets layout.
     */
    protected lateinit var newTicketLayoutView: View
    protected lateinit var mNewTicketAsExpertButton: FloatingActionButton
    protected lateinit var mNewTicketMenuDimmedBack: View
    protected lateinit var mFloatingAddActionButton: ImageButton
    protected lateinit var mLytProvideHelp: View
    protected lateinit var mLytCreateMemo: View
    protected lateinit var mGetHelpCardView: View

    /**
     * Set in initToolbar; getToolBar and startActionMode read it.
     */
    protected lateinit var mToolbar: Toolbar
    private lateinit var mSearchToolbar: Toolbar
    private lateinit var mSearchMenu: Menu
    private lateinit var mItemSearch: MenuItem
    /**
     * Public so callers outside the class can reach the SearchView; it is the action view of the
     * search toolbar's action_filter_search item.
     */
    lateinit var mToolBarSearchView: SearchView


    /**
     * Runs before initUI, so no view or toolbar field is bound yet when it is called.
     * savedInstanceState lets an implementation tell a fresh start from a restore.
     */
    abstract fun addFragment(savedInstanceState: Bundle?)

    protected abstract fun getToolBarTitle(): String

    /**
     * Inflates with the fragment's own layoutInflater rather than the inflater parameter.
     * attachToRoot is false, so the view is returned unattached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_main_tickets, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addFragment(savedInstanceState)

        initUI(view)

        // Must follow initUI because the network observer shows a Snackbar on newTicketLayoutView.
        observeViewModel()
    }

    /**
     * A null value leaves the SearchView with no query listener, because
     * setFragmentAsQueryListener skips it.
     */
    abstract val onQueryTextListener: SearchView.OnQueryTextListener?

    @CallSuper
    protected open fun observeViewModel() {
        // A null value means the event was already consumed, so the observer returns without
        // acting.
        viewModel.onConfigurationLoaded.observe(viewLifecycleOwner) {configLoadedError->
            if (configLoadedError == null) {
                return@observe
            }

            // remember to consume events after handling them.
            viewModel.onConfigurationLoadedEventConsumed()
        }

        // Each non-null event shows one short Snackbar and is then consumed. This stops the
        // message from showing again when the observer re-attaches.
        viewModel.onNetworkUnavailable.observe(viewLifecycleOwner) { onNetworkUnavailable->
            if (onNetworkUnavailable == null) {
                return@observe
            }

            Snackbar.make(newTicketLayoutView, R.string.network_unavailable_action, Snackbar.LENGTH_SHORT).show()

            // remember to consume events after handling them.
            viewModel.onNetworkUnavailableEventConsumed()
        }

    }

    /**
     * initToolbar calls this once mToolBarSearchView exists. Calling it earlier would touch an
     * unset lateinit field.
     */
    protected open fun setFragmentAsQueryListener() {
        onQueryTextListener?.let {
            updateSearchQueryListener(it)
        }
    }

    protected open fun initUI(view: View) {
        newTicketLayoutView = view.findViewById(R.id.new_ticket_layout)
        mNewTicketMenuDimmedBack = view.findViewById(R.id.new_ticket_menu_dimmed_back)
        mFloatingAddActionButton = view.findViewById(R.id.new_ticket_as_tech_btn)
        mNewTicketAsExpertButton = view.findViewById(R.id.new_ticket_as_exp_btn)
        mLytProvideHelp = view.findViewById(R.id.lyt_provide_help)
        mLytCreateMemo = view.findViewById(R.id.lyt_create_memo)
        mGetHelpCardView = view.findViewById(R.id.get_help_cv)

        // Clicks are only forwarded; the view model decides what happens.
        mFloatingAddActionButton.setOnClickListener {viewModel.onFabButtonClicked()}


        initToolbar(view)
    }

    /**
     * Menu resource inflated into the main toolbar before setUpToolBarMenuHandling runs.
     */
    abstract val menuRes: Int

    private fun initToolbar(view : View) {
        mToolbar = view.findViewById(com.talsatra.baseclient.R.id.toolbar)
        mToolbar.inflateMenu(menuRes)

        mToolbar.setNavigationIcon(com.talsatra.baseclient.R.drawable.ic_menu_white_24dp)

        mToolbar.setNavigationOnClickListener {
            openActivityDrawer()
        }

        mToolbar.title = getToolBarTitle()
        mToolbar.subtitle = null

        // Runs after the menu is inflated and the title is set, so subclass handling can find its
        // menu items.
        setUpToolBarMenuHandling()

        mSearchToolbar = view.findViewById(R.id.search_toolbar)
        mSearchToolbar.inflateMenu(R.menu.menu_search)
        mSearchMenu = mSearchToolbar.menu
        mItemSearch = mSearchMenu.findItem(R.id.action_filter_search)
        val mSearchAction: MenuItem = mSearchMenu.findItem(R.id.action_filter_search)
        mToolBarSearchView = mSearchAction.actionView as SearchView
        // With no submit button, the query listener is the only path for submitted text.
        mToolBarSearchView.isSubmitButtonEnabled = false
        setFragmentAsQueryListener()
        val closeButton =
            mToolBarSearchView.findViewById<ImageView>(R.id.search_close_btn)
        closeButton.setImageResource(R.drawable.ic_close_white)
        // Replaces the SearchView's default close handling and iconifies the view.
        closeButton.setOnClickListener(View.OnClickListener {
            mToolBarSearchView.isIconified = true
        })
        val txtSearch =
            mToolBarSearchView.findViewById<AutoCompleteTextView>(R.id.search_src_text)
        txtSearch.setHint(R.string.common_placeholder_search)
        txtSearch.setHintTextColor(ResourcesManager.getColor(R.color.colorHintLight))
        // setTextCursorDrawable exists only from API level Q, so the call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            txtSearch.setTextCursorDrawable(null)
        }
        // Expansion is always allowed. Collapse clears the revealed tag, hides the search toolbar
        // and tells the view model, whether it comes from showSearch(false) or from the user.
        mItemSearch.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                mSearchToolbar.setTag(R.id.ToolbarActivity_SearchToolbarRevealedState, null)
                mSearchToolbar.setVisibility(View.GONE)
                viewModel.onSearchCollapsed()
                return true
            }
        })
        setSuggestionAreaWidth(txtSearch)
    }

    private fun setSuggestionAreaWidth(
        txtSearch: AutoCompleteTextView
    ) {
        // With no width cap, the SearchView can take the full toolbar width.
        mToolBarSearchView.maxWidth = Int.MAX_VALUE

        // Set up layout change listener to adjust dropdown width to the current screen width
        val searchAutoComplete =
            mToolBarSearchView.findViewById<View>(txtSearch.dropDownAnchor)
        // Every layout change resets the dropdown width to the screen width. For example, after
        // rotating a 1080×2340 display the width becomes 2340 px.
        searchAutoComplete.addOnLayoutChangeListener { v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            txtSearch.setDropDownWidth(resources.displayMetrics.widthPixels)
        }
    }

    /**
     * Passing null removes the current listener.
     */
    fun updateSearchQueryListener(listener: SearchView.OnQueryTextListener?) {
        Timber.d("updateSearchQueryListener: $listener")
        mToolBarSearchView.setOnQueryTextListener(listener)
    }

    /**
     * When showing, the tag is true only while the reveal animation runs and is cleared in
     * onAnimationEnd; the action view is then expanded. When hiding, the tag is cleared, the item
     * is collapsed (which fires the collapse listener) and the toolbar is set to GONE.
     */
    protected fun showSearch(show: Boolean) {
        if (show) {
            mSearchToolbar.setTag(
                R.id.ToolbarActivity_SearchToolbarRevealedState,
                true
            )
            AnimationFactory.searchReveal(
                mSearchToolbar,
                1,
                true,
                true,
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        mSearchToolbar.setTag(
                            R.id.ToolbarActivity_SearchToolbarRevealedState,
                            null
                        )
                    }
                })
            mItemSearch.expandActionView()
        } else {
            mSearchToolbar.setTag(R.id.ToolbarActivity_SearchToolbarRevealedState, null)
            mItemSearch.collapseActionView()
            mSearchToolbar.setVisibility(View.GONE)
        }
    }

    protected abstract fun setUpToolBarMenuHandling()

    fun getToolBar(): Toolbar {
        return mToolbar
    }

    fun startActionMode(callback: BaseKnowledgeActionBarFragment.SimpleActionModeCallback) {
        mToolbar.startActionMode(callback)
    }

    /**
     * The host activity must implement DrawerHolder; otherwise the cast throws ClassCastException.
     */
    fun openActivityDrawer() {
        (activity as DrawerHolder).openDrawer()
    }

    /**
     * Read in observeViewModel and in click and collapse listeners, so an implementation must
     * return a usable instance by onViewCreated.
     */
    abstract val viewModel: MainTalsatraViewModel
}
