/* Replacement of ksoap2's SoapEnvelope, written for this project: the SOAP 1.1 frame around a body. */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final String xsd = "http://www.w3.org/2001/XMLSchema";

    public final String xsi = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    /** Reads up to the Body and hands its first child on; a SOAP Fault there is thrown as an IOException. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (ENV.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
                && "Fault".equals(parser.getName())) {
            String code = null;
            String text = null;
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("faultcode".equals(parser.getName())) {
                    code = parser.nextText();
                } else if ("faultstring".equals(parser.getName())) {
                    text = parser.nextText();
                } else {
                    skip(parser);
                }
            }
            throw new IOException("SOAP Fault " + code + ": " + text);
        }
        parseBody(parser);
    }

    /** Skips the element at the current start tag, children included. */
    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    /** Called on the first start tag inside the Body, or on its end tag when it is empty. */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
