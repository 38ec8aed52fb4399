// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library.PDFViewPager): the ViewPager that
// shows a PDFPagerAdapter's pages, one page per screen.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PDFViewPager extends ViewPager {
    public PDFViewPager(Context context) {
        super(context);
    }

    public PDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
