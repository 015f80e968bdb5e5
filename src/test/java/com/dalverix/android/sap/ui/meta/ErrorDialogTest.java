/*
 * Builds a return table with one entry, sets index 0 to type E and index 3 to a message, and shows
 * it in an ErrorDialog on a plain activity. The test then collects every TextView text in the
 * dialog window. The dialog is expected to render the two set properties as "Type: E" and
 * "Message: ..." rows.
 */
package com.dalverix.android.sap.ui.meta;

import static com.dalverix.android.sap.ui.ScreenTestSupport.findAll;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import dorlaria.__lmob__bapiret2;
import dorlaria.__lmob__bapirettab;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A return table's entries are shown as rows of the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {

    @Test
    public void shownDialogListsTheReturnTablesEntries() {
        __lmob__bapiret2 entry = new __lmob__bapiret2();
        // The assertion expects this property as the "Type:" row.
        entry.setProperty(0, "E");
        // The assertion expects this property as the "Message:" row.
        entry.setProperty(3, "Order 4711 is locked");
        Vector<Object> items = new Vector<>();
        items.add(entry);
        __lmob__bapirettab returnTable = new __lmob__bapirettab();
        returnTable.setItems(items);

        ErrorDialog dialog = new ErrorDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setErrorDetails(returnTable);
        dialog.show();

        List<String> texts = new ArrayList<>();
        for (TextView view : findAll(dialog.getWindow().getDecorView(), TextView.class)) {
            texts.add(view.getText().toString());
        }
        // The message list doubles as the failure output.
        assertTrue(texts.toString(), texts.contains("Type: E") && texts.contains("Message: Order 4711 is locked"));
    }
}
