/*
 * Tests inputs that keep what they are given and send it with the page: photo, file, GPS and
 * summary. A final test measures a FlowLayout button row without a page. openPage builds a config
 * with one box holding the input under test plus a Send button, registers the PageForm answer,
 * boots MainActivity and opens the tab. sentValue presses Send and pulls the input's value out of
 * the new request with a regex. The backend exists only after openPage, so tearDown checks for
 * null.
 */
package com.dalverix.android.sap.ui.meta;

import static com.dalverix.android.sap.ui.ScreenTestSupport.findAll;
import static com.dalverix.android.sap.ui.ScreenTestSupport.startServices;
import static com.dalverix.android.sap.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.dalverix.android.sap.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dalverix.android.sap.ui.SapTestBackend;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.util.LayoutUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Photo, GPS and summary inputs of a page keep what they are given and send it with the page. */
@RunWith(RobolectricTestRunner.class)
public class PageInputViewsTest {

    /**
     * Stays null in the button row test, which never calls openPage.
     */
    private SapTestBackend backend;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void pickedPhotoIsTheInputsValueAndIsSentWithThePage() throws Exception {
        openPage("<item><Inputname>PageForm.BoxMain.Photo</Inputname><Label>Photo</Label><Sortorder>1</Sortorder><Type>PhotoInput</Type></item>", "");
        PhotoInputView photo = findAll(root(), PhotoInputView.class).get(0);
        // Writes a real 40×30 PNG to the cache directory so the picked picture can be read.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The picker button starts an ACTION_GET_CONTENT request for a result, which then returns
        // the file URI.
        photo.findViewById(R.id.photo_picker_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The Base64 value is filled in asynchronously after the result arrives.
        waitFor(() -> photo.getBase64() != null);

        // The request must carry exactly the Base64 text the input holds.
        assertEquals(photo.getBase64(), sentValue("PageForm.BoxMain.Photo", "PhotoInput"));
    }

    @Test
    public void pickedDocumentIsSentWithItsOwnNameAndExtension() throws Exception {
        openPage("<item><Inputname>PageForm.BoxMain.Doc</Inputname><Label>Document</Label><Sortorder>1</Sortorder><Type>FileInput</Type></item>", "");
        File document = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(document)) {
            // The file starts with a PDF header; only its name and extension are checked.
            out.write("%PDF-1.4".getBytes());
        }

        findAll(root(), FileInputView.class).get(0).findViewById(R.id.file_pick_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The document is returned as a content URI through the app's file provider authority, not
        // as a file URI.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(activity, "com.dalverix.android.sap.contentproviders.SapFileProvider", document)));

        String value = sentValue("PageForm.BoxMain.Doc", "FileInput");
        // The file description is XML nested inside the Value element, so its tags appear escaped;
        // name and extension must be split from report.pdf.
        assertTrue(value, value.contains("&lt;Filename&gt;report&lt;/Filename&gt;&lt;Fileextension&gt;pdf&lt;/Fileextension&gt;"));
    }

    /** Google Play services, which a GPS input needs, as installed on a device. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesInstalled {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Reports Play services as available. It applies only to tests whose @Config names
            // this shadow and instruments the gms common package.
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.common", shadows = PlayServicesInstalled.class)
    public void gpsInputGivenALocationSendsItAsItsValue() throws Exception {
        openPage("<item><Inputname>PageForm.BoxMain.Place</Inputname><Label>Place</Label><Sortorder>1</Sortorder><Type>GPSInput</Type></item>",
                "<Inputvalues><item><Boxname>PageForm.BoxMain</Boxname><Name>PageForm.BoxMain.Place</Name><Type>GPSInput</Type><Value>48.137, 11.575</Value></item></Inputvalues>");

        // The stored "48.137, 11.575" is sent without the space after the comma.
        assertEquals("48.137,11.575", sentValue("PageForm.BoxMain.Place", "GPSInput"));
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.common", shadows = PlayServicesInstalled.class)
    public void readOnlyGpsInputKeepsItsButtonsDisabledWhileItFetchesTheLocation() throws Exception {
        // With location permission granted the input starts fetching at once, so the fetching
        // state can be checked right after opening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openPage("<item><Inputname>PageForm.BoxMain.Place</Inputname><Label>Place</Label><Sortorder>1</Sortorder><Type>GPSInput</Type></item>", "",
                "<item><Objectname>PageForm.BoxMain.Place</Objectname><Attributename>readonly</Attributename><Value>true</Value></item>");
        GPSInputView gps = findAll(root(), GPSInputView.class).get(0);

        // A read-only GPS input shows the progress indicator, and all four of its buttons stay
        // disabled while fetching.
        assertTrue(gps.findViewById(R.id.map_progressindicator).getVisibility() == View.VISIBLE);
        for (int button : new int[]{R.id.gps_location_button, R.id.gps_center_button, R.id.gps_open_button, R.id.gps_delete_button}) {
            assertFalse(gps.findViewById(button).isEnabled());
        }
    }

    @Test
    public void signatureDrawnInTheDialogLandsInTheSummary() throws Exception {
        // The template holds a single signature placeholder S1, and the signature format is png.
        openPage("<item><Inputname>PageForm.BoxMain.Summary</Inputname><Label>Summary</Label><Sortorder>1</Sortorder><Type>SummaryInput</Type></item>", "",
                "<item><Objectname>PageForm.BoxMain.Summary</Objectname><Attributename>SummaryHTMLBodyTemplate</Attributename>"
                        + "<Value>&lt;div&gt;Signed: &lt;mfs_signature id=\"S1\" description=\"Customer\"/&gt;&lt;/div&gt;</Value></item>"
                        + "<item><Objectname>PageForm.BoxMain.Summary</Objectname><Attributename>SummarySignatureFormat</Attributename><Value>png</Value></item>");
        SummaryInputView summary = findAll(root(), SummaryInputView.class).get(0);

        // Editing opens an AlertDialog containing the signature pad.
        summary.findViewById(R.id.signature_edit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The pad is found by class name suffix among all views in the dialog.
        View pad = findAll(dialog.getWindow().getDecorView(), View.class).stream().filter(v -> v.getClass().getName().endsWith("SignaturePad")).findFirst().get();
        // Gives the pad a 400×200 size so the touches below fall inside it.
        pad.layout(0, 0, 400, 200);
        long now = SystemClock.uptimeMillis();
        // One stroke: down at (20,150), move to (200,40), up at (380,160) over 100 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 150, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 380, 160, 0));
        // Confirming hands the drawn signature to the summary, which fills its content
        // asynchronously.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(summary::isContentSet);
        assertNotNull(summary.getSignatures().get(0).getSignatureImage());
        // The summary HTML must contain an img with class signature and a PNG data URI.
        assertTrue(summary.getValue(), summary.getValue().contains("class=\"signature\" src=\"data:image/png;base64,"));
    }

    @Test
    public void storedHtmlSummaryRestoredOnThePageIsSentWithThePage() throws Exception {
        // The stored value is escaped XML with Type HTML and BinaryData "Inspection passed"; with
        // SummaryFormat html, only the BinaryData text is expected to be sent.
        openPage("<item><Inputname>PageForm.BoxMain.Summary</Inputname><Label>Summary</Label><Sortorder>1</Sortorder><Type>SummaryInput</Type></item>",
                "<Inputvalues><item><Boxname>PageForm.BoxMain</Boxname><Name>PageForm.BoxMain.Summary</Name><Type>SummaryInput</Type>"
                        + "<Value>&lt;Summary&gt;&lt;Type&gt;HTML&lt;/Type&gt;&lt;BinaryData&gt;Inspection passed&lt;/BinaryData&gt;&lt;/Summary&gt;</Value></item></Inputvalues>",
                "<item><Objectname>PageForm.BoxMain.Summary</Objectname><Attributename>SummaryFormat</Attributename><Value>html</Value></item>");
        SummaryInputView summary = findAll(root(), SummaryInputView.class).get(0);
        // The restored content is set asynchronously, so the test waits before sending.
        waitFor(summary::isContentSet);

        assertEquals("Inspection passed", sentValue("PageForm.BoxMain.Summary", "SummaryInput"));
    }

    @Test
    public void buttonRowWithAButtonWiderThanTheRowIsMeasuredAndLaidOutWithTheButtonPlaced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // built as DataServiceInputLayout builds its button rows
        FlowLayout row = new FlowLayout(context, LayoutUtils.getMaxButtonsPerFlowLayoutRow(context), false);
        Button wide = new Button(context);
        wide.setText("Send report");
        // A minimum width of 400 makes the button wider than the 200-pixel row.
        wide.setMinWidth(400);
        wide.setLayoutParams(new FlowLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.input_button_flow_vpadding),
                context.getResources().getDimensionPixelSize(R.dimen.input_button_flow_hspace)));
        row.addView(wide);

        // on a daemon thread with a time limit, as a row that never ends spins without checking for interrupts
        ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        });
        // get with a 10-second limit fails the test with a timeout if measuring and laying out
        // never finish.
        worker.submit(() -> {
            // Exactly 200 wide with unspecified height, so the row picks its own height.
            row.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, 200, row.getMeasuredHeight());
        }).get(10, TimeUnit.SECONDS);

        // The button must get a non-zero size, showing it was placed in the row.
        assertTrue(wide.getWidth() > 0 && wide.getHeight() > 0);
        // The row's height must cover the button's bottom edge.
        assertTrue(row.getMeasuredHeight() >= wide.getBottom());
    }

    private void openPage(String inputs, String inputValues, String... attributes) throws Exception {
        // All attributes are joined into the Attributes block. The Send button is sorted after the
        // input under test, and the page is the only tab, Form.
        backend = new SapTestBackend("<Attributes>" + String.join("", attributes) + "</Attributes>"
                + "<Box><item><Boxname>PageForm.BoxMain</Boxname><Inputs>" + inputs
                + "<item><Inputname>PageForm.BoxMain.Send</Inputname><Label>Send</Label><Sortorder>2</Sortorder><Type>ButtonInput</Type></item></Inputs></item></Box>"
                + "<Tabs><item><Pagename>PageForm</Pagename><Label>Form</Label></item></Tabs><Version>1</Version>");
        // inputValues, which may be empty, goes inside the box item as its stored input values.
        backend.page("PageForm", "<Page><item><Pagename>PageForm</Pagename><Box><item><Name>PageForm.BoxMain</Name>" + inputValues
                + "</item></Box></item></Page>");
        backend.install(startServices());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the menu icons before clicking the first one, the Form tab.
        waitFor(() -> !findAll(root(), IconDisplay.class).isEmpty());
        findAll(root(), IconDisplay.class).get(0).performClick();
        // The Send button appears only once the page's inputs are built.
        waitFor(() -> findAll(root(), Button.class).stream().anyMatch(b -> "Send".contentEquals(b.getText())));
    }

    /** Presses the page's button and returns the value the input has in the request it sends. */
    private String sentValue(String inputName, String type) throws Exception {
        // Counts requests before pressing, so the new request is at index sent.
        int sent = backend.dataRequests.size();
        findAll(root(), Button.class).stream().filter(b -> "Send".contentEquals(b.getText())).findFirst().get().performClick();
        waitFor(() -> backend.dataRequests.size() > sent);
        // The name is quoted because it contains dots, while the type is inserted as a plain word.
        // The value runs to the first '<', which keeps escaped XML values (written with &lt;)
        // intact.
        Matcher value = Pattern.compile("<Name>" + Pattern.quote(inputName) + "</Name><Type>" + type + "</Type><Value>([^<]*)</Value>")
                .matcher(backend.dataRequests.get(sent));
        assertTrue(backend.dataRequests.get(sent), value.find());
        // Returns the value as it appears in the request, still escaped.
        return value.group(1);
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }
}
