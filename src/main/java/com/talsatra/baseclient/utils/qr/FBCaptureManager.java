package com.talsatra.baseclient.utils.qr;

import android.app.Activity;
import android.content.Intent;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * zxing's capture manager for a scanner shown inside a fragment: a decoded code is handed to the
 * callback (as zxing's result Intent) instead of finishing the activity. While no result has been
 * accepted, scanning goes on after each code.
 */
public class FBCaptureManager extends CaptureManager {

    public interface IQRScanCallback {
        /**
         * A code was read; intent is zxing's result Intent (IntentIntegrator.parseActivityResult).
         */
        void onQRScanFinished(Intent intent);

        /**
         * The user approved the code that was read.
         */
        void onQRScanApproved();
    }

    private final DecoratedBarcodeView mBarcodeView;
    private final IQRScanCallback mCallback;
    private boolean mResultAccepted;

    public FBCaptureManager(Activity activity, DecoratedBarcodeView barcodeView, IQRScanCallback callback) {
        super(activity, barcodeView);
        mBarcodeView = barcodeView;
        mCallback = callback;
    }

    /**
     * The screen took the last code and shows it; scanning stops until rescan.
     */
    public void onResultAccepted() {
        mResultAccepted = true;
    }

    /**
     * Drops the accepted code and scans again.
     */
    public void rescan() {
        mResultAccepted = false;
        mBarcodeView.resume();
        decode();
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        mCallback.onQRScanFinished(resultIntent(rawResult, null));
        if (!mResultAccepted) {
            rescan();
        }
    }
}
