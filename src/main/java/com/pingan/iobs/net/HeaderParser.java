package com.pingan.iobs.net;

/** The name StringRequest uses for HttpHeaderParser. */
final class HeaderParser extends HttpHeaderParser {
}
