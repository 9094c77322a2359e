/*
 * Guards the generated view bindings of the in-call screens by inflating them with a themed
 * inflater. One test loads each binding class named in BINDINGS by reflection and calls its static
 * inflate(LayoutInflater). It then checks that each public View-typed field holds an instance of
 * its declared type. Failures are gathered rather than thrown, so one run reports every broken
 * layout. Two further tests use the binding API directly: a participant row inflated without
 * attaching, and the share dialog inflated attached to a parent, then bound to a view that lacks
 * its children.
 */
package com.renvevex.lime.hlsdk.databinding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import androidx.viewbinding.ViewBinding
import com.renvevex.lime.hlsdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InCallBindingsInflateTest {
    /**
     * Material Components views check their context's theme when they inflate, so the inflater's
     * context carries a MaterialComponents theme.
     */
    private val context: Context = ContextThemeWrapper(
        ApplicationProvider.getApplicationContext(),
        R.style.Theme_MaterialComponents_DayNight_NoActionBar
    )
    private val inflater = LayoutInflater.from(context)

    /** Each layout holds every view its binding looks up, of the type the binding casts to. */
    @Test
    fun everyInCallBindingInflatesItsLayout() {
        // mapNotNull keeps only the error texts; a binding that inflates and passes its field
        // checks yields null and drops out of the list.
        val failures = BINDINGS.mapNotNull { name ->
            try {
                val cls = Class.forName("com.renvevex.lime.hlsdk.databinding.$name")
                // The one-argument static inflate attaches to no parent. invoke takes a null
                // receiver because the method is static.
                val binding = cls.getMethod("inflate", LayoutInflater::class.java)
                    .invoke(null, inflater) as ViewBinding
                // Only public fields whose declared type is View or a subclass are checked; other
                // public fields are skipped.
                val bindingFields = cls.fields.filter { View::class.java.isAssignableFrom(it.type) }
                bindingFields.forEach { field ->
                    assertTrue("$name.${field.name}", field.type.isInstance(field.get(binding)))
                }
                // In the catch below, reflection wraps an exception thrown inside inflate in
                // InvocationTargetException, so the cause is reported when there is one.
                null
            } catch (e: Throwable) {
                "$name: ${(e.cause ?: e)}"
            }
        }
        // The failures are joined one per line into a single message.
        if (failures.isNotEmpty()) fail(failures.joinToString("\n"))
    }

    @Test
    fun participantRowBindsTheViewsBothParticipantListsUse() {
        // With attachToParent false, the root is not added to the FrameLayout, so the root has no
        // parent, as checked below.
        val binding = ParticipantItemBinding.inflate(inflater, FrameLayout(context), false)
        binding.nameText.text = "Dana"
        assertEquals("Dana", binding.nameText.text.toString())
        // The avatar view sits directly in the row's root, not in a nested container.
        assertSame(binding.root, binding.avatar.parent)
        assertNull(binding.root.parent)
    }

    @Test
    fun attachToParentAddsTheRootAndAMissingViewNamesItsId() {
        val parent = LinearLayout(context)
        // With attachToParent true, inflate adds the root to the LinearLayout.
        val binding = ShareDialogBinding.inflate(inflater, parent, true)
        assertSame(parent, binding.root.parent)

        val empty = FrameLayout(context)
        try {
            // bind looks up each required child by id in the given view. An empty FrameLayout has
            // none of them, so the generated code throws a NullPointerException whose message ends
            // with the resource name of the missing id.
            ShareDialogBinding.bind(empty)
            fail("bind of a layout without the share options must throw")
        } catch (e: NullPointerException) {
            assertTrue(e.message!!.endsWith("id/face_to_face_option"))
        }
    }

    companion object {
        /**
         * Simple class names in the databinding package. A name with no matching class fails in
         * Class.forName and is reported like any other failure.
         */
        private val BINDINGS = listOf(
            "ActivityLocationPermissionBinding", "AiChatImageIncomingBinding", "AttachmentChatItemBinding",
            "BackToLiveVideoButtonBinding", "CallQualitySelectionBinding", "ChatAiFileSearchItemImageBinding",
            "ChatAiFileSearchItemMoreBinding", "ChatAiFileSearchItemPdfBinding", "ChatAiFileSearchResultBinding",
            "ChatAiSummaryMessageBinding", "ChatImageIncomingBinding", "ChatMarkdownIncomingBinding",
            "CustomToastIncallBinding", "ImagePreviewBinding", "InCallNotificationProgressBinding", "InCallNotificationSimpleBinding",
            "InCallSettingsBinding", "InCallStatsBinding", "LiveCaptionItemBinding", "LiveCaptionsDialogBinding",
            "MediaPreviewItemsViewBinding", "NoSharedContentMiniViewBinding", "OptionsMenuDialogLayoutBinding",
            "ParticipantItemBinding", "ParticipantMenuEndCallLayoutBinding", "ParticipantMenuLayoutBinding",
            "ParticipantMenuParticipantDetailBinding", "PdfPreviewBinding", "ShareDialogBinding",
            "ScreenSharingBarBinding", "ScreenSharingLabelBinding", "ScreenSharingOverlayBinding",
            "TelestrationMenuBinding", "MainBinding", "InCallBinding", "ChatBoxLayoutBinding", "DialogMergeBinding",
            "VideoSourcePreviewBinding"
        )
    }
}
