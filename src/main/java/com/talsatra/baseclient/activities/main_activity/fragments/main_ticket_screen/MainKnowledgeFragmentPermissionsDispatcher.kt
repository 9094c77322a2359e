/*
 * Gates three fragment actions behind runtime permission checks. Each WithPermissionCheck
 * extension runs its action at once when every listed permission is already held. Otherwise it
 * asks the fragment to request them under its own request code. The fragment's permission callback
 * must forward that code and the grant results to onRequestPermissionsResult, which maps the code
 * back to the action and runs it only when verifyPermissions accepts the results.
 */
@file:JvmName("MainKnowledgeFragmentPermissionsDispatcher")

package com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen

import android.Manifest

import permissions.dispatcher.PermissionUtils

/**
 * Request codes 3, 4 and 5 are what onRequestPermissionsResult uses to tell the three flows apart,
 * so they must stay distinct.
 */
private const val REQUEST_STARTCAPTUREMEDIA = 3
private val PERMISSION_STARTCAPTUREMEDIA = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

fun MainKnowledgeFragment.startCaptureMediaWithPermissionCheck() {
    // The spread passes the array as varargs; if any listed permission is missing, the request
    // path runs instead.
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_STARTCAPTUREMEDIA)) {
        startCaptureMedia()
    } else {
        requestPermissions(PERMISSION_STARTCAPTUREMEDIA, REQUEST_STARTCAPTUREMEDIA)
    }
}

private const val REQUEST_STARTDOCUMENTPICKER = 4
private val PERMISSION_STARTDOCUMENTPICKER = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun MainKnowledgeFragment.startDocumentPickerWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_STARTDOCUMENTPICKER)) {
        startDocumentPicker()
    } else {
        requestPermissions(PERMISSION_STARTDOCUMENTPICKER, REQUEST_STARTDOCUMENTPICKER)
    }
}

private const val REQUEST_STARTMEDIAPICKER = 5
private val PERMISSION_STARTMEDIAPICKER = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun MainKnowledgeFragment.startMediaPickerWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_STARTMEDIAPICKER)) {
        startMediaPicker()
    } else {
        requestPermissions(PERMISSION_STARTMEDIAPICKER, REQUEST_STARTMEDIAPICKER)
    }
}

/**
 * A request code other than the three above falls through the when and does nothing.
 */
fun MainKnowledgeFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_STARTCAPTUREMEDIA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                startCaptureMedia()
            } else {
                // Only the capture flow reports a refusal; the two picker branches silently do
                // nothing when permission is refused.
                onCameraDenied()
            }
        }
        REQUEST_STARTDOCUMENTPICKER -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                startDocumentPicker()
            }
        }
        REQUEST_STARTMEDIAPICKER -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                startMediaPicker()
            }
        }
    }
}
