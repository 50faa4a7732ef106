package com.fenrenix.push.ui.notice;

import com.fenrenix.push.entity.NoticeModel;

/**
 * Called with the clicked notice after the popup has already been hidden.
 */
public interface NoticeClickListener {
    void onNoticeClicked(NoticeModel notice);
}
