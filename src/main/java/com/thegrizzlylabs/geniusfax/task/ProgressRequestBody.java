/*
 * Wraps another OkHttp request body so that writing it reports upload progress. Content type and
 * length come from the delegate. writeTo pushes the delegate's bytes through a CountingSink, which
 * tells the listener the cumulative percentage written.
 */
package com.thegrizzlylabs.geniusfax.task;

import com.thegrizzlylabs.common.LogUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Allows to report progress while uploading files
 */
public class ProgressRequestBody extends RequestBody {

    interface ProgressListener {
        void onProgressUpdate(long progress);
    }

    /**
     * Forwards each write unchanged, then reports bytesWritten * 100 / contentLength(); for
     * example, 4096 of 8192 bytes gives 50.
     */
    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            try {
                progressListener.onProgressUpdate(bytesWritten * 100 / contentLength());
            } catch (IOException e) {
                LogUtil.reportCaughtException(e);
            }
        }
    }

    private ProgressListener progressListener;
    private RequestBody mDelegate;

    ProgressRequestBody(RequestBody delegate, ProgressListener progressListener) {
        this.progressListener = progressListener;
        this.mDelegate = delegate;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        mDelegate.writeTo(bufferedSink);
        // Flushing pushes the bytes still held in the buffer through the CountingSink, so the last
        // chunk reaches the real sink and the final progress update is sent.
        bufferedSink.flush();
    }
}
