/*
 * Shows the offline layout and keeps its newest instance in a static field, so other code can
 * reach it without holding a reference.
 */
package com.bravivel.mall;

import android.app.Activity;
import android.os.Bundle;

/**
 * 掉线页面：MainActivity.onNetChange 打开和关闭它
 */
public class NetWorkActivity extends Activity {
    public static NetWorkActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.network);
    }
}
