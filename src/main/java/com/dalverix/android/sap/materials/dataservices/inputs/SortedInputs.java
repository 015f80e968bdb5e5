/*
 * Keeps Input objects ordered by DataServiceUtils.compareInputs, with a category name alongside;
 * inputs enter only through addInput.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.android.sap.util.DataServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedInputs {

    private List<Input> inputs = new ArrayList<Input>();
    private Comparator<Input> comparator = new Comparator<Input>() {

        @Override
        public int compare(Input left, Input right) {
            return DataServiceUtils.compareInputs(left, right);
        }

    };
    private String categoryName;

    public int getInputSize() {
        return inputs.size();
    }

    /**
     * The index follows sorted order; one outside 0 to size minus one throws from ArrayList.get.
     */
    public Input getInputAt(int index) {
        return inputs.get(index);
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void addInput(Input input) {

        inputs.add(input);
        // The whole list is re-sorted on every add, and Collections.sort is stable, so inputs
        // ranked equal keep their insertion order.
        Collections.sort(inputs, comparator);

    }

}
