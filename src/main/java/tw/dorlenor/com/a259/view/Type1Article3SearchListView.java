/*
 * Forum search results narrowed to one topic type.
 */
package tw.dorlenor.com.a259.view;

import android.content.Context;

import tw.dorlenor.com.a259.object.ArticleContentObject;

/**
 * The topics of one forum type that match a search.
 */
public class Type1Article3SearchListView extends Type1SearchListView {

	public Type1Article3SearchListView(Context context, String aid, String moid, String apid, String cid, String clt_id, String search) {
		super(context, aid, moid, apid, cid, clt_id, search);
	}

	@Override
	protected boolean accept(ArticleContentObject row) {
		// A null clt_id keeps every row; otherwise only rows whose clt_id equals it are shown.
		return clt_id == null || clt_id.equals(row.clt_id);
	}
}
