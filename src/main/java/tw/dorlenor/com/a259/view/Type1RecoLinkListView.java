/*
 * Shows a list of recommended links fetched from the server. The constructor inflates the layout,
 * wires the back button and queues a GetRecoLinkEvent whose reply reaches mHandler. mHandler
 * parses the reply as XML, turns each "list" element into a RecoLinkObject appended to mLinks, and
 * refreshes the adapter. LinkAdapter draws each row from mLinks by position and, on a tap, starts
 * WebViewActivity with that link's url and title. mLinks is only appended to, so a second reply
 * would add its links after the first ones.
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

import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.WebViewActivity;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetRecoLinkEvent;
import tw.dorlenor.com.a259.object.RecoLinkObject;
import tw.dorlenor.com.a259.pic.PicImageView;

/**
 * The recommended links (module 11): each link's icon and title; a tap opens the link in the web
 * view.
 */
public class Type1RecoLinkListView extends RelativeLayout {
	/**
	 * Must be an Activity: the back button and the row taps cast it to finish the screen and set
	 * transitions.
	 */
	private Context _context;
	/**
	 * Filled by mHandler and read by LinkAdapter by position; getCount is its size, so rows exist
	 * only after a reply has been parsed.
	 */
	private final List<RecoLinkObject> mLinks = new ArrayList<RecoLinkObject>();
	private TextView mTitle;
	private LinkAdapter mAdapter;

	public Type1RecoLinkListView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		// Inflating with attachToRoot true makes the layout's views children of this view, which
		// is why findViewById below finds them.
		LayoutInflater.from(context).inflate(R.layout.view_type1_reco_link_list, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mAdapter = new LinkAdapter();
		((ListView) findViewById(R.id.article_list)).setAdapter(mAdapter);
		// Finishing first and then overriding the transition makes the closing screen slide out to
		// the right.
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) _context).finish();
				((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// mHandler is a field initializer, so it is already set when the constructor body queues
		// this request.
		GetRecoLinkEvent event = new GetRecoLinkEvent(context, aid, moid, apid);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only messages whose what is 10001 and whose event class is GetRecoLinkEvent are
			// handled; any other message is ignored.
			if (msg.what != 10001 || !getClassName(msg).equals(GetRecoLinkEvent.class.getName()))
				return;
			try {
				// The reply string is turned back into UTF-8 bytes for the parser; any parse or
				// cast failure is caught below and printed.
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				// getElementsByTagName searches all descendants, so a reply with three "list"
				// elements yields three rows.
				NodeList nodes = root.getElementsByTagName("list");
				for (int i = 0; i < nodes.getLength(); i++) {
					RecoLinkObject link = new RecoLinkObject();
					link.setRecoLinkData(((Element) nodes.item(i)).getChildNodes());
					mLinks.add(link);
				}
				// Without this the ListView would keep using its old count and would not show the
				// new links.
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	class LinkAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLinks.size();
		}

		@Override
		public Object getItem(int position) {
			return mLinks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RecoLinkObject link = mLinks.get(position);
			// A recycled row is reused as it is; only a missing view is inflated.
			if (convertView == null)
				convertView = LayoutInflater.from(_context).inflate(R.layout.view_type1_recolink_list_item, null);
			((TextView) convertView.findViewById(R.id.item_module_name)).setText(link.reco_title);
			PicImageView icon = (PicImageView) convertView.findViewById(R.id.item_module_icon);
			// A null or empty icon leaves the icon INVISIBLE rather than GONE, so it keeps its
			// space and titles stay aligned across rows.
			if (link.icon != null && !link.icon.equals("")) {
				icon.setVisibility(View.VISIBLE);
				icon.setPic(link.icon);
			} else {
				icon.setVisibility(View.INVISIBLE);
			}
			// The listener is set again on every call because a recycled view may still carry the
			// listener for another position; it captures this row's link.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(_context, WebViewActivity.class);
					intent.putExtra("url", link.reco_link);
					intent.putExtra("title", link.reco_title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return convertView;
		}
	}
}
