/*
 * Stand-in for ShareSDK, which no registry serves: the hook an app subclasses to change the
 * authorization page; hideShareSDKLogo marks the page's logo hidden.
 */
package cn.sharesdk.framework.authorize;

public abstract class AuthorizeAdapter {
	private boolean logoHidden;

	public abstract void onCreate();

	public void hideShareSDKLogo() {
		logoHidden = true;
	}
}
