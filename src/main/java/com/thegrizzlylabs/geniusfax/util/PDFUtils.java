/*
 * Counts the pages of a PDF using the platform `PdfRenderer`. Try-with-resources closes the
 * renderer and then the file descriptor. Failures opening or reading the file propagate as
 * `IOException`.
 */
package com.thegrizzlylabs.geniusfax.util;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class PDFUtils {

    public static int getNumberOfPages(File file) throws IOException {
        try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor)) {
            return pdfRenderer.getPageCount();
        }
    }

}
