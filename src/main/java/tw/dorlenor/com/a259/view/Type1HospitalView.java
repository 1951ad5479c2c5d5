/*
 * Books a hospital appointment through a chain of server requests. The constructor asks for the
 * doctors with GetStoreInfoEvent; selecting a doctor asks for that doctor's clinic days, and
 * selecting a day asks for its times. Each reply refills the next spinner or the time grid through
 * mHandler. mShownDoctor and mShownDay record what the lists were loaded for, so repeated
 * selection callbacks for the same position request nothing. send checks the fields, has the user
 * sign in through the activity, fetches the user's WMID and then queues the booking, whose reply
 * mHandler shows in a dialog.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a259.AppMakerFacebookActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.AddHospitalBookingEvent;
import tw.dorlenor.com.a259.connection.event.ConnectionEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetBookingTimeEvent;
import tw.dorlenor.com.a259.connection.event.GetStoreInfoEvent;
import tw.dorlenor.com.a259.object.HospitalObject;
import tw.dorlenor.com.a259.object.HospitalScheduleObject;
import tw.dorlenor.com.a259.object.HospitalTimeObject;
import tw.dorlenor.com.a259.tool.Utility;

/**
 * Hospital appointments (module 19) for Facebook users: pick a doctor, one of the doctor's
 * clinic days and a time, give the patient's name, phone, mail and sex, and send the appointment
 * as the signed-in user. The doctor's days come from GetBookingTimeEvent with the doctor as bsid;
 * a day's times come from it with the day's htid as week. The context must be an
 * AppMakerFacebookActivity.
 */
public class Type1HospitalView extends RelativeLayout {
	/**
	 * Cast to Activity for the back button and to AppMakerFacebookActivity in send.
	 */
	protected Context _context;
	protected String aid, moid, apid, cid;
	/**
	 * Index-aligned with the doctor spinner, whose entries are the doctors' titles.
	 */
	private final List<HospitalObject> mDoctors = new ArrayList<HospitalObject>();
	/**
	 * Index-aligned with the day spinner and refilled from each days reply.
	 */
	private final List<HospitalScheduleObject> mDays = new ArrayList<HospitalScheduleObject>();
	private final List<HospitalTimeObject> mTimes = new ArrayList<HospitalTimeObject>();
	/**
	 * Position of the chosen time in mTimes, or -1 while none is chosen; showTimes resets it
	 * whenever the grid changes.
	 */
	private int mTime = -1;
	/** The doctor and day the lists shown are for. */
	private int mShownDoctor = -1, mShownDay = -1;
	private TextView mTitle, mInfo;
	private Spinner mDoctor, mDay;
	private EditText mName, mTel, mMail, mMemo;
	private Spinner mSex;
	private TimeAdapter mTimeAdapter;

	public Type1HospitalView(Context context, String aid, String moid, String apid, String cid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		LayoutInflater.from(context).inflate(getLayout(), this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mInfo = (TextView) findViewById(R.id.store_text);
		mDoctor = (Spinner) findViewById(R.id.select_store);
		mDay = (Spinner) findViewById(R.id.select_day);
		mName = (EditText) findViewById(R.id.name_edit);
		mTel = (EditText) findViewById(R.id.phone_edit);
		mMail = (EditText) findViewById(R.id.mail_edit);
		mMemo = (EditText) findViewById(R.id.user_edit);
		mSex = (Spinner) findViewById(R.id.select_sex);
		mSex.setAdapter(Type1BookingView.spinnerAdapter(context,
				Arrays.asList(getResources().getString(R.string.male), getResources().getString(R.string.female))));
		// The grid reads mTimes directly through this adapter, so notifyDataSetChanged is enough
		// to redraw it.
		mTimeAdapter = new TimeAdapter();
		((GridView) findViewById(R.id.booking_time)).setAdapter(mTimeAdapter);
		// One listener serves both spinners; selectionChanged works out from the stored positions
		// which of them changed.
		AdapterView.OnItemSelectedListener changed = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectionChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		mDoctor.setOnItemSelectedListener(changed);
		mDay.setOnItemSelectedListener(changed);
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
		// Only the doctor list is requested here; days and times follow from selections.
		queue(new GetStoreInfoEvent(context, aid, moid, apid, cid));
	}

	/**
	 * A subclass can return another layout, but it must hold every view id the constructor looks
	 * up.
	 */
	protected int getLayout() {
		return R.layout.view_type1_hospital;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** Called by the activity when the sign-in changes. */
	public void updateView() {
		((FacebookLoginView) findViewById(R.id.facebook)).updateView();
	}

	/**
	 * Every reply to an event queued here goes to the shared mHandler.
	 */
	private void queue(ConnectionEvent event) {
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	/**
	 * Returns null when nothing is selected or the position lies beyond the loaded doctors.
	 */
	private HospitalObject doctor() {
		int i = mDoctor.getSelectedItemPosition();
		return i < 0 || i >= mDoctors.size() ? null : mDoctors.get(i);
	}

	private HospitalScheduleObject day() {
		int i = mDay.getSelectedItemPosition();
		return i < 0 || i >= mDays.size() ? null : mDays.get(i);
	}

	/** A new doctor asks for the doctor's days; a new day for its times. */
	private void selectionChanged() {
		HospitalObject doctor = doctor();
		if (doctor == null)
			return;
		// A different doctor clears the days and times at once, so nothing of the last doctor
		// stays selectable. It then asks for the new doctor's days with an empty week.
		if (mDoctor.getSelectedItemPosition() != mShownDoctor) {
			mShownDoctor = mDoctor.getSelectedItemPosition();
			mShownDay = -1;
			mInfo.setText(doctor.address + "\n" + doctor.tel + "\n" + doctor.openhour);
			mDays.clear();
			mDay.setAdapter(Type1BookingView.spinnerAdapter(_context, new ArrayList<String>()));
			showTimes(new ArrayList<HospitalTimeObject>());
			// At reply time the handler compares the selected doctor with this object and drops
			// the reply if they differ, so a late answer for an earlier doctor cannot fill the day
			// list.
			final HospitalObject asked = doctor;
			GetBookingTimeEvent days = new GetBookingTimeEvent(_context, aid, moid, apid, doctor.cid, doctor.hcid, "");
			days.setHandler(new EventHandler() {
				@Override
				public void dispatchMessage(Message msg) {
					if (asked == Type1HospitalView.this.doctor())
						mHandler.dispatchMessage(msg);
				}
			});
			ConnectionService.getInstance().addAction(days);
		} else if (day() != null && mDay.getSelectedItemPosition() != mShownDay) {
			mShownDay = mDay.getSelectedItemPosition();
			showTimes(new ArrayList<HospitalTimeObject>());
			queue(new GetBookingTimeEvent(_context, aid, moid, apid, doctor.cid, doctor.hcid, day().htid));
		}
	}

	private void showTimes(List<HospitalTimeObject> times) {
		mTime = -1;
		mTimes.clear();
		mTimes.addAll(times);
		// The unable-to-book note shows whenever the grid is empty, including while a times
		// request is pending.
		findViewById(R.id.unable_book).setVisibility(mTimes.isEmpty() ? View.VISIBLE : View.GONE);
		mTimeAdapter.notifyDataSetChanged();
	}

	private void alert(String message) {
		new AlertDialog.Builder(_context).setTitle(R.string.dialog_title).setMessage(message)
				.setPositiveButton(R.string.dialog_ok, null).show();
	}

	private void send() {
		final HospitalObject doctor = doctor();
		final String name = mName.getText().toString().trim();
		final String tel = mTel.getText().toString().trim();
		final String mail = mMail.getText().toString().trim();
		final String memo = mMemo.getText().toString().trim();
		// 1 male, 2 female
		final String sex = String.valueOf(mSex.getSelectedItemPosition() + 1);
		// With no time chosen, the select-time alert wins even if fields are also blank. With a
		// time chosen, a missing doctor or a blank name, phone or mail shows the full-data alert.
		if (doctor == null || mTime < 0 || name.length() == 0 || tel.length() == 0 || mail.length() == 0) {
			alert(getResources().getString(mTime < 0 ? R.string.book_alert_selcet_time : R.string.book_alert_full_data));
			return;
		}
		// The field is rejected unless Linkify finds a mail address in it; when it does find one,
		// it also marks the address as a link in the field.
		if (!Linkify.addLinks(mMail.getText(), Linkify.EMAIL_ADDRESSES)) {
			alert(getResources().getString(R.string.dialog_mail_err));
			return;
		}
		AppMakerFacebookActivity activity = (AppMakerFacebookActivity) _context;
		// Sign-in is started and sending stops here; the user must press send again after signing
		// in.
		if (!activity.isLogin()) {
			alert(getResources().getString(Utility.isTaiwan() ? R.string.login_fb : R.string.login_sina));
			activity.login();
			return;
		}
		// Built before the asynchronous WMID call: a day dated D and a time T give "D T".
		final String time = day().date + " " + mTimes.get(mTime).time;
		// The booking is queued only in this callback, once the activity has the WMID. The
		// captured values are the ones checked above, so edits made in between do not change it.
		activity.getUserWMID(new AppMakerFacebookActivity.OnWMIDListener() {
			@Override
			public void onWMID(String wmid) {
				try {
					queue(new AddHospitalBookingEvent(_context, aid, doctor.cid, wmid, doctor.hcid, URLEncoder.encode(name, "utf-8"),
							URLEncoder.encode(tel, "utf-8"), URLEncoder.encode(mail, "utf-8"), URLEncoder.encode(time, "utf-8"),
							sex, URLEncoder.encode(memo, "utf-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Handles the doctor, day, time and booking replies, and picks the branch by comparing
	 * getClassName(msg) with the event classes.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Messages with any other what code are ignored; parse or lookup failures are caught
			// below and only printed.
			if (msg.what != 10001)
				return;
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				String event = getClassName(msg);
				// Every reply kind carries its entries in list elements.
				NodeList nodes = root.getElementsByTagName("list");
				if (event.equals(GetStoreInfoEvent.class.getName())) {
					List<String> names = new ArrayList<String>();
					for (int i = 0; i < nodes.getLength(); i++) {
						HospitalObject doctor = new HospitalObject();
						doctor.setHospitalData(((Element) nodes.item(i)).getChildNodes());
						mDoctors.add(doctor);
						names.add(doctor.title);
					}
					// A new adapter plus a direct selectionChanged call starts the first doctor's
					// days request; the spinner's own selection callback later finds that doctor
					// already shown.
					mDoctor.setAdapter(Type1BookingView.spinnerAdapter(_context, names));
					selectionChanged();
				} else if (event.equals(GetBookingTimeEvent.class.getName())) {
					// a doctor's days carry a date; a day's times carry a time
					if (root.getElementsByTagName("date").getLength() > 0) {
						List<String> dates = new ArrayList<String>();
						mDays.clear();
						for (int i = 0; i < nodes.getLength(); i++) {
							HospitalScheduleObject day = new HospitalScheduleObject();
							day.setHospitalScheduleData(((Element) nodes.item(i)).getChildNodes());
							mDays.add(day);
							dates.add(day.date);
						}
						// The same pattern as for doctors: the new adapter plus selectionChanged
						// requests the first day's times.
						mDay.setAdapter(Type1BookingView.spinnerAdapter(_context, dates));
						selectionChanged();
					} else {
						List<HospitalTimeObject> times = new ArrayList<HospitalTimeObject>();
						for (int i = 0; i < nodes.getLength(); i++) {
							HospitalTimeObject time = new HospitalTimeObject();
							time.setHospitalTimeData(((Element) nodes.item(i)).getChildNodes());
							times.add(time);
						}
						// Replaces the grid contents and drops any chosen time.
						showTimes(times);
					}
				} else if (event.equals(AddHospitalBookingEvent.class.getName())) {
					// Code "1" shows the waiting notice; any other code shows the server's message
					// text.
					if (root.getElementsByTagName("code").item(0).getTextContent().equals("1")) {
						alert(getResources().getString(R.string.book_alert_wait));
					} else {
						alert(root.getElementsByTagName("message").item(0).getTextContent());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Each cell shows an entry's txt and time. A tap stores its position in mTime and redraws the
	 * grid, so only that cell shows as selected.
	 */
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
				convertView = LayoutInflater.from(_context).inflate(R.layout.view_hospital_list_item, null);
			// Text, selection and the click listener are set on every bind, because a recycled
			// cell may have shown another position.
			TextView time = (TextView) convertView.findViewById(R.id.time_text);
			time.setText(mTimes.get(position).txt + " " + mTimes.get(position).time);
			time.setSelected(position == mTime);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mTime = position;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
