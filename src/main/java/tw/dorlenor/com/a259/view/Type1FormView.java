/*
 * Builds a questionnaire form from the server's reply and posts the answers back. The constructor
 * asks for the questionnaire. mHandler parses the reply, keeps the form id in cid, and for each
 * listed question adds it to mQuestions and its input to mInputs through addQuestion, so the two
 * lists stay index-aligned. send reads each input through answer and reports unanswered required
 * questions and bad mail addresses in one dialog; if there are none, it queues the answers, and
 * the same handler shows the server's verdict.
 */
package tw.dorlenor.com.a259.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.AddQuestionnaireEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetQuestionnaireEvent;
import tw.dorlenor.com.a259.object.QuestionnaireObject;
import tw.dorlenor.com.a259.tool.Utility;

/**
 * The form (module 12): the questionnaire's questions as inputs by their type (text, textarea,
 * radio, checkbox, select). Sending checks that each required question has an answer and that an
 * email question holds an address, then posts the answers, one pair per question (its lid).
 */
public class Type1FormView extends RelativeLayout {
	/**
	 * The button listeners and mHandler all use this context; the back button casts it to
	 * Activity.
	 */
	private Context _context;
	private String aid;
	/**
	 * Set from the reply's cid element and sent with the answers; it stays empty if the reply has
	 * none.
	 */
	private String cid = "";
	/**
	 * Filled only by mHandler, in reply order; send pairs entry i with entry i of mInputs.
	 */
	private final List<QuestionnaireObject> mQuestions = new ArrayList<QuestionnaireObject>();
	/** The input of each question, in the same order. */
	private final List<View> mInputs = new ArrayList<View>();
	private TextView mTitle;
	private LinearLayout mForm;

	public Type1FormView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		LayoutInflater.from(context).inflate(R.layout.view_type_questionnaire, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mForm = (LinearLayout) findViewById(R.id.content);
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) _context).finish();
				((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		findViewById(R.id.form_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// Loading starts at construction, but the questions appear only after mHandler handles the
		// reply, so until then send has no questions to check or post.
		GetQuestionnaireEvent event = new GetQuestionnaireEvent(context, aid, moid, apid);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * A null or empty choice string gives no options. Otherwise the string is split on commas with
	 * no trimming, so "Red,Blue" gives two options.
	 */
	private static String[] choices(QuestionnaireObject q) {
		return q.choice == null || q.choice.equals("") ? new String[0] : q.choice.split(",");
	}

	/** Adds a question's label and its input. */
	private void addQuestion(QuestionnaireObject q) {
		TextView label = new TextView(_context);
		// A required question, marked by required "1", gets a leading "* " on its label.
		label.setText("1".equals(q.required) ? "* " + q.name : q.name);
		label.setTextColor(getResources().getColor(R.color.black));
		mForm.addView(label);
		View input;
		if ("radio".equals(q.type)) {
			RadioGroup group = new RadioGroup(_context);
			for (String c : choices(q)) {
				RadioButton b = new RadioButton(_context);
				b.setText(c);
				group.addView(b);
			}
			input = group;
		} else if ("checkbox".equals(q.type)) {
			LinearLayout boxes = new LinearLayout(_context);
			boxes.setOrientation(LinearLayout.VERTICAL);
			for (String c : choices(q)) {
				CheckBox b = new CheckBox(_context);
				b.setText(c);
				boxes.addView(b);
			}
			input = boxes;
		} else if ("select".equals(q.type)) {
			Spinner spinner = new Spinner(_context);
			// With no choices the spinner has no selected item, and answer then returns an empty
			// string.
			spinner.setAdapter(Type1BookingView.spinnerAdapter(_context, Arrays.asList(choices(q))));
			input = spinner;
		} else {
			EditText edit = new EditText(_context);
			edit.setText(q.value == null ? "" : q.value);
			if ("textarea".equals(q.type)) {
				edit.setMinLines(3);
			} else {
				edit.setSingleLine(true);
				if ("email".equals(q.keyword))
					edit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
			input = edit;
		}
		mForm.addView(input);
		// Adding to mInputs right after the caller added q to mQuestions keeps both lists at the
		// same index.
		mInputs.add(input);
	}

	/** The answer given to a question; checked boxes are joined by commas. */
	private static String answer(View input) {
		// Text is trimmed, so an answer of only spaces counts as empty when required questions are
		// checked.
		if (input instanceof EditText)
			return ((EditText) input).getText().toString().trim();
		if (input instanceof Spinner)
			return ((Spinner) input).getSelectedItem() == null ? "" : ((Spinner) input).getSelectedItem().toString();
		if (input instanceof RadioGroup) {
			RadioGroup group = (RadioGroup) input;
			// getCheckedRadioButtonId gives -1 when nothing is checked; findViewById then returns
			// null and the answer is empty.
			View checked = group.findViewById(group.getCheckedRadioButtonId());
			return checked == null ? "" : ((RadioButton) checked).getText().toString();
		}
		// Any other input is the checkbox column; ticking the first and third boxes of "A,B,C"
		// yields "A,C".
		StringBuilder sb = new StringBuilder();
		LinearLayout boxes = (LinearLayout) input;
		for (int i = 0; i < boxes.getChildCount(); i++) {
			CheckBox b = (CheckBox) boxes.getChildAt(i);
			if (b.isChecked())
				sb.append(sb.length() > 0 ? "," : "").append(b.getText());
		}
		return sb.toString();
	}

	private void send() {
		String missing = "";
		for (int i = 0; i < mQuestions.size(); i++) {
			QuestionnaireObject q = mQuestions.get(i);
			String a = answer(mInputs.get(i));
			// Each failing question adds one line, so two blank required questions give their two
			// names, one per line.
			if ("1".equals(q.required) && a.length() == 0)
				missing += q.name + "\n";
			else if ("email".equals(q.keyword) && a.length() > 0
					&& !Linkify.addLinks(((EditText) mInputs.get(i)).getText(), Linkify.EMAIL_ADDRESSES))
				missing += getResources().getString(R.string.dialog_mail_err) + "\n";
		}
		// trim drops the final newline before the dialog shows the list, and nothing is posted
		// while any line is pending.
		if (missing.length() > 0) {
			new AlertDialog.Builder(_context).setTitle(R.string.info_tip).setMessage(missing.trim())
					.setPositiveButton(R.string.dialog_ok, null).show();
			return;
		}
		AddQuestionnaireEvent event = new AddQuestionnaireEvent(_context, aid, cid, Utility.getWMID());
		try {
			// Each answer goes out under the key "lid" plus the question's lid, URL-encoded as
			// UTF-8; the answer "a b" for lid 7 becomes lid7 = a+b.
			for (int i = 0; i < mQuestions.size(); i++)
				event.addNameValuePair("lid" + mQuestions.get(i).lid, URLEncoder.encode(answer(mInputs.get(i)), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	/**
	 * Serves both the questionnaire load and the answer post, and picks the branch by comparing
	 * getClassName(msg) with the two event classes.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Messages with any other what code are ignored.
			if (msg.what != 10001)
				return;
			try {
				// The reply text is parsed as a UTF-8 XML document. Any parse or lookup failure is
				// caught below and only printed, which leaves the form as it was.
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				if (getClassName(msg).equals(GetQuestionnaireEvent.class.getName())) {
					if (root.getElementsByTagName("cid").item(0) != null)
						cid = root.getElementsByTagName("cid").item(0).getTextContent();
					NodeList nodes = root.getElementsByTagName("list");
					// Each list element becomes one question, added to both lists and to the form
					// in reply order.
					for (int i = 0; i < nodes.getLength(); i++) {
						QuestionnaireObject q = new QuestionnaireObject();
						q.setQuestionnaireData(((Element) nodes.item(i)).getChildNodes());
						mQuestions.add(q);
						addQuestion(q);
					}
				} else if (getClassName(msg).equals(AddQuestionnaireEvent.class.getName())) {
					String message = root.getElementsByTagName("message").item(0) == null ? ""
							: root.getElementsByTagName("message").item(0).getTextContent();
					// Success needs a code element whose text is "1"; otherwise the dialog shows
					// the server's message, which is empty when the reply has none.
					boolean ok = root.getElementsByTagName("code").item(0) != null
							&& root.getElementsByTagName("code").item(0).getTextContent().equals("1");
					new AlertDialog.Builder(_context).setMessage(ok ? getResources().getString(R.string.dialog_add_success) : message)
							.setPositiveButton(R.string.dialog_ok, null).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
