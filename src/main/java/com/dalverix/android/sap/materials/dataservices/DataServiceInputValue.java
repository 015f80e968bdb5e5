/*
 * Carries one named input value with an optional second value, its Input, an offline flag and
 * three name-keyed tables: single attributes, multi-valued attributes and lists of conditions. The
 * constructor creates empty tables so the add methods work at once. The setters replace a table
 * outright with an untyped Hashtable, so whatever the caller passes, including null, becomes the
 * table that later add calls write into.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.android.sap.materials.dataservices.inputs.Input;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DataServiceInputValue {

    private String name;
    private String value;
    private String secondValue;
    private Input input;
    private boolean offlineValue;

    private Hashtable<String, String> attributes;
    private Hashtable<String, List<String>> multiAttributes;

    private Hashtable<String, List<DataServiceCondition>> conditions;

    public DataServiceInputValue() {
        attributes = new Hashtable<>();
        multiAttributes = new Hashtable<>();
        conditions = new Hashtable<>();
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }


    public Input getInput() {
        return input;
    }

    public void setInput(Input input) {
        this.input = input;
    }


    public Hashtable<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Hashtable attributes) {
        this.attributes = attributes;
    }

    /**
     * Hashtable rejects a null name or value with NullPointerException. A repeated name overwrites
     * the earlier value.
     */
    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }


    public Hashtable<String, List<String>> getMultiAttributes() {
        return multiAttributes;
    }

    public void setMultiAttributes(Hashtable multiAttributes) {
        this.multiAttributes = multiAttributes;
    }

    /**
     * The list is created on the first value for a name. Example: adding ("tag", "a") and then
     * ("tag", "b") leaves tag -> [a, b].
     */
    public void addMultiAttribute(String name, String value) {
        List<String> list = multiAttributes.get(name);
        if (list == null) {
            list = new ArrayList<>();
            multiAttributes.put(name, list);
        }
        list.add(value);
    }

    /**
     * Replaces any list already built for this name instead of appending to it. The caller's list
     * is stored as is, so later addMultiAttribute calls append to that same list.
     */
    public void addMultiAttributes(String name, List values) {
        multiAttributes.put(name, values);
    }


    public Hashtable<String, List<DataServiceCondition>> getConditions() {
        return conditions;
    }

    public void setConditions(Hashtable conditions) {
        this.conditions = conditions;
    }

    /**
     * Replaces the whole condition list for the name; it does not merge with an existing list.
     */
    public void addConditions(String name, List conditions) {
        this.conditions.put(name, conditions);
    }

    public boolean isOfflineValue() {
        return offlineValue;
    }

    public void setOfflineValue(boolean offlineValue) {
        this.offlineValue = offlineValue;
    }
}
