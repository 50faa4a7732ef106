package com.pingan.ai.b.c;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The face SDK's HTTP client: an OkHttp client built with the timeouts its builder is given.
 */
public class x {

    final OkHttpClient client;

    x(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient client() {
        return client;
    }

    /** Builder: a = connect, b = read, c = write timeout; bD() builds. */
    public static class a {
        /**
         * Timeouts that are not set keep OkHttp's defaults.
         */
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public a a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public a b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public a c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public x bD() {
            // Each bD() builds a new client from the same builder, so later setter calls affect
            // only clients built after them.
            return new x(builder.build());
        }
    }
}
