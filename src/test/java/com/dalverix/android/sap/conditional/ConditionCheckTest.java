/*
 * Builds a page with a quantity text field inside a TextInputLayout and an express checkbox, both
 * in box HEAD, and checks ConditionCheck.meetsConditions on formulas whose named conditions refer
 * to inputs as box:name. The conditions are judged on the views' current state, so each assertion
 * follows a change to a view.
 */
package com.dalverix.android.sap.conditional;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalverix.android.sap.materials.dataservices.DataServiceCondition;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormula;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Hashtable;

/** Visible and mandatory formulas are decided over the values currently entered on the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConditionCheckTest {

	private DataServicePageData page;
	private EditText quantity;
	private CheckBox express;

	@Before
	public void setUp() {
		// TextInputLayout needs a MaterialComponents theme, so the application context is wrapped
		// in one.
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				com.google.android.material.R.style.Theme_MaterialComponents_Light);
		page = new DataServicePageData(new Hashtable<>(), "backend", "ORDER", "1");

		TextInputLayout quantityLayout = new TextInputLayout(context);
		quantity = new EditText(context);
		quantityLayout.addView(quantity);
		TextInput quantityInput = new TextInput();
		quantityInput.setBoxname("HEAD");
		quantityInput.setName("QTY");
		// The EditText is added to the layout first and the layout is what gets registered for the
		// input.
		page.addInputData(quantityInput, quantityLayout, null);

		express = new CheckBox(context);
		CheckboxInput expressInput = new CheckboxInput();
		expressInput.setBoxname("HEAD");
		expressInput.setName("EXPRESS");
		page.addInputData(expressInput, express, null);
	}

	private static DataServiceCondition condition(String name, String inputName, String operator, String value) {
		DataServiceCondition condition = new DataServiceCondition();
		condition.setName(name);
		condition.setInputName(inputName);
		condition.setOperator(operator);
		condition.setInputValue(value);
		return condition;
	}

	/**
	 * Conditions are stored under their own names, which are the names the formula text uses.
	 */
	private static DataServiceFormula formula(String text, DataServiceCondition... conditions) {
		DataServiceFormula formula = new DataServiceFormula();
		formula.setFormula(text);
		for (DataServiceCondition condition : conditions) {
			formula.addCondition(condition.getName(), condition);
		}
		return formula;
	}

	@Test
	public void formulaFollowsTheEnteredValues() {
		// mandatory when more than 10 pieces are ordered, or when express delivery is chosen
		DataServiceFormula mandatory = formula("BIG || FAST",
				condition("BIG", "HEAD:QTY", ">", "10"),
				condition("FAST", "HEAD:EXPRESS", "=", "true"));

		// The text uses a decimal comma; the test expects 12,5 to count as more than 10, so BIG
		// alone makes the formula true.
		quantity.setText("12,5");
		assertTrue(ConditionCheck.meetsConditions(mandatory, page));

		quantity.setText("7");
		// 7 is not more than 10 and the checkbox is still unchecked, so both BIG and FAST fail.
		assertFalse(ConditionCheck.meetsConditions(mandatory, page));

		// With the quantity still 7, the checked box makes FAST and so the formula true.
		express.setChecked(true);
		assertTrue(ConditionCheck.meetsConditions(mandatory, page));
	}

	@Test
	public void unknownOperatorIsNeverMet() {
		quantity.setText("7");
		// The same value with "==" fails while "=" passes, so the failure comes from the operator
		// alone.
		assertFalse(ConditionCheck.meetsConditions(formula("SAME", condition("SAME", "HEAD:QTY", "==", "7")), page));
		assertTrue(ConditionCheck.meetsConditions(formula("SAME", condition("SAME", "HEAD:QTY", "=", "7")), page));
	}
}
