/*
 * Lists the forum topics that match a search word by overriding Type1ArticleListView's hooks. load
 * queues one ArticleContentEvent with the word URL-encoded, and a tap on a row opens
 * ArticleActivity with that row's ids. The public constructor searches without cid or clt_id; the
 * protected one lets a subclass pass them. The title shows the search word.
 */
package tw.dorlenor.com.a259.view;

import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tw.dorlenor.com.a259.ArticleActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.event.ArticleContentEvent;
import tw.dorlenor.com.a259.object.ArticleContentObject;

/**
 * The forum's topics that match a search; says so when none match. A topic opens in
 * ArticleActivity.
 */
public class Type1SearchListView extends Type1ArticleListView {

	public Type1SearchListView(Context context, String aid, String moid, String apid, String search) {
		this(context, aid, moid, apid, null, null, search);
	}

	protected Type1SearchListView(Context context, String aid, String moid, String apid, String cid, String clt_id, String search) {
		super(context, aid, moid, apid, cid, clt_id, search);
		setTitle(search);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_type1_search_list;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.view_type1_article3_topic_list_item;
	}

	@Override
	protected void load() {
		try {
			// URL-encoding keeps the word from splitting the query: "小吃 & 甜點" becomes
			// percent-escaped UTF-8 with the space as '+' and '&' as %26.
			queue(new ArticleContentEvent(_context, aid, moid, apid, null, URLEncoder.encode(search, "utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onItemClick(ArticleContentObject row) {
		// The row's cid, clt_id and cl_id go along with the module ids so the article screen can
		// load that topic.
		Intent intent = new Intent(_context, ArticleActivity.class);
		intent.putExtra("aid", aid);
		intent.putExtra("moid", moid);
		intent.putExtra("apid", apid);
		intent.putExtra("cid", row.cid);
		intent.putExtra("clt_id", row.clt_id);
		intent.putExtra("cl_id", row.cl_id);
		intent.putExtra("title", row.title);
		open(intent);
	}
}
