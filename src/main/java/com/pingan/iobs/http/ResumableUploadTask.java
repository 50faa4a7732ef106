/*
 * Uploads a file in 4 MB blocks, each sent as chunks of config.chunkSize bytes, and resumes from
 * progress saved through config.recorder. run loads or creates one Context per block, opens the
 * file and calls uploadSlices(1, 0, host). uploadSlices sends mkblk for a block's first chunk and
 * bput for later ones. SliceUploadCallback advances the counter, saves the record and calls back
 * in. A block number past the last block starts the mkfile merge handled by MakeFileCallback.
 */
package com.pingan.iobs.http;

import android.net.Uri;

import com.pingan.iobs.IobsLog;
import com.pingan.iobs.RequestQueue;
import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.RequestException;
import com.pingan.iobs.models.Context;
import com.pingan.iobs.models.FormFile;
import com.pingan.iobs.net.MultipartRequest;
import com.pingan.iobs.request.PostRequest;
import com.pingan.iobs.util.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public final class ResumableUploadTask implements Runnable {

	private String url;
	private RequestQueue zone;

	final Configuration config;
	File file;
	/**
	 * One entry per block, holding its chunk counter and finished flag; the callbacks update these
	 * entries.
	 */
	List<Context> contexts;


	final String bucket;
	final String key;
	private final HashMap headers;
	/**
	 * Opened in run and closed by closeFile; every chunk is read from it.
	 */
	private RandomAccessFile randomFile;
	final RequestCallback callback;
	private final byte[] blockBuffer;
	private final String[] blockEtags;
	private final long fileSize;
	private final long lastModified;
	private UploadToken uploadToken;
	private HashUtils hasher;

	private boolean finished = false;

	public ResumableUploadTask(final String url, final Configuration config, final File file, final String bucket, final String key,
							   final UploadToken uploadToken, final RequestCallback callback) {
		RequestManager requestManager = RequestManager.getInstance();
		this.zone = requestManager.getRequestQueue(url);
		this.url = url;
		this.config = config;
		this.file = file;
		this.fileSize = file.length();
		this.bucket = bucket;
		this.key = key;
		this.headers = new HashMap();
		this.headers.put("Authorization", "UpToken " + uploadToken.token);
		this.randomFile = null;
		this.callback = callback;
		this.blockBuffer = new byte[this.config.chunkSize];
		// 每个分块 4MB
		this.blockEtags = new String[(int) ((this.fileSize + 4194304 - 1) / 4194304)];
		this.lastModified = file.lastModified();

		this.uploadToken = uploadToken;

		this.hasher = new HashUtils();
	}

    /**
     * Length of block partNumber, counted from 1. Every block is 4 MB except the last, which gets
     * the remainder. Example: for 9437184 bytes, block 3 gives 9437184 - 2 * 4194304 = 1048576.
     */
    int getSliceSize(final int partNumber) {
        return (int)Math.min(4194304L, file.length() - (partNumber - 1) * 4194304L);
    }


    /** 计算文件的 etag
     *
     * @param tmp 需要计算 etag 的文件
     * @return etag
     * @throws NoSuchAlgorithmException 哈希算法未找到
     * @throws IOException 读写文件发生异常
     */
    private static String computeEtag(final File tmp)
            throws NoSuchAlgorithmException, IOException {
        final StringBuilder stringBuilder = new StringBuilder();
		final byte[] buffer = new byte[4194304];
		try (FileInputStream in = new FileInputStream(tmp)) {
			while (true) {
				final int readByte = in.read(buffer);
				if (readByte == -1) {
					break;
				}
				// A short read is treated as the tail and trimmed to the file length modulo 4 MB;
				// full reads are hashed whole. Each block's hash string is appended in order.
				if (readByte != 4194304) {
					final int tailByte = (int) (tmp.length() % 4194304L);
					final byte[] tailData = new byte[tailByte];
					System.arraycopy(buffer, 0, tailData, 0, tailByte);
					stringBuilder.append(HashUtils.hash(tailData));
				} else {
					stringBuilder.append(HashUtils.hash(buffer));
				}

			}
		}
        // The joined block hashes are hashed once more, using the platform charset's bytes. The
        // result is sent as md5 in the merge URL.
        return HashUtils.hash(stringBuilder.toString().getBytes());
    }

    /**
     * Appends each entry as key=value plus an ampersand, then drops the last character. That
     * character is the trailing ampersand or, for an empty map, the question mark. Values are not
     * encoded here, and their order follows HashMap iteration.
     */
    private static String buildUrl(final Map<String, String> params, final String url){
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(url).append("?");
        for(final String key : params.keySet()){
            stringBuffer.append(key).append("=").append(params.get(key)).append("&");
        }
        return stringBuffer.substring(0, stringBuffer.length()-1);
    }

	// Slice 上传， 内嵌回调
	final void uploadSlices(final int partNumber, final int attempt, final String host) {
		// Block numbers start at 1, so a number above contexts.size() means every block has been
		// sent and the merge begins.
		if (partNumber > contexts.size()) {
			//合并分块
			final MakeFileCallback makeFileCallback = new MakeFileCallback(this, attempt, host, partNumber);
			callback.onProgress(100.0, 100.0);

			final String mkfileUrl = String.format(Locale.ENGLISH, "%s/mkfile/%s/%s", host, this.bucket, RequestManager.encodePath(this.key));
			String finalUrl = null;
			try {
				// Every slice has been read, so the file is closed before the merge.
				closeFile();
				final Map<String, String> params = new HashMap<>();
				final String md5 = computeEtag(file);
				params.put("token", uploadToken.token);
				params.put("fileSize", String.valueOf(file.length()));
				params.put("fileName", Uri.encode(file.getName()));
				params.put("md5", md5);
				finalUrl = buildUrl(params, mkfileUrl);
			}catch (Exception e){
				callback.onFailure(new RequestException(e.toString()));
				return;
			}

            PostRequest request = new PostRequest(finalUrl,
                    makeFileCallback,
                    this.headers,
                    this.config, null);
            request.setTag((Object)url);
            zone.add(request);
        } else {
			// Blocks already finished in a resumed record are skipped, with attempt reset to 0.
			if (contexts.get(partNumber - 1).isUploadOver()) {
				//继续上传下一个分块
				uploadSlices(partNumber + 1, 0, host);
				return;
			}

			final SliceUploadCallback sliceUploadCallback = new SliceUploadCallback(this, partNumber, attempt, host);
			//进度回调
			double percent =  (double)(contexts.get(partNumber -1).getSliceId() * config.chunkSize + (partNumber-1) * 4194304L) / fileSize * 100;
			int per = (int) percent;
			per = per > 99 ? 99 : per;
			callback.onProgress(100.0, per);

			if (contexts.get(partNumber - 1).getSliceId() == 0) {
				//mkblk 操作
				final int slicesSize = Math.min(
						getSliceSize(partNumber),
						this.config.chunkSize);

				// The long literal keeps the block start from overflowing int on files over 2 GB.
				final long offset = (partNumber - 1) * 4194304L;
				final String mkblkUrl = String.format(Locale.ENGLISH, "%s/mkblk/%s/%s/%d?token=%s",
						host,
						this.bucket,
						RequestManager.encodePath(this.key),
						partNumber,
						uploadToken.token);



                try {
                    this.randomFile.seek(offset);
                    this.randomFile.read(this.blockBuffer, 0, slicesSize);
                } catch (final IOException e) {
                    closeFile();
                    callback.onFailure(new RequestException("IOException:" + e.getMessage()));
                    return;
                } catch (final ArrayIndexOutOfBoundsException e) {
                    return;
                }

                try {
                    postSlice(mkblkUrl,
                            this.blockBuffer,
                            slicesSize,
                            sliceUploadCallback);
                }catch(Exception e){
                    e.printStackTrace();
                }

			} else {

				//bput
				final int slicesOffset = this.config.chunkSize * (contexts.get(partNumber - 1)).getSliceId();

				final long offset = (partNumber - 1) * 4194304L + slicesOffset;

				final int slicesSize = Math.min(
						getSliceSize(partNumber) - slicesOffset,
						this.config.chunkSize);

				final String context = contexts.get(partNumber - 1).toJson();

				final String encodeContext = com.pingan.iobs.util.Base64Utils.encodeBase64(context);

				if (IobsLog.enabled)
					IobsLog.debug("UPDATA:%s", context);

				final String bputUrl = String.format(Locale.ENGLISH, "%s/bput/%s/%s/%s/%d?token=%s",
						host,
						this.bucket,
						RequestManager.encodePath(this.key),
						encodeContext,
						slicesOffset,
						uploadToken.token);


				try {
					this.randomFile.seek(offset);
					this.randomFile.read(this.blockBuffer, 0, slicesSize);
				} catch (final IOException e) {
					closeFile();
					callback.onFailure(new RequestException("IOException:" + e.getMessage()));
					return;
				} catch (final ArrayIndexOutOfBoundsException e) {
					return;
				}

                postSlice(bputUrl,
                        this.blockBuffer,
                        slicesSize,
                        sliceUploadCallback);
            }
		}
	}

    /**
     * Callers pass the chunk length as offset, and FormFile receives it in two positions, so only
     * that many bytes of the shared buffer belong to the part.
     */
    private void postSlice(final String url,
                           final byte[] data,
                           final int offset,
                           final RequestCallback callback){
        final FormFile[] files = {new FormFile("0", data, offset, "file", null, 0L, offset)};
        MultipartRequest request = new MultipartRequest(url,
                callback,
                this.headers,
                this.config,
                files);
        request.setTag((Object)this.url);
        this.zone.add(request);
    }

	/** Closes the file once no more slices are read from it. */
	final void closeFile() {
		try {
			this.randomFile.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

    /**
	 * 记录上传数据到本地
	 */
	public final void saveRecord(){
		try {
			// Stores the contexts under bucket and key, the pair run checks when resuming. On a
			// serialization error the stored record is not updated.
			final String record = FileRecorder.serialize(contexts);
			config.recorder.set(bucket, key, record.getBytes());
		} catch (final JSONException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void run() {

		// Without a queue for url nothing runs and no callback fires. A record saved for bucket
		// and key is loaded; otherwise fresh contexts are created for the file.
		if (zone == null) return;

		// 获取上传断点记录信息
		contexts = config.recorder.get(bucket, key) == null ? config.recorder.createContexts(file,bucket,key) : config.recorder.loadContexts(bucket,key);

		try {
			this.randomFile = new RandomAccessFile(file, "r");
		} catch (final FileNotFoundException ex) {
			ex.printStackTrace();
            callback.onFailure(new RequestException("FileNotFoundException:" + ex.getMessage()));
            return;
		}

		// A zone and its domain list are both needed to choose a host. Otherwise the opened file
		// is closed before the failure is reported.
		if(config.zone != null && config.zone.upDomains != null){
            final String host = config.zone.upHost(config.zone.upDomains, config.hostOption, null);
            uploadSlices(1, 0, host);
		}else{
            closeFile();
            callback.onFailure(new RequestException("配置 zone 不能为空"));
        }



	}


}
