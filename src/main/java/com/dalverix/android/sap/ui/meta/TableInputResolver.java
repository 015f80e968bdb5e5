/*
 * Declares the callbacks a table input view uses to reach past itself: style and colour lookup,
 * the page's other inputs by name, resets and mandatory checks, item lookups, images and table
 * data. It holds no state of its own.
 */
package com.dalverix.android.sap.ui.meta;

import android.view.View;

import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemServiceItem;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.table.CalculatedDataSourceFormula;
import com.dalverix.android.sap.materials.table.DataSource;
import com.dalverix.android.sap.materials.table.Line;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.handler.GetImageHandler;

import java.util.HashMap;
import java.util.List;

/**
 * What a table input needs from the page around it: styles, the other inputs and their values,
 * and the table data.
 */
public interface TableInputResolver {

    /**
     * Styles and colours are looked up by string key; getFontSize takes the SapStyle such a lookup
     * returns.
     */
    SapStyle getStyle(String key);

    int getColor(String key);

    float getFontSize(SapStyle style);

    Input getInput(String inputName);

    View getView(String inputName);

    View getExtendedChoiceView(String inputName);

    /**
     * Raw and formatted values are separate calls: formatInputValue takes a name and a value, for
     * instance one read by getRawInputValue.
     */
    String getRawInputValue(String inputName);

    String formatInputValue(String inputName, String inputValue);

    void setInputValue(View view, String value, Input input);

    void initializeOnTableControlEdit(Input input, View view);

    void setExtendedChoiceEnabled(ChoiceInput input, boolean enabled);

    void resetInputs(List<String> inputNames);

    boolean checkForMandatoryInputList(List<Input> mandatoryInputs);

    ItemServiceItem getItemServiceItem(String itemTable, String key);

    ButtonInput getTableButtonInput(TableInputView tableInputView);

    /**
     * Returns nothing, so any image is delivered through the GetImageHandler passed in.
     */
    void onImageNeeded(String url, GetImageHandler callback);

    /**
     * Takes the table's data as one string plus its TableInput and returns the lines as a List.
     */
    List<Line> resolveTableData(String data, TableInput tableInput);

    double resolveDataSourceFormula(CalculatedDataSourceFormula formula, HashMap<String, DataSource> dataSourceMap);
}
