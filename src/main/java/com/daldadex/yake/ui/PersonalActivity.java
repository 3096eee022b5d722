/*
 * Shows the member's personal center. On each resume it reads the stored login values from
 * preferences and shows either the logged-out panel or the logged-in panel with name and avatar.
 * Clicks on the rows open the order lists, collection, profile, password, help and about screens,
 * mostly through activityintnet, which passes a title and a state as extras. Tapping the avatar
 * starts an image screen for a result; a RESULT_OK return uploads the avatar file, and when the
 * server replies with the new avatar address it is stored and the home screen is restarted.
 * Logging off clears the stored member values after a confirm dialog.
 */
package com.daldadex.yake.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.ui.base.BaseActivity;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;
import com.daldadex.yake.utils.UploadeImageActivity;
import com.daldadex.yake.widgets.CircleImageView;
import com.daldadex.yake.widgets.CustomScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shows the app's version name; it is filled once in findViewById from getVersionName.
	 */
	TextView banbenhao;
	private RelativeLayout allordeRelativeLayout;
	private RelativeLayout waitmoneyorder;
	private RelativeLayout waitgoodsorder;
	private RelativeLayout waitcontentorder;
	private RelativeLayout waitreceivingorder;
	private RelativeLayout my_collection;
	private RelativeLayout log_off;
	private RelativeLayout change_password;
	private RelativeLayout update_version;
	private RelativeLayout help;
	private RelativeLayout about;
	private LinearLayout unlogin, login;
	/**
	 * Login id and signature, read from preferences in onResume. The avatar upload sends them, and
	 * password change and log off check them first; an empty value means not logged in.
	 */
	String member_id, sign;
	/** 登录后显示的头像 */
	private CircleImageView loginheadimage;
	/**
	 * Avatar address from preferences; it is replaced after a successful upload and drawn through
	 * loadimage.
	 */
	private String logimage;
	/** 登录后显示用户昵称 */
	private TextView logintextname;
	/**
	 * Member name from preferences; together with logimage it decides which panel onResume shows.
	 */
	private String loginname;
	private RelativeLayout personal_infomation;

	/** 个人中心背景图片 */
	private ImageView mBackgroundImageView = null;
	/** 登录按钮 */
	private Button mLoginButton = null;
	/** 滚动容器 */
	private CustomScrollView mScrollView = null;
	/**
	 * The file posted as the avatar; uploadImage sets it to a fixed name at the external storage
	 * root.
	 */
	File tempFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		// findViewById must run before initView, because initView uses mScrollView and
		// mLoginButton, which are bound there.
		findViewById();
		initView();
		
	}

	/**
	 * 初始化组件id
	 */
	@Override
	protected void findViewById() {
		mBackgroundImageView = (ImageView) findViewById(R.id.personal_background_image);
		mLoginButton = (Button) findViewById(R.id.personal_login_button);
		mScrollView = (CustomScrollView) findViewById(R.id.personal_scrollView);
		allordeRelativeLayout = (RelativeLayout) findViewById(R.id.allorder);
		waitmoneyorder = (RelativeLayout) findViewById(R.id.waitmoneyorder);
		waitgoodsorder = (RelativeLayout) findViewById(R.id.waitgoodsorder);
		waitcontentorder = (RelativeLayout) findViewById(R.id.waitcontentorder);
		waitreceivingorder = (RelativeLayout) findViewById(R.id.waitreceivingorder);
		my_collection = (RelativeLayout) findViewById(R.id.my_collection);
		log_off = (RelativeLayout) findViewById(R.id.log_off);
		change_password = (RelativeLayout) findViewById(R.id.change_password);
		update_version = (RelativeLayout) findViewById(R.id.update_version);
		help = (RelativeLayout) findViewById(R.id.help);
		about = (RelativeLayout) findViewById(R.id.about);
		unlogin = (LinearLayout) findViewById(R.id.unlogin);
		login = (LinearLayout) findViewById(R.id.login);
		loginheadimage = (CircleImageView) findViewById(R.id.loginhead);
		logintextname = (TextView) findViewById(R.id.loginname);
		personal_infomation = (RelativeLayout) findViewById(R.id.personal_infomation);
		banbenhao=(TextView) findViewById(R.id.banbenhao);
		
		// 为组件绑定点击事件
		allordeRelativeLayout.setOnClickListener(this);
		waitmoneyorder.setOnClickListener(this);
		waitgoodsorder.setOnClickListener(this);
		waitcontentorder.setOnClickListener(this);
		waitreceivingorder.setOnClickListener(this);
		my_collection.setOnClickListener(this);
		log_off.setOnClickListener(this);
		change_password.setOnClickListener(this);
		update_version.setOnClickListener(this);
		help.setOnClickListener(this);
		about.setOnClickListener(this);
		personal_infomation.setOnClickListener(this);
		loginheadimage.setOnClickListener(this);
		// The version name comes from the package manager; the leading spaces are part of the
		// displayed text.
		banbenhao.setText("           版本号："+getVersionName());
	}

	@Override
	protected void initView() {
		// 为滚动容器设置需要联动的ImageView
		mScrollView.setImageView(mBackgroundImageView);
		// The login button opens the login screen with no extras, because activityintnet skips the
		// extras when content is an empty string.
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityintnet(Loginactivity.class, "", "");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The values are read again on every resume, so a login or profile change made in another
		// screen shows when the user comes back.
		member_id = PreferencesUtils.getString(PersonalActivity.this, "member_id");
		sign = PreferencesUtils.getString(PersonalActivity.this, "sign");
		logimage = PreferencesUtils.getString(PersonalActivity.this, "member_avatar");
		loginname = PreferencesUtils.getString(PersonalActivity.this, "member_name");
		// The logged-out panel shows only when both name and avatar are empty; either one alone
		// counts as logged in, even if member_id or sign is empty.
		if (TextUtils.isEmpty(loginname) && TextUtils.isEmpty(logimage)) {
			unlogin.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
		} else {
			unlogin.setVisibility(View.GONE);
			login.setVisibility(View.VISIBLE);
			logintextname.setText(loginname + "");
			loadimage(loginheadimage, logimage);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginhead:
			Intent intent = new Intent();
			intent.setClass(this, UploadeImageActivity.class);
			// Request code 10 is the one onActivityResult matches to start the upload.
			this.startActivityForResult(intent, 10);

			break;
		case R.id.allorder:
			// Each order row opens OrderActivity with a display title and a state key; for
			// example, the unpaid row sends content 待付款 and state order_pay.
			activityintnet(OrderActivity.class, "全部", "all");
			break;
		case R.id.waitmoneyorder:
			activityintnet(OrderActivity.class, "待付款", "order_pay");
			break;
		case R.id.waitgoodsorder:
			activityintnet(OrderActivity.class, "待发货", "order_no_shipping");
			break;
		case R.id.waitreceivingorder:
			activityintnet(OrderActivity.class, "待收货", "order_shipping");
			break;
		case R.id.waitcontentorder:
			activityintnet(OrderActivity.class, "待评价", "order_no_evaluation");
			break;
		case R.id.my_collection:
			Intent intent2 = new Intent(this, MyCollectionActivity.class);
			startActivity(intent2);
			break;
		case R.id.personal_infomation:
			activityintnet(Personalinfo.class, "", "");
			break;
		case R.id.change_password:
			// Password change and log off need both member_id and sign; if either is empty, a
			// toast shows instead.
			if (TextUtils.isEmpty(member_id) || TextUtils.isEmpty(sign)) {
				Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();

			} else {
				activityintnet(UpdatepasswordActivity.class, "", "");
			}

			break;
		case R.id.help:
			// Help and about open the same screen and are told apart by content 0 or 1.
			activityintnet(Help.class, "0", "");
			break;
		case R.id.about:
			activityintnet(Help.class, "1", "");
			break;
		case R.id.log_off:
			if (TextUtils.isEmpty(member_id) || TextUtils.isEmpty(sign)) {
				Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();

			} else {
				dialog();

			}
			break;
		}
	}

	/**
	 * Starts the given activity. Content and state are added as extras only when content is
	 * non-empty, so a call with content "" sends no extras even when state is set.
	 */
	private void activityintnet(Class<?> callback, String content, String state) {
		Intent intent = new Intent();
		intent.setClass(this, callback);
		if (!TextUtils.isEmpty(content)) {
			intent.putExtra("content", content);
			intent.putExtra("state", state);
		}
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			// Only a RESULT_OK return uploads; any other result does nothing.
			if (resultCode == RESULT_OK) {
				uploadImage();

			}
			break;

		}
	}

	private void loadimage(ImageView image, String url) {
		// The launcher icon is shown both when loading fails and when the url is empty or null.
		// RGB_565 uses two bytes per pixel instead of four, and EXACTLY_STRETCHED scales the image
		// to the target size.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(url, image, options);
	}

	/**
	 * 上传头像
	 * */
	private void uploadImage() {
		// The upload sends whatever file is at this fixed path under the external storage root.
		tempFile = new File(Environment.getExternalStorageDirectory() + "/goods_image_placeholder.jpg");
		// Posts the avater command, the login id, the signature and the file as the avatar part.
		HttpUtils_2.post("https://api.mall.example/mobile/api.php",
				new ApiParams().with("commend", "avater").with("member_id", member_id).with("sign", sign)
						.withFile("avatar", tempFile),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						try {
							// The new address is read from data.member_avatar; a body that is not
							// JSON or lacks that key goes to the catch and shows the failure
							// toast.
							String data = new String(responseBody);
							String url_imageString = new JSONObject(data).getJSONObject("data")
									.getString("member_avatar");
							PreferencesUtils.putString(PersonalActivity.this,"member_avatar",url_imageString);
							// Reading the value back from preferences keeps logimage equal to what
							// was stored.
							logimage = PreferencesUtils.getString(PersonalActivity.this, "member_avatar");
							loadimage(loginheadimage,logimage);
							Toast.makeText(PersonalActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
							// refresh finishes this screen and opens the home screen, so nothing
							// after this call should expect this activity to stay open.
							refresh();
						} catch (JSONException e) {

							e.printStackTrace();
							Toast.makeText(PersonalActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(PersonalActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
					}

				});

	}

	/**
	 * 刷新界面
	 * */
	private void refresh() {
		// Finishing first and then starting HomeActivity, with the type extra set to
		// PersonalActivity, replaces this screen with a fresh home screen.
		finish();
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("type", "PersonalActivity");
		startActivity(intent);
	}

	/**
	 * 弹出框
	 * */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认注销登陆");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each stored member value is set to an empty string rather than removed; onResume
				// treats an empty name and avatar as logged out.
				PreferencesUtils.putString(PersonalActivity.this, "member_id", "");
				PreferencesUtils.putString(PersonalActivity.this, "sign", "");
				PreferencesUtils.putString(PersonalActivity.this, "member_avatar", "");
				PreferencesUtils.putString(PersonalActivity.this, "member_name", "");
				PreferencesUtils.putString(PersonalActivity.this, "member_sex", "");
				PreferencesUtils.putString(PersonalActivity.this, "member_email", "");
				PreferencesUtils.putString(PersonalActivity.this, "member_qq", "");
				PreferencesUtils.putString(PersonalActivity.this, "member_phone", "");
				PreferencesUtils.putString(PersonalActivity.this, "available_predeposit", "");
				PreferencesUtils.putString(PersonalActivity.this, "freeze_predeposit", "");
				PreferencesUtils.putString(PersonalActivity.this, "member_points", "");
				// Clearing the fields at once makes later password-change or log-off clicks show
				// the not-logged-in toast without waiting for onResume.
				member_id = sign = "";
				unlogin.setVisibility(View.VISIBLE);
				unlogin.setVisibility(View.VISIBLE);
				login.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	* 获取当前程序的版本名
	*/
	private String getVersionName() {
	// Looks up this app's own package with no extra flags and returns its versionName.
	PackageManager packageManager = getPackageManager();
	PackageInfo packInfo = null;
	try {
	packInfo = packageManager.getPackageInfo(getPackageName(), 0);
	} catch (PackageManager.NameNotFoundException e) {
	
	e.printStackTrace();
	}
	String version = packInfo.versionName;
	return version;
	}

}
