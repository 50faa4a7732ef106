package com.fenrenix.push.ui.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrenix.push.entity.NoticeModel;
import com.fenrenix.push.util.PushHelper2;

/**
 * Shows a pushed notice over the lock screen; a tap opens it as a notification click would.
 */
public class ScreenNoticeAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window show above the lock screen and turn the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        final NoticeModel notice = (NoticeModel) getIntent().getSerializableExtra("SCREEN_NOTICE_BUNDLE_ITEM");
        // Without a notice there is nothing to show, so the activity closes at once.
        if (notice == null) {
            finish();
            return;
        }
        TextView tv = new TextView(this);
        tv.setText(notice.title + "\n" + notice.content);
        tv.setPadding(32, 32, 32, 32);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes after the click is handled, so the lock-screen window does
                // not stay.
                PushHelper2.clickScreenNotice(ScreenNoticeAct.this, notice);
                finish();
            }
        });
        setContentView(tv);
    }
}
