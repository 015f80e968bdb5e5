/*
 * Shows one file full screen in a plain activity. onCreate reads the type, raw bytes and optional
 * file path from the intent extras, and reads the bytes from the path when they are missing. It
 * then builds a view for text, HTML or an image inside a RelativeLayout, with a close button on
 * top. PDFs are opened from the path in a PDFViewPager that replaces the whole content view, and
 * onDestroy closes that pager's adapter. Failures and unknown types are shown as centred error
 * text through displayErrorMessage.
 */
package com.dalverix.android.sap.ui.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.ui.meta.OnSingleTapListener;
import com.dalverix.android.sap.util.IOUtils;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * an activity, that displays a given file in fullscreen mode.<br>
 * <br>
 * needs extras via the intent (see constant definition)
 */
public class FullscreenFileActivity extends Activity {

    /**
     * Intent extra keys a caller sets: the type as an int from the FILE_TYPE constants, the
     * content as a byte array, and a file path that PDFs need and the other types use only when no
     * bytes were sent.
     */
    public static final String EXTRA_FILE_TYPE = "com.dalverix.android.sap.ui.activities.EXTRA_FILE_TYPE";
    public static final String EXTRA_FILE_DATA = "com.dalverix.android.sap.ui.activities.EXTRA_FILE_DATA";
    public static final String EXTRA_FILE_PATH = "com.dalverix.android.sap.ui.activities.EXTRA_FILE_PATH";

    // plain txt
    public static final int FILE_TYPE_TEXT = 1;

    // rendered HTML
    public static final int FILE_TYPE_HTML = 2;

    // image (e.g. JPEG)
    public static final int FILE_TYPE_IMAGE = 3;

    // document
    public static final int FILE_TYPE_PDF = 4;

    private static final String LOG_TAG = "FullscreenFileActivity";

    /**
     * Content to show; stays null when neither the extra nor the file fallback provides bytes,
     * which ends in the no-data error unless a PDF path is present.
     */
    private byte[] data;
    /**
     * One of the FILE_TYPE constants, or 0 when the extra is missing, which falls to the switch's
     * default branch if data is present.
     */
    private int type;

    // for PDF
    private int pdfPageIndex;
    /**
     * Set only by a successful PDF branch so onDestroy can close its adapter; it stays null for
     * other types and when creating the pager throws.
     */
    private PDFViewPager pdfViewPager;
    private String filePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // get data and type
        if (getIntent() != null) {
            type = getIntent().getIntExtra(EXTRA_FILE_TYPE, 0);
            data = getIntent().getByteArrayExtra(EXTRA_FILE_DATA);
            filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);

            // fallback for missing data
            if (data == null && filePath != null && type != FILE_TYPE_PDF) {
                // The fallback runs only for non-PDF types that have a path but no byte extra;
                // PDFs skip it because the viewer reads the file from its path.
                String path = getIntent().getStringExtra(EXTRA_FILE_PATH);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    // Only a readable regular file is loaded; otherwise data stays null and the
                    // no-data error is shown.
                    if (file.isFile() && file.exists() && file.canRead()) {
                        try {
                            // A read error is only logged, leaving data null so the no-data
                            // message appears below.
                            data = IOUtils.streamToBytes(new FileInputStream(file));
                        } catch (IOException e) {
                            Logger.e(LOG_TAG, "Failed to read file to display in full screen", e);
                        }
                    }
                }
            }
        }

        // get parent view
        RelativeLayout fileView = new RelativeLayout(this);
        // Root container for the file view, any error text and the close button; it becomes the
        // content view at the end unless the PDF branch returns early.
        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        fileView.setLayoutParams(relativeParam);

        // display error if there is no data
        if (data == null && ((type != FILE_TYPE_PDF) || (filePath == null))) {
            // Reached when there are no bytes and the file is not a PDF with a path; a PDF with a
            // path but no bytes goes on to the viewer.
            Logger.e(LOG_TAG, "no data found for full screen display");
            // no data found - display message
            displayErrorMessage(fileView, getResources().getString(R.string.data_services_file_error_displaying_file_no_data));
        } else {
            // specifies the view params of the displayed file
            RelativeLayout.LayoutParams fileViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            fileViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // extract file
            switch (type) {
                case FILE_TYPE_TEXT:

                    TextView txtView;
                    try {
                        // create text view to display contents
                        txtView = new TextView(this);
                        txtView.setLayoutParams(fileViewParams);
                        // ISO-8859-1 maps each byte to one character, so any byte content decodes
                        // without error, though multi-byte text such as UTF-8 shows up as separate
                        // characters.
                        txtView.setText(new String(data, "ISO-8859-1"));
                        txtView.setTextColor(Color.BLACK);
                        txtView.setBackgroundColor(Color.WHITE);
                        txtView.setPadding(getResources().getDimensionPixelSize(R.dimen.data_service_file_text_hpadding), getResources()
                                .getDimensionPixelSize(R.dimen.data_service_file_text_vpadding), getResources().getDimensionPixelSize(
                                R.dimen.data_service_file_text_hpadding), getResources().getDimensionPixelSize(R.dimen.data_service_file_text_vpadding));

                        // add it to a scroll view
                        ScrollView textViewParent = new ScrollView(this);
                        // The text view sits in a ScrollView so long content can be scrolled
                        // vertically.
                        textViewParent.setLayoutParams(fileViewParams);
                        textViewParent.addView(txtView);

                        // add to file display view parent
                        fileView.addView(textViewParent);

                    } catch (Exception e) {
                        // error displaying text
                        Logger.e(LOG_TAG, "error displaying text file in full screen");

                        // On failure the error text goes into the same parent, so the close button
                        // is still added above it.
                        displayErrorMessage(fileView, getResources().getString(R.string.data_services_file_error_displaying_text));
                    }

                    break;

                case FILE_TYPE_HTML:

                    WebView webView;
                    try {
                        // create webView to display contents
                        webView = new WebView(this);
                        webView.setLayoutParams(fileViewParams);
                        // Script, file and content access are turned off, so the HTML renders as
                        // static markup without reaching local files or content providers.
                        webView.getSettings().setJavaScriptEnabled(false);
                        webView.getSettings().setAllowFileAccess(false);
                        webView.getSettings().setAllowContentAccess(false);
                        // With a null encoding, loadData treats the string as URL-encoded text
                        // rather than base64.
                        webView.loadData(new String(data, "ISO-8859-1"), "text/html", null);

                        // add it to a scroll view
                        ScrollView webViewParent = new ScrollView(this);
                        webViewParent.setLayoutParams(fileViewParams);
                        webViewParent.addView(webView);

                        // add to file display view parent
                        fileView.addView(webViewParent);

                    } catch (Exception e) {
                        // error displaying HTML
                        Logger.e(LOG_TAG, "error displaying HTML file in full screen");

                        displayErrorMessage(fileView, getResources().getString(R.string.data_services_file_error_displaying_html));
                    }

                    break;

                case FILE_TYPE_IMAGE:

                    ImageView imageView;
                    try {
                        // create image view to display the image
                        imageView = new ImageView(this);
                        imageView.setLayoutParams(fileViewParams);
                        // data is non-null here because the check above sent the null case to the
                        // error branch. decodeByteArray returns null for bytes it cannot decode,
                        // which leaves the view empty instead of reaching the catch.
                        imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                        // Lets the view resize to the bitmap's aspect ratio within the full-size
                        // params.
                        imageView.setAdjustViewBounds(true);

                        // add to file display view parent
                        fileView.addView(imageView);

                    } catch (Exception e) {
                        // error displaying image
                        Logger.e(LOG_TAG, "error displaying image file in full screen");

                        displayErrorMessage(fileView, getResources().getString(R.string.data_services_file_error_displaying_image));
                    }

                    break;

                case FILE_TYPE_PDF:
                    try {
                        // The viewer reads the PDF from filePath itself, so data is not used in
                        // this branch.
                        pdfViewPager = new PDFViewPager(this, filePath);
                        setContentView(pdfViewPager);
                        // The pager replaces the whole content view, and the early return skips
                        // the close button and the final setContentView, so the PDF screen has no
                        // close button.
                        return;
                    } catch (Exception e) {
                        // error displaying pdf
                        Logger.e(LOG_TAG, "error displaying pdf file in full screen");

                        // If the viewer cannot be created, the no-data message is shown in the
                        // normal layout with the close button.
                        displayErrorMessage(fileView, getResources().getString(R.string.data_services_file_error_displaying_file_no_data));
                    }
                    break;

                // Types outside the four constants, including the default 0, show an unknown-type
                // message.
                default:

                    // undefined
                    Logger.e(LOG_TAG, "fullscreen file display not possible, unknown file type");

                    // displays the error message
                    displayErrorMessage(fileView, getResources().getString(R.string.data_services_file_error_displaying_file_unknown_type));

            }
        }

        // close button
        ImageView closeButton = new ImageView(this);
        RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeButtonParam);
        int padding = getResources().getDimensionPixelSize(R.dimen.data_service_file_fullscreen_button_padding);
        closeButton.setPadding(padding, padding, padding, padding);
        closeButton.setImageResource(R.drawable.return_from_fullscreen);

        // Added after the content, so the wrap-content button is drawn above it in the parent's
        // top-right corner.
        fileView.addView(closeButton);

        // react to it by finishing the activity
        closeButton.setOnTouchListener(new OnSingleTapListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // nothing to do here
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Finishing ends this screen; onDestroy then closes any PDF pager adapter.
                finish();
                return true;
            }

        });

        // add the parent to the content view
        setContentView(fileView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the PDF branch sets pdfViewPager, so nothing is closed for other types; the cast
        // expects the pager's adapter to be a PDFPagerAdapter.
        if (pdfViewPager != null) {
            ((PDFPagerAdapter) pdfViewPager.getAdapter()).close();
        }
    }

    /**
     * displays an error message in the given parent view
     *
     * @param fileView
     *            view in which the error message should be displayed
     * @param message
     *            the error message
     */
    private void displayErrorMessage(final RelativeLayout fileView, final String message) {

        // create text view with error message
        TextView errorTextView = new TextView(this);
        // Full-size, centred text, so the message fills the parent's area beneath the close
        // button.
        errorTextView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        errorTextView.setText(message);
        errorTextView.setTextColor(Color.BLACK);
        errorTextView.setBackgroundColor(Color.WHITE);
        errorTextView.setGravity(Gravity.CENTER);

        // add errorView to file display view parent
        fileView.addView(errorTextView);

    }

    /**
     * Source-only annotation that lets lint check int values against the four FILE_TYPE constants;
     * it leaves no trace at runtime.
     */
    @IntDef({ FILE_TYPE_TEXT, FILE_TYPE_HTML, FILE_TYPE_IMAGE, FILE_TYPE_PDF })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
