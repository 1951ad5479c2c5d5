package tw.dorlenor.com.a259.view;

import android.content.Context;

import tw.dorlenor.com.a259.R;

/**
 * Hospital appointments for Sina Weibo users: Type1HospitalView in the Weibo layout.
 */
public class Type1SinaHospitalView extends Type1HospitalView {

	public Type1SinaHospitalView(Context context, String aid, String moid, String apid, String cid) {
		super(context, aid, moid, apid, cid);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_type1_sina_hospital;
	}
}
