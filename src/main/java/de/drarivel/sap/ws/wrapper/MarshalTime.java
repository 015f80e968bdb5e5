package de.drarivel.sap.ws.wrapper;

import de.drarivel.sap.Time;

import java.io.IOException;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Marshaller for Time class.
 */
public class MarshalTime implements Marshal {

    /**
     * Class of this marshaller.
     */
    private static final Class TIME_CLASS = Time.class;

    /**
     * @see org.ksoap2.serialization.Marshal#readInstance(org.xmlpull.v1.XmlPullParser,
     *      java.lang.String, java.lang.String,
     *      org.ksoap2.serialization.PropertyInfo)
     */
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
                                                                                                          throws IOException,
                                                                                                          XmlPullParserException {
        // 2 = time-only format
        return new Time(IsoDate.stringToDate(parser.nextText(), 2).getTime());
    }

    /**
     * @see org.ksoap2.serialization.Marshal#writeInstance(org.xmlpull.v1.XmlSerializer,
     *      java.lang.Object)
     */
    public void writeInstance(XmlSerializer serializer, Object obj) throws IOException {
        // The cast requires a Time; a plain Date or a Day throws ClassCastException. Format 2
        // matches readInstance, so written values read back the same way.
        serializer.text(IsoDate.dateToString(((Time) obj), 2));
    }

    /**
     * Registers this Marshaller for Time type.
     * 
     * @param envelope
     *            The envelope to which this marshaller will be added
     */
    public void register(SoapSerializationEnvelope envelope) {
        // Binds xsd:time to Time; because Day and Time are separate subclasses of Date, date
        // fields and time fields reach different marshallers.
        envelope.addMapping(envelope.xsd, "time", TIME_CLASS, this);
    }

}
