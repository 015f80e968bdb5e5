/*
 * Holds the settings of a table-style input and turns its XML strings into object models when they
 * are set. The UI definition, data sources, row validations and group sum validations each arrive
 * as raw XML, and each setter parses its string at once. The UI definition setter also adds a
 * default SortingCriterion for each sortable column or detail cell that lacks one. Data sources
 * are stored by key, and input-backed ones are also indexed by input name; the lookup and filter
 * methods read from these maps. Summary labels come from the parsed UI definition, so
 * setUiDefinitionValue must run before setDataLinesForSummary.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import android.text.TextUtils;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.table.CalculatedDataSource;
import com.dalverix.android.sap.materials.table.DataLine;
import com.dalverix.android.sap.materials.table.DataSource;
import com.dalverix.android.sap.materials.table.DetailCell;
import com.dalverix.android.sap.materials.table.GroupSumValidation;
import com.dalverix.android.sap.materials.table.InputDataSource;
import com.dalverix.android.sap.materials.table.ItemDataSource;
import com.dalverix.android.sap.materials.table.LineColumn;
import com.dalverix.android.sap.materials.table.SortingCriterion;
import com.dalverix.android.sap.materials.table.UiDefinition;
import com.dalverix.android.sap.materials.table.Validation;
import com.dalverix.android.sap.util.XmlParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParserException;

public class TableInput extends Input	{

	private static final String LOG_TAG = "TableInput";

	public static final String SUMMARY_ATTRIBUTE_LABEL = "label";
	public static final String SUMMARY_ATTRIBUTE_IMAGE = "image";

	/**
	 * XML resource
	 */
	private String uiDefinitionValue;

	/**
	 * XML resource
	 */
	private String dataSourceValue;

	/**
	 * Create defaults to false, while delete, edit and sort default to true; retrieveCopy passes
	 * each flag to the copy unchanged.
	 */
	private boolean allowCreate;
	private boolean allowDelete = true;
	private boolean allowEdit = true;
	private boolean allowSort = true;
	private int maxLines = -1;
	/**
	 * text to be shown in the confirmation dialog when deleting
	 */
	private String deleteConfirmationText;
	/**
	 * title of the confirmation dialog when deleting
	 */
	private String deleteConfirmationTitle;

	private String headerStyle;
	private String line1Style;
	private String line2Style;

	private String value;

	private String detailHeaderStyle;
	private boolean expandDetails;
	private boolean allowExpandCollapseAll;
	public static final String RE_EDIT_MODE_NEW = "new";
	public static final String RE_EDIT_MODE_EDIT = "edit";
	public static final String RE_EDIT_MODE_USER = "user";
	/**
	 * Starts as "user"; setReEditMode stores any string without checking it against the three
	 * constants above.
	 */
	private String reEditMode = RE_EDIT_MODE_USER;

	/**
	 * Set only when parseUiDefinition returns without throwing; a failed parse or a null XML
	 * string leaves the previous model in place.
	 */
	private UiDefinition uiDefinition;

	/**
	 * Keyed by each source's data source key, so a later source with the same key replaces an
	 * earlier one; setDataSourceValue only adds entries and never clears the map.
	 */
	private HashMap<String, DataSource> dataSourceMap = new HashMap<>();

	/**
	 * Maps an input name to the key of its InputDataSource; other kinds of data source get no
	 * entry here.
	 */
	private HashMap<String, String> inputDataSourceKeys = new HashMap<>();

	/**
	 * retrieveCopy gives the copy this same map instance, so changes made through either object
	 * show in both.
	 */
	private HashMap<String, HashMap<String, String>> additionalAttributesMap;

	private boolean editMode;

	private List<DataLine> dataLinesForSummary;

	/**
	 * key = dataSourceKey, value = label
	 */
	private HashMap<String, String> labelsForSummary;

	/**
	 * Raw XML next to its parsed list; the list stays null until a non-empty string parses
	 * successfully.
	 */
	private String tableControlValidations;
	private List<Validation> validations;

	private String tableControlGroupSumValidations;
	/**
	 * Read through getGroupSumValidations, which never hands callers a null.
	 */
	private List<GroupSumValidation> groupSumValidations;

	private boolean tableControlRequireEmpty;

	private String tableControlFocusInput;


	/**
	 * Null until a UI definition XML has been parsed.
	 */
	public UiDefinition getUiDefinition()	{
		return uiDefinition;
	}

	/**
	 * Returns null for a key that no parsed data source carries.
	 */
	public DataSource getDataSource(String dataSourceKey)	{
		return dataSourceMap.get(dataSourceKey);
	}

	public String getInputDataSourceKey(String inputName)	{
		return inputDataSourceKeys.get(inputName);
	}

	public String getUiDefinitionValue() {
		return uiDefinitionValue;
	}

	/**
	 * setter sets the Xml to be parsed
	 * @param uiDefinitionValue xml to be parsed
	 */
	public void setUiDefinitionValue(String uiDefinitionValue) {
		// This assignment comes before the null check, so a null argument clears the stored XML
		// but leaves uiDefinition as it was.
		this.uiDefinitionValue = uiDefinitionValue;
		if (uiDefinitionValue != null)	{
			// normalize the encoding declaration to utf-8
			uiDefinitionValue = uiDefinitionValue.replaceAll("utf-16", "utf-8");
			// The normalized text replaces the caller's text, so the getter and retrieveCopy both
			// see the utf-8 form; replaceAll is case-sensitive, so "UTF-16" is left unchanged.
			this.uiDefinitionValue = uiDefinitionValue;
			try {
				// The null checks below mean that a null return from the parser skips the sorting
				// setup without an error.
				uiDefinition = XmlParserUtil.parseUiDefinition(uiDefinitionValue);

				// ensure that all sortable dataSources have a sortingCriterion
				if (uiDefinition != null && uiDefinition.getLineTitle() != null)	{
					for (LineColumn lineColumn : uiDefinition.getLineTitle().getLineColumns())	{
						if (lineColumn.isSortable())	{
							String dataSourceKey = lineColumn.getDataSourceKey();
							if (uiDefinition.getSortingCriteria(dataSourceKey) == null)	{
								SortingCriterion sortingCriterion = new SortingCriterion();
								sortingCriterion.setDataSourceKey(dataSourceKey);
								uiDefinition.addSortingCriterion(sortingCriterion);
							}
						}
					}
				}
				// Detail cells go through the same rule after the line columns.
				if (uiDefinition != null && uiDefinition.getDetails() != null)	{
					for (DetailCell detailCell : uiDefinition.getDetails().getCells())	{
						if (detailCell.isSortable())	{
							String dataSourceKey = detailCell.getDataSourceKey();
							if (uiDefinition.getSortingCriteria(dataSourceKey) == null)	{
								SortingCriterion sortingCriterion = new SortingCriterion();
								sortingCriterion.setDataSourceKey(dataSourceKey);
								uiDefinition.addSortingCriterion(sortingCriterion);
							}
						}
					}
				}
			} catch (XmlPullParserException | IOException e)	{
				// On a parse failure this only logs; the stored string stays set and nothing is
				// thrown to the caller.
				Logger.w(LOG_TAG, "failed to parse uiDefinitionValue: " + e + e.getMessage());
			}
		}
	}

	public String getDataSourceValue() {
		return dataSourceValue;
	}

	/**
	 * setter sets the Xml to be parsed
	 * @param dataSourceValue xml to be parsed
	 */
	public void setDataSourceValue(String dataSourceValue) {
		// As with the UI definition, a null argument clears the stored string, but entries already
		// in dataSourceMap remain.
		this.dataSourceValue = dataSourceValue;
		if (dataSourceValue != null)	{
			// normalize the encoding declaration to utf-8
			dataSourceValue = dataSourceValue.replaceAll("utf-16", "utf-8");
			this.dataSourceValue = dataSourceValue;
			try {
				// Each parsed source is stored under its key. For example, sources "qty" (an input
				// source named "amount") and "total" produce two map entries plus amount→qty in
				// inputDataSourceKeys.
				List<DataSource> dataSourceList = XmlParserUtil.parseDataSources(dataSourceValue);
				for (DataSource dataSource : dataSourceList)	{
					dataSourceMap.put(dataSource.getDataSourceKey(), dataSource);
					if (dataSource instanceof InputDataSource)	{
						inputDataSourceKeys.put(((InputDataSource) dataSource).getInputName(), dataSource.getDataSourceKey());
					}
				}
			} catch (XmlPullParserException | IOException e)	{
				// If parsing throws, the maps keep whatever the parser had not yet put into them.
				Logger.w(LOG_TAG, "failed to parse dataSourceValue: " + e + e.getMessage());
			}
		}
	}

	public boolean isAllowCreate() {
		return allowCreate;
	}

	public void setAllowCreate(boolean allowCreate) {
		this.allowCreate = allowCreate;
	}

	public boolean isAllowDelete() {
		return allowDelete;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

	public boolean isAllowEdit() {
		return allowEdit;
	}

	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}

	public boolean isAllowSort() {
		return allowSort;
	}

	public void setAllowSort(boolean allowSort) {
		this.allowSort = allowSort;
	}

	public int getMaxLines() {
		return maxLines;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public String getDeleteConfirmationText() {
		return deleteConfirmationText;
	}

	public void setDeleteConfirmationText(String deleteConfirmationText) {
		this.deleteConfirmationText = deleteConfirmationText;
	}

	public String getDeleteConfirmationTitle() {
		return deleteConfirmationTitle;
	}

	public void setDeleteConfirmationTitle(String deleteConfirmationTitle) {
		this.deleteConfirmationTitle = deleteConfirmationTitle;
	}

	public String getHeaderStyle() {
		return headerStyle;
	}

	public void setHeaderStyle(String headerStyle) {
		this.headerStyle = headerStyle;
	}

	public String getLine1Style() {
		return line1Style;
	}

	public void setLine1Style(String line1Style) {
		this.line1Style = line1Style;
	}

	public String getLine2Style() {
		return line2Style;
	}

	public void setLine2Style(String line2Style) {
		this.line2Style = line2Style;
	}

	/**
	 * Returns false when no UI definition has been parsed, whatever the key.
	 */
	public boolean isShowSum(String dataSourceKey)	{
		return uiDefinition != null && uiDefinition.isShowSum(dataSourceKey);
	}

	public boolean isShowSum()	{
		return uiDefinition != null && uiDefinition.isShowSum();
	}

	/**
	 * The order follows HashMap iteration, so it is unspecified, and two input sources with the
	 * same input name appear twice.
	 */
	public List<String> getLinkedInputNames()	{
		List<String> linkedInputNames = new ArrayList<>();
		for (DataSource dataSource : dataSourceMap.values())	{
			if (dataSource instanceof InputDataSource)	{
				linkedInputNames.add(((InputDataSource) dataSource).getInputName());
			}
		}

		return linkedInputNames;
	}

	/**
	 * Keeps only the input sources whose isKey flag is set; the list holds input names, not data
	 * source keys.
	 */
	public List<String> getLinkedKeyInputNames()	{
		List<String> keyInputDataNames = new ArrayList<>();
		for (DataSource dataSource : dataSourceMap.values())	{
			if (dataSource instanceof InputDataSource && ((InputDataSource) dataSource).isKey())	{
				keyInputDataNames.add(((InputDataSource) dataSource).getInputName());
			}
		}

		return keyInputDataNames;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Filters the data source map by runtime type; the order is unspecified.
	 */
	public List<CalculatedDataSource> getCalculatedDataSources()	{
		List<CalculatedDataSource> calculatedDataSources = new ArrayList<>();
		for (DataSource dataSource : dataSourceMap.values())	{
			if (dataSource instanceof CalculatedDataSource)	{
				calculatedDataSources.add(((CalculatedDataSource) dataSource));
			}
		}

		return calculatedDataSources;
	}

	public List<ItemDataSource> getItemDataSources()	{
		List<ItemDataSource> itemDataSources = new ArrayList<>();
		for (DataSource dataSource : dataSourceMap.values())	{
			if (dataSource instanceof ItemDataSource)	{
				itemDataSources.add(((ItemDataSource) dataSource));
			}
		}

		return itemDataSources;
	}

	/**
	 * This method and getNonKeyInputDataSources split the input sources by isKey, so together they
	 * return each InputDataSource in the map exactly once.
	 */
	public List<InputDataSource> getKeyInputDataSources()	{
		List<InputDataSource> keyInputDataSources = new ArrayList<>();
		for (DataSource dataSource : dataSourceMap.values())	{
			if (dataSource instanceof InputDataSource)	{
				InputDataSource inputDataSource = (InputDataSource) dataSource;
				if (inputDataSource.isKey())	{
					keyInputDataSources.add(inputDataSource);
				}
			}
		}

		return keyInputDataSources;
	}

	public List<InputDataSource> getNonKeyInputDataSources()	{
		List<InputDataSource> nonKeyInputDataSources = new ArrayList<>();
		for (DataSource dataSource : dataSourceMap.values())	{
			if (dataSource instanceof InputDataSource)	{
				InputDataSource inputDataSource = (InputDataSource) dataSource;
				if (!inputDataSource.isKey())	{
					nonKeyInputDataSources.add(inputDataSource);
				}
			}
		}

		return nonKeyInputDataSources;
	}

	/**
	 * Returns the live map, so a caller's changes affect the lookups, equals and hashCode.
	 */
	public HashMap<String, DataSource> getDataSources()	{
		return dataSourceMap;
	}

	public HashMap<String, HashMap<String, String>> getAdditionalAttributesMap() {
		return additionalAttributesMap;
	}

	public void setAdditionalAttributesMap(HashMap<String, HashMap<String, String>> additionalAttributesMap) {
		this.additionalAttributesMap = additionalAttributesMap;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public String getDetailHeaderStyle() {
		return detailHeaderStyle;
	}

	public void setDetailHeaderStyle(String detailHeaderStyle) {
		this.detailHeaderStyle = detailHeaderStyle;
	}

	public boolean isExpandDetails() {
		return expandDetails;
	}

	public void setExpandDetails(boolean expandDetails) {
		this.expandDetails = expandDetails;
	}

	public boolean isAllowExpandCollapseAll() {
		return allowExpandCollapseAll;
	}

	public void setAllowExpandCollapseAll(boolean allowExpandCollapseAll) {
		this.allowExpandCollapseAll = allowExpandCollapseAll;
	}

	public String getReEditMode() {
		return reEditMode;
	}

	public void setReEditMode(String reEditMode) {
		this.reEditMode = reEditMode;
	}

	public String getTableControlValidations() {
		return tableControlValidations;
	}

	/**
	 * The raw field keeps the caller's text; only the string given to the parser gets the utf-8
	 * replacement. Null or empty input leaves the previously parsed list untouched.
	 */
	public void setTableControlValidations(String tableControlValidations) {
		this.tableControlValidations = tableControlValidations;

		if (!TextUtils.isEmpty(tableControlValidations))	{
			// normalize the encoding declaration to utf-8
			tableControlValidations = tableControlValidations.replaceAll("utf-16", "utf-8");
			try {
				// The list is replaced only when parsing finishes; on an exception the old list
				// survives.
				validations = XmlParserUtil.parseValidations(tableControlValidations);
			} catch (XmlPullParserException | IOException e)	{
				Logger.w(LOG_TAG, "failed to parse validations: " + tableControlValidations + " " + e + e.getMessage());
			}
		}
	}

	public List<Validation> getValidations()	{
		return validations;
	}

	public String getTableControlGroupSumValidations() {
		return tableControlGroupSumValidations;
	}

	/**
	 * Works like setTableControlValidations: an empty or null string skips parsing and keeps the
	 * previous list.
	 */
	public void setTableControlGroupSumValidations(String tableControlGroupSumValidations) {
		this.tableControlGroupSumValidations = tableControlGroupSumValidations;

		if (!TextUtils.isEmpty(tableControlGroupSumValidations))	{
			// normalize the encoding declaration to utf-8
			tableControlGroupSumValidations = tableControlGroupSumValidations.replaceAll("utf-16", "utf-8");
			try {
				groupSumValidations = XmlParserUtil.parseGroupSumValidations(tableControlGroupSumValidations);
			} catch (XmlPullParserException | IOException e)	{
				Logger.w(LOG_TAG, "failed to parse group sum validations: " + tableControlGroupSumValidations + " " + e + e.getMessage());
			}
		}
	}

	/**
	 * Substitutes a new empty list when nothing has parsed, so callers can loop without a null
	 * check.
	 */
	public List<GroupSumValidation> getGroupSumValidations()	{
		return groupSumValidations == null ? new ArrayList<>() : groupSumValidations;
	}

	@Override
	public int getInputType() {
		return Input.INPUT_TYPE_TABLE;
	}

	public boolean isTableControlRequireEmpty() {
		return tableControlRequireEmpty;
	}

	public void setTableControlRequireEmpty(boolean tableControlRequireEmpty) {
		this.tableControlRequireEmpty = tableControlRequireEmpty;
	}

	/**
	 * Creates a new TableInput, copies the base fields with addInputValues, then sends each raw
	 * value through its setter. The copy therefore parses the UI definition, data sources and both
	 * validation lists again, and gets its own parsed models instead of sharing this object's.
	 * Settings that setters do not derive are copied as they are, and the additional attributes
	 * map is shared by reference.
	 */
	@Override
	public Input retrieveCopy() {
		TableInput tableInput = new TableInput();
		addInputValues(tableInput);

		tableInput.setUiDefinitionValue(uiDefinitionValue);
		tableInput.setDataSourceValue(dataSourceValue);
		tableInput.setAllowCreate(allowCreate);
		tableInput.setAllowDelete(allowDelete);
		tableInput.setAllowEdit(allowEdit);
		tableInput.setAllowSort(allowSort);
		tableInput.setMaxLines(maxLines);
		tableInput.setDeleteConfirmationText(deleteConfirmationText);
		tableInput.setDeleteConfirmationTitle(deleteConfirmationTitle);
		tableInput.setHeaderStyle(headerStyle);
		tableInput.setLine1Style(line1Style);
		tableInput.setLine2Style(line2Style);
		tableInput.setValue(value);
		tableInput.setDetailHeaderStyle(detailHeaderStyle);
		tableInput.setExpandDetails(expandDetails);
		tableInput.setAllowExpandCollapseAll(allowExpandCollapseAll);
		tableInput.setReEditMode(reEditMode);
		tableInput.setTableControlValidations(tableControlValidations);
		tableInput.setTableControlGroupSumValidations(tableControlGroupSumValidations);
		tableInput.setTableControlRequireEmpty(tableControlRequireEmpty);
		tableInput.setTableControlFocusInput(tableControlFocusInput);
		tableInput.setAdditionalAttributesMap(additionalAttributesMap);
		tableInput.setEditMode(editMode);

		return tableInput;
	}

	/**
	 * Delegates to equals, so server-data equality also compares parsed models, the summary lines
	 * and the labels.
	 */
	@Override
	public boolean equalsServerData(Object o) {
		return this.equals(o);
	}

	public List<DataLine> getDataLinesForSummary() {
		return dataLinesForSummary;
	}

	/**
	 * Rebuilds the label map on each call from the current uiDefinition, and leaves it empty if
	 * none was parsed. Detail cells are added after line columns, so for a shared key the cell
	 * label wins: column "qty" labelled "Qty" plus cell "qty" labelled "Quantity" gives
	 * qty→"Quantity".
	 */
	public void setDataLinesForSummary(List<DataLine> dataLinesForSummary) {
		this.dataLinesForSummary = dataLinesForSummary;

		labelsForSummary = new HashMap<>();
		if (uiDefinition != null && uiDefinition.getLineTitle() != null)	{
			for (LineColumn lineColumn : uiDefinition.getLineTitle().getLineColumns())	{
				labelsForSummary.put(lineColumn.getDataSourceKey(), lineColumn.getLabel());
			}
		}
		if (uiDefinition != null && uiDefinition.getDetails() != null)	{
			for (DetailCell detailCell : uiDefinition.getDetails().getCells())	{
				labelsForSummary.put(detailCell.getDataSourceKey(), detailCell.getLabel());
			}
		}

	}

	/**
	 * Null until setDataLinesForSummary has been called at least once.
	 */
	public HashMap<String, String> getLabelsForSummary() {
		return labelsForSummary;
	}

	public String getTableControlFocusInput() {
		return tableControlFocusInput;
	}

	public void setTableControlFocusInput(String tableControlFocusInput) {
		this.tableControlFocusInput = tableControlFocusInput;
	}

	/**
	 * Requires the same runtime class and equal base fields, then compares every field. Both the
	 * raw XML and its parsed model are compared, so equality also depends on the equals methods of
	 * UiDefinition, DataSource and the validation types.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		TableInput that = (TableInput) o;
		return allowCreate == that.allowCreate &&
				allowDelete == that.allowDelete &&
				allowEdit == that.allowEdit &&
				allowSort == that.allowSort &&
				maxLines == that.maxLines &&
				expandDetails == that.expandDetails &&
				allowExpandCollapseAll == that.allowExpandCollapseAll &&
				editMode == that.editMode &&
				tableControlRequireEmpty == that.tableControlRequireEmpty &&
				Objects.equals(uiDefinitionValue, that.uiDefinitionValue) &&
				Objects.equals(dataSourceValue, that.dataSourceValue) &&
				Objects.equals(deleteConfirmationText, that.deleteConfirmationText) &&
				Objects.equals(deleteConfirmationTitle, that.deleteConfirmationTitle) &&
				Objects.equals(headerStyle, that.headerStyle) &&
				Objects.equals(line1Style, that.line1Style) &&
				Objects.equals(line2Style, that.line2Style) &&
				Objects.equals(detailHeaderStyle, that.detailHeaderStyle) &&
				Objects.equals(reEditMode, that.reEditMode) &&
				Objects.equals(uiDefinition, that.uiDefinition) &&
				Objects.equals(dataSourceMap, that.dataSourceMap) &&
				Objects.equals(inputDataSourceKeys, that.inputDataSourceKeys) &&
				Objects.equals(value, that.value) &&
				Objects.equals(additionalAttributesMap, that.additionalAttributesMap) &&
				Objects.equals(dataLinesForSummary, that.dataLinesForSummary) &&
				Objects.equals(labelsForSummary, that.labelsForSummary) &&
				Objects.equals(tableControlValidations, that.tableControlValidations) &&
				Objects.equals(validations, that.validations) &&
				Objects.equals(tableControlGroupSumValidations, that.tableControlGroupSumValidations) &&
				Objects.equals(groupSumValidations, that.groupSumValidations) &&
				Objects.equals(tableControlFocusInput, that.tableControlFocusInput);
	}

	/**
	 * Hashes the base hash plus the same thirty fields that equals compares, so equal objects hash
	 * alike. The hash depends on mutable state, so calling a setter after the object is stored in
	 * a hash-based collection changes its hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), uiDefinitionValue, dataSourceValue, allowCreate, allowDelete, allowEdit,
				allowSort, maxLines, deleteConfirmationText, deleteConfirmationTitle, headerStyle, line1Style,
				line2Style, detailHeaderStyle, expandDetails, allowExpandCollapseAll, reEditMode, uiDefinition,
				dataSourceMap, inputDataSourceKeys, value, additionalAttributesMap, editMode, dataLinesForSummary,
				labelsForSummary, tableControlValidations, validations, tableControlGroupSumValidations,
				groupSumValidations, tableControlRequireEmpty, tableControlFocusInput);
	}
}
