package com.dalverix.android.sap.util;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ResolvedParentFilterFormula;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemServiceItem;
import com.dalverix.android.sap.services.PersistenceService;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import dorlaria.__lmob__stTlInput;
import dorlaria.__lmob__ttInput;

/**
 * Static helpers that build SQL selections for database-backed choice inputs and attach device and
 * backend values to an outgoing input list.
 */
public final class DataServiceUtils
{

	/**
	 * Runs a search over the input's item table and returns the matching options, replacing the
	 * input's current choices with the same list. The where clause combines the resolved parent
	 * filter with search conditions, and its '?' placeholders must stay in the same order as the
	 * arguments.
	 */
	public static List<ChoiceOption> getDatabaseChoiceOptions(final ChoiceInput input, String searchString,
			final DataServicePageData pageData)
	{
		Logger.d("DataServiceUtils", "getDatabaseChoiceOptions with searchString: " + searchString);

		final List<ChoiceOption> choiceOptions = new ArrayList<>();

		StringBuilder whereClauseBuilder = new StringBuilder();
		List<String> selectionArgs = new ArrayList<>();

		if (!TextUtils.isEmpty(input.getParentFilterFormula()))
		{
			String parentFilterFormula = input.getParentFilterFormula().trim();
			Logger.d("DataServiceUtils", "resolvedParentFilterFormula for input: " + input.getName()
					+ " parentFilterFormula: " + parentFilterFormula
					+ " and searchString " + searchString);
			ResolvedParentFilterFormula resolvedParentFilterFormula = DataServiceUtils.parseParentFilterFormula(
					parentFilterFormula, input, new ResolvedParentFilterFormula(), null, pageData,
					SAPApplication.getInstance().getPersistenceService());
			if (!TextUtils.isEmpty(resolvedParentFilterFormula.getSelection()))
			{
				whereClauseBuilder.append(resolvedParentFilterFormula.getSelection());
				// Search arguments added further down are appended to this list, after the
				// formula's own arguments, matching the order of '?' in the selection.
				selectionArgs = resolvedParentFilterFormula.getSelectionArgs();
				Logger.d("DataServiceUtils",
						"resolvedParentFilterFormula selection: " + resolvedParentFilterFormula.getSelection());
				Logger.d("DataServiceUtils", "resolvedParentFilterFormula selectionArgs: "
						+ resolvedParentFilterFormula.getSelectionArgs());
			}
		}
		else if (input.getParentFilterFormulaItems().size() == 1)
		{
			// With no explicit formula and exactly one filter item, only the part before the first
			// ':' is used; an item "A:B" becomes "AND(A)". An item without ':' is used whole.
			String parentFilterFormula = "AND(" + input.getParentFilterFormulaItems()
					.get(0)
					.split(":")[0] + ")";
			Logger.d("DataServiceUtils", "resolvedParentFilterFormula for input: " + input.getName()
					+ " parentFilterFormula: " + parentFilterFormula
					+ " and searchString " + searchString);
			ResolvedParentFilterFormula resolvedParentFilterFormula = DataServiceUtils.parseParentFilterFormula(
					parentFilterFormula, input, new ResolvedParentFilterFormula(), null, pageData,
					SAPApplication.getInstance().getPersistenceService());
			if (!TextUtils.isEmpty(resolvedParentFilterFormula.getSelection()))
			{
				whereClauseBuilder.append(resolvedParentFilterFormula.getSelection());
				selectionArgs = resolvedParentFilterFormula.getSelectionArgs();
				Logger.d("DataServiceUtils",
						"resolvedParentFilterFormula selection: " + resolvedParentFilterFormula.getSelection());
				Logger.d("DataServiceUtils", "resolvedParentFilterFormula selectionArgs: "
						+ resolvedParentFilterFormula.getSelectionArgs());
			}
		}

		//check for searchPatterns created by attribute showsearchbarwildcardformat
		final List<String> searchPatterns = new ArrayList<>();

		//use "x"
		String showSearchBarWildcardFormat = input.getShowSearchBarWildcardFormat();
		if ("x".equalsIgnoreCase(showSearchBarWildcardFormat))
		{
			searchPatterns.add("%" + searchString);
		}
		//use "*x*"
		else if ("*x*".equalsIgnoreCase(showSearchBarWildcardFormat))
		{
			// In SQL LIKE, consecutive '%' match like a single '%', so "%%%abc%%" matches any
			// value containing "abc".
			searchPatterns.add("%%%" + searchString + "%%");
		}
		//use "*x"
		else if ("*x".equalsIgnoreCase(showSearchBarWildcardFormat))
		{
			searchPatterns.add("%%%" + searchString);
		}
		//use "x*"
		else if ("x*".equalsIgnoreCase(showSearchBarWildcardFormat))
		{
			searchPatterns.add("%" + searchString + "%%");
		}
		//use "x* y*"
		else if ("x* y*".equalsIgnoreCase(showSearchBarWildcardFormat))
		{
			Logger.w("DataServiceUtils",
					"search pattern x* y* is not supported with attribute itemusedatabase - using *n* search pattern");
			// The search is split on single spaces, and the empty parts left by repeated spaces
			// are dropped. For example, "ab  cd" gives "%%%ab%%" and "%%%cd%%". The patterns are
			// later joined with AND, so every word must match. A blank search gives no patterns
			// and therefore no search condition. A null search string throws here.
			for (String searchStringPart : searchString.split(" "))
			{
				if (!TextUtils.isEmpty(searchStringPart))
				{
					searchPatterns.add("%%%" + searchStringPart + "%%");
				}
			}
		}
		//use "*x* y*"
		else if ("*x* y*".equalsIgnoreCase((showSearchBarWildcardFormat)))
		{
			Logger.w("DataServiceUtils",
					"search pattern *x* y* is not supported with attribute itemusedatabase - using *n* search pattern");
			for (String searchStringPart : searchString.split(" "))
			{
				if (!TextUtils.isEmpty(searchStringPart))
				{
					searchPatterns.add("%%%" + searchStringPart + "%%");
				}
			}
		}
		//use default "*n*"
		else
		{
			for (String searchStringPart : searchString.split(" "))
			{
				if (!TextUtils.isEmpty(searchStringPart))
				{
					searchPatterns.add("%%%" + searchStringPart + "%%");
				}
			}
		}

		boolean matchKeyField = false;
		boolean matchTextField = false;

		// Decides which columns the search matches. If only the key field name is set, only the
		// key is matched. If the key field name is missing, nothing is matched and only the parent
		// filter applies. If both names are set, the key is also matched when keys are shown.
		if (TextUtils.isEmpty(input.getItemKeyFieldName()) || TextUtils.isEmpty(input.getItemTextFieldname()))
		{
			if (!TextUtils.isEmpty(input.getItemKeyFieldName()))
			{
				matchKeyField = true;
			}
			else
			{
				Logger.e("DataServiceUtils", "getDatabaseChoiceOptions: item key field name attribute missing!");
				matchKeyField = false;
				matchTextField = false;
			}
		}
		else
		{
			if (input.isShowKeys())
			{
				matchKeyField = true;
				matchTextField = true;
			}
			else
			{
				matchKeyField = false;
				matchTextField = true;
			}
		}

		if (matchKeyField && matchTextField)
		{
			final StringBuilder whereClauseBuilder1 = new StringBuilder();
			final List<String> selectionArgsTmp = new ArrayList<>();
			// Each pattern adds one "(key = ? OR text LIKE ?)" group, with arguments added in
			// pairs. The key is compared with the whole search string, not with the single word,
			// so only an exact full key matches it.
			for (int i = 0; i < searchPatterns.size(); i++)
			{
				String searchPattern = searchPatterns.get(i);
				if (i > 0)
				{
					whereClauseBuilder1.append(" AND ");
				}
				// parenthesized so the OR does not escape the surrounding AND conditions
				whereClauseBuilder1.append("(col_").append(input.getItemKeyFieldName()).append(" = ? OR ").append("col_")
						.append(input.getItemTextFieldname()).append(" LIKE ?)");
				selectionArgsTmp.add(searchString);
				selectionArgsTmp.add(searchPattern);
			}
			// " AND " is only inserted when both parts are non-empty, so an empty parent filter or
			// an empty pattern list never leaves a dangling operator.
			if (whereClauseBuilder.length() > 0 && whereClauseBuilder1.length() > 0)
			{
				whereClauseBuilder.append(" AND ");
			}
			whereClauseBuilder.append(whereClauseBuilder1);
			selectionArgs.addAll(selectionArgsTmp);
		}
		//key field matching
		else if (matchKeyField)
		{
			final StringBuilder whereClauseBuilder1 = new StringBuilder();
			final List<String> selectionArgsTmp = new ArrayList<>();
			// One equality is added per pattern, and each is bound to the full search string. A
			// search of two words therefore repeats the same condition twice.
			for (int i = 0; i < searchPatterns.size(); i++)
			{
				if (i > 0)
				{
					whereClauseBuilder1.append(" AND ");
				}
				whereClauseBuilder1.append("col_").append(input.getItemKeyFieldName()).append(" = ?");
				selectionArgsTmp.add(searchString);
			}
			if (whereClauseBuilder.length() > 0 && whereClauseBuilder1.length() > 0)
			{
				whereClauseBuilder.append(" AND ");
			}
			whereClauseBuilder.append(whereClauseBuilder1);
			selectionArgs.addAll(selectionArgsTmp);
		}
		//text field matching
		else if (matchTextField)
		{
			final StringBuilder whereClauseBuilder1 = new StringBuilder();
			final List<String> selectionArgsTmp = new ArrayList<>();
			for (int i = 0; i < searchPatterns.size(); i++)
			{
				String searchPattern = searchPatterns.get(i);
				if (i > 0)
				{
					whereClauseBuilder1.append(" AND ");
				}
				whereClauseBuilder1.append("col_").append(input.getItemTextFieldname()).append(" LIKE ?");
				selectionArgsTmp.add(searchPattern);
			}
			if (whereClauseBuilder.length() > 0 && whereClauseBuilder1.length() > 0)
			{
				whereClauseBuilder.append(" AND ");
			}
			whereClauseBuilder.append(whereClauseBuilder1);
			selectionArgs.addAll(selectionArgsTmp);
		}

		final String selection = whereClauseBuilder.toString();
		final String[] args = selectionArgs.toArray(new String[selectionArgs.size()]);
		final List<ItemServiceItem> items = SAPApplication.getInstance()
				.getPersistenceService()
				.getFilteredItems(pageData.getBackendId(),
						SAPApplication.getInstance()
								.getPersistenceService()
								.getUsernameForBackendId(pageData.getBackendId()), input.getItemTableName(), selection,
						args, input.getLimitSearchResults());
		// Previous choices are cleared so that the input holds exactly the options returned below.
		input.removeChoices();

		for (ItemServiceItem item : items)
		{

			String key = null;
			String text = null;

			// Items that lack the key field end up with a null key and are skipped further down.
			if (item.getFieldByName().containsKey(input.getItemKeyFieldName()))
			{
				key = item.getFieldByName().get(input.getItemKeyFieldName()).getValue();
			}

			// Without a text field name, the key also serves as the display text.
			if (TextUtils.isEmpty(input.getItemTextFieldname()))
			{
				text = key;
			}
			else if (item.getFieldByName().containsKey(input.getItemTextFieldname()))
			{
				text = item.getFieldByName().get(input.getItemTextFieldname()).getValue();
			}

			boolean putEntry = true;

			// if a null-filter fieldname is defined, only keep items whose value in that field is empty
			if (!TextUtils.isEmpty(input.getNullFilterFieldName()))
			{
				// An item that has no such field at all is kept. Only a non-empty value excludes
				// it.
				if (item.getFieldByName().containsKey(input.getNullFilterFieldName()))
				{
					putEntry = TextUtils
							.isEmpty(item.getFieldByName().get(input.getNullFilterFieldName()).getValue());
				}
			}

			if (key != null && text != null && putEntry)
			{
				ChoiceOption choiceOption = new ChoiceOption();
				choiceOption.setKey(key);
				choiceOption.setValue(text);
				choiceOption.setItemServiceItem(item);
				choiceOptions.add(choiceOption);

				input.addChoice(choiceOption);
			}
		}

		return choiceOptions;
	}

	/**
	 * Exact key lookup: the search string is bound unchanged to "col_<key> = ?" with no wildcards,
	 * and is combined with the parent filter like the free-text search.
	 */
	public static List<ChoiceOption> getDatabaseChoiceOptionsForKey(final ChoiceInput input, final String searchString,
			final DataServicePageData pageData)
	{
		Logger.d("DataServiceUtils", "getDatabaseChoiceOptionsForKey: " + searchString);

		final List<ChoiceOption> choiceOptions = new ArrayList<>();

		StringBuilder whereClauseBuilder = new StringBuilder();
		List<String> selectionArgs = new ArrayList<>();

		if (!TextUtils.isEmpty(input.getParentFilterFormula()))
		{
			String parentFilterFormula = input.getParentFilterFormula().trim();
			Logger.d("DataServiceUtils", "resolvedParentFilterFormula for input: " + input.getName()
					+ " parentFilterFormula: " + parentFilterFormula
					+ " and searchString " + searchString);
			ResolvedParentFilterFormula resolvedParentFilterFormula = DataServiceUtils.parseParentFilterFormula(
					parentFilterFormula, input, new ResolvedParentFilterFormula(), null, pageData,
					SAPApplication.getInstance().getPersistenceService());
			if (!TextUtils.isEmpty(resolvedParentFilterFormula.getSelection()))
			{
				whereClauseBuilder.append(resolvedParentFilterFormula.getSelection());
				selectionArgs = resolvedParentFilterFormula.getSelectionArgs();
				Logger.d("DataServiceUtils",
						"resolvedParentFilterFormula selection: " + resolvedParentFilterFormula.getSelection());
				Logger.d("DataServiceUtils", "resolvedParentFilterFormula selectionArgs: "
						+ resolvedParentFilterFormula.getSelectionArgs());
			}
		}
		else if (input.getParentFilterFormulaItems().size() == 1)
		{
			String parentFilterFormula = "AND(" + input.getParentFilterFormulaItems()
					.get(0)
					.split(":")[0] + ")";
			Logger.d("DataServiceUtils", "resolvedParentFilterFormula for input: " + input.getName()
					+ " parentFilterFormula: " + parentFilterFormula
					+ " and searchString " + searchString);
			ResolvedParentFilterFormula resolvedParentFilterFormula = DataServiceUtils.parseParentFilterFormula(
					parentFilterFormula, input, new ResolvedParentFilterFormula(), null, pageData,
					SAPApplication.getInstance().getPersistenceService());
			if (!TextUtils.isEmpty(resolvedParentFilterFormula.getSelection()))
			{
				whereClauseBuilder.append(resolvedParentFilterFormula.getSelection());
				selectionArgs = resolvedParentFilterFormula.getSelectionArgs();
				Logger.d("DataServiceUtils",
						"resolvedParentFilterFormula selection: " + resolvedParentFilterFormula.getSelection());
				Logger.d("DataServiceUtils", "resolvedParentFilterFormula selectionArgs: "
						+ resolvedParentFilterFormula.getSelectionArgs());
			}
		}

		final StringBuilder whereClauseBuilderTmp = new StringBuilder();
		final List<String> selectionArgsTmp = new ArrayList<>();
		whereClauseBuilderTmp.append("col_").append(input.getItemKeyFieldName()).append(" = ?");
		selectionArgsTmp.add(searchString);
		// The key condition is never empty, so " AND " is added whenever a parent filter was
		// resolved.
		if (whereClauseBuilder.length() > 0 && whereClauseBuilderTmp.length() > 0)
		{
			whereClauseBuilder.append(" AND ");
		}
		whereClauseBuilder.append(whereClauseBuilderTmp);
		selectionArgs.addAll(selectionArgsTmp);

		final String selection = whereClauseBuilder.toString();
		final String[] args = selectionArgs.toArray(new String[selectionArgs.size()]);
		final List<ItemServiceItem> items = SAPApplication.getInstance()
				.getPersistenceService()
				.getFilteredItems(pageData.getBackendId(),
						SAPApplication.getInstance()
								.getPersistenceService()
								.getUsernameForBackendId(pageData.getBackendId()), input.getItemTableName(), selection,
						args, input.getLimitSearchResults());
		input.removeChoices();

		for (ItemServiceItem item : items)
		{
			String key = null;
			String text = null;

			if (item.getFieldByName().containsKey(input.getItemKeyFieldName()))
			{
				key = item.getFieldByName().get(input.getItemKeyFieldName()).getValue();
			}

			if (TextUtils.isEmpty(input.getItemTextFieldname()))
			{
				text = key;
			}
			else if (item.getFieldByName().containsKey(input.getItemTextFieldname()))
			{
				text = item.getFieldByName().get(input.getItemTextFieldname()).getValue();
			}

			boolean putEntry = true;

			// if a null-filter fieldname is defined, only keep items whose value in that field is empty
			if (!TextUtils.isEmpty(input.getNullFilterFieldName()))
			{
				if (item.getFieldByName().containsKey(input.getNullFilterFieldName()))
				{
					putEntry = TextUtils
							.isEmpty(item.getFieldByName().get(input.getNullFilterFieldName()).getValue());
				}
			}

			if (key != null && text != null && putEntry)
			{
				ChoiceOption choiceOption = new ChoiceOption();
				choiceOption.setKey(key);
				choiceOption.setValue(text);
				choiceOption.setItemServiceItem(item);
				choiceOptions.add(choiceOption);

				input.addChoice(choiceOption);
			}
		}

		return choiceOptions;
	}

	/**
	 * True if the input itself is flagged, or if the first reference that resolves (connected
	 * value, item container, then a choice input's dependency) leads to a flagged input. Once a
	 * reference resolves, the later ones are not checked. The references must not form a cycle,
	 * because each step recurses without tracking visited inputs.
	 */
	public static boolean isUploadBackgroundPersistentInput(final Input input, final DataServicePageData pageData)
	{
		// has input uploadbackgroundpersistent attribute
		if (input.isUploadBackgroundPersistentInput())
		{
			return true;
		}

		// check connected input recursively if it is a persistent input
		if (!TextUtils.isEmpty(input.getValueConnectedTo()))
		{
			String inputName = input.getValueConnectedTo();
			// A referenced name must contain '.', because lastIndexOf returns -1 otherwise and
			// substring throws. For example, "a.b.c" becomes "a.b:a.b.c".
			inputName = inputName.substring(0, inputName.lastIndexOf('.')) + ":" + inputName;
			Input parentInput = pageData.inputname2input(inputName);
			if (parentInput != null)
			{
				return isUploadBackgroundPersistentInput(parentInput, pageData);
			}
		}

		// check item container input recursively if it is a persistent input
		if (!TextUtils.isEmpty(input.getValueFromItemInputName()))
		{
			String inputName = input.getValueFromItemInputName();
			inputName = inputName.substring(0, inputName.lastIndexOf('.')) + ":" + inputName;
			Input parentInput = pageData.inputname2input(inputName);
			if (parentInput != null)
			{
				return isUploadBackgroundPersistentInput(parentInput, pageData);
			}
		}

		// check drop down input depending on other field which is persistent
		if (input.getInputType() == 4)
		{
			// The cast requires that every input reporting this type is a ChoiceInput.
			ChoiceInput choiceInput = (ChoiceInput) input;
			if (!TextUtils.isEmpty(choiceInput.getDependingOn()))
			{
				String inputName = choiceInput.getDependingOn();
				inputName = inputName.substring(0, inputName.lastIndexOf('.')) + ":" + inputName;
				Input parentInput = pageData.inputname2input(inputName);
				if (parentInput != null)
				{
					return isUploadBackgroundPersistentInput(parentInput, pageData);
				}
			}
		}

		return false;
	}

	/**
	 * Adds the device, app, locale and backend values to the inputs sent with a request. It may be
	 * called again on the same list without duplicating the values that change over time.
	 */
	public static void addDeviceInformationInputs(final __lmob__ttInput inputs,
			final PersistenceService persistenceService,
			final String backendInternalId)
	{
		// These values change between calls, so stale copies are removed first and added fresh
		// below. The loop walks backwards so that each removal does not shift the indices still to
		// be visited.
		for (int i = inputs.getItems().size() - 1; i >= 0; i--)
		{
			String name = inputs.getItems().get(i).getName();
			if ("_CurrentTheme".equals(name) || "_DecimalCharacter".equals(name) || "_Timezone".equals(name)
					|| "_BackendDescription".equals(name) || "_BackendName".equals(name) || "_TimezoneName".equals(
					name) || "_CurrentDateTime".equals(name))
			{
				inputs.getItems().remove(i);
			}
		}

		__lmob__stTlInput input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_OS");
		input.setValue("Android");
		input.setType("TextInput");

		// The values that do not change are only added when an equal entry is not already present.
		// They are not removed above, so this check is what keeps repeated calls from duplicating
		// them.
		if (!inputs.getItems().contains(input))
		{
			inputs.getItems().add(input);
		}

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_OSVersion");
		input.setValue(Build.VERSION.RELEASE);
		input.setType("TextInput");

		if (!inputs.getItems().contains(input))
		{
			inputs.getItems().add(input);
		}

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_DeviceType");
		String deviceType = "Smartphone";
		if (LayoutUtils.isTablet(SAPApplication.getInstance()))
		{
			deviceType = "Tablet";
		}
		input.setValue(deviceType);
		input.setType("TextInput");

		if (!inputs.getItems().contains(input))
		{
			inputs.getItems().add(input);
		}

		final String uuid = PersistenceService.getGuid();

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_DeviceId");
		input.setValue(uuid);
		input.setType("TextInput");

		if (!inputs.getItems().contains(input))
		{
			inputs.getItems().add(input);
		}

		// If the package lookup fails, _AppVersion is left out and the remaining inputs are still
		// added.
		try
		{
			final String version = SAPApplication.getInstance()
					.getPackageManager()
					.getPackageInfo(SAPApplication.getInstance().getPackageName(), 0).versionName;
			input = new __lmob__stTlInput();
			input.setBoxname("");
			input.setName("_AppVersion");
			input.setValue(version);
			input.setType("TextInput");

			if (!inputs.getItems().contains(input))
			{
				inputs.getItems().add(input);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.w("DataServiceUtils", "unable to attach inputvalue with app version", e);
		}

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_CurrentTheme");
		input.setValue(persistenceService.getActiveTheme().getName());
		input.setType("TextInput");
		inputs.getItems().add(input);

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_DecimalCharacter");

		// Follows the default locale at the time of the call, so a locale change shows up on the
		// next request.
		if (DecimalFormatSymbols.getInstance().getDecimalSeparator() == ',')
		{
			input.setValue("DecimalComma");
		}
		else
		{
			input.setValue("DecimalPoint");
		}

		input.setType("TextInput");
		inputs.getItems().add(input);

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_Timezone");
		input.setValue(FormatUtils.getCurrentTimezoneOffset());
		input.setType("TextInput");
		inputs.getItems().add(input);

		DataServiceBackend dataServiceBackend = persistenceService.getDataServiceBackendByInternalId(backendInternalId);

		// Stays empty when the backend is unknown or has no description, so the input is always
		// sent with a non-null value.
		String backendDescription = "";

		if (dataServiceBackend != null)
		{
			if (dataServiceBackend.getDescription() != null)
			{
				backendDescription = dataServiceBackend.getDescription();
			}
		}

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_BackendDescription");
		input.setValue(backendDescription);
		input.setType("TextInput");
		inputs.getItems().add(input);

		// Likewise empty when the backend or its name is missing.
		String backendName = "";

		if (dataServiceBackend != null)
		{
			if (dataServiceBackend.getName() != null)
			{
				backendName = dataServiceBackend.getName();
			}
		}

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_BackendName");
		input.setValue(backendName);
		input.setType("TextInput");
		inputs.getItems().add(input);

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_TimezoneName");
		input.setValue(TimeZoneUtils.getMicrosoftTimezone());
		input.setType("TextInput");
		inputs.getItems().add(input);

		input = new __lmob__stTlInput();
		input.setBoxname("");
		input.setName("_CurrentDateTime");
		input.setValue(FormatUtils.formatDateInputValue(new Date(), "TDMY"));
		input.setType("TextInput");
		inputs.getItems().add(input);
	}

}
