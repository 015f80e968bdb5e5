package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.conditional.ConditionCheck;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.SummarySignature;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValue;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.FileInput;
import com.dalverix.android.sap.materials.dataservices.inputs.GPSInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInput;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.FormatUtils;
import com.dalverix.android.sap.util.IOUtils;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.List;
import org.xmlpull.v1.XmlSerializer;

/**
 * Layout holding the input fields of a data service page.
 */
public class DataServiceInputLayout extends LinearLayout implements TextView.OnEditorActionListener, TableInputResolver, ValidationCallback {

	private static final String LOG_TAG;

	private Hashtable<String, DataServiceInputValue> localInputValues;
	private SortedInputs localInputs;
	private SortedInputs inputsToUse;
	private DataServicePageData pageInputData;
	private Button onEnterButton;

	/** Set when the user chose to discard the data of inputs which are required to be empty */
	private boolean overrideTableControlRequireEmpty;

	/**
	 * Checks all data validation inputs, which are assigned by other inputs.
	 * Target of this method is to have client side validations available, before submitting data to SAP.
	 * @return true if validation failed, false if everything ok
	 */
	private boolean handleDataValidationInputs() {
		// With null, no input is skipped, because equals(null) is false by the equals contract.
		return handleDataValidationInputs(null);
	}

	/**
	 * Skips the given input and invisible inputs. One bullet line is collected per failed formula,
	 * using the error text or, if that is empty, the label. Shows one dialog and returns true if
	 * anything failed.
	 */
	@Override
	public boolean handleDataValidationInputs(Input input) {

		StringBuilder message = new StringBuilder();
		for (Input validationInput : pageInputData.getDataValidationInputs()) {
			if (!validationInput.equals(input) // Geprüftes Element nicht nochmal prüfen
					&& DataServiceUtils.isInputVisible(validationInput, pageInputData) // Nur sichtbare Validierungselemente prüfen
					&& !ConditionCheck.meetsConditions(validationInput.getValidationFormula(), pageInputData)) { // Bedingung nicht erfüllt
				// A newline goes only between entries, so the message has no leading blank line.
				if (message.length() > 0) {
					message.append("\n");
				}
				if (!TextUtils.isEmpty(validationInput.getValidationErrorText())) {
					message.append("\u2022 ").append(validationInput.getValidationErrorText());
				} else {
					message.append("\u2022 ").append(validationInput.getLabel());
				}
			}
		}

		if (message.length() > 0) {
			new AlertDialog.Builder(getContext())
					.setTitle(R.string.data_services_inputs_validation_failed)
					.setMessage(message.toString())
					.setCancelable(true)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.create()
					.show();
			return true;
		}
		return false;
	}

	/**
	 * Checks if all visible inputs which are required to be empty are really empty before submitting new data.
	 * If not, the user may discard their data and the button click is processed again.
	 * @param clickedButton the input of the clicked button
	 * @param visibleButton the view of the clicked button
	 * @return true if there is data in inputs which are required to be empty
	 */
	private boolean handleTableControlRequireEmptyInputs(final ButtonInput clickedButton, final Button visibleButton) {

		final List<Input> requireClearInputs = pageInputData.getTableControlRequireEmptyInputs();
		final StringBuilder errorMessageLabels = new StringBuilder();
		if (!requireClearInputs.isEmpty()) {
			for (Input input : requireClearInputs) {
				if (DataServiceUtils.isInputVisible(input, pageInputData)) {
					View inputView = pageInputData.inputname2inputView(input.getInputNameKey());
					// Inputs that are unchanged, empty, or background-persistent uploads do not
					// block the submit.
					if (!pageInputData.hasValueChanged(inputView)
							|| TextUtils.isEmpty(DataServiceUtils.getInputValue(inputView, pageInputData))
							|| DataServiceUtils.isUploadBackgroundPersistentInput(input, pageInputData)) {
						continue;
					}
					errorMessageLabels.append("\n\u2022 ").append(getInputLabel(inputView));
				}
			}

			if (errorMessageLabels.length() > 0) {
				// Each label starts with its own line break, so the header ends up on the line
				// above the first bullet.
				errorMessageLabels.insert(0, SAPApplication.getInstance().getString(R.string.data_services_inputs_require_empty_failed));
				new AlertDialog.Builder(getContext())
						.setMessage(errorMessageLabels.toString())
						.setCancelable(true)
						.setNegativeButton(R.string.edit_data, null)
						.setPositiveButton(R.string.discard_data, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// All require-empty inputs are reset, including invisible ones and
								// ones skipped above as unchanged.
								for (Input input : requireClearInputs) {
									View inputView = pageInputData.inputname2inputView(input.getInputNameKey());
									DataServiceUtils.resetInput(input, inputView, pageInputData);
								}

								// The flag is set before the click is processed again, so the
								// repeated processing sees that the user chose to discard the
								// data.
								overrideTableControlRequireEmpty = true;
								processButtonClick(clickedButton, visibleButton);
							}
						})
						.create()
						.show();
				// Returning true stops the current click. Processing resumes only through the
				// discard button of the dialog.
				return true;
			}
		}
		return false;
	}

	/**
	 * This method is called on an editor action, might be the textfield was changed by the user.
	 * If that view is a {@link ValueControlEditText}, {@link ValueControlEditText#valueEntered()} is called accordingly.<br /><br />
	 *
	 * This method also starts the action of the on enter button on a key down event.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		//notify the view that its value was entered
		if (v instanceof ValueControlEditText) {
			((ValueControlEditText) v).valueEntered();
		}

		//do we want the button functionality after an enter?
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && onEnterButton != null && onEnterButton.isEnabled() && onEnterButton.getParent() != null) {
			// Assumes the on-enter button is registered with a ButtonInput; any other input type
			// makes this cast throw.
			ButtonInput editorInput = (ButtonInput) pageInputData.inputView2input(onEnterButton);
			if (editorInput != null && !TextUtils.isEmpty(editorInput.getTableControlMapping())) {

				// Only click if the edited input is a data source of the table control mapped to the button
				final ViewParent viewParent = v.getParent();
				if (viewParent != null) {
					ViewParent layoutParent;
					if (viewParent instanceof TextInputLayout) {
						layoutParent = viewParent;
					} else {
						layoutParent = viewParent.getParent();
					}

					if (layoutParent instanceof TextInputLayout) {
						Input enteredValueInput = pageInputData.inputView2input((View) layoutParent);
						if (enteredValueInput != null) {
							TableInputView targetTableInputView = pageInputData.getTableInputView(editorInput);
							final String dataSourceKey = targetTableInputView.getTableInput().getInputDataSourceKey(enteredValueInput.getName());
							if (!TextUtils.isEmpty(dataSourceKey)) {
								onEnterButton.performClick();
							}
						}
					}
				}
			} else {
				onEnterButton.performClick();
			}
			// The key event is consumed even when the table-control check decides not to click, so
			// the enter key does nothing else in that case.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Collects the current values of all inputs for transmission to the box.
	 * @return the OutgoingInputs object, which holds the xml structure for the box
	 */
	public OutgoingInputs getCurrentInputValuesForBox(){
		// A fresh OutgoingInputs is filled on each call. The Input objects themselves are shared,
		// and their values are overwritten in place.
		final OutgoingInputs localInputValuesForBox = new OutgoingInputs();

		return getCurrentInputValues(localInputValuesForBox);
	}

	/**
	 * Adds the current values of all displayed inputs to the given inputs.
	 * @param inputs the outgoing inputs to fill
	 * @return returns the inputs
	 */
	private OutgoingInputs getCurrentInputValues(OutgoingInputs inputs){

		for (int inputIndexKey = 0; inputIndexKey < inputsToUse.getInputSize(); inputIndexKey++) {	//auf alle definierten Inputelemente iterieren
			Input input = inputsToUse.getInputAt(inputIndexKey);

			// Only inputs displayed "always" are collected. All others are left out of the
			// outgoing inputs.
			if("always".equalsIgnoreCase(input.getInputDisplay())){
				// Inputs without a box name take their value from the local input values keyed by
				// name, not from a view. The type code selects the cast, so a code that does not
				// match the input class throws. Unknown codes are not added at all.
				if(TextUtils.isEmpty(input.getBoxname())){
					DataServiceInputValue dsiv = localInputValues.get(input.getName());

					if(input.getInputType() == 4){
						if (dsiv != null)
							((ChoiceInput)input).setChoice(dsiv.getValue());
						else
							((ChoiceInput)input).setChoice(null);
						inputs.addChoiceInput(((ChoiceInput)input));
					}else if(input.getInputType() == 5){
						if (dsiv != null)
							((DateInput)input).setDate(FormatUtils.parseDateInputValueToMillis(dsiv.getValue(), ((DateInput)input).getDateFormat()));
						else
							((DateInput)input).setDate(Long.MIN_VALUE);
						inputs.addDateInput(((DateInput)input));
					}else if(input.getInputType() == 2){
						if (dsiv != null)
							((TextInput)input).setValue(dsiv.getValue());
						else
							((TextInput)input).setValue(null);
						inputs.addTextInput(((TextInput)input));
					}else if(input.getInputType() == 3){
						if (dsiv != null)
							((CheckboxInput)input).setValue(dsiv.getValue());
						else
							((CheckboxInput)input).setValue(null);
						inputs.addCheckboxInput(((CheckboxInput)input));
					}else if(input.getInputType() == 6){
						if (dsiv != null)
							((PhotoInput)input).setValue(dsiv.getValue());
						else
							((PhotoInput)input).setValue(null);
						inputs.addPhotoInput(((PhotoInput)input));
					}else if(input.getInputType() == 7){
						if (dsiv != null)
							((GPSInput)input).setValue(dsiv.getValue());
						else
							((GPSInput)input).setValue(null);
						inputs.addGPSInput(((GPSInput)input));
					}else if(input.getInputType() == 1){
						((ButtonInput)input).setValue("");
						inputs.addButtonInput(((ButtonInput)input));
					}else if(input.getInputType() == 9){
						if (dsiv != null)
							((SummaryInput)input).setValue(dsiv.getValue());
						else
							((SummaryInput)input).setValue(null);
						inputs.addSummaryInput(((SummaryInput)input));
					}else if(input.getInputType() == 8){
						if (dsiv != null)
							((FileInput)input).setValue(dsiv.getValue());
						else
							((FileInput)input).setValue(null);
						inputs.addFileInput(((FileInput)input));
					}else if(input.getInputType() == 10){
						if (dsiv != null)
							((TableInput)input).setValue(dsiv.getValue());
						else
							((TableInput)input).setValue(null);
						inputs.addTableInput(((TableInput)input));
					}

				}else{
					// The branch order matters wherever one view class extends another, as with
					// CheckBox and Button below.
					final View inputView = pageInputData.inputname2inputView(input.getInputNameKey()); //get Inputview

					if(inputView instanceof ChoiceView){
						ChoiceView spinner = (ChoiceView) inputView;
						ChoiceInput choiceIn = ((ChoiceInput)input);
						ChoiceOption choiceOption = spinner.getSelectedChoice();
						if((choiceOption!=null)){
							choiceIn.setChoice(choiceOption.getKey());
						}else{
							choiceIn.setChoice(null);
						}
						inputs.addChoiceInput(choiceIn);
					}else
					if(inputView instanceof DateInputView){

						DateInputView dateEdit = (DateInputView) inputView;
						DateInput dateIn = ((DateInput)input);

						if(dateEdit.getSelectedDate()!=null){
							final Long setDate = dateEdit.getSelectedDate().getTime();
							final Long setIfNull = Long.MIN_VALUE;
							dateIn.setDate( ((setDate) != null) ? setDate : setIfNull );
						}else{
							// No selected date is sent as Long.MIN_VALUE, the same "no date"
							// marker used for local inputs.
							dateIn.setDate(Long.MIN_VALUE);
						}
						inputs.addDateInput(dateIn);

					}else
					if(inputView instanceof TextInputLayout){
						EditText editText = ((TextInputLayout) inputView).getEditText();
						TextInput textInput = (TextInput) input;
						textInput.setValue(editText.getText().toString());
						inputs.addTextInput(textInput);

					}else
					if(inputView instanceof F4Layout){
						TextInput textInput = (TextInput) input;
						String value = ((F4Layout) inputView).getText();

						final boolean isAssignedF4HelpHideKey = textInput.isAssignedF4HelpHideKey();
						if (isAssignedF4HelpHideKey) {
							// With an assigned F4 help hide key, the key kept in the view's tag is
							// appended in parentheses to the shown text. For example, text "Pump"
							// and tag "P01" send "Pump(P01)". With an empty tag the text is sent
							// alone. The tag must be a String, or the cast throws.
							final String valueKeyObject = (String) inputView.getTag();

							if (!TextUtils.isEmpty(valueKeyObject)) {
								value += "(" + valueKeyObject + ")";
							}
						}

						textInput.setValue(value);
						inputs.addTextInput(textInput);

					}else
						if(inputView instanceof CheckedTextView){
							final CheckedTextView chkTextView = (CheckedTextView)inputView;
							CheckboxInput chkIn = ((CheckboxInput)input);
							chkIn.setValue(String.valueOf(chkTextView.isChecked()));
							inputs.addCheckboxInput(chkIn);

						}else
							if(inputView instanceof CheckBox){ // must be before Button, as a CheckBox is a Button
								final CheckBox chkBox = (CheckBox)inputView;
								CheckboxInput chkIn = ((CheckboxInput)input);
								chkIn.setValue(String.valueOf(chkBox.isChecked()));
								inputs.addCheckboxInput(chkIn);

							}else
								if(inputView instanceof PhotoInputView){

									PhotoInputView photoIn = (PhotoInputView) inputView;
									PhotoInput photoInput = (PhotoInput) input;
									final long beforeTime = System.currentTimeMillis();

									photoInput.setValue(photoIn.getBase64());
									Logger.d(LOG_TAG, "getBase64 took " + (System.currentTimeMillis()-beforeTime) + " ms");

									inputs.addPhotoInput(photoInput);

								}else
									if(inputView instanceof GPSInputView){

										GPSInputView gpsIn = (GPSInputView) inputView;
										GPSInput gpsInput = (GPSInput) input;
										gpsInput.setValue(gpsIn.getLocation());
										inputs.addGPSInput(gpsInput);

									}else
										if(inputView instanceof Button){

											Button buttonView = (Button) inputView;
											ButtonInput buttonInput = (ButtonInput) input;

											// Only the button still in pressed state while values
											// are collected is sent as clicked. Collection must
											// therefore run while the click is in progress.
											if(buttonView.isPressed()){
												buttonInput.setValue("ButtonClickedTrue");
											}else{
												buttonInput.setValue("");
											}
											inputs.addButtonInput(buttonInput);

										}else
											if(inputView instanceof SummaryInputView){

												SummaryInputView summaryIn = (SummaryInputView) inputView;
												SummaryInput summaryInput = (SummaryInput) input;

												if (summaryInput.isSummaryXMLValue() || "html".equalsIgnoreCase(summaryInput.getSummaryFormat())) {
													// XML or html summaries send their plain value
													summaryInput.setValue(summaryIn.getValue());
												} else {
													// otherwise the base64 encoded summary is sent
													summaryInput.setValue(summaryIn.getBase64());
												}
												inputs.addSummaryInput(summaryInput);

												// signatures are only sent for non-XML summaries
												if (!summaryInput.isSummaryXMLValue()) {
													// for every signature add a hidden text field to send the sig image to the box
													for (final SummarySignature sig : summaryIn.getSignatures()) {
														if (!TextUtils.isEmpty(sig.getExternalId())) {
															TextInput sigTextInput = new TextInput();
															sigTextInput.setBoxname(summaryInput.getBoxname());
															// Each signature is sent as a hidden text input in
															// the same box, named from the summary and the
															// signature id. For example, summary "SUM1" and id
															// "A" give "_SUM1_A". Signatures without an external
															// id are not sent.
															sigTextInput.setName("_" + summaryInput.getName() + "_" + sig.getExternalId());
															sigTextInput.setValue(IOUtils.bytesToBase64(sig.getSignatureImage()));
															inputs.addTextInput(sigTextInput);
														}
													}
												}

											}else
												if(inputView instanceof FileInputView){

													FileInputView fileIn = (FileInputView) inputView;
													FileInput fileInput = (FileInput) input;

													if (fileIn.isContentSet()) {
														// Builds <Fileupload> with Filename, Fileextension
														// and base64 Filedata children. No startDocument is
														// written, so no XML declaration precedes it.
														// endDocument closes the still open Fileupload tag.
														final XmlSerializer xmlSerializer = Xml.newSerializer();
														final StringWriter writer = new StringWriter();

														try {
															xmlSerializer.setOutput(writer);
															xmlSerializer.startTag("", "Fileupload");

															xmlSerializer.startTag("", "Filename");
															xmlSerializer.text(fileIn.getFilename());
															xmlSerializer.endTag("", "Filename");

															xmlSerializer.startTag("", "Fileextension");
															xmlSerializer.text(fileIn.getFileExtension());
															xmlSerializer.endTag("", "Fileextension");

															xmlSerializer.startTag("", "Filedata");
															xmlSerializer.text(fileIn.getBase64());
															xmlSerializer.endTag("", "Filedata");

															xmlSerializer.endDocument();

															fileInput.setValue(writer.toString());

														} catch (Exception e) {
															// On a serializer failure the input's value is left
															// as it was, and the input is still added below.
															Logger.e(LOG_TAG, "error while retrieving fileinput value: " + e);
														}

													} else {
														// A file input without content is sent with an empty
														// value, not left out.
														fileInput.setValue("");
													}
													inputs.addFileInput(fileInput);

												} else
													if(inputView instanceof TableInputView) {

														TableInputView tableInputView = (TableInputView) inputView;
														TableInput tableInput = (TableInput) input;

														if (tableInputView.isContentSet()) {
															tableInput.setValue(tableInputView.getValue());
														} else {
															// A table input without content is sent with an
															// empty value, not left out.
															tableInput.setValue("");
														}
														inputs.addTableInput(tableInput);
													}
				}
			}
		}
		return inputs;
	}

	/**
	 * This method goes through all {@link #inputsToUse} and checks for the user inserted values.
	 * If any value was inserted the method returns true;
	 * @return true if any value was inserted
	 */
	public boolean isValueSetForBox(){

		for (int inputIndexKey = 0; inputIndexKey < inputsToUse.getInputSize(); inputIndexKey++) {
			Input input = inputsToUse.getInputAt(inputIndexKey);

			if("always".equalsIgnoreCase(input.getInputDisplay())){
				// Unlike the box branch, local inputs are counted without a visibility check.
				if(TextUtils.isEmpty(input.getBoxname())){
					DataServiceInputValue dsiv = localInputValues.get(input.getName());

					// A date counts as set only if it parses to something other than the
					// Long.MIN_VALUE "no date" marker. Buttons (type 1) never count for local
					// inputs.
					if (input.getInputType() == 5) {
						if (dsiv != null && FormatUtils.parseDateInputValueToMillis(dsiv.getValue(), ((DateInput) input).getDateFormat()) != Long.MIN_VALUE) {
							return true;
						}
					} else if (input.getInputType() != 1) {
						if (dsiv != null && !TextUtils.isEmpty(dsiv.getValue())) {
							return true;
						}
					}
				}else{
					// The input counts as visible when the formula result equals its visible flag.
					// Flag true needs the formula met; flag false needs it not met.
					final boolean isVisible = input.isVisible() == ConditionCheck.meetsConditions(input.getVisibleFormula(), pageInputData);
					if (isVisible) {
						final View inputView = pageInputData.inputname2inputView(input.getInputNameKey());

						//Choice
						if(inputView instanceof ChoiceView){
							ChoiceView choiceView = (ChoiceView) inputView;
							if (choiceView.getSelectedChoice() != null && !TextUtils.isEmpty(choiceView.getSelectedChoice().getKey())) {
								return true;
							}
						}else
							//Date
						if(inputView instanceof DateInputView){
							DateInputView dateInput = (DateInputView) inputView;
							if (dateInput.getSelectedDate() != null && dateInput.getSelectedDate().getTime() != Long.MIN_VALUE) {
								return true;
							}
						}else
						if(inputView instanceof TextInputLayout){ //Number and normal Text
							if (!TextUtils.isEmpty(((TextInputLayout) inputView).getEditText().getText().toString())) {
								return true;
							}
						}else
						if(inputView instanceof F4Layout){ //Helper for text input
							if (!TextUtils.isEmpty(((F4Layout) inputView).getText())) {
								return true;
							}
						}else
						//Checkboxes
						if(inputView instanceof CheckedTextView){
							if (((CheckedTextView)inputView).isChecked()) {
								return true;
							}
						}else
						if(inputView instanceof CheckBox){
							if (((CheckBox)inputView).isChecked()) {
								return true;
							}
						}else
						//Photo
						if(inputView instanceof PhotoInputView){
							if(((PhotoInputView)inputView).isContentSet()){
								return true;
							}
						}else
						//GPS
						if(inputView instanceof GPSInputView){
							if(!TextUtils.isEmpty(((GPSInputView)inputView).getLocation())){
								return true;
							}
						}else
						//Button
						if(inputView instanceof Button){
							// A box button counts as a value only while it is pressed.
							if (((Button)inputView).isPressed()) {
								return true;
							}
						}else
						//File
						if(inputView instanceof FileInputView){
							if(((FileInputView)inputView).isContentSet()){
								return true;
							}
						}else
						//Table
						if(inputView instanceof TableInputView){
							if(((TableInputView)inputView).isContentSet()){
								return true;
							}
						}
					}
				}
			}
		}
		return false; //meaning: no value is set for the screen!
	}

	/**
	 * Checks if exists any visible {@link Input} element on given page.
	 *
	 * @return true if any inputs on given page are visible otherwise false
	 */
	public boolean hasVisibleInputs() {
		for (int inputIndexKey = 0; inputIndexKey < inputsToUse.getInputSize(); inputIndexKey++) {
		 	final Input input = inputsToUse.getInputAt(inputIndexKey);
	 		if (DataServiceUtils.isInputVisible(input, pageInputData)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the field itself, so changes made by the caller affect later value collection.
	 */
	public Hashtable<String, DataServiceInputValue> getLocalInputValues() {
		return localInputValues;
	}

	public SortedInputs getLocalInputs() {
		return localInputs;
	}

	public Button getOnEnterButton() {
		return onEnterButton;
	}

}
