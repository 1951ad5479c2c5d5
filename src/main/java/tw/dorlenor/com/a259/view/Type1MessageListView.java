/*
 * Shows a list of posts loaded from the server and posts new text, either for a whole board or,
 * through the protected constructor, for one message with its replies. load picks the request by
 * ct_id. mHandler rebuilds mMessages through readList on each list reply, alternating the row
 * layout; after a post reply it clears the box and calls load again. Posting needs a signed-in
 * user: onClick checks the text, has the user sign in through the activity and asks it for the
 * WMID before send queues the post. The protected hooks let a subclass change requests, parsing
 * and rows while keeping this flow.
 */
package tw.dorlenor.com.a259.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a259.AppMakerFacebookActivity;
import tw.dorlenor.com.a259.MessageReplyActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.AddMessageEvent;
import tw.dorlenor.com.a259.connection.event.AddNewTopicEvent;
import tw.dorlenor.com.a259.connection.event.ArticleContentEvent;
import tw.dorlenor.com.a259.connection.event.ArticleListContentEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.object.MessageObject;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;

/**
 * The message board (module 8) for Facebook users: the board's messages, and a box that posts a
 * new one as the signed-in user. A message opens its replies (Type1MessageReplyView, the same
 * view for one message). The context must be an AppMakerFacebookActivity.
 */
public class Type1MessageListView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Cast to Activity for the transitions and to AppMakerFacebookActivity when posting.
	 */
	protected Context _context;
	protected String aid, moid, apid;
	/** The board, as the server's list names it; new messages go to it. */
	String cid = "";
	/** The post whose replies this view shows (a message's ct_id, a topic's cl_id), or null for the board. */
	protected final String ct_id;
	/**
	 * Rebuilt from scratch on each list reply; each entry's type is set before the adapter
	 * redraws.
	 */
	List<MessageObject> mMessages = new ArrayList<MessageObject>();
	private ListView mList;
	private EditText mEdit;
	private TextView mTitle;
	private TextView mEmpty;
	private MessageAdapter mAdapter;

	public Type1MessageListView(Context context, String aid, String moid, String apid) {
		// The board form starts with an empty cid, which readList fills from the reply, and no
		// ct_id.
		this(context, aid, moid, apid, "", null);
	}

	protected Type1MessageListView(Context context, String aid, String moid, String apid, String cid, String ct_id) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.ct_id = ct_id;
		// init runs after the fields above are set because it calls load, which reads ct_id.
		// mHandler is a field initializer and is already set by then.
		init();
	}

	protected int getLayout() {
		return R.layout.view_type1_message_list;
	}

	/** Messages alternate between the left and the right item. */
	protected int getItemLayout(int type) {
		// Type 0 uses the left item and any other type the right one.
		return type == 0 ? R.layout.view_type1_message_list_left_item : R.layout.view_type1_message_list_right_item;
	}

	private void init() {
		LayoutInflater.from(_context).inflate(getLayout(), this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mList = (ListView) findViewById(R.id.message_list);
		mEdit = (EditText) findViewById(R.id.message_edit);
		mEmpty = (TextView) findViewById(R.id.no_reply_layout);
		mAdapter = new MessageAdapter();
		mList.setAdapter(mAdapter);
		((Button) findViewById(R.id.btn_send)).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Loading starts as soon as the view is built.
		load();
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** Called by the activity when the sign-in changes. */
	public void updateView() {
		((FacebookLoginView) findViewById(R.id.facebook)).updateView();
	}

	/** The board's messages, or one message and its replies. */
	protected void load() {
		if (ct_id == null) {
			// The board request passes "0" and null; a message's replies are requested by its
			// ct_id instead.
			ArticleContentEvent event = new ArticleContentEvent(_context, aid, moid, apid, "0", null);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		} else {
			ArticleListContentEvent event = new ArticleListContentEvent(_context, aid, moid, apid, ct_id);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return;
		}
		// Any click other than back comes from the send button.
		final String text = mEdit.getText().toString().trim();
		// Blank or space-only text shows a hint and sends nothing.
		if (text.length() == 0) {
			Toast.makeText(_context, R.string.msg_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		AppMakerFacebookActivity activity = (AppMakerFacebookActivity) _context;
		// When the user is not signed in, sign-in is started and sending stops; the user must
		// press send again afterwards.
		if (!activity.isLogin()) {
			Toast.makeText(_context, Utility.isTaiwan() ? R.string.login_fb : R.string.login_sina, Toast.LENGTH_SHORT).show();
			activity.login();
			return;
		}
		// the post goes out under the WMID the server keeps for this user
		activity.getUserWMID(new AppMakerFacebookActivity.OnWMIDListener() {
			@Override
			public void onWMID(String wmid) {
				try {
					// The text is URL-encoded as UTF-8 here, and send passes it on unchanged.
					send(wmid, URLEncoder.encode(text, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what != 10001)
				return;
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				// A list reply replaces the whole list, so the reload after a post shows the new
				// post without repeating the old ones.
				if (isListReply(getClassName(msg))) {
					mMessages.clear();
					readList(root);
					for (int i = 0; i < mMessages.size(); i++)
						mMessages.get(i).type = i % 2;
					mEmpty.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
					mAdapter.notifyDataSetChanged();
				} else if (isPostReply(getClassName(msg))) {
					mEdit.setText("");
					// Any post reply, whatever it contains, clears the box and reloads the list.
					load();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected boolean isListReply(String event) {
		return event.equals(ArticleContentEvent.class.getName()) || event.equals(ArticleListContentEvent.class.getName());
	}

	protected boolean isPostReply(String event) {
		return event.equals(AddNewTopicEvent.class.getName()) || event.equals(AddMessageEvent.class.getName());
	}

	/** Reads the listed posts into mMessages, and the board's cid. */
	protected void readList(Element root) {
		// cid keeps its previous value when the reply has no cid element.
		if (root.getElementsByTagName("cid").item(0) != null)
			cid = root.getElementsByTagName("cid").item(0).getTextContent();
		NodeList nodes = root.getElementsByTagName("list");
		for (int i = 0; i < nodes.getLength(); i++) {
			MessageObject m = new MessageObject();
			m.setMessageData(((Element) nodes.item(i)).getChildNodes());
			mMessages.add(m);
		}
	}

	/** Posts the encoded text as a new message of the board, or as a reply to the message. */
	protected void send(String wmid, String answer) {
		// A board post starts a new topic in cid; a reply post also carries ct_id.
		if (ct_id == null) {
			AddNewTopicEvent event = new AddNewTopicEvent(_context, aid, wmid, apid, moid, cid, answer);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		} else {
			AddMessageEvent event = new AddMessageEvent(_context, aid, wmid, apid, moid, cid, answer, ct_id);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		}
	}

	/** A message of the board opens its replies. */
	protected void onItemClick(MessageObject m) {
		// Inside a message's replies, tapping a row opens nothing.
		if (ct_id != null)
			return;
		// The reply screen receives the ids that the single-message view needs, including the
		// board's cid read from the list reply and the current title.
		Intent intent = new Intent(_context, MessageReplyActivity.class);
		intent.putExtra("aid", aid);
		intent.putExtra("moid", moid);
		intent.putExtra("apid", apid);
		intent.putExtra("cid", cid);
		intent.putExtra("ct_id", m.ct_id);
		intent.putExtra("title", mTitle.getText().toString());
		_context.startActivity(intent);
		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// The view type is 0 or 1, which fits getViewTypeCount, so a recycled row always comes
			// from the same side's layout.
			return mMessages.get(position).type;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MessageObject m = mMessages.get(position);
			if (convertView == null)
				convertView = LayoutInflater.from(_context).inflate(getItemLayout(m.type), null);
			((TextView) convertView.findViewById(R.id.message_username)).setText(m.user_name);
			((TextView) convertView.findViewById(R.id.message_content)).setText(m.answer);
			((TextView) convertView.findViewById(R.id.message_time)).setText(m.user_time);
			TextView count = (TextView) convertView.findViewById(R.id.reply_count);
			// The item layout may have no reply count view, so it is checked for null.
			if (count != null)
				count.setText(m.ct_count == null ? "" : m.ct_count);
			PicImageView icon = (PicImageView) convertView.findViewById(R.id.user_icon);
			boolean hasPic = m.user_pic != null && !m.user_pic.equals("");
			// INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
			// the user has a picture.
			icon.setVisibility(hasPic ? View.VISIBLE : View.INVISIBLE);
			if (hasPic)
				icon.setPic(m.user_pic);
			// The listener is set again on every bind because a recycled row may hold another
			// message.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(m);
				}
			});
			return convertView;
		}
	}
}
