package com.dalverix.android.sap.materials.dataservices.inputs;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold all the outputs of the layout screens.
 */
public class OutgoingInputs implements Serializable {

	/**
	 * Keep this value unchanged while the serialized field layout stays compatible, so instances
	 * serialized earlier can still be read back.
	 */
	private static final long							serialVersionUID	= 4465294761866202953L;

	/**
	 * One list per input kind. Each list is created here and never reassigned. Most adders keep at
	 * most one entry per equalsServerData match, but the table and grid layout lists accept
	 * repeats.
	 */
	private List<ButtonInput>							buttonInputs		= new ArrayList<ButtonInput>();
	private List<ChoiceInput>							choiceInputs		= new ArrayList<ChoiceInput>();
	private List<DateInput>								dateInputs			= new ArrayList<DateInput>();
	private List<TextInput>								textInputs			= new ArrayList<TextInput>();
	private List<CheckboxInput>						checkboxInputs		= new ArrayList<CheckboxInput>();
	private List<PhotoInput>							photoInputs			= new ArrayList<PhotoInput>();
	private List<GPSInput>								gpsInputs			= new ArrayList<GPSInput>();
	private List<SummaryInput>							summaryInputs		= new ArrayList<SummaryInput>();
	private List<FileInput>								fileInputs			= new ArrayList<FileInput>();
	private List<TableInput>							tableInputs			= new ArrayList<TableInput>();
	private List<GridLayoutInput>					gridLayoutInputs	= new ArrayList<GridLayoutInput>();

	/**
	 * Sticky flag that turns true once an added button, choice, date, text, checkbox, photo, GPS,
	 * summary, file or table input carries a value. Nothing here resets it, even when that input
	 * is later replaced by one without a value. Grid layout inputs never set it, and equals and
	 * hashCode ignore it.
	 */
	private boolean										isValueSet			= false;

	public boolean isValueSet() {
		return isValueSet;
	}

	/**
	 * Method to get number of button inputs in a input screen.
	 */
	public int getButtonInputSize() {
		return buttonInputs.size();
	}

	/**
	 * Method to get button input at a given array index.
	 */
	public ButtonInput getButtonInputAt(int index) {
		// Throws IndexOutOfBoundsException unless 0 <= index < getButtonInputSize(). The same
		// holds for every getXxxInputAt method.
		return buttonInputs.get(index);
	}

	/** 
	 * Method to add button input.
	 */

	public void addButtonInput(ButtonInput input) {
		// Replaces the first entry that equalsServerData matches, and the loop stops after one
		// removal, so the list holds at most one such entry if every insert goes through here. The
		// new input is appended at the end, so a replaced input moves behind the others. input
		// must not be null, because its value is read below.
		for (int i = 0; i < buttonInputs.size(); i++) {
			if (buttonInputs.get(i).equalsServerData(input)) {
				buttonInputs.remove(i);
				break;
			}
		}
		buttonInputs.add(input);
		if (!isValueSet && !TextUtils.isEmpty(input.getValue()))
			isValueSet = true;
	}

	/**
	 * Method to get number of choice inputs in a input screen.
	 */
	public int getChoiceInputSize() {
		return choiceInputs.size();
	}

	/**
	 * Method to get choice input at a given array index.
	 */
	public ChoiceInput getChoiceInputAt(int index) {
		return choiceInputs.get(index);
	}

	/**
	 *  Method to add choice input.
	 */
	public void addChoiceInput(ChoiceInput input) {
		for (int i = 0; i < choiceInputs.size(); i++) {
			if (choiceInputs.get(i).equalsServerData(input)) {
				choiceInputs.remove(i);
				break;
			}
		}
		choiceInputs.add(input);
		// A choice input counts as set when getChoice, not getValue, is non-empty.
		if (!isValueSet && !TextUtils.isEmpty(input.getChoice()))
			isValueSet = true;
	}

	/**
	 * Method to get number of date inputs in a input screen.
	 */
	public int getDateInputSize() {
		return dateInputs.size();
	}

	/**
	 * Method to get date input at a given array index.
	 */
	public DateInput getDateInputAt(int index) {
		return dateInputs.get(index);
	}

	/**
	 * Method to add date input.
	 */
	public void addDateInput(DateInput input) {
		for (int i = 0; i < dateInputs.size(); i++) {
			if (dateInputs.get(i).equalsServerData(input)) {
				dateInputs.remove(i);
				break;
			}
		}
		dateInputs.add(input);
		// Long.MIN_VALUE marks a date input without a date. Any other value, including 0, sets the
		// flag.
		if (!isValueSet && input.getDate() != Long.MIN_VALUE)
			isValueSet = true;
	}

	/**
	 * Method to get number of text inputs in a input screen.
	 */
	public int getTextInputSize() {
		return textInputs.size();
	}

	/**
	 * Method to get text input at a given array index.
	 */
	public TextInput getTextInputAt(int index) {
		return textInputs.get(index);
	}

	/**
	 * Method to add text input.
	 */
	public void addTextInput(TextInput input) {
		for (int i = 0; i < textInputs.size(); i++) {
			if (textInputs.get(i).equalsServerData(input)) {
				textInputs.remove(i);
				break;
			}
		}
		textInputs.add(input);
		if (!isValueSet && !TextUtils.isEmpty(input.getValue()))
			isValueSet = true;
	}

	/**
	 * Method to get number of check box inputs in a input screen.
	 */
	public int getCheckboxInputSize() {
		return checkboxInputs.size();
	}

	/**
	 * Method to get check box input at a given array index.
	 */
	public CheckboxInput getCheckboxInputAt(int index) {
		return checkboxInputs.get(index);
	}

	/**
	 * Method to add check box input.
	 */
	public void addCheckboxInput(CheckboxInput input) {
		for (int i = 0; i < checkboxInputs.size(); i++) {
			if (checkboxInputs.get(i).equalsServerData(input)) {
				checkboxInputs.remove(i);
				break;
			}
		}
		checkboxInputs.add(input);
		if (!isValueSet && !TextUtils.isEmpty(input.getValue()))
			isValueSet = true;
	}

	/**
	 * Method to get number of photo inputs in a input screen.
	 */
	public int getPhotoInputSize() {
		return photoInputs.size();
	}

	/**
	 * Method to get photo input at a given array index.
	 */
	public PhotoInput getPhotoInputAt(int index) {
		return photoInputs.get(index);
	}

	/**
	 * Method to add photo input.
	 */
	public void addPhotoInput(PhotoInput input) {
		for (int i = 0; i < photoInputs.size(); i++) {
			if (photoInputs.get(i).equalsServerData(input)) {
				photoInputs.remove(i);
				break;
			}
		}
		photoInputs.add(input);
		if (!isValueSet && !TextUtils.isEmpty(input.getValue()))
			isValueSet = true;
	}

	/**
	 * Method to get number of GPS inputs in a input screen.
	 */
	public int getGPSInputSize() {
		return gpsInputs.size();
	}

	/**
	 * Method to get GPS input at a given array index.
	 */
	public GPSInput getGPSInputAt(int index) {
		return gpsInputs.get(index);
	}

	/**
	 * Method to add GPS input.
	 */
	public void addGPSInput(GPSInput input) {
		for (int i = 0; i < gpsInputs.size(); i++) {
			if (gpsInputs.get(i).equalsServerData(input)) {
				gpsInputs.remove(i);
				break;
			}
		}
		gpsInputs.add(input);
		if (!isValueSet && !TextUtils.isEmpty(input.getValue()))
			isValueSet = true;
	}

	/**
	 * Method to get number of summary input in a input screen.
	 */
	public int getSummaryInputSize() {
		return summaryInputs.size();
	}

	/**
	 * Method to get summary input at a given array index.
	 */
	public SummaryInput getSummaryInputAt(int index) {
		return summaryInputs.get(index);
	}

	/**
	 * Method to add summary input.
	 */
	public void addSummaryInput(SummaryInput input) {
		for (int i = 0; i < summaryInputs.size(); i++) {
			if (summaryInputs.get(i).equalsServerData(input)) {
				summaryInputs.remove(i);
				break;
			}
		}
		summaryInputs.add(input);
		if (!isValueSet && !TextUtils.isEmpty(input.getValue()))
			isValueSet = true;
	}

	/**
	 * Method to add file input.
	 */
	public void addFileInput(FileInput input) {
		for (int i = 0; i < fileInputs.size(); i++) {
			if (fileInputs.get(i).equalsServerData(input)) {
				fileInputs.remove(i);
				break;
			}
		}
		fileInputs.add(input);
		if (!isValueSet && !TextUtils.isEmpty(input.getValue()))
			isValueSet = true;
	}

	/**
	 * Method to get number of file inputs in a input screen.
	 */
	public int getFileInputSize() {
		return fileInputs.size();
	}

	/**
	 * Method to get file input at a given array index.
	 */
	public FileInput getFileInputAt(int index) {
		return fileInputs.get(index);
	}

	/**
	 * Method to add table input.
	 */
	public void addTableInput(TableInput input) {
		// Unlike the other adders this skips the equalsServerData check, so adding the same table
		// input twice keeps both entries. Each copy counts in size() and in getInputsforBox.
		tableInputs.add(input);
		if (!isValueSet && !TextUtils.isEmpty(input.getValue()))
			isValueSet = true;
	}

	/**
	 * Method to get number of table inputs in a input screen.
	 */
	public int getTableInputSize() {
		return tableInputs.size();
	}

	/**
	 * Method to get table inputs at a given index.
	 */
	public TableInput getTableInputAt(int index) {
		return tableInputs.get(index);
	}

	/**
	 * Method to add GridLayout Input
	 */
	public void addGridLayoutInput(GridLayoutInput input) {
		// Appends without de-duplication and leaves isValueSet untouched.
		gridLayoutInputs.add(input);
	}

	/**
	 * Method to get number of GridLayout inputs in an input screen.
	 */
	public int getGridLayoutInputSize() {
		return gridLayoutInputs.size();
	}

	/**
	 * Method to get GridLayout input at a given index.
	 */
	public GridLayoutInput getGridLayoutInputAt(int index) {
		return gridLayoutInputs.get(index);
	}

	/**
	 * Returns a new raw list of every input whose box name equals boxName, or an empty list when
	 * nothing matches. Results are grouped by kind in the order button, choice, date, text,
	 * checkbox, photo, GPS, summary, file, table, grid layout, each group in insertion order.
	 * boxName must not be null, and inputs with a null box name never match.
	 */
	public List getInputsforBox(String boxName) {
		List inputsinbox = new ArrayList();
		for (int i = 0; i < buttonInputs.size(); i++) {
			Input input = buttonInputs.get(i);
			if (boxName.equals(input.getBoxname())) {
				inputsinbox.add(input);
			}
		}
		for (int i = 0; i < choiceInputs.size(); i++) {
			Input input = choiceInputs.get(i);
			if (boxName.equals(input.getBoxname())) {
				inputsinbox.add(input);
			}
		}
		for (int i = 0; i < dateInputs.size(); i++) {
			Input input = dateInputs.get(i);
			if (boxName.equals(input.getBoxname())) {
				inputsinbox.add(input);
			}
		}
		for (int i = 0; i < textInputs.size(); i++) {
			Input input = textInputs.get(i);
			if (boxName.equals(input.getBoxname())) {
				inputsinbox.add(input);
			}
		}
		for (int i = 0; i < checkboxInputs.size(); i++) {
			Input input = checkboxInputs.get(i);
			if (boxName.equals(input.getBoxname())) {
				inputsinbox.add(input);
			}
		}
		for (int i = 0; i < photoInputs.size(); i++) {
			Input input = photoInputs.get(i);
			if (boxName.equals(input.getBoxname())) {
				inputsinbox.add(input);
			}
		}
		for (int i = 0; i < gpsInputs.size(); i++) {
			Input input = gpsInputs.get(i);
			if (boxName.equals(input.getBoxname())) {
				inputsinbox.add(input);
			}
		}
		for (int i = 0; i < summaryInputs.size(); i++) {
			Input input = summaryInputs.get(i);
			if (boxName.equals(input.getBoxname())) {
				inputsinbox.add(input);
			}
		}
		for (int i = 0; i < fileInputs.size(); i++) {
			Input input = fileInputs.get(i);
			if (boxName.equals(input.getBoxname())) {
				inputsinbox.add(input);
			}
		}
		for (int i = 0; i < tableInputs.size(); i++) {
			Input input = tableInputs.get(i);
			if (boxName.equals(input.getBoxname())) {
				inputsinbox.add(input);
			}
		}
		for (int i = 0; i < gridLayoutInputs.size(); i++) {
			Input input = gridLayoutInputs.get(i);
			if (boxName.equals(input.getBoxname())) {
				inputsinbox.add(input);
			}
		}
		return inputsinbox;
	}

	/**
	 * Total count across all eleven lists, so a table input added twice counts twice.
	 */
	public int size() {
		return buttonInputs.size() + checkboxInputs.size() + choiceInputs.size() + textInputs.size() + dateInputs.size() + photoInputs.size() + gpsInputs.size()
				+ summaryInputs.size() + fileInputs.size() + tableInputs.size() + gridLayoutInputs.size();
	}

	@Override
	public int hashCode() {
		// Folds each element hash in list order, so the same inputs in another order usually hash
		// differently, matching the order-sensitive List.equals used below. Two elements hashing
		// to 5 and 7 give 31 * (31 * 1 + 5) + 7 = 1123.
		final int prime = 31;
		int result = 1;
		if (buttonInputs != null)
			for (int i = 0; i < buttonInputs.size(); i++)
				result = prime * result + (buttonInputs.get(i).hashCode());
		if (checkboxInputs != null)
			for (int i = 0; i < checkboxInputs.size(); i++)
				result = prime * result + (checkboxInputs.get(i).hashCode());
		if (choiceInputs != null)
			for (int i = 0; i < choiceInputs.size(); i++)
				result = prime * result + (choiceInputs.get(i).hashCode());
		if (dateInputs != null)
			for (int i = 0; i < dateInputs.size(); i++)
				result = prime * result + (dateInputs.get(i).hashCode());
		if (textInputs != null)
			for (int i = 0; i < textInputs.size(); i++)
				result = prime * result + (textInputs.get(i).hashCode());
		if (photoInputs != null)
			for (int i = 0; i < photoInputs.size(); i++)
				result = prime * result + (photoInputs.get(i).hashCode());
		if (gpsInputs != null)
			for (int i = 0; i < gpsInputs.size(); i++)
				result = prime * result + (gpsInputs.get(i).hashCode());
		if (summaryInputs != null)
			for (int i = 0; i < summaryInputs.size(); i++)
				result = prime * result + (summaryInputs.get(i).hashCode());
		if (fileInputs != null)
			for (int i = 0; i < fileInputs.size(); i++)
				result = prime * result + (fileInputs.get(i).hashCode());
		if (tableInputs != null)
			for (int i = 0; i < tableInputs.size(); i++)
				result = prime * result + (tableInputs.get(i).hashCode());
		if (gridLayoutInputs != null)
			for (int i = 0; i < gridLayoutInputs.size(); i++)
				result = prime * result + (gridLayoutInputs.get(i).hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances are equal when all eleven lists hold equal elements in the same order, and
		// isValueSet is ignored. The getClass check means a subclass instance never equals a plain
		// OutgoingInputs.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OutgoingInputs other = (OutgoingInputs) obj;
		if (buttonInputs == null) {
			if (other.buttonInputs != null)
				return false;
		}
		else if (!buttonInputs.equals(other.buttonInputs))
			return false;
		if (checkboxInputs == null) {
			if (other.checkboxInputs != null)
				return false;
		}
		else if (!checkboxInputs.equals(other.checkboxInputs))
			return false;
		if (choiceInputs == null) {
			if (other.choiceInputs != null)
				return false;
		}
		else if (!choiceInputs.equals(other.choiceInputs))
			return false;
		if (dateInputs == null) {
			if (other.dateInputs != null)
				return false;
		}
		else if (!dateInputs.equals(other.dateInputs))
			return false;
		if (textInputs == null) {
			if (other.textInputs != null)
				return false;
		}
		else if (!textInputs.equals(other.textInputs))
			return false;
		if (photoInputs == null) {
			if (other.photoInputs != null)
				return false;
		}
		else if (!photoInputs.equals(other.photoInputs))
			return false;
		if (gpsInputs == null) {
			if (other.gpsInputs != null)
				return false;
		}
		else if (!gpsInputs.equals(other.gpsInputs))
			return false;
		if (summaryInputs == null) {
			if (other.summaryInputs != null)
				return false;
		}
		else if (!summaryInputs.equals(other.summaryInputs))
			return false;
		if (fileInputs == null) {
			if (other.fileInputs != null)
				return false;
		}
		else if (!fileInputs.equals(other.fileInputs))
			return false;
		if (tableInputs == null) {
			if (other.tableInputs != null)
				return false;
		}
		else if (!tableInputs.equals(other.tableInputs))
			return false;
		if (gridLayoutInputs == null) {
			if (other.gridLayoutInputs != null)
				return false;
		}
		else if (!gridLayoutInputs.equals(other.gridLayoutInputs))
			return false;
		return true;
	}

}
