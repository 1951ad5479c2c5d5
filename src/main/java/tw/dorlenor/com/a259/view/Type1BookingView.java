/*
 * Builds a booking form whose steps are driven by server replies. All replies are handled by
 * mHandler and told apart by event class name. The constructor fills the day spinner with seven
 * dates and queues the top picture and the store list. The store reply fills the store spinner and
 * calls selectionChanged, and each new store-and-day pair reloads the time grid. A new store also
 * queues its explanation and rebuilds the people spinner. Sending checks the form and the sign-in,
 * gets the user's WMID through a callback, then queues AddBookingEvent.
 */
package tw.dorlenor.com.a259.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a259.AppMakerFacebookActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.AddBookingEvent;
import tw.dorlenor.com.a259.connection.event.ConnectionEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetBookingInfoEvent;
import tw.dorlenor.com.a259.connection.event.GetBookingStoreEvent;
import tw.dorlenor.com.a259.connection.event.GetBookingTimeEvent;
import tw.dorlenor.com.a259.connection.event.GetBookingTopEvent;
import tw.dorlenor.com.a259.object.BookingStoreObject;
import tw.dorlenor.com.a259.object.BookingTimeObject;
import tw.dorlenor.com.a259.pic.PicImageView;

/**
 * Table booking (module 16) for Facebook users: pick a store, a day of the coming week, one of
 * its times and the people, give name, phone and mail, and send the booking as the signed-in
 * user. The context must be an AppMakerFacebookActivity.
 */
public class Type1BookingView extends RelativeLayout {
	/** The days offered, from today on. */
	private static final int DAYS = 7;

	protected Context _context;
	protected String aid, moid, apid, cid;
	/**
	 * mStores lines up with the store spinner's entries by index, and mDays with the day
	 * spinner's.
	 */
	private final List<BookingStoreObject> mStores = new ArrayList<BookingStoreObject>();
	private final List<BookingTimeObject> mTimes = new ArrayList<BookingTimeObject>();
	private final List<Calendar> mDays = new ArrayList<Calendar>();
	/**
	 * Index into mTimes of the chosen time slot, or -1 while none is chosen.
	 */
	private int mTime = -1;
	/** The store and day the times shown are for. */
	private int mShownStore = -1, mShownDay = -1;
	private TextView mTitle, mExplain;
	private Spinner mStore, mDay, mPeople;
	private EditText mName, mTel, mMail, mMemo;
	private TimeAdapter mTimeAdapter;

	public Type1BookingView(Context context, String aid, String moid, String apid, String cid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		LayoutInflater.from(context).inflate(getLayout(), this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mExplain = (TextView) findViewById(R.id.booking_explain);
		mStore = (Spinner) findViewById(R.id.select_store);
		mDay = (Spinner) findViewById(R.id.select_day);
		mPeople = (Spinner) findViewById(R.id.select_people);
		mName = (EditText) findViewById(R.id.name_edit);
		mTel = (EditText) findViewById(R.id.phone_edit);
		mMail = (EditText) findViewById(R.id.mail_edit);
		mMemo = (EditText) findViewById(R.id.user_edit);
		mTimeAdapter = new TimeAdapter();
		((GridView) findViewById(R.id.booking_time)).setAdapter(mTimeAdapter);

		// Each day is a fresh Calendar moved i days from now, giving today through six days ahead.
		// The labels follow the device locale.
		List<String> days = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("MM/dd (E)", Locale.getDefault());
		for (int i = 0; i < DAYS; i++) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, i);
			mDays.add(day);
			days.add(format.format(day.getTime()));
		}
		mDay.setAdapter(spinnerAdapter(context, days));
		// One listener serves both spinners, and selectionChanged works out what actually changed.
		AdapterView.OnItemSelectedListener reload = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectionChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		mStore.setOnItemSelectedListener(reload);
		mDay.setOnItemSelectedListener(reload);
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) _context).finish();
				((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		findViewById(R.id.book_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// The two requests are independent, so their replies may arrive in either order.
		queue(new GetBookingTopEvent(context, aid, moid, apid, cid));
		queue(new GetBookingStoreEvent(context, aid, moid, apid));
	}

	protected int getLayout() {
		return R.layout.view_type1_booking;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** Called by the activity when the sign-in changes. */
	public void updateView() {
		((FacebookLoginView) findViewById(R.id.facebook)).updateView();
	}

	private void queue(ConnectionEvent event) {
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	private BookingStoreObject store() {
		int i = mStore.getSelectedItemPosition();
		// A spinner with no adapter or no items reports a negative position, so this returns null
		// until the store list has loaded.
		return i < 0 || i >= mStores.size() ? null : mStores.get(i);
	}

	/** Follows a new store or day; a spinner may tell the same choice again. */
	private void selectionChanged() {
		// The direct call after the store reply and the spinner's own callback can both arrive for
		// the same choice; comparing with the shown pair makes the repeat a no-op. Example: with
		// store 0 and day 2 shown, choosing day 3 skips storeChanged and only reloads the times.
		if (store() == null || (mStore.getSelectedItemPosition() == mShownStore && mDay.getSelectedItemPosition() == mShownDay))
			return;
		// storeChanged runs before the pair is recorded, so the comparison is against the store
		// shown before.
		if (mStore.getSelectedItemPosition() != mShownStore)
			storeChanged();
		mShownStore = mStore.getSelectedItemPosition();
		mShownDay = mDay.getSelectedItemPosition();
		loadTimes();
	}

	/** A new store: its explanation, and up to its seats per booking. */
	private void storeChanged() {
		BookingStoreObject store = store();
		queue(new GetBookingInfoEvent(_context, aid, moid, apid, store.cid));
		List<String> people = new ArrayList<String>();
		// max stays 1 when people is not a number; "4" gives the choices 1 to 4.
		int max = 1;
		try {
			max = Integer.parseInt(store.people);
		} catch (NumberFormatException e) {
			// a store without a seat count takes one person at a time
		}
		for (int i = 1; i <= max; i++)
			people.add(String.valueOf(i));
		mPeople.setAdapter(spinnerAdapter(_context, people));
	}

	/** The chosen store's times on the chosen day (its weekday, 1 for Sunday). */
	private void loadTimes() {
		BookingStoreObject store = store();
		// The old choice and times are cleared at once, so a slot from another store or day cannot
		// be sent while the new ones load.
		mTime = -1;
		mTimes.clear();
		mTimeAdapter.notifyDataSetChanged();
		// DAY_OF_WEEK counts from 1 for Sunday to 7 for Saturday, so a Wednesday is sent as "4".
		String week = String.valueOf(mDays.get(mDay.getSelectedItemPosition()).get(Calendar.DAY_OF_WEEK));
		queue(new GetBookingTimeEvent(_context, aid, moid, apid, store.cid, store.bsid, week));
	}

	private void alert(String message) {
		new AlertDialog.Builder(_context).setTitle(R.string.dialog_title).setMessage(message)
				.setPositiveButton(R.string.dialog_ok, null).show();
	}

	private void send() {
		final BookingStoreObject store = store();
		final String name = mName.getText().toString().trim();
		final String tel = mTel.getText().toString().trim();
		final String mail = mMail.getText().toString().trim();
		final String memo = mMemo.getText().toString().trim();
		if (store == null || mTime < 0 || name.length() == 0 || tel.length() == 0 || mail.length() == 0) {
			// When no time is chosen the time message is shown, even if text fields are also
			// empty.
			alert(getResources().getString(mTime < 0 ? R.string.book_alert_selcet_time : R.string.book_alert_full_data));
			return;
		}
		// Linkify.addLinks returns true when it finds an address anywhere in the text, and it also
		// marks that address as a link in the field.
		if (!Linkify.addLinks(mMail.getText(), Linkify.EMAIL_ADDRESSES)) {
			alert(getResources().getString(R.string.dialog_mail_err));
			return;
		}
		AppMakerFacebookActivity activity = (AppMakerFacebookActivity) _context;
		// Without a sign-in the booking is not sent: login starts, and the user must tap send
		// again.
		if (!activity.isLogin()) {
			alert(getResources().getString(tw.dorlenor.com.a259.tool.Utility.isTaiwan() ? R.string.login_fb : R.string.login_sina));
			activity.login();
			return;
		}
		// Locale.US keeps the date in Western digits. The date is followed by a space and the
		// slot's time text as the server gave it.
		final String time = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(mDays.get(mDay.getSelectedItemPosition()).getTime())
				+ " " + mTimes.get(mTime).time;
		final String people = mPeople.getSelectedItem().toString();
		// The fields are read into finals before this call because the WMID arrives later through
		// the callback.
		activity.getUserWMID(new AppMakerFacebookActivity.OnWMIDListener() {
			@Override
			public void onWMID(String wmid) {
				try {
					// Text fields are URL-encoded as UTF-8, while people and the WMID are sent as
					// they are.
					queue(new AddBookingEvent(_context, aid, store.cid, wmid, store.bsid, URLEncoder.encode(name, "utf-8"),
							URLEncoder.encode(tel, "utf-8"), URLEncoder.encode(mail, "utf-8"), URLEncoder.encode(time, "utf-8"),
							people, URLEncoder.encode(memo, "utf-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static String text(Element root, String name) {
		NodeList n = root.getElementsByTagName(name);
		// Takes the first element with this tag anywhere in the reply, or "" when there is none.
		return n.getLength() == 0 ? "" : n.item(0).getTextContent();
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only replies whose what is 10001 are handled; any other reply is dropped, whatever
			// its event type.
			if (msg.what != 10001)
				return;
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				String event = getClassName(msg);
				NodeList nodes = root.getElementsByTagName("list");
				if (event.equals(GetBookingTopEvent.class.getName())) {
					// The top picture is set only when the reply names one.
					if (!text(root, "pic").equals(""))
						((PicImageView) findViewById(R.id.booking_pic)).setPic(text(root, "pic"));
				} else if (event.equals(GetBookingStoreEvent.class.getName())) {
					List<String> names = new ArrayList<String>();
					for (int i = 0; i < nodes.getLength(); i++) {
						BookingStoreObject store = new BookingStoreObject();
						store.setBookingStoreData(((Element) nodes.item(i)).getChildNodes());
						mStores.add(store);
						names.add(store.title);
					}
					mStore.setAdapter(spinnerAdapter(_context, names));
					// Called directly so the times load for the first store without waiting for
					// the spinner's own callback.
					selectionChanged();
				} else if (event.equals(GetBookingInfoEvent.class.getName())) {
					mExplain.setText(text(root, "explain"));
				} else if (event.equals(GetBookingTimeEvent.class.getName())) {
					// The times are replaced, so the grid shows only the latest reply.
					mTimes.clear();
					for (int i = 0; i < nodes.getLength(); i++) {
						BookingTimeObject time = new BookingTimeObject();
						time.setBookingTimeData(((Element) nodes.item(i)).getChildNodes());
						mTimes.add(time);
					}
					// The unable-to-book label shows when the reply has no times for that store
					// and day.
					findViewById(R.id.unable_book).setVisibility(mTimes.isEmpty() ? View.VISIBLE : View.GONE);
					mTimeAdapter.notifyDataSetChanged();
				} else if (event.equals(AddBookingEvent.class.getName())) {
					// Code "1" shows the waiting notice and clears the text fields, while store,
					// day, time and people stay as they were. Any other code shows the reply's
					// message.
					if (text(root, "code").equals("1")) {
						alert(getResources().getString(R.string.book_alert_wait));
						mName.setText("");
						mTel.setText("");
						mMail.setText("");
						mMemo.setText("");
					} else {
						alert(text(root, "message"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** A spinner's choices: the closed spinner shows the plain item, the open list the drop-down item. */
	static ArrayAdapter<String> spinnerAdapter(Context context, List<String> choices) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, choices);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	class TimeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTimes.size();
		}

		@Override
		public Object getItem(int position) {
			return mTimes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(_context).inflate(R.layout.view_booking_time_gridview_item, null);
			TextView time = (TextView) convertView.findViewById(R.id.time_text);
			time.setText(mTimes.get(position).time);
			// Only the cell at mTime is drawn selected.
			time.setSelected(position == mTime);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing a cell redraws the whole grid so the earlier choice loses its
					// selected state.
					mTime = position;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
