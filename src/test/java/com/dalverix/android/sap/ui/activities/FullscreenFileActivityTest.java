/*
 * Checks the full-screen file screen with a PDF path. A readable two-page file must open as a
 * PDFViewPager whose adapter holds two pages, and a path with no file must show the no-data text
 * instead. The host JVM cannot render PDFs, so the first test swaps PdfRenderer for a shadow that
 * counts the page objects in the file's bytes; the second runs without that shadow. Both build the
 * screen from pdfIntent and call only create().
 */
package com.dalverix.android.sap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.android.sap.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import es.voghdev.pdfviewpager.library.PDFViewPager;

/** A PDF file opens in the full-screen pager, one page per PDF page. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenFileActivityTest {

    /**
     * A minimal PDF whose text holds one /Type/Pages object and two /Type/Page objects, so the
     * counting shadow finds exactly 2 pages.
     */
    private static final String TWO_PAGES = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n4 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n";

    /**
     * The host runtime has no PDF engine (PdfDocument and PdfRenderer are native), so the
     * renderer here only counts the page objects of the file it is given.
     */
    @Implements(PdfRenderer.class)
    public static class PageCountingPdfRenderer {
        private int pageCount;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
                // ISO-8859-1 maps each byte to one char, so the bytes decode without loss. The
                // [^s] after /Page keeps the page tree out: in TWO_PAGES, objects 3 and 4 match on
                // "/Type/Page/" and object 2's "/Type/Pages" does not, giving a count of 2.
                Matcher page = Pattern.compile("/Type\\s*/Page[^s]").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
                while (page.find()) {
                    pageCount++;
                }
            }
        }

        @Implementation
        protected int getPageCount() {
            return pageCount;
        }

        /**
         * There is nothing to release, since the shadow keeps only a count.
         */
        @Implementation
        protected void close() {
        }
    }

    @Test
    @Config(shadows = PageCountingPdfRenderer.class)
    public void pdfFileOpensInThePagerWithItsPageCount() throws Exception {
        // The file is written with the same charset the shadow reads it with, so the page markers
        // reach it unchanged.
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(TWO_PAGES.getBytes(StandardCharsets.ISO_8859_1));
        }

        ActivityController<FullscreenFileActivity> controller = Robolectric.buildActivity(FullscreenFileActivity.class, pdfIntent(pdf)).create();
        // The activity's own root view is the first child of the content frame.
        View content = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);

        // The class name is the failure message, so a failure shows which view was put there
        // instead of the pager.
        assertTrue(content.getClass().getName(), content instanceof PDFViewPager);
        assertEquals(2, ((PDFViewPager) content).getAdapter().getCount());
        controller.destroy();
    }

    @Test
    public void unreadablePdfShowsTheNoDataMessage() {
        // This file is never written, so the path names nothing to read.
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.pdf");

        FullscreenFileActivity activity = Robolectric.buildActivity(FullscreenFileActivity.class, pdfIntent(missing)).create().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals(activity.getString(R.string.data_services_file_error_displaying_file_no_data), ((TextView) content.getChildAt(0)).getText().toString());
    }

    private static Intent pdfIntent(File file) {
        return new Intent(RuntimeEnvironment.getApplication(), FullscreenFileActivity.class)
                .putExtra(FullscreenFileActivity.EXTRA_FILE_TYPE, FullscreenFileActivity.FILE_TYPE_PDF)
                .putExtra(FullscreenFileActivity.EXTRA_FILE_PATH, file.getPath());
    }
}
