// Stand-in for the sharing SDK's one-key share panel: show lists the platforms to pick, and a
// pick completes through the callback's onComplete with that platform. Nothing is sent anywhere.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
	private static final String[] PLATFORMS = { "Wechat", "QQ", "SinaWeibo" };
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
	}

	public void setText(String text) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(PLATFORMS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onComplete(new Platform(PLATFORMS[which]), Platform.ACTION_SHARE,
									new HashMap<String, Object>());
						}
					}
				}).show();
	}
}
