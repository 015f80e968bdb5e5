/*
 * Turns XML strings into the app's table, data source, UI layout, calendar, notification,
 * validation and file-upload model objects using Android's pull parser. Each public parse method
 * encodes its string as UTF-8, builds a parser with namespace processing off, moves to the root
 * start tag and hands off to a private reader; the stream is closed in a finally block and parse
 * errors reach the caller. The readers share one recursive-descent pattern: call next() until the
 * current element's END_TAG, dispatch on each child's start-tag name, and pass unknown children to
 * skip. Every child handler must leave the parser on that child's own END_TAG, because the
 * enclosing loop depends on it. Leaf text comes from readText (trimmed) or readUntrimmedText, and
 * numbers or dates that fail to parse are logged and left unset.
 */
package com.dalverix.android.sap.util;

import android.text.TextUtils;
import android.util.Xml;
import android.view.Gravity;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.calendar.CalendarItem;
import com.dalverix.android.sap.materials.dataservices.FileUpload;
import com.dalverix.android.sap.materials.dataservices.Notification;
import com.dalverix.android.sap.materials.dataservices.SummaryInputValue;
import com.dalverix.android.sap.materials.table.CalculatedDataSource;
import com.dalverix.android.sap.materials.table.CalculatedDataSourceFormula;
import com.dalverix.android.sap.materials.table.CalculatedDataSourceOperand;
import com.dalverix.android.sap.materials.table.DataSource;
import com.dalverix.android.sap.materials.table.DetailCell;
import com.dalverix.android.sap.materials.table.DetailCellComparator;
import com.dalverix.android.sap.materials.table.Details;
import com.dalverix.android.sap.materials.table.GroupSumValidation;
import com.dalverix.android.sap.materials.table.InputDataSource;
import com.dalverix.android.sap.materials.table.ItemDataSource;
import com.dalverix.android.sap.materials.table.LineColumn;
import com.dalverix.android.sap.materials.table.LineTitle;
import com.dalverix.android.sap.materials.table.SortingCriterion;
import com.dalverix.android.sap.materials.table.TableInputLine;
import com.dalverix.android.sap.materials.table.TableInputValue;
import com.dalverix.android.sap.materials.table.UiDefinition;
import com.dalverix.android.sap.materials.table.Validation;
import com.dalverix.android.sap.materials.table.ValidationFormula;
import com.dalverix.android.sap.materials.table.ValidationOperand;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParserUtil {

    /**
     * Tag handed to Logger for the warnings and errors written when a numeric or date value in the
     * XML cannot be parsed.
     */
    private static final String LOG_TAG = "XmlParserUtil";

    //
    // TableInputValues
    //

    private static final String ns = null;

    /**
     * Parses a TableInputValues XML document.
     */
    public static List<TableInputLine> parseTableData(final String tableData) throws XmlPullParserException, IOException {
        // The string becomes UTF-8 bytes, and the parser gets a null encoding, so it works out the
        // encoding from the bytes and any XML declaration. A null argument fails here with a
        // NullPointerException before any parsing starts.
        InputStream in = new ByteArrayInputStream(tableData.getBytes("UTF-8"));
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // nextTag passes over the prolog and whitespace and stops on the root start tag, which
            // readTableData then requires to be TableInputValues. A different root or malformed
            // XML throws XmlPullParserException out to the caller.
            parser.nextTag();
            return readTableData(parser);
        } finally {
            // Runs whether parsing returned or threw, so the byte stream is closed on both paths;
            // every public parse method below ends the same way.
            in.close();
        }
    }

    /**
     * Builds one TableInputLine per Line child, in document order. Every other child is skipped
     * together with its nested content. A root with no Line children gives an empty list, never
     * null.
     */
    private static List<TableInputLine> readTableData(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "TableInputValues");
        List<TableInputLine> lines = new ArrayList<TableInputLine>();
        // When next() returns END_TAG here, it is the root's own end tag, because each branch
        // below reads its child through that child's end tag. A branch that stopped short would
        // end this loop early and lose the rest of the document.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text, whitespace and other events that are not start tags sit between children and
            // are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "Line":
                    lines.add(readTableInputLine(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return lines;
    }

    /**
     * Builds one line from its Inputvalue children and two flags. A flag that is absent keeps
     * TableInputLine's default. The values are collected first and set once after the loop, so a
     * Line with no Inputvalue gets an empty list.
     */
    private static TableInputLine readTableInputLine(XmlPullParser parser) throws XmlPullParserException, IOException {
        TableInputLine line = new TableInputLine();
        List<TableInputValue> tableInputValues = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "Line");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "Inputvalue":
                    tableInputValues.add(readTableInputValue(parser));
                    break;
                case "AllowDelete":
                    // The text is trimmed and compared without case: "TRUE" or " true " turn the
                    // flag on, while any other text, or an empty element, turns it off.
                    line.setAllowDelete("true".equalsIgnoreCase(readText(parser).trim()));
                    break;
                case "AllowEdit":
                    line.setAllowEdit("true".equalsIgnoreCase(readText(parser).trim()));
                    break;
                default:
                    // Unknown children of Line are skipped whole, so a new element added by the
                    // sender does not break reading of the known ones.
                    skip(parser);
            }
        }

        line.setTableInputValues(tableInputValues);
        return line;
    }

    /**
     * Fills one TableInputValue from its children. A child that repeats overwrites the earlier
     * value through its setter, so the last one wins.
     */
    private static TableInputValue readTableInputValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        TableInputValue tableInputValue = new TableInputValue();

        parser.require(XmlPullParser.START_TAG, ns, "Inputvalue");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "Value":
                    // Value and ChoiceText are read without trimming, unlike the names, so a value
                    // such as "  12 " is stored exactly as sent, spaces included.
                    tableInputValue.setValue(readUntrimmedText(parser));
                    break;
                case "Inputname":
                    // Inputname and Boxname go through readText and are trimmed.
                    tableInputValue.setInputName(readText(parser));
                    break;
                case "Boxname":
                    tableInputValue.setBoxName(readText(parser));
                    break;
                case "ChoiceText":
                    tableInputValue.setChoiceText(readUntrimmedText(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return tableInputValue;
    }

    //
    // DataSource
    //

    public static List<DataSource> parseDataSources(final String dataSources) throws XmlPullParserException, IOException {
        // Follows the same steps as parseTableData, but the root here must be a DataSource
        // element.
        InputStream in = new ByteArrayInputStream(dataSources.getBytes("UTF-8"));
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readDataSource(parser);
        } finally {
            in.close();
        }
    }

    /**
     * Returns every data source in document order, with the three concrete kinds mixed in one
     * list. The element name alone decides which reader builds each entry. An empty DataSource
     * element gives an empty list.
     */
    private static List<DataSource> readDataSource(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<DataSource> dataSources = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "DataSource");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "InputDataSource":
                    dataSources.add(readInputDataSource(parser));
                    break;
                case "ItemDataSource":
                    dataSources.add(readItemDataSource(parser));
                    break;
                case "CalculatedDataSource":
                    dataSources.add(readCalculatedDataSource(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return dataSources;
    }

    /**
     * Reads the key, the input name and the key flag of one input-backed data source. Missing
     * children leave InputDataSource's defaults in place.
     */
    private static InputDataSource readInputDataSource(XmlPullParser parser) throws XmlPullParserException, IOException {
        InputDataSource inputDataSource = new InputDataSource();

        parser.require(XmlPullParser.START_TAG, ns, "InputDataSource");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "DataSourceKey":
                    // The require before readText checks that the parser is on this start tag. The
                    // require after it checks that readText stopped on the matching end tag, so a
                    // child holding nested elements instead of plain text throws instead of
                    // putting the loop out of step.
                    parser.require(XmlPullParser.START_TAG, ns, "DataSourceKey");
                    inputDataSource.setDataSourceKey(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "DataSourceKey");
                    break;
                case "Inputname":
                    parser.require(XmlPullParser.START_TAG, ns, "Inputname");
                    inputDataSource.setInputName(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "Inputname");
                    break;
                case "IsKey":
                    parser.require(XmlPullParser.START_TAG, ns, "IsKey");
                    // IsKey is true only for the text "true", in any case; readText has already
                    // trimmed it.
                    inputDataSource.setKey("true".equalsIgnoreCase(readText(parser)));
                    parser.require(XmlPullParser.END_TAG, ns, "IsKey");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return inputDataSource;
    }

    /**
     * Reads one item-backed data source: its key, table, field name and the input name nested
     * inside InputDataSourceMapping.
     */
    private static ItemDataSource readItemDataSource(XmlPullParser parser) throws XmlPullParserException, IOException {
        ItemDataSource itemDataSource = new ItemDataSource();

        parser.require(XmlPullParser.START_TAG, ns, "ItemDataSource");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "DataSourceKey":
                    parser.require(XmlPullParser.START_TAG, ns, "DataSourceKey");
                    itemDataSource.setDataSourceKey(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "DataSourceKey");
                    break;

                case "ItemTable":
                    parser.require(XmlPullParser.START_TAG, ns, "ItemTable");
                    itemDataSource.setItemTable(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "ItemTable");
                    break;

                case "ItemTableFieldName":
                    parser.require(XmlPullParser.START_TAG, ns, "ItemTableFieldName");
                    itemDataSource.setItemTableFieldName(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "ItemTableFieldName");
                    break;

                case "InputDataSourceMapping":
                    // expect input name
                    parser.require(XmlPullParser.START_TAG, ns, "InputDataSourceMapping");
                    // Inner loop over the mapping's own children, ending at the mapping's end tag.
                    // Only Inputname is read; if it repeats, the last one wins, and any other
                    // child is skipped.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String inputname = parser.getName();
                        if ("Inputname".equals(inputname)) {
                            parser.require(XmlPullParser.START_TAG, ns, "Inputname");
                            itemDataSource.setInputName(readText(parser));
                            parser.require(XmlPullParser.END_TAG, ns, "Inputname");
                        } else {
                            skip(parser);
                        }
                    }
                    // After the inner loop the parser must sit on the mapping's end tag, because
                    // the outer loop calls next() from there.
                    parser.require(XmlPullParser.END_TAG, ns, "InputDataSourceMapping");
                    break;

                default:
                    skip(parser);
                    break;
            }
        }
        return itemDataSource;
    }

    private static CalculatedDataSource readCalculatedDataSource(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        // Reads a computed data source: its key, a formula tree and an optional number of decimal
        // places.
        CalculatedDataSource calculatedDataSource = new CalculatedDataSource();

        parser.require(XmlPullParser.START_TAG, ns, "CalculatedDataSource");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "DataSourceKey":
                    parser.require(XmlPullParser.START_TAG, ns, "DataSourceKey");
                    calculatedDataSource.setDataSourceKey(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "DataSourceKey");
                    break;
                case "Formula":
                    parser.require(XmlPullParser.START_TAG, ns, "Formula");
                    // readCalculatedDataSourceFormula checks the Formula start tag itself and
                    // returns on Formula's end tag, so both surrounding require calls hold on
                    // success.
                    calculatedDataSource.setFormula(readCalculatedDataSourceFormula(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "Formula");
                    break;

                case "DecimalPlaces":
                    parser.require(XmlPullParser.START_TAG, ns, "DecimalPlaces");
                    // DecimalPlaces must be a plain integer. " 2 " works because readText trims,
                    // but "2.0" or an empty element throws NumberFormatException. That exception
                    // is logged, and the decimal places are left unset.
                    String decimalPlaces = readText(parser);
                    try {
                        calculatedDataSource.setDecimalPlaces(Integer.parseInt(decimalPlaces));
                    } catch (NumberFormatException | NullPointerException e) {
                        Logger.w(LOG_TAG, "could not parse decimalPlaces value for tableLine: " + decimalPlaces);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "DecimalPlaces");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return calculatedDataSource;
    }

    /**
     * Expectes a Formula element, e.g. &lt;Formula> must already have been read.
     */
    private static CalculatedDataSourceFormula readCalculatedDataSourceFormula(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // The three parts of a formula can come in any order, and a missing part is left unset.
        // The operator is stored as its raw trimmed text, and this reader does not interpret it.
        CalculatedDataSourceFormula calculatedDataSourceFormula = new CalculatedDataSourceFormula();

        parser.require(XmlPullParser.START_TAG, ns, "Formula");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "Operand1":
                    parser.require(XmlPullParser.START_TAG, ns, "Operand1");
                    // An operand may itself hold a Formula, so this method and
                    // readCalculatedDataSourceOperand call each other once per nesting level. For
                    // example, (a + b) * 2 arrives as a Formula whose Operand1 contains a Formula
                    // for a + b.
                    calculatedDataSourceFormula.setOperand1(readCalculatedDataSourceOperand(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "Operand1");
                    break;
                case "Operator":
                    parser.require(XmlPullParser.START_TAG, ns, "Operator");
                    calculatedDataSourceFormula.setOperator(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "Operator");
                    break;
                case "Operand2":
                    parser.require(XmlPullParser.START_TAG, ns, "Operand2");
                    calculatedDataSourceFormula.setOperand2(readCalculatedDataSourceOperand(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "Operand2");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return calculatedDataSourceFormula;
    }

    /**
     * Expectes an Operand1 or Operand2 element, e.g. &lt;Operand or &lt;Operand2 must already have been read.
     */
    private static CalculatedDataSourceOperand readCalculatedDataSourceOperand(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // No require on the start tag here, so one reader serves both Operand1 and Operand2. The
        // caller has already checked which tag it is and checks the matching end tag after this
        // returns.
        CalculatedDataSourceOperand operand = new CalculatedDataSourceOperand();

        // An operand can carry a data source key, a fixed number or a nested formula. Each child
        // that is present is set, and nothing checks that only one of them is given.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "DataSourceKey":
                    parser.require(XmlPullParser.START_TAG, ns, "DataSourceKey");
                    operand.setDataSourceKey(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "DataSourceKey");
                    break;
                case "FixValue":
                    parser.require(XmlPullParser.START_TAG, ns, "FixValue");
                    // The comma is swapped for a dot before parsing, so a decimal comma is
                    // accepted: "1,5" becomes "1.5" and parses to 1.5. Text that still isn't a
                    // number, such as "1.234,5" (which becomes "1.234.5") or an empty element, is
                    // logged and leaves the fixed value unset.
                    String fixValue = readText(parser).trim().replace(',', '.');
                    try {
                        operand.setFixValue(Double.parseDouble(fixValue));
                    } catch (NumberFormatException | NullPointerException e) {
                        Logger.w(LOG_TAG, "readCalculatedDataSourceOperand: parsing fixvalue failed: " + fixValue, e);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "FixValue");
                    break;
                case "Formula":
                    parser.require(XmlPullParser.START_TAG, ns, "Formula");
                    operand.setFormula(readCalculatedDataSourceFormula(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "Formula");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return operand;
    }

    //
    // UiDefinition
    //

    public static UiDefinition parseUiDefinition(final String uiDefinitionData) throws XmlPullParserException, IOException {
        // Follows the same steps as the other parse methods; the root must be UIDefinition. The
        // result gathers the table line layout, the detail grid and the sort criteria from one
        // document.
        InputStream in = new ByteArrayInputStream(uiDefinitionData.getBytes("UTF-8"));

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readUiDefintion(parser);
        } finally {
            in.close();
        }
    }

    private static UiDefinition readUiDefintion(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Each section is optional. A section that repeats replaces the earlier one through its
        // setter. A section left out keeps UiDefinition's default.
        UiDefinition uiDefinition = new UiDefinition();
        parser.require(XmlPullParser.START_TAG, ns, "UIDefinition");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "TableLine":
                    uiDefinition.setLineTitle(readTableLine(parser));
                    break;
                case "Details":
                    uiDefinition.setDetails(readDetails(parser));
                    break;
                case "Sorting":
                    uiDefinition.setSortingCriteria(readSorting(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return uiDefinition;
    }

    //
    // TableLine
    //

    private static LineTitle readTableLine(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Builds the line title from its LineColumn children, which addLineColumn receives in
        // document order, plus an optional integer Height.
        LineTitle lineTitle = new LineTitle();

        parser.require(XmlPullParser.START_TAG, ns, "TableLine");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "LineColumn":
                    lineTitle.addLineColumn(readLineColumn(parser));
                    break;
                case "Height":
                    parser.require(XmlPullParser.START_TAG, ns, "Height");
                    // Height must be a plain integer after trimming. Anything else, including an
                    // empty element, is logged and leaves the height unset.
                    String height = readText(parser);
                    try {
                        lineTitle.setHeight(Integer.parseInt(height));
                    } catch (NumberFormatException | NullPointerException e) {
                        Logger.w(LOG_TAG, "could not parse height value for tableLine: " + height);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "Height");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return lineTitle;
    }

    private static LineColumn readLineColumn(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The start tag is checked before the object is created, so a wrong element throws before
        // any work is done.
        parser.require(XmlPullParser.START_TAG, ns, "LineColumn");
        LineColumn lineColumn = new LineColumn();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "Width":
                    parser.require(XmlPullParser.START_TAG, ns, "Width");
                    // Width follows the same rule as Height: an integer after trimming, otherwise
                    // the value is logged and left unset.
                    String width = readText(parser);
                    try {
                        lineColumn.setWidth(Integer.parseInt(width));
                    } catch (NumberFormatException | NullPointerException e) {
                        Logger.w(LOG_TAG, "could not parse width value for tableLine: " + width);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "Width");
                    break;
                case "DataSourceKey":
                    parser.require(XmlPullParser.START_TAG, ns, "DataSourceKey");
                    lineColumn.setDataSourceKey(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "DataSourceKey");
                    break;
                case "HorizontalAlignment":
                    parser.require(XmlPullParser.START_TAG, ns, "HorizontalAlignment");
                    // Alignment words are matched without case. "left" gives Gravity.START,
                    // "right" gives Gravity.END, and anything else, including "center", a
                    // misspelling or an empty element, centres the column horizontally.
                    String horizontalAlignment = readText(parser);
                    if ("left".equalsIgnoreCase(horizontalAlignment)) {
                        lineColumn.setHorizontalAlignment(Gravity.START);
                    } else if ("right".equalsIgnoreCase(horizontalAlignment)) {
                        lineColumn.setHorizontalAlignment(Gravity.END);
                    } else {
                        lineColumn.setHorizontalAlignment(Gravity.CENTER_HORIZONTAL);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "HorizontalAlignment");
                    break;
                case "VerticalAlignment":
                    parser.require(XmlPullParser.START_TAG, ns, "VerticalAlignment");
                    String verticalAlignment = readText(parser);
                    // "top" and "bottom" map to the matching Gravity constants. Any other text,
                    // including an empty element, centres the column vertically.
                    if ("top".equalsIgnoreCase(verticalAlignment)) {
                        lineColumn.setVerticalAlignment(Gravity.TOP);
                    } else if ("bottom".equalsIgnoreCase(verticalAlignment)) {
                        lineColumn.setVerticalAlignment(Gravity.BOTTOM);
                    } else {
                        lineColumn.setVerticalAlignment(Gravity.CENTER_VERTICAL);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "VerticalAlignment");
                    break;
                case "Label":
                    parser.require(XmlPullParser.START_TAG, ns, "Label");
                    lineColumn.setLabel(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "Label");
                    break;
                case "LabelHorizontalAlignment":
                    parser.require(XmlPullParser.START_TAG, ns, "LabelHorizontalAlignment");
                    // The label alignment uses the same mapping as the column alignment, with
                    // horizontal centring as the fallback.
                    String labelHorizontalAlignment = readText(parser);
                    if ("left".equalsIgnoreCase(labelHorizontalAlignment)) {
                        lineColumn.setLabelHorizontalAlignment(Gravity.START);
                    } else if ("right".equalsIgnoreCase(labelHorizontalAlignment)) {
                        lineColumn.setLabelHorizontalAlignment(Gravity.END);
                    } else {
                        lineColumn.setLabelHorizontalAlignment(Gravity.CENTER_HORIZONTAL);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "LabelHorizontalAlignment");
                    break;
                case "ShowSum":
                    parser.require(XmlPullParser.START_TAG, ns, "ShowSum");
                    // ShowSum and Sortable are true only for the text "true", in any case; any
                    // other text gives false.
                    lineColumn.setShowSum("true".equalsIgnoreCase(readText(parser)));
                    parser.require(XmlPullParser.END_TAG, ns, "ShowSum");
                    break;
                case "Sortable":
                    parser.require(XmlPullParser.START_TAG, ns, "Sortable");
                    lineColumn.setSortable("true".equalsIgnoreCase(readText(parser)));
                    parser.require(XmlPullParser.END_TAG, ns, "Sortable");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return lineColumn;
    }

    //
    // Details
    //

    private static Details readDetails(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Builds the detail grid: a row count, a list of column values, and the cells, which are
        // put in order once the whole element has been read.
        Details details = new Details();

        parser.require(XmlPullParser.START_TAG, ns, "Details");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            switch (name) {
                case "Rows":
                    parser.require(XmlPullParser.START_TAG, ns, "Rows");
                    // Rows must be an integer after trimming; on failure it is logged and left
                    // unset.
                    String rows = readText(parser);
                    try {
                        details.setRows(Integer.parseInt(rows));
                    } catch (NumberFormatException | NullPointerException e) {
                        Logger.w(LOG_TAG, "could not parse rows value for details: " + rows);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "Rows");
                    break;

                case "Colums":
                    parser.require(XmlPullParser.START_TAG, ns, "Colums");
                    // The element name is spelled "Colums" here. Its text is a comma-separated
                    // list of integers. For "1, 2,,x", StringTokenizer gives "1", " 2" and "x" and
                    // drops the empty piece between the two commas. After trimming, 1 and 2 are
                    // added to getColumns(), and "x" is logged and left out.
                    String columnList = readText(parser);
                    StringTokenizer tokenizer = new StringTokenizer(columnList, ",");
                    while (tokenizer.hasMoreTokens()) {
                        String columnToken = tokenizer.nextToken().trim();
                        try {
                            int column = Integer.parseInt(columnToken);
                            details.getColumns().add(column);
                        } catch (NumberFormatException | NullPointerException e) {
                            Logger.w(LOG_TAG, "could not parse column value for details: " + columnToken);
                        }
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "Colums");
                    break;

                case "DetailCell":
                    // Cells are added in document order into the list returned by getCells();
                    // their final order is set only after the loop.
                    DetailCell detailCell = parseDetailCell(parser);
                    details.getCells().add(detailCell);
                    break;

                default:
                    skip(parser);
                    break;
            }
        }

        // The sort runs after all DetailCell children are read, so the final order comes from
        // DetailCellComparator and not from the document. Collections.sort is stable, so cells the
        // comparator treats as equal keep their document order.
        Collections.sort(details.getCells(), new DetailCellComparator());
        return details;
    }

    private static DetailCell parseDetailCell(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Reads one grid cell: its position and span, label, data source key, three alignments and
        // a sort flag. Children it does not know are skipped.
        DetailCell detailCell = new DetailCell();

        parser.require(XmlPullParser.START_TAG, ns, "DetailCell");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            switch (name) {
                case "GridColumn":
                    parser.require(XmlPullParser.START_TAG, ns, "GridColumn");
                    // GridColumn, GridColumnSpan, GridRow and GridRowSpan each need an integer
                    // after trimming. A value that fails is logged, and the field keeps
                    // DetailCell's default.
                    String gridColumn = readText(parser);
                    try {
                        detailCell.setGridColumn(Integer.parseInt(gridColumn));
                    } catch (NumberFormatException | NullPointerException e) {
                        Logger.w(LOG_TAG, "could not parse GridColumn value for details: " + gridColumn);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "GridColumn");
                    break;

                case "GridColumnSpan":
                    parser.require(XmlPullParser.START_TAG, ns, "GridColumnSpan");
                    String gridColumnSpan = readText(parser);
                    try {
                        detailCell.setGridColumnSpan(Integer.parseInt(gridColumnSpan));
                    } catch (NumberFormatException | NullPointerException e) {
                        Logger.w(LOG_TAG, "could not parse GridColumnSpan value for details: " + gridColumnSpan);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "GridColumnSpan");
                    break;

                case "GridRow":
                    parser.require(XmlPullParser.START_TAG, ns, "GridRow");
                    String gridRow = readText(parser);
                    try {
                        detailCell.setGridRow(Integer.parseInt(gridRow));
                    } catch (NumberFormatException | NullPointerException e) {
                        Logger.w(LOG_TAG, "could not parse GridRow value for details: " + gridRow);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "GridRow");
                    break;

                case "GridRowSpan":
                    parser.require(XmlPullParser.START_TAG, ns, "GridRowSpan");
                    String gridRowSpan = readText(parser);
                    try {
                        detailCell.setGridRowSpan(Integer.parseInt(gridRowSpan));
                    } catch (NumberFormatException | NullPointerException e) {
                        Logger.w(LOG_TAG, "could not parse GridRowSpan value for details: " + gridRowSpan);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "GridRowSpan");
                    break;

                case "Label":
                    parser.require(XmlPullParser.START_TAG, ns, "Label");
                    detailCell.setLabel(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "Label");
                    break;

                case "DataSourceKey":
                    parser.require(XmlPullParser.START_TAG, ns, "DataSourceKey");
                    detailCell.setDataSourceKey(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "DataSourceKey");
                    break;

                case "HorizontalAlignment":
                    parser.require(XmlPullParser.START_TAG, ns, "HorizontalAlignment");
                    // Unlike LineColumn, a detail cell falls back to Gravity.START. Only "center"
                    // and "right" are recognised, so "left", an empty element or unknown text all
                    // give START.
                    String horizontalAlignment = readText(parser);
                    if ("center".equalsIgnoreCase(horizontalAlignment)) {
                        detailCell.setHorizontalAlignment(Gravity.CENTER_HORIZONTAL);
                    } else if ("right".equalsIgnoreCase(horizontalAlignment)) {
                        detailCell.setHorizontalAlignment(Gravity.END);
                    } else {
                        detailCell.setHorizontalAlignment(Gravity.START);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "HorizontalAlignment");
                    break;

                case "VerticalAlignment":
                    parser.require(XmlPullParser.START_TAG, ns, "VerticalAlignment");
                    // Vertical alignment maps the same way as for LineColumn: top, bottom, and
                    // vertical centring as the fallback.
                    String verticalAlignment = readText(parser);
                    if ("top".equalsIgnoreCase(verticalAlignment)) {
                        detailCell.setVerticalAlignment(Gravity.TOP);
                    } else if ("bottom".equalsIgnoreCase(verticalAlignment)) {
                        detailCell.setVerticalAlignment(Gravity.BOTTOM);
                    } else {
                        detailCell.setVerticalAlignment(Gravity.CENTER_VERTICAL);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "VerticalAlignment");
                    break;

                case "LabelHorizontalAlignment":
                    parser.require(XmlPullParser.START_TAG, ns, "LabelHorizontalAlignment");
                    // Label alignment falls back to horizontal centring, as in LineColumn, even
                    // though the cell's own horizontal alignment falls back to START.
                    String labelHorizontalAlignment = readText(parser);
                    if ("left".equalsIgnoreCase(labelHorizontalAlignment)) {
                        detailCell.setLabelHorizontalAlignment(Gravity.START);
                    } else if ("right".equalsIgnoreCase(labelHorizontalAlignment)) {
                        detailCell.setLabelHorizontalAlignment(Gravity.END);
                    } else {
                        detailCell.setLabelHorizontalAlignment(Gravity.CENTER_HORIZONTAL);
                    }
                    parser.require(XmlPullParser.END_TAG, ns, "LabelHorizontalAlignment");
                    break;

                case "Sortable":
                    parser.require(XmlPullParser.START_TAG, ns, "Sortable");
                    detailCell.setSortable("true".equalsIgnoreCase(readText(parser)));
                    parser.require(XmlPullParser.END_TAG, ns, "Sortable");
                    break;

                default:
                    skip(parser);
                    break;
            }
        }
        return detailCell;
    }

    //
    // Sorting
    //

    private static List<SortingCriterion> readSorting(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Collects SortCriteria children in document order and skips every other child; an empty
        // Sorting element gives an empty list.
        parser.require(XmlPullParser.START_TAG, ns, "Sorting");
        List<SortingCriterion> sortingCriteria = new ArrayList<SortingCriterion>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("SortCriteria")) {
                sortingCriteria.add(readSortingCriteria(parser));
            } else {
                skip(parser);
            }
        }
        return sortingCriteria;
    }

    private static SortingCriterion readSortingCriteria(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "SortCriteria");
        SortingCriterion sortingCriterion = new SortingCriterion();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            switch (name) {
                case "DataSourceKey":
                    parser.require(XmlPullParser.START_TAG, ns, "DataSourceKey");
                    sortingCriterion.setDataSourceKey(readText(parser));
                    parser.require(XmlPullParser.END_TAG, ns, "DataSourceKey");
                    break;
                case "Direction":
                    parser.require(XmlPullParser.START_TAG, ns, "Direction");
                    // Direction is ascending only for the word "ascending", in any case.
                    // "descending", "asc" or an empty element all give descending.
                    sortingCriterion.setAscending("ascending".equalsIgnoreCase(readText(parser)));
                    parser.require(XmlPullParser.END_TAG, ns, "Direction");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return sortingCriterion;
    }

    //  *************************************************************************
    //  *** Calendar Data Source **** Calendar Data Source *** Calendar Data Source ***

    public static List<CalendarItem> parseCalendarData(final String calendarData) throws XmlPullParserException, IOException {
        // Same steps as the other parse methods; the root must be CalendarDataSource, and each
        // CalendarItem child becomes one entry.
        InputStream in = new ByteArrayInputStream(calendarData.getBytes("UTF-8"));
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readFeed(parser);
        } finally {
            in.close();
        }
    }

    private static List<CalendarItem> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Items keep document order, and elements other than CalendarItem are skipped with all
        // their content.
        List<CalendarItem> entries = new ArrayList<CalendarItem>();
        parser.require(XmlPullParser.START_TAG, ns, "CalendarDataSource");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Starts by looking for the entry tag
            if (parser.getName().equals("CalendarItem")) {
                CalendarItem calendarItem = readCalendarItem(parser);
                entries.add(calendarItem);
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    private static CalendarItem readCalendarItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "CalendarItem");
        CalendarItem calendarItem = new CalendarItem();
        // A new SimpleDateFormat is made for each item, so no formatter object is shared between
        // calls. The pattern needs year-month-day, a space, then a 24-hour hour and a minute, with
        // no seconds or zone, so times are read in the device's default time zone. Text that does
        // not fit the pattern throws ParseException.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Tag names here are matched exactly and with case, unlike readNotification, which
            // ignores case. Each short tag fills the field whose setter appears in its branch.
            if (name.equals("T")) {
                parser.require(XmlPullParser.START_TAG, ns, "T");
                calendarItem.setName(readText(parser));
                parser.require(XmlPullParser.END_TAG, ns, "T");
            } else if (name.equals("L")) {
                parser.require(XmlPullParser.START_TAG, ns, "L");
                calendarItem.setLocation(readText(parser));
                parser.require(XmlPullParser.END_TAG, ns, "L");
            } else if (name.equals("DLPN")) {
                parser.require(XmlPullParser.START_TAG, ns, "DLPN");
                calendarItem.setDetailLinkPageName(readText(parser));
                parser.require(XmlPullParser.END_TAG, ns, "DLPN");
            } else if (name.equals("DLPI")) {
                parser.require(XmlPullParser.START_TAG, ns, "DLPI");
                calendarItem.setDetailLinkPageId(readText(parser));
                parser.require(XmlPullParser.END_TAG, ns, "DLPI");
            } else if (name.equals("LNCDP")) {
                parser.require(XmlPullParser.START_TAG, ns, "LNCDP");
                calendarItem.setLoadNonCachedDetailPage("true".equalsIgnoreCase(readText(parser)));
                parser.require(XmlPullParser.END_TAG, ns, "LNCDP");
            } else if (name.equals("DL")) {
                parser.require(XmlPullParser.START_TAG, ns, "DL");
                calendarItem.setDeactivateLink("true".equalsIgnoreCase(readText(parser)));
                parser.require(XmlPullParser.END_TAG, ns, "DL");
            } else if (name.equals("S")) {
                parser.require(XmlPullParser.START_TAG, ns, "S");
                // If the start text does not parse, the error is logged and the start time stays
                // unset. The log can name the item only if its T element came before S.
                String startTimeString = readText(parser);
                try {
                    Date startTime = dateTimeFormat.parse(startTimeString);
                    // The parsed Date is placed in a Calendar from Calendar.getInstance(), which
                    // uses the default time zone and locale; the end time is handled the same way.
                    Calendar startTimeCalendar = Calendar.getInstance();
                    startTimeCalendar.setTime(startTime);
                    calendarItem.setStartTime(startTimeCalendar);
                } catch (ParseException e) {
                    Logger.e(LOG_TAG, "failed to parse start date for calendar item " + calendarItem.getName());
                }
                parser.require(XmlPullParser.END_TAG, ns, "S");
            } else if (name.equals("E")) {
                parser.require(XmlPullParser.START_TAG, ns, "E");
                String endTimeString = readText(parser);
                try {
                    Date endTime = dateTimeFormat.parse(endTimeString);
                    Calendar endTimeCalendar = Calendar.getInstance();
                    endTimeCalendar.setTime(endTime);
                    calendarItem.setEndTime(endTimeCalendar);
                } catch (ParseException e) {
                    Logger.e(LOG_TAG, "failed to parse end date for calendar item " + calendarItem.getName());
                }
                parser.require(XmlPullParser.END_TAG, ns, "E");
            } else if (name.equals("A")) {
                parser.require(XmlPullParser.START_TAG, ns, "A");
                calendarItem.setAllDay("true".equalsIgnoreCase(readText(parser)));
                parser.require(XmlPullParser.END_TAG, ns, "A");
            } else if (name.equals("IN")) {
                parser.require(XmlPullParser.START_TAG, ns, "IN");
                calendarItem.setIconName(readText(parser));
                parser.require(XmlPullParser.END_TAG, ns, "IN");
            } else if (name.equals("NT")) {
                parser.require(XmlPullParser.START_TAG, ns, "NT");
                final String notificationDateTime = readText(parser);
                try {
                    // The notification time is stored as a plain Date and not wrapped in a
                    // Calendar, unlike the start and end times.
                    final Date notificationTime = dateTimeFormat.parse(notificationDateTime);
                    calendarItem.setNotificationTime(notificationTime);
                } catch (ParseException e) {
                    Logger.e(LOG_TAG, "failed to parse notification time for calendar item " + calendarItem.getName());
                }
                parser.require(XmlPullParser.END_TAG, ns, "NT");
            } else if (name.equals("ND")) {
                parser.require(XmlPullParser.START_TAG, ns, "ND");
                calendarItem.setNotificationDescription(readText(parser));
                parser.require(XmlPullParser.END_TAG, ns, "ND");
            } else {
                skip(parser);
            }
        }
        return calendarItem;
    }

    // 'Private' methods for several purposes...
    // *********************************************************************************************************************************************

    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // The parser must be on the start tag of an element that holds only text. If the next
        // event is TEXT, it is trimmed and nextTag moves onto the element's end tag. For an empty
        // element such as <X/>, next() returns END_TAG at once and "" is returned. Either way the
        // parser ends on the end tag, and the result is never null.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Same flow as readText but without trimming, so " a " comes back as " a ". An empty element
     * still gives "" and leaves the parser on its end tag.
     */
    private static String readUntrimmedText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Must be called on a start tag, otherwise it throws IllegalStateException. It counts depth
     * down to the matching end tag. For <A><B/></A>: on A the depth is 1, B's start tag makes it
     * 2, B's end tag 1, and A's end tag 0. The parser is left on A's end tag, as the calling loops
     * need.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    //  *************************************************************************
    //  *** Notification *** Notification *** Notification *** Notification ***

    public static Notification parseNotification(final String notification) throws XmlPullParserException, IOException {
        // Same steps as the other parse methods, but the root name is not checked.
        InputStream in = new ByteArrayInputStream(notification.getBytes("UTF-8"));
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readNotification(parser);
        } finally {
            in.close();
        }
    }

    private static Notification readNotification(XmlPullParser parser) throws IOException, XmlPullParserException {
        // No require here. After the caller's nextTag the parser is on the root start tag, so the
        // first next() moves into the root's children, and the loop ends on the root's end tag.
        // Child names are compared without case.
        Notification result = new Notification();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("Notification".equalsIgnoreCase(name)) {
                parser.nextTag(); // Go on to read the inner tags
            } else if ("DLPN".equalsIgnoreCase(name)) {
                String pageName = readText(parser);
                result.setPageName(pageName);
            } else if ("DLPI".equalsIgnoreCase(name)) {
                String pageId = readText(parser);
                result.setPageId(pageId);
            } else if ("NT".equalsIgnoreCase(name)) {
                String dateTime = readText(parser);
                // NT uses the same date pattern as the calendar items and is stored as
                // milliseconds since the epoch via getTime(). A parse failure is logged as a
                // warning and leaves the timestamp unset.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date date = format.parse(dateTime);
                    result.setTimestamp(date.getTime());
                } catch (ParseException | NullPointerException e) {
                    Logger.w(LOG_TAG, "failed to read notification dateTime: " + dateTime);
                }
            } else if ("ND".equalsIgnoreCase(name)) {
                String description = readText(parser);
                result.setDescription(description);
            } else {
                skip(parser);
            }
        }
        return result;
    }

    // *************************************************************************************************************************************
    // *************************************************************************************************************************************

    public static SummaryInputValue parseSummaryInputValue(final String summaryInputValue) throws XmlPullParserException, IOException {
        // Reads the document inline instead of through a helper. The root name is not checked,
        // only its Type and BinaryData children are kept (both trimmed, names matched without
        // case), and result is assigned inside the try so it is returned only after parsing
        // finishes.
        SummaryInputValue result;
        InputStream in = new ByteArrayInputStream(summaryInputValue.getBytes("UTF-8"));

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            result = new SummaryInputValue();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("Type".equalsIgnoreCase(name)) {
                    result.setType(readText(parser));
                } else if ("BinaryData".equalsIgnoreCase(name)) {
                    result.setData(readText(parser));
                } else {
                    skip(parser);
                }
            }
        } finally {
            in.close();
        }
        return result;
    }

    public static List<Validation> parseValidations(final String validations) throws IOException, XmlPullParserException {
        // Same steps as the other parse methods; readValidations does not check the root name.
        InputStream in = new ByteArrayInputStream(validations.getBytes("UTF-8"));

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readValidations(parser);
        } finally {
            in.close();
        }
    }

    private static List<Validation> readValidations(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Collects one Validation per TableControlValidation child in document order; any other
        // child is skipped.
        List<Validation> items = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            switch (name) {
                case "TableControlValidation":
                    items.add(readValidation(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return items;
    }

    private static Validation readValidation(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Reads an alert title, an alert text and a formula tree. There is no require on the start
        // tag, so the element name was checked only by the caller's switch.
        Validation result = new Validation();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "AlertTitle":
                    result.setAlertTitle(readText(parser));
                    break;
                case "AlertText":
                    result.setAlertText(readText(parser));
                    break;
                case "Formula":
                    result.setValidationFormula(readValidationFormula(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return result;
    }

    private static ValidationFormula readValidationFormula(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Reads both operands and an operator. Operands can nest further formulas through
        // readValidationOperand, so the depth of the tree follows the nesting in the XML.
        ValidationFormula result = new ValidationFormula();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "Operand1":
                    result.setOperand1(readValidationOperand(parser));
                    break;
                case "Operand2":
                    result.setOperand2(readValidationOperand(parser));
                    break;
                case "Operator":
                    // The parser has already turned escaped text such as &lt;= into "<=". Both
                    // "!=" and "<>" map to NOT_EQUALS, and "&&" and "||" map to AND and OR. An
                    // operator not listed, such as "==" or an empty element, matches no case, so
                    // the operator stays unset and nothing is logged.
                    String operator = readText(parser);
                    switch (operator) {
                        case "=":
                            result.setOperator(ValidationFormula.EQUALS);
                            break;
                        case "!=":
                            result.setOperator(ValidationFormula.NOT_EQUALS);
                            break;
                        case "<>":
                            result.setOperator(ValidationFormula.NOT_EQUALS);
                            break;
                        case "<":
                            result.setOperator(ValidationFormula.LESS);
                            break;
                        case "<=":
                            result.setOperator(ValidationFormula.LESS_EQUALS);
                            break;
                        case ">":
                            result.setOperator(ValidationFormula.GREATER);
                            break;
                        case ">=":
                            result.setOperator(ValidationFormula.GREATER_EQUALS);
                            break;
                        case "&&":
                            result.setOperator(ValidationFormula.AND);
                            break;
                        case "||":
                            result.setOperator(ValidationFormula.OR);
                            break;
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return result;
    }

    private static ValidationOperand readValidationOperand(XmlPullParser parser) throws IOException, XmlPullParserException {
        // An operand may name a table-entry data source key, an inputs data source key, or hold a
        // nested Formula; each child present is set.
        ValidationOperand result = new ValidationOperand();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "TableEntryDataSourceKey":
                    result.setTableEntryDataSourceKey(readText(parser));
                    break;
                case "InputsDataSourceKey":
                    result.setInputsDataSourceKey(readText(parser));
                    break;
                case "Formula":
                    result.setValidationFormula(readValidationFormula(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return result;
    }

    public static List<GroupSumValidation> parseGroupSumValidations(final String groupSumValidations) throws IOException, XmlPullParserException {
        // Same steps as the other parse methods; readGroupSumValidations does not check the root
        // name.
        InputStream in = new ByteArrayInputStream(groupSumValidations.getBytes("UTF-8"));

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readGroupSumValidations(parser);
        } finally {
            in.close();
        }
    }

    private static List<GroupSumValidation> readGroupSumValidations(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Collects one GroupSumValidation per TableControlGroupSumValidation child in document
        // order, skipping all others.
        List<GroupSumValidation> items = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            switch (name) {
                case "TableControlGroupSumValidation":
                    items.add(readGroupSumValidation(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return items;
    }

    private static GroupSumValidation readGroupSumValidation(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Reads alert texts, a comparison operator, a value type, the comparison value, the keys
        // to group by, and the key whose values are summed.
        GroupSumValidation result = new GroupSumValidation();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            switch (name) {
                case "AlertTitle":
                    result.setAlertTitle(readText(parser));
                    break;
                case "AlertText":
                    result.setAlertText(readText(parser));
                    break;
                case "Operator":
                    // Uses the same operator mapping as readValidationFormula but without "&&" and
                    // "||". Those, or any other unknown text, leave the operator unset.
                    String operator = readText(parser);
                    switch (operator) {
                        case "=":
                            result.setValidationOperator(GroupSumValidation.EQUALS);
                            break;
                        case "!=":
                            result.setValidationOperator(GroupSumValidation.NOT_EQUALS);
                            break;
                        case "<>":
                            result.setValidationOperator(GroupSumValidation.NOT_EQUALS);
                            break;
                        case "<":
                            result.setValidationOperator(GroupSumValidation.LESS);
                            break;
                        case "<=":
                            result.setValidationOperator(GroupSumValidation.LESS_EQUALS);
                            break;
                        case ">":
                            result.setValidationOperator(GroupSumValidation.GREATER);
                            break;
                        case ">=":
                            result.setValidationOperator(GroupSumValidation.GREATER_EQUALS);
                            break;
                    }
                    break;
                case "Type":
                    // Only "time", in any case, selects TIME. Any other text, including an empty
                    // element, selects NUMBER. If Type is missing entirely, the setter is never
                    // called.
                    String type = readText(parser);
                    if ("time".equalsIgnoreCase(type)) {
                        result.setType(GroupSumValidation.TIME);
                    } else {
                        result.setType(GroupSumValidation.NUMBER);
                    }
                    break;
                case "Value":
                    // The comparison value is kept as trimmed text and is not converted here,
                    // whatever the chosen type.
                    result.setValue(readText(parser));
                    break;
                case "GroupByDataSourceKeys":
                    result.setGroupByDataSourceKeys(readGroupByDataSourceKeys(parser));
                    break;
                case "SumDataSourceKey":
                    result.setSumDataSourceKey(readText(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return result;
    }

    private static List<String> readGroupByDataSourceKeys(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Returns the DataSourceKey texts in document order, duplicates included; other children
        // are skipped.
        List<String> result = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "DataSourceKey":
                    result.add(readText(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return result;
    }

    /**
     * Replaces 'utf-16' with 'utf-8' in the given XML, since the stream handed to the parser is always encoded as UTF-8.
     * Returns null for an empty input.
     */
    public static FileUpload parseFileUpload(final String fileUpload, final boolean includeFileData) throws XmlPullParserException, IOException {
        // TextUtils.isEmpty is true for both null and "", so either input returns null without
        // building a parser.
        if (TextUtils.isEmpty(fileUpload)) {
            return null;
        }
        // replaceAll takes "utf-16" as a pattern with no special characters, so it replaces that
        // exact lowercase text wherever it occurs, including inside element text; "UTF-16" is left
        // as it is. The XML declaration then matches the UTF-8 bytes made on the next line.
        final String xml = fileUpload.contains("utf-16") ? fileUpload.replaceAll("utf-16", "utf-8") : fileUpload;

        InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            // includeFileData is passed through so the reader can leave out the file contents when
            // the caller does not need them.
            return readFileUpload(parser, includeFileData);
        } finally {
            in.close();
        }
    }

    private static FileUpload readFileUpload(XmlPullParser parser, final boolean includeFileData) throws IOException, XmlPullParserException {
        // The root must be named Fileupload with a lowercase u; any other root name throws
        // XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, ns, "Fileupload");
        FileUpload fileUpload = new FileUpload();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            switch (name) {
                case "Filedata":
                    // When includeFileData is false, the whole Filedata element is skipped, so the
                    // returned FileUpload has no file data set. When it is true, the text is
                    // stored trimmed and is not decoded here.
                    if (includeFileData) {
                        fileUpload.setFileData(readText(parser));
                    } else {
                        skip(parser);
                    }
                    break;
                case "Filename":
                    fileUpload.setFileName(readText(parser));
                    break;
                case "Fileextension":
                    fileUpload.setFileExtension(readText(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return fileUpload;
    }
}
