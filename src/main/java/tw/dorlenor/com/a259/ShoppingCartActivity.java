/*
 * Lists the online shop's types a page at a time and ties the cart drawer to the shop those types
 * belong to. onCreate reads the intent extras, sets up the list and calls load, which queues a
 * GetShoppingTypeEvent at the offset start_count. mHttpHandler parses each XML reply, appends its
 * list entries to mTypes, moves start_count forward and refreshes TypeAdapter. mTypes is never
 * cleared, so each refresh of the list fetches the rows after those already held. Subclasses
 * change only the layout, through getLayout.
 */
package tw.dorlenor.com.a259;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetShoppingTypeEvent;
import tw.dorlenor.com.a259.object.ShoppingTypeObject;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.view.RefreshListView;
import tw.dorlenor.com.a259.view.ShoppingCertSlidingDrawer;

/**
 * The online shop (module 14): its shop types, a page at a time, with the cart drawer; a type
 * opens its goods (StoreListActivity).
 */
public class ShoppingCartActivity extends AppMakerFacebookActivity implements View.OnClickListener {
	/**
	 * Read from the intent extras; they go into every request and into each type's
	 * StoreListActivity intent.
	 */
	protected String aid, moid, apid, title;
	/**
	 * Offset of the next page, kept as text: it starts at "0" and grows by each reply's count.
	 */
	private String start_count = "0";
	private final List<ShoppingTypeObject> mTypes = new ArrayList<ShoppingTypeObject>();
	private RefreshListView mylistview;
	private ShoppingCertSlidingDrawer mShoppingCert;
	private TypeAdapter mAdapter;
	/**
	 * Set once the drawer has its cid; until then onRestart skips updateCert.
	 */
	private boolean mCartReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls; getLayout lets ShoppingCardCartActivity use its
		// own layout with the same ids.
		setContentView(getLayout());
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.album_title_name)).setText(title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_share).setVisibility(View.GONE);
		mShoppingCert = (ShoppingCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
		mylistview = (RefreshListView) findViewById(R.id.test_list);
		mAdapter = new TypeAdapter();
		mylistview.setAdapter(mAdapter);
		mylistview.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load();
			}
		});
		// First page only; later pages come from the list's refresh listener.
		load();
	}

	protected int getLayout() {
		return R.layout.activity_shopping_cert;
	}

	/**
	 * Only queues the request; the reply arrives on mHttpHandler.
	 */
	private void load() {
		GetShoppingTypeEvent event = new GetShoppingTypeEvent(this, aid, moid, apid, start_count);
		event.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().trackView("Module_" + moid);
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// With the login switch on, only the Weibo case is synced here, because updateView handles
		// Facebook; with it off, the cart is reloaded once its cid is known.
		if (Utility.getLoginSwitch()) {
			if (!Utility.isTaiwan())
				mShoppingCert.syncWeibo();
		} else if (mCartReady) {
			mShoppingCert.updateCert();
		}
		super.onRestart();
	}

	@Override
	protected void updateView() {
		// The drawer follows the Facebook sign-in only while the login switch is on; super then
		// refreshes the sign-in panel.
		if (Utility.getLoginSwitch() && Utility.isTaiwan())
			mShoppingCert.updateView(this);
		super.updateView();
	}

	@Override
	public void onClick(View v) {
		// Only the back button gets this listener, so any click here closes the screen.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only a successful GetShoppingTypeEvent reply is handled; a failed request leaves the
			// rows and the offset as they were.
			if (msg.what != 10001 || !getClassName(msg).equals(GetShoppingTypeEvent.class.getName()))
				return;
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				// Each list element is one shop type.
				NodeList list = root.getElementsByTagName("list");
				for (int i = 0; i < list.getLength(); i++) {
					ShoppingTypeObject type = new ShoppingTypeObject();
					type.setModuleContentData(((Element) list.item(i)).getChildNodes());
					mTypes.add(type);
				}
				// the cart belongs to the shop, which its types name
				if (!mCartReady && !mTypes.isEmpty()) {
					mCartReady = true;
					// The first type's cid names the shop, so later pages never change the
					// drawer's cid.
					mShoppingCert.setCID(moid, apid, mTypes.get(0).cid);
				}
				// Called before count and page are parsed, so a reply without them still reaches
				// it; rows added above stay, but the offset does not move.
				mylistview.onRefreshComplete();
				int count = Integer.parseInt(root.getElementsByTagName("count").item(0).getTextContent());
				int page = Integer.parseInt(root.getElementsByTagName("page").item(0).getTextContent());
				// Refresh stays on while count is at least page: count 20 with page 20 keeps it
				// on, count 7 with page 20 turns it off.
				mylistview.setRefreshable(count >= page);
				// For example, "0" plus a count of 20 gives "20", and the next load asks from 20.
				start_count = Integer.toString(Integer.parseInt(start_count) + count);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	class TypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return mTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ShoppingTypeObject type = mTypes.get(position);
			if (convertView == null)
				convertView = LayoutInflater.from(ShoppingCartActivity.this).inflate(R.layout.view_shopping_type_list_item, null);
			((TextView) convertView.findViewById(R.id.item_module_name)).setText(type.title);
			((TextView) convertView.findViewById(R.id.item_module_sum)).setText(type.sum);
			// A null or empty icon leaves the image view untouched.
			if (type.icon != null && !type.icon.equals(""))
				((PicImageView) convertView.findViewById(R.id.item_module_icon)).setPic(type.icon);
			// The listener is set again on each bind, so a reused row opens the type it shows now.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// StoreListActivity gets the shop's ids plus this type's cid, cst_id and
					// title.
					Intent intent = new Intent(ShoppingCartActivity.this, StoreListActivity.class);
					intent.putExtra("aid", aid);
					intent.putExtra("moid", moid);
					intent.putExtra("apid", apid);
					intent.putExtra("cid", type.cid);
					intent.putExtra("cst_id", type.cst_id);
					intent.putExtra("title", type.title);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return convertView;
		}
	}
}
