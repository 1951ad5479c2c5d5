/*
 * A forum topic's comment thread built on Type1MessageListView. It supplies the layouts, loads the
 * comments with GetArticle3ListContentEvent and posts with AddArticle3TopicCommentEvent. It tells
 * the base which reply is which by event class name.
 */
package tw.dorlenor.com.a259.view;

import android.content.Context;

import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.AddArticle3TopicCommentEvent;
import tw.dorlenor.com.a259.connection.event.GetArticle3ListContentEvent;
import tw.dorlenor.com.a259.object.MessageObject;

/**
 * The comments on a forum topic (cl_id), for Facebook users; a comment is posted as the signed-in
 * user.
 */
public class Type1Article3CommentListView extends Type1MessageListView {

	public Type1Article3CommentListView(Context context, String aid, String moid, String apid, String cid, String cl_id) {
		super(context, aid, moid, apid, cid, cl_id);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_facebook_comment;
	}

	@Override
	protected int getItemLayout(int type) {
		// The row type is ignored, and every comment uses the same row layout.
		return R.layout.view_type1_reply_item;
	}

	@Override
	protected void load() {
		GetArticle3ListContentEvent event = new GetArticle3ListContentEvent(_context, aid, moid, apid, cid, null, ct_id);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	/**
	 * Replies are matched by the event's class name, so only these two event types count as the
	 * list reply and the post reply.
	 */
	@Override
	protected boolean isListReply(String event) {
		return event.equals(GetArticle3ListContentEvent.class.getName());
	}

	@Override
	protected boolean isPostReply(String event) {
		return event.equals(AddArticle3TopicCommentEvent.class.getName());
	}

	@Override
	protected void send(String wmid, String answer) {
		AddArticle3TopicCommentEvent event = new AddArticle3TopicCommentEvent(_context, aid, wmid, apid, moid, cid, ct_id, answer);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	/**
	 * Tapping a comment does nothing.
	 */
	@Override
	protected void onItemClick(MessageObject m) {
	}
}
