package com.quatetix.mscope.common.framework.plugin.impl.filesystem;

import org.apache.hc.core5.http.io.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.hc.core5.http.HttpEntity;

class ProgressEntity extends HttpEntityWrapper {

    private final ProgressListener listener;

    public ProgressEntity(HttpEntity wrappedEntity, ProgressListener listener) {
        super(wrappedEntity);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(outstream instanceof ProgressOutputStream ?
                outstream : new ProgressOutputStream(outstream, listener, getContentLength()));
    }

    public static interface ProgressListener {

        public void onProgress(float percent);

    }

    static class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long bytesWritten;
        private long totalBytes;

        ProgressOutputStream(OutputStream out, ProgressListener listener, long totalBytes) {
            super(out);
            this.listener = listener;
            bytesWritten = 0;
            this.totalBytes = totalBytes;
        }


        @Override
        public void write(byte[] b, int off, int l) throws IOException {
            out.write(b, off, l);
            bytesWritten += l;
            listener.onProgress(getPercent());
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            bytesWritten++;
            listener.onProgress(getPercent());
        }

        private float getPercent() {
            return ((float)bytesWritten) / totalBytes * 100;
        }

    }

}
