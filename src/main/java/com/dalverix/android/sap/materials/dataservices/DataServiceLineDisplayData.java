/*
 * Splits a line's raw text at its first "|" into a left and a right half. From each half it pulls
 * an image name written in braces and unescapes the text that remains. The constructor is
 * package-private and is called from DataServiceLine. Without a "|", the whole text becomes the
 * left side, the right text is "" and the right image name stays null.
 */
package com.dalverix.android.sap.materials.dataservices;

public class DataServiceLineDisplayData {
    private String style;

    private String leftImageName;
    private String rightImageName;

    private String leftText;
    private String rightText;


    DataServiceLineDisplayData(String text, String style) {
        // Example: "{icon}Name|Qty" gives leftImageName "icon" and leftText "Name", then
        // rightImageName null and rightText "Qty".
        int index = text.indexOf("|");
        if (index != -1) {
            StringBuffer leftText = new StringBuffer();
            this.leftImageName = extractImageName(text.substring(0, index), leftText);
            this.leftText = replaceEscapeSequences(leftText.toString());

            StringBuffer rightText = new StringBuffer();
            this.rightImageName = extractImageName(text.substring(index + 1), rightText);
            this.rightText = replaceEscapeSequences(rightText.toString());
        } else {
            StringBuffer leftText = new StringBuffer();
            this.leftImageName = extractImageName(text, leftText);
            this.leftText = replaceEscapeSequences(leftText.toString());

            this.rightText = "";
        }

        this.style = style;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public String getStyle() {
        return style;
    }

    public String getLeftImageName() {
        return leftImageName;
    }

    public String getRightImageName() {
        return rightImageName;
    }

    /**
     * Extracts a name only when the text contains both braces and either starts with "{" or ends
     * with "}". Text after "}" is kept; when nothing follows it, the text before "{" is kept
     * instead. Example: "{a}b" gives name "a" with "b", and "Total{sum}" gives name "sum" with
     * "Total". Otherwise the whole text is kept and null is returned.
     */
    private String extractImageName(String text, StringBuffer remainingText) {
        String imageName = null;
        String leftPlaceholder = "{";
        String rightPlaceholder = "}";

        int leftPlaceholderIndex = text.indexOf(leftPlaceholder);
        int rightPlaceholderIndex = text.indexOf(rightPlaceholder);
        if ((!text.startsWith(leftPlaceholder) && !text.endsWith(rightPlaceholder))
                || (leftPlaceholderIndex == -1 || rightPlaceholderIndex == -1)) {
            remainingText.append(text);
        } else {
            imageName = text.substring(leftPlaceholderIndex + 1, rightPlaceholderIndex);
            rightPlaceholderIndex += 1;
            if (rightPlaceholderIndex < text.length()) {
                remainingText.append(text.substring(rightPlaceholderIndex));
            } else {
                if (leftPlaceholderIndex != 0) {
                    remainingText.append(text.substring(0, leftPlaceholderIndex));
                }
            }
        }

        return imageName;
    }

    /**
     * Runs after splitting and extraction, so "&pipe;", "&ocb;" and "&ccb;" put a literal "|", "{"
     * or "}" into the shown text without being taken as a separator or image brace.
     */
    private String replaceEscapeSequences(String text) {
        text = text.replace("&ocb;", "{");
        text = text.replace("&ccb;", "}");
        text = text.replace("&pipe;", "|");

        return text;
    }
}
