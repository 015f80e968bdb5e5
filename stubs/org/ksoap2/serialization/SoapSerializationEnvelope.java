/*
 * Replacement of ksoap2's SoapSerializationEnvelope, written for this project: writes a KvmSerializable
 * request as the Body and reads the response Body into the classes registered with addMapping.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** When set, no xsi:type is written. */
    public boolean implicitTypes;

    private final Hashtable<String, Class> classes = new Hashtable<>();

    private final Hashtable<Class, String[]> names = new Hashtable<>();

    private final Hashtable<Class, Marshal> marshals = new Hashtable<>();

    private Object bodyOut;

    private Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void addMapping(String namespace, String name, Class clazz) {
        addMapping(namespace, name, clazz, null);
    }

    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        classes.put("{" + namespace + "}" + name, clazz);
        names.put(clazz, new String[] {namespace, name});
        if (marshal != null) {
            marshals.put(clazz, marshal);
        }
    }

    /**
     * The parts of the response: null for none, the part itself for one, a Vector of them for
     * several.
     */
    public Object getResponse() {
        if (!(bodyIn instanceof KvmSerializable)) {
            return bodyIn;
        }
        KvmSerializable response = (KvmSerializable) bodyIn;
        int count = response.getPropertyCount();
        if (count == 0) {
            return null;
        }
        if (count == 1) {
            return response.getProperty(0);
        }
        Vector parts = new Vector();
        for (int i = 0; i < count; i++) {
            parts.add(response.getProperty(i));
        }
        return parts;
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut == null) {
            return;
        }
        String[] name = names.get(bodyOut.getClass());
        if (name == null) {
            throw new IOException("no mapping for " + bodyOut.getClass().getName());
        }
        writer.startTag(name[0], name[1]);
        writeValue(writer, bodyOut);
        writer.endTag(name[0], name[1]);
    }

    private void writeValue(XmlSerializer writer, Object value) throws IOException {
        Marshal marshal = marshals.get(value.getClass());
        if (marshal != null) {
            marshal.writeInstance(writer, value);
        } else if (value instanceof KvmSerializable) {
            writeProperties(writer, (KvmSerializable) value);
        } else {
            writer.text(value.toString());
        }
    }

    /** Properties in index order; transient and null ones are left out. */
    private void writeProperties(XmlSerializer writer, KvmSerializable object) throws IOException {
        Hashtable properties = new Hashtable();
        int count = object.getPropertyCount();
        for (int i = 0; i < count; i++) {
            PropertyInfo info = new PropertyInfo();
            object.getPropertyInfo(i, properties, info);
            if ((info.flags & PropertyInfo.TRANSIENT) != 0) {
                continue;
            }
            Object value = object.getProperty(i);
            if (value == null) {
                continue;
            }
            String namespace = info.namespace == null ? "" : info.namespace;
            // Only classes given to addMapping get an xsi:type here; ksoap2 also writes one for
            // String, Integer, Long and Boolean values through the mappings its envelope registers
            // by default.
            String[] type = implicitTypes ? null : names.get(value.getClass());
            if (type != null && writer.getPrefix(type[0], false) == null) {
                writer.setPrefix("t" + writer.getDepth(), type[0]);
            }
            writer.startTag(namespace, info.name);
            if (type != null) {
                writer.attribute(xsi, "type", writer.getPrefix(type[0], false) + ":" + type[1]);
            }
            writeValue(writer, value);
            writer.endTag(namespace, info.name);
        }
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            bodyIn = null;
            return;
        }
        Class clazz = classes.get("{" + parser.getNamespace() + "}" + parser.getName());
        // An unmapped root element is an error in this stub, whereas ksoap2 reads it into a
        // generic SoapObject.
        if (clazz == null) {
            throw new XmlPullParserException("no mapping for {" + parser.getNamespace() + "}" + parser.getName(), parser, null);
        }
        bodyIn = read(parser, clazz, null);
    }

    /** Reads the element at the current start tag as the given type and stops on its end tag. */
    private Object read(XmlPullParser parser, Object type, PropertyInfo info) throws IOException, XmlPullParserException {
        // The type comes only from the caller's PropertyInfo here; ksoap2 also honours an xsi:type
        // attribute on the element.
        Marshal marshal = marshals.get(type);
        if (marshal != null) {
            String[] name = names.get(type);
            return marshal.readInstance(parser, name[0], name[1], info);
        }
        // Integer is the only simple type parsed here. Any other type that has no marshal and is
        // not KvmSerializable comes back as text, whereas ksoap2 also converts Long and Boolean.
        if (type == PropertyInfo.INTEGER_CLASS) {
            return Integer.valueOf(parser.nextText().trim());
        }
        if (type instanceof Class && KvmSerializable.class.isAssignableFrom((Class) type)) {
            KvmSerializable object;
            try {
                object = (KvmSerializable) ((Class) type).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new XmlPullParserException("cannot create " + type, parser, e);
            }
            readProperties(parser, object);
            return object;
        }
        return parser.nextText();
    }

    /** Each child element goes to the first property of the same name; any other child is an error. */
    private void readProperties(XmlPullParser parser, KvmSerializable object) throws IOException, XmlPullParserException {
        Hashtable properties = new Hashtable();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            int count = object.getPropertyCount();
            PropertyInfo info = null;
            int index = 0;
            for (; index < count; index++) {
                PropertyInfo candidate = new PropertyInfo();
                object.getPropertyInfo(index, properties, candidate);
                if (name.equals(candidate.name)) {
                    info = candidate;
                    break;
                }
            }
            if (info == null) {
                throw new XmlPullParserException("Unknown Property: " + name, parser, null);
            }
            object.setProperty(index, read(parser, info.type, info));
        }
    }
}
