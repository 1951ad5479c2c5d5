package tw.dorlenor.com.a259.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.Facebook;

/**
 * PayPal's approval page in a web view. When PayPal sends the payer back to the checkout's
 * return address ("https://success") the listener hears onComplete with that address's
 * parameters; the cancel address ("https://cancle") or closing the dialog is onCancel.
 */
public class PaypalDialog extends Dialog {
	private static final String RETURN_URL = "https://success";
	private static final String CANCEL_URL = "https://cancle";

	private final Facebook.DialogListener mListener;
	private boolean mDone;

	public PaypalDialog(Context context, String url, Facebook.DialogListener listener) {
		super(context, android.R.style.Theme_NoTitleBar);
		mListener = listener;
		WebView web = new WebView(context);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String address) {
				if (address.startsWith(RETURN_URL)) {
					Uri uri = Uri.parse(address);
					Bundle values = new Bundle();
					for (String name : uri.getQueryParameterNames())
						values.putString(name, uri.getQueryParameter(name));
					finish();
					mListener.onComplete(values);
					return true;
				}
				if (address.startsWith(CANCEL_URL)) {
					cancel();
					return true;
				}
				return false;
			}
		});
		setContentView(web);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(android.content.DialogInterface dialog) {
				if (!mDone) {
					mDone = true;
					mListener.onCancel();
				}
			}
		});
		web.loadUrl(url);
	}

	private void finish() {
		mDone = true;
		dismiss();
	}
}
