/*
 * Builds the dataService SOAP envelope the way DataServiceBase.getData does, then checks the XML
 * that ksoap2 writes for a request, the objects it reads back from a response, and the exception a
 * SOAP fault raises. The envelope helper registers the request and response element names in one
 * namespace, so writing and parsing share a single set of mappings.
 */
package dorlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.drarivel.sap.ws.wrapper.ZMobileSolutionServiceResponseWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;

/** The dataService request and response on the wire, set up as DataServiceBase.getData does. */
public class DataServiceEnvelopeTest {

    private static final String NS = "urn:sap-com:document:sap:soap:functions:mc-style";

    /**
     * SOAP 1.1 with implicitTypes set, so no xsi:type attributes are written. The response element
     * maps to the wrapper class rather than to __lmob__dataServiceResponse; the wrapper's result
     * is what getResponse later returns.
     */
    private static SoapSerializationEnvelope envelope(Object request) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        envelope.addMapping(NS, "_-lmob_-dataService", __lmob__dataService.class);
        envelope.addMapping(NS, "_-lmob_-dataServiceResponse", ZMobileSolutionServiceResponseWrapper.class);
        return envelope;
    }

    private static __lmob__stTlInput input(String name, String value) {
        __lmob__stTlInput input = new __lmob__stTlInput();
        // An empty box name is still written, as an empty element <Boxname></Boxname>, as the
        // assertion shows.
        input.setBoxname("");
        input.setName(name);
        input.setType("TextInput");
        input.setValue(value);
        return input;
    }

    @Test
    public void requestIsWrittenAsTheBackendExpects() throws Exception {
        __lmob__ttInput inputs = new __lmob__ttInput();
        Vector items = new Vector();
        items.add(input("_OS", "Android"));
        items.add(input("Matnr", "4711"));
        inputs.setItems(items);
        __lmob__dataService request = new __lmob__dataService();
        request.setInputvalues(inputs);
        request.setMessageId("M-1");
        request.setPagename("PageHome");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        // The serializer writes UTF-8, and the same charset decodes the bytes into xml.
        writer.setOutput(out, "utf-8");
        envelope(request).write(writer);
        writer.flush();
        String xml = out.toString("UTF-8");

        // ksoap2 names the envelope prefix v and the body element prefix n0. Items keep the order
        // they were added in, and the fields follow as Inputvalues, MessageId, Pagename.
        assertTrue(xml, xml.startsWith("<v:Envelope ") && xml.contains("xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\""));
        assertTrue(xml, xml.contains("<v:Body><n0:_-lmob_-dataService xmlns:n0=\"" + NS + "\">"
                + "<Inputvalues>"
                + "<item><Boxname></Boxname><Name>_OS</Name><Type>TextInput</Type><Value>Android</Value></item>"
                + "<item><Boxname></Boxname><Name>Matnr</Name><Type>TextInput</Type><Value>4711</Value></item>"
                + "</Inputvalues><MessageId>M-1</MessageId><Pagename>PageHome</Pagename>"
                + "</n0:_-lmob_-dataService></v:Body></v:Envelope>"));
    }

    @Test
    public void responseIsReadIntoTheDorlariaTypes() throws Exception {
        // Holds one item of each kind: an attribute, a warning with its detail, and a page with a
        // box holding two lines and an input value. The first line carries a call action with a
        // contact.
        String xml = "<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap-env:Header/>"
                + "<soap-env:Body><n0:_-lmob_-dataServiceResponse xmlns:n0=\"" + NS + "\">"
                + "<Attributes><item><Objectname/><Attributename>pageprocessingtime</Attributename><Value>12</Value></item></Attributes>"
                + "<Error>W</Error>"
                + "<ErrorDetail><item><Type>W</Type><Message>Stock low</Message><Row>3</Row></item></ErrorDetail>"
                + "<Page><item><Pagename>PageHome</Pagename><Pageid>1</Pageid><Box><item><Title>Main</Title><Name>BoxMain</Name>"
                + "<Lines><item><Text>left|right</Text>"
                + "<Actions><item><Actionname>Call</Actionname><Type>call</Type><Contact><Lastname>Doe</Lastname><Phone>+49 1</Phone></Contact></item></Actions>"
                + "</item><item><Text>second</Text></item></Lines>"
                + "<Inputvalues><item><Boxname>BoxMain</Boxname><Name>Matnr</Name><Type>TextInput</Type><Value>4711</Value></item></Inputvalues>"
                + "</item></Box></item></Page>"
                + "</n0:_-lmob_-dataServiceResponse></soap-env:Body></soap-env:Envelope>";
        // The request object does nothing here; only the envelope's mappings matter for parsing.
        SoapSerializationEnvelope envelope = envelope(new __lmob__dataService());
        XmlPullParser parser = new KXmlParser();
        // Namespace processing must be on, or the prefixed element names would not match the
        // mappings registered under NS.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        envelope.parse(parser);

        // Four parts, each the whole response, as the wrapper hands them out.
        __lmob__dataServiceResponse response = (__lmob__dataServiceResponse) ((Vector) envelope.getResponse()).get(0);
        assertEquals("W", response.getError());
        __lmob__bapiret2 detail = (__lmob__bapiret2) response.getErrorDetail().getItems().get(0);
        assertEquals("Stock low", detail.getMessage());
        // Row is read as the Integer 3, while the attribute value below stays the string "12".
        assertEquals(Integer.valueOf(3), detail.getRow());
        assertEquals("12", ((__lmob__stTlAttributes) response.getAttributes().getItems().get(0)).getValue());

        __lmob__stTlPage page = (__lmob__stTlPage) response.getPage().getItems().get(0);
        assertEquals("PageHome", page.getPagename());
        __lmob__stTlObject box = (__lmob__stTlObject) page.getBox().getItems().get(0);
        assertEquals("BoxMain", box.getName());
        assertEquals(2, box.getLines().getItems().size());
        __lmob__stTlLine line = (__lmob__stTlLine) box.getLines().getItems().get(0);
        assertEquals("left|right", line.getText());
        __lmob__stTlAction action = (__lmob__stTlAction) line.getActions().getItems().get(0);
        assertEquals("call", action.getType());
        assertEquals("Doe", action.getContact().getLastname());
        assertEquals("+49 1", action.getContact().getPhone());
        // This item list is typed, so no cast is needed, unlike the other item lists.
        __lmob__stTlInput value = box.getInputvalues().getItems().get(0);
        assertEquals("4711", value.getValue());
    }

    /**
     * ksoap2 raises a SoapFault when the body holds a Fault, and SoapFault extends IOException.
     */
    @Test(expected = IOException.class)
    public void soapFaultIsThrown() throws Exception {
        String xml = "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body><e:Fault>"
                + "<faultcode>e:Server</faultcode><faultstring>Page not found</faultstring></e:Fault></e:Body></e:Envelope>";
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        envelope(new __lmob__dataService()).parse(parser);
    }
}
