/*
 * Adapts an AppCompat spinner to ChoiceView: setChoices loads the options into an
 * AccessArrayAdapter that gives each row a content description. Both setSelection overloads pass
 * the position to the spinner first and then tell the ChoiceViewOnSelectedListener, so the
 * listener hears about positions chosen through these calls and about an empty selection through
 * onNothingSelected. A click first goes to an optional CustomClick hook, which can stop the
 * dropdown from opening.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.ui.adapters.AccessArrayAdapter;

import java.util.List;

/**
 * This subclass of {@link AppCompatSpinner} delegates performClick to a {@link CustomClick} class for custom behavior
 */
public class CustomClickSpinner extends AppCompatSpinner implements
        AdapterView.OnItemSelectedListener, ChoiceView {

    /**
     * An optional hook that is checked before the dropdown opens; when it is null the spinner
     * handles clicks in the usual way.
     */
    private CustomClick customClick;
    private ChoiceViewOnSelectedListener choiceViewOnSelectedListener;

    public interface CustomClick {
        boolean onPerformClick();
    }

    public CustomClickSpinner(Context context) {
        super(context);
        // Registers the spinner as its own item listener so onNothingSelected is forwarded.
        this.setOnItemSelectedListener(this);
    }

    public CustomClickSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnItemSelectedListener(this);
    }

    public CustomClickSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnItemSelectedListener(this);
    }

    public void setCustomClick(CustomClick customClick) {
        this.customClick = customClick;
    }

    @Override
    public boolean performClick() {
        // A true result means the hook has handled the click, so the dropdown stays closed and
        // false is returned; a false result, or no hook at all, opens it as usual.
        if (customClick != null && customClick.onPerformClick()) {
            return false;
        } else {
            return super.performClick();
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // The listener is told after the base class has stored the position, and it is told even
        // when the position did not change.
        super.setSelection(position, animate);
        if (choiceViewOnSelectedListener != null) {
            choiceViewOnSelectedListener.onItemSelected(position);
        }
    }

    @Override
    public ChoiceOption getSelectedChoice() {
        // This casts the adapter's selected item, so it yields null when there is no adapter or no
        // valid selection.
        return (ChoiceOption) getSelectedItem();
    }

    @Override
    public void setChoices(List<ChoiceOption> choices, ChoiceInput choiceInput) {
        // The list is copied into an array so that the adapter and the getView override index the
        // same items; later changes to the list do not reach the spinner.
        final Object[] choiceArray = choices.toArray();

        final AccessArrayAdapter<Object> adapter = new AccessArrayAdapter<Object>(this.getContext(), R.layout.array_adapter_view,
                choiceArray){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                try {
                    // Each option's toString becomes the row's content description, so
                    // accessibility services read its label; if this fails, the error is printed
                    // and the row is still returned.
                    view.setContentDescription(choiceArray[position].toString());
                }catch (Exception e){
                    System.out.println("error setting content description on choice spinner");
                }
                return view;
            }
        };
        // The dropdown rows use the platform's simple layout, while the closed spinner uses
        // array_adapter_view.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.setAdapter(adapter);

    }



    @Override
    public void setSelection(int position) {
        // This calls the base two-argument method directly, so the override above does not run as
        // well and the listener is told only once, without animation.
        super.setSelection(position, false);
        if (choiceViewOnSelectedListener != null) {
            choiceViewOnSelectedListener.onItemSelected(position);
        }
    }

    @Override
    public int getCount() {
        // The adapter's count is used when there is one; without an adapter the base class count
        // is returned.
        if (this.getAdapter() != null) {
            return this.getAdapter().getCount();
        } else {
            return super.getCount();
        }
    }

    @Override
    public ChoiceOption getItemAtPosition(int position) {
        return (ChoiceOption) super.getItemAtPosition(position);
    }

    @Override
    public ChoiceViewOnSelectedListener getChoiceViewOnSelectedListener() {
        return this.choiceViewOnSelectedListener;
    }

    @Override
    public void setChoiceViewOnSelectedListener(ChoiceViewOnSelectedListener choiceViewOnSelectedListener) {
        this.choiceViewOnSelectedListener = choiceViewOnSelectedListener;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // The platform calls this when the selection disappears, for example when the adapter
        // becomes empty.
        if (choiceViewOnSelectedListener != null) {
            choiceViewOnSelectedListener.onNothingSelected();
        }
    }

}
