/*
 * Has no screen of its own: it opens the system content picker for an image at once and copies the
 * picked image to a fixed file in external storage. It then finishes with RESULT_OK, or with
 * RESULT_CANCELED when nothing was picked or the copy failed.
 */
package com.daldadex.yake.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择头像图片，保存到 goods_image_placeholder.jpg 后返回
 */
public class UploadeImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set first so every early exit, including a cancelled pick or an IOException, reports
		// cancelled.
		setResult(RESULT_CANCELED);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			File file = new File(Environment.getExternalStorageDirectory() + "/goods_image_placeholder.jpg");
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				setResult(RESULT_OK);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
