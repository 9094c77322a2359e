/*
 * Builds one HTTP request for each build call and runs it in the background through submit. For
 * GET, params go into the query string; for POST, they are sent as a JSON object body; for any
 * other method, params are not sent. Every request disables caching and uses the given connect
 * timeout, an API-key header and a JSON content type, followed by the caller's headers. A 200
 * response resolves the Deferred with a FermataResponse built from the body. Any other status
 * rejects it with an exception whose message is the response body text.
 */
package com.renvevex.libballyhooj.deferred;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renvevex.libballyhooj.fermata.FermataRequest;
import com.renvevex.libballyhooj.fermata.FermataResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class HttpCommand extends Command<FermataResponse> {

  public HttpCommand(ExecutorService executor) {
    super(executor);
  }

  public Deferred build(final FermataRequest request, final Integer timeout) {
    return super.submit(() -> {
      HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((request.getMethod()
        .equals("GET") ? new URL(buildUrl(request.getUrl(), request.getParams())) : new URL(request.getUrl()))
        .openConnection());
      urlConnection.setRequestMethod(request.getMethod());
      urlConnection.setUseCaches(false);
      // The Integer is unboxed here, so a null timeout throws and rejects the Deferred.
      urlConnection.setConnectTimeout(timeout);
      urlConnection.setRequestProperty("x-torvator-api-key", request.getApiKey());
      urlConnection.setRequestProperty("Content-Type", "application/json");
      // Caller headers are set after the defaults, so a header with the same name replaces the
      // default value.
      for (Map.Entry<String, String> headerIter : request.getHeaders().entrySet()) {
        urlConnection.setRequestProperty(headerIter.getKey(), headerIter.getValue());
      }

      // Method names are compared case-sensitively. Example: params {a: "1"} give the body
      // {"a":"1"}, encoded as UTF-8.
      if (request.getMethod().equals("POST")) {
        OutputStream os = urlConnection.getOutputStream();
        JSONObject params = new JSONObject();
        for (Map.Entry<String, String> p : request.getParams().entrySet()) {
          params.put(p.getKey(), p.getValue());
        }
        byte[] bytes = params.toString().getBytes("UTF-8");
        os.write(bytes);
        os.flush();
        os.close();
      }

      // The body is read from the error stream. If there is no error stream and the status is
      // below 400, such as 204, the normal stream is read instead. Otherwise the body is empty,
      // which gives an exception with an empty message. The connection is disconnected before the
      // exception is thrown.
      if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        InputStream es = null;
        byte[] body;
        try {
          es = urlConnection.getErrorStream();
          if (es == null && urlConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
            es = urlConnection.getInputStream();
          }
          body = es == null ? new byte[0] : readBytes(es);
        } finally {
          if (es != null) {
            es.close();
          }
          urlConnection.disconnect();
        }
        throw new Exception(new String(body));
      }
      InputStream is = urlConnection.getInputStream();
      byte[] body = readBytes(is);
      is.close();

      return new FermataResponse(body);
    });
  }

  /**
   * Keys and values are URL-encoded as UTF-8, in HashMap iteration order, and a null value becomes
   * "null". Example: {q: "a b"} appends "?q=a+b". An empty map still appends a trailing "?".
   */
  public final String buildUrl(String url, HashMap<String, String> params)
    throws UnsupportedEncodingException {
    StringBuilder bodyBuilder = new StringBuilder();
    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

    Map.Entry<String, String> param;
    while (iterator.hasNext()) {
      param = iterator.next();
      if (bodyBuilder.length() != 0) {
        bodyBuilder.append('&');
      }
      bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
      bodyBuilder.append('=');
      bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
    }
    return url + "?" + bodyBuilder.toString();
  }

  /**
   * Reads one byte at a time until end of stream and leaves the stream open; callers close it.
   */
  public byte[] readBytes(InputStream inputStream) throws IOException {
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

    int nRead;
    for (nRead = inputStream.read(); nRead != -1; nRead = inputStream.read()) {
      byteBuffer.write(nRead);
    }
    return byteBuffer.toByteArray();
  }

}
