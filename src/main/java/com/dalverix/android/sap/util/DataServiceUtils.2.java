package com.dalverix.android.sap.util;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValue;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputBox;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.services.PersistenceService;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Static helpers that merge configured inputs with data-service results.
 */
public final class DataServiceUtils {

    /**
     * Creates a <code>SortedInputs</code> List based on a List of <code>Inputs</code>
     * and a List of <code>DataServiceInputValues</code> (result of a dataService-call)
     *
     * @param boxName            The Name of the Inputbox this <code>Inputs</code> belongs to (not used here).
     * @param boxConfigInputs    The list of <code>Inputs</code> from local configuration,
     *                           will be used as base for the new List. May be null.
     * @param serviceInputs      <code>DataServiceInputValues</code> from response,
     *                           are merged with local <code>Inputs</code>. May be null, is not modified.
     * @param dataServiceConfig  The configured <code>dataServiceConfig</code> object
     *                           from which the <code>dataServiceInputValues</code> were provided
     * @param persistenceService Used to look up saved copy-input choices
     * @return A new List of <code>SortedInputs</code> containing all configuredInputs
     * with serviceInputs as values as well as <code>Inputs</code>
     * created from serviceInputs with no corresponding
     * configuredInput. Could be empty but not null.
     */
    public static SortedInputs buildInputListFromConfigAndData(final String boxName,
            final SortedInputs boxConfigInputs,
            final Hashtable<String, DataServiceInputValue> serviceInputs,
            final DataServiceConfig dataServiceConfig,
            final PersistenceService persistenceService) {
        SortedInputs resultSortedInputs = new SortedInputs();
        // This is a working copy, so the caller's table stays untouched. Each matched entry is
        // removed, and whatever is left becomes an extra input in the second loop.
        Hashtable<String, DataServiceInputValue> remainingServiceInputs = new Hashtable<>();
        // copy-input -> "boxname:inputname" of the input whose choices are copied
        Hashtable<Input, String> copyChoicesList = new Hashtable<>();
        // A null table is treated the same as an empty one.
        if (serviceInputs != null) {
            Enumeration<String> serviceKeys = serviceInputs.keys();
            while (serviceKeys.hasMoreElements()) {
                String key = serviceKeys.nextElement();
                remainingServiceInputs.put(key, serviceInputs.get(key));
            }
        }
        DataServiceInputValue value;
        if (boxConfigInputs != null) {
            for (int i = 0; i < boxConfigInputs.getInputSize(); i++) {
                final Input configuredInput = boxConfigInputs.getInputAt(i);
                value = remainingServiceInputs.get(configuredInput.getName());
                if (value != null) {
                    remainingServiceInputs.remove(configuredInput.getName());
                    // A service value with no input, no attributes and no multi-attributes leaves
                    // the configured input unchanged.
                    if (value.getInput() != null || value.getAttributes().size() != 0
                            || value.getMultiAttributes().size() != 0) {
                        resultSortedInputs.addInput(
                                buildLocalInputWithDataServiceData(configuredInput, value, copyChoicesList));
                    } else {
                        resultSortedInputs.addInput(configuredInput);
                    }
                } else {
                    resultSortedInputs.addInput(
                            configuredInput);  //can be ChoiceInput NO COPY_CHOICES as there is no DataService fo this Input
                }
            }
        }

        // These are service inputs with no configured counterpart. They follow all configured
        // inputs, in Hashtable enumeration order.
        Enumeration serviceElements = remainingServiceInputs.elements();

        while (serviceElements.hasMoreElements()) {
            value = (DataServiceInputValue) serviceElements.nextElement();
            if (value.getInput() != null) {
                resultSortedInputs.addInput(
                        buildLocalInputWithDataServiceData(null, value, copyChoicesList));
            } else {
                // An entry that has neither an input nor a value is dropped.
                if (value.getValue() != null) {
                    // hidden input that only carries the value
                    TextInput textInput = new TextInput();
                    textInput.setVisible(false);
                    textInput.setName(value.getName());
                    // An empty box name marks the hidden input as not belonging to any configured
                    // box.
                    textInput.setBoxname("");
                    resultSortedInputs.addInput(textInput);
                }
            }
        }

        // Copy-choices are resolved only after every input is built, so a source input that was
        // built from service data can be found.
        if (copyChoicesList.size() > 0) {
            Enumeration nodes = copyChoicesList.keys();
            while (nodes.hasMoreElements()) {
                Input node = (Input) nodes.nextElement();
                String caConfig = (String) copyChoicesList.get(node);
                // Entries without a colon are skipped. The split is at the first colon, so
                // "box1:a:b" searches box "box1" for input "a:b".
                int iDelimiter = caConfig.indexOf(":");
                if (iDelimiter != -1) {
                    String boxnameToSearch = caConfig.substring(0, iDelimiter);
                    String inputnameToSearch = caConfig.substring(iDelimiter + 1);
                    boolean bCaDone = false;
                    // first look in the inputs built above
                    for (int x = 0; x < resultSortedInputs.getInputSize(); x++) {
                        Input searchInput = resultSortedInputs.getInputAt(x);
                        // This pass matches by input name alone and ignores the box name. A match
                        // that is not a choice input is only logged, and the search goes on.
                        if (inputnameToSearch.equals(searchInput.getName())) {
                            if (searchInput.getInputType() == 4) {
                                Object[] sourceChoices = ((ChoiceInput) searchInput).getChoices();
                                if (sourceChoices != null) {
                                    if (node.getInputType() == 4) {
                                        ((ChoiceInput) node).removeChoices();
                                        for (int y = 0; y < sourceChoices.length; y++) {
                                            ((ChoiceInput) node).addChoice((ChoiceOption) sourceChoices[y]);
                                        }
                                    } else {
                                        Logger.e("DataServiceUtils",
                                                "copy-input is not a ChoiceInput: " + node.getName());
                                    }
                                }
                                // A matching choice source ends the search even when its choices
                                // are null, so neither the cache nor the persisted choices are
                                // tried for this copy-input.
                                bCaDone = true;
                                break;
                            } else {
                                Logger.e("DataServiceUtils",
                                        "source-input is not a ChoiceInput: " + searchInput.getName());
                            }
                        }
                    }
                    // then in the cached box configuration
                    if (!bCaDone) {
                        // The cached configuration is looked up by the box name from the copy
                        // entry.
                        SortedInputBox searchBox = CacheUtils.getBoxesConfigFromCache(
                                dataServiceConfig, boxnameToSearch);
                        if (searchBox != null) {
                            SortedInputs sortedInputs = searchBox.getInputs();
                            for (int x = 0; x < sortedInputs.getInputSize(); x++) {
                                Input searchInput = sortedInputs.getInputAt(x);
                                if (inputnameToSearch.equals(searchInput.getName())) {
                                    if (searchInput.getInputType() == 4) {
                                        Object[] sourceChoices = ((ChoiceInput) searchInput).getChoices();
                                        // Unlike the pass over the built inputs, null or empty
                                        // cached choices leave the copy-input unresolved, so the
                                        // persisted choices are still tried.
                                        if (sourceChoices != null && sourceChoices.length > 0) {
                                            if (node.getInputType() == 4) {
                                                ((ChoiceInput) node).removeChoices();
                                                for (int y = 0; y < sourceChoices.length; y++) {
                                                    ((ChoiceInput) node).addChoice(
                                                            (ChoiceOption) sourceChoices[y]);
                                                }
                                                bCaDone = true;
                                            } else {
                                                Logger.e("DataServiceUtils",
                                                        "copy-input is not a ChoiceInput: "
                                                                + node.getName());
                                            }
                                        }
                                        break;
                                    } else {
                                        Logger.e("DataServiceUtils",
                                                "source-input is not a ChoiceInput: " + searchInput.getName());
                                    }
                                }
                            }
                        }
                    }
                    // finally fall back to persisted choices
                    if (!bCaDone) {
                        List<ChoiceOption> savedChoices = persistenceService
                                .getCopyInputChoices(boxnameToSearch, inputnameToSearch);
                        if (!savedChoices.isEmpty()) {
                            ChoiceInput destinationInput = (ChoiceInput) node;

                            for (final ChoiceOption choice : savedChoices) {
                                destinationInput.addChoice(choice);
                            }
                        }

                    }
                }
            }
        }
        return resultSortedInputs;
    }


}
