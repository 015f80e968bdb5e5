/*
 * Maps XSD float values to java.lang.Float for ksoap2. register binds the xsd float type to Float
 * and this marshaller on a given envelope. readInstance parses the element text with
 * Float.valueOf, and writeInstance writes the object's toString text.
 */
package de.drarivel.sap.ws.wrapper;

import com.dalverix.android.sap.logging.Logger;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Marshaller for XSD Float type.
 */
public class MarshalFloat implements Marshal {

    /**
     * Log tag
     */
    private static final String LOG_TAG = "MarshalFloat";

    /**
     * @see org.ksoap2.serialization.Marshal#readInstance(org.xmlpull.v1.XmlPullParser,
     *      java.lang.String, java.lang.String,
     *      org.ksoap2.serialization.PropertyInfo)
     */
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
                                                                                                          throws IOException,
                                                                                                          XmlPullParserException {
        Float result = null;

        // The text is read before the name check, so the parser moves past the element even when
        // that check fails.
        String text = parser.nextText();
        // Only an element named float is parsed. For any other name an error is logged and null is
        // returned. Text that is not a number makes Float.valueOf throw NumberFormatException.
        if (name.equals("float")) {
            result = Float.valueOf(text);
        } else {
            Logger.e(LOG_TAG, "float expected");
        }

        return result;
    }

    /**
     * @see org.ksoap2.serialization.Marshal#writeInstance(org.xmlpull.v1.XmlSerializer,
     *      java.lang.Object)
     */
    public void writeInstance(XmlSerializer serializer, Object obj) throws IOException {
        // A Float of 1.5 is written as "1.5". A null obj throws NullPointerException.
        serializer.text(obj.toString());

    }

    /**
     * @see org.ksoap2.serialization.Marshal#register(org.ksoap2.serialization.SoapSerializationEnvelope)
     */
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(envelope.xsd, "float", Float.class, this);
    }
}
