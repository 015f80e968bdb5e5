package com.dalverix.android.sap.util;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValue;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.FileUpload;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.ui.meta.ChoiceView;
import com.dalverix.android.sap.ui.meta.CustomClickSpinner;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.F4Layout;
import com.dalverix.android.sap.ui.meta.FileInputView;
import com.dalverix.android.sap.ui.meta.GPSInputView;
import com.dalverix.android.sap.ui.meta.GridLayoutInputView;
import com.dalverix.android.sap.ui.meta.HtmlView;
import com.dalverix.android.sap.ui.meta.PhotoInputView;
import com.dalverix.android.sap.ui.meta.RadioButtonChoiceView;
import com.dalverix.android.sap.ui.meta.SummaryInputView;
import com.dalverix.android.sap.ui.meta.TableInputView;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Helpers that read, write, reset and mark the input views of data service pages.
 */
public final class DataServiceUtils {

    public static final int DATA_SERVICES_DATA_WS = 0;

    public static final int DATA_SERVICES_CONFIG_WS = 1;

    public static final int DATA_SERVICES_ITEMS_WS = 2;

    /**
     * The leading space is part of the suffix, so stripping it restores the label exactly as it
     * was before the star was added.
     */
    public static final String MANDATORY_STAR_SUFFIX = " *";

    private static final String LOG_TAG = "DataServiceUtils";

    private DataServiceUtils() {
        // private constructor, this class is only for static access
    }


    /**
     * Pushes a raw string value into whichever input view type is given. The value is trimmed
     * first, and null is passed on to each branch untouched.
     */
    public static void setInputvalue(View inputView, String value,
                                     Input input,
                                     DataServicePageData pageData) {

        if (value != null) {
            value = value.trim();
        }
        if (inputView instanceof TextInputLayout) {
            EditText editText = ((TextInputLayout) inputView).getEditText();
            editText.setText(value);
        } else if (inputView instanceof F4Layout) {
            ((F4Layout) inputView).setText(value);
        } else if (inputView instanceof ChoiceView) {
            final ChoiceView spinner = (ChoiceView) inputView;
            final ChoiceInput choiceInput = (ChoiceInput) input;

            if(!TextUtils.isEmpty(value)){
                Logger.d(LOG_TAG, "setInputvalue for " + input.getName() + " with " + value);
            }

            boolean valueFound = false;
            // Database-backed choices hold no full option list; the spinner is rebuilt to hold
            // only the options fetched for this key, or a single "--" placeholder with a null key.
            if (choiceInput.isItemUseDatabase()) {
            	final CustomClickSpinner customClickSpinner = (CustomClickSpinner) inputView;
            	List<ChoiceOption> choiceOptionsList = new ArrayList<ChoiceOption>();
            	if(TextUtils.isEmpty(value)){
            		ChoiceOption choiceOption = new ChoiceOption();
                	choiceOption.setKey(null);
                	choiceOption.setValue("--");
                    choiceOptionsList.add(choiceOption);
                    customClickSpinner.setChoices(choiceOptionsList,choiceInput);
                    customClickSpinner.setSelection(0);
            	}else{
                    choiceOptionsList = getDatabaseChoiceOptionsForKey(choiceInput, value, pageData);
                    customClickSpinner.setChoices(choiceOptionsList, choiceInput);
                    if(choiceOptionsList.size()!=0){
                        customClickSpinner.setSelection(0);
                        ChoiceOption fetchedOption = choiceOptionsList.get(0);
                        String displayValue = fetchedOption.getDisplayFormattedValue(choiceInput.getDisplayFormat(),
                                choiceInput.isShowKeys());
                        // The extended text field shows the formatted option, so it matches what
                        // the spinner now displays.
                        TextInputEditText extendedChoiceTextView = pageData.inputname2ExtendedChoiceText(choiceInput.getInputNameKey());
                        if (extendedChoiceTextView != null) {
                            extendedChoiceTextView.setText(displayValue);
                        }
                        valueFound = true;
                    }else {
                        ChoiceOption choiceOption = new ChoiceOption();
                    	choiceOption.setKey(null);
                    	choiceOption.setValue("--");
                    	choiceOptionsList.add(choiceOption);
                    	customClickSpinner.setChoices(choiceOptionsList,choiceInput);
                    	customClickSpinner.setSelection(0);
					}
            	}
            } else {
            	for (int i = 0; i < spinner.getCount(); i++) {
                    ChoiceOption choiceOption = (ChoiceOption) (spinner.getItemAtPosition(i));
                    // The first option whose key equals the value wins. Options with a null key
                    // are skipped here, so a null or empty value can only match through the next
                    // branch.
                    if (choiceOption.getKey() != null && choiceOption.getKey().equals(value)) {  // NEVER compare by object reference!
                        spinner.setSelection(i);

                        // The extended text is only updated for inputs that allow direct key entry
                        // or barcode entry.
                        if (pageData != null && (choiceInput.isAllowDirectKeyEntry() || choiceInput.isBarcodeField())) {
                            TextInputEditText extendedChoiceTextView = pageData.inputname2ExtendedChoiceText(choiceInput.getInputNameKey());
                            if (extendedChoiceTextView != null) {
                                extendedChoiceTextView.setText(choiceOption.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys()));
                            }
                        }

                        valueFound = true;
                        break;
                    } else if (TextUtils.isEmpty(value) && TextUtils.isEmpty(choiceOption.getKey())) {
                    	// we break when none of the choiceoptions is assigned to the field, handled for empty selection by client
                    	spinner.setSelection(i);
                    	
                    	if (pageData != null && (choiceInput.isAllowDirectKeyEntry()||choiceInput.isBarcodeField())) {
                            TextInputEditText extendedChoiceTextView = pageData.inputname2ExtendedChoiceText(choiceInput.getInputNameKey());
                            if (extendedChoiceTextView != null) {
                                extendedChoiceTextView.setText(choiceOption.getDisplayFormattedValue(choiceInput.getDisplayFormat(),choiceInput.isShowKeys()));
                            }
                        }
                    	
                        valueFound = true;
                        break;
                    }
                }
            }
            // The count reported comes from the input definition, not from the spinner, and is 0
            // when the definition has no choices.
            if(!valueFound){
                int choicesSize = 0;
            	if(choiceInput.getChoices() != null){
                    choicesSize = choiceInput.getChoices().length;
                }
                Logger.w(LOG_TAG, "unable to set new input value " + value + ", " +
                        "key not found in target choice " + input.getName() + " which has " + choicesSize +" choices");
            }
        } else if (inputView instanceof DateInputView) {
            Date dtValue = FormatUtils.parseDateInputValue(value, ((DateInput) input).getDateFormat());

            ((DateInputView) inputView).setSelectedDate(dtValue);
        } else if (inputView instanceof CheckedTextView) {
            ((CheckedTextView) inputView).setChecked("true".equalsIgnoreCase(value));
        } else if (inputView instanceof CheckBox) {
            ((CheckBox) inputView).setChecked("true".equalsIgnoreCase(value));
        } else if (inputView instanceof PhotoInputView) {
            ((PhotoInputView) inputView).setBase64(value);
        } else if (inputView instanceof TableInputView) {
            ((TableInputView) inputView).setValue(value);
        } else if (inputView instanceof FileInputView) {
            // A null value clears the file view. When a non-null value cannot be parsed, the
            // current file is kept and only an error is logged.
            if (value != null) {
                try {
                    FileUpload fileUpload = XmlParserUtil.parseFileUpload(value, true);
                    if (fileUpload != null) {
                        ((FileInputView) inputView).setFileUpload(fileUpload);
                    } else {
                        Logger.e(LOG_TAG, "Failed to parse fileupload");
                    }
                } catch (XmlPullParserException | IOException e) {
                    Logger.e(LOG_TAG, "Failed to parse fileupload", e);
                }
            } else {
                ((FileInputView) inputView).reset();
            }
        } else if (inputView instanceof HtmlView) {
            ((HtmlView) inputView).setValue(value);
        } else if (inputView instanceof SummaryInputView) {
            ((SummaryInputView) inputView).setValue(value);
        } else if (inputView instanceof GridLayoutInputView) {
            // Grid inputs cannot take a value from a single string, so the call only logs.
            Logger.w(LOG_TAG, "unable to set new input value, grid input is not supported");
        } else {
            Logger.w(LOG_TAG, "unable to set new input value, unsupported input view type: " + (inputView != null ? inputView.getClass().getName() : "null"));
        }
    }

    public static void resetInput(Input input, View inputView, DataServicePageData currentPageData) {
        // A stored local value for this input's box wins over clearing: when it is non-null, even
        // an empty string, the reset restores it through setInputvalue instead of blanking the
        // view.
        DataServiceInputValue inputValue = (DataServiceInputValue) currentPageData.boxname2inputlayout(input.getBoxname())
                .getLocalInputValues().get(input.getName());

        if (inputValue != null && inputValue.getValue() != null) {
            setInputvalue(inputView, inputValue.getValue(), input, currentPageData);
        } else {
            if (inputView instanceof ChoiceView) {
                ChoiceView spinner = (ChoiceView) inputView;
                ChoiceInput choiceInput = (ChoiceInput) input;

                // Database-backed choices are reset to the single "--" placeholder rather than to
                // a fetched option list.
                if (choiceInput.isItemUseDatabase()) {
                	ChoiceOption choiceOption;
                    CustomClickSpinner customClickSpinner = (CustomClickSpinner) inputView;
                    ArrayList<ChoiceOption> choiceOptionsList = new ArrayList<ChoiceOption>();
                    choiceOption = new ChoiceOption();
                	choiceOption.setKey(null);
                	choiceOption.setValue("--");
                    choiceOptionsList.add(choiceOption);
                    customClickSpinner.setChoices(choiceOptionsList, choiceInput);
                    customClickSpinner.setSelection(0);
                	
                } else {
                	// A spinner with no entries is left untouched, because setSelection(0) needs
                	// at least one item.
                	if (spinner.getCount() > 0) {
                        spinner.setSelection(0);
                    }
                }

                // The extended text is cleared for both database-backed and regular choices.
                TextInputEditText extendedChoiceTextView = currentPageData.inputname2ExtendedChoiceText(input.getInputNameKey());
                if (extendedChoiceTextView != null) {
                    extendedChoiceTextView.setText("");
                }
            } else if (inputView instanceof DateInputView) {
                ((DateInputView) inputView).reset();
            } else if (inputView instanceof TextInputLayout) {
                // input type 2 is a text input
                if (input.getInputType() == 2 && ((TextInput) input).isInitializeWithUniqueIdentifier()) {
                    ((TextInputLayout) inputView).getEditText().setText(createGUID());
                } else {
                    ((TextInputLayout) inputView).getEditText().setText("");
                }
            } else if (inputView instanceof F4Layout) {
                if (input.getInputType() == 2 && ((TextInput) input).isInitializeWithUniqueIdentifier()) {
                    ((F4Layout) inputView).setText(createGUID());
                } else {
                    ((F4Layout) inputView).setText("");
                }
            } else if (inputView instanceof CheckedTextView) {
                ((CheckedTextView) inputView).setChecked(false);
            } else if (inputView instanceof CheckBox) {
                ((CheckBox) inputView).setChecked(false);
            } else if (inputView instanceof PhotoInputView) {
                ((PhotoInputView) inputView).reset();
            } else if (inputView instanceof FileInputView) {
                ((FileInputView) inputView).reset();
            } else if (inputView instanceof GPSInputView) {
                ((GPSInputView) inputView).reset();
            } else if (inputView instanceof SummaryInputView) {
                ((SummaryInputView) inputView).resetContent();
            } else {
                // View types without a branch here, such as table, HTML or grid views, are left
                // unchanged.
                Logger.w(LOG_TAG, "resetInput called for unexpected input " + input.getName());
            }
        }
    }

    /**
     * Adds or strips the suffix so that repeated calls never stack stars. For example, "Name"
     * becomes "Name *", a second mandatory call leaves it as "Name *", and a non-mandatory call
     * turns it back into "Name".
     */
    public static void setMandatoryStar(View inputView, DataServicePageData pageData, boolean mandatory) {
        TextView labelView = (TextView) pageData.getLabelView(inputView);
        if (labelView != null) {
            // The label is made visible whether the star is added or removed.
            labelView.setVisibility(View.VISIBLE);
            String labelText = labelView.getText().toString();
            if (mandatory && !labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
                labelText += MANDATORY_STAR_SUFFIX;
                labelView.setText(labelText);
            } else if (!mandatory && labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
                labelText = labelText.substring(0, labelText.length() - MANDATORY_STAR_SUFFIX.length());
                labelView.setText(labelText);
            }
        }

        if (inputView instanceof Spinner) {
            Spinner spinner = (Spinner) inputView;
            // A spinner without a prompt gets no star in its prompt.
            String promptText = spinner.getPrompt() != null ? spinner.getPrompt().toString() : null;
            if (mandatory && promptText != null && !promptText.endsWith(MANDATORY_STAR_SUFFIX)) {
                promptText += MANDATORY_STAR_SUFFIX;
                spinner.setPrompt(promptText);
            } else if (!mandatory && promptText != null && promptText.endsWith(MANDATORY_STAR_SUFFIX)) {
                promptText = promptText.substring(0, promptText.length() - MANDATORY_STAR_SUFFIX.length());
                spinner.setPrompt(promptText);
            }
        } else if (inputView instanceof TextInputLayout) {
            TextInputLayout te = (TextInputLayout) inputView;
            CharSequence hintTextCS = te.getHint();
            // An empty hint is left alone, so it never turns into a bare " *".
            if (hintTextCS != null && hintTextCS.length() > 0) {
                String hintText = hintTextCS.toString();
                if (mandatory && !hintText.endsWith(MANDATORY_STAR_SUFFIX)) {
                    hintText += MANDATORY_STAR_SUFFIX;
                    te.setHint(hintText);
                } else if (!mandatory && hintText.endsWith(MANDATORY_STAR_SUFFIX)) {
                    hintText = hintText.substring(0, hintText.length() - MANDATORY_STAR_SUFFIX.length());
                    te.setHint(hintText);
                }
            }
        } else if (inputView instanceof F4Layout) {
            F4Layout te = (F4Layout) inputView;
            CharSequence hintTextCS = te.getF4EditText().getHint();
            if (hintTextCS != null && hintTextCS.length() > 0) {
                String hintText = hintTextCS.toString();
                if (mandatory && !hintText.endsWith(MANDATORY_STAR_SUFFIX)) {
                    hintText += MANDATORY_STAR_SUFFIX;
                    te.getF4EditText().setHint(hintText);
                } else if (!mandatory && hintText.endsWith(MANDATORY_STAR_SUFFIX)) {
                    hintText = hintText.substring(0, hintText.length() - MANDATORY_STAR_SUFFIX.length());
                    te.getF4EditText().setHint(hintText);
                }
            }
        } else if (inputView instanceof PhotoInputView) {
            PhotoInputView photoInputView = (PhotoInputView) inputView;
            // An empty label is treated like a missing one, so no star is added to it.
            String labelText = (photoInputView.getLabel() != null && photoInputView.getLabel().length() > 0) ? photoInputView.getLabel() : null;
            if (mandatory && labelText != null && !labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
                labelText += MANDATORY_STAR_SUFFIX;
                photoInputView.setLabel(labelText);
            } else if (!mandatory && labelText != null && labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
                labelText = labelText.substring(0, labelText.length() - MANDATORY_STAR_SUFFIX.length());
                photoInputView.setLabel(labelText);
            }
        } else if (inputView instanceof GPSInputView) {
            GPSInputView gpsInputView = (GPSInputView) inputView;
            String labelText = (gpsInputView.getLabel() != null && gpsInputView.getLabel().length() > 0) ? gpsInputView.getLabel() : null;
            if (mandatory && labelText != null && !labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
                labelText += MANDATORY_STAR_SUFFIX;
                gpsInputView.setLabel(labelText);
            } else if (!mandatory && labelText != null && labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
                labelText = labelText.substring(0, labelText.length() - MANDATORY_STAR_SUFFIX.length());
                gpsInputView.setLabel(labelText);
            }
        } else if (inputView instanceof FileInputView) {
            FileInputView fileInputView = (FileInputView) inputView;
            String labelText = (fileInputView.getLabel() != null && fileInputView.getLabel().length() > 0) ? fileInputView.getLabel() : null;
            if (mandatory && labelText != null && !labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
                labelText += MANDATORY_STAR_SUFFIX;
                fileInputView.setLabel(labelText);
            } else if (!mandatory && labelText != null && labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
                labelText = labelText.substring(0, labelText.length() - MANDATORY_STAR_SUFFIX.length());
                fileInputView.setLabel(labelText);
            }
        } else if (!(inputView instanceof DateInputView)
                && !(inputView instanceof CheckedTextView)
                && !(inputView instanceof CheckBox)
                && !(inputView instanceof Button)
                && !(inputView instanceof SummaryInputView)
                && !(inputView instanceof TableInputView)
                && !(inputView instanceof GridLayoutInputView)
                && !(inputView instanceof RadioButtonChoiceView)
                && !(inputView instanceof HtmlView)
                ) {

            Logger.w(LOG_TAG, "unable to " + (mandatory ? "set" : "remove") + " mandatory star, unsupported input view type: " +
                    (inputView != null ? inputView.getClass().getName() : "null"));
        }
    }


    /**
     * Orders inputs by ascending sortorder, then by name with String.compareTo. An input with a
     * null name sorts before a named one. If either input is null the result is 0. Example:
     * sortorder 1 against 2 gives -1; equal sortorders with names "b" and "a" give a positive
     * result.
     */
    public static int compareInputs(Input a, Input b){
        if (a != null && b != null){
            if (a.getSortorder() < b.getSortorder()){
                return -1;
            } else if (a.getSortorder() > b.getSortorder()){
                return 1;
            } else {
                if (a.getName() != null && b.getName() != null){
                    return a.getName().compareTo(b.getName());
                } else {
                    if (b.getName() != null){
                        return -1;
                    } else if (a.getName() != null){
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        } else {
            return 0;
        }
    }
    
    /**
     * An input counts as visible only while its view is registered on the page and attached to a
     * parent.
     */
    public static boolean isInputVisible(Input input, DataServicePageData pageData) {
        View inputView = pageData.inputname2inputView(input.getInputNameKey());
        return inputView != null &&
        		inputView.getParent() != null &&
           // for date view, we need to check the whole layout
           (!(inputView instanceof DateInputView) || inputView.getParent().getParent() != null);
    }

    /**
     * Choices count as set only when the selected key is non-empty, so the "--" placeholder with
     * its null key counts as unset. View types not listed here always return false.
     */
    static boolean isInputValueSet(View inputView, DataServicePageData pageData) {
        if (inputView instanceof ChoiceView) {
            ChoiceOption choiceOption = ((ChoiceView) inputView).getSelectedChoice();
            if (choiceOption != null) {
                return !TextUtils.isEmpty(choiceOption.getKey());
            }
        } else if (inputView instanceof DateInputView) {
            Input input = pageData.inputView2input(inputView);
            // input type 5 is a date input
            if (input.getInputType() == 5) {
                DateInput dateInput = (DateInput) input;
                return !TextUtils.isEmpty(FormatUtils.formatDateInputValue(((DateInputView) inputView).getSelectedDate(), dateInput.getDateFormat()));
            }
        } else if (inputView instanceof TextInputLayout) {
            return !TextUtils.isEmpty(((TextInputLayout) inputView).getEditText().getText().toString());
        } else if (inputView instanceof F4Layout) {
            return !TextUtils.isEmpty(((F4Layout) inputView).getText());
        } else if (inputView instanceof CheckedTextView) {
            return ((CheckedTextView) inputView).isChecked();
        } else if (inputView instanceof CheckBox) {
            return ((CheckBox) inputView).isChecked();
        } else if (inputView instanceof PhotoInputView) {
            // Both the programmatic and the user content states count as a value.
            return ("content_set_programmatically".equals(((PhotoInputView) inputView).getContentState()) || "content_set_by_user".equals(((PhotoInputView) inputView).getContentState()));
        } else if (inputView instanceof GPSInputView) {
            return (!TextUtils.isEmpty(((GPSInputView) inputView).getLocation()));
        } else if (inputView instanceof Button) {
            return inputView.isPressed(); // initial is false, when pressed it is true
        } else if (inputView instanceof FileInputView) {
            return (((FileInputView) inputView).isContentSet());
        } else if (inputView instanceof TableInputView) {
            return (((TableInputView) inputView).isContentSet());
        }
        return false;
    }

    /**
     * Returns the value of an input view as a string. Types not handled here, and a choice with no
     * selection, return "".
     */
    public static String getInputValue(View inputView, DataServicePageData pageData) {
        if (inputView instanceof ChoiceView) {
            ChoiceOption choiceOption = ((ChoiceView) inputView).getSelectedChoice();
            if (choiceOption != null) {
                // A selected option with a null key returns null, not "".
                return choiceOption.getKey();
            }
        } else if (inputView instanceof DateInputView) {
            Input input = pageData.inputView2input(inputView);
            // Date views whose input is not type 5 yield "".
            if (input.getInputType() == 5) {
                DateInput dateInput = (DateInput) input;
                return FormatUtils.formatDateInputValue(((DateInputView) inputView).getSelectedDate(), dateInput.getDateFormat());
            }
        } else if (inputView instanceof TextInputLayout) {
            return ((TextInputLayout) inputView).getEditText().getText().toString();
        } else if (inputView instanceof F4Layout) {
            Input input = pageData.inputView2input(inputView);
            // For text inputs that hide the F4 key, a non-empty tag is appended in brackets. For
            // example, text "Berlin" with tag "B1" returns "Berlin(B1)".
            if (input.getInputType() == 2 && ((TextInput) input).isAssignedF4HelpHideKey() && !TextUtils.isEmpty((String) inputView.getTag()))
                return (((F4Layout) inputView).getText() + "(" + (String) inputView.getTag() + ")");
            return ((F4Layout) inputView).getText();
        } else if (inputView instanceof CheckedTextView) {
            return Boolean.toString(((CheckedTextView) inputView).isChecked());
        } else if (inputView instanceof CheckBox) {
            return Boolean.toString(((CheckBox) inputView).isChecked());
        } else if (inputView instanceof PhotoInputView) {
            return ((PhotoInputView) inputView).getBase64();
        } else if (inputView instanceof GPSInputView) {
            String locValue = ((GPSInputView) inputView).getLocation();
            // A missing location is returned as "" so the result is never null.
            return locValue != null ? locValue : "";
        } else if (inputView instanceof Button) {
            // A button's value is its pressed state at the moment of reading, not a lasting flag.
            return inputView.isPressed() ? "ButtonClickedTrue" : "";
        } else if (inputView instanceof FileInputView) {
            if (((FileInputView) inputView).isContentSet()) {
                XmlSerializer xmlSerializer = Xml.newSerializer();
                StringWriter writer = new StringWriter();
                final FileInputView fileInputView = (FileInputView) inputView;
                try {
                    xmlSerializer.setOutput(writer);
                    xmlSerializer.startTag("", "Fileupload");

                    xmlSerializer.startTag("", "Filename");
                    xmlSerializer.text(fileInputView.getFilename());
                    xmlSerializer.endTag("", "Filename");

                    xmlSerializer.startTag("", "Fileextension");
                    xmlSerializer.text(fileInputView.getFileExtension());
                    xmlSerializer.endTag("", "Fileextension");

                    xmlSerializer.startTag("", "Filedata");
                    xmlSerializer.text(fileInputView.getBase64());
                    xmlSerializer.endTag("", "Filedata");

                    // Without startDocument no XML declaration is written. endDocument closes the
                    // still-open Fileupload tag, giving Fileupload > Filename, Fileextension,
                    // Filedata.
                    xmlSerializer.endDocument();
                    return writer.toString();
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "error while retrieving fileinput value: " + e);
                    return "";
                }
            } else {
                return "";
            }
        } else if (inputView instanceof TableInputView) {
            return ((TableInputView) inputView).getValue();
        }
        return "";
    }

}
