/*
 * Renders summary pages: an XHTML template carrying custom mfs_* tags is rewritten into plain
 * XHTML filled with the user's input values. buildXHTML wraps a body into a full document string,
 * loadDocumentFromXHTMLString parses it into a DOM, evaluateXHTMLDocument edits that DOM in place
 * and transformDocumentToXHTMLString turns it back into text. evaluateXHTMLDocument first drops
 * failed page, input and box conditions, then replaces titles, labels, values, table controls,
 * images, signatures and generation date and time. Each value comes either from a stored
 * transaction page or from the live input views of the current DataServicePageData, and
 * setInputValueDescriptions copies live view values into OutgoingInputs.
 */
package com.dalverix.android.sap.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.SummarySignature;
import com.dalverix.android.sap.materials.dataservices.DataServiceImage;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.FileUpload;
import com.dalverix.android.sap.materials.dataservices.TransactionPage;
import com.dalverix.android.sap.materials.dataservices.TransactionSummaryBox;
import com.dalverix.android.sap.materials.dataservices.TransactionSummaryInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.FileInput;
import com.dalverix.android.sap.materials.dataservices.inputs.GPSInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemField;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInput;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.materials.table.DataLine;
import com.dalverix.android.sap.materials.table.DetailCell;
import com.dalverix.android.sap.materials.table.LineColumn;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.meta.BoxDisplay;
import com.dalverix.android.sap.ui.meta.ChoiceView;
import com.dalverix.android.sap.ui.meta.DataServiceInputLayout;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.F4Layout;
import com.dalverix.android.sap.ui.meta.FileInputView;
import com.dalverix.android.sap.ui.meta.GPSInputView;
import com.dalverix.android.sap.ui.meta.PhotoInputView;
import com.dalverix.android.sap.ui.meta.TableInputView;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stateless helper: every member is static and nothing is cached between calls, so each method
 * works only on the document and data passed in.
 */
public final class SummaryInputUtils {

	/**
	 * Wraps an XHTML fragment into a complete XHTML 1.0 Transitional document: a head with meta
	 * tags that turn off telephone-number detection and user zooming, a style block, and the body
	 * placed inside a div with id content. The body is appended as is, without escaping, so it
	 * must already be well-formed markup for loadDocumentFromXHTMLString to parse the result.
	 */
	public static String buildXHTML(final String css, final String body) {
		final StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		strBuilder.append("<html><head>");
		strBuilder.append("<meta name='format-detection' content='telephone=no'/>");
		strBuilder.append(
				"<meta name='viewport' content='initial-scale=1.0,minimum-scale=1.0,user-scalable=no' />");
		strBuilder.append("<style type=\"text/css\">");
		// The style block always gets a .signature rule: empty or null css becomes just that rule,
		// and css lacking the text .signature gets it appended, so p{margin:0} turns into
		// p{margin:0}.signature{width:100%;}. The test is a plain substring check, so any
		// occurrence of .signature, even inside a longer class name, leaves the css unchanged. The
		// signature pass of evaluateXHTMLDocument gives its img elements the class signature,
		// which this rule sizes.
		String cssToUse = css;
		if (TextUtils.isEmpty(cssToUse)) {
			cssToUse = ".signature{width:100%;}";
		} else if (!cssToUse.contains(".signature")) {
			cssToUse += ".signature{width:100%;}";
		}
		strBuilder.append(cssToUse);
		strBuilder.append("</style></head>");
		strBuilder.append("<body><div id=\"content\">");
		strBuilder.append(body);
		strBuilder.append("</div></body></html>");
		return strBuilder.toString();
	}

	/**
	 * loads a {@link Document} object from an XHTML string.
	 *
	 * @param xhtml
	 *            XHTML string
	 * @return a {@link Document} object.
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document loadDocumentFromXHTMLString(final String xhtml)
			throws ParserConfigurationException, SAXException, IOException {
		// A null string is reported as an IOException, so callers handle it through the same
		// exception path as a failed read instead of getting an exception from inside the parser.
		if (xhtml == null)
			throw new IOException("xthml is null");
		final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// Namespace awareness is switched on for the builder; the passes in evaluateXHTMLDocument
		// find tags with getElementsByTagName, which matches the tag name as it is written in the
		// markup.
		documentBuilderFactory.setNamespaceAware(true);
		final DocumentBuilder documentBuilder = documentBuilderFactory
				.newDocumentBuilder();
		// Parsing reads from a StringReader wrapped in an InputSource; malformed markup surfaces
		// as a SAXException to the caller.
		return documentBuilder.parse(new InputSource(new StringReader(xhtml)));
	}

	/**
	 * Evaluates and transforms the references in a XTHML document.
	 *
	 * @param document
	 *            XHTML document
	 * @param pageData
	 *            PageData with references
	 */
	public static void evaluateXHTMLDocument(final Document document,
			final String signaturePrefix, final DataServicePageData pageData,
			final PersistenceService persistenceService,
			final long generateDate) {
		// Stored pages of the running transaction, looked up below with keys of the form
		// pagename:pageid, such as order:1. Without a transaction id the table stays empty, so
		// every tag that names another page either falls back to the live page data or is dropped,
		// depending on the pass.
		final Hashtable<String, TransactionPage> transactionData;
		if (pageData.getTransactionId() != null) {
			transactionData = persistenceService.getTransactionPages(pageData
					.getTransactionId());
		} else transactionData = new Hashtable<>();
		//remove pages
		NodeList nodeList = document.getElementsByTagName("mfs_page_if");
		// A page block survives only when it has both pagename and pageid and hasTransactionPage
		// confirms stored data for that pair in this transaction; otherwise the element and
		// everything inside it are removed. A surviving mfs_page_if element is not unwrapped, so
		// it stays in the output around its content, whose inner tags the later passes resolve
		// like any others.
		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsPageNode = (Element) node;
				final String pageName = mfsPageNode.getAttribute("pagename");
				if (TextUtils.isEmpty(pageName)) {
					Logger.w(LOG_TAG, "discovered mfs_page_if tag without pagename - removing from xml");
					final Node parent = mfsPageNode.getParentNode();
					parent.removeChild(mfsPageNode);
				} else {
					final String pageId = mfsPageNode.getAttribute("pageid");
					if (!TextUtils.isEmpty(pageId)) {
						if (!persistenceService.hasTransactionPage(pageName, pageId, pageData.getTransactionId())) {
							Logger.d(LOG_TAG, "no transaction data found for pageName " + pageName + ", pageId " + pageId + ", skipping page");
							final Node parent = mfsPageNode.getParentNode();
							parent.removeChild(mfsPageNode);
						}
					} else {
						Logger.w(LOG_TAG, "discovered mfs_page_if tag without pageid - removing from xml");
						final Node parent = mfsPageNode.getParentNode();
						parent.removeChild(mfsPageNode);
					}
				}
			}
		}


		//remove inputs
		final Element rootElem = document.getDocumentElement();
		// Conditional blocks are settled before any replacement, input conditions first and box
		// conditions second, so the title, label, value and table passes that follow only meet
		// tags in blocks that were kept and never look up inputs hidden by a failed condition.
		evaluateInputIfs(rootElem, pageData, transactionData);
		evaluateBoxIfs(rootElem, pageData, transactionData);

		//replace BoxTitles
		nodeList = rootElem.getElementsByTagName("mfs_box_title");
		// Each mfs_box_title becomes a plain text node holding the box title. A tag whose pagename
		// and pageid match a stored page reads the title from that page's TransactionSummaryBox;
		// every other tag reads it from the live BoxDisplay. A missing attribute or failed lookup
		// removes the tag, so the title simply disappears from the output.
		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsBoxTitleNode = (Element) node;
				final String boxname = mfsBoxTitleNode.getAttribute("boxname");
				if (TextUtils.isEmpty(boxname)) {
					Logger.w(LOG_TAG, "discovered mfs_box_title tag without boxname - removing from xml");
					final Node parent = mfsBoxTitleNode.getParentNode();
					parent.removeChild(mfsBoxTitleNode);
					continue;
				}
				final String pageName = mfsBoxTitleNode.getAttribute("pagename");
				final String pageId = mfsBoxTitleNode.getAttribute("pageid");
				// if there is data for the page, then check if we find data here
				if (!TextUtils.isEmpty(pageName) && transactionData.containsKey(pageName + ":" + pageId)) {
					if (TextUtils.isEmpty(pageId)) {
						Logger.w(LOG_TAG, "discovered mfs_box_title tag without pageid - removing from xml, " + boxname);
						final Node parent = mfsBoxTitleNode.getParentNode();
						parent.removeChild(mfsBoxTitleNode);
						continue;
					}
					final TransactionPage transactionPage = transactionData.get(pageName + ":" + pageId);
					if (transactionPage == null) {
						final Node parent = mfsBoxTitleNode.getParentNode();
						parent.removeChild(mfsBoxTitleNode);
						continue;
					}
					final TransactionSummaryBox transactionSummaryBox = transactionPage.getBox(boxname);
					if (transactionSummaryBox == null) {
						Logger.w(LOG_TAG, "did not find transactionBoxValue - removing from xml, " + boxname);
						final Node parent = mfsBoxTitleNode.getParentNode();
						parent.removeChild(mfsBoxTitleNode);
						continue;
					}
					final Node parent = mfsBoxTitleNode.getParentNode();
					final Node newNode = rootElem.getOwnerDocument().createTextNode(transactionSummaryBox.getTitle());
					parent.replaceChild(newNode, mfsBoxTitleNode);
					continue;
				}

				// Live lookup by box name only; the pagename attribute plays no part here, so a
				// tag naming a page without stored data shows the title of the box with the same
				// name on the current page, if there is one.
				final BoxDisplay boxDisplay = pageData.boxname2boxdisplay(boxname);
				if (boxDisplay == null) {
					Logger.w(LOG_TAG, "discovered mfs_box_title tag with unknown box - removing from xml, " + boxname);
					final Node parent = mfsBoxTitleNode.getParentNode();
					parent.removeChild(mfsBoxTitleNode);
					continue;
				}
				final Node parent = mfsBoxTitleNode.getParentNode();
				final Node newNode = rootElem.getOwnerDocument()
						.createTextNode(boxDisplay.getTitle());
				parent.replaceChild(newNode, mfsBoxTitleNode);
			}
		}

		//replace Labels
		nodeList = rootElem.getElementsByTagName("mfs_input_label");
		// Each mfs_input_label becomes a text node with the input's label, read from the stored
		// TransactionSummaryInput when the tag names a stored page, otherwise from the live Input
		// definition. Both boxname and inputname are required, and a missing or empty label
		// removes the tag rather than leaving empty text behind.
		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsInputLabelNode = (Element) node;
				final String boxname = mfsInputLabelNode.getAttribute("boxname");
				if (TextUtils.isEmpty(boxname)) {
					Logger.w(LOG_TAG, "discovered mfs_input_label tag without boxname - removing from xml");
					final Node parent = mfsInputLabelNode.getParentNode();
					parent.removeChild(mfsInputLabelNode);
					continue;
				}
				final String inputname = mfsInputLabelNode.getAttribute("inputname");
				if (TextUtils.isEmpty(inputname)) {
					Logger.w(LOG_TAG, "discovered mfs_input_label tag without inputname - removing from xml");
					final Node parent = mfsInputLabelNode.getParentNode();
					parent.removeChild(mfsInputLabelNode);
					continue;
				}
				if (TextUtils.isEmpty(boxname) || TextUtils.isEmpty(inputname)) {
					Logger.w(LOG_TAG,
							"discovered mfs_input_label tag without inputname - removing from xml");
					final Node parent = mfsInputLabelNode.getParentNode();
					parent.removeChild(mfsInputLabelNode);
					continue;
				}

				final String pageName = mfsInputLabelNode.getAttribute("pagename");
				final String pageId = mfsInputLabelNode.getAttribute("pageid");

				// Same page selection as for box titles: only an existing pagename:pageid key in
				// the transaction table leads to the stored input.
				if (!TextUtils.isEmpty(pageName) && transactionData.containsKey(pageName + ":" + pageId)) {
					if (TextUtils.isEmpty(pageId)) {
						Logger.w(LOG_TAG, "discovered mfs_input_label tag without pageid - removing from xml, " + inputname);
						final Node parent = mfsInputLabelNode.getParentNode();
						parent.removeChild(mfsInputLabelNode);
						continue;
					}
					final TransactionPage transactionPage = transactionData.get(pageName + ":" + pageId);
					if (transactionPage == null) {
						final Node parent = mfsInputLabelNode.getParentNode();
						parent.removeChild(mfsInputLabelNode);
						continue;
					}
					final TransactionSummaryInput transactionSummaryInput = transactionPage.getInput(inputname);
					if (transactionSummaryInput == null) {
						Logger.w(LOG_TAG, "could not find transactionInputValue - removing from xml, " + inputname);
						final Node parent = mfsInputLabelNode.getParentNode();
						parent.removeChild(mfsInputLabelNode);
						continue;
					}
					if (TextUtils.isEmpty(transactionSummaryInput.getLabel())) {
						Logger.w(LOG_TAG, "discovered mfs_input_label tag without input label - removing from xml, " + inputname);
						final Node parent = mfsInputLabelNode.getParentNode();
						parent.removeChild(mfsInputLabelNode);
						continue;
					}
					final Node parent = mfsInputLabelNode.getParentNode();
					final Node newNode = rootElem.getOwnerDocument()
							.createTextNode(transactionSummaryInput.getLabel());
					parent.replaceChild(newNode, mfsInputLabelNode);
					continue;
				}

				// Live inputs are keyed by box and input name joined with a colon, so box header
				// and input date are looked up as header:date; the value, table and condition
				// passes use the same key form.
				final Input input = pageData.inputname2input(boxname + ":" + inputname);
				if (input == null) {
					Logger.w(LOG_TAG, "discovered mfs_input_label tag with unknown input - removing from xml, " + inputname);
					final Node parent = mfsInputLabelNode.getParentNode();
					parent.removeChild(mfsInputLabelNode);
					continue;
				}
				if (TextUtils.isEmpty(input.getLabel())) {
					Logger.w(LOG_TAG, "discovered mfs_input_label tag without input label - removing from xml, " + inputname);
					final Node parent = mfsInputLabelNode.getParentNode();
					parent.removeChild(mfsInputLabelNode);
					continue;
				}
				final Node parent = mfsInputLabelNode.getParentNode();
				final Node newNode = rootElem.getOwnerDocument()
						.createTextNode(input.getLabel());
				parent.replaceChild(newNode, mfsInputLabelNode);
			}
		}

		//replace Values
		nodeList = rootElem.getElementsByTagName("mfs_input_value");
		// Each mfs_input_value is replaced by a rendering of the input's current value. Stored
		// pages supply the description saved in TransactionSummaryInput; the live page supplies it
		// through getInputValueDescription of the input's view. Text may expand into several text
		// nodes with br elements, photos become img elements with a data URI, and summary and
		// table inputs are removed here because tables are rendered through mfs_tablecontrol.
		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsInputValueNode = (Element) node;
				final String boxname = mfsInputValueNode.getAttribute("boxname");
				if (TextUtils.isEmpty(boxname)) {
					Logger.w(LOG_TAG, "discovered mfs_input_value tag without boxname - removing from xml");
					final Node parent = mfsInputValueNode.getParentNode();
					parent.removeChild(mfsInputValueNode);
					continue;
				}
				final String inputname = mfsInputValueNode.getAttribute("inputname");
				if (TextUtils.isEmpty(inputname)) {
					Logger.w(LOG_TAG, "discovered mfs_input_value tag without inputname - removing from xml");
					final Node parent = mfsInputValueNode.getParentNode();
					parent.removeChild(mfsInputValueNode);
					continue;
				}
				final String pageName = mfsInputValueNode.getAttribute("pagename");
				final String pageId = mfsInputValueNode.getAttribute("pageid");
				if (!TextUtils.isEmpty(pageName) && transactionData.containsKey(pageName + ":" + pageId)) {
					if (TextUtils.isEmpty(pageId)) {
						Logger.w(LOG_TAG, "discovered mfs_input_value tag without pageid - removing from xml, " + inputname);
						final Node parent = mfsInputValueNode.getParentNode();
						parent.removeChild(mfsInputValueNode);
						continue;
					}
					final TransactionPage transactionPage = transactionData.get(pageName + ":" + pageId);
					if (transactionPage == null) {
						final Node parent = mfsInputValueNode.getParentNode();
						parent.removeChild(mfsInputValueNode);
						continue;
					}
					final TransactionSummaryInput transactionSummaryInput = transactionPage.getInput(inputname);
					if (transactionSummaryInput == null) {
						Logger.w(LOG_TAG, "did not find a transactionInputValue - removing from xml, " + inputname);
						final Node parent = mfsInputValueNode.getParentNode();
						parent.removeChild(mfsInputValueNode);
						continue;
					}

					// An empty stored value removes the tag before the type switch, so no input
					// type renders an empty string on this path.
					final String inputValue = transactionSummaryInput.getInputValueDescription();
					if (TextUtils.isEmpty(inputValue)) {
						Logger.w(LOG_TAG, "discovered mfs_input_value tag without input value - removing from xml, " + inputname);
						final Node parent = mfsInputValueNode.getParentNode();
						parent.removeChild(mfsInputValueNode);
						continue;
					}
					switch (transactionSummaryInput.getInputType()) {
						case Input.INPUT_TYPE_PHOTO: // photo input, value is prefixed with the photo format
							final Element imgPhoto = rootElem.getOwnerDocument().createElement("img");
							imgPhoto.setAttribute("style", "width:100%;");
							// Stored photo values carry their format in front of the base64 data,
							// as setInputValueDescriptions writes the photo format followed by the
							// data. A value beginning with PNG loses those three characters and is
							// marked image/png, so PNGabc gives src data:image/png;base64,abc; any
							// other value loses its first four characters and is marked
							// image/jpeg.
							if (inputValue.startsWith("PNG")) {
								imgPhoto.setAttribute("src", "data:image/png;base64," + inputValue.substring(3));
							} else {
								imgPhoto.setAttribute("src", "data:image/jpeg;base64," + inputValue.substring(4));
							}
							final Node photoParent = mfsInputValueNode.getParentNode();
							photoParent.replaceChild(imgPhoto, mfsInputValueNode);
							break;
						case Input.INPUT_TYPE_TEXT: // text input
							// Multi-line text is written as text nodes separated by br elements,
							// each inserted before the tag so their order is kept, and the tag
							// itself is removed last. For text a, a line break, then b, the result
							// is text a, br, text b. Because String.split drops trailing empty
							// strings, a value ending in a line break gets no trailing br.
							if (inputValue != null && inputValue.contains("\n")) {
								final String[] inputLines = inputValue.split("\\n");
								for (int k = 0; k < inputLines.length; k++) {
									if (k > 0) {
										final Element newLine = rootElem.getOwnerDocument().createElement("br");
										mfsInputValueNode.getParentNode().insertBefore(newLine, mfsInputValueNode);
									}
									final Text textNode = rootElem.getOwnerDocument().createTextNode(inputLines[k]);
									mfsInputValueNode.getParentNode().insertBefore(textNode, mfsInputValueNode);
								}
								mfsInputValueNode.getParentNode().removeChild(mfsInputValueNode);
							} else {
								final Node parent = mfsInputValueNode.getParentNode();
								final Node newNode = rootElem.getOwnerDocument().createTextNode(inputValue);
								parent.replaceChild(newNode, mfsInputValueNode);
							}
							break;
						// Summary inputs cannot be nested in another summary and table inputs are
						// rendered only through mfs_tablecontrol, so both types are dropped on
						// this path.
						case Input.INPUT_TYPE_SUMMARY: // summary input
							Logger.w(LOG_TAG, "discovered mfs_input_value tag referencing summary input which can not be added to another summary - removing from xml, " + inputname);
							final Node summaryParent = mfsInputValueNode.getParentNode();
							summaryParent.removeChild(mfsInputValueNode);
							break;
						case Input.INPUT_TYPE_TABLE: // table input
							Logger.w(LOG_TAG, "discovered mfs_input_value tag referencing table input, removing from xml " + inputname);
							final Node tableParent = mfsInputValueNode.getParentNode();
							tableParent.removeChild(mfsInputValueNode);
							break;
						default:
							final Node parent = mfsInputValueNode.getParentNode();
							final Node newNode = rootElem.getOwnerDocument().createTextNode(inputValue);
							parent.replaceChild(newNode, mfsInputValueNode);
							break;
					}

					continue;
				}

				if (TextUtils.isEmpty(boxname) || TextUtils.isEmpty(inputname)) {
					Logger.w(LOG_TAG, "discovered mfs_input_value tag without inputname - removing from xml");
					final Node parent = mfsInputValueNode.getParentNode();
					parent.removeChild(mfsInputValueNode);
					continue;
				}

				final Input input = pageData.inputname2input(boxname + ":" + inputname);
				if (input == null) {
					Logger.w(LOG_TAG, "discovered mfs_input_value tag with unknown input - removing from xml, " + inputname);
					final Node parent = mfsInputValueNode.getParentNode();
					parent.removeChild(mfsInputValueNode);
					continue;
				}

				// The live path needs both the Input definition, for the input type, and its view,
				// for the current value; lacking either removes the tag.
				final View view = pageData.inputname2inputView(boxname + ":" + inputname);
				if (view == null) {
					Logger.w(LOG_TAG, "discovered mfs_input_value tag without input view - removing from xml, " + inputname);
					final Node parent = mfsInputValueNode.getParentNode();
					parent.removeChild(mfsInputValueNode);
					continue;
				}
				final Node parent = mfsInputValueNode.getParentNode();
				// getInputValueDescription returns an empty string for view types it does not
				// recognise, which makes the next check remove the tag.
				final String inputValue = getInputValueDescription(view);
				if (TextUtils.isEmpty(inputValue)) {
					Logger.w(LOG_TAG, "discovered mfs_input_value tag without input value - removing from xml, " + inputname);
					final Node parentNode = mfsInputValueNode.getParentNode();
					parentNode.removeChild(mfsInputValueNode);
					continue;
				}
				// The type checks come after the value check, so a summary or table input without
				// a value is logged as having no value rather than by its type; either way the tag
				// is removed.
				if (input.getInputType() == Input.INPUT_TYPE_SUMMARY) {
					Logger.w(LOG_TAG, "discovered mfs_input_value tag referencing summary input which can not be added to another summary - removing from xml, " + inputname);
					final Node parentNode = mfsInputValueNode.getParentNode();
					parentNode.removeChild(mfsInputValueNode);
					continue;
				}
				if (input.getInputType() == Input.INPUT_TYPE_TABLE) {
					Logger.w(LOG_TAG, "discovered mfs_input_value tag referencing table input which should be handled by  mfs_tablecontrol - removing from xml, " + inputname);
					final Node parentNode = mfsInputValueNode.getParentNode();
					parentNode.removeChild(mfsInputValueNode);
					continue;
				}

				// Live text is split into lines and br elements exactly as on the stored path.
				if (input.getInputType() == Input.INPUT_TYPE_TEXT) {
					if (inputValue != null && inputValue.contains("\n")) {
						final String[] inputLines = inputValue.split("\\n");
						for (int k = 0; k < inputLines.length; k++) {
							if (k > 0) {
								final Element newLine = rootElem.getOwnerDocument().createElement("br");
								mfsInputValueNode.getParentNode()
										.insertBefore(newLine, mfsInputValueNode);
							}
							final Text textNode = rootElem.getOwnerDocument()
									.createTextNode(inputLines[k]);
							mfsInputValueNode.getParentNode().insertBefore(textNode,
									mfsInputValueNode);
						}
						mfsInputValueNode.getParentNode().removeChild(mfsInputValueNode);
					} else {
						final Node newTextNode = rootElem.getOwnerDocument().createTextNode(inputValue);

						parent.replaceChild(newTextNode, mfsInputValueNode);
					}
				} else if (input.getInputType() == Input.INPUT_TYPE_PHOTO) {
					// Live photo values are plain base64 without a format prefix; the MIME type
					// comes from PhotoInput.getPhotoFormat, compared with PNG in any letter case,
					// and anything else is marked image/jpeg. A classname attribute on the tag
					// becomes the img class, otherwise the image is styled to full width.
					final Element imgPhoto = rootElem.getOwnerDocument()
							.createElement("img");
					final String classname = mfsInputValueNode
							.getAttribute("classname");
					if (!TextUtils.isEmpty(classname))
						imgPhoto.setAttribute("class", classname);
					else
						imgPhoto.setAttribute("style", "width:100%;");
					if ("PNG".equalsIgnoreCase(((PhotoInput) input)
							.getPhotoFormat()))
						imgPhoto.setAttribute("src", "data:image/png;base64,"
								+ inputValue);
					else
						imgPhoto.setAttribute("src",
								"data:image/jpeg;base64," + inputValue);
					parent.replaceChild(imgPhoto, mfsInputValueNode);
				} else {
					// Remaining types, such as choices, dates, checkboxes, GPS and file inputs,
					// render as one text node with the description built by
					// getInputValueDescription.
					final Node newTextNode = rootElem.getOwnerDocument().createTextNode(inputValue);
					parent.replaceChild(newTextNode, mfsInputValueNode);
				}
			}
		}

		// Each mfs_tablecontrol holds a row template for a table input and is filled from that
		// input's data lines. Inside it, mfs_tablecontrol_label tags become column labels, each
		// mfs_tablecontrol_items template is cloned once per data line with its conditions and
		// values resolved, and mfs_tablecontrol_sum tags become formatted totals. The
		// mfs_tablecontrol element itself stays in the output; only its inner tags are replaced.
		// Sums must run after the items pass, because they skip lines that pass marked as
		// filtered.
		NodeList tablecontrolNodes = rootElem.getElementsByTagName("mfs_tablecontrol");
		for (int i = 0; i < tablecontrolNodes.getLength(); i++) {
			Logger.d(LOG_TAG,  "TableControl " + i);
			final Node node = tablecontrolNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsTablecontrolNode = (Element) node;
				final String boxname = mfsTablecontrolNode.getAttribute("boxname");
				if (TextUtils.isEmpty(boxname)) {
					Logger.w(LOG_TAG, "discovered mfs_tablecontrol tag without boxname - removing from xml");
					final Node parent = mfsTablecontrolNode.getParentNode();
					parent.removeChild(mfsTablecontrolNode);
					continue;
				}
				final String inputname = mfsTablecontrolNode.getAttribute("inputname");
				if (TextUtils.isEmpty(inputname)) {
					Logger.w(LOG_TAG, "discovered mfs_tablecontrol tag without inputname - removing from xml");
					final Node parent = mfsTablecontrolNode.getParentNode();
					parent.removeChild(mfsTablecontrolNode);
					continue;
				}
				final String pageName = mfsTablecontrolNode.getAttribute("pagename");
				final String pageId = mfsTablecontrolNode.getAttribute("pageid");
				// As in the other passes, the stored TransactionSummaryInput is used only when the
				// pagename:pageid key exists in the transaction table; otherwise the live
				// TableInputView answers.
				if (!TextUtils.isEmpty(pageName) && transactionData.containsKey(pageName + ":" + pageId)) {
					if (TextUtils.isEmpty(pageId)) {
						Logger.w(LOG_TAG, "discovered mfs_input_value tag without pageid - removing from xml, " + inputname);
						final Node parent = mfsTablecontrolNode.getParentNode();
						parent.removeChild(mfsTablecontrolNode);
						continue;
					}
					final TransactionPage transactionPage = transactionData.get(pageName + ":" + pageId);
					if (transactionPage == null) {
						final Node parent = mfsTablecontrolNode.getParentNode();
						parent.removeChild(mfsTablecontrolNode);
						continue;
					}
					final TransactionSummaryInput transactionSummaryInput = transactionPage.getInput(inputname);
					if (transactionSummaryInput == null) {
						Logger.w(LOG_TAG, "did not find a transactionInputValue - removing from xml, " + inputname);
						final Node parent = mfsTablecontrolNode.getParentNode();
						parent.removeChild(mfsTablecontrolNode);
						continue;
					}
					Logger.d(LOG_TAG, "transactionInputValue for " + pageName + " " + pageId + " with " + transactionSummaryInput.getDataLines().size() + " datalines");
					// The stored path reads labels, condition attributes and decimal patterns from
					// the linked additional attributes, so without them the whole table control is
					// removed.
					if (transactionSummaryInput.getAdditionalAttributes() == null) {
						Logger.w(LOG_TAG, "mfs_tablecontrol no additional attributes found, skipping");
						final Node parent = mfsTablecontrolNode.getParentNode();
						parent.removeChild(mfsTablecontrolNode);
						continue;
					}
					// clean up label cells
					final NodeList mfsTablecontrolLabelNodes = mfsTablecontrolNode.getElementsByTagName("mfs_tablecontrol_label");
					// Stored labels are looked up by the last key segment through
					// getLinkedAdditionalAttribute with the name label; a null label removes the
					// tag.
					for (int j = 0; j < mfsTablecontrolLabelNodes.getLength(); j++) {
						final Node labelElementNode = mfsTablecontrolLabelNodes.item(j);
						if (labelElementNode.getNodeType() == Node.ELEMENT_NODE) {
							final Element labelElement = (Element) labelElementNode;
							final String dataSourceKey = labelElement.getAttribute("key");
							if (TextUtils.isEmpty(dataSourceKey)) {
								Logger.w(LOG_TAG, "discovered mfs_tablecontrol_label tag without key - removing from xml");
								final Node parent = labelElement.getParentNode();
								parent.removeChild(labelElement);
								continue;
							}
							final String key;
							// Keys may be written as dotted paths and only the last segment is
							// used: items.amount becomes amount and a.b.c becomes c. A key made
							// only of dots splits into an empty array, so . is kept whole. The
							// same reduction is repeated for conditions, values and sums.
							if (dataSourceKey.contains(".")) {
								final String[] keys = dataSourceKey.split("\\.");
								if (keys.length > 0)
									key = keys[keys.length - 1];
								else
									key = dataSourceKey;
							} else
								key = dataSourceKey;
							final String label = transactionSummaryInput.getLinkedAdditionalAttribute(key, "label");
							if (label != null) {
								final Node parent = labelElement.getParentNode();
								final Node newNode = mfsTablecontrolNode.getOwnerDocument().createTextNode(label);
								parent.replaceChild(newNode, labelElement);
							} else {
								Logger.w(LOG_TAG, "mfs_tablecontrol_label tag without value, removing from xml,  " + inputname);
								final Node parent = labelElement.getParentNode();
								parent.removeChild(labelElement);
							}
						}
					}
					// clean up item structures
					NodeList itemsNodes = mfsTablecontrolNode.getElementsByTagName("mfs_tablecontrol_items");
					Logger.d(LOG_TAG, "mfs_tablecontrol_items: " + itemsNodes.getLength());
					final List<DataLine> dataLines = transactionSummaryInput.getDataLines();
					// Items pass: each template with content is cloned for every data line, the
					// clone's conditions and values are resolved against that line, and the clone
					// is inserted before the template, so rows keep the order of getDataLines.
					// After all lines the template is removed, leaving only the generated rows.
					for (int j = 0; j < itemsNodes.getLength(); j++) {
						final Node itemsNode = itemsNodes.item(j);
						if (itemsNode.getNodeType() == Node.ELEMENT_NODE) {
							final Element itemsElement = (Element) itemsNode;
							// A template without child nodes produces no rows and is removed.
							if (itemsElement.hasChildNodes()) {
								int k = 0;
								for (DataLine dataLine : dataLines) {
									Logger.d(LOG_TAG, "dataline " + k++);
									// A deep clone per line leaves the template untouched for the
									// next line, since resolving tags consumes them from the
									// clone.
									final Element clonedStructure = (Element) itemsElement.cloneNode(true);

									// the tag list is fetched again after every change of the cloned structure
									NodeList mfsTablecontrolIfElements;
									// Every branch of the loop body detaches the first
									// mfs_tablecontrol_if, either by removing it or through
									// replaceNodeWithChildNodes, so the count drops each round and
									// the loop ends. Nested conditions that
									// replaceNodeWithChildNodes moves out into the clone are
									// handled in later rounds.
									while ((mfsTablecontrolIfElements = clonedStructure.getElementsByTagName("mfs_tablecontrol_if")).getLength() > 0) {
										final Element mfsTablecontrolIfElement = (Element) mfsTablecontrolIfElements.item(0);
										String dataSourceKeyFromMfsTablecontrolIfElement = mfsTablecontrolIfElement.getAttribute("key");
										final String filterOperand = mfsTablecontrolIfElement.getAttribute("filterOperand");
										final String filterValue = mfsTablecontrolIfElement.getAttribute("filterValue");
										final String ifValueAttr = mfsTablecontrolIfElement.getAttribute("ifValue");
										// ifValue is normalised: notempty and empty must match
										// exactly, filter matches in any letter case, and any
										// other value, including a missing attribute, means
										// always.
										String ifValue = "always";
										if ("notempty".equals(ifValueAttr))
											ifValue = "notempty";
										if ("empty".equals(ifValueAttr))
											ifValue = "empty";
										if ("filter".equalsIgnoreCase(ifValueAttr))
											ifValue = "filter";
										// A condition without key cannot be evaluated against the
										// line, so it is removed together with its content.
										if (TextUtils.isEmpty(dataSourceKeyFromMfsTablecontrolIfElement)) {
											Logger.w(LOG_TAG, "mfs_tablecontrol_if without key, removing from xml,  " + inputname);
											Node parent = mfsTablecontrolIfElement.getParentNode();
											parent.removeChild(mfsTablecontrolIfElement);
											continue;
										}

										final String key;
										if (dataSourceKeyFromMfsTablecontrolIfElement.contains(".")) {
											final String[] keys = dataSourceKeyFromMfsTablecontrolIfElement.split("\\.");
											if (keys.length > 0)
												key = keys[keys.length - 1];
											else
												key = dataSourceKeyFromMfsTablecontrolIfElement;
										} else
											key = dataSourceKeyFromMfsTablecontrolIfElement;
										// A filter condition needs an operand; without one the
										// condition and its content are removed.
										if ("filter".equals(ifValue) && TextUtils.isEmpty(filterOperand)) {
											Logger.w(LOG_TAG, "mfs_tablecontrol_if without filterOperand, removing from xml,  " + inputname);
											final Node parent = mfsTablecontrolIfElement.getParentNode();
											parent.removeChild(mfsTablecontrolIfElement);
											continue;
										} else if ("filter".equals(ifValue) && filterValue == null) {
											Logger.w(LOG_TAG, "mfs_tablecontrol_if without filterValue, removing from xml,  " + inputname);
											final Node parent = mfsTablecontrolIfElement.getParentNode();
											parent.removeChild(mfsTablecontrolIfElement);
											continue;
										}
										// Stored lines are tested with getValue and the linked
										// attributes of the stored input, while the live path
										// tests getRawValue with the data line's own attributes;
										// the input type decides how filter comparisons and
										// checkbox values are treated.
										final String dataLineValue = dataLine.getValue(key);
										final int inputType = dataLine.getInputType(key);
										final HashMap<String, String> specificAdditionalAttributes = transactionSummaryInput.getLinkedAdditionalAttributes(key);
										final boolean resolvedFilterValue;
										if (ifValue.equalsIgnoreCase("filter")) {
											resolvedFilterValue = resolveVisibilityFilter(dataLineValue, inputType, specificAdditionalAttributes, filterValue, filterOperand);
										} else {
											boolean inputValueSet = !TextUtils.isEmpty(dataLineValue);
											// checkbox values count as set only when true
											if (inputType == Input.INPUT_TYPE_CHECKBOX)
												inputValueSet = "true".equalsIgnoreCase(dataLineValue);
											// always keeps the block; notempty keeps it only when
											// a value is set; empty only when it is not. For
											// example a checkbox line with value false counts as
											// not set, so an empty condition keeps its content and
											// a notempty condition removes it.
											resolvedFilterValue =
													"always".equals(ifValue) || "notempty".equals(ifValue) && inputValueSet || "empty".equals(ifValue) && !inputValueSet;
										}
										Logger.d(LOG_TAG, "resolvedVisibility " + resolvedFilterValue + " for " + key);
										if (resolvedFilterValue) {
											// replace node with nodes
											replaceNodeWithChildNodes(mfsTablecontrolIfElement);
										} else {
											// remove node and nodes
											final Node parent = mfsTablecontrolIfElement.getParentNode();
											parent.removeChild(mfsTablecontrolIfElement);
										}
									}

									// Value pass over the clone: each mfs_tablecontrol_value is
									// replaced by the line's value for its key. Photo values
									// become img elements, values containing the separator _&#xD;_
									// become a div whose parts are separated by br elements, other
									// values become text, and a null value removes the tag.
									NodeList mfsTablecontrolValueElements = clonedStructure.getElementsByTagName("mfs_tablecontrol_value");
									Logger.d(LOG_TAG, "valueElements: " + mfsTablecontrolValueElements.getLength());
									for (int l = 0; l < mfsTablecontrolValueElements.getLength(); l++) {
										final Node mfsTablecontrolValueNode = mfsTablecontrolValueElements.item(l);
										if (mfsTablecontrolValueNode.getNodeType() == Node.ELEMENT_NODE) {
											final Element mfsTablecontrolValueElement = (Element) mfsTablecontrolValueNode;
											final String dataSourceKey = mfsTablecontrolValueElement.getAttribute("key");
											final String key;
											if (TextUtils.isEmpty(dataSourceKey)) {
												Logger.w(LOG_TAG, "mfs_tablecontrol_value without key, removing from xml,  " + inputname);
												final Node parent = mfsTablecontrolValueElement.getParentNode();
												parent.removeChild(mfsTablecontrolValueElement);
												continue;
											} else if (dataSourceKey.contains(".")) {
												final String[] keys = dataSourceKey.split("\\.");
												if (keys.length > 0)
													key = keys[keys.length - 1];
												else
													key = dataSourceKey;
											} else
												key = dataSourceKey;
											String dataLineValue = dataLine.getValue(key);
											if (dataLineValue != null) {
												Logger.d(LOG_TAG, "dataLineValue for dataSourceKey " + key + " is " + dataLineValue);
												final int inputType = dataLine.getInputType(key);
												// Stored photo values are marked image/jpeg
												// regardless of format; a classname attribute
												// becomes the img class, otherwise the image is
												// styled to full width.
												if (inputType == Input.INPUT_TYPE_PHOTO) {
													final Element imgPhoto = mfsTablecontrolNode.getOwnerDocument().createElement("img");
													imgPhoto.setAttribute("src", "data:image/jpeg;base64," + dataLineValue);
													final String classname = mfsTablecontrolValueElement.getAttribute("classname");
													if (!TextUtils.isEmpty(classname))
														imgPhoto.setAttribute("class", classname);
													else
														imgPhoto.setAttribute("style", "width:100%;");
													final Node parent = mfsTablecontrolValueElement.getParentNode();
													parent.replaceChild(imgPhoto, mfsTablecontrolValueElement);
												} else if (dataLineValue.contains("_&#xD;_")) {
													final Element multiline = mfsTablecontrolNode.getOwnerDocument().createElement("div");
													final String[] values = dataLineValue.split("_&#xD;_");
													for (int m = 0; m < values.length; m++) {
														final String value = values[m];
														if (m > 0) {
															final Element mfsTablecontrolnewLineNode = mfsTablecontrolNode.getOwnerDocument().createElement("br");
															multiline.appendChild(mfsTablecontrolnewLineNode);
														}
														final Node textNode = mfsTablecontrolNode.getOwnerDocument().createTextNode(value);
														multiline.appendChild(textNode);
													}
													final Node parent = mfsTablecontrolValueElement.getParentNode();
													parent.replaceChild(multiline, mfsTablecontrolValueElement);
												} else {
													final Node parent = mfsTablecontrolValueElement.getParentNode();
													final Node newNode = mfsTablecontrolNode.getOwnerDocument().createTextNode(dataLineValue);
													parent.replaceChild(newNode, mfsTablecontrolValueElement);
												}
											} else {
												// Only a null from getValue removes the tag; an
												// empty string is still rendered through the
												// branches above.
												Logger.w(LOG_TAG, "mfs_tablecontrol_value: no value found for " + key + " with inputName " + inputname + ", removing from xml");
												final Node parent = mfsTablecontrolValueElement.getParentNode();
												parent.removeChild(mfsTablecontrolValueElement);
											}
										}
									}
									// only insert the line if anything is left, otherwise mark it as filtered
									if (clonedStructure.hasChildNodes()) {
										Logger.d(LOG_TAG, "inserting dataline " + k);
										itemsElement.getParentNode().insertBefore(clonedStructure, itemsElement);
									} else {
										Logger.d(LOG_TAG, "filtering dataline " + k);
										// setFilteredInSummary marks the DataLine object itself;
										// the sum pass below skips marked lines, so totals leave
										// out rows whose clone ended up empty. Nothing in this
										// method clears the mark.
										dataLine.setFilteredInSummary(true);
									}
								}
								// The template is removed only after every clone has been inserted
								// before it, because its position marks where the rows go.
								final Node parent = itemsElement.getParentNode();
								parent.removeChild(itemsElement);
							} else {
								Logger.w(LOG_TAG, "mfs_tablecontrol_items item without childnodes, removing from xml,  " + inputname);
								final Node parent = itemsElement.getParentNode();
								parent.removeChild(itemsElement);
							}
						}
					}
					// replace sum cells with the formatted totals of the unfiltered lines
					final NodeList mfsTablecontrolSumNodes = mfsTablecontrolNode.getElementsByTagName("mfs_tablecontrol_sum");
					for (int j = 0; j < mfsTablecontrolSumNodes.getLength(); j++) {
						final Node sumNode = mfsTablecontrolSumNodes.item(j);
						if (sumNode.getNodeType() == Node.ELEMENT_NODE) {
							final Element sumElement = (Element) sumNode;
							final String dataSourceKey = sumElement.getAttribute("key");
							final String key;
							if (TextUtils.isEmpty(dataSourceKey)) {
								Logger.w(LOG_TAG, "mfs_tablecontrol_sum without key, removing from xml,  " + inputname);
								final Node parent = sumElement.getParentNode();
								parent.removeChild(sumElement);
								continue;
							} else if (dataSourceKey.contains(".")) {
								final String[] keys = dataSourceKey.split("\\.");
								if (keys.length > 0)
									key = keys[keys.length - 1];
								else
									key = dataSourceKey;
							} else
								key = dataSourceKey;
							// The number format comes from the decimal_pattern attribute linked to
							// the key and defaults to 0.00.
							String pattern = transactionSummaryInput.getLinkedAdditionalAttribute(key, "decimal_pattern");
							if (TextUtils.isEmpty(pattern)) {
								pattern = "0.00";
							}
							double sum = 0;
							for (DataLine dataLine : dataLines) {
								if (dataLine.isFilteredInSummary())
									continue;
								String dataLineValue = dataLine.getValue(key);
								if (!TextUtils.isEmpty(dataLineValue)) {
									try {
										dataLineValue = dataLineValue.replace(',', '.');
										sum += Double.parseDouble(dataLineValue);
									} catch (NumberFormatException | NullPointerException e) {
										Logger.w(LOG_TAG, "mfs_tablecontrol_sum failed to parse value " + dataLineValue + " for dataSourceKey " + key);
									}
								}
							}
							// DecimalFormat built from a pattern alone uses the default locale's
							// symbols, so the decimal separator in the output follows the device
							// locale; an invalid pattern throws IllegalArgumentException out of
							// this method.
							final DecimalFormat decimalFormat = new DecimalFormat(pattern);
							final String value = decimalFormat.format(sum);
							final Node parent = sumElement.getParentNode();
							final Node newNode = mfsTablecontrolNode.getOwnerDocument().createTextNode(value);
							parent.replaceChild(newNode, sumElement);
						}
					}
				} else {
					// Live path: a view must be registered under boxname:inputname on the current
					// page and it must be a TableInputView, otherwise the whole table control is
					// removed.
					final View view = pageData.inputname2inputView(boxname + ":" + inputname);
					if (view == null) {
						Logger.w(LOG_TAG, "discovered mfs_tablecontrol tag without input view - removing from xml, " + inputname);
						final Node parent = mfsTablecontrolNode.getParentNode();
						parent.removeChild(mfsTablecontrolNode);
						continue;
					}
					if (!(view instanceof TableInputView)) {
						Logger.w(LOG_TAG, "mfs_tablecontrol input not a table input, removing from xml,  " + inputname);
						final Node parent = mfsTablecontrolNode.getParentNode();
						parent.removeChild(mfsTablecontrolNode);
						continue;
					}
					final TableInputView tableInputView = (TableInputView) view;
					final TableInput tableInput = tableInputView.getTableInput();
					// clean up label cells
					final NodeList mfsTablecontrolLabelNodes = mfsTablecontrolNode.getElementsByTagName("mfs_tablecontrol_label");
					for (int j = 0; j < mfsTablecontrolLabelNodes.getLength(); j++) {
						final Node labelElementNode = mfsTablecontrolLabelNodes.item(j);
						if (labelElementNode.getNodeType() == Node.ELEMENT_NODE) {
							final Element labelElement = (Element) labelElementNode;
							// Live labels match the full key, ignoring case, against
							// inputname.dataSourceKey, first over the line title columns and then
							// over the detail cells, with the first match winning. For input
							// items, key ITEMS.qty matches a column whose data source key is qty.
							// Unlike the stored path the key is not cut down to its last segment,
							// and no match removes the tag.
							final String key = labelElement.getAttribute("key");
							if (!TextUtils.isEmpty(key)) {
								String label = null;
								// first check columns
								final List<LineColumn> columns = tableInput.getUiDefinition().getLineTitle().getLineColumns();
								for (LineColumn column : columns) {
									if (key.equalsIgnoreCase(inputname + "." + column.getDataSourceKey())) {
										label = column.getLabel();
										break;
									}
								}
								// then check details if no value for label found
								if (label == null) {
									final List<DetailCell> cells = tableInput.getUiDefinition().getDetails().getCells();
									for (DetailCell cell : cells) {
										if (key.equalsIgnoreCase(inputname + "." + cell.getDataSourceKey())) {
											label = cell.getLabel();
											break;
										}
									}
								}
								if (label != null) {
									final Node parent = labelElement.getParentNode();
									final Node newNode = mfsTablecontrolNode.getOwnerDocument().createTextNode(label);
									parent.replaceChild(newNode, labelElement);
								} else {
									Logger.w(LOG_TAG, "mfs_tablecontrol_label tag with wrong key, removing from xml,  " + inputname);
									final Node parent = labelElement.getParentNode();
									parent.removeChild(labelElement);
								}
							} else {
								Logger.w(LOG_TAG, "discovered mfs_tablecontrol_label tag without key - removing from xml");
								final Node parent = labelElement.getParentNode();
								parent.removeChild(labelElement);
								continue;
							}
						}
					}
					// clean up item structures
					NodeList nodelist = mfsTablecontrolNode.getElementsByTagName("mfs_tablecontrol_items");
					for (int j = 0; j < nodelist.getLength(); j++) {
						final Node listElementNode = nodelist.item(j);
						if (listElementNode.getNodeType() == Node.ELEMENT_NODE) {
							final Element listElement = (Element) listElementNode;
							if (listElement.hasChildNodes()) {
								// Live rows follow the same cloning scheme as the stored path, but
								// come from the current data lines of the TableInputView.
								final List<DataLine> dataLines = tableInputView.getDataLines();
								for (DataLine dataLine : dataLines) {
									Element clonedStructure = (Element) listElement.cloneNode(true);

									// the tag list is fetched again after every change of the cloned structure
									NodeList mfsTablecontrolIfElements;
									// Same termination as the stored loop: each branch detaches
									// the first condition, so the list shrinks every round.
									while ((mfsTablecontrolIfElements = clonedStructure.getElementsByTagName("mfs_tablecontrol_if")).getLength() > 0) {
										Element mfsTablecontrolIfElement = (Element) mfsTablecontrolIfElements.item(0);
										String dataSourceKey = mfsTablecontrolIfElement.getAttribute("key");
										String key;
										String filterOperand = mfsTablecontrolIfElement.getAttribute("filterOperand");
										String filterValue = mfsTablecontrolIfElement.getAttribute("filterValue");
										String ifValueAttr = mfsTablecontrolIfElement.getAttribute("ifValue");
										String ifValue = "always";
										if ("notempty".equals(ifValueAttr))
											ifValue = "notempty";
										if ("empty".equals(ifValueAttr))
											ifValue = "empty";
										if ("filter".equalsIgnoreCase(ifValueAttr))
											ifValue = "filter";
										if (!TextUtils.isEmpty(dataSourceKey)) {
											if (dataSourceKey.contains(".")) {
												final String[] keys = dataSourceKey.split("\\.");
												if (keys.length > 0)
													key = keys[keys.length - 1];
												else
													key = dataSourceKey;
											} else
												key = dataSourceKey;
											if ("filter".equals(ifValue) && TextUtils.isEmpty(filterOperand)) {
												Logger.w(LOG_TAG, "mfs_tablecontrol_if without filterOperand, removing from xml,  " + inputname);
												Node parent = mfsTablecontrolIfElement.getParentNode();
												parent.removeChild(mfsTablecontrolIfElement);
												continue;
											} else if ("filter".equals(ifValue) && filterValue == null) {
												Logger.w(LOG_TAG, "mfs_tablecontrol_if without filterValue, removing from xml,  " + inputname);
												final Node parent = mfsTablecontrolIfElement.getParentNode();
												parent.removeChild(mfsTablecontrolIfElement);
												continue;
											}
											// Conditions on the live table read the raw line value
											// and the attributes kept on the data line itself.
											final String dataLineValue = dataLine.getRawValue(key);
											final int inputType = dataLine.getInputType(key);
											final HashMap<String, String> specificAdditionalAttributes = dataLine.getAdditionalAttributes(key);
											final boolean resolvedFilterValue;
											if (ifValue.equalsIgnoreCase("filter")) {
												resolvedFilterValue = resolveVisibilityFilter(dataLineValue, inputType, specificAdditionalAttributes, filterValue, filterOperand);
											} else {
												boolean inputValueSet = !TextUtils.isEmpty(dataLineValue);
												// checkbox values count as set only when true
												if (inputType == Input.INPUT_TYPE_CHECKBOX)
													inputValueSet = "true".equalsIgnoreCase(dataLineValue);
												resolvedFilterValue =
														"always".equals(ifValue) || "notempty".equals(ifValue) && inputValueSet || "empty".equals(ifValue) && !inputValueSet;
											}
											if (resolvedFilterValue) {
												// replace node with nodes
												replaceNodeWithChildNodes(mfsTablecontrolIfElement);
											} else {
												// remove node and nodes
												Node parent = mfsTablecontrolIfElement.getParentNode();
												parent.removeChild(mfsTablecontrolIfElement);
											}

										} else {
											Logger.w(LOG_TAG, "mfs_tablecontrol_if without key, removing from xml,  " + inputname);
											final Node parent = mfsTablecontrolIfElement.getParentNode();
											parent.removeChild(mfsTablecontrolIfElement);
										}
									}
									NodeList valueElements = clonedStructure.getElementsByTagName("mfs_tablecontrol_value");
									for (int l = 0; l < valueElements.getLength(); l++) {
										final Node structureElementNode = valueElements.item(l);
										if (structureElementNode.getNodeType() == Node.ELEMENT_NODE) {
											final Element structureElement = (Element) structureElementNode;
											final String dataSourceKey = structureElement.getAttribute("key");
											final String key;
											if (!TextUtils.isEmpty(dataSourceKey)) {
												if (dataSourceKey.contains(".")) {
													final String[] keys = dataSourceKey.split("\\.");
													if (keys.length > 0)
														key = keys[keys.length - 1];
													else
														key = dataSourceKey;
												} else
													key = dataSourceKey;
												// Live values prefer the line's ItemField for the
												// key: an Image field becomes a jpeg img, any other
												// field a div with parts split on _&#xD;_. Without
												// an ItemField the value from getValue decides:
												// photos become img elements, file inputs show the
												// label of the parsed FileUpload, and anything else
												// is plain text.
												final ItemField itemField = dataLine.getItemField(key);
												if (itemField != null) {
													if ("Image".equalsIgnoreCase(itemField.getType())) {
														final String fieldValue = itemField.getValue();
														if (!TextUtils.isEmpty(fieldValue)) {
															final Element imgPhoto = mfsTablecontrolNode.getOwnerDocument().createElement("img");
															imgPhoto.setAttribute("src", "data:image/jpeg;base64," + fieldValue);
															final Node parent = structureElement.getParentNode();
															parent.replaceChild(imgPhoto, structureElement);
														} else {
															// An empty value only logs and leaves the
															// mfs_tablecontrol_value tag in place, unlike the
															// stored path, which removes tags whose value is
															// null; the tag still counts as content when the
															// clone is checked for child nodes.
															Logger.w(LOG_TAG, "mfs_tablecontrol_value value not found for dataSourceKey " + key);
														}
													} else {
														final String fieldValue = itemField.getValue();
														if (!TextUtils.isEmpty(fieldValue)) {
															final Element multiline = mfsTablecontrolNode.getOwnerDocument().createElement("div");
															final String[] values = fieldValue.split("_&#xD;_");
															for (int c = 0; c < values.length; c++) {
																final String value = values[c];
																if (c > 0) {
																	final Element mfsTablecontrolnewLineNode = mfsTablecontrolNode.getOwnerDocument().createElement("br");
																	multiline.appendChild(mfsTablecontrolnewLineNode);
																}
																final Node textNode = mfsTablecontrolNode.getOwnerDocument().createTextNode(value);
																multiline.appendChild(textNode);
															}
															final Node parent = structureElement.getParentNode();
															parent.replaceChild(multiline, structureElement);
														} else {
															Logger.w(LOG_TAG, "mfs_tablecontrol_value value not found for dataSourceKey " + key);
														}
													}
												} else {
													final String fieldValue = dataLine.getValue(key);
													if (!TextUtils.isEmpty(fieldValue)) {
														final int inputType = dataLine.getInputType(key);
														if (inputType == Input.INPUT_TYPE_PHOTO) {
															final Element imgPhoto = mfsTablecontrolNode.getOwnerDocument().createElement("img");
															imgPhoto.setAttribute("src", "data:image/jpeg;base64," + fieldValue);
															final String classname = structureElement.getAttribute("classname");
															if (!TextUtils.isEmpty(classname))
																imgPhoto.setAttribute("class", classname);
															else
																imgPhoto.setAttribute("style", "width:100%;");
															final Node parent = structureElement.getParentNode();
															parent.replaceChild(imgPhoto, structureElement);
														} else if (inputType == Input.INPUT_TYPE_FILE) {
															final FileUpload fileUpload;
															try {
																// File input values are parsed by
																// XmlParserUtil.parseFileUpload and the upload's
																// label replaces the tag; a null result or a parse
																// exception is logged and leaves the tag as it is.
																fileUpload = XmlParserUtil.parseFileUpload(fieldValue, false);
																if (fileUpload != null) {
																	final Node parent = structureElement.getParentNode();
																	final Node newNode = mfsTablecontrolNode.getOwnerDocument().createTextNode(fileUpload.getLabel());
																	parent.replaceChild(newNode, structureElement);
																} else {
																	Logger.e(LOG_TAG, "failed to display file upload in summary");
																}
															} catch (XmlPullParserException | IOException e) {
																Logger.e(LOG_TAG, "failed to display file upload in summary", e);
															}
														} else {
															final Node parent = structureElement.getParentNode();
															final Node newNode = mfsTablecontrolNode.getOwnerDocument().createTextNode(fieldValue);
															parent.replaceChild(newNode, structureElement);
														}
													} else {
														Logger.w(LOG_TAG, "mfs_tablecontrol_value value not found for dataSourceKey " + key);
													}
												}
											} else {
												Logger.w(LOG_TAG, "mfs_tablecontrol_value without key, removing from xml,  " + inputname);
												final Node parent = structureElement.getParentNode();
												parent.removeChild(structureElement);
												continue;
											}
										}
									}
									// only insert the line if anything is left, otherwise mark it as filtered
									if (clonedStructure.hasChildNodes()) {
										// Lines whose clone ended up empty are marked here as on
										// the stored path, so the live sum skips them.
										listElement.getParentNode().insertBefore(clonedStructure, listElement);
									} else {
										dataLine.setFilteredInSummary(true);
									}
								}
								final Node parent = listElement.getParentNode();
								parent.removeChild(listElement);
							} else {
								Logger.w(LOG_TAG, "mfs_tablecontrol_items item without childnodes, removing from xml,  " + inputname);
								final Node parent = listElement.getParentNode();
								parent.removeChild(listElement);
							}
						}
					}
					// replace sum cells with the formatted totals of the unfiltered lines
					final NodeList mfsTablecontrolSumNodes = mfsTablecontrolNode.getElementsByTagName("mfs_tablecontrol_sum");
					for (int j = 0; j < mfsTablecontrolSumNodes.getLength(); j++) {
						final Node sumNode = mfsTablecontrolSumNodes.item(j);
						if (sumNode.getNodeType() == Node.ELEMENT_NODE) {
							final Element sumElement = (Element) sumNode;
							final String dataSourceKey = sumElement.getAttribute("key");
							final String key;
							if (TextUtils.isEmpty(dataSourceKey)) {
								Logger.w(LOG_TAG, "mfs_tablecontrol_sum without key, removing from xml,  " + inputname);
								final Node parent = sumElement.getParentNode();
								parent.removeChild(sumElement);
								continue;
							} else if (dataSourceKey.contains(".")) {
								final String[] keys = dataSourceKey.split("\\.");
								if (keys.length > 0)
									key = keys[keys.length - 1];
								else
									key = dataSourceKey;
							} else
								key = dataSourceKey;
							// The live pattern comes from the decimal_pattern attribute of the
							// first data line for the key, so all lines share it; with no lines
							// the default 0.00 is used and the sum of 0 is shown as 0.00.
							String pattern = "0.00";
							final List<DataLine> dataLines = tableInputView.getDataLines();
							if (!dataLines.isEmpty()) {
								final DataLine dataLine = dataLines.get(0);
								HashMap<String, String> specificAdditionalAttributes = dataLine.getAdditionalAttributes(key);
								if (specificAdditionalAttributes.containsKey("decimal_pattern")) {
									pattern = specificAdditionalAttributes.get("decimal_pattern");
								}
							}
							// Summation follows the stored path: marked lines are skipped, commas
							// are read as decimal points, and unparseable values are logged and
							// add nothing.
							double sum = 0;
							for (DataLine dataLine : dataLines) {
								if (dataLine.isFilteredInSummary())
									continue;
								String dataLineValue = dataLine.getValue(key);
								if (!TextUtils.isEmpty(dataLineValue)) {
									try {
										dataLineValue = dataLineValue.replace(',', '.');
										sum += Double.parseDouble(dataLineValue);
									} catch (NumberFormatException | NullPointerException e) {
										Logger.w(LOG_TAG, "mfs_tablecontrol_sum failed to parse value " + dataLineValue + " for dataSourceKey " + key);
									}
								}
							}
							final DecimalFormat decimalFormat = new DecimalFormat(pattern);
							final String value = decimalFormat.format(sum);
							final Node parent = sumElement.getParentNode();
							final Node newNode = mfsTablecontrolNode.getOwnerDocument().createTextNode(value);
							parent.replaceChild(newNode, sumElement);
						}
					}
				}
			}
		}

		// replace images
		nodeList = rootElem.getElementsByTagName("mfs_image");
		// Each mfs_image is replaced by an img with the cached icon bytes as a png data URI. The
		// icon URL is chosen from the DataServiceImage by the icon set of the active theme. If the
		// name is unknown, the URL is missing or the cache has no bytes, the tag is replaced by
		// the image name as text rather than removed.
		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsImageNode = (Element) node;
				final String imagename = mfsImageNode.getAttribute("imagename");
				if (TextUtils.isEmpty(imagename)) {
					Logger.w(LOG_TAG, "discovered mfs_image tag without imagename - removing from xml");
					Node parent = mfsImageNode.getParentNode();
					parent.removeChild(mfsImageNode);
					continue;
				}
				final Hashtable<String, DataServiceImage> imageData = pageData.getImageData();
				if (!imageData.containsKey(imagename)) {
					Logger.w(LOG_TAG, "discovered mfs_image tag without image info - removing from xml, " + imagename);
					final Node parent = mfsImageNode.getParentNode();
					final Node newNode = rootElem.getOwnerDocument().createTextNode(imagename);
					parent.replaceChild(newNode, mfsImageNode);
					continue;
				}

				final DataServiceImage dataServiceImage = imageData.get(imagename);
				final String imageSet = persistenceService.getActiveTheme().getIconSet();
				if (dataServiceImage == null || dataServiceImage.getURLs() == null || dataServiceImage.getURL(imageSet) == null) {
					Logger.w(LOG_TAG, "discovered mfs_image tag without image URL - removing from xml, " + imagename);
					final Node parent = mfsImageNode.getParentNode();
					final Node newNode = rootElem.getOwnerDocument().createTextNode(imagename);
					parent.replaceChild(newNode, mfsImageNode);
					continue;
				}
				// Only the cache is read here; parseIconURLs gathers the same URLs for a given
				// icon set, so icons not yet cached show as their name.
				final byte[] data = persistenceService.getImageFromCache(dataServiceImage.getURL(imageSet));
				if (data == null || data.length == 0) {
					Logger.w(LOG_TAG, "discovered mfs_image tag without image data - removing from xml, " + imagename);
					final Node parent = mfsImageNode.getParentNode();
					final Node newNode = rootElem.getOwnerDocument().createTextNode(imagename);
					parent.replaceChild(newNode, mfsImageNode);
					continue;
				}
				final Node parent = mfsImageNode.getParentNode();
				final String base64 = IOUtils.bytesToBase64(data);
				final Element img = rootElem.getOwnerDocument().createElement("img");
				img.setAttribute("src", "data:image/png;base64," + base64);
				parent.replaceChild(img, mfsImageNode);
			}
		}

		//Signatures
		nodeList = rootElem.getElementsByTagName("mfs_signature");
		// Signature slots are numbered by position among mfs_signature tags: the tag at index i
		// matches the SummarySignature whose internal id is signaturePrefix followed by i, so with
		// prefix sig the slots are sig0, sig1 and so on. parseSignatures numbers them the same way
		// after evaluating input conditions, and input conditions also run earlier in this method.
		final List<SummarySignature> signatures = pageData.inputname2Signatures(signaturePrefix);

		//Turn off all signature boolean Visibility indicator
		for (SummarySignature summarySignature : signatures) {
			summarySignature.setVisible(false);
		}

		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsImageNode = (Element) node;
				final String internalId = signaturePrefix + i;
				for (int j = 0; j < signatures.size(); j++) {
					final SummarySignature summarySignature = signatures.get(j);
					if (internalId.equals(summarySignature.getInternalId())) {
						summarySignature.setVisible(true);
						// A matched signature without image bytes stays visible but its tag is
						// left in place; one with bytes replaces the tag with an img of class
						// signature, sized by the css from buildXHTML, as png when getFormat is
						// png in any letter case and jpeg otherwise.
						if (summarySignature.getSignatureImage() != null) {
							try {
								final String base64 = IOUtils.bytesToBase64(summarySignature.getSignatureImage());
								final Element imgPhoto = rootElem.getOwnerDocument().createElement("img");
								imgPhoto.setAttribute("class", "signature");
								if ("png".equalsIgnoreCase(summarySignature.getFormat())) {
									imgPhoto.setAttribute("src", "data:image/png;base64," + base64);
								} else {
									imgPhoto.setAttribute("src", "data:image/jpeg;base64," + base64);
								}
								final Node parent = mfsImageNode.getParentNode();
								parent.replaceChild(imgPhoto, mfsImageNode);
							} catch (Exception e) {
								Logger.e(LOG_TAG, "error replacing signature tag with signature image", e);
							}
							break;
						}
					}
				}
			}
		}
		// mfs_generate_date
		java.util.Date generateDateAsDate = new java.util.Date(generateDate);
		nodeList = rootElem.getElementsByTagName("mfs_generate_date");
		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsGenerateDateNode = (Element) node;
				final Element div = rootElem.getOwnerDocument().createElement("div");
				// android.text.format.DateFormat takes a Context, here the PersistenceService, and
				// returns the device's short date format, so the text follows user settings and
				// locale; each tag becomes a div holding it.
				final java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(persistenceService);
				final String value = dateFormat.format(generateDateAsDate);
				div.appendChild(rootElem.getOwnerDocument().createTextNode(value));
				final Node parent = mfsGenerateDateNode.getParentNode();
				parent.replaceChild(div, mfsGenerateDateNode);
			}
		}
		// mfs_generate_time
		nodeList = rootElem.getElementsByTagName("mfs_generate_time");
		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsGenerateTimeNode = (Element) node;
				final Element div = rootElem.getOwnerDocument().createElement("div");
				// getTimeFormat follows the device's 12 or 24 hour setting.
				final java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(persistenceService);
				final String value = dateFormat.format(generateDateAsDate);
				div.appendChild(rootElem.getOwnerDocument().createTextNode(value));
				final Node parent = mfsGenerateTimeNode.getParentNode();
				parent.replaceChild(div, mfsGenerateTimeNode);
			}
		}

		//Make sure empty divs don't self-close
		nodeList = rootElem.getElementsByTagName("div");
		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element divNode = (Element) node;
				if (divNode != null) {
					if (!divNode.hasChildNodes()) {
						// add one space
						final Node emptyTextNode = rootElem.getOwnerDocument().createTextNode(" ");
						divNode.appendChild(emptyTextNode);
					}
				}
			}
		}
	}


	/**
	 * Resolves mfs_box_if blocks. A block whose box is hidden is removed with its content. For a
	 * visible box the visibility attribute decides: notempty keeps the block only when the box has
	 * a value set, empty only when it has none, and any other value or none keeps it. Kept blocks
	 * go through replaceNodeWithChildNodes.
	 */
	private static void evaluateBoxIfs(final Element rootElem, final DataServicePageData pageData, final Hashtable<String, TransactionPage> transactionData) {
		NodeList nodeList = rootElem.getElementsByTagName("mfs_box_if");
		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsBoxIfNode = (Element) node;
				final String boxname = mfsBoxIfNode.getAttribute("boxname");
				if (TextUtils.isEmpty(boxname)) {
					Logger.w(LOG_TAG, "discovered mfs_box_if tag without boxname - removing from xml");
					final Node parent = mfsBoxIfNode.getParentNode();
					parent.removeChild(mfsBoxIfNode);
					continue;
				}
				final boolean visible, valueSet;
				final String pageName = mfsBoxIfNode.getAttribute("pagename");
				final String pageId = mfsBoxIfNode.getAttribute("pageid");
				// The stored page is used only when the pagename:pageid key exists in the
				// transaction table; otherwise the box of the live page answers, even when
				// pagename names another page.
				if (!TextUtils.isEmpty(pageName) && transactionData.containsKey(pageName + ":" + pageId)) {
					if (TextUtils.isEmpty(pageId)) {
						Logger.w(LOG_TAG, "discovered mfs_box_if tag without pageid - removing from xml, " + boxname);
						final Node parent = mfsBoxIfNode.getParentNode();
						parent.removeChild(mfsBoxIfNode);
						continue;
					}
					final TransactionPage transactionPage = transactionData.get(pageName + ":" + pageId);
					if (transactionPage == null) {
						final Node parent = mfsBoxIfNode.getParentNode();
						parent.removeChild(mfsBoxIfNode);
						continue;
					}
					final TransactionSummaryBox transactionSummaryBox = transactionPage.getBox(boxname);
					if (transactionSummaryBox == null) {
						Logger.w(LOG_TAG, "did not find transactionBoxValue - removing from xml, " + boxname);
						final Node parent = mfsBoxIfNode.getParentNode();
						parent.removeChild(mfsBoxIfNode);
						continue;
					}
					visible = transactionSummaryBox.isVisible();
					valueSet = transactionSummaryBox.isValueSet();
				} else {
					final BoxDisplay boxDisplay = pageData.boxname2boxdisplay(boxname);
					if (boxDisplay == null) {
						Logger.w(LOG_TAG, "discovered mfs_box_if tag with unknown box - removing from xml, " + boxname);
						final Node parent = mfsBoxIfNode.getParentNode();
						parent.removeChild(mfsBoxIfNode);
						continue;
					}
					final DataServiceInputLayout inputLayout = pageData.boxname2inputlayout(boxname);
					if (inputLayout == null) {
						Logger.w(LOG_TAG, "discovered mfs_box_if tag without box input layout - removing from xml, " + boxname);
						final Node parent = mfsBoxIfNode.getParentNode();
						parent.removeChild(mfsBoxIfNode);
						continue;
					}
					// Only View.VISIBLE counts as visible, so INVISIBLE and GONE boxes both remove
					// the block; valueSet comes from the box's input layout.
					visible = boxDisplay.getVisibility() == View.VISIBLE;
					valueSet = inputLayout.isValueSetForBox();
				}

				// Normalisation: notempty and empty must match exactly; anything else, including a
				// missing attribute, means always.
				String visibility = "always";
				String visibilityAttr = mfsBoxIfNode.getAttribute("visibility");
				if ("notempty".equals(visibilityAttr))
					visibility = "notempty";
				if ("empty".equals(visibilityAttr))
					visibility = "empty";
				if (!visible || "visible".equals(visibility)) {
					final Node parent = mfsBoxIfNode.getParentNode();
					parent.removeChild(mfsBoxIfNode);
				} else if ("notempty".equals(visibility)) {
					if (valueSet) {
						// replace node with its child nodes
						replaceNodeWithChildNodes(mfsBoxIfNode);
					} else {
						// remove node from xml structure
						Node parent = mfsBoxIfNode.getParentNode();
						parent.removeChild(mfsBoxIfNode);
					}
				} else if ("empty".equals(visibility)) {
					if (!valueSet) {
						// replace node with nodes
						replaceNodeWithChildNodes(mfsBoxIfNode);
					} else {
						// remove node and nodes
						Node parent = mfsBoxIfNode.getParentNode();
						parent.removeChild(mfsBoxIfNode);
					}
				} else {
					// replace node with nodes
					replaceNodeWithChildNodes(mfsBoxIfNode);
				}
			}
		}
	}

	/**
	 * Resolves mfs_input_if blocks. Each block names boxname and inputname, optionally the
	 * pagename and pageid of another page, and conditions on the input's visibility and value or a
	 * filter comparison. The input's state is gathered from a stored page or from the live view,
	 * the conditions are combined into one flag, and the block is kept through
	 * replaceNodeWithChildNodes or removed with its content. parseSignatures calls this with an
	 * empty transaction table.
	 */
	private static void evaluateInputIfs(final Element rootElem, final DataServicePageData pageData, final Hashtable<String, TransactionPage> transactionData) {
		final NodeList nodeList = rootElem.getElementsByTagName("mfs_input_if");
		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsInputIfNode = (Element) node;
				final String boxname = mfsInputIfNode.getAttribute("boxname");
				if (TextUtils.isEmpty(boxname)) {
					Logger.w(LOG_TAG, "discovered mfs_input_if tag without boxname - removing from xml");
					final Node parent = mfsInputIfNode.getParentNode();
					parent.removeChild(mfsInputIfNode);
					continue;
				}
				boolean visible, valueSet;
				String inputValue;
				int inputType;
				HashMap<String, String> additionalAttributes = new HashMap<>();
				final String inputname = mfsInputIfNode.getAttribute("inputname");
				if (TextUtils.isEmpty(inputname)) {
					Logger.w(LOG_TAG, "discovered mfs_input_if tag without inputname - removing from xml");
					final Node parent = mfsInputIfNode.getParentNode();
					parent.removeChild(mfsInputIfNode);
					continue;
				}

				final String pageName = mfsInputIfNode.getAttribute("pagename");
				final String pageId = mfsInputIfNode.getAttribute("pageid");
				// Stored data is used when pagename is given and either names another page or
				// pageid is given and differs. With current page order and id 1: pagename order
				// with pageid 2 uses stored page order:2; pagename order without pageid uses the
				// live page; pagename invoice without pageid is removed. Unlike the other passes,
				// a missing stored page removes the block instead of falling back.
				if (!TextUtils.isEmpty(pageName) && (!pageName.equals(pageData.getPageName()) || !TextUtils.isEmpty(pageId) && !pageId.equals(pageData.getPageId()))) {
					if (TextUtils.isEmpty(pageId)) {
						Logger.w(LOG_TAG, "discovered mfs_input_if tag without pageid - removing from xml " + inputname);
						final Node parent = mfsInputIfNode.getParentNode();
						parent.removeChild(mfsInputIfNode);
						continue;
					}
					final TransactionPage transactionPage = transactionData.get(pageName + ":" + pageId);
					if (transactionPage == null) {
						final Node parent = mfsInputIfNode.getParentNode();
						parent.removeChild(mfsInputIfNode);
						continue;
					}
					final TransactionSummaryInput transactionSummaryInputs = transactionPage.getInput(inputname);
					if (transactionSummaryInputs == null) {
						Logger.w(LOG_TAG, "could not find transaction input " + inputname);
						final Node parent = mfsInputIfNode.getParentNode();
						parent.removeChild(mfsInputIfNode);
						continue;
					}
					// Stored inputs supply their saved flags, value description, input type and
					// additional attributes.
					valueSet = transactionSummaryInputs.isValueSet();
					visible = transactionSummaryInputs.isVisible();
					inputValue = transactionSummaryInputs.getInputValueDescription();
					additionalAttributes = transactionSummaryInputs.getAdditionalAttributes();
					inputType = transactionSummaryInputs.getInputType();
				} else {
					final Input input = pageData.inputname2input(boxname + ":" + inputname);
					if (input == null) {
						Logger.w(LOG_TAG, "discovered mfs_input_if tag with unknown input - removing from xml, " + inputname);
						final Node parent = mfsInputIfNode.getParentNode();
						parent.removeChild(mfsInputIfNode);
						continue;
					}
					final View view = pageData.inputname2inputView(boxname + ":" + inputname);
					if (view == null) {
						Logger.w(LOG_TAG, "discovered mfs_input_if tag without input view - removing from xml, " + inputname);
						final Node parent = mfsInputIfNode.getParentNode();
						parent.removeChild(mfsInputIfNode);
						continue;
					}
					inputType = input.getInputType();
					// Live state comes from the DataServiceUtils helpers, which read the view
					// together with the page data.
					valueSet = DataServiceUtils.isInputValueSet(view, pageData);
					visible = DataServiceUtils.isInputVisible(input, pageData);
					inputValue = DataServiceUtils.getInputValue(view, pageData);
					// Filters need context beyond the value: date inputs pass their dateFormat,
					// text inputs their type, where Number enables numeric comparison, and choice
					// views the key of the selected option, or null when nothing is selected.
					if (input.getInputType() == Input.INPUT_TYPE_DATE) {
						additionalAttributes.put("dateFormat", ((DateInput) input).getDateFormat());
					} else if (input.getInputType() == Input.INPUT_TYPE_TEXT) {
						additionalAttributes.put("type", ((TextInput)input).getType());
					} else if (view instanceof ChoiceView) {
						// keep the key of the selected choice for filter comparisons
						final ChoiceOption choiceOption = ((ChoiceView) view).getSelectedChoice();
						additionalAttributes.put("key", choiceOption != null ? choiceOption.getKey() : null);
					}
				}
				// ifVisibility defaults to visible, which needs a visible input; always ignores
				// visibility and notvisible needs a hidden input, while unknown values keep the
				// default.
				String visibility = "visible";
				String ifVisibilityAttr = mfsInputIfNode.getAttribute("ifVisibility");
				if ("always".equals(ifVisibilityAttr))
					visibility = "always";
				if ("visible".equals(ifVisibilityAttr))
					visibility = "visible";
				if ("notvisible".equals(ifVisibilityAttr))
					visibility = "notvisible";

				// The value condition is read from ifValue, then a visibility attribute of
				// notempty or empty overrides it, and ifValue filter in any letter case overrides
				// both.
				String ifValue = "always";
				final String ifValueAttr = mfsInputIfNode.getAttribute("ifValue");
				if ("notempty".equals(ifValueAttr))
					ifValue = "notempty";
				if ("empty".equals(ifValueAttr))
					ifValue = "empty";
				final String visibility2Attr = mfsInputIfNode.getAttribute("visibility");
				if ("notempty".equals(visibility2Attr))
					ifValue = "notempty";
				if ("empty".equals(visibility2Attr))
					ifValue = "empty";
				if ("filter".equalsIgnoreCase(ifValueAttr))
					ifValue = "filter";
				final String filterOperand = mfsInputIfNode.getAttribute("filterOperand");
				final String filterValue = mfsInputIfNode.getAttribute("filterValue");

				final boolean resolvedFilterValue;
				// A filter replaces the visibility and value checks entirely, so a hidden input
				// can still pass a filter.
				if (ifValue.equalsIgnoreCase("filter")) {
					resolvedFilterValue = resolveVisibilityFilter(inputValue, inputType, additionalAttributes, filterValue, filterOperand);
				} else {
					// Example: with the default ifVisibility visible and ifValue notempty, the
					// block is kept only for a visible input with a value set; with ifVisibility
					// always and ifValue empty, it is kept for any input without a value.
					resolvedFilterValue =
							"always".equals(visibility) && ("always".equals(ifValue) || "notempty".equals(ifValue) && valueSet || "empty".equals(ifValue) && !valueSet) ||
									"visible".equals(visibility) && visible && ("always".equals(ifValue) || "notempty".equals(ifValue) && valueSet || "empty".equals(ifValue) && !valueSet) ||
									"notvisible".equals(visibility) && !visible && ("always".equals(ifValue) || "notempty".equals(ifValue) && valueSet || "empty".equals(ifValue) && !valueSet);
				}

				if (resolvedFilterValue) {
					// replace node with its child nodes
					replaceNodeWithChildNodes(mfsInputIfNode);
				} else {
					// remove node from xml structure
					final Node parent = mfsInputIfNode.getParentNode();
					parent.removeChild(mfsInputIfNode);
				}
			}
		}
	}

	/**
	 * Evaluates a filter comparison of an input value against filterValue. The operand is matched
	 * ignoring case: eq, nq, cp, np, sw and ew compare strings case-sensitively; lt, gt, leq and
	 * geq compare dates or numbers; in and nin test membership in a list separated by |. An
	 * unknown or empty operand returns false, which makes callers remove the block.
	 */
	private static boolean resolveVisibilityFilter(final String inputValue, final int inputType,
												   final HashMap<String, String> additionalAttributes,
												   final String filterValue, final String filterOperand) {
		// A null value is compared as an empty string, so eq with an empty filterValue matches
		// both a missing value and an unselected choice.
		String _inputValue = inputValue == null ? "" : inputValue;
		// "--" of a dropdown input counts as empty
		if (inputType == Input.INPUT_TYPE_CHOICE && "--".equals(_inputValue))
			_inputValue = "";

		switch (filterOperand.toLowerCase()) {
			case "eq":
				return _inputValue.equals(filterValue);
			case "nq":
				return !_inputValue.equals(filterValue);
			case "cp":
				return _inputValue.contains(filterValue);
			case "np":
				return !_inputValue.contains(filterValue);
			case "sw":
				return _inputValue.startsWith(filterValue);
			case "ew":
				return _inputValue.endsWith(filterValue);
			// Ordering comparisons apply only to date inputs with a dateFormat and to text inputs
			// whose type is Number; other types return false. Dates are parsed by
			// FormatUtils.parseDateInputValueToMillis, where Long.MIN_VALUE signals failure, and a
			// failed parse logs and returns false.
			case "lt":
				switch (inputType) {
					case Input.INPUT_TYPE_DATE: // date input
						final String dateFormat = additionalAttributes.get("dateFormat");
						if (dateFormat != null) {
							final long inputValueAsDate = FormatUtils.parseDateInputValueToMillis(_inputValue, dateFormat);
							final long filterValueAsDate = FormatUtils.parseDateInputValueToMillis(filterValue, dateFormat);
							if (inputValueAsDate != Long.MIN_VALUE && filterValueAsDate != Long.MIN_VALUE) {
								return inputValueAsDate < filterValueAsDate;
							} else {
								Logger.w(LOG_TAG, "resolveVisibilityFilter: failed to parse value " + _inputValue + " and filterValue " + filterValue + " as dates");
							}
						} else {
							Logger.w(LOG_TAG, "resolveVisibilityFilter: no dateFormat for summary dateinput with value " + _inputValue);
						}
						return false;
					case Input.INPUT_TYPE_TEXT: // text input
						// Number text is compared as double, so 12 lt 100 is true although the
						// string 12 sorts after 100; an unparseable value on either side returns
						// false.
						if ("Number".equals(additionalAttributes.get("type"))) {
							try {
								final double inputDouble = Double.parseDouble(_inputValue);
								final double filterDouble = Double.parseDouble(filterValue);
								return inputDouble < filterDouble;
							} catch (NumberFormatException | NullPointerException e) {
								Logger.e(LOG_TAG, "resolveVisibilityFilter: failed to parse value " + _inputValue + " and filterValue " + filterValue + " as numbers");
							}
						}
						return false;
					default:
						return false;
				}
			case "gt":
				switch (inputType) {
					case Input.INPUT_TYPE_DATE: // date input
						String dateFormat = additionalAttributes.get("dateFormat");
						if (dateFormat != null) {
							final long inputValueAsDate = FormatUtils.parseDateInputValueToMillis(_inputValue, dateFormat);
							final long filterValueAsDate = FormatUtils.parseDateInputValueToMillis(filterValue, dateFormat);
							if (inputValueAsDate != Long.MIN_VALUE && filterValueAsDate != Long.MIN_VALUE) {
								return inputValueAsDate > filterValueAsDate;
							} else {
								Logger.w(LOG_TAG, "resolveVisibilityFilter: failed to parse value " + _inputValue + " and filterValue " + filterValue + " as dates");
							}
						} else {
							Logger.w(LOG_TAG, "resolveVisibilityFilter: no dateFormat for summary dateinput with value " + _inputValue);
						}
						return false;
					case Input.INPUT_TYPE_TEXT: // text input
						if ("Number".equals(additionalAttributes.get("type"))) {
							try {
								final double inputDouble = Double.parseDouble(_inputValue);
								final double filterDouble = Double.parseDouble(filterValue);
								return inputDouble > filterDouble;
							} catch (NumberFormatException | NullPointerException e) {
								Logger.e(LOG_TAG, "resolveVisibilityFilter: failed to parse value " + _inputValue + " and filterValue " + filterValue + " as numbers");
							}
						}
						return false;
					default:
						return false;
				}
			case "leq":
				switch (inputType) {
					case Input.INPUT_TYPE_DATE: // date input
						final String dateFormat = additionalAttributes.get("dateFormat");
						if (dateFormat != null) {
							final long inputValueAsDate = FormatUtils.parseDateInputValueToMillis(_inputValue, dateFormat);
							final long filterValueAsDate = FormatUtils.parseDateInputValueToMillis(filterValue, dateFormat);
							if (inputValueAsDate != Long.MIN_VALUE && filterValueAsDate != Long.MIN_VALUE) {
								return inputValueAsDate <= filterValueAsDate;
							} else {
								Logger.w(LOG_TAG, "resolveVisibilityFilter: failed to parse value " + _inputValue + " and filterValue " + filterValue + " as dates");
							}
						} else {
							Logger.w(LOG_TAG, "resolveVisibilityFilter: no dateFormat for summary dateinput with value " + _inputValue);
						}
						return false;
					case Input.INPUT_TYPE_TEXT: // text input
						if ("Number".equals(additionalAttributes.get("type"))) {
							try {
								final double inputDouble = Double.parseDouble(_inputValue);
								final double filterDouble = Double.parseDouble(filterValue);
								return inputDouble <= filterDouble;
							} catch (NumberFormatException | NullPointerException e) {
								Logger.e(LOG_TAG, "resolveVisibilityFilter: failed to parse value " + _inputValue + " and filterValue " + filterValue + " as numbers");
							}
						}
						return false;
					default:
						return false;
				}
			case "geq":
				switch (inputType) {
					case Input.INPUT_TYPE_DATE: { // date input
						final String dateFormat = additionalAttributes.get("dateFormat");
						if (dateFormat != null) {
							final long inputValueAsDate = FormatUtils.parseDateInputValueToMillis(_inputValue, dateFormat);
							final long filterValueAsDate = FormatUtils.parseDateInputValueToMillis(filterValue, dateFormat);
							if (inputValueAsDate != Long.MIN_VALUE && filterValueAsDate != Long.MIN_VALUE) {
								return inputValueAsDate >= filterValueAsDate;
							} else {
								Logger.w(LOG_TAG, "resolveVisibilityFilter: failed to parse value " + _inputValue + " and filterValue " + filterValue + " as dates");
							}
						} else {
							Logger.w(LOG_TAG, "resolveVisibilityFilter: no dateFormat for summary dateinput with value " + _inputValue);
						}
					}
					return false;
					case Input.INPUT_TYPE_TEXT: // text input
						if ("Number".equals(additionalAttributes.get("type"))) {
							try {
								final double inputDouble = Double.parseDouble(_inputValue);
								final double filterDouble = Double.parseDouble(filterValue);
								return inputDouble >= filterDouble;
							} catch (NumberFormatException | NullPointerException e) {
								Logger.e(LOG_TAG, "resolveVisibilityFilter: failed to parse value " + _inputValue + " and filterValue " + filterValue + " as numbers");
							}
						}
						return false;
					default:
						return false;
				}
			case "in":
				// StringTokenizer skips empty tokens, so filterValue A||B tests only A and B and
				// an empty input never matches; input B with A|B gives true, input C gives false.
				StringTokenizer st = new StringTokenizer(filterValue, "|");
				while (st.hasMoreTokens()) {
					if (_inputValue.equals(st.nextToken()))
						return true;
				}
				return false;
			// nin is the negation: C with A|B gives true, and an empty input gives true because no
			// token is empty.
			case "nin":
				st = new StringTokenizer(filterValue, "|");
				while (st.hasMoreTokens()) {
					if (_inputValue.equals(st.nextToken()))
						return false;
				}
				return true;
			default:
				return false;
		}
	}

	/**
	 * Walks the node's live child list by index, moving each child it reaches to just before the
	 * node in the parent, then detaches the node itself; the node is removed on every call, which
	 * the condition loops rely on to finish.
	 */
	private static void replaceNodeWithChildNodes(final Node node) {
		NodeList nodes2keep = node.getChildNodes();
		for (int j = 0; j < nodes2keep.getLength(); j++) {
			Node node2keep = nodes2keep.item(j);
			node2keep.getParentNode().removeChild(node2keep);
			node.getParentNode().insertBefore(node2keep, node);
		}
		node.getParentNode().removeChild(node);
	}

	/**
	 * Builds the display text for an input view by testing view types in order, the first match
	 * deciding. Choices give the selected option's value, date, text, F4 and GPS views their text,
	 * checked text views and checkboxes the localized yes or no string, photos their base64 data,
	 * and unknown views an empty string.
	 */
	private static String getInputValueDescription(View currentInputView) {
		String inputValue = "";
		if (currentInputView instanceof ChoiceView) {
			final ChoiceOption choiceOption = ((ChoiceView)currentInputView).getSelectedChoice();
			if (choiceOption != null) {
				inputValue = choiceOption.getValue();
			}

		} else if (currentInputView instanceof DateInputView) {
			final DateInputView mfsDateinputEdittext = (DateInputView) currentInputView;
			inputValue = mfsDateinputEdittext.getText().toString();
		} else if (currentInputView instanceof TextInputLayout) {
			final EditText editText = ((TextInputLayout) currentInputView).getEditText();
			if (editText != null) {
				inputValue = editText.getText().toString();
			}
		} else if (currentInputView instanceof F4Layout) {
			inputValue = ((F4Layout) currentInputView).getText();
		} else if (currentInputView instanceof CheckedTextView) {
			if (((CheckedTextView) currentInputView).isChecked()) {
				inputValue = currentInputView.getResources().getString(R.string.yes);
			} else {
				inputValue = currentInputView.getResources().getString(R.string.no);
			}
		} else if (currentInputView instanceof CheckBox) {
			if (((CheckBox) currentInputView).isChecked()) {
				inputValue = currentInputView.getResources().getString(R.string.yes);
			} else {
				inputValue = currentInputView.getResources().getString(R.string.no);
			}
		} else if (currentInputView instanceof PhotoInputView) {
			inputValue = ((PhotoInputView) currentInputView).getBase64();
		} else if (currentInputView instanceof GPSInputView) {
			final String location = ((GPSInputView) currentInputView).getLocation();
			inputValue = location != null ? location : "";
		} else if (currentInputView instanceof Button) {
			inputValue = currentInputView.isPressed() ? "ButtonClickedTrue" : "";
		} else if (currentInputView instanceof FileInputView) {
			final FileInputView fileInputView = (FileInputView) currentInputView;
			// File inputs join name and extension with a dot: name report and extension pdf give
			// report.pdf.
			inputValue = fileInputView.getFilename() + "." + fileInputView.getFileExtension();
		}
		return inputValue;
	}

	/**
	 * Serializes the DOM with an identity Transformer created without output properties, so the
	 * text follows the Transformer's defaults; it is the counterpart of
	 * loadDocumentFromXHTMLString.
	 */
	public static String transformDocumentToXHTMLString(final Document document) throws TransformerException {
		final DOMSource domSource = new DOMSource(document);
		final StringWriter writer = new StringWriter();
		final StreamResult result = new StreamResult(writer);
		final TransformerFactory transformerFactory = TransformerFactory.newInstance();
		final Transformer transformer = transformerFactory.newTransformer();
		transformer.transform(domSource, result);
		return writer.toString();
	}

	/**
	 * Collects one SummarySignature per mfs_signature tag left after input conditions, copying the
	 * tag's id and description attributes. evaluateInputIfs runs with an empty transaction table
	 * and edits the document: blocks that fail their conditions, and blocks naming another page,
	 * are removed from it.
	 */
	public static List<SummarySignature> parseSignatures(final Document document, final String signaturePrefix, final DataServicePageData pageData) {
		final List<SummarySignature> summarySignatures = new ArrayList<>();

		final Element rootElem = document.getDocumentElement();
		evaluateInputIfs(rootElem, pageData, new Hashtable<String, TransactionPage>());
		NodeList nodeList = rootElem.getElementsByTagName("mfs_signature");

		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsSignatureNode = (Element) node;
				final SummarySignature summarySignature = new SummarySignature();
				// The running count is the list size, so ids run sig0, sig1 and so on for prefix
				// sig, matching the index used in evaluateXHTMLDocument; missing attributes are
				// stored as empty strings.
				summarySignature.setInternalId(signaturePrefix + summarySignatures.size());
				summarySignature.setExternalId(mfsSignatureNode.getAttribute("id"));
				summarySignature.setDescription(mfsSignatureNode.getAttribute("description"));

				summarySignatures.add(summarySignature);
			}
		}
		return summarySignatures;
	}

	/**
	 * Lists the icon URLs for one icon set referenced by mfs_image tags, without changing the
	 * document; unknown image names and empty URLs are skipped.
	 */
	public static List<String> parseIconURLs(final Document document, final Hashtable<String, DataServiceImage> imageData, final String imageSet) {
		// get image name
		final Element rootElem = document.getDocumentElement();
		NodeList nodeList = rootElem.getElementsByTagName("mfs_image");

		final List<String> iconUrls = new ArrayList<>();

		for (int i = 0; i < nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final Element mfsImageNode = (Element) node;
				final String imagename = mfsImageNode.getAttribute("imagename");
				if (!TextUtils.isEmpty(imagename) && imageData.containsKey(imagename)) {
					final DataServiceImage dataServiceImage = imageData.get(imagename);
					final String iconURL = dataServiceImage.getURL(imageSet);
					// Duplicates are kept once, in first-seen order.
					if (!TextUtils.isEmpty(iconURL) && !iconUrls.contains(iconURL)) {
						iconUrls.add(iconURL);
					}
				}
			}
		}

		return iconUrls;
	}

	/**
	 * Copies the current state of live input views into the outgoing inputs of each type. Each
	 * input's view is found by getInputNameKey, and inputs without a view are left unchanged. A
	 * view attached to a parent marks the input visible for the summary, and this method never
	 * resets that flag to false. Values come from getInputValueDescription, except photos, which
	 * get the format prefix that evaluateXHTMLDocument strips, and tables, which get their data
	 * lines.
	 */
	public static void setInputValueDescriptions(final OutgoingInputs outgoingInputs, final DataServicePageData currentPageData) {
		if (outgoingInputs.getButtonInputSize() > 0) {
			for (int i = 0; i < outgoingInputs.getButtonInputSize(); i++) {
				final ButtonInput currentButtonInput = outgoingInputs.getButtonInputAt(i);
				final View currentInputView = currentPageData.inputname2inputView(currentButtonInput.getInputNameKey());
				if (currentInputView != null) {
					if (currentInputView.getParent() != null) {
						currentButtonInput.setVisibleForSummary(true);
					}
					final String inputValue = getInputValueDescription(currentInputView);
					currentButtonInput.setInputValueDescription(inputValue);
				}
			}
		}
		if (outgoingInputs.getCheckboxInputSize() > 0) {
			for (int i = 0; i < outgoingInputs.getCheckboxInputSize(); i++) {
				final CheckboxInput currentCheckboxInput = outgoingInputs.getCheckboxInputAt(i);
				final View currentInputView = currentPageData.inputname2inputView(currentCheckboxInput.getInputNameKey());
				if (currentInputView != null) {
					if (currentInputView.getParent() != null) {
						currentCheckboxInput.setVisibleForSummary(true);
					}
					final String inputValue = getInputValueDescription(currentInputView);
					currentCheckboxInput.setInputValueDescription(inputValue);
				}
			}
		}
		if (outgoingInputs.getChoiceInputSize() > 0) {
			for (int i = 0; i < outgoingInputs.getChoiceInputSize(); i++) {
				final ChoiceInput currentChoiceInput = outgoingInputs.getChoiceInputAt(i);
				final View currentInputView = currentPageData.inputname2inputView(currentChoiceInput.getInputNameKey());
				if (currentInputView != null) {
					if (currentInputView.getParent() != null) {
						currentChoiceInput.setVisibleForSummary(true);
					}
					final String inputValue = getInputValueDescription(currentInputView);
					currentChoiceInput.setInputValueDescription(inputValue);
				}
			}
		}
		if (outgoingInputs.getDateInputSize() > 0) {
			for (int i = 0; i < outgoingInputs.getDateInputSize(); i++) {
				final DateInput currentDateInput = outgoingInputs.getDateInputAt(i);
				final View currentInputView = currentPageData.inputname2inputView(currentDateInput.getInputNameKey());
				if (currentInputView != null) {
					// Date inputs count as visible only when the view's parent also has a parent,
					// one level more than the other input types.
					if (currentInputView.getParent() != null && currentInputView.getParent().getParent() != null) {
						currentDateInput.setVisibleForSummary(true);
					}
					final String inputValue = getInputValueDescription(currentInputView);
					currentDateInput.setInputValueDescription(inputValue);
				}
			}
		}
		if (outgoingInputs.getTextInputSize() > 0) {
			for (int i = 0; i < outgoingInputs.getTextInputSize(); i++) {
				final TextInput currentTextInput = outgoingInputs.getTextInputAt(i);
				final View currentInputView = currentPageData.inputname2inputView(currentTextInput.getInputNameKey());
				if (currentInputView != null) {
					if (currentInputView.getParent() != null) {
						currentTextInput.setVisibleForSummary(true);
					}
					final String inputValue = getInputValueDescription(currentInputView);
					currentTextInput.setInputValueDescription(inputValue);
				}
			}
		}
		if (outgoingInputs.getPhotoInputSize() > 0) {
			for (int i = 0; i < outgoingInputs.getPhotoInputSize(); i++) {
				final PhotoInput currentPhotoInput = outgoingInputs.getPhotoInputAt(i);
				final View currentInputView = currentPageData.inputname2inputView(currentPhotoInput.getInputNameKey());
				if (currentInputView != null) {
					if (currentInputView.getParent() != null) {
						currentPhotoInput.setVisibleForSummary(true);
					}
					final String inputValue = getInputValueDescription(currentInputView);
					// The photo format is put before the base64 data, such as PNG followed by the
					// data; the stored photo branch of evaluateXHTMLDocument reads this prefix
					// back.
					currentPhotoInput.setInputValueDescription(currentPhotoInput.getPhotoFormat()
							+ inputValue);
				}
			}
		}
		if (outgoingInputs.getGPSInputSize() > 0) {
			for (int i = 0; i < outgoingInputs.getGPSInputSize(); i++) {
				final GPSInput currentGPSInput = outgoingInputs.getGPSInputAt(i);
				final View currentInputView = currentPageData.inputname2inputView(currentGPSInput.getInputNameKey());
				if (currentInputView != null) {
					if (currentInputView.getParent() != null) {
						currentGPSInput.setVisibleForSummary(true);
					}
					final String inputValue = getInputValueDescription(currentInputView);
					currentGPSInput.setInputValueDescription(inputValue);
				}
			}
		}
		if (outgoingInputs.getSummaryInputSize() > 0) {
			for (int i = 0; i < outgoingInputs.getSummaryInputSize(); i++) {
				final SummaryInput currentSummaryInput = outgoingInputs.getSummaryInputAt(i);
				final View currentInputView = currentPageData.inputname2inputView(currentSummaryInput.getInputNameKey());
				if (currentInputView != null) {
					if (currentInputView.getParent() != null) {
						currentSummaryInput.setVisibleForSummary(true);
					}
					final String inputValue = getInputValueDescription(currentInputView);
					currentSummaryInput.setInputValueDescription(inputValue);
				}
			}
		}
		if (outgoingInputs.getFileInputSize() > 0) {
			for (int i = 0; i < outgoingInputs.getFileInputSize(); i++) {
				final FileInput currentFileInput = outgoingInputs.getFileInputAt(i);
				final View currentInputView = currentPageData.inputname2inputView(currentFileInput.getInputNameKey());
				if (currentInputView != null) {
					if (currentInputView.getParent() != null) {
						currentFileInput.setVisibleForSummary(true);
					}
					final String inputValue = getInputValueDescription(currentInputView);
					currentFileInput.setInputValueDescription(inputValue);
				}
			}
		}
		if (outgoingInputs.getTableInputSize() > 0) {
			for (int i = 0; i < outgoingInputs.getTableInputSize(); i++) {
				final TableInput currentTableInput = outgoingInputs.getTableInputAt(i);
				final View currentInputView = currentPageData.inputname2inputView(currentTableInput.getInputNameKey());
				if (currentInputView != null) {
					if (currentInputView.getParent() != null) {
						currentTableInput.setVisibleForSummary(true);
					}
					// The view registered for a table input must be a TableInputView, or the cast
					// throws ClassCastException.
					final TableInputView tableInputView = (TableInputView) currentInputView;
					final List<DataLine> dataLines = tableInputView.getDataLines();
					currentTableInput.setDataLinesForSummary(dataLines);
					if (dataLines != null && !dataLines.isEmpty()) {
						final DataLine dataLine = dataLines.get(0);
						// Additional attributes are taken from the first data line only; with no
						// lines the input's attribute map is left as it was.
						currentTableInput.setAdditionalAttributesMap(dataLine.getAdditionalAttributesMap());
					}
				}
			}
		}
	}

	/**
	 * Tag attached to every log message this class writes.
	 */
	private static final String LOG_TAG = "SummaryInputUtils";

	/**
	 * Private so the class, which only has static members, cannot be instantiated.
	 */
	private SummaryInputUtils() {
		/* default constructor */
	}

}
