package com.gallarix.auditsdk.feature;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the SDK's screens.
 */
public class BaseActivity extends AppCompatActivity {
}
