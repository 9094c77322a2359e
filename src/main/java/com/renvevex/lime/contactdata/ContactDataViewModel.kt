/*
 * Backs a paged contact list. A subclass supplies the data source factory, and each loaded item is
 * mapped into a UiCallable row that carries its display flags and click handlers. The paged
 * LiveData and network availability are merged into one ContactState through the observers from
 * contactsStateObserver and networkStateObserver. The first read of contacts registers the
 * listeners and starts the first load. After that, changes to the search text, the filter ids,
 * authentication, the user or contacts each rerun loadData. Selection and expansion are kept both
 * in view-model fields and as mutable flags on rows already built, so every change updates both
 * and then emits one-shot Event values for the view.
 */
package com.renvevex.lime.contactdata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.model.Callable
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.CallableInfoChangedEvent
import com.renvevex.lime.hlsdk.client.events.EnterpriseContactRefreshEvent
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.client.model.JoinActiveSessionCall
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.misc.Event
import com.renvevex.lime.hlsdk.models.HLPermissions
import com.renvevex.lime.hlsdk.models.galdr.AuthenticationStatus
import com.renvevex.lime.hlsdk.models.galdr.events.AuthenticationEvent
import com.renvevex.lime.services.HLInCallService
import org.greenrobot.eventbus.EventBus
import org.jdeferred2.DoneCallback
import org.jdeferred2.FailCallback
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * type changes behaviour by value: with 1, a plain click starts action mode and toggles selection;
 * with 2, a click raises a call event and rows never expand. allowSelectionOnLongClick also lets a
 * click toggle selection while action mode is on.
 */
abstract class ContactDataViewModel(
    protected val type: Int,
    private val allowSelectionOnLongClick: Boolean,
) : ViewModel(), NetworkAndInternetStateManager.OnConnectivityListener {

    private val _state = MediatorLiveData<ContactState>()
    /**
     * Lazy, so the sources are added only once; the first read also forces contacts, which
     * registers the listeners and triggers the first load.
     */
    val state: LiveData<ContactState> by lazy {
        _state.apply {
            addSource(contacts, contactsStateObserver(this@ContactDataViewModel))
            addSource(_networkAvailable, networkStateObserver(this@ContactDataViewModel))
        }
    }

    /**
     * Outlives reloads, because mapCallableToUiCallable checks it for each newly built row.
     * Entries are matched by id, and selectContact keeps the ids unique.
     */
    val selectedContacts = ArrayList<BriefContact>()

    /**
     * Holds at most one expanded row; null means every row is collapsed.
     */
    private var expandedContactId : Int? = null


    var searchText = ""
        set(value) {
            Timber.d("set updated search text: $value")
            field = value
            // Every assignment reloads, even when the value is the same. Nothing loads until the
            // disclaimer is accepted.
            loadData()
        }

    /**
     * Starts from the manager's current flag, then follows the connectivity callbacks below.
     */
    private val _networkAvailable = MutableLiveData(NetworkAndInternetStateManager.networkAvailable)

    /**
     * The Int is an adapter position to redraw. Event wraps it so that each change is consumed
     * once.
     */
    private val _itemChangedEvent = MutableLiveData<Event<Int>?>(null)
    val itemChangedEvent: LiveData<Event<Int>?> = _itemChangedEvent

    /**
     * The Int here is a string resource id.
     */
    private val _toastMessageEvent = MutableLiveData<Event<Int>?>(null)
    val toastMessageEvent: LiveData<Event<Int>?> = _toastMessageEvent

    /**
     * The flag in CallData is true for an audio call and false for video and group calls.
     */
    private val _callEvent = MutableLiveData<Event<CallData?>?>(null)
    val callEvent: LiveData<Event<CallData?>?> = _callEvent

    /**
     * Carries the id of the session whose chat should open.
     */
    private val _messageStartEvent = MutableLiveData<Event<String?>?>(null)
    val messageStartEvent: LiveData<Event<String?>?> = _messageStartEvent

    private val _networkNotAvailableEvent = MutableLiveData<Event<Boolean>?>(null)
    val networkNotAvailableEvent: LiveData<Event<Boolean>?> = _networkNotAvailableEvent

    /**
     * Filtered ids are not removed from the list; their rows are built with isVisible false.
     */
    var filterOutContactIds: List<Int> = listOf()
        set(value) {
            Timber.d("set updated filter ids: $value")
            field = value
            loadData()
        }

    /**
     * Lazy, so the abstract factory method runs only after the subclass has finished construction,
     * not during the base initialiser.
     */
    private val contactDataSourceFactory by lazy {
        createContactDataSourceFactory()
    }

    val contacts by lazy {
        // The listeners come first, so auth and refresh events arriving during the first load
        // still trigger reloads.
        registerListeners()
        loadData()

        // With placeholders on, the PagedList holds null for unloaded positions, which is why each
        // loop over contacts.value checks for null.
        val pagedListConfig = PagedList.Config.Builder()
            .setPageSize(PAGE_SIZE)                       // Prefetch data pages in blocks of 50 items
            .setInitialLoadSizeHint(PAGE_SIZE)      // Load 50 items during init
            .setPrefetchDistance(PREFETCH_DISTANCE)       // Always prefetch new items as soon as current last item is viewed
            .setEnablePlaceholders(true)
            .build()

        // Rows are built as pages load, from the current selection, expansion and filter values,
        // so a reload picks up their latest state.
        contactDataSourceFactory.map {
            mapCallableToUiCallable(it)
        }.toLiveData(config = pagedListConfig)
    }

    internal fun mapCallableToUiCallable(callable: Callable<*>) : UiCallable {
        // A contact that supports messaging shows no message action while the user has no default
        // enterprise.
        val chatEnabled = callable.isSupportMessaging && HLClient.currentUser.defaultEnterprise != null
        // A reachable contact gets audio and video but no invite; an unreachable one gets only the
        // invite.
        val inviteOnly = !callable.isReachable
        val callAllowed = callable.isReachable
        val videoAllowed = callable.isReachable
        val selected = selectedContacts.map { it.id }.contains(callable.id)
        val expanded = callable.id == expandedContactId
        val isAvailable = !filterOutContactIds.contains(callable.id)
        return UiCallable(
            callable = callable,
            shouldShowActionMessage = chatEnabled,
            shouldShowActionInvite = inviteOnly,
            shouldShowActionAudio = callAllowed,
            shouldShowActionVideo = videoAllowed,
            selected = selected,
            expanded = expanded,
            onFavoriteIconClicked = { onFavoriteIconClicked(callable) },
            onInviteIconClicked = { onInviteIconClicked(callable) },
            onAudioCallIconClicked = { executeWithNetworkCheck(callAction(callable)) },
            onVideoCallIconClicked = { executeWithNetworkCheck(videoAction(callable)) },
            onMessageIconClicked = { onMessageIconClicked(callable) },
            onItemClicked = { onItemClicked(it) },
            onItemLongClicked = { onItemLongClicked(it) },
            onGroupClicked = { onGroupClicked(callable) },
            onGroupLongClicked = { onGroupLongClicked() },
            isVisible = isAvailable
        )
    }

    /** An audio call to the callable: the call starts with audio-plus mode on. */
    private fun callAction(callable: Callable<*>): () -> Unit = {
        _callEvent.value = Event(CallData(callable, true))
    }

    /** A video call to the callable. */
    private fun videoAction(callable: Callable<*>): () -> Unit = {
        _callEvent.value = Event(CallData(callable, false))
    }

    /**
     * Flips the callable's favourite mark on the server; the server's contact-changed call brings
     * the new mark back (CallableInfoChangedEvent). A failure is told with a toast.
     */
    private fun favoriteAction(callable: Callable<*>, viewModel: ContactDataViewModel): () -> Unit = {
        val promise = if (callable.type == Callable.CallableType.ON_CALL_GROUP)
            HLClient.favoriteGroup(callable.id, !callable.isFavorite)
        else
            HLClient.favoriteContact(callable.id, !callable.isFavorite)
        promise.fail { viewModel._toastMessageEvent.postValue(Event(R.string.common_error)) }
    }

    /** Opens the chat of the session created with the contact. */
    private fun messageSessionCallback(viewModel: ContactDataViewModel) = DoneCallback<GaldrSession> { session ->
        viewModel._messageStartEvent.postValue(Event(session.id))
    }

    /** Tells that the contact invite could not be sent. */
    private fun inviteFailureCallback(viewModel: ContactDataViewModel) = FailCallback<Throwable> { error ->
        Timber.e(error, "contact invite failed")
        // postValue may be called from any thread, including whichever thread runs the promise
        // callback.
        viewModel._toastMessageEvent.postValue(Event(R.string.common_error))
    }

    private fun onGroupClicked(group: Callable<*>) {
        executeWithNetworkCheck {
            // With no state yet, the click does nothing.
            val state = _state.value ?: return@executeWithNetworkCheck
            // In action mode, group clicks are ignored, so they never start a call mid-selection.
            if (state is OnlineState && state.inActionMode) return@executeWithNetworkCheck
            _callEvent.value = Event(CallData(group, false))
        }
    }

    private fun onGroupLongClicked(): Boolean {
        HLPermissions.check("manage_contacts")
        return false
    }

    private fun onItemClicked(callable: UiCallable) {
        // Clicks are ignored unless the state is OnlineState.
        val state = _state.value as? OnlineState ?: return
        var inActionMode = state.inActionMode

        if (allowSelectionOnLongClick || type == 1) {
            // For type 1, the first click both starts action mode and selects the clicked row.
            if (type == 1 && !inActionMode) {
                startActionMode()
                inActionMode = true
            }
            if (inActionMode) {
                callable.selected = !callable.selected
                if (callable.selected)
                    // The row's callable must be a BriefContact here, or the cast throws.
                    selectContact(callable.callable as BriefContact)
                else
                    deselectContact(callable.callable as BriefContact)
                // This either retitles the action bar or leaves action mode once the last
                // selection is removed.
                invalidateActionMode()
                return
            }
        }

        // While a call is active, a click collapses any expanded row and raises a call event
        // instead of expanding.
        if (HLClient.isInCall) {
            setExpandedCallableId(null)
            _callEvent.value = Event(CallData( callable.callable, false))
        } else {
            // Clicking the row that is already expanded collapses it.
            if(callable.callable.id == expandedContactId){
                setExpandedCallableId(null)
            } else {
                setExpandedCallableId(callable.callable.id as Int)
            }
            // For type 2, setExpandedCallableId returns early, so the click only raises the call.
            if (type == 2) {
                _callEvent.value = Event(CallData(callable.callable, false))
            }
        }
    }

    protected fun startActionMode() {
        // This does nothing offline or before any state exists.
        _state.value?.let { if (it is OnlineState) _state.value = it.copy(inActionMode = true) }
        return
    }

    fun showProgress(showProgress: Boolean) {
        _state.value?.let { if (it is OnlineState) _state.value = it.copy(showProgress = showProgress) }
        return
    }

    private fun onItemLongClicked(callable: UiCallable) : Boolean {
        HLPermissions.check("manage_contacts")
        return false
    }


    protected fun invalidateActionMode() {
        val state = _state.value as? OnlineState ?: return
        if (state.inActionMode) {
            // An empty selection ends action mode and clears the title.
            if (selectedContacts.isEmpty()) {
                _state.value = state.copy(inActionMode = false, title = null)
            } else {
                // The title joins the first word of each selected name; for example, "A B" and "C
                // D" give "A, C".
                val names = selectedContacts.joinToString(", ") { contact: BriefContact ->
                    contact.name.split(" ")
                        .first()
                }
                _state.value = state.copy(title = names)
            }
        }
    }

    private fun onMessageIconClicked(callable: Callable<*>) {
        executeWithNetworkCheck {
            // On success, the new session's id becomes a message-start event.
            HLClient.createSessionWithContact(callable.id as Int)
                .done(messageSessionCallback(this))
        }
    }

    private fun onFavoriteIconClicked(callable: Callable<*>) {
        executeWithNetworkCheck(favoriteAction(callable, this))
    }

    private fun onInviteIconClicked(callable: Callable<*>) {
        executeWithNetworkCheck {
            // On success, a toast is shown and a call is started that joins the session returned
            // by the invite.
            HLClient.sendContactInvite(callable.id as Int)
                .done {
                    _toastMessageEvent.value = Event(R.string.send_invite_success)
                    HLClient.startCall(
                        JoinActiveSessionCall(it),
                        HLInCallService::class.java
                    )
                }
                .fail(inviteFailureCallback(this))
        }
    }

    private fun executeWithNetworkCheck(onExecute: () -> Unit) {
        // This reads the manager's live flag rather than _networkAvailable. While offline the
        // action is dropped, not queued.
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _networkNotAvailableEvent.value = Event(true)
            return
        }

        onExecute()
    }

    protected abstract fun createContactDataSourceFactory(): ContactDataSourceFactory

    /**
     * When true, info-changed events patch only the favourite mark of a loaded row; when false,
     * they reload the whole list.
     */
    protected abstract fun getChangeOnlyParticularUser(): Boolean

    internal fun invalidateMainState() {
        // A missing network value counts as available.
        val networkAvailable = _networkAvailable.value ?: true
        val contacts = contacts.value
        val state = _state.value
        // Offline is shown only when no rows are loaded; with rows loaded, the list stays online
        // and shows them.
        if(!networkAvailable && (contacts == null || contacts.isEmpty())) {
            // The singleton replaces the state, so action mode, title and progress are lost; the
            // copy below keeps them.
            _state.value = OfflineState.INSTANCE
        } else if (state is OnlineState) {
            // Since && binds first, hasResults is true for a non-empty list or any search text;
            // for example, an empty list with search "x" gives true.
            _state.value = state.copy(
                contacts = contacts,
                hasResults = contacts != null && !contacts.isEmpty() || searchText.isNotEmpty()
            )
        } else {
            _state.value = OnlineState(
                contacts = contacts,
                hasResults = contacts != null && !contacts.isEmpty() || searchText.isNotEmpty()
            )
        }
        // The action-mode title is re-derived after each state rebuild.
        invalidateActionMode()
    }

    override fun onCleared() {
        super.onCleared()
        unregisterListeners()
    }

    private fun registerListeners() {
        // EventBus throws when an object registers twice, so the guard is needed.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        NetworkAndInternetStateManager.registerForConnectivityListener(this)
    }

    private fun unregisterListeners() {
        EventBus.getDefault().unregister(this)
        NetworkAndInternetStateManager.unRegisterForConnectivityListener(this)
    }

    fun loadData() {
        if (HLClient.isDisclaimerAccepted())
            // The search term is set before invalidating, so the replacement source pages with the
            // new term.
            contactDataSourceFactory.apply {
                setSearchTerm(searchText)
                invalidateLatestSource()
            }
    }

    private fun deselectContact(contact: BriefContact) {
        // The contact is removed by id, because the stored contact and the row's callable may be
        // different objects.
        selectedContacts.find { it.id == contact.id }?.let {
            selectedContacts.remove(it)
        }
        // Only the first loaded row with a matching id is updated.
        contacts.value?.forEach {
            if (it != null && it.callable.id == contact.id) {
                it.selected = false
                updateUiForItem(it)
                return
            }
        }
    }

    protected fun selectContact(contact: BriefContact) {
        // A contact whose id is already selected is not added again.
        if (!selectedContacts.map { it.id }.contains(contact.id)) {
            selectedContacts.add(contact)
        }
        contacts.value?.forEach {
            if (it != null && it.callable.id == contact.id) {
                it.selected = true
                updateUiForItem(it)
                return
            }
        }
    }

    fun clearSelectedContacts() {
        selectedContacts.clear()
        // This runs before the row loop; with the list empty, it ends action mode.
        invalidateActionMode()
        contacts.value?.forEach {
            if (it != null && it.selected) {
                it.selected = false
                updateUiForItem(it)
            }
        }
    }

    @Subscribe
    fun onAuthenticationEvent(event: AuthenticationEvent) {
        // Only AUTHENTICATED reloads; other statuses are ignored.
        when {
            event.authenticationStatus === AuthenticationStatus.AUTHENTICATED -> {
                loadData()
            }
        }
    }

    @Subscribe
    fun onUserRefreshed(event: RefreshUserEvent) {
        if (event.isSuccess) {
            loadData()
        }
    }

    @Subscribe
    fun onEnterpriseContactRefresh(event: EnterpriseContactRefreshEvent) {
        Timber.d("onEnterpriseContactRefresh: $event")
        loadData()
    }

    @Subscribe
    fun onContactInfoChanged(event: CallableInfoChangedEvent) {
        Timber.v("onContactInfoChanged")
        if(getChangeOnlyParticularUser()){
            updateFavoriteState(event.callable)
        } else {
            loadData()
        }
    }

    internal fun setExpandedCallableId(id: Int?) {
        // Rows never expand for type 2.
        if(type == 2)
            return

        expandedContactId = id

        contacts.value?.forEach {
            it?.let { uiCallable ->
                if (uiCallable.callable.id.toString() == id.toString()) {
                    uiCallable.expanded = true
                    // The target row is redrawn even if it was already expanded; other rows are
                    // redrawn only when they collapse.
                    _itemChangedEvent.value = Event(contacts.value!!.indexOf(it))
                } else {
                    val oldValue = uiCallable.expanded
                    uiCallable.expanded = false
                    if (oldValue)
                        _itemChangedEvent.value = Event(contacts.value!!.indexOf(it))
                }
            }
        }
    }

    internal fun updateFavoriteState(contact: Callable<*>) {
        // Only the first matching loaded row is patched, in place on its existing callable, and
        // its position redrawn.
        contacts.value?.forEach {
            if (it != null && contact.id == it.callable.id) {
                Timber.d("you favorited %s", it.callable.name)
                it.callable.setFavorite(contact.isFavorite)
                _itemChangedEvent.value = Event(contacts.value!!.indexOf(it))
                return
            }
        }
    }

    private fun updateUiForItem(callable: UiCallable) {
        // With no list loaded this returns; indexOf gives -1 for a row not in the current list,
        // and then no event is sent.
        val position = (contacts.value?.indexOf(callable) ?: return)
        if( position >= 0 ) {
            _itemChangedEvent.value = Event(position)
        }
    }

    override fun onConnectivityRestored() {
        // postValue is used so the listener may call in from any thread.
        _networkAvailable.postValue(true)
    }

    override fun onConnectivityLost() {
        _networkAvailable.postValue(false)
    }

    companion object {
        /**
         * The same value serves as the page size and the initial load size.
         */
        private const val PAGE_SIZE = 50
        private const val PREFETCH_DISTANCE = 0
        private const val HINT_SIZE = 50
    }
}
