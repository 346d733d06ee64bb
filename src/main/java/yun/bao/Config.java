package yun.bao;

/** Names of the app's SharedPreferences files. */
public class Config {
	/**
	 * Holds the saved start date "d" and the mode "status".
	 */
	public static final String SETTING_INFO = "setting_info";
	public static final String AD_INFO = "ad_info";
}
