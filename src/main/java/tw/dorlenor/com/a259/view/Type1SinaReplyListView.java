/*
 * Keeps all of Type1ReplyListView's loading, parsing and posting, changing only the screen layout
 * and the single item layout, which ignores the row type.
 */
package tw.dorlenor.com.a259.view;

import android.content.Context;

import tw.dorlenor.com.a259.R;

/**
 * The replies to an article, for Sina Weibo users.
 */
public class Type1SinaReplyListView extends Type1ReplyListView {

	public Type1SinaReplyListView(Context context, String aid, String moid, String apid, String cid) {
		super(context, aid, moid, apid, cid);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_type1_sina_reply_list;
	}

	@Override
	protected int getItemLayout(int type) {
		return R.layout.view_type1_sina_reply_item;
	}
}
