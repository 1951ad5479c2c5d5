/*
 * The same forum comment thread with Sina Weibo layouts; loading and posting are inherited
 * unchanged.
 */
package tw.dorlenor.com.a259.view;

import android.content.Context;

import tw.dorlenor.com.a259.R;

/**
 * The comments on a forum topic, for Sina Weibo users.
 */
public class Type1Article3SinaCommentListView extends Type1Article3CommentListView {

	public Type1Article3SinaCommentListView(Context context, String aid, String moid, String apid, String cid, String cl_id) {
		super(context, aid, moid, apid, cid, cl_id);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_type1_sina_reply_list;
	}

	@Override
	protected int getItemLayout(int type) {
		// The row type is ignored here too, and every comment uses this row layout.
		return R.layout.view_type1_sina_reply_item;
	}
}
