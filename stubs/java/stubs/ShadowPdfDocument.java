/*
 * Stand-in for the native PDF writer behind android.graphics.pdf.PdfDocument, which Robolectric
 * (the app's Android host here) does not provide. Each page is drawn by the app's own code onto a
 * bitmap-backed canvas, and writeTo stores every finished page as one JPEG image in a plain PDF
 * file. Text in these PDFs is part of the page images, not selectable text. Registered for all
 * Robolectric runs in src/test/resources/robolectric.properties.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static final class Document {
        final List<Bitmap> pages = new ArrayList<>();
        Bitmap current;
    }

    private static final Map<Long, Document> documents = new HashMap<>();
    // The page canvases share their native canvas with the PdfCanvas the app draws on, so they
    // are kept for the life of the process and never finalized twice.
    private static final List<Canvas> canvases = new ArrayList<>();
    private static long nextHandle = 1;

    @Implementation
    protected synchronized long nativeCreateDocument() {
        long handle = nextHandle++;
        documents.put(handle, new Document());
        return handle;
    }

    @Implementation
    protected static synchronized long nativeStartPage(long document, int width, int height,
            int left, int top, int right, int bottom) {
        Document doc = documents.get(document);
        // This stub ignores the content-rectangle arguments, so drawing starts at the page's
        // top-left and is not clipped; the platform writer offsets and clips page content to that
        // rectangle. The page is also rasterized at one pixel per point, where the platform keeps
        // the drawing as vector data.
        doc.current = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        doc.current.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(doc.current);
        canvases.add(canvas);
        return canvas.getNativeCanvasWrapper();
    }

    @Implementation
    protected synchronized void nativeFinishPage(long document) {
        Document doc = documents.get(document);
        doc.pages.add(doc.current);
        doc.current = null;
    }

    @Implementation
    protected synchronized void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<Bitmap> pages = documents.get(document).pages;
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        int objects = 2 + pages.size() * 3;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + i * 3).append(" 0 R ");
        }
        offsets.add(pdf.size());
        write(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>\nendobj\n");
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth();
            int h = page.getHeight();
            int pageObject = 3 + i * 3;
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q\n";
            offsets.add(pdf.size());
            write(pdf, pageObject + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h
                    + "] /Resources << /XObject << /Im0 " + (pageObject + 2) + " 0 R >> >> /Contents "
                    + (pageObject + 1) + " 0 R >>\nendobj\n");
            offsets.add(pdf.size());
            write(pdf, (pageObject + 1) + " 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content
                    + "endstream\nendobj\n");
            offsets.add(pdf.size());
            write(pdf, (pageObject + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size()
                    + " >>\nstream\n");
            jpeg.writeTo(pdf);
            write(pdf, "\nendstream\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        pdf.writeTo(out);
    }

    @Implementation
    protected synchronized void nativeClose(long document) {
        documents.remove(document);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
