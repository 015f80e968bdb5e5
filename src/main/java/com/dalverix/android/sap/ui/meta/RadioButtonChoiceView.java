/*
 * A choice field that shows each option as a radio button in a group, with an optional label, and
 * keeps the chosen position in selectedIndex. setChoices rebuilds the buttons only when the new
 * option list differs pair by pair from the current one, then checks a default option or else the
 * first. User clicks and setSelection both update selectedIndex and notify the selection listener,
 * and lookups by position read the stored option list.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;

import java.util.ArrayList;
import java.util.List;

public class RadioButtonChoiceView extends RelativeLayout implements ChoiceView {

	private static final String LOG_TAG = "RadioButtonChoiceView";

	private RadioGroup radioGroup;
	private List<RadioButton> radioButtons;
	private List<ChoiceOption> choices;
	private ChoiceViewOnSelectedListener choiceViewOnSelectedListener;
	/**
	 * Position of the checked option; starts at 0 and is changed by setChoices, clicks and
	 * setSelection.
	 */
	private int selectedIndex;
	private TextView labelView;


	public RadioButtonChoiceView(Context context) {
		super(context);
		inflate(context, R.layout.radio_button_choice, this);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		labelView = (TextView) findViewById(R.id.radio_label);
		radioButtons = new ArrayList<RadioButton>();
	}


	public ChoiceOption getSelectedChoice() {
        // Also null when the list is shorter than the index, for example after an empty list.
        if (choices == null || choices.size() <= selectedIndex) {
            return null;
        }
        return choices.get(selectedIndex);
    }

    public int getSelectedItemPosition() {
        return selectedIndex;
    }

    public void setChoices(List<ChoiceOption> choices, ChoiceInput choiceInput) {
        boolean choicesChanged = false;
        // Same-size lists are compared with equals pair by pair; no previous list or a different
        // size counts as a change. An unchanged list keeps the buttons, the checked one and
        // selectedIndex, and choiceInput is not read again.
        if (this.choices != null && this.choices.size() == choices.size()) {
            for (int i = 0; i < choices.size(); i++) {
                if (!choices.get(i).equals(this.choices.get(i))) {
                    // the new choices differ from the previous ones
                    choicesChanged = true;
                    break;
                }
            }
        }
        else {
            choicesChanged = true;
        }

    	if (choicesChanged) {
	        boolean checked = false;
	        this.choices = choices;
	        radioGroup.removeAllViews();
	        radioButtons.clear();
	        for (int i = 0; i < choices.size(); i++) {
	            final ChoiceOption option = choices.get(i);
	            final int buttonIndex = i;

	            final RadioButton radioButton = new AppCompatRadioButton(getContext());
	            // With the hide-default option on, the default option's button is hidden but still
	            // checked below, so no visible button shows as selected until the user picks one.
	            Boolean b = choiceInput != null ? choiceInput.isRadioButtonHideDefault() : false;
	            if (b && option.isDefaultValue()){
					radioButton.setVisibility(GONE);
				}
	            radioButtons.add(radioButton);
	            // New buttons copy the group's enabled state, so a list loaded after
	            // setEnabled(false) stays disabled.
	            radioButton.setEnabled(radioGroup.isEnabled());
	            radioButton.setText(option.getValue());
				radioButton.setContentDescription(option.getValue());

	            radioButton.setOnClickListener(new OnClickListener() {

	                public void onClick(View v) {
	                    // Notifies only when the click leaves this button checked and it differs
	                    // from the stored index, so clicking the current choice again does
	                    // nothing.
	                    if (((RadioButton) v).isChecked() && selectedIndex != buttonIndex) {
	                        selectedIndex = buttonIndex;
	                        if (choiceViewOnSelectedListener != null) {
	                            choiceViewOnSelectedListener.onItemSelected(buttonIndex);
	                        }

	                    }
	                }
	            });
	            radioGroup.addView(radioButton);

	            // If several options are defaults, the last one ends up checked and stored; this
	            // does not notify the listener.
	            if (option.isDefaultValue()) {
	                radioButton.setChecked(true);
	                selectedIndex = i;
	                checked = true;
	            }
	        }

	        // Without a default the first option is selected; an empty list leaves selectedIndex
	        // as it was.
	        if (!checked && !radioButtons.isEmpty()) {
	            radioButtons.get(0).setChecked(true);
	            selectedIndex = 0;
	        }
		}
    }

    public void setSelection(int position) {
        // Unlike a click, this notifies the listener even when the position is already selected;
        // positions past the end are ignored.
        if (radioButtons != null && radioButtons.size() > position) {
            int index = position;

            RadioButton button = radioButtons.get(index);
            selectedIndex = index;
            button.setChecked(true);
            if (choiceViewOnSelectedListener != null) {
            	choiceViewOnSelectedListener.onItemSelected(position);
            }
        }
    }


    public ChoiceViewOnSelectedListener getChoiceViewOnSelectedListener() {
        return choiceViewOnSelectedListener;
    }


    public void setChoiceViewOnSelectedListener(ChoiceViewOnSelectedListener onSelectedListener) {
        this.choiceViewOnSelectedListener = onSelectedListener;
    }


    public int getCount() {
        return choices != null ? choices.size() : 0;
    }


    public ChoiceOption getItemAtPosition(int position) {
        if (choices != null && choices.size() > position) {
            return choices.get(position);
        }
        return null;
    }

    public void setLabel(String label) {
    	labelView.setVisibility(View.VISIBLE);
    	// Size and left padding come from dimension resources in pixels, so COMPLEX_UNIT_PX
    	// applies them unscaled.
    	labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.input_label_text_size));
    	labelView.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
    	labelView.setText(label);
    }

    public TextView getLabelView() {
    	return labelView;
    }

    public void setRadioButtonOrientation(String radioButtonOrientationInput){
		// Any value other than vertical, including null, lays the buttons out in a row.
		if("vertical".equals(radioButtonOrientationInput)) {
			radioGroup.setOrientation(RadioGroup.VERTICAL);
		} else {
			radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		}
	}

    @Override
    public void setEnabled(boolean enabled) {
        radioGroup.setEnabled(enabled);
        for (RadioButton radioButton : radioButtons) {
            radioButton.setEnabled(enabled);
        }
    }
}
