package com.ixreza.fps;

/**
 * 此模块专门用来记录fps数据的类。时间间隔是1s。
 */
final class FpsBean {
	
	/** The occur time us. */
	public long occurTimeUs;
	
	/** The fps value. */
	public int fpsValue;
	
	/**
	 * Instantiates a new fps bean.
	 *
	 * @param occurTimeUs the occur time us
	 * @param fpsValue the fps value
	 */
	public FpsBean(long occurTimeUs, int fpsValue) {
		super();
		this.occurTimeUs = occurTimeUs;
		this.fpsValue = fpsValue;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return "FpsBean [mOccurTimeUs=" + occurTimeUs + ", mFpsValue=" + fpsValue + "]";
	}
}
