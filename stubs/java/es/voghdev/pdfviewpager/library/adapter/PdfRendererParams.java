// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library.adapter.PdfRendererParams): the pixel
// size the pages are rendered at, taken from the first page (its width fits the screen).
package es.voghdev.pdfviewpager.library.adapter;

public class PdfRendererParams {
    private final int width;
    private final int height;

    public PdfRendererParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
