/*
 * Orders lag results by ascending frame count, so after sorting, the lowest count comes first.
 */
package com.ixreza.fps;

import com.ixreza.agent.android.comm.data.LagResultBean;

import java.util.Comparator;

/**
 * LagResultBean之间的比较器
 */
final class LagResultComparator implements Comparator {

	LagResultComparator(FpsLagMonitor processor) {
		super();
	}

	@Override
	public final int compare(Object object1, Object object2) {
		LagResultBean resultBean1 = (LagResultBean) object1;
		LagResultBean resultBean2 = (LagResultBean) object2;
		// Compares directly instead of subtracting; counts 5 and 12 give -1.
		return (resultBean1.mFrameCount > resultBean2.mFrameCount ? 1 : (resultBean1.mFrameCount == resultBean2.mFrameCount ? 0 : -1));
	}
}
