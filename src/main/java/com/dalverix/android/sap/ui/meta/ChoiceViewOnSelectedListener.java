/*
 * Callback a ChoiceView uses to report a selected position or no selection.
 */
package com.dalverix.android.sap.ui.meta;

public interface ChoiceViewOnSelectedListener {

        void onItemSelected(int position);

        void onNothingSelected();
}
