/*
 * Sets and clears the JPush alias and tags for the current user. Alias changes go through the
 * handler: updateAlias posts the user id as message 1001 once it passes isValidAlias,
 * clearAliasAndTags posts 1002, and handleMessage then calls setAlias or deleteAlias. Tag methods
 * call JPushInterface directly. tagAliasCallback reposts 1001 after 60 seconds when it receives
 * code 6002.
 */
package com.solmetec.mkz.business.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.business.user.UserAccountManager;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * jpush标签及别名管理
 *
 */

public class JpushTagAliasManager {
	Context context;
	private static JpushTagAliasManager instance;

	/**
	 * Passed as the sequence argument to JPushInterface calls: alias calls use 17 and tag calls
	 * use 18.
	 */
	private int aliasActionCode = 17;
	private int tagActionCode = 18;

	/**
	 * Lazy double-checked creation. The first caller's context is kept for the life of the
	 * process, and contexts passed later are ignored.
	 */
	public static JpushTagAliasManager getInstance(Context context) {
		if (instance == null) {
			synchronized (JpushTagAliasManager.class) {
				if (instance == null) {
					instance = new JpushTagAliasManager(context);
				}
			}
		}
		return instance;
	}

	public JpushTagAliasManager(Context c) {
		context = c;
	}

	public void updateAlias(){
		LogUtils.debug("registerId = "+JPushInterface.getRegistrationID(context));
        String alias = UserAccountManager.getInstance().getUid();
		if(TextUtils.isEmpty(alias)){
            LogUtils.debug("alias为空");
		}else if(!isValidAlias(alias)){
            LogUtils.debug("alias无效");
		}else {
			// The alias travels as msg.obj and is applied when the handler processes message 1001.
			handler.sendMessage(handler.obtainMessage(1001, alias));
		}
	}

	public void clearAliasAndTags(){
		handler.sendMessage(handler.obtainMessage(1002));
		cleanTags();
	}

	public void cleanTags(){
		JPushInterface.cleanTags(context, tagActionCode);
		LogUtils.debug("cleanAllTags");
	}

	public void addTags(Set<String> s){
		JPushInterface.addTags(context, tagActionCode, s);
		// Logs only the first element, so an empty set throws NoSuchElementException after the
		// JPush call has already been issued.
		LogUtils.debug("addTag = "+s.iterator().next());
	}

	public void deleteTags(Set<String> s){
		JPushInterface.deleteTags(context, tagActionCode, s);
		LogUtils.debug("deleteTags = "+s.iterator().next());
	}

	public void setTags(Set<String> s){
		JPushInterface.setTags(context, tagActionCode, s);
		LogUtils.debug("setTag = "+s.iterator().next());
	}

	// 校验Tag Alias 只能是中文、数字、英文字母及 _!@#$&*+=.| 字符
	public static  boolean isValidAlias(String alias) {
		// Accepts one or more CJK ideographs, digits, ASCII letters or the listed symbols. For
		// example, "10086" passes and "a b" fails because of the space.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");
		return p.matcher(alias).matches();
	}

	public final TagAliasCallback tagAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 0:
                    LogUtils.debug("Set tag and alias success , alias = " + alias);
					break;

				case 6002:
                    LogUtils.debug("Failed to set alias and tags due to timeout. Try again after 60s.");
					// Retries with the same alias by reposting 1001 after 60,000 ms.
					handler.sendMessageDelayed(
							handler.obtainMessage(1001,
									alias), 1000 * 60);
					break;

				default:
                    LogUtils.debug("Failed with errorCode = " + code);
			}

		}

	};


	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates this instance.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1001:
                    LogUtils.debug("Set alias in handler.");
					JPushInterface.setAlias(context, aliasActionCode, (String) msg.obj);
                    // Logged as soon as setAlias is issued, before any result comes back.
                    LogUtils.debug("Set tag and alias success , alias = " + msg.obj);
					break;
				case 1002:
					JPushInterface.deleteAlias(context, aliasActionCode);
                    LogUtils.debug("delete Jpush Alias");
					break;
				default:
                    LogUtils.debug("Unhandled msg - " + msg.what);
			}
		}
	};

}
