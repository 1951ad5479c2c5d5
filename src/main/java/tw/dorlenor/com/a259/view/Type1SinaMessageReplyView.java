/*
 * Shows one message and its replies through Type1MessageListView's ct_id constructor, changing
 * only the screen layout and the item layout: type 0 rows use the left item, any other type the
 * right.
 */
package tw.dorlenor.com.a259.view;

import android.content.Context;

import tw.dorlenor.com.a259.R;

/**
 * One message of the board and its replies, for Sina Weibo users.
 */
public class Type1SinaMessageReplyView extends Type1MessageListView {

	public Type1SinaMessageReplyView(Context context, String aid, String moid, String apid, String cid, String ct_id) {
		super(context, aid, moid, apid, cid, ct_id);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_type1_sina_message_reply;
	}

	@Override
	protected int getItemLayout(int type) {
		return type == 0 ? R.layout.view_type1_sina_message_list_left_item : R.layout.view_type1_sina_message_list_right_item;
	}
}
