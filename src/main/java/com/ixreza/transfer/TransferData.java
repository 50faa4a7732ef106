/*
 * Base record for one captured transfer: start and end times, package and byte counts, thread id,
 * protocol type and a parse state. Subclasses advance the state through setStateAndRecord while
 * parsing, and the value -1 means finished. A snapshot of the device's network state is taken when
 * the object is built.
 */
package com.ixreza.transfer;

import com.ixreza.netdata.NetStateSnapshot;
import com.ixreza.device.DeviceInfo2;

/**
 * 基于TCP或其他协议的数据封装类
 *
 */
public abstract class TransferData {

	/* 请求开始时间 */
	private long startTime = 0;

	/* 请求结束时间 */
	private long endTime = 0;

	/* 数据包数 */
	private int packageCount = 0;

	/* 数据大小 */
	private int dataSize = 0;

	/* 线程ID */
	private int threadId = 0;

	/* 解析状态 */
	private byte state = 0;

	/* 上一次状态 */
	private byte lastState = 0;

	/* 协议类型 */
	private byte protocolType = 0;

	/* 网络状态快照 */
	private NetStateSnapshot devState;

	/**
	 * 构造函数
	 *
	 * @param startTime 请求开始时间
	 * @param endTime 请求结束时间
	 * @param packageCount 数据包数
	 * @param dataSize 数据大小
	 * @param threadId 线程ID
	 * @param protocolType 协议类型
	 */
	public TransferData(long startTime, long endTime, int packageCount, int dataSize, int threadId, byte protocolType) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.packageCount = packageCount;
		this.dataSize = dataSize;
		this.threadId = threadId;
		this.protocolType = protocolType;
		// Reads network type, signal strength and carrier from DeviceInfo2 at construction. The
		// snapshot therefore reflects the moment the record was created, not the moment it
		// finishes.
		this.devState = new NetStateSnapshot(DeviceInfo2.getNetType(), DeviceInfo2.getSignalStrength(), DeviceInfo2.getCarrierName());
	}

	public TransferData(long startTime, long endTime, int packageCount, int threadId, byte protocolType) {
		this(startTime, endTime, packageCount, 0, threadId, protocolType);
	}

	public final NetStateSnapshot getDevState() {
		return this.devState;
	}

	public final long getStartTime() {
		return this.startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final int getDuration() {
		// Difference of end and start, truncated to int. It is negative when the end is still 0
		// and the start is positive.
		return (int) (this.endTime - this.startTime);
	}

	public final byte getState() {
		return this.state;
	}

	public final void setStateAndRecord(byte state) {
		// Keeps the previous state, which toString prints next to the current one.
		this.lastState = this.state;
		this.state = state;
	}

	public final long getEndTime() {
		return this.endTime;
	}

	public final int getDataSize() {
		return this.dataSize;
	}

	public final void addDataSize(int dataSize) {
		this.dataSize += dataSize;
	}

	/**
	 * Adds its argument to the package count.
	 */
	public final void addPackageCount(int dataSize) {
		this.packageCount += dataSize;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public final byte getProtocolType() {
		return this.protocolType;
	}

	/**
	 * 接收数据
	 *
	 * @param data 传输数据
	 * @return 数据的长度
	 */
	public int parse(byte[] data) {
		// The default consumes the whole buffer, and null counts as 0 bytes.
		return data == null ? 0 : data.length;
	}

	/**
	 * 获取返回码
	 *
	 * @return 返回码
	 */
	public int getResponseCode() {
		return 0;
	}

	/**
	 * 获取消息内容
	 *
	 * @return 消息内容
	 */
	public String getBody() {
		return null;
	}

	/**
	 * 是否传输完成
	 *
	 * @return 是否传输完成
	 */
	public boolean isFinished() {
		// Only -1 counts as finished; every other state, including 0 before any data, is still in
		// progress.
		return this.state == -1;
	}

	@Override
	public String toString() {
		return "TransferData{" + "mStartTime=" + this.startTime +
						", mEndTime=" + this.endTime +
						", mPakages=" + this.packageCount +
						", mDataSize=" + this.dataSize +
						", mThreadId=" + this.threadId +
						", mState=" + state +
						", mLastState=" + lastState +
						", mProtocolType=" + protocolType +
						", mDevState=" + devState + '}';
	}
}
