/*
 * Describes a single-choice widget over ChoiceOption items, so callers can fill it, read or move
 * the selection by position, and register one selection listener without depending on the concrete
 * view class.
 */
package com.dalverix.android.sap.ui.meta;

import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;

import java.util.List;

public interface ChoiceView {
    public ChoiceOption getSelectedChoice();
    public void setChoices(List<ChoiceOption> choices, ChoiceInput choiceInput);
    public void setSelection(int position);
    public int getCount();
    public ChoiceOption getItemAtPosition(int position);
    public int getSelectedItemPosition();
    public void setChoiceViewOnSelectedListener(ChoiceViewOnSelectedListener choiceViewOnSelectedListener);
    public ChoiceViewOnSelectedListener getChoiceViewOnSelectedListener();
}
