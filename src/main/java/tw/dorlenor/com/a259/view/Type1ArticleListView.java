/*
 * Shows rows parsed from a server reply and opens one when tapped. Subclasses override hooks for
 * the layouts, the request, row filtering, the tap action and non-list replies. The constructor
 * inflates getLayout(), wires the adapter and back button and calls load(). load queues an event
 * whose reply reaches mHandler, which replaces mContents with the accepted rows and refreshes the
 * list. Requests go through queue so their replies share that handler.
 */
package tw.dorlenor.com.a259.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a259.ArticleActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.ArticleContentEvent;
import tw.dorlenor.com.a259.connection.event.ConnectionEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.object.ArticleContentObject;
import tw.dorlenor.com.a259.pic.PicImageView;

/**
 * The article list (module 2): each article's title, date and picture; an article opens in
 * ArticleActivity. The forum's type, topic and search lists are this list with other rows.
 */
public class Type1ArticleListView extends RelativeLayout {
	protected Context _context;
	/**
	 * cid, clt_id and search are null for the plain article list; the forum subclasses pass them
	 * in through the protected constructor.
	 */
	protected String aid, moid, apid, cid, clt_id, search;
	protected List<ArticleContentObject> mContents = new ArrayList<ArticleContentObject>();
	private TextView mTitle;
	private TextView mEmpty;
	private ArticleAdapter mAdapter;

	public Type1ArticleListView(Context context, String aid, String moid, String apid) {
		this(context, aid, moid, apid, null, null, null);
	}

	protected Type1ArticleListView(Context context, String aid, String moid, String apid, String cid, String clt_id, String search) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.clt_id = clt_id;
		this.search = search;
		// getLayout is called from this constructor, so a subclass's override takes effect, but it
		// cannot use the subclass's own fields, which are not set yet.
		LayoutInflater.from(context).inflate(getLayout(), this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mEmpty = (TextView) findViewById(R.id.no_result);
		mAdapter = new ArticleAdapter();
		((ListView) findViewById(R.id.article_list)).setAdapter(mAdapter);
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) _context).finish();
				((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// load runs here, before any subclass constructor body, so overrides may only use the
		// fields assigned above.
		load();
	}

	protected int getLayout() {
		return R.layout.view_type1_article_list;
	}

	protected int getItemLayout() {
		return R.layout.view_type1_article_list_item;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** Asks for the rows; the reply's list elements become the rows. */
	protected void load() {
		queue(new ArticleContentEvent(_context, aid, moid, apid, "0", null));
	}

	protected void queue(ConnectionEvent event) {
		// Each event gets the shared handler so its reply reaches the parsing below.
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	/** Whether a row is shown. */
	protected boolean accept(ArticleContentObject row) {
		return true;
	}

	/**
	 * The base list opens an article by the row's cid; the forum subclasses replace this.
	 */
	protected void onItemClick(ArticleContentObject row) {
		Intent intent = new Intent(_context, ArticleActivity.class);
		intent.putExtra("aid", aid);
		intent.putExtra("moid", moid);
		intent.putExtra("apid", apid);
		intent.putExtra("cid", row.cid);
		intent.putExtra("title", row.title);
		open(intent);
	}

	/**
	 * The context must be an Activity because of the cast for the transition.
	 */
	protected void open(Intent intent) {
		_context.startActivity(intent);
		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** Replies other than the list's own, such as a posted topic. */
	protected void onOtherReply(String event) {
	}

	protected EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only replies whose what is 10001 are handled, and any other reply leaves the list as
			// it was. Replies are not filtered by event type here.
			if (msg.what != 10001)
				return;
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				NodeList nodes = root.getElementsByTagName("list");
				// A reply with no list elements but a code element is treated as the answer to
				// some other request, such as a posted topic, and the rows are kept. A reply with
				// neither is taken as an empty list.
				if (nodes.getLength() == 0 && root.getElementsByTagName("code").getLength() > 0) {
					onOtherReply(getClassName(msg));
					return;
				}
				// The list is replaced, not appended, so a reload shows only the newest reply.
				mContents.clear();
				for (int i = 0; i < nodes.getLength(); i++) {
					ArticleContentObject row = new ArticleContentObject();
					row.setModuleContentData(((Element) nodes.item(i)).getChildNodes());
					if (accept(row))
						mContents.add(row);
				}
				// Some layouts have no empty label, so it is optional.
				if (mEmpty != null)
					mEmpty.setVisibility(mContents.isEmpty() ? View.VISIBLE : View.GONE);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	class ArticleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mContents.size();
		}

		@Override
		public Object getItem(int position) {
			return mContents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ArticleContentObject row = mContents.get(position);
			if (convertView == null)
				convertView = LayoutInflater.from(_context).inflate(getItemLayout(), null);
			((TextView) convertView.findViewById(R.id.module_1_title)).setText(row.title);
			// The date, count and icon views exist only in some row layouts, so each is filled
			// only when it is found.
			TextView date = (TextView) convertView.findViewById(R.id.module_1_date);
			if (date != null)
				date.setText(row.updt);
			TextView count = (TextView) convertView.findViewById(R.id.module_1_msg_count);
			if (count != null)
				count.setText(row.ct_count);
			PicImageView icon = (PicImageView) convertView.findViewById(R.id.item_module_icon);
			if (icon != null) {
				// An empty icon address hides the picture but keeps its space; otherwise the
				// picture is loaded.
				icon.setVisibility(row.icon.equals("") ? View.INVISIBLE : View.VISIBLE);
				if (!row.icon.equals(""))
					icon.setPic(row.icon);
			}
			// The listener is replaced on each bind, so a reused row opens the row it now shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(row);
				}
			});
			return convertView;
		}
	}
}
