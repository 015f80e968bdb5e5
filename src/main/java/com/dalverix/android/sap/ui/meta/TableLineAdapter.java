/*
 * Supplies the rows of a table to an Android list: a column header row, data rows that can expand
 * into a detail grid, and a sum row, all kept in the one ordered `lines` list. `getView` picks the
 * layout by the line's type, and every clickable view it builds carries an action code under
 * `R.id.table_action`, plus a payload under `R.id.table_data`. The single `onClick` dispatches on
 * that code to toggle details, sort, edit, delete or open menus. The sorting criteria live in the
 * UI definition held by the callback and are changed here in place. After every re-sort, data rows
 * are restyled in alternating stripes, and `addLine`, `removeLine` and `updateLine` keep the sum
 * row's totals in step with the data.
 */
package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.FileUpload;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemField;
import com.dalverix.android.sap.materials.table.DataLine;
import com.dalverix.android.sap.materials.table.DetailCell;
import com.dalverix.android.sap.materials.table.Details;
import com.dalverix.android.sap.materials.table.Line;
import com.dalverix.android.sap.materials.table.LineColumn;
import com.dalverix.android.sap.materials.table.LineComparator;
import com.dalverix.android.sap.materials.table.LineTitle;
import com.dalverix.android.sap.materials.table.SortingCriterion;
import com.dalverix.android.sap.materials.table.SumLine;
import com.dalverix.android.sap.materials.table.TableAdapterCallback;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.ui.adapters.ItemAdapter;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.ThemeUtils;
import com.dalverix.android.sap.util.XmlParserUtil;
import com.woxthebox.draglistview.DragListView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.kobjects.base64.Base64;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One adapter instance is also the click listener for every header cell, row and icon it creates,
 * so every click path in this class ends in the same `onClick` switch.
 */
@SuppressWarnings("PMD.GodClass")
class TableLineAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String LOG_TAG = "TableLineAdapter";
	/**
	 * Equal to `ACTION_DETAILS` (both are 0), so a tap on a data row is dispatched to the branch
	 * that toggles that row's details.
	 */
	private static final int HAS_ACTION = 0;
	/**
	 * Action codes stored as the `R.id.table_action` tag of a view and switched on in `onClick`;
	 * each code must stay distinct from the others except `HAS_ACTION`.
	 */
	private static final int ACTION_DETAILS = 0;
	private static final int ACTION_SORT = 1;
	private static final int ACTION_EDIT = 2;
	private static final int ACTION_DELETE = 3;
	private static final int ACTION_ADVANCED_SORT = 4;
	private static final int ACTION_EXPAND_ALL = 5;
	private static final int ACTION_COLLAPSE_ALL = 6;
	private static final int ACTION_MORE = 7;


	/**
	 * Rows in display order. The constructor puts the title line at index 0, and `getView` renders
	 * `lines.get(position)` directly, so list positions equal indexes here.
	 */
	private List<Line> lines = new ArrayList<>();
	private final Context context;
	private final TableAdapterCallback tableAdapterCallback;
	/**
	 * Styles fetched once from the callback. `line1Style` and `line2Style` are assigned to data
	 * lines by even and odd index.
	 */
	private final SapStyle headerStyle;
	private final SapStyle line1Style;
	private final SapStyle line2Style;
	private final SapStyle detailHeaderStyle;
	/**
	 * Orders the UI definition's sorting criteria after a header tap or the advanced sort dialog;
	 * its class is defined elsewhere in this package.
	 */
	private SortingCriteriaComparator sortingCriteriaComparator = new SortingCriteriaComparator();
	/**
	 * Built from the callback's table input and used for every re-sort of `lines` and of incoming
	 * values.
	 */
	private LineComparator lineComparator;
	/**
	 * Drives which icon the header shows (collapse when true, expand when false); `onClick` keeps
	 * it matched to the rows' actual detail states.
	 */
	private boolean allExpanded;

	/**
	 * Seeds `lines` with the title line before any data arrives, so the header renders even for an
	 * empty table, and starts `allExpanded` from the same default that new lines receive.
	 */
	TableLineAdapter(Context context, TableAdapterCallback tableAdapterCallback) {
		this.context = context;
		this.tableAdapterCallback = tableAdapterCallback;
		lines.add(tableAdapterCallback.getUiDefinition().getLineTitle());
		headerStyle = tableAdapterCallback.getHeaderStyle();
		line1Style = tableAdapterCallback.getLine1Style();
		line2Style = tableAdapterCallback.getLine2Style();
		detailHeaderStyle = tableAdapterCallback.getDetailHeaderStyle();
		lineComparator = new LineComparator(tableAdapterCallback.getTableInput());
		allExpanded = tableAdapterCallback.isExpandDetails();
	}

	/**
	 * Sorts the incoming list in place, then appends it after what is already in `lines`; the
	 * existing lines are not re-sorted with the new ones.
	 */
	public void setValues(List<Line> values) {
		Collections.sort(values, lineComparator);
		for (int i = 0; i < values.size(); i++) {
			Line line = values.get(i);
			if (line instanceof DataLine) {
				DataLine dataLine = (DataLine) line;
				// Stripes by index within `values`, not within `lines`. Example: values A, B, C
				// get line1, line2 and line1 styles.
				if (i % 2 == 0) {
					dataLine.setStyle(line1Style);
				} else {
					dataLine.setStyle(line2Style);
				}
				// Every incoming data line is reset to the callback's expand default, discarding
				// any detail state it carried.
				dataLine.setShowDetails(tableAdapterCallback.isExpandDetails());
			}
		}
		// Appending after the title keeps the header at position 0; `notifyDataSetChanged` then
		// makes the list request fresh views.
		this.lines.addAll(values);
		notifyDataSetChanged();
	}

	/**
	 * Returns a new list of only the data lines, in current display order; changes to the returned
	 * list do not affect the adapter.
	 */
	List<DataLine> getDataLines() {
		List<DataLine> dataLines = new ArrayList<>();
		for (Line line : this.lines) {
			if (line instanceof DataLine) {
				dataLines.add((DataLine) line);
			}
		}
		return dataLines;
	}

	/**
	 * Returns the first sum line found in `lines`, or null when the table has none.
	 */
	SumLine getSumLine() {
		for (Line line : this.lines) {
			if (line instanceof SumLine) {
				return (SumLine) line;
			}
		}
		return null;
	}


	/**
	 * Builds one row for `position`, choosing one of three layouts by the line's type. Content and
	 * action containers are emptied first, and everything is rebuilt from the line and the
	 * callback on every call. A `NullPointerException` anywhere inside is logged and the row is
	 * returned as far as it was built.
	 */
	@SuppressWarnings({"PMD.NPathComplexity", "PMD.NcssMethodCount", "PMD.CyclomaticComplexity",
			"PMD.AvoidReassigningParameters", "PMD.CyclomaticComplexity", "PMD.AvoidDeeplyNestedIfStmts",
			"PMD.CognitiveComplexity", "PMD.AvoidInstantiatingObjectsInLoops", "PMD.ExcessiveMethodLength"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout itemLayout;
		// Recycles `convertView` when the list offers one; every recycled row is a `table_line`
		// layout, since that is the only root this method inflates.
		if (convertView == null) {
			itemLayout = (LinearLayout) vi.inflate(R.layout.table_line, parent, false);
		} else {
			itemLayout = (LinearLayout) convertView;
		}
		try {
		LinearLayout line = itemLayout.findViewById(R.id.table_line_content);
		// A recycled row still holds the previous line's cells and icons, so both containers are
		// emptied before any child is added.
		line.removeAllViews();
		LinearLayout lineActions = itemLayout.findViewById(R.id.table_line_actions);
		lineActions.removeAllViews();

		// Background colours are reset because a recycled row may carry a previous line's colour,
		// and only some branches below set a new one.
		line.setBackgroundColor(Color.TRANSPARENT);
		itemLayout.setBackgroundColor(Color.TRANSPARENT);
		lineActions.setBackgroundColor(Color.TRANSPARENT);
			Line dataLine = this.lines.get(position);

			// Header row: one weighted cell per column of the title, followed by optional
			// expand/collapse and sort icons.
			if (dataLine instanceof LineTitle) {
				LineTitle lineTitle = (LineTitle) dataLine;

				String background = this.headerStyle.getBackgroundColor();
				if (background != null) {
					itemLayout.setBackgroundColor(this.tableAdapterCallback.getColor(background));
				}

				// Each header cell gets width 0 and weight `getWidth()`, so columns share the row
				// in proportion to their widths, matching the data cells built later with the same
				// weights.
				for (int i = 0; i < lineTitle.getLineColumns().size(); i++) {
					LineColumn lineColumn = lineTitle.getLineColumns().get(i);
					// Header cell
					LinearLayout headerCell = (LinearLayout) vi.inflate(R.layout.table_header, parent, false);
					line.addView(headerCell);
					// When sorting is allowed, tapping a header cell sends `ACTION_SORT` with the
					// column's data source key as the payload.
					if (this.tableAdapterCallback.isAllowSort()) {
						headerCell.setTag(R.id.table_action, ACTION_SORT);
						headerCell.setTag(R.id.table_data, lineColumn.getDataSourceKey());
						headerCell.setOnClickListener(this);
					}

					// A width of 0 with a weight is the LinearLayout idiom for sharing the row
					// proportionally. Example: widths 2 and 1 give two thirds and one third.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, lineColumn.getWidth());
					headerCell.setLayoutParams(params);

					TextView column = headerCell.findViewById(R.id.table_header_label);
					column.setGravity(lineColumn.getLabelHorizontalAlignment());
					column.setTextColor(this.tableAdapterCallback.getColor(this.headerStyle.getTextColor()));
					column.setTextSize(this.tableAdapterCallback.getFontSize(this.headerStyle));
					column.setTypeface(ThemeUtils.getTypeFace(headerStyle.getFontStyle(),
							column.getTypeface()));

					final SortingCriterion sortingCriteria = this.tableAdapterCallback.getUiDefinition().getSortingCriteria(lineColumn.getDataSourceKey());
					// Only an active criterion marks its column; the label is prefixed with one of
					// two marker characters, chosen by `isAscending`.
					if (this.tableAdapterCallback.isAllowSort() && (sortingCriteria != null) && sortingCriteria.isActive()) {
						// add sort indicator
						column.setText((sortingCriteria.isAscending() ? "\u25B2" : "\u25Bc") + lineColumn.getLabel());
					} else {
						column.setText(lineColumn.getLabel());
					}
				}

				// default - Line Ends with a sorting action
				if (this.tableAdapterCallback.isAllowSort() && this.tableAdapterCallback.isAllowExpandCollapseAll()) {
					// Both header actions share one weight-1 layout-params object, so the two
					// icons split the action area evenly.
					LinearLayout.LayoutParams headerActionParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					ImageView expandCollapse = new ImageView(this.context);
					expandCollapse.setLayoutParams(headerActionParams);
					// The icon and its action code come from `allExpanded`, so a tap always does
					// the opposite of the current state.
					if (this.allExpanded) {
						expandCollapse.setImageResource(R.drawable.action_collapse_white);
						expandCollapse.setTag(R.id.table_action, ACTION_COLLAPSE_ALL);
					} else {
						expandCollapse.setImageResource(R.drawable.action_expand_white);
						expandCollapse.setTag(R.id.table_action, ACTION_EXPAND_ALL);
					}
					expandCollapse.setOnClickListener(this);
					lineActions.addView(expandCollapse);

					ImageView sortIcon = new ImageView(this.context);
					sortIcon.setImageResource(R.drawable.ic_sort_white_24dp);
					sortIcon.setLayoutParams(headerActionParams);
					sortIcon.setTag(R.id.table_action, ACTION_ADVANCED_SORT);
					sortIcon.setOnClickListener(this);
					lineActions.addView(sortIcon);
				} else if (this.tableAdapterCallback.isAllowExpandCollapseAll()) {
					// only allow Expand/Collapse all
					LinearLayout.LayoutParams headerActionParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1);


					// The weight-1 spacer takes the first slot, so the lone icon sits in the same
					// second slot it would occupy with two icons.
					Space space = new Space(this.context);
					space.setLayoutParams(headerActionParams);
					lineActions.addView(space);

					ImageView expandCollapse = new ImageView(this.context);
					if (this.allExpanded) {
						expandCollapse.setImageResource(R.drawable.action_collapse_white);
						expandCollapse.setTag(R.id.table_action, ACTION_COLLAPSE_ALL);
					} else {
						expandCollapse.setImageResource(R.drawable.action_expand_white);
						expandCollapse.setTag(R.id.table_action, ACTION_EXPAND_ALL);
					}
					expandCollapse.setLayoutParams(headerActionParams);
					expandCollapse.setOnClickListener(this);
					lineActions.addView(expandCollapse);
				} else if (this.tableAdapterCallback.isAllowSort()) {
					// only allow sort
					LinearLayout.LayoutParams headerActionParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1);

					// Same spacer trick as the expand-only branch, this time for the sort icon
					// alone.
					Space space = new Space(this.context);
					space.setLayoutParams(headerActionParams);
					lineActions.addView(space);

					ImageView sortIcon = new ImageView(this.context);
					sortIcon.setImageResource(R.drawable.ic_sort_white_24dp);
					sortIcon.setLayoutParams(headerActionParams);
					sortIcon.setTag(R.id.table_action, ACTION_ADVANCED_SORT);
					sortIcon.setOnClickListener(this);
					lineActions.addView(sortIcon);
				}
			} else if (dataLine instanceof DataLine) {
				// Data row: weighted value cells, then an optional detail grid, then edit/delete
				// or menu icons at the row's end.
				DataLine data = (DataLine) dataLine;
				SapStyle style = data.getStyle();

				int background = this.tableAdapterCallback.getColor(style.getBackgroundColor());
				line.setBackgroundColor(background);
				// Tagging the whole row with `HAS_ACTION` and the line makes a row tap toggle its
				// details in `onClick`.
				itemLayout.setTag(R.id.table_action, HAS_ACTION);
				itemLayout.setTag(R.id.table_data, data);
				itemLayout.setOnClickListener(this);

				LineTitle lineTitle = this.tableAdapterCallback.getUiDefinition().getLineTitle();

				// Measures one text line using the header font size and the line1 font style; the
				// result sizes tall rows, images and detail rows. The sample text contains both a
				// descender and a capital.
				int heightMultiplier = lineTitle.getHeight();
				TextView textView = new TextView(this.context);
				textView.setText("yX");
				textView.setTypeface(ThemeUtils.getTypeFace(line1Style.getFontStyle(),
						textView.getTypeface()));
				textView.setTextSize(this.tableAdapterCallback.getFontSize(this.headerStyle));
				int measuredHeight = textView.getLineHeight();
				// Example: title height 3 and a measured line height of 40 px give a fixed 120 px
				// column height.
				int height = heightMultiplier * measuredHeight;
				for (int i = 0; i < lineTitle.getLineColumns().size(); i++) {
					LineColumn lineColumn = lineTitle.getLineColumns().get(i);

					LinearLayout columnLayout = (LinearLayout) vi.inflate(R.layout.table_column, parent, false);
					line.addView(columnLayout);
					columnLayout.setBackgroundColor(Color.TRANSPARENT);
					LinearLayout.LayoutParams columnParams;
					// A height of 1 keeps `WRAP_CONTENT` so single-line rows size to their
					// content; any other value uses the fixed multiple.
					if (heightMultiplier == 1) {
						columnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, lineColumn.getWidth());
					} else {
						columnParams = new LinearLayout.LayoutParams(0, height, lineColumn.getWidth());
					}
					columnLayout.setLayoutParams(columnParams);

					// The plain value is the fallback; an item field for the same key, when
					// present, overrides it below.
					String label = data.getValue(lineColumn.getDataSourceKey());
					ItemField itemField = data.getItemField(lineColumn.getDataSourceKey());
					TextView column = columnLayout.findViewById(R.id.table_column_text);
					CheckBox checkBox = columnLayout.findViewById(R.id.table_column_checkbox);
					ImageView image = columnLayout.findViewById(R.id.table_column_image);

					boolean imageSet = false;
					// An item field of type `Image` is shown as a picture. For any other type, the
					// field's value replaces the label.
					if (itemField != null) {

						if ("Image".equalsIgnoreCase(itemField.getType())) {
							if (!TextUtils.isEmpty(itemField.getValue())) {
								// The field value is Base64 text decoded into bitmap bytes; an
								// empty value only logs a warning and leaves `imageSet` false.
								byte[] decodedBytes = Base64.decode(itemField.getValue());
								Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0,
										decodedBytes.length);

								image.setImageBitmap(bitmap);
								image.setScaleType(ImageView.ScaleType.FIT_CENTER);
								column.setVisibility(View.GONE);
								checkBox.setVisibility(View.GONE);
								image.setVisibility(View.VISIBLE);
								// The image is limited to one measured text line in height;
								// `requestLayout` applies the changed params.
								image.getLayoutParams().height = measuredHeight;

								image.requestLayout();

								imageSet = true;
							} else {
								Logger.w(LOG_TAG, "Could not read image value, itemField value is empty");
							}
						} else {
							label = itemField.getValue();
							if (!TextUtils.isEmpty(label)) {
								// The marker sequence in stored text becomes a real line break for
								// display.
								label = label.replace("_&#xD;_", "\n");
							}
						}
					}

					// get from value
					if (!imageSet) {
						// get image content from input (photo input type)
						if (6 == data.getInputType(lineColumn.getDataSourceKey())) {
							// Input type 6 holds Base64 image data in the label itself. Any
							// exception while decoding is caught and logged, so one bad image does
							// not fail the whole row.
							try {
								byte[] decodedBytes = Base64.decode(label);
								Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

								image.setImageBitmap(bitmap);
								image.setScaleType(ImageView.ScaleType.FIT_CENTER);
								column.setVisibility(View.GONE);
								checkBox.setVisibility(View.GONE);
								image.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								Logger.e(LOG_TAG, "failed to read image data from photo input");
							}
						} else if (3 == data.getInputType(lineColumn.getDataSourceKey())) {
							// checkbox input type
							column.setVisibility(View.GONE);
							// Input type 3 is shown as a checkbox: only the text "true", in any
							// case, is checked; any other value, including null, is unchecked.
							image.setVisibility(View.GONE);
							checkBox.setVisibility(View.VISIBLE);
							checkBox.setGravity(lineColumn.getHorizontalAlignment() | lineColumn.getVerticalAlignment());
							checkBox.setChecked("true".equalsIgnoreCase(label));
						} else if (8 == data.getInputType(lineColumn.getDataSourceKey())) {
							// file upload input type
							column.setVisibility(View.VISIBLE);
							// Input type 8 holds XML describing an uploaded file. It is parsed,
							// and only its label is shown.
							checkBox.setVisibility(View.GONE);
							image.setVisibility(View.GONE);
							column.setTextColor(this.tableAdapterCallback.getColor(style.getTextColor()));
							column.setTextSize(this.tableAdapterCallback.getFontSize(style));
							column.setTypeface(ThemeUtils.getTypeFace(style.getFontStyle(),
									column.getTypeface()));
							column.setGravity(lineColumn.getHorizontalAlignment() | lineColumn.getVerticalAlignment());

							// A null label skips parsing, and a failed parse only logs, so in both
							// cases the cell keeps the inflated layout's default text.
							if (label != null) {
								try {
									final FileUpload upload = XmlParserUtil.parseFileUpload(label, false);
									if (upload != null) {
										column.setText(upload.getLabel());
									} else {
										Logger.e(LOG_TAG, "Failed to set label of fileupload");
									}
								} catch (XmlPullParserException | IOException e) {
									Logger.e(LOG_TAG, "Failed to set label of fileupload", e);
								}
							}
						} else {
							// Every other input type is shown as styled text aligned by the
							// column's combined horizontal and vertical gravity.
							column.setVisibility(View.VISIBLE);
							checkBox.setVisibility(View.GONE);
							image.setVisibility(View.GONE);
							column.setTextColor(this.tableAdapterCallback.getColor(style.getTextColor()));
							column.setTextSize(this.tableAdapterCallback.getFontSize(style));
							column.setTypeface(ThemeUtils.getTypeFace(style.getFontStyle(),
									column.getTypeface()));
							column.setGravity(lineColumn.getHorizontalAlignment() | lineColumn.getVerticalAlignment());

							column.setText(label);
						}
					}
					
				}


				// line details

				// column width for all cells of detail view
				int detailsWidthSum = 0;
				final Details details = this.tableAdapterCallback.getUiDefinition().getDetails();
				// The total of the detail column widths becomes the weight sum of each detail row,
				// so each cell's width weight is a share of it.
				for (Integer columnWidth : details.getColumns()) {
					detailsWidthSum += columnWidth;
				}

				// collect cells per row
				Map<Integer, List<DetailCell>> cellsPerRow = new HashMap<>();
				// Groups detail cells by grid row; within a row, cells keep the order in which
				// `details.getCells()` lists them.
				for (DetailCell detailCell : details.getCells()) {
					List<DetailCell> cells = cellsPerRow.get(detailCell.getGridRow());
					if (cells == null) {
						cells = new ArrayList<>();
						cellsPerRow.put(detailCell.getGridRow(), cells);
					}
					cells.add(detailCell);
				}
				LinearLayout detailTable = itemLayout.findViewById(R.id.table_details);
				// Visibility and contents follow the line's `isShowDetails`; clearing first drops
				// grids left by a recycled row.
				detailTable.setVisibility(data.isShowDetails() ? View.VISIBLE : View.GONE);
				detailTable.removeAllViews();
				if (data.isShowDetails()) {
					// A HashMap has no key order, so the row numbers are copied into a TreeSet to
					// build grid rows top to bottom.
					for (Integer gridRow : new TreeSet<>(cellsPerRow.keySet())) {
						List<DetailCell> cells = cellsPerRow.get(gridRow);

						// Each grid row becomes two horizontal layouts: labels in a header row
						// above, values in a data row below.
						LinearLayout detailHeaderRow = new LinearLayout(this.context);
						detailHeaderRow.setOrientation(LinearLayout.HORIZONTAL);
						detailHeaderRow.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						// Uses the same weight sum as the data row, so labels and values line up
						// column for column.
						detailHeaderRow.setWeightSum(detailsWidthSum);
						detailHeaderRow.removeAllViews();

						detailTable.addView(detailHeaderRow);

						LinearLayout detailDataRow = new LinearLayout(this.context);
						detailDataRow.setOrientation(LinearLayout.HORIZONTAL);
						detailDataRow.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						detailDataRow.setWeightSum(detailsWidthSum);
						detailDataRow.removeAllViews();

						detailTable.addView(detailDataRow);

						// get defined column widths
						List<Integer> columnWidths = new ArrayList<>();
						// A working copy of the widths; columns occupied in this row are set to
						// -1, and a remaining non-negative entry means a free column.
						columnWidths.addAll(details.getColumns());
						// get max grid row span per row
						int rowHeight = 0;
						for (DetailCell detailCell : cells) {
							// Grid columns are 1-based in the definition and converted to 0-based
							// indexes here.
							int gridColumnStart = detailCell.getGridColumn() - 1;
							int gridColumnEnd = gridColumnStart + detailCell.getGridColumnSpan();
							for (int i = gridColumnStart; i < gridColumnEnd; i++) {
								// Spans running past the defined columns are ignored, not failed.
								// Example: 3 columns, a cell at column 3 with span 2 marks only
								// index 2.
								if (columnWidths.size() > i) {
									columnWidths.set(i, -1);
								}
							}
							// The row height is the tallest row span in this grid row, times the
							// measured line height, plus 20 px. Example: span 2 at 40 px gives 100
							// px.
							if (rowHeight < detailCell.getGridRowSpan()) {
								rowHeight = detailCell.getGridRowSpan();
							}
						}
						// line height multiplied by the max grid row span in the row
						rowHeight = (rowHeight * measuredHeight) + 20;

						for (DetailCell detailCell : cells) {
							int gridColumnStart = detailCell.getGridColumn() - 1;
							int gridColumnEnd = gridColumnStart + detailCell.getGridColumnSpan();

							// fill columns left of this cell that are not occupied in this row
							for (int i = 0; i < gridColumnStart; i++) {
								// Free columns to the left of a cell get empty spacers in both
								// rows and are then marked used, so they are filled once. Example:
								// widths 2,3,1 and one cell at column 3 give spacers of weight 2
								// and 3. Cells must be listed left to right for this to line up;
								// free columns after the last cell get no spacer.
								int merge = columnWidths.get(i);
								if (merge > -1) {
									columnWidths.set(i, -1);
									// add empty cells for vertically merged cells
									LinearLayout.LayoutParams emptyCellParams = new LinearLayout.LayoutParams(
											0,
											LinearLayout.LayoutParams.WRAP_CONTENT,
											merge);
									Space spacer = new Space(this.context);
									spacer.setLayoutParams(emptyCellParams);
									detailDataRow.addView(spacer);

									Space emptyHeader = new Space(this.context);
									emptyHeader.setLayoutParams(emptyCellParams);
									detailHeaderRow.addView(emptyHeader);
								}
							}

							// width for cell, based on defined width and column span
							int width = 0;
							// The cell weight is the sum of the defined widths it spans. Example:
							// widths 2,3,1 and a cell at column 2 with span 2 give 3+1=4.
							for (int i = gridColumnStart; i < gridColumnEnd; i++) {
								if (details.getColumns().size() > i) {
									width += details.getColumns().get(i);
								}
							}
							// fallback with width 1
							if (width == 0) {
								// A cell lying wholly past the defined columns would sum to 0,
								// which means no width; weight 1 keeps it visible.
								width = 1;
							}

							LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
									0,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									width);
							TextView label = new TextView(this.context);
							// Labels are always centered vertically; only their horizontal
							// alignment comes from the cell definition.
							label.setGravity(detailCell.getLabelHorizontalAlignment() | Gravity.CENTER_VERTICAL);
							label.setTextColor(this.tableAdapterCallback.getColor(this.detailHeaderStyle.getTextColor()));
							label.setTextSize(this.tableAdapterCallback.getFontSize(this.detailHeaderStyle));
							label.setTypeface(ThemeUtils.getTypeFace(detailHeaderStyle.getFontStyle(), label.getTypeface()));
							label.setText(detailCell.getLabel());
							label.setLayoutParams(labelParams);

							// The detail header colour is optional; with no colour set, labels
							// stay transparent over the row's background.
							String headerBackground = this.detailHeaderStyle.getBackgroundColor();
							if (headerBackground != null) {
								label.setBackgroundColor(this.tableAdapterCallback.getColor(headerBackground));
							}

							detailHeaderRow.addView(label);

							// Every value view in the grid row gets the same fixed height, so
							// cells with a smaller span still line up.
							LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, rowHeight, width);

							// Only exact TOP and BOTTOM are honoured; any other value, including a
							// combined gravity, falls back to vertical centering.
							switch (detailCell.getVerticalAlignment()) {
								case Gravity.TOP:
									cellParams.gravity = Gravity.TOP;
									break;
								case Gravity.BOTTOM:
									cellParams.gravity = Gravity.BOTTOM;
									break;
								case Gravity.CENTER_VERTICAL:
								default:
									cellParams.gravity = Gravity.CENTER_VERTICAL;
							}
							// Horizontal alignment is OR-ed onto the vertical choice, again
							// centering for any value not matched exactly.
							switch (detailCell.getHorizontalAlignment()) {
								case Gravity.START:
									cellParams.gravity |= Gravity.START;
									break;
								case Gravity.END:
									cellParams.gravity |= Gravity.END;
									break;
								case Gravity.CENTER_HORIZONTAL:
								default:
									cellParams.gravity |= Gravity.CENTER_HORIZONTAL;
							}

							// default to value instead of itemfield
							String cellValue = data.getValue(detailCell.getDataSourceKey());
							// As in the main columns, an item field takes precedence over the
							// plain value for the same key.
							ItemField itemField = data.getItemField(detailCell.getDataSourceKey());
							boolean done = false;
							if (itemField != null) {

								if ("Image".equalsIgnoreCase(itemField.getType())) {
									// The image view is added even when the value is empty, so the
									// cell keeps its slot in the grid.
									ImageView image = new ImageView(this.context);
									image.setLayoutParams(cellParams);
									detailDataRow.addView(image);

									if (!TextUtils.isEmpty(itemField.getValue())) {
										byte[] decodedBytes = Base64.decode(itemField.getValue());
										Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0,
												decodedBytes.length);

										image.setImageBitmap(bitmap);
										image.setScaleType(ImageView.ScaleType.FIT_CENTER);
									} else {
										Logger.w(LOG_TAG, "Could not read image value, itemField value is empty");
									}

									done = true;
								} else {
									// Non-image fields replace the value and get the same
									// line-break substitution as the main columns.
									cellValue = itemField.getValue();
									if (!TextUtils.isEmpty(cellValue)) {
										cellValue = cellValue.replace("_&#xD;_", "\n");
									}
								}
							}
							// A null value adds no view at all, which shifts later cells in the
							// row left unless the image branch already filled the slot.
							if (cellValue != null) {
								// checkbox input type
								if (3 == data.getInputType(detailCell.getDataSourceKey())) {
									// Whitespace around the value is trimmed before comparing, so
									// " true " counts as checked here.
									boolean checked = "true".equalsIgnoreCase(cellValue.trim());
									RelativeLayout checkBoxContainer = new RelativeLayout(this.context);
									checkBoxContainer.setLayoutParams(cellParams);
									RelativeLayout.LayoutParams checkBoxParams =
											new RelativeLayout.LayoutParams(
													RelativeLayout.LayoutParams.WRAP_CONTENT,
													RelativeLayout.LayoutParams.WRAP_CONTENT);
									// Centering is added first; the align rules for TOP/BOTTOM and
									// START/END then pin the checkbox to that edge.
									checkBoxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
									switch (detailCell.getVerticalAlignment()) {
										case Gravity.TOP:
											checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
											break;
										case Gravity.BOTTOM:
											checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
											break;
										default:
									}
									switch (detailCell.getHorizontalAlignment()) {
										case Gravity.START:
											checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
											break;
										case Gravity.END:
											checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
											break;
										default:
									}

									CheckBox detailCheckBox = new CheckBox(this.context);
									// The checkbox only displays a value; it cannot be toggled or
									// focused.
									detailCheckBox.setClickable(false);
									detailCheckBox.setFocusable(false);
									detailCheckBox.setBackgroundColor(Color.TRANSPARENT);
									detailCheckBox.setChecked(checked);
									checkBoxContainer.addView(detailCheckBox, checkBoxParams);

									detailDataRow.addView(checkBoxContainer);
									done = true;

								} else {
									// Long values scroll vertically inside the fixed row height
									// instead of growing the row.
									ScrollView scroll = new ScrollView(this.context);
									scroll.setLayoutParams(cellParams);
									TextView cellValueText = new TextView(this.context);
									// Detail values always use the line1 text style, whatever
									// stripe style the row has.
									cellValueText.setTextColor(this.tableAdapterCallback.getColor(this.line1Style.getTextColor()));
									cellValueText.setTextSize(this.tableAdapterCallback.getFontSize(this.line1Style));
									cellValueText.setTypeface(ThemeUtils.getTypeFace(line1Style.getFontStyle(),
											cellValueText.getTypeface()));
									cellValueText.setText(cellValue);
									cellValueText.setGravity(detailCell.getHorizontalAlignment() | detailCell.getVerticalAlignment());

									scroll.addView(cellValueText);

									// The row view is captured because a tap detected inside the
									// scroll view must toggle details as if the row itself had
									// been tapped.
									final LinearLayout rowView = itemLayout;
									// Tells a tap from a scroll: a press lasting under 200 ms that
									// stays within 5 units, as measured by `LayoutUtils.distance`,
									// is treated as a click on the row.
									scroll.setOnTouchListener(new View.OnTouchListener() {
										private static final int MAX_CLICK_DURATION = 200;
										private static final int MAX_CLICK_DISTANCE = 5;
										private long pressStartTime;
										private float pressedX;
										private float pressedY;
										private boolean stayedWithinClickDistance;

										@Override
										public boolean onTouch(View v, MotionEvent event) {
											switch (event.getAction()) {
												// On press, records start time and position, and
												// asks enclosing scrolling containers not to
												// intercept, so this inner scroll view receives the
												// move events.
												case MotionEvent.ACTION_DOWN:
													pressStartTime = System.currentTimeMillis();
													pressedX = event.getX();
													pressedY = event.getY();
													stayedWithinClickDistance = true;
													requestDisallowParentInterceptTouchEvent(v, true);
													break;
												case MotionEvent.ACTION_MOVE:
													// Once the finger has moved beyond the click
													// distance, the gesture stays a drag even if it
													// comes back.
													if (stayedWithinClickDistance && LayoutUtils.distance(pressedX, pressedY, event.getX(), event.getY(), context) > MAX_CLICK_DISTANCE) {
														stayedWithinClickDistance = false;
													}
													break;
												case MotionEvent.ACTION_CANCEL:
													// A cancelled gesture returns interception to the
													// parents without triggering a click.
													requestDisallowParentInterceptTouchEvent(v, false);
													break;
												case MotionEvent.ACTION_UP:
													// On release, interception is restored first; then a
													// short, still press triggers the row's `onClick`
													// with the captured row view.
													requestDisallowParentInterceptTouchEvent(v, false);
													long pressDuration = System.currentTimeMillis() - pressStartTime;
													if (pressDuration < MAX_CLICK_DURATION && stayedWithinClickDistance) {
														// Click event has occurred
														onClick(rowView);
													}
													break;
												default:
											}
											// Returning false leaves the event to the scroll view,
											// so scrolling still works.
											return false;
										}
									});
									detailDataRow.addView(scroll);
									done = true;
								}
							}

							// Reached when no view was added for the cell, for example a null
							// value with no item field.
							if (!done) {
								Logger.w(LOG_TAG, "neither itemfield nor value found for dataSourceKey " +
										detailCell.getDataSourceKey() + " in detail cell " + detailCell.getLabel());
							}
						}
					}
				}

				// Line Ends with actions

				lineActions.setBackgroundColor(background);

				// The actions area takes the row's background colour; each icon gets weight 1 so
				// the icons share the area equally.
				LinearLayout.LayoutParams params =
						new LinearLayout.LayoutParams(
								0,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								1);

				// A one-dp padding converted to pixels for the current screen density.
				int padding = LayoutUtils.convertDpToPixel(1, this.context);
				// Tablets show separate edit and delete icons; other devices show one menu icon
				// that opens a popup.
				if (LayoutUtils.isTablet(this.context)) {
					ImageView editIcon = new ImageView(this.context);

					editIcon.setImageResource(R.drawable.ic_edit_black_24dp);
					editIcon.setPadding(padding, padding, padding, padding);
					editIcon.setLayoutParams(params);
					editIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// A disallowed or read-only action is grayed out and left clickable with no
					// listener, so a tap on the icon goes nowhere, not to the row.
					if (!data.isAllowEdit() || this.tableAdapterCallback.isReadOnly()) {
						editIcon.setClickable(true);
						editIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
						editIcon.setOnClickListener(null);
					} else {
						editIcon.setTag(R.id.table_action, ACTION_EDIT);
						editIcon.setTag(R.id.table_data, data);
						editIcon.setOnClickListener(this);
					}
					lineActions.addView(editIcon);

					ImageView deleteIcon = new ImageView(this.context);

					deleteIcon.setImageResource(R.drawable.ic_delete_black_24dp);
					deleteIcon.setPadding(padding, padding, padding, padding);
					deleteIcon.setLayoutParams(params);
					deleteIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// Delete follows the same enabled/disabled rule as edit, using the line's own
					// delete permission.
					if (!data.isAllowDelete() || this.tableAdapterCallback.isReadOnly()) {
						deleteIcon.setClickable(true);
						deleteIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
						deleteIcon.setOnClickListener(null);
					} else {
						deleteIcon.setTag(R.id.table_action, ACTION_DELETE);
						deleteIcon.setTag(R.id.table_data, data);
						deleteIcon.setOnClickListener(this);
					}
					lineActions.addView(deleteIcon);
				} else {
					// The menu carries the line as its payload; `ACTION_MORE` builds the popup in
					// `onClick`.
					ImageView menuIcon = new ImageView(this.context);

					menuIcon.setImageResource(R.drawable.ic_menu_black_36dp);
					menuIcon.setPadding(padding, padding, padding, padding);
					menuIcon.setLayoutParams(params);
					menuIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// Disabled only when neither edit nor delete is allowed, or the table is
					// read-only; otherwise the popup hides whichever item is not allowed.
					if ((!data.isAllowEdit() && !data.isAllowDelete()) || this.tableAdapterCallback.isReadOnly()) {
						menuIcon.setClickable(true);
						menuIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
						menuIcon.setOnClickListener(null);
					} else {
						menuIcon.setTag(R.id.table_action, ACTION_MORE);
						menuIcon.setTag(R.id.table_data, data);
						menuIcon.setOnClickListener(this);
					}
					lineActions.addView(menuIcon);
				}
			} else if (dataLine instanceof SumLine) {
				// Sum row: header styling, with totals only in the columns that ask for one.
				SumLine sumLine = (SumLine) dataLine;
				// The header background colour is reused so the sum row reads as a footer matching
				// the header.
				String background = this.headerStyle.getBackgroundColor();
				if (background != null) {
					int backColor = this.tableAdapterCallback.getColor(background);
					itemLayout.setBackgroundColor(backColor);

					line.setBackgroundColor(backColor);
				}

				// add data
				LineTitle lineTitle = this.tableAdapterCallback.getUiDefinition().getLineTitle();
				for (int i = 0; i < lineTitle.getLineColumns().size(); i++) {
					LineColumn lineColumn = lineTitle.getLineColumns().get(i);

					LinearLayout sumColumn;
					// Reuses an existing column view at this index if one is present, otherwise
					// inflates a new one, keeping one column view per title column.
					if (line.getChildCount() > i) {
						sumColumn = (LinearLayout) line.getChildAt(i);
					} else {
						// add a new column
						sumColumn = (LinearLayout) vi.inflate(R.layout.table_column, parent, false);
						line.addView(sumColumn);
					}

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, lineColumn.getWidth());
					sumColumn.setLayoutParams(params);
					// Columns without a sum keep the inflated layout's default content, so the
					// weighted column still holds its place.
					if (lineColumn.isShowSum()) {
						double value = sumLine.getValue(lineColumn.getDataSourceKey());
						TextView column = sumColumn.findViewById(R.id.table_column_text);
						column.setGravity(lineColumn.getHorizontalAlignment() | lineColumn.getVerticalAlignment());
						column.setTextColor(this.tableAdapterCallback.getColor(this.headerStyle.getTextColor()));
						column.setTextSize(this.tableAdapterCallback.getFontSize(this.headerStyle));
						column.setTypeface(ThemeUtils.getTypeFace(headerStyle.getFontStyle(),
								column.getTypeface()));
						// A format pattern gives formatted output. Example: pattern "0.00" and
						// value 3.5 give "3.50".
						String pattern = sumLine.getFormatPattern(lineColumn.getDataSourceKey());
						if (pattern != null) {
							final DecimalFormat decimalFormat = new DecimalFormat(pattern);
							column.setText(decimalFormat.format(value));
						} else {
							// With no pattern, the cast truncates toward zero. Example: 12.7 shows
							// "12", and -3.9 shows "-3".
							int intValue = (int) value;
							column.setText(String.valueOf(intValue));
						}
					}
				}
			}

		} catch (NullPointerException e) {
			// Any null anywhere in building the row is logged here, and the partly built row is
			// returned, so one bad line does not break the list.
			Logger.w(LOG_TAG, "Failed to provide view", e);
		}

		return itemLayout;
	}

	/**
	 * Returns the line at `position`, or null for any index outside 0 to size-1.
	 */
	@Override
	public Object getItem(int position) {
		if (position > -1 && position <= this.lines.size() - 1) {
			return this.lines.get(position);
		}
		return null;
	}

	/**
	 * The position doubles as the id; ids are not stable across re-sorts.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Counts every line, including the title and any sum line.
	 */
	@Override
	public int getCount() {
		return this.lines == null ? 0 : this.lines.size();
	}

	/**
	 * Walks every ancestor, not just the nearest one, and calls
	 * `requestDisallowInterceptTouchEvent` on each ScrollView or ListView, so no scrolling parent
	 * steals the gesture.
	 */
	private void requestDisallowParentInterceptTouchEvent(View v, Boolean disallow) {
		View ancestor = v;
		while (ancestor.getParent() != null && ancestor.getParent() instanceof View) {
			if (ancestor.getParent() instanceof ScrollView || ancestor.getParent() instanceof ListView) {
				ancestor.getParent().requestDisallowInterceptTouchEvent(disallow);
			}
			ancestor = (View) ancestor.getParent();
		}
	}

	/**
	 * Routes every click by the view's `R.id.table_action` tag; the payload under
	 * `R.id.table_data` is a DataLine or a data source key depending on the action.
	 */
	@SuppressWarnings({"PMD.NPathComplexity", "PMD.NcssMethodCount", "PMD.CyclomaticComplexity",
			"PMD.AvoidReassigningParameters", "PMD.CyclomaticComplexity", "PMD.AvoidDeeplyNestedIfStmts",
			"PMD.CognitiveComplexity", "PMD.AvoidInstantiatingObjectsInLoops", "PMD.ExcessiveMethodLength"})
	@Override
	public void onClick(View v) {
		// Every view registered with this listener is tagged with an action code first, so this
		// unboxing cast has an Integer to read.
		int action = (int) v.getTag(R.id.table_action);
		switch (action) {
			// Reached for a row tap, either directly or via the detail scroll view's touch
			// listener; both pass the row layout.
			case ACTION_DETAILS:
				final DataLine dataLine = (DataLine) v.getTag(R.id.table_data);
				// `v` is the whole row, so this finds that row's own detail container.
				View detailView = v.findViewById(R.id.table_details);
				dataLine.setShowDetails(!dataLine.isShowDetails());
				detailView.setVisibility(dataLine.isShowDetails() ? View.VISIBLE : View.GONE);
				// The list is notified and the callback asked to re-layout, because the row's
				// height changes when details open or close.
				notifyDataSetChanged();
				this.tableAdapterCallback.reLayout();

				// Recomputes from every data line whether all are open or all closed; these locals
				// shadow the field of the same name.
				boolean allCollapsed = true;
				boolean allExpanded = true;
				for (Line line : this.lines) {
					if (line instanceof DataLine) {
						DataLine dLine = (DataLine) line;
						if (dLine.isShowDetails()) {
							allCollapsed = false;
						} else {
							allExpanded = false;
						}
					}
				}
				// The header flag is updated only when it actually changes. Example: three lines
				// all expanded, one is collapsed: the third branch sets the flag to false.
				if (allCollapsed && this.allExpanded) {
					this.allExpanded = false;
					notifyDataSetChanged();
				} else if (allExpanded && !this.allExpanded) {
					this.allExpanded = true;
					notifyDataSetChanged();
				} else if (!allExpanded && this.allExpanded) {
					this.allExpanded = false;
					notifyDataSetChanged();
				}
				break;
			// Header-cell tap: the payload is the column's data source key.
			case ACTION_SORT: {
				String fieldString = (String) v.getTag(R.id.table_data);

				LineColumn column = this.tableAdapterCallback.getUiDefinition().getLineTitle().getLineColumn(fieldString);
				if (column != null && column.isSortable()) {
					SortingCriterion sortingCriterion = this.tableAdapterCallback.getUiDefinition().getSortingCriteria(fieldString);
					// Only an already active criterion reacts: its direction is flipped. Tapping
					// an inactive or unknown column's header does nothing.
					if (sortingCriterion != null && sortingCriterion.isActive()) {
						// reverse and sort line elements
						sortingCriterion.setAscending(!sortingCriterion.isAscending());

						// prioritized
						for (SortingCriterion criterion : this.tableAdapterCallback.getUiDefinition().getSortingCriteria()) {
							// Exactly the tapped criterion is marked prioritized, and the criteria
							// are then re-ordered by the criteria comparator.
							if (criterion.equals(sortingCriterion)) {
								criterion.setPrioritized(true);
							} else {
								criterion.setPrioritized(false);
							}
						}
						Collections.sort(this.tableAdapterCallback.getUiDefinition().getSortingCriteria(), this.sortingCriteriaComparator);

						// Lines are re-sorted and restriped by their index in `lines`, so stripes
						// alternate in the new order.
						Collections.sort(this.lines, this.lineComparator);
						for (int i = 0; i < this.lines.size(); i++) {
							Line line = this.lines.get(i);
							if (line instanceof DataLine) {
								DataLine data = (DataLine) line;
								if (i % 2 == 0) {
									data.setStyle(this.line1Style);
								} else {
									data.setStyle(this.line2Style);
								}
							}
						}
						notifyDataSetChanged();
					}
				}
				break;
			}
			// Editing is delegated to the callback; the list is refreshed at once so the row
			// redraws.
			case ACTION_EDIT:
				DataLine data = (DataLine) v.getTag(R.id.table_data);
				this.tableAdapterCallback.edit(data);
				notifyDataSetChanged();
				break;
			// Deleting asks for confirmation first; cancel dismisses with no change.
			case ACTION_DELETE:
				final DataLine toRemove = (DataLine) v.getTag(R.id.table_data);
				AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

				builder.setTitle(this.context.getResources()
						.getString(R.string.delete));
				builder.setMessage(this.context.getResources()
						.getString(R.string.delete_confirmation));

				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Removal also updates the sum row; the callback is then told the
								// content changed.
								TableLineAdapter.this.removeLine(toRemove);
								TableLineAdapter.this.tableAdapterCallback.onContentChanged();
							}
						});
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();

				break;
			// Opens a drag list of all criteria, in which items above a separator entry are active
			// and items below it are inactive.
			case ACTION_ADVANCED_SORT:
				AlertDialog.Builder sortingDialogBuilder = new AlertDialog.Builder(this.context);
				LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.layout_dialog_drag, null);

				// Works on a copy, so the UI definition's list changes only when the dialog is
				// confirmed.
				List<SortingCriterion> values = new ArrayList<>();
				values.addAll(this.tableAdapterCallback.getUiDefinition().getSortingCriteria());
				// With no criteria, the dialog only shows a message with an OK button.
				if (values.isEmpty()) {
					sortingDialogBuilder.setTitle(R.string.table_no_sort_title);
					sortingDialogBuilder.setMessage(R.string.table_no_sort_message);
					sortingDialogBuilder.setPositiveButton(android.R.string.ok, null);
				} else {
					sortingDialogBuilder.setTitle(R.string.table_sort_title);
					sortingDialogBuilder.setView(dialogLayout);

					DragListView dragListView = dialogLayout.findViewById(R.id.drag_list_view);
					final List<SortingCriterion> sortingCriteria = values;

					// The separator is inserted before the first inactive criterion. Example: A
					// active, B active, C inactive becomes A, B, separator, C.
					boolean separatorCreated = false;
					for (int i = 0; i < sortingCriteria.size(); i++) {
						SortingCriterion sortingCriterion = sortingCriteria.get(i);
						if (!sortingCriterion.isActive()) {
							SortingCriterion separator = new SortingCriterion();
							separator.setInactiveSeparator(true);
							sortingCriteria.add(i, separator);
							separatorCreated = true;
							break;
						}
					}
					// When every criterion is active, the separator goes last, so dragging an item
					// below it deactivates that item.
					if (!separatorCreated) {
						SortingCriterion separator = new SortingCriterion();
						separator.setInactiveSeparator(true);
						sortingCriteria.add(separator);
					}

					// Positions are renumbered after the insert; titles come from the callback's
					// label for each key, and the separator gets no title.
					for (int i = 0; i < sortingCriteria.size(); i++) {
						SortingCriterion s = sortingCriteria.get(i);
						s.setPosition(i);
						if (!s.isInactiveSeparator()) {
							s.setTitle(this.tableAdapterCallback.getSortingLabel(s.getDataSourceKey()));
						}
					}

					// The adapter receives the same list object that `sortingCriteria` names, and
					// the drag listener below reads that list.
					final ItemAdapter listAdapter = new ItemAdapter(values, R.layout.sort_list_item,
							R.id.sort_list_drag, false);

					dragListView.setDragListListener(new DragListView.DragListListener() {
						@Override
						public void onItemDragStarted(int position) {

						}

						@Override
						public void onItemDragging(int itemPosition, float x, float y) {

						}

						// After each drag, the separator's index is found, and everything above it
						// is set active and everything below inactive. Example: a separator at
						// index 2 activates items 0 and 1.
						@Override
						public void onItemDragEnded(int fromPosition, int toPosition) {
							// Make active and inactive
							int separatorIndex = 0;
							for (int i = 0; i < sortingCriteria.size(); i++) {
								SortingCriterion sortingCriterion = sortingCriteria.get(i);
								if (sortingCriterion.isInactiveSeparator()) {
									separatorIndex = i;
									break;
								}
							}
							for (int i = 0; i < sortingCriteria.size(); i++) {
								SortingCriterion sortingCriterion = sortingCriteria.get(i);
								if (i < separatorIndex) {
									sortingCriterion.setActive(true);
								} else {
									sortingCriterion.setActive(false);
								}
							}
							listAdapter.notifyDataSetChanged();
						}
					});
					// A vertical list with dragging restricted to up and down.
					dragListView.setLayoutManager(new LinearLayoutManager(this.context));
					dragListView.setAdapter(listAdapter, false);
					dragListView.setCanDragHorizontally(false);

					// On OK, the dialog's order and activity are written back and the table is
					// re-sorted.
					sortingDialogBuilder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									List<SortingCriterion> sortedActiveCriteria = new ArrayList<>();
									// Keeps every criterion except the separator, active or not,
									// and clears each one's prioritized flag.
									for (SortingCriterion sortingCriterion : listAdapter.getItemList()) {
										if (!sortingCriterion.isInactiveSeparator()) {
											sortingCriterion.setPrioritized(false);
											sortedActiveCriteria.add(sortingCriterion);
										}
									}
									// The ordered result replaces the UI definition's criteria in
									// place, so later reads through the callback see the new
									// order.
									Collections.sort(sortedActiveCriteria, TableLineAdapter.this.sortingCriteriaComparator);
									TableLineAdapter.this.tableAdapterCallback.getUiDefinition().getSortingCriteria().clear();
									TableLineAdapter.this.tableAdapterCallback.getUiDefinition().getSortingCriteria().addAll(sortedActiveCriteria);
									// Re-sorts and restripes exactly as a header sort does.
									Collections.sort(TableLineAdapter.this.lines, TableLineAdapter.this.lineComparator);
									for (int i = 0; i < TableLineAdapter.this.lines.size(); i++) {
										Line line = TableLineAdapter.this.lines.get(i);
										if (line instanceof DataLine) {
											DataLine data = (DataLine) line;
											if (i % 2 == 0) {
												data.setStyle(TableLineAdapter.this.line1Style);
											} else {
												data.setStyle(TableLineAdapter.this.line2Style);
											}
										}
									}
									TableLineAdapter.this.notifyDataSetChanged();
								}
							});
					sortingDialogBuilder.setNegativeButton(android.R.string.cancel, null);
				}

				sortingDialogBuilder.show();
				break;
			// The tapped icon is switched to collapse at once; every data line is opened, and the
			// row heights are re-laid out.
			case ACTION_EXPAND_ALL:
				ImageView expand = (ImageView) v;
				expand.setImageResource(R.drawable.action_collapse_white);
				expand.setTag(R.id.table_action, ACTION_COLLAPSE_ALL);
				for (Line line : this.lines) {
					if (line instanceof DataLine) {
						DataLine data1 = (DataLine) line;
						data1.setShowDetails(true);
					}
				}
				this.allExpanded = true;
				notifyDataSetChanged();
				this.tableAdapterCallback.reLayout();
				break;
			// The mirror of expand-all: switches the icon to expand and closes every data line.
			case ACTION_COLLAPSE_ALL:
				ImageView collapse = (ImageView) v;
				collapse.setImageResource(R.drawable.action_expand_white);
				collapse.setTag(R.id.table_action, ACTION_EXPAND_ALL);
				for (Line line : this.lines) {
					if (line instanceof DataLine) {
						DataLine data1 = (DataLine) line;
						data1.setShowDetails(false);
					}
				}
				this.allExpanded = false;
				notifyDataSetChanged();
				this.tableAdapterCallback.reLayout();
				break;
			// The popup shows only the actions this line allows; delete uses the same confirmation
			// as the tablet icon.
			case ACTION_MORE:
				final DataLine more = (DataLine) v.getTag(R.id.table_data);
				PopupMenu popupMenu = new PopupMenu(this.context, v);
				popupMenu.getMenuInflater().inflate(R.menu.menu_table_more, popupMenu.getMenu());
				// Visibility follows the line's own permissions; the read-only check happens
				// earlier, when the menu icon is enabled.
				popupMenu.getMenu().findItem(R.id.table_more_edit).setVisible(more.isAllowEdit());
				popupMenu.getMenu().findItem(R.id.table_more_delete).setVisible(more.isAllowDelete());
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.table_more_edit:
								TableLineAdapter.this.tableAdapterCallback.edit(more);
								TableLineAdapter.this.notifyDataSetChanged();
								break;
							case R.id.table_more_delete:
								AlertDialog.Builder builder = new AlertDialog.Builder(TableLineAdapter.this.context);

								builder.setTitle(TableLineAdapter.this.context.getResources()
										.getString(R.string.delete));
								builder.setMessage(TableLineAdapter.this.context.getResources()
										.getString(R.string.delete_confirmation));

								builder.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												TableLineAdapter.this.removeLine(more);
												TableLineAdapter.this.tableAdapterCallback.onContentChanged();
											}
										});
								builder.setNegativeButton(android.R.string.cancel, null);
								builder.show();
								break;
							default:
								// ignore
						}

						// Returning true marks every item click as handled, including unknown
						// items.
						return true;
					}
				});
				popupMenu.show();
				break;
			default:
				// ignore
		}
	}

	/**
	 * Adds one line, re-sorts and restripes the whole table, then adds the line's values to the
	 * sum row.
	 */
	void addLine(DataLine line) {
		line.setShowDetails(this.tableAdapterCallback.isExpandDetails());
		this.lines.add(line);
		// The new line can land anywhere, so all stripes are recomputed by index afterwards.
		Collections.sort(this.lines, this.lineComparator);
		for (int i = 0; i < this.lines.size(); i++) {
			Line l = this.lines.get(i);
			if (l instanceof DataLine) {
				DataLine data = (DataLine) l;
				if (i % 2 == 0) {
					data.setStyle(this.line1Style);
				} else {
					data.setStyle(this.line2Style);
				}
			}
		}
		// The sum row is only updated if it is the last line after sorting; otherwise totals are
		// left unchanged.
		if (this.tableAdapterCallback.getUiDefinition().isShowSum()) {
			Line sumLine = this.lines.get(this.lines.size() - 1);
			if (sumLine instanceof SumLine) {
				SumLine sLine = (SumLine) sumLine;
				LineTitle lineTitle = this.tableAdapterCallback.getUiDefinition().getLineTitle();
				for (int i = 0; i < lineTitle.getLineColumns().size(); i++) {
					LineColumn lineColumn = lineTitle.getLineColumns().get(i);
					String dataSourceKey = lineColumn.getDataSourceKey();
					if (this.tableAdapterCallback.getUiDefinition().isShowSum(dataSourceKey)) {
						String value = line.getValue(dataSourceKey);
						try {
							// A decimal comma is turned into a point before parsing. Example:
							// "1,5" adds 1.5, while "1.234,5" becomes "1.234.5", fails to parse
							// and is only logged.
							value = value.replace(',', '.');
							sLine.addValue(Double.parseDouble(value), dataSourceKey);
						} catch (NumberFormatException | NullPointerException e) {
							// A null or unparsable value skips only this column; the line is still
							// added and the other sums still update.
							Logger.w(LOG_TAG, "failed to parse value " + value + " for sum");
						}
					}
				}
			}
		}

		notifyDataSetChanged();
		this.tableAdapterCallback.reLayout();
	}

	/**
	 * Removes the line by equality, then subtracts its values from the sum row, with the same
	 * parsing rules as `addLine`.
	 */
	private void removeLine(DataLine line) {
		this.lines.remove(line);
		if (this.tableAdapterCallback.getUiDefinition().isShowSum()) {
			Line sumLine = this.lines.get(this.lines.size() - 1);
			if (sumLine instanceof SumLine) {
				SumLine sLine = (SumLine) sumLine;
				LineTitle lineTitle = this.tableAdapterCallback.getUiDefinition().getLineTitle();
				for (int i = 0; i < lineTitle.getLineColumns().size(); i++) {
					LineColumn lineColumn = lineTitle.getLineColumns().get(i);
					String dataSourceKey = lineColumn.getDataSourceKey();
					if (this.tableAdapterCallback.getUiDefinition().isShowSum(dataSourceKey)) {
						String value = line.getValue(dataSourceKey);
						try {
							value = value.replace(',', '.');
							// Only values that parse are subtracted, so a value that failed to
							// parse when added is not subtracted either.
							sLine.removeValue(Double.parseDouble(value), dataSourceKey);
						} catch (NumberFormatException | NullPointerException e) {
							Logger.w(LOG_TAG, "failed to parse value " + value + " for sum");
						}
					}
				}
			}
		}

		notifyDataSetChanged();
		this.tableAdapterCallback.reLayout();
	}

	// Needs to keep a copy of the previous values
	void updateLine(DataLine line, HashMap<String, String> previousValues) {
		// The line is expected to hold its new values already; the table is re-sorted and
		// restriped, and each sum is moved from the old value to the new one.
		Collections.sort(this.lines, this.lineComparator);
		for (int i = 0; i < this.lines.size(); i++) {
			Line l = this.lines.get(i);
			if (l instanceof DataLine) {
				DataLine data = (DataLine) l;
				if (i % 2 == 0) {
					data.setStyle(this.line1Style);
				} else {
					data.setStyle(this.line2Style);
				}
			}
		}
		if (this.tableAdapterCallback.getUiDefinition().isShowSum()) {
			Line sumLine = this.lines.get(this.lines.size() - 1);
			if (sumLine instanceof SumLine) {
				SumLine sLine = (SumLine) sumLine;
				LineTitle lineTitle = this.tableAdapterCallback.getUiDefinition().getLineTitle();
				for (int i = 0; i < lineTitle.getLineColumns().size(); i++) {
					LineColumn lineColumn = lineTitle.getLineColumns().get(i);
					String dataSourceKey = lineColumn.getDataSourceKey();
					if (this.tableAdapterCallback.getUiDefinition().isShowSum(dataSourceKey)) {
						String newValue = line.getValue(dataSourceKey);
						// Old values come from the caller's map, keyed by data source key; a
						// missing key gives null and is caught below.
						String oldValue = previousValues.get(dataSourceKey);
						try {
							newValue = newValue.replace(',', '.');
							oldValue = oldValue.replace(',', '.');
							// Both values are parsed before `removeValue` runs, so a bad old or
							// new value leaves that column's sum unchanged. Example: old "2,5" and
							// new "4" change the sum by +1.5.
							double parsedNewValue = Double.parseDouble(newValue);
							sLine.removeValue(Double.parseDouble(oldValue), dataSourceKey);
							sLine.addValue(parsedNewValue, dataSourceKey);
						} catch (NumberFormatException | NullPointerException e) {
							Logger.w(LOG_TAG, "failed to parse value " + newValue + " for sum");
						}
					}
				}
			}
		}
		// Only the list is refreshed here; no `reLayout` request is made.
		notifyDataSetChanged();
	}

}
