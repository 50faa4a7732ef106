/*
 * Sends a multipart/form-data POST with text fields first, then file parts, then the closing
 * boundary, and returns the server's HTTP status code. post sets up the connection and drives the
 * two writer methods in that order over one output stream. Every part is delimited by the same
 * class-wide boundary: a random UUID, lowercased with hyphens removed, fixed once per class load.
 * Any failure, including a failed close, is rethrown wrapped in a plain Exception.
 */
package com.ixreza.upload;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class MultipartUploader {

	/**
	 * multipart 分隔符
	 */
	private static final String boundary = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");

	/**
	 * 实现上传<br>
	 * 
	 * @param actionUrl
	 *            上传路径
	 * @param params
	 *            请求参数 key为参数名 value为参数值
	 * @param files
	 *            上传文件
	 * @return 服务器返回的状态码
	 * @throws Exception
	 */
	public static int post(String actionUrl, Map<String, String> params, Map<String, File> files) throws Exception {
		// If any step throws, the exception propagates instead of this initial value being
		// returned.
		int result = -1;
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			URL url = new URL(actionUrl);
			conn = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// Connect and read each time out after 10 seconds, so a stalled server makes post
			// throw rather than block.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);

			/* 设置传送的method */
			conn.setRequestMethod("POST");
			/* 设置Agent上传日志标识 */
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("log-upload", "true");  // 上传日志标识

			/* 设置内容类型 */
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.connect();

			outStream = new DataOutputStream(conn.getOutputStream());

			// 发送请求参数
			writeFormFields(params, outStream);

			// 发送文件数据
			writeFiles(files, outStream);

			// 请求结束标志
			String endData = "--" + boundary + "--" + LINEND;
			// The closing delimiter is the boundary followed by "--"; without it the server cannot
			// find the end of the body.
			outStream.write(endData.getBytes());
			outStream.flush();

			// 得到响应码
			result = conn.getResponseCode();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				throw new Exception(e);
			}
		}

		return result;
	}

	/**
	 * Builds every field part into one string and writes it at once. Each part is "--boundary", a
	 * Content-Disposition with the key as its name, text/plain utf-8 and 8bit headers, a blank
	 * line, then the value and CRLF. Null or empty params write nothing.
	 */
	private static void writeFormFields(Map<String, String> params, OutputStream outStream) throws Exception {
		try {
			// 发送请求参数
			if (params != null && !params.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				Set<Map.Entry<String, String>> entries = params.entrySet();
				for (Map.Entry<String, String> entry : entries) {
					/* 添加每个参数为一部分 */
					// 传递参数用的，开头
					builder.append("--").append(boundary)
					// 每条信息的开始，用\r\n分隔
							.append(LINEND)
							// 使用name可以取得对应参数，如 getParameter("code")
							.append(CONTENT_DISPOSITION).append(entry.getKey()).append("\"").append(LINEND).append("Content-Type: text/plain; charset=").append(ENCODING)
							.append(LINEND).append("Content-Transfer-Encoding: 8bit").append(LINEND).append(LINEND)
							// 传递的参数值
							.append(entry.getValue())
							// 每条消息结束后换行
							.append(LINEND);
				}
				outStream.write(builder.toString().getBytes());
				outStream.flush();
				new StringBuilder().append("请求参数部分:\n").append(builder.toString());
			} else {
				new StringBuilder().append("请求参数部分:\n").append("空");
			}
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Writes each file as a part whose name is the map key and whose filename is the file's own
	 * name. It then streams the contents and ends the part with CRLF before the next boundary.
	 * Null or empty files write nothing.
	 */
	private static void writeFiles(Map<String, File> files, OutputStream outStream) throws Exception {
		InputStream is = null;
		try {
			// 发送文件数据
			if (files != null && !files.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				Set<Map.Entry<String, File>> entries = files.entrySet();
				String uploadFileMessage = "请求上传文件部分:\n";
				for (Map.Entry<String, File> entry : entries) {
					builder.append("--").append(boundary).append(LINEND);
					// name="file" filename="xxx.txt"
					builder.append(CONTENT_DISPOSITION).append(entry.getKey()).append("\"; filename=\"").append(entry.getValue().getName()).append("\"")
							.append(LINEND);
					// Content-Type: multipart/form-data
					builder.append(CONTENT_TYPE + "multipart/form-data").append(LINEND);
					// Content-Transfer-Encoding: 8bit
					builder.append("Content-Transfer-Encoding: 8bit").append(LINEND).append(LINEND);

					outStream.write(builder.toString().getBytes());

					is = new FileInputStream(entry.getValue());
					// Copies in 1 MiB chunks; read returns -1 only at end of file, so shorter
					// reads just write fewer bytes.
					byte[] buffer = new byte[1048576];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					outStream.write(LINEND.getBytes());
					outStream.flush();
					uploadFileMessage = uploadFileMessage + builder.toString();
				}
			} else {
				new StringBuilder().append("请求上传文件部分:\n").append("空");
			}
			
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (Exception e) {
					throw new Exception(e);
				}
			}
		}
	}

	/* 换行 */
	private static final String LINEND = "\r\n";
	/* 设置编码 */
	private static final String ENCODING = "utf-8";
	/* 内容类型 */
	private static final String CONTENT_TYPE = "Content-Type:";
	/**
	 * Opens the quoted name attribute; callers append the name and its closing quote.
	 */
	private static final String CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"";
}
