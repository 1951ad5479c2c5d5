package tw.dorlenor.com.a259.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.dorlenor.com.a259.AppMakerFacebookActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.tool.Utility;

/**
 * The sign-in panel of an AppMakerFacebookActivity (view_facebook): a login button, or the
 * signed-in user's name with a logout button. Facebook where Utility.isTaiwan(), else Weibo.
 */
public class FacebookLoginView extends LinearLayout implements View.OnClickListener {
	private Button mLogin;
	private View mInfo;
	private TextView mName;

	public FacebookLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_facebook, this, true);
		mLogin = (Button) findViewById(R.id.facebook_login);
		mInfo = findViewById(R.id.facebook_info_layout);
		mName = (TextView) findViewById(R.id.facebook_name);
		// the same panel signs in with Weibo where the app uses it
		if (!Utility.isTaiwan())
			mLogin.setText(R.string.login_sina);
		mLogin.setOnClickListener(this);
		findViewById(R.id.facebook_logout).setOnClickListener(this);
		updateView();
	}

	/** Shows the login button, or the user once signed in. */
	public void updateView() {
		AppMakerFacebookActivity activity = (AppMakerFacebookActivity) getContext();
		boolean login = activity.isLogin();
		mLogin.setVisibility(login ? View.GONE : View.VISIBLE);
		mInfo.setVisibility(login ? View.VISIBLE : View.GONE);
		if (login) {
			activity.getUser(new AppMakerFacebookActivity.OnUserListener() {
				@Override
				public void onUser(String id, String name) {
					mName.setText(name);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		AppMakerFacebookActivity activity = (AppMakerFacebookActivity) getContext();
		if (v.getId() == R.id.facebook_login)
			activity.login();
		else
			activity.logout();
	}
}
