/*
 * Shows an album's pictures in a grid. The constructor inflates the layout and queues one
 * AlbumContentEvent whose reply comes back to mHandler. The handler parses the XML reply and
 * appends each list element's pic and title to two lists kept at matching indexes. It then shows
 * or hides the empty label and refreshes the grid. Tapping a cell starts ImageActivity with both
 * whole lists and the tapped index.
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
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a259.ImageActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.AlbumContentEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.pic.PicImageView;

/**
 * The album (module 4): its pictures in a grid; a picture opens the gallery (ImageActivity) at
 * that picture. An album without pictures says so.
 */
public class Type1AlbumView extends RelativeLayout {
	private Context _context;
	/**
	 * Picture addresses and titles are parallel lists: index i in both comes from the same list
	 * element.
	 */
	private final ArrayList<String> mPics = new ArrayList<String>();
	private final ArrayList<String> mTitles = new ArrayList<String>();
	private TextView mTitle;
	private TextView mEmpty;
	private View mProgress;
	private PicAdapter mAdapter;

	public Type1AlbumView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		LayoutInflater.from(context).inflate(R.layout.view_type1_album, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mEmpty = (TextView) findViewById(R.id.no_result);
		mProgress = findViewById(R.id.album_progress);
		mAdapter = new PicAdapter();
		((GridView) findViewById(R.id.album_gallery)).setAdapter(mAdapter);
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) _context).finish();
				((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// The request is sent from the constructor, so the progress view stays up until the reply
		// arrives.
		AlbumContentEvent event = new AlbumContentEvent(context, aid, moid, apid);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Replies to other event types that reach this handler are ignored.
			if (!getClassName(msg).equals(AlbumContentEvent.class.getName()))
				return;
			// The progress view is hidden on any reply to this event, including replies that are
			// not parsed below.
			mProgress.setVisibility(View.GONE);
			// Only replies whose what is 10001 are parsed. Any other reply leaves the grid empty.
			if (msg.what != 10001)
				return;
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				NodeList nodes = root.getElementsByTagName("list");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element item = (Element) nodes.item(i);
					// text returns "" for a missing tag, so both lists still grow by one and stay
					// aligned.
					mPics.add(text(item, "pic"));
					mTitles.add(text(item, "title"));
				}
				mEmpty.setVisibility(mPics.isEmpty() ? View.VISIBLE : View.GONE);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private static String text(Element item, String name) {
		NodeList n = item.getElementsByTagName(name);
		// Takes the first element with this tag anywhere below the item, or "" when there is none.
		return n.getLength() == 0 ? "" : n.item(0).getTextContent();
	}

	class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPics.size();
		}

		@Override
		public Object getItem(int position) {
			return mPics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(_context).inflate(R.layout.view_album_gridview_item, null);
			// A reused cell has its picture and click listener replaced, so it always opens the
			// position it now shows.
			PicImageView pic = (PicImageView) convertView.findViewById(R.id.gird_item_icon);
			pic.setPic(mPics.get(position));
			pic.setImageFitXY();
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(_context, ImageActivity.class);
					intent.putStringArrayListExtra("image", mPics);
					intent.putStringArrayListExtra("title", mTitles);
					// The gallery receives the full lists and starts at the tapped picture.
					intent.putExtra("index", position);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return convertView;
		}
	}
}
