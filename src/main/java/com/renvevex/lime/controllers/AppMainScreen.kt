/*
 * Hosts the signed-in main screen: a ViewPager2 of tab pages whose bottom navigation, toolbar
 * title, drawer menu and badges are redrawn from each AppMainScreenUiState that
 * AppMainScreenViewModel emits, plus banners for ongoing sessions, a minimized call and app
 * updates. The adapter decides which pages exist, and syncBottomNavigationTabsWithViewPager
 * rebuilds the bottom menu to match. Every tab change goes through transitionToTab, with
 * returnToTabPosition holding the last requested position. EventBus subscribers and HLClient
 * LiveData push account, workspace, refresh and call changes into the same views. Deep links whose
 * first path segment is "open" pick a tab and are kept in the activity intent until the disclaimer
 * is accepted, while workspace switches run behind a full-screen curtain until their promise
 * resolves.
 */
package com.renvevex.lime.controllers

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.MenuProvider
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.talsatra.baseclient.activities.base.fragments.IOnBackPressedListener
import com.talsatra.baseclient.activities.main_activity.DrawerHolder
import com.talsatra.baseclient.activities.main_activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.Workspace
import com.renvevex.libballyhooj.deferred.Deferred
import com.renvevex.lime.EmailHelper
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.adapters.MainScreenFragmentAdapter
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity
import com.renvevex.lime.fragments.HLDialogFragment
import com.renvevex.lime.fragments.workbox.active.tiles.WorkboxInviteTilesView
import com.renvevex.lime.fragments.workbox.active.tiles.WorkboxTilesHintView
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.AccountInfoChangedEvent
import com.renvevex.lime.hlsdk.client.events.AvatarChangedEvent
import com.renvevex.lime.hlsdk.client.events.ContactRequestsUpdatedEvent
import com.renvevex.lime.hlsdk.client.events.OnGlobalRefreshFinishedEvent
import com.renvevex.lime.hlsdk.client.events.OnGlobalRefreshStartedEvent
import com.renvevex.lime.hlsdk.client.events.RefreshEnterpriseEvent
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.client.events.RefreshUserInfoEvent
import com.renvevex.lime.hlsdk.client.events.UpdateUserInfoEvent
import com.renvevex.lime.hlsdk.client.model.JoinActiveSessionCall
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.core.android_util.miniview.OngoingCallInfo
import com.renvevex.lime.hlsdk.core.ui.ongoing_session.OngoingCallListener
import com.renvevex.lime.hlsdk.core.ui.ongoing_session.OngoingCallMiniView
import com.renvevex.lime.hlsdk.core.ui.session_banner.ActiveSessionBanner
import com.renvevex.lime.hlsdk.core.ui.session_banner.BannerSession
import com.renvevex.lime.hlsdk.core.ui.session_banner.SessionRequestedListener
import com.renvevex.lime.hlsdk.device.DeviceProfileFactory
import com.renvevex.lime.hlsdk.device.DeviceType
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.hlsdk.misc.extensions.show
import com.renvevex.lime.hlsdk.misc.theme.MainColorChangedEvent
import com.renvevex.lime.hlsdk.models.Direction
import com.renvevex.lime.hlsdk.models.HLPermissions
import com.renvevex.lime.hlsdk.models.gss.CallEndReason
import com.renvevex.lime.hlsdk.models.gss.events.CallFinishedEvent
import com.renvevex.lime.misc.CircularBackgroundSpan
import com.renvevex.lime.misc.ModulesAuthFlowManager
import com.renvevex.lime.misc.PermissionsUtil
import com.renvevex.lime.misc.PictureManager
import com.renvevex.lime.misc.Util
import com.renvevex.lime.misc.field_bit.HLActiveSessionsHandler
import com.renvevex.lime.misc.update.InAppUpdateListener
import com.renvevex.lime.misc.update.InAppUpdateManager
import com.renvevex.lime.models.HLAuthenticationHelper
import com.renvevex.lime.models.analytics.VIPAnalytics
import com.renvevex.lime.services.HLInCallService
import com.renvevex.lime.viewmodels.AppMainScreenUiState
import com.renvevex.lime.viewmodels.AppMainScreenViewModel
import com.renvevex.lime.viewmodels.DoNotDisturbMenuUi
import com.renvevex.lime.viewmodels.UserUnreachableMessage
import com.renvevex.lime.views.NetworkStatusBar
import com.renvevex.lime.views.OnCallSwitch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import javax.inject.Inject

/**
 * Implements the drawer, dialog, update and workbox-hint callbacks so that each of those views
 * reports straight back to this activity. viewModel is resolved lazily through the injected
 * factory, so it must not be touched before onCreate has run the injection.
 */
class AppMainScreen : ClientActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    ActivityCompat.OnRequestPermissionsResultCallback, HLDialogFragment.HLDialogListener, DrawerHolder, MainActivity,
    InAppUpdateListener, WorkboxTilesHintView.WorkboxTilesHintListener {
    /**
     * Set by the component injection at the start of onCreate; the viewModels delegate reads it
     * the first time viewModel is accessed.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created on first access with the injected factory and kept across configuration changes by
     * the viewModels delegate.
     */
    private val viewModel: AppMainScreenViewModel by viewModels<AppMainScreenViewModel>(factoryProducer = { viewModelFactory })

    /**
     * Maps bottom-navigation item ids to pager pages. updateTabs uses it in both directions: it
     * looks up the page of the selected item, and it scans the entries to find the item id for the
     * current page.
     */
    private val pagerToNavigationViewMap: Map<Int, MainScreenFragmentAdapter.Page> =
        mapOf(
            R.id.nav_contacts to MainScreenFragmentAdapter.Page.CONTACTS,
            R.id.nav_calls to MainScreenFragmentAdapter.Page.CALLS,
            R.id.nav_messages to MainScreenFragmentAdapter.Page.MESSAGES,
            R.id.nav_workboxes to MainScreenFragmentAdapter.Page.WORK_BOXES,
            R.id.nav_knowledges to MainScreenFragmentAdapter.Page.KNOWLEDGE,
            R.id.nav_smartpins to MainScreenFragmentAdapter.Page.SMART_PINS,
            R.id.nav_more to MainScreenFragmentAdapter.Page.MORE
        )

    /**
     * True once the drawer has been opened at least once, and persisted under
     * navigation_drawer_learned. While it is false, onCreate opens the drawer automatically after
     * LEARN_DRAWER_OPEN_DELAY.
     */
    private var userLearnedDrawer = false

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var headerView: View
    private lateinit var viewPager2: ViewPager2
    private lateinit var contactsAdapter: MainScreenFragmentAdapter
    private lateinit var networkConnectionBar: NetworkStatusBar
    private lateinit var activeSessionBanner: ActiveSessionBanner
    private lateinit var minimizedCallView: OngoingCallMiniView
    private lateinit var activeCallsContainer: View
    private lateinit var appUpdateManager: InAppUpdateManager
    /**
     * Pager position last requested by a bottom tab or a deep link; handleOpenIntent compares
     * against it to decide whether the pager must move.
     */
    private var returnToTabPosition = 0
    /**
     * The indefinite not-available snackbar last shown, kept so it can be dismissed before a new
     * one appears or once the user is available again.
     */
    private var unavailableSnackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that viewModelFactory is set before anything can
        // reach the lazily created viewModel.
        LimeApp.appComponent.limeActivityComponent().create().inject(this)
        super.onCreate(savedInstanceState)

        // When an instant login link is pending, the link activity has already been started and
        // this one finished, so none of the lateinit views below are set; onDestroy guards
        // appUpdateManager for this case.
        if (checkInstantUserLogin()) return

        Timber.d("andr-1893 onCreate")
        setContentView(R.layout.activity_main_blacktoolbar)
        setUpMenu()
        bottomNavigationView = findViewById(R.id.bottom_nav_view)
        networkConnectionBar = findViewById(R.id.connection)
        activeSessionBanner = findViewById(R.id.active_session_banner)
        minimizedCallView = findViewById(R.id.minimized_call_view)
        activeCallsContainer = findViewById(R.id.active_calls_container)
        setSupportActionBar(findViewById(R.id.toolbar_actionbar))
        viewPager2 = findViewById(R.id.contacts_view_pager)
        // Each page change, whether from a tab or a deep link, reports the page to the view model
        // and then updates the toolbar. A position with no page is reported as CONTACTS.
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel.onPageSelected(
                    contactsAdapter.getPageByPosition(position) ?: MainScreenFragmentAdapter.Page.CONTACTS
                )
                invalidateToolbarVisibility(position)
            }
        })

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowCustomEnabled(true)
        }
        drawerLayout = findViewById(R.id.drawer_layout)
        // The preference is written only on the first open while the flag is still false, not on
        // every later open.
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true
                    SharedPrefsUtil.saveSharedSetting(
                        this@AppMainScreen,
                        "navigation_drawer_learned",
                        "true"
                    )
                }
            }
        })
        navigationView = findViewById(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // The header must be inflated before setupDrawerHeader, which fills it with the current
        // user's name, email and avatar.
        headerView = navigationView.inflateHeaderView(R.layout.drawer_first_row)
        setupDrawerHeader()
        // The setting is stored as a string, so "true" parses to true and any other value,
        // including the default "false", parses to false.
        userLearnedDrawer = SharedPrefsUtil.readSharedSetting(
            this, "navigation_drawer_learned", "false"
        ).toBoolean()
        if (!userLearnedDrawer) {
            Handler(Looper.getMainLooper()).postDelayed(
                { drawerLayout.openDrawer(GravityCompat.START) },
                LEARN_DRAWER_OPEN_DELAY
            )
        }
        // The adapter must exist before observeViewModel, because every state update calls
        // updateTabs on contactsAdapter.
        setupPagerAdapter()
        initActiveCallViewsHandling()
        val incomingIntent = intent
        if (incomingIntent != null) {
            val extras = incomingIntent.extras
            // Both extras are needed. They are removed once read, so the same intent does not
            // report the unreachable user a second time when the activity is recreated.
            if (extras != null &&
                extras.containsKey("callable_name") &&
                extras.containsKey("callable_id")
            ) {
                val callableName = extras.getString("callable_name")
                val callableId = extras.getInt("callable_id")
                incomingIntent.removeExtra("callable_name")
                incomingIntent.removeExtra("callable_id")
                viewModel.onUserUnreachable(callableName, callableId)
            }
        }
        // A deep link present at launch is handled here; links that arrive later come through
        // onNewIntent.
        if (isOpenLink(intent)) handleOpenIntent(intent)
        // On Android 13 and later, posting notifications needs a runtime grant. Request code 9 has
        // no branch in onRequestPermissionsResult, so its result only reaches super.
        if (!PermissionsUtil.checkNotificationPermissions(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                9
            )
        }
        observeViewModel()
        // The manager reports back through the InAppUpdateListener methods below, and onResume
        // later asks it for finished downloads.
        appUpdateManager = InAppUpdateManager(this, this)
        appUpdateManager.checkForUpdate()
    }

    private fun checkInstantUserLogin(): Boolean {
        // A non-empty saved link sends the user to the link activity instead of showing this
        // screen.
        val instantLoginLink = HLAuthenticationHelper.savedInstantUserLink
        if (!TextUtils.isEmpty(instantLoginLink)) {
            startActivity(WorkboxAndKnowledgeLinkActivity.createIntent(this, instantLoginLink))
            finish()
            return true
        }
        return false
    }

    private fun initActiveCallViewsHandling() {
        // Joining a session from the banner needs a network; without one, only the network
        // snackbar is shown.
        activeSessionBanner.sessionRequestedListener = object : SessionRequestedListener {
            override fun onSessionRequested(session: BannerSession) {
                if (NetworkAndInternetStateManager.networkAvailable) {
                    HLActiveSessionsHandler.onSessionJoin(this@AppMainScreen, session)
                } else {
                    Util.showNetworkUnavailableSnack(this@AppMainScreen)
                }
            }
        }
        // The mini view's two actions either bring the minimized call back to the foreground or
        // end it.
        minimizedCallView.setOngoingCallListener(object : OngoingCallListener {
            override fun onMaximizeCall() {
                HLClient.returnToActiveCall()
            }

            override fun onEndCall() {
                HLClient.endActiveCall(this@AppMainScreen)
            }
        })
    }

    private fun observeViewModel() {
        // Each emission re-applies the whole state, so every helper called here must tolerate
        // running again with the same values. showUnreachableUserDialog, for example, skips when
        // its dialog is already showing.
        viewModel.uiState.observe(this, Observer<AppMainScreenUiState> { uiState: AppMainScreenUiState ->
            uiState.userUnreachableMessage?.let { showUnreachableUserDialog(it) }
            updateContactManagement(uiState.canManageContacts)
            updateContactRequests(
                uiState.canManageContacts,
                uiState.incomingContactRequestCount
            )
            updateTabs(uiState)
            if (uiState.isUiEnabled) enableUI() else disableUI()
            updateToolbarTitle(uiState.isInEnterprise)
            updateOnCallToggle(uiState.isShowingOnCallToggle)
            updateDoNotDisturbMenuItem(uiState.doNotDisturbMenu)
        })
        // This unread count drives the workboxes tab badge. The messages badge is set separately
        // in updateTabs.
        viewModel.unreadMessageCount.observe(
            this, Observer<Int?> { count: Int? -> invalidateWorkboxesMessagesCount(count!!) })
        // Banner and mini-view changes alter the height of activeCallsContainer, so the pager
        // padding is recomputed after each one.
        HLActiveSessionsHandler.sessionsData.observe(
            this, Observer<List<BannerSession>?> { sessions: List<BannerSession>? ->
                activeSessionBanner.setSessions(sessions)
                invalidatePagerPadding()
            })
        HLClient.minimizedCall.observe(
            this, Observer<OngoingCallInfo?> { info: OngoingCallInfo? ->
                minimizedCallView.setCallInfo(
                    info?.miniView, info?.callTitle
                )
                invalidatePagerPadding()
            })
        // Per-workspace workbox counts keyed by workspace id; each change rebuilds the workspace
        // entries in the drawer.
        viewModel.workspacesWorkboxesInfo.observe(
            this, Observer<Map<Int, Int>?> { workspaceWorkboxCount: Map<Int, Int>? -> updateNavDrawer(workspaceWorkboxCount!!) })
    }

    private fun invalidatePagerPadding() {
        // Posted so that the measurement runs after the container has been laid out with its new
        // content. With a 120 px container and a main_screen_pager_bottom_padding of 16 px, the
        // pager's bottom padding becomes 136 px, which keeps its content clear of the banners.
        activeCallsContainer.post(Runnable {
            val bottomPadding: Int = (activeCallsContainer.getMeasuredHeight()
                    + resources.getDimensionPixelSize(R.dimen.main_screen_pager_bottom_padding))
            viewPager2.setPadding(
                viewPager2.getPaddingLeft(),
                viewPager2.getPaddingTop(),
                viewPager2.getPaddingRight(),
                bottomPadding
            )
        })
    }

    private fun invalidateToolbarVisibility(position: Int) {
        // There is nothing to do without a support action bar. A position with no page is logged
        // and ignored.
        val actionBar = supportActionBar ?: return
        val page = contactsAdapter.getPageByPosition(position)
        if (page == null) {
            Timber.e("Invalid state in main pager. Page is null for position=%s", position)
            return
        }
        // The smart pins and knowledge pages run without the activity toolbar; every other listed
        // page shows it.
        when (page) {
            MainScreenFragmentAdapter.Page.SMART_PINS, MainScreenFragmentAdapter.Page.KNOWLEDGE ->
                actionBar.hide()

            MainScreenFragmentAdapter.Page.CALLS, MainScreenFragmentAdapter.Page.MESSAGES, MainScreenFragmentAdapter.Page.CONTACTS, MainScreenFragmentAdapter.Page.MORE, MainScreenFragmentAdapter.Page.WORK_BOXES -> actionBar.show()
            else -> {}
        }
    }

    /**
     * Shared guard for actions that need the network: when offline it shows the standard snackbar
     * and returns false.
     */
    private fun validateNetwork(): Boolean {
        val networkAvailable: Boolean = NetworkAndInternetStateManager.networkAvailable
        if (!networkAvailable) {
            Util.showNetworkUnavailableSnack(this)
        }
        return networkAvailable
    }

    private fun updateTabs(state: AppMainScreenUiState) {
        // The adapter decides from the three flags which pages exist. The bottom menu is rebuilt
        // to match before checkInitialPage and the badge code look up their items.
        contactsAdapter.invalidatePages(
            state.isShowingMessages, state.isTalsatraEnabled,
            state.isSmartPinsEnabled
        )
        syncBottomNavigationTabsWithViewPager()
        checkInitialPage()
        invalidateMessageCountBadge(state.isShowingMessages, state.unreadMessageCount)
        // If the selected bottom item does not point at the page now shown, the item whose page
        // matches is selected, or nav_contacts if none matches. For example, with CALLS shown and
        // nav_contacts selected, nav_calls is selected; the listener set in setupPagerAdapter then
        // calls transitionToTab, which does nothing because the pager is already there.
        val currentTabPage = contactsAdapter.getPageByPosition(viewPager2.getCurrentItem())
        val menuItemId = pagerToNavigationViewMap[bottomNavigationView.getSelectedItemId()]
        if (currentTabPage != menuItemId) bottomNavigationView.setSelectedItemId(
            pagerToNavigationViewMap.entries.stream()
                .filter { entry: Map.Entry<Int, MainScreenFragmentAdapter.Page> -> entry.value == currentTabPage }
                .findFirst().map<Int> { entry -> entry.key }
                .orElse(R.id.nav_contacts)
        )
    }

    private fun syncBottomNavigationTabsWithViewPager() {
        // Brings the bottom menu in line with the adapter's page list in two passes: first remove
        // items whose page is gone, then add or reorder items so that slot i holds page i.
        val menu = bottomNavigationView.menu
        val oldMenuItems: MutableMap<Int, MenuItem> = HashMap()
        for (i in 0..<menu.size()) {
            val menuItem = menu.getItem(i)
            oldMenuItems.put(menuItem.itemId, menuItem)
        }
        val newPages = contactsAdapter.getCurrentPages()
        val newMenuItemIds = newPages
            .map { page -> page.id }
            .toSet()
        // Iterates backwards so that removing an item does not shift the indexes still to be
        // visited.
        for (i in menu.size() - 1 downTo 0) {
            val item = menu.getItem(i)
            if (!newMenuItemIds.contains(item.itemId)) menu.removeItem(item.itemId)
        }
        var i = 0
        // i is the slot the page should occupy. An existing item in the wrong slot is removed and
        // re-added with order i; one already in the right slot only gets its title and icon
        // refreshed. For example, with menu [CALLS, CONTACTS] and pages [CONTACTS, CALLS],
        // CONTACTS at i=0 finds CALLS in slot 0 and is re-added with order 0.
        for (page in newPages) {
            val itemName = getString(page.titleId)
            val itemIcon = page.iconId
            val existingItem = menu.findItem(page.id)
            if (existingItem != null) {
                if (menu.getItem(i).itemId != page.id) {
                    menu.removeItem(page.id)
                    menu.add(Menu.NONE, page.id, i, itemName).setIcon(itemIcon)
                    i++
                    continue
                }
                existingItem.setTitle(itemName)
                existingItem.setIcon(itemIcon)
            } else {
                menu.add(Menu.NONE, page.id, i, itemName).setIcon(itemIcon)
            }
            i++
        }
    }

    private fun checkInitialPage() {
        val incomingIntent = getIntent()
        var initialPage: MainScreenFragmentAdapter.Page? = null
        if (incomingIntent != null) {
            // Android 13 added the typed getSerializableExtra. Older versions use the untyped call
            // with an as? cast, so a value of the wrong type yields null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                initialPage = incomingIntent.getSerializableExtra(
                    ARG_INITIAL_PAGE,
                    MainScreenFragmentAdapter.Page::class.java
                )
            } else {
                initialPage =
                    incomingIntent.getSerializableExtra(ARG_INITIAL_PAGE) as? MainScreenFragmentAdapter.Page
            }
        }
        // The extra is removed only once the adapter has the page, so while the page is missing
        // each later updateTabs call retries. After the jump, later updates no longer force the
        // pager back to that page.
        val pageFound = contactsAdapter.hasPage(initialPage)
        if (pageFound) {
            transitionToTab(contactsAdapter.getPositionByPage(initialPage))
            intent.removeExtra(ARG_INITIAL_PAGE)
        }
    }

    private fun updateContactManagement(showContactManagement: Boolean) {
        // Both drawer entries follow the same flag. updateNavDrawer also sets their visibility, so
        // whichever of the two runs last decides it.
        navigationView.getMenu().findItem(R.id.nav_contact_requests).setVisible(showContactManagement)
        navigationView.getMenu().findItem(R.id.nav_friends).setVisible(showContactManagement)
    }

    private fun showUnreachableUserDialog(message: UserUnreachableMessage) {
        // The tag check keeps repeated state emissions from stacking copies of the dialog while
        // the message is still set.
        if (supportFragmentManager.findFragmentByTag("user_unreachable") != null) return
        val dialog = HLDialogFragment.newContactUnreachableInstance(message.callableName, message.callableId)
        dialog.show(supportFragmentManager, "user_unreachable")
        // Dismissal tells the view model the message has been shown so it stops being emitted. The
        // positive button is handled in onDialogPositiveClick under the same tag.
        dialog.setHlDialogListener(object : HLDialogFragment.SimpleHLDialogListener() {
            override fun onDialogDismissed(dialogFragment: HLDialogFragment) {
                Timber.d("ANDR-login dismiss")
                viewModel.userUnreachableMessageShown()
            }
        })
    }

    /**
     * The requests item's action view is a TextView bubble. Counts above MAX_NOTIFICATIONS_COUNT
     * show the max_notifications string: 5 shows "5", 100 shows the capped text and 0 hides the
     * bubble. When contact management is off, the bubble is left untouched.
     */
    private fun updateContactRequests(showContactManagement: Boolean, requestCount: Int) {
        if (showContactManagement) {
            val actionView = navigationView.getMenu().findItem(R.id.nav_contact_requests)
                .getActionView()
            val bubble = actionView as TextView
            if (requestCount > 0) {
                bubble.show()
                if (requestCount > MAX_NOTIFICATIONS_COUNT) {
                    bubble.setText(R.string.max_notifications)
                } else {
                    bubble.setText(requestCount.toString())
                }
            } else {
                bubble.hide()
            }
        }
    }

    private fun transitionToTab(tab: Int) {
        // Moves without animation, and only when the position differs, so a call with the current
        // tab triggers no page change callback.
        if (viewPager2.getCurrentItem() != tab) viewPager2.setCurrentItem(tab, false)
    }

    private fun updateToolbarTitle(inEnterprise: Boolean) {
        // Inside an enterprise the title is the enterprise name, falling back to the app name when
        // that name is empty or null.
        val actionBar = getSupportActionBar()
        if (actionBar != null) {
            if (inEnterprise) {
                val enterpriseName = HLClient.getEnterpriseName()
                if (!TextUtils.isEmpty(enterpriseName)) actionBar.setTitle(enterpriseName)
                else actionBar.setTitle(appNameRepository?.appName)
            } else {
                actionBar.setTitle(appNameRepository?.appName)
            }
        }
    }

    private fun setupDrawerHeader() {
        // Runs on create and on each user refresh. It refills the header and replaces the avatar
        // click listener each time. On REALWEAR devices the header is hidden, but it is still
        // filled.
        refreshAccountInfo()
        val deviceType = DeviceProfileFactory.getInstance().getDeviceProfile().deviceType
        if (deviceType == DeviceType.REALWEAR) {
            headerView.hide()
        }
        val profileImage = headerView.findViewById<View>(R.id.drawer_img)
        // The drawer closes on every tap, whether or not the network check passes.
        profileImage.setOnClickListener {
            if (validateNetwork()) handleDrawerImageSelected()
            closeNavigationDrawer()
        }
    }

    private fun handleDrawerImageSelected() {
        VIPAnalytics.getInstance().sendGAEvent(this, "Account")
        // The account screen opens only once the disclaimer is accepted; the analytics event is
        // sent either way.
        if (hlClient!!.isDisclaimerAccepted()) {
            startActivity(Intent(this.getBaseContext(), MyAccountActivity::class.java))
        }
    }

    private fun closeNavigationDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawers()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Workspace entries are matched by MenuItem in workspaceItems before any fixed id is
        // checked. Every selection closes the drawer and is reported as handled.
        if (workspaceItems.containsKey(item)) {
            handleWorkspaceItemSelected(item)
        } else if (item.getItemId() == R.id.nav_do_not_disturb) {
            handleDoNotDisturbSelected()
        } else if (item.getItemId() == R.id.nav_account) {
            handleAccountSelected()
        } else if (item.getItemId() == R.id.nav_contact_requests) {
            handleContactRequestsSelected()
        } else if (item.getItemId() == R.id.nav_friends) {
            handleFriendsSelected()
        } else if (item.getItemId() == R.id.nav_about) {
            handleAboutSelected()
        } else if (item.getItemId() == R.id.nav_logout) {
            handleLogoutSelected()
        } else if (item.getItemId() == R.id.nav_settings) {
            handleSettingsSelected()
        } else if (item.getItemId() == R.id.send_feedback) {
            handleFeedbackSelected()
        }
        drawerLayout.closeDrawers()
        return true
    }

    private fun handleWorkspaceItemSelected(item: MenuItem) {
        // Shows the curtain, clears declined disclaimers and then starts the switch. A workspace
        // without a name is not switched to.
        if (validateNetwork()) {
            val workspaceName = workspaceItems[item]?.getName()
            if (workspaceName != null) {
                findViewById<View>(R.id.switching_workspace_curtain).show()
                HLClient.hlGaldrClient.authenticationManager.clearDeclinedDisclaimers()
                showSwitchingWorkspaceCurtain(item, workspaceName)
            }
        }
    }

    private fun handleDoNotDisturbSelected() {
        if (validateNetwork() && hlClient!!.isDisclaimerAccepted()) {
            val user = HLClient.currentUser
            // Acts as a toggle: an available user picks a do-not-disturb option in a dialog, while
            // an unavailable user is made available at once.
            if (user.isAvailable()) {
                HLDialogFragment.newDoNotDisturbInstance().show(getSupportFragmentManager(), "do_not_disturb")
            } else {
                VIPAnalytics.getInstance().sendGAEvent(this, "MakeAvailable")
                HLClient.cancelUserUnavailable()
            }
        }
    }

    private fun handleAccountSelected() {
        if (validateNetwork()) {
            VIPAnalytics.getInstance().sendGAEvent(this, "Account")
            if (hlClient!!.isDisclaimerAccepted()) {
                startActivity(Intent(this.getBaseContext(), MyAccountActivity::class.java))
            }
        }
    }

    private fun handleContactRequestsSelected() {
        if (validateNetwork()) {
            VIPAnalytics.getInstance().sendGAEvent(this, "ContactRequests")
            if (hlClient!!.isDisclaimerAccepted()) {
                startActivity(Intent(this.getBaseContext(), ContactRequestActivity::class.java))
            }
        }
    }

    private fun handleFriendsSelected() {
        if (validateNetwork()) {
            VIPAnalytics.getInstance().sendGAEvent(this, "AddContact")
            if (hlClient!!.isDisclaimerAccepted()) {
                startActivity(Intent(this.getBaseContext(), InviteFriendsActivity::class.java))
            }
        }
    }

    private fun handleAboutSelected() {
        startActivity(Intent(this.getBaseContext(), LimeSingleActivity::class.java))
    }

    private fun handleLogoutSelected() {
        if (validateNetwork()) {
            VIPAnalytics.getInstance().sendGAEvent(this, "Logout")
            doLogout()
        }
    }

    private fun handleSettingsSelected() {
        startActivity(Intent(this.getBaseContext(), SettingsActivity::class.java))
    }

    private fun handleFeedbackSelected() {
        // ActivityNotFoundException means no app on the device can take the feedback email intent,
        // so a toast is shown instead.
        try {
            EmailHelper.sendFeedbackByEmail(this)
        } catch (e: ActivityNotFoundException) {
            Timber.e(e, "handleFeedbackSelected: no email app")
            showToast(R.string.NO_MAIL_CLIENT_WARNING, 0)
        }
    }

    @Subscribe
    fun showGlobalRefreshCurtain(event: OnGlobalRefreshStartedEvent) {
        Timber.d("showGlobalRefreshCurtain: " + event)
        findViewById<View>(R.id.switching_workspace_curtain).show()
        val switchingWorkspaceText = findViewById<TextView>(R.id.switching_to_label)
        switchingWorkspaceText.setText(getString(R.string.refreshing_account))
    }

    @Subscribe
    fun hideGlobalRefreshCurtain(event: OnGlobalRefreshFinishedEvent) {
        Timber.d("hideGlobalRefreshCurtain: " + event)
        findViewById<View>(R.id.switching_workspace_curtain).hide()
    }

    /**
     * item is null when onStart calls this for a preferred workspace that differs from the current
     * one. It is the chosen menu item when the user picks a workspace in the drawer.
     */
    private fun showSwitchingWorkspaceCurtain(item: MenuItem?, workspacesName: String) {
        findViewById<View>(R.id.switching_workspace_curtain).show()

        // Display workspace we are changing to
        val switchingWorkspaceText = findViewById<TextView>(R.id.switching_to_label)
        switchingWorkspaceText.setText(getString(R.string.switching_to, workspacesName))

        // transition to the first feed
        transitionToTab(0)
        // Both paths yield a Deferred. The pager has already moved to the first tab, so the new
        // workspace opens there.
        val workspaceSwitchPromise: Deferred
        if (item == null) {
            // this is being called from launching the app with a different preferred workspace
            workspaceSwitchPromise = HLClient
                .hlGaldrClient
                .authenticationManager
                .switchToPreferredWorkspace()
        } else {
            // initiate the change
            val workspaceId = workspaceItems[item]?.getId()
            // A menu item missing from workspaceItems cannot be switched to, so the curtain is
            // taken down and no request is made.
            if (workspaceId == null) {
                Timber.e("No workspace found for menu item: " + item.getTitle())
                findViewById<View>(R.id.switching_workspace_curtain).hide()
                return
            }
            workspaceSwitchPromise = HLClient
                .hlGaldrClient
                .authenticationManager
                .switchToWorkspace(workspaceId)
        }
        // Errors are only logged here; hiding the curtain is done by the success callback below.
        workspaceSwitchPromise
            .addErrback { result ->
                Timber.e(result as Throwable?, "error switching to workspace")
                false
            }
        // On success, and unless the activity is finishing, a user-started switch notifies
        // ModulesAuthFlowManager, and the curtain is then hidden.
        workspaceSwitchPromise
            .addCallback<Any?> { result ->
                if (isFinishing()) return@addCallback false
                if (item != null) {
                    // the change was initiated by the user
                    ModulesAuthFlowManager.onUserSwitched()
                }
                findViewById<View>(R.id.switching_workspace_curtain).hide()
                true
            }
    }

    private fun setUpMenu() {
        addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // The options menu is inflated only for users with the has_personal_room
                // permission; each invalidateOptionsMenu call rebuilds it and checks again.
                if (HLPermissions.check("has_personal_room")) {
                    menuInflater.inflate(R.menu.menu_main, menu)
                }
            }

            override fun onMenuItemSelected(item: MenuItem): Boolean {
                var result = true
                val itemId = item.getItemId()
                // Home opens the drawer. send_invite needs the network and a licence type on the
                // current user. Any other id returns false so that other menu handlers can take
                // it.
                if (itemId == android.R.id.home) {
                    openDrawer()
                } else if (itemId == R.id.send_invite) {
                    if (validateNetwork()) {
                        if (HLClient.currentUser.getLicenseType() != null) startActivity(
                            SendInviteToCallActivity.createIntent(this@AppMainScreen)
                        )
                    }
                } else {
                    result = false
                }
                return result
            }
        }, this)
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back handling in order: an open drawer closes first. Otherwise the current page
        // fragment, if it implements IOnBackPressedListener, gets the press, and the dispatcher
        // runs only when the fragment returns false. Other fragments fall straight through to the
        // dispatcher.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawers()
        else {
            var handled = false
            val fragment = getFragmentInPosition(viewPager2.getCurrentItem())
            if (fragment is IOnBackPressedListener) {
                if (!fragment.onBackPressed()) super.onBackPressedDispatcher.onBackPressed()
                handled = true
            }
            if (!handled) super.onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        // Checked on every start, so returning to the app with a different preferred workspace
        // switches to it behind the curtain.
        if (HLClient.hlGaldrClient.authenticationManager.hasToChangeWorkspace(this)) {
            val preferredName =
                HLClient.hlGaldrClient.authenticationManager.getPreferredWorkspaceName(this)
            showSwitchingWorkspaceCurtain(null, preferredName)
        }
    }

    override fun onResume() {
        super.onResume()
        // With the disclaimer accepted, user info is refreshed. Otherwise, once the client is
        // authenticated and connected, the disclaimer check runs again.
        if (hlClient!!.isDisclaimerAccepted()) HLClient.updateUserInfo()
        else if (HLClient.authenticated() && HLClient.connected()) {
            HLClient.hlGaldrClient.authenticationManager
                .checkDisclaimer(HLClient.currentUser.isAnonymous)
        }
        refreshAccountInfo()
        // Redraws the workspace entries with the last known counts, or with none if the view model
        // has produced nothing yet.
        updateNavDrawer(viewModel.workspacesWorkboxesInfo.value ?: emptyMap())
        invalidateOptionsMenu()

        // Re-applies the current minimized call directly, in addition to the LiveData observer.
        val callInfo = HLClient.minimizedCall.value
        minimizedCallView.setCallInfo(callInfo?.miniView, callInfo?.callTitle)
        appUpdateManager.checkForDownload()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 5 is the contacts read request. A grant opens InviteFriendsActivity. A
        // denial with rationale shows an explanation whose OK button asks again with the same
        // code. A denial without rationale, which the platform returns once the user has chosen
        // not to be asked again, leaves an indefinite snackbar linking to this app's settings
        // page.
        if (requestCode == 5) {
            if (PermissionsUtil.verifyPermissions(grantResults)) {
                startActivity(Intent(this, InviteFriendsActivity::class.java))
            } else {
                val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_CONTACTS
                )
                if (showRationale) {
                    val builder = MaterialAlertDialogBuilder(this)
                    builder.setTitle(getString(R.string.permsExplanationContactsAlertTitle))
                    builder.setMessage(
                        getString(
                            R.string.permsExplanationContactsAlertSubheader,
                            appNameRepository?.appName
                        )
                    )
                    builder.setPositiveButton(android.R.string.ok, { dialog: DialogInterface?, which: Int ->
                        ActivityCompat.requestPermissions(
                            this, arrayOf(Manifest.permission.READ_CONTACTS),
                            5
                        )
                    })
                    builder.create().show()
                } else {
                    Snackbar
                        .make(viewPager2, R.string.snackbarContactsPerms, BaseTransientBottomBar.LENGTH_INDEFINITE)
                        .setAnchorView(bottomNavigationView)
                        .setAction(R.string.snackbarPermsAction, { view: View? ->
                            // Build intent that displays the App settings screen.
                            val intent = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName())
                            )
                            // NEW_TASK opens the settings screen in its own task.
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        })
                        .show()
                }
            }
        }
    }

    @Subscribe
    fun onAccountInfoChanged(event: AccountInfoChangedEvent) {
        Timber.v("onAccountInfoChanged")
        // Only changes to the signed-in user's own account refresh the header.
        if (Util.userIdsAreEqual(event.account.getId(), HLClient.currentUser.getId())) {
            refreshAccountInfo()
        }
    }

    private fun refreshAccountInfo() {
        // Fills the header from HLClient.currentUser and then re-evaluates the availability
        // snackbar.
        val name = headerView.findViewById<TextView>(R.id.user_name_textView)
        name.setText(HLClient.currentUser.getName())
        val email = headerView.findViewById<TextView>(R.id.user_email_textView)
        email.setText(HLClient.currentUser.getEmail())
        val profileImage = headerView.findViewById<AppCompatImageView>(R.id.drawer_img)
        PictureManager.getInstance().loadImageIntoView(
            HLClient.currentUser.getAvatar().url,
            profileImage, false
        )
        promptUserToBecomeAvailable()
    }

    private fun promptUserToBecomeAvailable() {
        // Before the disclaimer is accepted, no prompt is shown and any existing snackbar is left
        // alone.
        if (!hlClient!!.isDisclaimerAccepted()) return
        val current = HLClient.currentUser
        if (!current.isAvailable()) {
            // The previous snackbar is dismissed first so that only one prompt is on screen. The
            // new one is anchored above the minimized call view.
            dismissUnavailabilityPrompts()
            val snackbar = Snackbar
                .make(viewPager2, R.string.USER_UNAVAILABLE_NOTIFICATION, BaseTransientBottomBar.LENGTH_INDEFINITE)
                .setAction(R.string.USER_UNAVAILABLE_ACTION, { view: View? ->
                    VIPAnalytics.getInstance().sendGAEvent(this, "MakeAvailable")
                    HLClient.cancelUserUnavailable()
                })
            snackbar.setAnchorView(minimizedCallView)
            snackbar.show()
            unavailableSnackbar = snackbar
        } else {
            dismissUnavailabilityPrompts()
        }
    }

    private fun dismissUnavailabilityPrompts() {
        // Dismisses the snackbar only while it is still on screen.
        if (unavailableSnackbar != null && unavailableSnackbar!!.isShown()) {
            unavailableSnackbar!!.dismiss()
        }
    }

    @Subscribe
    fun onUpdateUserInfo(event: UpdateUserInfoEvent) {
        Timber.d("onUpdateUserInfo: " + event)
        promptUserToBecomeAvailable()
    }

    /**
     * As a sticky subscriber, this receives the last RefreshEnterpriseEvent on registration; the
     * event is then removed so later registrations do not receive it again.
     */
    @Subscribe(sticky = true)
    fun onRefreshEnterprise(event: RefreshEnterpriseEvent) {
        Timber.v("onRefreshEnterprise")
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe
    fun onAvatarChanged(event: AvatarChangedEvent) {
        // Success shows a snackbar above the bottom bar; failure opens an error dialog tagged
        // avatarError.
        if (event.isSuccess) Snackbar
            .make(findViewById(android.R.id.content), getText(R.string.AVATAR_UPDATE_SUCCESS), Snackbar.LENGTH_LONG)
            .setAnchorView(bottomNavigationView).show()
        else alertDialog(R.string.ALERT_ERROR_HEADING, R.string.avatarError, "avatarError")
    }

    @Subscribe
    fun onContactRequestsUpdated(event: ContactRequestsUpdatedEvent) {
        // Only successful updates of incoming requests rebuild the options menu.
        if (event.isSuccess && event.direction === Direction.INCOMING) invalidateOptionsMenu()
    }

    override fun onUserRefreshed(event: RefreshUserEvent) {
        viewModel.onUserRefreshed(event)
        Timber.d("andr-1893 onUserRefreshed")
        // The condition is true when the enterprise flag and the enterprise list disagree:
        // inEnterprise true with an empty list, or false with a non-empty one. Either case
        // triggers a user info refresh.
        val inEnterprise: Boolean = HLClient.currentUser.inEnterprise()

        // If user enterprise state has changed, dispatch a new refresh
        if (!inEnterprise == !HLClient.currentUser.getEnterprises().isEmpty())
            onRefreshUserInfo(RefreshUserInfoEvent())

        setupDrawerHeader()
        updateNavDrawer(viewModel.workspacesWorkboxesInfo.value ?: emptyMap())

        // A deep link that was held back because the disclaimer was not yet accepted is retried
        // here.
        if (isOpenLink(getIntent())) handleOpenIntent(getIntent())
    }

    @Subscribe(sticky = true)
    fun onRefreshUserInfo(event: RefreshUserInfoEvent) {
        Timber.d("onRefreshUserInfo")
        // The sticky event is removed after handling so it is not delivered again on the next
        // registration.
        setupDrawerHeader()
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe
    fun onMainColorChangedEvent(event: MainColorChangedEvent) {
        Timber.d("onMainColorChangedEvent: " + event)
        // recreate rebuilds the activity so that the new main colour is applied to every view.
        recreate()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallFinished(event: CallFinishedEvent) {
        val reason = event.callEndReason
        Timber.d(">>>> onCallFinished: %s", reason)
        when (reason) {
            CallEndReason.NO_EXPERTS_AVAILABLE -> showToast(R.string.NO_EXPERTS_AVAILABLE)
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // appUpdateManager is never set when onCreate returned early for an instant login, so it
        // is disposed only when initialised.
        if (::appUpdateManager.isInitialized) {
            appUpdateManager.dispose()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (isOpenLink(intent)) handleOpenIntent(intent)
    }

    private fun isOpenLink(intent: Intent?): Boolean {
        // A link counts as an open link when its first path segment is "open". For example, the
        // path /open/recents_page qualifies and /recents_page does not.
        val path = intent?.data?.pathSegments?.getOrNull(0)
        return path == "open"
    }

    private fun handleOpenIntent(intent: Intent) {
        // Before the disclaimer is accepted, the link is stored as the activity intent so that
        // onUserRefreshed can handle it later.
        if (!hlClient!!.isDisclaimerAccepted()) {
            setIntent(intent)
            return
        }
        // The second path segment picks the section. For /open/recents_page, with calls at
        // position 1 and returnToTabPosition at 0, the pager moves to 1; a negative calls position
        // leaves it where it is. account_page opens the account screen without changing tabs.
        val section = intent.data?.pathSegments?.getOrNull(1)
        val previousTabPosition = returnToTabPosition
        when (section) {
            "recents_page" -> {
                val callsPosition = contactsAdapter.getCallsPosition()
                if (callsPosition >= 0) returnToTabPosition = callsPosition
            }

            "favorites_page" -> returnToTabPosition = contactsAdapter.getContactsPosition()
            "team_page" -> returnToTabPosition = contactsAdapter.getContactsPosition()
            "account_page" -> if (hlClient!!.isDisclaimerAccepted()) {
                startActivity(Intent(this.getBaseContext(), MyAccountActivity::class.java))
            }

            "directory_page" -> returnToTabPosition = contactsAdapter.getContactsPosition()
            "contacts_page" -> returnToTabPosition = contactsAdapter.getContactsPosition()
        }
        if (returnToTabPosition != previousTabPosition) transitionToTab(returnToTabPosition)
        // Clearing the data makes isOpenLink false for this intent, so onUserRefreshed does not
        // handle the same link again.
        this.getIntent().setData(null)
    }

    private fun setupPagerAdapter() {
        contactsAdapter = MainScreenFragmentAdapter(this)
        viewPager2.setAdapter(contactsAdapter)
        // Bottom items map to adapter positions, and an unknown id keeps the previous position.
        // Returning true keeps the item shown as selected.
        bottomNavigationView.setOnItemSelectedListener(
            NavigationBarView.OnItemSelectedListener { menuItem: MenuItem ->
                when (menuItem.getItemId()) {
                    R.id.nav_calls -> returnToTabPosition = contactsAdapter.getCallsPosition()
                    R.id.nav_contacts -> returnToTabPosition = contactsAdapter.getContactsPosition()
                    R.id.nav_messages -> returnToTabPosition = contactsAdapter.getMessagesPosition()
                    R.id.nav_knowledges -> returnToTabPosition =
                        contactsAdapter.getKnowledgePosition()

                    R.id.nav_smartpins -> returnToTabPosition = contactsAdapter.getSmartPinsPosition()
                    R.id.nav_workboxes -> returnToTabPosition =
                        contactsAdapter.getWorkboxesPosition()

                    R.id.nav_more -> returnToTabPosition = contactsAdapter.getMorePosition()
                }
                transitionToTab(returnToTabPosition)
                true
            })

        // Swiping is off, so pages change only through bottom items, deep links and
        // transitionToTab.
        viewPager2.setUserInputEnabled(false)
        // Applies an initial_page extra as soon as the adapter exists; updateTabs calls it again
        // whenever the pages change.
        checkInitialPage()
    }

    fun setActionMode(inActionMode: Boolean) {
        // While an action mode is active, the drawer is locked shut so it cannot be swiped open.
        if (inActionMode) drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        else drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * Workspace drawer items in insertion order, each mapped to its workspace.
     * onNavigationItemSelected uses it to recognise workspace entries, and updateNavDrawer uses it
     * to remove them on rebuild.
     */
    private val workspaceItems: LinkedHashMap<MenuItem, Workspace> = LinkedHashMap<MenuItem, Workspace>()

    private fun updateNavDrawer(workspaceWorkboxCount: Map<Int, Int> = emptyMap()) {
        var workspace: Workspace
        val workspaces = HLClient.hlGaldrClient.authenticationManager.workspaces
        val workspacesSize = workspaces.size
        // The workspace section is shown only when there is more than one workspace. On each
        // rebuild, the previous items are removed from the submenu and the map is cleared before
        // the items are added again.
        if (workspacesSize > 1) {
            // remove old items
            for (item in workspaceItems.keys) {
                val subMenu =
                    navigationView.getMenu().findItem(R.id.workspaces_title).getSubMenu()
                subMenu?.removeItem(item.getItemId())
            }
            workspaceItems.clear()

            // create menu item input
            var i = 0
            while (i < workspacesSize) {
                workspace = workspaces[i] as Workspace
                // create menuItemTitle string
                val menuItemTitle = getWorkspaceNavMenuName(workspace, workspaceWorkboxCount)

                // add item to nav drawer
                val subMenu =
                    navigationView.getMenu().findItem(R.id.workspaces_title).getSubMenu()
                if (subMenu != null) {
                    // Each item gets the workspace's list index as its id. It is checked when the
                    // workspace id equals the saved workspace_id setting, read with default 0; a
                    // workspace with a null id is never checked.
                    val item = subMenu.add(R.id.workspace_toggle_menu, i, Menu.NONE, menuItemTitle)
                    if (item != null) {
                        item.setCheckable(true)
                        val selectedWorkspaceId =
                            SharedPrefsUtil.readSharedSetting(this, "workspace_id", 0)
                        item.setChecked(
                            workspace.getId() != null && selectedWorkspaceId == workspace.getId()
                        )
                        workspaceItems[item] = workspace
                    }
                }
                i++
            }
            navigationView.getMenu().findItem(R.id.workspaces_title).setVisible(true)
        } else {
            navigationView.getMenu().findItem(R.id.workspaces_title).setVisible(false)
        }
        navigationView.getMenu().findItem(R.id.nav_contact_requests)
            .setVisible(HLPermissions.check("manage_contacts") && false)
        navigationView.getMenu().findItem(R.id.nav_friends)
            .setVisible(HLPermissions.check("manage_contacts") && false)
        // Logout visibility follows the logout permission.
        updateLogoutToggle()
    }

    private fun getWorkspaceNavMenuName(
        workspace: Workspace,
        workspaceWorkboxCount: Map<Int, Int>
    ): CharSequence {
        var countText = ""
        // if we are viewing a workspace's workboxes, don't show a count for that workspace
        val id = workspace.getId()
        // The workspace currently shown gets no count. Other workspaces show nothing for a count
        // of 0 or a missing count, "99+" above 99, and the number otherwise: counts of 0, 7 and
        // 150 give "", "7" and "99+".
        if (id == null || id != HLClient.workspaceId) {
            val count = if (id != null) workspaceWorkboxCount.get(id) else null
            countText = if (count == null || count == 0) ""
            else if (count > 99) "99+"
            else count.toString()
        }

        // The name and count are joined by a space; a count of 7 for a workspace named Team gives
        // "Team 7". lastIndexOf places the red circle on the trailing count, even when the name
        // contains the same digits.
        val text = workspace.getName() + " " + countText
        val spannableText: Spannable = SpannableString(text)
        if (!countText.isEmpty()) {
            // background color
            spannableText.setSpan(
                CircularBackgroundSpan(Color.RED, Color.WHITE),
                text.lastIndexOf(countText),
                text.lastIndexOf(countText) + countText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableText
    }

    private fun updateOnCallToggle(isShowingOnCallToggle: Boolean) {
        val menuItem = navigationView.getMenu().findItem(R.id.nav_on_call)
        if (isShowingOnCallToggle) {
            menuItem.setVisible(true)
            // The on-call item's action view is an OnCallSwitch, set to the current user's expert
            // on-call state each time the toggle is shown.
            val onCallSwitch = menuItem.getActionView() as OnCallSwitch
            onCallSwitch.setExpertOnCall(HLClient.currentUser.isExpertOnCall())
        } else {
            menuItem.setVisible(false)
        }
    }

    private fun updateLogoutToggle() {
        navigationView.getMenu().findItem(R.id.nav_logout)
            .setVisible(HLPermissions.check("logout"))
    }

    private fun updateDoNotDisturbMenuItem(ui: DoNotDisturbMenuUi) {
        val menuItem = navigationView.getMenu().findItem(R.id.nav_do_not_disturb)
        // The icon shows the off state for an available user and the on state for an unavailable
        // one.
        if (ui.isShowing) {
            menuItem.setVisible(true)
            menuItem.setIcon(
                ContextCompat.getDrawable(
                    this, if (ui.userIsAvailable) R.drawable.ic_do_not_disturb_off
                    else R.drawable.ic_do_not_disturb_on
                )
            )
        } else {
            menuItem.setVisible(false)
        }
    }

    private fun disableUI() {
        // Going offline closes any open do-not-disturb dialog, shows the network bar and disables
        // the on-call switch; enableUI undoes the last two.
        val doNotDisturb = supportFragmentManager.findFragmentByTag("do_not_disturb")
        if (doNotDisturb != null) {
            (doNotDisturb as DialogFragment).dismiss()
        }
        networkConnectionBar.show()
        val item = navigationView.menu.findItem(R.id.nav_on_call)
        val onCallSwitch = item.actionView
        onCallSwitch?.isEnabled = false
    }

    private fun enableUI() {
        networkConnectionBar.hide()
        val item = navigationView.menu.findItem(R.id.nav_on_call)
        val onCallSwitch = item.actionView
        onCallSwitch?.isEnabled = true
    }

    override fun onDialogPositiveClick(dialog: HLDialogFragment) {
        super.onDialogPositiveClick(dialog)
        // Dialogs without a tag are ignored. The user_unreachable dialog sends a contact invite
        // and, if the activity is still alive, joins the returned session as a call. Any other
        // tagged dialog leads to logout.
        if (dialog.getTag() != null) {
            if (dialog.getTag() == "user_unreachable") {
                val promise = HLClient.sendContactInvite(dialog.getContactId())
                promise.done({ session: GaldrSession? ->
                    if (!this.isFinishing()) {
                        showToast(R.string.invitation_sent_successfully)
                        HLClient.startCall(JoinActiveSessionCall(session!!), HLInCallService::class.java)
                    }
                })
                    .fail({ failure: Throwable? ->
                        alertDialog(
                            R.string.ALERT_ERROR_HEADING,
                            R.string.SEND_CONTACT_INVITE_ERROR_MESSAGE,
                            "inviteFailed"
                        )
                    })
            } else {
                dialog.dismiss()
                doLogout()
            }
        }
    }

    private fun invalidateMessageCountBadge(isShowingMessages: Boolean, unreadMessageCount: Int) {
        Timber.d("invalidateMessageCountBadge: %d", unreadMessageCount)
        val menu = bottomNavigationView.getMenu()
        // The badge is created only when the messages tab is in the menu. It shows the count while
        // messages are shown and the count is positive.
        if (menu.findItem(R.id.nav_messages) != null) {
            val badgeDrawable = bottomNavigationView.getOrCreateBadge(R.id.nav_messages)
            if (isShowingMessages && unreadMessageCount > 0) {
                badgeDrawable.isVisible = true
                badgeDrawable.number = unreadMessageCount
            } else {
                badgeDrawable.isVisible = false
            }
        }
    }

    private fun invalidateWorkboxesMessagesCount(unreadMessageCount: Int) {
        Timber.d("invalidateWorkboxesMessagesCount: %d", unreadMessageCount)
        // Skipped when the workboxes tab is absent. Otherwise the badge is hidden for a count of
        // zero or less and shows the count above that.
        if (bottomNavigationView.getMenu().findItem(R.id.nav_workboxes) == null) return
        val badgeDrawable = bottomNavigationView.getOrCreateBadge(R.id.nav_workboxes)
        // Show the number of notifications
        if (unreadMessageCount > 0) {
            badgeDrawable.isVisible = true
            badgeDrawable.setNumber(unreadMessageCount)
        }
        // if no notifications to display, hide the badge
        else {
            badgeDrawable.isVisible = false
        }
    }

    override fun openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START)
    }

    override fun onUpdateDownloaded() {
        // The snackbar stays until acted on. Its action, tinted with the accent colour, installs
        // the downloaded update.
        val snackBar = Snackbar.make(findViewById(R.id.drawer_layout), R.string.app_update_downloaded, Snackbar.LENGTH_INDEFINITE)
        snackBar.setActionTextColor(ColorStateList.valueOf(com.renvevex.lime.hlsdk.misc.Util.getAccentColor(this)))
        snackBar.setAction(R.string.restart_app, { v: View? ->
            appUpdateManager.installUpdate()
        })
        snackBar.show()
    }

    override fun onNonGooglePlayUpdateDetected() {
        // Posted to the main looper so the banner changes run on the UI thread whichever thread
        // calls in. This variant hides the banner button; the cancelled Play Store variant below
        // shows it.
        Handler(Looper.getMainLooper()).post(Runnable {
            findViewById<View>(R.id.update_banner).show()
            (findViewById<View>(R.id.update_banner_message) as TextView).setText(R.string.update_banner_message_no_button)
            findViewById<View>(R.id.update_banner_button).hide()
        })
    }

    override fun onGooglePlayStoreUpdateCanceled() {
        Handler(Looper.getMainLooper()).post(Runnable {
            findViewById<View>(R.id.update_banner).show()
            (findViewById<View>(R.id.update_banner_message) as TextView).setText(R.string.update_banner_message)
            findViewById<View>(R.id.update_banner_button).show()
        })
    }

    override fun onCallSelected() {
        // Switches to the workboxes tab if it exists, then posts the lookup so it runs after the
        // page change has been processed. The fragment gets the callback only if it implements
        // OptionListener.
        navigateToWorkboxes()
        viewPager2.post {
            val fragment = getFragmentInPosition(contactsAdapter.getWorkboxesPosition())
            if (fragment is WorkboxInviteTilesView.OptionListener) (fragment as WorkboxInviteTilesView.OptionListener).onCallSelected()
        }
    }

    /**
     * Same sequence as onCallSelected, but forwards the chat choice instead.
     */
    override fun onChatSelected() {
        navigateToWorkboxes()
        viewPager2.post {
            val fragment = getFragmentInPosition(contactsAdapter.getWorkboxesPosition())
            if (fragment is WorkboxInviteTilesView.OptionListener) (fragment as WorkboxInviteTilesView.OptionListener).onChatSelected()
        }
    }

    private fun getFragmentInPosition(position: Int): Fragment? {
        // ViewPager2's fragment adapter tags each page fragment as "f" followed by its item id.
        // This lookup therefore finds a fragment only once that page has been created.
        return supportFragmentManager.findFragmentByTag("f" + contactsAdapter.getItemId(position))
    }

    private fun navigateToWorkboxes() {
        // Does nothing when the adapter has no workboxes page.
        if (contactsAdapter.hasPage(MainScreenFragmentAdapter.Page.WORK_BOXES)) {
            transitionToTab(contactsAdapter.getPositionByPage(MainScreenFragmentAdapter.Page.WORK_BOXES))
        }
    }

    companion object {
        /**
         * Delay in milliseconds before the drawer opens on its own for a user who has not yet
         * opened it.
         */
        private val LEARN_DRAWER_OPEN_DELAY: Long = 200

        private val ARG_INITIAL_PAGE = "initial_page"
        /**
         * The page is passed as a Serializable extra, which checkInitialPage reads back.
         */
        fun createIntent(context: Context, initialPage: MainScreenFragmentAdapter.Page): Intent {
            return Intent(context, AppMainScreen::class.java)
                .putExtra(ARG_INITIAL_PAGE, initialPage)
        }

        /**
         * Contact request counts above this show the max_notifications string instead of the
         * number.
         */
        private val MAX_NOTIFICATIONS_COUNT = 99
    }
}
