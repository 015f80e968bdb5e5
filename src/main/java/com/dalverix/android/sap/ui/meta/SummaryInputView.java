/*
 * Shows a summary input as a LinearLayout. It evaluates the input's XHTML template against page
 * data off the UI thread, shows the result in a WebView, and adds one signature row for each
 * signature parsed from the same template. Placeholder, refresh and signature-edit clicks pass
 * through the ValidationCallback before updateSummary rebuilds the page, and saving or deleting a
 * signature rebuilds it too. getValue returns either the XHTML or an XML envelope whose image data
 * is filled in later from a bitmap capture of the WebView, so the page must be laid out and loaded
 * before that capture. setValue restores a stored XML value, and shareSummary exports the summary
 * as an HTML file or as an image.
 */
package com.dalverix.android.sap.ui.meta;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.SummarySignature;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.SummaryInputValue;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInput;
import com.dalverix.android.sap.permission.PermissionRequestController.PermissionRequestCallback;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.ShareService;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.activities.SAPActivity.ConfirmationDialogCallback;
import com.dalverix.android.sap.ui.meta.SignatureDialog.SignatureDialogCallback;
import com.dalverix.android.sap.util.FileStorageUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.SummaryInputUtils;
import com.dalverix.android.sap.util.XmlParserUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Suppresses the lint warning caused by enabling JavaScript on the summary WebView in the
 * constructor.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SummaryInputView extends LinearLayout {
	
	private static final String LOG_TAG = "SummaryInputView";

	/**
	 * Page state that template expressions and signatures are resolved against;
	 * initializeSignatures also registers its parsed signatures here.
	 */
	private DataServicePageData pageData;
	private PersistenceService persistenceService;
	private final ValidationCallback validationCallback;
	private final SummaryInput summaryInput;
	private final RelativeLayout summaryRoot;
	private final LinearLayout progressIndicator;
	private final TextView placeholder;
	private final WebView summaryWebView;
	/**
	 * Rebuilt by addSignatureControls in the same order as signatures; setLabelColor recolours
	 * these labels.
	 */
	private List<TextView> signatureLabels;
	private final ImageButton shareButton;
	/**
	 * Never null once the constructor has run, because initializeSignatures falls back to an empty
	 * list when the template is missing or parsing throws.
	 */
	private List<SummarySignature> signatures;
	/**
	 * Last rendered XHTML. updateSummary sets it (null on failure) and setValue sets it for HTML
	 * values; getValue returns it and shareSummary writes it out.
	 */
	private String xhtml;
	/**
	 * XML envelope that getValue returns when the input uses XML values; it is set only by the
	 * delayed image capture or by setValue.
	 */
	private String summaryXmlValue;
	/**
	 * Device pixels per CSS pixel of the WebView, starting at the display density and then
	 * following onScaleChanged. captureContent multiplies getContentHeight by it, e.g. a content
	 * height of 500 at scale 2.0 gives a 1000-pixel bitmap.
	 */
	private float currentWebViewScale;

	/**
	 * Inflates the layout, wires the buttons and parses signatures from the template. The view
	 * starts on the placeholder until a summary is created or setValue restores one.
	 */
	public SummaryInputView(final Context context, DataServicePageData pageData, PersistenceService persistenceService, SummaryInput summaryInput,
			final ValidationCallback validationCallback) {
		super(context);

		this.pageData = pageData;
		this.persistenceService = persistenceService;
		this.validationCallback = validationCallback;
		this.summaryInput = summaryInput;

		// Attaching to this view is what lets the findViewById calls below find the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.summary_input, this, true);

		summaryRoot = (RelativeLayout) findViewById(R.id.summary_root);
		progressIndicator = (LinearLayout) findViewById(R.id.summary_progressindicator);

		placeholder = (TextView) findViewById(R.id.summary_placeholder);
		placeholder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the callback asks for confirmation about empty required inputs, the summary
				// is created only after the user confirms; cancel leaves the view as it is.
				if (!validationCallback.isShowRequireEmptyDialog())
					createSummary();
				else
					validationCallback.showRequireEmptyDialog(new ConfirmationDialogCallback() {

						@Override
						public void ok() {
							createSummary();
						}

						@Override
						public void cancel() {
							// NOOP
						}
					});
			}
		});

		summaryWebView = (WebView) findViewById(R.id.summary_webview);
		summaryWebView.getSettings().setJavaScriptEnabled(true);
		// Until the WebViewClient reports a scale change, the display density is taken as the page
		// scale.
		currentWebViewScale = getResources().getDisplayMetrics().density;
		summaryWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale)
			{
				super.onScaleChanged(view, oldScale, newScale);
				currentWebViewScale = newScale;
			}
		});

		// Signatures must be parsed before addSignatureControls, which builds one row per entry.
		initializeSignatures();

		addSignatureControls();

		ImageButton refreshButton = (ImageButton) findViewById(R.id.summary_refresh_button);
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same confirmation gate as the placeholder click.
				if (!validationCallback.isShowRequireEmptyDialog())
					createSummary();
				else
					validationCallback.showRequireEmptyDialog(new ConfirmationDialogCallback() {

						@Override
						public void ok() {
							createSummary();
						}

						@Override
						public void cancel() {
							// NOOP
						}
					});
			}

		});

		ImageButton deleteButton = (ImageButton) findViewById(R.id.summary_delete_button);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-runs signature parsing and row building, then returns to the placeholder
				// state.
				resetContent();
			}
		});

		shareButton = (ImageButton) findViewById(R.id.summary_share_button);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareSummary();
			}
		});

		showPlaceholder();
	}

	/**
	 * On a summary check page the summary is built only when checkForMandatoryInputs and
	 * handleDataValidationInputs both return false; other pages build it directly. Passing false
	 * loads the WebView in place, without the collapse-and-reload step.
	 */
	private void createSummary() {
		if (summaryInput.isSummaryCheckPage()) {
			if (!validationCallback.checkForMandatoryInputs(summaryInput))
				if (!validationCallback.handleDataValidationInputs(summaryInput))
					updateSummary(false);
		} else {
			updateSummary(false);
		}
	}

	/**
	 * Parses signature definitions from the XHTML body template and applies the input's signature
	 * format, maximum size and JPEG quality to each one. It then registers the list with pageData
	 * under the input's name key. A missing template or any exception leaves an empty list, so
	 * callers can iterate without null checks.
	 */
	private void initializeSignatures() {
		if (!TextUtils.isEmpty(summaryInput.getSummaryHTMLBodyTemplate())) {
			try {
				signatures = SummaryInputUtils.parseSignatures(SummaryInputUtils.loadDocumentFromXHTMLString(summaryInput.getSummaryHTMLBodyTemplate()),
						summaryInput.getInputNameKey(), pageData);
				for (SummarySignature signature : signatures) {
					signature.setFormat(summaryInput.getSummarySignatureFormat());
					signature.setMaxSize(summaryInput.getSummarySignatureMaxSize());
					signature.setJpegQuality(summaryInput.getSummarySignatureJpegCompression());
				}

				pageData.addSignatures(summaryInput.getInputNameKey(), signatures);
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error parsing signatures for " + summaryInput.getInputNameKey(), e);
				signatures = new ArrayList<SummarySignature>();
			}
		} else {
			Logger.e(LOG_TAG, "unable to parse signatures, no html body template found for " + summaryInput.getInputNameKey());
			signatures = new ArrayList<SummarySignature>();
		}
	}

	/**
	 * Clears the signature container and inflates one navigation row per signature, binding its
	 * edit and delete buttons to that signature.
	 */
	private void addSignatureControls() {
		signatureLabels = new ArrayList<TextView>();
		final LinearLayout signatureContainer = (LinearLayout) summaryRoot.findViewById(R.id.summary_signatures);
		signatureContainer.removeAllViews();
		// previousId chains the BELOW rules from row to row, starting from the progress
		// indicator's id.
		int previousId = R.id.summary_progressindicator;
		for (int i = 0; i < signatures.size(); i++) {
			final SummarySignature signature = signatures.get(i);
			LinearLayout navigationLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.signature_navigation, summaryRoot, false);
			// A generated id lets the next row reference this one in its BELOW rule.
			navigationLayout.setId(LayoutUtils.generateViewId());
			TextView view = (TextView) navigationLayout.findViewById(R.id.signature_label);
			view.setText(signature.getDescription());
			signatureLabels.add(view);
			ImageButton editButton = (ImageButton) navigationLayout.findViewById(R.id.signature_edit);
			editButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Edit goes through the same validation gate as createSummary, with the
					// confirmation dialog shown first when the callback requires it.
					if (!validationCallback.isShowRequireEmptyDialog()) {
						if (summaryInput.isSummaryCheckPage()) {
							if (!validationCallback.checkForMandatoryInputs(summaryInput))
								if (!validationCallback.handleDataValidationInputs(summaryInput)) {
									SignatureDialog signatureDialog = new SignatureDialog(getContext(), signature, new SignatureDialogCallback() {

										@Override
										public void onSignatureSaved() {
											// If the dialog saves without an image, the
											// collapse-and-reload path of updateSummary is taken;
											// otherwise the page is loaded in place.
											boolean isEmpty = signature.getSignatureImage() == null;
											updateSummary(isEmpty);
										}
									});
									signatureDialog.show();
								}
						} else {
							SignatureDialog signatureDialog = new SignatureDialog(getContext(), signature, new SignatureDialogCallback() {

								@Override
								public void onSignatureSaved() {
									boolean isEmpty = signature.getSignatureImage() == null;
									updateSummary(isEmpty);
								}
							});
							signatureDialog.show();
						}
					} else
						validationCallback.showRequireEmptyDialog(new ConfirmationDialogCallback() {

							@Override
							public void ok() {
								if (summaryInput.isSummaryCheckPage()) {
									if (!validationCallback.checkForMandatoryInputs(summaryInput))
										if (!validationCallback.handleDataValidationInputs(summaryInput)) {
											SignatureDialog signatureDialog = new SignatureDialog(getContext(), signature, new SignatureDialogCallback() {

												@Override
												public void onSignatureSaved() {
													boolean isEmpty = signature.getSignatureImage() == null;
													updateSummary(isEmpty);
												}
											});
											signatureDialog.show();
										}
								} else {
									SignatureDialog signatureDialog = new SignatureDialog(getContext(), signature, new SignatureDialogCallback() {

										@Override
										public void onSignatureSaved() {
											boolean isEmpty = signature.getSignatureImage() == null;
											updateSummary(isEmpty);
										}
									});
									signatureDialog.show();
								}
							}

							@Override
							public void cancel() {
								// NOOP
							}
						});
				}
			});

			ImageButton deleteButton = (ImageButton) navigationLayout.findViewById(R.id.signature_delete);
			deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing an image always rebuilds with isEmpty true, so the WebView is
					// collapsed and reloaded before the capture.
					signature.setSignatureImage(null);
					updateSummary(true);
				}
			});

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_END);
			lp.addRule(RelativeLayout.BELOW, previousId);
			navigationLayout.setLayoutParams(lp);
			signatureContainer.addView(navigationLayout);
			previousId = navigationLayout.getId();
		}
	}

	/**
	 * Rebuilds the summary in an AsyncTask. The UI switches to the progress state, buildSummary
	 * runs in the background, and onPostExecute shows the result. isEmpty chooses between loading
	 * the page directly and first collapsing the WebView, then reloading it at wrap_content 100 ms
	 * later so the capture sees the new content height.
	 */
	private void updateSummary(final boolean isEmpty) {
		new AsyncTask<Void, Void, SummaryValue>() {

			@Override
			protected void onPreExecute() {
				// Reset summary
				summaryWebView.loadUrl("about:blank");
				summaryWebView.setVisibility(GONE);

				placeholder.setVisibility(GONE);
				shareButton.setVisibility(GONE);

				progressIndicator.setVisibility(VISIBLE);
			}

			@Override
			protected SummaryValue doInBackground(Void... params) {
				SummaryValue summaryValue = null;
				try {
					// Only the four declared checked exceptions are caught here; a null result
					// tells onPostExecute that the build failed.
					summaryValue = buildSummary();
				} catch (ParserConfigurationException | TransformerException | IOException | SAXException e) {
					Logger.e(LOG_TAG, "error generating summary for " + summaryInput.getInputNameKey(), e);
				}
				return summaryValue;
			}

			@Override
			protected void onPostExecute(final SummaryValue summaryValue) {
				progressIndicator.setVisibility(GONE);
				// Clearing xhtml on failure means a summary from an earlier build is not kept.
				xhtml = summaryValue != null ? summaryValue.xhtml : null;

				if (summaryValue == null || TextUtils.isEmpty(summaryValue.xhtml)) {
					// something went wrong
					placeholder.setVisibility(VISIBLE);
					Toast.makeText(getContext(), "Error generating summary", Toast.LENGTH_SHORT).show();
				} else {
					summaryWebView.setVisibility(VISIBLE);

					// Share is offered only when every signature has an image; with no signatures,
					// allSigned stays true and Share is shown.
					boolean allSigned = true;
					for (SummarySignature summarySignature : signatures) {
						if (summarySignature.getSignatureImage() == null)
							allSigned = false;
					}

					shareButton.setVisibility(allSigned ? VISIBLE : GONE);

					if (!isEmpty) {
						summaryWebView.loadDataWithBaseURL(null, summaryValue.xhtml, "text/html", "UTF-8", null);

						// Build string now so page will have enough time to load and data is accessible
						postDelayed(new Runnable() {

							@Override
							public void run() {
								// One second after loading, the SUMMARY_BASE64 token in the
								// envelope is replaced with the captured image. Until then
								// summaryXmlValue keeps its earlier value, and the replacement is
								// an empty string if the WebView is hidden or has no size.
								if (!TextUtils.isEmpty(summaryValue.xmlValue))
									summaryXmlValue = summaryValue.xmlValue.replace("SUMMARY_BASE64", getBase64());
							}
						}, 1000);
					} else {
						// To enable image capture of content reload completely
						forceZeroSize();
						// After 100 ms the WebView is set back to wrap_content and loaded, then
						// the same 1000 ms capture follows, about 1100 ms after onPostExecute.
						postDelayed(new Runnable() {

							@Override
							public void run() {
								summaryWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT));
								summaryWebView.loadDataWithBaseURL(null, summaryValue.xhtml, "text/html", "UTF-8", null);
								// Build string now so page will have enough time to load and data is accessible
								postDelayed(new Runnable() {

									@Override
									public void run() {
										if (!TextUtils.isEmpty(summaryValue.xmlValue))
											summaryXmlValue = summaryValue.xmlValue.replace("SUMMARY_BASE64", getBase64());
									}
								}, 1000);

							}
						}, 100);

					}
				}

				// Scroll down the enclosing scroll view so the new content is visible
				ViewParent parent = getParent();
				// Walks up the parents to the first ScrollView and scrolls it to the bottom after
				// 200 ms so the new content is in view; with no ScrollView above this view,
				// nothing scrolls.
				while (parent != null) {
					if (parent instanceof ScrollView) {
						final ScrollView scrollView = ((ScrollView) parent);
						scrollView.postDelayed(new Runnable() {

							@Override
							public void run() {
								scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
						}, 200);
						break;
					}
					parent = parent.getParent();
				}
			}

		}.execute();
	}

	/**
	 * Empty state; isContentSet then reports false, so getValue and getBase64 return empty
	 * strings.
	 */
	private void showPlaceholder() {
		placeholder.setVisibility(VISIBLE);
		summaryWebView.setVisibility(GONE);
		shareButton.setVisibility(GONE);
	}

	/**
	 * Result handed from the background build to the UI thread; xmlValue stays null unless the
	 * input uses XML values.
	 */
	class SummaryValue {
		String xhtml;
		String xmlValue;
	}

	/**
	 * Runs off the UI thread. It parses the template into a DOM, evaluates it against page data
	 * and persistence at a single timestamp, and wraps the serialized body with the input's style
	 * to get the full XHTML. When XML values are enabled, it also writes a SummaryInputValue
	 * envelope with the summary type, the data, the time and one element per signature.
	 */
	private SummaryValue buildSummary() throws IOException, SAXException, ParserConfigurationException, TransformerException {
		SummaryValue value = new SummaryValue();
		// One timestamp feeds both template evaluation and GenerateDateTime so the two agree.
		final long dateTime = System.currentTimeMillis();
		Document document = SummaryInputUtils.loadDocumentFromXHTMLString(summaryInput.getSummaryHTMLBodyTemplate());
		SummaryInputUtils.evaluateXHTMLDocument(document, summaryInput.getInputNameKey(), pageData, persistenceService, dateTime);

		String evaluatedXhtml = SummaryInputUtils.transformDocumentToXHTMLString(document);
		String xhtml = SummaryInputUtils.buildXHTML(summaryInput.getSummaryHTMLStyle(), evaluatedXhtml);

		if (Logger.traceLogging) {
			Logger.v(LOG_TAG, "xhtml:");
			Logger.v(LOG_TAG, xhtml);
		}

		value.xhtml = xhtml;

		// Only generate if this is used
		if (summaryInput.isSummaryXMLValue()) {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				serializer.startTag("", "SummaryInputValue");

				serializer.startTag("", "Type");
				// HTML format takes precedence over the image format; any image format other than
				// png is written as JPG.
				if ("html".equalsIgnoreCase(summaryInput.getSummaryFormat()))
					serializer.text("HTML");
				else if ("png".equalsIgnoreCase(summaryInput.getSummaryImageFormat()))
					serializer.text("PNG");
				else
					serializer.text("JPG");
				serializer.endTag("", "Type");

				serializer.startTag("", "BinaryData");
				// For image output the data is not known yet, because it comes from capturing the
				// rendered WebView on the UI thread.
				if ("html".equalsIgnoreCase(summaryInput.getSummaryFormat()))
					serializer.text(xhtml);
				else
					serializer.text("SUMMARY_BASE64"); // Placeholder, replaced with the real value once available (UI)
				serializer.endTag("", "BinaryData");

				serializer.startTag("", "GenerateDateTime");
				Date date = new Date(dateTime);
				// Locale.US keeps the formatted digits independent of the device locale; the
				// pattern uses 24-hour time and has no seconds.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
				serializer.text(formatter.format(date));
				serializer.endTag("", "GenerateDateTime");

				// One Signature element per signature, in list order; an unsigned signature gets
				// an empty BinaryData element.
				for (SummarySignature signature : signatures) {
					serializer.startTag("", "Signature");

					serializer.startTag("", "ID");
					serializer.text(signature.getExternalId());
					serializer.endTag("", "ID");

					serializer.startTag("", "Type");
					if ("png".equalsIgnoreCase(signature.getFormat()))
						serializer.text("PNG");
					else
						serializer.text("JPG");
					serializer.endTag("", "Type");

					serializer.startTag("", "BinaryData");
					if (signature.getSignatureImage() != null)
						serializer.text(IOUtils.bytesToBase64(signature.getSignatureImage()));
					serializer.endTag("", "BinaryData");

					serializer.endTag("", "Signature");
				}

				serializer.endTag("", "SummaryInputValue");
				serializer.endDocument();
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error while retrieving value: " + e);
			}

			value.xmlValue = writer.toString();
		}

		return value;
	}

	/**
	 * Collapses the WebView to zero height and blanks it, so the next load at wrap_content
	 * measures its height again for captureContent.
	 */
	private void forceZeroSize() {
		// Collapse the WebView and clear its content
		summaryWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
		summaryWebView.loadUrl("about:blank");
		summaryWebView.invalidate();
	}

	/**
	 * WebView visibility is the only marker of a shown summary, whether it was built here or
	 * restored by setValue.
	 */
	public boolean isContentSet() {
		return summaryWebView.getVisibility() == View.VISIBLE;
	}

	public void resetContent() {
		initializeSignatures();
		addSignatureControls();
		showPlaceholder();
	}

	/**
	 * Captures the WebView, scales it down to the input's maximum width while keeping the aspect
	 * ratio, compresses it as PNG or JPEG and Base64-encodes it. For example, a 1600x2400 capture
	 * with a maximum size of 800 becomes 800x1200 (800*2400/1600). Returns an empty string when no
	 * content is shown, the capture has no size or compression yields no bytes.
	 */
	public String getBase64() {
		if (isContentSet()) {
			Bitmap bitmap = captureContent();
			if (bitmap != null) {
				if (bitmap.getWidth() > summaryInput.getSummaryImageMaxSize())
					bitmap = Bitmap.createScaledBitmap(bitmap, summaryInput.getSummaryImageMaxSize(),
							summaryInput.getSummaryImageMaxSize() * bitmap.getHeight() / bitmap.getWidth(), true);
				CompressFormat format = "png".equalsIgnoreCase(summaryInput.getSummaryImageFormat()) ? CompressFormat.PNG : CompressFormat.JPEG;
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The quality argument affects JPEG output; Android ignores it for PNG.
					bitmap.compress(format, summaryInput.getSummaryImageJpegCompression(), bos);
					bos.flush();
					byte[] data = bos.toByteArray();
					if (data != null && data.length > 0)
						return IOUtils.bytesToBase64(data);
				} catch (IOException e) {
					Logger.e(LOG_TAG, "error getting base64-encoded compressed image from SummaryInput for " + summaryInput.getInputNameKey(), e);
				}
			}
		}

		return "";
	}

	/**
	 * Returns the XML envelope or the raw XHTML, depending on the input, or an empty string while
	 * the placeholder is shown. If it is read within about a second of loading, the envelope may
	 * still hold its earlier value.
	 */
	public String getValue() {
		if (isContentSet()) {
			if (summaryInput.isSummaryXMLValue())
				return summaryXmlValue;
			else
				return xhtml;
		} else
			return "";
	}

	/**
	 * Parses a stored XML value off the UI thread and shows it. Image types are wrapped in an img
	 * tag with a data URI; HTML is loaded directly and also restored into xhtml. An empty input is
	 * ignored, and an unrecognised type leaves the view unchanged.
	 */
	public void setValue(final String inputValue) {
		if (!TextUtils.isEmpty(inputValue)) {
			new AsyncTask<Void, Void, SummaryInputValue>() {

				@Override
				protected SummaryInputValue doInBackground(Void... params) {
					SummaryInputValue summaryInputValue = null;
					try {
						summaryInputValue = XmlParserUtil.parseSummaryInputValue(inputValue);
					} catch (XmlPullParserException | IOException e) {
						Logger.e(LOG_TAG,
								"failed to set value on summary", e);
					}
					return summaryInputValue;
				}

				@Override
				protected void onPostExecute(SummaryInputValue value)
				{
					if (value != null && getRootView() != null) {
						// These viewport settings are applied before the type switch, so they
						// affect every restored type.
						summaryWebView.getSettings().setUseWideViewPort(true);
						summaryWebView.setInitialScale(1);
						String data = "";
						switch (value.getType()) {
						case "JPG":
							data = "<img src=\"data:image/jpeg;base64," + value.getData() + "\" />";
							// The stored string itself becomes summaryXmlValue, so getValue
							// returns it unchanged without a new capture.
							summaryXmlValue = inputValue;
							summaryWebView.loadDataWithBaseURL("", data, "text/html", null, "");
							placeholder.setVisibility(GONE);
							summaryWebView.setVisibility(VISIBLE);
							shareButton.setVisibility(VISIBLE);
							break;
						case "PNG":
							data = "<img src=\"data:image/png;base64," + value.getData() + "\" />";
							summaryXmlValue = inputValue;
							summaryWebView.loadDataWithBaseURL("", data, "text/html", null, "");
							placeholder.setVisibility(GONE);
							summaryWebView.setVisibility(VISIBLE);
							shareButton.setVisibility(VISIBLE);
							break;
						case "HTML":
							xhtml = value.getData();
							summaryXmlValue = inputValue;
							summaryWebView.loadDataWithBaseURL(null, value.getData(), "text/html", "UTF-8", null);
							placeholder.setVisibility(GONE);
							summaryWebView.setVisibility(VISIBLE);
							shareButton.setVisibility(VISIBLE);
							break;
						default:
							break;
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Draws the WebView into an ARGB_8888 bitmap as wide as the view and as tall as its content
	 * height times the current scale. Returns null when either size is zero, e.g. before layout or
	 * while forceZeroSize has collapsed the view.
	 */
	private Bitmap captureContent() {
		int height = (int) (summaryWebView.getContentHeight() * currentWebViewScale);
		if (summaryWebView.getWidth() > 0 && height > 0) {
			Bitmap bitmap = Bitmap.createBitmap(summaryWebView.getWidth(), height, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			summaryWebView.draw(canvas);

			return bitmap;
		} else
			return null;
	}

	public List<SummarySignature> getSignatures() {
		return signatures;
	}

	/**
	 * Parses icon URLs from the same template using the page's image data and the active theme's
	 * icon set; a missing template or an exception yields an empty list.
	 */
	public List<String> getIconURLs() {
		if (!TextUtils.isEmpty(summaryInput.getSummaryHTMLBodyTemplate())) {
			try {
				return SummaryInputUtils.parseIconURLs(SummaryInputUtils.loadDocumentFromXHTMLString(summaryInput.getSummaryHTMLBodyTemplate()),
						pageData.getImageData(), persistenceService.getActiveTheme().getIconSet());
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error parsing signatures for " + summaryInput.getInputNameKey(), e);
			}
		} else
			Logger.e(LOG_TAG, "unable to parse icon URLs, no html body template found for " + summaryInput.getInputNameKey());

		return new ArrayList<>();
	}

	/**
	 * Affects only the current signature labels; addSignatureControls replaces the list, so rows
	 * built after this call keep their default colour.
	 */
	public void setLabelColor(int colorId) {
		for (int i = 0; i < signatureLabels.size(); i++)
			signatureLabels.get(i).setTextColor(colorId);
	}

	/**
	 * HTML summaries are written to an Attachments folder under internal storage and passed to
	 * ShareService. Image summaries are captured from the WebView, inserted into the MediaStore
	 * image store and offered through a chooser.
	 */
	private void shareSummary() {
		if ("html".equalsIgnoreCase(summaryInput.getSummaryFormat())) {

			FileOutputStream fOut = null;
			try {
				String summaryContent = xhtml;

				String internalAttachmentPath = FileStorageUtils.getInternalFilesPath(getContext()) + "Attachments/";
				File file = new File(internalAttachmentPath);

				if (!file.exists())
					file.mkdir();

				// Makes sure a separator comes before the file name that is appended next.
				if (!internalAttachmentPath.endsWith("/"))
					internalAttachmentPath = internalAttachmentPath + "/";

				// The file is named after the input, so sharing again overwrites the previous
				// file.
				String filePath = internalAttachmentPath + summaryInput.getName() + ".html";

				File summaryFile = new File(filePath);

				fOut = new FileOutputStream(summaryFile);
				fOut.write(summaryContent.getBytes());

				ShareService.sendLocalFile(summaryInput.getName() + ".html", filePath, getContext());

			} catch (IOException e) {
				Logger.e(LOG_TAG, "Failed to share file", e);

				new AlertDialog.Builder(getContext()).setTitle(R.string.error_file_not_found).setPositiveButton(R.string.ok, null).create().show();
			} finally {
				if (fOut != null)
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		} else {

			// Below Android Q, inserting into the shared image store needs WRITE_EXTERNAL_STORAGE.
			// When it is missing, the request goes through MainActivity, so the context must be
			// one, and shareSummary runs again once permission is granted.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
					&& ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				String permissionRequestRationale = getContext().getString(R.string.grant_write_external_storage_permission_for_photo);
				((MainActivity) getContext()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionRequestRationale, false,
						new PermissionRequestCallback() {

							@Override
							public void onPermissionResult(boolean isGranted) {
								if (isGranted) {
									Logger.d(LOG_TAG, "permission granted for writing to photo storage");
									shareSummary();
								} else
									Logger.w(LOG_TAG, "permission denied for writing to photo storage");
							}
						});
			} else {
				Bitmap bitmap = captureContent();
				if (bitmap != null) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					if ("png".equalsIgnoreCase(summaryInput.getSummaryImageFormat())) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						bitmap.compress(CompressFormat.PNG, 100, bytes);
						intent.setType("image/png");
					} else {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						bitmap.compress(CompressFormat.JPEG, 100, bytes);
						intent.setType("image/jpeg");
					}

					// The shared stream is the content URI that MediaStore returns for the bitmap
					// inserted under the input's name.
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap,
							summaryInput.getName(), null)));

					try {
						// The chooser lets the user pick the target app; if no app can handle the
						// intent, an error dialog is shown.
						getContext().startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_summary)));
					} catch (ActivityNotFoundException e) {
						Logger.w(LOG_TAG, "No application found to open image file");

						new AlertDialog.Builder(getContext()).setTitle(R.string.error_no_share).setPositiveButton(R.string.ok, null).create().show();
					}
				} else
					Logger.w(LOG_TAG, "captureContent() returned null, cannot share summary");
			}
		}
	}

	/**
	 * Also enables or disables the refresh and delete buttons; the placeholder, share and
	 * signature buttons keep their state.
	 */
	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		((ImageButton) findViewById(R.id.summary_refresh_button)).setEnabled(isEnabled);
		((ImageButton) findViewById(R.id.summary_delete_button)).setEnabled(isEnabled);
	}
}
