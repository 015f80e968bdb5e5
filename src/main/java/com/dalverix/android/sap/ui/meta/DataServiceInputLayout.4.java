package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.conditional.ConditionCheck;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.SummarySignature;
import com.dalverix.android.sap.materials.UploadBackgroundData;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.IllegalBackendException;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Input layout for one box of a data service page (boxname2inputlayout maps box names to these
 * layouts). It handles button clicks and the mandatory-input check that gates links.
 */
public class DataServiceInputLayout extends LinearLayout implements TextView.OnEditorActionListener, TableInputResolver, ValidationCallback {

    private static final String LOG_TAG;
    private DataServicePageData pageInputData;

    private DataServiceDisplayFragment dataServiceDisplayFragment;
    private PersistenceService persistenceService;

    private String boxTitle;
    private boolean overrideTableControlRequireEmpty;

    /**
     * Handles one button click and runs only the first matching action, in this order: calendar
     * page, date refresh, table button, in-app link, external link, page link.
     */
    private void processButtonClick(ButtonInput buttonInput, Button button) {
        Logger.d(LOG_TAG, "button " + buttonInput.getName() + " clicked");

        button.setPressed(true);
        if (buttonInput.isInitWithCalenderReset()) {
            MainActivity.createAppointmentStartDate = null;
        }

        if (!TextUtils.isEmpty(buttonInput.getCalendarPageName())) {
            Logger.d(LOG_TAG, "Open Calendar Page from button");
            dataServiceDisplayFragment.openCalendarPage(buttonInput.getCalendarPageName(), buttonInput.getCalendarCreatePageName(), buttonInput.getCalendarCreatePageId(), buttonInput.isCalendarAllowCreateLocal());
            return;
        } else if (!buttonInput.getRefreshDateInputs().isEmpty()) {
            Logger.d(LOG_TAG, "Refresh date inputs");
            for (String refreshInputName : buttonInput.getRefreshDateInputs()) {
                // Builds the view mapping key from a dotted input name, so "box.date" becomes
                // "box:box.date". The name must contain a '.'; otherwise lastIndexOf returns -1
                // and substring throws.
                String mappingKey = refreshInputName.substring(0, refreshInputName.lastIndexOf('.')) + ":" + refreshInputName;
                View view = pageInputData.inputname2inputView(mappingKey);
                if (view instanceof DateInputView) {
                    ((DateInputView) view).setSelectedDate(new Date());
                } else {
                    Logger.w(LOG_TAG, "Did not find date view to refresh for " + refreshInputName);
                }
            }
            return;
        } else {
            //hide keyboard
            View focus = this.dataServiceDisplayFragment.getActivity().getCurrentFocus();
            if (focus != null) {
                InputMethodManager mgr = (InputMethodManager) this.dataServiceDisplayFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }

            String linkUrl = buttonInput.getLinkUrl();
            String inAppLinkUrl = buttonInput.getInAppLinkUrl();

            if (!TextUtils.isEmpty(buttonInput.getTableControlMapping())) {
                // Table-linked buttons are handed to their table view, with no mandatory or
                // validation check here.
                TableInputView tiv = pageInputData.getTableInputView(buttonInput);
                if (tiv != null) {
                    tiv.handleTableButton(buttonInput, button);
                } else {
                    Logger.e(LOG_TAG, "Could not find linked TableInput for button " + buttonInput.getName());
                }
            } else if (!TextUtils.isEmpty(inAppLinkUrl)) {
                // Only spaces are encoded; every other character is passed on unchanged.
                String urlToOpen = inAppLinkUrl.replace(" ", "%20");
                Hashtable<String, String> getParameters = buttonInput.getLinkUrlGETParameters();

                boolean mandatoryNotFilled = false;

                if (!overrideTableControlRequireEmpty) {
                    mandatoryNotFilled = handleTableControlRequireEmptyInputs(buttonInput, button);
                    overrideTableControlRequireEmpty = false;
                }

                // GET parameters take precedence over sending input values, and in that case only
                // the table-control check can block the link.
                if (getParameters != null && getParameters.size() > 0) {
                    urlToOpen = buildLinkUrlWithGetParameters(urlToOpen, getParameters);
                } else if (buttonInput.isInAppLinkSendInputValues()) {
                    if (!mandatoryNotFilled) {
                        // Short-circuit: data validation runs only when no mandatory input is
                        // missing.
                        mandatoryNotFilled = checkForMandatoryInputs() || handleDataValidationInputs();
                    }
                    // The URL is built even when inputs are missing, but it is opened only if
                    // nothing is missing.
                    urlToOpen = buildLinkUrlWithInputValues(urlToOpen);
                }

                if (!mandatoryNotFilled) {
                    DataServiceBackend backend = null;
                    String authType = null;
                    String loginSystemName = null;
                    String cookieValue = null;
                    String backendUserName = buttonInput.getInAppLinkUrlUseAuth();
                    // A null auth name means no credentials, an empty name means the current
                    // page's backend, and any other name is looked up.
                    if (backendUserName != null) {
                        if (!"".equals(backendUserName)) {
                            Logger.d(LOG_TAG, "using backend auth for inline web view, backend name: " + backendUserName);
                            try {
                                backend = persistenceService.getDataServiceBackendByName(backendUserName);
                            } catch (IllegalBackendException e) {
                                // If several visible backends share the name, backend stays null
                                // and the web view opens without auth.
                                Logger.e(LOG_TAG, "unable to add backend auth to inline web view link, more than one backend with name " + backendUserName + " is visible", e);
                            }
                        } else {
                            Logger.d(LOG_TAG, "using auth of current backend for inline web view");
                            backend = persistenceService.getDataServiceBackendByInternalId(dataServiceDisplayFragment.getBackendId());
                        }

                        if (backend != null) {
                            Logger.d(LOG_TAG, "backend for auth found");
                        }
                    }

                    if (backend != null) {
                        if ("username".equals(backend.getAuthType())) {
                            // For username auth, the backend's internal id is passed in the
                            // authType slot and not the type string.
                            authType = backend.getInternalId();
                        } else if ("oneforall".equals(backend.getAuthType())) {
                            authType = "com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL";
                        } else if ("sso".equals(backend.getAuthType())) {
                            SSOLoginConfiguration loginConfig = persistenceService.getSSOConfigBySystemName(backend.getSSOLoginSystemName());
                            // Without an SSO config for the system, cookie name and value stay
                            // null.
                            if (loginConfig != null) {
                                loginSystemName = loginConfig.getCookieName();
                                cookieValue = persistenceService.getSSOLoginCookie(backend.getSSOLoginSystemName());
                            }
                        }
                    }

                    dataServiceDisplayFragment.getController().onOpenInlineWebView(urlToOpen, dataServiceDisplayFragment.getBackendId(), buttonInput.isInAppLinkSendDeviceId(), authType, loginSystemName, cookieValue, buttonInput.isInAppLinkReloadOnBack(), buttonInput.isInAppLinkOpenFullscreen());
                }
            } else if (!TextUtils.isEmpty(linkUrl)) {
                String urlToOpen = linkUrl.replace(" ", "%20");
                try {
                    // Catching Exception also covers the case where no activity can handle the
                    // URI, which then shows an error dialog.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
                    dataServiceDisplayFragment.startActivity(browserIntent);
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "unable to open link url: " + urlToOpen, e);
                    dataServiceDisplayFragment.getController().showMessageDialog(
                            getResources().getString(R.string.error_opening_link_url) + ": " + urlToOpen);
                }
            } else {
                int syncMode = 0;
                if (buttonInput.isLinkOnlineOnly()) {
                    syncMode = 3;
                }

                UploadBackgroundData uploadBackgroundData = null;
                if (buttonInput.isUploadBackground()) {
                    // The description joins the button label and box title, e.g. "Save" and
                    // "Order" give "Save - Order". An empty label gives "Order".
                    String backgroundDescription = buttonInput.getLabel();
                    BoxDisplay boxDisplay = pageInputData.boxname2boxdisplay(buttonInput.getBoxname());
                    if (boxDisplay != null && !TextUtils.isEmpty(boxDisplay.getTitle())) {
                        if (!TextUtils.isEmpty(backgroundDescription)) {
                            backgroundDescription += " - ";
                        }
                        backgroundDescription += boxDisplay.getTitle();
                    }

                    uploadBackgroundData = new UploadBackgroundData(buttonInput.getUploadBackgroundOriginPage(),
                            buttonInput.getUploadBackgroundReloadPages(), buttonInput.getUploadBackgroundDescription(),
                            buttonInput.isUploadBackgroundSendModeMultiple(), backgroundDescription, buttonInput.isUploadBackgroundRestartPage());

                    // Offline state style and source page are recorded only when the formula holds
                    // for the current inputs.
                    if (buttonInput.getOfflineStateFormula() != null) {
                        boolean meetsCondition = ConditionCheck.meetsConditions(buttonInput.getOfflineStateFormula(), pageInputData);
                        Logger.d(LOG_TAG, "Page has OfflineStateFormula, meets condition: " + meetsCondition);
                        if (meetsCondition) {
                            uploadBackgroundData.setOfflineStateStyleName(buttonInput.getOfflineStateStyleName());
                            uploadBackgroundData.setOfflineStateCharacter(buttonInput.getOfflineStateCharacter());
                            uploadBackgroundData.setSourcePageName(dataServiceDisplayFragment.getPageName());
                            uploadBackgroundData.setSourcePageId(dataServiceDisplayFragment.getPageId());
                        }
                    }

                    // A user item title is set only inside a transaction, e.g. "Order - 42" when
                    // the page id is 42, or just the title when there is no page id.
                    if (pageInputData.getTransactionId() != null) {
                        if (dataServiceDisplayFragment.getPageId() == null) {
                            uploadBackgroundData.setUserItemTitle(dataServiceDisplayFragment.getPageTitle());
                        } else {
                            uploadBackgroundData.setUserItemTitle(dataServiceDisplayFragment.getPageTitle() + " - " + dataServiceDisplayFragment.getPageId());
                        }
                    }
                }

                boolean linkToNewPage = dataServiceDisplayFragment.isNewPageLink(buttonInput.getLinkPageName(), buttonInput.getLinkPageId());
                boolean mandatoryNotFilled = false;

                if (!overrideTableControlRequireEmpty) {
                    mandatoryNotFilled = handleTableControlRequireEmptyInputs(buttonInput, button);
                    overrideTableControlRequireEmpty = false;
                }

                if (!mandatoryNotFilled) {
                    // Checks are skipped only for a link to a new page that does not send inputs,
                    // or that loads a non-cached child.
                    if (!linkToNewPage || (buttonInput.isSendInputs() && !buttonInput.isLoadNonCachedChildLink())) {
                        mandatoryNotFilled = checkForMandatoryInputs() || handleDataValidationInputs();
                    }

                    if (!mandatoryNotFilled) {
                        dataServiceDisplayFragment.followLink(buttonInput.getLinkPageName(), buttonInput.getLinkPageId(), dataServiceDisplayFragment.getCurrentInputValuesForAllBoxes(), syncMode,
                                null, true, null, buttonInput.isSendInputs() && !buttonInput.isLoadNonCachedChildLink(), uploadBackgroundData, buttonInput.isExcludeFromTransaction());
                    }
                }
            }
        }
        button.setPressed(false);
    }

    /**
     * Reloads the page with all current input values. The first applicable confirmation dialog is
     * shown, in the order require-empty, summary close, close data change. OK reloads and cancel
     * does nothing.
     */
    private void reloadOnChange() {
        SAPActivity.ConfirmationDialogCallback confirmationDialogCallback = new SAPActivity.ConfirmationDialogCallback() {
            @Override
            public void ok() {
                dataServiceDisplayFragment.followLink(null, null, dataServiceDisplayFragment.getCurrentInputValuesForAllBoxes(), 0,
                        null, true, null, false, null, false);
            }

            @Override
            public void cancel() {

            }
        };

        if (dataServiceDisplayFragment.isTableControlShowRequireEmptyDialog()) {
            dataServiceDisplayFragment.showRequireEmptyDialog(confirmationDialogCallback);
        } else if (this.dataServiceDisplayFragment.isShowSummaryCloseDataChangeDialog()) {
            this.dataServiceDisplayFragment.showSummaryCloseDataChangeDialog(confirmationDialogCallback);
        } else if (this.dataServiceDisplayFragment.isShowCloseDataChangeDialog()) {
            this.dataServiceDisplayFragment.showCloseDataChangeDialog(confirmationDialogCallback);
        } else {
            dataServiceDisplayFragment.followLink(null, null, dataServiceDisplayFragment.getCurrentInputValuesForAllBoxes(), 0,
                    null, true, null, false, null, false);
        }
    }

    @Override
    public boolean isShowRequireEmptyDialog() {
        return this.dataServiceDisplayFragment.isTableControlShowRequireEmptyDialog();
    }

    @Override
    public void showRequireEmptyDialog(SAPActivity.ConfirmationDialogCallback confirmationDialogCallback) {
        this.dataServiceDisplayFragment.showRequireEmptyDialog(confirmationDialogCallback);
    }

    /**
     * Returns true, after showing one dialog that lists every gap, when any visible mandatory
     * input is empty. Returns false when nothing is missing.
     */
    @Override
    public boolean checkForMandatoryInputList(List<Input> mandatoryInputs) {
        StringBuilder missingEntriesText = new StringBuilder();
        List<View> views = new ArrayList<>();
        for (Input input : mandatoryInputs) {
            // An input counts as mandatory when its flag equals the formula result, so a false
            // flag with a true formula is skipped. The same rule decides visibility.
            if (input.isMandatory() == ConditionCheck.meetsConditions(input.getMandatoryFormula(), pageInputData)) {
                View view = pageInputData.inputname2inputView(input.getInputNameKey());
                boolean visible = input.isVisible() == ConditionCheck.meetsConditions(input.getVisibleFormula(), pageInputData);
                if (view != null) {
                    if (visible) {
                        views.add(view);
                    }
                } else {
                    // Inputs with no view are logged and left out of the check rather than
                    // reported as missing.
                    Logger.e(LOG_TAG, "Problem during calculation of mandatory inputs: no input field found for " + input.getInputNameKey());
                }
            }
        }

        // Missing entries are listed in the order of the mandatory input list.
        for (int viewIndex = 0; viewIndex < views.size(); viewIndex++) {
            View view = views.get(viewIndex);
            // Views detached from the hierarchy are not checked.
            if (view.getParent() != null) {
                List<String> inputLabels = new ArrayList<>();
                if (view instanceof TextInputLayout) {
                    TextInputLayout ti = (TextInputLayout) view;
                    String inputValue = ti.getEditText().getText().toString();
                    if (TextUtils.isEmpty(inputValue)) {
                        inputLabels.add(getInputLabel(view));
                    }
                } else if (view instanceof F4Layout) {
                    F4Layout f4Layout = (F4Layout) view;
                    String inputValue = f4Layout.getF4EditText().getText().toString();
                    if (TextUtils.isEmpty(inputValue)) {
                        inputLabels.add(getInputLabel(view));
                    }
                } else if (view instanceof DateInputView) {
                    DateInputView div = (DateInputView) view;
                    if (div.getSelectedDate() == null) {
                        inputLabels.add(getInputLabel(div));
                    }
                } else if (view instanceof ChoiceView) {
                    ChoiceView choiceView = (ChoiceView) view;
                    ChoiceOption option = choiceView.getSelectedChoice();
                    if (option == null) {
                        inputLabels.add(getInputLabel((View) choiceView));
                    } else if (TextUtils.isEmpty(option.getKey())) {
                        inputLabels.add(getInputLabel((View) choiceView));
                    }
                } else if (view instanceof PhotoInputView) {
                    PhotoInputView photoInputView = (PhotoInputView) view;
                    if (!photoInputView.isContentSet()) {
                        inputLabels.add(getInputLabel(photoInputView));
                    }
                } else if (view instanceof GPSInputView) {
                    GPSInputView gpsInputView = (GPSInputView) view;
                    String loc = gpsInputView.getLocation();
                    if (TextUtils.isEmpty(loc)) {
                        inputLabels.add(getInputLabel(gpsInputView));
                    }
                } else if (view instanceof SummaryInputView) {
                    SummaryInputView summaryInputView = (SummaryInputView) view;
                    if (!summaryInputView.isContentSet()) {
                        inputLabels.add(getInputLabel(summaryInputView));
                    }

                    //check mandatory signatures
                    for (SummarySignature signature : summaryInputView.getSignatures()) {
                        // Only visible signatures without an image are reported, and each one gets
                        // its own line.
                        if (signature.getSignatureImage() == null && signature.isVisible()) {
                            inputLabels.add(getMandatorySignatureLabel(signature, summaryInputView));
                        }
                    }
                } else if (view instanceof FileInputView) {
                    FileInputView fiv = (FileInputView) view;
                    if (!fiv.isContentSet()) {
                        inputLabels.add(getInputLabel(fiv));
                    }
                } else if (view instanceof TableInputView) {
                    TableInputView tiv = (TableInputView) view;
                    if (!tiv.isContentSet()) {
                        inputLabels.add(getInputLabel(tiv));
                    }
                }

                for (String label : inputLabels) {
                    // clean up label
                    String labelText = label.trim();
                    // Strips the mandatory marker first and then a trailing colon, so "Box -
                    // Street: *" becomes "Box - Street".
                    if (labelText.endsWith(" *")) {
                        labelText = labelText.substring(0, labelText.length() - 2);
                    }
                    if (labelText.endsWith(":")) {
                        labelText = labelText.substring(0, labelText.length() - 1);
                    }
                    // append to missing entries text
                    if (missingEntriesText.length() > 0) {
                        missingEntriesText.append("\n");
                    }
                    // Each entry is prefixed with a bullet character and a space.
                    missingEntriesText.append("" + '\u2022' + " ").append(labelText);
                }
            }
        }

        if (missingEntriesText.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            AlertDialog dlg = builder.setTitle(R.string.data_services_mandatory_inputs_missing)
                    .setMessage(missingEntriesText.toString())
                    .setCancelable(true)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).create();
            dlg.show();

            // True tells callers to stop, since the dialog has already been shown.
            return true;
        }

        return false;
    }

    private boolean checkForMandatoryInputs() {
        return checkForMandatoryInputs(null);
    }

    @Override
    public boolean checkForMandatoryInputs(Input buttonInput) {
        //build list of mandatories without table controls
        List<Input> mandatoriesWithoutTableControls = new ArrayList<>();
        // Copies the list so the removals below leave the page data unchanged.
        mandatoriesWithoutTableControls.addAll(pageInputData.getMandatoryInputs());
        if (buttonInput != null) {
            // Removes the first element equal to buttonInput, if any.
            mandatoriesWithoutTableControls.remove(buttonInput);
        }

        List<String> linkedTableInputNames = new ArrayList<>();
        List<Input> inputs = Collections.list(pageInputData.getInputs());

        //read through all the inputs and find all table controls, then add linked inputs to list of inputs to be ignored
        for (Input input : inputs) {
            // Type 10 identifies table inputs; the cast below relies on this.
            if (input.getInputType() == 10) {
                TableInput tableInput = (TableInput) input;
                linkedTableInputNames.addAll(tableInput.getLinkedInputNames());
            }
        }

        //clear list of mandatories from any linked table inputs
        for (int i = mandatoriesWithoutTableControls.size() - 1; i >= 0; i--) {
            Input mandatoryInput = mandatoriesWithoutTableControls.get(i);
            // Matching is by name, so every mandatory input named by any table input is left to
            // that table's own check.
            if (linkedTableInputNames.contains(mandatoryInput.getName())) {
                mandatoriesWithoutTableControls.remove(i);
            }
        }

        return checkForMandatoryInputList(mandatoriesWithoutTableControls);
    }

    /**
     * Expects the view to map to an input. Gives "Box - Label", or the box title alone when the
     * label is empty. Without a box layout it gives the input label alone.
     */
    private String getInputLabel(View view) {
        Input input = this.pageInputData.inputView2input(view);
        final DataServiceInputLayout inputLayout = this.pageInputData.boxname2inputlayout(input.getBoxname());
        if (inputLayout != null) {
            String boxTitle = inputLayout.getBoxTitle();
            if (!TextUtils.isEmpty(input.getLabel())) {
                return boxTitle + " - " + input.getLabel();
            } else {
                return boxTitle;
            }
        }
        return input.getLabel();
    }

    /**
     * Gives "Box - <missing signature text> - Description" and drops the description part when it
     * is empty. Without a box layout it gives the text with the description, or the description
     * alone when that is empty.
     */
    private String getMandatorySignatureLabel(SummarySignature signature, View view) {
        Input input = this.pageInputData.inputView2input(view);
        final DataServiceInputLayout inputLayout = this.pageInputData.boxname2inputlayout(input.getBoxname());
        if (inputLayout != null) {
            String boxTitle = inputLayout.getBoxTitle() + " - " + getResources().getString(R.string.summary_missing_signature);
            if (!TextUtils.isEmpty(signature.getDescription())) {
                return boxTitle + " - " + signature.getDescription();
            } else {
                return boxTitle;
            }
        }
        if (!TextUtils.isEmpty(signature.getDescription())) {
            return getResources().getString(R.string.summary_missing_signature) + " - " + signature.getDescription();
        }
        return signature.getDescription();
    }
}
