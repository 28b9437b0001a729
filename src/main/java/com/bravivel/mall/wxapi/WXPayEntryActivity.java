/*
 * Reuses WXEntryActivity's request and response handling unchanged, under another class name.
 */
package com.bravivel.mall.wxapi;

public class WXPayEntryActivity extends WXEntryActivity {
}
