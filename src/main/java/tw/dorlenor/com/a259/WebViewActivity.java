/*
 * Shows the web page named by the intent's "url" extra in a WebView. The optional "title" extra
 * sets the heading, and a back button closes the screen with a slide-right animation.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class WebViewActivity extends Activity {
	private WebView mWeb;
	private Button mBack;
	private TextView mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_webview);
		mWeb = (WebView)this.findViewById(R.id.module_1_content);
		mTitle = (TextView)this.findViewById(R.id.module_2_title_name);
		mBack = (Button)this.findViewById(R.id.btn_back);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWeb.setWebViewClient(new WebViewClient());
		mWeb.getSettings().setJavaScriptEnabled(true);
		// On API 17 and later, this activity is exposed to page scripts under the name javatojs.
		// On older versions no interface is added.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)mWeb.addJavascriptInterface(this,"javatojs");
		if(this.getIntent().getStringExtra("title")!=null)mTitle.setText(this.getIntent().getStringExtra("title"));
		mWeb.loadUrl(this.getIntent().getStringExtra("url"));
		mBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
				WebViewActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			
		});
	}
}
