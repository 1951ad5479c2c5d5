package tw.dorlenor.com.a259;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetWMIDEvent;
import tw.dorlenor.com.a259.object.WMIDObject;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.view.FacebookLoginView;

/**
 * Base of the screens that need a signed-in user: Facebook where Utility.isTaiwan(), Sina Weibo
 * elsewhere. It keeps the Facebook session and calls updateView whenever the sign-in changes.
 */
public class AppMakerFacebookActivity extends Activity {

	/** Told the signed-in user's id and name, on the main thread. */
	public interface OnUserListener {
		void onUser(String id, String name);
	}

	/** Told the WMID the server keeps for the signed-in user, on the main thread. */
	public interface OnWMIDListener {
		void onWMID(String wmid);
	}

	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Session.getActiveSession() == null)
			Session.setActiveSession(new Session(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
	}

	/**
	 * Shows the current sign-in on the screen's sign-in panel; subclasses refresh their own views
	 * and call this last.
	 */
	protected void updateView() {
		View panel = findViewById(R.id.facebook);
		if (panel instanceof FacebookLoginView)
			((FacebookLoginView) panel).updateView();
	}

	/**
	 * Opens the Facebook session; updateView follows once it is open.
	 */
	protected void onClickLogin() {
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	/** Signs in with Facebook or Weibo, as the country says; updateView follows. */
	public void login() {
		if (Utility.isTaiwan()) {
			onClickLogin();
		} else {
			Weibo.getInstance().authorize(this, new WeiboDialogListener() {
				@Override
				public void onComplete(Bundle values) {
				}

				@Override
				public void onComplete() {
					updateView();
				}

				@Override
				public void onWeiboException(WeiboException e) {
				}

				@Override
				public void onError(DialogError e) {
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	/** Signs out of Facebook or Weibo; updateView follows. */
	public void logout() {
		if (Utility.isTaiwan()) {
			Session.getActiveSession().closeAndClearTokenInformation();
		} else {
			Weibo.getInstance().Logout(this, new AsyncWeiboRunner.RequestListenerWeibo() {
				@Override
				public void onComplete(String response) {
					com.weibo.net.Utility.clearCookies(AppMakerFacebookActivity.this);
					Weibo.getInstance().setAccessToken(null);
					updateView();
				}

				@Override
				public void onIOException(IOException e) {
				}

				@Override
				public void onError(WeiboException e) {
				}
			});
		}
	}

	public boolean isLogin() {
		if (Utility.isTaiwan()) {
			Session session = Session.getActiveSession();
			return session != null && session.isOpened();
		}
		return Weibo.getInstance().isSessionValid();
	}

	/**
	 * Asks the server for the signed-in user's WMID (GetWMIDEvent with the user's id); the
	 * listener hears nothing when nobody is signed in.
	 */
	public void getUserWMID(final OnWMIDListener listener) {
		getUser(new OnUserListener() {
			@Override
			public void onUser(String id, String name) {
				GetWMIDEvent event = new GetWMIDEvent(AppMakerFacebookActivity.this, Utility.getAID(), id);
				event.setHandler(new EventHandler() {
					@Override
					public void dispatchMessage(Message msg) {
						if (msg.what != 10001)
							return;
						try {
							Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
									.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
									.getDocumentElement();
							WMIDObject wmid = new WMIDObject();
							wmid.setData(((Element) root.getElementsByTagName("get_wmid_info").item(0)).getChildNodes());
							listener.onWMID(wmid.wmid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				ConnectionService.getInstance().addAction(event);
			}
		});
	}

	/**
	 * Asks for the signed-in user; the listener hears nothing when nobody is signed in.
	 */
	public void getUser(final OnUserListener listener) {
		if (!isLogin())
			return;
		if (Utility.isTaiwan()) {
			Request.executeBatchAsync(Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (user != null)
						listener.onUser(user.getId(), user.getName());
				}
			}));
		} else {
			// the profile lookup goes to the network, so it runs off the main thread
			new Thread() {
				public void run() {
					Weibo.getInstance().GetMyself(AppMakerFacebookActivity.this, new AsyncWeiboRunner.RequestListenerWeibo() {
						@Override
						public void onComplete(String response) {
							try {
								JSONObject json = new JSONObject(response);
								final String id = json.getString("id");
								final String name = json.getString("name");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										listener.onUser(id, name);
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onIOException(IOException e) {
						}

						@Override
						public void onError(WeiboException e) {
						}
					});
				}
			}.start();
		}
	}
}
