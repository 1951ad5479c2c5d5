/*
 * The forum's top level: it loads the topic types with GetArticle3TypeEvent and shows them as
 * article rows. A tapped type opens Article3TopicListActivity with that row's cid and clt_id. The
 * search box opens SearchListActivity with only the app ids and the text, so the search is not
 * limited to one type.
 */
package tw.dorlenor.com.a259.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import tw.dorlenor.com.a259.Article3TopicListActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.SearchListActivity;
import tw.dorlenor.com.a259.connection.event.GetArticle3TypeEvent;
import tw.dorlenor.com.a259.object.ArticleContentObject;

/**
 * The forum (module 15): its types; a type opens its topics, and the search box searches the
 * whole forum.
 */
public class Type1Article3TypeListView extends Type1ArticleListView {

	public Type1Article3TypeListView(Context context, String aid, String moid, String apid) {
		super(context, aid, moid, apid);
		findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = ((EditText) findViewById(R.id.search_edit)).getText().toString().trim();
				// A blank query is ignored.
				if (text.length() == 0)
					return;
				Intent intent = new Intent(_context, SearchListActivity.class);
				intent.putExtra("aid", aid);
				intent.putExtra("moid", moid);
				intent.putExtra("apid", apid);
				intent.putExtra("search", text);
				open(intent);
			}
		});
	}

	@Override
	protected int getLayout() {
		return R.layout.view_type1_article3_type_list;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.view_type1_article3_type_list_item;
	}

	@Override
	protected void load() {
		queue(new GetArticle3TypeEvent(_context, aid, moid, apid));
	}

	@Override
	protected void onItemClick(ArticleContentObject row) {
		Intent intent = new Intent(_context, Article3TopicListActivity.class);
		intent.putExtra("aid", aid);
		intent.putExtra("moid", moid);
		intent.putExtra("apid", apid);
		// The row's own cid and clt_id identify the type whose topics the next screen loads.
		intent.putExtra("cid", row.cid);
		intent.putExtra("clt_id", row.clt_id);
		intent.putExtra("title", row.title);
		open(intent);
	}
}
