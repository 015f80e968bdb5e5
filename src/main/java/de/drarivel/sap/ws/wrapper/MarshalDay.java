package de.drarivel.sap.ws.wrapper;

import de.drarivel.sap.Day;

import java.io.IOException;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Marshaller for Day class.
 */
public class MarshalDay implements Marshal {

    /**
     * Class of this Marshaller
     */
    private static final Class DAY_CLASS = Day.class;

    /**
     * Converts the parsed date to milliseconds so the result is a Day, the class that register
     * binds to xsd:date.
     */
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
                                                                                                          throws IOException,
                                                                                                          XmlPullParserException {

        // 1 = date-only format
        return new Day(IsoDate.stringToDate(parser.nextText(), 1).getTime());

    }

    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {

        // The cast requires a Day; a plain Date or a Time throws ClassCastException. Format 1
        // matches readInstance, so written values read back the same way.
        writer.text(IsoDate.dateToString(((Day) obj), 1));

    }

    /**
     * Registers this Marshaller for the XSD date type.
     * 
     * @param envelope
     *            The envelope to which this marshaller will be added
     */
    public void register(SoapSerializationEnvelope envelope) {
        // Binds xsd:date to Day in both directions, so plain Date fields are not routed to this
        // marshaller.
        envelope.addMapping(envelope.xsd, "date", DAY_CLASS, this);
    }
}
