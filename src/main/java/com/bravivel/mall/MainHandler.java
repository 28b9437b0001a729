/*
 * Dispatches numbered messages to MainActivity on the handler's thread: each what code maps to one
 * activity method, with msg.obj cast to the type that method expects.
 */
package com.bravivel.mall;

import android.os.Message;

import com.bravivel.mall.Handler.MyHandler;

import java.util.Map;

public class MainHandler extends MyHandler {
	public MainActivity activity ;
	public MainHandler(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages arriving with no activity are dropped.
		if(activity == null){
			return ;
		}
		// Unknown codes are ignored; an obj of the wrong type for its code fails the cast.
		switch (msg.what) {
			case 1:
				Version version = (Version) msg.obj;
				activity.onRequestVersion(version);
				break;
			case 2:
				String message = (String) msg.obj;
				activity.setQueryString(message) ;
				break;
			case 3:
				String loginStatus = (String) msg.obj;
				activity.setLoginStatus(loginStatus) ; //将登录状态储存至本地
				break;
			case 4:
				//回调图片结果到js那边
				activity.openFileChooserImpl(4);
				break;
			case 5:
				activity.onInitApp();
				break;
			case 10001:
				Map<String, String> result = (Map<String, String>) msg.obj;
				activity.onJSBAlipayOver(result);
				break;
			case 10002:
				Map<String, String> authresult = (Map<String, String>) msg.obj;
				activity.onJSBAlipayAuthOver(authresult);
				break;
			case 1001:
				activity.onJSBLoadOver() ;
				break;
			case 20001:
				activity.outApp();
				break;
			case 30001:
				activity.clearHistory() ;
				break;
			case 40001:
				int gobackInt = (Integer) msg.obj;
				activity.setGoBackStatus(gobackInt) ; //设置Android是否可返回至上一页
				break ;
			case 50001:
				activity.onCleanCache();
				break;
			default:
				break;
		}
	}
}
