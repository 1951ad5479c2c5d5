/*
 * Shows an article's replies by reusing Type1MessageListView and overriding its hooks. load queues
 * a ReplyContentEvent, send queues an AddReplyEvent, and both events report to the same mHandler.
 * The base class tells their replies apart with isListReply and isPostReply, and readList turns
 * each "list" element into a MessageObject in mMessages. No ct_id is passed, and a tap on a reply
 * does nothing.
 */
package tw.dorlenor.com.a259.view;

import android.content.Context;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.AddReplyEvent;
import tw.dorlenor.com.a259.connection.event.ReplyContentEvent;
import tw.dorlenor.com.a259.object.MessageObject;
import tw.dorlenor.com.a259.object.ReplyContentObject;

/**
 * The replies to an article (cid), for Facebook users; a reply is posted as the signed-in user.
 */
public class Type1ReplyListView extends Type1MessageListView {

	public Type1ReplyListView(Context context, String aid, String moid, String apid, String cid) {
		super(context, aid, moid, apid, cid, null);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_type1_reply_list;
	}

	@Override
	protected int getItemLayout(int type) {
		// The type is ignored, so every reply uses the same item layout.
		return R.layout.view_type1_reply_item;
	}

	@Override
	protected void load() {
		ReplyContentEvent event = new ReplyContentEvent(_context, aid, apid, moid, cid, "0");
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	@Override
	protected boolean isListReply(String event) {
		return event.equals(ReplyContentEvent.class.getName());
	}

	@Override
	protected boolean isPostReply(String event) {
		return event.equals(AddReplyEvent.class.getName());
	}

	@Override
	protected void readList(Element root) {
		// Each reply's fields are copied into a MessageObject (user_icon into user_pic, user_memo
		// into answer), so the base class can draw replies with its message code.
		NodeList nodes = root.getElementsByTagName("list");
		for (int i = 0; i < nodes.getLength(); i++) {
			ReplyContentObject reply = new ReplyContentObject();
			reply.setReplyContentData(((Element) nodes.item(i)).getChildNodes());
			MessageObject m = new MessageObject();
			m.ct_id = reply.ct_id;
			m.user_name = reply.user_name;
			m.user_pic = reply.user_icon;
			m.user_time = reply.user_time;
			m.answer = reply.user_memo;
			mMessages.add(m);
		}
	}

	/**
	 * wmid is supplied by the caller; the event goes to mHandler, where isPostReply recognizes its
	 * reply.
	 */
	@Override
	protected void send(String wmid, String answer) {
		AddReplyEvent event = new AddReplyEvent(_context, aid, wmid, apid, moid, cid, answer);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	@Override
	protected void onItemClick(MessageObject m) {
	}
}
