package com.ixreza.fps;

import android.os.Build;

import com.ixreza.activity.ActivityListener;
import com.ixreza.activity.ActivityListeners;
import com.ixreza.agent.android.comm.data.ActivityResultBean;
import com.ixreza.agent.android.comm.data.LagResultBean;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.BaseModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 拿手机卡顿数据的类
 */
public final class FpsLagMonitor extends BaseModule implements ActivityListener {
	
	/** The comparator. */
	private Comparator<LagResultBean> comparator = new LagResultComparator(this);
	
	/**
	 * Instantiates a new frame rate lag processor.
	 *
	 * @param agentConfig the agent
	 */
	public FpsLagMonitor(AgentImpl agentConfig) {
		super(agentConfig);
	}

	/**
     * Starts collecting frame rate data.
     *
     * @return <code>true</code> if monitoring was started
     */
	public final boolean startMonitoring() {
		if (AgentConfig.getInstance().configLoaded.get()) {
			logger.info("FpsLag started...");
		}
		
		boolean result = false;
		if (Build.VERSION.SDK_INT >= 16) {
			FpsCollector.getInstance();//实例化singleton holder类
			FpsCollector.startListening();//尝试调用Choreographer callback去收集UI频闭间隔时间，目前出来的是帧率的数据
			ActivityListeners.addListener(this);//启动activity 监听器
			result = true;
		}
		return result;
	}

    /**
     * Stops collecting frame rate data.
     *
     * @return <code>true</code> if the frame callback was removed
     */
	public final boolean stopMonitoring() {
		if (AgentConfig.getInstance().configLoaded.get()) {
			logger.info("FpsLag stopped...");
		}
		
		boolean result = false;
		if (Build.VERSION.SDK_INT >= 16) {
			ActivityListeners.removeListener(this);//停止activity监听器
			result = FpsCollector.getInstance().stopListening();
		}
		return result;
	}
	
	/**
     * 获取fps的数据
     * 
     * @param bean the activity whose time range is matched
     * @return the result with the lowest frame count, if any
     */
	public final List<LagResultBean> getLagResults(ActivityResultBean bean) {
		List<LagResultBean> transactions = new ArrayList<LagResultBean>();
		
		int listSize = FpsCollector.getInstance().beanQueue.size();
		// Consumes the queue from its head in time order: samples before the activity are
		// discarded, and scanning stops at the first sample after it, which stays queued.
		for (int i = listSize; i >0 && !FpsCollector.getInstance().beanQueue.isEmpty(); i--) {			
			FpsBean fpsBean = FpsCollector.getInstance().beanQueue.peek();
			if (bean.mStartTimeUs > fpsBean.occurTimeUs) {
				//如果开始交易时间大于帧率队列头部时间直接移除队列头部元素
			} else if (fpsBean.occurTimeUs > bean.mEndTimeUs) {
				break;
			} else {
				LagResultBean lagBean = new LagResultBean();
				lagBean.mFrameCount = fpsBean.fpsValue;
		    	// Converts uptime to reported time by adding the communication time offset, scaled
		    	// from ms to us.
		    	lagBean.mStartTime = (fpsBean.occurTimeUs + agentConfig.getSdkComm().getTimeOffsetMs() * 1000L);
				if (lagBean.mFrameCount > 0 && lagBean.mStartTime > 0) {
					transactions.add(lagBean);
				}
			}
			//帧率与事务匹配后或者开始交易时间大于帧率队列头部时间后直接移除队列头部元素
			FpsCollector.getInstance().beanQueue.poll();
		}
		
		// Only the matched window with the lowest frame rate is returned, so the list holds zero
		// or one item.
		if (transactions.size() > 0) {
			Collections.sort(transactions, comparator);
			LagResultBean lagBean = transactions.get(0);
			transactions.clear();
			transactions.add(lagBean);
		}
		
		return transactions;
	}

	@Override
	public final void onAppForeground() {
		if (AgentConfig.getInstance().isFpsEnabled()) {
			FpsCollector.startListening();
		}
	}

	@Override
	public final void onAppBackground() {
		if (AgentConfig.getInstance().isFpsEnabled()) {
			FpsCollector.getInstance().stopListening();
		}
	}

}
