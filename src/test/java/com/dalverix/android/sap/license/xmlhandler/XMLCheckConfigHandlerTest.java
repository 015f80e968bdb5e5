/*
 * Parses config XML with XMLCheckConfigHandler and records the value the handler passes to the
 * callback's customerIdSetInXML. The callback is a dynamic proxy, so every other callback method
 * does nothing and returns null. One test reads a config resource, the other a config whose
 * CustomerID is blank.
 */
package com.dalverix.android.sap.license.xmlhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalverix.android.sap.xml.XMLConfigHandlerCallback;

import android.app.Application;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

/** The config-loading job's customer-ID check: only CustomerID is read from a config XML. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XMLCheckConfigHandlerTest {

	/**
	 * Stays null unless customerIdSetInXML is called; JUnit makes a new instance for each test.
	 */
	private String reported;

	private void parse(InputSource source) throws Exception {
		XMLConfigHandlerCallback callback = (XMLConfigHandlerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { XMLConfigHandlerCallback.class }, (proxy, method, args) -> {
					if ("customerIdSetInXML".equals(method.getName())) {
						reported = (String) args[0];
					}
					return null;
				});
		// elements are matched by local name, as Android's SAX parser reports them
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness is what makes the parser fill in local names.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(source, new XMLCheckConfigHandler(callback));
	}

	@Test
	public void reportsTheTrimmedCustomerIdOfAConfigFile() throws Exception {
		// The resource has to be on the test classpath; try-with-resources closes the stream after
		// parsing.
		try (InputStream in = getClass().getResourceAsStream("/config/config.xml")) {
			parse(new InputSource(in));
		}
		assertEquals("1A2B3C", reported);
	}

	@Test
	public void reportsNothingWhenTheConfigHasNoCustomerId() throws Exception {
		// A CustomerID of only a space counts as no customer id, so the callback is never called.
		parse(new InputSource(new StringReader("<config><license><CustomerID> </CustomerID></license></config>")));
		assertNull(reported);
	}
}
