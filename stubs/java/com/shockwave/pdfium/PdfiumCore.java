// Stand-in for pdfium-android 1.9.0 (com.shockwave.pdfium.PdfiumCore), whose native renderer does
// not load on the JVM. Plain form: it reads the file's page tree (page count and each page's
// MediaBox, also inside Flate-compressed object streams) and renders each page as a blank white
// sheet of the asked size with its page number; it does not draw page content.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final String NUM = "\\s*(-?[\\d.]+)";
    private static final Pattern BOX = Pattern.compile("/MediaBox\\s*\\[" + NUM + NUM + NUM + NUM + "\\s*\\]");
    private static final Pattern ROTATE = Pattern.compile("/Rotate\\s+(-?\\d+)");
    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n");

    public PdfiumCore(Context context) {
    }

    /** Reads the whole file behind fd (which stays open); IOException if it is no PDF or has no pages. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        byte[] data = readAll(new FileInputStream(fd.getFileDescriptor()));
        String raw = new String(data, StandardCharsets.ISO_8859_1);
        if (!raw.startsWith("%PDF-")) throw new IOException("not a PDF file");
        String text = raw + inflateStreams(data, raw);

        PdfDocument doc = new PdfDocument();
        int[] fallback = box(text, 0, text.length(), new int[]{595, 842});
        Matcher page = PAGE.matcher(text);
        int from = 0;
        while (page.find()) {
            // A page's own keys lie between the end of the previous object and the end of this one.
            int start = Math.max(text.lastIndexOf("obj", page.start()), from);
            int end = text.indexOf("endobj", page.end());
            if (end < 0) end = text.length();
            Matcher next = PAGE.matcher(text);
            if (next.find(page.end()) && next.start() < end) end = next.start();
            int[] size = box(text, start, end, fallback);
            Matcher rotate = ROTATE.matcher(text).region(start, end);
            if (rotate.find() && Math.abs(Integer.parseInt(rotate.group(1))) % 180 == 90) {
                size = new int[]{size[1], size[0]};
            }
            doc.pageSizes.add(size);
            from = page.end();
        }
        if (doc.pageSizes.isEmpty()) {
            Matcher count = COUNT.matcher(text);
            int pages = 0;
            while (count.find()) pages = Math.max(pages, Integer.parseInt(count.group(1)));
            for (int i = 0; i < pages; i++) doc.pageSizes.add(fallback);
        }
        if (doc.pageSizes.isEmpty()) throw new IOException("no pages in PDF");
        return doc;
    }

    private static int[] box(String text, int start, int end, int[] fallback) {
        Matcher m = BOX.matcher(text).region(start, end);
        if (!m.find()) return fallback;
        float w = Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1));
        float h = Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2));
        return new int[]{Math.round(Math.abs(w)), Math.round(Math.abs(h))};
    }

    /** The inflated content of every stream that inflates, so object streams can be searched too. */
    private static String inflateStreams(byte[] data, String raw) {
        StringBuilder out = new StringBuilder();
        Matcher m = STREAM.matcher(raw);
        byte[] buf = new byte[8192];
        while (m.find()) {
            int end = raw.indexOf("endstream", m.end());
            if (end < 0) break;
            Inflater inflater = new Inflater();
            inflater.setInput(data, m.end(), end - m.end());
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int n;
                while ((n = inflater.inflate(buf)) > 0) bytes.write(buf, 0, n);
                out.append('\n').append(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
            } catch (Exception ignored) {
                // not Flate data
            } finally {
                inflater.end();
            }
        }
        return out.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        if (pageIndex < 0 || pageIndex >= doc.pageSizes.size()) {
            throw new IndexOutOfBoundsException("page " + pageIndex + " of " + doc.pageSizes.size());
        }
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return doc.pageSizes.get(index)[0];
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return doc.pageSizes.get(index)[1];
    }

    /** Outline entries; none are read, so callers fall back to one entry per page. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return Collections.emptyList();
    }

    /** Fills the given area of bitmap with the page: white, a grey frame and the page number. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(startX, startY, startX + drawSizeX, startY + drawSizeY, paint);
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(startX, startY, startX + drawSizeX - 1, startY + drawSizeY - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.max(12, drawSizeX / 12f));
        canvas.drawText(String.valueOf(pageIndex + 1), startX + drawSizeX / 2f, startY + drawSizeY / 2f, paint);
    }

    public void closeDocument(PdfDocument doc) {
        doc.pageSizes.clear();
    }
}
