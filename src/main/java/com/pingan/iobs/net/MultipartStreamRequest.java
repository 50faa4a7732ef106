/*
 * Uploads file parts as a raw POST body streamed by writeBody, intended for large files. For each
 * part it prefers the part's input stream and reads it to the end, and falls back to the in-memory
 * array slice when there is no stream. Progress is reported per part. The text response, decoded
 * with the header charset, goes to the listener.
 */
package com.pingan.iobs.net;

import com.pingan.iobs.NetworkResponse;
import com.pingan.iobs.Request;
import com.pingan.iobs.Response;
import com.pingan.iobs.RetryPolicy;
import com.pingan.iobs.error.AuthFailureError;
import com.pingan.iobs.error.RequestError;
import com.pingan.iobs.callback.Listener;
import com.pingan.iobs.http.Configuration;
import com.pingan.iobs.models.FormFile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 主要支持上传大文件
 * Multipart Stream Request
 */
@SuppressWarnings("all")
public final class MultipartStreamRequest extends Request {
  private Configuration config;
  private final Listener<String> listener;
  private String boundary = "---------7dc05dba8f3e19";
  private Map<String, String> headers;
  private Map<String, String> params;
  private FormFile[] files;

  public MultipartStreamRequest(String url, Listener<String> listener, Map<String, String> params,
      Configuration config, FormFile[] files) {
    // Method code 1 is handled as POST by HttpClientStack.
    super(1, url, (Listener) listener); // POST
    this.listener = listener;
    initialize();
    this.config = config;
    this.params = params;
    this.files = files;
    setRetryPolicy(new RetryPolicy(this.config.timeout, 0));
  }
  
  @Override
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
    String parsed;
    try {
        parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    } catch (UnsupportedEncodingException e) {
        // If the header charset is unsupported, the platform default charset is used instead.
        parsed = new String(response.data);
    }
    return Response.success(parsed, response.statusCode,HttpHeaderParser.parseCacheHeaders(response));
  }

  @Override
  public void deliverResponse(int statusCode, Object response) {
    String data = (String) response;
    listener.onResponse(statusCode, data);
  }

  @Override
  public void writeBody(OutputStream out) {
    // This cast sits outside the try block, so a stream of another type throws to the caller
    // instead of reaching onError.
    DataOutputStream os = (DataOutputStream) out;
    
    try {
      if(files!=null){
        for(FormFile formfile : files){
          if(formfile.getInStream()!=null){
            byte[] buffer = new byte[1024];
            int isize = -1;
            int totalSize = 0;
            //写入文件的二进制
            while((isize=formfile.getInStream().read(buffer, 0, 1024)) != -1){
              os.write(buffer, 0, isize);
              totalSize += isize;
              if (listener != null){
                // totalSize restarts for each part, so progress is measured against that part's
                // getFileSize().
                listener.onProgress(formfile.getFileSize(), totalSize);
              }
            }
            // The part's stream is closed after it is fully written.
            formfile.getInStream().close();
          }else {
            int bufferSize = 0;
            while (bufferSize<formfile.getLen()){
              long leftSize = formfile.getLen() - bufferSize;
              // The remaining length is written in one call, so this loop runs once per part.
              os.write(formfile.getData(),(int)(formfile.getOffset()+bufferSize),(int)leftSize);
              bufferSize+=leftSize;
              if (listener != null){
                listener.onProgress(formfile.getFileSize(),bufferSize);
              }
            }
          }
        }
      }
      os.flush();
    }catch (Exception e) {
      // Any Exception thrown inside the try block, runtime ones included, is reported to the
      // listener and not rethrown.
      listener.onError(new RequestError(e.toString()));
      try {
        os.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
  }
  
  @Override
  public void deliverError(RequestError error) {
      listener.onError(error);
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    // A fresh map on each call, so edits to a returned map do not persist.
    headers = new HashMap<String, String>();
    headers.put("Charset", "UTF-8");
    headers.put("Connection", "Keep-Alive");
    headers.put("Content-Type", "application/octet-stream");
    return headers;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    StringBuilder sb = new StringBuilder();
    // A zero-length array, so file data reaches the server only through writeBody.
    return sb.toString().getBytes();
  }

}
