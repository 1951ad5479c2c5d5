/*
 * Shows the goods that match a search as a list that loads more rows page by page, and opens a
 * detail screen when a row is tapped. onCreate reads the query ids from the intent and queues a
 * GetBranchGoodsEvent on ConnectionService. Each pull on the list's refresh queues another event
 * carrying the current start_count. Replies come back through mHttpHandler, which parses the XML,
 * appends rows to mContentList (the list ResultAdapter draws from), moves start_count forward and
 * turns further refreshing on or off.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetBranchGoodsEvent;
import tw.dorlenor.com.a259.object.BranchGoodsObject;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.RefreshListView;
import tw.dorlenor.com.a259.view.RefreshListView.OnRefreshListener;

public class BranchSearchResultActivity extends Activity implements OnClickListener{
	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private String cps_id;
	private String search;
	/**
	 * Offset sent with each request, kept as a string. It starts at "0" and grows by the reply's
	 * count after each reply that has rows, so a reply with count 10 makes the next request send
	 * "10".
	 */
	private String start_count = "0";
	private RefreshListView mResultList;
	/**
	 * Rows are only ever appended here, never cleared, so each page lands below the earlier ones;
	 * the adapter reads its size and items straight from this list.
	 */
	private List<BranchGoodsObject> mContentList = new ArrayList<BranchGoodsObject>();
	private ResultAdapter mResultAdapter;
	private RelativeLayout mBack;
	private TextView mNoResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cps_id = getIntent().getStringExtra("cps_id");
		search = getIntent().getStringExtra("search");
		mResultAdapter=new ResultAdapter(this);
		mResultList=(RefreshListView) findViewById(R.id.search_list);
		mNoResult=(TextView)findViewById(R.id.no_result);
		mBack=(RelativeLayout)findViewById(R.id.btn_back);
		mResultList.setAdapter(mResultAdapter);
		mBack.setOnClickListener(this);

		// The first request always goes out with start_count "0".
		GetBranchGoodsEvent mGetBranchGoodsEvent = new GetBranchGoodsEvent(this, aid, moid,
				apid, cid, cps_id, "1", null, null,start_count,null,search);
		mGetBranchGoodsEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mGetBranchGoodsEvent);
		
		// A refresh repeats the same query with the advanced start_count, so it fetches the next
		// page rather than reloading the first.
		mResultList.setonRefreshListener(new OnRefreshListener() {
		    public void onRefresh() {
		  	  GetBranchGoodsEvent mGetBranchGoodsEvent = new GetBranchGoodsEvent(BranchSearchResultActivity.this, aid, moid,
						apid, cid, cps_id, "1", null, null,start_count,null,search);
				mGetBranchGoodsEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mGetBranchGoodsEvent);
		    }
		});
	}
	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {

			// Only replies from GetBranchGoodsEvent with what equal to 10001 are parsed; any other
			// reply is ignored.
			if (getClassName(msg).equals(GetBranchGoodsEvent.class.getName())) {
				switch (msg.what) {
				case 10001:
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
	
						builder = factory.newDocumentBuilder();
						// The reply body is cast to String, encoded as UTF-8 bytes and parsed into
						// a DOM tree; a parse or I/O failure is printed and leaves the list as it
						// was.
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));

						Element root = document.getDocumentElement();

						// Matches every descendant element named list at any depth, in document
						// order; each one becomes one row.
						NodeList nodes = root.getElementsByTagName("list");
						// At least one list element shows the list. A reply with none, while no
						// rows are shown, shows the no-result text and hides the list.
						if(nodes.getLength()>0){
							mNoResult.setVisibility(View.GONE);
							mResultList.setVisibility(View.VISIBLE);	
							for (int i = 0; i < nodes.getLength(); i++) {
								Element contentElement = (Element) nodes.item(i);
								BranchGoodsObject contentObject = new BranchGoodsObject();
								contentObject.setGoodsData(contentElement.getChildNodes());
								mContentList.add(contentObject);
								YoliBLog.e("count: " + nodes.getLength());
							}
							// Both values stay 0 when their tag is absent, and otherwise come from
							// the text of the first count or page element; text that is not an
							// integer throws NumberFormatException, which none of the catch blocks
							// below handle.
							int mCount = 0;
							int mPage = 0;
							if (root.getElementsByTagName("count").getLength() > 0) {
								mCount = Integer
										.valueOf(((Element) root
												.getElementsByTagName("count")
												.item(0)).getFirstChild().getNodeValue());
							}
							if (root.getElementsByTagName("page").getLength() > 0) {
								mPage = Integer
										.valueOf(((Element) root
												.getElementsByTagName("page")
												.item(0)).getFirstChild().getNodeValue());
							}	
							// Refreshing stops once a page holds fewer than the page size: count 7
							// with page 10 turns it off, count 10 with page 10 keeps it on, and
							// with both tags absent 0 is not below 0, so it stays on.
							if(mCount<mPage){
								mResultList.setRefreshable(false);
							}else{
								mResultList.setRefreshable(true);
							}
							// The offset moves by the reply's count value, not by how many list
							// elements were parsed: "10" plus count 10 gives "20".
							int c = Integer.valueOf(start_count);
							start_count = Integer.toString(c+mCount);
							// Runs after the rows are appended, so the list redraws with the new
							// size.
							mResultAdapter.notifyDataSetChanged();
						}else if(mContentList.isEmpty()){
							mNoResult.setVisibility(View.VISIBLE);
							mResultList.setVisibility(View.GONE);	
						}

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

					break;
				default:
					break;
				}
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			// The back button closes the screen with a slide-right animation.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);		
			break;
		}
	}
	/**
	 * Draws one row per entry of the activity's mContentList. getItem and getItemId return fixed
	 * values, so rows are looked up by position, not through them.
	 */
	class ResultAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		int showType = 0;

		public ResultAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setShowType(int type) {
			showType = type;
		}

		@Override
		public int getCount() {
			return mContentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			ViewHolder holder;
			// A recycled view that is a TextView is not reused; a fresh row is inflated, the same
			// as for null.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater
						.inflate(R.layout.view_shop_item_view3, null);
				holder = new ViewHolder();
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.item_module1);
				holder.image = (PicImageView) convertView
						.findViewById(R.id.shop_item_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_module_name1);
				holder.oldPrice = (TextView) convertView
						.findViewById(R.id.item_price);
				holder.price = (TextView) convertView
						.findViewById(R.id.item_new_module_price1);
				// The strike-through is set once, when the row is inflated, and stays on as the
				// row is reused.
				holder.oldPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The picture is shown only for a non-null, non-empty icon; otherwise the image view
			// is hidden so the row does not keep a picture from an earlier item.
			if (mContentList.get(position).icon != null
					&& !mContentList.get(position).icon.equals("")) {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setPic(mContentList.get(position).icon);
			} else {
				holder.image.setVisibility(View.GONE);
			}
			holder.title.setText(mContentList.get(position).title);
			holder.oldPrice.setText(mContentList.get(position).old_price);
			holder.price.setText(mContentList.get(position).price);

			// A new listener is attached on every bind and captures pos, so a reused row opens the
			// item it shows now.
			holder.itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext,
							BranchGoodsInfoActivity.class);
					// The aid comes from Utility.getAID(), not from this activity's aid extra.
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", mContentList.get(pos).moid);
					intent.putExtra("apid", mContentList.get(pos).apid);
					intent.putExtra("cid", mContentList.get(pos).cid);
					intent.putExtra("cps_id", mContentList.get(pos).cps_id);
					intent.putExtra("sg_id", mContentList.get(pos).sg_id);
					intent.putExtra("icon", mContentList.get(pos).icon);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);

				}

			});

			return convertView;
		}

	}

	class ViewHolder {
		RelativeLayout itemLayout;
		PicImageView image;
		TextView title;
		TextView oldPrice;
		TextView price;
	}

}
