/*
 * Drives the account screens end to end against the shop server. It covers login, registration
 * with a code read back from the server log, password recovery, the personal centre logged out and
 * in, password change, profile edits, avatar upload and favourites. Several tests change
 * server-side member data, and the recovery test sets the password back through the API. Helpers
 * start a screen, fill its fields and click in order, then check toasts, texts and stored
 * preferences.
 */
package com.daldadex.yake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.daldadex.yake.R;
import com.daldadex.yake.ShopTest;
import com.daldadex.yake.utils.PreferencesUtils;
import com.daldadex.yake.utils.UploadeImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountTest extends ShopTest {

	/**
	 * Starts HomeActivity with a type extra naming the personal screen and takes the activity it
	 * starts next as PersonalActivity.
	 */
	private static PersonalActivity personal() {
		return next(start(HomeActivity.class, new Intent().putExtra("type", "PersonalActivity")),
				PersonalActivity.class);
	}

	/**
	 * Returns right after the click without waiting, so callers wait for a toast or for
	 * isFinishing themselves.
	 */
	private static Loginactivity loginScreen(String user, String password) {
		Loginactivity login = start(Loginactivity.class);
		type(login, R.id.login_user, user);
		type(login, R.id.login_passwd, password);
		click(login, R.id.login_action);
		return login;
	}

	private static String pref(Activity activity, String key) {
		return PreferencesUtils.getString(activity, key);
	}

	@Test
	public void loginRefusesThenStoresTheMember() throws Exception {
		// The empty-field refusal is read straight from toast() with no wait, unlike the
		// wrong-password refusal below.
		loginScreen("", "");
		assertEquals("用户名密码不能为空", toast());
		Loginactivity wrong = loginScreen("yake", "wrong");
		waitForToast("用户名或密码错误");
		// A refused login leaves the screen open.
		assertFalse(wrong.isFinishing());
		Loginactivity right = loginScreen("yake", "123456");
		waitFor(right::isFinishing);
		assertEquals("登录成功", toast());
		// A successful login stores the member's phone under member_phone.
		assertEquals("13800000001", pref(right, "member_phone"));
		PersonalActivity personal = personal();
		assertEquals(View.VISIBLE, personal.findViewById(R.id.login).getVisibility());
		assertEquals("雅客", text(personal, R.id.loginname));
	}

	@Test
	public void registerChecksFieldsAndTheCode() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		click(register, R.id.get_verification_code);
		assertEquals("手机号不能为空", toast());
		// Each row holds the toast expected on the next click, the field id as a string (parsed
		// back with Integer.parseInt) and the value typed after it. The rows run in field order,
		// so each click stops at the first empty field. The confirm field first gets a mismatching
		// value, so the mismatch toast shows before it is corrected.
		String[][] fields = { { "帐号不能为空", "" + R.id.registe_account, "xiaoxin" },
				{ "密码不能为空", "" + R.id.password, "abc123" }, { "确认密码不能为空", "" + R.id.confirm_password, "abc" },
				{ "两次密码不一致", "" + R.id.confirm_password, "abc123" }, { "邮箱不能为空", "" + R.id.email, "x@shop.example" },
				{ "手机号不能为空", "" + R.id.phone, "13912345678" }, { "验证码不能为空", "" + R.id.verification_code, "000000" } };
		for (String[] field : fields) {
			click(register, R.id.next_action);
			assertEquals(field[0], toast());
			type(register, Integer.parseInt(field[1]), field[2]);
		}
		// Only now is every field filled, so asking for a code succeeds and the button switches to
		// a countdown.
		click(register, R.id.get_verification_code);
		waitForToast("验证码发送成功！");
		assertTrue(text(register, R.id.get_verification_code).endsWith("秒后重发"));
		Matcher code = Pattern.compile("发送到 13912345678：您的验证码是 (\\d+)").matcher(serverLog());
		assertTrue(code.find());
		// A code other than the logged one is typed first to see the refusal: a logged 000000
		// gives a guess of 111111, and any other code gives 000000.
		type(register, R.id.verification_code, code.group(1).equals("000000") ? "111111" : "000000");
		click(register, R.id.next_action);
		waitForToast("验证码错误");
		type(register, R.id.verification_code, code.group(1));
		click(register, R.id.next_action);
		waitFor(register::isFinishing);
		// Registration hands over to HomeActivity with type SplashActivity and stores a non-empty
		// sign, and the new account can then log in.
		assertEquals("SplashActivity", next(register, HomeActivity.class).getIntent().getStringExtra("type"));
		assertFalse(pref(register, "sign").isEmpty());
		waitFor(loginScreen("xiaoxin", "abc123")::isFinishing);
	}

	@Test
	public void forgotPasswordNeedsAMatchingNameAndPhone() throws Exception {
		ForgetPasswordOneActivity forget = start(ForgetPasswordOneActivity.class);
		click(forget, R.id.next_action);
		assertEquals("手机号码或用户名不能为空", toast());
		type(forget, R.id.name_account, "yake");
		type(forget, R.id.registe_account, "13800000009");
		click(forget, R.id.next_action);
		waitForToast("用户名和手机号不匹配");
		assertFalse(forget.isFinishing());
		type(forget, R.id.name_account, "xiaogang");
		type(forget, R.id.registe_account, "13800000004");
		click(forget, R.id.next_action);
		waitFor(forget::isFinishing);
		assertEquals("找回密码的短信已发送到您的手机", toast());
		// The new six-digit password is read from the logged message, after which the old password
		// must fail.
		Matcher sent = Pattern.compile("发送到 13800000004：xiaogang，您的新密码是 (\\d{6})").matcher(serverLog());
		assertTrue(sent.find());
		loginScreen("xiaogang", "123456");
		waitForToast("用户名或密码错误");
		waitFor(loginScreen("xiaogang", sent.group(1))::isFinishing);
		// the other tests log in with the seeded password
		api(GoodsDetailTest.member().with("commend", "update_password").with("old_password", sent.group(1))
				.with("new_password", "123456"));
	}

	@Test
	public void personalCenterLoggedOutAndLoggedIn() throws Exception {
		// Logged out, the unlogin panel shows, and change password and log off only raise a toast.
		PersonalActivity out = personal();
		assertEquals(View.VISIBLE, out.findViewById(R.id.unlogin).getVisibility());
		assertEquals("           版本号：1.0", text(out, R.id.banbenhao));
		click(out, R.id.personal_login_button);
		next(out, Loginactivity.class);
		click(out, R.id.change_password);
		assertEquals("未登录", toast());
		click(out, R.id.log_off);
		assertEquals("未登录", toast());
		click(out, R.id.help);
		Help help = next(out, Help.class);
		assertEquals("帮助", text(help, R.id.name));
		// Help and about reuse the Help activity, each checked by its title and the asset page its
		// WebView last loaded.
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		click(out, R.id.about);
		Help about = next(out, Help.class);
		assertEquals("关于", text(about, R.id.name));
		assertEquals("file:///android_asset/about.html", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());

		login("yake", "123456");
		PersonalActivity in = personal();
		assertEquals("雅客", text(in, R.id.loginname));
		click(in, R.id.log_off);
		// Log off asks for confirmation, and the positive button clears member_id to an empty
		// string on the same activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "".equals(pref(in, "member_id")));
		assertEquals(View.VISIBLE, in.findViewById(R.id.unlogin).getVisibility());
		click(in, R.id.log_off);
		assertEquals("未登录", toast());
		click(in, R.id.change_password);
		// Logged out, change password starts no activity at all.
		assertNull(shadowOf(in).getNextStartedActivity());
	}

	@Test
	public void changePasswordRefusesThenOnlyTheNewOneLogsIn() throws Exception {
		// This test does not restore the changed password, so it logs in as its own member.
		login("xiaoming", "123456");
		PersonalActivity personal = personal();
		click(personal, R.id.change_password);
		UpdatepasswordActivity update = next(personal, UpdatepasswordActivity.class);
		click(update, R.id.commit);
		assertEquals("密码不能为空", toast());
		type(update, R.id.old_password, "123456");
		type(update, R.id.new_password, "888888");
		// The confirm value differs in its last digit to raise the mismatch toast.
		type(update, R.id.confirm_password, "888880");
		click(update, R.id.commit);
		assertEquals("两次密码不一致", toast());
		type(update, R.id.confirm_password, "888888");
		click(update, R.id.commit);
		waitFor(update::isFinishing);
		assertEquals("密码修改成功", toast());
		loginScreen("xiaoming", "123456");
		waitForToast("用户名或密码错误");
		waitFor(loginScreen("xiaoming", "888888")::isFinishing);
	}

	@Test
	public void personalInfoShowsAndSavesSexAndQq() throws Exception {
		login("xiaohong", "123456");
		PersonalActivity personal = personal();
		click(personal, R.id.personal_infomation);
		Personalinfo info = next(personal, Personalinfo.class);
		// Name and voucher balance are loaded, so both are awaited before the sex field is read.
		waitForText(info, R.id.member_name, "小红");
		waitForText(info, R.id.voucher_balance, "20.00");
		assertEquals("女", text(info, R.id.member_sex));
		click(info, R.id.member_sex);
		// Picking item 0 changes the stored sex, which the freshly started screen at the end
		// shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForToast("修改成功");
		click(info, R.id.member_qq);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("123456789");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Splitting on the marker gives three parts once it has appeared twice, one update for sex
		// and one for QQ.
		waitFor(() -> serverLog().split("update_member_info -> 200").length == 3);
		Personalinfo again = start(Personalinfo.class);
		waitForText(again, R.id.member_qq, "123456789");
		assertEquals("男", text(again, R.id.member_sex));
	}

	@Test
	public void avatarIsUploadedAndShown() throws Exception {
		login("xiaozhang", "123456");
		PersonalActivity personal = personal();
		click(personal, R.id.loginhead);
		// Tapping the avatar starts the upload helper for result with request code 10, and that
		// helper is then run by hand with the same intent.
		ShadowActivity.IntentForResult upload = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals(10, upload.requestCode);
		UploadeImageActivity picker = start(UploadeImageActivity.class, upload.intent);
		ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A small temp file is returned to the helper as the picked content's Uri.
		File image = File.createTempFile("avatar", ".jpg");
		Files.write(image.toPath(), new byte[] { 1, 2, 3, 4 });
		shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The helper's result code goes back with no data intent. Afterwards the personal screen
		// finishes, reopens HomeActivity on the personal tab and stores an avatar URL under the
		// member's upload prefix.
		shadowOf(personal).receiveResult(upload.intent, shadowOf(picker).getResultCode(), null);
		waitFor(personal::isFinishing);
		assertEquals("头像上传成功", toast());
		assertTrue(pref(personal, "member_avatar").startsWith("http://www.shop.example/data/upload/avatar/6_"));
		assertEquals("PersonalActivity", next(personal, HomeActivity.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void myCollectionListsFavourites() throws Exception {
		login("yake", "123456");
		PersonalActivity personal = personal();
		click(personal, R.id.my_collection);
		MyCollectionActivity collection = next(personal, MyCollectionActivity.class);
		ListView list = (ListView) collection.findViewById(R.id.list);
		waitFor(() -> list.getCount() == 1);
		// The one favourite opens the detail of goods 2.
		list.performItemClick(null, 0, 0);
		assertEquals("2", next(collection, GoodsDetailActivity.class).getIntent().getStringExtra("goods_id"));
	}
}
