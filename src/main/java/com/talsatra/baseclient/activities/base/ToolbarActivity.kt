package com.talsatra.baseclient.activities.base

import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.talsatra.baseclient.R
import com.talsatra.baseclient.views.CustomMaterialSearchView
import com.talsatra.common.bus.FBEventBus
import org.greenrobot.eventbus.Subscribe

/**
 * An activity whose layout holds a toolbar (R.id.toolbar) set as its support action bar, and a
 * search toolbar (R.id.search_toolbar) that the knowledge screens open over it. An activity with
 * @Subscribe methods is on the event bus while started (the bus refuses one with none).
 */
abstract class ToolbarActivity : AppCompatActivity(), IToolbarModeChangedListener {

    private var toolbar: Toolbar? = null
    private var searchToolbar: Toolbar? = null
    private var searchItem: MenuItem? = null
    private var searchView: CustomMaterialSearchView? = null
    private var searchActionsMenuRes: Int? = null
    private var onCollapseSearchCallback: (() -> Unit)? = null
    private val subscribes = javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initToolbars()
    }

    override fun onStart() {
        super.onStart()
        if (subscribes) FBEventBus.bus.register(this)
    }

    override fun onStop() {
        super.onStop()
        if (subscribes) FBEventBus.bus.unregister(this)
    }

    private fun initToolbars() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)?.also { setSupportActionBar(it) }
        searchToolbar = findViewById<Toolbar>(R.id.search_toolbar)?.also { bar ->
            bar.inflateMenu(R.menu.menu_search)
            val item = bar.menu.findItem(R.id.action_filter_search)
            searchItem = item
            searchView = item.actionView as CustomMaterialSearchView
            item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

                // Collapsing by any route hides the search toolbar and tells the one waiting for it.
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    bar.visibility = View.GONE
                    onCollapseSearchCallback?.invoke()
                    onCollapseSearchCallback = null
                    return true
                }
            })
        }
    }

    /**
     * The action mode's bar stands above the layout (no windowActionModeOverlay), so in action
     * mode (2) the toolbars' frame gives way to it; after it the frame shows again, with the
     * search toolbar if search (1) is still open.
     */
    override fun onToolbarModeChanged(oldMode: Int, newMode: Int) {
        (toolbar?.parent as? View)?.visibility = if (newMode == 2) View.GONE else View.VISIBLE
    }

    fun getToolBar(): Toolbar? = toolbar

    fun setToolBarVisible(visible: Boolean) {
        toolbar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun getSearchView(): CustomMaterialSearchView? = searchView

    fun isSearchOpen(): Boolean = searchToolbar?.visibility == View.VISIBLE && searchItem?.isActionViewExpanded == true

    fun showSearch() {
        val bar = searchToolbar ?: return
        bar.visibility = View.VISIBLE
        searchItem?.expandActionView()
    }

    /**
     * Closes the search bar. With immediate the bar is hidden at once, before the collapse is
     * reported.
     */
    @JvmOverloads
    fun dismissSearch(immediate: Boolean = false) {
        if (immediate) {
            searchToolbar?.visibility = View.GONE
        }
        searchItem?.collapseActionView()
        searchToolbar?.visibility = View.GONE
    }

    /**
     * Runs callback once, when the search bar next collapses.
     */
    fun onCollapseSearch(callback: () -> Unit) {
        onCollapseSearchCallback = callback
    }

    /**
     * Extra actions shown in the search toolbar beside the search field; null shows none.
     */
    fun updateSearchActions(menuRes: Int?) {
        val bar = searchToolbar ?: return
        if (searchActionsMenuRes == menuRes) return
        val menu = bar.menu
        for (i in menu.size() - 1 downTo 0) {
            val item = menu.getItem(i)
            if (item.itemId != R.id.action_filter_search) menu.removeItem(item.itemId)
        }
        menuRes?.let { bar.inflateMenu(it) }
        searchActionsMenuRes = menuRes
    }

    /**
     * The screen that receives the search bar's query changes; null detaches the current one.
     */
    fun updateSearchQueryListener(listener: SearchView.OnQueryTextListener?) {
        searchView?.setOnQueryTextListener(listener)
    }

    fun updateSearchQuery(query: String?) {
        searchView?.setQuery(query, false)
    }

    fun getSearchQuery(): String? = searchView?.query?.toString()
}
