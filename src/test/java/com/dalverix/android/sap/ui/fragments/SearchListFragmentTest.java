/*
 * Tests the search list reached from a choice input whose items come from a stored item table.
 * openSearchList builds a backend config from attribute pairs and stores three customers in the
 * CUSTOMERS table. It then opens the Home tab and clicks the choice's extended-search control. The
 * backend is created inside openSearchList rather than in a @Before method, so tearDown depends on
 * each test calling it first. The tests check the filtered results, the key applied on selection,
 * and leaving the list while a limited search runs.
 */
package com.dalverix.android.sap.ui.fragments;

import static com.dalverix.android.sap.ui.ScreenTestSupport.findAll;
import static com.dalverix.android.sap.ui.ScreenTestSupport.startServices;
import static com.dalverix.android.sap.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemField;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemServiceItem;
import com.dalverix.android.sap.materials.items.ItemTable;
import com.dalverix.android.sap.materials.items.ItemTableColumn;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.SapTestBackend;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.meta.CustomClickSpinner;
import com.dalverix.android.sap.ui.meta.IconDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A choice backed by a stored item table is picked from the search list. */
@RunWith(RobolectricTestRunner.class)
public class SearchListFragmentTest {

    /**
     * Set by openSearchList; tearDown assumes it is set.
     */
    private SapTestBackend backend;
    private MainActivity activity;

    @After
    public void tearDown() {
        backend.stop();
    }

    private Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainOnePaneFragmentContainer);
    }

    /**
     * Builds a stored item whose id is the customer number, with string fields KUNNR (number) and
     * NAME1 (name) kept in its field map by name.
     */
    private static ItemServiceItem customer(String number, String name) {
        ItemServiceItem item = new ItemServiceItem();
        item.setItemId(number);
        for (String[] value : new String[][]{{"KUNNR", number}, {"NAME1", name}}) {
            ItemField field = new ItemField();
            field.setFieldName(value[0]);
            field.setType("string");
            field.setValue(value[1]);
            item.getFieldByName().put(value[0], field);
        }
        return item;
    }

    /** Opens the search list of a choice over the stored customers, its attributes followed by the given ones. */
    private SearchListFragment openSearchList(String[]... moreAttributes) throws Exception {
        // The four base attributes make the Customer choice read table CUSTOMERS from the
        // database, with KUNNR as key and NAME1 as text. Extra pairs are appended after them, for
        // example limitsearchresults.
        String attributes = "";
        List<String[]> all = new ArrayList<>(Arrays.asList(new String[][]{{"itemusedatabase", "true"}, {"itemtablename", "CUSTOMERS"},
                {"itemkeyfieldname", "KUNNR"}, {"itemtextfieldname", "NAME1"}}));
        all.addAll(Arrays.asList(moreAttributes));
        for (String[] attribute : all) {
            attributes += "<item><Objectname>PageHome.BoxMain.Customer</Objectname><Attributename>" + attribute[0] + "</Attributename><Value>"
                    + attribute[1] + "</Value></item>";
        }
        backend = new SapTestBackend("<Attributes><item><Objectname></Objectname><Attributename>UserLanguage</Attributename><Value>EN</Value></item>"
                + "<item><Objectname>PageHome.BoxMain</Objectname><Attributename>startopen</Attributename><Value>true</Value></item>" + attributes
                + "</Attributes><Box><item><Boxname>PageHome.BoxMain</Boxname><Inputs><item><Inputname>PageHome.BoxMain.Customer</Inputname>"
                + "<Label>Customer</Label><Sortorder>1</Sortorder><Type>ChoiceInput</Type></item></Inputs></item></Box>"
                + "<Tabs><item><Pagename>PageHome</Pagename><Label>Home</Label></item></Tabs><Version>1</Version>");
        // The page has an empty box; the choice input comes from the config alone.
        backend.page("PageHome", "<Page><item><Pagename>PageHome</Pagename><Box><item><Title>Search</Title><Name>PageHome.BoxMain</Name></item></Box></item></Page>");
        PersistenceService persistence = startServices();
        DataServiceBackend sap = backend.install(persistence);
        ItemTable customers = new ItemTable("CUSTOMERS", "h1", null,
                Arrays.asList(new ItemTableColumn("KUNNR", "string"), new ItemTableColumn("NAME1", "string")), Collections.emptyList());
        // The schema is stored before the items, and both are filed under the backend's internal
        // id, so the choice can find the rows of this backend.
        persistence.updateItemTableSchema(Collections.singletonList(customers), sap.getInternalId());
        persistence.updateItems(Arrays.asList(customer("1001", "Mueller Bau"), customer("1002", "Schmidt Metall"), customer("1003", "Mueller Logistik")),
                customers, sap.getInternalId());

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownFragment() instanceof IconMenuFragment);
        findAll(shownFragment().getView(), IconDisplay.class).get(0).performClick();
        // The extended-search control exists only once the page's inputs are built, so the test
        // waits for it before clicking.
        waitFor(() -> shownFragment() instanceof DataServiceDisplayFragment && shownFragment().getView().findViewById(R.id.choice_extended_search) != null);
        shownFragment().getView().findViewById(R.id.choice_extended_search).performClick();
        waitFor(() -> shownFragment() instanceof SearchListFragment);
        return (SearchListFragment) shownFragment();
    }

    @Test
    public void searchListFiltersTheStoredItemTableAndThePickedItemIsTheChoice() throws Exception {
        SearchListFragment searchList = openSearchList();
        // The target fragment is the page that opened the list; the test later checks it is shown
        // again.
        DataServiceDisplayFragment page = (DataServiceDisplayFragment) searchList.getTargetFragment();
        ((EditText) searchList.getView().findViewById(R.id.inputSearch)).setText("muell");
        searchList.getView().findViewById(R.id.search_button).performClick();
        ListView list = searchList.getView().findViewById(R.id.searchList);
        // The search runs asynchronously. "muell" matches Mueller Bau and Mueller Logistik but not
        // Schmidt Metall, so two results are awaited.
        waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            found.add(list.getAdapter().getItem(i).toString());
        }
        // Each adapter item's toString gives the NAME1 text, in stored order.
        assertEquals("[Mueller Bau, Mueller Logistik]", found.toString());

        // Position 1 is Mueller Logistik, so the choice should take its key 1003 after returning
        // to the page.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> shownFragment() == page);
        assertEquals("1003", findAll(page.getView(), CustomClickSpinner.class).get(0).getSelectedChoice().getKey());
    }

    @Test
    public void searchReachingTheLimitAfterTheUserLeftTheListEndsWithoutANotice() throws Exception {
        // A limit of 2 with two matches for "muell" makes the search reach the limit.
        SearchListFragment searchList = openSearchList(new String[]{"limitsearchresults", "2"});
        ((EditText) searchList.getView().findViewById(R.id.inputSearch)).setText("muell");
        searchList.getView().findViewById(R.id.search_button).performClick();
        // Leaves the list immediately, while the search is still running.
        assertTrue(activity.getSupportFragmentManager().popBackStackImmediate());

        // Once the progress dialog is gone, the page is expected to be shown again, with no notice
        // raised over it.
        waitFor(() -> !searchList.getPresenter().isProgressDialogDisplayed());
        assertTrue(shownFragment() instanceof DataServiceDisplayFragment);
    }
}
