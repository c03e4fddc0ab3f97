package com.thegrizzlylabs.common

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

/**
 * Collection of file types with their mime types and extensions
 */
enum class FileType(val extensions: List<String>, private val mimeTypes: List<String>) {
    BMP(
        mimeTypes = listOf("image/bmp"),
        extensions = listOf(".bmp")
    ),

    JPEG(
        mimeTypes = listOf("image/jpeg", "image/jpg"),
        extensions = listOf(".jpg", ".jpeg")
    ),

    PNG(
        mimeTypes = listOf("image/png"),
        extensions = listOf(".png")
    ),

    PDF(
        mimeTypes = listOf("application/pdf"),
        extensions = listOf(".pdf")
    ),

    TXT(
        mimeTypes = listOf("text/plain"),
        extensions = listOf(".txt")
    );

    /**
     * Every entry needs at least one mime type, because mainMimeType takes the first one.
     */
    init {
        require(mimeTypes.isNotEmpty())
    }

    /**
     * The first extension is the preferred one, e.g. JPEG gives ".jpg". This relies on each entry
     * listing at least one extension.
     */
    val extension: String
        get() = extensions.first()

    /**
     * For example, JPEG gives "image/jpeg", even though "image/jpg" also maps to JPEG.
     */
    val mainMimeType: String
        get() = mimeTypes.first()

    companion object {
        /**
         * Fetches the instance of FileType corresponding to the passed mime type
         * @param mimeType mime type
         * @return the FileType corresponding to the passed mime type, null if it's unknown
         */
        @JvmStatic
        fun fromMimeType(mimeType: String?): FileType? {
            // The match is exact and case-sensitive. A null or unknown type returns null.
            return values().find { it.mimeTypes.contains(mimeType) }
        }

        /**
         * Fetches the instance of FileType corresponding to the file extension
         * @param extension file extension
         * @return the FileType corresponding to the passed extension, null if it's unknown
         */
        @JvmStatic
        fun fromExtension(extension: String?): FileType? {
            // The input is lowercased, so ".JPG" maps to JPEG. The leading dot is required: "jpg"
            // matches nothing.
            return values().find { it.extensions.contains(extension?.lowercase()) }
        }

        /**
         * Fetches the instance of FileType corresponding to the Uri
         *
         * Can be used for access to files using file scheme (file://) and content scheme (content://)
         * @param uri uri with the filepath to check
         * @return the FileType corresponding to the passed extension, null if it's unknown
         */
        @JvmStatic
        fun fromUri(context: Context, uri: Uri): FileType? {
            return when {
                // For file URIs the type comes from the path's extension. For content URIs it
                // comes from the resolver's mime type. Any other scheme is reported and gives
                // null.
                uri.scheme == ContentResolver.SCHEME_FILE -> {
                    uri.path?.let { fromFilePath(it) }
                }
                uri.scheme == ContentResolver.SCHEME_CONTENT -> {
                    fromMimeType(context.contentResolver.getType(uri))
                }
                else -> {
                    LogUtil.reportCaughtException(RuntimeException("Unknown uri scheme: ${uri.scheme}"))
                    null
                }
            }
        }

        /**
         * Fetches the instance of FileType corresponding to the file
         * @param filePath file to check
         * @return the FileType corresponding to the passed extension, null if it's unknown
         */
        @JvmStatic
        fun fromFilePath(filePath: String): FileType? {
            return fromExtension(FileHelpers.getFileExtension(filePath))
        }
    }
}
