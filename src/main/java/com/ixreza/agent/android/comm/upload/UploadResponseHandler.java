/*
 * Applies the reply to a data upload. handleResponse stores the UploadDataResponseBean, marks it
 * received and passes its response code to AgentConfig.initInstance. Then, depending on the trace
 * flag, it either cancels pending message 3 on the agent handler and logs the stop, or reports
 * success through the sink and a queued message. resendResponse replays the last stored reply
 * through the same path.
 */
package com.ixreza.agent.android.comm.upload;

import com.ixreza.agent.android.comm.transfer.UploadDataResponseBean;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

public final class UploadResponseHandler {

	private Logger logger = LogManager.getLogger();
	
	// 入参：从网络拿过来的
	private int responseCode;
	/**
	 * Starts true, so before any reply getNeedTrace reports tracing on and getResponseCode reports
	 * 0.
	 */
	private boolean needTrace = true;

	private UploadDataResponseBean response;
	
	private boolean received = false;
	
	private UploadExecutor dispatcher;
	
	public UploadResponseHandler(UploadExecutor dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	/**
	 * A null argument throws at the first field read, after received has already been set to true.
	 */
	public final void handleResponse(UploadDataResponseBean dataResponse) {
		response = dataResponse;
		
		received = true;
		
		needTrace = response.mNeedTrace;
		responseCode = response.mResponseCode;
		AgentConfig.initInstance(responseCode);
		
		if (!needTrace) {

			// 移除config请求，清空计时器
			UploadExecutor dispatcher = this.dispatcher;
			// The agent or its handler may be absent, and then there is nothing to cancel.
			if (dispatcher.getAgentImpl() != null && dispatcher.getAgentImpl().getHandler() != null) {
				dispatcher.getAgentImpl().getHandler().removeMessages(3);
			}
			
			AgentConfig.sink.info("No need to trace from Upload");
			logger.info("No need to trace from Upload");
			RequestSender.getAppContext();
			AgentUtils.queueMessage("数据返回采集数据开关为false\nappkey为:" + AgentConfig.getInstance().getToken()
					+ "\nconfig地址为:" + AgentConfig.getInstance().getConfigUrl()
					+ "\nupload地址为:" + AgentConfig.getInstance().getUserId());

		} else {
			AgentConfig.sink.notice("UR OK");
			RequestSender.getAppContext();
			AgentUtils.queueMessage("数据上传成功\nappkey为:" + AgentConfig.getInstance().getToken()
					+ "\nconfig地址为:" + AgentConfig.getInstance().getConfigUrl()
					+ "\nupload地址为:" + AgentConfig.getInstance().getUserId());
		}
	}
	
	public final void resendResponse() {
		if (response != null) {
			handleResponse(response);
		}
	}
	
	public final int getResponseCode() {
		return responseCode;
	}
	
	public final boolean isReceived() {
		return received;
	}
	
	public final boolean getNeedTrace() {
		return needTrace;
	}
	
	@Override
	public final String toString() {
		return "UploadDataResponse { responseCode='" + responseCode + "', " +
				"needTrace='" + needTrace + "' }";
	}

	
}
