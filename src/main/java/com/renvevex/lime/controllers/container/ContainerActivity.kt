/*
 * Hosts one fragment at a time in a single container activity, picking it by a FragmentType
 * ordinal that the companion's intent builders put into the launching intent along with
 * screen-specific extras. onCreate builds the first fragment from the intent only when there is no
 * saved state, and finishes the activity if no fragment type can be read. Later intents that reach
 * onNewIntent are turned into fragments the same way and swapped into the container. They go onto
 * the back stack unless the caller opts out or the new screen shows the same workbox as the
 * current one. The extra keys written by the builders and read back by initFragment must stay in
 * step.
 */
package com.renvevex.lime.controllers.container

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import com.talsatra.baseclient.utils.extension.extractParcelableArrayList
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.renvevex.lime.R
import com.renvevex.lime.controllers.ClientActivity
import com.renvevex.lime.fragments.RecentSessionChatsCollectionFragment
import com.renvevex.lime.fragments.workbox.details.WorkboxDetailsFragment
import com.renvevex.lime.fragments.workbox.history.HistoryWorkboxListFragment
import com.renvevex.lime.fragments.workbox.select.SelectWorkboxFragment
import com.renvevex.lime.fragments.workbox.settings.WorkboxSettingsFragment
import com.renvevex.lime.fragments.workbox.workbox.WorkboxDisplayFragment
import com.renvevex.lime.fragments.workbox.workbox.participants.WorkboxParticipantsFragment
import com.renvevex.lime.fragments.workbox.workbox.participants.add.InviteWorkboxParticipantFragment
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.core.android_util.setupSystemBarsInsets
import timber.log.Timber

class ContainerActivity : ClientActivity() {
    companion object {
        /**
         * Shows the workboxes history list.
         */
        fun createWorkboxesHistoryIntent(context: Context): Intent =
            createIntent(context, FragmentType.WORKBOXES_HISTORY)

        fun createWorkboxDetailsIntent(context: Context, workboxId: Int): Intent =
            createIntent(context, FragmentType.WORKBOX_DETAILS)
                .putExtra("workbox_id", workboxId)

        /**
         * Opens the same details screen as createWorkboxDetailsIntent, adding a close_workbox flag
         * that initFragment passes on as closeWorkbox; when the flag is absent it reads as false.
         */
        fun createCloseWorkboxRequestIntent(context: Context, workboxId: Int): Intent =
            createIntent(context, FragmentType.WORKBOX_DETAILS)
                .putExtra("workbox_id", workboxId)
                .putExtra("close_workbox", true)

        /**
         * Shows a Single Workbox.
         */
        fun createWorkboxDisplayIntent(context: Context, workboxId: Int): Intent =
            createIntent(context, FragmentType.WORKBOX_DISPLAY)
                .putExtra("workbox_id", workboxId)

        /**
         * The join_call flag is read only in the WORKBOX_DISPLAY branch and defaults to false
         * there.
         */
        fun createWorkboxJoinCallIntent(context: Context, workboxId: Int): Intent =
            createIntent(context, FragmentType.WORKBOX_DISPLAY)
                .putExtra("workbox_id", workboxId)
                .putExtra("join_call", true)

        /**
         * A null procedureUuid is stored as a null extra, which getStringExtra reads back as null,
         * the same as when the key is absent.
         */
        fun createProcedureStartWorkboxDisplayIntent(context: Context, workboxId: Int, procedureUuid: String?): Intent =
            createIntent(context, FragmentType.WORKBOX_DISPLAY)
                .putExtra("workbox_id", workboxId)
                .putExtra("start_procedure_uuid", procedureUuid)

        /**
         * The same knowledge_to_share key is also used by
         * createSelectWorkboxForKnowledgeShareIntent, but each FragmentType branch reads it only
         * for its own screen.
         */
        fun createWorkboxKnowledgeShareDisplayIntent(
            context: Context,
            workboxId: Int,
            knowledge: ArrayList<KnowledgeBaseEntityDB>
        ): Intent =
            createIntent(context, FragmentType.WORKBOX_DISPLAY)
                .putExtra("workbox_id", workboxId)
                .putExtra("knowledge_to_share", knowledge)

        fun createWorkboxMediaShareDisplayIntent(
            context: Context,
            workboxId: Int,
            media: ArrayList<Uri>
        ): Intent =
            createIntent(context, FragmentType.WORKBOX_DISPLAY)
                .putExtra("workbox_id", workboxId)
                .putExtra("media_to_share", media)

        /**
         * promptClose and callId reach WorkboxDisplayFragment as its promptClose and callUuid
         * arguments.
         */
        fun createPostCallWorkboxDisplayIntent(
            context: Context,
            workboxId: Int,
            promptClose: Boolean,
            callId: String,
        ): Intent =
            createIntent(context, FragmentType.WORKBOX_DISPLAY)
                .putExtra("workbox_id", workboxId)
                .putExtra("prompt_close", promptClose)
                .putExtra("call_id", callId)


        fun createWorkboxParticipantsIntent(context: Context, workboxId: Int): Intent =
            createIntent(context, FragmentType.WORKBOX_PARTICIPANTS)
                .putExtra("workbox_id", workboxId)

        /**
         * Unlike the other builders, this one writes arg_workbox_id and arg_initial_tab, which the
         * INVITE_WORKBOX_PARTICIPANTS branch reads with defaults of -1 and 0.
         */
        fun createInviteWorkboxParticipantsIntent(context: Context, workboxId: Int, initialTab: Int): Intent =
            createIntent(context, FragmentType.INVITE_WORKBOX_PARTICIPANTS)
                .putExtra("arg_workbox_id", workboxId)
                .putExtra("arg_initial_tab", initialTab)

        /**
         * This builder and the knowledge builder below open the same screen; each sets only one
         * list, and initFragment fills the missing one with an empty list.
         */
        fun createSelectWorkboxForProceduresShareIntent(
            context: Context,
            procedures: ArrayList<KnowledgeProcedureEntityDB>
        ): Intent =
            createIntent(context, FragmentType.SELECT_WORKBOX_FOR_SHARING)
                .putExtra("procedures_to_share", procedures)

        fun createSelectWorkboxForKnowledgeShareIntent(
            context: Context,
            knowledge: ArrayList<KnowledgeBaseEntityDB>
        ): Intent =
            createIntent(context, FragmentType.SELECT_WORKBOX_FOR_SHARING)
                .putExtra("knowledge_to_share", knowledge)

        /**
         * With singleTop false, createIntent does not add the single-top and clear-top flags, so
         * this launch does not clear back to an existing ContainerActivity and reuse it through
         * onNewIntent.
         */
        fun createSelectWorkboxForResult(context: Context, newWorkboxTitle: String): Intent =
            createIntent(context, FragmentType.SELECT_WORKBOX_FOR_RESULT, false)
                .putExtra("select_workbox_title", newWorkboxTitle)

        fun createSelectParticipantsForResultIntent(context: Context): Intent =
            createIntent(context, FragmentType.SELECT_PARTICIPANTS_FOR_RESULT, false)

        /**
         * Shows Workbox settings.
         */
        fun createWorkboxSettingsIntent(context: Context, workboxId: Int): Intent =
            createIntent(context, FragmentType.WORKBOX_SETTINGS)
                .putExtra("workbox_id", workboxId)

        fun createMessagesIntent(context: Context): Intent =
            createIntent(context, FragmentType.MESSAGES)

        /**
         * The type travels as its ordinal under the FragmentType class name, so WORKBOX_DISPLAY is
         * stored as 2 and initFragment turns it back by indexing the enum constants. The default
         * single-top plus clear-top flags clear anything above an existing instance in the task
         * and deliver the intent to onNewIntent instead of stacking another copy.
         */
        private fun createIntent(context: Context, type: FragmentType, singleTop: Boolean = true): Intent =
            Intent(context, ContainerActivity::class.java)
                .putExtra(FragmentType::class.java.name, type.ordinal)
                .also { if (singleTop) it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP }

        /**
         * onNewIntent reads this flag with a default of true; an intent carrying false replaces
         * the shown fragment without leaving a back-stack entry.
         */
        const val ARG_ADD_TO_BACK_STACK = "add_to_back_stack"
    }

    /**
     * Intents store the ordinal, so inserting or reordering constants changes which screen an
     * already-built intent opens.
     */
    enum class FragmentType { WORKBOXES_HISTORY, WORKBOX_DETAILS, WORKBOX_DISPLAY, WORKBOX_PARTICIPANTS, INVITE_WORKBOX_PARTICIPANTS, SELECT_WORKBOX_FOR_SHARING, SELECT_PARTICIPANTS_FOR_RESULT, SELECT_WORKBOX_FOR_RESULT, WORKBOX_SETTINGS, MESSAGES }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        setupBasicActionBar(R.string.app_name)

        // After recreation the fragment manager restores the previous fragment itself; building
        // again here would replace it with a fresh one made from the original intent.
        if (savedInstanceState == null) {
            setupFragment()
        }

        // handle system bar insets
        setupSystemBarsInsets(findViewById(R.id.container_toolbar), findViewById(R.id.fragments_container))
    }

    @SuppressLint("CommitTransaction") // the fragment transaction commits in another function
    private fun setupFragment() {
        val intent = intent
        val fragment = initFragment(intent)
        // A null result means the intent had no usable type, so the activity closes instead of
        // showing an empty container.
        if (fragment == null) finish()
        else startFragment(fragment, addToBackStack = false)
    }

    private fun initFragment(intent: Intent): Fragment? {
        val typeIndex = intent.getIntExtra(FragmentType::class.java.name, -1)
        // getIntExtra returns -1 when the key is missing; that maps to a null type, which falls
        // into the else branch and yields no fragment.
        val type = if (typeIndex == -1) null else FragmentType::class.java.enumConstants?.get(typeIndex)
        return when (type) {
            FragmentType.WORKBOXES_HISTORY -> HistoryWorkboxListFragment()

            // A missing workbox_id is passed on as -1 rather than rejected here.
            FragmentType.WORKBOX_DETAILS -> WorkboxDetailsFragment.newInstance(
                workboxId = intent.getIntExtra("workbox_id", -1),
                closeWorkbox = intent.getBooleanExtra("close_workbox", false)
            )

            FragmentType.WORKBOX_DISPLAY -> {
                val workboxId = intent.getIntExtra("workbox_id", -1)
                val promptClose = intent.getBooleanExtra("prompt_close", false)
                val callUuid = intent.getStringExtra("call_id")
                val startProcedureUuid = intent.getStringExtra("start_procedure_uuid")
                // Unlike the sharing branch, a missing list stays null here and is passed to the
                // fragment as null.
                val knowledgeList = intent.extras?.extractParcelableArrayList<KnowledgeBaseEntityDB>(
                    "knowledge_to_share",
                    KnowledgeBaseEntityDB::class.java
                )
                val joinCall = intent.getBooleanExtra("join_call", false)
                val mediaList =
                    intent.extras?.extractParcelableArrayList<Uri>("media_to_share", Uri::class.java)
                WorkboxDisplayFragment.newInstance(
                    workboxId,
                    promptClose,
                    callUuid,
                    startProcedureUuid,
                    knowledgeList,
                    joinCall,
                    mediaList
                )
            }

            FragmentType.WORKBOX_PARTICIPANTS -> WorkboxParticipantsFragment.newInstance(intent.getIntExtra("workbox_id", -1))

            FragmentType.WORKBOX_SETTINGS -> WorkboxSettingsFragment.newInstance(intent.getIntExtra("workbox_id", -1))

            FragmentType.INVITE_WORKBOX_PARTICIPANTS -> InviteWorkboxParticipantFragment.newInstance(
                workboxId = intent.getIntExtra("arg_workbox_id", -1),
                initialTab = intent.getIntExtra("arg_initial_tab", 0)
            )

            FragmentType.SELECT_WORKBOX_FOR_SHARING -> {
                // The elvis fallbacks make sure the selection fragment always gets non-null lists,
                // even when the intent carried only procedures or only knowledge.
                val sharedProcedures = intent.extras?.extractParcelableArrayList<KnowledgeProcedureEntityDB>(
                    "procedures_to_share",
                    KnowledgeProcedureEntityDB::class.java
                ) ?: arrayListOf()
                val sharedKnowledge = intent.extras?.extractParcelableArrayList<KnowledgeBaseEntityDB>(
                    "knowledge_to_share",
                    KnowledgeBaseEntityDB::class.java
                ) ?: arrayListOf()
                SelectWorkboxFragment.newInstance(
                    procedures = sharedProcedures,
                    knowledge = sharedKnowledge,
                )
            }


            // A missing title becomes an empty string, so newInstanceForResult never receives
            // null.
            FragmentType.SELECT_WORKBOX_FOR_RESULT ->
                SelectWorkboxFragment.newInstanceForResult(newWorkboxTitle = intent.getStringExtra("select_workbox_title") ?: "")

            FragmentType.SELECT_PARTICIPANTS_FOR_RESULT ->
                InviteWorkboxParticipantFragment.newInstanceForResult()

            FragmentType.MESSAGES -> RecentSessionChatsCollectionFragment()

            else -> null
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Timber.d("OnNewIntent: ${intent.extras}")
        // An intent with no usable type is ignored, and the current screen stays as it is.
        val fragment = initFragment(intent) ?: return
        startFragment(
            fragment,
            intent.getBooleanExtra(ARG_ADD_TO_BACK_STACK, true) && shouldAddToBackStack(currentFragment, fragment)
        )
    }

    /**
     * This is false only when both fragments are WorkboxDisplayFragment with equal workboxId.
     * Every other pair, including a null current fragment, gets a back-stack entry.
     */
    private fun shouldAddToBackStack(current: Fragment?, next: Fragment) : Boolean =
        !(next is WorkboxDisplayFragment && current is WorkboxDisplayFragment && current.workboxId == next.workboxId)

    /**
     * The current fragment is read from the container view on each access, so it reflects whatever
     * the last committed transaction placed there.
     */
    private val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragments_container)

    /**
     * replace removes whatever the container holds. Recording the transaction on the back stack
     * lets a back press undo it and restore the previous fragment; without it, back skips straight
     * past.
     */
    private fun startFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.fragments_container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        // commit is asynchronous, so currentFragment may still return the old fragment until the
        // transaction runs.
        transaction.commit()
    }

    /**
     * Refresh events are only logged here, and the shown fragment is left untouched.
     */
    override fun onUserRefreshed(event: RefreshUserEvent) {
        Timber.d("onUserRefreshed: $event")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Routing the toolbar home button through the back dispatcher makes it act like system
        // back: it pops the fragment back stack, or finishes the activity when the stack is empty.
        return if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
