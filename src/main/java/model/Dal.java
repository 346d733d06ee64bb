package model;

import android.content.Context;
import android.content.SharedPreferences;

import yun.bao.Config;

/**
 * Reads and writes the current user's fields as separate keys in the Config.SETTING_INFO
 * preferences file; every method needs c to be set, so the no-argument constructor leaves an
 * object that throws on use.
 */
public class Dal {
	public Context c;

	public Dal() {
	}

	public Dal(Context c) {
		this.c = c;
	}

	/**
	 * 获得当前用户实体
	 */
	public Member geCurrentMember() {
		Member currentMember = new Member();

		// 获取当前用户配置内容
		SharedPreferences accountSettings = c
				.getSharedPreferences(Config.SETTING_INFO, Context.MODE_PRIVATE);
		// The default here is 0 while getMemberId defaults to -1 and logout writes -1, so a
		// never-signed-in user and a logged-out user give different ids here.
		currentMember.memberId = accountSettings.getInt("memberId", 0);
		currentMember.email = accountSettings.getString("email", "");
		currentMember.uname = accountSettings.getString("uname", "");
		currentMember.avatar = accountSettings.getString("avatar", "");
		currentMember.pwd = accountSettings.getString("pwd", "");

		return currentMember;
	}

	/**
	 * 更新当前用户信息
	 */
	public void updateCurrentMember(Member currentMember) {
		// 更新当前用户配置内容
		SharedPreferences accountSettings = c
				.getSharedPreferences(Config.SETTING_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = accountSettings.edit();

		editor.putInt("memberId", currentMember.memberId);
		editor.putString("email", currentMember.email);
		editor.putString("uname", currentMember.uname);
		editor.putString("avatar", currentMember.avatar);
		// The password is not kept on the device; one left by an earlier sign-in is dropped.
		editor.remove("pwd");

		// commit writes synchronously, so the values are on disk before the method returns.
		editor.commit();
	}

	/**
	 * 注销
	 */
	public void loginOut() {
		// 更新当前用户配置内容
		SharedPreferences accountSettings = c
				.getSharedPreferences(Config.SETTING_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = accountSettings.edit();

		// Logout keeps the keys and writes -1 and empty strings, so later reads see these values
		// rather than the read defaults.
		editor.putInt("memberId", -1);
		editor.putString("email", "");
		editor.putString("uname", "");
		editor.putString("avatar", "");
		editor.putString("pwd", "");

		editor.commit();
	}

	/**
	 * 更新头像
	 */
	public void updateAvatar(String avatar) {
		// 获取当前用户配置内容
		SharedPreferences accountSettings = c
				.getSharedPreferences(Config.SETTING_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = accountSettings.edit();

		editor.putString("avatar", avatar);

		editor.commit();
	}

	/**
	 * 获取会员ID
	 */
	public int getMemberId() {
		SharedPreferences accountSettings = c
				.getSharedPreferences(Config.SETTING_INFO, Context.MODE_PRIVATE);
		return accountSettings.getInt("memberId", -1);
	}

	/**
	 * 获取会员状态
	 */
	public int getMemberStatus() {
		SharedPreferences accountSettings = c
				.getSharedPreferences(Config.SETTING_INFO, Context.MODE_PRIVATE);
		// Status is stored as a string and parsed; a stored value that is not an integer throws
		// NumberFormatException, and a missing key gives 1.
		return Integer.parseInt(accountSettings.getString("status", "1"));
	}

	/**
	 * 获取会员状态字符串
	 */
	public String getState() {
		SharedPreferences accountSettings = c
				.getSharedPreferences(Config.SETTING_INFO, Context.MODE_PRIVATE);
		// This reads the key memberStatus, which is separate from the status key used by
		// getMemberStatus.
		return accountSettings.getString("memberStatus", "");
	}

}
