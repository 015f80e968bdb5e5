/* Replaces PDFViewPager of the es.voghdev.pdfviewpager library, which no registry serves; written for this project from its callers. */
package es.voghdev.pdfviewpager.library;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import java.io.IOException;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

/** Shows the pages of a PDF file one per screen, swiped sideways. */
public class PDFViewPager extends ViewPager {

    public PDFViewPager(Context context, String pdfPath) throws IOException {
        super(context);
        setAdapter(new PDFPagerAdapter(context, pdfPath));
    }
}
