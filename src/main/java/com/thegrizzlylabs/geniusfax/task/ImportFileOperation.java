/*
 * Turns content URIs into Document objects backed by local copies. The file type of each URI is
 * detected and checked against PDF, JPEG, BMP and PNG, and the content is then copied into a
 * temporary fax file. A page count is taken next: the PDF's own count, or 1 for images. Any
 * failure surfaces as an IOException whose message is a localized error string.
 */
package com.thegrizzlylabs.geniusfax.task;

import android.content.Context;
import android.net.Uri;

import com.thegrizzlylabs.common.FileType;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.model.Document;
import com.thegrizzlylabs.geniusfax.util.GFFileHelpers;
import com.thegrizzlylabs.geniusfax.util.PDFUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Imports a list of content URIs, creating a list of Document objects, throwing IOException in case
 * something has gone wrong.
 * */
public class ImportFileOperation {

    private static final List<FileType> SUPPORTED_FILE_TYPES = Arrays.asList(FileType.PDF, FileType.JPEG, FileType.BMP, FileType.PNG);
    private Context context;

    public ImportFileOperation(Context context) {
        this.context = context;
    }

    /**
     * Documents come back in URI order. The first failing URI aborts the whole import, and no list
     * is returned.
     */
    public List<Document> importFiles(List<Uri> uris) throws IOException {
        List<Document> documents = new ArrayList<>(uris.size());
        for (Uri uri : uris) {
            Document document = importFile(uri);
            documents.add(document);
        }
        return documents;
    }

    public Document importFile(Uri uri) throws IOException {
        FileType fileType = FileType.fromUri(context, uri);

        // The type is checked first, so an unsupported URI is rejected before any temporary file
        // is requested or any content is copied.
        if (!SUPPORTED_FILE_TYPES.contains(fileType)) {
            throw new IOException(context.getString(R.string.error_unsupported_format));
        }

        File file = GFFileHelpers.getTemporaryFaxFile(context, fileType);
        String fileName = GFFileHelpers.getFileNameWithoutExtension(context, uri);
        GFFileHelpers.copyContentUriToFile(uri, context, file);

        int pageCount = computePageCount(file, fileType);

        return new Document(file, pageCount, fileType, fileName);
    }

    private int computePageCount(File file, FileType fileType) throws IOException {
        if (FileType.PDF != fileType) {
            return 1;
        } else {
            try {
                return PDFUtils.getNumberOfPages(file);
            } catch (SecurityException e) {
                /* This is thrown by the SDK when trying to parse a password protected PDF. */
                throw new IOException(context.getString(R.string.error_import_password));
            }
        }
    }
}
