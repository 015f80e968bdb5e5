/*
 * Collects an ordered list of DataServiceLine objects plus an image table keyed by name. Lines are
 * appended with addLine and read back by index. equals and hashCode look only at links: both go
 * through buildLinkList, which keeps only lines with a link and reduces each one to its page name
 * and page id. Two hits with the same links in the same order therefore count as equal even when
 * their texts, other lines or images differ.
 */
package com.dalverix.android.sap.materials.dataservices;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DataServiceLastHit {

    private List<DataServiceLine> lines;
    /**
     * Starts null, unlike lines; only setImageData fills it.
     */
    private Hashtable<String, DataServiceImage> imageData;


    public DataServiceLastHit() {
        lines = new ArrayList<>();
    }


    public void addLine(DataServiceLine line) {
        lines.add(line);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getLineCount() - 1.
     */
    public DataServiceLine getLineAt(int index) {
        return lines.get(index);
    }

    public int getLineCount() {
        return lines.size();
    }

    public Hashtable<String, DataServiceImage> getImageData() {
        return imageData;
    }

    public void setImageData(Hashtable imageData) {
        this.imageData = imageData;
    }

    /**
     * Builds [linkpagename, linkpageid] pairs in line order and skips lines whose hasLink is
     * false. Example: lines A (link "P", id "7"), B (no link) and C (link "Q", id null) give [[P,
     * 7], [Q, null]].
     */
    private List<List<String>> buildLinkList() {
        List<List<String>> linkList = new ArrayList<List<String>>();
        for (int i = 0; i < lines.size(); i++) {
            DataServiceLine line = this.getLineAt(i);
            if (line.hasLink()) {
                List<String> subList = new ArrayList<String>();
                subList.add(line.getLinkpagename());
                subList.add(line.getLinkpageid());
                linkList.add(subList);
            }
        }

        return linkList;
    }

    /**
     * Folds each name and id into the result in order, with null counting as 0. For the single
     * link ["P", null], the result is 31 * (31 * 1 + "P".hashCode()) + 0. Reordering the links
     * changes the hash, matching the order-sensitive equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        List<List<String>> laLinkList = buildLinkList();
        for (int i = 0; i < laLinkList.size(); i++) {
            List<String> laSubList = laLinkList.get(i);
            for (int i1 = 0; i1 < laSubList.size(); i1++) {
                result = prime * result + ((laSubList.get(i1) == null) ? 0 : laSubList.get(i1).hashCode());
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DataServiceLastHit laDataserviceLastHit = (DataServiceLastHit) obj;
        // lines is assigned in the constructor and no shown method reassigns it, so the comparison
        // normally goes through the link lists.
        if (lines == null) {
            if (laDataserviceLastHit.lines != null)
                return false;
        } else { // compare LinkList
            List<List<String>> linkListThis = buildLinkList();
            List<List<String>> linkListObj = laDataserviceLastHit.buildLinkList();
            // A different number of links means unequal, before any element is compared.
            if (linkListThis.size() != linkListObj.size()) {
                return false;
            }
            // compare links
            for (int laI = 0; laI < linkListThis.size(); laI++) {
                if (linkListThis.get(laI) == null) {
                    if (linkListObj.get(laI) != null) {
                        return false;
                    }
                } else if (linkListThis.get(laI) != null) {
                    if (linkListObj.get(laI) == null) {
                        return false;
                    }
                    List<String> laSubLinkListT = linkListThis.get(laI);
                    List<String> laSubLinkListO = linkListObj.get(laI);
                    if (laSubLinkListT.size() != laSubLinkListO.size()) {
                        return false;
                    }
                    // Names and ids are compared position by position; a null equals only a null.
                    for (int i = 0; i < laSubLinkListT.size(); i++) {
                        if (laSubLinkListT.get(i) == null) {
                            if (laSubLinkListO.get(i) != null) {
                                return false;
                            }
                        } else if (!laSubLinkListT.get(i).equals(laSubLinkListO.get(i))) {
                            return false;
                        }
                    }
                } else {
                    if (!linkListThis.get(laI).equals(linkListObj.get(laI))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
