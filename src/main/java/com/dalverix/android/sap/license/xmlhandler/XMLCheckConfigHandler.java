/*
 * Extracts the customer ID from an XML document during a SAX parse: text inside a CustomerID
 * element is buffered, trimmed when the element closes, and handed to the callback once the
 * document ends, provided it is not empty.
 */
package com.dalverix.android.sap.license.xmlhandler;

import com.dalverix.android.sap.xml.XMLConfigHandlerCallback;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLCheckConfigHandler extends DefaultHandler {

    private String customerID;
    private XMLConfigHandlerCallback callback;
    private List usedTags;
    private StringBuffer textBuffer;
    private Attributes attributes;

    public XMLCheckConfigHandler(XMLConfigHandlerCallback callback) {
        super();

        this.callback = callback;
        // Elements are matched by localName, so tags listed here are only recognised when the
        // parser reports local names.
        this.usedTags = new ArrayList();

        this.usedTags.add("CustomerID");
    }

    @Override
    public void startDocument() {
        // Reset for each document so a value from an earlier parse is not reported again.
        this.customerID = "";
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (this.usedTags.contains(localName)) {
            this.textBuffer = new StringBuffer();
            this.attributes = attributes;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text outside a listed element is ignored because the buffer is null there.
        if (this.textBuffer != null) {
            this.textBuffer.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("CustomerID".equals(localName)) {
            this.customerID = this.textBuffer.toString().trim();
            this.callback.logDebug("parsed customer ID");
        }

        if (this.usedTags.contains(localName)) {
            this.textBuffer = null;
            this.attributes = null;
        }
    }

    @Override
    public void endDocument() {
        // Nothing is reported when the element was missing or held only whitespace.
        if (this.customerID != null && !"".equals(this.customerID)) {
            this.callback.customerIdSetInXML(this.customerID);
        }
    }

}
