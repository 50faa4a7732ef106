/*
 * Downloads a response body into a file under a directory, writing first into a sibling ".tmp"
 * file and giving it the final name only after parsing. readBody streams the entity into the temp
 * file. It appends at the temp file's current length when the response shows range support and
 * truncates the file otherwise, reporting progress per chunk and stopping early on cancel.
 * parseNetworkResponse then checks cancellation and the temp file's readability and size before
 * renaming it to the destination, with a null result on success. Both methods share tempFile and
 * destFile, so readBody must run before parsing.
 */
package com.pingan.iobs.net;

import android.text.TextUtils;
import android.util.Log;

import com.pingan.iobs.Logger;
import com.pingan.iobs.NetworkResponse;
import com.pingan.iobs.ProgressListener;
import com.pingan.iobs.Request;
import com.pingan.iobs.Response;
import com.pingan.iobs.RetryPolicy;
import com.pingan.iobs.error.RequestError;
import com.pingan.iobs.error.ResponseException;
import com.pingan.iobs.error.AuthFailureError;
import com.pingan.iobs.callback.Listener;
import com.pingan.iobs.http.Configuration;
import com.pingan.iobs.util.HeaderUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * 文件下载请求, 支持断点续传<br>
 * 下载文件成功后，Response的Result为空，其他失败的情况Result为具体错误信息。
 */
public final class FileDownloadRequest extends Request{

	/** 文件名 */
	private String fileName;
	/** 目录 */
	private String directory;

	/** 下载文件 */
	private File tempFile = null;
	/** 文件最终保存路径--用于重命名 */
	private File destFile = null;
	
	private Configuration config;
	/**
	 * 构造方法
	 * @param directory 目录
	 * @param fileName  文件名
	 * @param config    配置
	 * @param url       url
	 * @param listener  监听器
	 */
	public FileDownloadRequest(String directory, String fileName, Configuration config, String url, Listener listener) {
		super(url, listener);
		this.fileName = fileName;
		this.directory = directory;
		// Paths are joined by plain concatenation, so directory must end with a separator:
		// "/sdcard/dl/" plus "a.zip" gives "/sdcard/dl/a.zip" and the temp file
		// "/sdcard/dl/a.zip.tmp".
		this.destFile = new File(directory + fileName);
		this.tempFile = new File(directory + fileName + ".tmp");
		initialize();
		this.config = config;
		// config is dereferenced here, so a null config fails construction; the policy takes its
		// timeout from config.timeout.
		setRetryPolicy(new RetryPolicy(this.config.timeout, 0));
	}

	@Override
	protected Response<Void> parseNetworkResponse(NetworkResponse response) {
		// 如果用户要求取消，那么该request会始终处于取消状态，尽管其临时文件存在
		if (isCanceled()) {
			// Cancellation is checked first, so a canceled request never renames its temp file
			// even when the file holds data.
			return Response.error(new RequestError("Request was Canceled!"));
		}
		// 有效性检查，临时文件为空或者不能读，都认为是异常
		if (tempFile.canRead() && tempFile.length() > 0) {
			// 将临时文件重命名为目标文件
			boolean renamed = tempFile.renameTo(destFile);
			// renameTo reports failure by returning false rather than throwing, so a failed move
			// becomes an error response; on success only cache headers are parsed and the result
			// is null.
			return renamed ? Response.success(null, HttpHeaderParser.parseCacheHeaders(response)) : Response.error(new RequestError("Can't rename the download temporary file!"));
		}
		// Reached when the temp file is missing, unreadable or has zero bytes, for example when
		// the body was empty.
		return Response.error(new RequestError("Download temporary file was invalid!"));
	}

	@Override
	public void deliverResponse(int statusCode, Object response) {
		// On success the parsed result is null, so data is always null here.
		Void data = (Void) response;

		Listener listener = getListener();
		listener.onResponse(statusCode,data);
	}

	/**
	 * 在directory目录下创建fileName文件，支持断点续传<br>
	 * 临时文件名为fileName.tmp<br>
	 * 如果已经存在同名且大小一致的文件，则不会重新下载<br>
	 * 如果已经存在同名的临时文件，则会接着该临时文件完成下载<br>
	 * 重要: 调用者应该确保已经存在该响应的头信息， 不提供有效性检查
	 */
	@Override
	public byte[] readBody(HttpResponse response, ProgressListener listener) throws IOException, ResponseException {
		HttpEntity entity = response.getEntity();
		// 响应的目标文件大小，不大于0时记录日志
		long fileSize = entity.getContentLength();
		if (fileSize <= 0) {
			Logger.d("GolleyLog:%s", "Response doesn't present Content-Length!");
		}
		// 已经下载的临时文件大小
		long downloadedSize = tempFile.length();
		
		// 是否支持断点续传
		boolean isSupportRange = false;
		String ranges = HeaderUtils.getHeaderValue(response, "Accept-Ranges");
		if (TextUtils.equals(ranges, "bytes")) {
			isSupportRange = true;
		} else {
			ranges = HeaderUtils.getHeaderValue(response, "Content-Range");
			if (ranges != null && ranges.startsWith("bytes")) {
				isSupportRange = true;
			}
		}
		// 该HTTP响应支持断点续传
		if (isSupportRange) {
			// With ranges, Content-Length covers only the remaining bytes. If the temp file holds
			// 1000 bytes and 500 arrive, fileSize becomes 1500 and the expected range is "bytes
			// 1000-1499".
			fileSize = downloadedSize + fileSize;// 修正文件大小
			// 检查Content-Range头域返回的范围值是否有效
			String RangeValue = "bytes " + downloadedSize + "-" + (fileSize - 1);
			String contentRange = HeaderUtils.getHeaderValue(response, "Content-Range");
			Log.e(FileDownloadRequest.class.getSimpleName(), "response header Content-Range:"+contentRange);
			if (!TextUtils.isEmpty(contentRange)) {
				Log.e(FileDownloadRequest.class.getSimpleName(), "assumeRangeValue:"+RangeValue);
				// A substring match, so a header "bytes 1000-1499/1500" passes. A mismatch throws
				// IllegalStateException rather than IOException.
				int indexOf = TextUtils.indexOf(contentRange, RangeValue);
				if (indexOf == -1) {
					throw new IllegalStateException("The Content-Range Header is invalid Assume[" + RangeValue + "] vs Real[" + contentRange + "], please remove the temporary file [" + tempFile + "].");
				}
			}
		}
		// 先检查文件是否完整
		if (fileSize > 0 && destFile.length() == fileSize) {
			// 如果已经存在同名文件则不再重复下载
			destFile.renameTo(tempFile);
			// 修正进度
			listener.onProgress(this, fileSize, fileSize);
		} else {
			RandomAccessFile randomAccessFile = new RandomAccessFile(tempFile, "rw");
			if (isSupportRange) {// 支持断点续传,如果已经有部分下载数据则定位并开始，
				// Writing starts after the bytes already present, so the new range is appended.
				randomAccessFile.seek(downloadedSize);
			} else {
				// Without range support the old partial data is discarded, and progress restarts
				// from zero.
				randomAccessFile.setLength(0);
				downloadedSize = 0;
			}
			try {
				InputStream is = entity.getContent();
				// 支持GZIP
				String encoding = HeaderUtils.getHeaderValue(response, "Content-Encoding");
				// The stream is wrapped only if the entity has not already returned a
				// GZIPInputStream, so it is never decompressed twice.
				if (TextUtils.equals(encoding, "gzip")) {
					if (!(is instanceof GZIPInputStream)) {
						is = new GZIPInputStream(is);
					}
				}
				byte[] tmp = new byte[6 * 1024];
				int count = -1;
				while ((count = is.read(tmp)) != -1) {
					randomAccessFile.write(tmp, 0, count);
					downloadedSize += count;
					// Progress is reported after every chunk of up to 6 KB, with the running total
					// including any resumed bytes.
					listener.onProgress(this, fileSize, downloadedSize);
					// 用户要求取消该request时，通知监听器并停止读取
					if (isCanceled()) {
						// The partial temp file is left in place, so a later request can resume
						// from its length.
						listener.onFinish(this);
						break;
					}
				}
			} finally {
				// 提前清理entity
				if (entity != null) {
					try {
						// consumeContent releases the rest of the entity and the connection; its
						// failures are only logged so that the file still gets closed.
						entity.consumeContent();
					} catch (Exception e) {
						Logger.e("Error occured when calling consumingContent");
					}
				}

				randomAccessFile.close();// 关闭临时文件的读写
			}
		}
		// The body is written to disk, not returned, so no bytes are held in memory.
		return null;
	}

	@Override
	public void deliverError(RequestError error) {
		super.deliverError(error);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A new empty map each call, so the download adds no request headers of its own.
		return new HashMap<String, String>();
	}

	@Override
	public Priority getPriority() {
		return Priority.LOW;
	}

}
