package com.ixreza.hpack;

/**
 * What the two header decoders of one HTTP/2 connection share: the connection's settings, among them the size
 * their dynamic tables may grow to. Each decoder keeps its own dynamic table (one per direction, RFC 7541).
 */
public final class HeaderTable {
    /**
     * One settings object per connection, read by both decoders for their table size.
     */
    final Http2Settings settings = new Http2Settings();
}
