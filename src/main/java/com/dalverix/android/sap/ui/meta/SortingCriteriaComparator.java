package com.dalverix.android.sap.ui.meta;

import com.dalverix.android.sap.materials.table.SortingCriterion;

import java.util.Comparator;

/**
 * Puts the prioritized criterion first and active criteria before inactive ones. Criteria that
 * tie keep their list order, as the sort is stable.
 */
public class SortingCriteriaComparator implements Comparator<SortingCriterion> {

    @Override
    public int compare(SortingCriterion lhs, SortingCriterion rhs) {
        if (lhs.isPrioritized() != rhs.isPrioritized()) {
            return lhs.isPrioritized() ? -1 : 1;
        }
        if (lhs.isActive() != rhs.isActive()) {
            return lhs.isActive() ? -1 : 1;
        }
        return 0;
    }
}
