/*
 * Parses an upload token made of three colon-separated parts, the third being URL-safe Base64
 * JSON. The raw string is kept for request headers and query strings.
 */
package com.pingan.iobs.http;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

// 管理 token
public final class UploadToken {
    public final String token;
    private String returnUrl = null;


    // new upload token
    private UploadToken(final JSONObject ret,final String token) {
        super();
        this.returnUrl = ret.optString("returnUrl");
        this.token = token;
    }

    /**
     * parse token
     * @param token token string
     * @return the inital of upload token
     */
    public static UploadToken parse(final String token){
        String[] temp = null;
        try{
            // split throws only for a null token here, so that case returns null.
            temp = token.split(":");
        } catch (final Exception e){
            return null;
        }
        if(temp.length != 3){
            return null;
        }


        final byte[] bytJson;
        try {
            bytJson = Base64.decode(temp[2], Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (final IllegalArgumentException e) {
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(new String(bytJson));
        } catch (final JSONException e) {
            return null;
        }
        // A token is accepted only when its JSON has a non-empty scope and a non-zero deadline.
        // Every failed step returns null instead of throwing.
        if(json.optString("scope").equals("")    ||
            json.optInt("deadline") == 0
            ){
            return null;
        }else{
            final UploadToken uploadToken = new UploadToken(json,token);
            return uploadToken;
        }
    }

    @Override
    public final String toString() {
        return token;
    }

}
