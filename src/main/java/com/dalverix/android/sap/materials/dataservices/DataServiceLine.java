/*
 * Models one displayed line of a box: box name, an optional link given as page name and page id,
 * text and style, actions, sort order, layout settings and several flags. The constructor parses
 * text and style into a DataServiceLineDisplayData once. setText and setStyle change only the raw
 * fields, so getDisplayData keeps returning the parse from construction time. hasLink and isEmpty
 * derive their answers from the fields, and DataServiceLastHit builds its equality on hasLink and
 * the two link getters. equals and hashCode leave out isNewEntry, visibleFormula, the column
 * separator and format, ignoreLineForCounting and the display data, so lines that differ only
 * there are equal.
 */
package com.dalverix.android.sap.materials.dataservices;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DataServiceLine implements ListBoxItem {

    /**
     * This class stores drawBorderMode exactly as given and does not check it against these three
     * strings.
     */
    public static final String DRAW_BORDER_MODE_FORCE = "true";
    public static final String DRAW_BORDER_MODE_DISABLE = "false";
    public static final String DRAW_BORDER_MODE_AUTO = "auto";

    /**
     * These border positions and LINK_URL are not read anywhere in this class.
     */
    public static final int DRAW_BORDER_OFF = 0;
    public static final int DRAW_BORDER_COMPLETE = 1;
    public static final int DRAW_BORDER_TOP = 2;
    public static final int DRAW_BORDER_MIDDLE = 3;
    public static final int DRAW_BORDER_BOTTOM = 4;
    public static final int DRAW_BORDER_EMPTY = 5;

    public static final String LINK_URL = "url";

    private String boxname;

    // Link
    private String linkpagename;
    /**
     * Paired with linkpagename. hasLink looks only at the page name, so an id without a page name
     * counts as no link.
     */
    private String linkpageid;

    private String lineProfileName;

    private String text;
    private String style;

    private List<DataServiceAction> actions;

    /**
     * Defaults to 0 and takes part in equals and hashCode.
     */
    private int sortOrder;

    /**
     * Feeds isEmpty but is not part of equals or hashCode.
     */
    private boolean isNewEntry;
    private boolean textWrap;

    private String drawBorderMode;

    private DataServiceLineDisplayData displayData;

    private boolean isShowOnlyInDemo;

    private boolean isSendInputs;

    /**
     * Set to true by the constructor. Only the stored flag is kept here; visibleFormula is not
     * evaluated in this class.
     */
    private boolean isVisible;

    private DataServiceFormula visibleFormula;

    private int indentCount;
    private int marginTop;
    private int marginBottom;
    private boolean isHorizontalRuler;
    private String lineColumnSeparator;
    /**
     * Starts null, unlike the separator, which the constructor defaults.
     */
    private String lineColumnFormat;
    // indicates whether this line is left out when lines are counted
    private boolean ignoreLineForCounting;


    /**
     * text must not be null, because building the display data calls text.indexOf and would throw
     * NullPointerException.
     */
    public DataServiceLine(String boxname, String linkpagename, String linkpageid, String text, String style) {
        this.boxname = boxname;
        this.linkpagename = linkpagename;
        this.linkpageid = linkpageid;
        this.text = text;
        this.style = style;
        this.actions = new ArrayList<DataServiceAction>();
        // Display data is derived only here; later changes to text or style do not rebuild it.
        this.displayData = new DataServiceLineDisplayData(text, style);
        this.isVisible = true;
        this.indentCount = 0;
        this.marginTop = 0;
        this.marginBottom = 0;
        this.isHorizontalRuler = false;
        this.lineColumnSeparator = "//";    // Default
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a link needs a non-empty page name.
     */
    public boolean hasLink() {
        return !TextUtils.isEmpty(linkpagename);
    }

    /**
     * Example: a new entry with no link and a null or "" text is empty. Giving it either a link or
     * text, or clearing the new-entry flag, makes it non-empty.
     */
    public boolean isEmpty() {
        return isNewEntry && !hasLink() && TextUtils.isEmpty(text);
    }

    public String getBoxname() {
        return boxname;
    }

    public void setBoxname(String boxname) {
        this.boxname = boxname;
    }


    public String getLinkpagename() {
        return linkpagename;
    }

    public void setLinkpagename(String linkpagename) {
        this.linkpagename = linkpagename;
    }


    public String getLinkpageid() {
        return linkpageid;
    }

    public void setLinkpageid(String linkpageid) {
        this.linkpageid = linkpageid;
    }


    public String getLineProfileName() {
        return lineProfileName;
    }

    public void setLineProfileName(String lineProfileName) {
        this.lineProfileName = lineProfileName;
    }


    public String getText() {
        return text;
    }

    /**
     * Does not update displayData, which still holds the constructor's split of the old text.
     */
    public void setText(String text) {
        this.text = text;
    }


    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }


    /**
     * Stores the given list as is. A null list makes addAction, getActionAt and actionCount throw
     * NullPointerException, while equals and hashCode tolerate it.
     */
    public void setActions(List actions) {
        this.actions = actions;
    }

    public void addAction(DataServiceAction action) {
        this.actions.add(action);
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to actionCount() - 1.
     */
    public DataServiceAction getActionAt(int index) {
        return actions.get(index);
    }

    public int actionCount() {
        return actions.size();
    }


    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }


    public boolean isNewEntry() {
        return isNewEntry;
    }

    public void setIsNewEntry(boolean bool) {
        this.isNewEntry = bool;
    }


    public boolean isTextWrap() {
        return textWrap;
    }

    public void setTextWrap(boolean textWrap) {
        this.textWrap = textWrap;
    }


    public String getDrawBorderMode() {
        return drawBorderMode;
    }

    public void setDrawBorderMode(String drawBorderMode) {
        this.drawBorderMode = drawBorderMode;
    }


    public DataServiceLineDisplayData getDisplayData() {
        return this.displayData;
    }


    public boolean isShowOnlyInDemo() {
        return isShowOnlyInDemo;
    }

    public void setIsShowOnlyInDemo(boolean isShowOnlyInDemo) {
        this.isShowOnlyInDemo = isShowOnlyInDemo;
    }


    public boolean isSendInputs() {
        return isSendInputs;
    }

    public void setIsSendInputs(boolean isSendInputs) {
        this.isSendInputs = isSendInputs;
    }


    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }


    public DataServiceFormula getVisibleFormula() {
        return visibleFormula;
    }

    public void setVisibleFormula(DataServiceFormula visibleFormula) {
        this.visibleFormula = visibleFormula;
    }


    public int getIndentCount() {
        return indentCount;
    }

    public void setIndentCount(int indentCount) {
        this.indentCount = indentCount;
    }


    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }


    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }


    public boolean isHorizontalRuler() {
        return isHorizontalRuler;
    }

    public void setHorizontalRuler(boolean isHorizontalRuler) {
        this.isHorizontalRuler = isHorizontalRuler;
    }


    public String getLineColumnSeparator() {
        return lineColumnSeparator;
    }

    public void setLineColumnSeparator(String lineColumnSeparator) {
        this.lineColumnSeparator = lineColumnSeparator;
    }


    public String getLineColumnFormat() {
        return lineColumnFormat;
    }

    public void setLineColumnFormat(String lineColumnFormat) {
        this.lineColumnFormat = lineColumnFormat;
    }


    public boolean isIgnoreLineForCounting() {
        return ignoreLineForCounting;
    }

    public void setIgnoreLineForCounting(boolean ignoreLineForCounting) {
        this.ignoreLineForCounting = ignoreLineForCounting;
    }

    /**
     * Mixes exactly the fields that equals compares, in a fixed order, so equal lines hash alike.
     * Booleans count as 1231 or 1237, the values Boolean.hashCode uses. A null element inside
     * actions throws NullPointerException here.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + sortOrder;
        if (actions != null) {
            for (int laI = 0; laI < actions.size(); laI++) {
                result = prime * result + actions.get(laI).hashCode();
            }
        }
        result = prime * result + ((boxname == null) ? 0 : boxname.hashCode());
        result = prime * result + ((linkpagename == null) ? 0 : linkpagename.hashCode());
        result = prime * result + ((linkpageid == null) ? 0 : linkpageid.hashCode());
        result = prime * result + ((lineProfileName == null) ? 0 : lineProfileName.hashCode());
        result = prime * result + ((style == null) ? 0 : style.hashCode());
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        result = prime * result + (textWrap ? 1231 : 1237);
        result = prime * result + ((drawBorderMode == null) ? 0 : drawBorderMode.hashCode());
        result = prime * result + (isShowOnlyInDemo ? 1231 : 1237);
        result = prime * result + (isSendInputs ? 1231 : 1237);
        result = prime * result + (isVisible ? 1231 : 1237);
        result = prime * result + indentCount;
        result = prime * result + marginTop;
        result = prime * result + marginBottom;
        result = prime * result + (isHorizontalRuler ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        DataServiceLine laDataserviceLine = (DataServiceLine) obj;
        if (sortOrder != laDataserviceLine.sortOrder) return false;

        // compare actions
        if (actions == null) {
            if (laDataserviceLine.actions != null) {
                return false;
            }
        } else if (laDataserviceLine.actions == null || actions.size() != laDataserviceLine.actions.size()) {
            return false;
        } else {
            for (int laI = 0; laI < actions.size(); laI++) {
                if (!actions.get(laI).equals(laDataserviceLine.actions.get(laI))) {
                    return false;
                }
            }
        }

        // Each string field below follows the same pattern: null equals only null, and otherwise
        // String.equals decides.
        if (boxname == null) {
            if (laDataserviceLine.boxname != null) {
                return false;
            }
        } else if (!boxname.equals(laDataserviceLine.boxname)) {
            return false;
        }
        if (linkpagename == null) {
            if (laDataserviceLine.linkpagename != null) {
                return false;
            }
        } else if (!linkpagename.equals(laDataserviceLine.linkpagename)) {
            return false;
        }
        if (linkpageid == null) {
            if (laDataserviceLine.linkpageid != null) {
                return false;
            }
        } else if (!linkpageid.equals(laDataserviceLine.linkpageid)) {
            return false;
        }
        if (lineProfileName == null) {
            if (laDataserviceLine.lineProfileName != null) {
                return false;
            }
        } else if (!lineProfileName.equals(laDataserviceLine.lineProfileName)) {
            return false;
        }
        if (style == null) {
            if (laDataserviceLine.style != null) {
                return false;
            }
        } else if (!style.equals(laDataserviceLine.style)) {
            return false;
        }
        if (text == null) {
            if (laDataserviceLine.text != null) {
                return false;
            }
        } else if (!text.equals(laDataserviceLine.text)) {
            return false;
        }
        if (textWrap != laDataserviceLine.textWrap) return false;
        if (drawBorderMode == null) {
            if (laDataserviceLine.drawBorderMode != null) {
                return false;
            }
        } else if (!drawBorderMode.equals(laDataserviceLine.drawBorderMode)) {
            return false;
        }
        if (isShowOnlyInDemo != laDataserviceLine.isShowOnlyInDemo) return false;
        if (isSendInputs != laDataserviceLine.isSendInputs) return false;
        if (isVisible != laDataserviceLine.isVisible) return false;
        if (indentCount != laDataserviceLine.indentCount) return false;
        if (marginTop != laDataserviceLine.marginTop) return false;
        if (marginBottom != laDataserviceLine.marginBottom) return false;
        if (isHorizontalRuler != laDataserviceLine.isHorizontalRuler) return false;
        return true;
    }
}
