/*
 * Runs a QRScannerFragment inside a bare FragmentActivity that records what the fragment reports
 * through FBCaptureManager.IQRScanCallback. A decoded barcode goes straight to the fragment's
 * capture manager, with no camera involved. The test then checks three things: the host got
 * exactly one zxing result Intent with the code's text and format, the fragment's result panel
 * shows the text set on it, and pressing approve reaches the host once.
 */
package com.talsatra.baseclient.utils.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.main_activity.fragments.QRScannerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A code read by the scanner fragment reaches the hosting activity as zxing's result
 * Intent; once the activity shows it, approving it is reported back.
 */
@RunWith(RobolectricTestRunner.class)
public class QRScanFlowTest {

    /**
     * Each callback only records. Every finished scan's Intent is appended to scans in arrival
     * order, and every approval adds one to approvals, so the test can count calls exactly.
     */
    public static class HostActivity extends FragmentActivity implements FBCaptureManager.IQRScanCallback {
        final List<Intent> scans = new ArrayList<>();
        int approvals;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be in place before super.onCreate and before any view is inflated.
            // An AppCompat theme gives the fragment's layout the attributes it may look up, which
            // this plain FragmentActivity would not otherwise have.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The container takes the id the test adds the fragment under; without that id the add
            // transaction would have no view to attach the fragment to.
            container.setId(R.id.fragment_container);
            setContentView(container);
        }

        @Override
        public void onQRScanFinished(Intent intent) {
            scans.add(intent);
        }

        @Override
        public void onQRScanApproved() {
            approvals++;
        }
    }

    @Test
    public void scannedCodeIsReportedShownAndApproved() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        QRScannerFragment fragment = (QRScannerFragment) QRScannerFragment.newInstance(7, new Intent());
        // commitNow runs the transaction synchronously, so the fragment's view already exists when
        // the result is delivered and the views are looked up.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();

        // The activity shows what it read; after that a new code does not restart scanning.
        fragment.setReadResult("SERIAL-42");
        // The capture manager is handed a decoded QR_CODE result that has no source image, so no
        // camera frame is needed.
        fragment.getCapture().returnResult(new BarcodeResult(
                new Result("SERIAL-42", null, null, BarcodeFormat.QR_CODE), null));

        assertEquals(1, activity.scans.size());
        // With RESULT_OK, parseActivityResult reads the contents and the format name back out of
        // the Intent's zxing result extras.
        IntentResult result = IntentIntegrator.parseActivityResult(Activity.RESULT_OK, activity.scans.get(0));
        assertNotNull(result);
        assertEquals("SERIAL-42", result.getContents());
        assertEquals("QR_CODE", result.getFormatName());

        // setReadResult filled these views before the code arrived; once the result is in, the
        // panel must be visible and show that same text.
        View panel = fragment.requireView().findViewById(R.id.qr_result_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("SERIAL-42", ((TextView) fragment.requireView().findViewById(R.id.qr_result_text)).getText().toString());

        // performClick runs the approve button's listener synchronously, so the approval count can
        // be checked on the next line.
        fragment.requireView().findViewById(R.id.qr_approve_button).performClick();
        assertTrue(activity.approvals == 1);
    }
}
