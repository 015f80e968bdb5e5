/*
 * Starts the app through LicensedStart and opens the second menu icon, the Order page, then opens
 * every box. It picks a plant, adds two positions with the button and sends the order after
 * confirming a dialog. settle is called after each navigation and returns the activity now in
 * front, which root then reads. The result page must contain the plant line and both position
 * lines. tearDown stops the server that LicensedStart set up.
 */
package com.dalverix.android.sap.ui.meta;

import static com.dalverix.android.sap.start.AppStart.settle;
import static com.dalverix.android.sap.ui.ScreenTestSupport.findAll;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalverix.android.sap.start.LicensedStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Order page of the stand-in, after a licensed start: its choices list the item tables, and its button adds table rows. */
@RunWith(RobolectricTestRunner.class)
public class OrderPageTest {

    /**
     * Reassigned by each settle call, because navigation can bring a different activity to the
     * front.
     */
    private Activity activity;

    @After
    public void tearDown() {
        LicensedStart.standIn.stop(0);
    }

    @Test
    public void positionsAddedWithTheButtonAreSentWithThePlantPicked() throws Exception {
        activity = LicensedStart.licensedStart();
        findAll(root(), IconDisplay.class).get(1).performClick();
        activity = settle(activity);
        for (ObjectListBoxLayout box : findAll(root(), ObjectListBoxLayout.class)) {
            // Opens every box before the inputs inside it are looked up.
            box.open();
        }
        Spinner plant = findAll(root(), Spinner.class).get(0);
        // The plant choice is expected to list three entries.
        assertEquals(3, plant.getCount());

        // The result expects this pick to come back as Plant|2000.
        plant.setSelection(1);
        field("Customer").setText("ACME");
        field("Material").setText("M-100");
        field("Quantity").setText("3");
        // Adds the first position with the default unit, expected as PC in the result.
        button("Add position").performClick();
        field("Material").setText("M-200");
        field("Quantity").setText("5");
        // The second choice, set to index 3, gives the second position the unit M in the result.
        findAll(root(), Spinner.class).get(1).setSelection(3);
        button("Add position").performClick();
        button("Send order").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity = settle(activity);

        List<String> lines = new ArrayList<>();
        for (DataServiceLineView line : findAll(root(), DataServiceLineView.class)) {
            lines.add(line.getDataServiceLine().getText());
        }
        // Exactly three of the result lines must match; other lines may also be present.
        assertEquals(lines.toString(), 3, lines.stream().filter(line -> line.equals("Plant|2000")
                || line.equals("Positions 1|M-100 / PC / 3") || line.equals("Positions 2|M-200 / M / 5")).count());
    }

    private EditText field(String hint) {
        // Finds a field by its hint text; fields without a hint are skipped.
        return findAll(root(), EditText.class).stream().filter(field -> field.getHint() != null && hint.contentEquals(field.getHint())).findFirst().get();
    }

    private Button button(String text) {
        // Finds the first button whose text matches exactly.
        return findAll(root(), Button.class).stream().filter(button -> text.contentEquals(button.getText())).findFirst().get();
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }
}
