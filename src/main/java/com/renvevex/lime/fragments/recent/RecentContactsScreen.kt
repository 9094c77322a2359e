/*
 * Draws the recent-calls list and turns view-model state into Android side effects. The stateful
 * RecentContactsScreen collects the view model's flows with lifecycle awareness. It turns them
 * into toasts, activity launches, invite dialogs and snackbars, and reports each one handled back
 * to the view model. It then passes the list state and click callbacks to the stateless overload,
 * which picks a layout from the RecentContactsState subtype. The toast and snackbar queues are
 * always read from the head, so items appear one at a time in queue order.
 */
package com.renvevex.lime.fragments.recent

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.libballyhooj.client.models.RecentCall
import com.renvevex.libballyhooj.model.Callable
import com.renvevex.lime.R
import com.renvevex.lime.controllers.PostCallActivity
import com.renvevex.lime.controllers.SendInviteToCallActivity
import com.renvevex.lime.controllers.session.ConnectingToCallRolloverActivity
import com.renvevex.lime.hlsdk.core.ui.util.toFormattedString
import com.renvevex.lime.misc.IntentUtils
import kotlinx.coroutines.launch

/**
 * Stateful entry point. When externalActivity is true, the screen draws its own top bar, and every
 * navigation also calls onNavigationBack afterwards, so the host can close once a target activity
 * has been started.
 */
@Composable
fun RecentContactsScreen(
    viewModel: RecentContactsViewModel,
    externalActivity: Boolean = false,
    onNavigationBack: () -> Unit = {}
) {
    // The toast queue is read during composition, and only its first message is handled per pass.
    val toastMessages = viewModel.toastMessages.collectAsStateWithLifecycle()
    if (toastMessages.value.isNotEmpty()) {
        val toastMessage = toastMessages.value.first()
        // LocalContext is read here because toasts need an Android context; the toast is shown
        // directly from composition rather than from an effect.
        Toast.makeText(
            LocalContext.current,
            toastMessage,
            Toast.LENGTH_SHORT
        ).show()
        // Reporting the message shown lets the view model update the queue, and the following
        // recomposition then looks at whatever message is now first.
        viewModel.setToastMessageShown(toastMessage)
    }

    // A null value means no navigation is pending; any non-null target is handled exactly once per
    // emission.
    val navigateTo = viewModel.navigateTo.collectAsStateWithLifecycle().value
    if (navigateTo != null) {
        val context = LocalContext.current
        // The when has no else branch, so every navigation target subtype of the view model must
        // be handled here and intent construction cannot fall through.
        val intent = when (navigateTo) {
            is RecentContactsViewModel.DetailActivity -> {
                PostCallActivity.createIntentFromRecents(
                    context,
                    navigateTo.recentCall.callId
                )
            }

            // InviteActivity is matched by equality rather than with is, because it is a single
            // object rather than a class with data.
            RecentContactsViewModel.InviteActivity -> {
                SendInviteToCallActivity.createIntent(context)
            }

            is RecentContactsViewModel.GroupCallActivity -> {
                // The target URI is passed as the intent data with ACTION_VIEW, with the activity
                // class set explicitly so the intent resolves to that activity directly.
                Intent(Intent.ACTION_VIEW, navigateTo.uri, context, ConnectingToCallRolloverActivity::class.java)
            }

            is RecentContactsViewModel.OutgoingCallActivity -> {
                // The callable id is turned into a string, and a null name or avatar URL becomes
                // an empty string, so the intent helper never receives null extras.
                val callable = navigateTo.callable
                IntentUtils.getOutgoingCallContactIntent(
                    context,
                    callable.id.toString(),
                    callable.name.orEmpty(),
                    callable.avatarUrl.orEmpty()
                )
            }
        }
        // The activity is started before onNavigationCompleted, so the view model clears the
        // pending target only after the launch has been requested.
        context.startActivity(intent)
        viewModel.onNavigationCompleted()
        // Only screens hosted in an external activity pop back after navigating; embedded use
        // stays on the list.
        if (externalActivity) {
            onNavigationBack()
        }
    }

    // A non-null value opens the unreachable-contact dialog for that callable, and confirming it
    // asks the view model to invite that user.
    val unreachableUser = viewModel.openUnreachableDialog.collectAsStateWithLifecycle().value
    if (unreachableUser != null) {
        // Both captions are resolved in the composable scope and then captured by the dialogText
        // lambda.
        val topMessage = stringResource(R.string.message_unreachable_top)
        val bottomMessage = stringResource(R.string.message_unreachable_bottom)
        // HLAlertDialog's dialogText here takes composable content rather than a plain string, so
        // the contact's name can be styled between the two captions.
        HLAlertDialog(
            onDismissRequest = {
                viewModel.dismissUnreachableDialog()
            },
            onConfirmation = {
                viewModel.inviteUnreachableUser(unreachableUser)
            },
            dialogTitle = stringResource(R.string.send_invitation),
            dialogText = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = topMessage
                    )
                    // Only the name is bold, in its own 16sp line; a null name renders as an empty
                    // bold line.
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                append(unreachableUser.name.orEmpty())
                            }
                        },
                        fontSize = 16.sp
                    )
                    Text(
                        text = bottomMessage
                    )
                }
            },
            okButtonText = stringResource(R.string.send)
        )
    }

    // Because inviteUser is a delegated property, Kotlin cannot smart-cast it after the null
    // check, so the callbacks below use !! and ?. even though the value was just checked.
    val inviteUser by viewModel.openInviteDialog.collectAsStateWithLifecycle()
    if (inviteUser != null) {
        // Unlike the unreachable dialog, this one uses a plain formatted string with the name
        // inserted into R.string.invite_user_to_join_call.
        HLAlertDialog(
            onDismissRequest = {
                viewModel.dismissInviteDialog()
            },
            onConfirmation = {
                viewModel.sendInvite(inviteUser!!)
            },
            dialogTitle = stringResource(R.string.send_invitation),
            dialogText = stringResource(R.string.invite_user_to_join_call, inviteUser?.name.orEmpty()),
            okButtonText = stringResource(R.string.send)
        )
    }

    // The SnackbarHostState is remembered across recompositions, so the same host passed to the
    // Scaffold keeps showing the current snackbar while the queue changes.
    val snackbarMessages = viewModel.snackbarMessages.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    if (snackbarMessages.value.isNotEmpty()) {
        val currentMessage = snackbarMessages.value.first()
        // stringResource can only be called from composition, so the message and optional action
        // label are resolved here and captured by the effect's coroutine.
        val message = stringResource(currentMessage.messageId)
        // An action label exists only for ResourceMessageWithAction; for other messages it is null
        // and the snackbar shows no button.
        val action = if (currentMessage is RecentContactsViewModel.ResourceMessageWithAction) {
            stringResource(currentMessage.actionId)
        } else null
        // showSnackbar suspends until the snackbar times out, is dismissed or its action is
        // pressed. Marking it shown afterwards pops the queue, and the new head message restarts
        // this effect.
        LaunchedEffect (currentMessage) {
            when (currentMessage) {
                is RecentContactsViewModel.ResourceMessage -> {
                    snackbarHostState
                        .showSnackbar(
                            message = message,
                            duration = SnackbarDuration.Short
                        )
                    viewModel.setSnackbarMessageShown(currentMessage)
                }
                is RecentContactsViewModel.ResourceMessageWithAction -> {
                    val result = snackbarHostState
                        .showSnackbar(
                            message = message,
                            actionLabel = action,
                            duration = SnackbarDuration.Short
                        )
                    // The message's action runs only when the user pressed the button. A timeout
                    // or dismissal skips it, but still marks the message shown.
                    if (result == SnackbarResult.ActionPerformed) {
                        currentMessage.action.invoke()
                    }
                    viewModel.setSnackbarMessageShown(currentMessage)
                }
                else -> {
                    // Any other message subtype is never displayed; it is only marked shown, so it
                    // cannot block the queue.
                    viewModel.setSnackbarMessageShown(currentMessage)
                }
            }
        }
    }

    val state = viewModel.state.collectAsStateWithLifecycle()
    // onItemDetailsClick is wired to onItemLongClick, so the details icon and a long press go
    // through the same view-model handler.
    RecentContactsScreen(
        state = state.value,
        snackbarHostState = snackbarHostState,
        onItemLongClick = {
            viewModel.onItemLongClick(it)
        },
        onItemClick = {
            viewModel.onItemClick(it)
        },
        onItemDetailsClick = {
            viewModel.onItemLongClick(it)
        },
        onRefresh = {
            viewModel.refresh()
        },
        externalActivity = externalActivity,
        onNavigationBack = onNavigationBack
    )
}

/**
 * Stateless overload that only reads the given state and reports clicks through its callbacks,
 * which also lets it be driven with fixed state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecentContactsScreen(
    state: RecentContactsViewModel.RecentContactsState,
    snackbarHostState: SnackbarHostState,
    onItemDetailsClick: (item: RecentCall) -> Unit = {},
    onItemClick: (item: RecentCall) -> Unit,
    onItemLongClick: (item: RecentCall) -> Unit,
    onRefresh: () -> Unit = {},
    externalActivity: Boolean = false,
    onNavigationBack: () -> Unit = {}
) {
    // States other than the three handled subtypes draw nothing at all.
    when (state) {
        is RecentContactsViewModel.RecentContacts -> {
            // recentItems[0] is used as an effect key below, so this branch needs data to hold at
            // least one entry.
            val recentItems = state.data
            val refreshing = state.isRefreshing
            val listState: LazyListState = rememberLazyListState()
            val coroutineScope = rememberCoroutineScope()

            // Scroll back to the top whenever the list size or its first entry changes
            LaunchedEffect (key1 = recentItems.size, key2 = recentItems[0]) {
                coroutineScope.launch {
                    listState.scrollToItem(
                        index = 0,
                        scrollOffset = 0
                    )
                }
            }

            // The pull-to-refresh state is remembered separately from isRefreshing. The spinner
            // follows the state's isRefreshing flag, while a pull gesture only calls onRefresh.
            val refreshState = rememberPullToRefreshState()

            // With contentWindowInsets set to zero, innerPadding only reserves room for the top
            // bar, and that bar appears only when externalActivity is true.
            Scaffold(
                topBar = {
                    if (externalActivity) {
                        TopAppBar(
                            title = {
                                Text(
                                    text = stringResource(R.string.title_call_log)
                                )
                            },
                            navigationIcon = {
                                IconButton(onClick = {
                                    onNavigationBack()
                                }) {
                                    Image(
                                        contentDescription = null,
                                        painter = painterResource(
                                            id = R.drawable.nav_back_white
                                        )
                                    )
                                }
                            },
                            colors = TopAppBarDefaults.topAppBarColors(
                                containerColor = MaterialTheme.colorScheme.primaryContainer,
                                titleContentColor = Color.White
                            )
                        )
                    }
                },
                snackbarHost = {
                    SnackbarHost(hostState = snackbarHostState)
                },
                contentWindowInsets = WindowInsets(0, 0, 0, 0)
            ) { innerPadding ->
                PullToRefreshBox(
                    isRefreshing = refreshing,
                    onRefresh = onRefresh,
                    modifier = Modifier.padding(innerPadding),
                    state = refreshState
                ) {
                    // The 16dp bottom content padding leaves a gap under the last row;
                    // reverseLayout false keeps index 0 at the top, which is where the scroll
                    // effect returns to.
                    LazyColumn(
                        modifier = Modifier
                            .background(MaterialTheme.colorScheme.surface)
                            .fillMaxWidth(),
                        state = listState,
                        contentPadding = PaddingValues(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 16.dp
                        ),
                        reverseLayout = false
                    ) {
                        // A callable with a null type is treated as CONTACT. The details icon
                        // appears only when the state grants tag and note permissions and the call
                        // has a non-empty callId; for example, a row with a null callId gets no
                        // icon even with permissions.
                        items(
                            count = recentItems.size,
                            itemContent = { index ->
                                val recentItem = recentItems[index]
                                val type = recentItem.callable.type ?: Callable.CallableType.CONTACT
                                val isGroupCall = type == Callable.CallableType.ON_CALL_GROUP
                                val canSendTagsOnCall = state.hasTagAndNotePermissionsUtil && recentItem.callId.isNullOrEmpty().not()
                                val name = if (type == Callable.CallableType.CONTACT
                                    && (recentItem.callable as BriefContact).isAnonymous) {
                                    // For CONTACT-typed rows the callable is cast to BriefContact.
                                    // An anonymous contact with a null or empty name shows
                                    // R.string.anonymous, while an anonymous contact with a stored
                                    // name keeps that name.
                                    if (recentItem.callable.name.isNullOrEmpty()) {
                                        stringResource(R.string.anonymous)
                                    } else {
                                        recentItem.callable.name.orEmpty()
                                    }
                                } else {
                                    // Group calls and non-anonymous contacts show their own name,
                                    // and a null name becomes an empty string.
                                    recentItem.callable.name.orEmpty()
                                }
                                val startTime = recentItem.startTime.toFormattedString()
                                RecentCallItem(
                                    isOutgoing = recentItem.isOutgoing,
                                    isGroupCall = isGroupCall,
                                    isSuccessful = recentItem.isSuccessful,
                                    showDetailsIcon = canSendTagsOnCall,
                                    avatarUrl = recentItem.callable.avatarUrl,
                                    name = name,
                                    callTime = startTime,
                                    onClick = {
                                        onItemClick(recentItem)
                                    },
                                    onLOnLongClick = {
                                        onItemLongClick(recentItem)
                                    },
                                    onDetailsClick = {
                                        onItemDetailsClick(recentItem)
                                    },
                                    isReachable = recentItem.callable.isReachable
                                )
                            }
                        )
                    }
                }
            }
        }

        // The empty state draws an empty Box with 16dp top padding and no list or text.
        RecentContactsViewModel.EmptyRecentContact -> {
            Box(
                modifier = Modifier.padding(top = 16.dp)
            )
        }

        is RecentContactsViewModel.NetworkUnavailable -> {
            // A NetworkUnavailable state replaces the whole list with the offline caption, so no
            // cached rows are shown.
            OfflineCaption()
        }

        else -> {}
    }
}
