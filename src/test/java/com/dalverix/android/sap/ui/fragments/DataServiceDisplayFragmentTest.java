/*
 * Drives the data-service page screen end to end under Robolectric. Each test registers canned
 * backend answers for page names, then openHomeTab boots MainActivity and clicks the menu icon.
 * The test then checks the resulting fragment's views, the backend's recorded requests or the
 * intents the activity started. setUp installs a backend built from CONFIG before every test, and
 * tearDown stops it. Answers must be registered before openHomeTab, because opening the tab sends
 * the page request. The tests cover boxes, lines and inputs, errors, value help, barcode scanning,
 * part-by-part file download and map actions.
 */
package com.dalverix.android.sap.ui.fragments;

import static com.dalverix.android.sap.ui.ScreenTestSupport.findAll;
import static com.dalverix.android.sap.ui.ScreenTestSupport.startServices;
import static com.dalverix.android.sap.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.ui.SapTestBackend;
import com.dalverix.android.sap.ui.activities.FullscreenFileActivity;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.meta.DataServiceLineView;
import com.dalverix.android.sap.ui.meta.ErrorLabel;
import com.dalverix.android.sap.ui.meta.F4Layout;
import com.dalverix.android.sap.ui.meta.IconDisplay;
import com.dalverix.android.sap.ui.meta.ObjectListBoxLayout;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A tab opened from the menu shows the page the backend answers with. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceDisplayFragmentTest {

    /**
     * CONFIG sets the user language to EN and opens PageHome.BoxMain at start. It marks Matnr as a
     * barcode field and links Plant to the value-help page PageF4Plant. It declares two text
     * inputs sorted Material then Plant, and exactly one tab, Home. The barcode and value-help
     * tests depend on those two per-input attributes.
     */
    private static final String CONFIG = "<Attributes><item><Objectname></Objectname><Attributename>UserLanguage</Attributename><Value>EN</Value></item>"
            + "<item><Objectname>PageHome.BoxMain</Objectname><Attributename>startopen</Attributename><Value>true</Value></item>"
            + "<item><Objectname>PageHome.BoxMain.Matnr</Objectname><Attributename>isbarcodefield</Attributename><Value>true</Value></item>"
            + "<item><Objectname>PageHome.BoxMain.Plant</Objectname><Attributename>assignedf4pagename</Attributename><Value>PageF4Plant</Value></item></Attributes>"
            + "<Box><item><Boxname>PageHome.BoxMain</Boxname><Inputs>"
            + "<item><Inputname>PageHome.BoxMain.Matnr</Inputname><Label>Material</Label><Sortorder>1</Sortorder><Type>TextInput</Type></item>"
            + "<item><Inputname>PageHome.BoxMain.Plant</Inputname><Label>Plant</Label><Sortorder>2</Sortorder><Type>TextInput</Type></item>"
            + "</Inputs></item></Box><Tabs><item><Pagename>PageHome</Pagename><Label>Home</Label></item></Tabs><Version>1</Version>";

    /**
     * HOME_PAGE holds one box titled Orders with two lines; only the first links to another page
     * (PageOrder, id 4711). Only Matnr gets an input value (M-100), so Plant is expected to render
     * empty.
     */
    private static final String HOME_PAGE = "<Page><item><Pagename>PageHome</Pagename><Box><item><Title>Orders</Title><Name>PageHome.BoxMain</Name><Lines>"
            + "<item><Linkpagename>PageOrder</Linkpagename><Linkpageid>4711</Linkpageid><Text>Order 4711|open</Text></item>"
            + "<item><Text>Order 4712|done</Text></item></Lines>"
            + "<Inputvalues><item><Boxname>PageHome.BoxMain</Boxname><Name>PageHome.BoxMain.Matnr</Name><Type>TextInput</Type><Value>M-100</Value></item>"
            + "</Inputvalues></item></Box></item></Page>";

    /**
     * Rebuilt for every test in setUp.
     */
    private SapTestBackend backend;
    /**
     * Assigned only by openHomeTab; shownFragment reads it, so it must not be called earlier.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new SapTestBackend(CONFIG);
        // Installed into the services from startServices before any activity is built, so
        // MainActivity finds this backend when it starts.
        backend.install(startServices());
    }

    @After
    public void tearDown() {
        // Stops the backend set up for this test; the next test builds its own.
        backend.stop();
    }

    private Fragment shownFragment() {
        // Returns whatever sits in the single-pane container, or null before any fragment is
        // attached; the waitFor lambdas poll this.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainOnePaneFragmentContainer);
    }

    private DataServiceDisplayFragment openHomeTab() throws InterruptedException {
        // setup() takes the activity through create, start and resume, but the menu fragment
        // appears later, hence the wait.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownFragment() instanceof IconMenuFragment);
        // CONFIG declares a single tab, so the first menu icon is Home.
        findAll(shownFragment().getView(), IconDisplay.class).get(0).performClick();
        // Waits on both the type and the title "Home", so the fragment returned is the Home page
        // rather than any earlier page fragment.
        waitFor(() -> shownFragment() instanceof DataServiceDisplayFragment && ((DataServiceDisplayFragment) shownFragment()).getPageTitle().equals("Home"));
        return (DataServiceDisplayFragment) shownFragment();
    }

    private static String texts(View root) {
        // Joins the text of every TextView under root, one per line; used both to search for text
        // and as the assertion message.
        StringBuilder text = new StringBuilder();
        for (TextView view : findAll(root, TextView.class)) {
            text.append(view.getText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void openingATabShowsTheBoxesLinesAndInputsOfThePage() throws Exception {
        backend.page("PageHome", HOME_PAGE);

        DataServiceDisplayFragment page = openHomeTab();

        // The first recorded request must ask for PageHome; the request text doubles as the
        // failure message.
        assertTrue(backend.dataRequests.get(0), backend.dataRequests.get(0).contains("<Pagename>PageHome</Pagename>"));
        List<ObjectListBoxLayout> boxes = findAll(page.getView(), ObjectListBoxLayout.class);
        assertEquals(1, boxes.size());
        assertEquals("Orders", boxes.get(0).getTitle());
        List<String> lines = new ArrayList<>();
        for (DataServiceLineView line : findAll(page.getView(), DataServiceLineView.class)) {
            lines.add(line.getDataServiceLine().getText());
        }
        // Line texts come through verbatim, pipe included, in the order the backend sent them.
        assertEquals("[Order 4711|open, Order 4712|done]", lines.toString());
        List<String> values = new ArrayList<>();
        for (EditText input : findAll(page.getView(), EditText.class)) {
            values.add(input.getHint() + "=" + input.getText());
        }
        // Each input shows its label as hint and its value as text. Inputs follow Sortorder, and
        // Plant is empty because HOME_PAGE gives it no value.
        assertEquals("[Material=M-100, Plant=]", values.toString());
    }

    @Test
    public void aDataServiceErrorShowsItsMessage() throws Exception {
        // An error block precedes the normal page XML, so the answer carries both the error
        // details and the page.
        backend.page("PageHome", "<Error>E</Error><ErrorDetail><item><Type>E</Type><Message>Material M-100 is locked</Message></item></ErrorDetail>" + HOME_PAGE);

        DataServiceDisplayFragment page = openHomeTab();

        // Exactly one error label is expected, and its message text must appear somewhere in the
        // page.
        assertEquals(1, findAll(page.getView(), ErrorLabel.class).size());
        assertTrue(texts(page.getView()), texts(page.getView()).contains("Material M-100 is locked"));
    }

    @Test
    public void valueHelpPutsTheChosenItemsKeyIntoItsInput() throws Exception {
        backend.page("PageHome", HOME_PAGE);
        backend.page("PageF4Plant", "<Page><item><Pagename>PageF4Plant</Pagename><Box><item><Title>Plants</Title><Name>PageF4Plant.BoxMain</Name><Lines>"
                + "<item><Linkpageid>B01</Linkpageid><Text>Berlin</Text></item><item><Linkpageid>H01</Linkpageid><Text>Hamburg</Text></item>"
                + "</Lines></item></Box></item></Page>");
        DataServiceDisplayFragment page = openHomeTab();
        F4Layout plant = findAll(page.getView(), F4Layout.class).get(0);

        // Plant has assignedf4pagename in CONFIG, so its value-help button opens PageF4Plant as a
        // separate fragment.
        plant.getF4Button().performClick();
        // Waits for a different fragment that already shows lines, because the list arrives only
        // after the second request is answered.
        waitFor(() -> shownFragment() != page && !findAll(shownFragment().getView(), DataServiceLineView.class).isEmpty());
        // Index 1 is the second request, the one sent for the value-help page.
        assertTrue(backend.dataRequests.get(1), backend.dataRequests.get(1).contains("<Pagename>PageF4Plant</Pagename>"));
        findAll(shownFragment().getView(), DataServiceLineView.class).get(1).performClick();
        // Picking an item returns to the same page fragment instance.
        waitFor(() -> shownFragment() == page);

        assertEquals("H01", plant.getText());
    }

    @Test
    public void aPageWithABarcodeInputAsksForTheHoneywellScannerAndScansWithTheCameraWithoutOne() throws Exception {
        backend.page("PageHome", HOME_PAGE);
        DataServiceDisplayFragment page = openHomeTab();

        // Opening the page with a barcode input logs a request to enable the hardware scanner
        // integration; the logs are scanned for that message.
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            asked |= item.msg.contains("enabling Honeywell integration");
        }
        assertTrue(asked);
        // Integration is expected to stay off here, so the camera scan path is exercised next.
        assertFalse(activity.isHoneywellIntegrationEnabled());

        EditText matnr = findAll(page.getView(), EditText.class).get(0);
        // A touch down one pixel inside the right padding edge, at half height, is expected to hit
        // the field's scan trigger rather than focus the text.
        matnr.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                matnr.getRight() - matnr.getPaddingRight() - 1, matnr.getHeight() / 2, 0));
        // The scan is started for a result, and its action is checked.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scanned code comes back in the SCAN_RESULT extra and must end up as the input's
        // text.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));

        assertEquals("4006381333931", matnr.getText().toString());
    }

    @Test
    public void aTappedFileIsLoadedPartByPartAndOpensInFullScreen() throws Exception {
        // Seed 7 makes the 5000 bytes repeatable. With the maximum response size at 2000, the file
        // is fetched in parts at offsets 0, 2000 and 4000, and the last part holds 1000 bytes
        // because of min(5000, 4000 + 2000).
        byte[] image = new byte[5000];
        new Random(7).nextBytes(image);
        SAPApplication.getInstance().getPersistenceService().setFileDownloadMaxResponseSize(2000);
        backend.page("PageHome", request -> {
            // Reads the part offset from the request. If no "F1;2000;<offset>" appears, as in the
            // first page load, offset is -1 and no FileData is returned; only the file's name,
            // type and size are.
            Matcher part = Pattern.compile("F1;2000;(\\d+)").matcher(request);
            int offset = part.find() ? Integer.parseInt(part.group(1)) : -1;
            return "<Attributes><item><Objectname>F1</Objectname><Attributename>FileName</Attributename><Value>plan.png</Value></item>"
                    + "<item><Objectname>F1</Objectname><Attributename>FileType</Attributename><Value>image/png</Value></item>"
                    + "<item><Objectname>F1</Objectname><Attributename>FileSize</Attributename><Value>5000</Value></item>"
                    + (offset < 0 ? "" : "<item><Objectname>F1</Objectname><Attributename>FileData</Attributename><Value>"
                    + Base64.getEncoder().encodeToString(Arrays.copyOfRange(image, offset, Math.min(5000, offset + 2000))) + "</Value></item>")
                    + "</Attributes>" + HOME_PAGE;
        });
        DataServiceDisplayFragment page = openHomeTab();
        // Discards activities started while opening, so the next started activity is the file
        // viewer.
        shadowOf(activity).clearNextStartedActivities();

        // Clicks the view showing the file name plan.png to start the download.
        findAll(page.getView(), TextView.class).stream().filter(v -> "plan.png".contentEquals(v.getText())).findFirst().get().performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();

        assertEquals(FullscreenFileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(FullscreenFileActivity.FILE_TYPE_IMAGE, opened.getIntExtra(FullscreenFileActivity.EXTRA_FILE_TYPE, 0));
        // The file handed to the viewer must equal the source bytes, which shows the parts were
        // joined in order.
        assertArrayEquals(image, Files.readAllBytes(Paths.get(opened.getStringExtra(FullscreenFileActivity.EXTRA_FILE_PATH))));
        // Four requests: the page load plus three parts.
        assertEquals(4, backend.dataRequests.size());
    }

    @Test
    public void showOnMapSearchesTheLineContactsAddressWithItsCountry() throws Exception {
        backend.page("PageHome", "<Page><item><Pagename>PageHome</Pagename><Box><item><Title>Customers</Title><Name>PageHome.BoxMain</Name><Lines>"
                + "<item><Text>Anna Berg|Hamburg</Text><Actions><item><Title>Show on map</Title><Type>map</Type><Contact><Street>Hafenstrasse 1</Street>"
                + "<PostalCode>20457</PostalCode><City>Hamburg</City><Country>DE</Country></Contact></item></Actions></item></Lines></item></Box></item></Page>");
        DataServiceDisplayFragment page = openHomeTab();
        DataServiceLineView line = findAll(page.getView(), DataServiceLineView.class).get(0);

        // Calls the activity's action handler directly with the line's first action (map) and null
        // as the last argument.
        activity.onActionSelected(page.getBackendId(), line.getDataServiceLine().getActionAt(0), null);

        // The query joins street, postal code, city and country with '+', which also replaces the
        // space in the street.
        assertEquals("geo:0,0?q=Hafenstrasse+1+20457+Hamburg+DE", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
