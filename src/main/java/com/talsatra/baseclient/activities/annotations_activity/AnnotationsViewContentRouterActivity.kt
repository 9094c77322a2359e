/*
 * Hosts one fragment container whose content is chosen by a working mode carried in the launching
 * Intent. Only the knowledge-select mode is recognised; any other or missing mode finishes the
 * activity at once. Back presses go first to the visible fragment when it implements
 * IOnBackPressedListener. The toolbar's back button pops the back stack, or finishes the activity
 * when the stack is empty. Activity results are forwarded to the navigation manager's current
 * fragment.
 */
package com.talsatra.baseclient.activities.annotations_activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.talsatra.baseclient.R
import com.talsatra.baseclient.activities.base.IFragmentActivity
import com.talsatra.baseclient.activities.base.ToolbarActivity
import com.talsatra.baseclient.activities.base.fragments.IOnBackPressedListener
import com.talsatra.baseclient.activities.main_activity.FragmentNavigationManager
import com.talsatra.baseclient.knowledge.view.fragement.attach.ToolbarAttachKnowledgeRootFragment

/**
 * Hosts the knowledge picker. The picker's root fragment sets the result, an Intent whose
 * "selected_items" extra lists the chosen KnowledgeBaseEntityDB items, and finishes the activity.
 */
class AnnotationsViewContentRouterActivity : ToolbarActivity(), IFragmentActivity {

    /**
     * createIntentForKnowledgeSelect is the only shown way to set ARG_WORKING_MODE, and onCreate
     * matches its value against MODE_KNOWLEDGE_SELECT.
     */
    companion object {
        private const val ARG_WORKING_MODE = "arg_working_mode"
        private const val MODE_KNOWLEDGE_SELECT = "knowledge_select"

        @JvmStatic
        fun createIntentForKnowledgeSelect(context: Context): Intent =
            Intent(context, AnnotationsViewContentRouterActivity::class.java)
                .putExtra(ARG_WORKING_MODE, MODE_KNOWLEDGE_SELECT)
    }

    private lateinit var fragmentNavigationManager: FragmentNavigationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple)
        // The navigation manager works on the same container the picker is added to. Its toolbar
        // back pops one entry, so with two entries on the stack two presses are needed before a
        // third finishes the activity.
        fragmentNavigationManager = object : FragmentNavigationManager(supportFragmentManager, R.id.fragments_container) {
            override fun onActionBarBackPressed() {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    popBackStackImmediate()
                } else {
                    finish()
                }
            }
        }
        // After recreation the fragment manager restores the picker itself.
        if (savedInstanceState == null) {
            val fragment: Fragment? = when (intent.getStringExtra(ARG_WORKING_MODE)) {
                // The picker starts from an empty list and the knowledge title string; the other
                // arguments are passed as they stand.
                MODE_KNOWLEDGE_SELECT -> ToolbarAttachKnowledgeRootFragment.newInstance(
                    emptyList(), false, getString(R.string.knowledge), true, 0
                )
                else -> null
            }
            // An unknown mode leaves no fragment to show, so the activity closes instead of
            // staying empty.
            if (fragment == null) {
                finish()
            } else {
                supportFragmentManager.beginTransaction().add(R.id.fragments_container, fragment).commit()
            }
        }
    }

    override fun clearService() {}

    override fun onFinishByDialog() {
        finish()
    }

    override fun getFragmentNavigationManager(): FragmentNavigationManager = fragmentNavigationManager

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on explicitly to the fragment the navigation manager reports as
        // current, in addition to the default dispatch.
        fragmentNavigationManager.currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        val f = supportFragmentManager.findFragmentById(R.id.fragments_container)
        // The visible fragment gets the first chance; returning true from its onBackPressed stops
        // the activity from handling the press.
        if (f is IOnBackPressedListener && f.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }
}
