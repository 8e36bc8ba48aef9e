/*
 * Stand-in for ShareSDK, which no registry serves: the account a platform's sign-in service knows,
 * read from the JVM system properties sharesdk.<platform>.userId, .userName, .userIcon and
 * .userGender (for example sharesdk.Wechat.userId); an unset one is "".
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private final String platformName;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	private String get(String key) {
		return System.getProperty("sharesdk." + platformName + "." + key, "");
	}

	public String getUserId() {
		return get("userId");
	}

	public String getUserName() {
		return get("userName");
	}

	public String getUserIcon() {
		return get("userIcon");
	}

	public String getUserGender() {
		return get("userGender");
	}
}
