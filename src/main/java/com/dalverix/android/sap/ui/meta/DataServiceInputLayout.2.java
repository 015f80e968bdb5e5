package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.conditional.ConditionCheck;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ResolvedParentFilterFormula;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValue;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemField;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemServiceItem;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.adapters.AccessArrayAdapter;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.util.DataServiceUtils;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Layout for the inputs of a data service page. Choice searches, input styles and link parameters
 * are all worked out against pageInputData.
 */
public class DataServiceInputLayout extends LinearLayout
        implements TextView.OnEditorActionListener, TableInputResolver, ValidationCallback {

    private static final String LOG_TAG;

    private DataServiceDisplayFragment dataServiceDisplayFragment;
    private DataServicePageData pageInputData;

    private PersistenceService persistenceService;

    private TextInputEditText directKeyField;
    private boolean directKeyButtonClicked;
    private String directKeyValue;

    private void searchChoice(final ChoiceInput choiceInput, TextInputEditText keyField, final CustomClickSpinner spinner) {

        final String choiceDisplayWildcardFormat = choiceInput.getShowSearchBarWildcardFormat();

        String curInput = keyField.getText().toString();
        ChoiceOption selectedChoiceOption = (ChoiceOption) spinner.getSelectedItem();
        // When the field still shows the selected option's display text, the search term becomes
        // empty so the whole list is offered. Otherwise the typed text is kept in curInput and the
        // field is cleared until a single match writes it back.
        if (selectedChoiceOption != null
                && curInput.equals(selectedChoiceOption.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys()))) {
            curInput = "";
        } else {
            keyField.setText("");
        }

        if (choiceInput.isItemUseDatabase()) {
            ChoiceOption selectedItem;
            // An empty term opens the chooser with an empty array instead of querying the
            // database.
            if (TextUtils.isEmpty(curInput)) {
                directKeyButtonClicked = true;
                directKeyValue = null;
                directKeyField = null;
                dataServiceDisplayFragment.openChoicesList(new Object[]{}, spinner.getSelectedItemPosition(),
                        curInput, choiceInput);
            } else {
                // A lookup by key comes first. The broader search with the same term runs only
                // when the key lookup does not give exactly one option.
                List<ChoiceOption> filteredChoiceOptions = DataServiceUtils.getDatabaseChoiceOptionsForKey(choiceInput, curInput, pageInputData);
                spinner.setChoices(filteredChoiceOptions, choiceInput);
                if (filteredChoiceOptions.size() == 1) {
                    spinner.setChoices(filteredChoiceOptions, choiceInput);
                    selectedItem = filteredChoiceOptions.get(0);
                    String filterString = selectedItem.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys());
                    keyField.setText(filterString);
                    // directKeyValue and directKeyField remember the text written for a single
                    // match so onAttachedToWindow can put it back. Opening the chooser clears
                    // them.
                    directKeyValue = filterString;
                    directKeyField = keyField;
                    spinner.setSelection(0);
                } else {
                    filteredChoiceOptions = DataServiceUtils.getDatabaseChoiceOptions(choiceInput, curInput, pageInputData);
                    spinner.setChoices(filteredChoiceOptions, choiceInput);
                    switch (filteredChoiceOptions.size()) {
                        case 0:
                            Logger.w(LOG_TAG, "No filter result for searchTerm " + curInput + " on ChoiceInput " + choiceInput.getName());
                            // The warning dialog appears only when a title or text is configured;
                            // otherwise the miss is only logged.
                            if (!TextUtils.isEmpty(choiceInput.getKeyNotFoundWarningTitle()) || !TextUtils.isEmpty(choiceInput.getKeyNotFoundWarningText())) {
                                final AlertDialog dialog =
                                        new AlertDialog.Builder(getContext())
                                                .setTitle(choiceInput.getKeyNotFoundWarningTitle())
                                                .setMessage(choiceInput.getKeyNotFoundWarningText())
                                                .setPositiveButton(R.string.ok,
                                                        null)
                                                .create();
                                dialog.show();
                            }
                            break;
                        case 1:

                            selectedItem = filteredChoiceOptions.get(0);
                            String filterString = selectedItem.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys());
                            keyField.setText(filterString);
                            directKeyValue = filterString;
                            directKeyField = keyField;
                            spinner.setSelection(0);
                            break;
                        default:
                            directKeyButtonClicked = true;
                            directKeyValue = null;
                            directKeyField = null;
                            dataServiceDisplayFragment.openChoicesList(filteredChoiceOptions.toArray(), spinner.getSelectedItemPosition(),
                                    curInput, choiceInput);
                            break;
                    }
                }
            }
        } else {
            // Results are only told apart as zero, one or more. A single result is selected in the
            // spinner and its display text is written to the field.
            List<Integer> intList = dataServiceDisplayFragment.getFilterResults(spinner, choiceDisplayWildcardFormat, curInput, 2);
            switch (intList.size()) {
                case 0:
                    Logger.w(LOG_TAG, "No filter result for searchTerm " + curInput + " on ChoiceInput " + choiceInput.getName());
                    if (!TextUtils.isEmpty(choiceInput.getKeyNotFoundWarningTitle()) || !TextUtils.isEmpty(choiceInput.getKeyNotFoundWarningText())) {
                        final AlertDialog dialog =
                                new AlertDialog.Builder(getContext())
                                        .setTitle(choiceInput.getKeyNotFoundWarningTitle())
                                        .setMessage(choiceInput.getKeyNotFoundWarningText())
                                        .setPositiveButton(R.string.ok,
                                                null)
                                        .create();
                        dialog.show();
                    }
                    break;
                case 1:
                    spinner.setSelection(intList.get(0));

                    ChoiceOption choiceOption = (ChoiceOption) spinner.getSelectedItem();
                    String filterString = choiceOption.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys());
                    keyField.setText(filterString);
                    directKeyValue = filterString;
                    directKeyField = keyField;
                    break;
                default:
                    directKeyButtonClicked = true;
                    directKeyValue = null;
                    directKeyField = null;
                    dataServiceDisplayFragment.openChoicesList(((AccessArrayAdapter) spinner.getAdapter()).getObjects(),
                            spinner.getSelectedItemPosition(), curInput, choiceInput);
            }
        }
    }

    /**
     * Each state looks up the input's own style first, then the generic state style. "pageinput"
     * is the final fallback and is also used when neither state applies.
     */
    private SapStyle getInputStyle(Input input) {
        SapStyle sapStyle;

        // The mandatory style is used when isMandatory() equals the formula result, so both true
        // and both false select it; the read-only branch is reached only when the two differ.
        if (input.isMandatory() == ConditionCheck.meetsConditions(input.getMandatoryFormula(),
                pageInputData)) {
            sapStyle = persistenceService.getStyle(input.getStyleMandatory());
            if (sapStyle != null) {
                return sapStyle;
            } else {
                sapStyle = persistenceService.getStyle("pageinputmandatory");
                if (sapStyle != null) {
                    return sapStyle;
                }
            }
        } else if (input.isReadOnly()) {
            sapStyle = persistenceService.getStyle(input.getStyleReadOnly());
            if (sapStyle != null) {
                return sapStyle;
            } else {
                sapStyle = persistenceService.getStyle("pageinputreadonly");
                if (sapStyle != null) {
                    return sapStyle;
                }
            }
        }

        return persistenceService.getStyle("pageinput");
    }

    /**
     * inputs must hold an element at currentIndex.
     */
    private void resolveFormulaAsync(final List<ChoiceInput> inputs, final int currentIndex) {

        final ChoiceInput choiceInput = inputs.get(currentIndex);

        final ChoiceView choiceView = (ChoiceView)pageInputData.inputname2inputView(choiceInput.getInputNameKey());

        new AsyncTask<Void, Void, List<ChoiceOption>>() {

            @Override
            protected List<ChoiceOption> doInBackground(Void... aVoid) {
                if (!TextUtils.isEmpty(choiceInput.getParentFilterFormula())) {
                    for (String formelteil : choiceInput.getParentFilterFormulaItems()) {
                        // Items are split on ":". The second part names the kind and the third
                        // names the referenced input, so this choice view is registered as
                        // depending on that input. For example, "x:InputVal:k" registers under the
                        // key derived from "k".
                        String[] split = formelteil.split(":");
                        if (split.length > 1) {
                            final String wert = split[1];
                            if ("ChInputIS".equals(wert)) {
                                final String inputKey = DataServiceUtils.getInputKey(split[2]);
                                pageInputData.addParentFormulaView(inputKey, (View) choiceView);
                            } else if ("InputVal".equals(wert)) {
                                final String inputKey = DataServiceUtils.getInputKey(split[2]);
                                pageInputData.addParentFormulaView(inputKey, (View) choiceView);
                            }
                        }
                    }

                    return getDatabaseChoiceOptions(choiceInput);
                } else {
                    List<ChoiceOption> databaseChoiceOptions;

                    // With no formula but exactly one item, a formula is built from the item's
                    // first part and stored on the input. For example, item "a:b:c" becomes
                    // "AND(a)" and is registered for the input key taken from "c". This changes
                    // choiceInput, so a later run takes the formula branch.
                    if (choiceInput.getParentFilterFormulaItems().size() == 1) {
                        String[] split = choiceInput.getParentFilterFormulaItems().get(0).split(":");
                        String key = split[2];
                        String val = split[0];

                        choiceInput.setParentFilterFormula("AND(" + val + ")");

                        final String inputKey = DataServiceUtils.getInputKey(key);
                        pageInputData.addParentFormulaView(inputKey, (View) choiceView);


                        databaseChoiceOptions = getDatabaseChoiceOptions(choiceInput);

                    } else {
                        Logger.d(LOG_TAG, "Choice " + choiceInput.getName() + " has no ParentFilterFormulaItems, using all items");

                        // The user name selects whose stored items are read, and it depends on the
                        // backend auth type. "oneforall" uses the global credentials, "sso" uses
                        // the SSO login, "none" uses an empty name, and anything else uses the
                        // backend's own credentials.
                        DataServiceBackend sapBackend = persistenceService.getDataServiceBackendByInternalId(dataServiceDisplayFragment.getBackendId());
                        String userName;
                        if ("oneforall".equals(sapBackend.getAuthType())) {
                            userName = persistenceService.getCredentials("com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL").getUsername();
                        } else if ("sso".equals(sapBackend.getAuthType())) {
                            SSOLoginConfiguration configuration = persistenceService.getSSOConfigBySystemName(sapBackend.getSSOLoginSystemName());
                            // A missing SSO configuration gives an empty list, so the view shows
                            // no options and the task still finishes.
                            if (configuration == null) {
                                Logger.e(LOG_TAG, "Data result received, but error retrieving config_service. Unexpected error: No SSO system configuration is defined for " + sapBackend.getSSOLoginSystemName());
                                databaseChoiceOptions = new ArrayList<>();
                                return databaseChoiceOptions;
                            }

                            userName = persistenceService.getSSOCredentials(configuration).getUsername();
                        } else if ("none".equals(sapBackend.getAuthType())) {
                            //Bei "Kein Login" als Authentifizierungsart sind die Credentials egal
                            SapBackendCredentials sapBackendCredentials = new SapBackendCredentials();
                            sapBackendCredentials.setUsername("");
                            sapBackendCredentials.setPassword("");
                            sapBackendCredentials.setValid(true);
                            userName = sapBackendCredentials.getUsername();
                        } else {
                            userName = persistenceService.getCredentials(sapBackend.getInternalId()).getUsername();
                        }


                        List<ItemServiceItem> items = persistenceService.getItems(dataServiceDisplayFragment.getBackendId(), userName, choiceInput.getItemTableName());
                        // A null result gives an empty list without the "--" entry. A non-empty
                        // result starts with a "--" option whose key is null.
                        if (items == null) {
                            return new ArrayList<>();
                        } else {
                            databaseChoiceOptions = new ArrayList<>();
                            if (!items.isEmpty()) {
                                final ChoiceOption nullChoice = new ChoiceOption();
                                nullChoice.setKey(null);
                                nullChoice.setValue("--");
                                databaseChoiceOptions.add(nullChoice);
                            }
                            for (final ItemServiceItem item : items) {
                                final String key2;
                                if (item.getFieldByName().containsKey(choiceInput.getItemKeyFieldName())) {
                                    key2 = item.getFieldByName().get(choiceInput.getItemKeyFieldName()).getValue();
                                } else {
                                    key2 = null;
                                }
                                final String val2;
                                if (TextUtils.isEmpty(choiceInput.getItemTextFieldname())) {
                                    val2 = key2;
                                } else if (item.getFieldByName().containsKey(choiceInput.getItemTextFieldname())) {
                                    val2 = item.getFieldByName().get(choiceInput.getItemTextFieldname()).getValue();
                                } else {
                                    val2 = null;
                                }
                                // An item is kept only when it has both a key and a text. If a
                                // null filter field is configured and the item has it, that field
                                // must also be empty; this is the same rule as isItemFiltered.
                                if ((key2 != null && val2 != null) && (TextUtils.isEmpty(choiceInput.getNullFilterFieldName()) ||
                                        !item.getFieldByName().containsKey(choiceInput.getNullFilterFieldName()) ||
                                        TextUtils.isEmpty(item.getFieldByName().get(choiceInput.getNullFilterFieldName()).getValue()))) {
                                    final ChoiceOption choiceOption = new ChoiceOption();
                                    choiceOption.setKey(key2);
                                    choiceOption.setValue(val2);
                                    choiceOption.setItemServiceItem(item);
                                    databaseChoiceOptions.add(choiceOption);
                                }
                            }
                        }
                    }


                    return databaseChoiceOptions;
                }
            }

            @Override
            protected void onPostExecute(List<ChoiceOption> choiceOptions) {

                // This runs on the UI thread. The last known local value is restored, or the value
                // is cleared, and in both cases updateOriginalValue is called afterwards.
                choiceView.setChoices(choiceOptions, choiceInput);
                DataServiceInputValue inputValue = pageInputData.boxname2inputlayout(choiceInput.getBoxname()).getLocalInputValues().get(choiceInput.getName());
                // Der zuletzt bekannte lokale Wert wird gesetzt, falls vorhanden
                if (inputValue != null && inputValue.getValue() != null) {
                    DataServiceUtils.setInputvalue((View) choiceView, inputValue.getValue(), choiceInput, pageInputData);
                    pageInputData.updateOriginalValue((View) choiceView);
                } else {
                    DataServiceUtils.setInputvalue((View) choiceView, null, choiceInput, pageInputData);
                    pageInputData.updateOriginalValue((View) choiceView);
                }
                dataServiceDisplayFragment.setDynamicAttributes((View) choiceView, choiceInput);

                // The next input is resolved only after this one's choices and value are set, so
                // the inputs are processed one at a time in list order.
                int nextIndex = currentIndex + 1;
                if (inputs.size() > nextIndex) {
                    resolveFormulaAsync(inputs, nextIndex);
                }

            }
        }.execute();

    }

    /**
     * This is called from the background task. With an empty formula it returns an empty list and
     * leaves the input's choices untouched; otherwise it replaces them.
     */
    private List<ChoiceOption> getDatabaseChoiceOptions(final ChoiceInput choiceInput) {

        // Ohne parentFilterFormula wird eine leere Liste geliefert.
        final List<ChoiceOption> choices = new ArrayList<>();
        if (!TextUtils.isEmpty(choiceInput.getParentFilterFormula())) {
            String parentFilterFormula = choiceInput.getParentFilterFormula().trim();
            Logger.d(LOG_TAG, "resolvedParentFilterFormula for input: " + choiceInput.getName() + " parentFilterFormula: " + parentFilterFormula);
            ResolvedParentFilterFormula resolvedParentFilterFormula =
                    DataServiceUtils.parseParentFilterFormula(parentFilterFormula, choiceInput,
                            new ResolvedParentFilterFormula(), null, pageInputData,
                            SAPApplication.getInstance().getPersistenceService());

            List<ItemServiceItem> items;
            if (!TextUtils.isEmpty(resolvedParentFilterFormula.getSelection())) {
                Logger.d(LOG_TAG, "resolvedParentFilterFormula selection: " + resolvedParentFilterFormula.getSelection());
                Logger.d(LOG_TAG, "resolvedParentFilterFormula selectionArgs: " + resolvedParentFilterFormula.getSelectionArgs());

                String[] selectionArgs = new String[resolvedParentFilterFormula.getSelectionArgs().size()];
                selectionArgs = resolvedParentFilterFormula.getSelectionArgs().toArray(selectionArgs);

                items = SAPApplication.getInstance().getPersistenceService().getFilteredItems(
                        dataServiceDisplayFragment.getBackendId(),
                        SAPApplication.getInstance().getPersistenceService().getUsernameForBackendId(dataServiceDisplayFragment.getBackendId()),
                        choiceInput.getItemTableName(),
                        resolvedParentFilterFormula.getSelection(),
                        selectionArgs,
                        -1);

                Logger.d(LOG_TAG, "resolvedParentFilterFormula filteredItems: " + items.size());
            } else {
                Logger.d(LOG_TAG, "empty selection");
                items = new ArrayList<>();
            }


            // The returned list and the input's own choices get the same options in the same
            // order. Both always begin with "--", even when the selection is empty and no items
            // are read.
            choiceInput.removeChoices();

            final ChoiceOption nullChoice = new ChoiceOption();
            nullChoice.setKey(null);
            nullChoice.setValue("--");
            choices.add(nullChoice);
            choiceInput.addChoice(nullChoice);


            for (final ItemServiceItem item : items) {
                final String key;
                if (item.getFieldByName().containsKey(choiceInput.getItemKeyFieldName()))
                    key = item.getFieldByName().get(choiceInput.getItemKeyFieldName()).getValue();
                else
                    key = null;

                final String val;
                if (TextUtils.isEmpty(choiceInput.getItemTextFieldname())) {
                    val = key;
                } else if (item.getFieldByName().containsKey(choiceInput.getItemTextFieldname()))
                    val = item.getFieldByName().get(choiceInput.getItemTextFieldname()).getValue();
                else
                    val = null;

                if (key != null && val != null && !isItemFiltered(item, choiceInput.getNullFilterFieldName())) {
                    final ChoiceOption choiceOption = new ChoiceOption();
                    choiceOption.setKey(key);
                    choiceOption.setValue(val);
                    choiceOption.setItemServiceItem(item);

                    choices.add(choiceOption);
                    choiceInput.addChoice(choiceOption);
                }


            }

        }

        return choices;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setzt den gemerkten Wert der Direkteingabe nach dem erneuten Anhängen wieder ins Feld
        if (!TextUtils.isEmpty(directKeyValue) && directKeyField != null) {
            // This is posted so the text is set after the attach pass completes. The fields are
            // cleared only when the text differed; if it already matches they stay and are checked
            // again on the next attach.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!directKeyValue.equals(directKeyField.getText().toString())) {
                        directKeyField.setText(directKeyValue);
                        directKeyValue = null;
                        directKeyField = null;
                    }
                }
            });
        }
    }

    /**
     * True means the item is dropped. That happens only when the field name is set, the item has
     * that field and its value is non-empty.
     */
    private boolean isItemFiltered(ItemServiceItem item, String fieldname){
        if (TextUtils.isEmpty(fieldname)) return false;
        if (!item.getFieldByName().containsKey(fieldname)) return false;

        return !TextUtils.isEmpty(item.getFieldByName().get(fieldname).getValue());
    }

    /**
     * Every page input is appended as name=value. "?" starts the parameters unless the URL already
     * contains one, in which case "&" does. For example, "page" with a=1 and b=2 gives
     * "page/?a=1&b=2", and "page?x=0" gives "page?x=0&a=1&b=2".
     */
    private String buildLinkUrlWithInputValues(String linkUrl) {
        boolean linkUrlHasQueryString = linkUrl.contains("?");
        StringBuffer linkUrlParams = new StringBuffer(linkUrlHasQueryString ? "&" : "?");
        Enumeration<Input> inputEnumeration = pageInputData.getInputs();
        while (inputEnumeration.hasMoreElements()) {
            String inputNameKey = inputEnumeration.nextElement().getInputNameKey();
            String inputValue = DataServiceUtils.getInputValue(pageInputData.inputname2inputView(inputNameKey), pageInputData);
            // The buffer starts with one separator character, so a length above one means a pair
            // has already been added and the next one needs "&".
            if (linkUrlParams.length() > 1) {
                linkUrlParams.append("&");
            }
            linkUrlParams.append(inputNameKey).append("=").append(inputValue);
        }
        // With no inputs the buffer holds only the separator, and the URL is returned unchanged.
        if (linkUrlParams.length() > 1) {
            if (!linkUrlHasQueryString && !linkUrl.endsWith("/")) {
                linkUrl += "/";
            }
            linkUrl += linkUrlParams.toString();
        }

        return linkUrl;
    }

}
