/*
 * Draws one data service line as a custom text view, painting its left and right text or table
 * columns, optional left and right images, a link arrow, an offline state symbol, an action icon
 * and a border shape that depends on the neighbouring line views in the same layout. The
 * constructor resolves colours and font size from a style, parses the column format into
 * LineColumn records and applies the link page state. Each measure pass with a new width wraps the
 * text into rows and computes the height, and asks the listener for images that are not loaded
 * yet. imageReceived decodes and scales each image, then runs the text distribution, layout and
 * redraw again. onDraw places elements from the right edge inwards so the text gets the space that
 * is left, and a tap on the action icon or the context menu lists the line's actions and reports
 * the chosen one to the listener.
 */
package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.OfflineStateIcons;
import com.dalverix.android.sap.materials.dataservices.DataServiceAction;
import com.dalverix.android.sap.materials.dataservices.DataServiceImage;
import com.dalverix.android.sap.materials.dataservices.DataServiceLine;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.ui.fragments.OnFragmentInteractionListener;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class DataServiceLineView extends AppCompatTextView {

    private static final String LOG_TAG = DataServiceLineView.class.getSimpleName();

    /**
     * Tag for most log calls in this class; LOG_TAG is used only when an action is picked from the
     * action dialog.
     */
    private static final String TAG = "DSLineView";

    /**
     * Symbol names compared with linkPageStateSymbol after lower-casing in onDraw; nine of them
     * select a 24dp drawable, empty draws nothing, and any other symbol text is drawn as text.
     */
    private static final String VALUE_ARROW_CIRCLE = "arrowcircle";
    private static final String VALUE_ARROW_DOWN = "arrowdown";
    private static final String VALUE_ARROW_UP = "arrowup";
    private static final String VALUE_CHECKMARK = "checkmark";
    private static final String VALUE_DISKETTE = "diskette";
    private static final String VALUE_EMPTY = "empty";
    private static final String VALUE_EXCLAMATION_MARK = "exclamationmark";
    private static final String VALUE_GEAR = "gear";
    private static final String VALUE_PENCIL = "pencil";
    private static final String VALUE_STAR = "star";

    private static final String SYMBOL_ARROW_DOWN = "\u21D3";
    private static final String SYMBOL_ARROW_UP = "\u21D1";
    private static final String SYMBOL_CHECKMARK = "\u2714";
    private static final String SYMBOL_EXCLAMATION_MARK = "!";
    private static final String SYMBOL_PENCIL = "\u270E";
    private static final String SYMBOL_STAR = "\u272D";

    /**
     * Arrow drawn at the right edge of linked lines; its measured width plus linkIndicatorPadding
     * is held back from the text area in onDraw and distributeTextToSides, and for table lines
     * when tableLineWithLink is set.
     */
    private static final String SYMBOL_LINK_INDICATOR = "\u27A4";

    /**
     * Static, so it is decoded once by the first constructor call and shared by every instance;
     * onDraw centres it using its real height, while the touch area uses actionImageSize.
     */
    private static Bitmap actionImage;

    /**
     * Paint ascent, which is negative, so subtracting it from a row's top offset gives that row's
     * text baseline.
     */
    private int ascent;

    private String backendId;
    private String transactionId;

    /**
     * When no border is drawn, the full background is filled only if this is true; setStyle forces
     * it to true whenever the chosen style names its own background colour.
     */
    private boolean drawBackgroundWithoutBorders;

    /**
     * Mean of lineHeight and descent minus ascent, used to centre one-line symbols vertically:
     * with fieldHeight 60, average 20 and ascent -15 the baseline is 20 + 15 = 35.
     */
    private int textHeightAverage;

    /**
     * Parallel row lists filled by distributeTextToSides, where each index is one drawn row; every
     * add goes to both lists, so they always have the same length, and they stay null until the
     * first measure with a new width.
     */
    private List<String> leftTextParts;
    private List<String> rightTextParts;

    /**
     * Image URLs looked up from dsImageData during measure; imageReceived compares the incoming
     * URL with both, so a URL shared by both sides sets both images.
     */
    private String leftURL;
    private String rightURL;
    /**
     * Size spec of each image: "MaxBoxWidth" scales it to the view width minus 20, and a value
     * ending in "lines", such as "2lines", scales it to that many text rows.
     */
    private String leftSize;
    private String rightSize;
    private Bitmap leftImage;
    private Bitmap rightImage;
    /**
     * Originals kept only in MaxBoxWidth mode so onMeasure can rescale from the full-size bitmap
     * whenever the width changes.
     */
    private Bitmap unscaledRightImage;
    private Bitmap unscaledLeftImage;

    /**
     * Measured height in pixels, computed by calculateHeight and reported in onMeasure.
     */
    private int fieldHeight;
    /**
     * Height of one text row, the text size rounded up to whole pixels.
     */
    private int lineHeight;
    /**
     * Top offset of the first text row, including border and default padding and extra gaps for
     * large images and links.
     */
    private int verticalPadding;
    /**
     * Last measured width; it starts at 0, so the first measure with a non-zero width always
     * triggers distributeTextToSides.
     */
    private int width;

    /**
     * Only stored and returned by this class.
     */
    private ViewGroup containingList;

    /**
     * Gap held back between the left and right text when both share a row.
     */
    private int spaceWidth;
    private int borderVPaddingDefault;
    private int borderHPaddingDefault;
    private int borderOffset;
    private int linkIndicatorPadding;
    /**
     * Left inset for text and the left image, which includes the per-level indent;
     * horizontalPaddingRight has no indent.
     */
    private int horizontalPaddingLeft;
    private int horizontalPaddingRight;
    private int imagePadding;

    /**
     * Model of the line; it supplies the texts, style id, column format, link flag, actions and
     * border mode.
     */
    private DataServiceLine dataServiceLine;

    /**
     * In column mode these flags, not this line's own link or actions, decide whether space for
     * the arrow and the action icon is removed from the column text width.
     */
    private final boolean tableLineWithLink;

    private final boolean tableLineWithAction;

    /**
     * Optional custom symbols per link page state; updateLinkPageState uses them instead of the
     * built-in symbol names when they are set.
     */
    private OfflineStateIcons offlineStateIcons;

    /**
     * Current offline state of the linked page; setStyle picks a state-specific style from it.
     */
    private int linkPageState;
    /**
     * Either one of the VALUE_ names, drawn as a drawable, or any other text drawn with
     * linkPageStateTypeface; null or empty draws nothing.
     */
    private String linkPageStateSymbol;
    private Typeface linkPageStateTypeface;

    /**
     * Colours resolved by setStyle; focusColor fills the background of a pressed linked line.
     */
    private int focusColor;
    private int backgroundColor;
    private int textColor;
    private int borderColor;

    /**
     * Pressed state cached by drawableStateChanged, and only for linked lines; when true, onDraw
     * uses focusColor, white text and untinted state icons.
     */
    private boolean isPressed;

    /**
     * Font style from the persistence service; "italic" selects the italic default typeface, and
     * other values go to ThemeUtils.getTypeFace.
     */
    private String fontStyle;

    /**
     * Alpha value, 0 to 255, applied only to the background fill; borders and text are drawn after
     * the colour is set again.
     */
    private int alpha;

    /**
     * Parent layout whose child line views decide the border shape; a null layout turns borders
     * off.
     */
    private LinearLayout lineLayout;

    /**
     * Maps the line's image names to image descriptions that supply the URL and size spec.
     */
    private Hashtable<String, DataServiceImage> dsImageData;

    /**
     * When set, this is the symbol used for the transaction-saved state ahead of any offline icon.
     */
    private String offlineStateCharacter;

    /**
     * When not empty, this style name is used for the transaction-saved state instead of
     * "offlinelinksav".
     */
    private String offlineStateStyleName;

    /**
     * Action icon position and hit square, written in onDraw and read by onTouchEvent; before the
     * first draw, or with no actions, the size is 0, so no touch can hit it.
     */
    private int actionImageX;
    private int actionImageY;
    private int actionImageSize;

    /**
     * Non-null only when the line has a column format; each entry is one table cell.
     */
    private List<LineColumn> lineColumns;

    private OnFragmentInteractionListener onFragmentInteractionListener;
    /**
     * Same listener object as onFragmentInteractionListener, held in a final field; the action
     * dialog reports the chosen action through it.
     */
    private final OnFragmentInteractionListener controller;
    private final SapStyle defaultStyle;
    /**
     * MULTIPLY filter that tints the white state drawables to the current text colour.
     */
    private ColorFilter textColorFilter;

    /**
     * Builds a line with no parent layout, so its border type is always off.
     */
    public DataServiceLineView(Context context, OnFragmentInteractionListener onFragmentInteractionListener, Hashtable<String, DataServiceImage> dsImageData, DataServiceLine dataServiceLine, int linkPageState, SapStyle defaultStyle, boolean drawBackgroundWithoutBorders, int alpha, String backendId, String transactionId, boolean tableLineWithLink, boolean tableLineWithAction) {
        this(context, onFragmentInteractionListener, null, dsImageData, dataServiceLine, linkPageState, defaultStyle, drawBackgroundWithoutBorders, alpha, backendId, transactionId, tableLineWithLink, tableLineWithAction);
    }

    /**
     * Builds a line inside a layout without offline state overrides; all three overrides are
     * passed as null.
     */
    public DataServiceLineView(Context context, OnFragmentInteractionListener onFragmentInteractionListener, LinearLayout lineLayout, Hashtable<String, DataServiceImage> dsImageData, DataServiceLine dataServiceLine, int linkPageState, SapStyle defaultStyle, boolean drawBackgroundWithoutBorders, int alpha, String backendId, String transactionId, boolean tableLineWithLink, boolean tableLineWithAction) {
        this(context, onFragmentInteractionListener, lineLayout, dsImageData, dataServiceLine, linkPageState, defaultStyle, drawBackgroundWithoutBorders, alpha, backendId, transactionId, tableLineWithLink, tableLineWithAction, null/* OfflineStateStyleName */, null/* OfflineStateCharacter */, null /*
         * OfflineStateIcons
         */);
    }

    /**
     * The fields read by setStyle and updateLinkPageState are assigned before either runs; the
     * listener must be non-null, because it is used at the end to register the context menu.
     */
    public DataServiceLineView(Context context, OnFragmentInteractionListener onFragmentInteractionListener, LinearLayout lineLayout, Hashtable<String, DataServiceImage> dsImageData, DataServiceLine dataServiceLine, int linkPageState, SapStyle defaultStyle, boolean drawBackgroundWithoutBorders, int alpha, String backendId, String transactionId, boolean tableLineWithLink, boolean tableLineWithAction, String offlineStateStyleName, String offlineStateCharacter, OfflineStateIcons offlineStateIcons) {
        super(context);
        // The view takes its drawable state from its parent, so a press on the parent reaches
        // drawableStateChanged here.
        setDuplicateParentStateEnabled(true);
        this.onFragmentInteractionListener = onFragmentInteractionListener;
        this.lineLayout = lineLayout;
        this.dataServiceLine = dataServiceLine;
        this.dsImageData = dsImageData;
        this.alpha = alpha;
        this.backendId = backendId;
        this.transactionId = transactionId;
        this.tableLineWithAction = tableLineWithAction;
        this.tableLineWithLink = tableLineWithLink;
        controller = onFragmentInteractionListener;
        this.defaultStyle = defaultStyle;
        this.offlineStateIcons = offlineStateIcons;
        this.offlineStateStyleName = offlineStateStyleName;
        this.offlineStateCharacter = offlineStateCharacter;
        this.linkPageState = linkPageState;
        if (actionImage == null) {
            actionImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_black_36dp);
        }
        this.drawBackgroundWithoutBorders = drawBackgroundWithoutBorders;

        // Pixel sizes read once from dimension resources; they stay fixed for the life of the
        // view.
        spaceWidth = getResources().getDimensionPixelSize(R.dimen.line_space_width);
        borderVPaddingDefault = getResources().getDimensionPixelSize(R.dimen.line_border_vpadding_default);
        borderHPaddingDefault = getResources().getDimensionPixelSize(R.dimen.line_border_hpadding_default);
        borderOffset = getResources().getDimensionPixelSize(R.dimen.line_border_offset);
        linkIndicatorPadding = getResources().getDimensionPixelSize(R.dimen.line_link_indicator_padding);
        imagePadding = getResources().getDimensionPixelSize(R.dimen.line_image_padding);

        // Right padding is border padding plus default padding; for example, with 4 and 8 pixels
        // and an indent of 16 pixels, indent count 2 gives a right padding of 12 and a left
        // padding of 12 + 32 = 44.
        horizontalPaddingRight = borderHPaddingDefault + getResources().getDimensionPixelSize(R.dimen.line_hpadding_default);
        if (dataServiceLine.getIndentCount() > 0) {
            horizontalPaddingLeft = horizontalPaddingRight + dataServiceLine.getIndentCount() * getResources().getDimensionPixelSize(R.dimen.line_indent);
        } else {
            horizontalPaddingLeft = horizontalPaddingRight;
        }
        setStyle();
        // An empty branch: with no column format, lineColumns stays null and distributeTextToSides
        // splits the text instead.
        if ((dataServiceLine.getLineColumnFormat() == null) || (dataServiceLine.getLineColumnFormat().length() == 0)) {

        } else {
            // parse columns
            lineColumns = new ArrayList<>();
            int position = 0;
            try {
                // Each token is one alignment letter followed by a width in percent; for example
                // "L30 R70" with a space separator gives a left column of 30 percent and a right
                // column of 70 percent. Tokens of one character or less are skipped.
                StringTokenizer st = new StringTokenizer(dataServiceLine.getLineColumnFormat(), dataServiceLine.getLineColumnSeparator());
                while (st.hasMoreTokens()) {
                    String column = st.nextToken().trim();
                    if (column.length() > 1) {
                        String alignment = column.substring(0, 1);
                        String width = column.substring(1);
                        LineColumn lineColumn = new LineColumn();
                        lineColumn.alignment = alignment;
                        lineColumn.width = Integer.parseInt(width);
                        lineColumns.add(lineColumn);
                    }

                }
            } catch (NumberFormatException | NullPointerException e) {
                // Parsing stops at the first bad width, and the columns parsed before it are kept.
                Logger.w(TAG, "failed to parse column width for line column format " + dataServiceLine.getLineColumnFormat());
            }
            // parse text
            StringTokenizer st = new StringTokenizer(dataServiceLine.getDisplayData().getLeftText(), dataServiceLine.getLineColumnSeparator());
            while (st.hasMoreTokens()) {
                String text = st.nextToken().trim();
                // Texts beyond the number of parsed columns are logged and dropped; columns
                // without text keep a null text and are skipped when drawn.
                if (lineColumns.size() > position) {
                    lineColumns.get(position).text = text;
                } else {
                    Logger.w(TAG, "Failed to assign text " + text + " to column " + position);
                }
                position++;
            }
        }
        // Picks the state symbol, runs setStyle a second time and schedules a redraw.
        updateLinkPageState(linkPageState);

        // Registers this view for a context menu through the listener; the menu items come from
        // onCreateContextMenu.
        this.onFragmentInteractionListener.registerForContextMenu(this);

    }

    /**
     * Resolves colours, font style and text size in pixels, choosing the style in this order: a
     * style tied to the offline state, then the line's own style id lower-cased and trimmed, then
     * defaultStyle for everything.
     */
    private void setStyle() {
        // Hintergrundfarbe, Textfarbe und Font ermitteln und setzen
        SapStyle dataServiceStyle = null;

        // Only the new, changed, upload-pending and transaction-saved states have their own style;
        // if the lookup returns null, the line's own style is tried next.
        switch (linkPageState) {
            case DataServicePage.STATE_NEW:
                dataServiceStyle = SAPApplication.getInstance().getPersistenceService().getStyle("offlinelinknew");
                break;
            case DataServicePage.STATE_CHANGED:
                dataServiceStyle = SAPApplication.getInstance().getPersistenceService().getStyle("offlinelinkedit");
                break;
            case DataServicePage.STATE_UPLOAD_PENDING:
                dataServiceStyle = SAPApplication.getInstance().getPersistenceService().getStyle("offlinelinkqueu");
                break;
            case DataServicePage.STATE_TRANSACTION_SAVED:
                if (!TextUtils.isEmpty(offlineStateStyleName)) {
                    dataServiceStyle = SAPApplication.getInstance().getPersistenceService().getStyle(offlineStateStyleName);
                } else {
                    dataServiceStyle = SAPApplication.getInstance().getPersistenceService().getStyle("offlinelinksav");
                }
                break;
            default:
                break;
        }

        if (dataServiceStyle == null) {
            String styleId = dataServiceLine.getStyle();
            if (!TextUtils.isEmpty(styleId)) {
                dataServiceStyle = SAPApplication.getInstance().getPersistenceService().getStyle(styleId.toLowerCase(Locale.US).trim());
            }
        }

        // Each colour the found style leaves null falls back to the same colour of defaultStyle,
        // one by one.
        if (dataServiceStyle != null) {

            String colorName = dataServiceStyle.getBackgroundColor();
            if (colorName != null) {
                backgroundColor = SAPApplication.getInstance().getPersistenceService().getColor(colorName).getValue();
                // This field is never set back to false here, so a later state change to a style
                // without a background still fills the background.
                drawBackgroundWithoutBorders = true;
            } else {
                backgroundColor = SAPApplication.getInstance().getPersistenceService().getColor(defaultStyle.getBackgroundColor()).getValue();
            }

            colorName = dataServiceStyle.getTextColor();
            if (colorName != null) {
                textColor = SAPApplication.getInstance().getPersistenceService().getColor(colorName).getValue();
            } else {
                textColor = SAPApplication.getInstance().getPersistenceService().getColor(defaultStyle.getTextColor()).getValue();
            }
            // Built again with every style change, so the tint of the state icons follows the
            // current text colour.
            textColorFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

            colorName = dataServiceStyle.getBorderColor();
            if (colorName != null) {
                borderColor = SAPApplication.getInstance().getPersistenceService().getColor(colorName).getValue();
            } else {
                borderColor = SAPApplication.getInstance().getPersistenceService().getColor(defaultStyle.getBorderColor()).getValue();
            }

            colorName = dataServiceStyle.getFocusColor();
            if (colorName != null) {
                focusColor = SAPApplication.getInstance().getPersistenceService().getColor(colorName).getValue();
            } else {
                focusColor = SAPApplication.getInstance().getPersistenceService().getColor(defaultStyle.getFocusColor()).getValue();
            }

            // The font style falls back to defaultStyle when the found style has none.
            fontStyle = SAPApplication.getInstance().getPersistenceService().getFontStyle(dataServiceStyle);

            if (fontStyle == null) {
                fontStyle = SAPApplication.getInstance().getPersistenceService().getFontStyle(defaultStyle);
            }

            // The size is given in sp and turned into pixels; for example, 14sp with a font scale
            // of 2.0 gives 28 pixels.
            float textSize = SAPApplication.getInstance().getPersistenceService().getFontSize(dataServiceStyle);
            float pixelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getContext().getResources().getDisplayMetrics());

            getPaint().setTextSize(pixelTextSize);

        } else {

            // Alles ohne Style -> Default-Style

            backgroundColor = SAPApplication.getInstance().getPersistenceService().getColor(defaultStyle.getBackgroundColor()).getValue();
            // No style was found, so every value comes from defaultStyle and
            // drawBackgroundWithoutBorders keeps the value passed to the constructor.
            textColor = SAPApplication.getInstance().getPersistenceService().getColor(defaultStyle.getTextColor()).getValue();
            textColorFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            borderColor = SAPApplication.getInstance().getPersistenceService().getColor(defaultStyle.getBorderColor()).getValue();
            focusColor = SAPApplication.getInstance().getPersistenceService().getColor(defaultStyle.getFocusColor()).getValue();
            fontStyle = SAPApplication.getInstance().getPersistenceService().getFontStyle(defaultStyle);
            float textSize = SAPApplication.getInstance().getPersistenceService().getFontSize(defaultStyle);
            float pixelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getContext().getResources().getDisplayMetrics());
            getPaint().setTextSize(pixelTextSize);
        }
    }

    /**
     * Height comes from calculateHeight and the height spec is ignored; the text is laid out again
     * only when the width changes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (width != newWidth) {
            width = newWidth;
            distributeTextToSides();
            // Rescales MaxBoxWidth images from the stored original to the new width minus 20; for
            // example, a 400x200 original at width 300 gives a factor of 0.7 and a 280x140 bitmap.
            if ("MaxBoxWidth".equalsIgnoreCase(leftSize)) {
                if ((leftImage != null) && (unscaledLeftImage != null)) {
                    final int correctImageWidth = width - 20;
                    if (leftImage.getWidth() != correctImageWidth) {
                        final double scaleFactor = ((double) correctImageWidth) / unscaledLeftImage.getWidth();
                        final int newLeftImageWidth = (int) (unscaledLeftImage.getWidth() * scaleFactor);
                        final int newLeftImageHeight = (int) (unscaledLeftImage.getHeight() * scaleFactor);

                        leftImage = Bitmap.createScaledBitmap(unscaledLeftImage, newLeftImageWidth, newLeftImageHeight, true);
                        leftImage.setDensity(Bitmap.DENSITY_NONE);
                    }
                }
            }
            if ("MaxBoxWidth".equalsIgnoreCase(rightSize)) {
                if ((rightImage != null) && (unscaledRightImage != null)) {
                    final int correctImageWidth = width - 20;
                    if (rightImage.getWidth() != correctImageWidth) {
                        final double scaleFactor = ((double) correctImageWidth) / unscaledRightImage.getWidth();
                        final int newRightImageWidth = (int) (unscaledRightImage.getWidth() * scaleFactor);
                        final int newRightImageHeight = (int) (unscaledRightImage.getHeight() * scaleFactor);

                        rightImage = Bitmap.createScaledBitmap(unscaledRightImage, newRightImageWidth, newRightImageHeight, true);
                        rightImage.setDensity(Bitmap.DENSITY_NONE);
                    }
                }
            }
        }
        // The view takes the full width it is given and its own computed height.
        setMeasuredDimension(width, fieldHeight);

        // Until imageReceived sets a bitmap, each measure pass looks up the image and asks the
        // listener again; the URL and size are set only when the name is found in dsImageData.
        if (leftImage == null && dataServiceLine.getDisplayData().getLeftImageName() != null) {

            if (dsImageData != null) {
                DataServiceImage dataServiceImage = dsImageData.get(dataServiceLine.getDisplayData().getLeftImageName());
                if (dataServiceImage != null) {
                    leftURL = dataServiceImage.getURL(onFragmentInteractionListener.getIconSet());
                    leftSize = dataServiceImage.getSize();
                }

                // An empty or null URL sends no request, so that side gets no image.
                if (!TextUtils.isEmpty(leftURL)) {
                    onFragmentInteractionListener.onImageNeeded(leftURL, new GetImageHandler() {

                        @Override
                        public void imageReceived(String currentURL, byte[] imageData) {
                            DataServiceLineView.this.imageReceived(currentURL, imageData);
                        }
                    });
                }
            }
        }

        // The same request as for the left image; the callback goes to the shared imageReceived,
        // which tells the sides apart by URL.
        if (rightImage == null && dataServiceLine.getDisplayData().getRightImageName() != null) {

            if (dsImageData != null) {
                DataServiceImage dataServiceImage = dsImageData.get(dataServiceLine.getDisplayData().getRightImageName());
                if (dataServiceImage != null) {
                    rightURL = dataServiceImage.getURL(onFragmentInteractionListener.getIconSet());
                    rightSize = dataServiceImage.getSize();
                }

                if (!TextUtils.isEmpty(rightURL)) {
                    onFragmentInteractionListener.onImageNeeded(rightURL, new GetImageHandler() {

                        @Override
                        public void imageReceived(String currentURL, byte[] imageData) {
                            DataServiceLineView.this.imageReceived(currentURL, imageData);
                        }
                    });
                }
            }
        }

    }

    /**
     * Paints in this order: background and border, link arrow, state symbol, action icon, images,
     * then text or ruler, each element moving the right-hand edge further left for the next.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // bestimmen, was für eine Umrandung
        int borderType;
        // Lines between new-entry lines form one framed box: the line that opens it gets the top
        // or the full frame, the lines inside get the sides, and the last one gets the bottom.
        if ("false".equalsIgnoreCase(dataServiceLine.getDrawBorderMode()) || lineLayout == null) {
            borderType = DataServiceLine.DRAW_BORDER_OFF;
        } else {
            boolean isFirstLineInLayout = isFirstLineInLayout();
            boolean isLastLineInLayout = isLastLineInLayout();

            // A new entry or the first line view opens a box; a line with empty text gets
            // DRAW_BORDER_EMPTY, which draws like no border.
            if (dataServiceLine.isNewEntry() || isFirstLineInLayout) {
                if (TextUtils.isEmpty(dataServiceLine.getText())) {
                    borderType = DataServiceLine.DRAW_BORDER_EMPTY;
                } else {
                    // When this is not the last line view, a later one exists, so
                    // getNextLineInLayout returns non-null here.
                    if (isLastLineInLayout || getNextLineInLayout().getElement().isNewEntry()) {
                        borderType = DataServiceLine.DRAW_BORDER_COMPLETE;
                    } else {
                        borderType = DataServiceLine.DRAW_BORDER_TOP;
                    }
                }
            } else {
                if (isLastLineInLayout || getNextLineInLayout().getElement().isNewEntry()) {
                    borderType = DataServiceLine.DRAW_BORDER_BOTTOM;
                } else {
                    borderType = DataServiceLine.DRAW_BORDER_MIDDLE;
                }
            }
        }

        // getPaint is the view's own paint, so its colour is saved here and restored at the end of
        // the method.
        int originalColor = getPaint().getColor();

        TextPaint paint = getPaint();

        // A pressed linked line is filled with the focus colour; every other line uses the
        // background colour.
        if (dataServiceLine.hasLink() && isPressed) {
            paint.setColor(focusColor);
        } else {
            paint.setColor(backgroundColor);
        }
        paint.setAlpha(alpha);

        switch (borderType) {
            case DataServiceLine.DRAW_BORDER_OFF:
            case DataServiceLine.DRAW_BORDER_EMPTY:
                // muss gezeichnet werden, um den Hintergrund ggf. zu aktualisieren
                if (drawBackgroundWithoutBorders) {
                    // Without a border the fill covers the whole view, and only when
                    // drawBackgroundWithoutBorders is set.
                    canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
                }
                paint.setAlpha(255);
                break;
            // Complete frame: the fill is inset by the border padding on all sides and the four
            // edges are drawn at borderOffset.
            case DataServiceLine.DRAW_BORDER_COMPLETE:
                canvas.drawRect(borderHPaddingDefault, borderVPaddingDefault, getWidth() - borderHPaddingDefault, getHeight() - borderVPaddingDefault, paint);
                paint.setAlpha(255);
                paint.setColor(borderColor);
                canvas.drawLine(borderOffset, borderOffset, getWidth() - borderOffset, borderOffset, paint);
                canvas.drawLine(borderOffset, getHeight() - borderOffset, getWidth() - borderOffset, getHeight() - borderOffset, paint);
                canvas.drawLine(borderOffset, borderOffset, borderOffset, getHeight() - borderOffset, paint);
                canvas.drawLine(getWidth() - borderOffset, borderOffset, getWidth() - borderOffset, getHeight() - borderOffset, paint);
                break;
            case DataServiceLine.DRAW_BORDER_TOP:
                canvas.drawRect(borderHPaddingDefault, borderVPaddingDefault, getWidth() - borderHPaddingDefault, getHeight(), paint);
                paint.setAlpha(255);
                paint.setColor(borderColor);
                canvas.drawLine(borderOffset, borderOffset, getWidth() - borderOffset, borderOffset, paint);
                canvas.drawLine(borderOffset, borderOffset, borderOffset, getHeight(), paint);
                canvas.drawLine(getWidth() - borderOffset, borderOffset, getWidth() - borderOffset, getHeight(), paint);
                break;
            // Middle and bottom rows fill from the top edge and draw no top line, so they join the
            // row above into one box.
            case DataServiceLine.DRAW_BORDER_MIDDLE:
                canvas.drawRect(borderHPaddingDefault, 0, getWidth() - borderHPaddingDefault, getHeight(), paint);
                paint.setAlpha(255);
                paint.setColor(borderColor);
                canvas.drawLine(borderOffset, 0, borderOffset, getHeight(), paint);
                canvas.drawLine(getWidth() - borderOffset, 0, getWidth() - borderOffset, getHeight(), paint);
                break;
            case DataServiceLine.DRAW_BORDER_BOTTOM:
                canvas.drawRect(borderHPaddingDefault, 0, getWidth() - borderHPaddingDefault, getHeight() - borderVPaddingDefault, paint);
                paint.setAlpha(255);
                paint.setColor(borderColor);
                canvas.drawLine(borderOffset, getHeight() - borderOffset, getWidth() - borderOffset, getHeight() - borderOffset, paint);
                canvas.drawLine(borderOffset, 0, borderOffset, getHeight() - borderOffset, paint);
                canvas.drawLine(getWidth() - borderOffset, 0, getWidth() - borderOffset, getHeight() - borderOffset, paint);
                break;
        }

        // White text on the focus colour for a pressed linked line.
        if (dataServiceLine.hasLink() && isPressed) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(textColor);
        }

        int rightAddWidth = 0;
        // rightAddWidth is the space used by the arrow; every element drawn later to its left
        // subtracts it.
        if (dataServiceLine.hasLink()) {
            rightAddWidth = (int) paint.measureText(SYMBOL_LINK_INDICATOR) + linkIndicatorPadding;
            int symbolX = width - rightAddWidth - borderHPaddingDefault;
            int symbolY = (fieldHeight - textHeightAverage) / 2 - ascent;
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            canvas.drawText(SYMBOL_LINK_INDICATOR, symbolX, symbolY, paint);
        }

        int statusSymbolWidth = 0;
        if (!TextUtils.isEmpty(linkPageStateSymbol)) {
            Drawable drawable;
            int size;

            // Each drawable symbol is a square of 24dp, set right of the action icon and centred
            // vertically; for example, width 400, arrow 30, size 48, padding 4 and right padding
            // 12 give left = 400 - 30 - 48 + 4 - 12 = 314.
            switch (linkPageStateSymbol.toLowerCase(Locale.ROOT)) {
                case VALUE_PENCIL:
                    drawable = getContext().getResources().getDrawable(R.drawable.ic_edit_white_24dp);
                    size = LayoutUtils.convertDpToPixel(24, getContext());
                    statusSymbolWidth = size;
                    if (dataServiceLine.hasLink() && isPressed) {
                        // mutate gives this drawable its own state, so the null filter keeps the
                        // white of the icon without changing other drawables loaded from the same
                        // resource.
                        drawable.mutate().setColorFilter(null);
                    } else {
                        drawable.mutate().setColorFilter(textColorFilter);
                    }
                    int left = width - rightAddWidth - size + imagePadding - horizontalPaddingRight;
                    int top = (fieldHeight - size) / 2;
                    drawable.setBounds(left, top, left + size, top + size);
                    drawable.draw(canvas);
                    break;
                case VALUE_CHECKMARK:
                    drawable = getContext().getResources().getDrawable(R.drawable.ic_check_white_24dp);
                    size = LayoutUtils.convertDpToPixel(24, getContext());
                    statusSymbolWidth = size;
                    if (dataServiceLine.hasLink() && isPressed) {
                        drawable.mutate().setColorFilter(null);
                    } else {
                        drawable.mutate().setColorFilter(textColorFilter);
                    }
                    left = width - rightAddWidth - size + imagePadding - horizontalPaddingRight;
                    top = (fieldHeight - size) / 2;
                    drawable.setBounds(left, top, left + size, top + size);
                    drawable.draw(canvas);
                    break;
                case VALUE_ARROW_UP:
                    drawable = getContext().getResources().getDrawable(R.drawable.ic_arrow_upward_white_24dp);
                    size = LayoutUtils.convertDpToPixel(24, getContext());
                    statusSymbolWidth = size;
                    if (dataServiceLine.hasLink() && isPressed) {
                        drawable.mutate().setColorFilter(null);
                    } else {
                        drawable.mutate().setColorFilter(textColorFilter);
                    }
                    left = width - rightAddWidth - size + imagePadding - horizontalPaddingRight;
                    top = (fieldHeight - size) / 2;
                    drawable.setBounds(left, top, left + size, top + size);
                    drawable.draw(canvas);
                    break;
                case VALUE_ARROW_DOWN:
                    drawable = getContext().getResources().getDrawable(R.drawable.ic_arrow_downward_white_24dp);
                    size = LayoutUtils.convertDpToPixel(24, getContext());
                    statusSymbolWidth = size;
                    if (dataServiceLine.hasLink() && isPressed) {
                        drawable.mutate().setColorFilter(null);
                    } else {
                        drawable.mutate().setColorFilter(textColorFilter);
                    }
                    left = width - rightAddWidth - size + imagePadding - horizontalPaddingRight;
                    top = (fieldHeight - size) / 2;
                    drawable.setBounds(left, top, left + size, top + size);
                    drawable.draw(canvas);
                    break;
                case VALUE_ARROW_CIRCLE:
                    drawable = getContext().getResources().getDrawable(R.drawable.ic_refresh_white_24dp);
                    size = LayoutUtils.convertDpToPixel(24, getContext());
                    statusSymbolWidth = size;
                    if (dataServiceLine.hasLink() && isPressed) {
                        drawable.mutate().setColorFilter(null);
                    } else {
                        drawable.mutate().setColorFilter(textColorFilter);
                    }
                    left = width - rightAddWidth - size + imagePadding - horizontalPaddingRight;
                    top = (fieldHeight - size) / 2;
                    drawable.setBounds(left, top, left + size, top + size);
                    drawable.draw(canvas);
                    break;
                case VALUE_DISKETTE:
                    drawable = getContext().getResources().getDrawable(R.drawable.ic_save_white_24dp);
                    size = LayoutUtils.convertDpToPixel(24, getContext());
                    statusSymbolWidth = size;
                    if (dataServiceLine.hasLink() && isPressed) {
                        drawable.mutate().setColorFilter(null);
                    } else {
                        drawable.mutate().setColorFilter(textColorFilter);
                    }
                    left = width - rightAddWidth - size + imagePadding - horizontalPaddingRight;
                    top = (fieldHeight - size) / 2;
                    drawable.setBounds(left, top, left + size, top + size);
                    drawable.draw(canvas);
                    break;
                // Empty symbol: nothing is drawn and statusSymbolWidth stays 0, so no space is
                // held back.
                case VALUE_EMPTY:
                    break;
                case VALUE_STAR:
                    drawable = getContext().getResources().getDrawable(R.drawable.ic_grade_white_24dp);
                    size = LayoutUtils.convertDpToPixel(24, getContext());
                    statusSymbolWidth = size;
                    if (dataServiceLine.hasLink() && isPressed) {
                        drawable.mutate().setColorFilter(null);
                    } else {
                        drawable.mutate().setColorFilter(textColorFilter);
                    }
                    left = width - rightAddWidth - size + imagePadding - horizontalPaddingRight;
                    top = (fieldHeight - size) / 2;
                    drawable.setBounds(left, top, left + size, top + size);
                    drawable.draw(canvas);
                    break;
                case VALUE_EXCLAMATION_MARK:
                    drawable = getContext().getResources().getDrawable(R.drawable.ic_error_outline_white_24dp);
                    size = LayoutUtils.convertDpToPixel(24, getContext());
                    statusSymbolWidth = size;
                    if (dataServiceLine.hasLink() && isPressed) {
                        drawable.mutate().setColorFilter(null);
                    } else {
                        drawable.mutate().setColorFilter(textColorFilter);
                    }
                    left = width - rightAddWidth - size + imagePadding - horizontalPaddingRight;
                    top = (fieldHeight - size) / 2;
                    drawable.setBounds(left, top, left + size, top + size);
                    drawable.draw(canvas);
                    break;
                case VALUE_GEAR:
                    drawable = getContext().getResources().getDrawable(R.drawable.ic_settings_white_24dp);
                    size = LayoutUtils.convertDpToPixel(24, getContext());
                    statusSymbolWidth = size;
                    if (dataServiceLine.hasLink() && isPressed) {
                        drawable.mutate().setColorFilter(null);
                    } else {
                        drawable.mutate().setColorFilter(textColorFilter);
                    }
                    left = width - rightAddWidth - size + imagePadding - horizontalPaddingRight;
                    top = (fieldHeight - size) / 2;
                    drawable.setBounds(left, top, left + size, top + size);
                    drawable.draw(canvas);
                    break;
                default:
                    // Any other symbol text is drawn as text, using the width it measures plus the
                    // image padding, with the bold or normal typeface from updateLinkPageState.
                    int symbolWidth = (int) paint.measureText(linkPageStateSymbol);
                    statusSymbolWidth = symbolWidth + imagePadding;
                    int symbolX = width - rightAddWidth - statusSymbolWidth + imagePadding - horizontalPaddingRight;
                    int symbolY = (fieldHeight - textHeightAverage) / 2 - ascent;
                    paint.setTypeface(linkPageStateTypeface);
                    canvas.drawText(linkPageStateSymbol, symbolX, symbolY, paint);
                    break;
            }
        }

        // Reset on each draw, so a line that loses its actions also loses its hit area;
        // distributeTextToSides reads the value the last draw left here.
        actionImageSize = 0;
        if (dataServiceLine.actionCount() > 0) {
            // The icon takes 36dp plus padding, placed left of the state symbol and centred
            // vertically by the bitmap's real height.
            actionImageSize = LayoutUtils.convertDpToPixel(36, getContext()) + imagePadding;
            actionImageX = width - rightAddWidth - actionImageSize - statusSymbolWidth + imagePadding - horizontalPaddingRight;
            actionImageY = (fieldHeight - actionImage.getHeight()) / 2;
            canvas.drawBitmap(actionImage, actionImageX, actionImageY, paint);
        }

        // The left image sits at the left padding and is centred vertically; its width plus
        // padding moves the text start to the right.
        int addWidthLeft = 0;
        if (leftImage != null) {
            addWidthLeft = leftImage.getWidth() + imagePadding;
            int bitmapTop = (fieldHeight - leftImage.getHeight()) / 2;
            canvas.drawBitmap(leftImage, horizontalPaddingLeft, bitmapTop, paint);
        }

        int addWidthRight = 0;
        if (rightImage != null) {
            addWidthRight = rightImage.getWidth() + imagePadding;
            // The right image is placed left of the arrow, the state symbol and the action icon,
            // and the same amount is removed from the text area.
            int bitmapX = width - rightAddWidth - statusSymbolWidth - actionImageSize + imagePadding - addWidthRight - horizontalPaddingRight;
            int bitmapTop = (fieldHeight - rightImage.getHeight()) / 2;
            canvas.drawBitmap(rightImage, bitmapX, bitmapTop, paint);
        }

        // A ruler line is drawn at half height from the end of the left image to the start of the
        // right image or arrow, and no text is drawn.
        if (dataServiceLine.isHorizontalRuler()) {
            int top = getHeight() / 2;
            canvas.drawLine(horizontalPaddingLeft + addWidthLeft, top, width - rightAddWidth - addWidthRight - horizontalPaddingRight, top, paint);
        } else {
            // The typeface is set here on each draw because the arrow and the state symbol may
            // have changed it earlier in this method.
            if ("italic".equals(fontStyle)) {
                paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            } else {
                paint.setTypeface(ThemeUtils.getTypeFace(fontStyle, paint.getTypeface()));
            }

            // Free text mode draws one row per entry of the parallel lists, each baseline
            // lineHeight lower than the one before, starting at verticalPadding.
            if (TextUtils.isEmpty(dataServiceLine.getLineColumnFormat())) {
                int neededTextWidth;
                int textX;
                for (int i = 0; i < leftTextParts.size(); i++) {
                    String leftText = leftTextParts.get(i);
                    String rightText = rightTextParts.get(i);
                    int leftTextWidth = (int) paint.measureText(leftText);
                    int rightTextWidth = (int) paint.measureText(rightText);
                    // Width for both texts together: the view width minus the gap, both paddings
                    // and every element already placed or reserved.
                    int availableTextWidth = width - spaceWidth - horizontalPaddingLeft - horizontalPaddingRight - (rightAddWidth + addWidthLeft + addWidthRight + statusSymbolWidth + actionImageSize);
                    // Right limit for the right text; the right padding is subtracted when the
                    // right text is placed.
                    int rightTextBorder = width - (rightAddWidth + addWidthRight + statusSymbolWidth + actionImageSize);
                    // If both texts fit, the left text starts at the left edge and the right text
                    // ends at the right limit.
                    if (leftTextWidth + rightTextWidth <= availableTextWidth) {
                        if (!"".equals(leftText)) {
                            canvas.drawText(leftText, horizontalPaddingLeft + addWidthLeft, verticalPadding + (lineHeight * i - ascent), paint);
                        }

                        if (!"".equals(rightText)) {
                            canvas.drawText(rightText, rightTextBorder - rightTextWidth - horizontalPaddingRight, verticalPadding + (lineHeight * i - ascent), paint);
                        }
                    } else {
                        // Otherwise the width is split: a text narrower than half keeps its width
                        // and the other gets the rest, else each gets half; for example, 200
                        // available with left 60 and right 180 gives the right text 140.
                        neededTextWidth = availableTextWidth / 2;

                        if (leftTextWidth < neededTextWidth) {
                            rightTextWidth = availableTextWidth - leftTextWidth;
                        } else {
                            if (rightTextWidth < neededTextWidth) {
                                leftTextWidth = availableTextWidth - rightTextWidth;
                            } else {
                                leftTextWidth = neededTextWidth;
                                rightTextWidth = neededTextWidth;
                            }
                        }

                        if (!"".equals(leftText)) {
                            if (paint.measureText(leftText) > leftTextWidth) {
                                // Characters are dropped from the end until the text plus an
                                // ellipsis fits; if nothing fits, only the ellipsis is drawn.
                                while (paint.measureText(leftText + "\u2026") > leftTextWidth && leftText.length() > 0) {
                                    leftText = leftText.substring(0, leftText.length() - 1);
                                }
                                canvas.drawText(leftText + "\u2026", horizontalPaddingLeft + addWidthLeft, verticalPadding + (lineHeight * i - ascent), paint);
                            } else {
                                canvas.drawText(leftText, horizontalPaddingLeft + addWidthLeft, verticalPadding + (lineHeight * i - ascent), paint);
                            }
                        }

                        if (!"".equals(rightText)) {
                            // The right text starts at the left edge of its share, so when it is
                            // not cut it is not flush with the right limit.
                            textX = rightTextBorder - rightTextWidth - horizontalPaddingRight;
                            if (paint.measureText(rightText) > rightTextWidth) {
                                while (paint.measureText(rightText + "\u2026") > rightTextWidth && rightText.length() > 0) {
                                    rightText = rightText.substring(0, rightText.length() - 1);
                                }
                                canvas.drawText(rightText + "\u2026", textX, verticalPadding + (lineHeight * i - ascent), paint);
                            } else {
                                canvas.drawText(rightText, textX, verticalPadding + (lineHeight * i - ascent), paint);
                            }
                        }
                    }

                }
            } else {

                // Column positions are percentages of availableWidth, while the text cut-off uses
                // availableTextWidth, which also takes out images and, through the table flags,
                // the action icon and the arrow.
                int availableWidth = width - spaceWidth - horizontalPaddingLeft - horizontalPaddingRight;
                int availableTextWidth = availableWidth - (addWidthRight + addWidthLeft);

                if (tableLineWithAction) {
                    availableTextWidth = availableTextWidth - actionImageSize;

                }
                if (tableLineWithLink) {
                    availableTextWidth = availableTextWidth - ((int) getPaint().measureText(SYMBOL_LINK_INDICATOR) + linkIndicatorPadding);
                }
                int textStart = addWidthLeft + horizontalPaddingLeft;

                for (LineColumn lineColumn : lineColumns) {
                    // For example, availableWidth 300, availableTextWidth 250 and a column of 30
                    // percent give a 90-pixel slot, with text cut to fit 75 - 7 = 68 pixels.
                    lineColumn.calculatedWidth = availableWidth * lineColumn.width / 100;
                    int calculatedTextWidth = availableTextWidth * lineColumn.width / 100;
                    if (lineColumn.text != null) {
                        String text = lineColumn.text;
                        // All column texts are drawn on one row at the first baseline; a 7-pixel
                        // margin is kept free in each slot.
                        if (paint.measureText(lineColumn.text) > (calculatedTextWidth - 7)) {
                            while (paint.measureText(text + "\u2026") > (calculatedTextWidth - 7) && text.length() > 0) {
                                text = text.substring(0, text.length() - 1);
                            }
                            text += "\u2026";
                        }

                        // The x anchor is the column start, end or middle to match the alignment.
                        // Paint.Align decides whether that point is the text's start, centre or
                        // end. Any other letter keeps the alignment left on the paint from before.
                        int textX = textStart;
                        switch (lineColumn.alignment) {
                            case "L":
                                paint.setTextAlign(Paint.Align.LEFT);
                                break;
                            case "R":
                                paint.setTextAlign(Paint.Align.RIGHT);
                                textX = textStart + lineColumn.calculatedWidth;
                                break;
                            case "C":
                                paint.setTextAlign(Paint.Align.CENTER);
                                textX = textStart + lineColumn.calculatedWidth / 2;
                                break;
                        }
                        canvas.drawText(text, textX, verticalPadding - ascent, paint);
                        Logger.d(TAG, "drawText " + text + " x: " + textX + " y: " + (verticalPadding - ascent));
                    }
                    // The start moves on by the column's slot even when the column has no text, so
                    // later columns keep their place.
                    textStart += lineColumn.calculatedWidth;
                }
            }

        }

        // Only the colour is restored; the typeface and the text alignment stay as they were last
        // set on the paint.
        paint.setColor(originalColor);
    }

    /**
     * Only linked lines react to press changes, and they redraw only when the cached state
     * actually differs.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (dataServiceLine.hasLink() && isPressed != isPressed()) {
            isPressed = isPressed();
            invalidate();
        }
    }

    /**
     * True only if this view is the first line view among the layout's children; other kinds of
     * views in between are skipped, and a null layout gives false.
     */
    private boolean isFirstLineInLayout() {
        if (lineLayout != null) {

            for (int i = 0; i < lineLayout.getChildCount(); i++) {
                View view = lineLayout.getChildAt(i);
                if (view instanceof DataServiceLineView) {
                    if (this == view) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The same scan as isFirstLineInLayout, run from the last child backwards.
     */
    private boolean isLastLineInLayout() {
        if (lineLayout != null) {

            for (int i = lineLayout.getChildCount() - 1; i >= 0; i--) {
                View view = lineLayout.getChildAt(i);
                if (view instanceof DataServiceLineView) {
                    if (this == view) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first line view after this one in the layout, or null when there is none.
     */
    private DataServiceLineView getNextLineInLayout() {
        if (lineLayout != null && (lineLayout.indexOfChild(this) + 1 < lineLayout.getChildCount())) {
            for (int i = lineLayout.indexOfChild(this) + 1; i < lineLayout.getChildCount(); i++) {
                View view = lineLayout.getChildAt(i);
                if (view instanceof DataServiceLineView) {
                    return (DataServiceLineView) view;
                }
            }
        }
        return null;
    }

    // verteilt die Zeilen
    private void distributeTextToSides() {
        // Only free text is split into rows here; for a column format the lists stay untouched.
        // calculateHeight runs at the end in both modes, so the height always follows the current
        // rows and images.
        if ((dataServiceLine.getLineColumnFormat() == null) || (dataServiceLine.getLineColumnFormat().length() == 0)) {

            leftTextParts = new ArrayList<>();
            rightTextParts = new ArrayList<>();

            // Both side texts are trimmed; without wrapping, or for a ruler, each side becomes one
            // row even if it contains line breaks.
            String lineTextLeft = dataServiceLine.getDisplayData().getLeftText().trim();
            String lineTextRight = dataServiceLine.getDisplayData().getRightText().trim();

            if (!dataServiceLine.isTextWrap() || dataServiceLine.isHorizontalRuler()) {
                leftTextParts.add(lineTextLeft);
                rightTextParts.add(lineTextRight);
            } else {
                // Space for a row: the width less the gap, both paddings, the arrow, the action
                // icon and both images.
                int maxWidth = width - spaceWidth - horizontalPaddingLeft - horizontalPaddingRight;

                if (dataServiceLine.hasLink()) {
                    maxWidth = maxWidth - ((int) getPaint().measureText(SYMBOL_LINK_INDICATOR) + linkIndicatorPadding);
                }

                // Uses actionImageSize from the last draw, which is 0 before the first draw.
                if (dataServiceLine.actionCount() > 0) {
                    maxWidth = maxWidth - (actionImageSize + linkIndicatorPadding);
                }

                if (leftImage != null) {
                    maxWidth = maxWidth - (leftImage.getWidth() + imagePadding);
                }

                if (rightImage != null) {
                    maxWidth = maxWidth - (rightImage.getWidth() + imagePadding);
                }

                // Each left line is paired with the lines of the right text, and each pair is
                // wrapped into as many rows as it needs.
                for (String left : lineTextLeft.split("\n")) {
                    float leftWidth = getPaint().measureText(left);
                    for (String right : lineTextRight.split("\n")) {

                        float rightWidth = getPaint().measureText(right);

                        // Loops until the rest of the pair fits in one row, adding one row per
                        // pass.
                        while (leftWidth + rightWidth > maxWidth) {
                            String trimmed;

                            // 50% wrap
                            if (leftWidth < maxWidth / 2) {
                                // The left text is under half the width, so it stays whole and the
                                // right text is cut at a word to fill the rest; the left side is
                                // then empty for the next rows. For example, with maxWidth 200 and
                                // a 50-pixel left text, the right text gets up to 150 pixels.
                                trimmed = shortenString(right, maxWidth - leftWidth);
                                leftTextParts.add(left);
                                rightTextParts.add(trimmed);
                                // shortenString returns a prefix of the text, so its length is the
                                // exact point where the remainder starts.
                                right = right.substring(trimmed.length()).trim();
                                rightWidth = getPaint().measureText(right);
                                left = "";
                                leftWidth = 0;
                            } else {
                                // The mirror case: the right text is under half the width, so it
                                // stays whole and the left text is cut.
                                if (rightWidth < maxWidth / 2) {
                                    trimmed = shortenString(left, maxWidth - rightWidth);
                                    leftTextParts.add(trimmed);
                                    rightTextParts.add(right);
                                    left = left.substring(trimmed.length()).trim();
                                    leftWidth = getPaint().measureText(left);
                                    right = "";
                                    rightWidth = 0;
                                }
                                // maxWidth/2 wrap
                                else {
                                    // Both texts are wider than half the width, so each is cut to
                                    // half and both remainders go on to the next row.
                                    String currentLeft = shortenString(left, maxWidth / 2);
                                    String currentRight = shortenString(right, maxWidth / 2);
                                    leftTextParts.add(currentLeft);
                                    rightTextParts.add(currentRight);
                                    left = left.substring(currentLeft.length()).trim();
                                    leftWidth = getPaint().measureText(left);
                                    right = right.substring(currentRight.length()).trim();
                                    rightWidth = getPaint().measureText(right);
                                }

                            }
                        }
                        // The part that fits, or the whole pair if it fit from the start, becomes
                        // the last row for this pair.
                        leftTextParts.add(left);
                        rightTextParts.add(right);
                        // der Rest der rechten Seite wird für die nächste linke Zeile weiterverwendet
                        lineTextRight = right;
                    }
                }
            }
        }

        // Runs in both text modes, so the height is refreshed even when only images have changed.
        calculateHeight();
    }

    /**
     * Sets the row metrics and the total height; fieldHeight is the larger of the text rows and
     * the tallest image plus a gap on both sides, plus vertical padding top and bottom.
     */
    private void calculateHeight() {
        ascent = (int) getPaint().ascent();
        int descent = (int) getPaint().descent();
        lineHeight = (int) Math.ceil(getPaint().getTextSize());
        // For example, lineHeight 20, descent 5 and ascent -15 give (20 + 20) / 2 = 20.
        textHeightAverage = (lineHeight + (descent - ascent)) / 2;

        int maxImageHeight = 0;

        if (leftImage != null) {
            maxImageHeight = leftImage.getHeight();
        }

        int maxRightImageHeight = 0;

        if (rightImage != null) {
            maxRightImageHeight = rightImage.getHeight();
        }

        verticalPadding = borderVPaddingDefault + getResources().getDimensionPixelSize(R.dimen.line_vpadding_default);
        int imageMinGap = getResources().getDimensionPixelSize(R.dimen.line_image_min_gap);

        // With the column format the lists are null and one row is counted; for example, 3 rows at
        // 20 pixels with no images and padding 10 give max(60, 2 * gap) + 20 = 80.
        fieldHeight = Math.max((leftTextParts != null ? leftTextParts.size() : 1) * lineHeight, Math.max(maxImageHeight + imageMinGap * 2, maxRightImageHeight + imageMinGap * 2)) + verticalPadding * 2;

        // Wenn eine Grafik mindestens so hoch wie eine Textzeile ist, dann vertikal schieben
        if (!(maxImageHeight < lineHeight && maxRightImageHeight < lineHeight && lineHeight > 0)) {
            // An image at least one row tall pushes the text down by the gap; this happens after
            // fieldHeight is computed, so only the text moves.
            verticalPadding = verticalPadding + imageMinGap;
        }
        // Linked lines get extra height and padding, both from dimension resources.
        if (dataServiceLine.hasLink()) {
            fieldHeight = fieldHeight + getResources().getDimensionPixelSize(R.dimen.line_link_added_height);
            verticalPadding = verticalPadding + getResources().getDimensionPixelSize(R.dimen.line_link_added_vpadding);
        }
    }

    /**
     * Cuts text at its last space until it fits and, when no space is left, one character at a
     * time; for example, "alpha beta gamma" becomes "alpha beta", then "alpha", then "alph". The
     * result is a prefix and may be empty.
     */
    private String shortenString(String text, float neededWidth) {
        while ((getPaint().measureText(text) > neededWidth) && text.length() > 0) {
            if (text.lastIndexOf(' ') != -1) {
                text = text.substring(0, text.lastIndexOf(' '));
            } else {
                text = text.substring(0, text.length() - 1);
            }
        }
        return text;
    }

    /**
     * Returns the same object as getDataServiceLine.
     */
    public DataServiceLine getElement() {
        return dataServiceLine;
    }

    public ViewGroup getContainingList() {
        return containingList;
    }

    /**
     * Only stored, and returned by getContainingList.
     */
    public void setContainingList(ViewGroup containingList) {
        this.containingList = containingList;
    }

    /**
     * Only lines with a link get a state symbol; offline icons take priority over the built-in
     * names, and for the saved state offlineStateCharacter comes first. It does not lay the text
     * out again, so a new text size changes the height only after the width changes or an image
     * arrives.
     */
    public void updateLinkPageState(int linkPageState) {
        this.linkPageState = linkPageState;

        // An empty branch: a line without a link keeps its current symbol, which is null unless
        // one was set earlier.
        if (!dataServiceLine.hasLink()) { // Wenn Zeile keinen Link hat

        } else {

            switch (linkPageState) {
                case DataServicePage.STATE_NEW: // ungelesen
                    if (offlineStateIcons != null && offlineStateIcons.getOfflineStateIconUnread() != null) {
                        linkPageStateSymbol = offlineStateIcons.getOfflineStateIconUnread();
                    } else {
                        linkPageStateSymbol = VALUE_STAR;
                    }
                    linkPageStateTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
                    break;
                // A read page shows no symbol unless a custom read icon is set.
                case DataServicePage.STATE_READ: // gelesen
                    if (offlineStateIcons != null && offlineStateIcons.getOfflineStateIconRead() != null) {
                        linkPageStateSymbol = offlineStateIcons.getOfflineStateIconRead();
                    } else {
                        linkPageStateSymbol = null;
                    }
                    linkPageStateTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                    break;
                case DataServicePage.STATE_CHANGED: // bearbeitet
                    if (offlineStateIcons != null && offlineStateIcons.getOfflineStateIconEdited() != null) {
                        linkPageStateSymbol = offlineStateIcons.getOfflineStateIconEdited();
                    } else {
                        linkPageStateSymbol = VALUE_PENCIL;
                    }
                    linkPageStateTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                    break;
                case DataServicePage.STATE_UPLOAD_PENDING: // Upload ausstehend
                    if (offlineStateIcons != null && offlineStateIcons.getOfflineStateIconUploadPending() != null) {
                        linkPageStateSymbol = offlineStateIcons.getOfflineStateIconUploadPending();
                    } else {
                        linkPageStateSymbol = VALUE_ARROW_UP;
                    }
                    linkPageStateTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
                    break;
                // offlineStateCharacter wins over the saved-state icon, which wins over the
                // checkmark.
                case DataServicePage.STATE_TRANSACTION_SAVED: // gespeichert
                    if (offlineStateCharacter != null) {
                        linkPageStateSymbol = offlineStateCharacter;
                    } else {
                        if (offlineStateIcons != null && offlineStateIcons.getOfflineStateIconTransactionSaved() != null) {
                            linkPageStateSymbol = offlineStateIcons.getOfflineStateIconTransactionSaved();
                        } else {
                            linkPageStateSymbol = VALUE_CHECKMARK;
                        }
                    }
                    linkPageStateTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
                    break;
                default:
                    linkPageStateSymbol = null;
                    linkPageStateTypeface = null;
                    break;
            }
        }
        // The style depends on the state, so it is resolved again before the redraw is posted.
        setStyle();
        postInvalidate();

    }

    /**
     * Adds one item per action; call actions are left out on devices without telephony, and
     * choosing an item sends the backend id, the action and the transaction id to the listener.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);

        for (int i = 0; i < dataServiceLine.actionCount(); i++) {
            final DataServiceAction action = dataServiceLine.getActionAt(i);
            if (!"call".equalsIgnoreCase(action.getType()) || getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

                menu.add(action.getTitle()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Logger.d(TAG, "do action: " + action.getTitle());
                        onFragmentInteractionListener.onActionSelected(backendId, action, transactionId);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Puts the bitmap on the side or sides whose URL matches; a null or undecodable image puts the
     * missing-image bitmap there, and a URL that matches neither side changes no image but still
     * triggers the text and layout update.
     */
    protected void imageReceived(String currentURL, byte[] imageData) {
        if (currentURL != null) {
            boolean imageSetted = false;

            if (currentURL.equals(leftURL)) {

                if (imageData != null) {
                    Bitmap smallImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    if (smallImage != null) {
                        // MaxBoxWidth keeps the original and scales it to the width minus 20;
                        // otherwise the image is scaled to a number of rows, keeping its aspect
                        // ratio.
                        if ("MaxBoxWidth".equalsIgnoreCase(leftSize)) {
                            unscaledLeftImage = smallImage;
                            final int correctImageWidth = width - 20;
                            if (smallImage.getWidth() != correctImageWidth) {
                                final double scaleFactor = ((double) correctImageWidth) / smallImage.getWidth();
                                final int newLeftImageWidth = (int) (smallImage.getWidth() * scaleFactor);
                                final int newLeftImageHeight = (int) (smallImage.getHeight() * scaleFactor);

                                leftImage = Bitmap.createScaledBitmap(smallImage, newLeftImageWidth, newLeftImageHeight, true);
                                leftImage.setDensity(Bitmap.DENSITY_NONE);
                            } else {
                                leftImage = smallImage;
                            }
                        } else {
                            // The row count is the number before "lines" and defaults to 1 when it
                            // is missing or cannot be parsed.
                            int count = 1;

                            if (leftSize != null && leftSize.endsWith("lines")) {
                                try {
                                    count = Integer.parseInt(leftSize.substring(0, leftSize.indexOf("lines")));
                                } catch (NumberFormatException | NullPointerException e) {
                                    Logger.e(TAG, "error parsing icon size value: " + leftSize, e);
                                }
                            }
                            // For example, "2lines" with lineHeight 20 gives a height of 38, and a
                            // 100x50 image becomes 76x38.
                            int targetHeight = count * lineHeight - 2;
                            leftImage = Bitmap.createScaledBitmap(smallImage, smallImage.getWidth() * targetHeight / smallImage.getHeight(), targetHeight, true);
                            leftImage.setDensity(Bitmap.DENSITY_NONE);
                        }

                        imageSetted = true;
                    } else {
                        Logger.e(TAG, "error decoding image of size " + imageData.length + " for URL: " + currentURL);
                    }
                }
                if (!imageSetted) {
                    leftImage = BitmapFactory.decodeResource(getResources(), R.drawable.missing_image);
                }
            }
            // Reset so the right side decides its placeholder on its own result.
            imageSetted = false;
            if (currentURL.equals(rightURL)) {

                if (imageData != null) {
                    Bitmap smallImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    if (smallImage != null) {
                        if ("MaxBoxWidth".equalsIgnoreCase(rightSize)) {
                            unscaledRightImage = smallImage;
                            final int correctImageWidth = width - 20;
                            if (smallImage.getWidth() != correctImageWidth) {
                                final double scaleFactor = ((double) correctImageWidth) / smallImage.getWidth();
                                final int newRightImageWidth = (int) (smallImage.getWidth() * scaleFactor);
                                final int newRightImageHeight = (int) (smallImage.getHeight() * scaleFactor);

                                rightImage = Bitmap.createScaledBitmap(smallImage, newRightImageWidth, newRightImageHeight, true);
                                rightImage.setDensity(Bitmap.DENSITY_NONE);
                            } else {
                                rightImage = smallImage;
                            }
                        } else {
                            int count = 1;

                            if (rightSize != null && rightSize.endsWith("lines")) {
                                try {
                                    count = Integer.parseInt(rightSize.substring(0, rightSize.indexOf("lines")));
                                } catch (NumberFormatException | NullPointerException e) {
                                    Logger.e(TAG, "error parsing icon size value: " + rightSize, e);
                                }
                            }

                            int targetHeight = count * lineHeight - 2;
                            rightImage = Bitmap.createScaledBitmap(smallImage, smallImage.getWidth() * targetHeight / smallImage.getHeight(), targetHeight, true);
                            rightImage.setDensity(Bitmap.DENSITY_NONE);
                        }

                        imageSetted = true;

                    } else {
                        Logger.e(TAG, "error decoding image of size " + imageData.length + " for URL: " + currentURL);
                    }

                }

                if (!imageSetted) {
                    rightImage = BitmapFactory.decodeResource(getResources(), R.drawable.missing_image);
                }
            }
            // The width has not changed, so onMeasure would not lay the text out again; the rows
            // and height are rebuilt here before the new layout is requested.
            distributeTextToSides();
            requestLayout();
            postInvalidate();
        }
    }

    /**
     * Only ACTION_DOWN inside the action icon square is taken over; every other touch goes to the
     * text view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            // The hit square uses the position and size from the last draw, which covers both the
            // icon and its padding.
            if (x > actionImageX && x < actionImageX + actionImageSize && y > actionImageY && y < (actionImageY + actionImageSize)) {

                // The same call filter as the context menu, so the titles and the which index of
                // the dialog point to the same filtered list.
                final List<DataServiceAction> actions = new ArrayList<>();
                for (int i = 0; i < dataServiceLine.actionCount(); i++) {
                    DataServiceAction action = dataServiceLine.getActionAt(i);
                    if (!"call".equalsIgnoreCase(action.getType()) || getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        actions.add(action);
                    }
                }

                String[] actionsTitles = new String[actions.size()];
                for (int i = 0; i < actions.size(); i++) {
                    actionsTitles[i] = actions.get(i).getTitle();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_activated_1, actionsTitles);

                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DataServiceAction action = actions.get(which);
                        Logger.d(LOG_TAG, "do action: " + action.getTitle());
                        controller.onActionSelected(backendId, action, transactionId);
                    }
                }).create();
                alertDialog.show();
                // The event is consumed so the press does not reach the view's default handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stored only; it takes effect at the next updateLinkPageState for the saved state.
     */
    public void setOfflineStateCharacter(String offlineStateCharacter) {
        this.offlineStateCharacter = offlineStateCharacter;
    }

    /**
     * Stored only; setStyle reads it the next time updateLinkPageState runs.
     */
    public void setOfflineStateStyleName(String offlineStateStyleName) {
        this.offlineStateStyleName = offlineStateStyleName;
    }

    /**
     * Returns the same object as getElement.
     */
    public DataServiceLine getDataServiceLine() {
        return dataServiceLine;
    }

    /**
     * One table cell: width is the percent from the column format, calculatedWidth the pixel slot
     * set on each draw, alignment the letter L, R or C, and text may be null.
     */
    private class LineColumn {
        private int calculatedWidth;
        private int width;
        private String alignment;
        private String text;
    }
}
