package com.renvevex.lime;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The test host's stand-in for pdfium's native library, which is built for Android only: the
 * PdfiumCore members the app and its PDF view call, reading and rendering the document with PDFBox.
 * robolectric.properties names it for every test, with com.shockwave.pdfium instrumented.
 */
@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {

    /** Each open document's PDFBox document */
    private static final Map<PdfDocument, PDDocument> OPEN = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private PdfiumCore core;

    /** A password that does not open it fails as pdfium's does, with PdfPasswordException. */
    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        byte[] bytes = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
        PdfDocument document = ReflectionHelpers.callConstructor(PdfDocument.class);
        try {
            OPEN.put(document, Loader.loadPDF(bytes, password == null ? "" : password));
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
        return document;
    }

    @Implementation
    protected int getPageCount(PdfDocument document) {
        return OPEN.get(document).getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(PdfDocument document, int index) {
        return getPageSize(document, index).getWidth();
    }

    @Implementation
    protected int getPageHeight(PdfDocument document, int index) {
        return getPageSize(document, index).getHeight();
    }

    /** In pixels at the screen's density, as pdfium gives it (72 points an inch). */
    @Implementation
    protected Size getPageSize(PdfDocument document, int index) {
        PDRectangle box = OPEN.get(document).getPage(index).getCropBox();
        int dpi = ReflectionHelpers.getField(core, "mCurrentDpi");
        return new Size((int) (box.getWidth() * dpi / 72), (int) (box.getHeight() * dpi / 72));
    }

    /** The page drawn on white, drawSizeX by drawSizeY at startX, startY of the bitmap. */
    @Implementation
    protected void renderPageBitmap(PdfDocument document, Bitmap bitmap, int index, int startX, int startY,
                                    int drawSizeX, int drawSizeY, boolean renderAnnot) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(startX, startY, drawSizeX, drawSizeY);
        graphics.translate(startX, startY);
        PDDocument pdf = OPEN.get(document);
        PDRectangle box = pdf.getPage(index).getCropBox();
        try {
            new PDFRenderer(pdf).renderPageToGraphics(index, graphics, drawSizeX / box.getWidth(), drawSizeY / box.getHeight());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        graphics.dispose();
        bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
    }

    @Implementation
    protected void closeDocument(PdfDocument document) {
        try (PDDocument pdf = OPEN.remove(document)) {
            // closed
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
