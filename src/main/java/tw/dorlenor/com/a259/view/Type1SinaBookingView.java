package tw.dorlenor.com.a259.view;

import android.content.Context;

import tw.dorlenor.com.a259.R;

/**
 * Table booking for Sina Weibo users: Type1BookingView in the Weibo layout.
 */
public class Type1SinaBookingView extends Type1BookingView {

	public Type1SinaBookingView(Context context, String aid, String moid, String apid, String cid) {
		super(context, aid, moid, apid, cid);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_type1_sina_booking;
	}
}
