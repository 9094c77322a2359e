/*
 * Shows the recent session chats as a Compose list inside the fragment's view. The list follows
 * the view model's recentSessionStateLiveData, and the fragment asks the view model to reload on
 * every resume. A null state draws nothing, NetworkUnavailable draws a centred message, and
 * RecentSessionChats draws one tappable row per session. Tapping a row passes that session to
 * openChat, which starts MessagingActivity with the session's id. The toolbar search action is
 * added only while the view is resumed.
 */
package com.renvevex.lime.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.lime.R
import com.renvevex.lime.controllers.MessagingActivity
import com.renvevex.lime.controllers.SearchMessagesActivity
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.theme.LimeTheme

/**
 * The MESSAGES tab: the recent session chats; a chat opens in MessagingActivity, and the toolbar's
 * search action opens SearchMessagesActivity.
 */
class RecentSessionChatsCollectionFragment : Fragment() {

    /**
     * viewModels() ties the view model to this fragment, so the loaded state outlives
     * configuration changes and view re-creation.
     */
    private val viewModel: RecentSessionChatsViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Disposes the composition with the fragment's view lifecycle rather than the
            // fragment's, since the view can be destroyed while the fragment stays on the back
            // stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LimeTheme {
                    // observeAsState yields null until the LiveData delivers its first value, so
                    // the first frame draws an empty screen.
                    val state by viewModel.recentSessionStateLiveData.observeAsState()
                    RecentSessionChatsList(state, ::openChat)
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner at RESUMED, so the menu is inflated on resume and removed on
        // pause or when the view is destroyed. A new provider is added for each new view.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.recent_chats_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Returning false for other items leaves them to the activity's other menu
                // handlers.
                if (menuItem.itemId != R.id.action_search_messages) return false
                startActivity(Intent(requireContext(), SearchMessagesActivity::class.java))
                return true
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume, so coming back from a chat or a search shows fresh latest
        // messages and unread counts.
        viewModel.loadRecentChats()
    }

    /**
     * A session with a null id puts a null extra into the intent.
     */
    private fun openChat(session: GaldrSession) {
        startActivity(
            Intent(requireContext(), MessagingActivity::class.java)
                .putExtra(MessagingActivity.ARGUMENT_SESSION_ID, session.id?.toString())
        )
    }
}

@Composable
private fun RecentSessionChatsList(state: RecentSessionChatsState?, onChatClick: (GaldrSession) -> Unit) {
    // The branches are exhaustive over the sealed state plus null.
    when (state) {
        null -> Unit
        NetworkUnavailable -> Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.network_unavailable_action))
        }
        is RecentSessionChats -> LazyColumn(Modifier.fillMaxSize()) {
            // Rows are keyed by session id, so rows keep their identity across reloads; LazyColumn
            // rejects duplicate keys.
            items(state.chats, key = { it.id.toString() }) { session ->
                val names = GaldrSession.getUserNames(session.getOtherUsers(HLClient.currentUser.id).asList())
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clickable { onChatClick(session) }
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    Text(names, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(
                        GaldrSession.getFormattedMessage(session.latestMessage),
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The unread badge appears only for a positive count, for example 3 shows "3"
                    // and 0 shows nothing.
                    if (session.unreadMessageCount > 0) {
                        Text(session.unreadMessageCount.toString(), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                    }
                }
                HorizontalDivider()
            }
        }
    }
}
