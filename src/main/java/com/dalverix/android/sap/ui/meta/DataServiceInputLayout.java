package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValue;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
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
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInput;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.adapters.AccessArrayAdapter;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.FormatUtils;
import com.dalverix.android.sap.util.ImageUtils;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.ThemeUtils;
import com.dalverix.android.sap.util.inputfilters.AllLowercaseInputFilter;
import com.dalverix.android.sap.util.inputfilters.EmailInputFilter;
import com.dalverix.android.sap.util.inputfilters.FilenameInputFilter;
import com.dalverix.android.sap.util.inputfilters.HexadecimalInputFilter;
import com.dalverix.android.sap.util.inputfilters.IntegerInputFilter;
import com.dalverix.android.sap.util.inputfilters.NumberInputFilter;
import com.dalverix.android.sap.util.inputfilters.NumericInputFilter;
import com.dalverix.android.sap.util.inputfilters.PhoneInputFilter;
import com.dalverix.android.sap.util.inputfilters.RegexInputFilter;
import com.dalverix.android.sap.util.inputfilters.RejectInputFilter;
import com.dalverix.android.sap.util.inputfilters.UrlInputFilter;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Builds the input views for one box of a data service page from the configured inputs and their
 * stored values. Every built view is registered with the page data, so inputs can be found by name
 * and read back.
 */
public class DataServiceInputLayout extends LinearLayout implements TextView.OnEditorActionListener, TableInputResolver, ValidationCallback {

    private static final String LOG_TAG = DataServiceInputLayout.class.getSimpleName();

    private boolean overrideTableControlRequireEmpty;

    private DataServiceDisplayFragment dataServiceDisplayFragment;

    private boolean isForceDisableAllInputs;

    /**
     * Direct-key state shared by all extended choice inputs in this layout; focusing any of their
     * text fields resets it.
     */
    private String directKeyValue;
    private TextInputEditText directKeyField;
    private boolean directKeyButtonClicked;
    private DataServicePageData pageInputData;
    /**
     * Set by a button with OnEnterButtonClick; it decides between "Go" and "Done" for single-line
     * text fields.
     */
    private Button onEnterButton;
    private PersistenceService persistenceService;
    private SortedInputs inputsToUse;
    private SortedInputs localInputs;
    /**
     * Stored values keyed by input name; an input without an entry gets no initial value.
     */
    private Hashtable<String, DataServiceInputValue> localInputValues;
    private LinearLayout lineLayout;
    private String boxName;
    private String boxTitle;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataServiceInputLayout(final Context context,
                                  final PersistenceService persistenceService,
                                  final DataServiceDisplayFragment dataServiceDisplayFragment,
                                  final SortedInputs localInputs,
                                  Hashtable<String, DataServiceInputValue> localInputValues,
                                  final DataServicePageData pageInputData,
                                  final DataServiceConfig dataServiceConfig,
                                  final LinearLayout lineLayout,
                                  String boxName, String boxTitle, boolean isForceDisableAllInputs) {
        super(context);

        this.dataServiceDisplayFragment = dataServiceDisplayFragment;

        this.persistenceService = persistenceService;
        this.localInputs = localInputs;
        this.localInputValues = localInputValues;
        this.lineLayout = lineLayout;
        this.boxName = boxName;
        this.boxTitle = boxTitle;
        this.pageInputData = pageInputData;
        this.isForceDisableAllInputs = isForceDisableAllInputs;
        // Registered before any view is built, so pageInputData already refers to this layout
        // while the inputs below are added.
        pageInputData.addInputLayoutData(this);

        // Stay 0 unless a button sorted below 100 is placed in a flow row.
        int hspace = 0;
        int vspace = 0;

        // Locale symbols, used only for the decimal separator of Number text inputs.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();

        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The loop order follows this list. It decides the order of views inside this layout,
        // inside grids and inside button rows.
        inputsToUse = DataServiceUtils.buildInputListFromConfigAndData(dataServiceDisplayFragment.getBackendId(), localInputs, localInputValues,
                dataServiceConfig, persistenceService);

        // Keyed by grid mapping name. The two maps are always filled together, so the k-th input
        // of a grid matches its k-th view.
        HashMap<String, List<Input>> gridLayoutContent = new HashMap<>();
        HashMap<String, List<View>> gridLayoutViews = new HashMap<>();
        // Choice inputs whose options come from an item table; they are resolved after all views
        // exist.
        List<ChoiceInput> itemUseChoices = new ArrayList<>();
        // The current button row; a new one is started by the row-break rule below.
        FlowLayout flowLayout = null;

        for (int i = 0; i < inputsToUse.getInputSize(); i++) {
            final Input localInput = inputsToUse.getInputAt(i);

            DataServiceInputValue localInputValue = localInputValues.get(localInput.getName());

            // Only inputs with a non-empty box name and input display "always" (any case) get a
            // view. Others are neither built nor registered.
            if (!TextUtils.isEmpty(localInput.getBoxname()) && "always".equalsIgnoreCase(localInput.getInputDisplay())) {
                final String localInputLabel = localInput.getLabel();

                // The F4 branch is tested before the input type, so any input with a non-blank F4
                // page name becomes an F4 field whatever its type. Precondition: such an input
                // must be a TextInput, or the cast below throws. A page name of only spaces counts
                // as none.
                if ((localInput.getAssignedF4PageName() != null) && !"".equals(localInput.getAssignedF4PageName().trim())) {
                    final TextInput textInput = (TextInput) localInput;
                    final F4Layout f4Layout = new F4Layout(context);
                    final EditText f4EditText = f4Layout.getF4EditText();
                    final ImageButton f4ButtonDel = f4Layout.getClearButton();
                    final ImageButton f4Button = f4Layout.getF4Button();

                    f4ButtonDel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing to empty also hides the clear button through the text
                            // watcher below.
                            f4Layout.setText("");
                        }
                    });
                    f4EditText.setHint(localInputLabel);
                    f4EditText.setContentDescription(localInputLabel);

                    if (localInput.isPasswordChar()) {
                        f4EditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        f4EditText.setTransformationMethod(new PasswordTransformationMethod());
                    }

                    OnClickListener f4ListenerButton = new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // A disabled F4 layout ignores taps on both the field and the button.
                            if (f4Layout.isEnabled()) {
                                // The page id is the explicit F4 page id if set. Otherwise it is
                                // generated as page name, box, input name and page id joined by
                                // ';', for example "Orders;Head;Cust;7". Otherwise it is null.
                                String pageId = null;
                                if (!TextUtils.isEmpty(localInput.getAssignedF4PageId())) {
                                    pageId = localInput.getAssignedF4PageId();
                                } else if (localInput.isAssignedF4GeneratePageId()) {
                                    pageId = dataServiceDisplayFragment.getPageName() + ";" + localInput.getBoxname() + ";" + localInput.getName() + ";" + dataServiceDisplayFragment.getPageId();
                                }
                                OutgoingInputs sourceInputs = null;
                                // Current values of all boxes are sent only when the input asks
                                // for it.
                                if (localInput.isAssignedF4SendInputs()) {
                                    sourceInputs = getCurrentInputValues(dataServiceDisplayFragment.getCurrentInputValuesForAllBoxes());
                                }
                                dataServiceDisplayFragment.followLink(localInput.getAssignedF4PageName(), pageId, sourceInputs, 3,
                                        localInput.getName(), false, null, true, null, false);
                            }
                        }
                    };

                    // Tapping the field itself opens the F4 page, the same as the button.
                    f4EditText.setOnClickListener(f4ListenerButton);
                    f4Button.setOnClickListener(f4ListenerButton);

                    if (localInputValue != null) {
                        // With hide-key, a value shaped like "Text (Key)" is split. The part
                        // before the first '(' (trimmed) is shown, and the part between the
                        // parentheses becomes the layout's tag. For example "Berlin (B01)" shows
                        // "Berlin" with tag "B01". If there is no ')', only the text is kept and
                        // no tag is set. If there is no '(', the whole value is shown.
                        if (textInput.isAssignedF4HelpHideKey()) {
                            String value = localInputValue.getValue();
                            if (!TextUtils.isEmpty(value)) {
                                int start = value.indexOf('(');
                                int end = value.indexOf(')');
                                if (start > -1) {
                                    String realValue = value.substring(0, start).trim();
                                    if (end > -1) {
                                        String tag = value.substring(start + 1, end);
                                        f4Layout.setTag(tag);
                                    }
                                    DataServiceUtils.setInputvalue(f4Layout, realValue, localInput, pageInputData);
                                } else {
                                    DataServiceUtils.setInputvalue(f4Layout, value, localInput, pageInputData);
                                }
                            } else {
                                DataServiceUtils.setInputvalue(f4Layout, value, localInput, pageInputData);
                            }

                        } else {
                            DataServiceUtils.setInputvalue(f4Layout, localInputValue.getValue(), localInput, pageInputData);
                        }
                    }

                    int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top);
                    int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom);
                    int topMargin = textInput.getMarginTop();
                    int bottomMargin = textInput.getMarginBottom();
                    setMargins(f4Layout, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                    // Placement rule, the same for every input kind: a grid mapping wins and the
                    // view is attached later by the grid pass. Otherwise sort order below 100 goes
                    // straight into this layout, and 100 or more goes to the line manager. With no
                    // lineLayout, such a view is built and registered but never attached.
                    if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                        List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                        if (inputs == null) {
                            inputs = new ArrayList<>();
                            gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                        }
                        inputs.add(localInput);

                        List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                        if (views == null) {
                            views = new ArrayList<>();
                            gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                        }
                        views.add(f4Layout);
                    } else if (localInput.getSortorder() < 100) {
                        this.addView(f4Layout);
                    } else if (lineLayout != null) {
                        addToLineManager(localInput.getSortorder(), f4Layout);
                    }

                    // Registered even when the view ends up not attached anywhere.
                    pageInputData.addInputData(textInput, f4Layout, null);

                    f4EditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            // nothing to do
                        }

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            // nothing to do
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            if (localInput.isReloadOnChange()) {
                                // Reload is skipped only when the replaced span is as long as the
                                // whole new text. Replacing "abc" with "xyz" in one setText gives
                                // before = 3 and length = 3, so no reload. Typing one character
                                // into an empty field gives before = 0 and length = 1, so it
                                // reloads.
                                if (before != charSequence.length()) {
                                    reloadOnChange();
                                }
                            }
                            // The clear button is shown only while the field has text.
                            if (charSequence.length() == 0) {
                                f4Layout.getClearButton().setVisibility(View.GONE);
                            } else {
                                f4Layout.getClearButton().setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else if (localInput.getInputType() == 4) {
                    final ChoiceInput choiceInput = (ChoiceInput) localInput;
                    Object[] choices = choiceInput.getChoices();

                    // Display texts are computed once for both the radio button and spinner
                    // variants.
                    for (Object choiceObject : choices) {
                        ChoiceOption choice = (ChoiceOption) choiceObject;
                        choice.setDisplayValue(choice.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys()));
                    }

                    TextView localInputLabelTV = null;

                    final ChoiceView choiceView;
                    // "radiobuttons" in any case gives a radio group; every other type uses a
                    // spinner.
                    if ("radiobuttons".equalsIgnoreCase(choiceInput.getType())) {
                        RadioButtonChoiceView radioButtonChoiceView = new RadioButtonChoiceView(context);
                        choiceView = radioButtonChoiceView;
                        if (!TextUtils.isEmpty(localInputLabel)) {
                            radioButtonChoiceView.setLabel(localInputLabel);
                            radioButtonChoiceView.setContentDescription(localInputLabel);
                            localInputLabelTV = radioButtonChoiceView.getLabelView();
                        }
                        radioButtonChoiceView.setEnabled(!choiceInput.isReadOnly());
                        radioButtonChoiceView.setRadioButtonOrientation(choiceInput.getRadioButtonOrientation());

                        List<ChoiceOption> choiceOptions = new ArrayList<>();
                        for (Object choice : choices) {
                            choiceOptions.add((ChoiceOption) choice);
                        }
                        radioButtonChoiceView.setChoices(choiceOptions, choiceInput);
                        setMargins(radioButtonChoiceView, null,
                                getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top),
                                getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom),
                                choiceInput.getMarginTop(), choiceInput.getMarginBottom());

                        if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                            List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                            if (inputs == null) {
                                inputs = new ArrayList<>();
                                gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                            }
                            inputs.add(localInput);

                            List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                            if (views == null) {
                                views = new ArrayList<>();
                                gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                            }
                            views.add(radioButtonChoiceView);
                        } else if (localInput.getSortorder() < 100) {
                            this.addView(radioButtonChoiceView);
                        } else if (lineLayout != null) {
                            addToLineManager(localInput.getSortorder(), radioButtonChoiceView);
                        }

                    } else {
                        if (!TextUtils.isEmpty(localInputLabel)) {
                            localInputLabelTV = new TextView(context);
                            localInputLabelTV.setText(localInputLabel);

                            int padding = getResources().getDimensionPixelSize(R.dimen.input_label_padding_left);
                            localInputLabelTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimensionPixelSize(R.dimen.input_label_text_size));
                            localInputLabelTV.setPadding(padding, 0, 0, 0);
                        }
                        AccessArrayAdapter adapter = new AccessArrayAdapter<>(context, R.layout.array_adapter_view, choices);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        LayoutInflater layoutInflater = LayoutInflater.from(context);
                        // Inflated without a parent, so layout params from the XML root are not
                        // applied.
                        final CustomClickSpinner spinner = (CustomClickSpinner) layoutInflater.inflate(R.layout.choice_input, null);

                        spinner.setCustomClick(new CustomClickSpinner.CustomClick() {
                            @Override
                            public boolean onPerformClick() {
                                // The choice type decides who shows the options. "controller"
                                // always opens the fragment's own choices list. Any other type
                                // except "scroller" opens it once there are more than 10 options,
                                // for example with 11. Returning false lets the spinner open its
                                // normal dropdown, which "scroller" always uses.
                                if ("controller".equalsIgnoreCase(choiceInput.getType()) || (!"scroller".equalsIgnoreCase(choiceInput.getType()) && ((AccessArrayAdapter) spinner.getAdapter()).getObjects().length > 10)) {
                                    dataServiceDisplayFragment.openChoicesList(((AccessArrayAdapter) spinner.getAdapter()).getObjects(), spinner.getSelectedItemPosition(), "", choiceInput);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        spinner.setAdapter(adapter);
                        spinner.setEnabled(!choiceInput.isReadOnly());

                        if (!TextUtils.isEmpty(localInputLabel)) {
                            spinner.setPrompt(localInputLabel);
                            spinner.setContentDescription(localInputLabel);
                        }

                        // The first option marked as default is selected. A stored value applied
                        // later can change this.
                        for (int j = 0; j < choices.length; j++) {
                            if (((ChoiceOption) choices[j]).isDefaultValue()) {
                                spinner.setSelection(j);
                                break;
                            }
                        }

                        // A plain spinner is used only when the choice has no barcode, no direct
                        // key entry and no database lookup. Otherwise the extended layout with a
                        // text field is built, and the spinner goes inside it, hidden.
                        if (!choiceInput.isBarcodeField() && !choiceInput.isAllowDirectKeyEntry() && !choiceInput.isItemUseDatabase()) {
                            LinearLayout linearLayout = wrapChoiceInput(context, localInputLabelTV, spinner);
                            int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top);
                            int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom);
                            int topMargin = choiceInput.getMarginTop();
                            int bottomMargin = choiceInput.getMarginBottom();
                            setMargins(linearLayout, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                            if (!TextUtils.isEmpty(localInput.getOnEnterNextInput())) {
                                spinner.setOnKeyListener(new OnKeyListener() {
                                    @Override
                                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                                        // Enter, or key code 160, on key down moves focus to the
                                        // input named by OnEnterNextInput. The focus is requested
                                        // 200 ms later, not inside the key handler. An unknown
                                        // name is logged and the key is not consumed.
                                        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                                && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == 160))) {
                                            final View nextInputView = pageInputData.inputname2inputView(DataServiceUtils.getInputKey(localInput.getOnEnterNextInput()));

                                            if (nextInputView != null) {
                                                nextInputView.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        nextInputView.requestFocus();
                                                    }
                                                }, 200);
                                                return true;
                                            }
                                            Logger.w(LOG_TAG, "Failed to find InputView referenced by OnEnterNextInput: " + localInput.getOnEnterNextInput());
                                        }
                                        return false;
                                    }
                                });
                            }

                            if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                                List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                                if (inputs == null) {
                                    inputs = new ArrayList<>();
                                    gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                                }
                                inputs.add(localInput);

                                List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                                if (views == null) {
                                    views = new ArrayList<>();
                                    gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                                }
                                views.add(linearLayout);
                            } else if (localInput.getSortorder() < 100) {
                                this.addView(linearLayout);
                            } else if (lineLayout != null) {
                                addToLineManager(localInput.getSortorder(), linearLayout);
                            }
                        } else {
                            LayoutInflater inflater = LayoutInflater.from(context);
                            final RelativeLayout choiceInputLayout = (RelativeLayout) inflater.inflate(R.layout.choice_input_extended, null);

                            // The extended layout and its text field are registered under the
                            // input name key.
                            String inputNameKey = localInput.getInputNameKey();
                            pageInputData.addExtendedChoiceView(inputNameKey, choiceInputLayout);

                            int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top);
                            int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom);
                            int topMargin = choiceInput.getMarginTop();
                            int bottomMargin = choiceInput.getMarginBottom();
                            setMargins(choiceInputLayout, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                            final TextInputLayout inputLayout = (TextInputLayout) choiceInputLayout.findViewById(R.id.choice_extended_direct_key_textinputlayout);
                            final TextInputEditText textField = (TextInputEditText) choiceInputLayout.findViewById(R.id.choice_extended_direct_key);
                            textField.setTag(choiceInput.getName());
                            textField.setHint(localInputLabel);
                            textField.setContentDescription(localInputLabel);
                            pageInputData.addExtendedChoiceText(inputNameKey, textField);

                            // The first option whose key equals the stored value sets both the
                            // formatted text and the spinner position. If none matches, both are
                            // left as they are.
                            if ((localInputValue != null) && (localInputValue.getValue() != null)) {
                                for (int j = 0; j < choices.length; j++) {
                                    ChoiceOption choice = (ChoiceOption) choices[j];
                                    if (localInputValue.getValue().equals(choice.getKey())) {
                                        String value = choice.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys());
                                        textField.setText(value);
                                        spinner.setSelection(j);
                                        break;
                                    }
                                }
                            }

                            FrameLayout searchButton = (FrameLayout) choiceInputLayout.findViewById(R.id.choice_extended_search);
                            FrameLayout barcodeButton = (FrameLayout) choiceInputLayout.findViewById(R.id.choice_extended_barcode);

                            textField.setOnFocusChangeListener(new OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean focused) {
                                    // Focusing the text field wipes its text and clears the
                                    // direct-key state. That state is shared by every extended
                                    // choice in this layout. The hidden spinner keeps its
                                    // selection.
                                    if (focused) {
                                        textField.setText("");
                                        directKeyValue = null;
                                        directKeyField = null;
                                    }
                                }
                            });

                            if (choiceInput.isReadOnly()) {
                                textField.setEnabled(false);
                            }

                            // This runs after the display-formatted text was set above, so the
                            // selected option's plain value is what stays in the field. If no
                            // option key matched, the spinner's current selection is used instead.
                            if ((localInputValue != null) && (localInputValue.getValue() != null)) {
                                ChoiceOption selectedItem = (ChoiceOption) spinner.getSelectedItem();
                                if (selectedItem != null) {
                                    textField.setText(selectedItem.getValue());
                                } else {
                                    Logger.w(LOG_TAG, "localInputValue set for extended choice input, but no choiceoption found for input " + choiceInput.getName());
                                }
                            }

                            // Search is offered for direct key entry or database lookup. The
                            // search button and the keyboard's search action both call
                            // searchChoice.
                            if (choiceInput.isAllowDirectKeyEntry() || choiceInput.isItemUseDatabase()) {
                                searchButton.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        searchChoice(choiceInput, textField, spinner);
                                    }
                                });
                                textField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                                textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                                    @Override
                                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                            searchChoice(choiceInput, textField, spinner);
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            } else {
                                searchButton.setVisibility(GONE);
                            }

                            // The ChoiceInput is stored as the layout's tag, and the layout joins
                            // the page's barcode fields list.
                            if (choiceInput.isBarcodeField()) {
                                inputLayout.setTag(choiceInput);
                                barcodeButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dataServiceDisplayFragment.scanBarcode(inputLayout);
                                    }
                                });

                                pageInputData.getBarcodeFields().add(inputLayout);
                            } else {
                                barcodeButton.setVisibility(View.GONE);
                            }

                            // The spinner stays invisible but still holds the selection, and it is
                            // the view registered for this input below.
                            spinner.setVisibility(View.GONE);
                            choiceInputLayout.addView(spinner);

                            if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                                List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                                if (inputs == null) {
                                    inputs = new ArrayList<>();
                                    gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                                }
                                inputs.add(localInput);

                                List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                                if (views == null) {
                                    views = new ArrayList<>();
                                    gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                                }
                                views.add(choiceInputLayout);
                            } else if (localInput.getSortorder() < 100) {
                                this.addView(choiceInputLayout);
                            } else if (lineLayout != null) {
                                addToLineManager(localInput.getSortorder(), choiceInputLayout);
                            }
                        }
                        // For both the plain and the extended variant, the spinner is the choice
                        // view used for value setting and listeners.
                        choiceView = spinner;
                    }

                    // Options taken from an item table, when not backed by the database, are not
                    // resolved yet. Their stored value is not applied here; these inputs are
                    // handed to resolveFormulaAsync after the loop instead.
                    if (TextUtils.isEmpty(choiceInput.getItemTableName()) || choiceInput.isItemUseDatabase()) {
                        if ((localInputValue != null) && (localInputValue.getValue() != null)) {
                            DataServiceUtils.setInputvalue((View) choiceView, localInputValue.getValue(), localInput, pageInputData);
                        }
                    } else {
                        itemUseChoices.add(choiceInput);
                    }

                    // The label view is null when the label is empty.
                    pageInputData.addInputData(choiceInput, (View) choiceView, localInputLabelTV);

                    // The reload listener remembers the last selected option, so choosing the same
                    // option again does not reload. Going from an option to none does reload.
                    // onNothingSelected only resets the memory, without reloading.
                    if (localInput.isReloadOnChange()) {
                        choiceView.setChoiceViewOnSelectedListener(new ChoiceViewOnSelectedListener() {

                            private ChoiceOption currentSelectedItem = choiceView.getSelectedChoice();

                            @Override
                            public void onItemSelected(int position) {
                                ChoiceOption choiceOption = choiceView.getItemAtPosition(position);
                                if (((currentSelectedItem == null) && (choiceOption != null)) ||
                                        ((currentSelectedItem != null) && !currentSelectedItem.equals(choiceOption))) {
                                    currentSelectedItem = choiceOption;
                                    reloadOnChange();
                                }
                            }

                            @Override
                            public void onNothingSelected() {
                                currentSelectedItem = null;
                            }
                        });
                    }
                } else if (localInput.getInputType() == 5) {
                    TextView inputLabel = new TextView(context);
                    inputLabel.setText(localInputLabel);
                    int padding = getResources().getDimensionPixelSize(R.dimen.input_label_padding_left);
                    inputLabel.setPadding(padding, 0, 0, 0);

                    inputLabel.setLines(1);
                    inputLabel.setEllipsize(TextUtils.TruncateAt.END);

                    final DateInput dateInput = (DateInput) localInput;

                    Date defDate = null;
                    // The default date comes from the first matching source in this order. First
                    // an offline stored value, then the calendar start date when the input asks
                    // for it, then any other stored value. Otherwise it stays null. The calendar
                    // date is cloned so the offset added below does not change the shared static
                    // Date on MainActivity.
                    if ((localInputValue != null) && (localInputValue.getValue() != null) && localInputValue.isOfflineValue()) {
                        defDate = FormatUtils.parseDateInputValue(localInputValue.getValue(), dateInput.getDateFormat());
                        defDate = FormatUtils.applyMinuteIncrement(defDate, dateInput.getMinuteIncrement());
                    } else if (dateInput.isInitWithCalenderDateTime() && MainActivity.createAppointmentStartDate != null) {
                        defDate = (Date) MainActivity.createAppointmentStartDate.clone();
                        // The offset applies only when it is 0 or more. For example, 30 minutes
                        // adds 30 * 60000 = 1,800,000 ms to the start time.
                        if (dateInput.getInitWithCalendarOffsetMinutes() > -1 && defDate != null) {
                            long time = defDate.getTime() + dateInput.getInitWithCalendarOffsetMinutes() * 60000;
                            defDate.setTime(time);
                        }
                    } else if (localInputValue != null && localInputValue.getValue() != null) {
                        defDate = FormatUtils.parseDateInputValue(localInputValue.getValue(), dateInput.getDateFormat());
                        defDate = FormatUtils.applyMinuteIncrement(defDate, dateInput.getMinuteIncrement());
                    }

                    final DateInputView dateInputView = new DateInputView(getContext(), defDate, dateInput);
                    dateInputView.setId(LayoutUtils.generateViewId());
                    dateInputView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dateInput.isAllowDirectEntry()) {
                                dataServiceDisplayFragment.getController().showDateInputDialog(dateInput, dateInputView);
                            } else {
                                dataServiceDisplayFragment.getController().showDateInputDialog(dateInput, dateInputView);
                            }
                        }
                    });

                    LinearLayout linearLayout = wrapDateInput(context, inputLabel, dateInputView);

                    // Date inputs and checkboxes use only their own margins, with no base margin
                    // from resources.
                    setMargins(linearLayout, null, 0, 0, dateInput.getMarginTop(), dateInput.getMarginBottom());

                    if (!TextUtils.isEmpty(localInput.getOnEnterNextInput())) {
                        dateInputView.setOnKeyListener(new OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                        && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == 160))) {
                                    final View nextInputView2 = pageInputData.inputname2inputView(DataServiceUtils.getInputKey(localInput.getOnEnterNextInput()));

                                    if (nextInputView2 != null) {
                                        nextInputView2.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                nextInputView2.requestFocus();
                                            }
                                        }, 200);
                                        return true;
                                    }
                                    Logger.w(LOG_TAG, "Failed to find InputView referenced by OnEnterNextInput: " + localInput.getOnEnterNextInput());
                                }
                                return false;
                            }
                        });
                    }

                    if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                        List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                        if (inputs == null) {
                            inputs = new ArrayList<>();
                            gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                        }
                        inputs.add(localInput);

                        List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                        if (views == null) {
                            views = new ArrayList<>();
                            gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                        }
                        views.add(linearLayout);
                    } else if (localInput.getSortorder() < 100) {
                        this.addView(linearLayout);
                    } else if (lineLayout != null) {
                        addToLineManager(localInput.getSortorder(), linearLayout);
                    }

                    pageInputData.addInputData(dateInput, dateInputView, inputLabel);

                    // As with choices, only a date that differs from the last seen one, including
                    // null to a date, triggers a reload.
                    if (localInput.isReloadOnChange()) {
                        dateInputView.setOnDateChangeListener(new DateInputView.OnDateChangeListener() {

                            private Date currentDate = dateInputView.getSelectedDate();

                            @Override
                            public void dateChanged(DateInputView dateInputView, Date date) {
                                if (((currentDate == null) && (date != null)) ||
                                        ((currentDate != null) && !currentDate.equals(date))) {
                                    currentDate = date;
                                    reloadOnChange();
                                }
                            }
                        });
                    }
                } else if (localInput.getInputType() == 2) {

                    final ValueControlEditText valueEditText;
                    final TextInput textInput = (TextInput) localInput;

                    // Passing editTextStyle gives the custom field the standard edit text look.
                    valueEditText = new ValueControlEditText(context, null, android.R.attr.editTextStyle);

                    // The input type set in this block is always overridden by a setRawInputType
                    // call further down. Password masking relies on the transformation method,
                    // which the later branches set again.
                    if (localInput.isPasswordChar()) {
                        valueEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        valueEditText.setTransformationMethod(new PasswordTransformationMethod());
                    }

                    if (textInput.getMultiline() > 0) {
                        valueEditText.setMaxLines(textInput.getMultiline());
                    } else {
                        valueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    }

                    List<InputFilter> inputFilters = new ArrayList<>();
                    // Number fields use ',' only when the locale's separator is ','; every other
                    // separator becomes '.'. A negative decimal count falls back to 2.
                    if ("Number".equalsIgnoreCase(textInput.getType())) {
                        char decimalSeparator = symbols.getDecimalSeparator();
                        if (decimalSeparator != ',') {
                            decimalSeparator = '.';
                        }

                        int decimalPlaces = textInput.getNumberDecimalPlaces();
                        if (decimalPlaces < 0) {
                            Logger.w(LOG_TAG, "invalid value for input " + textInput.getName() + ", NumberDecimalPlaces must be >= 0, using default value of 2");
                            decimalPlaces = 2;
                        }

                        // This is the number of integer digits: NumberMaxPlaces minus decimals.
                        // Max 10 with 3 decimals allows 7. Max 2 with 2 decimals gives 0, which
                        // falls back to 6.
                        int maxPlaces = textInput.getNumberMaxPlaces() - decimalPlaces;
                        if (maxPlaces <= 0) {
                            Logger.w(LOG_TAG, "invalid value for input " + textInput.getName() + ", NumberMaxPlaces - NumberDecimalPlaces must be > 0, using default value of 6");
                            maxPlaces = 6;
                        }

                        int inputType = InputType.TYPE_CLASS_NUMBER;

                        // The decimal key is offered only when decimals are allowed, and the sign
                        // key only for signed numbers.
                        if (decimalPlaces > 0) {
                            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
                        }

                        if (textInput.isNumberSigned()) {
                            inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
                        }

                        inputFilters.add(new NumberInputFilter(decimalSeparator, maxPlaces, decimalPlaces, textInput.isNumberSigned()));

                        if (localInput.isPasswordChar()) {
                            valueEditText.setTransformationMethod(new PasswordTransformationMethod());
                        }
                        valueEditText.setRawInputType(inputType);
                    } else {
                        // Number fields skip the MaxLength filter; their length is bounded by the
                        // NumberInputFilter digit limits instead.
                        if (localInput.getMaxLength() > 0) {
                            inputFilters.add(new InputFilter.LengthFilter(localInput.getMaxLength()));
                        }

                        int inputType;
                        if (localInput.isPasswordChar()) {
                            valueEditText.setTransformationMethod(new PasswordTransformationMethod());
                            inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        } else {
                            inputType = InputType.TYPE_CLASS_TEXT;
                        }
                        if (textInput.isAutoCapitaliztion()) {
                            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                        }
                        if (textInput.isAutoCorrection()) {
                            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                        }
                        valueEditText.setRawInputType(inputType);

                        // Only one of these applies, in this order of precedence: a regex filter,
                        // then numeric-only, then a named text filter. Every branch except regex
                        // replaces the raw input type set just above. That drops the
                        // auto-capitalisation and auto-correct flags, except for FILENAME, which
                        // adds them back itself. Filters added here come after any max-length
                        // filter.
                        if (!TextUtils.isEmpty(textInput.getTextFilterRegex())) {
                            inputFilters.add(new RegexInputFilter(textInput.getTextFilterRegex()));
                            // Regex-filtered fields keep the flags from above and also get the
                            // no-suggestions flag and the password variation.
                            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                            valueEditText.setRawInputType(inputType);
                        } else if (localInput.isNumericOnly()) {
                            inputFilters.add(new IntegerInputFilter());
                            valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        } else if (!TextUtils.isEmpty(textInput.getTextFilter())) {
                            // Filter names match in any case. An unknown name adds no filter and
                            // keeps the input type set above.
                            if ("ADN_SIM_PHONE".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new PhoneInputFilter(false, true, false, false, true, true, false, false));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                            } else if ("DefaultSmartPhone".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new PhoneInputFilter(true, true, false, true, true, false, false, false));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                            } else if ("EMAIL".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new EmailInputFilter());
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            } else if ("FDN_SIM_PHONE".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new PhoneInputFilter(false, true, false, false, true, true, false, true));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                            } else if ("FILENAME".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new FilenameInputFilter());
                                int filenameInputType;
                                if (textInput.isAutoCapitaliztion()) {
                                    filenameInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                                } else {
                                    filenameInputType = InputType.TYPE_CLASS_TEXT;
                                }
                                if (textInput.isAutoCorrection()) {
                                    filenameInputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                                }
                                valueEditText.setRawInputType(filenameInputType);
                            } else if ("HEXADECIMAL".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new HexadecimalInputFilter());
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            } else if ("INTEGER".equalsIgnoreCase(textInput.getTextFilter())) {
                                // The first NumericInputFilter argument is true exactly where the
                                // keyboard also gets TYPE_NUMBER_FLAG_SIGNED, and false for the
                                // REAL_POSITIVE variants.
                                inputFilters.add(new NumericInputFilter(true, 0, 0));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            } else if ("LOWERCASE".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new AllLowercaseInputFilter());
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                            } else if ("NUMERIC".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new IntegerInputFilter());
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                            } else if ("PHONE".equalsIgnoreCase(textInput.getTextFilter())) {
                                // Reject all instances of "?"
                                InputFilter inputFilter = new RejectInputFilter() {

                                    private char[] rejected = {'?'};

                                    @Override
                                    protected char[] getRejectedChars() {
                                        return rejected;
                                    }
                                };
                                inputFilters.add(inputFilter);
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                            } else if ("PIN_ADDRESS".equalsIgnoreCase(textInput.getTextFilter())) {
                                // Filters run in list order: the hexadecimal check first, then the
                                // limit of 8 characters. A MaxLength filter added earlier still
                                // applies as well.
                                inputFilters.add(new HexadecimalInputFilter());
                                inputFilters.add(new InputFilter.LengthFilter(8));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            } else if ("REAL_NUMERIC".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new NumericInputFilter(true, 0, 2));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            } else if ("SIM_PHONE".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new PhoneInputFilter(false, true, false, false, true, true, false, false));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                            } else if ("SMS_PHONE".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new PhoneInputFilter(false, false, false, false, true, false, false, false));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                            } else if ("UPPERCASE".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new InputFilter.AllCaps());
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                            } else if ("URL".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new UrlInputFilter());
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                            } else if ("VOICEMAIL_PHONE".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new PhoneInputFilter(false, true, false, false, true, false, false, false));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                            } else if ("REAL_NUMERIC_SINGLE_COMMA_OR_POINT".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new NumericInputFilter(true, 1, 1));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            } else if ("REAL_POSITIVE_NUMERIC_SINGLE_COMMA_OR_POINT".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new SingleCommaOrPointInputFilter(false));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            } else if ("REAL_NUMERIC_COMMA".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new NumericInputFilter(true, 2, 0));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            } else if ("REAL_NUMERIC_COMMA_AND_DECIMAL_POINT".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new NumericInputFilter(true, 2, 2));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            } else if ("REAL_NUMERIC_SINGLE_COMMA".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new NumericInputFilter(true, 1, 0));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            } else if ("REAL_NUMERIC_SINGLE_DECIMAL_POINT".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new NumericInputFilter(true, 0, 1));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            } else if ("REAL_POSITIVE_NUMERIC".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new NumericInputFilter(false, 0, 2));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            } else if ("REAL_POSITIVE_NUMERIC_COMMA".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new NumericInputFilter(false, 2, 0));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            } else if ("REAL_POSITIVE_NUMERIC_COMMA_AND_DECIMAL_POINT".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new NumericInputFilter(false, 2, 2));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            } else if ("REAL_POSITIVE_NUMERIC_SINGLE_COMMA".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new NumericInputFilter(false, 1, 0));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            } else if ("REAL_POSITIVE_NUMERIC_SINGLE_DECIMAL_POINT".equalsIgnoreCase(textInput.getTextFilter())) {
                                inputFilters.add(new NumericInputFilter(false, 0, 1));
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            }
                        }
                    }

                    // The array keeps list order, which is the order the filters are applied in.
                    valueEditText.setFilters(inputFilters.toArray(new InputFilter[0]));
                    valueEditText.setEnabled(!textInput.isReadOnly());

                    // Multiline 0 or 1 uses this layout as editor action listener.
                    if (textInput.getMultiline() < 2) {
                        valueEditText.setOnEditorActionListener(this);
                    }

                    // The TextInputLayout, not the edit text, is positioned and registered.
                    // Lookups by input name return the layout, and getEditText reaches the field.
                    final TextInputLayout inputLayout = new TextInputLayout(context);
                    inputLayout.setHint(localInputLabel);

                    inputLayout.addView(valueEditText);
                    valueEditText.setContentDescription(localInputLabel);

                    View view = inputLayout;

                    // The initial value is chosen in this order of precedence: any stored value
                    // (even one whose value is null), then a fresh GUID if configured, then a
                    // duration computed from two date inputs. The calculated-time branch finds the
                    // date views through pageInputData. Both must already be registered when this
                    // runs, which within this box means they are sorted before this input;
                    // otherwise a warning is logged and the time is not kept up to date.
                    if (localInputValue != null) {
                        DataServiceUtils.setInputvalue(inputLayout, localInputValue.getValue(), localInput, pageInputData);
                    } else if (textInput.isInitializeWithUniqueIdentifier()) {
                        DataServiceUtils.setInputvalue(inputLayout, DataServiceUtils.createGUID(), localInput, pageInputData);
                    } else if (!TextUtils.isEmpty(textInput.getCalculateTimeStart()) && !TextUtils.isEmpty(textInput.getCalculateTimeEnd())) {
                        final String calculateTimeStart = DataServiceUtils.getInputKey(textInput.getCalculateTimeStart());
                        final String calculateTimeEnd = DataServiceUtils.getInputKey(textInput.getCalculateTimeEnd());
                        pageInputData.addCalculateTimeKeys(textInput.getInputNameKey(), calculateTimeStart, calculateTimeEnd);
                        setCalculatedTime(textInput.getInputNameKey(), calculateTimeStart, calculateTimeEnd);
                        // Precondition: both calculate-time keys must name date inputs, or these
                        // casts throw ClassCastException.
                        DateInputView date1 = (DateInputView) pageInputData.inputname2inputView(calculateTimeStart);
                        DateInputView date2 = (DateInputView) pageInputData.inputname2inputView(calculateTimeEnd);
                        if (date1 != null && date2 != null) {
                            DateInputView.OnDateChangeListener onDateChangeListener = new DateInputView.OnDateChangeListener() {
                                @Override
                                public void dateChanged(DateInputView dateInputView, Date date) {
                                    setCalculatedTime(textInput.getInputNameKey(), calculateTimeStart, calculateTimeEnd);
                                }
                            };
                            date1.setOnDateChangeListener(onDateChangeListener);
                            date2.setOnDateChangeListener(onDateChangeListener);
                        } else {
                            Logger.w(LOG_TAG, "Could not retrieve Date fields for calculateTime on TextInput " + textInput.getName());
                        }
                    }

                    int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top);
                    int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom);
                    int topMargin = textInput.getMarginTop();
                    int bottomMargin = textInput.getMarginBottom();
                    setMargins(view, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                    if (!TextUtils.isEmpty(localInput.getOnEnterNextInput())) {
                        valueEditText.setOnKeyListener(new OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // Text fields also react to key code 16, which the other input
                                // kinds do not.
                                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                        && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                        || (event.getKeyCode() == 160)
                                        || (event.getKeyCode() == 16))) {
                                    final View nextInputView = pageInputData.inputname2inputView(DataServiceUtils.getInputKey(localInput.getOnEnterNextInput()));

                                    if (nextInputView != null) {
                                        nextInputView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                nextInputView.requestFocus();
                                            }
                                        }, 200);
                                        return true;
                                    }
                                    Logger.w(LOG_TAG, "Failed to find InputView referenced by OnEnterNextInput: " + localInput.getOnEnterNextInput());
                                }
                                return false;
                            }
                        });
                        // This replaces the editor action listener set from this layout above, so
                        // the layout's own onEditorAction no longer runs for this field. It reacts
                        // to every action id, not only "next", and moves focus to the
                        // OnEnterNextInput target.
                        valueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                final View nextInputView = pageInputData.inputname2inputView(DataServiceUtils.getInputKey(localInput.getOnEnterNextInput()));

                                if (nextInputView != null) {
                                    nextInputView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            nextInputView.requestFocus();
                                        }
                                    }, 200);
                                    return true;
                                }
                                Logger.w(LOG_TAG, "Failed to find InputView referenced by OnEnterNextInput: " + localInput.getOnEnterNextInput());
                                return false;
                            }
                        });
                    }

                    if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                        List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                        if (inputs == null) {
                            inputs = new ArrayList<>();
                            gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                        }
                        inputs.add(localInput);

                        List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                        if (views == null) {
                            views = new ArrayList<>();
                            gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                        }
                        views.add(inputLayout);
                    } else if (localInput.getSortorder() < 100) {
                        this.addView(view);
                    } else if (lineLayout != null) {
                        addToLineManager(localInput.getSortorder(), view);
                    }

                    pageInputData.addInputData(textInput, view, null);

                    // The icon colour follows the dark or light theme. The icon is sized to twice
                    // the text size. Touching it starts a barcode scan. Returning false lets the
                    // touch continue to normal edit text handling.
                    if (textInput.isBarcodeField()) {
                        BitmapDrawable myIcon;
                        if (ThemeUtils.isDarkTheme(persistenceService.getActiveTheme().getAndroidTheme())) {
                            myIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.action_barcode_white);
                        } else {
                            myIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.action_barcode_black);
                        }
                        ImageUtils.setScaledBounds(myIcon, valueEditText.getTextSize() * 2.0);

                        valueEditText.setCompoundDrawables(null, null, myIcon, null);
                        valueEditText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.text_input_compound_padding));

                        valueEditText.setOnTouchListener(new RightDrawableOnTouchListener(valueEditText) {

                            @Override
                            public boolean onDrawableTouch(MotionEvent event) {
                                dataServiceDisplayFragment.scanBarcode(inputLayout);
                                return false;
                            }
                        });
                    }

                    // Reload-on-change and e-mail checking are exclusive: an input with reload on
                    // change never gets the e-mail check. Losing focus calls valueEntered so the
                    // listener below sees the final text. The starting value is captured after the
                    // initial value was applied, so only real edits trigger a reload.
                    if (localInput.isReloadOnChange()) {

                        valueEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean focused) {
                                if (!focused) {
                                    ((ValueControlEditText) view).valueEntered();
                                }
                            }
                        });

                        valueEditText.addOnValueEnteredListener(new ValueControlEditText.OnValueEnteredListener() {

                            // The starting value is read after the initial value has been set.
                            private String currentValue = valueEditText.getText().toString();

                            @Override
                            public void onValueEntered(String value) {
                                if (((currentValue == null) && (value != null)) ||
                                        ((currentValue != null) && !currentValue.equals(value))) {
                                    currentValue = value;
                                    reloadOnChange();
                                }
                            }
                        });

                    } else if (textInput.isEmail()) {
                        valueEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View view, boolean focused) {
                                if (!focused) {
                                    if (!TextUtils.isEmpty(valueEditText.getText().toString())) {
                                        // Pattern.matches needs the whole text to match. "x@y"
                                        // fails because it has no dot after the '@'. A top-level
                                        // part longer than six letters also fails. An empty field
                                        // is never checked.
                                        if (!Pattern.matches("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}\\b", valueEditText.getText().toString())) {
                                            // The alert is posted 100 ms later and skipped if the
                                            // field is no longer shown. When it does show, focus
                                            // is pulled back to the field and it shakes.
                                            postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (valueEditText.isShown()) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(DataServiceInputLayout.this.getContext()).setMessage(R.string.alert_invalid_email).setCancelable(true).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(final DialogInterface dialog, final int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                        builder.create().show();
                                                        valueEditText.requestFocus();
                                                        final Animation shake = AnimationUtils.loadAnimation(DataServiceInputLayout.this.getContext(), R.anim.shake);
                                                        valueEditText.startAnimation(shake);
                                                    }
                                                }
                                            }, 100);
                                        }
                                    }
                                }
                            }
                        });
                    }

                } else if (localInput.getInputType() == 3) {

                    final CheckboxInput checkboxInput = (CheckboxInput) localInput;

                    // The alignment is compared case-sensitively. Only the exact
                    // "CheckboxLeftTextLeft" gets a real CheckBox; everything else gets a
                    // CheckedTextView with the theme's multiple-choice check mark.
                    if ("CheckboxLeftTextLeft".equals(checkboxInput.getUiAlignment())) {
                        final CheckBox checkboxView = new AppCompatCheckBox(context);

                        checkboxView.setLines(1);
                        checkboxView.setEllipsize(TextUtils.TruncateAt.END);

                        checkboxView.setText(localInputLabel);
                        checkboxView.setContentDescription(localInputLabel);

                        checkboxView.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
                        checkboxView.setGravity(Gravity.CENTER_VERTICAL);

                        OnClickListener checkboxClickListener = new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (localInput.isReloadOnChange()) {
                                    reloadOnChange();
                                }
                            }
                        };
                        checkboxView.setOnClickListener(checkboxClickListener);
                        pageInputData.addInputViewOnClickListenerData(checkboxView, checkboxClickListener);
                        checkboxView.setEnabled(!checkboxInput.isReadOnly());

                        // The icon is fetched asynchronously. When it arrives it is drawn left of
                        // the text at 1.5 times the text size. Missing or undecodable data is only
                        // logged.
                        String imageurl = checkboxInput.getIconUrl(persistenceService.getActiveTheme().getIconSet());

                        if (imageurl != null) {
                            dataServiceDisplayFragment.getController().onImageNeeded(imageurl, new GetImageHandler() {
                                @Override
                                public void imageReceived(final String url, final byte[] imageData) {
                                    if (imageData != null) {
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                                        if (bitmap != null) {
                                            BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                            ImageUtils.setScaledBounds(drawable, checkboxView.getTextSize() * 1.5);
                                            checkboxView.setCompoundDrawables(drawable, null, null, null);
                                            checkboxView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.input_icon_padding));
                                        } else {
                                            Logger.e(LOG_TAG, "error decoding image of size " + imageData.length + " for URL: " + url);
                                        }
                                    } else {
                                        Logger.w(LOG_TAG, "empty checkbox image cannot be displayed");
                                    }
                                }
                            });
                        }

                        if (localInputValue != null) {
                            DataServiceUtils.setInputvalue(checkboxView, localInputValue.getValue(), localInput, pageInputData);
                        }

                        setMargins(checkboxView, null, 0, 0, localInput.getMarginTop(), localInput.getMarginBottom());

                        if (!TextUtils.isEmpty(localInput.getOnEnterNextInput())) {
                            checkboxView.setOnKeyListener(new OnKeyListener() {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                            && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == 160))) {
                                        final View nextInputView = pageInputData.inputname2inputView(DataServiceUtils.getInputKey(localInput.getOnEnterNextInput()));

                                        if (nextInputView != null) {
                                            nextInputView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nextInputView.requestFocus();
                                                }
                                            }, 200);
                                            return true;
                                        }
                                        Logger.w(LOG_TAG, "Failed to find InputView referenced by OnEnterNextInput: " + localInput.getOnEnterNextInput());
                                    }
                                    return false;
                                }
                            });
                        }

                        if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                            List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                            if (inputs == null) {
                                inputs = new ArrayList<>();
                                gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                            }
                            inputs.add(localInput);

                            List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                            if (views == null) {
                                views = new ArrayList<>();
                                gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                            }
                            views.add(checkboxView);
                        } else if (localInput.getSortorder() < 100) {
                            this.addView(checkboxView);
                        } else if (lineLayout != null) {
                            addToLineManager(localInput.getSortorder(), checkboxView);
                        }

                        pageInputData.addInputData(checkboxInput, checkboxView, null);

                    } else {
                        // CheckedTextView does not toggle itself on click, so the click listener
                        // calls toggle() before any reload. The AppCompatCheckBox branch above
                        // needs no such call.
                        final CheckedTextView checkboxView = new AppCompatCheckedTextView(context);

                        checkboxView.setText(localInputLabel);
                        checkboxView.setContentDescription(localInputLabel);
                        checkboxView.setLines(1);
                        checkboxView.setEllipsize(TextUtils.TruncateAt.END);

                        int padding = getResources().getDimensionPixelSize(R.dimen.input_label_padding_left);
                        checkboxView.setPadding(padding, 0, 0, 0);

                        TypedValue value = new TypedValue();
                        context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true);
                        checkboxView.setCheckMarkDrawable(value.resourceId);

                        checkboxView.setGravity(Gravity.CENTER_VERTICAL);

                        OnClickListener checkboxClickListener = new OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                checkboxView.toggle();
                                if (localInput.isReloadOnChange()) {
                                    reloadOnChange();
                                }
                            }
                        };

                        checkboxView.setOnClickListener(checkboxClickListener);
                        pageInputData.addInputViewOnClickListenerData(checkboxView, checkboxClickListener);

                        checkboxView.setEnabled(!checkboxInput.isReadOnly());

                        String imageurl = checkboxInput.getIconUrl(persistenceService.getActiveTheme().getIconSet());

                        if (imageurl != null) {
                            dataServiceDisplayFragment.getController().onImageNeeded(imageurl, new GetImageHandler() {
                                @Override
                                public void imageReceived(final String url, final byte[] imageData) {
                                    if (imageData != null) {
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                                        if (bitmap != null) {
                                            BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                            ImageUtils.setScaledBounds(drawable, checkboxView.getTextSize() * 1.5);
                                            checkboxView.setCompoundDrawables(drawable, null, null, null);
                                            checkboxView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.input_icon_padding));
                                        } else {
                                            Logger.e(LOG_TAG, "error decoding image of size " + imageData.length + " for URL: " + url);
                                        }
                                    } else {
                                        Logger.w(LOG_TAG, "empty checkbox image cannot be displayed");
                                    }
                                }
                            });
                        }

                        if (localInputValue != null) {
                            DataServiceUtils.setInputvalue(checkboxView, localInputValue.getValue(), localInput, pageInputData);
                        }

                        int topMargin = localInput.getMarginTop();
                        int bottomMargin = localInput.getMarginBottom();
                        setMargins(checkboxView, null, 0, 0, topMargin, bottomMargin);

                        if (!TextUtils.isEmpty(localInput.getOnEnterNextInput())) {
                            checkboxView.setOnKeyListener(new OnKeyListener() {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                            && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == 160))) {
                                        final View nextInputView = pageInputData.inputname2inputView(DataServiceUtils.getInputKey(localInput.getOnEnterNextInput()));

                                        if (nextInputView != null) {
                                            nextInputView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nextInputView.requestFocus();
                                                }
                                            }, 200);
                                            return true;
                                        }
                                        Logger.w(LOG_TAG, "Failed to find InputView referenced by OnEnterNextInput: " + localInput.getOnEnterNextInput());
                                    }
                                    return false;
                                }
                            });
                        }

                        if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                            List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                            if (inputs == null) {
                                inputs = new ArrayList<>();
                                gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                            }
                            inputs.add(localInput);

                            List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                            if (views == null) {
                                views = new ArrayList<>();
                                gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                            }
                            views.add(checkboxView);
                        } else if (localInput.getSortorder() < 100) {
                            this.addView(checkboxView);
                        } else if (lineLayout != null) {
                            addToLineManager(localInput.getSortorder(), checkboxView);
                        }

                        pageInputData.addInputData(checkboxInput, checkboxView, null);
                    }
                } else if (localInput.getInputType() == 6) {
                    PhotoInput photoInput = (PhotoInput) localInput;
                    PhotoInputView photoInputView = new PhotoInputView(dataServiceDisplayFragment, context);
                    photoInputView.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
                    photoInputView.setLabel(localInputLabel);
                    photoInputView.setOutputMaxSize(photoInput.getPhotoMaxSize());
                    photoInputView.setOutputFormat(photoInput.getPhotoFormat());
                    photoInputView.setOutputJpegQuality(photoInput.getPhotoJpegCompression());
                    photoInputView.setCameraEnabled(photoInput.isPhotoEnableCamera());
                    photoInputView.setPickerEnabled(photoInput.isPhotoEnableAlbum());
                    photoInputView.setEnabled(!photoInput.isReadOnly());

                    if (localInputValue != null) {
                        DataServiceUtils.setInputvalue(photoInputView, localInputValue.getValue(), localInput, pageInputData);
                    }

                    int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.data_service_photo_margin_top);
                    int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.data_service_photo_margin_bottom);
                    int topMargin = photoInput.getMarginTop();
                    int bottomMargin = photoInput.getMarginBottom();
                    setMargins(photoInputView, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                    if (!TextUtils.isEmpty(localInput.getOnEnterNextInput())) {
                        photoInputView.setOnKeyListener(new OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                        && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == 160))) {
                                    final View nextInputView = pageInputData.inputname2inputView(DataServiceUtils.getInputKey(localInput.getOnEnterNextInput()));

                                    if (nextInputView != null) {
                                        nextInputView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                nextInputView.requestFocus();
                                            }
                                        }, 200);
                                        return true;
                                    }
                                    Logger.w(LOG_TAG, "Failed to find InputView referenced by OnEnterNextInput: " + localInput.getOnEnterNextInput());
                                }
                                return false;
                            }
                        });
                    }

                    if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                        List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                        if (inputs == null) {
                            inputs = new ArrayList<>();
                            gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                        }
                        inputs.add(localInput);

                        List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                        if (views == null) {
                            views = new ArrayList<>();
                            gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                        }
                        views.add(photoInputView);
                    } else if (localInput.getSortorder() < 100) {
                        this.addView(photoInputView);
                    } else if (lineLayout != null) {
                        addToLineManager(localInput.getSortorder(), photoInputView);
                    }

                    pageInputData.addInputData(photoInput, photoInputView, null);

                    if (localInput.isReloadOnChange()) {
                        photoInputView.setOnContentChangedListener(new PhotoInputView.OnContentChangedListener() {
                            @Override
                            public void onContentChanged() {
                                reloadOnChange();
                            }
                        });
                    }
                } else if (localInput.getInputType() == 7) {
                    // Without Google Play Services no view is built or registered for a GPS input,
                    // so looking it up by name gives nothing.
                    if (dataServiceDisplayFragment.isGooglePlayServicesAvailable()) {
                        GPSInput gpsInput = (GPSInput) localInput;
                        String value = null;
                        if (localInputValue != null) {
                            value = localInputValue.getValue();
                        }
                        GPSInputView gpsInputView = new GPSInputView(context, value, dataServiceDisplayFragment.getPermissionRequestController());
                        gpsInputView.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
                        gpsInputView.setLabel(localInputLabel);
                        gpsInputView.setEnabled(!gpsInput.isReadOnly());

                        int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.data_service_gps_margin_top);
                        int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.data_service_gps_margin_bottom);
                        int topMargin = gpsInput.getMarginTop();
                        int bottomMargin = gpsInput.getMarginBottom();
                        setMargins(gpsInputView, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                        if (!TextUtils.isEmpty(localInput.getOnEnterNextInput())) {
                            gpsInputView.setOnKeyListener(new OnKeyListener() {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                            && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == 160))) {
                                        final View nextInputView = pageInputData.inputname2inputView(DataServiceUtils.getInputKey(localInput.getOnEnterNextInput()));

                                        if (nextInputView != null) {
                                            nextInputView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nextInputView.requestFocus();
                                                }
                                            }, 200);
                                            return true;
                                        }
                                        Logger.w(LOG_TAG, "Failed to find InputView referenced by OnEnterNextInput: " + localInput.getOnEnterNextInput());
                                    }
                                    return false;
                                }
                            });
                        }

                        if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                            List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                            if (inputs == null) {
                                inputs = new ArrayList<>();
                                gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                            }
                            inputs.add(localInput);

                            List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                            if (views == null) {
                                views = new ArrayList<>();
                                gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                            }
                            views.add(gpsInputView);
                        } else if (localInput.getSortorder() < 100) {
                            this.addView(gpsInputView);
                        } else if (lineLayout != null) {
                            addToLineManager(localInput.getSortorder(), gpsInputView);
                        }

                        pageInputData.addInputData(gpsInput, gpsInputView, null);

                        if (localInput.isReloadOnChange()) {
                            gpsInputView.setOnLocationChangedListener(new GPSInputView.OnLocationChangedListener() {
                                @Override
                                public void onLocationChanged() {
                                    reloadOnChange();
                                }
                            });
                        }
                    } else {
                        Logger.e(LOG_TAG, "unable to show GPSInput because Google Play Services are not available on the device");
                    }
                } else if (localInput.getInputType() == 1) {

                    final ButtonInput buttonInput = (ButtonInput) localInput;

                    final AppCompatButton buttonView = new CenteredIconButton(context);

                    // Create-mode label and icon, when set, replace the normal label and icon.
                    if (!TextUtils.isEmpty(buttonInput.getTableControlCreateModeLabel())) {
                        buttonView.setText(buttonInput.getTableControlCreateModeLabel());
                    } else {
                        buttonView.setText(localInputLabel);
                    }
                    buttonView.setEnabled(!buttonInput.isReadOnly());
                    if (buttonInput.isReadOnly()) {
                        Logger.d(LOG_TAG, "buttonInput " + buttonInput.getName() + " set to disabled as readonly is set");
                    }
                    String imageurl;
                    if (!TextUtils.isEmpty(buttonInput.getTableControlCreateModeIconURL())) {
                        imageurl = buttonInput.getTableControlCreateModeIconURL();
                    } else {
                        imageurl = buttonInput.getIconUrl(persistenceService.getActiveTheme().getIconSet());
                    }
                    if (imageurl != null) {
                        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        dataServiceDisplayFragment.getController().onImageNeeded(imageurl, new GetImageHandler() {
                            @Override
                            public void imageReceived(final String url, final byte[] imageData) {
                                if (imageData != null) {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                                    if (bitmap != null) {
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                                        // The bitmap's pixel size is treated as dp and rounded. A
                                        // 24 px bitmap at density 1.33 gets bounds of (int)(31.92
                                        // + 0.5) = 32 px.
                                        bitmapDrawable.setBounds(0, 0, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmap.getWidth(), metrics) + 0.5f),
                                                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmap.getHeight(), metrics) + 0.5f));
                                        // Icon position "right", "top" or "bottom" is matched in
                                        // any case; any other value puts the icon on the left.
                                        if ("right".equalsIgnoreCase(buttonInput.getIconPosition())) {
                                            buttonView.setCompoundDrawables(null, null, bitmapDrawable, null);
                                        } else if ("top".equalsIgnoreCase(buttonInput.getIconPosition())) {
                                            buttonView.setCompoundDrawables(null, bitmapDrawable, null, null);
                                        } else if ("bottom".equalsIgnoreCase(buttonInput.getIconPosition())) {
                                            buttonView.setCompoundDrawables(null, null, null, bitmapDrawable);
                                        } else {
                                            buttonView.setCompoundDrawables(bitmapDrawable, null, null, null);
                                        }
                                        buttonView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.input_icon_padding));
                                    } else {
                                        Logger.e(LOG_TAG, "error decoding image of size " + imageData.length + " for URL: " + url);
                                    }
                                } else {
                                    Logger.w(LOG_TAG, "empty button image cannot be displayed");
                                }
                            }
                        });
                    }

                    // The extra vertical padding is given in dp and added to the existing top and
                    // bottom padding. For example, 8 dp at density 2 adds 16 px to each.
                    if (buttonInput.getPaddingVertical() > 0) {
                        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonInput.getPaddingVertical(), context.getResources().getDisplayMetrics());
                        buttonView.setPadding(buttonView.getPaddingLeft(), buttonView.getPaddingTop() + (int) (padding + 0.5f), buttonView.getPaddingRight(),
                                buttonView.getPaddingBottom() + (int) (padding + 0.5f));
                    }

                    // The general "button" style is always applied. An optional specific style is
                    // looked up by its name lowercased with the US locale and trimmed.
                    SapStyle buttonStyle = persistenceService.getStyle("button");
                    String specificStyleName = buttonInput.getStyle();
                    SapStyle specificStyle = null;
                    if (!TextUtils.isEmpty(specificStyleName)) {
                        specificStyle = persistenceService.getStyle(specificStyleName.toLowerCase(Locale.US).trim());
                    }
                    LayoutUtils.applyButtonColors(buttonView, buttonStyle, specificStyle, persistenceService);

                    OnClickListener buttonListener = new OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Demo mode, or trial without quickstart, blocks buttons marked
                            // DisableInDemoMode before any confirmation or action. The message is
                            // German when the cached user language for this backend is "de", and
                            // English otherwise.
                            if (persistenceService.isDemo() || (persistenceService.isTrial() && !persistenceService.isQuickstart())) {
                                if (buttonInput.isDisableInDemoMode()) {
                                    String msg;
                                    if ("de".equals(persistenceService.getUserLanguageFromCache(
                                            dataServiceDisplayFragment.getBackendId()).toLowerCase())) {
                                        msg = "Update im Demosystem nicht m\u00f6glich, um Datensicherheit zu gew\u00e4hrleisten.";
                                    } else {
                                        msg = "Update in demo system not possible in order to keep data accuracy.";
                                    }
                                    dataServiceDisplayFragment.getController().showMessageDialog(msg);
                                    return;
                                }
                            }
                            // After OK the click is posted instead of run directly, so it runs
                            // after the dialog callback has returned. Cancel does nothing. Without
                            // a confirmation text the action runs at once.
                            if (!TextUtils.isEmpty(buttonInput.getConfirmationText())) {
                                dataServiceDisplayFragment.getController().showConfirmationDialog(buttonInput.getConfirmationTitle(), buttonInput.getConfirmationText(), new SAPActivity.ConfirmationDialogCallback() {
                                    @Override
                                    public void ok() {
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                processButtonClick(buttonInput, buttonView);
                                            }
                                        });
                                    }

                                    @Override
                                    public void cancel() {
                                        // nothing to do
                                    }
                                });
                            } else {
                                processButtonClick(buttonInput, buttonView);
                            }
                        }
                    };
                    buttonView.setOnClickListener(buttonListener);
                    pageInputData.addInputViewOnClickListenerData(buttonView, buttonListener);

                    if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                        List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                        if (inputs == null) {
                            inputs = new ArrayList<>();
                            gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                        }
                        inputs.add(localInput);

                        List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                        if (views == null) {
                            views = new ArrayList<>();
                            gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                        }
                        views.add(buttonView);
                    } else if (localInput.getSortorder() < 100) {
                        // Buttons sorted below 100 are not added one by one. They are grouped into
                        // FlowLayout rows, and hspace and vspace keep these values for later
                        // buttons.
                        vspace = getResources().getDimensionPixelSize(R.dimen.input_button_flow_vpadding);
                        hspace = getResources().getDimensionPixelSize(R.dimen.input_button_flow_hspace);
                        buttonView.setLayoutParams(new FlowLayout.LayoutParams(vspace, hspace));

                        // a new row starts for the first input, on explicit new line, after a non-button input
                        // or when no flow layout has been created yet
                        if ((flowLayout == null) || (i == 0) || ((i > 0) && (localInput.isNewLine() || !(inputsToUse.getInputAt(i - 1) instanceof ButtonInput)))) {
                            flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                            int topMargin = buttonInput.getMarginTop();
                            int bottomMargin = buttonInput.getMarginBottom();
                            setMargins(flowLayout, null, 0, 0, topMargin, bottomMargin);
                            this.addView(flowLayout);
                        }
                        flowLayout.addView(buttonView);
                    } else if (lineLayout != null) {
                        // Buttons sorted 100 or higher use the button-specific line manager call,
                        // which also receives the ButtonInput.
                        addButtonToLineManager(localInput.getSortorder(), buttonView, buttonInput);
                    }

                    pageInputData.addInputData(buttonInput, buttonView, null);

                    // If several buttons set OnEnterButtonClick, the last one in list order wins.
                    if (buttonInput.isOnEnterButtonClick()) {
                        onEnterButton = buttonView;
                    }

                    // The linked page is requested while this layout is still being built, not
                    // when the button is pressed.
                    if (buttonInput.isLoadNonCachedChildLink() && !TextUtils.isEmpty(buttonInput.getLinkPageName())) {
                        dataServiceDisplayFragment.loadNonCachedChildLink(buttonInput.getLinkPageName(), buttonInput.getLinkPageId(), true);
                    }

                    // The button is hidden only when a toolbar shortcut type is also set;
                    // otherwise it stays visible and a warning is logged.
                    if (buttonInput.isToolbarShortcutHide()) {
                        if (!TextUtils.isEmpty(buttonInput.getToolbarShortcutType())) {
                            Logger.d(LOG_TAG, "ToolbarShortcutHide set for " + buttonInput.getName() + ", hiding button view");
                            buttonView.setVisibility(GONE);
                        } else {
                            Logger.w(LOG_TAG, "ToolbarShortcutHide set for " + buttonInput.getName() + ", but no ToolbarShortcutType set, not hiding button");
                        }
                    }

                } else if (localInput.getInputType() == 9) {
                    SummaryInput summaryInput = (SummaryInput) localInput;
                    // The summary view gets this layout as its ValidationCallback.
                    SummaryInputView view = new SummaryInputView(context, pageInputData, persistenceService, summaryInput, this);
                    view.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
                    view.setEnabled(!summaryInput.isReadOnly());
                    if (localInputValue != null) {
                        DataServiceUtils.setInputvalue(view, localInputValue.getValue(), summaryInput, pageInputData);
                    }
                    int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.data_service_summary_margin_top);
                    int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.data_service_summary_margin_bottom);
                    int topMargin = summaryInput.getMarginTop();
                    int bottomMargin = summaryInput.getMarginBottom();
                    setMargins(view, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                    if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                        List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                        if (inputs == null) {
                            inputs = new ArrayList<>();
                            gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                        }
                        inputs.add(localInput);

                        List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                        if (views == null) {
                            views = new ArrayList<>();
                            gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                        }
                        views.add(view);
                    } else if (localInput.getSortorder() < 100) {
                        this.addView(view);
                    } else if (lineLayout != null) {
                        addToLineManager(localInput.getSortorder(), view);
                    }

                    pageInputData.addInputData(summaryInput, view, null);
                } else if (localInput.getInputType() == 8) {
                    FileInput fileInput = (FileInput) localInput;
                    FileInputView view = new FileInputView(context, dataServiceDisplayFragment, fileInput.getFileTypes());
                    view.setLabel(localInputLabel);
                    view.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
                    view.setEnabled(!fileInput.isReadOnly());
                    int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.data_service_summary_margin_top);
                    int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.data_service_summary_margin_bottom);
                    int topMargin = fileInput.getMarginTop();
                    int bottomMargin = fileInput.getMarginBottom();
                    setMargins(view, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                    if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                        List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                        if (inputs == null) {
                            inputs = new ArrayList<>();
                            gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                        }
                        inputs.add(localInput);

                        List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                        if (views == null) {
                            views = new ArrayList<>();
                            gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                        }
                        views.add(view);
                    } else if (localInput.getSortorder() < 100) {
                        this.addView(view);
                    } else if (lineLayout != null) {
                        addToLineManager(localInput.getSortorder(), view);
                    }

                    pageInputData.addInputData(fileInput, view, null);
                } else if (localInput.getInputType() == 10) {
                    TableInput tableInput = (TableInput) localInput;
                    // The table view gets this layout as its TableInputResolver.
                    TableInputView view = new TableInputView(context, tableInput, this);
                    view.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
                    view.setEnabled(!tableInput.isReadOnly());
                    int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.data_service_summary_margin_top);
                    int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.data_service_summary_margin_bottom);
                    int topMargin = tableInput.getMarginTop();
                    int bottomMargin = tableInput.getMarginBottom();
                    setMargins(view, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                    if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                        List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                        if (inputs == null) {
                            inputs = new ArrayList<>();
                            gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                        }
                        inputs.add(localInput);

                        List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                        if (views == null) {
                            views = new ArrayList<>();
                            gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                        }
                        views.add(view);
                    } else if (localInput.getSortorder() < 100) {
                        this.addView(view);
                    } else if (lineLayout != null) {
                        addToLineManager(localInput.getSortorder(), view);
                    }

                    pageInputData.addInputData(tableInput, view, null);
                } else if (localInput.getInputType() == 12) {
                    HtmlViewInput htmlViewInput = (HtmlViewInput) localInput;
                    HtmlView htmlView = new HtmlView(htmlViewInput.getHtmlViewHeight(), context);
                    if (localInputValue != null) {
                        DataServiceUtils.setInputvalue(htmlView, localInputValue.getValue(), localInput, pageInputData);
                    }
                    pageInputData.addInputData(htmlViewInput, htmlView, null);

                    htmlView.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
                    int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.data_service_summary_margin_top);
                    int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.data_service_summary_margin_bottom);
                    int topMargin = htmlViewInput.getMarginTop();
                    int bottomMargin = htmlViewInput.getMarginBottom();
                    setMargins(htmlView, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                    if (!TextUtils.isEmpty(localInput.getGridLayoutInputMapping())) {
                        List<Input> inputs = gridLayoutContent.get(localInput.getGridLayoutInputMapping());
                        if (inputs == null) {
                            inputs = new ArrayList<>();
                            gridLayoutContent.put(localInput.getGridLayoutInputMapping(), inputs);
                        }
                        inputs.add(localInput);

                        List<View> views = gridLayoutViews.get(localInput.getGridLayoutInputMapping());
                        if (views == null) {
                            views = new ArrayList<>();
                            gridLayoutViews.put(localInput.getGridLayoutInputMapping(), views);
                        }
                        views.add(htmlView);
                    } else if (localInput.getSortorder() < 100) {
                        this.addView(htmlView);
                    } else if (lineLayout != null) {
                        addToLineManager(localInput.getSortorder(), htmlView);
                    }
                }
            }
        }

        // Wrap the inputs mapped to a grid layout into their grid layout view
        for (int i = 0; i < inputsToUse.getInputSize(); i++) {
            // Second pass: grids are built only after every mapped input has been collected, so a
            // GridLayoutInput may appear before or after its children in the list. Children keep
            // list order inside the grid. The mapping name must equal the grid input's name. A
            // mapped input whose grid input is absent is registered but never attached, and a grid
            // with no mapped inputs is logged and not added. This pass does not check box name or
            // "always" display.
            Input localInput = inputsToUse.getInputAt(i);
            if (localInput instanceof GridLayoutInput) {
                GridLayoutInput gridLayoutInput = (GridLayoutInput) localInput;
                List<Input> inputs = gridLayoutContent.get(gridLayoutInput.getName());
                List<View> views = gridLayoutViews.get(gridLayoutInput.getName());
                if (inputs != null) {
                    GridLayoutInputView gridLayoutInputView = new GridLayoutInputView(context, gridLayoutInput, inputs, views);
                    pageInputData.addInputData(gridLayoutInput, gridLayoutInputView, null);
                    addInputView(gridLayoutInput, gridLayoutInputView, false);
                } else {
                    Logger.w(LOG_TAG, "GridLayoutInput " + gridLayoutInput.getName() + " does not have any inputs");
                }
            }
        }

        // Set the IME action of all single line text inputs which are not F4-Inputs to "Go" if an
        // on-enter button exists, otherwise to "Done"
        for (int i = 0; i < inputsToUse.getInputSize(); i++) {
            Input localInput = inputsToUse.getInputAt(i);
            // Third pass: it has to run after the whole first loop, because onEnterButton can be
            // set by a button that comes later in the list than the text field. Only single-line
            // text inputs without an F4 page get an IME action here. Multiline 0 or less gets "Go"
            // when an on-enter button exists and "Done" otherwise. Multiline 1 still gets this
            // layout as editor listener, but its IME options are left alone. The cast relies on
            // text inputs being registered as their TextInputLayout.
            if (!TextUtils.isEmpty(localInput.getBoxname()) && "always".equals(localInput.getInputDisplay().toLowerCase())) {
                if (localInput.getInputType() == 2) {
                    if ((localInput.getAssignedF4PageName() == null) || "".equals(localInput.getAssignedF4PageName().trim())) {
                        EditText editText = ((TextInputLayout) pageInputData.inputname2inputView(localInput.getInputNameKey())).getEditText();
                        if (((TextInput) localInput).getMultiline() <= 0) {
                            if (onEnterButton != null) {
                                editText.setImeOptions(EditorInfo.IME_ACTION_GO);
                            } else {
                                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            }
                        }
                    }
                }
            }
        }


        // Starts resolving the item-table choices from index 0. Their stored values were not
        // applied in the loop above.
        if (!itemUseChoices.isEmpty()) {
            resolveFormulaAsync(itemUseChoices, 0);
        }
    }

}
