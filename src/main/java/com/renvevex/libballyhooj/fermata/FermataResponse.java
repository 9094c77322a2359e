/*
 * Wraps a raw response body and decodes it as UTF-8 text or as a JSON object.
 */
package com.renvevex.libballyhooj.fermata;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FermataResponse {

    public byte[] body;

    public FermataResponse(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }
    public String getBodyText() throws UnsupportedEncodingException {
        return new String(body, "UTF-8");
    }

    public JSONObject getBodyJson() throws JSONException, UnsupportedEncodingException {
        // A null body yields an empty JSONObject, while text that is not a JSON object throws
        // JSONException.
        if (body != null) {
            String bodyText =  new String(body, "UTF-8");
            return new JSONObject(bodyText);
        }
        return new JSONObject();
    }
}
