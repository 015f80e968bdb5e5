/*
 * Holds a formula string together with conditions looked up by name, kept in a Hashtable.
 * Conditions go in through addCondition and come back through getCondition or through
 * getConditions, which hands out the live table, so changes a caller makes to it change this
 * object. The int constants classify formulas and inputs, and nothing in this class reads them.
 */
package com.dalverix.android.sap.materials.dataservices;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Serializing an instance also serializes the conditions table, so every stored
 * DataServiceCondition must itself be serializable.
 */
public class DataServiceFormula implements Serializable {

    private static final long serialVersionUID = 8882707214492147775L;

    public static final int FORMULA_TYPE_MANDATORY = 1;
    public static final int FORMULA_TYPE_VISIBLE = 2;
    public static final int FORMULA_TYPE_READONLY = 3;
    public static final int FORMULA_TYPE_ENABLED = 4;
    public static final int FORMULA_TYPE_VALIDATION = 5;
    public static final int FORMULA_TYPE_OFFLINE_STATE = 6;


    public static final int INPUT_TYPE_BUTTON = 1;
    public static final int INPUT_TYPE_TEXT = 2;
    public static final int INPUT_TYPE_CHECKBOX = 3;
    public static final int INPUT_TYPE_CHOICE = 4;
    public static final int INPUT_TYPE_DATE = 5;
    public static final int INPUT_TYPE_PHOTO = 6;
    public static final int INPUT_TYPE_GPS = 7;
    public static final int INPUT_TYPE_FILE = 8;
    public static final int INPUT_TYPE_TABLE = 9;
    public static final int INPUT_TYPE_SUMMARY = 10;
    public static final int INPUT_TYPE_GRIDLAYOUT = 11;
    public static final int INPUT_TYPE_HTML = 12;

    private String formula;
    private Hashtable<String, DataServiceCondition> conditions;


    public DataServiceFormula() {
        conditions = new Hashtable<String, DataServiceCondition>();
    }


    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }


    /**
     * Hashtable.put throws NullPointerException on a null key or value, so this guard makes such
     * calls a silent no-op. Adding a name a second time replaces the earlier condition.
     */
    public void addCondition(String conditionName, DataServiceCondition condition) {
        if (conditionName == null || condition == null) {
            return;
        }
        this.conditions.put(conditionName, condition);
    }

    /**
     * Hashtable.get throws on a null key, so a null name returns null here, the same result as an
     * unknown name.
     */
    public DataServiceCondition getCondition(String conditionName) {
        if (conditionName == null) {
            return null;
        }
        return conditions.get(conditionName);
    }

    public Hashtable<String, DataServiceCondition> getConditions() {
        return conditions;
    }

}
