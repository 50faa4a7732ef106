package com.ixreza.hpack;

import com.twitter.hpack.Decoder;
import com.twitter.hpack.HeaderListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.http2.Header;
import okio.ByteString;

/**
 * Decodes the HPACK header blocks of one direction of an HTTP/2 connection (the served HPACK decoder does the
 * work) into OkHttp's header fields.
 */
public final class HpackDecoder {
    private final HeaderTable table;
    private final Decoder decoder;

    public HpackDecoder(HeaderTable table) {
        this.table = table;
        // The header list size is unlimited, and the table starts at the size currently in force.
        this.decoder = new Decoder(Integer.MAX_VALUE, table.settings.headerTableSize);
    }

    public Http2Settings getSettings() {
        return table.settings;
    }

    /** The header fields of one complete header block, in order. */
    public List<Header> decodeHeaders(byte[] block) throws IOException {
        final List<Header> headers = new ArrayList<>();
        // A null block gives an empty list and leaves the dynamic table unchanged.
        if (block == null) {
            return headers;
        }
        // The size in force can change between blocks, so it is synced before each block and the
        // dynamic table follows it.
        if (decoder.getMaxHeaderTableSize() != table.settings.headerTableSize) {
            decoder.setMaxHeaderTableSize(table.settings.headerTableSize);
        }
        // A malformed block makes decode throw IOException.
        decoder.decode(new ByteArrayInputStream(block), new HeaderListener() {
            @Override
            public void addHeader(byte[] name, byte[] value, boolean sensitive) {
                headers.add(new Header(ByteString.of(name), ByteString.of(value)));
            }
        });
        // Closes this block so the next call starts a new one. The dynamic table carries over
        // between blocks.
        decoder.endHeaderBlock();
        return headers;
    }
}
