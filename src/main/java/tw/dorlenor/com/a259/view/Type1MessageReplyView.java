package tw.dorlenor.com.a259.view;

import android.content.Context;

import tw.dorlenor.com.a259.R;

/**
 * One message of the board and its replies, for Facebook users; a reply is posted as the
 * signed-in user.
 */
public class Type1MessageReplyView extends Type1MessageListView {

	public Type1MessageReplyView(Context context, String aid, String moid, String apid, String cid, String ct_id) {
		super(context, aid, moid, apid, cid, ct_id);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_type1_message_reply;
	}
}
