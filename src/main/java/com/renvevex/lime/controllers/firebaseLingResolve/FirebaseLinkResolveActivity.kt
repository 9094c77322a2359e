/*
 * Opens an incoming link URI, hands it to a view model that resolves it, and forwards the user to
 * the screen that matches the result. When the view model is first created, the intent's data URI
 * is written into its saved state under EXTRA_URI. The activity then collects the view model's
 * state while started. Either resolved state starts the next activity and finishes this one, Error
 * shows a toast and finishes, and Loading only logs.
 */
package com.renvevex.lime.controllers.firebaseLingResolve

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.controllers.session.ConnectingToHelpSpaceActivity
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

class FirebaseLinkResolveActivity : AppCompatActivity() {

    companion object {
        /**
         * Key shared with the view model, which reads the link string from its saved state under
         * this name.
         */
        const val EXTRA_URI = "uri"
    }

    @Inject
    lateinit var viewModelFactory: FirebaseLinkResolveViewModel.Factory

    private val viewModel by lazy {
        ViewModelProvider(
            this,
            object :
                AbstractSavedStateViewModelFactory(this, intent.extras) {
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
                ): T {
                    // A missing data URI becomes the text "null" here, which the view model's host
                    // check turns into Error.
                    handle[EXTRA_URI] = intent.data.toString()
                    return viewModelFactory.create(handle) as T
                }
            }
        ).get(FirebaseLinkResolveViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Must run before viewModel is first read, since the lazy factory calls viewModelFactory
        // and an unset lateinit would throw.
        LimeApp.appComponent.limeActivityComponent().create().inject(this)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_firebase_link_resolve)

        // Collection pauses below STARTED and restarts on return; the state flow re-delivers its
        // current value, so a result that arrived while stopped is still acted on.
        lifecycleScope.launch { ->
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {

                viewModel.state.collect { state ->
                    when(state) {
                        is FirebaseLinkResolveViewModel.ResolvedWorkbox -> {
                            Timber.d("ResolvedWorkbox: ${state.uri}")
                            startActivity(WorkboxAndKnowledgeLinkActivity.createIntent(this@FirebaseLinkResolveActivity, "${state.uri}"))
                            finish()
                        }
                        is FirebaseLinkResolveViewModel.ResolvedHLMeet -> {
                            Timber.d("ResolvedHLMeet: ${state.uri}")
                            startActivity(Intent(this@FirebaseLinkResolveActivity, ConnectingToHelpSpaceActivity::class.java).apply {
                                data = state.uri
                            })
                            finish()
                        }
                        FirebaseLinkResolveViewModel.Error -> {
                            Timber.d("Error")
                            // Show a message and finish
                            Toast.makeText(this@FirebaseLinkResolveActivity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
                            finish()
                        }
                        FirebaseLinkResolveViewModel.Loading -> {
                            Timber.d("Loading")
                        }
                    }
                }
            }
        }
    }
}
