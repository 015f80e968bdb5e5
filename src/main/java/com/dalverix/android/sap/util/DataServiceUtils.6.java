package com.dalverix.android.sap.util;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceAction;
import com.dalverix.android.sap.materials.dataservices.DataServiceCondition;
import com.dalverix.android.sap.materials.dataservices.DataServiceContact;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValue;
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
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInput;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import de.drarivel.sap.ws.wrapper.MarshalDay;
import de.drarivel.sap.ws.wrapper.MarshalFloat;
import de.drarivel.sap.ws.wrapper.MarshalTime;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import dorlaria.__lmob__stContact;
import dorlaria.__lmob__stInputbase;
import dorlaria.__lmob__stTlAttributes;
import dorlaria.__lmob__stTlSelect;

public final class DataServiceUtils {

	public static void addAttributesToInputValue(final DataServiceInputValue inputValue, final List attributeList, final String pageName) {
		for (int i = 0; i < attributeList.size(); i++) {
			final __lmob__stTlAttributes att = (__lmob__stTlAttributes) attributeList.get(i);
			// Attribute names are matched lowercased and trimmed, so the server may send them in
			// any case and with surrounding spaces.
			final String attributeName = att.getAttributename().toLowerCase().trim();
			if ("updateconfigchoiceoptions".equals(attributeName)) {
				// Choice options are only pushed to persistence when the value parses as true. Any
				// other text, including null, is ignored.
				if (Boolean.parseBoolean(att.getValue())) {
					final Input input = inputValue.getInput();
					if (input != null) {
						// input type 4 is a choice input
						if (input.getInputType() == 4) {
							final Object[] choiceOptions = ((ChoiceInput) input).getChoices();
							SAPApplication.getInstance().getPersistenceService().updateConfigChoiceOptions(pageName, input.getBoxname(), input.getName(),
									choiceOptions);
						} else {
							Logger.e("DataServiceUtils", "UpdateConfigChoiceOptions set on box " + input.getBoxname() + ", input " + input.getName()
									+ ", but it is not a ChoiceInput!");
						}
					} else {
						Logger.e("DataServiceUtils", "UpdateConfigChoiceOptions set for " + inputValue.getName() + " but Input not found");
					}
				}
			} else if ("mandatorycondition".equals(attributeName) || "readonlycondition".equals(attributeName) || "visiblecondition".equals(attributeName)
					|| "enabledcondition".equals(attributeName) || "validationcondition".equals(attributeName) || "offlinestatecondition".equals(attributeName)) {
				// Condition lists are created on first use and registered before anything is
				// added. A malformed condition therefore still leaves an empty list under its
				// name.
				List<DataServiceCondition> conditions = inputValue.getConditions().get(attributeName);
				if (conditions == null) {
					conditions = new ArrayList<DataServiceCondition>();
					inputValue.addConditions(attributeName, conditions);
				}
				final DataServiceCondition condition = buildCondition(att.getValue());
				if (condition != null) {
					conditions.add(condition);
				} else {
					Logger.e("DataServiceUtils", "wrong condition format for input " + inputValue.getName() + ": " + att.getValue());
				}
			} else if ("uploadbackgroundreloadpage".equals(attributeName)) {
				// These attributes may repeat, and every value is kept in arrival order rather
				// than the last one replacing earlier ones.
				List<String> uploadbackgroundreloadpages = inputValue.getMultiAttributes().get(attributeName);
				if (uploadbackgroundreloadpages == null) {
					uploadbackgroundreloadpages = new ArrayList<String>();
					inputValue.addMultiAttributes(attributeName, uploadbackgroundreloadpages);
				}
				uploadbackgroundreloadpages.add(att.getValue());
			} else if ("parentfilterformulaitem".equals(attributeName)) {
				List<String> parentFilterFormularItemNames = inputValue.getMultiAttributes().get(attributeName);
				if (parentFilterFormularItemNames == null) {
					parentFilterFormularItemNames = new ArrayList<String>();
					inputValue.addMultiAttributes(attributeName, parentFilterFormularItemNames);
				}
				parentFilterFormularItemNames.add(att.getValue());
			} else if ("filetype".equals(attributeName)) {
				List<String> fileTypes = inputValue.getMultiAttributes().get(attributeName);
				if (fileTypes == null) {
					fileTypes = new ArrayList<String>();
					inputValue.addMultiAttributes(attributeName, fileTypes);
				}
				fileTypes.add(att.getValue());
			} else if ("toolbarshortcuttype".equals(attributeName)) {
				List<String> types = inputValue.getMultiAttributes().get(attributeName);
				if (types == null) {
					types = new ArrayList<String>();
					inputValue.addMultiAttributes(attributeName, types);
				}
				types.add(att.getValue());
			} else if ("refreshdateinput".equals(attributeName)) {
				List<String> refreshDateInputs = inputValue.getMultiAttributes().get(attributeName);
				if (refreshDateInputs == null) {
					refreshDateInputs = new ArrayList<String>();
					inputValue.addMultiAttributes(attributeName, refreshDateInputs);
				}
				refreshDateInputs.add(att.getValue());
			} else {
				// Every name not handled above goes through addAttribute unchanged apart from case
				// and trimming.
				inputValue.addAttribute(attributeName, att.getValue());
			}
		}
	}

	public static DataServiceCondition buildCondition(final String conditionString) {
		final DataServiceCondition condition = new DataServiceCondition();
		// The condition name is everything before the first "=", and the operator is searched only
		// after it. Null is returned when there is no "=" or no operator, and a null string
		// throws.
		final int firstPos = conditionString.indexOf("=");
		if (firstPos != -1) {
			condition.setName(conditionString.substring(0, firstPos).toLowerCase().trim());
			final String subString = conditionString.substring(firstPos + 1);
			int pos = -1;
			// Operators are tried in this list order and the first one found anywhere wins, so
			// two-character forms must stay ahead of their one-character prefixes ("!=" before
			// "=", ">=" before ">") and "NOTIN" ahead of "IN". For "vis=qty>=5", the name is "vis"
			// and ">=" matches, giving input "qty" and value "5", where a plain "=" would leave
			// ">" stuck to the input name.
			final String[] operators = { "!=", ">=", "<=", "=", ">", "<", "CP", "NP", "StartsWith", "EndsWith", "NOTIN", "IN" };
			String cond = "";
			for (int i = 0; i < operators.length; i++) {
				cond = operators[i];
				pos = subString.indexOf(cond);
				if (pos != -1) {
					break;
				}
			}
			if (pos != -1) {
				condition.setOperator(cond);
				condition.setInputName(subString.substring(0, pos).trim());
				condition.setInputValue(subString.substring(pos + cond.length()).trim());
			} else {
				return null;
			}
		} else {
			return null;
		}
		return condition;
	}

	/**
	 * The type is matched trimmed and case-insensitively. A null base, a null type or an unknown
	 * type yields null, so callers must handle a missing input.
	 */
	public static Input buildInput(final __lmob__stInputbase i, final String boxName) {
		if (i != null && i.getType() != null) {
			Input input = null;
			if ("buttoninput".equalsIgnoreCase(i.getType().trim())) {
				input = new ButtonInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("checkboxinput".equalsIgnoreCase(i.getType().trim())) {
				input = new CheckboxInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("choiceinput".equalsIgnoreCase(i.getType().trim())) {
				int initialCapacity = -1;
				if (i.getItems() != null && i.getItems().getItems() != null) {
					initialCapacity = i.getItems().getItems().size();
					input = new ChoiceInput(initialCapacity);
				} else {
					input = new ChoiceInput();
				}
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				// Only a non-empty item list adds options. A missing or empty list leaves the
				// ChoiceInput without choices.
				if (initialCapacity > 0) {
					for (int n = 0; n < i.getItems().getItems().size(); n++) {
						final __lmob__stTlSelect select = (__lmob__stTlSelect) i.getItems().getItems().elementAt(n);

						// A key holding ".." is a number range that expands into one option per
						// integer. "A;1..3" gives keys "A;1", "A;2", "A;3" with values "1", "2",
						// "3". "5..7" gives keys "5", "6", "7".
						if (select.getKey() != null && select.getKey().contains("..")) {
							final String key = select.getKey();
							// The prefix ends at the last ";", so it may itself hold several ";"
							// and keeps its trailing ";".
							final int periodPos = key.lastIndexOf(";");
							final int startOffset = key.indexOf("..");

							int startValue, endValue;
							final String numberRangeKeyPrefix;
							final String startRange;
							final String endRange;
							if (periodPos == -1) {
								numberRangeKeyPrefix = "";
								startRange = key.substring(0, startOffset).trim();
								endRange = key.substring(startOffset + 2).trim();
							} else {
								// A ";" after ".." cannot be a prefix separator, so the whole item
								// is skipped rather than expanded.
								if (periodPos >= startOffset) {
									Logger.e("DataServiceUtils", "error in ChoiceOption key syntax of ChoiceInput " + i.getInputname() + ": " + key);
									continue;
								}
								numberRangeKeyPrefix = key.substring(0, periodPos + 1);
								startRange = key.substring(periodPos + 1, startOffset).trim();
								endRange = key.substring(startOffset + 2).trim();
							}

							try {
								startValue = Integer.parseInt(startRange);
							} catch (NumberFormatException | NullPointerException e) {
								Logger.w("DataServiceUtils", "parsing range choices start failed for ChoiceInput " + i.getInputname() + ": '" + startRange + "'");
								// An unreadable start falls back to 0, and an unreadable end falls
								// back to the start. So "x..4" yields 0 to 4, and "2..x" yields
								// only "2".
								startValue = 0;
							}
							try {
								endValue = Integer.parseInt(endRange);
							} catch (NumberFormatException | NullPointerException e) {
								Logger.w("DataServiceUtils", "parsing range choices end failed for ChoiceInput " + i.getInputname() + ": '" + endRange + "'");
								endValue = startValue;
							}
							// If end is below start, no options are added. Options built from a
							// range never get their default flag set.
							for (int intVal = startValue; intVal <= endValue; intVal++) {
								final ChoiceOption choice = new ChoiceOption();
								choice.setKey(numberRangeKeyPrefix + intVal);
								choice.setValue(intVal + "");
								((ChoiceInput) input).addChoice(choice);
							}
						} else {
							final ChoiceOption choice = new ChoiceOption();
							// A null key is left unset instead of trimmed. Only a default marker
							// of "x", in any case, makes the option a default.
							if (select.getKey() != null) {
								choice.setKey(select.getKey().trim());
							}
							choice.setValue(select.getText());
							((ChoiceInput) input).addChoice(choice);
							if ("STL".equals(select.getText())) {
								Logger.d("DataServiceUtils", "bp");
							}
							if ("x".equalsIgnoreCase(select.getDefault_())) {
								choice.setDefaultValue(true);
							} else {
								choice.setDefaultValue(false);
							}
						}
					}
				}
				input.setSortorder(i.getSortorder());
			} else if ("dateinput".equalsIgnoreCase(i.getType().trim())) {
				input = new DateInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("textinput".equalsIgnoreCase(i.getType().trim())) {
				input = new TextInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("photoinput".equalsIgnoreCase(i.getType().trim())) {
				input = new PhotoInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("gpsinput".equalsIgnoreCase(i.getType().trim())) {
				input = new GPSInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("summaryinput".equalsIgnoreCase(i.getType().trim())) {
				input = new SummaryInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("fileinput".equalsIgnoreCase(i.getType().trim())) {
				input = new FileInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("tablecontrol".equalsIgnoreCase(i.getType().trim())) {
				input = new TableInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("gridlayoutinput".equalsIgnoreCase(i.getType().trim())) {
				input = new GridLayoutInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			} else if ("htmlview".equalsIgnoreCase(i.getType().trim())) {
				input = new HtmlViewInput();
				input.setName(i.getInputname());
				input.setLabel(i.getLabel());
				input.setBoxname(boxName);
				input.setSortorder(i.getSortorder());
			}
			return input;
		} else {
			return null;
		}
	}

	/**
	 * Every "." is removed, not just the first. "1.234.5" becomes "12345". Null is returned as
	 * null.
	 */
	public static String formatPageProcessingTime(String period) {
		if (period != null) {
			int firstPos = period.indexOf(".");
			while (firstPos != -1) {
				final String left = period.substring(0, firstPos);
				final String right = period.substring(firstPos + 1);
				period = left + right;
				firstPos = period.indexOf(".");
			}
		}
		return period;
	}

	// ==== Erzeuge Action eines DataService ==================================
	public static DataServiceAction buildAction(final String name, final String label, String target, final __lmob__stContact stContact, final List stAttributes) {
		// A null target becomes "" so the action always has a non-null target unless an
		// "actiontarget" attribute sets null.
		if (target == null) {
			target = "";
		}

		final DataServiceContact contact = new DataServiceContact();
		if (stContact != null) {
			contact.setFirstname(stContact.getFirstname());
			contact.setLastname(stContact.getLastname());
			contact.setContactId(stContact.getContactId());
			contact.setAccountName(stContact.getAccountName());
			contact.setAccountId(stContact.getAccountId());
			contact.setStreet(stContact.getStreet());
			contact.setPostalCode(stContact.getPostalCode());
			contact.setCity(stContact.getCity());
			contact.setPhone(stContact.getPhone());
			contact.setMobile(stContact.getMobile());
			contact.setMail(stContact.getMail());
		}

		String linkPageName = null;
		String linkPageId = null;

		// Attributes are applied after the stContact fields, so they override them, and a later
		// attribute overrides an earlier one. The "map" and "contact" variants write the same
		// fields, so whichever comes last wins.
		if (stAttributes != null) {
			for (int i = 0; i < stAttributes.size(); i++) {
				final __lmob__stTlAttributes att = (__lmob__stTlAttributes) stAttributes.get(i);
				if ("actiontarget".equals(att.getAttributename().toLowerCase().trim())) {
					target = att.getValue();
				} else if ("linkpagename".equals(att.getAttributename().toLowerCase().trim())) {
					linkPageName = att.getValue();
				} else if ("linkpageid".equals(att.getAttributename().toLowerCase().trim())) {
					linkPageId = att.getValue();
				} else if ("contactlastname".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setLastname(att.getValue());
				} else if ("contactfirstname".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setFirstname(att.getValue());
				} else if ("contactcompanyname".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setCompanyname(att.getValue());
				} else if ("contactid".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setContactId(att.getValue());
				} else if ("contactaccountname".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setAccountName(att.getValue());
				} else if ("contactaccountid".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setAccountId(att.getValue());
				} else if ("contactemployeeid".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setEmployeeId(att.getValue());
				} else if ("contactstreet".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setStreet(att.getValue());
				} else if ("contactpostalcode".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setPostalCode(att.getValue());
				} else if ("contactcity".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setCity(att.getValue());
				} else if ("contactregion".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setRegion(att.getValue());
				} else if ("contactcountry".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setCountry(att.getValue());
				} else if ("contactphone".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setPhone(att.getValue());
				} else if ("contactmobile".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setMobile(att.getValue());
				} else if ("contactmail".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setMail(att.getValue());
				} else if ("mapstreet".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setStreet(att.getValue());
				} else if ("mappostalcode".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setPostalCode(att.getValue());
				} else if ("mapcity".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setCity(att.getValue());
				} else if ("mapregion".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setRegion(att.getValue());
				} else if ("mapcountry".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setCountry(att.getValue());
				} else if ("maplabel".equals(att.getAttributename().toLowerCase().trim())) {
					contact.setLabel(att.getValue());
				} else if ("ContactPrivateStreet".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivateStreet(att.getValue());
				} else if ("ContactPrivatePostalCode".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivatePostalCode(att.getValue());
				} else if ("ContactPrivateCity".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivateCity(att.getValue());
				} else if ("ContactPrivateRegion".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivateRegion(att.getValue());
				} else if ("ContactPrivateCountry".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivateCountry(att.getValue());
				} else if ("ContactPrivatePhone".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivatePhone(att.getValue());
				} else if ("ContactPrivateMail".equalsIgnoreCase(att.getAttributename().toLowerCase().trim())) {
					contact.setPrivateMail(att.getValue());
				}
			}
		}

		final DataServiceAction action = new DataServiceAction(contact, target, name, label, linkPageName, linkPageId);
		return action;
	}

	public static void addAnonymousClassMapping(SoapSerializationEnvelope envelope, final String name, final Class class1) {
		// Class does not override hashCode, so this namespace is unique per class within one
		// process but can differ between runs.
		envelope.addMapping(name, "anonymous@" + class1.hashCode(), class1);
	}

	public static SoapSerializationEnvelope getEnvelope(final Object content) {
		// The envelope uses SOAP 1.1. With implicitTypes set, ksoap2 writes no xsi:type attributes
		// on elements.
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(content);
		// Each marshal is registered so that its value type can be written into and read from this
		// envelope.
		new MarshalDate().register(envelope);
		new MarshalDay().register(envelope);
		new MarshalTime().register(envelope);
		new MarshalFloat().register(envelope);
		return envelope;
	}

}
