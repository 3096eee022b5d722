/*
 * Shows a bundled HTML page from the app assets in a WebView, either help or about depending on
 * the "content" intent extra, with a back button that closes the screen.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldadex.yake.R;

public class Help extends Activity{
	
	/**
	 * Holds "0", the same value onCreate compares the "content" extra against to pick the help
	 * page.
	 */
	public static String HELP_TYPE = "0";
	
	public static String TEAM_TYPE = "1";
	
	ImageView back;
	TextView name;
	String type;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to be called before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		setContentView(R.layout.help);
		type=getIntent().getStringExtra("content");
		
		webView=(WebView)findViewById(R.id.webview);
        back=(ImageView)findViewById(R.id.back);
        name =(TextView)findViewById(R.id.name);
        // Type "0" shows the help title with help.html. Any other value, or a missing "content"
        // extra, shows the about title with about.html.
        if("0".equals(type)){
        	name.setText("帮助");
        	load("file:///android_asset/help.html");
        }else{
        	name.setText("关于");
        	load("file:///android_asset/about.html");
        }
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
	}
 //加载
    public void load(String url){
    	 webView.loadUrl(url);
    }

}
