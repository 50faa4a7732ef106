/*
 * Uploads file parts as a raw POST body that writeBody streams out, while getBody returns an empty
 * array. Each part comes either from an in-memory array slice (offset and len) or from its input
 * stream, limited to len bytes. Progress is reported per part through the listener. The response
 * body is decoded as text using the charset parsed from the response headers and passed to the
 * listener's onResponse.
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
 * 支持multiPart的实现,上传本地小文件.
 */
@SuppressWarnings("all")
public final class MultipartRequest extends Request {
  private final Listener<String> listener;
  private String boundary = "---------7dc05dba8f3e19";
  private Map<String, String> headers;
  private Map<String, String> params;
 
  /** 支持上传小文件，如果是大文件则应该采用 {@link MultipartStreamRequest} */
  private FormFile[] files;
  private Configuration config;
  
  public MultipartRequest(String url ,Listener<String> listener, Map<String, String> params,
      Configuration config, FormFile[] files) {
    // Method code 1 is handled as POST by HttpClientStack.
    super(1, url, (Listener) listener); // POST
    this.listener = listener;
    initialize();
    this.params = params;
    this.files = files;
    this.config = config;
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
    // The caller must pass a DataOutputStream; any other stream fails this cast before the try
    // block.
    DataOutputStream os = (DataOutputStream) out;
    
    try {
      if(files!=null){
        for(FormFile formfile : files){
          if (formfile.getData()!=null){
            int bufferSize = 0;
            while (bufferSize<formfile.getLen()){
              long leftSize = formfile.getLen() - bufferSize;
              // leftSize is everything that remains, so the loop writes a part in one call: offset
              // 100 and len 50 writes bytes 100 to 149 of the array.
              os.write(formfile.getData(),(int)(formfile.getOffset()+bufferSize),(int)leftSize);
              bufferSize+=leftSize;
              if (listener != null){
                // bufferSize restarts at zero for each part, so progress is per part, measured
                // against that part's getFileSize().
                listener.onProgress(formfile.getFileSize(),bufferSize);
              }
            }
          }else{
            // Without in-memory data the part is read from its stream, len bytes in 1 KB chunks.
            byte[] buffer = new byte[1024];
            int bufferSize = 0;
            int isize;
            // Math.min keeps reads within len: len 2500 is read as 1024, 1024, then 452. An early
            // end of stream also stops the loop.
            while (bufferSize<formfile.getLen() && (isize=formfile.getInStream().read(buffer, 0, (int)Math.min(1024, formfile.getLen() - bufferSize))) != -1){
              os.write(buffer, 0, isize);
              bufferSize+=isize;
              if (listener != null){
                listener.onProgress(formfile.getFileSize(),bufferSize);
              }
            }
            // Each stream-backed part's stream is closed once its bytes are written.
            formfile.getInStream().close();
          }
        }
      }
      os.flush();
    }catch (IOException e) {
      // The error goes to the listener and the output is closed, but nothing is rethrown, so the
      // caller of writeBody does not see the failure.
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
    // Rebuilt on each call, so callers cannot keep changes in this map.
    headers = new HashMap<String, String>();
    headers.put("Charset", "UTF-8");
    headers.put("Connection", "Keep-Alive");
    headers.put("Content-Type", "application/octet-stream");
    return headers;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    StringBuilder sb = new StringBuilder();
    // A zero-length array, so HttpClientStack attaches an empty entity; file data is sent only
    // through writeBody.
    return sb.toString().getBytes();
  }
  
  /**
   * 返回第一个非空文件的长度作为内容长度
   */
  public long getContentLength(){
    // Only the first non-null part counts, not the sum: for [null, A(len 10), B(len 20)] the
    // result is 10, and 0 when files is null or holds only nulls.
    long fileSize = 0;
    if(files!=null){
      for(FormFile file : files){
        if(file!=null){
          fileSize = file.getLen();
          break;
        }
      }
    }
    return fileSize;
  }

}
