/*
 * Lists one forum type's topics through Type1ArticleListView's load-and-parse cycle and adds a
 * search box and a new-topic box. Search starts Article3SearchActivity with this type's ids and
 * the text. Sending queues an AddNewTopicEvent. Its reply carries a code but no list, so it
 * reaches onOtherReply, which clears the box and reloads the topics. A tapped topic opens
 * ArticleActivity with its cl_id.
 */
package tw.dorlenor.com.a259.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tw.dorlenor.com.a259.Article3SearchActivity;
import tw.dorlenor.com.a259.ArticleActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.event.AddNewTopicEvent;
import tw.dorlenor.com.a259.connection.event.GetArticle3ListContentEvent;
import tw.dorlenor.com.a259.object.ArticleContentObject;
import tw.dorlenor.com.a259.tool.Utility;

/**
 * A forum type's topics: a topic opens in ArticleActivity with its comments; a new topic is posted
 * from this device; the search box searches this type.
 */
public class Type1Article3TopicListView extends Type1ArticleListView {

	public Type1Article3TopicListView(Context context, String aid, String moid, String apid, String cid, String clt_id) {
		// search is null because this view has no search term of its own.
		super(context, aid, moid, apid, cid, clt_id, null);
		findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = ((EditText) findViewById(R.id.search_edit)).getText().toString().trim();
				// A blank query is ignored without any message.
				if (text.length() == 0)
					return;
				Intent intent = new Intent(_context, Article3SearchActivity.class);
				intent.putExtra("aid", Type1Article3TopicListView.this.aid);
				intent.putExtra("moid", Type1Article3TopicListView.this.moid);
				intent.putExtra("apid", Type1Article3TopicListView.this.apid);
				intent.putExtra("cid", Type1Article3TopicListView.this.cid);
				// clt_id goes along so the results can be limited to this type.
				intent.putExtra("clt_id", Type1Article3TopicListView.this.clt_id);
				intent.putExtra("search", text);
				open(intent);
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText edit = (EditText) findViewById(R.id.message_edit);
				String text = edit.getText().toString().trim();
				// A blank topic shows a hint toast and sends nothing.
				if (text.length() == 0) {
					Toast.makeText(_context, R.string.msg_hint, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// The text is URL-encoded as UTF-8 before queueing, and the device's WMID from
					// Utility is sent with it.
					queue(new AddNewTopicEvent(_context, Type1Article3TopicListView.this.aid, Utility.getWMID(),
							Type1Article3TopicListView.this.apid, Type1Article3TopicListView.this.moid,
							Type1Article3TopicListView.this.cid, URLEncoder.encode(text, "utf-8")));
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset every Java platform must support, so this branch is not
					// expected to run.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected int getLayout() {
		return R.layout.view_type1_article3_topic_list;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.view_type1_article3_topic_list_item;
	}

	@Override
	protected void load() {
		queue(new GetArticle3ListContentEvent(_context, aid, moid, apid, cid, clt_id, null));
	}

	@Override
	protected void onOtherReply(String event) {
		// Other replies that have no list are ignored here.
		if (event.equals(AddNewTopicEvent.class.getName())) {
			((EditText) findViewById(R.id.message_edit)).setText("");
			load();
		}
	}

	@Override
	protected void onItemClick(ArticleContentObject row) {
		Intent intent = new Intent(_context, ArticleActivity.class);
		intent.putExtra("aid", aid);
		intent.putExtra("moid", moid);
		intent.putExtra("apid", apid);
		intent.putExtra("cid", cid);
		intent.putExtra("clt_id", clt_id);
		// Unlike the base list, cid and clt_id come from this view, and the row supplies only its
		// cl_id and title.
		intent.putExtra("cl_id", row.cl_id);
		intent.putExtra("title", row.title);
		open(intent);
	}
}
