// Stand-in for the camera barcode scanner screen: the camera is a device and is not rebuilt here.
// It only shows that the scanner would run in its place.
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("扫一扫（此设备无摄像头扫描）");
		setContentView(text);
	}
}
