// Stand-in for pdfium-android (com.shockwave.pdfium.PdfDocument): an opened PDF as PdfiumCore
// reads it, the page sizes in points, and the Bookmark (outline entry) type.
package com.shockwave.pdfium;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    /** Width and height in points of each page, in page order. */
    final List<int[]> pageSizes = new ArrayList<>();

    public static class Bookmark {
        private final List<Bookmark> children = new ArrayList<>();
        public String title;
        public long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }
}
