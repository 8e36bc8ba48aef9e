/*
 * Hides the ShareSDK logo on the authorization page when it is created.
 */
package com.daltalin.yuxiang.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAuthPageAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		//隐藏标题栏右部的ShareSDK Logo
		hideShareSDKLogo();
	}
}
