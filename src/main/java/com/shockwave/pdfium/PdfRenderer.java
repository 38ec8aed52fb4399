/*
 * Wraps a PdfiumCore to open one PDF from a file descriptor, report its page count and outline,
 * and draw its pages into bitmaps. The renderer holds a single PdfDocument set by openFile, and
 * openPage, getPageCount, getBookmarks and close all act on that shared document, so openFile has
 * to come first. Each Page shares the same core and document and is tied to one page index, which
 * its constructor opens. Closing the renderer closes the document through the core.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PdfRenderer {
    private final PdfiumCore mPdfiumCore;
    /**
     * Null until openFile succeeds, which is why the count, bookmark and close methods check it
     * first.
     */
    private PdfDocument mPdfDocument;

    public PdfRenderer(Context context) throws IOException{
        mPdfiumCore = new PdfiumCore(context);
    }

    public void openFile(ParcelFileDescriptor parcel) throws IOException {
        mPdfDocument = mPdfiumCore.newDocument(parcel);
    }

    /**
     * Requires a prior openFile, because the new Page is built with whatever document is currently
     * held.
     */
    public Page openPage(int page) {
        return new Page(mPdfiumCore, mPdfDocument, page);
    }

    /** 
     * get whole count of loaded pdf pages
     * @return count of pdf pages
     */
    public int getPageCount() {
        if (mPdfDocument != null) {
            return mPdfiumCore.getPageCount(mPdfDocument);
        } else {
            return 0;
        }
    }

    /** @return the outline of loaded pdf file,
     *  every Bookmark is a chapter of this pdf file
     */
    public List<PdfDocument.Bookmark> getBookmarks() {
        List<PdfDocument.Bookmark> bookmarks;
        if (mPdfDocument != null) {
            bookmarks = mPdfiumCore.getTableOfContents(mPdfDocument);
            // With no outline in the file, one bookmark is made per page; for example, three pages
            // give pageIdx values 0, 1 and 2, with page numbers 1, 2 and 3 in the titles.
            if (bookmarks == null || bookmarks.size() == 0) {
                int pageCount = getPageCount();
                bookmarks = new ArrayList<>(pageCount);
                PdfDocument.Bookmark bookmark;
                for (int i = 0; i < pageCount; i++) {
                    bookmark = new PdfDocument.Bookmark();
                    //chapter name, here is "第*页" because of no original chapter outline of this pdf.
                    bookmark.title = String.format(Locale.CHINA,"第%d页", (i+1));
                    //the first page of chapter.
                    bookmark.pageIdx = i;
                    bookmarks.add(bookmark);
                }
            }
        } else {
            return Collections.emptyList();
        }
        return bookmarks;
    }

    public void close() {
        if (mPdfDocument != null) {
            mPdfiumCore.closeDocument(mPdfDocument); // important!
        }
    }

    public static class Page {

        public final static int RENDER_MODE_FOR_DISPLAY = 10;

        private final PdfiumCore core;
        private final PdfDocument document;
        //pdf页面位置
        private final int position;

        public Page(PdfiumCore core, PdfDocument document, int position) {
            this.core = core;
            this.document = document;
            this.position = position;

            // Opens the page through the core here, before any size query or render is made on
            // this position.
            core.openPage(document, position);
        }

        public float getWidth() {
            return core.getPageWidthPoint(document, position);
        }

        public float getHeight() {
            return core.getPageHeightPoint(document, position);
        }

        public void render(Bitmap bitmap, Object startX, Object startY, int renderMode) {
            // Fills the whole bitmap from its top-left corner, taking the area size from the
            // bitmap's own width and height.
            core.renderPageBitmap(document, bitmap, position, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight());
        }

        public void close() {

        }
    }
}
