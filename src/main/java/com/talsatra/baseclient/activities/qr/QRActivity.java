/*
 * Runs a QR workflow in one of three numeric modes: mode 1 adds a scanner fragment, mode 2 shows a
 * read result, and mode 3 shows a ticket with a chat message's title and text. The static start
 * overloads and createIntent pack ticket, mode, message, return flag, no-edit flag and parser into
 * extras. onCreate reads the same keys back from either the extras or the saved-state Bundle that
 * onSaveInstanceState fills. In mode 1, lifecycle, permission and key events are passed to the
 * scanner's capture object. Scans arrive in onQRScanFinished, and onQRScanApproved either returns
 * the text to the caller or switches to mode 2.
 */
package com.talsatra.baseclient.activities.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.BasePushActivity;
import com.talsatra.baseclient.activities.main_activity.fragments.QRReaderDisplayFragment;
import com.talsatra.baseclient.activities.main_activity.fragments.QRScannerFragment;
import com.talsatra.baseclient.utils.ClientAndroidUtils;
import com.talsatra.baseclient.utils.qr.FBCaptureManager;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.quickBlox.messages.QRChatMessage;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.TicketUtils;
import com.talsatra.common.utils.Toaster;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.renvevex.lime.hlsdk.core.android_util.ViewExtensionsKt;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class QRActivity extends BasePushActivity implements FBCaptureManager.IQRScanCallback {
    private static final String TAG = "QRActivity";

    /**
     * These keys name both the Intent extras and the saved-state entries, so the two restore paths
     * in onCreate read identical names.
     */
    private static final String TICKET_OBJECT = "TICKET_OBJECT";
    private static final String ACTIVITY_MODE = "ACTIVITY_MODE";
    private static final String CHAT_MESSAGE = "CHAT_MESSAGE";
    private static final String DATA_CONTENT = "DATA_CONTENT";
    private static final String RETURN_VALUE_MODE = "RETURN_VALUE_MODE";
    private static final String NO_EDIT = "NO_EDIT";
    private static final String SCAN_PARSER = "SCAN_PARSER";


    /**
     * The request code for every for-result launch made by start; the caller gets the scanned text
     * back under SCAN_RESULT, which finishWithResult sets.
     */
    public static final int REQUEST_CODE  = 1024;
    public static final String SCAN_RESULT  = "scan_result";


    /**
     * The shorter overloads all end in the eight-argument start; these two pass returnValue false,
     * so the activity is launched with plain startActivity and no result is expected.
     */
    public static void start(Context context, Ticket ticket, int mode) {
        start(context,ticket,mode,null);
    }

    public static void start(Context context, Ticket ticket, int mode, Serializable msgJson) {
        start(context,null,ticket,mode,msgJson,false,false,null);
    }

    /**
     * Starts QRActivity, for result when 'returnValue' is set, from Activity or Fragment.
     */
    public static void start(Context context,Fragment fragment, Ticket ticket, int mode,boolean returnValue) {
        start(context,fragment,ticket,mode,null,returnValue,false,null);
    }

    /**
     * Starts QRActivity without a ticket, for result when 'returnValue' is set, from Activity or Fragment.
     */
    public static void start(Context context, Fragment fragment, int mode, boolean returnValue, boolean noEdit, QRScanResultParser parser) {
        start(context,fragment,null,mode,null,returnValue,noEdit,parser);
    }


    public static void start(Context context,Fragment fragment, Ticket ticket, int mode, Serializable msgJson, boolean returnValue, boolean noEdit, QRScanResultParser parser) {
        Intent intent = createIntent(context, ticket, mode, msgJson, returnValue, noEdit, parser);

        // A non-null fragment is preferred so that the result goes back to that fragment;
        // otherwise the context itself must be an Activity, or IllegalArgumentException is thrown
        // before anything is launched.
        if (returnValue){
            if (fragment!=null){
                fragment.startActivityForResult(intent,REQUEST_CODE);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent,REQUEST_CODE);
            } else {
                throw new IllegalArgumentException("When starting for result context must be Activity");
            }
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Every extra is put even when null; onCreate reads ticket, message and parser back with
     * getSerializable and casts them, so the values passed here must round-trip as Serializable.
     */
    public static Intent createIntent(Context context, Ticket ticket, int mode, Serializable msgJson, boolean returnValue, boolean noEdit, QRScanResultParser parser) {
        Intent intent = new Intent(context, QRActivity.class);
        intent.putExtra(TICKET_OBJECT, ticket);
        intent.putExtra(ACTIVITY_MODE, mode);
        intent.putExtra(CHAT_MESSAGE, msgJson);
        intent.putExtra(RETURN_VALUE_MODE,returnValue);
        intent.putExtra(NO_EDIT,noEdit);
        intent.putExtra(SCAN_PARSER,parser);
        return intent;
    }

    private Ticket mTicket;
    /**
     * Holds 1, 2 or 3; any other value, such as 0 when the extras are missing, adds no fragment.
     */
    private int mActivityMode;
    private QRChatMessage mChatMessage;
    /**
     * Set only by createScanFragment or by re-finding a restored scanner fragment, so it stays
     * null unless a scanner was created; every use in the lifecycle methods also checks for mode
     * 1.
     */
    private QRScannerFragment mQRScannerFragment;
    private Toolbar mToolbar;
    private boolean mReturnValue;
    private boolean mNoEditMode;
    private QRScanResultParser mResultParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        // After recreation the fragment manager has already restored the fragment, so no new
        // transaction is made here; only the scanner reference is looked up again. Missing
        // DATA_CONTENT becomes an empty string.
        if (savedInstanceState != null) {
            mActivityMode = savedInstanceState.getInt(ACTIVITY_MODE);
            mTicket = (Ticket)savedInstanceState.getSerializable(TICKET_OBJECT);
            mChatMessage = (QRChatMessage)savedInstanceState.getSerializable(CHAT_MESSAGE);
            mDataContent = savedInstanceState.getString(DATA_CONTENT,"");
            mReturnValue = savedInstanceState.getBoolean(RETURN_VALUE_MODE);
            mNoEditMode = savedInstanceState.getBoolean(NO_EDIT);
            mResultParser = (QRScanResultParser)savedInstanceState.getSerializable(SCAN_PARSER);

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof QRScannerFragment){
                mQRScannerFragment = (QRScannerFragment)fragment;
            }
        } else {
            // On a fresh start the mode comes from the extras; if there are no extras the mode
            // stays 0 and no fragment is added.
            setContentView(R.layout.activity_qr);
            Bundle extras = getIntent().getExtras();
            if (extras!=null){
                mActivityMode = extras.getInt(ACTIVITY_MODE);
                mTicket = (Ticket)extras.getSerializable(TICKET_OBJECT);
                mChatMessage = (QRChatMessage)extras.getSerializable(CHAT_MESSAGE);
                mReturnValue = extras.getBoolean(RETURN_VALUE_MODE,false);
                mNoEditMode = extras.getBoolean(NO_EDIT,false);
                mResultParser = (QRScanResultParser)extras.getSerializable(SCAN_PARSER);

            }
            // Called only on a fresh start, because a restored activity already has its fragment
            // and another one would be stacked on top.
            setFragmentAccordingToMode();
        }

        // Runs after the mode is known, since the toolbar layout depends on mode 1 and the
        // orientation.
        initToolbar();

        // prevent SystemBars from overlapping view
        ViewExtensionsKt.setupSystemBarsInsets(findViewById(R.id.app_bar_layout), findViewById(R.id.fragment_container));
    }

    /**
     * Mode 1 uses add into the empty container, while modes 2 and 3 use replace, so switching from
     * scanning to mode 2 in onQRScanApproved swaps the scanner out. commitAllowingStateLoss lets
     * the commit go through even after the state has been saved.
     */
    private void setFragmentAccordingToMode(){
        switch (mActivityMode) {
            case 1:
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, createScanFragment())
                        .commitAllowingStateLoss();
                break;
            case 2:
                adjustToolbar();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, createResultFragment())
                        .commitAllowingStateLoss();
                break;
            case 3:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, createObserveFragment())
                        .commitAllowingStateLoss();
                break;
        }
    }

    private void initToolbar(){
        mToolbar =  findViewById(R.id.barcode_toolbar);
        int orientation = getResources().getConfiguration().orientation;
        // In landscape scanning, adjustToolbar moves the container up to the parent's top and
        // makes the toolbar transparent, so the toolbar lies over the camera view.
        if (mActivityMode==1 && orientation==Configuration.ORIENTATION_LANDSCAPE){
            adjustToolbar();
        }
        setSupportActionBar(mToolbar);
    }

    private void adjustToolbar(){
        // The container's TOP constraint is cleared and then rebuilt. Mode 1 pins it to the
        // parent's top with a transparent toolbar, and mode 2 puts it below the toolbar with a
        // black background.
        ConstraintLayout constraintLayout = (ConstraintLayout)findViewById(R.id.main_layout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.clear(R.id.fragment_container, ConstraintSet.TOP);
        if (mActivityMode==1) {
            constraintSet.connect(R.id.fragment_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mToolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));
        }else if (mActivityMode==2){
            constraintSet.connect(R.id.fragment_container, ConstraintSet.TOP, R.id.barcode_toolbar, ConstraintSet.BOTTOM);
            mToolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.black)));
        }
        constraintSet.applyTo(constraintLayout);
    }

    private Fragment createResultFragment(){
        // The result fragment gets no title and the current mDataContent as its content, plus the
        // return flag so it can report how it was opened.
        return QRReaderDisplayFragment.newInstance(mTicket, null, mDataContent,true, mReturnValue);
    }

    private Fragment createScanFragment(){
        // The reference is kept so that the activity can later reach the fragment's capture object
        // and its barcode view.
        mQRScannerFragment = (QRScannerFragment)QRScannerFragment.newInstance(TicketUtils.getTicketId(mTicket),getIntent());
        return mQRScannerFragment;
    }

    private Fragment createObserveFragment(){
        // Mode 3 needs a CHAT_MESSAGE extra, because the title and text are read from mChatMessage
        // without a null check.
        return QRReaderDisplayFragment.newInstance(mTicket, mChatMessage.getTitle(), mChatMessage.getMessage(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up button behaves like Back.
        if(item.getItemId()==android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The capture is driven only while scanning; after approval the mode becomes 2, so these
        // hooks stop reaching the capture that onQRScanApproved already paused and destroyed.
        if (mActivityMode==1 && mQRScannerFragment!=null){
            mQRScannerFragment.getCapture().onResume();
        }
        ClientAndroidUtils.setStatusBarColorResId(this, R.color.black);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mActivityMode==1 && mQRScannerFragment!=null){
            mQRScannerFragment.getCapture().onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivityMode==1 && mQRScannerFragment!=null){
            mQRScannerFragment.getCapture().onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ACTIVITY_MODE, mActivityMode);
        outState.putSerializable(TICKET_OBJECT, mTicket);
        outState.putSerializable(CHAT_MESSAGE, mChatMessage);
        outState.putString(DATA_CONTENT,mDataContent);
        outState.putSerializable(SCAN_PARSER,mResultParser);
        outState.putBoolean(RETURN_VALUE_MODE,mReturnValue);
        outState.putBoolean(NO_EDIT,mNoEditMode);
        // The capture writes its own state into the same outState, next to the activity's keys.
        if (mActivityMode==1 && mQRScannerFragment!=null){
            mQRScannerFragment.getCapture().onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mActivityMode==1 && mQRScannerFragment!=null){
            mQRScannerFragment.getCapture().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mActivityMode==1 && mQRScannerFragment!=null){
            // The scanner view gets the key first, and the default handling runs only if the view
            // does not consume it.
            return mQRScannerFragment.getBarcodeScannerView().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // QrScan callback
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private String mDataContent;

    @Override
    public void onQRScanFinished(Intent intent) {
        IntentResult result = null;
        if (intent != null) {
            // The intent is parsed as if it had come back with RESULT_OK; a null intent leaves
            // result null, and the scan is then ignored silently.
            result = IntentIntegrator.parseActivityResult(Activity.RESULT_OK, intent);
        }

        if (result == null) {
        } else if (result.getContents() == null) {
            Log.d(TAG, "onActivityResult: REQUEST_QR_SCAN - result.getContents() == null");
        } else {
            Log.d(TAG, "onQRScanFinished = result.getContents() = " + result.getContents());
            mDataContent = result.getContents();
            // The parser may rewrite the raw text. On InvalidCodeException its message is shown in
            // a toast, the content is cleared, and the early return keeps the fragment from
            // showing a result.
            if (mResultParser!=null){
                try {
                    mDataContent = mResultParser.parse(mDataContent);
                } catch (QRScanResultParser.InvalidCodeException e) {
                    Toaster.show(e.getMessage());
                    mDataContent = null;
                    return;
                }
            }
            // Assumes a scanner fragment exists, which holds because scan callbacks come from the
            // mode-1 scanner.
            mQRScannerFragment.setReadResult(mDataContent);
        }
    }

    @Override
    public void onQRScanApproved() {

        // In no-edit mode the text goes straight back to the caller. Otherwise the capture is
        // paused, then destroyed, and mode 2 replaces the scanner with a result fragment that
        // shows mDataContent.
        if (mNoEditMode){
            finishWithResult();
        } else {
            if (mQRScannerFragment!=null){
                mQRScannerFragment.getCapture().onPause();
                mQRScannerFragment.getCapture().onDestroy();
            }
            mActivityMode = 2;
            setFragmentAccordingToMode();
        }
    }

    private void finishWithResult() {
        // The scanned text is returned under SCAN_RESULT with RESULT_OK; after a rejected parse it
        // would be null.
        setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, mDataContent));
        finish();
    }
}
