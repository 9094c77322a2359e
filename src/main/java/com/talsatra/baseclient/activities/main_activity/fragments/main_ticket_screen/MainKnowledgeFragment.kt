/*
 * Hosts the knowledge section of the main screen as a child fragment stack:
 * KnowledgeStaticFragment sits in content_layout, and the browsed folder or list fragment lives in
 * knowledge_container inside it. A back-stack listener recomputes toolbar item visibility,
 * restores the search bar and shows or hides the add button whenever that stack changes. Toolbar
 * clicks go to the view model, and its uiState flow is collected while the view is STARTED, with
 * each one-shot event handled and then reported consumed. Uploads start from a bottom sheet and go
 * through camera, gallery or document pickers, sometimes behind runtime permission checks. Their
 * activity results route back through onActivityResult to a preview screen and then
 * UploadKnowledgeActivity, always tied to the current folder.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.talsatra.baseclient.R
import com.talsatra.baseclient.activities.base.fragments.BaseKnowledgeActionBarFragment
import com.talsatra.baseclient.activities.base.fragments.BaseLoaderListFragment
import com.talsatra.baseclient.activities.main_activity.FragmentNavigationManager
import com.talsatra.baseclient.activities.main_activity.UploadKnowledgeActivity
import com.talsatra.baseclient.capturemedia.CaptureMediaActivity
import com.talsatra.baseclient.knowledge.util.FileSelectorUtil
import com.talsatra.baseclient.knowledge.util.KnowledgeUtil
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeBaseListFragment
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeFavoriteScreen
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeFolderFragment
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeRootFragment
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeStaticFragment
import com.talsatra.baseclient.knowledge.view.fragement.procedure.KnowledgeProcedureFragment
import com.talsatra.baseclient.knowledge.view.fragement.procedure.steps.ProcedureStepsContainerFragment
import com.talsatra.baseclient.search.ISearchableComponent
import com.talsatra.baseclient.utils.ClientAndroidUtils
import com.talsatra.baseclient.utils.MediaUtil
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB
import com.talsatra.common.quickBlox.messages.VideoChatMessage
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage
import com.talsatra.common.utils.AnimationFactory
import com.talsatra.common.utils.Toaster

import kotlinx.coroutines.launch

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

import timber.log.Timber

@RuntimePermissions
class MainKnowledgeFragment : MainTalsatraFragment(), DataUploadBottomSheet.OnDataUploadSelectedListener {
    /**
     * Assigned in onCreate and bound to the same content_layout container the back-stack listener
     * inspects, so it must not be read before onCreate runs.
     */
    lateinit var fragmentNavigationManager: FragmentNavigationManager
    override val viewModel: MainKnowledgeViewModel by viewModels()
    override val menuRes: Int
        get() = R.menu.main_knowledge_menu

    /**
     * Runs after every child back-stack change and picks toolbar items by what sits in
     * content_layout: the favorites screen gets filter, sort and search; a procedure gets more
     * info and search and becomes the search listener; the steps container hides all five items.
     * In any other case items change only when knowledge_container holds a BaseLoaderListFragment,
     * otherwise they keep their previous state.
     */
    private val childBackStackChangeListener = FragmentManager.OnBackStackChangedListener {
        val currentFragment = childFragmentManager.findFragmentById(R.id.content_layout)
        if (currentFragment is KnowledgeFavoriteScreen) {
            mToolbar.menu.findItem(R.id.menu_favorite).isVisible = false
            mToolbar.menu.findItem(R.id.menu_filter_by).isVisible = true
            mToolbar.menu.findItem(R.id.menu_sort_by).isVisible = true
            mToolbar.menu.findItem(R.id.more_info).isVisible = false
            mToolbar.menu.findItem(R.id.action_search).isVisible = true
        } else if (currentFragment is KnowledgeProcedureFragment) {
            mToolbar.menu.findItem(R.id.menu_favorite).isVisible = false
            mToolbar.menu.findItem(R.id.menu_filter_by).isVisible = false
            mToolbar.menu.findItem(R.id.menu_sort_by).isVisible = false
            mToolbar.menu.findItem(R.id.more_info).isVisible = true
            mToolbar.menu.findItem(R.id.action_search).isVisible = true
            updateSearchQueryListener(currentFragment)
        } else if (currentFragment is ProcedureStepsContainerFragment) {
            mToolbar.menu.findItem(R.id.menu_favorite).isVisible = false
            mToolbar.menu.findItem(R.id.menu_filter_by).isVisible = false
            mToolbar.menu.findItem(R.id.menu_sort_by).isVisible = false
            mToolbar.menu.findItem(R.id.more_info).isVisible = false
            mToolbar.menu.findItem(R.id.action_search).isVisible = false
        } else {
            val child = childFragmentManager.findFragmentById(R.id.knowledge_container)
            if (child is BaseLoaderListFragment<*>) {
                updateSearchQueryListener(child)
                mToolbar.menu.findItem(R.id.menu_favorite).isVisible = true
                mToolbar.menu.findItem(R.id.menu_filter_by).isVisible = true
                mToolbar.menu.findItem(R.id.menu_sort_by).isVisible = true
                mToolbar.menu.findItem(R.id.more_info).isVisible = false
                mToolbar.menu.findItem(R.id.action_search).isVisible = true
            }
        }
        // When a non-empty captured query exists, the search bar is reopened with it and the
        // action bar is not invalidated; otherwise the current knowledge_container child, if it is
        // a BaseKnowledgeActionBarFragment, rebuilds its action bar.
        if (!restoreSearchBarIfNeeded()) {
            if (childFragmentManager.backStackEntryCount >= 0) {
                val childFragment = this.child as? BaseKnowledgeActionBarFragment
                childFragment?.invalidateActionbar()
            }
        }
        // Re-evaluated on every stack change, so the add button pops in only on an editable folder
        // that is not in action mode and pops out after navigating elsewhere.
        if (isKnowledgeAddButtonAvailable()) {
            AnimationFactory.popIn(mFloatingAddActionButton)
        } else {
            AnimationFactory.popOut(mFloatingAddActionButton)
        }
    }

    /**
     * True only when all three hold: the current fragment is a KnowledgeFolderFragment, its folder
     * is editable, and the fragment is not in action mode.
     */
    private fun isKnowledgeAddButtonAvailable(): Boolean {
        if (isCurrentKnowledgeFragmentEditable()) {
            val fragment = getCurrentKnowledgeFragment()
            if (fragment is BaseKnowledgeActionBarFragment) {
                return !fragment.isInActionMode
            }
        }
        return false
    }

    private fun isCurrentKnowledgeFragmentEditable(): Boolean {
        // A null entity, which happens on any screen other than a folder fragment, counts as not
        // editable.
        val entity = getCurrentKnowledgeFolderEntity() ?: return false
        return KnowledgeUtil.isKnowledgeContainerEditable(entity)
    }

    private fun getCurrentKnowledgeFolderEntity(): KnowledgeFolderEntityDB? {
        val fragment = getCurrentKnowledgeFragment()
        // Only folder fragments carry a folder entity; root, favorites and procedure screens yield
        // null, so uploads and captures have no target there.
        return if (fragment is KnowledgeFolderFragment) {
            fragment.knowledgeFolder
        } else null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate means the listener is in place before any child transaction in
        // addFragment commits.
        childFragmentManager.addOnBackStackChangedListener(childBackStackChangeListener)
        fragmentNavigationManager = FragmentNavigationManager(
            childFragmentManager,
            R.id.content_layout
        )
    }

    override fun addFragment(savedInstanceState: Bundle?) {
        // On restore the child FragmentManager recreates the static fragment itself; adding it
        // again would place a second copy in content_layout.
        if (savedInstanceState == null)
            childFragmentManager.beginTransaction()
                .add(R.id.content_layout, KnowledgeStaticFragment.newInstance())
                .commit()
    }

    override fun initUI(view: View) {
        super.initUI(view)
        // The add button starts hidden and is shown later only by the back-stack listener's popIn
        // once an editable folder is current.
        mNewTicketMenuDimmedBack.isClickable = false
        newTicketLayoutView.visibility = View.VISIBLE
        mFloatingAddActionButton.visibility = View.GONE
        AnimationFactory.initShowOut(mLytProvideHelp)
        AnimationFactory.initShowOut(mLytCreateMemo)
    }

    override fun setUpToolBarMenuHandling() {
        // Handled items return true to consume the click and unknown ids return false. more_info
        // is handled locally, while the other four are forwarded to the view model, which answers
        // through uiState events.
        mToolbar.setOnMenuItemClickListener { item ->
            when {
                item.itemId == R.id.action_search -> {
                    viewModel.onSearchMenuClicked()
                    true
                }
                item.itemId == R.id.menu_filter_by -> {
                    viewModel.onFilterMenuClicked()
                    true
                }
                item.itemId == R.id.menu_sort_by -> {
                    viewModel.onSortByMenuClicked()
                    true
                }
                item.itemId == R.id.menu_favorite -> {
                    viewModel.onFavoriteMenuClicked()
                    true
                }
                item.itemId == R.id.more_info -> {
                    onMoreDetailsMenuClicked()
                    true
                }
                else -> false
            }
        }
    }

    override fun getToolBarTitle() = getString(R.string.tab_bar_knowledge)

    override fun observeViewModel() {
        super.observeViewModel()
        // repeatOnLifecycle stops collection below STARTED and restarts it on return. Each event
        // flag is acted on and then reported through its matching Consumed call, so the view model
        // can clear it instead of replaying it.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { uiState ->
                    uiState.searchVisibilityEvent?.let { showSearch ->
                        showSearch(showSearch.value)
                        viewModel.onSearchVisibilityEventConsumed()
                    }
                    if (uiState.openFilterDialogEvent) {
                        openFilterOnChildFragment()
                        viewModel.onOpenFilterDialogEventConsumed()
                    }
                    if (uiState.openSortDialogEvent) {
                        openSortDialogOnChildFragment()
                        viewModel.onOpenSortDialogEventConsumed()
                    }
                    if (uiState.openFavoriteEvent) {
                        openFavoritesKnowledges()
                        viewModel.onOpenFavoriteEventConsumed()
                    }
                    if (uiState.openUploadKnowledgeDialogEvent) {
                        onUploadKnowledgeClicked()
                        viewModel.onOpenUploadKnowledgeDialogEventConsumed()
                    }
                    uiState.dataRefreshEvent?.let {
                        // Pops the child stack back to the root first, so refresh is called only
                        // if the root list is then the current knowledge fragment.
                        popTillRoot()
                        val fragment = getCurrentKnowledgeFragment()
                        (fragment as? KnowledgeRootFragment)?.refresh()
                        viewModel.onDataRefreshEventConsumed()
                    }
                }
            }
        }
    }

    fun onUploadKnowledgeClicked() {
        // Refuses on non-editable or non-folder screens and also hides the add button, since the
        // button should not be visible there.
        if (!isCurrentKnowledgeFragmentEditable()) {
            Toaster.show("Folder is not editable")
            AnimationFactory.popOut(mFloatingAddActionButton)
            return
        }
        val fragment = getCurrentKnowledgeFragment()
        if (fragment !is KnowledgeFolderFragment) return
        timber.log.Timber.d("start upload to folder = " + fragment.knowledgeFolder.name)
        // The bottom sheet reports the user's choice back through the OnDataUploadSelectedListener
        // callbacks at the end of this class, tagged "KnowledgeUpload" in the child manager.
        val dataUploadBottomSheet = DataUploadBottomSheet.newInstance(true, true, true)
        dataUploadBottomSheet.show(childFragmentManager, "KnowledgeUpload")
    }

    fun checkPermissionsAndStartMediaPicker(isMedia: Boolean) {
        Timber.d("startMediaPicker")
        // On Android Q and above hasStoragePermissions is always true, so the picker opens
        // directly. Below Q without WRITE_EXTERNAL_STORAGE, the PermissionsDispatcher wrapper asks
        // first and calls the annotated method once the permission is granted.
        if (hasStoragePermissions()) {
            if (isMedia) {
                pickMedia()
            } else {
                pickDocument()
            }
        } else {
            if (isMedia) {
                startMediaPickerWithPermissionCheck()
            } else {
                startDocumentPickerWithPermissionCheck()
            }
        }
    }

    private fun pickMedia() {
        // Request code 724 is matched in onActivityResult's gallery branch.
        startActivityForResult(getChoosePhotoIntent(), 724)
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun startMediaPicker() {
        pickMedia()
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun startDocumentPicker() {
        pickDocument()
    }

    /**
     * From API 29 the check is skipped and true is returned; below that it reflects the actual
     * WRITE_EXTERNAL_STORAGE grant.
     */
    private fun hasStoragePermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true
        }
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun getChoosePhotoIntent(): Intent {
        val chooseIntent = Intent(Intent.ACTION_GET_CONTENT)
        chooseIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*")
        chooseIntent.putExtra(
            Intent.EXTRA_MIME_TYPES,
            arrayOf("image/*", "video/mp4")
        )
        return chooseIntent
    }

    @NeedsPermission(value = [Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO])
    fun startCaptureMedia() {
        MediaUtil.captureMediaFromCamera(this, "")
    }

    @OnPermissionDenied(value = [Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO])
    fun onCameraDenied() {
        Toast.makeText(context, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the grant results to the PermissionsDispatcher helper so the pending
        // @NeedsPermission or @OnPermissionDenied method for this request code runs.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    fun openFavoritesKnowledges() {
        // Like the sort and filter helpers below, this is a silent no-op unless the resolved child
        // is a KnowledgeBaseListFragment.
        val fragment = child as? KnowledgeBaseListFragment
        fragment?.onFavoritesMenuItemClick()
    }

    fun openSortDialogOnChildFragment() {
        val fragment = child as? KnowledgeBaseListFragment
        fragment?.showSortDialog()
    }

    fun openFilterOnChildFragment() {
        val fragment = child as? KnowledgeBaseListFragment
        fragment?.showFilterByDialog()
    }

    private val child: Fragment?
        get() {
            // A favorites screen in content_layout takes priority; otherwise the fragment in
            // knowledge_container is returned, which may be null when that container is absent.
            var child = childFragmentManager.findFragmentById(R.id.content_layout)
            if (child is KnowledgeFavoriteScreen) return child
            child = childFragmentManager.findFragmentById(R.id.knowledge_container)
            return child
        }

    fun getCurrentKnowledgeFragment(): Fragment? {
        val fragment = childFragmentManager.findFragmentById(R.id.content_layout)
        // Returns the knowledge_container fragment only while KnowledgeStaticFragment is on top of
        // content_layout; once a favorites, procedure or steps screen replaces it, the result is
        // null.
        return if (fragment is KnowledgeStaticFragment) childFragmentManager.findFragmentById(R.id.knowledge_container) else null
    }

    fun popTillRoot() {
        // popBackStackImmediate is synchronous, so each loop check sees the new top. The loop ends
        // at the root or at an empty stack, whichever comes first.
        while (getCurrentKnowledgeFragment() !is KnowledgeRootFragment && childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStackImmediate()
        }
    }

    fun dismissSearch() {
        viewModel.onCloseSearchClicked()
    }

    fun showSearch() {
        viewModel.onSearchMenuClicked()
    }

    fun isSearchOpen(): Boolean {
        return viewModel.isSearchOpened()
    }

    fun updateSearchQuery(capturedSearchQuery: String) {
        // Passing false fills the text without firing a submit on the query listener.
        mToolBarSearchView.setQuery(capturedSearchQuery, false)
    }

    fun getSearchQuery(): String? =
        mToolBarSearchView.query?.toString()

    /**
     * Returning null and leaving setFragmentAsQueryListener empty means this fragment registers no
     * query listener of its own; the back-stack listener assigns child fragments through
     * updateSearchQueryListener.
     */
    override val onQueryTextListener: SearchView.OnQueryTextListener?
        get() = null

    override fun setFragmentAsQueryListener() {}

    private fun restoreSearchBarIfNeeded(): Boolean {
        val capturedSearchQuery = capturedSearchQuery
        // `== false` is true only for a non-null, non-empty query. For example, a captured "pump"
        // reopens search, sets "pump" and returns true, while null or "" returns false.
        if (capturedSearchQuery?.isEmpty() == false) {
            showSearch()
            updateSearchQuery(capturedSearchQuery)
            return true
        }
        return false
    }

    private val capturedSearchQuery: String?
        get() {
            val fragment = selectedSearchableComponent
            return fragment?.capturedQuery
        }

    private val selectedSearchableComponent: ISearchableComponent?
        get() {
            // Null unless the fragment in knowledge_container implements ISearchableComponent, in
            // which case its captured query drives restoreSearchBarIfNeeded.
            val fragment = childFragmentManager.findFragmentById(R.id.knowledge_container)
            return if (fragment is ISearchableComponent) fragment else null
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        timber.log.Timber.d("onActivityResult for $requestCode with $resultCode")
        // Request codes route as follows: the preview screen goes to onResultFromMediaActivity,
        // 101 goes to capture handling, 723 is the document picker started in pickDocument, 724 is
        // the gallery started in pickMedia, and the two native capture codes map to types 0 and 1.
        // The preview and 101 branches do not check resultCode.
        when (requestCode) {
            // result from the media preview screen
            ClientAndroidUtils.REQUEST_CODE_MEDIA_PREVIEW -> onResultFromMediaActivity(data)
            101 -> onResultFromMediaCapture(data)
            723 -> if (resultCode == Activity.RESULT_OK) {
                // The chosen document's URI is passed with the current folder, which is null when
                // no folder fragment is current.
                FileSelectorUtil.onDocumentSelected(
                    data?.data,
                    getActivity(),
                    this,
                    null,
                    getCurrentKnowledgeFolderEntity()
                )
            }
            // Only a non-null data Intent is required here; resultCode is not checked.
            724 -> if (data != null) {
                // result from gallery
                ClientAndroidUtils.startActivityWithMediaFromGallery(
                    requireActivity(),
                    data,
                    null,
                    this
                )
            }
            MediaUtil.REQUEST_CODE_NATIVE_IMAGE_CAPTURE -> if (resultCode == Activity.RESULT_OK) onResultFromNativeMediaCapture(0)
            1003 -> if (resultCode == Activity.RESULT_OK) onResultFromNativeMediaCapture(1)
        }
    }

    private fun onResultFromMediaActivity(data: Intent?) {
        // TYPE decides how MEDIA_DATA is cast, so the extra must be an ImageChatMessage for
        // "IMAGE" or a VideoChatMessage for "VIDEO". Any other TYPE, including a missing one, only
        // logs.
        if (data == null) return
        val mediaData =
            data.getSerializableExtra("MEDIA_DATA")
        val returnType = data.getStringExtra("TYPE")
        timber.log.Timber.d("onResultFromMediaActivity(), mediaData = $mediaData")
        when (returnType) {
            "IMAGE" -> {
                Timber.d("onResultFromMediaActivity: IMAGE")
                startActivity(
                    UploadKnowledgeActivity.getUploadKnowledgeIntent(
                        context,
                        mediaData as ImageChatMessage,
                        getCurrentKnowledgeFolderEntity(),
                        false, -1
                    )
                )
            }
            "VIDEO" -> {
                Timber.d("onResultFromMediaActivity: VIDEO")
                startActivity(
                    UploadKnowledgeActivity.getUploadKnowledgeIntent(
                        context,
                        mediaData as VideoChatMessage,
                        getCurrentKnowledgeFolderEntity(),
                        false, -1
                    )
                )
            }
            else -> {
                Timber.d("onResultFromMediaActivity: default case handling")
            }
        }
    }

    private fun onResultFromMediaCapture(data: Intent?) {
        timber.log.Timber.d("onResultFromMediaCapture")
        if (data == null) return
        // Ends silently without data or an OUTPUT_URI extra; a missing TYPE extra becomes -1.
        val outputUri = data.getParcelableExtra<Uri?>("OUTPUT_URI")
            ?: return
        val captureType = data.getIntExtra("TYPE", -1)
        val knowledgeFolderEntity = getCurrentKnowledgeFolderEntity()
        // The preview opens only when a folder is current, and its result returns under
        // REQUEST_CODE_MEDIA_PREVIEW, giving the chain capture → preview → upload. Without a
        // folder, the capture result is dropped.
        if (knowledgeFolderEntity != null) {
            val picturePreviewIntent =
                CaptureMediaActivity.createReturnValueIntent(outputUri, captureType, true, false)
            startActivityForResult(picturePreviewIntent, ClientAndroidUtils.REQUEST_CODE_MEDIA_PREVIEW)
        }
    }

    /**
     * Uses MediaUtil's local temp file URI instead of anything in the result Intent; type is 0 or
     * 1, as chosen in onActivityResult.
     */
    private fun onResultFromNativeMediaCapture(type: Int) {
        timber.log.Timber.d("onResultFromNativeMediaCapture: $type")
        val knowledgeFolderEntity = getCurrentKnowledgeFolderEntity()
        if (knowledgeFolderEntity != null) {
            val fileUri = MediaUtil.getLocalTempFileUri()
            val picturePreviewIntent =
                CaptureMediaActivity.createReturnValueIntent(fileUri, type, true, false)
            startActivityForResult(picturePreviewIntent, ClientAndroidUtils.REQUEST_CODE_MEDIA_PREVIEW)
        }
    }

    private fun pickDocument() {
        val chooseDocumentIntent = FileSelectorUtil.getChooseDocumentsIntent()
        // Request code 723 leads to FileSelectorUtil.onDocumentSelected in onActivityResult.
        startActivityForResult(chooseDocumentIntent, 723)
    }

    override fun onBackPressed(): Boolean {
        val searchOpen = isSearchOpen()
        // Back first closes an open search, then pops one child entry. Returning false on an empty
        // stack with no search lets the host handle back.
        return when {
            searchOpen -> {
                viewModel.onCloseSearchClicked()
                true
            }
            (childFragmentManager.backStackEntryCount > 0) -> {
                childFragmentManager.popBackStackImmediate()
                true
            }
            else -> false
        }
    }

    private fun onMoreDetailsMenuClicked() {
        // Only a KnowledgeProcedureFragment in content_layout reacts; the listener shows more_info
        // only in that case.
        val currentFragment = childFragmentManager.findFragmentById(R.id.content_layout)
        if (currentFragment is KnowledgeProcedureFragment) {
            currentFragment.onMoreInfoMenuClicked()
        }
    }

    override fun onUploadWithCamera() {
        // The camera path always goes through the CAMERA and RECORD_AUDIO check, unlike the
        // gallery and document paths, which skip it when storage access is already available.
        Timber.d("onUploadKnowledgeClicked: UploadWithCamera clicked.")
        startCaptureMediaWithPermissionCheck()
    }

    override fun onUploadWithGallery() {
        Timber.d( "onUploadKnowledgeClicked: UploadWithGallery clicked.")
        // true selects the image and video gallery picker, and false below selects the document
        // picker.
        checkPermissionsAndStartMediaPicker(true)
    }

    override fun onUploadWithDocument() {
        Timber.d("onUploadKnowledgeClicked: UploadWithDocument clicked.")
        checkPermissionsAndStartMediaPicker(false)
    }

    override fun onUploadWithKnowledge() {
        // Only logs; choosing this option starts no flow.
        Timber.d("onUploadKnowledgeClicked: onUploadWithKnowledge clicked.")
    }

    companion object {
        const val REQUEST_SELECT_TICKET_TO_SHARE = 2011
    }
}
