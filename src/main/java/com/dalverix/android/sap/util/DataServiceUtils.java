package com.dalverix.android.sap.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.ws.transport.BasicAuthProxyHttpTransport;
import com.dalverix.android.sap.conditional.ConditionCheck;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ResolvedParentFilterFormula;
import com.dalverix.android.sap.materials.dataservices.DataServiceAction;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceBox;
import com.dalverix.android.sap.materials.dataservices.DataServiceCondition;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceContact;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormula;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValue;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.DataServicePages;
import com.dalverix.android.sap.materials.dataservices.FileUpload;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendAuth;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.FileInput;
import com.dalverix.android.sap.materials.dataservices.inputs.GPSInput;
import com.dalverix.android.sap.materials.dataservices.inputs.GridLayoutInput;
import com.dalverix.android.sap.materials.dataservices.inputs.HtmlViewInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemField;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemServiceItem;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInput;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputBox;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.materials.items.ItemTable;
import com.dalverix.android.sap.materials.items.ItemTableColumn;
import com.dalverix.android.sap.materials.items.ItemTableIndex;
import com.dalverix.android.sap.materials.table.CalculatedDataSourceFormula;
import com.dalverix.android.sap.materials.table.CalculatedDataSourceOperand;
import com.dalverix.android.sap.materials.table.DataLine;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.PersistenceService;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import de.drarivel.sap.ws.callback.BytesLoadedCallback;
import de.drarivel.sap.ws.wrapper.MarshalDay;
import de.drarivel.sap.ws.wrapper.MarshalFloat;
import de.drarivel.sap.ws.wrapper.MarshalTime;
import dorlaria.__M4S__IS_ITEM_TABLE_COLUMN;
import dorlaria.__lmob__stContact;
import dorlaria.__lmob__stInputbase;
import dorlaria.__lmob__stTlAttributes;
import dorlaria.__lmob__stTlInput;
import dorlaria.__lmob__stTlObject;
import dorlaria.__lmob__stTlSelect;
import dorlaria.__lmob__ttInput;
import dorlaria.__m4s__isItemTabFieldNameT;
import dorlaria.__m4s__isItemTabIndexes;
import dorlaria.__m4s__isItemTabIndexesTab;
import dorlaria.__m4s__isItemTableSchema;

/**
 * Helpers that read, write, reset and mark the input views of data service pages.
 *
 * Static helpers that merge configured inputs with data-service results.
 *
 * Holds the merge of data service attributes onto config-defined inputs.
 *
 * Static helpers for data-service pages. They build the SQL selection that filters a dependent
 * choice list by its parent inputs, turn stored input values into display text, and decide whether
 * a template input is hidden for an object.
 *
 * Static helpers that build SQL selections for database-backed choice inputs and attach device and
 * backend values to an outgoing input list.
 */
public final class DataServiceUtils {

    /**
     * Service selector for buildDsTransport that picks the backend's data URL. The three selectors
     * are compared in a switch, so their values must stay distinct.
     */
    public static final int DATA_SERVICES_DATA_WS = 0;

    /**
     * Service selector for buildDsTransport that picks the backend's config URL.
     */
    public static final int DATA_SERVICES_CONFIG_WS = 1;

    /**
     * Service selector for buildDsTransport that picks the backend's item service URL.
     */
    public static final int DATA_SERVICES_ITEMS_WS = 2;

    /**
     * Appended by setMandatoryStar to labels, hints and prompts of mandatory inputs, and stripped
     * again when an input stops being mandatory. The leading space is part of the suffix, so
     * "Name" becomes "Name *" and removal cuts exactly these two characters.
     */
    public static final String MANDATORY_STAR_SUFFIX = " *";

    /**
     * Tag for this class's own log lines. Many methods pass the literal "DataServiceUtils"
     * instead, which produces the same tag.
     */
    private static final String LOG_TAG = "DataServiceUtils";

    private DataServiceUtils() {
        // private constructor, this class is only for static access
    }


    /**
     * Writes a stored string into an input view by dispatching on the view's class; the first
     * matching instanceof branch wins. input must be the Input behind inputView, because it is
     * cast to ChoiceInput or DateInput for those views. Checkboxes are checked only for "true" in
     * any case, so any other value, null included, unchecks them. Values that do not fit the view
     * are logged, not thrown.
     */
    public static void setInputvalue(View inputView, String value,
                                     Input input,
                                     DataServicePageData pageData) {

        // The value is trimmed once here, so every branch below sees it without surrounding
        // whitespace. A null stays null and each view type handles it in its own way.
        if (value != null) {
            value = value.trim();
        }
        if (inputView instanceof TextInputLayout) {
            // The text lives in the layout's inner EditText, which is expected to be attached when
            // this runs.
            EditText editText = ((TextInputLayout) inputView).getEditText();
            editText.setText(value);
        } else if (inputView instanceof F4Layout) {
            ((F4Layout) inputView).setText(value);
        } else if (inputView instanceof ChoiceView) {
            final ChoiceView spinner = (ChoiceView) inputView;
            final ChoiceInput choiceInput = (ChoiceInput) input;

            // Only non-empty values are logged, so resets that pass an empty value stay out of the
            // debug log.
            if(!TextUtils.isEmpty(value)){
                Logger.d(LOG_TAG, "setInputvalue for " + input.getName() + " with " + value);
            }

            // Tracks whether the value reached a real option. It stays false in the placeholder
            // cases, so an empty value on a database choice also ends in the warning at the end of
            // this branch.
            boolean valueFound = false;
            // Database-backed choices do not keep the whole table as options, so the matching row
            // is fetched by key rather than found by scanning the spinner. The view of such a
            // choice is expected to be a CustomClickSpinner.
            if (choiceInput.isItemUseDatabase()) {
            	final CustomClickSpinner customClickSpinner = (CustomClickSpinner) inputView;
            	List<ChoiceOption> choiceOptionsList = new ArrayList<ChoiceOption>();
            	// An empty value shows only a "--" placeholder with a null key. isInputValueSet
            	// reads it as unset, and getInputValue returns its null key.
            	if(TextUtils.isEmpty(value)){
            		ChoiceOption choiceOption = new ChoiceOption();
                	choiceOption.setKey(null);
                	choiceOption.setValue("--");
                    choiceOptionsList.add(choiceOption);
                    customClickSpinner.setChoices(choiceOptionsList,choiceInput);
                    customClickSpinner.setSelection(0);
            	}else{
                    // Looks up rows whose key column equals value, restricted by any parent
                    // filter. As a side effect, the input's in-memory choices are replaced with
                    // the rows found.
                    choiceOptionsList = getDatabaseChoiceOptionsForKey(choiceInput, value, pageData);
                    customClickSpinner.setChoices(choiceOptionsList, choiceInput);
                    // On any hit the first returned row is selected, so if several rows share the
                    // key, the query's first row wins. Its formatted text is also mirrored into
                    // the extended choice text field.
                    if(choiceOptionsList.size()!=0){
                        customClickSpinner.setSelection(0);
                        ChoiceOption fetchedOption = choiceOptionsList.get(0);
                        String displayValue = fetchedOption.getDisplayFormattedValue(choiceInput.getDisplayFormat(),
                                choiceInput.isShowKeys());
                        // The extended text field is looked up by the input's name key. If none is
                        // registered the result is null and nothing is written.
                        TextInputEditText extendedChoiceTextView = pageData.inputname2ExtendedChoiceText(choiceInput.getInputNameKey());
                        if (extendedChoiceTextView != null) {
                            extendedChoiceTextView.setText(displayValue);
                        }
                        valueFound = true;
                    }else {
                        // An unknown key falls back to the same "--" placeholder as an empty
                        // value, so the spinner never keeps options from an earlier lookup.
                        ChoiceOption choiceOption = new ChoiceOption();
                    	choiceOption.setKey(null);
                    	choiceOption.setValue("--");
                    	choiceOptionsList.add(choiceOption);
                    	customClickSpinner.setChoices(choiceOptionsList,choiceInput);
                    	customClickSpinner.setSelection(0);
					}
            	}
            } else {
            	// Non-database choices already hold their options in the spinner, and a linear
            	// scan selects the first option whose key equals value.
            	for (int i = 0; i < spinner.getCount(); i++) {
                    ChoiceOption choiceOption = spinner.getItemAtPosition(i);
                    if (choiceOption.getKey() != null && choiceOption.getKey().equals(value)) {  // NEVER compare by object reference!
                        spinner.setSelection(i);

                        // Choices with direct key entry or barcode scanning show an extra text
                        // field that must mirror the selected option. Without this update that
                        // field would keep showing the previous selection.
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
            // Reached when no option matched, or when a database choice got the placeholder. The
            // choice count in the message comes from the input model, which after a database
            // lookup holds only that lookup's rows.
            if(!valueFound){
                int choicesSize = 0;
            	if(choiceInput.getChoices() != null){
                    choicesSize = choiceInput.getChoices().length;
                }
                Logger.w(LOG_TAG, "unable to set new input value " + value + ", " +
                        "key not found in target choice " + input.getName() + " which has " + choicesSize +" choices");
            }
        } else if (inputView instanceof DateInputView) {
            // The string is parsed with the input's configured date format. That is the same
            // format getInputValue passes to FormatUtils.formatDateInputValue when reading the
            // view back.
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
            // File values are the XML text that getInputValue builds for file views. A null value
            // clears the view, while XML that cannot be parsed is only logged and leaves the view
            // as it was.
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
            // Grid inputs take no value here; the call is logged and ignored.
            Logger.w(LOG_TAG, "unable to set new input value, grid input is not supported");
        } else {
            Logger.w(LOG_TAG, "unable to set new input value, unsupported input view type: " + (inputView != null ? inputView.getClass().getName() : "null"));
        }
    }

    /**
     * Restores an input view to its page-local value if one is stored for the input's box, and
     * otherwise to a type-specific empty state. currentPageData must know the input's box, because
     * boxname2inputlayout is dereferenced directly. A stored entry whose value is null counts as
     * no value.
     */
    public static void resetInput(Input input, View inputView, DataServicePageData currentPageData) {
        DataServiceInputValue inputValue = currentPageData.boxname2inputlayout(input.getBoxname())
                .getLocalInputValues().get(input.getName());

        if (inputValue != null && inputValue.getValue() != null) {
            setInputvalue(inputView, inputValue.getValue(), input, currentPageData);
        } else {
            // Choice views also clear the extended text field afterwards, so a direct-key entry
            // typed earlier does not survive the reset.
            if (inputView instanceof ChoiceView) {
                ChoiceView spinner = (ChoiceView) inputView;
                ChoiceInput choiceInput = (ChoiceInput) input;

                // Database-backed choices are reset to the "--" placeholder, selected, followed by
                // the rows of their item table.
                if (choiceInput.isItemUseDatabase()) {
                	ChoiceOption choiceOption;
                    CustomClickSpinner customClickSpinner = (CustomClickSpinner) inputView;
                    ArrayList<ChoiceOption> choiceOptionsList = new ArrayList<ChoiceOption>();
                    choiceOption = new ChoiceOption();
                	choiceOption.setKey(null);
                	choiceOption.setValue("--");
                    choiceOptionsList.add(choiceOption);
                    // With the default wildcard setting an empty search string adds no search
                    // clause. The list then holds every row the parent filter allows, up to the
                    // input's result limit, behind the placeholder.
                    choiceOptionsList.addAll(getDatabaseChoiceOptions(choiceInput, "", currentPageData));
                    customClickSpinner.setChoices(choiceOptionsList, choiceInput);
                    customClickSpinner.setSelection(0);
                	
                } else {
                	// Position 0 stands for the unselected state. An empty spinner is left as it
                	// is, since there would be nothing to select.
                	if (spinner.getCount() > 0) {
                        spinner.setSelection(0);
                    }
                }

                TextInputEditText extendedChoiceTextView = currentPageData.inputname2ExtendedChoiceText(input.getInputNameKey());
                if (extendedChoiceTextView != null) {
                    extendedChoiceTextView.setText("");
                }
            } else if (inputView instanceof DateInputView) {
                ((DateInputView) inputView).reset();
            } else if (inputView instanceof TextInputLayout) {
                // input type 2 is a text input
                if (input.getInputType() == Input.INPUT_TYPE_TEXT && ((TextInput) input).isInitializeWithUniqueIdentifier()) {
                    ((TextInputLayout) inputView).getEditText().setText(createGUID());
                } else {
                    ((TextInputLayout) inputView).getEditText().setText("");
                }
            } else if (inputView instanceof F4Layout) {
                // F4 fields reset like text fields. A text input flagged to start with a unique
                // identifier gets a fresh 32-character GUID from createGUID on every reset instead
                // of an empty string.
                if (input.getInputType() == Input.INPUT_TYPE_TEXT && ((TextInput) input).isInitializeWithUniqueIdentifier()) {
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
                Logger.w(LOG_TAG, "resetInput called for unexpected input " + input.getName());
            }
        }
    }

    /**
     * Adds or removes MANDATORY_STAR_SUFFIX on each text that shows the input's name: the separate
     * label view, plus the spinner prompt, hint or view label depending on the view class. Each
     * edit checks endsWith first, so repeated calls are idempotent. "Qty" becomes "Qty *" once and
     * stays so, and removal only strips a suffix that is actually there.
     */
    public static void setMandatoryStar(View inputView, DataServicePageData pageData, boolean mandatory) {
        // pageData maps the input view to its label. Whenever a label exists it is made visible,
        // even if its text does not change.
        TextView labelView = (TextView) pageData.getLabelView(inputView);
        if (labelView != null) {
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
            // A spinner without a prompt is left alone; only an existing prompt is decorated.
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
            // Empty hints are skipped so that a field without a hint does not end up showing just
            // " *".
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
            // F4 fields keep their hint on the inner edit text, not on the layout itself.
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
            // An empty label counts as absent, for the same reason as the hint check above.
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

            // The view classes excluded in the condition above have no prompt, hint or own label
            // to decorate here and are skipped silently. Any other class reaching this point is
            // logged, so that a newly added view type gets noticed.
            Logger.w(LOG_TAG, "unable to " + (mandatory ? "set" : "remove") + " mandatory star, unsupported input view type: " +
                    (inputView != null ? inputView.getClass().getName() : "null"));
        }
    }


    /**
     * Orders inputs by sort order and then by name. For equal sort orders an input without a name
     * sorts before a named one. Example: sort orders 10 and 20 give -1; both 10 with names "b" and
     * "a" give String.compareTo's positive result. If either argument is null the pair compares as
     * equal.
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
     * An input counts as visible when its view exists and is attached to a parent. This reflects
     * membership in the layout, not View.getVisibility().
     */
    public static boolean isInputVisible(Input input, DataServicePageData pageData) {
        View inputView = pageData.inputname2inputView(input.getInputNameKey());
        return inputView != null &&
        		inputView.getParent() != null &&
           // for date view, we need to check the whole layout
           (!(inputView instanceof DateInputView) || inputView.getParent().getParent() != null);
    }

    /**
     * Tells whether a view holds a value, using a dispatch like getInputValue's but answering with
     * a boolean. Choices count as set only with a non-empty key, so the "--" placeholder and
     * empty-key options read as unset; checkboxes count only when checked. CheckBox is a Button
     * subclass on Android, so its branch must stay ahead of the Button branch or checkboxes would
     * be judged by isPressed.
     */
    static boolean isInputValueSet(View inputView, DataServicePageData pageData) {
        if (inputView instanceof ChoiceView) {
            ChoiceOption choiceOption = ((ChoiceView) inputView).getSelectedChoice();
            if (choiceOption != null) {
                return !TextUtils.isEmpty(choiceOption.getKey());
            }
        } else if (inputView instanceof DateInputView) {
            // The view alone does not carry the date format, so the Input is looked up through
            // pageData. A DateInputView whose input is not a date input falls through to false.
            Input input = pageData.inputView2input(inputView);
            // input type 5 is a date input
            if (input.getInputType() == Input.INPUT_TYPE_DATE) {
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
            // Only the two content states meaning an image was placed, either programmatically or
            // by the user, count as set. Any other state reads as unset.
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
     * Reads an input view's current value as a string. Choices yield the selected key; checkboxes
     * "true" or "false"; buttons "ButtonClickedTrue" or "". An unselected choice and any unknown
     * view class end at the final return with "", whereas the "--" placeholder returns its null
     * key.
     */
    public static String getInputValue(View inputView, DataServicePageData pageData) {
        if (inputView instanceof ChoiceView) {
            ChoiceOption choiceOption = ((ChoiceView) inputView).getSelectedChoice();
            if (choiceOption != null) {
                return choiceOption.getKey();
            }
        } else if (inputView instanceof DateInputView) {
            Input input = pageData.inputView2input(inputView);
            if (input.getInputType() == Input.INPUT_TYPE_DATE) {
                DateInput dateInput = (DateInput) input;
                return FormatUtils.formatDateInputValue(((DateInputView) inputView).getSelectedDate(), dateInput.getDateFormat());
            }
        } else if (inputView instanceof TextInputLayout) {
            return ((TextInputLayout) inputView).getEditText().getText().toString();
        } else if (inputView instanceof F4Layout) {
            Input input = pageData.inputView2input(inputView);
            // An F4 field with a hidden key keeps the key in the view tag, and the value is the
            // visible text followed by the key in parentheses. For example, text "Main Store" with
            // tag "0001" gives "Main Store(0001)". Without a tag, or for non-text inputs, only the
            // text is returned.
            if (input.getInputType() == Input.INPUT_TYPE_TEXT && ((TextInput) input).isAssignedF4HelpHideKey() && !TextUtils.isEmpty((String) inputView.getTag()))
                return (((F4Layout) inputView).getText() + "(" + (String) inputView.getTag() + ")");
            return ((F4Layout) inputView).getText();
        } else if (inputView instanceof CheckedTextView) {
            // The "true"/"false" text produced here is what setInputvalue compares
            // case-insensitively when restoring a checkbox.
            return Boolean.toString(((CheckedTextView) inputView).isChecked());
        } else if (inputView instanceof CheckBox) {
            return Boolean.toString(((CheckBox) inputView).isChecked());
        } else if (inputView instanceof PhotoInputView) {
            return ((PhotoInputView) inputView).getBase64();
        } else if (inputView instanceof GPSInputView) {
            String locValue = ((GPSInputView) inputView).getLocation();
            // A missing location is returned as an empty string rather than null.
            return locValue != null ? locValue : "";
        } else if (inputView instanceof Button) {
            return inputView.isPressed() ? "ButtonClickedTrue" : "";
        } else if (inputView instanceof FileInputView) {
            // Serializes the file as small XML without a declaration: <Fileupload> wrapping
            // <Filename>, <Fileextension> and <Filedata>, which holds the Base64 content.
            // endDocument closes the still-open Fileupload tag. Any serializer failure is logged
            // and gives "", the same result as an empty file view.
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

    /**
     * Creates a <code>SortedInputs</code> List based on a List of <code>Inputs</code>
     * and a List of <code>DataServiceInputValues</code> (result of a dataService-call)
     *
     * @param boxName            The Name of the Inputbox this <code>Inputs</code> belongs to (not used here).
     * @param boxConfigInputs    The list of <code>Inputs</code> from local configuration,
     *                           will be used as base for the new List. May be null.
     * @param serviceInputs      <code>DataServiceInputValues</code> from response,
     *                           are merged with local <code>Inputs</code>. May be null, is not modified.
     * @param dataServiceConfig  The configured <code>dataServiceConfig</code> object
     *                           from which the <code>dataServiceInputValues</code> were provided
     * @param persistenceService Used to look up saved copy-input choices
     * @return A new List of <code>SortedInputs</code> containing all configuredInputs
     * with serviceInputs as values as well as <code>Inputs</code>
     * created from serviceInputs with no corresponding
     * configuredInput. Could be empty but not null.
     */
    public static SortedInputs buildInputListFromConfigAndData(final String boxName,
            final SortedInputs boxConfigInputs,
            final Hashtable<String, DataServiceInputValue> serviceInputs,
            final DataServiceConfig dataServiceConfig,
            final PersistenceService persistenceService) {
        SortedInputs resultSortedInputs = new SortedInputs();
        // Working copy of the service values. Entries are removed as configured inputs claim them,
        // so whatever remains afterwards has no configured counterpart.
        Hashtable<String, DataServiceInputValue> remainingServiceInputs = new Hashtable<>();
        // copy-input -> "boxname:inputname" of the input whose choices are copied
        Hashtable<Input, String> copyChoicesList = new Hashtable<>();
        if (serviceInputs != null) {
            Enumeration<String> serviceKeys = serviceInputs.keys();
            while (serviceKeys.hasMoreElements()) {
                String key = serviceKeys.nextElement();
                remainingServiceInputs.put(key, serviceInputs.get(key));
            }
        }
        DataServiceInputValue value;
        if (boxConfigInputs != null) {
            // Configured inputs are processed in the config's order, and each appears in the
            // result exactly once, merged or not.
            for (int i = 0; i < boxConfigInputs.getInputSize(); i++) {
                final Input configuredInput = boxConfigInputs.getInputAt(i);
                value = remainingServiceInputs.get(configuredInput.getName());
                // Removing the key marks this service value as consumed, so the loop over
                // leftovers below will not add it a second time.
                if (value != null) {
                    remainingServiceInputs.remove(configuredInput.getName());
                    // A service entry with no Input and no plain or multi attributes carries only
                    // a value. The configured Input object is then reused as it is instead of
                    // building a merged one.
                    if (value.getInput() != null || value.getAttributes().size() != 0
                            || value.getMultiAttributes().size() != 0) {
                        resultSortedInputs.addInput(
                                buildLocalInputWithDataServiceData(configuredInput, value, copyChoicesList));
                    } else {
                        resultSortedInputs.addInput(configuredInput);
                    }
                } else {
                    resultSortedInputs.addInput(
                            configuredInput);  //can be ChoiceInput NO COPY_CHOICES as there is no DataService fo this Input
                }
            }
        }

        // Service values without a configured input are added next. Hashtable enumeration order is
        // unspecified, so they arrive in no particular order.
        Enumeration serviceElements = remainingServiceInputs.elements();

        while (serviceElements.hasMoreElements()) {
            value = (DataServiceInputValue) serviceElements.nextElement();
            // A service value that brings its own Input definition serves as its own template in
            // the merge.
            if (value.getInput() != null) {
                resultSortedInputs.addInput(
                        buildLocalInputWithDataServiceData(null, value, copyChoicesList));
            } else {
                // Entries with neither an Input nor a value are dropped entirely.
                if (value.getValue() != null) {
                    // hidden input that only carries the value
                    TextInput textInput = new TextInput();
                    // Only the name is kept, with an empty box name; the value itself is not
                    // copied onto this TextInput here.
                    textInput.setVisible(false);
                    textInput.setName(value.getName());
                    textInput.setBoxname("");
                    resultSortedInputs.addInput(textInput);
                }
            }
        }

        // Second pass: choices are copied only once all inputs exist, because the source of a copy
        // may be another input built in this same call. Each entry maps a destination choice input
        // to "box:input", split at the first colon, so "Box1:Country" searches box "Box1" for
        // input "Country".
        if (copyChoicesList.size() > 0) {
            Enumeration nodes = copyChoicesList.keys();
            while (nodes.hasMoreElements()) {
                Input node = (Input) nodes.nextElement();
                String caConfig = copyChoicesList.get(node);
                int iDelimiter = caConfig.indexOf(":");
                if (iDelimiter != -1) {
                    String boxnameToSearch = caConfig.substring(0, iDelimiter);
                    String inputnameToSearch = caConfig.substring(iDelimiter + 1);
                    // Set as soon as a source is found; each later lookup tier runs only while it
                    // is still false.
                    boolean bCaDone = false;
                    // first look in the inputs built above
                    for (int x = 0; x < resultSortedInputs.getInputSize(); x++) {
                        Input searchInput = resultSortedInputs.getInputAt(x);
                        // This tier matches by input name alone, not by the box name from the
                        // config string, so the first input in the result with that name is used.
                        if (inputnameToSearch.equals(searchInput.getName())) {
                            if (searchInput.getInputType() == Input.INPUT_TYPE_CHOICE) {
                                Object[] sourceChoices = ((ChoiceInput) searchInput).getChoices();
                                // A found source ends the search even if it has no choices. In
                                // that case the destination's own choices are left untouched.
                                if (sourceChoices != null) {
                                    // The destination's existing options are replaced, not merged,
                                    // so it ends up with exactly the source's options in the
                                    // source's order.
                                    if (node.getInputType() == Input.INPUT_TYPE_CHOICE) {
                                        ((ChoiceInput) node).removeChoices();
                                        for (int y = 0; y < sourceChoices.length; y++) {
                                            ((ChoiceInput) node).addChoice((ChoiceOption) sourceChoices[y]);
                                        }
                                    } else {
                                        Logger.e("DataServiceUtils",
                                                "copy-input is not a ChoiceInput: " + node.getName());
                                    }
                                }
                                bCaDone = true;
                                break;
                            } else {
                                // A same-named input of another type does not end the search; the
                                // loop goes on with later inputs.
                                Logger.e("DataServiceUtils",
                                        "source-input is not a ChoiceInput: " + searchInput.getName());
                            }
                        }
                    }
                    // then in the cached box configuration
                    if (!bCaDone) {
                        // Falls back to the cached configuration of the named box. Unlike the tier
                        // above, a source without choices does not count as found here, so the
                        // persisted choices are still tried.
                        SortedInputBox searchBox = CacheUtils.getBoxesConfigFromCache(
                                dataServiceConfig, boxnameToSearch);
                        if (searchBox != null) {
                            SortedInputs sortedInputs = searchBox.getInputs();
                            for (int x = 0; x < sortedInputs.getInputSize(); x++) {
                                Input searchInput = sortedInputs.getInputAt(x);
                                if (inputnameToSearch.equals(searchInput.getName())) {
                                    if (searchInput.getInputType() == Input.INPUT_TYPE_CHOICE) {
                                        Object[] sourceChoices = ((ChoiceInput) searchInput).getChoices();
                                        if (sourceChoices != null && sourceChoices.length > 0) {
                                            if (node.getInputType() == Input.INPUT_TYPE_CHOICE) {
                                                ((ChoiceInput) node).removeChoices();
                                                for (int y = 0; y < sourceChoices.length; y++) {
                                                    ((ChoiceInput) node).addChoice(
                                                            (ChoiceOption) sourceChoices[y]);
                                                }
                                                bCaDone = true;
                                            } else {
                                                Logger.e("DataServiceUtils",
                                                        "copy-input is not a ChoiceInput: "
                                                                + node.getName());
                                            }
                                        }
                                        // The loop stops at the first same-named choice input
                                        // whether or not its choices were copied.
                                        break;
                                    } else {
                                        Logger.e("DataServiceUtils",
                                                "source-input is not a ChoiceInput: " + searchInput.getName());
                                    }
                                }
                            }
                        }
                    }
                    // finally fall back to persisted choices
                    if (!bCaDone) {
                        // Last tier: choices saved earlier for this box and input. They are
                        // appended to whatever choices the destination already has.
                        List<ChoiceOption> savedChoices = persistenceService
                                .getCopyInputChoices(boxnameToSearch, inputnameToSearch);
                        if (!savedChoices.isEmpty()) {
                            ChoiceInput destinationInput = (ChoiceInput) node;

                            for (final ChoiceOption choice : savedChoices) {
                                destinationInput.addChoice(choice);
                            }
                        }

                    }
                }
            }
        }
        return resultSortedInputs;
    }

    /**
     * Builds the Input for one box entry by layering data-service attributes over a template: each
     * known attribute present in dsInputValue replaces the template's value, and otherwise the
     * template value is kept. If the service sent its own Input, that object is modified and
     * returned, and it is also the template when configInput is null. Otherwise a copy from
     * configInput.retrieveCopy() is modified. configInput may be null only when the service value
     * carries an Input.
     */
    private static Input buildLocalInputWithDataServiceData(Input configInput, DataServiceInputValue dsInputValue,
            Hashtable<Input, String> copyInputsFromOtherInput) {
        Input localInput;

        if (dsInputValue.getInput() != null) {
            localInput = dsInputValue.getInput();

            // without a config input the data service input serves as its own template
            if (configInput == null) {
                configInput = localInput;
            }
        } else {
            localInput = configInput.retrieveCopy();
        }

        // Attribute, multi-attribute and condition names are stored lowercased by
        // addAttributesToInputValue. That is why every lookup below uses lowercase keys.
        Hashtable<String, String> attributes = dsInputValue.getAttributes();
        Hashtable<String, List<String>> multiAttributes = dsInputValue.getMultiAttributes();

        Hashtable<String, List<DataServiceCondition>> conditions = dsInputValue.getConditions();

        // every attribute sent by the data service overrides the value of the config input
        String inputDisplay = attributes.get("inputdisplay");
        localInput.setInputDisplay(inputDisplay == null ? configInput.getInputDisplay() : inputDisplay);

        String style = attributes.get("style");
        localInput.setStyle(style == null ? configInput.getStyle() : style);

        String styleMandatory = attributes.get("stylemandatory");
        localInput.setStyleMandatory(
                styleMandatory == null ? configInput.getStyleMandatory() : styleMandatory);
        String styleReadOnly = attributes.get("stylereadonly");
        localInput.setStyleReadOnly(
                styleReadOnly == null ? configInput.getStyleReadOnly() : styleReadOnly);

        String maxLength = attributes.get("maxlength");
        // -1 marks "not supplied". It stays when the attribute is absent or does not parse as an
        // integer, and then the template value is used. An explicit "-1" from the service
        // therefore also falls back to the template. The same pattern repeats for every numeric
        // attribute below.
        int maxLengthInt = -1;
        if (maxLength != null) {
            try {
                maxLengthInt = Integer.parseInt(maxLength.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading MaxLength " + maxLength + " for " + localInput.getName(), nfex);
            }
        }
        localInput.setMaxLength(maxLengthInt == -1 ? configInput.getMaxLength() : maxLengthInt);

        String size = attributes.get("size");
        int sizeInt = -1;
        if (size != null) {
            try {
                sizeInt = Integer.parseInt(size.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading Size " + size + " for " + localInput.getName(), nfex);
            }
        }
        localInput.setSize(sizeInt == -1 ? configInput.getSize() : sizeInt);

        String reloadOnChange = attributes.get("reloadonchange");
        // Most boolean attributes here are true only for the text "true" after lowercasing and
        // trimming. So " TRUE " counts as true, while "yes" or "1" count as false.
        localInput.setReloadOnChange(reloadOnChange == null
                ? configInput.isReloadOnChange()
                : "true".equals(reloadOnChange.toLowerCase().trim()));

        String valueConnectedTo = attributes.get("valueconnectedto");
        // An empty string is treated like an absent attribute here, so the service cannot clear a
        // configured connection by sending an empty value.
        localInput.setValueConnectedTo(
                TextUtils.isEmpty(valueConnectedTo) ? configInput.getValueConnectedTo() : valueConnectedTo);

        String marginTop = attributes.get("margintop");
        int marginTopInt = -1;
        if (marginTop != null) {
            try {
                marginTopInt = Integer.parseInt(marginTop.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading MarginTop " + marginTop + " for " + localInput.getName(), nfex);
            }
        }
        localInput.setMarginTop(marginTopInt == -1 ? configInput.getMarginTop() : marginTopInt);

        String marginBottom = attributes.get("marginbottom");
        int marginBottomInt = -1;
        if (marginBottom != null) {
            try {
                marginBottomInt = Integer.parseInt(marginBottom.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading MarginBottom " + marginBottom + " for " + localInput.getName(), nfex);
            }
        }
        localInput.setMarginBottom(marginBottomInt == -1 ? configInput.getMarginBottom() : marginBottomInt);

        String visible = attributes.get("visible");
        // Visibility is parsed the other way round: any value except "false" makes the input
        // visible, so "no" or an empty string still shows it.
        localInput.setVisible(visible == null
                ? configInput.isVisible()
                : !"false".equals(visible.toLowerCase().trim()));

        String newLine = attributes.get("newline");
        // Compared case-insensitively after trimming, which gives the same outcome as the
        // lowercase comparisons.
        localInput.setNewLine(newLine == null
                ? configInput.isNewLine()
                : "true".equalsIgnoreCase(newLine.trim()));

        String readOnly = attributes.get("readonly");
        localInput.setReadOnly(readOnly == null
                ? configInput.isReadOnly()
                : "true".equals(readOnly.toLowerCase().trim()));
        String numericOnly = attributes.get("numericonly");
        localInput.setNumericOnly(numericOnly == null
                ? configInput.isNumericOnly()
                : "true".equals(numericOnly.toLowerCase().trim()));

        String mandatory = attributes.get("mandatory");
        localInput.setMandatory(mandatory == null
                ? configInput.isMandatory()
                : "true".equals(mandatory.toLowerCase().trim()));

        String passwordChar = attributes.get("passwordchar");
        localInput.setPasswordChar(passwordChar == null
                ? configInput.isPasswordChar()
                : "true".equals(passwordChar.toLowerCase().trim()));

        String assignedF4PageName = attributes.get("assignedf4pagename");
        localInput.setAssignedF4PageName(
                assignedF4PageName == null ? configInput.getAssignedF4PageName() : assignedF4PageName);

        String assignedF4PageId = attributes.get("assignedf4pageid");
        localInput.setAssignedF4PageId(
                assignedF4PageId == null ? configInput.getAssignedF4PageId() : assignedF4PageId);

        String assignedF4GeneratePageId = attributes.get("assignedf4generatepageid");
        // Like visible, this defaults to true: only "false" turns it off. The next attribute
        // follows the same rule.
        localInput.setAssignedF4GeneratePageId(assignedF4GeneratePageId == null
                ? configInput.isAssignedF4GeneratePageId()
                : !"false".equals(assignedF4GeneratePageId.toLowerCase().trim()));

        String assignedF4SendInputs = attributes.get("assignedf4sendinputs");
        localInput.setAssignedF4SendInputs(assignedF4SendInputs == null
                ? configInput.isAssignedF4SendInputs()
                : !"false".equals(assignedF4SendInputs.toLowerCase().trim()));

        String assignedF4IconURL = attributes.get("assignedf4iconurl");
        localInput.setAssignedF4IconURL(
                assignedF4IconURL == null ? configInput.getAssignedF4IconURL() : assignedF4IconURL);

        String validationErrorText = attributes.get("validationerrortext");
        localInput.setValidationErrorText(validationErrorText == null
                ? configInput.getValidationErrorText()
                : validationErrorText);

        String resetValueOnInvisible = attributes.get("resetvalueoninvisible");
        localInput.setResetValueOnInvisible(resetValueOnInvisible == null
                ? configInput.isResetValueOnInvisible()
                : "true".equals(resetValueOnInvisible.toLowerCase().trim()));

        String initializeOnTableControlEdit = attributes.get("initializeontablecontroledit");
        localInput.setInitializeOnTableControlEdit(initializeOnTableControlEdit == null
                ? configInput.isInitializeOnTableControlEdit()
                : "true".equals(initializeOnTableControlEdit.toLowerCase().trim()));

        String gridLayoutColumn = attributes.get("gridlayoutcolumn");
        int gridLayoutColumnInt = -1;
        if (gridLayoutColumn != null) {
            try {
                gridLayoutColumnInt = Integer.parseInt(gridLayoutColumn.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading gridLayoutColumn " + gridLayoutColumn + " for " +
                        localInput.getName(), nfex);
            }
        }
        localInput.setGridLayoutColumn(
                gridLayoutColumnInt == -1 ? configInput.getGridLayoutColumn() : gridLayoutColumnInt);

        String gridLayoutColumnSpan = attributes.get("gridlayoutcolumnspan");
        int gridLayoutColumnSpanInt = -1;
        if (gridLayoutColumnSpan != null) {
            try {
                gridLayoutColumnSpanInt = Integer.parseInt(gridLayoutColumnSpan.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading gridLayoutColumnSpan " + gridLayoutColumnSpan +
                        " for " + localInput.getName(), nfex);
            }
        }
        localInput.setGridLayoutColumnSpan(gridLayoutColumnSpanInt == -1
                ? configInput.getGridLayoutColumnSpan()
                : gridLayoutColumnSpanInt);

        String gridLayoutRow = attributes.get("gridlayoutrow");
        int gridLayoutRowInt = -1;
        if (gridLayoutRow != null) {
            try {
                gridLayoutRowInt = Integer.parseInt(gridLayoutRow.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading gridLayoutRow " + gridLayoutRow + " for " + localInput.getName(), nfex);
            }
        }
        localInput.setGridLayoutRow(gridLayoutRowInt == -1 ? configInput.getGridLayoutRow() : gridLayoutRowInt);

        String gridLayoutRowSpan = attributes.get("gridlayoutrowspan");
        int gridLayoutRowSpanInt = -1;
        if (gridLayoutRowSpan != null) {
            try {
                gridLayoutRowSpanInt = Integer.parseInt(gridLayoutRowSpan.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading gridLayoutRowSpan " + gridLayoutRowSpan + " for " +
                        localInput.getName(), nfex);
            }
        }
        localInput.setGridLayoutRowSpan(gridLayoutRowSpanInt == -1 ? configInput.getGridLayoutRowSpan() : gridLayoutRowSpanInt);

        String gridLayoutInputMapping = attributes.get("gridlayoutinputmapping");
        localInput.setGridLayoutInputMapping(gridLayoutInputMapping == null
                ? configInput.getGridLayoutInputMapping()
                : gridLayoutInputMapping);

        // Maps the service's alignment words onto Android Gravity flags. "right" becomes
        // Gravity.END, and an unknown word such as "justify" keeps -1 and so the template's
        // alignment.
        String gridLayoutHorizontalAlignment = attributes.get("gridlayouthorizontalalignment");
        int gridLayoutHorizontalAlignmentInt = -1;
        if (gridLayoutHorizontalAlignment != null) {
            switch (gridLayoutHorizontalAlignment.toLowerCase().trim()) {
                case "stretch":
                    gridLayoutHorizontalAlignmentInt = Gravity.FILL_HORIZONTAL;
                    break;
                case "center":
                    gridLayoutHorizontalAlignmentInt = Gravity.CENTER_HORIZONTAL;
                    break;
                case "left":
                    gridLayoutHorizontalAlignmentInt = Gravity.START;
                    break;
                case "right":
                    gridLayoutHorizontalAlignmentInt = Gravity.END;
                    break;
                default:
                    break;
            }
        }
        localInput.setGridLayoutHorizontalAlignment(gridLayoutHorizontalAlignmentInt == -1
                ? configInput.getGridLayoutHorizontalAlignment()
                : gridLayoutHorizontalAlignmentInt);

        // Same mapping for the vertical axis. "left" and "right" are not accepted here, just as
        // "top" and "bottom" are not accepted horizontally.
        String gridLayoutVerticalAlignment = attributes.get("gridlayoutverticalalignment");
        int gridLayoutVerticalAlignmentInt = -1;
        if (gridLayoutVerticalAlignment != null) {
            switch (gridLayoutVerticalAlignment.toLowerCase().trim()) {
                case "stretch":
                    gridLayoutVerticalAlignmentInt = Gravity.FILL_VERTICAL;
                    break;
                case "bottom":
                    gridLayoutVerticalAlignmentInt = Gravity.BOTTOM;
                    break;
                case "center":
                    gridLayoutVerticalAlignmentInt = Gravity.CENTER_VERTICAL;
                    break;
                case "top":
                    gridLayoutVerticalAlignmentInt = Gravity.TOP;
                    break;
                default:
                    break;
            }
        }
        localInput.setGridLayoutVerticalAlignment(gridLayoutVerticalAlignmentInt == -1
                ? configInput.getGridLayoutVerticalAlignment()
                : gridLayoutVerticalAlignmentInt);

        // The item input named here is one of the links isUploadBackgroundPersistentInput follows.
        String valueFromItemInputName = attributes.get("valuefromiteminputname");
        localInput.setValueFromItemInputName(
                valueFromItemInputName == null ? configInput.getValueFromItemInputName() : valueFromItemInputName);

        String valueFromItemFieldName = attributes.get("valuefromitemfieldname");
        localInput.setValueFromItemFieldName(
                valueFromItemFieldName == null ? configInput.getValueFromItemFieldName() : valueFromItemFieldName);
        String uploadBackgroundPersistentInput = attributes.get("uploadbackgroundpersistentinput");
        localInput.setUploadBackgroundPersistentInput(uploadBackgroundPersistentInput == null
                ? configInput.isUploadBackgroundPersistentInput()
                : "true".equals(uploadBackgroundPersistentInput.toLowerCase().trim()));
        String onEnterNextInput = attributes.get("onenternextinput");
        localInput.setOnEnterNextInput(
                onEnterNextInput == null ? configInput.getOnEnterNextInput() : onEnterNextInput);

        String offlineStoreEditValue = attributes.get("offlinestoreeditvalue");
        localInput.setOfflineStoreEditValue(offlineStoreEditValue == null
                ? configInput.isOfflineStoreEditValue()
                : "true".equals(offlineStoreEditValue.toLowerCase().trim()));

        // a mandatory attribute from the data service discards the mandatory formula of the config
        DataServiceFormula mandatoryFormula = null;
        // A plain mandatory flag and the config's mandatory formula exclude each other. A flag
        // sent by the service wins and the config formula is dropped with a warning, so a fixed
        // value from the service is not reinterpreted by a config rule.
        if (mandatory == null) {
            mandatoryFormula = configInput.getMandatoryFormula();
        } else if (configInput.getMandatoryFormula() != null) {
            Logger.w("DataServiceUtils", "mandatory formula set for " +
                    localInput.getName() +
                    " in config_service is ignored, because mandatory attribute was set by data_service");
        }
        // A mandatoryformula attribute sets the formula text, creating a formula if none survived.
        // When the config formula survived, its text is replaced but its conditions stay. The text
        // is lowercased, in line with the lowercased condition names produced by buildCondition.
        String mandatoryFormulaString = attributes.get("mandatoryformula");
        if (mandatoryFormulaString != null) {
            if (mandatoryFormula == null) {
                mandatoryFormula = new DataServiceFormula();
            }

            mandatoryFormula.setFormula(mandatoryFormulaString.toLowerCase().trim());
        }
        localInput.setMandatoryFormula(mandatoryFormula);

        // Service conditions are added to the formula by name, and a name already present is
        // overwritten with a warning. Without any formula the conditions have nothing to attach to
        // and are dropped with a warning.
        List<DataServiceCondition> mandatoryCondition = conditions.get("mandatorycondition");
        if (mandatoryCondition != null) {
            for (int i = 0; i < mandatoryCondition.size(); i++) {
                DataServiceCondition c = mandatoryCondition.get(i);
                if (mandatoryFormula != null) {
                    if (mandatoryFormula.getCondition(c.getName()) == null) {
                        mandatoryFormula.addCondition(c.getName(), c);
                    } else {
                        mandatoryFormula.addCondition(c.getName(), c);
                        Logger.w("DataServiceUtils", "mandatory condition " + c.getName() + " set for " +
                                localInput.getName() + " in data_service overwrites condition set by config_service");
                    }
                } else {
                    Logger.w("DataServiceUtils", "mandatory condition " + c.getName() + " set for " +
                            localInput.getName() + " in data_service is ignored, because mandatory formula is not set");
                }
            }
        }

        // Validation has no plain flag competing with it, so the config's validation formula is
        // always the starting point, unlike mandatory, read-only and visible.
        DataServiceFormula validationFormula = configInput.getValidationFormula();
        String validationFormulaString = attributes.get("validationformula");
        if (validationFormulaString != null) {
            if (validationFormula == null) {
                validationFormula = new DataServiceFormula();
            }

            validationFormula.setFormula(validationFormulaString.toLowerCase().trim());
        }
        localInput.setValidationFormula(validationFormula);

        List<DataServiceCondition> validationCondition = conditions.get("validationcondition");
        if (validationCondition != null) {
            for (int j = 0; j < validationCondition.size(); j++) {
                DataServiceCondition c = validationCondition.get(j);
                if (validationFormula != null) {
                    if (validationFormula.getCondition(c.getName()) == null) {
                        validationFormula.addCondition(c.getName(), c);
                    } else {
                        validationFormula.addCondition(c.getName(), c);
                        Logger.w("DataServiceUtils", "validation condition " + c.getName() + " set for " +
                                localInput.getName() +
                                " in data_service overwrites condition set by config_service");
                    }
                } else {
                    Logger.w("DataServiceUtils", "validation condition " + c.getName() + " set for " +
                            localInput.getName() +
                            " in data_service is ignored, because validation formula is not set");
                }
            }
        }

        // Read-only follows the same exclusive rule as mandatory: a readonly attribute from the
        // service drops the config's read-only formula.
        DataServiceFormula readOnlyFormula = null;
        if (readOnly == null) {
            readOnlyFormula = configInput.getReadOnlyFormula();
        } else if (configInput.getReadOnlyFormula() != null) {
            Logger.w("DataServiceUtils", "readOnly formula set for " +
                    localInput.getName() +
                    " in config_service is ignored, because readOnly attribute was set by data_service");
        }
        String readOnlyFormulaString = attributes.get("readonlyformula");
        if (readOnlyFormulaString != null) {
            if (readOnlyFormula == null) {
                readOnlyFormula = new DataServiceFormula();
            }

            readOnlyFormula.setFormula(readOnlyFormulaString.toLowerCase().trim());
        }
        localInput.setReadOnlyFormula(readOnlyFormula);

        List<DataServiceCondition> readOnlyCondition = conditions.get("readonlycondition");
        if (readOnlyCondition != null) {
            for (int l = 0; l < readOnlyCondition.size(); l++) {
                DataServiceCondition c = readOnlyCondition.get(l);
                if (readOnlyFormula != null) {
                    if (readOnlyFormula.getCondition(c.getName()) == null) {
                        readOnlyFormula.addCondition(c.getName(), c);
                    } else {
                        readOnlyFormula.addCondition(c.getName(), c);
                        Logger.w("DataServiceUtils", "readOnly condition " + c.getName() + " set for " +
                                localInput.getName() +
                                " in data_service overwrites condition set by config_service");
                    }
                } else {
                    Logger.w("DataServiceUtils", "readOnly condition " + c.getName() + " set for " +
                            localInput.getName() +
                            " in data_service is ignored, because readOnly formula is not set");
                }
            }
        }

        // Visibility follows the same rule: a visible attribute drops the config's visible
        // formula.
        DataServiceFormula visibleFormula = null;
        if (visible == null) {
            visibleFormula = configInput.getVisibleFormula();
        } else if (configInput.getVisibleFormula() != null) {
            Logger.w("DataServiceUtils", "visible formula set for " +
                    localInput.getName() +
                    " in config_service is ignored, because visible attribute was set by data_service");
        }

        String visibleFormulaString = attributes.get("visibleformula");
        if (visibleFormulaString != null) {
            if (visibleFormula == null) {
                visibleFormula = new DataServiceFormula();
            }

            visibleFormula.setFormula(visibleFormulaString.toLowerCase().trim());
        }
        localInput.setVisibleFormula(visibleFormula);

        List<DataServiceCondition> visibleCondition = conditions.get("visiblecondition");
        if (visibleCondition != null) {
            for (int j = 0; j < visibleCondition.size(); j++) {
                DataServiceCondition c = visibleCondition.get(j);
                if (visibleFormula != null) {
                    if (visibleFormula.getCondition(c.getName()) == null) {
                        visibleFormula.addCondition(c.getName(), c);
                    } else {
                        visibleFormula.addCondition(c.getName(), c);
                        Logger.w("DataServiceUtils", "visible condition " + c.getName() + " set for " +
                                localInput.getName() +
                                " in data_service overwrites condition set by config_service");
                    }
                } else {
                    Logger.w("DataServiceUtils", "visible condition " + c.getName() + " set for " +
                            localInput.getName() +
                            " in data_service is ignored, because visible formula is not set");
                }
            }
        }

        // attributes specific to the input type
        int inputType = localInput.getInputType();

        // Type-specific attributes are applied only when the template matches. For choices the
        // template must be a ChoiceInput; for the other types both template and result must report
        // the same input type. If not, the type-specific values are neither carried over nor
        // overridden.
        if (inputType == Input.INPUT_TYPE_CHOICE) {
            if (configInput instanceof ChoiceInput) {
                // The input named by dependingon is another link that
                // isUploadBackgroundPersistentInput follows for choices.
                String dependingOn = attributes.get("dependingon");
                ((ChoiceInput) localInput).setDependingOn(
                        dependingOn == null ? ((ChoiceInput) configInput).getDependingOn() : dependingOn);

                // The choice type decides its presentation; applyStyle checks it for
                // "radiobuttons".
                String type = attributes.get("type");
                ((ChoiceInput) localInput).setType(
                        type == null ? ((ChoiceInput) configInput).getType() : type);

                String showKeys = attributes.get("showkeys");
                ((ChoiceInput) localInput).setShowKeys(showKeys == null
                        ? ((ChoiceInput) configInput).isShowKeys()
                        : "true".equals(showKeys.toLowerCase().trim()));

                String showSearchBar = attributes.get("showsearchbar");
                ((ChoiceInput) localInput).setShowSearchBar(showSearchBar == null
                        ? ((ChoiceInput) configInput).isShowSearchBar()
                        : "true".equals(showSearchBar.toLowerCase().trim()));


                String showSearchBarWildcardFormat = attributes.get("showsearchbarwildcardformat");
                ((ChoiceInput) localInput).setShowSearchBarWildcardFormat(
                        showSearchBarWildcardFormat == null ? ((ChoiceInput) configInput).getShowSearchBarWildcardFormat() : showSearchBarWildcardFormat);

                String showIndex = attributes.get("showindex");
                ((ChoiceInput) localInput).setShowIndex(showIndex == null
                        ? ((ChoiceInput) configInput).isShowIndex()
                        : "true".equals(showIndex.toLowerCase().trim()));

                String startWithEmptyList = attributes.get("startwithemptylist");
                ((ChoiceInput) localInput).setStartWithEmptyList(startWithEmptyList == null
                        ? ((ChoiceInput) configInput).isStartWithEmptyList()
                        : "true".equals(startWithEmptyList.toLowerCase().trim()));

                // Item table name, key field and text field together tell getDatabaseChoiceOptions
                // which table and which columns to query.
                String itemTableName = attributes.get("itemtablename");
                ((ChoiceInput) localInput).setItemTableName(
                        itemTableName == null ? ((ChoiceInput) configInput).getItemTableName() : itemTableName);

                String itemKeyFieldName = attributes.get("itemkeyfieldname");
                ((ChoiceInput) localInput).setItemKeyFieldName(
                        itemKeyFieldName == null ? ((ChoiceInput) configInput).getItemKeyFieldName() : itemKeyFieldName);

                String itemTextFieldName = attributes.get("itemtextfieldname");
                ((ChoiceInput) localInput).setItemTextFieldname(
                        itemTextFieldName == null ? ((ChoiceInput) configInput).getItemTextFieldname() : itemTextFieldName);

                // Rows with a non-empty value in this field are dropped by the database choice
                // queries.
                String nullFilterFieldName = attributes.get("nullfilterfieldname");
                ((ChoiceInput) localInput).setNullFilterFieldName(
                        nullFilterFieldName == null ? ((ChoiceInput) configInput).getNullFilterFieldName() : nullFilterFieldName);

                // The parent filter formula is parsed by parseParentFilterFormula when the
                // database choice queries run.
                String parentFilterFormula = attributes.get("parentfilterformula");
                ((ChoiceInput) localInput).setParentFilterFormula(
                        parentFilterFormula == null ? ((ChoiceInput) configInput).getParentFilterFormula() : parentFilterFormula);

                String isBarcodeField = attributes.get("isbarcodefield");
                ((ChoiceInput) localInput).setBarcodeField(isBarcodeField == null
                        ? ((ChoiceInput) configInput).isBarcodeField()
                        : "true".equals(isBarcodeField.toLowerCase().trim()));

                // Direct key entry and barcode fields get the extended text field that
                // setInputvalue keeps in sync with the selection.
                String allowDirectKeyEntry = attributes.get("allowdirectkeyentry");
                ((ChoiceInput) localInput).setAllowDirectKeyEntry(allowDirectKeyEntry == null
                        ? ((ChoiceInput) configInput).isAllowDirectKeyEntry()
                        : "true".equals(allowDirectKeyEntry.toLowerCase().trim()));

                // The display format is passed to ChoiceOption.getDisplayFormattedValue wherever
                // this choice's text is shown.
                String displayFormat = attributes.get("displayformat");
                ((ChoiceInput) localInput).setDisplayFormat(
                        displayFormat == null ? ((ChoiceInput) configInput).getDisplayFormat() : displayFormat);

                String keyNotFoundWarningTitle = attributes.get("keynotfoundwarningtitle");
                ((ChoiceInput) localInput).setKeyNotFoundWarningTitle(
                        keyNotFoundWarningTitle == null ? ((ChoiceInput) configInput).getKeyNotFoundWarningTitle() : keyNotFoundWarningTitle);

                String keyNotFoundWarningText = attributes.get("keynotfoundwarningtext");
                ((ChoiceInput) localInput).setKeyNotFoundWarningText(
                        keyNotFoundWarningText == null ? ((ChoiceInput) configInput).getKeyNotFoundWarningText() : keyNotFoundWarningText);

                String inputBarcodeAssumeGS1 = attributes.get("barcodeassumegs1");
                ((ChoiceInput) localInput).setBarcodeAssumeGS1(inputBarcodeAssumeGS1 == null
                        ? ((ChoiceInput) configInput).isBarcodeAssumeGS1()
                        : "true".equals(inputBarcodeAssumeGS1.toLowerCase().trim()));


                String radioButtonOrientation = attributes.get("radiobuttonorientation");
                ((ChoiceInput) localInput).setRadioButtonOrientation(
                        radioButtonOrientation == null ? ((ChoiceInput) configInput).getRadioButtonOrientation() : radioButtonOrientation);

                String radioButtonHideDefault = attributes.get("radiobuttonhidedefault");
                ((ChoiceInput) localInput).setRadioButtonHideDefault(radioButtonHideDefault == null
                        ? ((ChoiceInput) configInput).isRadioButtonHideDefault()
                        : "true".equals(radioButtonHideDefault.toLowerCase().trim()));

                // Switches the choice to database-backed mode, which setInputvalue, resetInput and
                // applyStyle treat differently from in-memory choices.
                String itemUseDatabase = attributes.get("itemusedatabase");
                ((ChoiceInput) localInput).setItemUseDatabase(itemUseDatabase == null
                        ? ((ChoiceInput) configInput).isItemUseDatabase()
                        : "true".equals(itemUseDatabase.toLowerCase().trim()));

                // Caps the number of rows that the database choice queries return.
                String limitSearchResults = attributes.get("limitsearchresults");
                int limitSearchResultsInt = -1;
                if (limitSearchResults != null) {
                    try {
                        limitSearchResultsInt = Integer.parseInt(limitSearchResults.trim());
                    } catch (NumberFormatException | NullPointerException nfex) {
                        Logger.e("DataServiceUtils", "error reading LimitSearchResults " + limitSearchResults +
                                " for " + localInput.getName(), nfex);
                    }
                }
                ((ChoiceInput) localInput).setLimitSearchResults(
                        limitSearchResultsInt == -1 ? ((ChoiceInput) configInput).getLimitSearchResults() : limitSearchResultsInt);

                // List-valued attributes come from multiAttributes. If the service sends at least
                // one item, its trimmed list replaces the template list entirely; otherwise the
                // template's items are copied into a new list, so the result never shares the
                // template's list object.
                List<String> newParentFilterFormulaItems = new ArrayList<>();
                List<String> parentFilterFormulaItems = multiAttributes.get("parentfilterformulaitem");
                if ((parentFilterFormulaItems != null) && (parentFilterFormulaItems.size() > 0)) {
                    for (int i = 0; i < parentFilterFormulaItems.size(); i++) {
                        newParentFilterFormulaItems.add(parentFilterFormulaItems.get(i).trim());
                    }
                } else {
                    List<String> existingParentFilterFormulaItems = ((ChoiceInput) configInput).getParentFilterFormulaItems();
                    if (existingParentFilterFormulaItems != null) {
                        for (int j = 0; j < existingParentFilterFormulaItems.size(); j++) {
                            newParentFilterFormulaItems.add(existingParentFilterFormulaItems.get(j));
                        }
                    }
                }
                ((ChoiceInput) localInput).setParentFilterFormulaItems(newParentFilterFormulaItems);
            }
            // remembered for later copying from the named input
            String copyInputFrom = attributes.get("copyinputfrom");
            // Recorded even when the template is not a ChoiceInput, as long as the result is a
            // choice. The value is trimmed, so " Box1:Country " is stored as "Box1:Country" for
            // the caller's second pass.
            if (copyInputFrom != null) {
                copyInputsFromOtherInput.put(localInput, copyInputFrom.trim());
            }
        } else if ((configInput.getInputType() == Input.INPUT_TYPE_TEXT) &&
                (localInput.getInputType() == Input.INPUT_TYPE_TEXT)) {

            // The text filter is lowercased when the service supplies it, while the regex further
            // down is only trimmed, since case changes what a pattern matches.
            String textFilter = attributes.get("textfilter");
            ((TextInput) localInput).setTextFilter(
                    textFilter == null ? ((TextInput) configInput).getTextFilter() : textFilter.toLowerCase().trim());

            String autoCapitalization = attributes.get("autocapitalization");
            ((TextInput) localInput).setAutoCapitaliztion(autoCapitalization == null
                    ? ((TextInput) configInput).isAutoCapitaliztion()
                    : "true".equals(autoCapitalization.toLowerCase().trim()));

            String autoCorrection = attributes.get("autocorrection");
            ((TextInput) localInput).setAutoCorrection(autoCorrection == null
                    ? ((TextInput) configInput).isAutoCorrection()
                    : "true".equals(autoCorrection.toLowerCase().trim()));

            String multiline = attributes.get("multiline");
            int multilineInt = -1;
            if (multiline != null) {
                try {
                    multilineInt = Integer.parseInt(multiline.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading Multiline " + multiline + " for " + localInput.getName(), nfex);
                }
            }
            ((TextInput) localInput).setMultiline(multilineInt == -1 ? ((TextInput) configInput).getMultiline() : multilineInt);

            String isBarcodeField = attributes.get("isbarcodefield");
            ((TextInput) localInput).setIsBarcodeField(isBarcodeField == null
                    ? ((TextInput) configInput).isBarcodeField()
                    : "true".equals(isBarcodeField.toLowerCase().trim()));

            String inputBarcodeAssumeGS1 = attributes.get("barcodeassumegs1");
            ((TextInput) localInput).setBarcodeAssumeGS1(inputBarcodeAssumeGS1 == null
                    ? ((TextInput) configInput).isBarcodeAssumeGS1()
                    : "true".equals(inputBarcodeAssumeGS1.toLowerCase().trim()));

            String setFocus = attributes.get("setfocus");
            ((TextInput) localInput).setSetFocus(setFocus == null
                    ? ((TextInput) configInput).isSetFocus()
                    : "true".equals(setFocus.toLowerCase().trim()));

            String alwaysShowLabel = attributes.get("alwaysshowlabel");
            ((TextInput) localInput).setAlwaysShowLabel(alwaysShowLabel == null
                    ? ((TextInput) configInput).isAlwaysShowLabel()
                    : "true".equals(alwaysShowLabel.toLowerCase().trim()));

            String type = attributes.get("type");
            ((TextInput) localInput).setType(type == null ? ((TextInput) configInput).getType() : type);

            // formatInputValue formats number fields with this many decimal places.
            String numberDecimalPlaces = attributes.get("numberdecimalplaces");
            int numberDecimalPlacesInt = -1;
            if (numberDecimalPlaces != null) {
                try {
                    numberDecimalPlacesInt = Integer.parseInt(numberDecimalPlaces.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading NumberDecimalPlaces " + numberDecimalPlaces
                            + " for " + localInput.getName(), nfex);
                }
            }
            ((TextInput) localInput).setNumberDecimalPlaces(numberDecimalPlacesInt == -1
                    ? ((TextInput) configInput).getNumberDecimalPlaces()
                    : numberDecimalPlacesInt);

            String numberMaxPlaces = attributes.get("numbermaxplaces");
            int numberMaxPlacesInt = -1;
            if (numberMaxPlaces != null) {
                try {
                    numberMaxPlacesInt = Integer.parseInt(numberMaxPlaces.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading NumberMaxPlaces " + numberMaxPlaces +
                            " for " + localInput.getName(), nfex);
                }
            }
            ((TextInput) localInput).setNumberMaxPlaces(numberMaxPlacesInt == -1
                    ? ((TextInput) configInput).getNumberMaxPlaces()
                    : numberMaxPlacesInt);

            String numberSigned = attributes.get("numbersigned");
            ((TextInput) localInput).setNumberSigned(numberSigned == null
                    ? ((TextInput) configInput).isNumberSigned()
                    : "true".equals(numberSigned.toLowerCase().trim()));

            String textFilterRegex = attributes.get("textfilterregex");
            ((TextInput) localInput).setTextFilterRegex(textFilterRegex == null
                    ? ((TextInput) configInput).getTextFilterRegex()
                    : textFilterRegex.trim());


            // resetInput gives text fields with this flag a fresh GUID instead of an empty text.
            String initializeWithUniqueIdentifier = attributes.get("initializewithuniqueidentifier");
            ((TextInput) localInput).setInitializeWithUniqueIdentifier(initializeWithUniqueIdentifier == null
                    ? ((TextInput) configInput).isInitializeWithUniqueIdentifier()
                    : "true".equals(initializeWithUniqueIdentifier.toLowerCase().trim()));


            // With this flag, getInputValue appends the key kept in the F4 view's tag to the
            // visible text.
            String assignedF4HelpHideKey = attributes.get("assignedf4helphidekey");
            ((TextInput) localInput).setAssignedF4HelpHideKey(assignedF4HelpHideKey == null
                    ? ((TextInput) configInput).isAssignedF4HelpHideKey()
                    : "true".equals(assignedF4HelpHideKey.toLowerCase().trim()));

            String calculateTimeStart = attributes.get("calculatetimestart");
            ((TextInput) localInput).setCalculateTimeStart(calculateTimeStart == null
                    ? ((TextInput) configInput).getCalculateTimeStart()
                    : calculateTimeStart.trim());

            String calculateTimeEnd = attributes.get("calculatetimeend");
            ((TextInput) localInput).setCalculateTimeEnd(calculateTimeEnd == null
                    ? ((TextInput) configInput).getCalculateTimeEnd()
                    : calculateTimeEnd.trim());

            // 1 = hours and minutes, 2 = decimal, 0 = anything else
            String calculateTimeFormat = attributes.get("calculatetimeformat");
            int calculateTimeFormatInt = 0;
            // Compared case-insensitively. The resulting int is used only when the attribute is
            // present, so an absent attribute keeps the template format instead of becoming 0.
            if ("HourMinute".equalsIgnoreCase(calculateTimeFormat)) {
                calculateTimeFormatInt = 1;
            } else if ("Decimal".equalsIgnoreCase(calculateTimeFormat)) {
                calculateTimeFormatInt = 2;
            }
            ((TextInput) localInput).setCalculateTimeFormat(calculateTimeFormat == null
                    ? ((TextInput) configInput).getCalculateTimeFormat()
                    : calculateTimeFormatInt);

            String isEmail = attributes.get("isemail");
            ((TextInput) localInput).setEmail(isEmail == null
                    ? ((TextInput) configInput).isEmail()
                    : "true".equals(isEmail.toLowerCase().trim()));

        } else if ((configInput.getInputType() == Input.INPUT_TYPE_DATE) &&
                (localInput.getInputType() == Input.INPUT_TYPE_DATE)) {

            String dateFormat = attributes.get("dateformat");
            ((DateInput) localInput).setDateFormat(
                    dateFormat == null ? ((DateInput) configInput).getDateFormat() : dateFormat);

            String minuteIncrement = attributes.get("minuteincrement");
            int minuteIncrementInt = -1;
            if (minuteIncrement != null) {
                try {
                    minuteIncrementInt = Integer.parseInt(minuteIncrement.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading MinuteIncrement " + minuteIncrement + " for " + localInput.getName(), nfex);
                }
            }
            ((DateInput) localInput).setMinuteIncrement(minuteIncrementInt == -1
                    ? ((DateInput) configInput).getMinuteIncrement()
                    : minuteIncrementInt);

            String showDayOfWeek = attributes.get("showdayofweek");
            ((DateInput) localInput).setShowDayOfWeek(showDayOfWeek == null
                    ? ((DateInput) configInput).isShowDayOfWeek()
                    : "true".equals(showDayOfWeek.toLowerCase().trim()));

            String initWithCalenderDateTime = attributes.get("initwithcalenderdatetime");
            ((DateInput) localInput).setInitWithCalenderDateTime(initWithCalenderDateTime
                    == null ? ((DateInput) configInput).isInitWithCalenderDateTime()
                    : "true".equals(initWithCalenderDateTime.toLowerCase().trim()));

            String initWithCalendarOffsetMinutes = attributes.get("initwithcalendaroffsetminutes");
            int initWithCalendarOffsetMinutesInt = -1;
            if (initWithCalendarOffsetMinutes != null) {
                try {
                    initWithCalendarOffsetMinutesInt = Integer.parseInt(initWithCalendarOffsetMinutes.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading MinuteIncrement " + minuteIncrement + " for " + localInput.getName(), nfex);
                }
            }
            ((DateInput) localInput).setInitWithCalendarOffsetMinutes(initWithCalendarOffsetMinutesInt == -1
                    ? ((DateInput) configInput).getInitWithCalendarOffsetMinutes()
                    : initWithCalendarOffsetMinutesInt);

            String midnightTimeHandling = attributes.get("midnighttimehandling");
            ((DateInput) localInput).setMidnightTimeHandling(midnightTimeHandling == null
                    ? ((DateInput) configInput).getMidnightTimeHandling()
                    : midnightTimeHandling);

            String dependingOnDateInput = attributes.get("dependingondateinput");
            ((DateInput) localInput).setDependingOnDateInput(dependingOnDateInput == null
                    ? ((DateInput) configInput).getDependingOnDateInput()
                    : dependingOnDateInput);

            String allowDirectEntry = attributes.get("allowdirectentry");
            ((DateInput) localInput).setAllowDirectEntry(allowDirectEntry == null
                    ? ((DateInput) configInput).isAllowDirectEntry()
                    : "true".equals(allowDirectEntry.toLowerCase().trim()));
        } else if ((configInput.getInputType() == Input.INPUT_TYPE_PHOTO) &&
                (localInput.getInputType() == Input.INPUT_TYPE_PHOTO)) {

            String photoMaxSize = attributes.get("photomaxsize");
            int photoMaxSizeInt = -1;
            if (photoMaxSize != null) {
                try {
                    photoMaxSizeInt = Integer.parseInt(photoMaxSize.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading PhotoMaxSize " + photoMaxSize + " for " + localInput.getName(), nfex);
                }
            }
            ((PhotoInput) localInput).setPhotoMaxSize(
                    photoMaxSizeInt == -1 ? ((PhotoInput) configInput).getPhotoMaxSize() : photoMaxSizeInt);

            String photoEnableCamera = attributes.get("photoenablecamera");
            ((PhotoInput) localInput).setPhotoEnableCamera(photoEnableCamera == null
                    ? ((PhotoInput) configInput).isPhotoEnableCamera()
                    : "true".equals(photoEnableCamera.toLowerCase().trim()));

            String photoEnableAlbum = attributes.get("photoenablealbum");
            ((PhotoInput) localInput).setPhotoEnableAlbum(photoEnableAlbum == null
                    ? ((PhotoInput) configInput).isPhotoEnableAlbum()
                    : "true".equals(photoEnableAlbum.toLowerCase().trim()));

            String photoFormat = attributes.get("photoformat");
            ((PhotoInput) localInput).setPhotoFormat(
                    photoFormat == null ? ((PhotoInput) configInput).getPhotoFormat() : photoFormat.trim());

            String photoJpegCompression = attributes.get("photojpegcompression");
            int photoJpegCompressionInt = -1;
            if (photoJpegCompression != null) {
                try {
                    photoJpegCompressionInt = Integer.parseInt(photoJpegCompression.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading PhotoJpegCompression " + photoJpegCompression + " for " + localInput.getName(), nfex);
                }
            }
            ((PhotoInput) localInput).setPhotoJpegCompression(
                    photoJpegCompressionInt == -1 ? ((PhotoInput) configInput).getPhotoJpegCompression() : photoJpegCompressionInt);

        } else if ((configInput.getInputType() == Input.INPUT_TYPE_GRID) &&
                (localInput.getInputType() == Input.INPUT_TYPE_GRID)) {

            String gridLayoutColumnWidths = attributes.get("gridlayoutcolumnwidths");
            ((GridLayoutInput) localInput).setGridLayoutColumnWidths(gridLayoutColumnWidths == null
                    ? ((GridLayoutInput) configInput).getGridLayoutColumnWidths()
                    : gridLayoutColumnWidths);

            String gridLayoutRowCount = attributes.get("gridlayoutrowcount");
            int gridLayoutRowCountInt = -1;
            if (gridLayoutRowCount != null) {
                try {
                    gridLayoutRowCountInt = Integer.parseInt(gridLayoutRowCount.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading gridLayoutRowCount " + gridLayoutRowCount +
                            " for " + localInput.getName(), nfex);
                }
            }
            ((GridLayoutInput) localInput).setGridLayoutRowCount(gridLayoutRowCountInt == -1
                    ? ((GridLayoutInput) configInput).getGridLayoutRowCount()
                    : gridLayoutRowCountInt);

        } else if ((configInput.getInputType() == Input.INPUT_TYPE_SUMMARY) &&
                (localInput.getInputType() == Input.INPUT_TYPE_SUMMARY)) {

            String summaryHTMLBodyTemplate = attributes.get("summaryhtmlbodytemplate");
            ((SummaryInput) localInput).setSummaryHTMLBodyTemplate(summaryHTMLBodyTemplate == null
                    ? ((SummaryInput) configInput).getSummaryHTMLBodyTemplate()
                    : summaryHTMLBodyTemplate);

            String summaryHTMLStyle = attributes.get("summaryhtmlstyle");
            ((SummaryInput) localInput).setSummaryHTMLStyle(
                    summaryHTMLStyle == null ? ((SummaryInput) configInput).getSummaryHTMLStyle() : summaryHTMLStyle);

            String summaryFormat = attributes.get("summaryformat");
            ((SummaryInput) localInput).setSummaryFormat(
                    summaryFormat == null ? ((SummaryInput) configInput).getSummaryFormat() : summaryFormat);

            String summaryImageFormat = attributes.get("summaryimageformat");
            ((SummaryInput) localInput).setSummaryImageFormat(summaryImageFormat == null
                    ? ((SummaryInput) configInput).getSummaryImageFormat()
                    : summaryImageFormat);

            String summaryImageMaxSize = attributes.get("summaryimagemaxsize");
            int summaryImageMaxSizeInt = -1;
            if (summaryImageMaxSize != null) {
                try {
                    summaryImageMaxSizeInt = Integer.parseInt(summaryImageMaxSize.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading SummaryImageMaxSize " + summaryImageMaxSize
                            + " for " + localInput.getName(), nfex);
                }
            }
            ((SummaryInput) localInput).setSummaryImageMaxSize(summaryImageMaxSizeInt == -1
                    ? ((SummaryInput) configInput).getSummaryImageMaxSize()
                    : summaryImageMaxSizeInt);

            String summaryImageJpegCompression = attributes.get("summaryimagejpegcompression");
            int summaryImageJpegCompressionInt = -1;
            if (summaryImageJpegCompression != null) {
                try {
                    summaryImageJpegCompressionInt = Integer.parseInt(summaryImageJpegCompression.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading SummaryImageJpegCompression " +
                            summaryImageJpegCompression + " for " + localInput.getName(), nfex);
                }
            }
            ((SummaryInput) localInput).setSummaryImageJpegCompression(summaryImageJpegCompressionInt == -1
                    ? ((SummaryInput) configInput).getSummaryImageJpegCompression()
                    : summaryImageJpegCompressionInt);

            String summarySignatureFormat = attributes.get("summarysignatureformat");
            ((SummaryInput) localInput).setSummarySignatureFormat(summarySignatureFormat == null
                    ? ((SummaryInput) configInput).getSummarySignatureFormat()
                    : summarySignatureFormat);

            String summarySignatureMaxSize = attributes.get("summarysignaturemaxsize");
            int summarySignatureMaxSizeInt = -1;
            if (summarySignatureMaxSize != null) {
                try {
                    summarySignatureMaxSizeInt = Integer.parseInt(summarySignatureMaxSize.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading SummarySignatureMaxSize " + summarySignatureMaxSize +
                            " for " + localInput.getName(), nfex);
                }
            }
            ((SummaryInput) localInput).setSummarySignatureMaxSize(summarySignatureMaxSizeInt == -1
                    ? ((SummaryInput) configInput).getSummarySignatureMaxSize()
                    : summarySignatureMaxSizeInt);

            String summarySignatureJpegCompression = attributes.get("summarysignaturejpegcompression");
            int summarySignatureJpegCompressionInt = -1;
            if (summarySignatureJpegCompression != null) {
                try {
                    summarySignatureJpegCompressionInt = Integer.parseInt(summarySignatureJpegCompression.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading SummarySignatureJpegCompression " +
                            summarySignatureJpegCompression + " for " + localInput.getName(), nfex);
                }
            }
            ((SummaryInput) localInput).setSummarySignatureJpegCompression(summarySignatureJpegCompressionInt == -1
                    ? ((SummaryInput) configInput).getSummarySignatureJpegCompression()
                    : summarySignatureJpegCompressionInt);

            String summaryCheckPage = attributes.get("summarycheckpage");
            ((SummaryInput) localInput).setSummaryCheckPage(summaryCheckPage == null
                    ? ((SummaryInput) configInput).isSummaryCheckPage()
                    : "true".equals(summaryCheckPage.toLowerCase().trim()));

            String summaryCloseDataChangeTitle = attributes.get("summaryclosedatachangetitle");
            ((SummaryInput) localInput).setSummaryCloseDataChangeTitle(summaryCloseDataChangeTitle == null
                    ? ((SummaryInput) configInput).getSummaryCloseDataChangeTitle()
                    : summaryCloseDataChangeTitle);

            String summaryCloseDataChangeText = attributes.get("summaryclosedatachangetext");
            ((SummaryInput) localInput).setSummaryCloseDataChangeText(summaryCloseDataChangeText == null
                    ? ((SummaryInput) configInput).getSummaryCloseDataChangeText()
                    : summaryCloseDataChangeText);

            String summaryXMLValue = attributes.get("summaryxmlvalue");
            ((SummaryInput) localInput).setSummaryXMLValue(summaryXMLValue == null
                    ? ((SummaryInput) configInput).isSummaryXMLValue()
                    : "true".equals(summaryXMLValue.toLowerCase().trim()));
        } else if ((configInput.getInputType() == Input.INPUT_TYPE_BUTTON) &&
                (localInput.getInputType() == Input.INPUT_TYPE_BUTTON)) {

            String linkURL = attributes.get("linkurl");
            ((ButtonInput) localInput).setLinkUrl(
                    linkURL == null ? ((ButtonInput) configInput).getLinkUrl() : linkURL);

            String inAppLinkUrl = attributes.get("inapplinkurl");
            ((ButtonInput) localInput).setInAppLinkUrl(
                    inAppLinkUrl == null ? ((ButtonInput) configInput).getInAppLinkUrl() : inAppLinkUrl);

            String inAppLinkUrlUseAuth = attributes.get("inapplinkurluseauth");
            ((ButtonInput) localInput).setInAppLinkUrlUseAuth(inAppLinkUrlUseAuth == null
                    ? ((ButtonInput) configInput).getInAppLinkUrlUseAuth()
                    : inAppLinkUrlUseAuth);

            // Several button flags from here on use Boolean.valueOf on the trimmed text, which is
            // also true only for "true" in any case.
            String inAppLinkReloadOnBack = attributes.get("inapplinkreloadonback");
            ((ButtonInput) localInput).setInAppLinkReloadOnBack(
                    inAppLinkReloadOnBack == null ? ((ButtonInput) configInput).isInAppLinkReloadOnBack()
                            : Boolean.valueOf(inAppLinkReloadOnBack.trim()));

            String inAppLinkSendDeviceId = attributes.get("inapplinksenddeviceid");
            ((ButtonInput) localInput).setInAppLinkSendDeviceId(inAppLinkSendDeviceId == null
                    ? ((ButtonInput) configInput).isInAppLinkSendDeviceId()
                    : Boolean.valueOf(inAppLinkSendDeviceId.trim()));

            String inAppLinkSendInputValues = attributes.get("inapplinksendinputvalues");
            ((ButtonInput) localInput).setInAppLinkSendInputValues(inAppLinkSendInputValues == null
                    ? ((ButtonInput) configInput).isInAppLinkSendInputValues()
                    : Boolean.valueOf(inAppLinkSendInputValues.trim()));

            String inAppLinkOpenFullscreen = attributes.get("inapplinkopenfullscreen");
            ((ButtonInput) localInput).setInAppLinkOpenFullscreen(inAppLinkOpenFullscreen == null
                    ? ((ButtonInput) configInput).isInAppLinkOpenFullscreen()
                    : Boolean.valueOf(inAppLinkOpenFullscreen.trim()));

            String buttonSendInputs = attributes.get("buttonsendinputs");
            ((ButtonInput) localInput).setSendInputs(buttonSendInputs == null
                    ? ((ButtonInput) configInput).isSendInputs()
                    : Boolean.valueOf(buttonSendInputs.trim()));

            String uploadBackground = attributes.get("uploadbackground");
            ((ButtonInput) localInput).setUploadBackground(uploadBackground == null
                    ? ((ButtonInput) configInput).isUploadBackground()
                    : Boolean.valueOf(uploadBackground.trim()));

            String uploadBackgroundOriginPage = attributes.get("uploadbackgroundoriginpage");
            ((ButtonInput) localInput).setUploadBackgroundOriginPage(
                    uploadBackgroundOriginPage == null ? ((ButtonInput) configInput).getUploadBackgroundOriginPage() : uploadBackgroundOriginPage.trim());

            String uploadBackgroundDescription = attributes.get("uploadbackgrounddescription");
            ((ButtonInput) localInput).setUploadBackgroundDescription(
                    uploadBackgroundDescription == null ? ((ButtonInput) configInput).getUploadBackgroundDescription() : uploadBackgroundDescription.trim());

            String uploadBackgroundSendModeMultiple = attributes.get("uploadbackgroundsendmodemultiple");
            ((ButtonInput) localInput).setUploadBackgroundSendModeMultiple(uploadBackgroundSendModeMultiple == null
                    ? ((ButtonInput) configInput).isUploadBackgroundSendModeMultiple()
                    : Boolean.valueOf(uploadBackgroundSendModeMultiple.trim()));

            String loadNonCachedChildLink = attributes.get("loadnoncachedchildlink");
            ((ButtonInput) localInput).setLoadNonCachedChildLink(
                    loadNonCachedChildLink == null ? ((ButtonInput) configInput).isLoadNonCachedChildLink()
                            : Boolean.valueOf(loadNonCachedChildLink.trim()));

            String iconPosition = attributes.get("iconposition");
            ((ButtonInput) localInput).setIconPosition(
                    iconPosition == null ? ((ButtonInput) configInput).getIconPosition() : iconPosition.trim());

            String paddingVertical = attributes.get("paddingvertical");
            int paddingVerticalInt = -1;
            if (paddingVertical != null) {
                try {
                    paddingVerticalInt = Integer.parseInt(paddingVertical.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading PaddingVertical " + paddingVertical + " for " + localInput.getName(), nfex);
                }
            }
            ((ButtonInput) localInput).setPaddingVertical(paddingVerticalInt == -1 ? ((ButtonInput) configInput).getPaddingVertical() : paddingVerticalInt);

            String linkPageName = attributes.get("linkpagename");
            ((ButtonInput) localInput).setLinkPageName(linkPageName == null ? ((ButtonInput) configInput).getLinkPageName() : linkPageName);

            String linkPageId = attributes.get("linkpageid");
            ((ButtonInput) localInput).setLinkPageId(linkPageId == null ? ((ButtonInput) configInput).getLinkPageId() : linkPageId);

            String linkOnlineOnly = attributes.get("linkonlineonly");
            ((ButtonInput) localInput).setLinkOnlineOnly(linkOnlineOnly == null ? ((ButtonInput) configInput).isLinkOnlineOnly() : "true".equals(linkOnlineOnly.toLowerCase().trim()));

            String flushCacheOfThisPage = attributes.get("flushcacheofthispage");
            ((ButtonInput) localInput).setFlushCacheOfThisPage(flushCacheOfThisPage == null
                    ? ((ButtonInput) configInput).isFlushCacheOfThisPage()
                    : "true".equals(flushCacheOfThisPage.toLowerCase().trim()));

            String flushCacheOfParentPage = attributes.get("flushcacheofparentpage");
            ((ButtonInput) localInput).setFlushCacheOfParentPage(flushCacheOfParentPage == null
                    ? ((ButtonInput) configInput).isFlushCacheOfParentPage()
                    : "true".equals(flushCacheOfParentPage.toLowerCase().trim()));

            // A plain enabled attribute also causes the template's enabled formula to be dropped
            // further below.
            String enabled = attributes.get("enabled");
            ((ButtonInput) localInput).setEnabled(enabled == null ? ((ButtonInput) configInput).isEnabled() : "true".equals(enabled.toLowerCase().trim()));

            String enabledOnChangedData = attributes.get("enabledonchangeddata");
            ((ButtonInput) localInput).setEnabledOnChangeData(enabledOnChangedData == null
                    ? ((ButtonInput) configInput).isEnabledOnChangeData()
                    : "true".equals(enabledOnChangedData.toLowerCase().trim()));

            String disableInDemoMode = attributes.get("disableindemomode");
            ((ButtonInput) localInput).setDisableInDemoMode(disableInDemoMode == null
                    ? ((ButtonInput) configInput).isDisableInDemoMode()
                    : "true".equals(disableInDemoMode.toLowerCase().trim()));

            String onEnterButtonClick = attributes.get("onenterbuttonclick");
            ((ButtonInput) localInput).setOnEnterButtonClick(onEnterButtonClick == null
                    ? ((ButtonInput) configInput).isOnEnterButtonClick()
                    : "true".equals(onEnterButtonClick.toLowerCase().trim()));

            String onBarcodeScan = attributes.get("onbarcodescan");
            ((ButtonInput) localInput).setOnBarcodeScan(onBarcodeScan == null
                    ? ((ButtonInput) configInput).isOnBarcodeScan()
                    : "true".equals(onBarcodeScan.toLowerCase().trim()));

            String confirmationText = attributes.get("confirmationtext");
            ((ButtonInput) localInput).setConfirmationText(confirmationText == null
                    ? ((ButtonInput) configInput).getConfirmationText()
                    : confirmationText);

            String confirmationTitle = attributes.get("confirmationtitle");
            ((ButtonInput) localInput).setConfirmationTitle(confirmationTitle == null
                    ? ((ButtonInput) configInput).getConfirmationTitle()
                    : confirmationTitle);

            String excludeFromTransaction = attributes.get("excludefromtransaction");
            ((ButtonInput) localInput).setExcludeFromTransaction(excludeFromTransaction == null
                    ? ((ButtonInput) configInput).isExcludeFromTransaction()
                    : "true".equals(excludeFromTransaction.toLowerCase().trim()));

            String toolbarShortcutType = attributes.get("toolbarshortcuttype");
            ((ButtonInput) localInput).setToolbarShortcutType(toolbarShortcutType == null
                    ? ((ButtonInput) configInput).getToolbarShortcutType()
                    : toolbarShortcutType);

            String toolbarShortcutHide = attributes.get("toolbarshortcuthide");
            ((ButtonInput) localInput).setToolbarShortcutHide(
                    toolbarShortcutHide == null ? ((ButtonInput) configInput).isToolbarShortcutHide()
                            : Boolean.valueOf(toolbarShortcutHide.trim()));

            String tableControlMapping = attributes.get("tablecontrolmapping");
            ((ButtonInput) localInput).setTableControlMapping(tableControlMapping == null
                    ? ((ButtonInput) configInput).getTableControlMapping()
                    : tableControlMapping);

            String tableControlCreateModeLabel = attributes.get("tablecontrolcreatemodelabel");
            ((ButtonInput) localInput).setTableControlCreateModeLabel(tableControlCreateModeLabel == null
                    ? ((ButtonInput) configInput).getTableControlCreateModeLabel()
                    : tableControlCreateModeLabel);

            String tableControlCreateModeIconURL = attributes.get("tablecontrolcreatemodeiconurl");
            ((ButtonInput) localInput).setTableControlCreateModeIconURL(tableControlCreateModeIconURL == null
                    ? ((ButtonInput) configInput).getTableControlCreateModeIconURL()
                    : tableControlCreateModeIconURL);

            String tableControlEditModeLabel = attributes.get("tablecontroleditmodelabel");
            ((ButtonInput) localInput).setTableControlEditModeLabel(tableControlEditModeLabel == null
                    ? ((ButtonInput) configInput).getTableControlEditModeLabel()
                    : tableControlEditModeLabel);

            String tableControlEditModeIconURL = attributes.get("tablecontroleditmodeiconurl");
            ((ButtonInput) localInput).setTableControlEditModeIconURL(tableControlEditModeIconURL == null
                    ? ((ButtonInput) configInput).getTableControlEditModeIconURL()
                    : tableControlEditModeIconURL);

            String uploadBackgroundRestartPage = attributes.get("uploadbackgroundrestartpage");
            ((ButtonInput) localInput).setUploadBackgroundRestartPage(
                    uploadBackgroundRestartPage == null ? ((ButtonInput) configInput).isUploadBackgroundRestartPage()
                            : Boolean.valueOf(uploadBackgroundRestartPage.trim()));

            String offlineStateCharacter = attributes.get("offlinestatecharacter");
            ((ButtonInput) localInput).setOfflineStateCharacter(offlineStateCharacter == null
                    ? ((ButtonInput) configInput).getOfflineStateCharacter()
                    : offlineStateCharacter);

            String offlineStateStyleName = attributes.get("offlinestatestylename");
            ((ButtonInput) localInput).setOfflineStateStyleName(offlineStateStyleName == null
                    ? ((ButtonInput) configInput).getOfflineStateStyleName()
                    : offlineStateStyleName);

            String initWithCalenderReset = attributes.get("initwithcalenderreset");
            ((ButtonInput) localInput).setInitWithCalenderReset(initWithCalenderReset == null
                    ? ((ButtonInput) configInput).isInitWithCalenderReset()
                    : Boolean.valueOf(initWithCalenderReset.trim()));

            String onVisibleAudioSoundURL = attributes.get("onvisibleaudiosoundurl");
            ((ButtonInput) localInput).setOnVisibleAudioSoundURL(onVisibleAudioSoundURL == null
                    ? ((ButtonInput) configInput).getOnVisibleAudioSoundURL()
                    : onVisibleAudioSoundURL);

            String deepLinkAutoCommit = attributes.get("deeplinkautocommit");
            ((ButtonInput) localInput).setDeepLinkAutoCommit(deepLinkAutoCommit == null
                    ? ((ButtonInput) configInput).isDeepLinkAutoCommit()
                    : Boolean.valueOf(deepLinkAutoCommit.trim()));

            String beforeBarcodeScan = attributes.get("beforebarcodescan");
            ((ButtonInput) localInput).setBeforeBarcodeScan(beforeBarcodeScan == null
                    ? ((ButtonInput) configInput).isBeforeBarcodeScan()
                    : "true".equals(beforeBarcodeScan.toLowerCase().trim()));

            String calendarPageName = attributes.get("calendarpagename");
            ((ButtonInput) localInput).setCalendarPageName(calendarPageName == null
                    ? ((ButtonInput) configInput).getCalendarPageName() : calendarPageName);

            String calendarCreatePageName = attributes.get("calendarcreatepagename");
            ((ButtonInput) localInput).setCalendarCreatePageName(calendarCreatePageName == null
                    ? ((ButtonInput) configInput).getCalendarCreatePageName()
                    : calendarCreatePageName);

            String calendarCreatePageId = attributes.get("calendarcreatepageid");
            ((ButtonInput) localInput).setCalendarCreatePageId(calendarCreatePageId == null
                    ? ((ButtonInput) configInput).getCalendarCreatePageId()
                    : calendarCreatePageId);

            String calendarAllowCreateLocal = attributes.get("calendarallowcreatelocal");
            ((ButtonInput) localInput).setCalendarAllowCreateLocal(calendarAllowCreateLocal == null
                    ? ((ButtonInput) configInput).isCalendarAllowCreateLocal()
                    : "true".equals(calendarAllowCreateLocal.toLowerCase().trim()));

            // Same list rule as for parent filter items: service entries replace the template
            // list, otherwise the template's pages are copied.
            List<String> newUploadBackgroundReloadPages = new ArrayList<>();
            List<String> uploadBackgroundReloadPages = multiAttributes.get("uploadbackgroundreloadpage");
            if ((uploadBackgroundReloadPages != null) && (uploadBackgroundReloadPages.size() > 0)) {
                for (int i = 0; i < uploadBackgroundReloadPages.size(); i++) {
                    newUploadBackgroundReloadPages.add(uploadBackgroundReloadPages.get(i).trim());
                }
            } else {
                List<String> existingUploadBackgroundReloadPages = ((ButtonInput) configInput).getUploadBackgroundReloadPages();
                if (existingUploadBackgroundReloadPages != null) {
                    newUploadBackgroundReloadPages.addAll(existingUploadBackgroundReloadPages);
                }
            }
            ((ButtonInput) localInput).setUploadBackgroundReloadPages(newUploadBackgroundReloadPages);

            List<String> newRefreshDateInputs = new ArrayList<>();
            List<String> refreshDateInputs = multiAttributes.get("refreshdateinput");
            if ((refreshDateInputs != null) && (refreshDateInputs.size() > 0)) {
                for (int i = 0; i < refreshDateInputs.size(); i++) {
                    newRefreshDateInputs.add(refreshDateInputs.get(i).trim());
                }
            } else {
                List<String> existingRefreshDateInputs = ((ButtonInput) configInput).getRefreshDateInputs();
                if (existingRefreshDateInputs != null) {
                    newRefreshDateInputs.addAll(existingRefreshDateInputs);
                }
            }
            ((ButtonInput) localInput).setRefreshDateInputs(newRefreshDateInputs);

            // an enabled attribute from the data service discards the enabled formula of the config
            DataServiceFormula enabledFormula = null;
            // Like the other flag-versus-formula pairs, a service flag drops the config formula,
            // but here no warning is logged.
            if (enabled == null) {
                enabledFormula = ((ButtonInput) configInput).getEnabledFormula();
            }
            String enabledFormulaString = attributes.get("enabledformula");
            if (enabledFormulaString != null) {
                if (enabledFormula == null) {
                    enabledFormula = new DataServiceFormula();
                }

                enabledFormula.setFormula(enabledFormulaString.toLowerCase().trim());
            }


            ((ButtonInput) localInput).setEnabledFormula(enabledFormula);

            List<DataServiceCondition> enabledCondition = conditions.get("enabledcondition");
            if (enabledCondition != null) {
                for (int j = 0; j < enabledCondition.size(); j++) {
                    DataServiceCondition c = enabledCondition.get(j);
                    if (enabledFormula != null) {
                        if (enabledFormula.getCondition(c.getName()) == null) {
                            enabledFormula.addCondition(c.getName(), c);
                        } else {
                            enabledFormula.addCondition(c.getName(), c);
                            Logger.w("DataServiceUtils", "enabled condition " + c.getName() + " set for " +
                                    localInput.getName() +
                                    " in data_service overwrites condition set by config_service");

                        }
                    } else {
                        Logger.w("DataServiceUtils", "enabled condition " + c.getName() + " set for " +
                                localInput.getName() +
                                " in data_service is ignored, because enabled formula is not set");
                    }
                }
            }

            // The offline state formula, like validation, always starts from the template's
            // formula.
            DataServiceFormula offlineStateFormula = ((ButtonInput) configInput).getOfflineStateFormula();

            String offlineStateFormulaString = attributes.get("offlinestateformula");
            if (offlineStateFormulaString != null) {
                if (offlineStateFormula == null) {
                    offlineStateFormula = new DataServiceFormula();
                }

                offlineStateFormula.setFormula(offlineStateFormulaString.toLowerCase().trim());
            }

            ((ButtonInput) localInput).setOfflineStateFormula(offlineStateFormula);

            List<DataServiceCondition> offlinestateCondition = conditions.get("offlinestatecondition");
            if (offlinestateCondition != null) {
                for (int j = 0; j < offlinestateCondition.size(); j++) {
                    DataServiceCondition c = offlinestateCondition.get(j);
                    if (offlineStateFormula != null) {
                        if (offlineStateFormula.getCondition(c.getName()) == null) {
                            offlineStateFormula.addCondition(c.getName(), c);
                        } else {
                            offlineStateFormula.addCondition(c.getName(), c);
                            Logger.w("DataServiceUtils", "offlinestate condition " + c.getName() + " set for " +
                                    localInput.getName() + " in data_service overwrites condition set by config_service");
                        }
                    } else {
                        Logger.w("DataServiceUtils", "offlinestate condition " + c.getName() + " set for " +
                                localInput.getName() +
                                " in data_service is ignored, because offlinestate formula is not set");
                    }
                }
            }

            // icon URLs arrive as attributes "buttoniconurl<state>"
            Hashtable<String, String> buttonIconURL = ((ButtonInput) configInput).getIconUrls();

            // Each attribute with the buttoniconurl prefix carries one icon. The 13-character
            // prefix is cut off to get the state name, so "buttoniconurlpressed" is stored under
            // "pressed". Entries go into the table returned by the template, and then every entry
            // is copied onto the result with its URL trimmed.
            Enumeration<String> dsi = attributes.keys();
            while (dsi.hasMoreElements()) {
                String e = dsi.nextElement();
                if (e.startsWith("buttoniconurl"))
                    buttonIconURL.put(e.substring(13), attributes.get(e));
            }

            Enumeration<String> buttonIconURLKeys = buttonIconURL.keys();
            while (buttonIconURLKeys.hasMoreElements()) {
                String tmpStateName = buttonIconURLKeys.nextElement();
                String val = buttonIconURL.get(tmpStateName);
                ((ButtonInput) localInput).addIconUrl(tmpStateName, val.trim());
            }
        } else if ((configInput.getInputType() == Input.INPUT_TYPE_CHECKBOX) &&
                (localInput.getInputType() == Input.INPUT_TYPE_CHECKBOX)) {

            // icon URLs arrive as attributes "checkboxiconurl<state>"
            Hashtable<String, String> buttonIconURL = ((CheckboxInput) configInput).getIconUrls();

            // Same scheme with the 15-character checkboxiconurl prefix; for example
            // "checkboxiconurlchecked" becomes state "checked".
            Enumeration<String> dsi = attributes.keys();
            while (dsi.hasMoreElements()) {
                String e = dsi.nextElement();
                if (e.startsWith("checkboxiconurl"))
                    buttonIconURL.put(e.substring(15), attributes.get(e));
            }
            Enumeration<String> buttonIconURLKeys = buttonIconURL.keys();
            while (buttonIconURLKeys.hasMoreElements()) {
                String tmpStateName = buttonIconURLKeys.nextElement();
                String val = buttonIconURL.get(tmpStateName);
                ((CheckboxInput) localInput).addIconUrl(tmpStateName, val.trim());
            }
            // applyStyle picks the checkbox widget class from this alignment value.
            String checkBoxUIAlignment = attributes.get("uialignment");
            ((CheckboxInput) localInput).setUiAlignment(checkBoxUIAlignment == null
                    ? ((CheckboxInput) configInput).getUiAlignment()
                    : checkBoxUIAlignment);
        }
        else if ((configInput.getInputType() == Input.INPUT_TYPE_FILE) && (localInput.getInputType() == Input.INPUT_TYPE_FILE)) {

            String fileMaxSizeWarning = attributes.get("filemaxsizewarning");
            int fileMaxSizeWarningInt = -1;
            if (fileMaxSizeWarning != null) {
                try {
                    fileMaxSizeWarningInt = Integer.parseInt(fileMaxSizeWarning.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading fileMaxSizeWarning " + fileMaxSizeWarning +
                            " for " + localInput.getName(), nfex);
                }
            }
            ((FileInput) localInput).setFileMaxSizeWarning(
                    fileMaxSizeWarningInt == -1 ? ((FileInput) configInput).getFileMaxSizeWarning() : fileMaxSizeWarningInt);

            String fileMaxSizeLimit = attributes.get("filemaxsizelimit");
            int fileMaxSizeLimitInt = -1;
            if (fileMaxSizeLimit != null) {
                try {
                    fileMaxSizeLimitInt = Integer.parseInt(fileMaxSizeLimit.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading fileMaxSizeLimit " + fileMaxSizeLimit + " for " + localInput.getName(), nfex);
                }
            }
            ((FileInput) localInput).setFileMaxSizeLimit(fileMaxSizeLimitInt == -1 ? ((FileInput) configInput).getFileMaxSizeLimit() : fileMaxSizeLimitInt);

            // Same list rule for file types, except that the result's own list object is cleared
            // and refilled rather than replaced.
            List<String> newFileTypes = new ArrayList<>();
            List<String> fileTypes = multiAttributes.get("filetype");
            if ((fileTypes != null) && (fileTypes.size() > 0)) {
                for (int i = 0; i < fileTypes.size(); i++) {
                    newFileTypes.add(fileTypes.get(i).trim());
                }
            } else {
                List<String> existingFileTypes = ((FileInput) configInput).getFileTypes();
                if (existingFileTypes != null) {
                    for (int i = 0; i < existingFileTypes.size(); i++) {
                        newFileTypes.add(existingFileTypes.get(i));
                    }
                }
            }
            ((FileInput) localInput).getFileTypes().clear();
            ((FileInput) localInput).getFileTypes().addAll(newFileTypes);
        }
        else if ((configInput.getInputType() == Input.INPUT_TYPE_TABLE) && (localInput.getInputType() == Input.INPUT_TYPE_TABLE)) {
            String uiDefinitionValue = attributes.get("uidefinition");
            ((TableInput) localInput).setUiDefinitionValue(uiDefinitionValue == null
                    ? ((TableInput) configInput).getUiDefinitionValue()
                    : uiDefinitionValue);

            String dataSourceValue = attributes.get("datasource");
            ((TableInput) localInput).setDataSourceValue(dataSourceValue == null
                    ? ((TableInput) configInput).getDataSourceValue()
                    : dataSourceValue);

            String allowCreate = attributes.get("allowcreate");
            ((TableInput) localInput).setAllowCreate(allowCreate == null
                    ? ((TableInput) configInput).isAllowCreate()
                    : "true".equals(allowCreate.toLowerCase().trim()));

            String allowDelete = attributes.get("allowdelete");
            ((TableInput) localInput).setAllowDelete(allowDelete == null
                    ? ((TableInput) configInput).isAllowDelete()
                    : "true".equals(allowDelete.toLowerCase().trim()));

            String allowEdit = attributes.get("allowedit");
            ((TableInput) localInput).setAllowEdit(allowEdit == null
                    ? ((TableInput) configInput).isAllowEdit()
                    : "true".equals(allowEdit.toLowerCase().trim()));

            String allowSort = attributes.get("allowsort");
            ((TableInput) localInput).setAllowSort(allowSort == null
                    ? ((TableInput) configInput).isAllowSort()
                    : "true".equals(allowSort.toLowerCase().trim()));

            String maxLines = attributes.get("maxlines");
            int maxLinesInt = -1;
            if (maxLines != null) {
                try {
                    maxLinesInt = Integer.parseInt(maxLines.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading fileMaxSizeLimit " + maxLines + " for " + localInput.getName(), nfex);
                }
            }
            ((TableInput) localInput).setMaxLines(maxLinesInt == -1 ? ((TableInput) configInput).getMaxLines() : maxLinesInt);

            String deleteConfirmationText = attributes.get("deleteconfirmationtext");
            ((TableInput) localInput).setDeleteConfirmationText(deleteConfirmationText == null
                    ? ((TableInput) configInput).getDeleteConfirmationText()
                    : deleteConfirmationText);

            String deleteConfirmationTitle = attributes.get("deleteconfirmationtitle");
            ((TableInput) localInput).setDeleteConfirmationTitle(deleteConfirmationTitle == null
                    ? ((TableInput) configInput).getDeleteConfirmationTitle()
                    : deleteConfirmationTitle);

            String headerStyle = attributes.get("headerstyle");
            ((TableInput) localInput).setHeaderStyle(headerStyle == null
                    ? ((TableInput) configInput).getHeaderStyle()
                    : headerStyle);

            String line1Style = attributes.get("line1style");
            ((TableInput) localInput).setLine1Style(line1Style == null
                    ? ((TableInput) configInput).getLine1Style()
                    : line1Style);

            String line2Style = attributes.get("line2style");
            ((TableInput) localInput).setLine2Style(line2Style == null
                    ? ((TableInput) configInput).getLine2Style()
                    : line2Style);

            String detailHeaderStyle = attributes.get("detailheaderstyle");
            ((TableInput) localInput).setDetailHeaderStyle(detailHeaderStyle == null
                    ? ((TableInput) configInput).getDetailHeaderStyle()
                    : detailHeaderStyle);

            String expandDetails = attributes.get("expanddetails");
            ((TableInput) localInput).setExpandDetails(expandDetails == null
                    ? ((TableInput) configInput).isExpandDetails()
                    : "true".equals(expandDetails.toLowerCase().trim()));

            String allowExpandCollapseAll = attributes.get("allowexpandcollapseall");
            ((TableInput) localInput).setAllowExpandCollapseAll(allowExpandCollapseAll == null
                    ? ((TableInput) configInput).isAllowExpandCollapseAll()
                    : "true".equals(allowExpandCollapseAll.toLowerCase().trim()));

            String reEditMode = attributes.get("tablecontrolreeditmode");
            ((TableInput) localInput).setReEditMode(reEditMode == null
                    ? ((TableInput) configInput).getReEditMode()
                    : reEditMode);

            String tableControlValidations = attributes.get("tablecontrolvalidations");
            ((TableInput) localInput).setTableControlValidations(tableControlValidations == null
                    ? ((TableInput) configInput).getTableControlValidations()
                    : tableControlValidations);

            String tableControlGroupSumValidations = attributes.get("tablecontrolgroupsumvalidations");
            ((TableInput) localInput).setTableControlGroupSumValidations(tableControlGroupSumValidations == null
                    ? ((TableInput) configInput).getTableControlGroupSumValidations()
                    : tableControlGroupSumValidations);

            String tableControlRequireEmpty = attributes.get("tablecontrolrequireempty");
            ((TableInput) localInput).setTableControlRequireEmpty(tableControlRequireEmpty == null
                    ? ((TableInput) configInput).isTableControlRequireEmpty()
                    : "true".equals(tableControlRequireEmpty.toLowerCase().trim()));

            String tableControlFocusInput = attributes.get("tablecontrolfocusinput");
            ((TableInput) localInput).setTableControlFocusInput(tableControlFocusInput == null
                    ? ((TableInput) configInput).getTableControlFocusInput()
                    : tableControlFocusInput);
        }
        else if ((configInput.getInputType() == Input.INPUT_TYPE_HTML) && (localInput.getInputType() == Input.INPUT_TYPE_HTML)) {
            String htmlViewHeight = attributes.get("htmlviewheight");
            int htmlViewHeightInt = -1;
            if (htmlViewHeight != null) {
                try {
                    htmlViewHeightInt = Integer.parseInt(htmlViewHeight.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading htmlViewHeight " + htmlViewHeight + " for " + localInput.getName(), nfex);
                }
            }
            ((HtmlViewInput) localInput).setHtmlViewHeight(
                    htmlViewHeightInt == -1 ? ((HtmlViewInput) configInput).getHtmlViewHeight() : htmlViewHeightInt);
        }

        return localInput;
    }

    /**
     * Copies a persistable input box into a sorted input box
     *
     * @param persistableBox the box to convert
     * @return the sorted box, empty if the given box or its inputs are missing
     */
    static SortedInputBox convertBox(PersistableInputBox persistableBox) {
        SortedInputBox sortedBox = new SortedInputBox();
        // Box properties are copied only together with the inputs. A missing box, or one without
        // inputs, gives a SortedInputBox with no name, title or flags set.
        if (persistableBox != null && persistableBox.getInputs() != null) {
            SortedInputs sortedInputs = new SortedInputs();
            for (int i = 0; i < persistableBox.getInputs().getInputSize(); i++) {
                sortedInputs.addInput(persistableBox.getInputs().getInputAt(i));
            }
            sortedBox.setName(persistableBox.getName());
            sortedBox.setTitle(persistableBox.getTitle());
            sortedBox.setStartOpen(persistableBox.isStartOpen());
            sortedBox.setSetFocus(persistableBox.isSetFocus());
            sortedBox.setFollowLinkIfOnlyOneLine(persistableBox.isFollowLinkIfOnlyOneLine());
            sortedBox.setLastHitsLabel(persistableBox.getLastHitsLabel());
            sortedBox.setFavoritesLabel(persistableBox.getFavoritesLabel());
            sortedBox.setStyle(persistableBox.getStyle());
            sortedBox.setVisible(persistableBox.isVisible());
            sortedBox.setVisibleFormula(persistableBox.getVisibleFormula());
            sortedBox.setLinesPerEntry(persistableBox.getLinesPerEntry());
            sortedBox.setEntriesPerBox(persistableBox.getEntriesPerBox());
            sortedBox.setLastHitsCount(persistableBox.getLastHitsCount());
            sortedBox.setLastHitsLineCount(persistableBox.getLastHitsLineCount());
            sortedBox.setFavoritesCount(persistableBox.getFavoritesCount());
            sortedBox.setEntriesVisible(persistableBox.getEntriesVisible());
            sortedBox.setCountertext(persistableBox.getCountertext());
            sortedBox.setLoadNonCachedChildPages(persistableBox.isLoadNonCachedChildPages());
            sortedBox.setBoxEntryCompleteLink(persistableBox.isBoxEntryCompleteLink());
            sortedBox.setInputs(sortedInputs);
        }
        return sortedBox;
    }

    /**
     * A random UUID with its hyphens removed: 32 hexadecimal characters instead of the
     * 36-character dashed form.
     */
    public static String createGUID() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Joins name and id with a colon, so "Orders" and "42" give "Orders:42". A null id becomes the
     * text "null" through string concatenation.
     */
    public static String getPageIdentifier(String pagename, String pageId) {
        return pagename + ":" + pageId;
    }

    /**
     * Page names compare case-insensitively, and an empty pagename never matches. An empty pageId
     * matches only pages whose own id is empty; a non-empty id must match case-insensitively.
     */
    public static boolean containsPage(DataServicePages pages, String pagename, String pageId) {
        if (pages != null) {
            for (int i = 0; i < pages.getPageCount(); i++) {
                DataServicePage page = pages.getPageAt(i);
                if (!TextUtils.isEmpty(pagename) && pagename.equalsIgnoreCase(page.getPagename())) {
                    if (TextUtils.isEmpty(pageId) && TextUtils.isEmpty(page.getPageid())) {
                        return true;
                    } else if (!TextUtils.isEmpty(pageId) && pageId.equalsIgnoreCase(page.getPageid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copies form images and then background images into a new table. For a key present in both,
     * the background image wins because it is put last.
     */
    public static Hashtable getImageDataForPage(Hashtable formImages, Hashtable backgoundImages) {
        final Hashtable imageData = new Hashtable();
        if (formImages != null) {
            final Enumeration formImagesEnum = formImages.keys();
            while (formImagesEnum.hasMoreElements()) {
                final String key = (String) formImagesEnum.nextElement();
                imageData.put(key, formImages.get(key));
            }
            final Enumeration backgroundImagesEnum = backgoundImages.keys();
            while (backgroundImagesEnum.hasMoreElements()) {
                final String key = (String) backgroundImagesEnum.nextElement();
                imageData.put(key, backgoundImages.get(key));
            }
        }
        return imageData;
    }

    /**
     * Calculates a numeric formula for a given line
     *
     * @param formula The data source formula to resolve
     * @param currentLine The current line
     * @return The result
     */
    public static double resolveDataSourceFormulaForLine(CalculatedDataSourceFormula formula, DataLine currentLine) {
        // Get left side
        double operand1 = getOperandForLine(formula.getOperand1(), currentLine);
        // Get right side
        double operand2 = getOperandForLine(formula.getOperand2(), currentLine);
        // Apply operator (-,+,/,*)
        switch (formula.getOperator()) {
            // Example: operands 6 and 4 give 10 for "+", 2 for "-", 1.5 for "/" and 24 for "*".
            case "+":
                return operand1 + operand2;
            case "-":
                return operand1 - operand2;
            case "/":
                // Division by zero returns 0 instead of the Infinity or NaN that Java double
                // division would produce.
                if(operand2 == 0){
                    Logger.w("DataServiceUtils", "resolveDataSourceFormulaForLine: operand2 is null for division, returning 0");
                    return 0;
                }
                return operand1 / operand2;
            case "*":
                return operand1 * operand2;
            // Any other operator text, an empty one included, yields 0 with a warning.
            default:
                Logger.w("DataServiceUtils", "resolveDataSourceFormulaForLine: operator not set, returning 0");
                return 0;
        }
    }

    /**
     * Helper method to get the operand of formula
     * @param operand the operand
     * @param currentLine the current line
     * @return operand value
     */
    private static double getOperandForLine(CalculatedDataSourceOperand operand, DataLine currentLine) {
        // Operands nest: a formula operand recurses into resolveDataSourceFormulaForLine, so a
        // tree of formulas is evaluated depth-first from its leaves.
        if (operand.getFormula() != null) {
            // If the operand is itself a formula, resolve it
            return resolveDataSourceFormulaForLine(operand.getFormula(), currentLine);
        } else if (operand.getDataSourceKey() != null) {
            // If the operand is a reference to a value within the table, return that value
            String value = currentLine.getRawValue(operand.getDataSourceKey());
            // A missing or empty cell counts as 0 rather than as an error.
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            final String dateFormat = currentLine.getAdditionalAttributes(operand.getDataSourceKey()).get("dateFormat");
            // Time cells in format "W" are parsed as HH:mm in GMT and returned as milliseconds
            // since midnight, so "01:30" gives 5,400,000. Using GMT keeps the device time zone out
            // of the number.
            if("W".equals(dateFormat)) {
                final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    return Long.valueOf(sdf.parse(value).getTime());
                } catch (ParseException e) {
                    Logger.w("DataServiceUtils", "getOperandForLine: failed to parse input value " + value);
                }
            } else if(TextUtils.isEmpty(dateFormat)) {
                try {
                    // Accept ',' as decimal separator by replacing it with '.' before parsing
                    value = value.replace(',', '.');
                    // Example: "12,5" becomes "12.5" and parses to 12.5.
                    return Double.parseDouble(value);
                } catch (NumberFormatException | NullPointerException nfe) {
                    Logger.w("DataServiceUtils", "getOperandForLine: failed to parse input value " + value);
                }
            } else {
                // Any other date format is not computed. Like a parse failure, it falls through to
                // the warning below and returns 0.
                Logger.w("DataServiceUtils", "Unsupported dateformat " + dateFormat + ", only W is allowed");
            }
            Logger.w("DataServiceUtils", "getOperandForLine failed to find operand");
            return 0;
        } else {
            // The operand is a fix value, return it
            return operand.getFixValue();
        }
    }

    /**
     * Returns the uniquified version of an Input key as used by the templates
     *
     * @param inputname the name of input without unique identifier.
     * @return the uniquified version of an Input key as used by the templates
     */
    public static String getInputKey(String inputname) {
        // Builds the lookup key the page maps use: the first two dot-separated segments, a colon,
        // then the full name. "Box1.Input1.3" gives "Box1.Input1:Box1.Input1.3". Names with fewer
        // than three segments, and null, give an empty string.
        if (inputname != null) {
            String[] inputNameArray = inputname.split("\\.");

            if (inputNameArray.length > 2) {
                String baseInputName = inputNameArray[0] + "." + inputNameArray[1];
                return baseInputName + ":" + inputname;
            }
        }
        return "";
    }

    /**
     * Checks if the sort order is correct
     *
     * @param lowerInput the input with the lower box index or box position
     * @param higherInput the input with the higher box index or box position or the referencing input
     * @param attribute the corresponding attribute which should lead to a check
     * @param pageData the corresponding page
     */
    public static void checkSortOrder(Input lowerInput, Input higherInput, String attribute, DataServicePageData pageData) {
        // Only logs; nothing is reordered or rejected.
        if (lowerInput != null && higherInput != null) {
            // Same box: the error is logged when lowerInput's sort order is smaller than
            // higherInput's, for example 10 against 20.
            if (lowerInput.getBoxname().equals(higherInput.getBoxname())) {
                if (lowerInput.getSortorder() < higherInput.getSortorder()) {
                    Logger.e("DataServiceUtils", "SortOrder issue for attribute " + attribute + " referencing input " + lowerInput.getName() +
                            " with SortOrder " + lowerInput.getSortorder() + " from input " + higherInput.getName() + " with SortOrder " + higherInput.getSortorder());
                }
            } else {
                // Different boxes: the boxes' positions in the page's box list are compared
                // instead. A box that is not found keeps position 0.
                List<DataServiceBox> boxes = pageData.getBoxList();
                int positionInput1 = 0;
                int positionInput2 = 0;
                for (int index = 0; index < boxes.size(); index++) {
                    DataServiceBox box = boxes.get(index);
                    if (box.getName().equals(lowerInput.getBoxname())) {
                        positionInput1 = index;
                    } else if (box.getName().equals(higherInput.getBoxname())) {
                        positionInput2 = index;
                    }
                }
                if (positionInput1 < positionInput2) {
                    Logger.e("DataServiceUtils", "SortOrder issue for attribute " + attribute + " referencing input " + lowerInput.getName() +
                            " with boxName " + lowerInput.getBoxname() + " on index " + positionInput1 +
                            " from input " + higherInput.getName() + " with boxName " + higherInput.getBoxname() + " on index " + positionInput2);
                }
            }
        }
    }

    /**
     * @param inputKeyValueMap
     *            optional map of input values, used instead of reading the values from the page
     * @param page status of all inputs in dataServicePage
     * @return the resolved selection and selection arguments
     */
    public static ResolvedParentFilterFormula parseParentFilterFormula(String parentFilterFormula, ChoiceInput parentChoiceInput,
                                                                       ResolvedParentFilterFormula objectToAppendAndFiltering, HashMap<String, String> inputKeyValueMap,
                                                                       DataServicePageData page, PersistenceService persistenceService) {

        Logger.d("DataServiceUtils", "parseParentFilterFormula: " + parentFilterFormula);

        ResolvedParentFilterFormula parentFilterFormulaResultObject;
        // Callers may pass an accumulator. The recursive call for a nested group passes the same
        // object, so all parts append to one selection and one argument list.
        if (objectToAppendAndFiltering == null) {
            parentFilterFormulaResultObject = new ResolvedParentFilterFormula();
        } else {
            parentFilterFormulaResultObject = objectToAppendAndFiltering;
        }
        // An empty formula returns the accumulator unchanged, and callers treat an empty selection
        // as no filter.
        if (TextUtils.isEmpty(parentFilterFormula)) {
            Logger.e("DataServiceUtils", "empty filterFormula for input " + parentChoiceInput.getName());
            return parentFilterFormulaResultObject;
        }

        // Selection text and arguments are extended locally and written back after each part. An
        // early return therefore still leaves every part handled so far in the result.
        String filterFormulaResult = parentFilterFormulaResultObject.getSelection();
        List<String> filterFormulaArgument = parentFilterFormulaResultObject.getSelectionArgs();
        // A recognised group keyword sets exactly one of these flags. With no keyword all stay
        // false, the cleaned formula stays empty, and no part resolves.
        boolean formulaIsAnd = false;
        boolean formulaIsOrdered = false;
        boolean formulaIsOr = false;

        String cleanFormula = "";
        // The keyword and its parentheses are cut off: "AND(A,B)" gives "A,B", where 4 is the
        // length of "AND(" and the final character is taken as the closing parenthesis. ORDERED
        // must be tested before OR, because "ORDERED" also starts with "OR".
        if (parentFilterFormula.startsWith("AND")) {
            cleanFormula = parentFilterFormula.substring(4, parentFilterFormula.length() - 1);
            formulaIsAnd = true;
            Logger.d("DataServiceUtils", "isAnd");
        } else if (parentFilterFormula.startsWith("ORDERED")) {
            cleanFormula = parentFilterFormula.substring(8, parentFilterFormula.length() - 1);
            formulaIsOrdered = true;
            Logger.d("DataServiceUtils", "isOrdered");
        } else if (parentFilterFormula.startsWith("OR")) {
            cleanFormula = parentFilterFormula.substring(3, parentFilterFormula.length() - 1);
            formulaIsOr = true;
            Logger.d("DataServiceUtils", "isOr");
        }
        // Splitting on commas ignores nesting, so "AND(A,OR(B,C))" yields "A", "OR(B" and "C)".
        // The branch for parts that are not item keys handles the nested group.
        String[] formulaArray = cleanFormula.split(",");

        // Maps each item's first colon-separated segment to the full item text; "F1:FixVal:X:colX"
        // is stored under "F1". Items without a colon are ignored. Formula parts refer to items by
        // that first segment.
        HashMap<String, String> parentFilterFormulaItemsMap = new HashMap<>();
        for (String parentFilterFormulaItem : parentChoiceInput.getParentFilterFormulaItems()) {
            String[] parts = parentFilterFormulaItem.split(":");
            if (parts.length > 1) {
                parentFilterFormulaItemsMap.put(parts[0], parentFilterFormulaItem);
            }
        }
        // Without any usable item no part can resolve, so the accumulator is returned as it is.
        if (parentFilterFormulaItemsMap.isEmpty()) {
            Logger.e("DataServiceUtils", "No parentFilterFormulaItems  for " + parentChoiceInput.getName());
            return parentFilterFormulaResultObject;
        }

        // Per part: resolve the value from its source, then append one condition. The flags decide
        // what an empty value does: AND and OR stop the whole parse there, ORDERED skips to the
        // next part (or stops at the last one), and a formula without a keyword uses an empty
        // string. ORDERED also stops right after the first part that yields a value, so it uses
        // the first available source.
        for (int i = 0; i < formulaArray.length; i++) {
            String formulaPart = formulaArray[i];
            String parentFieldValue = null;
            // Set when ORDERED has found its value, and checked after that part's condition has
            // been appended.
            boolean shouldReturn = false;
            Logger.d("DataServiceUtils", "formulaPart: " + formulaPart);

            if (parentFilterFormulaItemsMap.containsKey(formulaPart)) {
                // for example: "F4_Calendar:InputVal:F4_Calendar:true"
                String parentFilterFormulaItem = parentFilterFormulaItemsMap.get(formulaPart);
                String[] parts = parentFilterFormulaItem.split(":");
                String itemType = parts[1]; // "InputVal", "ChInputIS" or "FixVal"
                if ("ChInputIS".equals(itemType)) {
                    String parentFilterFormulaItemChoiceInput = parts[2]; // parent Choice Input Box Name
                    boolean choiceInputValueAdded = false;
                    // prüfen ob wert übergeben wurde
                    if (inputKeyValueMap != null) {
                        // A value supplied in inputKeyValueMap takes precedence over reading the
                        // page, whatever that value is.
                        if (inputKeyValueMap.containsKey(parentFilterFormulaItemChoiceInput)) {
                            choiceInputValueAdded = true;
                            parentFieldValue = inputKeyValueMap.get(parentFilterFormulaItemChoiceInput);
                            if (formulaIsOrdered) {
                                shouldReturn = true;
                            }
                        }
                    }
                    if (!choiceInputValueAdded) {
                        // using the actually given value of the complete sap page...
                        String tempKey = DataServiceUtils.getInputKey(parentFilterFormulaItemChoiceInput);
                        // The source view is found through getInputKey, so the item's source name
                        // must be a full dotted input name with at least three segments.
                        View dspInputView = page.inputname2inputView(tempKey); // parent Choice Input View
                        if (dspInputView != null) {
                            Input input = page.inputname2input(tempKey); // parent Choice Input
                            if (input != null) {
                                // Check if parent sort order is smaller
                                checkSortOrder(parentChoiceInput, input, "ParentFilterFormula", page);
                            }
                            if (dspInputView instanceof ChoiceView) {
                                ChoiceView choiceView = (ChoiceView) dspInputView;
                                ChoiceOption selectedChoice = choiceView.getSelectedChoice();
                                String selectedKey = selectedChoice != null ? selectedChoice.getKey() : null;
                                // If an item-table row is attached to the selection, the value
                                // comes from the row field named by the item's fourth segment,
                                // which such items must therefore have. A missing field falls back
                                // to the selected key, while a field that is present but empty
                                // leaves the value null.
                                if (selectedKey != null) {
                                    ItemServiceItem itemServiceItem = selectedChoice.getItemServiceItem();
                                    if (itemServiceItem != null) {
                                        String parentFilterFormulaItemField = parts[3];
                                        // todo check if following case is needed and works ok...
                                        ItemField itemField = itemServiceItem.getFieldByName().get(parentFilterFormulaItemField);
                                        if (itemField != null) {
                                            if (!TextUtils.isEmpty(itemField.getValue())) {
                                                parentFieldValue = itemField.getValue();
                                                Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaItemChoiceInput);
                                            }
                                        } else {
                                            parentFieldValue = selectedKey;
                                        }
                                    } else {
                                        parentFieldValue = selectedKey;
                                    }
                                } else {
                                    Logger.d("DataServiceUtils", "field " + parentFilterFormulaItemChoiceInput + " is empty");
                                }
                                // No value was found: the group's empty-value rule described at
                                // the loop head applies.
                                if (parentFieldValue == null) {
                                    if (formulaIsAnd || formulaIsOr) {
                                        return parentFilterFormulaResultObject;
                                    } else if (formulaIsOrdered) {
                                        if (i == formulaArray.length - 1) {
                                            return parentFilterFormulaResultObject;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        parentFieldValue = "";
                                    }
                                } else if (formulaIsOrdered) {
                                    shouldReturn = true;
                                }
                            } else {
                                // A source that is not a choice view, or has no view at all,
                                // contributes an empty string instead of stopping the parse.
                                parentFieldValue = "";
                            }
                        } else {
                            parentFieldValue = "";
                        }
                    }
                } else if ("InputVal".equals(itemType)) {
                    String parentFilterFormulaInputName = parts[2]; // parent Input Box Name
                    boolean inputValueAdded = false;
                    // prüfen ob wert übergeben wurde
                    if (inputKeyValueMap != null) {
                        if (inputKeyValueMap.containsKey(parentFilterFormulaInputName)) {
                            inputValueAdded = true;
                            parentFieldValue = inputKeyValueMap.get(parentFilterFormulaInputName);
                            if (formulaIsOrdered) {
                                shouldReturn = true;
                            }
                        }
                    }
                    if (!inputValueAdded) {
                        // using the actually given value of the complete sap page...
                        String tempKey = DataServiceUtils.getInputKey(parentFilterFormulaInputName);
                        // Unlike the choice-source branch, this one needs the Input to exist;
                        // without it the part contributes an empty string.
                        Input input = page.inputname2input(tempKey);
                        View dspInputView = page.inputname2inputView(tempKey);
                        if (input != null) {
                            // Check if parent sort order is smaller
                            checkSortOrder(parentChoiceInput, input, "ParentFilterFormula", page);
                            // Text, F4, checkbox, button and summary values are used even when
                            // empty. Choices, photos, GPS, files, tables and dates without a value
                            // apply the group's empty-value rule. Files contribute their file
                            // name, not the XML that getInputValue builds.
                            if (input.getInputType() != Input.INPUT_TYPE_DATE) {
                                if (dspInputView instanceof TextInputLayout) { // String Field
                                    parentFieldValue = ((TextInputLayout) dspInputView).getEditText().getText().toString();
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                } else if (dspInputView instanceof F4Layout) {
                                    parentFieldValue = ((F4Layout) dspInputView).getText();
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                } else if (dspInputView instanceof ChoiceView) {
                                    ChoiceView choiceView = (ChoiceView) dspInputView;
                                    ChoiceOption selectedChoice = choiceView.getSelectedChoice();
                                    if (selectedChoice != null) {
                                        parentFieldValue = selectedChoice.getKey();
                                    }
                                    if (TextUtils.isEmpty(parentFieldValue)) {
                                        if (formulaIsAnd || formulaIsOr) {
                                            return parentFilterFormulaResultObject;
                                        } else if (formulaIsOrdered) {
                                            if (i == formulaArray.length - 1) {
                                                return parentFilterFormulaResultObject;
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            parentFieldValue = "";
                                        }
                                    } else {
                                        Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                        if (formulaIsOrdered) {
                                            shouldReturn = true;
                                        }
                                    }
                                } else if (dspInputView instanceof CheckedTextView) {
                                    parentFieldValue = "true";
                                    if (!((CheckedTextView) dspInputView).isChecked()) {
                                        parentFieldValue = "false";
                                    }
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                } else if (dspInputView instanceof CheckBox) {
                                    parentFieldValue = "true";
                                    if (!((CheckBox) dspInputView).isChecked()) {
                                        parentFieldValue = "false";
                                    }
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                } else if (dspInputView instanceof PhotoInputView) {
                                    parentFieldValue = ((PhotoInputView) dspInputView).getBase64();
                                    if (TextUtils.isEmpty(parentFieldValue)) {
                                        if (formulaIsAnd || formulaIsOr) {
                                            return parentFilterFormulaResultObject;
                                        } else if (formulaIsOrdered) {
                                            if (i == formulaArray.length - 1) {
                                                return parentFilterFormulaResultObject;
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            parentFieldValue = "";
                                        }
                                    } else {
                                        Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                        if (formulaIsOrdered) {
                                            shouldReturn = true;
                                        }
                                    }
                                } else if (dspInputView instanceof Button) {
                                    if (dspInputView.isPressed()) {
                                        parentFieldValue = "ButtonClickedTrue";
                                    } else {
                                        parentFieldValue = "";
                                    }
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                } else if (dspInputView instanceof GPSInputView) {
                                    GPSInputView gpsInputView = (GPSInputView) dspInputView;
                                    parentFieldValue = gpsInputView.getLocation();
                                    if (!TextUtils.isEmpty(parentFieldValue)) {
                                        Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                        if (formulaIsOrdered) {
                                            shouldReturn = true;
                                        }
                                    } else {
                                        if (formulaIsAnd || formulaIsOr) {
                                            return parentFilterFormulaResultObject;
                                        } else if (formulaIsOrdered) {
                                            if (i == formulaArray.length - 1) {
                                                return parentFilterFormulaResultObject;
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            parentFieldValue = "";
                                        }
                                    }
                                } else if (dspInputView instanceof SummaryInputView) {
                                    SummaryInputView summaryView = (SummaryInputView) dspInputView;
                                    SummaryInput summaryInput = (SummaryInput) input;
                                    // HTML summaries contribute their markup, and every other
                                    // format contributes the Base64 content.
                                    if ("html".equalsIgnoreCase(summaryInput.getSummaryFormat())) {
                                        parentFieldValue = summaryView.getValue();
                                    } else { // plain or null
                                        parentFieldValue = summaryView.getBase64();
                                    }
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                } else if (dspInputView instanceof FileInputView) {
                                    FileInputView fileInputView = (FileInputView) dspInputView;
                                    if (fileInputView.isContentSet()) {
                                        parentFieldValue = fileInputView.getFilename();
                                        Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                        if (formulaIsOrdered) {
                                            shouldReturn = true;
                                        }
                                    } else {
                                        if (formulaIsAnd || formulaIsOr) {
                                            return parentFilterFormulaResultObject;
                                        } else if (formulaIsOrdered) {
                                            if (i == formulaArray.length - 1) {
                                                return parentFilterFormulaResultObject;
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            parentFieldValue = "";
                                        }
                                    }
                                } else if (dspInputView instanceof TableInputView) {
                                    TableInputView tableInputView = (TableInputView) dspInputView;
                                    if (tableInputView.isContentSet()) {
                                        parentFieldValue = tableInputView.getValue();
                                        Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                        if (formulaIsOrdered) {
                                            shouldReturn = true;
                                        }
                                    } else if (formulaIsAnd || formulaIsOr) {
                                        return parentFilterFormulaResultObject;
                                    } else if (formulaIsOrdered) {
                                        if (i == formulaArray.length - 1) {
                                            return parentFilterFormulaResultObject;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        parentFieldValue = "";
                                    }
                                } else {
                                    Logger.w("DataServiceUtils", "Input type " + input.getClass() + " not implemented for parentFilterFormula");
                                    parentFieldValue = "";
                                }
                            } else {
                                // Dates are formatted with their input's own date format, the same
                                // string getInputValue would return for the view.
                                DateInput dateInput = (DateInput) input;
                                DateInputView dateInputView = (DateInputView) dspInputView;
                                Date dateValue = dateInputView.getSelectedDate();
                                parentFieldValue = FormatUtils.formatDateInputValue(dateValue, dateInput.getDateFormat());
                                if (TextUtils.isEmpty(parentFieldValue)) {
                                    if (formulaIsAnd || formulaIsOr) {
                                        return parentFilterFormulaResultObject;
                                    } else if (formulaIsOrdered) {
                                        if (i == formulaArray.length - 1) {
                                            return parentFilterFormulaResultObject;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        parentFieldValue = "";
                                    }
                                } else {
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                }
                            }
                        } else {
                            parentFieldValue = "";
                        }
                    }
                } else if ("FixVal".equals(itemType)) {
                    // FixVal uses the item's third segment literally, so "F1:FixVal:X:colX"
                    // filters by "X".
                    parentFieldValue = parts[2];
                    Logger.d("DataServiceUtils", "using fixed value");
                    if (formulaIsOrdered) {
                        shouldReturn = true;
                    }
                } else {
                    // An unknown item type filters by an empty string.
                    parentFieldValue = "";
                }
                // The last segment names the column or field to filter on, for example "colX" in
                // "F1:FixVal:X:colX". In a four-segment ChInputIS item, the same segment also
                // names the field read from the parent row.
                String parentImportedArea = parts[parts.length - 1]; // last parameter of
                // "F4_Calendar:ChInputIS:F4_Calendar:F16__Datum"

                String dataServiceId = persistenceService.getUsernameForBackendId(page.getBackendId());
                // The configuration and the item table key are looked up for each part, using the
                // user name stored for the page's backend.
                DataServiceConfig dataServiceConfig = persistenceService.getDataServiceConfig(page.getBackendId(), dataServiceId);
                int itemTableKey = persistenceService.getItemTableKey(page.getBackendId(), dataServiceId, parentChoiceInput.getItemTableName());
                boolean isFirstItem = filterFormulaResult.isEmpty();
                // Two storage layouts. With a per-table schema each field is a column named
                // col_<field> and is compared directly. Otherwise items are stored as field/value
                // rows, and each condition becomes a subquery selecting the itemIds that match in
                // this item table.
                if (dataServiceConfig.isItemDatabaseSchemaSupported()) {
                    if (isFirstItem) {
                        filterFormulaResult += "col_" + parentImportedArea + " = ?";
                    } else if (formulaIsAnd || formulaIsOrdered) {
                        filterFormulaResult += "AND col_" + parentImportedArea + " = ?";
                    } else {
                        filterFormulaResult += "OR col_" + parentImportedArea + " = ?";
                    }
                    filterFormulaArgument.add(parentFieldValue);
                } else {
                    // Example without schema for "AND(A,B)", with A filtering field colA by "X"
                    // and B filtering colB by "Y": the selection becomes "itemId IN (SELECT itemId
                    // FROM items WHERE fieldName = ? AND value = ? AND itemTableKey = ?) AND
                    // itemId IN (SELECT ...)". The arguments are colA, X, key, colB, Y, key, where
                    // key is the item table key.
                    if (!isFirstItem) {
                        if (formulaIsAnd || formulaIsOrdered) {
                            filterFormulaResult += " AND itemId IN (";
                        } else if (formulaIsOr) {
                            filterFormulaResult += " OR itemId IN (";
                        }
                    }
                    filterFormulaResult += isFirstItem
                            ? "itemId IN (SELECT itemId FROM items WHERE fieldName = ? AND value = ? AND itemTableKey = ?)"
                            : "SELECT itemId FROM items WHERE fieldName = ? AND value = ? AND itemTableKey = ?";
                    if (!isFirstItem) {
                        filterFormulaResult += ")";
                    }
                    // The argument order must match the three placeholders: field name, value,
                    // item table key.
                    filterFormulaArgument.add(parentImportedArea);
                    filterFormulaArgument.add(parentFieldValue);
                    filterFormulaArgument.add(String.valueOf(itemTableKey));
                }

                parentFilterFormulaResultObject.setSelection(filterFormulaResult);
                parentFilterFormulaResultObject.setSelectionArgs(filterFormulaArgument);

                if (shouldReturn) {
                    return parentFilterFormulaResultObject;
                }
            } else {
                // A part that names no item is taken as the start of a nested group. Its keyword
                // is located in the remaining formula text, and the recursive call parses from
                // there to the end, appending to the same accumulator under that group's own AND,
                // OR or ORDERED rule.
                int formulaIndex = 0;
                if (formulaPart.startsWith("AND")) {
                    formulaIndex = cleanFormula.indexOf("AND(");
                } else if (formulaPart.startsWith("ORDERED")) {
                    formulaIndex = cleanFormula.indexOf("ORDERED(");
                } else if (formulaPart.startsWith("OR")) {
                    formulaIndex = cleanFormula.indexOf("OR(");
                } else {
                    Logger.w("DataServiceUtils", "parseParentFilterFormula - Wrong key: " + formulaPart); // should not happen
                }
                if (formulaIndex > 0) {
                    cleanFormula = cleanFormula.substring(formulaIndex);
                    // recursive
                    parentFilterFormulaResultObject = parseParentFilterFormula(cleanFormula, parentChoiceInput,
                            parentFilterFormulaResultObject, inputKeyValueMap, page, persistenceService);
                }
                // If the last comma-separated piece closes a parenthesis, the nested group is
                // taken to reach the end of this formula. The loop stops rather than treating the
                // group's later pieces as items.
                if (formulaArray[formulaArray.length - 1].contains(")")) {
                    return parentFilterFormulaResultObject;
                }
            }
        }
        return parentFilterFormulaResultObject;
    }

    /**
     * Turns a stored value into display text for the named input, which is looked up via
     * getInputKey. Dates are reparsed with the input's format and reformatted for display; values
     * that do not parse stay as they are. An unknown input gives an empty string.
     */
    public static String formatInputValue(String currInputName, String inputValue, DataServicePageData page, Context context) {
        Input input = page.inputname2input(getInputKey(currInputName));
        if (input != null) {
            if (input.getInputType() == Input.INPUT_TYPE_DATE) { // date
                DateInput dateInput = (DateInput) input;
                Date date = FormatUtils.parseDateInputValue(inputValue, dateInput.getDateFormat());
                if (date != null) {
                    java.text.SimpleDateFormat sdf = FormatUtils.getSimpleDateFormat(dateInput, context);
                    inputValue = sdf.format(date);
                }
            } else if (input.getInputType() == Input.INPUT_TYPE_CHOICE) { // choice
                // A choice key maps to the first option with an equal key, and a null value to an
                // option with a null key. The result is that option's formatted display text, or
                // the key itself when nothing matches.
                ChoiceInput choice = (ChoiceInput) input;
                Object[] choices = choice.getChoices();
                for (Object o : choices) {
                    ChoiceOption choiceOption = (ChoiceOption) o;

                    if ((inputValue == null && choiceOption.getKey() == null) || (inputValue != null && inputValue.equals(choiceOption.getKey()))) {
                        inputValue = choiceOption.getDisplayFormattedValue(choice.getDisplayFormat(), choice.isShowKeys());
                        break;
                    }
                }
            } else if (input.getInputType() == Input.INPUT_TYPE_TEXT) { // text
                TextInput textInput = (TextInput) input;
                // An empty Number field shows as 0, and with decimal places set that 0 is
                // formatted too, for example as "0.00" for two places.
                if ("Number".equalsIgnoreCase(textInput.getType()) && TextUtils.isEmpty(inputValue)) {
                    inputValue = "0";
                }
                if (textInput.getNumberDecimalPlaces() > 0) {
                    try {
                        // The pattern gets one 0 per decimal place, so two places give "0.00":
                        // "3.14159" becomes "3.14" and "5" becomes "5.00", using the default
                        // locale's decimal separator. Text that is not a number keeps its original
                        // value, because NumberFormatException is an IllegalArgumentException.
                        String pattern = "0.";
                        for (int i = 0; i < textInput.getNumberDecimalPlaces(); i++) {
                            pattern += "0";
                        }
                        DecimalFormat df = new DecimalFormat(pattern);
                        inputValue = df.format(Double.parseDouble(inputValue));
                    } catch (IllegalArgumentException e) {
                        Logger.e("DataServiceUtils", "Failed to parse value as number despite NumberDecimalPlaces being set");
                    }
                }
            }
        } else {
            Logger.e("DataServiceUtils", "could not find value for input " + currInputName);
            inputValue = "";
        }
        return inputValue;
    }

    /**
     * Decides whether a template input stays hidden for an object. It is shown (false) when the
     * object lists an input of that name, or when the cached box configuration named after the
     * object already contains it. Every other case counts as hidden, including a null name or
     * object.
     */
    public static boolean isHiddenInput(__lmob__stTlInput tlInput, __lmob__stTlObject currObject, String backendId,
                                        SapBackendAuth auth) {
        String inputName = tlInput.getName();

        if (inputName != null && currObject != null) {

            if (currObject.getInputs() != null && currObject.getInputs().getItems() != null) {

                List inputs = currObject.getInputs().getItems();
                for (int j = 0; j < inputs.size(); j++) {

                    if (inputName.equals(((__lmob__stInputbase) inputs.get(j)).getInputname())) {
                        // if tlInput is available in tlObject, show it (don't hide)
                        return false;
                    }
                }
            }

            // The configuration is read only for a known backend, keyed by the backend id and the
            // user name taken from auth.
            if (SAPApplication.getInstance().getPersistenceService().getDataServiceBackendByInternalId(backendId) != null) {
                DataServiceConfig dataServiceConfig = SAPApplication.getInstance().getPersistenceService().getDataServiceConfig(backendId,
                        auth.getCredentials().getUsername());

                if (dataServiceConfig != null) {
                    // Check whether input does exist in original object --> is the input hidden?
                    PersistableInputBox boxConfig = dataServiceConfig.getBoxConfigs().get(currObject.getName());
                    if (boxConfig != null && boxConfig.getInputs() != null) {
                        PersistableInputs oldInputs = boxConfig.getInputs();
                        boolean alreadyExists = false;
                        for (int i = 0; i < oldInputs.getInputSize(); i++) {
                            if (inputName.equals(oldInputs.getInputAt(i).getName())) {
                                alreadyExists = true;
                                break;
                            }
                        }
                        if (alreadyExists) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

	/**
	 * Sorts a response's attribute list into the three tables of a DataServiceInputValue that
	 * buildLocalInputWithDataServiceData reads later: single attributes, multi-valued lists and
	 * conditions. Names are lowercased and trimmed first, so "MandatoryCondition" and
	 * "mandatorycondition" are the same key. Repeated multi-valued or condition attributes append
	 * to their list instead of replacing it.
	 */
	public static void addAttributesToInputValue(final DataServiceInputValue inputValue, final List attributeList, final String pageName) {
		for (int i = 0; i < attributeList.size(); i++) {
			final __lmob__stTlAttributes att = (__lmob__stTlAttributes) attributeList.get(i);
			final String attributeName = att.getAttributename().toLowerCase().trim();
			// This flag is acted on at once: the input's current choices are written to the
			// persisted config for this page, box and input, and the flag is not stored as an
			// attribute. Boolean.parseBoolean accepts only "true" in any case.
			if ("updateconfigchoiceoptions".equals(attributeName)) {
				if (Boolean.parseBoolean(att.getValue())) {
					final Input input = inputValue.getInput();
					if (input != null) {
						// input type 4 is a choice input
						if (input.getInputType() == Input.INPUT_TYPE_CHOICE) {
							final Object[] choiceOptions = ((ChoiceInput) input).getChoices();
							SAPApplication.getInstance().getPersistenceService().updateConfigChoiceOptions(pageName, input.getBoxname(), input.getName(),
									choiceOptions);
						} else {
							Logger.e("DataServiceUtils", "UpdateConfigChoiceOptions set on box " + input.getBoxname() + ", input " + input.getName()
									+ ", but it is not a ChoiceInput!");
						}
					} else {
						Logger.e("DataServiceUtils", "UpdateConfigChoiceOptions set for " + inputValue.getName() + " but Input not found");
					}
				}
			} else if ("mandatorycondition".equals(attributeName) || "readonlycondition".equals(attributeName) || "visiblecondition".equals(attributeName)
					|| "enabledcondition".equals(attributeName) || "validationcondition".equals(attributeName) || "offlinestatecondition".equals(attributeName)) {
				// Each condition attribute holds one condition in buildCondition's text form. Text
				// that does not parse is logged and skipped; the other conditions are kept.
				List<DataServiceCondition> conditions = inputValue.getConditions().get(attributeName);
				if (conditions == null) {
					conditions = new ArrayList<DataServiceCondition>();
					inputValue.addConditions(attributeName, conditions);
				}
				final DataServiceCondition condition = buildCondition(att.getValue());
				if (condition != null) {
					conditions.add(condition);
				} else {
					Logger.e("DataServiceUtils", "wrong condition format for input " + inputValue.getName() + ": " + att.getValue());
				}
			} else if ("uploadbackgroundreloadpage".equals(attributeName)) {
				List<String> uploadbackgroundreloadpages = inputValue.getMultiAttributes().get(attributeName);
				if (uploadbackgroundreloadpages == null) {
					uploadbackgroundreloadpages = new ArrayList<String>();
					inputValue.addMultiAttributes(attributeName, uploadbackgroundreloadpages);
				}
				uploadbackgroundreloadpages.add(att.getValue());
			} else if ("parentfilterformulaitem".equals(attributeName)) {
				List<String> parentFilterFormularItemNames = inputValue.getMultiAttributes().get(attributeName);
				if (parentFilterFormularItemNames == null) {
					parentFilterFormularItemNames = new ArrayList<String>();
					inputValue.addMultiAttributes(attributeName, parentFilterFormularItemNames);
				}
				parentFilterFormularItemNames.add(att.getValue());
			} else if ("filetype".equals(attributeName)) {
				List<String> fileTypes = inputValue.getMultiAttributes().get(attributeName);
				if (fileTypes == null) {
					fileTypes = new ArrayList<String>();
					inputValue.addMultiAttributes(attributeName, fileTypes);
				}
				fileTypes.add(att.getValue());
			} else if ("toolbarshortcuttype".equals(attributeName)) {
				List<String> types = inputValue.getMultiAttributes().get(attributeName);
				if (types == null) {
					types = new ArrayList<String>();
					inputValue.addMultiAttributes(attributeName, types);
				}
				types.add(att.getValue());
				inputValue.addAttribute(attributeName, att.getValue());
			} else if ("refreshdateinput".equals(attributeName)) {
				List<String> refreshDateInputs = inputValue.getMultiAttributes().get(attributeName);
				if (refreshDateInputs == null) {
					refreshDateInputs = new ArrayList<String>();
					inputValue.addMultiAttributes(attributeName, refreshDateInputs);
				}
				refreshDateInputs.add(att.getValue());
			} else {
				// Every other name is stored as a single attribute.
				inputValue.addAttribute(attributeName, att.getValue());
			}
		}
	}

	/**
	 * Parses "name=input<op>value" into a condition. The text before the first "=" is the
	 * condition name, lowercased and trimmed. In the rest, operators are tried in list order and
	 * the first one found anywhere wins. "Cond1=Field1!=X" gives name "cond1", operator "!=",
	 * input name "Field1" and value "X". Text without "=", or without any operator after it,
	 * returns null.
	 */
	public static DataServiceCondition buildCondition(final String conditionString) {
		final DataServiceCondition condition = new DataServiceCondition();
		final int firstPos = conditionString.indexOf("=");
		if (firstPos != -1) {
			condition.setName(conditionString.substring(0, firstPos).toLowerCase().trim());
			final String subString = conditionString.substring(firstPos + 1);
			int pos = -1;
			// The two-character operators come before "=", ">" and "<" so that "!=", ">=" and "<="
			// are not split. Because list position decides and not position in the text, inserting
			// an operator changes which one wins.
			final String[] operators = { "!=", ">=", "<=", "=", ">", "<", "CP", "NP", "StartsWith", "EndsWith", "NOTIN", "IN" };
			String cond = "";
			for (int i = 0; i < operators.length; i++) {
				cond = operators[i];
				pos = subString.indexOf(cond);
				if (pos != -1) {
					break;
				}
			}
			if (pos != -1) {
				condition.setOperator(cond);
				condition.setInputName(subString.substring(0, pos).trim());
				condition.setInputValue(subString.substring(pos + cond.length()).trim());
			} else {
				return null;
			}
		} else {
			return null;
		}
		return condition;
	}

	/**
	 * Creates an empty Input of the class named by the service's type text, compared
	 * case-insensitively after trimming, and copies name, label, box name and sort order. Choice
	 * inputs also get their option list. An unrecognised type returns null, as does a null entry
	 * or a null type.
	 */
	public static Input buildInput(final __lmob__stInputbase i, final String boxName) {
		if (i != null && i.getType() != null) {
			Input input = null;
			if ("buttoninput".equalsIgnoreCase(i.getType().trim())) {
				input = new ButtonInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("checkboxinput".equalsIgnoreCase(i.getType().trim())) {
				input = new CheckboxInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("choiceinput".equalsIgnoreCase(i.getType().trim())) {
				// Pre-sizes the choice list to the number of options sent. -1 marks that no option
				// list was sent; both -1 and an empty list skip the option loop below.
				int initialCapacity = -1;
				if (i.getItems() != null && i.getItems().getItems() != null) {
					initialCapacity = i.getItems().getItems().size();
					input = new ChoiceInput(initialCapacity);
				} else {
					input = new ChoiceInput();
				}
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				if (initialCapacity > 0) {
					for (int n = 0; n < i.getItems().getItems().size(); n++) {
						final __lmob__stTlSelect select = (__lmob__stTlSelect) i.getItems().getItems().elementAt(n);

						// Keys containing ".." expand to a numeric range with one option per
						// number, whose text is the number. "1..3" gives keys "1", "2" and "3";
						// "A;1..3" keeps everything up to the last ";" as a prefix and gives keys
						// "A;1", "A;2" and "A;3" with texts "1", "2" and "3". Range options never
						// receive a default flag.
						if (select.getKey() != null && select.getKey().contains("..")) {
							final String key = select.getKey();
							final int periodPos = key.lastIndexOf(";");
							final int startOffset = key.indexOf("..");

							int startValue, endValue;
							final String numberRangeKeyPrefix;
							final String startRange;
							final String endRange;
							if (periodPos == -1) {
								numberRangeKeyPrefix = "";
								startRange = key.substring(0, startOffset).trim();
								endRange = key.substring(startOffset + 2).trim();
							} else {
								// A ";" after the ".." cannot be a prefix separator, so the entry
								// is logged and skipped.
								if (periodPos >= startOffset) {
									Logger.e("DataServiceUtils", "error in ChoiceOption key syntax of ChoiceInput " + i.getInputname() + ": " + key);
									continue;
								}
								numberRangeKeyPrefix = key.substring(0, periodPos + 1);
								startRange = key.substring(periodPos + 1, startOffset).trim();
								endRange = key.substring(startOffset + 2).trim();
							}

							// An unparsable start counts as 0 and an unparsable end as the start:
							// "x..5" gives 0 to 5 and "2..y" a single option 2. An end below the
							// start gives no options.
							try {
								startValue = Integer.parseInt(startRange);
							} catch (NumberFormatException | NullPointerException e) {
								Logger.w("DataServiceUtils", "parsing range choices start failed for ChoiceInput " + i.getInputname() + ": '" + startRange + "'");
								startValue = 0;
							}
							try {
								endValue = Integer.parseInt(endRange);
							} catch (NumberFormatException | NullPointerException e) {
								Logger.w("DataServiceUtils", "parsing range choices end failed for ChoiceInput " + i.getInputname() + ": '" + endRange + "'");
								endValue = startValue;
							}
							for (int intVal = startValue; intVal <= endValue; intVal++) {
								final ChoiceOption choice = new ChoiceOption();
								choice.setKey(numberRangeKeyPrefix + intVal);
								choice.setValue(intVal + "");
								((ChoiceInput) input).addChoice(choice);
							}
						} else {
							// Plain options copy the trimmed key and the text; a null key stays
							// null.
							final ChoiceOption choice = new ChoiceOption();
							if (select.getKey() != null) {
								choice.setKey(select.getKey().trim());
							}
							choice.setValue(select.getText());
							((ChoiceInput) input).addChoice(choice);
							if ("STL".equals(select.getText())) {
								Logger.d("DataServiceUtils", "bp");
							}
							// An "x" marker in either case makes the option the default; any other
							// marker clears the flag.
							if ("x".equalsIgnoreCase(select.getDefault_())) {
								choice.setDefaultValue(true);
							} else {
								choice.setDefaultValue(false);
							}
						}
					}
				}
				input.setSortorder(i.getSortorder());
			} else if ("dateinput".equalsIgnoreCase(i.getType().trim())) {
				input = new DateInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("textinput".equalsIgnoreCase(i.getType().trim())) {
				input = new TextInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("photoinput".equalsIgnoreCase(i.getType().trim())) {
				input = new PhotoInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("gpsinput".equalsIgnoreCase(i.getType().trim())) {
				input = new GPSInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("summaryinput".equalsIgnoreCase(i.getType().trim())) {
				input = new SummaryInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("fileinput".equalsIgnoreCase(i.getType().trim())) {
				input = new FileInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("tablecontrol".equalsIgnoreCase(i.getType().trim())) {
				// The type text "tablecontrol" creates a TableInput; the next branch maps
				// "htmlview" to an HtmlViewInput.
				input = new TableInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("gridlayoutinput".equalsIgnoreCase(i.getType().trim())) {
				input = new GridLayoutInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("htmlview".equalsIgnoreCase(i.getType().trim())) {
				input = new HtmlViewInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			}
			return input;
		} else {
			return null;
		}
	}

	/**
	 * Removes every dot from the text, so "1.234.567" becomes "1234567"; null is returned
	 * unchanged.
	 */
	public static String formatPageProcessingTime(String period) {
		if (period != null) {
			int firstPos = period.indexOf(".");
			while (firstPos != -1) {
				final String left = period.substring(0, firstPos);
				final String right = period.substring(firstPos + 1);
				period = left + right;
				firstPos = period.indexOf(".");
			}
		}
		return period;
	}

	// ==== Erzeuge Action eines DataService ==================================
	public static DataServiceAction buildAction(final String name, final String label, String target, final __lmob__stContact stContact, final List stAttributes) {
		// A missing target becomes an empty string, and an actiontarget attribute can still
		// replace it below.
		if (target == null) {
			target = "";
		}

		// The contact starts from the structured contact, if there is one, and is then overwritten
		// field by field by the attributes in list order.
		final DataServiceContact contact = new DataServiceContact();
		if (stContact != null) {
			contact.setFirstname(stContact.getFirstname());
			contact.setLastname(stContact.getLastname());
			contact.setContactId(stContact.getContactId());
			contact.setAccountName(stContact.getAccountName());
			contact.setAccountId(stContact.getAccountId());
			contact.setStreet(stContact.getStreet());
			contact.setPostalCode(stContact.getPostalCode());
			contact.setCity(stContact.getCity());
			contact.setPhone(stContact.getPhone());
			contact.setMobile(stContact.getMobile());
			contact.setMail(stContact.getMail());
			contact.setCountry(stContact.getCountry());
		}

		String linkPageName = null;
		String linkPageId = null;

		if (stAttributes != null) {
			for (int i = 0; i < stAttributes.size(); i++) {
				final __lmob__stTlAttributes att = (__lmob__stTlAttributes) stAttributes.get(i);
				// Attribute names are compared lowercased and trimmed. The map* attributes write
				// the same contact fields as their contact* counterparts, so if both are sent, the
				// one later in the list wins.
				if ("actiontarget".equals(att.getAttributename().toLowerCase().trim())) {
					target = att.getValue();
				} else if ("linkpagename".equals(att.getAttributename().toLowerCase().trim())) {
					linkPageName = att.getValue();
				} else if ("linkpageid".equals(att.getAttributename().toLowerCase().trim())) {
					linkPageId = att.getValue();
				} else if ("contactlastname".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setLastname(att.getValue());
				} else if ("contactfirstname".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setFirstname(att.getValue());
				} else if ("contactcompanyname".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setCompanyname(att.getValue());
				} else if ("contactid".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setContactId(att.getValue());
				} else if ("contactaccountname".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setAccountName(att.getValue());
				} else if ("contactaccountid".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setAccountId(att.getValue());
				} else if ("contactemployeeid".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setEmployeeId(att.getValue());
				} else if ("contactstreet".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setStreet(att.getValue());
				} else if ("contactpostalcode".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setPostalCode(att.getValue());
				} else if ("contactcity".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setCity(att.getValue());
				} else if ("contactregion".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setRegion(att.getValue());
				} else if ("contactcountry".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setCountry(att.getValue());
				} else if ("contactphone".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setPhone(att.getValue());
				} else if ("contactmobile".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setMobile(att.getValue());
				} else if ("contactmail".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setMail(att.getValue());
				} else if ("mapstreet".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setStreet(att.getValue());
				} else if ("mappostalcode".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setPostalCode(att.getValue());
				} else if ("mapcity".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setCity(att.getValue());
				} else if ("mapregion".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setRegion(att.getValue());
				} else if ("mapcountry".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setCountry(att.getValue());
				} else if ("maplabel".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setLabel(att.getValue());
				} else if ("ContactPrivateStreet".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivateStreet(att.getValue());
				} else if ("ContactPrivatePostalCode".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivatePostalCode(att.getValue());
				} else if ("ContactPrivateCity".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivateCity(att.getValue());
				} else if ("ContactPrivateRegion".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivateRegion(att.getValue());
				} else if ("ContactPrivateCountry".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivateCountry(att.getValue());
				} else if ("ContactPrivatePhone".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivatePhone(att.getValue());
				} else if ("ContactPrivateMail".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivateMail(att.getValue());
				}
			}
		}

		return new DataServiceAction(contact, target, name, label, linkPageName, linkPageId);
	}

	/**
	 * Registers class1 under a namespace made of "anonymous@" and the class's hashCode, which
	 * gives each mapped class its own namespace within this envelope.
	 */
	public static void addAnonymousClassMapping(SoapSerializationEnvelope envelope, final String name, final Class class1) {
		envelope.addMapping(name, "anonymous@" + class1.hashCode(), class1);
	}

	/**
	 * Builds a SOAP 1.1 envelope with implicit types around content and registers the marshals for
	 * date, day, time and float values.
	 */
	public static SoapSerializationEnvelope getEnvelope(final Object content) {
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(content);
		new MarshalDate().register(envelope);
		new MarshalDay().register(envelope);
		new MarshalTime().register(envelope);
		new MarshalFloat().register(envelope);
		return envelope;
	}

    /**
     * Builds the transport for the given backend; service 0 is the data service,
     * 1 the config service and 2 the item service.
     */
    public static Transport buildDsTransport(final String backendInternalId, final SapBackendAuth auth, final int service, final BytesLoadedCallback bytesLoadedCallback) {
        final String username;
        final String password;
        String ssoCookieName = null;
        String ssoCookie = null;
        // Collects one log line describing the authentication and the URL. Passwords appear in it
        // only as their length.
        final StringBuilder sb = new StringBuilder();

        final PersistenceService ps = SAPApplication.getInstance().getPersistenceService();

        final DataServiceBackend backendConfig = ps.getDataServiceBackendByInternalId(backendInternalId);
        final SapBackendCredentials credentials = auth.getCredentials();

        // User-name and one-for-all authentication send the stored credentials; missing
        // credentials send empty strings.
        if ("username".equals(auth.getAuthType()) ||
                "oneforall".equals(auth.getAuthType())) {

            if (credentials != null) {
                username = credentials.getUsername();
                password = credentials.getPassword();
            } else {
                username = "";
                password = "";
            }
            sb.append("User: ");
            sb.append(username);
            if (password != null) {
                sb.append(" PasswordLength: ");
                sb.append(password.length());
            } else {
                sb.append(" Password: null");
            }
            if ("oneforall".equals(auth.getAuthType())) {
                sb.append(" (global one-for-all user/pass)");
            }
        }
        else if ("sso".equals(auth.getAuthType())) {
            // SSO sends no user or password, only a cookie whose name comes from the system's SSO
            // configuration. Without that configuration neither cookie name nor cookie is set.
            username = "";
            password = "";
            SSOLoginConfiguration ssoConfig    = ps.getSSOConfigBySystemName(auth.getSSOSystemName());
            if (ssoConfig != null) {
                ssoCookieName = ssoConfig.getCookieName();
                ssoCookie     = ps.getSSOLoginCookie(auth.getSSOSystemName());
                sb.append("authentication by SSO cookie");
                if (ssoCookie == null){
                    sb.append(", no cookie found");
                }else{
                    sb.append(", length: " + ssoCookie.length());
                }
            }else{
                sb.append("no authentication due to missing SSO configuration");
            }
        }
        else{
            // Certificate, none and any other type send empty credentials; only the log text
            // differs.
            username = "";
            password = "";
            if ("certificate".equals(auth.getAuthType())){
                sb.append("authentication by certificate");
            }
            else if ("none".equals(auth.getAuthType())){
                sb.append("no authentication, authtype set to none");
            }
        }

        String url = null;

        // A service value other than the three DATA_SERVICES constants leaves url null.
        switch (service) {
            case DATA_SERVICES_DATA_WS:
                url = backendConfig.getDataUrl();
                sb.append(" Calling data service with url ");
                sb.append(url);
                break;
            case DATA_SERVICES_CONFIG_WS:
                url = backendConfig.getConfigUrl();
                sb.append(" Calling config service with url ");
                sb.append(url);
                break;
            case DATA_SERVICES_ITEMS_WS:
                url = backendConfig.getItemServiceUrl();
                sb.append(" Calling item service with url ");
                sb.append(url);
                break;
        }

        Logger.v("TransportFactory", sb.toString());

        // The transport receives a conversation id taken from PersistenceService.getGuid().
        String conversationId = PersistenceService.getGuid();

        return new BasicAuthProxyHttpTransport(url, username, password, null, null, ssoCookieName, ssoCookie, conversationId, bytesLoadedCallback);
    }

    /**
     * Applies the style on the input view
     */
    public static void applyStyle(Input input, View view, DataServicePageData pageData) {
        // Picks one SapStyle for the input and applies its colours and font size to the view and
        // its label. The view's class is inferred from the input type and cast without checks, so
        // input and view must belong together.
        PersistenceService ps = SAPApplication.getInstance().getPersistenceService();

        SapStyle style = null;
        SapStyle tempStyle;

        // The mandatory style applies when the input's mandatory flag equals the result of its
        // mandatory formula on the current page; the read-only style is tried only when that does
        // not hold. Each looks up the input's own style name first and the named page default
        // second.
        if (input.isMandatory() == ConditionCheck.meetsConditions(input.getMandatoryFormula(), pageData)) {
            // now we determine the style based on the input field values
            tempStyle = ps.getStyle(input.getStyleMandatory());
            if (tempStyle == null) {
                tempStyle = ps.getStyle("pageinputmandatory");
                if (tempStyle != null) {
                    style = tempStyle;
                }
            } else {
                style = tempStyle;
            }
        } else if (input.isReadOnly() == ConditionCheck.meetsConditions(input.getReadOnlyFormula(), pageData)) {
            // now we determine the style based on the input field values
            tempStyle = ps.getStyle(input.getStyleReadOnly());
            if (tempStyle == null) {
                tempStyle = ps.getStyle("pageinputreadonly");
                if (tempStyle != null) {
                    style = tempStyle;
                }
            } else {
                style = tempStyle;
            }
        }

        // now we determine the fallback styles
        if (style == null) {
            // Fallbacks: the input's plain style, then the page-wide "pageinput" style. With no
            // style at all the view is left unstyled.
            style = ps.getStyle(input.getStyle());
        }

        if (style == null) {
            style = ps.getStyle("pageinput");
        }
        if (style == null) {
            Logger.w("DataServiceUtils", "Failed to find style for input");
            return;
        }

        // now we apply the determined style
        TextView label = (TextView) pageData.getLabelView(view);
        if (label != null) {
            label.setTextColor(ps.getColor(style.getLabelTextColor()).getValue());
        }

        // A non-blank assigned F4 page name means the view is an F4Layout whatever the input type,
        // which is why this test comes before the type dispatch.
        if (input.getAssignedF4PageName() != null && !"".equals(input.getAssignedF4PageName().trim())) {
            F4Layout f4Layout = (F4Layout) view;
            EditText editableTextView = f4Layout.getF4EditText();
            editableTextView.setTextSize(ps.getFontSize(style));
            editableTextView.setTextColor(ps.getColor(style.getTextColor()).getValue());
            editableTextView.setHintTextColor(ps.getColor(style.getLabelTextColor()).getValue());
            f4Layout.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
            // Alpha 220 of 255 leaves the background about 86% opaque; every background this
            // method colours uses the same value.
            f4Layout.getBackground().setAlpha(220);
        } else {
            if (input.getInputType() == Input.INPUT_TYPE_CHOICE) {
                ChoiceInput ci = (ChoiceInput) input;
                // Radio-button choices style the view itself. List choices in direct-key, barcode
                // or database mode style the extended wrapper and its inner key field. Plain list
                // choices style the spinner's LinearLayout parent.
                if ("radiobuttons".equalsIgnoreCase(ci.getType())) {
                    view.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                    view.getBackground().setAlpha(220);
                } else { //  listbox, we must handle direct key and barcode
                    if (ci.isBarcodeField() || ci.isAllowDirectKeyEntry() || ci.isItemUseDatabase()) {
                        View outer = pageData.inputname2ExtendedChoiceView(input.getInputNameKey());
                        if (outer != null) {
                            outer.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                            outer.getBackground().setAlpha(220);

                            // inner part
                            TextInputLayout directKeyTextInputLayout = outer.findViewById(R.id.choice_extended_direct_key_textinputlayout);
                            if (directKeyTextInputLayout != null) {
                                directKeyTextInputLayout.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                                directKeyTextInputLayout.getBackground().setAlpha(220);
                                directKeyTextInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(ps.getColor(style.getLabelTextColor()).getValue()));
                                EditText directKeyEditText = directKeyTextInputLayout.getEditText();
                                directKeyEditText.setTextSize(ps.getFontSize(style));
                                directKeyEditText.setTextColor(ps.getColor(style.getTextColor()).getValue());
                                directKeyEditText.setHintTextColor(ps.getColor(style.getLabelTextColor()).getValue());
                            }
                        }
                    } else {
                        ViewParent parent = view.getParent();
                        if (parent instanceof LinearLayout) {
                            LinearLayout spinnerLinearLayout = (LinearLayout) parent;
                            spinnerLinearLayout.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                            spinnerLinearLayout.getBackground().setAlpha(220);
                        }
                    }
                }
            } else if (input.getInputType() == Input.INPUT_TYPE_DATE) {
                // Example: a style font size of 16 gives a 12sp label.
                if (label != null) {
                    // the label gets three quarters of the style's font size
                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, ps.getFontSize(style) / 4f * 3f);
                    label.setTextColor(ps.getColor(style.getLabelTextColor()).getValue());
                }
                ViewParent parent = view.getParent();
                if (parent instanceof LinearLayout) {
                    LinearLayout dateLinearLayout = (LinearLayout) parent;
                    dateLinearLayout.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                    dateLinearLayout.getBackground().setAlpha(220);
                }
                ((DateInputView) view).setTextSize(ps.getFontSize(style));
            } else if (input.getInputType() == Input.INPUT_TYPE_TEXT) {
                TextInputLayout textInputLayout = (TextInputLayout) view;
                textInputLayout.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                textInputLayout.getBackground().setAlpha(220);
                textInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(ps.getColor(style.getLabelTextColor()).getValue()));
                EditText editText = textInputLayout.getEditText();
                editText.setTextSize(ps.getFontSize(style));
                editText.setTextColor(ps.getColor(style.getTextColor()).getValue());
                editText.setHintTextColor(ps.getColor(style.getLabelTextColor()).getValue());
            } else if (input.getInputType() == Input.INPUT_TYPE_CHECKBOX) {
                final CheckboxInput cb = (CheckboxInput) input;
                // The alignment decides which widget was created: "CheckboxLeftTextLeft" uses a
                // CheckBox, any other value a CheckedTextView.
                if ("CheckboxLeftTextLeft".equals(cb.getUiAlignment())) {
                    CheckBox appCompatCheckbox = (CheckBox) view;
                    appCompatCheckbox.setTextSize(ps.getFontSize(style));
                    appCompatCheckbox.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                    appCompatCheckbox.getBackground().setAlpha(220);
                    appCompatCheckbox.setTextColor(ps.getColor(style.getLabelTextColor()).getValue());
                } else {
                    CheckedTextView checkedTextView = (CheckedTextView) view;
                    checkedTextView.setTextSize(ps.getFontSize(style));
                    checkedTextView.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                    checkedTextView.getBackground().setAlpha(220);
                    checkedTextView.setTextColor(ps.getColor(style.getLabelTextColor()).getValue());
                }
            } else if (input.getInputType() == Input.INPUT_TYPE_PHOTO) {
                PhotoInputView photoInput = (PhotoInputView) view;
                photoInput.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                photoInput.getBackground().setAlpha(220);
                photoInput.setLabelColor(ps.getColor(style.getLabelTextColor()).getValue());
                photoInput.setLabelTextSize(ps.getFontSize(style));
            } else if (input.getInputType() == Input.INPUT_TYPE_GPS) {
                GPSInputView gpsInput = (GPSInputView) view;
                gpsInput.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                gpsInput.getBackground().setAlpha(220);
                gpsInput.setLabelColor(ps.getColor(style.getLabelTextColor()).getValue());
                gpsInput.setLabelTextSize(ps.getFontSize(style));
            } else if (input.getInputType() == Input.INPUT_TYPE_BUTTON) {
                // Buttons only take the font size; no colours are applied.
                final AppCompatButton button = (AppCompatButton) view;
                button.setTextSize(ps.getFontSize(style));
            } else if (input.getInputType() == Input.INPUT_TYPE_SUMMARY) {
                SummaryInputView summaryInput = (SummaryInputView) view;
                summaryInput.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                summaryInput.getBackground().setAlpha(220);
                summaryInput.setLabelColor(ps.getColor(style.getLabelTextColor()).getValue());
            } else if (input.getInputType() == Input.INPUT_TYPE_FILE) {
                FileInputView fileInput = (FileInputView) view;
                fileInput.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                fileInput.getBackground().setAlpha(220);
                fileInput.setLabelColor(ps.getColor(style.getLabelTextColor()).getValue());
                fileInput.setLabelTextSize(ps.getFontSize(style));
            } else if (input.getInputType() == Input.INPUT_TYPE_TABLE) {
                TableInputView tableInput = (TableInputView) view;
                tableInput.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                tableInput.getBackground().setAlpha(220);
            } else if (input.getInputType() == Input.INPUT_TYPE_HTML) {
                HtmlView htmlView = (HtmlView) view;
                htmlView.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                htmlView.getBackground().setAlpha(220);
            }
        }
    }

    /**
     * Converts the service's item table schema into an ItemTable: one column per schema column
     * with its name and type, and one index per named index with its column hash and field names.
     * Indexes with an empty name are logged and skipped. The schema must contain a column list,
     * while the index list may be missing.
     */
    public static ItemTable convertItemTableSchema(__m4s__isItemTableSchema schema) {
        // Schema entries
        List<ItemTableColumn> columns = new ArrayList<>();
        Vector<?> items = schema.getTableColumns().getItems();
        for (Object item : items) {
            __M4S__IS_ITEM_TABLE_COLUMN column = (__M4S__IS_ITEM_TABLE_COLUMN) item;
            columns.add(new ItemTableColumn(column.getNAME(), column.getTYPE()));
        }

        // Indices
        List<ItemTableIndex> tableIndexes = new ArrayList<>();
        __m4s__isItemTabIndexesTab indexesTab = schema.getTableIndexes();
        if (indexesTab != null && indexesTab.getItems() != null) {
            for (Object _index : indexesTab.getItems()) {
                __m4s__isItemTabIndexes index = (__m4s__isItemTabIndexes) _index;
                String indexName = index.getTableIndexName();
                String indexColumnHash = index.getTableIndexColumnsHash();

                __m4s__isItemTabFieldNameT fieldNameT = index.getTableIndexColumns();
                List<String> fieldNames = new ArrayList<>();
                for (Object _field : fieldNameT.getItems()) {
                    String string = (String) _field;
                    fieldNames.add(string);
                }

                if (!TextUtils.isEmpty(indexName)) {
                    tableIndexes.add(new ItemTableIndex(indexName, indexColumnHash, fieldNames));
                } else {
                    Logger.w("DataServiceUtils", "Error in convertItemTableSchema, tableIndexName is empty, skipping");
                }
            }
        }

        return new ItemTable(schema.getTablename(), schema.getTableColumnsSchemaHash(), null, columns, tableIndexes);
    }

	/**
	 * Queries the item table of a database-backed choice and replaces the input's in-memory
	 * choices with the rows found. The selection ANDs the parent-filter part from
	 * parseParentFilterFormula with a search part built from searchString. Each row becomes an
	 * option keyed by the item key field and labelled by the item text field. Returns the same
	 * options it added to the input.
	 */
	public static List<ChoiceOption> getDatabaseChoiceOptions(final ChoiceInput input, String searchString,
			final DataServicePageData pageData)
	{
		Logger.d("DataServiceUtils", "getDatabaseChoiceOptions with searchString: " + searchString);

		final List<ChoiceOption> choiceOptions = new ArrayList<>();

		StringBuilder whereClauseBuilder = new StringBuilder();
		List<String> selectionArgs = new ArrayList<>();

		// An explicit parent filter formula wins. Otherwise a single parent filter item is wrapped
		// as a one-part AND group, so item "F1:InputVal:Box.In.1:colA" becomes "AND(F1)". With two
		// or more items and no formula, no parent filter is applied.
		if (!TextUtils.isEmpty(input.getParentFilterFormula()))
		{
			String parentFilterFormula = input.getParentFilterFormula().trim();
			Logger.d("DataServiceUtils", "resolvedParentFilterFormula for input: " + input.getName()
					+ " parentFilterFormula: " + parentFilterFormula
					+ " and searchString " + searchString);
			ResolvedParentFilterFormula resolvedParentFilterFormula = DataServiceUtils.parseParentFilterFormula(
					parentFilterFormula, input, new ResolvedParentFilterFormula(), null, pageData,
					SAPApplication.getInstance().getPersistenceService());
			// An empty resolved selection, for example because a parent under AND has no value,
			// means no parent filter is added.
			if (!TextUtils.isEmpty(resolvedParentFilterFormula.getSelection()))
			{
				whereClauseBuilder.append(resolvedParentFilterFormula.getSelection());
				// The resolved filter's argument list is taken over and extended below, so parent
				// arguments come first, matching their placeholders at the start of the selection.
				selectionArgs = resolvedParentFilterFormula.getSelectionArgs();
				Logger.d("DataServiceUtils",
						"resolvedParentFilterFormula selection: " + resolvedParentFilterFormula.getSelection());
				Logger.d("DataServiceUtils", "resolvedParentFilterFormula selectionArgs: "
						+ resolvedParentFilterFormula.getSelectionArgs());
			}
		}
		else if (input.getParentFilterFormulaItems().size() == 1)
		{
			String parentFilterFormula = "AND(" + input.getParentFilterFormulaItems()
					.get(0)
					.split(":")[0] + ")";
			Logger.d("DataServiceUtils", "resolvedParentFilterFormula for input: " + input.getName()
					+ " parentFilterFormula: " + parentFilterFormula
					+ " and searchString " + searchString);
			ResolvedParentFilterFormula resolvedParentFilterFormula = DataServiceUtils.parseParentFilterFormula(
					parentFilterFormula, input, new ResolvedParentFilterFormula(), null, pageData,
					SAPApplication.getInstance().getPersistenceService());
			if (!TextUtils.isEmpty(resolvedParentFilterFormula.getSelection()))
			{
				whereClauseBuilder.append(resolvedParentFilterFormula.getSelection());
				selectionArgs = resolvedParentFilterFormula.getSelectionArgs();
				Logger.d("DataServiceUtils",
						"resolvedParentFilterFormula selection: " + resolvedParentFilterFormula.getSelection());
				Logger.d("DataServiceUtils", "resolvedParentFilterFormula selectionArgs: "
						+ resolvedParentFilterFormula.getSelectionArgs());
			}
		}

		//check for searchPatterns created by attribute showsearchbarwildcardformat
		final List<String> searchPatterns = new ArrayList<>();

		//use "x"
		String showSearchBarWildcardFormat = input.getShowSearchBarWildcardFormat();
		// Each wildcard format turns searchString into LIKE patterns. The multi-word formats and
		// the default add one pattern per non-empty space-separated word, so "red car" gives two
		// patterns that must both match. An empty search string adds no pattern in those cases,
		// but one pattern in the single-pattern formats.
		if ("x".equalsIgnoreCase(showSearchBarWildcardFormat))
		{
			searchPatterns.add("%" + searchString);
		}
		//use "*x*"
		else if ("*x*".equalsIgnoreCase(showSearchBarWildcardFormat))
		{
			searchPatterns.add("%%%" + searchString + "%%");
		}
		//use "*x"
		else if ("*x".equalsIgnoreCase(showSearchBarWildcardFormat))
		{
			searchPatterns.add("%%%" + searchString);
		}
		//use "x*"
		else if ("x*".equalsIgnoreCase(showSearchBarWildcardFormat))
		{
			searchPatterns.add("%" + searchString + "%%");
		}
		//use "x* y*"
		else if ("x* y*".equalsIgnoreCase(showSearchBarWildcardFormat))
		{
			Logger.w("DataServiceUtils",
					"search pattern x* y* is not supported with attribute itemusedatabase - using *n* search pattern");
			for (String searchStringPart : searchString.split(" "))
			{
				if (!TextUtils.isEmpty(searchStringPart))
				{
					searchPatterns.add("%%%" + searchStringPart + "%%");
				}
			}
		}
		//use "*x* y*"
		else if ("*x* y*".equalsIgnoreCase((showSearchBarWildcardFormat)))
		{
			Logger.w("DataServiceUtils",
					"search pattern *x* y* is not supported with attribute itemusedatabase - using *n* search pattern");
			for (String searchStringPart : searchString.split(" "))
			{
				if (!TextUtils.isEmpty(searchStringPart))
				{
					searchPatterns.add("%%%" + searchStringPart + "%%");
				}
			}
		}
		//use default "*n*"
		else
		{
			for (String searchStringPart : searchString.split(" "))
			{
				if (!TextUtils.isEmpty(searchStringPart))
				{
					searchPatterns.add("%%%" + searchStringPart + "%%");
				}
			}
		}

		// Chooses the columns the search compares. With only a key field, the key must equal the
		// search text. With both fields, showKeys adds the key test next to the text LIKE, and
		// without showKeys only the text is searched. A missing key field disables the search part
		// entirely.
		boolean matchKeyField = false;
		boolean matchTextField = false;

		if (TextUtils.isEmpty(input.getItemKeyFieldName()) || TextUtils.isEmpty(input.getItemTextFieldname()))
		{
			if (!TextUtils.isEmpty(input.getItemKeyFieldName()))
			{
				matchKeyField = true;
			}
			else
			{
				Logger.e("DataServiceUtils", "getDatabaseChoiceOptions: item key field name attribute missing!");
				matchKeyField = false;
				matchTextField = false;
			}
		}
		else
		{
			if (input.isShowKeys())
			{
				matchKeyField = true;
				matchTextField = true;
			}
			else
			{
				matchKeyField = false;
				matchTextField = true;
			}
		}

		if (matchKeyField && matchTextField)
		{
			final StringBuilder whereClauseBuilder1 = new StringBuilder();
			final List<String> selectionArgsTmp = new ArrayList<>();
			// One parenthesised group per pattern, ANDed together. Each group binds the whole
			// search string for the key and the pattern for the text, in the order of its
			// placeholders.
			for (int i = 0; i < searchPatterns.size(); i++)
			{
				String searchPattern = searchPatterns.get(i);
				if (i > 0)
				{
					whereClauseBuilder1.append(" AND ");
				}
				// parenthesized so the OR does not escape the surrounding AND conditions
				whereClauseBuilder1.append("(col_").append(input.getItemKeyFieldName()).append(" = ? OR ").append("col_")
						.append(input.getItemTextFieldname()).append(" LIKE ?)");
				selectionArgsTmp.add(searchString);
				selectionArgsTmp.add(searchPattern);
			}
			if (whereClauseBuilder.length() > 0 && whereClauseBuilder1.length() > 0)
			{
				whereClauseBuilder.append(" AND ");
			}
			whereClauseBuilder.append(whereClauseBuilder1);
			selectionArgs.addAll(selectionArgsTmp);
		}
		//key field matching
		else if (matchKeyField)
		{
			final StringBuilder whereClauseBuilder1 = new StringBuilder();
			final List<String> selectionArgsTmp = new ArrayList<>();
			// In key-only mode every pattern adds the same key test with the whole search string,
			// so several words repeat one identical condition.
			for (int i = 0; i < searchPatterns.size(); i++)
			{
				if (i > 0)
				{
					whereClauseBuilder1.append(" AND ");
				}
				whereClauseBuilder1.append("col_").append(input.getItemKeyFieldName()).append(" = ?");
				selectionArgsTmp.add(searchString);
			}
			if (whereClauseBuilder.length() > 0 && whereClauseBuilder1.length() > 0)
			{
				whereClauseBuilder.append(" AND ");
			}
			whereClauseBuilder.append(whereClauseBuilder1);
			selectionArgs.addAll(selectionArgsTmp);
		}
		//text field matching
		else if (matchTextField)
		{
			final StringBuilder whereClauseBuilder1 = new StringBuilder();
			final List<String> selectionArgsTmp = new ArrayList<>();
			for (int i = 0; i < searchPatterns.size(); i++)
			{
				String searchPattern = searchPatterns.get(i);
				if (i > 0)
				{
					whereClauseBuilder1.append(" AND ");
				}
				whereClauseBuilder1.append("col_").append(input.getItemTextFieldname()).append(" LIKE ?");
				selectionArgsTmp.add(searchPattern);
			}
			if (whereClauseBuilder.length() > 0 && whereClauseBuilder1.length() > 0)
			{
				whereClauseBuilder.append(" AND ");
			}
			whereClauseBuilder.append(whereClauseBuilder1);
			selectionArgs.addAll(selectionArgsTmp);
		}

		// The query runs against the item table for the page's backend and its stored user, capped
		// at the input's search-result limit.
		final String selection = whereClauseBuilder.toString();
		final String[] args = selectionArgs.toArray(new String[selectionArgs.size()]);
		final List<ItemServiceItem> items = SAPApplication.getInstance()
				.getPersistenceService()
				.getFilteredItems(pageData.getBackendId(),
						SAPApplication.getInstance()
								.getPersistenceService()
								.getUsernameForBackendId(pageData.getBackendId()), input.getItemTableName(), selection,
						args, input.getLimitSearchResults());
		// The in-memory choices are cleared before the rows are added, so the input reflects only
		// this query.
		input.removeChoices();

		for (ItemServiceItem item : items)
		{

			String key = null;
			String text = null;

			// A row without the key field gets no key and is skipped. Without a text field name,
			// the key doubles as the text.
			if (item.getFieldByName().containsKey(input.getItemKeyFieldName()))
			{
				key = item.getFieldByName().get(input.getItemKeyFieldName()).getValue();
			}

			if (TextUtils.isEmpty(input.getItemTextFieldname()))
			{
				text = key;
			}
			else if (item.getFieldByName().containsKey(input.getItemTextFieldname()))
			{
				text = item.getFieldByName().get(input.getItemTextFieldname()).getValue();
			}

			boolean putEntry = true;

			// if a null-filter fieldname is defined, only keep items whose value in that field is empty
			if (!TextUtils.isEmpty(input.getNullFilterFieldName()))
			{
				// Rows lacking the null-filter field are kept; rows where it holds any non-empty
				// value are dropped.
				if (item.getFieldByName().containsKey(input.getNullFilterFieldName()))
				{
					putEntry = TextUtils
							.isEmpty(item.getFieldByName().get(input.getNullFilterFieldName()).getValue());
				}
			}

			if (key != null && text != null && putEntry)
			{
				ChoiceOption choiceOption = new ChoiceOption();
				choiceOption.setKey(key);
				choiceOption.setValue(text);
				// The whole row is attached so that a dependent choice can filter on its other
				// fields through parseParentFilterFormula.
				choiceOption.setItemServiceItem(item);
				choiceOptions.add(choiceOption);

				input.addChoice(choiceOption);
			}
		}

		return choiceOptions;
	}

	/**
	 * Same query and row handling as getDatabaseChoiceOptions, but the search part is a single
	 * exact match of the key column against searchString. This lets setInputvalue restore a stored
	 * key without loading the whole table. The parent filter still applies, so a key outside the
	 * current parent selection is not found.
	 */
	public static List<ChoiceOption> getDatabaseChoiceOptionsForKey(final ChoiceInput input, final String searchString,
			final DataServicePageData pageData)
	{
		Logger.d("DataServiceUtils", "getDatabaseChoiceOptionsForKey: " + searchString);

		final List<ChoiceOption> choiceOptions = new ArrayList<>();

		StringBuilder whereClauseBuilder = new StringBuilder();
		List<String> selectionArgs = new ArrayList<>();

		if (!TextUtils.isEmpty(input.getParentFilterFormula()))
		{
			String parentFilterFormula = input.getParentFilterFormula().trim();
			Logger.d("DataServiceUtils", "resolvedParentFilterFormula for input: " + input.getName()
					+ " parentFilterFormula: " + parentFilterFormula
					+ " and searchString " + searchString);
			ResolvedParentFilterFormula resolvedParentFilterFormula = DataServiceUtils.parseParentFilterFormula(
					parentFilterFormula, input, new ResolvedParentFilterFormula(), null, pageData,
					SAPApplication.getInstance().getPersistenceService());
			if (!TextUtils.isEmpty(resolvedParentFilterFormula.getSelection()))
			{
				whereClauseBuilder.append(resolvedParentFilterFormula.getSelection());
				selectionArgs = resolvedParentFilterFormula.getSelectionArgs();
				Logger.d("DataServiceUtils",
						"resolvedParentFilterFormula selection: " + resolvedParentFilterFormula.getSelection());
				Logger.d("DataServiceUtils", "resolvedParentFilterFormula selectionArgs: "
						+ resolvedParentFilterFormula.getSelectionArgs());
			}
		}
		else if (input.getParentFilterFormulaItems().size() == 1)
		{
			String parentFilterFormula = "AND(" + input.getParentFilterFormulaItems()
					.get(0)
					.split(":")[0] + ")";
			Logger.d("DataServiceUtils", "resolvedParentFilterFormula for input: " + input.getName()
					+ " parentFilterFormula: " + parentFilterFormula
					+ " and searchString " + searchString);
			ResolvedParentFilterFormula resolvedParentFilterFormula = DataServiceUtils.parseParentFilterFormula(
					parentFilterFormula, input, new ResolvedParentFilterFormula(), null, pageData,
					SAPApplication.getInstance().getPersistenceService());
			if (!TextUtils.isEmpty(resolvedParentFilterFormula.getSelection()))
			{
				whereClauseBuilder.append(resolvedParentFilterFormula.getSelection());
				selectionArgs = resolvedParentFilterFormula.getSelectionArgs();
				Logger.d("DataServiceUtils",
						"resolvedParentFilterFormula selection: " + resolvedParentFilterFormula.getSelection());
				Logger.d("DataServiceUtils", "resolvedParentFilterFormula selectionArgs: "
						+ resolvedParentFilterFormula.getSelectionArgs());
			}
		}

		final StringBuilder whereClauseBuilderTmp = new StringBuilder();
		final List<String> selectionArgsTmp = new ArrayList<>();
		// There is always exactly one key condition, even for an empty search string, which then
		// matches only rows whose key is the empty string.
		whereClauseBuilderTmp.append("col_").append(input.getItemKeyFieldName()).append(" = ?");
		selectionArgsTmp.add(searchString);
		if (whereClauseBuilder.length() > 0 && whereClauseBuilderTmp.length() > 0)
		{
			whereClauseBuilder.append(" AND ");
		}
		whereClauseBuilder.append(whereClauseBuilderTmp);
		selectionArgs.addAll(selectionArgsTmp);

		final String selection = whereClauseBuilder.toString();
		final String[] args = selectionArgs.toArray(new String[selectionArgs.size()]);
		final List<ItemServiceItem> items = SAPApplication.getInstance()
				.getPersistenceService()
				.getFilteredItems(pageData.getBackendId(),
						SAPApplication.getInstance()
								.getPersistenceService()
								.getUsernameForBackendId(pageData.getBackendId()), input.getItemTableName(), selection,
						args, input.getLimitSearchResults());
		// As in getDatabaseChoiceOptions, the input's choices are replaced by the result.
		input.removeChoices();

		for (ItemServiceItem item : items)
		{
			String key = null;
			String text = null;

			if (item.getFieldByName().containsKey(input.getItemKeyFieldName()))
			{
				key = item.getFieldByName().get(input.getItemKeyFieldName()).getValue();
			}

			if (TextUtils.isEmpty(input.getItemTextFieldname()))
			{
				text = key;
			}
			else if (item.getFieldByName().containsKey(input.getItemTextFieldname()))
			{
				text = item.getFieldByName().get(input.getItemTextFieldname()).getValue();
			}

			boolean putEntry = true;

			// if a null-filter fieldname is defined, only keep items whose value in that field is empty
			if (!TextUtils.isEmpty(input.getNullFilterFieldName()))
			{
				if (item.getFieldByName().containsKey(input.getNullFilterFieldName()))
				{
					putEntry = TextUtils
							.isEmpty(item.getFieldByName().get(input.getNullFilterFieldName()).getValue());
				}
			}

			if (key != null && text != null && putEntry)
			{
				ChoiceOption choiceOption = new ChoiceOption();
				choiceOption.setKey(key);
				choiceOption.setValue(text);
				choiceOption.setItemServiceItem(item);
				choiceOptions.add(choiceOption);

				input.addChoice(choiceOption);
			}
		}

		return choiceOptions;
	}

	/**
	 * An input counts as persistent if it carries the flag itself, or recursively if the input it
	 * is connected to, the item input it takes values from, or (for choices) the input it depends
	 * on is persistent. Only the first link that resolves to an existing input is followed, and
	 * its answer is returned even if a later link would say true.
	 */
	public static boolean isUploadBackgroundPersistentInput(final Input input, final DataServicePageData pageData)
	{
		// has input uploadbackgroundpersistent attribute
		if (input.isUploadBackgroundPersistentInput())
		{
			return true;
		}

		// check connected input recursively if it is a persistent input
		if (!TextUtils.isEmpty(input.getValueConnectedTo()))
		{
			String inputName = input.getValueConnectedTo();
			// Turns a dotted name into the page's lookup key by prefixing everything before the
			// last dot, so "Box1.Input1.2" becomes "Box1.Input1:Box1.Input1.2". The name must
			// contain a dot.
			inputName = inputName.substring(0, inputName.lastIndexOf('.')) + ":" + inputName;
			Input parentInput = pageData.inputname2input(inputName);
			if (parentInput != null)
			{
				return isUploadBackgroundPersistentInput(parentInput, pageData);
			}
		}

		// check item container input recursively if it is a persistent input
		if (!TextUtils.isEmpty(input.getValueFromItemInputName()))
		{
			String inputName = input.getValueFromItemInputName();
			inputName = inputName.substring(0, inputName.lastIndexOf('.')) + ":" + inputName;
			Input parentInput = pageData.inputname2input(inputName);
			if (parentInput != null)
			{
				return isUploadBackgroundPersistentInput(parentInput, pageData);
			}
		}

		// check drop down input depending on other field which is persistent
		if (input.getInputType() == Input.INPUT_TYPE_CHOICE)
		{
			ChoiceInput choiceInput = (ChoiceInput) input;
			if (!TextUtils.isEmpty(choiceInput.getDependingOn()))
			{
				String inputName = choiceInput.getDependingOn();
				inputName = inputName.substring(0, inputName.lastIndexOf('.')) + ":" + inputName;
				Input parentInput = pageData.inputname2input(inputName);
				if (parentInput != null)
				{
					return isUploadBackgroundPersistentInput(parentInput, pageData);
				}
			}
		}

		return false;
	}

	/**
	 * Attaches device and backend values to an outgoing input list as extra inputs with an empty
	 * box name. Entries whose values can change between calls are first removed and then appended
	 * again with fresh values. The others are appended only when the list does not already contain
	 * an equal entry.
	 */
	public static void addDeviceInformationInputs(final __lmob__ttInput inputs,
			final PersistenceService persistenceService,
			final String backendInternalId)
	{
		// Walks backwards so that removing an entry does not shift the indices still to be
		// visited.
		for (int i = inputs.getItems().size() - 1; i >= 0; i--)
		{
			String name = inputs.getItems().get(i).getName();
			if ("_CurrentTheme".equals(name) || "_DecimalCharacter".equals(name) || "_Timezone".equals(name)
					|| "_BackendDescription".equals(name) || "_BackendName".equals(name) || "_TimezoneName".equals(
					name) || "_CurrentDateTime".equals(name))
			{
				inputs.getItems().remove(i);
			}
		}

		__lmob__stTlInput input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_OS");
		input.setValue("Android");
		input.setType("TextInput");

		// Whether an existing entry counts as equal depends on __lmob__stTlInput's equals method.
		if (!inputs.getItems().contains(input))
		{
			inputs.getItems().add(input);
		}

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_OSVersion");
		input.setValue(Build.VERSION.RELEASE);
		input.setType("TextInput");

		if (!inputs.getItems().contains(input))
		{
			inputs.getItems().add(input);
		}

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_DeviceType");
		String deviceType = "Smartphone";
		// The device type is "Tablet" or "Smartphone", as decided by LayoutUtils.isTablet.
		if (LayoutUtils.isTablet(SAPApplication.getInstance()))
		{
			deviceType = "Tablet";
		}
		input.setValue(deviceType);
		input.setType("TextInput");

		if (!inputs.getItems().contains(input))
		{
			inputs.getItems().add(input);
		}

		final String uuid = PersistenceService.getGuid();

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_DeviceId");
		input.setValue(uuid);
		input.setType("TextInput");

		if (!inputs.getItems().contains(input))
		{
			inputs.getItems().add(input);
		}

		// The app version comes from the package manager. If the package cannot be found the entry
		// is left out and only a warning is logged.
		try
		{
			final String version = SAPApplication.getInstance()
					.getPackageManager()
					.getPackageInfo(SAPApplication.getInstance().getPackageName(), 0).versionName;
			input = new __lmob__stTlInput();
			input.setBoxname("");
			input.setName("_AppVersion");
			input.setValue(version);
			input.setType("TextInput");

			if (!inputs.getItems().contains(input))
			{
				inputs.getItems().add(input);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.w("DataServiceUtils", "unable to attach inputvalue with app version", e);
		}

		// From here on entries are appended without a contains check; the removal at the start
		// keeps them from piling up across calls.
		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_CurrentTheme");
		input.setValue(persistenceService.getActiveTheme().getName());
		input.setType("TextInput");
		inputs.getItems().add(input);

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_DecimalCharacter");

		// Reports the default locale's decimal separator: a comma gives "DecimalComma", any other
		// character "DecimalPoint".
		if (DecimalFormatSymbols.getInstance().getDecimalSeparator() == ',')
		{
			input.setValue("DecimalComma");
		}
		else
		{
			input.setValue("DecimalPoint");
		}

		input.setType("TextInput");
		inputs.getItems().add(input);

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_Timezone");
		input.setValue(FormatUtils.getCurrentTimezoneOffset());
		input.setType("TextInput");
		inputs.getItems().add(input);

		DataServiceBackend dataServiceBackend = persistenceService.getDataServiceBackendByInternalId(backendInternalId);

		// An unknown backend, or one without a description, still sends the entry, with an empty
		// value; the backend name below works the same way.
		String backendDescription = "";

		if (dataServiceBackend != null)
		{
			if (dataServiceBackend.getDescription() != null)
			{
				backendDescription = dataServiceBackend.getDescription();
			}
		}

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_BackendDescription");
		input.setValue(backendDescription);
		input.setType("TextInput");
		inputs.getItems().add(input);

		String backendName = "";

		if (dataServiceBackend != null)
		{
			if (dataServiceBackend.getName() != null)
			{
				backendName = dataServiceBackend.getName();
			}
		}

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_BackendName");
		input.setValue(backendName);
		input.setType("TextInput");
		inputs.getItems().add(input);

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_TimezoneName");
		input.setValue(TimeZoneUtils.getMicrosoftTimezone());
		input.setType("TextInput");
		inputs.getItems().add(input);

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_CurrentDateTime");
		// The current time, formatted with FormatUtils' "TDMY" format.
		input.setValue(FormatUtils.formatDateInputValue(new Date(), "TDMY"));
		input.setType("TextInput");
		inputs.getItems().add(input);
	}

}
