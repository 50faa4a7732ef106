package com.evvino.factoring.wxapi;

/**
 * Adds nothing; all response handling is inherited from EntryActivity.
 */
public class WXEntryActivity extends EntryActivity {
}
