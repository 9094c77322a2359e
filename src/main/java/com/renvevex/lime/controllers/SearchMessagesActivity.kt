/*
 * Runs a message search from a search intent and shows the results in a list. A query arrives
 * through `handleIntent` from `onCreate` or `onNewIntent`. `search` checks connectivity and passes
 * it to the view model. Two `LiveData` streams drive the screen: results go to the adapter, and
 * `uiState` switches the spinner and list and opens a selected message. `setupRecyclerView` must
 * run before `observeData`, because the results observer uses the adapter.
 */
package com.renvevex.lime.controllers

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.renvevex.libballyhooj.client.models.SessionMessage
import com.renvevex.lime.R
import com.renvevex.lime.adapters.SearchedMessagesDataAdapter
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.core.android_util.setupSystemBarsInsets
import com.renvevex.lime.viewmodels.SearchMessagesViewModel
import timber.log.Timber

class SearchMessagesActivity : ClientActivity() {

    /**
     * The view model outlives configuration changes, so it keeps the last query, loading flag,
     * focus flag and selection across recreation.
     */
    val viewModel: SearchMessagesViewModel by viewModels()
    private lateinit var adapter: SearchedMessagesDataAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_messages)

        setupBasicActionBar(R.string.search_messages)
        findViewById<ContentLoadingProgressBar>(R.id.searched_messages_loading)

        val intent = intent
        // Runs only on first creation, because after recreation the view model already holds the
        // results and searching again would repeat the request.
        if (savedInstanceState == null) handleIntent(intent)

        setupRecyclerView()
        observeData()

        setupSystemBarsInsets(
            findViewById(R.id.search_appbar),
            findViewById(R.id.searched_messages_recycler_view)
        )
    }

    /**
     * Later search intents delivered to this existing instance run a new search through the same
     * path.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            // A search intent without a query extra does nothing.
            query?.let { search(it) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search_messages, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu.findItem(R.id.search)
        val searchView = searchItem?.actionView as SearchView

        // Links the field to this activity's searchable configuration, so a submitted query comes
        // back as an `ACTION_SEARCH` intent handled by `handleIntent`.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setIconifiedByDefault(false)
        // Restores the previous query after recreation, and passes `false` so restoring it does
        // not submit a new search.
        if (!TextUtils.isEmpty(viewModel.uiState.value?.lastQuery)) {
            searchView.setQuery(viewModel.uiState.value?.lastQuery ?: "", false)
        }
        // Focus is requested once per view model lifetime, so recreating the menu does not grab
        // focus again.
        if(viewModel.uiState.value?.hasFocusedSearch != true) {
            searchView.requestFocus()
            viewModel.hasFocusedSearch()
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning `false` leaves submission to the `SearchView`'s default handling, which
            // sends the search intent.
            override fun onQueryTextSubmit(query: String?): Boolean = false

            override fun onQueryTextChange(newText: String?): Boolean {
                // Emptying the field clears the results held by the view model.
                if (TextUtils.isEmpty(newText)) viewModel.clearSearch()
                return false
            }
        })

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Only logs, so a user refresh does not change this screen.
     */
    override fun onUserRefreshed(event: RefreshUserEvent) {
        Timber.d("onUserRefreshed")
    }

    private fun search(query: String) {
        // When offline, no request is made and a short snackbar is shown instead.
        if (NetworkAndInternetStateManager.networkAvailable) {
            viewModel.searchMessages(query)
        } else {
            Snackbar.make(
                findViewById(R.id.searched_messages_loading),
                R.string.network_unavailable_action,
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.searched_messages_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SearchedMessagesDataAdapter()
        recyclerView.adapter = adapter
    }

    private fun observeData() {
        viewModel.searchedMessages.observe(this) { searchResults ->
            adapter.submitList(searchResults)
        }

        viewModel.uiState.observe(this) { uiState ->
            findViewById<ContentLoadingProgressBar>(R.id.searched_messages_loading).apply {
                // `ContentLoadingProgressBar` delays `show` and enforces a minimum visible time on
                // `hide`, which avoids a brief flash for fast searches.
                if (uiState.loadingMessages) show() else hide()
            }
            // The list is hidden while loading, so stale results never appear beside the spinner.
            findViewById<View>(R.id.searched_messages_recycler_view).visibility =
                if (uiState.loadingMessages) View.GONE else View.VISIBLE

            // A selection in the state opens the message each time the state is observed, until it
            // is cleared.
            uiState.selectedMessage?.let { message ->
                onMessageSelected(message)
            }
        }
    }

    private fun onMessageSelected(message: SessionMessage) {
        val intent = Intent(this, MessagingActivity::class.java)
        intent.putExtra("SESSION_ID", message.sessionId)
        intent.putExtra("SESSION_MESSAGE_ID", message.id)
        startActivity(intent)
        // Clearing the selection after launch stops the next state emission, such as on returning
        // to this screen, from opening the same message again.
        viewModel.clearSelection()
    }

}
