/*
 * Runs network events on a background pool and offers a retry dialog when one fails. Each event
 * given to addAction has its post() run on a pool of at most five threads. A sixth event waits in
 * the queue until a thread is free. pushErrorMsg does something only after setErrorMsg has stored
 * an Activity. It then shows a dialog on that Activity's UI thread, and its reconnect button
 * submits the same event to the pool again.
 */
package tw.dorlenor.com.a259.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.event.ConnectionEvent;
import tw.dorlenor.com.a259.connection.event.ConnectionPostEvent;

public class ConnectionService {
	/**
	 * Instance returned by getInstance. Every constructor call overwrites it, so the most recently
	 * built ConnectionService is the shared one.
	 */
	private static ConnectionService mConnectionService;
	private static final int MAX_CONNECTION = 5;

	/**
	 * Each instance owns its own pool of MAX_CONNECTION threads, which is reused for every event
	 * that instance receives.
	 */
	private Executor mConnectionPool = Executors
			.newFixedThreadPool(MAX_CONNECTION);
	
	
	public ConnectionService() {
		mConnectionService = this;
	}

	/**
	 * Builds an instance on first use and relies on the constructor storing itself into
	 * mConnectionService; it never assigns the field here.
	 */
	public static ConnectionService getInstance() {
		if (mConnectionService == null) {
			new ConnectionService();
		}
		return mConnectionService;
	}

	/**
	 * Host for the error dialog. It stays null until setErrorMsg is called, and while it is null
	 * pushErrorMsg shows nothing.
	 */
	Activity mActivity;

	public void addAction(final ConnectionEvent event) {
		// post() runs on a pool thread rather than the caller's thread, so the caller returns at
		// once.
		mConnectionPool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				
				
				event.post();
			}
		}));
	}

	public void addAction(final ConnectionPostEvent event) {
		mConnectionPool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				event.post();
			}
		}));
	}

	public void setErrorMsg(Activity activity) {
		mActivity = activity;
	}

	public void pushErrorMsg(final ConnectionEvent event) {
		
		if(mActivity != null){
			// Building and showing a dialog must happen on the UI thread, and callers of
			// pushErrorMsg may be on a pool thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
					alertDialog
							.setTitle(
									mActivity.getResources().getString(
											R.string.dialog_title))
							.setMessage(
									mActivity.getResources().getString(
											R.string.dialog_connect_err))
							.setPositiveButton(
									mActivity.getResources().getString(
											R.string.dialog_reconnect),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											// Reconnect resubmits the very same event object, so
											// post() runs again with the state it already holds.
											getInstance().addAction(event);
										}
									})
							.setNegativeButton(
									mActivity.getResources().getString(
											R.string.dialog_cancel),
									new DialogInterface.OnClickListener() {
										// Cancel only dismisses the dialog and the event is not
										// retried.
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});
		}
	}

}
