/*
 * Opens chat attachments in external apps through intents and fetches signed links when the
 * storage requires auth cookies. openAttachmentChatMessage either calls the listener at once or
 * first replaces the item's URL with a generated secure link. Office documents are not opened
 * remotely; callers get the "DOWNLOAD_BEFORE_OPEN_ERROR" result and pass it to handleDocOpenError.
 * That step shows a progress dialog whose args hold the item, downloads the file to a cache path,
 * and opens the local copy. The open happens only while the same dialog, for the same message id,
 * is still showing and the fragment is alive.
 */
package com.talsatra.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.talsatra.common.communication.errors.RequestError;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.communication.managers.base.AbsRequestManager;
import com.talsatra.common.communication.userServerInterface.responses.SecureLinkResponse;
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.liveVideo.signals.UserStateSignal.CurrentState;
import com.talsatra.common.managers.FBDownloadManager;
import com.talsatra.common.managers.ProgressDialogManagerAbs;
import com.talsatra.common.managers.ProgressDialogManagerFactory;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.quickBlox.messages.AttachmentChatMessage;
import com.talsatra.common.quickBlox.messages.AudioChatMessage;
import com.talsatra.common.quickBlox.messages.DocumentChatMessage;
import com.talsatra.common.utils.s3uploader.S3Manager;
import com.talsatra.fieldbitcommon.R;
import com.metaio.permissions.fragments.BaseFragment;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;

import java.io.File;

public final class FileAttachmentUtil {
    private static final String LOG_TAG = FileAttachmentUtil.class.getSimpleName();
    /**
     * Bundle key for the pending DocumentChatMessage. Both branches of downloadBeforeOpen compare
     * its message id with the current one to decide whether a result is still wanted.
     */
    private static final String OPEN_PROGRESS_DOWNLOAD_BEFORE_OPEN = "download_before_open_item";
    /**
     * One static dialog manager is shared by all methods. Its isShowing state and args act as the
     * record of which open request is still pending.
     */
    private static ProgressDialogManagerAbs sProgressDialogManager = ProgressDialogManagerFactory.getProgressDialogManager();

    private FileAttachmentUtil() {
    }

    public static void openAudioChatMessage(AudioChatMessage item, Activity context) {
        String url = item.getAttachmentUrl();

        // A null URL yields a null intent, in which case openFileByIntent does nothing.
        openFileByIntent(context, url, (url != null ? IntentUtil.getAudioIntent(url, false) : null), CurrentState.BACKGROUND, item);
    }

    /**
     * Open file by intent. If intent is null, will try to get its intent from the url.
     */
    private static void openFileByIntent(Activity context, String url, Intent intent, CurrentState viewActivity, AttachmentChatMessage item) {
        if (intent == null && url != null) {
            intent = KnowledgeUtil.getOpenItemIntentByExtension(url, false);
        }

        // A failed start shows a toast; a null intent is skipped silently.
        if (intent != null && !AndroidUtils.startActivityWithCheck(context, intent, viewActivity)) {
            showErrorToast(context, item);
        }
    }

    /**
     * Only the download-before-open result is handled; null, empty and other strings are ignored.
     * showProgress runs first so the dialog args already hold the item when downloadBeforeOpen
     * inspects them.
     */
    public static void handleDocOpenError(DocumentChatMessage item, String openResult, FragmentActivity context, BaseFragment fragment) {
        if (!TextUtils.isEmpty(openResult)) {
            switch (openResult) {
                case "DOWNLOAD_BEFORE_OPEN_ERROR":
                    showProgress(item, new Bundle(), context);
                    downloadBeforeOpen(item, context, fragment);
                    break;
                default:
                    break;
            }
        }
    }

    private static void downloadBeforeOpen(DocumentChatMessage item, FragmentActivity context, BaseFragment fragment) {
        String attValue = item.getAttachmentUrl();
        String messageQBId = item.getMessageQBId();
        // The path is keyed by message id and extension, so a second open of the same message
        // finds the earlier download.
        String path = KnowledgeOfflineManager.getExternalCachePath(messageQBId, item.getExtension());

        // With a cached file, no download happens. The file opens only if the dialog args still
        // name this message and the fragment is alive; in every case the method returns here.
        if (FileUtils.fileExists(path)) {
            Bundle bundle = sProgressDialogManager.getProgressDialogArgs();
            if (bundle != null) {
                DocumentChatMessage lastOffAsyncOpenItemParams =
                        (DocumentChatMessage) bundle.getSerializable(OPEN_PROGRESS_DOWNLOAD_BEFORE_OPEN);
                if (lastOffAsyncOpenItemParams != null &&
                        lastOffAsyncOpenItemParams.getMessageQBId().equals(messageQBId) &&
                        fragment != null &&
                        fragment.isFragmentIsAlive()) {

                    sProgressDialogManager.dismiss();
                    openDocumentChatMessage(item, path, context, true);
                }
            }
            return;
        }

        // When offline, the dialog is dismissed and a network snackbar is shown instead of
        // downloading.
        if (NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable()) {
            String localUri = Uri.fromFile(new File(path)).toString();

            FBDownloadManager
                    .getInstance()
                    .downloadFile(attValue, localUri, item.getFileName(), item.getDescription(),
                            downloadId -> {
                                // By the time the download completes, the dialog may have been
                                // dismissed or reused for another message. Each of those
                                // conditions stops the open.
                                if (sProgressDialogManager.isShowing()) {
                                    Bundle bundle = sProgressDialogManager.getProgressDialogArgs();
                                    DocumentChatMessage lastOffAsyncOpenItemParams =
                                            bundle != null
                                                    ? (DocumentChatMessage) bundle.getSerializable(OPEN_PROGRESS_DOWNLOAD_BEFORE_OPEN)
                                                    : null;
                                    if (lastOffAsyncOpenItemParams != null
                                            && lastOffAsyncOpenItemParams.getMessageQBId().equals(messageQBId)) {
                                        if (fragment != null && fragment.isFragmentIsAlive()) {
                                            sProgressDialogManager.dismiss();
                                            FBDownloadManager
                                                    .getInstance()
                                                    .getLocalUriByAsync(downloadId, localUri1 -> {
                                                        // Liveness is checked again because the URI lookup
                                                        // is itself asynchronous. An empty URI shows the
                                                        // error toast; otherwise the file path is taken from
                                                        // the URI.
                                                        if (fragment.isFragmentIsAlive()) {
                                                            if (TextUtils.isEmpty(localUri1)) {
                                                                showErrorToast(context, item);
                                                            } else {
                                                                openDocumentChatMessage(item, Uri.parse(localUri1).getPath(), context, true);
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                }
                            });
        } else {
            ProgressDialogManagerFactory.getProgressDialogManager().dismiss();
            SnackBarUtil.INSTANCE.showNetworkUnavailableSnackBarWithCheck();
        }
    }

    /**
     * The item is stored as the Serializable under the shared key, so later checks can compare
     * message ids.
     */
    private static void showProgress(DocumentChatMessage item, Bundle b, FragmentActivity context) {
        b.putSerializable(OPEN_PROGRESS_DOWNLOAD_BEFORE_OPEN, item);
        sProgressDialogManager.show(context, b);
    }

    /**
     * Returns the download-before-open result for Office documents that are not yet local, and
     * null otherwise. The intent is chosen by subtype, with extension-based lookup as the
     * fallback.
     */
    @Nullable
    public static String openDocumentChatMessage(DocumentChatMessage item, String url, Activity context,
                                          boolean downloadedFile) {
        Intent intent = null;
        String subType = item.getSubType();

        if (item.isDocumentOfficeType() && !downloadedFile) {
            return "DOWNLOAD_BEFORE_OPEN_ERROR";
        }

        if (subType != null) {
            switch (subType) {
                case "WORD":
                    intent = url != null ? IntentUtil.getWordIntent(url, downloadedFile) : null;
                    break;
                case "EXCEL":
                    intent = url != null ? IntentUtil.getExcelIntent(url, downloadedFile) : null;
                    break;
                case "POWER_POINT":
                    intent = url != null ? IntentUtil.getPptIntent(url, downloadedFile) : null;
                    break;
                case "TEXT":
                    intent = url != null ? IntentUtil.getTextIntent(url, downloadedFile) : null;
                    break;
                default:
                    break;
            }
        }

        if (intent == null && url != null)
            intent = KnowledgeUtil.getOpenItemIntentByExtension(url, downloadedFile);

        // If starting a downloaded file fails, the method retries once with the remote attachment
        // URL and downloadedFile false. For an Office-type item, that retry stops at the sentinel
        // check, and the returned value is not used.
        if (intent != null && !AndroidUtils.startActivityWithCheck(context, intent, CurrentState.VIEW_DOCUMENT)) {
            if (downloadedFile) {
                openDocumentChatMessage(item, item.getAttachmentUrl(), context, false);
            } else {
                showErrorToast(context, item);
            }
        }

        return null;
    }

    /**
     * For documents, the label comes from the subtype: null becomes "unknown" and unmapped names
     * pass through, so "POWER_POINT" becomes "power point". For other items, the label comes from
     * the message type.
     */
    private static void showErrorToast(Activity context, AttachmentChatMessage item) {
        String errMsg;
        String fileSubType;

        if (item instanceof DocumentChatMessage) {
            fileSubType = ((DocumentChatMessage) item).getSubType();
            if (fileSubType == null) fileSubType = "unknown";
            switch (fileSubType) {
                case "POWER_POINT":
                    fileSubType = "power point";
                    break;
                case "EXCEL":
                    fileSubType = "excel";
                    break;
                case "WORD":
                    fileSubType = "word";
                    break;
                case "TEXT":
                    fileSubType = "text";
                    break;
                case "PDF":
                    fileSubType = "pdf";
                    break;
                default:
                    break;
            }
        } else {
            AbsChatMessage.MessageType type = item.getMessageType();

            switch (type) {
                case Video:
                    fileSubType = "video";
                    break;
                case PDF:
                    fileSubType = "pdf";
                    break;
                case AUDIO:
                    fileSubType = "audio";
                    break;
                default:
                    fileSubType = "unknown";
            }
        }

        // The label is lowercased, so an unmapped subtype "CSV" appears as "csv" in the message.
        errMsg = context.getString(R.string.knowledge_item_open_failed, fileSubType.toLowerCase());
        Log.e(LOG_TAG, errMsg);

        Toaster.show(errMsg);
    }

    /**
     * In soft mode, an Office document returns the sentinel without calling the listener.
     * Otherwise the method returns null. The listener is called directly when offline or when no
     * secure link is needed, and then the item keeps its original URL.
     */
    public static String openAttachmentChatMessage(Activity context, AttachmentChatMessage item,
                                                   final IAttachmentSecureLinkListener attachmentSecureLinkListener,
                                                   boolean soft) {
        if (soft && item instanceof DocumentChatMessage && ((DocumentChatMessage) item).isDocumentOfficeType()) {
            return "DOWNLOAD_BEFORE_OPEN_ERROR";
        }

        if (NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable() && isSecureLinkRequired(item)) {
            openAttachmentChatMessageThatRequireSecureLink(context, item, attachmentSecureLinkListener);
        } else {
            attachmentSecureLinkListener.onSecureLinkReceived();
        }

        return null;
    }

    public static void openAttachmentChatMessageThatRequireSecureLink(final Activity activityContext,
                                                                       final AttachmentChatMessage item,
                                                                       final IAttachmentSecureLinkListener attachmentSecureLinkListener) {
        // Both callbacks act only while the dialog is still showing, so dismissing it elsewhere
        // drops the response.
        sProgressDialogManager.show(activityContext);
        String attUrl = item.getAttachmentUrl();

        RequestManager.getInstance().getUserRequestManager().generateSecureLinkAsync(attUrl, new AbsRequestManager.IClientResponseListener<SecureLinkResponse>() {
            @Override
            public void success(SecureLinkResponse response) {
                if (sProgressDialogManager.isShowing()) {
                    sProgressDialogManager.dismiss();

                    String secureLink = response.getUrl();
                    // The signed link overwrites the item's URL before the listener runs, so the
                    // listener reads the new URL from the item.
                    item.setAttachmentUrl(secureLink);
                    attachmentSecureLinkListener.onSecureLinkReceived();
                }
            }

            @Override
            public void error(RequestError requestError) {
                if (sProgressDialogManager.isShowing()) {
                    sProgressDialogManager.dismiss();
                    showErrorToast(activityContext, item);
                }
            }
        });
    }

    /**
     * Requires auth-cookie mode and a non-null URL. After that, audio, video and PDF message types
     * qualify, as do documents with PDF or TEXT subtypes; Office subtypes do not.
     */
    private static boolean isSecureLinkRequired(AttachmentChatMessage item) {
        AbsChatMessage.MessageType type = item.getMessageType();

        if (!S3Manager.getInstance().isAuthCookieRequired() || item.getAttachmentUrl() == null) {
            return false;
        }

        if (JavaUtils.equals(type, AbsChatMessage.MessageType.AUDIO)
                || JavaUtils.equals(type, AbsChatMessage.MessageType.Video)
                || JavaUtils.equals(type, AbsChatMessage.MessageType.PDF)) {

            return true;
        }

        if (item instanceof DocumentChatMessage) {
            DocumentChatMessage doc = (DocumentChatMessage) item;

            if (JavaUtils.equals(doc.getSubType(), "PDF")
                    || JavaUtils.equals(doc.getSubType(), "TEXT")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Called once the item's URL is ready to open. On a secure-link error it is not called, and a
     * toast is shown instead.
     */
    public interface IAttachmentSecureLinkListener {
        void onSecureLinkReceived();
    }
}
