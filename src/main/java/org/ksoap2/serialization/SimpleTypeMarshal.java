/*
 * Reduces a ksoap2 Marshal to text conversion. The XML-level readInstance pulls the element text
 * and passes it to the abstract string overload. The XML-level writeInstance writes whatever the
 * abstract string overload returns. Subclasses supply both string overloads and still need
 * register from Marshal.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Marshal helper class for simple types.
 */
public abstract class SimpleTypeMarshal implements Marshal {

    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
                                                                                                           throws IOException,
                                                                                                           XmlPullParserException {
        // nextText consumes the element's text up to its end tag, so the subclass gets only the
        // string and never touches the parser.
        return readInstance(parser.nextText(), namespace, name, expected);
    }

    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        // The subclass's string is written as the element's text content.
        writer.text(writeInstance(obj));
    }

    public abstract Object readInstance(String text, String namespace, String name, PropertyInfo info)
                                                                                                         throws IOException,
                                                                                                         XmlPullParserException;

    public abstract String writeInstance(Object object) throws IOException;
}
