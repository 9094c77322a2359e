/*
 * Hosts one knowledge screen, chosen by a working mode carried in the launching intent. The
 * companion builders pack a DetailsWorkingMode, an optional parcelable item and a few flags into
 * an intent. onCreate reads them back, may force night mode, and on first creation adds the single
 * fragment that getFragment picks into fragments_container, finishing when none matches. Later
 * navigation goes through the inner DetailsFragmentNavigationManager, which also receives pause,
 * resume and action-bar back, while activity results go to its current fragment. In share mode a
 * call-ended bus event closes the screen.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.talsatra.baseclient.R
import com.talsatra.baseclient.activities.base.IFragmentActivity
import com.talsatra.baseclient.activities.base.ToolbarActivity
import com.talsatra.baseclient.activities.base.fragments.BaseLoaderListFragment
import com.talsatra.baseclient.activities.base.fragments.IOnBackPressedListener
import com.talsatra.baseclient.activities.base.fragments.ToolbarBaseLoaderListFragment
import com.talsatra.baseclient.activities.main_activity.FragmentNavigationManager
import com.talsatra.baseclient.knowledge.view.fragement.ToolbarKnowledgeFolderFragment
import com.talsatra.baseclient.knowledge.view.fragement.attach.ToolbarAttachKnowledgeRootFragment
import com.talsatra.baseclient.knowledge.view.fragement.procedure.KnowledgeProcedureFragment
import com.talsatra.baseclient.knowledge.view.fragement.procedure.ToolbarKnowledgeProcedureFragment
import com.talsatra.baseclient.knowledge.view.fragement.procedure.steps.ProcedureStepsContainerFragment
import com.talsatra.baseclient.knowledge.view.fragement.procedure.steps.ToolbarProcedureStepsContainerFragment
import com.talsatra.common.bus.events.call.HLCallEndedEvent
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeCustomFieldsEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB
import com.talsatra.common.utils.KnowledgeUtil

import java.util.Collections

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class DetailsActivity : ToolbarActivity(), IFragmentActivity {
    companion object {
        /**
         * The extra keys are private, so callers build intents through the companion functions
         * below rather than filling extras by hand.
         */
        private const val ARG_WORKING_MODE = "arg_working_mode"
        private const val ARG_KNOWLEDGE_ITEM = "arg_knowledge_item"
        private const val ARG_KNOWLEDGE_ITEM_ID = "arg_knowledge_item_id"
        private const val ARG_KNOWLEDGE_ITEM_SHARING_BACKWARD_NAVIGATION = "arg_knowledge_item_sharing_backward_navigation"
        private const val ARG_KNOWLEDGE_ITEM_FORWARDING_ENABLED = "arg_knowledge_item_forwarding_enabled"
        private const val ARG_FORCE_DARK_MODE = "ARG_FORCE_DARK_MODE"
		private const val ARG_KNOWLEDGE_SELECTION_MODE = "arg_knowledge_selection_mode"

        /**
         * Request code for startKnowledgeItemDetails; the launching fragment gets the result back
         * in its own onActivityResult under this code.
         */
        const val REQUEST_KNOWLEDGE_DETAILS = 305

        /**
         * The cast to Parcelable selects the Parcelable overload of putExtra, which is why
         * getFragment reads the item back with getParcelableExtra.
         */
        fun startKnowledgeFolderDetails(context: Context, knowledgeFolder: KnowledgeFolderEntityDB) {
            context.startActivity(
                createIntent(context, DetailsWorkingMode.KNOWLEDGE_FOLDER_DETAILS)
                    .putExtra(ARG_KNOWLEDGE_ITEM, knowledgeFolder as Parcelable)
            )
        }

        /**
         * Started for result from the fragment, so the result returns to that fragment. Both flags
         * are read back in getFragment with false as the default.
         */
        fun startKnowledgeItemDetails(
            fragment: Fragment,
            knowledgeItem: KnowledgeCustomFieldsEntityDB,
            sharingBackwardNavigation: Boolean,
            forwardingEnabled: Boolean
        ) {
            fragment.startActivityForResult(
                createIntent(fragment.requireContext(), DetailsWorkingMode.KNOWLEDGE_ITEM_DETAILS)
                    .putExtra(ARG_KNOWLEDGE_ITEM, knowledgeItem as Parcelable)
                    .putExtra(ARG_KNOWLEDGE_ITEM_SHARING_BACKWARD_NAVIGATION, sharingBackwardNavigation)
                    .putExtra(ARG_KNOWLEDGE_ITEM_FORWARDING_ENABLED, forwardingEnabled),
                REQUEST_KNOWLEDGE_DETAILS
            )
        }

		/**
		 * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context. This mode forces
		 * dark mode and hands the selection mode string to the attach fragment. It is also the one
		 * mode that shouldCloseOnCallEnd matches.
		 */
		fun startShareKnowledge(context: Context, selectionMode: String) {
            context.startActivity(
                createIntent(context, DetailsWorkingMode.SHARE_KNOWLEDGE)
                    .putExtra(ARG_FORCE_DARK_MODE, true)
					.putExtra(ARG_KNOWLEDGE_SELECTION_MODE, selectionMode)
                    .addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    )
            )
        }

		/**
		 * Same extras and flag as startShareKnowledge, but with QUICK_KNOWLEDGE, which getFragment
		 * maps to a different type filter and which the call-ended handler leaves open.
		 */
		fun startQuickKnowledgeOverlay(context: Context, selectionMode: String) {
			context.startActivity(
				createIntent(context, DetailsWorkingMode.QUICK_KNOWLEDGE)
					.putExtra(ARG_FORCE_DARK_MODE, true)
					.putExtra(ARG_KNOWLEDGE_SELECTION_MODE, selectionMode)
					.addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK
					)
			)
		}

        /**
         * Returns the intent instead of starting it, so the caller chooses how to launch it.
         */
        fun createKnowledgeProcedureIntent(context: Context, procedure: KnowledgeProcedureEntityDB): Intent =
            createIntent(context, DetailsWorkingMode.KNOWLEDGE_PROCEDURE)
                .putExtra(ARG_KNOWLEDGE_ITEM, procedure as Parcelable)

        /**
         * The default of -1 matches the default getFragment uses when reading
         * ARG_KNOWLEDGE_ITEM_ID, so omitting the id and passing -1 behave the same.
         */
        fun createKnowledgeFolderIntent(context: Context, folder: KnowledgeFolderEntityDB, rootLevelFavoritesId: Int = -1): Intent =
            createIntent(context, DetailsWorkingMode.KNOWLEDGE_FOLDER)
                .putExtra(ARG_KNOWLEDGE_ITEM, folder as Parcelable)
                .putExtra(ARG_KNOWLEDGE_ITEM_ID, rootLevelFavoritesId)

        /**
         * The working mode is stored as a Serializable enum; getFragment and shouldCloseOnCallEnd
         * compare it against the enum constants.
         */
        private fun createIntent(context: Context, workingMode: DetailsWorkingMode): Intent =
            Intent(context, DetailsActivity::class.java)
                .putExtra(ARG_WORKING_MODE, workingMode)
    }

    /**
     * Assigned in onCreate before super.onCreate, which attaches the fragments restored after
     * recreation, and they read it in onAttach.
     */
    private lateinit var fragmentNavigationManager : DetailsFragmentNavigationManager

    override fun onCreate(savedInstanceState: Bundle?) {
		Timber.d("onCreate")

		// Night mode is set on the delegate before super.onCreate, so it is in place before the
		// activity is created.
		intent?.let {
			if (it.getBooleanExtra(ARG_FORCE_DARK_MODE, false)) {
				delegate.localNightMode = MODE_NIGHT_YES
			}
		}

        fragmentNavigationManager = DetailsFragmentNavigationManager(supportFragmentManager, this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple)
        // After recreation the fragment manager restores the fragment already in the container, so
        // adding it again would stack a second copy.
        if(savedInstanceState == null)
            setupFragment()
    }

    private fun setupFragment(){
        val fragment = getFragment()

        // A missing or unknown working mode yields null here, and the activity closes without
        // showing anything.
        if(fragment == null)
            finish()
        else
            supportFragmentManager.beginTransaction().add(R.id.fragments_container, fragment).commit()
    }

    private fun getFragment(): Fragment?{
        // An absent mode extra reads as null and falls to the else branch. The item-carrying modes
        // require ARG_KNOWLEDGE_ITEM: without it the cast or the !! throws during onCreate.
        return when (intent.getSerializableExtra(ARG_WORKING_MODE)) {
            DetailsWorkingMode.KNOWLEDGE_FOLDER_DETAILS ->
                KnowledgeFolderDetailsFragment.newInstance(intent.getParcelableExtra<Parcelable>(ARG_KNOWLEDGE_ITEM) as KnowledgeFolderEntityDB)
            DetailsWorkingMode.KNOWLEDGE_ITEM_DETAILS ->
                KnowledgeItemDetailsFragment.newInstance(
                    intent.getParcelableExtra<KnowledgeCustomFieldsEntityDB>(ARG_KNOWLEDGE_ITEM)!!,
                    intent.getBooleanExtra(ARG_KNOWLEDGE_ITEM_SHARING_BACKWARD_NAVIGATION, false),
                    intent.getBooleanExtra(ARG_KNOWLEDGE_ITEM_FORWARDING_ENABLED, false)
                )
            // The share and quick modes both start from an empty list and the knowledge title.
            // They differ in the type array (HQIMAGE and PDF here, HQIMAGE alone below), and quick
            // mode passes KnowledgeUtil.QUICK_KNOWLEDGE_ALLOWED_EXTENSIONS before the selection
            // mode.
            DetailsWorkingMode.SHARE_KNOWLEDGE ->
                ToolbarAttachKnowledgeRootFragment.newInstance(
                    Collections.emptyList(),
                    false,
                    getString(R.string.knowledge),
                    true,
					0,
                    arrayOf("HQIMAGE", "PDF"),
					false,
					intent.getStringExtra(ARG_KNOWLEDGE_SELECTION_MODE)
                )
			DetailsWorkingMode.QUICK_KNOWLEDGE ->
				ToolbarAttachKnowledgeRootFragment.newInstance(
					Collections.emptyList(),
					false,
					getString(R.string.knowledge),
					true,
					0,
					arrayOf("HQIMAGE"),
					false,
					KnowledgeUtil.QUICK_KNOWLEDGE_ALLOWED_EXTENSIONS,
					intent.getStringExtra(ARG_KNOWLEDGE_SELECTION_MODE)
				)
			DetailsWorkingMode.KNOWLEDGE_PROCEDURE ->
				ToolbarKnowledgeProcedureFragment.newInstance(
					intent.getParcelableExtra<KnowledgeProcedureEntityDB>(ARG_KNOWLEDGE_ITEM)!!,
					false,
					true
				)
			// The id is read with the same -1 default that createKnowledgeFolderIntent uses.
			DetailsWorkingMode.KNOWLEDGE_FOLDER ->
				ToolbarKnowledgeFolderFragment.newInstance(
					intent.getParcelableExtra<KnowledgeFolderEntityDB>(ARG_KNOWLEDGE_ITEM)!!,
					false,
					intent.getIntExtra(ARG_KNOWLEDGE_ITEM_ID, -1)
				)
            else -> null
        }
    }

    /**
     * Results are forwarded to the navigation manager's current fragment. When it has none, the
     * safe call skips forwarding.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        fragmentNavigationManager.currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    private fun shouldCloseOnCallEnd(): Boolean =
        intent.getSerializableExtra(ARG_WORKING_MODE) == DetailsWorkingMode.SHARE_KNOWLEDGE

    /**
     * The MAIN thread mode makes finish run on the UI thread whatever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHLCallEnded(event: HLCallEndedEvent){
        if(shouldCloseOnCallEnd()){
            Timber.d("onHLCallEnded. Exit upon call ended: $event")
            finish()
        }
    }

    override fun clearService() {}

    override fun onFinishByDialog() {}

    /**
     * Fragments reach navigation through IFragmentActivity and get this manager, the same instance
     * created in onCreate.
     */
    override fun getFragmentNavigationManager(): FragmentNavigationManager = fragmentNavigationManager

    override fun onPause() {
        super.onPause()
        // Forwarded after super.onPause, keeping the manager's pause in step with the activity's
        // own.
        fragmentNavigationManager.onActivityPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        // Forwarded after super.onPostResume, so the manager is resumed after the activity's own
        // resume work has run.
        fragmentNavigationManager.onActivityResume()
    }

    override fun onBackPressed() {
        // The fragment now in the container gets first chance; if it returns true, the press is
        // consumed. Otherwise the default handling pops the back stack or finishes.
        val f: Fragment? = supportFragmentManager.findFragmentById(R.id.fragments_container)

        if(f is IOnBackPressedListener)
            if(f.onBackPressed())
                return

        super.onBackPressed()
    }

    /**
     * Bound to fragments_container, the same container setupFragment fills, so its replacements
     * swap the screen's visible fragment.
     */
    inner class DetailsFragmentNavigationManager(fragmentManager: FragmentManager, private val activity: DetailsActivity) :
        FragmentNavigationManager(fragmentManager, R.id.fragments_container) {

        override fun onActionBarBackPressed() {
            Timber.d("onActionBarBackPressed")
            // The first fragment is added without a back-stack entry. From it the count is 0 and
            // the activity finishes; after one replacement the count is 1 and the pop returns to
            // it.
            if (this@DetailsActivity.supportFragmentManager.backStackEntryCount > 0) {
                popBackStackImmediate()
            } else {
                activity.finish()
            }
        }

        override fun openKnowledgeProcedureFragment(
            caller: Fragment,
            knowledgeItem: KnowledgeBaseEntityDB,
            backward: Boolean,
            forwardingEnabled: Boolean
        ) {
            // List-based callers have their search query captured and the search dismissed, with
            // tabs restored, before being replaced. Other callers go straight to the replacement.
            if (caller is BaseLoaderListFragment<*> || caller is ToolbarBaseLoaderListFragment<*>) {
                captureSearchQueryIfRelevant(caller)
                dismissSearchAndRestoreTabsIfRelevant(caller)
            }

            // The item is cast to a nullable procedure type: null passes through, and any other
            // non-procedure entity throws. The back-stack tag depends on backward, using the
            // backward-navigation tag when true and the procedure fragment's TAG otherwise.
            replaceFragmentAndAddToBackStack(
                caller,
                true,
                ToolbarKnowledgeProcedureFragment.newInstance(
                    knowledgeItem as KnowledgeProcedureEntityDB?,
                    backward,
                    forwardingEnabled
                ),
                if (backward)
                    "knowledge_backward_navigation"
                else
                    KnowledgeProcedureFragment.TAG)
        }

        override fun onProcedureStepsClicked(
            caller: Fragment,
            procedure: KnowledgeProcedureEntityDB,
            step: KnowledgeProcedureStepEntityDB?
        ) {
            // The step may be null and is passed through unchanged. The entry is tagged with the
            // steps container's TAG, so back returns to the caller.
            replaceFragmentAndAddToBackStack(
                caller,
                true,
                ToolbarProcedureStepsContainerFragment.newInstance(procedure, step),
                ProcedureStepsContainerFragment.TAG
            )
        }
    }


}
