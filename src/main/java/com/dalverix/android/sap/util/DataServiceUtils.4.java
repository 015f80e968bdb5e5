package com.dalverix.android.sap.util;

import android.text.TextUtils;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBox;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.DataServicePages;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputBox;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputs;
import com.dalverix.android.sap.materials.table.CalculatedDataSourceFormula;
import com.dalverix.android.sap.materials.table.CalculatedDataSourceOperand;
import com.dalverix.android.sap.materials.table.DataLine;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class DataServiceUtils {

    /**
     * Copies a persistable input box into a sorted input box
     *
     * @param persistableBox the box to convert
     * @return the sorted box, empty if the given box or its inputs are missing
     */
    static SortedInputBox convertBox(PersistableInputBox persistableBox) {
        SortedInputBox sortedBox = new SortedInputBox();
        // When the box or its inputs are null, a default box is returned with no name and no
        // inputs.
        if (persistableBox != null && persistableBox.getInputs() != null) {
            SortedInputs sortedInputs = new SortedInputs();
            // Inputs are added in their stored index order.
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

    public static String createGUID() {
        // Gives 32 hex characters without hyphens.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static String getPageIdentifier(String pagename, String pageId) {
        // Null parts are concatenated as the text "null", e.g. ("orders", null) gives
        // "orders:null".
        return pagename + ":" + pageId;
    }

    public static boolean containsPage(DataServicePages pages, String pagename, String pageId) {
        if (pages != null) {
            for (int i = 0; i < pages.getPageCount(); i++) {
                DataServicePage page = pages.getPageAt(i);
                // Names and ids compare case-insensitively. An empty pagename never matches, and
                // an empty pageId only matches a page whose id is also empty.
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

    public static Hashtable getImageDataForPage(Hashtable formImages, Hashtable backgoundImages) {
        final Hashtable imageData = new Hashtable();
        if (formImages != null) {
            final Enumeration formImagesEnum = formImages.keys();
            while (formImagesEnum.hasMoreElements()) {
                final String key = (String) formImagesEnum.nextElement();
                imageData.put(key, formImages.get(key));
            }
            // Background entries are added after form entries, so on a shared key the background
            // image wins.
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
            // The operator must be non-null, since a switch on a null String throws. An unknown
            // operator gives 0.
            case "+":
                return operand1 + operand2;
            case "-":
                return operand1 - operand2;
            case "/":
                // A zero divisor returns 0 instead of letting the division produce Infinity or
                // NaN.
                if(operand2 == 0){
                    Logger.w("DataServiceUtils", "resolveDataSourceFormulaForLine: operand2 is null for division, returning 0");
                    return 0;
                }
                return operand1 / operand2;
            case "*":
                return operand1 * operand2;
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
        // A nested formula is checked first, so it takes precedence over a data source key or a
        // fixed value, and nesting can go to any depth.
        if (operand.getFormula() != null) {
            // If the operand is itself a formula, resolve it
            return resolveDataSourceFormulaForLine(operand.getFormula(), currentLine);
        } else if (operand.getDataSourceKey() != null) {
            // If the operand is a reference to a value within the table, return that value
            String value = currentLine.getRawValue(operand.getDataSourceKey());
            // Missing or empty cell values count as 0, so a formula over a sparse line still
            // yields a number.
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            // Any date format other than empty or "W" is logged and its operand counts as 0.
            final String dateFormat = (String) currentLine.getAdditionalAttributes(operand.getDataSourceKey()).get("dateFormat");
            if("W".equals(dateFormat)) {
                final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    // The "W" format reads a GMT time of day as milliseconds since midnight, e.g.
                    // "01:30" gives 5400000. A value that does not parse falls through to the
                    // final warning and yields 0.
                    return Long.valueOf(sdf.parse(value).getTime());
                } catch (ParseException e) {
                    Logger.w("DataServiceUtils", "getOperandForLine: failed to parse input value " + value);
                }
            } else if(TextUtils.isEmpty(dateFormat)) {
                try {
                    // Accept ',' as decimal separator by replacing it with '.' before parsing
                    value = value.replace(',', '.');
                    return Double.parseDouble(value);
                } catch (NumberFormatException | NullPointerException nfe) {
                    Logger.w("DataServiceUtils", "getOperandForLine: failed to parse input value " + value);
                }
            } else {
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
        if (inputname != null) {
            String[] inputNameArray = inputname.split("\\.");

            // A name needs at least three dot-separated parts, e.g. "a.b.c" gives "a.b:a.b.c".
            // Shorter or null names give "".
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
        if (lowerInput != null && higherInput != null) {
            if (lowerInput.getBoxname().equals(higherInput.getBoxname())) {
                // Within one box, an error is logged when lowerInput has the smaller sort order.
                // This only logs and never throws.
                if (lowerInput.getSortorder() < higherInput.getSortorder()) {
                    Logger.e("DataServiceUtils", "SortOrder issue for attribute " + attribute + " referencing input " + lowerInput.getName() +
                            " with SortOrder " + lowerInput.getSortorder() + " from input " + higherInput.getName() + " with SortOrder " + higherInput.getSortorder());
                }
            } else {
                List<DataServiceBox> boxes = pageData.getBoxList();
                // A box name not found in the list keeps index 0, so a missing box compares as the
                // first box.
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
}
