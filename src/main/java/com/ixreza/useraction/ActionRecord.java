/*
 * Holds one recorded user action, with fields copied from an ActionRecordBuilder, and renders it
 * as one compact string for the trail.
 */
package com.ixreza.useraction;

/**
 * 用户行为记录结构
 */
final class ActionRecord {

	private String action;
	private String viewId;
	private String tag;
	private String label;
	private long duration;

	ActionRecord(ActionRecordBuilder builder) {
		this.action = builder.action;
		this.viewId = builder.viewId;
		this.tag = builder.tag;
		this.label = builder.label;
		this.duration = builder.duration;
	}

	@Override
	public final String toString() {
		// Renders action(label,viewId#tag)(duration), for example
		// 'onClicked(OK,0x7f0a0012#btn)(1500)'; with no label and no view details it renders e.g.
		// 'login(2000000)'.
		StringBuffer str = new StringBuffer();
		str.append(this.action);
		boolean appendLabel = false;
		if (this.label != null) {
			str.append("(");
			appendLabel = true;
			str.append(label);
			str.append(",");
		}
		if (viewId != null) {
			str.append(viewId);
		}
		if (tag != null) {
			str.append("#");
			str.append(tag);
		}
		if (appendLabel) {
			str.append(")");
		}
		str.append("(").append(duration).append(")");
		return str.toString();
	}
}
