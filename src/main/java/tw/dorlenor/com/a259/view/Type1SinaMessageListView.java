package tw.dorlenor.com.a259.view;

import android.content.Context;

import tw.dorlenor.com.a259.R;

/**
 * The message board for Sina Weibo users: Type1MessageListView in the Weibo layouts.
 */
public class Type1SinaMessageListView extends Type1MessageListView {

	public Type1SinaMessageListView(Context context, String aid, String moid, String apid) {
		super(context, aid, moid, apid);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_type1_sina_message_list;
	}

	@Override
	protected int getItemLayout(int type) {
		return type == 0 ? R.layout.view_type1_sina_message_list_left_item : R.layout.view_type1_sina_message_list_right_item;
	}
}
