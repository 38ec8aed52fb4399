// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter), written
// from the callers: opens a PDF file through the app's com.shockwave.pdfium.PdfRenderer and hands
// a ViewPager one ImageView per page, each page rendered at screen width. A file that can't be
// opened gives an adapter with no pages and an error message instead of an exception.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfRenderer;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PDFPagerAdapter extends PagerAdapter {
    private final View.OnClickListener pageClickListener;
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private PdfRendererParams params;
    private String errorMessage;
    private int count;

    protected PDFPagerAdapter(Context context, String pdfPath, View.OnClickListener listener) {
        this.pageClickListener = listener;
        try {
            descriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(context);
            renderer.openFile(descriptor);
            count = renderer.getPageCount();
            PdfRenderer.Page page = renderer.openPage(0);
            int width = Math.min(context.getResources().getDisplayMetrics().widthPixels, 1440);
            params = new PdfRendererParams(width, Math.round(width * page.getHeight() / page.getWidth()));
            page.close();
        } catch (Exception e) {
            count = 0;
            errorMessage = "文档打开失败：" + e.getMessage();
            close();
        }
    }

    /** Null when the file opened; else why it did not. */
    public String getErrorMessage() {
        return errorMessage;
    }

    public PdfRendererParams getParams() {
        return params;
    }

    public List<PdfDocument.Bookmark> getBookmarks() {
        return renderer != null ? renderer.getBookmarks() : Collections.emptyList();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page here is a plain ImageView, so it cannot be pinch-zoomed, unlike the library,
        // whose pages are zoomable through PhotoView.
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setAdjustViewBounds(true);
        Bitmap bitmap = bitmaps.get(position);
        if (bitmap == null && renderer != null) {
            PdfRenderer.Page page = renderer.openPage(position);
            int width = params.getWidth();
            bitmap = Bitmap.createBitmap(width, Math.max(1, Math.round(width * page.getHeight() / page.getWidth())), Bitmap.Config.ARGB_8888);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            bitmaps.put(position, bitmap);
        }
        view.setImageBitmap(bitmap);
        if (pageClickListener != null) view.setOnClickListener(pageClickListener);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        Bitmap bitmap = bitmaps.get(position);
        bitmaps.remove(position);
        if (bitmap != null) bitmap.recycle();
    }

    /** Closes the document and the file; the adapter shows nothing afterwards. */
    public void close() {
        bitmaps.clear();
        if (renderer != null) renderer.close();
        renderer = null;
        try {
            if (descriptor != null) descriptor.close();
        } catch (Exception ignored) {
        }
        descriptor = null;
    }

    public static class Builder {
        private final Context context;
        private String pdfPath = "";
        private View.OnClickListener pageClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPdfPath(String pdfPath) {
            this.pdfPath = pdfPath;
            return this;
        }

        /** The pages carry no title line here, so the title is not kept. */
        public Builder setTitle(String title) {
            return this;
        }

        public Builder setOnPageClickListener(View.OnClickListener listener) {
            this.pageClickListener = listener;
            return this;
        }

        public PDFPagerAdapter create() {
            return new PDFPagerAdapter(context, pdfPath, pageClickListener);
        }
    }
}
