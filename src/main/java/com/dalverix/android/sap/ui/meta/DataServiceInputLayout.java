/*
 * Builds the input views for one box of a data service page and acts on them afterwards. The
 * constructor walks the box's merged input list once and creates a view for each displayed input.
 * It restores each stored value and registers every built view with the shared
 * DataServicePageData, so that all later methods can find views and inputs by key. Inputs with
 * sort order below 100 go into this vertical layout, higher ones into the shared line layout
 * between DataServiceLineView rows, and grid-mapped inputs are wrapped in a later pass. Button
 * clicks pass the require-empty, mandatory and validation checks before the fragment follows a
 * link, opens a web view or starts a browser. As TableInputResolver the class also turns table XML
 * into display lines and evaluates calculated column formulas, and it collects the box's current
 * values for sending.
 */
package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.conditional.ConditionCheck;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ResolvedParentFilterFormula;
import com.dalverix.android.sap.materials.SummarySignature;
import com.dalverix.android.sap.materials.UploadBackgroundData;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValue;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.IllegalBackendException;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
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
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInput;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.materials.table.CalculatedDataSource;
import com.dalverix.android.sap.materials.table.CalculatedDataSourceFormula;
import com.dalverix.android.sap.materials.table.CalculatedDataSourceOperand;
import com.dalverix.android.sap.materials.table.DataLine;
import com.dalverix.android.sap.materials.table.DataSource;
import com.dalverix.android.sap.materials.table.InputDataSource;
import com.dalverix.android.sap.materials.table.ItemDataSource;
import com.dalverix.android.sap.materials.table.Line;
import com.dalverix.android.sap.materials.table.SumLine;
import com.dalverix.android.sap.materials.table.TableInputLine;
import com.dalverix.android.sap.materials.table.TableInputValue;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.adapters.AccessArrayAdapter;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.FormatUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.ImageUtils;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.ThemeUtils;
import com.dalverix.android.sap.util.XmlParserUtil;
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

import java.io.IOException;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Builds the input views for one box of a data service page from the configured inputs and their
 * stored values. Every built view is registered with the page data, so inputs can be found by name
 * and read back.
 *
 * Layout for the inputs of a data service page. Choice searches, input styles and link parameters
 * are all worked out against pageInputData.
 *
 * Arranges input views, labels and button rows in sort order, and keeps neighbouring button rows
 * merged when views are removed.
 *
 * Input layout for one box of a data service page (boxname2inputlayout maps box names to these
 * layouts). It handles button clicks and the mandatory-input check that gates links.
 *
 * Layout holding the input fields of a data service page.
 */
public class DataServiceInputLayout extends LinearLayout implements TextView.OnEditorActionListener, TableInputResolver, ValidationCallback {

    private static final String LOG_TAG = DataServiceInputLayout.class.getSimpleName();

	/** Set when the user chose to discard the data of inputs which are required to be empty */
	private boolean overrideTableControlRequireEmpty;

    /**
     * Host fragment that owns the page. Links, dialogs, barcode scans, choice lists, calendar
     * pages and image loading are all delegated to it or to its controller, so this layout never
     * navigates on its own.
     */
    private DataServiceDisplayFragment dataServiceDisplayFragment;

    /**
     * Stored from the constructor and only exposed through isForceDisableAllInputs. The
     * constructor does not itself disable any view based on it.
     */
    private boolean isForceDisableAllInputs;

    /**
     * Display text that searchChoice last wrote into a direct-key field, paired with
     * directKeyField. onAttachedToWindow writes it back if the field shows something else after
     * the layout is attached again. Focusing a key field, or any search that opens the choices
     * list, clears both fields.
     */
    private String directKeyValue;
    private TextInputEditText directKeyField;
    /**
     * Set to true whenever searchChoice hands the search over to the fragment's choices list
     * instead of settling on a single match.
     */
    private boolean directKeyButtonClicked;
    /**
     * Page-wide registry shared by all boxes of the page. It maps input keys to inputs and views
     * and views back to inputs, and it holds labels, extended choice parts, barcode fields, table
     * buttons and the mandatory, validation and require-empty lists. This layout registers itself
     * and every view it builds there, and most lookups in this class go through it.
     */
    private DataServicePageData pageInputData;
    /**
     * Button whose input is flagged as on-enter; if several are flagged, the last one built wins.
     * onEditorAction clicks it, and its presence switches single-line text fields from the Done to
     * the Go IME action.
     */
    private Button onEnterButton;
    private PersistenceService persistenceService;
    /**
     * Merged list of configured and stored inputs, computed once in the constructor. Every later
     * pass over the box (value collection, emptiness, visibility) iterates this list rather than
     * localInputs.
     */
    private SortedInputs inputsToUse;
    /**
     * Inputs exactly as handed to the constructor. Here they only feed the merge and are returned
     * by getLocalInputs.
     */
    private SortedInputs localInputs;
    /**
     * Stored values keyed by plain input name, not by the box-qualified key. They seed the views
     * while building. For inputs without a box name they are also the values sent back, and
     * resolveFormulaAsync reads them to reapply a choice value after its options load.
     */
    private Hashtable<String, DataServiceInputValue> localInputValues;
    /**
     * Shared container for inputs with sort order 100 or more, which are interleaved with
     * DataServiceLineView rows by sort order. It may be null; such inputs then get no parent at
     * all.
     */
    private LinearLayout lineLayout;
    private String boxName;
    /**
     * Title shown before input labels in the missing-input and require-empty messages built by
     * getInputLabel.
     */
    private String boxTitle;

    /**
     * Builds all views of the box in one pass over inputsToUse, in list order. Grid-mapped views
     * are held back and wrapped into their GridLayoutInputView in a second pass. A third pass sets
     * IME actions once onEnterButton is known. Choices whose options come from an item table
     * without the database flag are resolved asynchronously at the very end, one after another.
     */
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
        // Must happen before any view is built. The asynchronous choice resolution and the label
        // lookups find this layout by box name through pageInputData.
        pageInputData.addInputLayoutData(this);

        // Spacing values for the FlowLayout params of buttons. They stay 0 until the first
        // low-sort-order button is built.
        int hspace = 0;
        int vspace = 0;

        // The default locale's symbols decide the decimal separator that NumberInputFilter accepts
        // for Number text inputs.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();

        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // All later passes use this merged list. The merge takes the backend id, the configured
        // inputs, the stored values and the page config into account through DataServiceUtils.
        inputsToUse = DataServiceUtils.buildInputListFromConfigAndData(dataServiceDisplayFragment.getBackendId(), localInputs, localInputValues,
                dataServiceConfig, persistenceService);

        // Both maps are keyed by the name of the GridLayoutInput an input is mapped to. Each input
        // and its view are appended in the same step, so index i of the input list and index i of
        // the view list always refer to the same input, in build order.
        HashMap<String, List<Input>> gridLayoutContent = new HashMap<>();
        HashMap<String, List<View>> gridLayoutViews = new HashMap<>();
        // Choice inputs that have an item table but no database flag. Their options and stored
        // values are applied later by resolveFormulaAsync, after every view of the box exists.
        List<ChoiceInput> itemUseChoices = new ArrayList<>();
        // Current row for low-sort-order buttons. Consecutive buttons share it until a new-line
        // button or a preceding non-button input forces a new row.
        FlowLayout flowLayout = null;

        for (int i = 0; i < inputsToUse.getInputSize(); i++) {
            final Input localInput = inputsToUse.getInputAt(i);

            // Null when the page has no stored value for this input. Each branch then leaves its
            // view at its default: the default option, an empty field, no date, and so on.
            DataServiceInputValue localInputValue = localInputValues.get(localInput.getName());

            // Only inputs that name a box and whose display mode is 'always' (any case) get a
            // view. The rest are skipped here; getCurrentInputValues still sends 'always' inputs
            // without a box name from their stored values.
            if (!TextUtils.isEmpty(localInput.getBoxname()) && "always".equalsIgnoreCase(localInput.getInputDisplay())) {
                final String localInputLabel = localInput.getLabel();

                // A non-blank assigned F4 page name takes precedence over the input type. The cast
                // below therefore requires every input with an F4 page to be a TextInput.
                if ((localInput.getAssignedF4PageName() != null) && !"".equals(localInput.getAssignedF4PageName().trim())) {
                    final TextInput textInput = (TextInput) localInput;
                    final F4Layout f4Layout = new F4Layout(context);
                    final EditText f4EditText = f4Layout.getF4EditText();
                    final ImageButton f4ButtonDel = f4Layout.getClearButton();
                    final ImageButton f4Button = f4Layout.getF4Button();

                    // The clear button empties the text through F4Layout.setText. The text watcher
                    // below then hides the clear button again and, for reload-on-change inputs,
                    // may trigger a reload.
                    f4ButtonDel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            f4Layout.setText("");
                        }
                    });
                    f4EditText.setHint(localInputLabel);
                    f4EditText.setContentDescription(localInputLabel);

                    // Password F4 fields get the text class with the password variation and are
                    // masked by a PasswordTransformationMethod.
                    if (localInput.isPasswordChar()) {
                        f4EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        f4EditText.setTransformationMethod(new PasswordTransformationMethod());
                    }

                    // One listener serves both the text field and the F4 button, so a tap on
                    // either opens the assigned F4 page. A disabled F4Layout ignores the tap.
                    OnClickListener f4ListenerButton = new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (f4Layout.isEnabled()) {
                                String pageId = null;
                                // The page id is the explicit F4 page id when set. Otherwise, with
                                // id generation enabled, it joins page name, box name, input name
                                // and current page id with ';', e.g. 'Orders;Head;Customer;42'.
                                // Otherwise it stays null.
                                if (!TextUtils.isEmpty(localInput.getAssignedF4PageId())) {
                                    pageId = localInput.getAssignedF4PageId();
                                } else if (localInput.isAssignedF4GeneratePageId()) {
                                    pageId = dataServiceDisplayFragment.getPageName() + ";" + localInput.getBoxname() + ";" + localInput.getName() + ";" + dataServiceDisplayFragment.getPageId();
                                }
                                OutgoingInputs sourceInputs = null;
                                // The current values of all boxes are sent to the F4 page only
                                // when the input asks for it; otherwise null goes to followLink.
                                if (localInput.isAssignedF4SendInputs()) {
                                    sourceInputs = getCurrentInputValues(dataServiceDisplayFragment.getCurrentInputValuesForAllBoxes());
                                }
                                // Sync mode 3 and this input's name are passed as the fourth and
                                // fifth arguments. The meaning of the positional arguments is
                                // defined by DataServiceDisplayFragment.followLink.
                                dataServiceDisplayFragment.followLink(localInput.getAssignedF4PageName(), pageId, sourceInputs, 3,
                                        localInput.getName(), false, null, true, null, false);
                            }
                        }
                    };

                    f4EditText.setOnClickListener(f4ListenerButton);
                    f4Button.setOnClickListener(f4ListenerButton);

                    // The stored value goes through setInputvalue in every case; only hide-key
                    // inputs split it first.
                    if (localInputValue != null) {
                        if (textInput.isAssignedF4HelpHideKey()) {
                            String value = localInputValue.getValue();
                            if (!TextUtils.isEmpty(value)) {
                                // With hide-key, a stored value of the form 'text(key)' is split.
                                // The trimmed text before '(' is shown and the text between the
                                // parentheses becomes the layout tag, which getCurrentInputValues
                                // appends again when sending. E.g. 'Smith Ltd (4711)' shows 'Smith
                                // Ltd' and tags '4711'. A value with '(' but no ')' still loses
                                // everything from '(' on, and no tag is set.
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

                    // Base margins come from dimension resources. The input's own top and bottom
                    // values are percentages of the line height, which setMargins converts to
                    // pixels and adds on top.
                    int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top);
                    int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom);
                    int topMargin = textInput.getMarginTop();
                    int bottomMargin = textInput.getMarginBottom();
                    // setMargins replaces the layout params of the F4 layout with full-width
                    // LinearLayout params carrying these margins.
                    setMargins(f4Layout, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                    // Placement rule shared by every input type in this constructor. A grid-mapped
                    // input is only collected here and placed later with its grid view. Otherwise
                    // a sort order below 100 appends the view to this layout in build order, while
                    // 100 or more inserts it into lineLayout before the first line view whose sort
                    // order is equal or higher. Without a lineLayout a high-order view is built
                    // and registered but never shown.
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

                    // Registered with a null label, since the F4 layout shows its label as the
                    // hint of its own text field.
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
                            // A reload fires whenever the length of the replaced range differs
                            // from the new total length. E.g. typing into 'ab' (before 0, length
                            // 3) reloads. Replacing all of 'ab' with 'cd' (before 2, length 2)
                            // does not, so same-length full replacements do not reload.
                            if (localInput.isReloadOnChange()) {
                                if (before != charSequence.length()) {
                                    reloadOnChange();
                                }
                            }
                            // The clear button is shown only while the field holds text, so an
                            // empty F4 field offers just the F4 button.
                            if (charSequence.length() == 0) {
                                f4Layout.getClearButton().setVisibility(View.GONE);
                            } else {
                                f4Layout.getClearButton().setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else if (localInput.getInputType() == Input.INPUT_TYPE_CHOICE) {
                    final ChoiceInput choiceInput = (ChoiceInput) localInput;
                    // Database-backed choices take the rows of their item table as their choices.
                    if (choiceInput.isItemUseDatabase()) {
                        // Database-backed choices fetch their options with an empty search term
                        // before the choices are read below.
                        DataServiceUtils.getDatabaseChoiceOptions(choiceInput, "", pageInputData);
                    }
                    Object[] choices = choiceInput.getChoices();

                    // Display values are computed once from the input's display format and
                    // show-keys flag. Radio buttons, the spinner adapter and the extended key
                    // field then all show the same formatted text.
                    for (Object choiceObject : choices) {
                        ChoiceOption choice = (ChoiceOption) choiceObject;
                        choice.setDisplayValue(choice.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys()));
                    }

                    TextView localInputLabelTV = null;

                    final ChoiceView choiceView;
                    // The type 'radiobuttons' (any case) builds a RadioButtonChoiceView. Every
                    // other type builds a spinner, which is wrapped either plainly or in the
                    // extended layout with key field and buttons.
                    if ("radiobuttons".equalsIgnoreCase(choiceInput.getType())) {
                        RadioButtonChoiceView radioButtonChoiceView = new RadioButtonChoiceView(context);
                        choiceView = radioButtonChoiceView;
                        if (!TextUtils.isEmpty(localInputLabel)) {
                            radioButtonChoiceView.setLabel(localInputLabel);
                            radioButtonChoiceView.setContentDescription(localInputLabel);
                            localInputLabelTV = radioButtonChoiceView.getLabelView();
                        }
                        // Radio buttons are disabled for read-only inputs; the label is set only
                        // when the input has one.
                        radioButtonChoiceView.setEnabled(!choiceInput.isReadOnly());
                        radioButtonChoiceView.setRadioButtonOrientation(choiceInput.getRadioButtonOrientation());

                        // RadioButtonChoiceView takes a typed list, so the option array is copied
                        // into one.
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
                        // Spinners get a separate label TextView, with left padding and a text
                        // size in pixels taken from dimensions. Without a label, localInputLabelTV
                        // stays null and no label is registered.
                        if (!TextUtils.isEmpty(localInputLabel)) {
                            localInputLabelTV = new TextView(context);
                            localInputLabelTV.setText(localInputLabel);

                            int padding = getResources().getDimensionPixelSize(R.dimen.input_label_padding_left);
                            localInputLabelTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimensionPixelSize(R.dimen.input_label_text_size));
                            localInputLabelTV.setPadding(padding, 0, 0, 0);
                        }
                        // The adapter holds the options array itself. The custom click below reads
                        // the same array back through getObjects to decide between dropdown and
                        // choices list.
                        AccessArrayAdapter adapter = new AccessArrayAdapter<>(context, R.layout.array_adapter_view, choices);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        LayoutInflater layoutInflater = LayoutInflater.from(context);
                        final CustomClickSpinner spinner = (CustomClickSpinner) layoutInflater.inflate(R.layout.choice_input, null);

                        // A tap opens the fragment's searchable choices list instead of the
                        // dropdown when the type is 'controller', or when the type is not
                        // 'scroller' and there are more than 10 options. E.g. 11 options of the
                        // default type use the list, 10 use the dropdown. Returning false lets the
                        // spinner's normal dropdown open.
                        spinner.setCustomClick(new CustomClickSpinner.CustomClick() {
                            @Override
                            public boolean onPerformClick() {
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

                        // The first option flagged as default is preselected. A stored value
                        // applied later through setInputvalue or the extended branch replaces this
                        // selection.
                        for (int j = 0; j < choices.length; j++) {
                            if (((ChoiceOption) choices[j]).isDefaultValue()) {
                                spinner.setSelection(j);
                                break;
                            }
                        }

                        // Plain choices (no barcode, no direct key entry, not database-backed) are
                        // wrapped together with their label. All others get the extended layout
                        // with key field, search button and barcode button.
                        if (!choiceInput.isBarcodeField() && !choiceInput.isAllowDirectKeyEntry() && !choiceInput.isItemUseDatabase()) {
                            LinearLayout linearLayout = wrapChoiceInput(context, localInputLabelTV, spinner);
                            int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top);
                            int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom);
                            int topMargin = choiceInput.getMarginTop();
                            int bottomMargin = choiceInput.getMarginBottom();
                            setMargins(linearLayout, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                            // On key down, Enter or key code 160 moves focus to the input named as
                            // next after 200 ms. The key event is consumed only when that view is
                            // found; otherwise a warning is logged and the event passes on.
                            if (!TextUtils.isEmpty(localInput.getOnEnterNextInput())) {
                                spinner.setOnKeyListener(new OnKeyListener() {
                                    @Override
                                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                                        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                                && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == 160))) {
                                            // The next input is named by an input reference, which
                                            // getInputKey turns into the key used by
                                            // pageInputData.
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
                            // The extended layout comes from a resource and contains a
                            // TextInputLayout with the direct-key field plus search and barcode
                            // frames. The spinner itself is added to it further down.
                            final RelativeLayout choiceInputLayout = (RelativeLayout) inflater.inflate(R.layout.choice_input_extended, null);

                            String inputNameKey = localInput.getInputNameKey();
                            // Registered by input key, so setExtendedChoiceEnabled can later reach
                            // the key field and both buttons.
                            pageInputData.addExtendedChoiceView(inputNameKey, choiceInputLayout);

                            int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top);
                            int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom);
                            int topMargin = choiceInput.getMarginTop();
                            int bottomMargin = choiceInput.getMarginBottom();
                            setMargins(choiceInputLayout, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                            // The TextInputLayout, not the key field, is what scanBarcode receives
                            // and what is stored as a barcode field.
                            final TextInputLayout inputLayout = (TextInputLayout) choiceInputLayout.findViewById(R.id.choice_extended_direct_key_textinputlayout);
                            final TextInputEditText textField = (TextInputEditText) choiceInputLayout.findViewById(R.id.choice_extended_direct_key);
                            // The key field is tagged with the plain input name, so code holding
                            // only the field can tell which input it belongs to.
                            textField.setTag(choiceInput.getName());
                            textField.setHint(localInputLabel);
                            textField.setContentDescription(localInputLabel);
                            // The key field itself is registered too; getExtendedChoiceView
                            // returns it rather than the whole extended layout.
                            pageInputData.addExtendedChoiceText(inputNameKey, textField);

                            // When the stored value equals an option key, the key field shows that
                            // option's formatted text and the spinner selects it. With no match,
                            // the spinner keeps the default selection.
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

                            // Gaining focus empties the key field for a fresh search and forgets
                            // the remembered direct-key text, so onAttachedToWindow will not write
                            // it back.
                            textField.setOnFocusChangeListener(new OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean focused) {
                                    if (focused) {
                                        textField.setText("");
                                        directKeyValue = null;
                                        directKeyField = null;
                                    }
                                }
                            });

                            // Read-only extended choices disable only the key field here;
                            // setExtendedChoiceEnabled also covers the buttons.
                            if (choiceInput.isReadOnly()) {
                                textField.setEnabled(false);
                            }

                            // With a stored value, the key field is overwritten with the raw value
                            // of whatever option the spinner now holds. When the spinner reports
                            // no selected item, only a warning is logged.
                            if ((localInputValue != null) && (localInputValue.getValue() != null)) {
                                ChoiceOption selectedItem = (ChoiceOption) spinner.getSelectedItem();
                                if (selectedItem != null) {
                                    textField.setText(selectedItem.getValue());
                                } else {
                                    Logger.w(LOG_TAG, "localInputValue set for extended choice input, but no choiceoption found for input " + choiceInput.getName());
                                }
                            }

                            // Search is offered only for direct key entry or database-backed
                            // choices. Both the search button and the keyboard's search action run
                            // searchChoice on the field's current text. Without either flag the
                            // search button is hidden.
                            if (choiceInput.isAllowDirectKeyEntry() || choiceInput.isItemUseDatabase()) {
                                searchButton.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        searchChoice(choiceInput, textField, spinner);
                                    }
                                });
                                // The IME action is switched to Search, so the editor listener
                                // below receives IME_ACTION_SEARCH from the keyboard.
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

                            // For barcode fields the ChoiceInput is stored as tag of the
                            // TextInputLayout that scanBarcode receives. The layout is also added
                            // to the page's list of barcode fields.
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
                            // the view registered for this input below. A database-backed choice
                            // without barcode or direct key entry shows it instead of the key field,
                            // with its label, as a plain choice does.
                            if (choiceInput.isBarcodeField() || choiceInput.isAllowDirectKeyEntry()) {
                                // The hidden spinner still holds the selection and is added to the
                                // extended layout, so its value stays part of the view tree.
                                spinner.setVisibility(View.GONE);
                                choiceInputLayout.addView(spinner);
                            } else {
                                // Without barcode or direct key entry the key field is hidden, and
                                // the spinner is shown with its label left of the search button.
                                inputLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                spinnerParams.addRule(RelativeLayout.LEFT_OF, R.id.choice_extended_search);
                                choiceInputLayout.addView(wrapChoiceInput(context, localInputLabelTV, spinner), spinnerParams);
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
                                views.add(choiceInputLayout);
                            } else if (localInput.getSortorder() < 100) {
                                this.addView(choiceInputLayout);
                            } else if (lineLayout != null) {
                                addToLineManager(localInput.getSortorder(), choiceInputLayout);
                            }
                        }
                        // In every spinner variant the spinner itself is the view used for values
                        // and registration, not the wrapper layouts.
                        choiceView = spinner;
                    }

                    // Static and database-backed choices get their stored value now. Choices with
                    // an item table but no database flag are deferred, because their options only
                    // exist after resolveFormulaAsync, which applies the stored value itself.
                    if (TextUtils.isEmpty(choiceInput.getItemTableName()) || choiceInput.isItemUseDatabase()) {
                        if ((localInputValue != null) && (localInputValue.getValue() != null)) {
                            DataServiceUtils.setInputvalue((View) choiceView, localInputValue.getValue(), localInput, pageInputData);
                        }
                    } else {
                        itemUseChoices.add(choiceInput);
                    }

                    // The label TextView is registered with the spinner, so insertInputView can
                    // wrap the two together when the input is placed again later.
                    pageInputData.addInputData(choiceInput, (View) choiceView, localInputLabelTV);

                    // Reloads only on a real selection change. The listener remembers the option
                    // selected when it was attached, compares by equals, and updates its memory
                    // before reloading, so reselecting the same option does nothing.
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
                                // Forgetting the selection makes the next non-null selection count
                                // as a change.
                                currentSelectedItem = null;
                            }
                        });
                    }
                } else if (localInput.getInputType() == Input.INPUT_TYPE_DATE) {
                    // Date inputs always get a label TextView, even when the label text is empty;
                    // it is one line and ellipsized at the end.
                    TextView inputLabel = new TextView(context);
                    inputLabel.setText(localInputLabel);
                    int padding = getResources().getDimensionPixelSize(R.dimen.input_label_padding_left);
                    inputLabel.setPadding(padding, 0, 0, 0);

                    inputLabel.setLines(1);
                    inputLabel.setEllipsize(TextUtils.TruncateAt.END);

                    final DateInput dateInput = (DateInput) localInput;

                    // The initial date comes from the first source that applies: a stored offline
                    // value, then the calendar start date held by MainActivity when the input asks
                    // for it, then any stored value. Stored values are parsed with the input's
                    // date format and then adjusted by its minute increment.
                    Date defDate = null;
                    if ((localInputValue != null) && (localInputValue.getValue() != null) && localInputValue.isOfflineValue()) {
                        defDate = FormatUtils.parseDateInputValue(localInputValue.getValue(), dateInput.getDateFormat());
                        defDate = FormatUtils.applyMinuteIncrement(defDate, dateInput.getMinuteIncrement());
                    } else if (dateInput.isInitWithCalenderDateTime() && MainActivity.createAppointmentStartDate != null) {
                        // Cloned so that adding the offset below does not shift the shared
                        // MainActivity date.
                        defDate = (Date) MainActivity.createAppointmentStartDate.clone();
                        // A non-negative offset in minutes moves the date forward; e.g. 30 adds
                        // 1,800,000 ms. Any negative value means no offset.
                        if (dateInput.getInitWithCalendarOffsetMinutes() > -1 && defDate != null) {
                            long time = defDate.getTime() + dateInput.getInitWithCalendarOffsetMinutes() * 60000;
                            defDate.setTime(time);
                        }
                    } else if (localInputValue != null && localInputValue.getValue() != null) {
                        defDate = FormatUtils.parseDateInputValue(localInputValue.getValue(), dateInput.getDateFormat());
                        defDate = FormatUtils.applyMinuteIncrement(defDate, dateInput.getMinuteIncrement());
                    }

                    final DateInputView dateInputView = new DateInputView(getContext(), defDate, dateInput);
                    // A generated id gives the date view a unique id within the view tree.
                    dateInputView.setId(LayoutUtils.generateViewId());
                    // A tap opens the controller's date dialog for this input and view.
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

                    // Label and date view are stacked in a vertical layout centred on its cross
                    // axis, which is what gets placed and receives the margins.
                    LinearLayout linearLayout = wrapDateInput(context, inputLabel, dateInputView);

                    // Date inputs get no base margin, only the line-height percentage margins of
                    // the input.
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

                    // Registered with its label, so insertInputView can wrap both again if the
                    // input is placed later.
                    pageInputData.addInputData(dateInput, dateInputView, inputLabel);

                    // The listener remembers the date present when it was attached and reloads
                    // only when a new date differs from it; a change from null to a date counts.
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
                } else if (localInput.getInputType() == Input.INPUT_TYPE_TEXT) {

                    final ValueControlEditText valueEditText;
                    final TextInput textInput = (TextInput) localInput;

                    // Created with the platform edit text style. ValueControlEditText adds the
                    // value-entered notification used by reload-on-change and onEditorAction.
                    valueEditText = new ValueControlEditText(context, null, android.R.attr.editTextStyle);

                    // Password text fields are masked by a PasswordTransformationMethod; the
                    // branches below also set the keyboard type.
                    if (localInput.isPasswordChar()) {
                        valueEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        valueEditText.setTransformationMethod(new PasswordTransformationMethod());
                    }

                    // A positive multiline value caps the number of lines shown. Otherwise the
                    // field is set to the plain text class, which makes it single line.
                    if (textInput.getMultiline() > 0) {
                        valueEditText.setMaxLines(textInput.getMultiline());
                    } else {
                        valueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    }

                    // Filters are collected in a list and applied together further down, so
                    // several rules (e.g. hex digits plus a length of 8) can combine.
                    List<InputFilter> inputFilters = new ArrayList<>();
                    // Number fields accept only ',' or '.' as decimal separator. Any locale
                    // separator other than a comma is replaced by a point.
                    if ("Number".equalsIgnoreCase(textInput.getType())) {
                        char decimalSeparator = symbols.getDecimalSeparator();
                        if (decimalSeparator != ',') {
                            decimalSeparator = '.';
                        }

                        // Negative decimal places fall back to 2 after a warning.
                        int decimalPlaces = textInput.getNumberDecimalPlaces();
                        if (decimalPlaces < 0) {
                            Logger.w(LOG_TAG, "invalid value for input " + textInput.getName() + ", NumberDecimalPlaces must be >= 0, using default value of 2");
                            decimalPlaces = 2;
                        }

                        // Integer digits allowed = max places minus decimal places; e.g. 10 max
                        // places with 2 decimals allows 8 integer digits. A result of 0 or less,
                        // say 4 max places with 4 decimals, falls back to 6.
                        int maxPlaces = textInput.getNumberMaxPlaces() - decimalPlaces;
                        if (maxPlaces <= 0) {
                            Logger.w(LOG_TAG, "invalid value for input " + textInput.getName() + ", NumberMaxPlaces - NumberDecimalPlaces must be > 0, using default value of 6");
                            maxPlaces = 6;
                        }

                        // The number keyboard gets the decimal flag only when decimals are
                        // allowed, and the signed flag only for signed numbers.
                        int inputType = InputType.TYPE_CLASS_NUMBER;

                        if (decimalPlaces > 0) {
                            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
                        }

                        if (textInput.isNumberSigned()) {
                            inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
                        }

                        // The filter enforces separator, digit counts and sign while typing, using
                        // the values checked above.
                        inputFilters.add(new NumberInputFilter(decimalSeparator, maxPlaces, decimalPlaces, textInput.isNumberSigned()));

                        if (localInput.isPasswordChar()) {
                            valueEditText.setTransformationMethod(new PasswordTransformationMethod());
                        }
                        // setRawInputType changes only the keyboard and keeps the transformation
                        // method set above, so password numbers stay masked.
                        valueEditText.setRawInputType(inputType);
                    } else {
                        // A positive max length limits non-number texts to that many characters.
                        if (localInput.getMaxLength() > 0) {
                            inputFilters.add(new InputFilter.LengthFilter(localInput.getMaxLength()));
                        }

                        int inputType;
                        // Password texts use the text class with no suggestions and the password
                        // variation; all other texts use the plain text class.
                        if (localInput.isPasswordChar()) {
                            valueEditText.setTransformationMethod(new PasswordTransformationMethod());
                            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        } else {
                            inputType = InputType.TYPE_CLASS_TEXT;
                        }
                        // Capitalisation and autocorrect are added as flags to whichever base type
                        // was chosen.
                        if (textInput.isAutoCapitaliztion()) {
                            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                        }
                        if (textInput.isAutoCorrection()) {
                            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                        }
                        valueEditText.setRawInputType(inputType);

                        // At most one of the following rules applies: a regex filter first, then
                        // the numeric-only flag, then the named text filter, matched without
                        // regard to case. Each rule also sets a fitting keyboard type. Unknown
                        // filter names add nothing and keep the type set just above.
                        if (!TextUtils.isEmpty(textInput.getTextFilterRegex())) {
                            inputFilters.add(new RegexInputFilter(textInput.getTextFilterRegex()));
                            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                            valueEditText.setRawInputType(inputType);
                        } else if (localInput.isNumericOnly()) {
                            inputFilters.add(new IntegerInputFilter());
                            valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        } else if (!TextUtils.isEmpty(textInput.getTextFilter())) {
                            // The phone-like filters differ only in the flag sets passed to
                            // PhoneInputFilter; all of them use the phone keyboard.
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
                                // HEXADECIMAL uses a visible-password keyboard without
                                // suggestions, which shows plain characters.
                                inputFilters.add(new HexadecimalInputFilter());
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            } else if ("INTEGER".equalsIgnoreCase(textInput.getTextFilter())) {
                                // INTEGER and the REAL_* names map to NumericInputFilter with
                                // different arguments. Its first argument matches whether the
                                // keyboard gets the signed flag; the two counts are interpreted by
                                // NumericInputFilter.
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

                                    // The only rejected character is '?'; everything else passes
                                    // this filter.
                                    private char[] rejected = {'?'};

                                    @Override
                                    protected char[] getRejectedChars() {
                                        return rejected;
                                    }
                                };
                                inputFilters.add(inputFilter);
                                valueEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                            } else if ("PIN_ADDRESS".equalsIgnoreCase(textInput.getTextFilter())) {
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
                                // The inner filter allows at most one ',' or '.' in the whole
                                // field; false is passed for its constructor argument.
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

                    // All collected filters are applied at once in list order; an empty list
                    // leaves the field unfiltered.
                    valueEditText.setFilters(inputFilters.toArray(new InputFilter[0]));
                    // Read-only text inputs are disabled rather than just made non-editable.
                    valueEditText.setEnabled(!textInput.isReadOnly());

                    // Fields with multiline below 2 report editor actions to this layout's
                    // onEditorAction, which can fire the on-enter button. Fields with an on-enter
                    // next input get their own editor listener further down instead.
                    if (textInput.getMultiline() < 2) {
                        valueEditText.setOnEditorActionListener(this);
                    }

                    // The TextInputLayout shows the label as floating hint; the EditText is its
                    // only child added here.
                    final TextInputLayout inputLayout = new TextInputLayout(context);
                    inputLayout.setHint(localInputLabel);

                    inputLayout.addView(valueEditText);
                    valueEditText.setContentDescription(localInputLabel);

                    // The TextInputLayout, not the EditText, is the registered view. Other code
                    // reaches the text through getEditText, as the IME pass and
                    // getCurrentInputValues do.
                    View view = inputLayout;

                    // Initial value order: a stored value wins; otherwise a fresh GUID when
                    // requested; otherwise, with both start and end set, a value calculated from
                    // two date inputs.
                    if (localInputValue != null) {
                        DataServiceUtils.setInputvalue(inputLayout, localInputValue.getValue(), localInput, pageInputData);
                    } else if (textInput.isInitializeWithUniqueIdentifier()) {
                        DataServiceUtils.setInputvalue(inputLayout, DataServiceUtils.createGUID(), localInput, pageInputData);
                    } else if (!TextUtils.isEmpty(textInput.getCalculateTimeStart()) && !TextUtils.isEmpty(textInput.getCalculateTimeEnd())) {
                        final String calculateTimeStart = DataServiceUtils.getInputKey(textInput.getCalculateTimeStart());
                        final String calculateTimeEnd = DataServiceUtils.getInputKey(textInput.getCalculateTimeEnd());
                        // The start and end keys are recorded in pageInputData. The listeners
                        // below are attached only when both date views are already registered,
                        // i.e. when they were built before this text input.
                        pageInputData.addCalculateTimeKeys(textInput.getInputNameKey(), calculateTimeStart, calculateTimeEnd);
                        // Computes the value once now; the listeners then recompute it whenever
                        // either date changes.
                        setCalculatedTime(textInput.getInputNameKey(), calculateTimeStart, calculateTimeEnd);
                        // The casts require the referenced inputs to be date inputs; a view of
                        // another type would throw here.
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

                    // Same base margins as the F4 and choice inputs, plus the input's own
                    // line-height percentages.
                    int baseMarginTop = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top);
                    int baseMarginBottom = getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_bottom);
                    int topMargin = textInput.getMarginTop();
                    int bottomMargin = textInput.getMarginBottom();
                    setMargins(view, null, baseMarginTop, baseMarginBottom, topMargin, bottomMargin);

                    // Besides Enter and key code 160, key code 16 also moves focus on this field.
                    // The editor listener set below replaces this layout as editor action
                    // listener, so such fields no longer trigger the on-enter button.
                    if (!TextUtils.isEmpty(localInput.getOnEnterNextInput())) {
                        valueEditText.setOnKeyListener(new OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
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
                        // Any editor action, such as Done, Go or Next, moves focus to the next
                        // input after 200 ms. Returning false when the target is missing leaves
                        // the action to default handling.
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

                    // Registered without a separate label; the TextInputLayout shows its hint
                    // itself.
                    pageInputData.addInputData(textInput, view, null);

                    // Barcode text fields show a barcode icon on the right, white or black
                    // depending on whether the active theme is dark, and scaled to twice the text
                    // size. Touching the icon starts a scan into this TextInputLayout.
                    if (textInput.isBarcodeField()) {
                        BitmapDrawable myIcon;
                        if (ThemeUtils.isDarkTheme(persistenceService.getActiveTheme().getAndroidTheme())) {
                            myIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.action_barcode_white);
                        } else {
                            myIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.action_barcode_black);
                        }
                        // Scaling by text size keeps the icon in proportion to the field's font.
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

                    // Losing focus counts as entering a value, so a reload also happens when the
                    // user leaves the field without pressing Enter.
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

                            // The listener starts from the text present when it was attached and
                            // reloads only when a newly entered value differs from the last one it
                            // saw.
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
                        // Used only without reload-on-change. On focus loss, a non-empty text that
                        // fails the pattern shows an alert 100 ms later, refocuses the field and
                        // shakes it, provided the field is still shown.
                        valueEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View view, boolean focused) {
                                if (!focused) {
                                    if (!TextUtils.isEmpty(valueEditText.getText().toString())) {
                                        // The whole text must match: a local part of letters,
                                        // digits and ._%+-, then '@', a domain, and a final dot
                                        // with 2 to 6 letters.
                                        if (!Pattern.matches("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}\\b", valueEditText.getText().toString())) {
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

                } else if (localInput.getInputType() == Input.INPUT_TYPE_CHECKBOX) {

                    // Checkboxes come in two widgets that getCurrentInputValues and the mandatory
                    // check both handle: a CheckBox or a CheckedTextView.
                    final CheckboxInput checkboxInput = (CheckboxInput) localInput;

                    // 'CheckboxLeftTextLeft' (exact case) builds a real CheckBox, which toggles
                    // itself. Any other alignment uses a CheckedTextView with the theme's
                    // multiple-choice indicator, which the click listener must toggle by hand.
                    if ("CheckboxLeftTextLeft".equals(checkboxInput.getUiAlignment())) {
                        final CheckBox checkboxView = new AppCompatCheckBox(context);

                        // Single line and ellipsized, so long labels cannot push the check mark
                        // out of place.
                        checkboxView.setLines(1);
                        checkboxView.setEllipsize(TextUtils.TruncateAt.END);

                        checkboxView.setText(localInputLabel);
                        checkboxView.setContentDescription(localInputLabel);

                        checkboxView.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
                        checkboxView.setGravity(Gravity.CENTER_VERTICAL);

                        // The click only triggers a reload for reload-on-change inputs; the
                        // CheckBox has already changed its own state at this point.
                        OnClickListener checkboxClickListener = new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (localInput.isReloadOnChange()) {
                                    reloadOnChange();
                                }
                            }
                        };
                        checkboxView.setOnClickListener(checkboxClickListener);
                        // The click listener is also stored in pageInputData next to the view.
                        pageInputData.addInputViewOnClickListenerData(checkboxView, checkboxClickListener);
                        checkboxView.setEnabled(!checkboxInput.isReadOnly());

                        // The icon URL depends on the active theme's icon set. The image loads
                        // asynchronously through the controller; on arrival it is shown left of
                        // the text at 1.5 times the text size, while null or undecodable data only
                        // logs.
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

                        // setInputvalue turns the stored value into the checked state of the view.
                        if (localInputValue != null) {
                            DataServiceUtils.setInputvalue(checkboxView, localInputValue.getValue(), localInput, pageInputData);
                        }

                        // Checkboxes get no base margin, only the line-height percentages.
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
                        // Checked text variant for every alignment other than
                        // CheckboxLeftTextLeft.
                        final CheckedTextView checkboxView = new AppCompatCheckedTextView(context);

                        checkboxView.setText(localInputLabel);
                        checkboxView.setContentDescription(localInputLabel);
                        checkboxView.setLines(1);
                        checkboxView.setEllipsize(TextUtils.TruncateAt.END);

                        int padding = getResources().getDimensionPixelSize(R.dimen.input_label_padding_left);
                        checkboxView.setPadding(padding, 0, 0, 0);

                        // The check mark drawable comes from the theme's multiple-choice indicator
                        // attribute, so it matches the platform style of the active theme.
                        TypedValue value = new TypedValue();
                        context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true);
                        checkboxView.setCheckMarkDrawable(value.resourceId);

                        checkboxView.setGravity(Gravity.CENTER_VERTICAL);

                        OnClickListener checkboxClickListener = new OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // CheckedTextView does not toggle on click by itself, so the state
                                // is flipped before the optional reload. A reload therefore sees
                                // the new state.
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
                } else if (localInput.getInputType() == Input.INPUT_TYPE_PHOTO) {
                    // Photo inputs pass size, format, JPEG quality and the camera and album
                    // switches to the view, which applies them to the picture it produces.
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

                    // Photo inputs use their own base margins from dimension resources.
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

                    // Any content change reloads; the view decides what counts as a change.
                    if (localInput.isReloadOnChange()) {
                        photoInputView.setOnContentChangedListener(new PhotoInputView.OnContentChangedListener() {
                            @Override
                            public void onContentChanged() {
                                reloadOnChange();
                            }
                        });
                    }
                } else if (localInput.getInputType() == Input.INPUT_TYPE_GPS) {
                    // Without Google Play Services no view is built or registered. Later lookups
                    // for this input then find nothing, and an error is logged.
                    if (dataServiceDisplayFragment.isGooglePlayServicesAvailable()) {
                        GPSInput gpsInput = (GPSInput) localInput;
                        String value = null;
                        if (localInputValue != null) {
                            value = localInputValue.getValue();
                        }
                        // The stored location string is handed to the view directly instead of
                        // through setInputvalue.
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
                } else if (localInput.getInputType() == Input.INPUT_TYPE_BUTTON) {

                    // Buttons carry labels, icons, styles and actions. Their placement uses
                    // FlowLayout rows instead of the plain placement rule.
                    final ButtonInput buttonInput = (ButtonInput) localInput;

                    // A CenteredIconButton is used so icons sit together with the text.
                    final AppCompatButton buttonView = new CenteredIconButton(context);

                    // A table-control create-mode label, when set, replaces the normal label; the
                    // create-mode icon URL below likewise replaces the themed icon.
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
                    // A create-mode icon URL overrides the icon from the active theme's icon set.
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
                                        // The bitmap's pixel size is treated as dp and rounded;
                                        // e.g. a 24 px bitmap at density 2.0 gets 48 px bounds,
                                        // (int)(48 + 0.5).
                                        bitmapDrawable.setBounds(0, 0, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmap.getWidth(), metrics) + 0.5f),
                                                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmap.getHeight(), metrics) + 0.5f));
                                        // Icon position 'right', 'top' or 'bottom' (any case)
                                        // places the icon there; any other value, including none,
                                        // puts it on the left.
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

                    // Extra vertical padding in dp is added to the existing padding; e.g. 4 dp at
                    // density 1.5 adds (int)(6 + 0.5) = 6 px at the top and at the bottom.
                    if (buttonInput.getPaddingVertical() > 0) {
                        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonInput.getPaddingVertical(), context.getResources().getDisplayMetrics());
                        buttonView.setPadding(buttonView.getPaddingLeft(), buttonView.getPaddingTop() + (int) (padding + 0.5f), buttonView.getPaddingRight(),
                                buttonView.getPaddingBottom() + (int) (padding + 0.5f));
                    }

                    // The general 'button' style is combined with an optional specific style. The
                    // specific style name is lower-cased and trimmed before lookup.
                    SapStyle buttonStyle = persistenceService.getStyle("button");
                    String specificStyleName = buttonInput.getStyle();
                    SapStyle specificStyle = null;
                    if (!TextUtils.isEmpty(specificStyleName)) {
                        specificStyle = persistenceService.getStyle(specificStyleName.toLowerCase(Locale.US).trim());
                    }
                    LayoutUtils.applyButtonColors(buttonView, buttonStyle, specificStyle, persistenceService);

                    // The click listener is also stored in pageInputData, so the click can be
                    // reached through the registry as well.
                    OnClickListener buttonListener = new OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // In demo mode, or in trial mode outside quickstart, a button flagged
                            // for demo mode only shows a message and does nothing else. The
                            // message is German when the user language cached for this backend is
                            // 'de', English otherwise.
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
                            // With confirmation text, processing waits for OK and is posted to the
                            // view's message queue, so it runs after the dialog callback has
                            // returned. Cancel does nothing.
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
                        // Low-order buttons go into FlowLayout rows in this layout; their params
                        // carry the vertical padding and horizontal spacing from dimensions.
                        vspace = getResources().getDimensionPixelSize(R.dimen.input_button_flow_vpadding);
                        hspace = getResources().getDimensionPixelSize(R.dimen.input_button_flow_hspace);
                        buttonView.setLayoutParams(new FlowLayout.LayoutParams(vspace, hspace));

                        // a new row starts for the first input, on explicit new line, after a non-button input
                        // or when no flow layout has been created yet
                        if ((flowLayout == null) || (i == 0) || ((i > 0) && (localInput.isNewLine() || !(inputsToUse.getInputAt(i - 1) instanceof ButtonInput)))) {
                            // A new row is limited to the number of buttons per row that
                            // LayoutUtils allows for this context. Its margins come from the
                            // button that opens it.
                            flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                            int topMargin = buttonInput.getMarginTop();
                            int bottomMargin = buttonInput.getMarginBottom();
                            setMargins(flowLayout, null, 0, 0, topMargin, bottomMargin);
                            this.addView(flowLayout);
                        }
                        // The button joins the current row, whether newly created or continued
                        // from the previous button.
                        flowLayout.addView(buttonView);
                    } else if (lineLayout != null) {
                        // High-order buttons go into lineLayout rows through
                        // addButtonToLineManager, placed by sort order against line views.
                        addButtonToLineManager(localInput.getSortorder(), buttonView, buttonInput);
                    }

                    pageInputData.addInputData(buttonInput, buttonView, null);

                    // A later on-enter button replaces an earlier one, so only the last flagged
                    // button in the box responds to Enter.
                    if (buttonInput.isOnEnterButtonClick()) {
                        onEnterButton = buttonView;
                    }

                    // A non-cached child link is loaded as soon as the button is built, not when
                    // it is clicked.
                    if (buttonInput.isLoadNonCachedChildLink() && !TextUtils.isEmpty(buttonInput.getLinkPageName())) {
                        dataServiceDisplayFragment.loadNonCachedChildLink(buttonInput.getLinkPageName(), buttonInput.getLinkPageId(), true);
                    }

                    // Hiding applies only when a toolbar shortcut type is set; without one the
                    // button stays visible and a warning is logged.
                    if (buttonInput.isToolbarShortcutHide()) {
                        if (!TextUtils.isEmpty(buttonInput.getToolbarShortcutType())) {
                            Logger.d(LOG_TAG, "ToolbarShortcutHide set for " + buttonInput.getName() + ", hiding button view");
                            buttonView.setVisibility(GONE);
                        } else {
                            Logger.w(LOG_TAG, "ToolbarShortcutHide set for " + buttonInput.getName() + ", but no ToolbarShortcutType set, not hiding button");
                        }
                    }

                } else if (localInput.getInputType() == Input.INPUT_TYPE_SUMMARY) {
                    // The summary view receives pageInputData, persistenceService and this layout,
                    // so it can read other inputs and resolve styles and images.
                    SummaryInput summaryInput = (SummaryInput) localInput;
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
                } else if (localInput.getInputType() == Input.INPUT_TYPE_FILE) {
                    // File inputs are limited to the configured file types; their values are sent
                    // as XML by getCurrentInputValues.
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
                } else if (localInput.getInputType() == Input.INPUT_TYPE_TABLE) {
                    TableInput tableInput = (TableInput) localInput;
                    // This layout is passed as the TableInputResolver, so the table view resolves
                    // its data and formulas through the methods further down.
                    TableInputView view = new TableInputView(context, tableInput, this);
                    // The buttons of this box mapped to the table act on this view.
                    for (int j = 0; j < inputsToUse.getInputSize(); j++) {
                        // Buttons are matched by a table-control mapping equal to the table's
                        // plain name. The whole input list is scanned, so buttons before and after
                        // the table both qualify.
                        if (inputsToUse.getInputAt(j) instanceof ButtonInput && tableInput.getName().equals(((ButtonInput) inputsToUse.getInputAt(j)).getTableControlMapping())) {
                            pageInputData.addTableInputButton((ButtonInput) inputsToUse.getInputAt(j), view);
                        }
                    }
                    // Table inputs use the summary base margins, like file and HTML inputs.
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
                } else if (localInput.getInputType() == Input.INPUT_TYPE_HTML) {
                    // The HTML view takes its height from the input. It is registered before its
                    // margins are set and has no read-only or on-enter handling.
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
            Input localInput = inputsToUse.getInputAt(i);
            if (localInput instanceof GridLayoutInput) {
                GridLayoutInput gridLayoutInput = (GridLayoutInput) localInput;
                // Views collected under this grid's name are handed over in the same order as
                // their inputs. A grid with no mapped inputs gets no view and only a warning.
                List<Input> inputs = gridLayoutContent.get(gridLayoutInput.getName());
                List<View> views = gridLayoutViews.get(gridLayoutInput.getName());
                if (inputs != null) {
                    GridLayoutInputView gridLayoutInputView = new GridLayoutInputView(context, gridLayoutInput, inputs, views);
                    pageInputData.addInputData(gridLayoutInput, gridLayoutInputView, null);
                    // Placed with addInputView, i.e. by sort order among the views already
                    // present, not at its position in the input list.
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
            if (!TextUtils.isEmpty(localInput.getBoxname()) && "always".equals(localInput.getInputDisplay().toLowerCase())) {
                if (localInput.getInputType() == Input.INPUT_TYPE_TEXT) {
                    if ((localInput.getAssignedF4PageName() == null) || "".equals(localInput.getAssignedF4PageName().trim())) {
                        // Text inputs were registered as TextInputLayouts, so the EditText is
                        // reached through getEditText. F4 inputs are excluded, since they were
                        // registered as F4Layouts.
                        EditText editText = ((TextInputLayout) pageInputData.inputname2inputView(localInput.getInputNameKey())).getEditText();
                        // Only fields with multiline 0 or less change their IME action; multiline
                        // fields keep the default.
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


        // Options for deferred item-table choices are loaded one input at a time, starting with
        // the first.
        if (!itemUseChoices.isEmpty()) {
            resolveFormulaAsync(itemUseChoices, 0);
        }
    }

    /**
     * Resolves what the user typed into an extended choice's key field. No match may show a
     * warning, exactly one match is selected and its text remembered in directKeyValue and
     * directKeyField, and several matches open the fragment's choices list with the search term.
     * Database-backed choices query the item table; others filter the spinner's own options.
     */
    private void searchChoice(final ChoiceInput choiceInput, TextInputEditText keyField, final CustomClickSpinner spinner) {

        // Wildcard format used by the fragment to match the term against option texts.
        final String choiceDisplayWildcardFormat = choiceInput.getShowSearchBarWildcardFormat();

        // If the field still shows the current selection's formatted text, the term becomes empty,
        // which lists everything. Otherwise the field is cleared and the typed text becomes the
        // term.
        String curInput = keyField.getText().toString();
        ChoiceOption selectedChoiceOption = (ChoiceOption) spinner.getSelectedItem();
        if (selectedChoiceOption != null
                && curInput.equals(selectedChoiceOption.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys()))) {
            curInput = "";
        } else {
            keyField.setText("");
        }

        if (choiceInput.isItemUseDatabase()) {
            ChoiceOption selectedItem;
            // An empty term opens the choices list with an empty option array and the current
            // selection position.
            if (TextUtils.isEmpty(curInput)) {
                directKeyButtonClicked = true;
                directKeyValue = null;
                directKeyField = null;
                dataServiceDisplayFragment.openChoicesList(new Object[]{}, spinner.getSelectedItemPosition(),
                        curInput, choiceInput);
            } else {
                // A lookup by key is tried first, and exactly one hit is selected directly.
                // Otherwise a general search with the same term replaces the spinner options, and
                // the number of hits decides what happens.
                List<ChoiceOption> filteredChoiceOptions = DataServiceUtils.getDatabaseChoiceOptionsForKey(choiceInput, curInput, pageInputData);
                spinner.setChoices(filteredChoiceOptions, choiceInput);
                if (filteredChoiceOptions.size() == 1) {
                    spinner.setChoices(filteredChoiceOptions, choiceInput);
                    selectedItem = filteredChoiceOptions.get(0);
                    String filterString = selectedItem.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys());
                    keyField.setText(filterString);
                    directKeyValue = filterString;
                    directKeyField = keyField;
                    spinner.setSelection(0);
                } else {
                    filteredChoiceOptions = DataServiceUtils.getDatabaseChoiceOptions(choiceInput, curInput, pageInputData);
                    spinner.setChoices(filteredChoiceOptions, choiceInput);
                    // 0 hits: optional warning; 1 hit: select it and remember its text; more: open
                    // the choices list with the hits.
                    switch (filteredChoiceOptions.size()) {
                        case 0:
                            Logger.w(LOG_TAG, "No filter result for searchTerm " + curInput + " on ChoiceInput " + choiceInput.getName());
                            // The warning dialog appears only when a title or a text is
                            // configured; otherwise the miss is just logged.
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
                        // A single hit is at position 0 of the replaced options, so the spinner
                        // selects index 0.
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
            // The result holds positions in the spinner's adapter, so a single hit can be selected
            // by index.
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
                    // The selected option's formatted text is written into the key field and
                    // remembered for onAttachedToWindow.
                    spinner.setSelection(intList.get(0));

                    ChoiceOption choiceOption = (ChoiceOption) spinner.getSelectedItem();
                    String filterString = choiceOption.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys());
                    keyField.setText(filterString);
                    directKeyValue = filterString;
                    directKeyField = keyField;
                    break;
                // Several hits: the full adapter array is passed with the term, and the remembered
                // direct-key text is cleared.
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
     * Picks the style whose background colour addViewToLayout paints behind wrapped date and
     * choice views. Mandatory inputs use their own mandatory style or 'pageinputmandatory',
     * read-only inputs their read-only style or 'pageinputreadonly'. Everything else, and any case
     * whose styles are missing, falls back to 'pageinput'.
     */
    private SapStyle getInputStyle(Input input) {
        SapStyle sapStyle;

        // Flag and formula result are compared: a true flag with the formula met, or a false flag
        // with it not met, both count as mandatory.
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
            // The read-only branch is reached only when the input is not mandatory by the
            // comparison above.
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
     * Loads the options of one deferred choice on a background thread, applies them and the stored
     * value on the UI thread, then starts the next input. The list is thus processed strictly in
     * order, and each choice's formula is resolved after the values of earlier choices have been
     * set.
     */
    private void resolveFormulaAsync(final List<ChoiceInput> inputs, final int currentIndex) {

        final ChoiceInput choiceInput = inputs.get(currentIndex);

        // The registered view is a ChoiceView (radio buttons or spinner). It is looked up before
        // the task starts and captured by both callbacks.
        final ChoiceView choiceView = (ChoiceView)pageInputData.inputname2inputView(choiceInput.getInputNameKey());

        new AsyncTask<Void, Void, List<ChoiceOption>>() {

            @Override
            protected List<ChoiceOption> doInBackground(Void... aVoid) {
                // With a parent filter formula, each formula item of the form 'a:b:c' whose second
                // part is 'ChInputIS' or 'InputVal' registers this choice's view as dependent on
                // the input named by the third part. The options then come from the filtered item
                // query.
                if (!TextUtils.isEmpty(choiceInput.getParentFilterFormula())) {
                    for (String formelteil : choiceInput.getParentFilterFormulaItems()) {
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

                    // The option query runs on the background thread; only onPostExecute touches
                    // the views.
                    return getDatabaseChoiceOptions(choiceInput);
                } else {
                    List<ChoiceOption> databaseChoiceOptions;

                    // Without a formula but with exactly one item, the formula 'AND(first part)'
                    // is generated from it; e.g. the item 'PLANT:InputVal:Plant' becomes
                    // 'AND(PLANT)', and the third part names the parent input.
                    if (choiceInput.getParentFilterFormulaItems().size() == 1) {
                        String[] split = choiceInput.getParentFilterFormulaItems().get(0).split(":");
                        String key = split[2];
                        String val = split[0];

                        choiceInput.setParentFilterFormula("AND(" + val + ")");

                        final String inputKey = DataServiceUtils.getInputKey(key);
                        pageInputData.addParentFormulaView(inputKey, (View) choiceView);


                        databaseChoiceOptions = getDatabaseChoiceOptions(choiceInput);

                    } else {
                        // With no items, or several without a formula, all rows of the item table
                        // are used for the backend's current user.
                        Logger.d(LOG_TAG, "Choice " + choiceInput.getName() + " has no ParentFilterFormulaItems, using all items");

                        DataServiceBackend sapBackend = persistenceService.getDataServiceBackendByInternalId(dataServiceDisplayFragment.getBackendId());
                        String userName;
                        // The user name depends on the backend's auth type: 'oneforall' uses the
                        // global credentials, 'sso' those of the named SSO configuration, 'none'
                        // an empty name, anything else the backend's own credentials. A missing
                        // SSO configuration yields no options.
                        if ("oneforall".equals(sapBackend.getAuthType())) {
                            userName = persistenceService.getCredentials("com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL").getUsername();
                        } else if ("sso".equals(sapBackend.getAuthType())) {
                            SSOLoginConfiguration configuration = persistenceService.getSSOConfigBySystemName(sapBackend.getSSOLoginSystemName());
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
                        // A null item list yields no options at all. A non-empty list starts with
                        // a '--' option whose key is null.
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
                                // The key comes from the key field; the text comes from the text
                                // field, or is the key when no text field is configured.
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
                                // Rows missing key or text are skipped, as are rows whose
                                // null-filter field holds a non-empty value.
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

                // Runs on the UI thread. The loaded options replace the view's choices, then the
                // value stored in the input's own box layout, found through pageInputData, is
                // applied or cleared.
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
                // Dynamic attributes are applied by the fragment after the options and value are
                // in place.
                dataServiceDisplayFragment.setDynamicAttributes((View) choiceView, choiceInput);

                // The next input starts only after this one has finished, keeping the order.
                int nextIndex = currentIndex + 1;
                if (inputs.size() > nextIndex) {
                    resolveFormulaAsync(inputs, nextIndex);
                }

            }
        }.execute();

    }

    /**
     * Rebuilds the options of choiceInput from the item rows that match its parent filter formula.
     * The formula becomes an SQL selection with arguments, matching rows are read, and the input's
     * own choice list is replaced by '--' plus one option per usable row; the same options are
     * returned.
     */
    private List<ChoiceOption> getDatabaseChoiceOptions(final ChoiceInput choiceInput) {

        // Ohne parentFilterFormula wird eine leere Liste geliefert.
        final List<ChoiceOption> choices = new ArrayList<>();
        if (!TextUtils.isEmpty(choiceInput.getParentFilterFormula())) {
            String parentFilterFormula = choiceInput.getParentFilterFormula().trim();
            Logger.d(LOG_TAG, "resolvedParentFilterFormula for input: " + choiceInput.getName() + " parentFilterFormula: " + parentFilterFormula);
            // Parsing uses the current page data; no resolved values map is passed, unlike
            // resolveTableData.
            ResolvedParentFilterFormula resolvedParentFilterFormula =
                    DataServiceUtils.parseParentFilterFormula(parentFilterFormula, choiceInput,
                            new ResolvedParentFilterFormula(), null, pageInputData,
                            SAPApplication.getInstance().getPersistenceService());

            List<ItemServiceItem> items;
            // An empty selection reads no rows, but the input is still reset to just the '--'
            // option.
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


            // The input's own options are cleared before refilling, so getChoices afterwards
            // returns exactly the returned list.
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

                // The same rules as in resolveFormulaAsync: key and text must exist, and rows
                // flagged by the null-filter field are skipped.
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
            // Posted so the text is written after attaching completes. The remembered pair is
            // cleared only when the field really was rewritten; if it already shows the text, the
            // pair is kept.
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
     * True when the row has a non-empty value in the given null-filter field. An empty field name,
     * or a row without that field, is never filtered.
     */
    private boolean isItemFiltered(ItemServiceItem item, String fieldname){
        if (TextUtils.isEmpty(fieldname)) return false;
        if (!item.getFieldByName().containsKey(fieldname)) return false;

        return !TextUtils.isEmpty(item.getFieldByName().get(fieldname).getValue());
    }

    /**
     * Appends every input on the page as key=value, using the box-qualified input key as name and
     * the URI-encoded current value. A URL without '?' and without a trailing '/' first gets '/',
     * then '?K=x%20y'; a URL with '?' gets '&K=x%20y'.
     */
    private String buildLinkUrlWithInputValues(String linkUrl) {
        boolean linkUrlHasQueryString = linkUrl.contains("?");
        StringBuffer linkUrlParams = new StringBuffer(linkUrlHasQueryString ? "&" : "?");
        Enumeration<Input> inputEnumeration = pageInputData.getInputs();
        while (inputEnumeration.hasMoreElements()) {
            String inputNameKey = inputEnumeration.nextElement().getInputNameKey();
            String inputValue = DataServiceUtils.getInputValue(pageInputData.inputname2inputView(inputNameKey), pageInputData);
            // A length above 1 means a parameter already follows the leading '?' or '&', so a
            // separator is needed.
            if (linkUrlParams.length() > 1) {
                linkUrlParams.append("&");
            }
            linkUrlParams.append(inputNameKey).append("=").append(Uri.encode(inputValue));
        }
        // With no inputs on the page the URL is returned unchanged.
        if (linkUrlParams.length() > 1) {
            if (!linkUrlHasQueryString && !linkUrl.endsWith("/")) {
                linkUrl += "/";
            }
            linkUrl += linkUrlParams.toString();
        }

        return linkUrl;
    }

    /**
     * Same scheme as buildLinkUrlWithInputValues, but parameter names are the table's keys and
     * values come from the inputs they map to. Hashtable enumeration order decides the parameter
     * order.
     */
    private String buildLinkUrlWithGetParameters(String linkurl, Hashtable<String, String> getParameters) {

        StringBuffer getParametersBuffer = linkurl.contains("?") ? new StringBuffer("&") : new StringBuffer("?");
        Enumeration<String> keys = getParameters.keys();

        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String inputname = getParameters.get(key);
            String inputValue = DataServiceUtils.getInputValue(pageInputData.inputname2inputView(inputname), pageInputData);

            if (getParametersBuffer.length() > 1) {
                getParametersBuffer.append("&");
            }
            getParametersBuffer.append(key).append("=").append(Uri.encode(inputValue));
        }

        if (getParametersBuffer.length() > 1) {
            if (!linkurl.contains("?") && !linkurl.endsWith("/")) {
                linkurl += "/";
            }
            linkurl += getParametersBuffer.toString();
        }

        return linkurl;
    }

    /**
     * Percentages != 0 shift the top and bottom margins by that share of the line height.
     */
    private void setMargins(View v, TextView label, int marginTop, int marginBottom, int marginPercentageTop, int marginPercentageBottom) {

        // Percentages are of the application's line height and truncated to int; e.g. 50 with a 40
        // px line height adds 20 px. Negative percentages reduce the margin.
        if (marginPercentageTop != 0) {
            marginTop += (int) (marginPercentageTop / 100.f * SAPApplication.getInstance().getLineHeight());
        }
        if (marginPercentageBottom != 0) {
            marginBottom += (int) (marginPercentageBottom / 100.f * SAPApplication.getInstance().getLineHeight());
        }

        // The same horizontal margin from dimensions is applied on both sides.
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.input_margin_horizontal);

        // Fresh LinearLayout params of full width and wrapped height replace the view's existing
        // params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // With a label, the label gets the top margin and the view the bottom margin, so the pair
        // reads as one block. Every call in this class passes a null label.
        if (label != null) {
            lp.setMargins(horizontalMargin, marginTop, horizontalMargin, 0);
            label.setLayoutParams(lp);

            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(horizontalMargin, 0, horizontalMargin, marginBottom);
            v.setLayoutParams(lp);
        } else {
            lp.setMargins(horizontalMargin, marginTop, horizontalMargin, marginBottom);
            v.setLayoutParams(lp);
        }

    }

    /**
     * Stacks the optional label above the input in a full-width vertical layout; this wrapper is
     * what gets placed and styled.
     */
    private LinearLayout wrapChoiceInput(Context ctx, View label, View input) {

        // wrap the input view and the label into 1 layout
        LinearLayout centerLayout = new LinearLayout(ctx);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (label != null) {
            centerLayout.addView(label);
        }

        centerLayout.addView(input);

        return centerLayout;
    }

    /**
     * Same stacking for date views, with the children centred vertically.
     */
    private LinearLayout wrapDateInput(Context context, View label, View input) {
        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        centerLayout.setGravity(Gravity.CENTER_VERTICAL);

        if (label != null) {
            centerLayout.addView(label);
        }

        centerLayout.addView(input);

        return centerLayout;
    }

    /**
     * Places a view after construction: sort order below 100 into this layout, 100 or more into
     * lineLayout, both through insertInputView. Without a lineLayout a high-order view is not
     * placed.
     */
    public void addInputView(Input input, View inputView, boolean newButtonFlowLayout) {

        // Translate the sortOrder to physical arrangement. If we have a low sortOrder the input goes to the
        // main layout. Higher sort orders go to the line manager
        if (input.getSortorder() < 100) {
            insertInputView(this, input, inputView, newButtonFlowLayout);
        } else if (lineLayout != null) {
            insertInputView(lineLayout, input, inputView, newButtonFlowLayout);
        }

    }

    /**
     * Removes an input's view and repairs the button rows around the gap. When removal leaves two
     * FlowLayouts next to each other, or removes the first button of a row, the following row is
     * merged into the previous one unless its first button starts a new line.
     */
    public void deleteInputView(View inputView, boolean removeEmptyFlowLayout) {

        if (inputView != null) {

            pageInputData.getLabelView(inputView);

            // CheckBox extends Button in Android, hence the extra check for checkboxes.
            if (!(inputView instanceof Button) || (inputView instanceof CheckBox)) { // no button, or a checkbox? then the input is in a vanilla ViewGroup

                // Date views and spinners sit inside a wrapper, which is emptied, label included,
                // and then removed in their place.
                if (inputView instanceof DateInputView || inputView instanceof Spinner) {
                    inputView = (View) inputView.getParent();
                    // the wrapped label and input are removed from the wrapper too
                    ((ViewGroup) inputView).removeAllViews();
                }

                ViewGroup parentLayout = (ViewGroup) inputView.getParent();

                if (parentLayout != null) {

                    int indexOfInputViewInParent = parentLayout.indexOfChild(inputView);

                    parentLayout.removeView(inputView);

                    // Merging is considered only when the removed view had a predecessor and a
                    // successor. E.g. [Row A][Text][Row B] becomes [Row A][Row B], and B's buttons
                    // then move into A if B's first button is not a new-line button.
                    if (indexOfInputViewInParent > 0 && parentLayout.getChildCount() > indexOfInputViewInParent) {

                        View previousLayoutView = parentLayout.getChildAt(indexOfInputViewInParent - 1);

                        if (previousLayoutView instanceof FlowLayout) { // button are in a flow layout. If we deleted a button or a button row we might need to merge 2 neighbored FlowLayouts

                            View followingLayoutView = parentLayout.getChildAt(indexOfInputViewInParent);

                            if (followingLayoutView instanceof FlowLayout) { // do we really have 2 flow layouts in a row?

                                FlowLayout followingFlowLayout = (FlowLayout) followingLayoutView;

                                if (followingFlowLayout.getChildCount() > 0) {
                                    Input nextInput = pageInputData.inputView2input(followingFlowLayout.getChildAt(0));

                                    // Buttons are moved one at a time from the front, so their
                                    // order is kept and the previous row keeps its margins.
                                    if (nextInput != null && !nextInput.isNewLine()) { // move all children of the FlowLayout on the right to the left one and delete the right flow layout
                                        FlowLayout previousFlowLayout = (FlowLayout) previousLayoutView;
                                        // we can keep the old margins
                                        while (followingFlowLayout.getChildCount() > 0) {
                                            View button = followingFlowLayout.getChildAt(0);
                                            followingFlowLayout.removeView(button);
                                            previousFlowLayout.addView(button);
                                        }
                                        parentLayout.removeView(followingFlowLayout);
                                    }
                                }
                            }
                        }
                    }
                }
            } else { // a button (not a checkbox) is contained in a flow layout -> search for it there
                // A button's parent is a FlowLayout row here; a row left empty is removed from its
                // parent layout.
                FlowLayout flowLayout = (FlowLayout) inputView.getParent();
                int indexOfButton = flowLayout.indexOfChild(inputView);
                flowLayout.removeView(inputView);

                if (flowLayout.getChildCount() == 0) {
                    ((LinearLayout) flowLayout.getParent()).removeView(flowLayout);
                } else if (removeEmptyFlowLayout) {
                    // Merging after a button removal happens only when removeEmptyFlowLayout is
                    // set and the removed button was first in its row.
                    if (indexOfButton == 0) { // we deleted the first input of this row -> check if the remaining buttons can join the previous row
                        View view = flowLayout.getChildAt(0);
                        Input nextInput = pageInputData.inputView2input(view);

                        if (nextInput != null && !nextInput.isNewLine()) {
                            ViewGroup flowLayoutContainer = (LinearLayout) flowLayout.getParent();
                            int flowLayoutIndex = flowLayoutContainer.indexOfChild(flowLayout);
                            // A row at index 0 has no previous row to merge into and stays as it
                            // is.
                            if (flowLayoutIndex > 0) { // merge into the previous flow layout and delete this row
                                View previousLayoutView = flowLayoutContainer.getChildAt(--flowLayoutIndex);
                                if (previousLayoutView instanceof FlowLayout) {
                                    FlowLayout previousFlowLayout = (FlowLayout) previousLayoutView;

                                    while (flowLayout.getChildCount() > 0) {
                                        inputView = flowLayout.getChildAt(0);
                                        flowLayout.removeView(inputView);
                                        previousFlowLayout.addView(inputView);
                                    }
                                    flowLayoutContainer.removeView(flowLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts a view by sort order using DataServiceUtils.compareInputs. Each child is resolved to
     * its input directly, through a nested RelativeLayout or LinearLayout, or, for button rows,
     * button by button. The new view goes before the first child that does not sort before it;
     * button rows may be split so it lands between buttons. Without a position it is appended.
     */
    private void insertInputView(LinearLayout layout, Input input, View inputView, boolean newButtonFlowLayout) {

        // CheckBox is a Button subclass but is placed like any non-button input.
        boolean isButton = inputView instanceof Button && !(inputView instanceof CheckBox);

        // The label registered with the view is wrapped together with date views and spinners in
        // addViewToLayout.
        View labelView = pageInputData.getLabelView(inputView);
        boolean added = false;

        for (int i = 0; i < layout.getChildCount() && (!added); i++) {

            View currentInputView = layout.getChildAt(i);
            Input currentInput = pageInputData.inputView2input(currentInputView);

            // Extended choices live in a RelativeLayout, so its children are checked for a
            // registered input.
            if (currentInput == null && currentInputView instanceof RelativeLayout) { // the input view may be contained in a nested RelativeLayout
                for (int j = 0; j < ((RelativeLayout) currentInputView).getChildCount(); j++) {
                    currentInput = pageInputData.inputView2input(((RelativeLayout) currentInputView).getChildAt(j));
                    if (currentInput != null) {
                        break;
                    }
                }
            }
            if (currentInput == null && currentInputView instanceof LinearLayout) { // the input view may be contained in a nested LinearLayout
                for (int j = 0; j < ((LinearLayout) currentInputView).getChildCount(); j++) {
                    currentInput = pageInputData.inputView2input(((LinearLayout) currentInputView).getChildAt(j));
                    if (currentInput != null) {
                        break;
                    }
                }
            }
            // A FlowLayout child is a button row, which is resolved button by button.
            if (currentInput == null && currentInputView instanceof FlowLayout) { // we found a button panel
                FlowLayout bottomPanel = (FlowLayout) currentInputView;
                boolean insertedInExistingFlowLayout = false;
                for (int j = 0; j < bottomPanel.getChildCount(); j++) {
                    currentInputView = bottomPanel.getChildAt(j);
                    currentInput = pageInputData.inputView2input(currentInputView);
                    // compareInputs <= 0 means the new input sorts before or equal to this button;
                    // equal inputs are inserted before it.
                    if (currentInput != null && DataServiceUtils.compareInputs(input, currentInput) <= 0) { // first input in the flow layout that sorts after the new one

                        if (isButton) { // insert the new button before the currentButton button, forcing a new row if necessary
                            // j > 0 means some buttons of this row sort before the new button.
                            if (j > 0) { // new row necessary
                                // With newButtonFlowLayout the row is split in two. Buttons before
                                // j form a row with the old params, and the new button plus the
                                // rest form a new row with the new input's margins; e.g.
                                // [B1,B2,B3] with X before B2 gives [B1] and [X,B2,B3].
                                if (newButtonFlowLayout) { // button in separate flow layout

                                    layout.removeView(bottomPanel);
                                    int childCount = bottomPanel.getChildCount();

                                    FlowLayout flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                                    flowLayout.setLayoutParams(bottomPanel.getLayoutParams());
                                    for (int k = 0; k < j; k++) {
                                        currentInputView = bottomPanel.getChildAt(0);
                                        bottomPanel.removeView(currentInputView);
                                        flowLayout.addView(currentInputView);
                                    }
                                    layout.addView(flowLayout, i);

                                    flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                                    flowLayout.addView(inputView);
                                    for (; j < childCount; j++) { // add remaining buttons
                                        currentInputView = bottomPanel.getChildAt(0);
                                        bottomPanel.removeView(currentInputView);
                                        flowLayout.addView(currentInputView);
                                    }
                                    setMargins(flowLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
                                    layout.addView(flowLayout, i + 1);
                                } else {
                                    // Without the flag the button simply joins the row at position
                                    // j.
                                    bottomPanel.addView(inputView, j);
                                }
                            } else { // same row

                                // At j == 0 the new button would lead the row. If the row's first
                                // button starts a new line, the new button gets its own row before
                                // it; otherwise it is prepended and the row takes the new input's
                                // margins.
                                if (currentInput.isNewLine()) { // the found button starts its own line, so the new button gets its own flow layout before it
                                    FlowLayout flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                                    flowLayout.addView(inputView);

                                    setMargins(flowLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
                                    layout.addView(flowLayout, i);
                                } else {
                                    bottomPanel.addView(inputView, j);
                                    setMargins(bottomPanel, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
                                }
                            }
                        } else { // split panel and add input view between the halves
                            // A non-button splits the row around it; e.g. [B1,B2,B3] with an input
                            // sorting before B2 becomes [B1], the input, [B2,B3]. The second row
                            // takes the margins of its first button.
                            if (j > 0) { // move the leading buttons into a new panel before the input
                                layout.removeView(bottomPanel);
                                int childCount = bottomPanel.getChildCount();
                                FlowLayout newPanel = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                                newPanel.setLayoutParams(bottomPanel.getLayoutParams());
                                for (int k = 0; k < j; k++) { // buttons sorted before the new input
                                    currentInputView = bottomPanel.getChildAt(0);
                                    bottomPanel.removeView(currentInputView);
                                    newPanel.addView(currentInputView);
                                }
                                layout.addView(newPanel, i);

                                addViewToLayout(inputView, labelView, input, layout, i + 1);

                                newPanel = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                                for (; j < childCount; j++) { // add remaining buttons
                                    currentInputView = bottomPanel.getChildAt(0);
                                    bottomPanel.removeView(currentInputView);
                                    newPanel.addView(currentInputView);
                                }
                                Input firstInput = pageInputData.inputView2input(newPanel.getChildAt(0));
                                setMargins(newPanel, null, 0, 0, firstInput.getMarginTop(), firstInput.getMarginBottom());
                                layout.addView(newPanel, i + 2);
                            } else { // insert before the flow layout
                                // If the input sorts before the row's first button, it goes before
                                // the whole row.
                                addViewToLayout(inputView, labelView, input, layout, i);
                            }
                        }

                        added = true;
                        insertedInExistingFlowLayout = true;
                        break;
                    }
                }

                // An insertion into a row ends the scan, since added is now true.
                if (insertedInExistingFlowLayout) { // don't go through the rest of the logic
                    continue;
                }
            }

            // find position by sort order
            if (currentInput != null && DataServiceUtils.compareInputs(input, currentInput) <= 0 || currentInput == null && currentInputView instanceof DataServiceLineView
                    && input.getSortorder() <= ((DataServiceLineView) currentInputView).getElement().getSortOrder()) {

                // reuse the preceding flow layout or create a new one
                if (isButton) {
                    FlowLayout flowLayout;

                    // A button joins the row just before position i unless newButtonFlowLayout is
                    // set, i is 0, or the previous child is not a FlowLayout. A new row takes the
                    // new input's margins.
                    if (newButtonFlowLayout || i == 0 || !(layout.getChildAt(i - 1) instanceof FlowLayout)) { // force a new row of panels
                        flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                        layout.addView(flowLayout, i);
                        setMargins(flowLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
                    } else {
                        flowLayout = (FlowLayout) layout.getChildAt(i - 1);
                    }
                    flowLayout.addView(inputView);
                } else {
                    addViewToLayout(inputView, labelView, input, layout, i);
                }

                // Reached when the child's input sorts at or after the new one, or when the child
                // is a DataServiceLineView whose sort order is at least the new input's.
                added = true;
            }
        }

        // Appending follows the same row rule, checking the last child instead of the one before
        // i.
        if (!added) { // no position found, append at the end
            if (isButton) {
                FlowLayout flowLayout;

                if (newButtonFlowLayout || (layout.getChildCount() == 0 || !(layout.getChildAt(layout.getChildCount() - 1) instanceof FlowLayout))) {
                    flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                    layout.addView(flowLayout);
                    setMargins(flowLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
                } else {
                    flowLayout = (FlowLayout) layout.getChildAt(layout.getChildCount() - 1);
                }
                flowLayout.addView(inputView);
            } else {
                addViewToLayout(inputView, labelView, input, layout, layout.getChildCount());
            }
        }

    }

    /**
     * Date views and spinners are wrapped with their label on a background painted in the input
     * style's colour at alpha 220 of 255, about 86% opaque. Other views are added as they are.
     */
    private void addViewToLayout(View view, View labelView, Input input, ViewGroup layout, int index) {

        SapStyle style = getInputStyle(input);

        if (view instanceof DateInputView) { // wrap it together with its label to give it a background
            LinearLayout layoutIncludingLabel = wrapDateInput(layout.getContext(), labelView, view);

            layoutIncludingLabel.setBackgroundColor(persistenceService.getColor(style.getBackgroundColor()).getValue());
            layoutIncludingLabel.getBackground().setAlpha(220);
            setMargins(layoutIncludingLabel, null, 0, 0, input.getMarginTop(), input.getMarginBottom());

            layout.addView(layoutIncludingLabel, index);
        } else if (view instanceof Spinner) { // wrap it together with its label to give it a background
            LinearLayout layoutIncludingLabel = wrapChoiceInput(layout.getContext(), labelView, view);

            layoutIncludingLabel.setBackgroundColor(persistenceService.getColor(style.getBackgroundColor()).getValue());
            layoutIncludingLabel.getBackground().setAlpha(220);
            // Wrapped spinners get the text/choice base margins, wrapped dates only the
            // percentages.
            setMargins(layoutIncludingLabel, null, getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top), getResources().getDimensionPixelSize(
                    R.dimen.text_choice_input_base_margin_bottom), input.getMarginTop(), input.getMarginBottom());

            layout.addView(layoutIncludingLabel, index);
        } else {
            layout.addView(view, index);
        }
    }

    private void addToLineManager(int sortorder, View view) {
        addToLineManager(sortorder, view, false);
    }

    /**
     * Inserts before the first DataServiceLineView whose sort order is at least sortorder; e.g.
     * 150 lands before a line of 150 and after one of 140. Other children are ignored by the
     * comparison. Without such a line the view is appended.
     */
    private void addToLineManager(int sortorder, View view, boolean isButton) {
        boolean added = false;

        for (int i = 0; i < lineLayout.getChildCount() && (!added); i++) {

            if (lineLayout.getChildAt(i) instanceof DataServiceLineView && sortorder <= ((DataServiceLineView) lineLayout.getChildAt(i)).getElement().getSortOrder()) {
                lineLayout.addView(view, i);
                added = true;
            }
        }

        if (!added) { // position not found, just add it
            lineLayout.addView(view);
        }
    }

    /**
     * Uses the same position rule as addToLineManager but puts the button into a FlowLayout row.
     * It joins the row directly before the position unless it is a new-line button, the position
     * is 0, or the preceding child is not a row.
     */
    private void addButtonToLineManager(int sortorder, Button button, final ButtonInput buttonInput) {

        boolean added = false;

        for (int i = 0; i < lineLayout.getChildCount() && (!added); i++) {

            if (lineLayout.getChildAt(i) instanceof DataServiceLineView && sortorder <= ((DataServiceLineView) lineLayout.getChildAt(i)).getElement().getSortOrder()) {
                FlowLayout flowLayout;

                int verticalPadding = getResources().getDimensionPixelSize(R.dimen.input_button_flow_vpadding);
                int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.input_button_flow_hspace);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(verticalPadding, horizontalSpacing);
                button.setLayoutParams(params);

                // A new row gets the button's margins and is inserted at the found position, ahead
                // of the line view.
                if (buttonInput.isNewLine() || i == 0 || !(lineLayout.getChildAt(i - 1) instanceof FlowLayout)) {
                    flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                    setMargins(flowLayout, null, 0, 0, buttonInput.getMarginTop(), buttonInput.getMarginBottom());
                    lineLayout.addView(flowLayout, i);
                } else {
                    flowLayout = (FlowLayout) lineLayout.getChildAt(i - 1);
                }

                flowLayout.addView(button);
                added = true;

            }
        }

        if (!added) { // position not found, just add it
            int verticalPadding = getResources().getDimensionPixelSize(R.dimen.input_button_flow_vpadding);
            int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.input_button_flow_hspace);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(verticalPadding, horizontalSpacing);
            button.setLayoutParams(params);

            FlowLayout flowLayout;

            if (buttonInput.isNewLine() || (lineLayout.getChildCount() == 0 || !(lineLayout.getChildAt(lineLayout.getChildCount() - 1) instanceof FlowLayout))) {
                flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                setMargins(flowLayout, null, 0, 0, buttonInput.getMarginTop(), buttonInput.getMarginBottom());
                lineLayout.addView(flowLayout);
            } else {
                flowLayout = (FlowLayout) lineLayout.getChildAt(lineLayout.getChildCount() - 1);
            }
            flowLayout.addView(button);
        }
    }

    /**
     * Runs a button's action in this order of precedence: calendar page, refresh of date inputs,
     * table-control handling, in-app web view link, external link, and otherwise following the
     * page link. The button stays pressed meanwhile, because getCurrentInputValues sends
     * 'ButtonClickedTrue' for a pressed button, which marks it as clicked in the values collected.
     */
    private void processButtonClick(ButtonInput buttonInput, Button button) {
        Logger.d(LOG_TAG, "button " + buttonInput.getName() + " clicked");

        button.setPressed(true);
        // Clears the calendar start date in MainActivity, so date inputs initialised from the
        // calendar stop using it.
        if (buttonInput.isInitWithCalenderReset()) {
            MainActivity.createAppointmentStartDate = null;
        }

        if (!TextUtils.isEmpty(buttonInput.getCalendarPageName())) {
            Logger.d(LOG_TAG, "Open Calendar Page from button");
            dataServiceDisplayFragment.openCalendarPage(buttonInput.getCalendarPageName(), buttonInput.getCalendarCreatePageName(), buttonInput.getCalendarCreatePageId(), buttonInput.isCalendarAllowCreateLocal());
            return;
        } else if (!buttonInput.getRefreshDateInputs().isEmpty()) {
            // Refreshing date inputs sets each named date view to the current time and ends the
            // click.
            Logger.d(LOG_TAG, "Refresh date inputs");
            for (String refreshInputName : buttonInput.getRefreshDateInputs()) {
                // A refresh name looks like 'a.b'. The key is the part before the last '.', then
                // ':', then the full name; e.g. 'Head.Start' maps to 'Head:Head.Start'.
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
            // The soft keyboard is closed for whichever view currently has focus in the activity.
            if (focus != null) {
                InputMethodManager mgr = (InputMethodManager) this.dataServiceDisplayFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }

            String linkUrl = buttonInput.getLinkUrl();
            String inAppLinkUrl = buttonInput.getInAppLinkUrl();

            // Buttons mapped to a table control hand the click to that table's view and do nothing
            // else here.
            if (!TextUtils.isEmpty(buttonInput.getTableControlMapping())) {
                TableInputView tiv = pageInputData.getTableInputView(buttonInput);
                if (tiv != null) {
                    tiv.handleTableButton(buttonInput, button);
                } else {
                    Logger.e(LOG_TAG, "Could not find linked TableInput for button " + buttonInput.getName());
                }
            } else if (!TextUtils.isEmpty(inAppLinkUrl)) {
                // Only spaces are encoded in the configured URL; the parameters added later are
                // URI-encoded.
                String urlToOpen = inAppLinkUrl.replace(" ", "%20");
                Hashtable<String, String> getParameters = buttonInput.getLinkUrlGETParameters();

                boolean mandatoryNotFilled = false;

                // The require-empty check is skipped once after the user chose to discard data,
                // since that path calls this method again. The flag is cleared either way.
                if (!overrideTableControlRequireEmpty) {
                    mandatoryNotFilled = handleTableControlRequireEmptyInputs(buttonInput, button);
                }
                overrideTableControlRequireEmpty = false;

                // Configured GET parameters take the place of sending all input values. In that
                // case the mandatory and validation checks do not run.
                if (getParameters != null && getParameters.size() > 0) {
                    urlToOpen = buildLinkUrlWithGetParameters(urlToOpen, getParameters);
                } else if (buttonInput.isInAppLinkSendInputValues()) {
                    if (!mandatoryNotFilled) {
                        // The mandatory check runs first; because || short-circuits, validation
                        // runs only when all mandatory inputs are filled, so at most one dialog
                        // appears.
                        mandatoryNotFilled = checkForMandatoryInputs() || handleDataValidationInputs();
                    }
                    urlToOpen = buildLinkUrlWithInputValues(urlToOpen);
                }

                if (!mandatoryNotFilled) {
                    DataServiceBackend backend = null;
                    String authType = null;
                    String loginSystemName = null;
                    String cookieValue = null;
                    // null means no backend auth and an empty string the current backend's auth.
                    // Any other text names a backend; a name shared by several visible backends
                    // leaves no auth and is logged.
                    String backendUserName = buttonInput.getInAppLinkUrlUseAuth();
                    if (backendUserName != null) {
                        if (!"".equals(backendUserName)) {
                            Logger.d(LOG_TAG, "using backend auth for inline web view, backend name: " + backendUserName);
                            try {
                                backend = persistenceService.getDataServiceBackendByName(backendUserName);
                            } catch (IllegalBackendException e) {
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

                    // Per auth type the web view gets a credentials id ('username': the backend's
                    // id, 'oneforall': the global id). For 'sso' it gets the configuration's
                    // cookie name and stored cookie; other types pass nothing.
                    if (backend != null) {
                        if ("username".equals(backend.getAuthType())) {
                            authType = backend.getInternalId();
                        } else if ("oneforall".equals(backend.getAuthType())) {
                            authType = "com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL";
                        } else if ("sso".equals(backend.getAuthType())) {
                            SSOLoginConfiguration loginConfig = persistenceService.getSSOConfigBySystemName(backend.getSSOLoginSystemName());
                            if (loginConfig != null) {
                                loginSystemName = loginConfig.getCookieName();
                                cookieValue = persistenceService.getSSOLoginCookie(backend.getSSOLoginSystemName());
                            }
                        }
                    }

                    dataServiceDisplayFragment.getController().onOpenInlineWebView(urlToOpen, dataServiceDisplayFragment.getBackendId(), buttonInput.isInAppLinkSendDeviceId(), authType, loginSystemName, cookieValue, buttonInput.isInAppLinkReloadOnBack(), buttonInput.isInAppLinkOpenFullscreen());
                }
            } else if (!TextUtils.isEmpty(linkUrl)) {
                // External links open through an ACTION_VIEW intent. Any failure, such as no app
                // handling the URL, is logged and shown to the user.
                String urlToOpen = linkUrl.replace(" ", "%20");
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
                    dataServiceDisplayFragment.startActivity(browserIntent);
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "unable to open link url: " + urlToOpen, e);
                    dataServiceDisplayFragment.getController().showMessageDialog(
                            getResources().getString(R.string.error_opening_link_url) + ": " + urlToOpen);
                }
            } else {
                // Sync mode 0 by default and 3 for online-only links; the value is passed on to
                // followLink.
                int syncMode = 0;
                if (buttonInput.isLinkOnlineOnly()) {
                    syncMode = 3;
                }

                UploadBackgroundData uploadBackgroundData = null;
                // The description is the button label, joined with ' - ' to the box title when the
                // box has one; e.g. label 'Save' in box 'Order' gives 'Save - Order'.
                if (buttonInput.isUploadBackground()) {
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

                    // When the offline state formula is met, the offline style, character and
                    // source page go along with the upload data.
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

                    // With a transaction id, the page title becomes the user item title, followed
                    // by ' - ' and the page id when there is one.
                    if (pageInputData.getTransactionId() != null) {
                        if (dataServiceDisplayFragment.getPageId() == null) {
                            uploadBackgroundData.setUserItemTitle(dataServiceDisplayFragment.getPageTitle());
                        } else {
                            uploadBackgroundData.setUserItemTitle(dataServiceDisplayFragment.getPageTitle() + " - " + dataServiceDisplayFragment.getPageId());
                        }
                    }
                }

                // The new-page test is made before the checks, because it decides whether they
                // run.
                boolean linkToNewPage = dataServiceDisplayFragment.isNewPageLink(buttonInput.getLinkPageName(), buttonInput.getLinkPageId());
                boolean mandatoryNotFilled = false;

                if (!overrideTableControlRequireEmpty) {
                    mandatoryNotFilled = handleTableControlRequireEmptyInputs(buttonInput, button);
                }
                overrideTableControlRequireEmpty = false;

                if (!mandatoryNotFilled) {
                    // The checks run for links that stay on the current page, and for new-page
                    // links that send inputs without loading a non-cached child link.
                    if (!linkToNewPage || (buttonInput.isSendInputs() && !buttonInput.isLoadNonCachedChildLink())) {
                        mandatoryNotFilled = checkForMandatoryInputs() || handleDataValidationInputs();
                    }

                    if (!mandatoryNotFilled) {
                        // Values of all boxes are collected while the button is still pressed, so
                        // this button's value is 'ButtonClickedTrue'.
                        dataServiceDisplayFragment.followLink(buttonInput.getLinkPageName(), buttonInput.getLinkPageId(), dataServiceDisplayFragment.getCurrentInputValuesForAllBoxes(), syncMode,
                                null, true, null, buttonInput.isSendInputs() && !buttonInput.isLoadNonCachedChildLink(), uploadBackgroundData, buttonInput.isExcludeFromTransaction());
                    }
                }
            }
        }
        // Only reached by the link paths; calendar and refresh handling return earlier.
        button.setPressed(false);
    }

    /**
     * Reloads the current page with all boxes' values (null page name and id, sync mode 0) after
     * the first applicable confirmation: the require-empty dialog, the summary data-change dialog,
     * or the data-change dialog. Without any of them it reloads at once; cancel keeps the page
     * unchanged.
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

    /**
     * Lets table views ask whether the fragment wants the require-empty dialog before they act.
     */
    @Override
    public boolean isShowRequireEmptyDialog() {
        return this.dataServiceDisplayFragment.isTableControlShowRequireEmptyDialog();
    }

    @Override
    public void showRequireEmptyDialog(SAPActivity.ConfirmationDialogCallback confirmationDialogCallback) {
        this.dataServiceDisplayFragment.showRequireEmptyDialog(confirmationDialogCallback);
    }

    /**
     * Collects the views of inputs that are mandatory now and visible now, both by flag equal to
     * formula result. Each view still attached to a parent is checked for an empty value according
     * to its type, and all missing labels go into one dialog. Returns true when something is
     * missing, which callers treat as blocking.
     */
    @Override
    public boolean checkForMandatoryInputList(List<Input> mandatoryInputs) {
        StringBuilder missingEntriesText = new StringBuilder();
        List<View> views = new ArrayList<>();
        for (Input input : mandatoryInputs) {
            if (input.isMandatory() == ConditionCheck.meetsConditions(input.getMandatoryFormula(), pageInputData)) {
                View view = pageInputData.inputname2inputView(input.getInputNameKey());
                // Visibility uses the same flag-equals-formula rule as the mandatory state.
                boolean visible = input.isVisible() == ConditionCheck.meetsConditions(input.getVisibleFormula(), pageInputData);
                if (view != null) {
                    if (visible) {
                        views.add(view);
                    }
                } else {
                    Logger.e(LOG_TAG, "Problem during calculation of mandatory inputs: no input field found for " + input.getInputNameKey());
                }
            }
        }

        for (int viewIndex = 0; viewIndex < views.size(); viewIndex++) {
            View view = views.get(viewIndex);
            // Views without a parent, removed or never placed, are not checked.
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
                    // A choice counts as empty when nothing is selected or the selected option has
                    // an empty key, as the '--' option does.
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
                        // Each visible signature without an image adds its own line, even when the
                        // summary itself has content.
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
                    // A trailing ' *' and then a trailing ':' are stripped; e.g. 'Order -
                    // Customer: *' becomes 'Order - Customer'.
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

            // true tells the caller to stop; the dialog only informs and offers OK.
            return true;
        }

        return false;
    }

    private boolean checkForMandatoryInputs() {
        return checkForMandatoryInputs(null);
    }

    /**
     * Starts from the page's mandatory list and drops the given input, if any. It then drops every
     * input whose plain name any table input on the page lists as linked, and checks the rest.
     */
    @Override
    public boolean checkForMandatoryInputs(Input buttonInput) {
        //build list of mandatories without table controls
        List<Input> mandatoriesWithoutTableControls = new ArrayList<>();
        // A copy is made, so removing entries does not change the list held by pageInputData.
        mandatoriesWithoutTableControls.addAll(pageInputData.getMandatoryInputs());
        if (buttonInput != null) {
            mandatoriesWithoutTableControls.remove(buttonInput);
        }

        List<String> linkedTableInputNames = new ArrayList<>();
        List<Input> inputs = Collections.list(pageInputData.getInputs());

        //read through all the inputs and find all table controls, then add linked inputs to list of inputs to be ignored
        for (Input input : inputs) {
            if (input.getInputType() == Input.INPUT_TYPE_TABLE) {
                TableInput tableInput = (TableInput) input;
                linkedTableInputNames.addAll(tableInput.getLinkedInputNames());
            }
        }

        //clear list of mandatories from any linked table inputs
        for (int i = mandatoriesWithoutTableControls.size() - 1; i >= 0; i--) {
            // Iterating backwards keeps indices valid while removing.
            Input mandatoryInput = mandatoriesWithoutTableControls.get(i);
            if (linkedTableInputNames.contains(mandatoryInput.getName())) {
                mandatoriesWithoutTableControls.remove(i);
            }
        }

        return checkForMandatoryInputList(mandatoriesWithoutTableControls);
    }

    /**
     * Prefixes the input label with its box title, e.g. 'Order - Customer', or gives just the
     * title when the input has no label. Without a known box layout the bare label is returned.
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
     * Builds '<box title> - <missing signature text> - <description>', leaving out the description
     * part when it is empty. Without a box layout it gives the missing-signature text with the
     * description, or just the description.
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

	/**
	 * Checks all data validation inputs, which are assigned by other inputs.
	 * Target of this method is to have client side validations available, before submitting data to SAP.
	 * @return true if validation failed, false if everything ok
	 */
	private boolean handleDataValidationInputs() {
		return handleDataValidationInputs(null);
	}

	@Override
	public boolean handleDataValidationInputs(Input input) {

		// Every failed validation adds one bullet line; a single dialog lists them all.
		StringBuilder message = new StringBuilder();
		for (Input validationInput : pageInputData.getDataValidationInputs()) {
			if (!validationInput.equals(input) // Geprüftes Element nicht nochmal prüfen
					&& DataServiceUtils.isInputVisible(validationInput, pageInputData) // Nur sichtbare Validierungselemente prüfen
					&& !ConditionCheck.meetsConditions(validationInput.getValidationFormula(), pageInputData)) { // Bedingung nicht erfüllt
				if (message.length() > 0) {
					message.append("\n");
				}
				// The configured error text is used when present, otherwise the input's label.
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

		// An input is reported only when it is visible, its value changed, it is non-empty, and it
		// is not kept for a background upload.
		final List<Input> requireClearInputs = pageInputData.getTableControlRequireEmptyInputs();
		final StringBuilder errorMessageLabels = new StringBuilder();
		if (!requireClearInputs.isEmpty()) {
			for (Input input : requireClearInputs) {
				if (DataServiceUtils.isInputVisible(input, pageInputData)) {
					View inputView = pageInputData.inputname2inputView(input.getInputNameKey());
					if (!pageInputData.hasValueChanged(inputView)
							|| TextUtils.isEmpty(DataServiceUtils.getInputValue(inputView, pageInputData))
							|| DataServiceUtils.isUploadBackgroundPersistentInput(input, pageInputData)) {
						continue;
					}
					errorMessageLabels.append("\n\u2022 ").append(getInputLabel(inputView));
				}
			}

			if (errorMessageLabels.length() > 0) {
				// The explanatory message comes first, followed by the bullet list of labels.
				errorMessageLabels.insert(0, SAPApplication.getInstance().getString(R.string.data_services_inputs_require_empty_failed));
				new AlertDialog.Builder(getContext())
						.setMessage(errorMessageLabels.toString())
						.setCancelable(true)
						.setNegativeButton(R.string.edit_data, null)
						.setPositiveButton(R.string.discard_data, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Discard resets every listed input, visible or not, then repeats
								// the click with the check bypassed once through
								// overrideTableControlRequireEmpty.
								for (Input input : requireClearInputs) {
									View inputView = pageInputData.inputname2inputView(input.getInputNameKey());
									DataServiceUtils.resetInput(input, inputView, pageInputData);
								}

								overrideTableControlRequireEmpty = true;
								processButtonClick(clickedButton, visibleButton);
							}
						})
						.create()
						.show();
				// true stops the current click; it is repeated only from the discard choice.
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
			// With a table-control mapping, the click fires only when the edited field's input is
			// a data source of the mapped table. TextInputLayout may hold the EditText directly or
			// inside an inner frame, so one or two levels up are checked.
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
								// An empty data source key means the edited input does not feed
								// this table, so Enter does nothing there.
								onEnterButton.performClick();
							}
						}
					}
				}
			} else {
				onEnterButton.performClick();
			}
			// Every key-down action is consumed while an enabled, attached on-enter button exists,
			// even when the table check above skips the click.
			return true;
		} else {
			// Soft-keyboard actions usually arrive with a null event and end up here, leaving them
			// to default handling.
			return false;
		}
	}

	/**
	 * Collects the current values of all inputs for transmission to the box.
	 * @return the OutgoingInputs object, which holds the xml structure for the box
	 */
	public OutgoingInputs getCurrentInputValuesForBox(){
		final OutgoingInputs localInputValuesForBox = new OutgoingInputs();

		return getCurrentInputValues(localInputValuesForBox);
	}

	/**
	 * Adds the current values of all displayed inputs to the given inputs.
	 * @param inputs the outgoing inputs to fill
	 * @return returns the inputs
	 */
	private OutgoingInputs getCurrentInputValues(OutgoingInputs inputs){

		// Writes each 'always' input's current value into the Input object itself and adds it to
		// inputs, so the Input instances carry the outgoing values. Inputs without a box name take
		// their stored value; inputs with one read their registered view, whose class decides how
		// the value is read.
		for (int inputIndexKey = 0; inputIndexKey < inputsToUse.getInputSize(); inputIndexKey++) {	//auf alle definierten Inputelemente iterieren
			Input input = inputsToUse.getInputAt(inputIndexKey);

			if("always".equalsIgnoreCase(input.getInputDisplay())){
				if(TextUtils.isEmpty(input.getBoxname())){
					DataServiceInputValue dsiv = localInputValues.get(input.getName());

					// Stored values without a view: choices and texts take the value as it is, and
					// a missing value becomes null.
					if(input.getInputType() == Input.INPUT_TYPE_CHOICE){
						if (dsiv != null)
							((ChoiceInput)input).setChoice(dsiv.getValue());
						else
							((ChoiceInput)input).setChoice(null);
						inputs.addChoiceInput(((ChoiceInput)input));
					}else if(input.getInputType() == Input.INPUT_TYPE_DATE){
						// Stored dates are parsed to milliseconds with the input's format. A
						// missing value becomes Long.MIN_VALUE, which isValueSetForBox also treats
						// as unset.
						if (dsiv != null)
							((DateInput)input).setDate(FormatUtils.parseDateInputValueToMillis(dsiv.getValue(), ((DateInput)input).getDateFormat()));
						else
							((DateInput)input).setDate(Long.MIN_VALUE);
						inputs.addDateInput(((DateInput)input));
					}else if(input.getInputType() == Input.INPUT_TYPE_TEXT){
						if (dsiv != null)
							((TextInput)input).setValue(dsiv.getValue());
						else
							((TextInput)input).setValue(null);
						inputs.addTextInput(((TextInput)input));
					}else if(input.getInputType() == Input.INPUT_TYPE_CHECKBOX){
						if (dsiv != null)
							((CheckboxInput)input).setValue(dsiv.getValue());
						else
							((CheckboxInput)input).setValue(null);
						inputs.addCheckboxInput(((CheckboxInput)input));
					}else if(input.getInputType() == Input.INPUT_TYPE_PHOTO){
						if (dsiv != null)
							((PhotoInput)input).setValue(dsiv.getValue());
						else
							((PhotoInput)input).setValue(null);
						inputs.addPhotoInput(((PhotoInput)input));
					}else if(input.getInputType() == Input.INPUT_TYPE_GPS){
						if (dsiv != null)
							((GPSInput)input).setValue(dsiv.getValue());
						else
							((GPSInput)input).setValue(null);
						inputs.addGPSInput(((GPSInput)input));
					}else if(input.getInputType() == Input.INPUT_TYPE_BUTTON){
						((ButtonInput)input).setValue("");
						// Buttons without a box are always sent with an empty value.
						inputs.addButtonInput(((ButtonInput)input));
					}else if(input.getInputType() == Input.INPUT_TYPE_SUMMARY){
						if (dsiv != null)
							((SummaryInput)input).setValue(dsiv.getValue());
						else
							((SummaryInput)input).setValue(null);
						inputs.addSummaryInput(((SummaryInput)input));
					}else if(input.getInputType() == Input.INPUT_TYPE_FILE){
						if (dsiv != null)
							((FileInput)input).setValue(dsiv.getValue());
						else
							((FileInput)input).setValue(null);
						inputs.addFileInput(((FileInput)input));
					}else if(input.getInputType() == Input.INPUT_TYPE_TABLE){
						if (dsiv != null)
							((TableInput)input).setValue(dsiv.getValue());
						else
							((TableInput)input).setValue(null);
						inputs.addTableInput(((TableInput)input));
					}

				}else{
					final View inputView = pageInputData.inputname2inputView(input.getInputNameKey()); //get Inputview

					// Type checks run in a fixed order; CheckedTextView and CheckBox come before
					// Button because CheckBox is a Button subclass.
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

						// A selected date is sent as epoch milliseconds, no date as
						// Long.MIN_VALUE.
						if(dateEdit.getSelectedDate()!=null){
							final Long setDate = dateEdit.getSelectedDate().getTime();
							final Long setIfNull = Long.MIN_VALUE;
							dateIn.setDate( ((setDate) != null) ? setDate : setIfNull );
						}else{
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
							// The key kept in the tag is appended again in parentheses without a
							// space; e.g. 'Smith Ltd' with tag '4711' is sent as 'Smith
							// Ltd(4711)'.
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
									// Base64 encoding of the photo is timed and logged.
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

											// Only the button being processed is pressed, so the
											// sent values mark which button was clicked.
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
															// Each signature with an external id becomes an
															// extra text input named '_<summary name>_<external
															// id>' in the summary's box, carrying the base64
															// signature image.
															TextInput sigTextInput = new TextInput();
															sigTextInput.setBoxname(summaryInput.getBoxname());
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
														// A file is sent as a small XML document: Fileupload
														// with Filename, Fileextension and base64 Filedata
														// children. Serialisation errors are only logged and
														// leave the input's previous value in place.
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
															Logger.e(LOG_TAG, "error while retrieving fileinput value: " + e);
														}

													} else {
														// Without file content the value is an empty string,
														// not null.
														fileInput.setValue("");
													}
													inputs.addFileInput(fileInput);

												} else
													if(inputView instanceof TableInputView) {

														TableInputView tableInputView = (TableInputView) inputView;
														TableInput tableInput = (TableInput) input;

														// Table content is sent as the view's value, an
														// empty string when there is none.
														if (tableInputView.isContentSet()) {
															tableInput.setValue(tableInputView.getValue());
														} else {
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

		// Stops at the first input with a value. Stored inputs count when a date parses to
		// something other than Long.MIN_VALUE, or any other non-button value is non-empty.
		// Displayed inputs count only when visible and their view holds a value, a pressed button
		// included.
		for (int inputIndexKey = 0; inputIndexKey < inputsToUse.getInputSize(); inputIndexKey++) {
			Input input = inputsToUse.getInputAt(inputIndexKey);

			if("always".equalsIgnoreCase(input.getInputDisplay())){
				if(TextUtils.isEmpty(input.getBoxname())){
					DataServiceInputValue dsiv = localInputValues.get(input.getName());

					if (input.getInputType() == Input.INPUT_TYPE_DATE) {
						if (dsiv != null && FormatUtils.parseDateInputValueToMillis(dsiv.getValue(), ((DateInput) input).getDateFormat()) != Long.MIN_VALUE) {
							return true;
						}
					} else if (input.getInputType() != Input.INPUT_TYPE_BUTTON) {
						if (dsiv != null && !TextUtils.isEmpty(dsiv.getValue())) {
							return true;
						}
					}
				}else{
					// Visibility is judged by flag equal to formula result, as in the mandatory
					// check.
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
							// A date at Long.MIN_VALUE milliseconds counts as unset, matching how
							// unset dates are sent.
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
		// Checks every input of inputsToUse with DataServiceUtils.isInputVisible, whether or not a
		// view was built for it.
		for (int inputIndexKey = 0; inputIndexKey < inputsToUse.getInputSize(); inputIndexKey++) {
		 	final Input input = inputsToUse.getInputAt(inputIndexKey);
	 		if (DataServiceUtils.isInputVisible(input, pageInputData)) {
				return true;
			}
		}
		return false;
	}

	public Hashtable<String, DataServiceInputValue> getLocalInputValues() {
		return localInputValues;
	}

	public SortedInputs getLocalInputs() {
		return localInputs;
	}

	public Button getOnEnterButton() {
		return onEnterButton;
	}

    /**
     * Turns a table input's XML data into display lines. Each parsed row becomes a DataLine whose
     * cells, keyed by data source keys, hold display text, raw value, input type and extra
     * attributes; calculated and item-backed columns are added afterwards. A SumLine is appended
     * when the table shows sums, and parse errors are logged while the lines built so far are
     * returned.
     */
    @Override
    public List<Line> resolveTableData(String data, TableInput tableInput) {
        List<Line> lines = new ArrayList<>();

        // Without a UI definition the table gets no lines at all.
        if (tableInput.getUiDefinition() == null) {
            Logger.w(LOG_TAG, "table input " + tableInput.getName() + " without uidefinition");
            return lines;
        }

        // Empty data gives an empty list without parsing.
        if (!TextUtils.isEmpty(data)) {
            Logger.d(LOG_TAG, "resolving table data");
            try {
                List<TableInputLine> tableInputLines = XmlParserUtil.parseTableData(data);
                // One SumLine collects column totals across all rows.
                SumLine sumLine = new SumLine();

                for (TableInputLine line : tableInputLines) {
                    // parse line
                    DataLine dataLine = new DataLine();
                    // A row may be edited or deleted only if both the table and the row allow it.
                    dataLine.setAllowEdit(tableInput.isAllowEdit() && line.isAllowEdit());
                    dataLine.setAllowDelete(tableInput.isAllowDelete() && line.isAllowDelete());

                    List<TableInputValue> inputValues = line.getTableInputValues();

                    HashMap<String, String> resolvedInputValues = new HashMap<>();

                    HashMap<String, TableInputValue> inputName2tableInputValue = new HashMap<>();

                    // collect the inputs and make the tableInputValues accessible as input.getName() -> TableInputValue
                    List<Input> inputsSortedFilled = new ArrayList<>();
                    for (TableInputValue tableInputValue : inputValues) {
                        // Row values name their box and input; values whose input is not on the
                        // page are dropped.
                        Input input = pageInputData.inputname2input(tableInputValue.getBoxName() + ":" + tableInputValue.getInputName());
                        if (input != null) {
                            inputsSortedFilled.add(input);
                            inputName2tableInputValue.put(input.getName(), tableInputValue);
                        }

                    }

                    // sort the inputs
                    Collections.sort(inputsSortedFilled, new Comparator<Input>() {
                        @Override
                        public int compare(Input lhs, Input rhs) {
                            return DataServiceUtils.compareInputs(lhs, rhs);
                        }
                    });

                    // Cells are handled in input sort order, so resolvedInputValues already holds
                    // earlier inputs' values when a later choice's parent formula is resolved.
                    for (Input input : inputsSortedFilled) {
                        TableInputValue tableInputValue = inputName2tableInputValue.get(input.getName());

                        String value = tableInputValue.getValue();
                        String displayValue = value;
                        int type = input.getInputType();

                        HashMap<String, String> additionalAttributes = new HashMap<>();

                        boolean itemFound = false;

                        if (input.getInputType() == Input.INPUT_TYPE_CHOICE) {
                            ChoiceInput choiceInput = (ChoiceInput) input;
                            // An item key field initially marks the value as found; the item-table
                            // branches below set the flag again from their lookups.
                            itemFound = !TextUtils.isEmpty(choiceInput.getItemKeyFieldName());

                            if (!TextUtils.isEmpty(choiceInput.getItemTableName())) {

                                // Item-table choice without parent filter items: all rows of the
                                // table are read with the credentials of the backend's auth type.
                                // The row whose key equals the value supplies the display text and
                                // the 'key' attribute.
                                if (choiceInput.getParentFilterFormulaItems().isEmpty()) {

                                    String selectedUsername;

                                    DataServiceBackend dataServiceBackend1 = persistenceService
                                            .getDataServiceBackendByInternalId(dataServiceDisplayFragment.getBackendId());

                                    SapBackendCredentials credentials;

                                    // Same auth-type rules as in resolveFormulaAsync, but a
                                    // missing SSO configuration leaves no credentials and thus no
                                    // item lookup.
                                    String authType = dataServiceBackend1.getAuthType();
                                    if ("oneforall".equals(authType)) {
                                        credentials = persistenceService.getCredentials("com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
                                    } else if ("sso".equals(authType)) {
                                        SSOLoginConfiguration ssoConfig = persistenceService.getSSOConfigBySystemName(dataServiceBackend1.getSSOLoginSystemName());
                                        if (ssoConfig == null) {
                                            Logger.e(LOG_TAG, "Unexpected error: No SSO system configuration is defined for " + dataServiceBackend1.getSSOLoginSystemName());
                                            credentials = null;
                                        } else {
                                            credentials = persistenceService.getSSOCredentials(ssoConfig);
                                        }
                                    } else if ("none".equals(authType)) {
                                        credentials = new SapBackendCredentials();
                                        credentials.setUsername("");
                                        credentials.setPassword("");
                                        credentials.setValid(true);
                                    } else {
                                        credentials = persistenceService.getCredentials(dataServiceBackend1.getInternalId());
                                    }

                                    selectedUsername = credentials != null ? credentials.getUsername() : null;

                                    List<ItemServiceItem> items
                                            = credentials == null ? null : persistenceService.getItems(
                                            dataServiceDisplayFragment.getBackendId(),
                                            selectedUsername, choiceInput.getItemTableName());

                                    boolean originalFound = false;

                                    if (items != null) {
                                        List<ChoiceOption> choices = new ArrayList<>();

                                        if (!items.isEmpty()) { // add the empty value only if there are any options
                                            // add empty value
                                            ChoiceOption emptyChoiceOption = new ChoiceOption();
                                            emptyChoiceOption.setKey(null);
                                            emptyChoiceOption.setValue("--");
                                            choices.add(emptyChoiceOption);
                                        }

                                        for (ItemServiceItem itemServiceItem : items) {
                                            ItemField field = itemServiceItem.getFieldByName().get(choiceInput.getItemKeyFieldName());
                                            if (field == null) {
                                                continue;
                                            }
                                            String choiceValue = field.getValue();
                                            if (choiceValue.equals(tableInputValue.getValue())) {
                                                if (TextUtils.isEmpty(choiceInput.getItemTextFieldname())) {
                                                    displayValue = choiceValue;
                                                } else {
                                                    if (itemServiceItem.getFieldByName().containsKey(choiceInput.getItemTextFieldname())) {
                                                        displayValue = itemServiceItem.getFieldByName().get(choiceInput.getItemTextFieldname()).getValue();
                                                    }

                                                }

                                                additionalAttributes.put("key", choiceValue);
                                                originalFound = true;
                                                Logger.d(LOG_TAG, "TableInputValue " + value + " found as " + displayValue);
                                                break;
                                            }

                                        }
                                    }

                                    itemFound = originalFound;

                                } else {
                                    itemFound = false;
                                    if (!TextUtils.isEmpty(value)) {
                                        Logger.d(LOG_TAG, "resolving parentFilterFormula to set TableInputValue " + value + " on " + choiceInput.getName());
                                    }

                                    // With exactly one filter item and no formula, 'AND(first
                                    // part)' is generated from the item, as in
                                    // resolveFormulaAsync.
                                    if (choiceInput.getParentFilterFormula() == null && choiceInput.getParentFilterFormulaItems().size() == 1) {
                                        // try to auto-generate simply field compare statement
                                        String temp = choiceInput.getParentFilterFormulaItems().get(0);
                                        String[] temp2 = temp.split(":");
                                        String fieldName = temp2[0];
                                        choiceInput.setParentFilterFormula("AND(" + fieldName + ")");
                                    }

                                    // resolvedInputValues lets the formula use the raw values of
                                    // this row's earlier cells instead of values shown on the
                                    // page.
                                    ResolvedParentFilterFormula resolvedParentFilterFormula = DataServiceUtils.parseParentFilterFormula(
                                            choiceInput.getParentFilterFormula(), choiceInput, new ResolvedParentFilterFormula(),
                                            resolvedInputValues, pageInputData, persistenceService
                                    );

                                    if (TextUtils.isEmpty(resolvedParentFilterFormula.getSelection())) {
                                        Logger.d(LOG_TAG, "formula resolves to empty selection");
                                    } else {
                                        Logger.d(LOG_TAG, "resolvedParentFilterFormula selection: " + resolvedParentFilterFormula.getSelection());
                                        Logger.d(LOG_TAG, "resolvedParentFilterFormula selectionArgs: " + resolvedParentFilterFormula.getSelectionArgs());

                                        String selectedUsername = persistenceService.getUsernameForBackendId(dataServiceDisplayFragment.getBackendId());
                                        List<ItemServiceItem> filteredItems = persistenceService.getFilteredItems(
                                                dataServiceDisplayFragment.getBackendId(),
                                                selectedUsername, choiceInput.getItemTableName(), resolvedParentFilterFormula.getSelection(),
                                                resolvedParentFilterFormula.getSelectionArgs().toArray(new String[resolvedParentFilterFormula.getSelectionArgs().size()]),
                                                -1
                                        );
                                        Logger.d(LOG_TAG, "resolvedParentFilterFormula filteredItems: " + filteredItems.size());

                                        for (ItemServiceItem itemServiceItem : filteredItems) {
                                            ItemField field = itemServiceItem.getFieldByName().get(choiceInput.getItemKeyFieldName());
                                            if (field == null) {
                                                continue;
                                            }
                                            String choiceValue = field.getValue();
                                            if (choiceValue.equals(value)) {
                                                if (TextUtils.isEmpty(choiceInput.getItemTextFieldname())) {
                                                    displayValue = choiceValue; // show the key if no text was assigned
                                                } else {
                                                    if (itemServiceItem.getFieldByName().containsKey(choiceInput.getItemTextFieldname())) {
                                                        displayValue = itemServiceItem.getFieldByName().get(choiceInput.getItemTextFieldname()).getValue();
                                                    }
                                                }

                                                additionalAttributes.put("key", choiceValue);
                                                itemFound = true;
                                                Logger.d(LOG_TAG, "TableInputValue " + value + " found as " + displayValue);
                                                break;
                                            }

                                        }
                                    }
                                }

                                // An unresolved value locks the row against editing. The row's
                                // choice text is shown if present, else the raw value; an empty
                                // value changes nothing and leaves the row editable.
                                if (!itemFound) { // item (with or without key) not found
                                    if (!TextUtils.isEmpty(tableInputValue.getChoiceText())) {
                                        Logger.d(LOG_TAG, "ChoiceInput " + choiceInput.getName() + " could not be resolved, value " + tableInputValue.getValue() + " not found in filteredItems, using choicetext");
                                        displayValue = tableInputValue.getChoiceText();
                                        dataLine.setAllowEdit(false);
                                    } else if (!TextUtils.isEmpty(tableInputValue.getValue())) {
                                        Logger.w(LOG_TAG, "ChoiceInput " + choiceInput.getName() + " could not be resolved, value " + tableInputValue.getValue() + " not found in filteredItems");
                                        displayValue = tableInputValue.getValue();
                                        dataLine.setAllowEdit(false);
                                    }
                                }
                            } else {
                                // Static choices: the 'key' attribute is the raw value, and an
                                // empty value also matches an option with an empty key, such as
                                // the '--' option.
                                additionalAttributes.put("key", value);

                                itemFound = false;
                                for (ChoiceOption option : choiceInput.getChoices()) {
                                    boolean matchesChoiceOption = value.equals(option.getKey());
                                    // an empty value matches an option with an empty key
                                    matchesChoiceOption |= (TextUtils.isEmpty(value) && TextUtils
                                            .isEmpty(option.getKey()));

                                    if (matchesChoiceOption) {
                                        itemFound = true;
                                        displayValue = option.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys());
                                        break;
                                    }
                                }

                                // When no option matches, the row's choice text is shown if
                                // present, else the raw value if the input has options; either way
                                // the row is locked against editing.
                                if (!itemFound) { // value not found
                                    if (!TextUtils.isEmpty(tableInputValue.getChoiceText())) {
                                        Logger.d(LOG_TAG, "Could not find choice value for key " + displayValue + " on input " + choiceInput.getName() + ", using choicetext");
                                        displayValue = tableInputValue.getChoiceText();
                                        dataLine.setAllowEdit(false);
                                    } else if (choiceInput.getChoices().length > 0) {
                                        Logger.w(LOG_TAG, "Could not find choice value for key " + displayValue + " on input " + choiceInput.getName());
                                        displayValue = tableInputValue.getValue();
                                        dataLine.setAllowEdit(false);
                                    }
                                }

                            }
                        } else if (input.getInputType() == Input.INPUT_TYPE_DATE) {
                            DateInput dateInput = (DateInput) input;
                            // Dates are shown in the input's display format; an unparsable value
                            // stays raw. The 'dateFormat' attribute marks time columns for
                            // calculated formulas.
                            Date d = FormatUtils.parseDateInputValue(value, dateInput.getDateFormat());
                            if (d != null) {
                                displayValue = FormatUtils.getSimpleDateFormat(dateInput, getContext()).format(d);
                            }

                            additionalAttributes.put("dateFormat", dateInput.getDateFormat());

                        } else if (input.getInputType() == Input.INPUT_TYPE_TEXT) {
                            TextInput textInput = (TextInput) input;
                            // Empty Number values become "0" for both raw and display value, so
                            // sums and formulas see a number.
                            if ("Number".equalsIgnoreCase(textInput.getType())) {
                                if (TextUtils.isEmpty(value)) {
                                    // set default value
                                    value = "0";
                                    displayValue = value;
                                }

                                additionalAttributes.put("type", textInput.getType());
                            }
                            // Decimal places build the pattern '0.' plus that many zeros; e.g. 2
                            // gives '0.00', so '3.5' shows as '3.50' with the default locale's
                            // separator. A NumberFormatException from parsing is caught as
                            // IllegalArgumentException and only logged.
                            if (textInput.getNumberDecimalPlaces() > 0) {
                                String pattern = "0.";
                                for (int i = 0; i < textInput.getNumberDecimalPlaces(); i++) {
                                    pattern += "0";
                                }
                                try {
                                    displayValue = new DecimalFormat(pattern).format(Double.parseDouble(value));
                                    additionalAttributes.put("decimal_pattern", pattern);
                                } catch (IllegalArgumentException e) {
                                    Logger.e(LOG_TAG, "Failed to parse value as number despite NumberDecimalPlaces being set");
                                }
                            }
                        }

                        // The raw value is recorded for formulas of later choice cells in this
                        // row.
                        resolvedInputValues.put(input.getName(), value);
                        String dataSourceKey = tableInput.getInputDataSourceKey(tableInputValue.getInputName());
                        dataLine.addValue(dataSourceKey, displayValue);
                        dataLine.addRawValue(dataSourceKey, value);
                        dataLine.addInputType(dataSourceKey, type);
                        dataLine.addAdditionalAttributes(dataSourceKey, additionalAttributes);

                        // For summed columns the display text, with ',' turned into '.', is
                        // parsed; e.g. '3,50' adds 3.5. Text that does not parse is left out of
                        // the sum.
                        if (tableInput.isShowSum(dataSourceKey)) {
                            try {
                                displayValue = displayValue.replace(',', '.');
                                double doubleValue = Double.parseDouble(displayValue);
                                sumLine.addValue(doubleValue, dataSourceKey);
                            } catch (NumberFormatException | NullPointerException e) {
                                Logger.w(LOG_TAG, "failed to parse value " + displayValue + " for sum");
                            }
                        }
                    }

                    // Calculated columns are evaluated after all input cells of the row exist, in
                    // configured order.
                    for (CalculatedDataSource calculatedDataSource : tableInput.getCalculatedDataSources()) {
                        // resolve used items
                        double result = DataServiceUtils.resolveDataSourceFormulaForLine(calculatedDataSource.getFormula(), dataLine);

                        // check if we have a time type
                        boolean timeTypeFound = false;
                        CalculatedDataSourceOperand operand1 = calculatedDataSource.getFormula().getOperand1();
                        CalculatedDataSourceOperand operand2 = calculatedDataSource.getFormula().getOperand2();
                        // The column counts as a time difference when either operand refers to a
                        // date input with date format 'W'.
                        if ("W".equals(dataLine.getAdditionalAttributes(operand1.getDataSourceKey()).get("dateFormat"))
                                || "W".equals(dataLine.getAdditionalAttributes(operand2.getDataSourceKey()).get("dateFormat"))) {
                            timeTypeFound = true;
                        }

                        if (!timeTypeFound) {
                            // apply formatting
                            String pattern = "0.";
                            for (int i = 0; i < calculatedDataSource.getDecimalPlaces(); i++) {
                                pattern += "0";
                            }
                            String formatted = new DecimalFormat(pattern).format(result);

                            dataLine.addValue(calculatedDataSource.getDataSourceKey(), formatted);
                            dataLine.addRawValue(calculatedDataSource.getDataSourceKey(), formatted);
                            dataLine.addInputType(calculatedDataSource.getDataSourceKey(), 2);

                            HashMap<String, String> additionalAttributes = new HashMap<>();
                            additionalAttributes.put("type", "Number");

                            // get sum, format pattern
                            boolean showSum = tableInput.isShowSum(calculatedDataSource.getDataSourceKey());
                            // Summed calculated columns add the unrounded result and register the
                            // pattern for the sum line.
                            if (showSum) {
                                sumLine.addValue(result, calculatedDataSource.getDataSourceKey());
                                sumLine.addFormatPattern(calculatedDataSource.getDataSourceKey(), pattern);
                                additionalAttributes.put("decimal_pattern", pattern);
                            }

                            dataLine.addAdditionalAttributes(calculatedDataSource.getDataSourceKey(), additionalAttributes);

                        } else {
                            // result in ms
                            long time = (long) (result);
                            long hoursInMillis = TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(time));
                            long minutesInMillis = TimeUnit.MILLISECONDS.toMinutes(time - hoursInMillis);

                            String formatted = String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toHours(time),
                                    minutesInMillis);

                            dataLine.addValue(calculatedDataSource.getDataSourceKey(), formatted);
                            dataLine.addRawValue(calculatedDataSource.getDataSourceKey(), String.valueOf(result));

                        }

                    }

                    // resolve dependent items
                    String selectedUsername = persistenceService.getUsernameForBackendId(dataServiceDisplayFragment.getBackendId());
                    // Item data sources show a field of the item chosen in a choice cell of the
                    // same row.
                    for (ItemDataSource itemDataSource : tableInput.getItemDataSources()) {
                        String inputName = itemDataSource.getInputName();
                        String dataSourceKey = itemDataSource.getDataSourceKey();
                        String itemId = null;

                        TableInputValue tableInputValue = line.getTableInputValue(inputName);
                        if (tableInputValue != null) {
                            Input input = pageInputData.inputname2input(tableInputValue.getBoxName() + ":" + tableInputValue.getInputName());


                            if (input != null && input.getInputType() == Input.INPUT_TYPE_CHOICE) {
                                ChoiceInput choiceInput = (ChoiceInput) input;
                                // Without a key field name the cell value is itself the item id,
                                // so the item is fetched directly.
                                if (TextUtils.isEmpty(choiceInput.getItemKeyFieldName())) {
                                    // no ItemKeyFieldName set, we directly have the itemId in the tableInputValue.getValue()
                                    itemId = tableInputValue.getValue();
                                    ItemField detailItemField = null;

                                    if (!TextUtils.isEmpty(itemId)) {
                                        ItemServiceItem item = persistenceService.getItem(dataServiceDisplayFragment.getBackendId(),
                                                selectedUsername, itemDataSource.getItemTable(), itemId);
                                        detailItemField = item.getFieldByName().get(itemDataSource.getItemTableFieldName());
                                    } else {
                                        Logger.w(LOG_TAG, "Itemid not found for choiceInput " + tableInputValue.getInputName() + ", dataSourceKey " + dataSourceKey);
                                    }

                                    if (detailItemField != null) {
                                        dataLine.addItemField(dataSourceKey, detailItemField);
                                        dataLine.addValue(dataSourceKey, detailItemField.getValue());
                                        // Image fields are marked with input type 6, unlike plain
                                        // text fields.
                                        if ("image".equalsIgnoreCase(detailItemField.getType())) {
                                            dataLine.addInputType(dataSourceKey, 6);
                                        }
                                    } else {
                                        Logger.w(LOG_TAG, "detail value not found for tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                                    }
                                } else {
                                    // now figure out the Itemid

                                    // 1) value, fieldname -> get id
                                    // 2) date with Itemid -> get detail value
                                    String itemValue = tableInputValue.getValue();
                                    String itemTableFieldName = itemDataSource.getItemTableFieldName();

                                    String itemTable = itemDataSource.getItemTable();

                                    // The numeric key of the item table is used as an argument in
                                    // the generic query below.
                                    int itemTableKey = persistenceService.getItemTableKey(
                                            dataServiceDisplayFragment.getBackendId(), selectedUsername, itemTable);

                                    String joinCol1 = choiceInput.getItemKeyFieldName();

                                    List<ItemServiceItem> filteredItems = null;

                                    ResolvedParentFilterFormula resolvedFormula = null;

                                    if (!TextUtils.isEmpty(choiceInput.getParentFilterFormula())) {
                                        resolvedFormula = DataServiceUtils.parseParentFilterFormula(
                                                choiceInput.getParentFilterFormula(), choiceInput, null,
                                                resolvedInputValues, pageInputData, persistenceService);
                                    }

                                    List<String> selectionArgs = new ArrayList<>();

                                    // Two query shapes depend on whether the item database schema
                                    // is supported. With it, the item is matched on its key column
                                    // 'col_<key field>'. Without it, a sub-query on the generic
                                    // items table matches value, field name and table key and is
                                    // then limited to the wanted field; e.g. arguments
                                    // ['10','PLANT','7','NAME'].
                                    String selection;
                                    if (persistenceService.getDataServiceConfig(dataServiceDisplayFragment.getBackendId(),
                                            selectedUsername).isItemDatabaseSchemaSupported()) {
                                        // A parent formula adds its selection and arguments inside
                                        // the sub-query, after the key value.
                                        if (resolvedFormula != null) {
                                            selection = "itemId IN (SELECT itemId FROM sqlTableName WHERE col_"
                                                    + joinCol1 + " = ? AND " + resolvedFormula.getSelection() + ")";
                                            selectionArgs.add(itemValue);
                                            selectionArgs.addAll(resolvedFormula.getSelectionArgs());
                                        } else {
                                            selection = "itemId IN (SELECT itemId FROM sqlTableName WHERE col_"
                                                    + joinCol1 + " = ?)";
                                            selectionArgs.add(itemValue);
                                        }

                                    } else {
                                        if (resolvedFormula != null) {
                                            // Dependent
                                            selection = "itemId IN (SELECT itemId FROM items WHERE value = ? AND fieldName = ? AND itemTableKey = ? AND "
                                                    + resolvedFormula.getSelection()
                                                    + ") AND fieldName = ?";

                                            selectionArgs.add(itemValue);
                                            selectionArgs.add(joinCol1);
                                            selectionArgs.add(String.valueOf(itemTableKey));
                                            selectionArgs.addAll(resolvedFormula.getSelectionArgs());
                                            selectionArgs.add(itemTableFieldName);
                                        } else {
                                            // Normal
                                            selection = "itemId IN (SELECT itemId FROM items WHERE value = ? AND fieldName = ? AND itemTableKey = ?) AND fieldName = ?";

                                            selectionArgs.add(itemValue);
                                            selectionArgs.add(joinCol1);
                                            selectionArgs.add(String.valueOf(itemTableKey));
                                            selectionArgs.add(itemTableFieldName);
                                        }
                                    }

                                    filteredItems = persistenceService.getFilteredItems(
                                            dataServiceDisplayFragment.getBackendId(),
                                            selectedUsername,
                                            itemDataSource.getItemTable(),
                                            selection,
                                            selectionArgs.toArray(new String[selectionArgs.size()]),
                                            -1
                                    );


                                    // Only the first matching row is used.
                                    if (!filteredItems.isEmpty()) {
                                        ItemField field = filteredItems.get(0).getFieldByName().get(itemTableFieldName);
                                        if (field != null) {
                                            dataLine.addItemField(dataSourceKey, field);
                                            dataLine.addValue(dataSourceKey, field.getValue());
                                            if ("image".equalsIgnoreCase(field.getType())) {
                                                dataLine.addInputType(dataSourceKey, 6);
                                            }
                                        } else {
                                            Logger.w(LOG_TAG, "item value not found for tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                                        }
                                    } else {
                                        Logger.w(LOG_TAG, "itemserviceitem not found for tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                                    }
                                }
                            } else {
                                Logger.w(LOG_TAG, "no Input found for itemDataSource in tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                            }
                        } else {
                            Logger.w(LOG_TAG, "no tableInputValue for tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                        }
                    }

                    lines.add(dataLine);
                }

                // The sum line goes after all data lines, and only when the table shows sums.
                if (tableInput.isShowSum()) {
                    lines.add(sumLine);
                }
            } catch (XmlPullParserException | IOException e) {
                Logger.w(LOG_TAG, "failed to parse tableData: " + e + e.getMessage());
            }
        }

        return lines;
    }

	/**
	 * implement TableInputResolver interface
	 */

	@Override
	public SapStyle getStyle(String key) {
		return persistenceService.getStyle(key);
	}

	@Override
	public int getColor(String key) {
		// Returns the integer value of the named colour from persistenceService.
		return persistenceService.getColor(key).getValue();
	}

	@Override
	public float getFontSize(SapStyle style) {
		return persistenceService.getFontSize(style);
	}

	@Override
	public void initializeOnTableControlEdit(Input input, View view) {
		// Uses the same reset as the require-empty discard and resetInputs.
		DataServiceUtils.resetInput(input, view, pageInputData);
	}

	@Override
	public void setInputValue(View view, String value, Input input) {
		DataServiceUtils.setInputvalue(view, value, input, pageInputData);
	}

	@Override
	public void setExtendedChoiceEnabled(ChoiceInput input, boolean enabled) {
		// Enables or disables the key field and both buttons of an extended choice. The key field
		// stays focusable in touch mode either way.
		View v = pageInputData.inputname2ExtendedChoiceView(input.getInputNameKey());
		if (v != null) {
			TextInputEditText tieDirectKey = v.findViewById(R.id.choice_extended_direct_key);
			if (tieDirectKey != null) {
				tieDirectKey.setEnabled(enabled);
				tieDirectKey.setFocusableInTouchMode(true);
			}
			FrameLayout flSearch = v.findViewById(R.id.choice_extended_search);
			if (flSearch != null) {
				flSearch.setEnabled(enabled);
			}
			FrameLayout flBarcode = v.findViewById(R.id.choice_extended_barcode);
			if (flBarcode != null) {
				flBarcode.setEnabled(enabled);
			}
		} else {
			Logger.w(LOG_TAG, "setExtendedChoiceEnabled failed, extended Choice view not found");
		}
	}

	@Override
	public void onImageNeeded(String url, GetImageHandler callback) {

		dataServiceDisplayFragment.getController().onImageNeeded(url, callback);
	}

	@Override
	public String getRawInputValue(String inputName) {

		// Accepts an input reference, converts it with getInputKey, and returns "" when no view is
		// registered.
		String inputNameKey = DataServiceUtils.getInputKey(inputName);
		View inputView = pageInputData.inputname2inputView(inputNameKey);
		if (inputView != null) {
			return DataServiceUtils.getInputValue(inputView, pageInputData);
		} else {
			Logger.e(LOG_TAG, "could not find value for input " + inputName);
		}
		return "";
	}

	@Override
	public String formatInputValue(String inputName, String inputValue) {
		return DataServiceUtils.formatInputValue(inputName, inputValue, pageInputData, getContext());
	}

	@Override
	public Input getInput(String inputName) {
		String inputNameKey = DataServiceUtils.getInputKey(inputName);
		return pageInputData.inputname2input(inputNameKey);
	}

	@Override
	public View getView(String inputName) {
		String inputNameKey = DataServiceUtils.getInputKey(inputName);
		return pageInputData.inputname2inputView(inputNameKey);
	}

	@Override
	public View getExtendedChoiceView(String inputName) {
		String inputNameKey = DataServiceUtils.getInputKey(inputName);
		// Returns the registered direct-key text field, not the whole extended layout.
		return pageInputData.inputname2ExtendedChoiceText(inputNameKey);
	}

	@Override
	public ItemServiceItem getItemServiceItem(String itemTable, String key) {

		// Items are read for the current backend and its user.
		String dbId = dataServiceDisplayFragment.getBackendId();
		String user = persistenceService.getUsernameForBackendId(dbId);
		return persistenceService.getItem(dbId, user, itemTable, key);
	}

	@Override
	public ButtonInput getTableButtonInput(TableInputView tableInputView) {
		// Returns the button mapped to the table's plain name, as registered during construction.
		return pageInputData.getTableInputButton(tableInputView.getTableInput().getName());
	}

	/**
	 * reset values of given inputs
	 */
	@Override
	public void resetInputs(List<String> inputNames) {

		// Unknown names are ignored.
		List<Input> inputs = new ArrayList<>();
		for (String name : inputNames) {
			String inputNameKey = DataServiceUtils.getInputKey(name);
			Input input = pageInputData.inputname2input(inputNameKey);
			if (input != null) {
				inputs.add(input);
			}
		}

		Collections.sort(inputs, new Comparator<Input>() {
			@Override
			public int compare(Input input, Input t1) {
				return DataServiceUtils.compareInputs(input, t1);
			}
		});

		// Inputs are reset in sort order, skipping those kept for background uploads.
		for (Input input : inputs) {
			if (!DataServiceUtils.isUploadBackgroundPersistentInput(input, pageInputData)) {
				DataServiceUtils.resetInput(input, pageInputData.inputname2inputView(input.getInputNameKey()), pageInputData);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured width is published to the application on every measure pass, so the last
		// box measured sets the value.
		int boxWidth = MeasureSpec.getSize(widthMeasureSpec);
		SAPApplication.getInstance().setBoxWidth(boxWidth);
	}

	/**
	 * Numeric filter that allows digits, a leading '-' only when the inherited minus flag allows
	 * it, and at most one decimal mark, ',' or '.', in the whole field.
	 */
	private class SingleCommaOrPointInputFilter extends NumericInputFilter {
		SingleCommaOrPointInputFilter(boolean isNumberPositive) {
			super(isNumberPositive, 1, 1);
		}

		@Override
		public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned destination, int destinationStart,
		        int destinationEnd) {

			// Scans the inserted text up to the first rejected character.
			int i = sourceStart;
			boolean commaOrPointInput = false;

			for (i = sourceStart; i < sourceEnd; i++) {
				char c = source.charAt(i);
				if (c == '-') // Accept minus
				{
					// A minus is allowed only when `minus` is set and it would land as the very
					// first character of the field, ahead of no other minus.
					if (!minus || (i - sourceStart + destinationStart) > 0
							|| (destinationEnd == 0 && destination.length() > 0 && destination.charAt(0) == '-')) {
						break;
					}
				} else if (c == '.' || c == ',') {
					// A mark is rejected if the field already contains ',' or '.', or if this
					// insertion already had one; e.g. typing ',' into '3.1' is refused.
					if (destination.toString().indexOf('.') > -1 || destination.toString().indexOf(',') > -1 || commaOrPointInput) {
						break;
					}
					commaOrPointInput = true;
				} else if (!ok(numbers, c)) {
					break;
				}
			}

			// All characters accepted: null keeps the edit unchanged.
			if (i == sourceEnd) {
				return null;
			}

			int sourceLength = sourceEnd - sourceStart;

			// A single rejected character is dropped by returning an empty string.
			if (sourceLength == 1) {
				return "";
			}

			SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder(source, sourceStart, sourceEnd);
			// only count down to the first rejected char, the ones before it were accepted
			i -= sourceStart;
			for (int j = sourceLength - 1; j >= i; j--) {
				if (!ok(numbers, source.charAt(j + sourceStart))) {
					spanStringBuilder.delete(j, j + 1);
				}
			}
			return spanStringBuilder;
		}
	}

	/**
	 * Gets an operand to do the calculation with
	 */
	private double getOperand(CalculatedDataSourceOperand operand, HashMap<String, DataSource> dataSourceMap) {
		// return the calculated sub formula of the operand
		if (operand.getFormula() != null) {
			// Nested formulas recurse through resolveDataSourceFormula, so an operand can be a
			// whole sub-expression.
			return resolveDataSourceFormula(operand.getFormula(), dataSourceMap);
		}

		// return the value of the dataSource which is referred to by the key
		// found in the operand
		if (operand.getDataSourceKey() != null) {
			DataSource dataSource = dataSourceMap.get(operand.getDataSourceKey());
			if (dataSource instanceof InputDataSource) {

				InputDataSource inputDataSource = (InputDataSource) dataSource;
				String inputValue = getRawInputValue(inputDataSource.getInputName());
				Input input = pageInputData.inputname2input(DataServiceUtils.getInputKey(inputDataSource.getInputName()));

				// An empty input value counts as 0.
				if (TextUtils.isEmpty(inputValue)) {
					return 0;
				}
				// time inputs are parsed as a time of day instead of a double
				else if (input != null && input instanceof DateInput && "W".equals(((DateInput) input).getDateFormat())) {
					// Times are parsed as HH:mm in GMT, giving milliseconds since midnight; e.g.
					// '01:30' gives 5,400,000. A parse failure falls through to the warning below
					// and yields 0.0.
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					try {
						Date date = dateFormat.parse(inputValue);
						return date.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					try {
						// format, e.g. 3,14 to 3.14, before parsing it to double
						inputValue = inputValue.replace(',', '.');
						return Double.parseDouble(inputValue);
					} catch (NumberFormatException | NullPointerException e) {
						Logger.w(LOG_TAG, "getOperand: failed to parse input value " + inputValue);
					}
				}

			} else if (dataSource instanceof ItemDataSource) {

				// The operand reads a numeric field of the item behind the option currently
				// selected in the named input. The option's attached item is used; otherwise the
				// item is fetched by key from the item table.
				ItemDataSource itemDataSource = (ItemDataSource) dataSource;
				String inputName = itemDataSource.getInputName();
				inputName = DataServiceUtils.getInputKey(inputName);

				View view = pageInputData.inputname2inputView(inputName);
				if (view instanceof ChoiceView) {
					ChoiceOption choiceOption = ((ChoiceView) view).getSelectedChoice();
					if (choiceOption != null) {
						String choiceKey = choiceOption.getKey();
						if (choiceKey == null) {
							choiceKey = "";
						}

						ItemServiceItem item = choiceOption.getItemServiceItem();
						if (item == null) {
							item = getItemServiceItem(itemDataSource.getItemTable(), choiceKey);
						}

						ItemField itemField = item.getFieldByName().get(itemDataSource.getItemTableFieldName());
						if (itemField != null) {
							String itemFieldValue = itemField.getValue();

							try {
								return Double.parseDouble(itemFieldValue);
							} catch (NumberFormatException | NullPointerException e) {
								Logger.w(LOG_TAG, "getOperand: failed to parse ItemServiceItem value " + itemFieldValue);
							}
						} else {
							Logger.w(LOG_TAG, "getOperand: failed to find ItemServiceItem for value " + choiceKey);
						}
					}
				} else {
					Logger.w(LOG_TAG, "getOperand: failed to find input");
				}
			}
			// Any data source operand that cannot be resolved yields 0.0 after a warning.
			Logger.w(LOG_TAG, "getOperand failed to find operand");
			return 0.0;
		}
		// return the given fixed double value of the operand
		return operand.getFixValue();
	}

	/**
	 * Calculates a formula and returns a result with double format
	 */
	@Override
	public double resolveDataSourceFormula(CalculatedDataSourceFormula formula, HashMap<String, DataSource> dataSourceMap) {

		// Both operands are evaluated before the operator is checked. Division by zero and unknown
		// operators return 0.0; e.g. 7 / 2 gives 3.5, 7 / 0 gives 0.0.
		double operand1 = getOperand(formula.getOperand1(), dataSourceMap);
		double operand2 = getOperand(formula.getOperand2(), dataSourceMap);
		String operator = formula.getOperator();

		switch (operator) {
			case "+":
				return operand1 + operand2;

			case "-":
				return operand1 - operand2;

			case "*":
				return operand1 * operand2;

			case "/":
				if (operand2 != 0) {
					return operand1 / operand2;
				} else {
					Logger.w(LOG_TAG, "resolveDataSourceFormula: operand2 is null for division, returning 0");
				}
				break;

			default:
				Logger.w(LOG_TAG, "resolveDataSourceFormula: operator not set, returning 0");
		}

		return 0.0;
	}

	/**
	 * Calculates only the specific TIME input type
	 */
	private void setCalculatedTime(String inputName, String startInputName, String endInputName) {
		// Fills a text input with end minus start of two date inputs, formatted per the input's
		// calculate-time format. A missing date clears the text, and missing views or wrong view
		// types are only logged.
		try {
			DateInputView startDateInputView = (DateInputView) pageInputData.inputname2inputView(startInputName);
			DateInputView endDateInputView = (DateInputView) pageInputData.inputname2inputView(endInputName);
			TextInputLayout textInputLayout = (TextInputLayout) pageInputData.inputname2inputView(inputName);
			TextInput textInput = (TextInput) pageInputData.inputname2input(inputName);

			if (startDateInputView != null && endDateInputView != null) {
				Date startDate = startDateInputView.getSelectedDate();
				Date endDate = endDateInputView.getSelectedDate();

				if (startDate != null && endDate != null) {
					// A negative difference means the end lies before the start.
					long diff = endDate.getTime() - startDate.getTime();
					switch (textInput.getCalculateTimeFormat()) {
						// days, hours and minutes
						case TextInput.DAY_HOUR_MINUTE: {
							// Splits the difference into days, hours and minutes; e.g. 26 h 5 min
							// shows '1', the singular day text and ', 02:05', and 3 days 4 h shows
							// '3', the plural text and ', 04:00'. Zero days print no day part.
							long diffInDays = TimeUnit.MILLISECONDS.toDays(diff);
							if (diffInDays != 0) {
								diff -= (diffInDays * 86400000L);
							}
							long diffInHours = TimeUnit.MILLISECONDS.toHours(diff);
							if (diffInHours != 0) {
								diff -= (diffInHours * 3600000L);
							}
							long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
							String sDays, sMinutes;
							StringBuilder stringBuilder = new StringBuilder();

							if (diffInDays <= 1 && diffInDays >= -1) {
								if (diffInDays == 1 || diffInDays == -1) {
									stringBuilder.append(diffInDays).append(' ').append(getResources().getString(R.string.day)).append(", ");
								}
							} else {
								stringBuilder.append(diffInDays).append(' ').append(getResources().getString(R.string.days)).append(", ");
							}

							if (diffInHours >= 0) {
								sDays = String.format("%02d", diffInHours);
							} else {
								sDays = String.format("%02d", -diffInHours);
							}

							stringBuilder.append(sDays).append(':');
							if (diffInMinutes >= 0) {
								sMinutes = String.format("%02d", diffInMinutes);
							} else {
								sMinutes = String.format("%02d", -diffInMinutes);
							}
							stringBuilder.append(sMinutes);

							DataServiceUtils.setInputvalue(textInputLayout, stringBuilder.toString(), textInput, pageInputData);
							break;
						}
						// hours and minutes
						case TextInput.HOUR_MINUTE: {
							// Hours may exceed 24, because the pattern has no day field; e.g. 26 h
							// 5 min gives '26:05'. Negative differences are formatted from their
							// absolute value with a leading '-'.
							if (diff < 0) {
								DataServiceUtils.setInputvalue(textInputLayout, "-" + DurationFormatUtils.formatDuration(diff * -1, "HH:mm"),
								        textInput, pageInputData);
							} else {
								DataServiceUtils.setInputvalue(textInputLayout, DurationFormatUtils.formatDuration(diff, "HH:mm"), textInput,
								        pageInputData);
							}

							break;
						}
						// hours with the minutes as a fraction
						case TextInput.DECIMAL: {
							// Minutes become fractional hours, formatted in the default locale
							// with at most 2 fraction digits; e.g. 90 minutes gives 1.5, and 100
							// minutes gives 1.67 (1 + 40/60).
							long diffInMin = TimeUnit.MILLISECONDS.toMinutes(diff);
							int hours = (int) (diffInMin / 60);
							int min = (int) (diffInMin % 60);
							double minutesFraction = min / 60d;
							double result = hours + minutesFraction;

							NumberFormat format = NumberFormat.getNumberInstance();
							// limitation of 2 digits after point
							format.setMaximumFractionDigits(2);
							DataServiceUtils.setInputvalue(textInputLayout, format.format(result), textInput, pageInputData);
							break;
						}
						default:
							break;
					}
				} else {
					DataServiceUtils.setInputvalue(textInputLayout, "", textInput, pageInputData);
				}

			} else if (startDateInputView == null) {
				Logger.w(LOG_TAG, "setCalculatedTime failed for TextInput " + inputName + " as the start dateinput view " + startInputName
				        + " was not found");
			} else {
				Logger.w(LOG_TAG, "setCalculatedTime failed for TextInput " + inputName + " as the end dateinput view " + endInputName
				        + " was not found");
			}

		} catch (ClassCastException | NullPointerException e) {
			// Both a non-date view and a missing text input land here, and only an error is
			// logged.
			Logger.e(LOG_TAG, "setCalculatedTime failed for TextInput " + inputName, e);
		}
	}

	public String getBoxName() {
		return boxName;
	}

	public String getBoxTitle() {
		return boxTitle;
	}

	public boolean isForceDisableAllInputs() {
		return isForceDisableAllInputs;
	}

}
