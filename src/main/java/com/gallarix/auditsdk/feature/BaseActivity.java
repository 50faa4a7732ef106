package com.gallarix.auditsdk.feature;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's screens: a support FragmentActivity, as the screens use the support fragment
 * manager. (A support AppCompatActivity can't run here: the app's appcompat layouts are androidx's,
 * whose decor views are androidx classes.)
 */
public class BaseActivity extends FragmentActivity {
}
