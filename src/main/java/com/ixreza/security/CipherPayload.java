/*
 * Plain holder pairing a version number with a byte payload.
 */
package com.ixreza.security;

public final class CipherPayload {

    public int version;
    public byte[] payload;

    public CipherPayload(HttpClient2 client, int version, byte[] payload) {
        this.version = version;
        // Stores the caller's array itself, not a copy.
        this.payload = payload;
    }
}
