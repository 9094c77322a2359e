/*
 * Runs the camera scanner: an FBCaptureManager is built on the barcode view and the host activity,
 * which has to implement FBCaptureManager.IQRScanCallback. Decoding starts as soon as the view is
 * created. The activity passes each decoded value to setReadResult, which accepts the result and
 * shows the result panel. Approve calls the activity back, and rescan hides the panel and restarts
 * the capture.
 */
package com.talsatra.baseclient.activities.main_activity.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.utils.qr.FBCaptureManager;

/**
 * The camera scanner of QRActivity. A code read is shown under the camera with approve and rescan
 * buttons; approving tells the activity (an FBCaptureManager.IQRScanCallback).
 */
public class QRScannerFragment extends Fragment {

    private static final String ARG_TICKET_ID = "arg_ticket_id";
    private static final String ARG_SCAN_INTENT = "arg_scan_intent";

    private FBCaptureManager mCapture;
    private DecoratedBarcodeView mBarcodeScannerView;
    private View mResultPanel;
    private TextView mResultText;

    public static Fragment newInstance(int ticketId, Intent scanIntent) {
        QRScannerFragment fragment = new QRScannerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TICKET_ID, ticketId);
        args.putParcelable(ARG_SCAN_INTENT, scanIntent);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_qr_scanner, container, false);
        mBarcodeScannerView = root.findViewById(R.id.zxing_barcode_scanner);
        mResultPanel = root.findViewById(R.id.qr_result_panel);
        mResultText = root.findViewById(R.id.qr_result_text);
        // The cast throws ClassCastException if the host activity does not implement the scan
        // callback, so only such activities can host this fragment.
        FBCaptureManager.IQRScanCallback callback = (FBCaptureManager.IQRScanCallback) requireActivity();
        root.findViewById(R.id.qr_approve_button).setOnClickListener(v -> callback.onQRScanApproved());
        // The rescan lambda reads mCapture when it is clicked, by which time the manager below has
        // been assigned. The panel is hidden before scanning starts again.
        root.findViewById(R.id.qr_rescan_button).setOnClickListener(v -> {
            mResultPanel.setVisibility(View.GONE);
            mCapture.rescan();
        });

        mCapture = new FBCaptureManager(requireActivity(), mBarcodeScannerView, callback);
        Intent scanIntent = requireArguments().getParcelable(ARG_SCAN_INTENT);
        // A missing scan intent is replaced with an empty Intent, so the manager always gets a
        // non-null intent. savedInstanceState lets it restore its own state.
        mCapture.initializeFromIntent(scanIntent != null ? scanIntent : new Intent(), savedInstanceState);
        // Decoding starts here, so the camera reads codes as soon as the view is returned.
        mCapture.decode();
        return root;
    }

    public FBCaptureManager getCapture() {
        return mCapture;
    }

    public DecoratedBarcodeView getBarcodeScannerView() {
        return mBarcodeScannerView;
    }

    /**
     * Shows the value read and stops scanning until the user asks to rescan.
     */
    public void setReadResult(String value) {
        // The result is accepted before the panel is shown, which stops scanning until the user
        // presses rescan.
        mCapture.onResultAccepted();
        mResultText.setText(value);
        mResultPanel.setVisibility(View.VISIBLE);
    }
}
