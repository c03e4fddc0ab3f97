/*
 * Host stand-in: android.graphics.pdf.PdfRenderer does not run under Robolectric (its native part
 * is missing), so this shadow counts the pages with PDFBox. A password-protected PDF throws
 * SecurityException, as on a device.
 */
package stubs;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        byte[] bytes = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        try (PDDocument document = Loader.loadPDF(bytes)) {
            pageCount = document.getNumberOfPages();
        } catch (InvalidPasswordException e) {
            throw new SecurityException(e);
        }
    }

    @Implementation
    protected int getPageCount() {
        // The count still comes back after close(), where the real PdfRenderer throws
        // IllegalStateException once closed.
        return pageCount;
    }

    /** The pages were read whole in the constructor, so nothing is left open. */
    @Implementation
    protected void close() {
    }
}
