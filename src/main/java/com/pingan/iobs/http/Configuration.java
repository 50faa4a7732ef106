package com.pingan.iobs.http;

/** Settings of one upload or download: hosts, resume record, timeout (ms), retries, slice size. */
public final class Configuration {
    /** Bytes per slice of a 4 MB block. */
    public static final int CHUNK_SIZE = 256 * 1024;

    /**
     * In milliseconds; the default is 60 000.
     */
    public final int timeout;
    public final int retryMax;
    public final int chunkSize;
    public final Zone zone;
    /** true: the hosts are reached over https. */
    public final boolean hostOption;
    public final FileRecorder recorder;
    public final ResultListener resultListener;

    /** Told the bucket and key once a resumable upload has ended. */
    public interface ResultListener {
        void onResult(String bucket, String key);
    }

    private Configuration(Builder builder) {
        timeout = builder.timeout;
        // These are fixed, and the builder cannot change them. With 256 KB slices, a 4 MB block
        // has 16 slices.
        retryMax = 3;
        chunkSize = CHUNK_SIZE;
        // Must be set before any upload or download, because RequestManager calls zone.upHost
        // without a null check.
        zone = builder.zone;
        hostOption = builder.useHttps;
        // Null means files over 4 MB go up as one streamed post instead of resumably.
        recorder = builder.recorder;
        resultListener = builder.resultListener;
    }

    public static final class Builder {
        private int timeout = 60 * 1000;
        private Zone zone;
        /**
         * https unless switched off.
         */
        private boolean useHttps = true;
        private FileRecorder recorder;
        private ResultListener resultListener;

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Builder recorder(FileRecorder recorder) {
            this.recorder = recorder;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Builder resultListener(ResultListener resultListener) {
            this.resultListener = resultListener;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
