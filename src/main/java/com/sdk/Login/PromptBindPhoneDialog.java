package com.sdk.Login;

import android.app.Activity;
import android.app.AlertDialog;

/** Asks the player to bind a phone number; its button closes it. */
public class PromptBindPhoneDialog extends AlertDialog {
	public PromptBindPhoneDialog(Activity activity) {
		super(activity);
		setTitle("绑定手机");
		setMessage("为了您的账号安全，请绑定手机号。");
		setButton(BUTTON_POSITIVE, "知道了", (dialog, which) -> dismiss());
	}
}
