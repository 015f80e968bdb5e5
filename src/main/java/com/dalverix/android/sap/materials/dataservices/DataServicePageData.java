/*
 * Keeps, for one data service page, the lookup tables that link input definitions with their
 * Android views, labels, boxes, lines and formula dependencies, so later code can find what to
 * refresh or check when a value changes. Page-building code registers items through the add
 * methods, chiefly addInputData, addLineData and addBoxDisplayData. Each of these fills several
 * maps at once and parses formula conditions into reverse indexes from an input name to the
 * inputs, lines or boxes whose formulas test it. When an input is registered, a snapshot of its
 * view's value is stored; hasValueChanged compares the view's current state with that snapshot,
 * and updateOriginalValue moves the snapshot forward. The mandatory-input and table-linked queries
 * filter these tables on each call, while most other getters hand out the stored collections
 * themselves.
 */
package com.dalverix.android.sap.materials.dataservices;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.SummarySignature;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.ui.meta.BoxDisplay;
import com.dalverix.android.sap.ui.meta.ChoiceView;
import com.dalverix.android.sap.ui.meta.DataServiceInputLayout;
import com.dalverix.android.sap.ui.meta.DataServiceLineView;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.F4Layout;
import com.dalverix.android.sap.ui.meta.FileInputView;
import com.dalverix.android.sap.ui.meta.GPSInputView;
import com.dalverix.android.sap.ui.meta.PhotoInputView;
import com.dalverix.android.sap.ui.meta.SummaryInputView;
import com.dalverix.android.sap.ui.meta.TableInputView;
import com.dalverix.android.sap.ui.meta.ToggleBoxLayout;
import com.dalverix.android.sap.util.DataServiceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.tuple.MutablePair;

/**
 * Data object that stores all depending data of a data service page.
 */
public class DataServicePageData {

    /**
     * Tag passed to Logger when hasValueChanged reports that a date view changed.
     */
    private static final String LOG_TAG = "DataServicePageData";
    // Speichert die Name der Input-Elemente und dazu passende Input-Objekte
    private Hashtable<String, Input> inputname2input;
    /**
     * Input views keyed by "boxname:name", filled by addInputData only when both the box name and
     * the input name are non-empty; getInputViews enumerates its values.
     */
    private Hashtable<String, View> inputname2inputView;
    // Speichert die Namen der Eingabefelder, von denen die Formeln des
    // Input-Objekts abhaengen
    private Hashtable<String, List<Input>> inputname2contingentinputs;
    // Analog fuer alle Zeilen bzw. DataServiceLines
    private Hashtable<String, List<DataServiceLine>> inputname2contingentlines;
    // Analog fuer alle LineView-Objekte
    private Hashtable<DataServiceLine, DataServiceLineView> line2lineView;
    // Speichert die Namen der Boxen und dazu passende InputLayouts
    private Hashtable<String, DataServiceInputLayout> boxname2inputlayout;
    // Analog fuer alle BoxDisplay-Objekte
    private Hashtable<DataServiceBox, BoxDisplay> box2boxdisplay;
    // Speichert die DataServiceInputs mit einem Pflichtfomelobjekt
    private List<Input> mandatoryInputs;
    // Analog fuer Felder mit SAP-Datenbankvalidierung
    private List<Input> dataValidationInputs;
    // Analog fuer Tabellenfelder mit gekoppelten Pflichtfeldern
    private List<TableInput> tableControlRequireEmptyInputs;
    // Analog fuer alle Eingabeobjekte
    private Hashtable<View, Input> inputView2input;
    // Speichert zu jedem View den urspruenglichen Wert, damit ggf. nach
    // Aendrungen verglichen werden kann
    private Hashtable<View, Object> inputView2originalvalue;
    /**
     * Click listeners per view, stored by addInputViewOnClickListenerData, which skips a null view
     * or a null listener.
     */
    private Hashtable<View, View.OnClickListener> inputView2onclicklistener;
    // Analog fuer das Label eines View/Input
    private Hashtable<View, View> inputView2LabelView;
    // Buttons, die aktiviert sind, enabledOnChangeData = true gesetzt haben
    // und keine enabledFormula besitzen
    private List<View> enabledOnChangedDataButtons;
    // View des Buttons, bei dem onBarcodeScan = true gesetzt wurde
    private View onBarcodeScanButton;
    // button with beforeBarcodeScan = true
    private View beforeBarcodeScanButton;
    // Anzahl der durchgefuehrten Barcodescans
    private int barcodeScanCount;
    // Views von Barcode-Feldern bei denen isBarcodeField = true gesetzt wurde.
    private List<View> barcodeFields;
    // Eingabefelder mit GPS-Zugriff
    private List<GPSInputView> gpsFields;
    // Eingabefelder mit Zusammenfassung
    private List<SummaryInputView> summaryFields;
    // Name of input - views that depend on this choice input
    private Hashtable<String, List<View>> inputname2DependantViews;
    // Name of input - views whose value shoul be connected to this input
    private Hashtable<String, List<View>> inputname2ValueConnectedViews;
    // The summary signatures
    private Hashtable<String, List<SummarySignature>> inputname2Signatures;
    // Map parent Input with child views
    private Hashtable<String, List<View>> inputname2ParentFormulaViews;
    // Map Input with Extended Choice Text
    private Hashtable<String, TextInputEditText> inputname2ExtendedChoiceText;
    // Map Input with Extended Choice View
    private Hashtable<String, View> inputname2ExtendedChoiceView;
    /**
     * Button input per table input name, filled together with tableInputViews in
     * addTableInputButton.
     */
    private HashMap<String, ButtonInput> tableInputButtons;
    /**
     * Reverse side of tableInputButtons: the table view that belongs to a given button input.
     */
    private HashMap<ButtonInput, TableInputView> tableInputViews;
    // Map Box with BoxDisplay
    private HashMap<String, BoxDisplay> boxname2boxdisplay;
    // map Input with list of Inputs that take their value from it
    private HashMap<String, List<Input>> itemInputFieldName2Inputs;
    // Map Inputs With Image
    private Hashtable<String, DataServiceImage> imageData;
    // get boxes as List
    private List<DataServiceBox> boxList;
    // get box by name
    private HashMap<String, DataServiceBox> boxname2box;
    // get boxname2 toggleboxlayout
    private HashMap<String, ToggleBoxLayout> boxname2ToggleBoxLayout;
    // boolean whether it is transaction or not
    private boolean transaction;
    /**
     * Set and read only through setTransactionId and getTransactionId; no other member of this
     * class uses it.
     */
    private String transactionId;
    /**
     * Fixed at construction together with pageName and pageId and exposed only through getters.
     */
    private final String backendId;
    // get the table input by key name
    private HashMap<String, TableInput> keyInputName2TableInput;
    /**
     * Pair of time field names, with timeFrom first and timeTo second, stored under a key by
     * addCalculateTimeKeys; a second call with the same key replaces the pair.
     */
    private HashMap<String, MutablePair<String, String>> calculateTimeFields;
    /**
     * Maps the input key of a referenced date input to the name key of the date input that depends
     * on it; each source holds one dependent, and the last one registered wins.
     */
    private HashMap<String, String> dependingOnDateInputs;
    private final String pageName;
    private final String pageId;

    /**
     * Creates a new {@link DataServicePageData} object.
     *
     * @param imageData the hashtable with the image data
     * @param backendId id of the backend
     * @param pageName name of the page
     * @param pageId number of the page
     */
    public DataServicePageData(final Hashtable<String, DataServiceImage> imageData, String backendId,
            String pageName, String pageId) {

        // The table is kept by reference, so later changes made by the caller are visible through
        // getImageData.
        this.imageData = imageData;

        // Every collection starts empty here, so the add and lookup methods can use them without
        // null checks; only transaction, transactionId, barcodeScanCount and the two barcode
        // button views start unset.
        this.inputname2input = new Hashtable<>();
        this.inputname2inputView = new Hashtable<>();
        this.inputname2contingentinputs = new Hashtable<>();
        this.inputname2contingentlines = new Hashtable<>();
        this.inputname2contingentboxes = new Hashtable<>();
        this.inputView2LabelView = new Hashtable<>();
        this.inputView2input = new Hashtable<>();
        this.inputView2originalvalue = new Hashtable<>();
        this.inputView2onclicklistener = new Hashtable<>();
        this.line2lineView = new Hashtable<>();
        this.boxname2inputlayout = new Hashtable<>();
        this.box2boxdisplay = new Hashtable<>();
        this.mandatoryInputs = new ArrayList<>();
        this.dataValidationInputs = new ArrayList<>();
        this.tableControlRequireEmptyInputs = new ArrayList<>();
        this.enabledOnChangedDataButtons = new ArrayList<>();
        this.barcodeFields = new ArrayList<>();
        this.gpsFields = new ArrayList<>();
        this.summaryFields = new ArrayList<>();
        this.inputname2DependantViews = new Hashtable<>();
        this.inputname2ValueConnectedViews = new Hashtable<>();
        this.inputname2Signatures = new Hashtable<>();
        this.inputname2ParentFormulaViews = new Hashtable<>();
        this.inputname2ExtendedChoiceText = new Hashtable<>();
        this.inputname2ExtendedChoiceView = new Hashtable<>();
        this.tableInputButtons = new HashMap<>();
        this.tableInputViews = new HashMap<>();
        this.boxname2boxdisplay = new HashMap<>();
        this.itemInputFieldName2Inputs = new HashMap<>();
        this.boxList = new ArrayList<>();
        this.boxname2box = new HashMap<>();
        this.boxname2ToggleBoxLayout = new HashMap<>();
        this.backendId = backendId;
        this.keyInputName2TableInput = new HashMap<>();
        this.calculateTimeFields = new HashMap<>();
        this.dependingOnDateInputs = new HashMap<>();
        this.pageName = pageName;
        this.pageId = pageId;
    }

    /**
     * returns the hashtable with the image data
     */
    public Hashtable<String, DataServiceImage> getImageData() {
        return this.imageData;
    }

    /**
     * Fuegt die Informationen zu einem Eingabefeld und seinem korrespondiereden GUI-Objekt hinzu
     */
    public void addInputData(Input input, View inputView, View inputLabel) {
        // A null input is ignored entirely and leaves every table unchanged.
        if (input == null) {
            return;
        }

        // Mandatory and validation inputs are collected before the view check, so they are kept
        // even when no view is passed; an input joins mandatoryInputs if it is flagged mandatory
        // or carries a mandatory formula.
        if (input.isMandatory() || input.getMandatoryFormula() != null) {
            this.mandatoryInputs.add(input);
        }
        if (input.getValidationFormula() != null) {
            this.dataValidationInputs.add(input);
        }

        // Inputs are keyed only when both box name and name are present; an input lacking either
        // can still be reached through its view but not by name.
        boolean key = false;
        String boxname = input.getBoxname();
        String name = input.getName();
        if (!TextUtils.isEmpty(boxname) && !TextUtils.isEmpty(name)) {
            key = true;
        }

        if (key) {
            // Storing the input this early matters, because the dependingOn and valueConnectedTo
            // lookups further down scan getInputs(), which at that point already includes this
            // input.
            this.inputname2input.put(input.getInputNameKey(), input);
        }
        // Without a view only the name entry and the two check lists above are recorded; no
        // snapshot, dependency, button or table data is stored.
        if (inputView == null) {
            return;
        }
        this.inputView2input.put(inputView, input);

        if (inputLabel != null) {
            this.inputView2LabelView.put(inputView, inputLabel);
        }

        // Speichere den Ausgangswert, damit Aenderungen ggf. festgestellt werden koennen
        if (inputView instanceof TextInputLayout) {
            // The first instanceof branch that matches wins. Text layouts store the EditText's
            // string, which hasValueChanged later compares with equals.
            this.inputView2originalvalue.put(inputView,
                    ((TextInputLayout) inputView).getEditText().getText().toString());
        } else if (inputView instanceof F4Layout) {
            this.inputView2originalvalue.put(inputView, ((F4Layout) inputView).getText());
        } else if (inputView instanceof DateInputView) {
            DateInputView dateInputView = (DateInputView) inputView;
            // An empty date picker stores no snapshot; hasValueChanged then counts any date picked
            // later as a change.
            if (dateInputView.getSelectedDate() != null) {
                this.inputView2originalvalue.put(inputView, dateInputView.getSelectedDate());
            }
        } else if (inputView instanceof CheckedTextView) {
            this.inputView2originalvalue.put(inputView, ((CheckedTextView) inputView).isChecked());
        } else if (inputView instanceof CheckBox) {
            this.inputView2originalvalue.put(inputView, ((CheckBox) inputView).isChecked());
        } else if (inputView instanceof ChoiceView) {
            // Choice views are compared by the selected index, not by the item's text.
            this.inputView2originalvalue.put(inputView, ((ChoiceView) inputView).getSelectedItemPosition());
        } else if (inputView instanceof PhotoInputView) {
            // Photo views store their content state string, compared later with equals.
            this.inputView2originalvalue.put(inputView, ((PhotoInputView) inputView).getContentState());
        } else if (inputView instanceof GPSInputView) {
            GPSInputView gpsInputView = (GPSInputView) inputView;
            // A GPS view without a location stores no snapshot.
            if (gpsInputView.getLocation() != null) {
                this.inputView2originalvalue.put(inputView, gpsInputView.getLocation());
            }
        } else if (inputView instanceof SummaryInputView) {
            // Summary views get no snapshot and are only gathered for getSummaryFields;
            // registering the same view twice lists it twice, whereas updateOriginalValue checks
            // for it first.
            this.summaryFields.add((SummaryInputView) inputView);
        } else if (inputView instanceof FileInputView) {
            // File views store the current file name as their snapshot.
            this.inputView2originalvalue.put(inputView, ((FileInputView) inputView).getFilename());
        } else if (inputView instanceof TableInputView) {
            // table inputs keep no original value here
        }

        // Inputs that take a value from an item input are grouped under that item input's name;
        // both the item input name and the field name must be non-empty. getItemInputs reads this
        // map.
        if (!TextUtils.isEmpty(input.getValueFromItemInputName()) && !TextUtils.isEmpty(input.getValueFromItemFieldName())) {
            List<Input> inputList = this.itemInputFieldName2Inputs.get(input.getValueFromItemInputName());
            if (inputList == null) {
                inputList = new ArrayList<>();
                this.itemInputFieldName2Inputs.put(input.getValueFromItemInputName(), inputList);
            }
            inputList.add(input);
        }

        // button input
        if (input.getInputType() == Input.INPUT_TYPE_BUTTON) {
            // The cast relies on the type code matching the class, so an input with the button
            // type code must be a ButtonInput.
            ButtonInput buttonInput = (ButtonInput) input;
            // Only buttons that start enabled, react to changed data and have no enabledFormula
            // are listed, so a button with a formula is left to that formula.
            if (buttonInput.isEnabledOnChangeData() && buttonInput.isEnabled() && buttonInput.getEnabledFormula() == null) {
                this.enabledOnChangedDataButtons.add(inputView);
            }

            if (buttonInput.isOnBarcodeScan()) {
                // Only one view is held for each barcode role; if several buttons set
                // onBarcodeScan or beforeBarcodeScan, the last one registered wins.
                this.onBarcodeScanButton = inputView;
            }

            if (buttonInput.isBeforeBarcodeScan()) {
                this.beforeBarcodeScanButton = inputView;
            }

        }

        // text input
        if (input.getInputType() == Input.INPUT_TYPE_TEXT && ((TextInput) input).isBarcodeField()) {
            // Barcode text fields are listed in registration order for getBarcodeFields.
            this.barcodeFields.add(inputView);
        }

        // Each formula's conditions put this input into the reverse index under every input they
        // name; null formulas are skipped inside the helper.
        addToContingentInputs(input.getReadOnlyFormula(), input);
        addToContingentInputs(input.getVisibleFormula(), input);
        addToContingentInputs(input.getMandatoryFormula(), input);
        addToContingentInputs(input.getValidationFormula(), input);

        if (input.getInputType() == Input.INPUT_TYPE_BUTTON) {
            // Buttons also depend on the inputs named in their enabled formula.
            addToContingentInputs(((ButtonInput) input).getEnabledFormula(), input);
        }

        if (key) {
            // The view key is built here from box and name, while the input key above came from
            // getInputNameKey.
            this.inputname2inputView.put((boxname + ":" + name), inputView);
        }

        // choice input
        if (input.getInputType() == Input.INPUT_TYPE_CHOICE) {
            ChoiceInput choiceInput = (ChoiceInput) input;
            if (choiceInput.getDependingOn() != null) {
                // find out the real input name
                Enumeration<Input> inputEnumeration = getInputs();
                Input dependingInput = null;
                while (inputEnumeration.hasMoreElements()) {
                    Input realInput = inputEnumeration.nextElement();
                    if (choiceInput.getDependingOn().equals(realInput.getName())) {
                        dependingInput = realInput;
                        break;
                    }
                }

                if (dependingInput != null) {
                    // found out the input such inputname and box
                    String realInputName = dependingInput.getBoxname() + ":" + choiceInput.getDependingOn();

                    // check if dependant views already exists or not
                    List<View> views = this.inputname2DependantViews.get(realInputName);
                    if (views == null) {
                        views = new ArrayList<>();
                        System.out.println("addInputData " + realInputName);
                        this.inputname2DependantViews.put(realInputName, views);
                    }
                    // Each source key collects every choice view that depends on it; the list is
                    // not checked for duplicates.
                    views.add(inputView);
                }
            }
        }

        // The same name lookup as for choice dependencies, applied to any input type that names a
        // valueConnectedTo input; it has the same ordering and registration limits.
        if (!TextUtils.isEmpty(input.getValueConnectedTo())) {
            // find out the real input name
            Enumeration<Input> inputEnumeration = getInputs();
            Input dependingInput = null;
            while (inputEnumeration.hasMoreElements()) {
                Input realInput = inputEnumeration.nextElement();
                if (input.getValueConnectedTo().equals(realInput.getName())) {
                    dependingInput = realInput;
                    break;
                }
            }

            if (dependingInput != null) {
                // found out the input such inputname and box
                String realInputName = dependingInput.getBoxname() + ":" + input.getValueConnectedTo();

                // check if dependant views already exists or not
                List<View> views = this.inputname2ValueConnectedViews.get(realInputName);
                if (views == null) {
                    views = new ArrayList<>();
                    this.inputname2ValueConnectedViews.put(realInputName, views);
                }
                views.add(inputView);
            }
        }

        // GPS views are listed for getGPSFields whether or not a snapshot was stored above.
        if (inputView instanceof GPSInputView) {
            gpsFields.add((GPSInputView) inputView);
        }

        // table input
        if(input.getInputType() == Input.INPUT_TYPE_TABLE)
        {
            TableInput tableInput = (TableInput)input;
            // Only tables whose reEditMode is exactly "edit" map their linked key inputs, and the
            // comparison is case-sensitive; a key linked by two such tables points to the last one
            // registered.
            if("edit".equals(tableInput.getReEditMode()))
            {
                for (String linkedKeyInput : tableInput.getLinkedKeyInputNames())
                {
                    this.keyInputName2TableInput.put(linkedKeyInput, tableInput);
                }
            }
        }

        // date input
        if (input.getInputType() == Input.INPUT_TYPE_DATE) {
            DateInput dateInput = (DateInput) input;
            if (!TextUtils.isEmpty(dateInput.getDependingOnDateInput()))
            {
                // The referenced date input name is turned into a key by
                // DataServiceUtils.getInputKey, and the map then leads from that source to this
                // input's name key, overwriting any earlier dependent.
                String inputKey = DataServiceUtils.getInputKey(dateInput.getDependingOnDateInput());
                this.dependingOnDateInputs.put(inputKey, input.getInputNameKey());
            }
        }

        if (input.getInputType() == Input.INPUT_TYPE_TABLE) {
            // Every table input is listed here, whatever its re-edit mode;
            // getTableControlRequireEmptyInputs resolves its linked inputs later.
            this.tableControlRequireEmptyInputs.add((TableInput) input);
        }

    }

    /**
     * Links a line with its view and indexes the line under the inputs its visibility formula
     * names; if either argument is null nothing is stored.
     */
    public void addLineData(DataServiceLine line, DataServiceLineView lineView) {
        if (line == null) {
            return;
        }
        if (lineView == null) {
            return;
        }

        this.line2lineView.put(line, lineView);

        addToContingentLines(line.getVisibleFormula(), line);
    }

    public void addInputLayoutData(DataServiceInputLayout inputLayout) {
        // A null box name is skipped because Hashtable rejects null keys; a second layout for the
        // same box replaces the first.
        if (inputLayout != null && inputLayout.getBoxName() != null) {
            this.boxname2inputlayout.put(inputLayout.getBoxName(), inputLayout);
        }
    }

    public void addBoxDisplayData(DataServiceBox box, BoxDisplay boxDisplay) {
        // If either the box or its display is null, the box is not registered anywhere.
        if (box == null) {
            return;
        }
        if (boxDisplay == null) {
            return;
        }

        // Only named boxes enter the two display maps, so getBoxes, getBoxDisplays and both box
        // display lookups never see unnamed boxes.
        if (box.getName() != null) {
            this.box2boxdisplay.put(box, boxDisplay);
            this.boxname2boxdisplay.put(box.getName(), boxDisplay);
        }

        // The box itself is still appended to boxList in registration order and indexed under its
        // visibility formula; boxname2box is a HashMap, so it accepts a null name, and a repeated
        // name replaces the earlier box.
        this.boxList.add(box);
        this.boxname2box.put(box.getName(),  box);

        // add to contingent boxes
        addToContingentBoxes(box.getVisibleFormula(), box);
    }

    /**
     * Both the view and the listener must be non-null; a second listener for the same view
     * replaces the first.
     */
    public void addInputViewOnClickListenerData(View tag, View.OnClickListener listener) {
        if (tag == null) {
            return;
        }
        if (listener == null) {
            return;
        }

        this.inputView2onclicklistener.put(tag, listener);
    }

    public void addSignatures(String inputName, List<SummarySignature> signatures) {
        // Replaces any earlier list for the name; the Hashtable throws NullPointerException on a
        // null name or a null list.
        this.inputname2Signatures.put(inputName, signatures);
    }

    /**
     * Builds the reverse index used by inputname2contingentinputs, so that when the value of a
     * named input changes the inputs whose formulas test it can be found.
     */
    private void addToContingentInputs(DataServiceFormula formula, Input input) {
        List<Input> inputList;

        if (formula == null) {
            return;
        }

        // Each condition can add the input under two names: the input it tests and an input named
        // in a value of the form "input:<name>". The contains check keeps each input at most once
        // per name.
        Enumeration<DataServiceCondition> conditions = formula.getConditions().elements();
        while (conditions.hasMoreElements()) {
            String valueName;

            DataServiceCondition condition = conditions.nextElement();

            String inputName = condition.getInputName();
            if (inputName != null && !"".equals(inputName)) {
                inputList = this.inputname2contingentinputs.get(inputName);
                if (inputList == null) {
                    inputList = new ArrayList<>();
                    this.inputname2contingentinputs.put(inputName, inputList);
                }
                if (!inputList.contains(input)) {
                    inputList.add(input);
                }
            }

            // values of the form "input:<name>" refer to another input
            String valueString = condition.getInputValue();
            // The prefix test ignores case, but the name is cut from the original string, so its
            // case is kept. Example: "Input: QTY " passes the test, substring(6) gives " QTY " and
            // trim gives "QTY".
            if (valueString != null
                    && valueString.toLowerCase(Locale.ROOT).startsWith("input:".toLowerCase())) {
                valueName = valueString.substring(6).trim();
                // A bare "input:" with nothing after it adds nothing.
                if (!"".equals(valueName)) {
                    inputList = this.inputname2contingentinputs.get(valueName);
                    if (inputList == null) {
                        inputList = new ArrayList<>();
                        this.inputname2contingentinputs.put(valueName, inputList);
                    }
                    if (!inputList.contains(input)) {
                        inputList.add(input);
                    }
                }
            }
        }
    }

    /**
     * Same indexing as addToContingentInputs, but it collects lines whose visibility formula tests
     * an input, for inputname2contingentlines.
     */
    private void addToContingentLines(DataServiceFormula formula, DataServiceLine line) {
        List<DataServiceLine> lineList;

        if (formula == null) {
            return;
        }

        Enumeration<DataServiceCondition> conditions = formula.getConditions().elements();
        while (conditions.hasMoreElements()) {
            String valueName;

            DataServiceCondition condition = conditions.nextElement();

            String inputName = condition.getInputName();
            if (inputName != null && !"".equals(inputName)) {
                lineList = this.inputname2contingentlines.get(inputName);
                if (lineList == null) {
                    lineList = new ArrayList<>();
                    this.inputname2contingentlines.put(inputName, lineList);
                }
                if (!lineList.contains(line)) {
                    lineList.add(line);
                }
            }

            String valueString = condition.getInputValue();
            if (valueString != null
                    && valueString.toLowerCase(Locale.ROOT).startsWith("input:".toLowerCase())) {
                valueName = valueString.substring(6).trim();
                if (!"".equals(valueName)) {
                    lineList = this.inputname2contingentlines.get(valueName);
                    if (lineList == null) {
                        lineList = new ArrayList<>();
                        this.inputname2contingentlines.put(valueName, lineList);
                    }
                    if (!lineList.contains(line)) {
                        lineList.add(line);
                    }
                }
            }
        }
    }

    /**
     * Reverse index from an input name to the boxes whose visibility formula tests that input;
     * created in the constructor and filled by addToContingentBoxes.
     */
    private Hashtable<String, List<DataServiceBox>> inputname2contingentboxes;

    /**
     * Same indexing as addToContingentInputs, applied to box visibility formulas and used by
     * inputname2contingentboxes.
     */
    private void addToContingentBoxes(DataServiceFormula formula, DataServiceBox box) {
        List<DataServiceBox> boxList;

        if (formula == null) {
            return;
        }

        Enumeration<DataServiceCondition> conditions = formula.getConditions().elements();
        while (conditions.hasMoreElements()) {
            String valueName;

            DataServiceCondition condition = conditions.nextElement();

            String inputName = condition.getInputName();
            if (inputName != null && !"".equals(inputName)) {
                boxList = this.inputname2contingentboxes.get(inputName);
                if (boxList == null) {
                    boxList = new ArrayList<>();
                    this.inputname2contingentboxes.put(inputName, boxList);
                }
                if (!boxList.contains(box)) {
                    boxList.add(box);
                }
            }

            String valueString = condition.getInputValue();
            if (valueString != null
                    && valueString.toLowerCase(Locale.ROOT).startsWith("input:".toLowerCase())) {
                valueName = valueString.substring(6).trim();
                if (!"".equals(valueName)) {
                    boxList = this.inputname2contingentboxes.get(valueName);
                    if (boxList == null) {
                        boxList = new ArrayList<>();
                        this.inputname2contingentboxes.put(valueName, boxList);
                    }
                    if (!boxList.contains(box)) {
                        boxList.add(box);
                    }
                }
            }
        }
    }

    /**
     * The stored list itself is returned, so changes made by the caller change this page data.
     */
    public List<View> getEnabledOnChangedDataButtons() {
        return this.enabledOnChangedDataButtons;
    }

    public View getOnBarcodeScanButton() {
        return onBarcodeScanButton;
    }

    public View getBeforeBarcodeScanButton() {
        return this.beforeBarcodeScanButton;
    }

    /**
     * The count is only stored here; callers keep it up to date through setBarcodeScanCount.
     */
    public int getBarcodeScanCount() {
        return barcodeScanCount;
    }

    public void setBarcodeScanCount(int barcodeScanCount) {
        this.barcodeScanCount = barcodeScanCount;
    }

    /**
     * The stored list itself is returned, in registration order.
     */
    public List<View> getBarcodeFields() {
        return this.barcodeFields;
    }

    public List<GPSInputView> getGPSFields() {
        return this.gpsFields;
    }

    public List<SummaryInputView> getSummaryFields() {
        return this.summaryFields;
    }

    /**
     * Builds a fresh list of mandatory inputs whose box is currently visible; an input whose box
     * has no registered display is left out, as is one whose box is INVISIBLE or GONE. Order
     * follows registration.
     */
    public List<Input> getMandatoryInputs() {
        List<Input> materials = new ArrayList<>();
        for (Iterator<Input> it = this.mandatoryInputs.iterator(); it.hasNext(); ) {
            Input each = it.next();
            // The lookup uses boxname2boxdisplay, which holds named boxes only.
            BoxDisplay boxDisplay = this.boxname2boxdisplay.get(each.getBoxname());
            if (boxDisplay != null) {
                // only do the mandatory checkings for those box that are visible
                if (boxDisplay.getVisibility() == View.VISIBLE) {
                    materials.add(each);
                }
            }
        }
        return materials;
    }

    /**
     * Unlike getMandatoryInputs, no visibility filter is applied, and the stored list itself is
     * returned.
     */
    public List<Input> getDataValidationInputs() {
        return this.dataValidationInputs;
    }

    public List<Input> getTableControlRequireEmptyInputs() {
        // For each registered table, every linked input name is turned into a key with
        // DataServiceUtils.getInputKey and looked up; names that resolve to nothing are skipped,
        // and an input linked by two tables appears twice.
        List<Input> tableInputs = new ArrayList<>();
        for(TableInput tableInput : this.tableControlRequireEmptyInputs)
        {
            for(String inputName : tableInput.getLinkedInputNames())
            {
                Input input = this.inputname2input(DataServiceUtils.getInputKey(inputName));

                if(input != null)
                {
                    // add input only when not uploadBackground and not persistent
                    if(!DataServiceUtils.isUploadBackgroundPersistentInput(input, this))
                    {
                        tableInputs.add(input);
                    }
                }
            }
        }

        return tableInputs;
    }

    public Enumeration<Input> getInputs() {
        // Enumerates only inputs stored under a name key, that is those with both box name and
        // name set.
        return this.inputname2input.elements();
    }

    public Enumeration<View> getInputViews() {
        return this.inputname2inputView.elements();
    }

    public View getLabelView(View inputView) {
        // Returns null for a view that was registered without a label.
        return this.inputView2LabelView.get(inputView);
    }

    public Enumeration<BoxDisplay> getBoxDisplays() {
        return this.box2boxdisplay.elements();
    }

    public Enumeration<DataServiceBox> getBoxes() {
        // These are the keys of box2boxdisplay, so only named boxes with a display appear, in no
        // fixed order; getBoxList also holds unnamed boxes, in registration order.
        return this.box2boxdisplay.keys();
    }

    public List<DataServiceBox> getBoxList() {
        return this.boxList;
    }

    public DataServiceBox getBoxByName(String name) {
        return this.boxname2box.get(name);
    }

    public void addToggleBoxLayout(String boxName, ToggleBoxLayout layout) {
        // HashMap storage, so a null box name is accepted; a second layout for the same box
        // replaces the first.
        this.boxname2ToggleBoxLayout.put(boxName, layout);
    }

    public ToggleBoxLayout getToggleBoxLayout(String boxName) {
        return this.boxname2ToggleBoxLayout.get(boxName);
    }

    /**
     * returns all DataServiceLines that are referenced by their views
     *
     * @return enumeration with the DataServiceLines
     */
    public Enumeration<DataServiceLine> getLines() {
        // Only lines registered with a non-null view appear here.
        return this.line2lineView.keys();
    }

    /**
     * Compares the view's current state with the snapshot stored by addInputData or
     * updateOriginalValue; the first matching instanceof branch decides. For most types a missing
     * snapshot means no change, but a date view without one counts as changed once a date is set.
     * View types with no branch here return false.
     */
    public boolean hasValueChanged(View view) {
        if (view instanceof ChoiceView) {
            ChoiceView choiceView = (ChoiceView) view;
            Integer oriPosition = (Integer) this.inputView2originalvalue.get(choiceView);
            // The stored Integer is unboxed for the comparison, so positions are compared by
            // value. Example: snapshot 2 and current position 3 give true.
            if (oriPosition == null || oriPosition == choiceView.getSelectedItemPosition()) {
                return false;
            } else {
                return true;
            }
        } else if (view instanceof DateInputView) {
            DateInputView dateInputView = (DateInputView) view;
            Date oriDate = (Date) this.inputView2originalvalue.get(dateInputView);
            // Three cases count as a change: a stored date cleared, a date set where none was
            // stored, or both present with different millisecond values; two Date objects for the
            // same instant compare as equal.
            if ((oriDate != null && dateInputView.getSelectedDate() == null)
                    || (oriDate == null && dateInputView.getSelectedDate() != null)
                    || (oriDate != null && dateInputView.getSelectedDate() != null
                            && oriDate.getTime() != dateInputView.getSelectedDate().getTime())) {
                // The input is fetched only to name the field in the debug log line.
                final Input input = this.inputView2input.get(dateInputView);
                Logger.d(LOG_TAG, input.getName() + " changed from " + oriDate + " to " + dateInputView.getSelectedDate());
                return true;
            } else {
                return false;
            }
        } else if (view instanceof TextInputLayout) {
            EditText editText = ((TextInputLayout) view).getEditText();
            String oriText = (String) this.inputView2originalvalue.get(view);
            // A missing snapshot reports no change, even if the text differs from what the view
            // showed when it was first built.
            if (oriText == null || oriText.equals(editText.getText().toString())) {
                return false;
            } else {
                return true;
            }
        } else if (view instanceof F4Layout) {
            String newText = ((F4Layout) view).getText();
            String oriText = (String) this.inputView2originalvalue.get(view);
            if (oriText == null || oriText.equals(newText)) {
                return false;
            } else {
                return true;
            }
        } else if (view instanceof CheckedTextView) {
            CheckedTextView checkedTextView = (CheckedTextView) view;
            Boolean oriChecked = (Boolean) this.inputView2originalvalue.get(checkedTextView);
            // The stored Boolean is unboxed before comparing with the current checked state.
            if (oriChecked == null || oriChecked == checkedTextView.isChecked()) {
                return false;
            } else {
                return true;
            }
        } else if (view instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) view;
            Boolean oriChecked = (Boolean) this.inputView2originalvalue.get(checkBox);
            if (oriChecked == null || oriChecked == checkBox.isChecked()) {
                return false;
            } else {
                return true;
            }
        } else if (view instanceof PhotoInputView) {
            PhotoInputView photoInputView = (PhotoInputView) view;
            String oriFilename = (String) this.inputView2originalvalue.get(photoInputView);
            // Photo content is compared by its state string, so equal strings mean unchanged.
            if (oriFilename == null || oriFilename.equals(photoInputView.getContentState())) {
                return false;
            } else {
                return true;
            }
        } else if (view instanceof FileInputView) {
            FileInputView fileInputView = (FileInputView) view;
            String oriFiename = (String) this.inputView2originalvalue.get(fileInputView);
            // A view registered with a null file name has no snapshot and reports no change.
            if (oriFiename == null || oriFiename.equals(fileInputView.getFilename())) {
                return false;
            } else {
                return true;
            }
        } else if (view instanceof TableInputView) {
            // Table views track their own changes; no snapshot is kept for them here.
            return ((TableInputView) view).isValueChanged();
        } else {
            return false;
        }
    }

    /**
     * returns the Input-object that is linked to a specific identifier
     *
     * @param inputname identifier for the input
     * @return the linked Input-object
     */
    public Input inputname2input(String inputname) {
        // The null check matters because Hashtable.get(null) throws NullPointerException; the
        // lookups below use the same guard.
        return inputname != null ? inputname2input.get(inputname) : null;
    }

    /**
     * returns the input view that is linked to a specific identifier
     *
     * @param inputname identifier for the input
     * @return the linked input view
     */
    public View inputname2inputView(String inputname) {
        return inputname != null ? inputname2inputView.get(inputname) : null;
    }

    /**
     * returns the Input-object for a specific input view
     *
     * @param view the input view
     * @return the linked Input-object
     */
    public Input inputView2input(View view) {
        return view != null ? inputView2input.get(view) : null;
    }

    /**
     * returns the onclicklistener for a specific View
     *
     * @param view the invoking View
     * @return the onClickListener
     */
    public View.OnClickListener inputView2onclicklistener(View view) {
        return view != null ? inputView2onclicklistener.get(view) : null;
    }

    /**
     * returns all with a specific identifier connected Input-objectes for the
     * formulas
     *
     * @param identifier identifier for the input
     * @return the linked Input-object
     */
    public List<Input> inputname2contingentinputs(String identifier) {
        // Keys are the raw input names found in formula conditions, as built by
        // addToContingentInputs; returns null when no formula mentions the name.
        return identifier != null ? inputname2contingentinputs.get(identifier) : null;
    }

    /**
     * returns all with a specific identifier connected
     * DataServiceLine-objectes referencing the visibility-formula
     *
     * @param identifier identifier for the input
     * @return the linked DataServiceLine-object
     */
    public List<DataServiceLine> inputname2contingentlines(String identifier) {
        return identifier != null ? inputname2contingentlines.get(identifier) : null;
    }

    /**
     * returns all with a specific identifier connected
     * DataServiceBoxes referencing the visibility-formula
     *
     * @param identifier identifier for the input
     * @return the linked DataServiceBox-object
     */
    public List<DataServiceBox> inputname2contingentboxes(String identifier) {
        return identifier != null ? inputname2contingentboxes.get(identifier) : null;
    }

    /**
     * get views that were dependant of specific inputName
     *
     * @param identifier the identifier of the choice input
     * @return list of views
     */
    public List<View> inputname2DependantViews(String identifier) {
        // The identifier must have the "boxname:name" form built in addInputData.
        return identifier != null ? this.inputname2DependantViews.get(identifier) : null;
    }

    /**
     * get views that were dependant of specific inputName
     *
     * @param identifier the identifier of the connected value to input
     * @return list of views
     */
    public List<View> inputname2ValueConnectedViews(String identifier) {
        return identifier != null ? this.inputname2ValueConnectedViews.get(identifier) : null;
    }

    // returns the registered signatures
    public List<SummarySignature> inputname2Signatures(String identifier) {
        return identifier != null ? this.inputname2Signatures.get(identifier) : null;
    }

    /**
     * returns the line view for a DataServiceLine
     *
     * @param line the DataServiceLine-object
     * @return the linked View
     */
    public DataServiceLineView line2lineView(DataServiceLine line) {
        return line != null ? line2lineView.get(line) : null;
    }

    /**
     * returns the DataServiceInputLayoutfor box name
     *
     * @param boxname name of the box
     * @return the linked DataServiceInputLayout-object
     */
    public DataServiceInputLayout boxname2inputlayout(String boxname) {
        return boxname != null ? boxname2inputlayout.get(boxname) : null;
    }

    /**
     * returns the BoxDisplay-object that is linked to a specific DataServiceBox
     *
     * @param box the DataServiceBox-object
     * @return the linked BoxDisplay-object
     */
    public BoxDisplay box2boxdisplay(DataServiceBox box) {
        return box != null ? box2boxdisplay.get(box) : null;
    }

    public List<Input> getItemInputs(String itemFieldName) {
        // Keyed by the source item input name taken from getValueFromItemInputName; returns null
        // when no input takes its value from that item.
        return this.itemInputFieldName2Inputs.get(itemFieldName);
    }

    public BoxDisplay boxname2boxdisplay(String name) {
        // Scans the box2boxdisplay keys one by one for the first box with this name instead of
        // reading boxname2boxdisplay; an empty or null name returns null without scanning.
        if(!TextUtils.isEmpty(name))
        {
            Enumeration<DataServiceBox> dataServiceBoxes = this.box2boxdisplay.keys();
            while(dataServiceBoxes.hasMoreElements())
            {
                DataServiceBox dataServiceBox = dataServiceBoxes.nextElement();
                if(name.equals(dataServiceBox.getName()))
                {
                    return this.box2boxdisplay(dataServiceBox);
                }
            }

        }

        return null;
    }

    public void addParentFormulaView(String identifier, View view) {
        // Appends the view to the list for the identifier, creating the list on first use; the
        // identifier must be non-null as Hashtable rejects null keys, and the same view can be
        // added twice.
        List<View> views = this.inputname2ParentFormulaViews.containsKey(identifier) ? this.inputname2ParentFormulaViews.get(identifier) : null;
        if (views == null) {
            views = new ArrayList<>();
            this.inputname2ParentFormulaViews.put(identifier, views);
        }
        views.add(view);
    }

    public List<View> inputname2ParentFormulaViews(String identifier) {
        // Returns null when no view was added under the identifier.
        return this.inputname2ParentFormulaViews.get(identifier);
    }

    public void addExtendedChoiceText(String identifier, TextInputEditText textInputEditText) {
        // One text field per identifier; a later call replaces the earlier one, and null arguments
        // are rejected by the Hashtable.
        this.inputname2ExtendedChoiceText.put(identifier, textInputEditText);
    }

    public TextInputEditText inputname2ExtendedChoiceText(String identifier) {
        return this.inputname2ExtendedChoiceText.get(identifier);
    }

    public boolean isTransaction() {
        return transaction;
    }

    public void setTransaction(boolean transaction) {
        this.transaction = transaction;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void addExtendedChoiceView(String identifier, View view) {
        // One view per identifier; a later call replaces the earlier one.
        this.inputname2ExtendedChoiceView.put(identifier, view);
    }

    public View inputname2ExtendedChoiceView(String identifier) {
        return this.inputname2ExtendedChoiceView.get(identifier);
    }

    public void addTableInputButton(ButtonInput buttonInput, TableInputView tableInputView) {
        // Registers the pair in both directions: from the table input's name to the button, and
        // from the button to the table view. A second table with the same name replaces the button
        // entry.
        this.tableInputButtons.put(tableInputView.getTableInput().getName(), buttonInput);
        this.tableInputViews.put(buttonInput, tableInputView);
    }

    public ButtonInput getTableInputButton(String tableInputName) {
        return this.tableInputButtons.get(tableInputName);
    }

    public TableInputView getTableInputView(ButtonInput buttonInput) {
        return this.tableInputViews.get(buttonInput);
    }

    public String getBackendId() {
        return backendId;
    }

    public TableInput getTableInputByKeyInputName(String keyInputName) {
        return this.keyInputName2TableInput.get(keyInputName);
    }

    public void addCalculateTimeKeys(String key, String timeFrom, String timeTo) {
        // A new pair is created on each call, replacing any pair stored under the same key.
        MutablePair<String, String> timeFields = new MutablePair<>(timeFrom, timeTo);
        this.calculateTimeFields.put(key, timeFields);
    }

    public  MutablePair<String, String> getLinkedCalculateTimeFields(String key) {
        // Returns the stored pair itself, so setting its fields changes the stored time fields.
        return this.calculateTimeFields.get(key);
    }

    public String getDependentDateInputNameKey(String dateInputNameKeyFrom) {
        // Looks up by the source date input key and returns the dependent's name key, or null when
        // none was registered.
        return this.dependingOnDateInputs.get(dateInputNameKeyFrom);
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageId() {
        return pageId;
    }

    public void updateOriginalValue(View view) {
        // Moves a view's snapshot to its current state, so hasValueChanged compares against this
        // point from now on; the branches follow the same order as in addInputData, and table
        // views are left alone.
        if (view instanceof TextInputLayout) {
            this.inputView2originalvalue.put(view, ((TextInputLayout) view).getEditText().getText().toString());
        } else if (view instanceof F4Layout) {
            this.inputView2originalvalue.put(view, ((F4Layout) view).getText());
        } else if (view instanceof DateInputView) {
            DateInputView dateInputView = (DateInputView) view;
            // An unset date removes the baseline, while an unset location keeps the previous one.
            if (dateInputView.getSelectedDate() != null) {
                this.inputView2originalvalue.put(view, dateInputView.getSelectedDate());
            } else {
                // With the snapshot removed, hasValueChanged reports a change as soon as a date is
                // set again.
                this.inputView2originalvalue.remove(view);
            }
        } else if (view instanceof CheckedTextView) {
            this.inputView2originalvalue.put(view, ((CheckedTextView) view).isChecked());
        } else if (view instanceof CheckBox) {
            this.inputView2originalvalue.put(view, ((CheckBox) view).isChecked());
        } else if (view instanceof ChoiceView) {
            this.inputView2originalvalue.put(view, ((ChoiceView) view).getSelectedItemPosition());
        } else if (view instanceof PhotoInputView) {
            // Photo views take their current content state as the new snapshot.
            this.inputView2originalvalue.put(view, ((PhotoInputView) view).getContentState());
        } else if (view instanceof GPSInputView) {
            GPSInputView gpsInputView = (GPSInputView) view;
            if (gpsInputView.getLocation() != null) {
                this.inputView2originalvalue.put(view, gpsInputView.getLocation());
            }
        } else if (view instanceof SummaryInputView) {
            // The summary view is appended to the summary field list only if not already listed.
            if (!this.summaryFields.contains(view)) {
                this.summaryFields.add((SummaryInputView) view);
            }
        } else if (view instanceof FileInputView) {
            // File views take their current file name as the new snapshot.
            this.inputView2originalvalue.put(view, ((FileInputView) view).getFilename());
        } else if (view instanceof TableInputView) {
            // table inputs keep no original value here
        }
    }
}
