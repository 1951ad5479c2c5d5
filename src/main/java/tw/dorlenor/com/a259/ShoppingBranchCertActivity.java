/*
 * Shows a shop branch's goods in one of three list layouts. The goods can be filtered by category,
 * subcategory or sort order, and the screen also has a cart drawer, a search box and a "more"
 * menu. onCreate reads the shop ids from the Intent and queues five requests through
 * ConnectionService. Their replies reach mHttpHandler, which parses the XML into mContentList,
 * mSortTypes, mGoodsTypes, mFavorGoods and mCart_Message, and the inner adapters read those shared
 * fields when they bind rows. Choosing a type or sort resets the filter fields and start_count
 * before goods are asked for again. One Dialog, typeDialog, is reused for the type, sort and more
 * pickers, and the two Handlers rebuild its content on each show.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import tw.dorlenor.com.a259.connection.event.GetBranchGoodsTypeEvent;
import tw.dorlenor.com.a259.connection.event.GetMyFavorGoodsEvent;
import tw.dorlenor.com.a259.connection.event.GetNewShopcartMsgEvent;
import tw.dorlenor.com.a259.connection.event.GetSortEvent;
import tw.dorlenor.com.a259.object.BranchGoodsObject;
import tw.dorlenor.com.a259.object.BranchGoodsTypeObject;
import tw.dorlenor.com.a259.object.BranchGoodsTypeObject.SubType;
import tw.dorlenor.com.a259.object.GoodsSortObject;
import tw.dorlenor.com.a259.object.MyFavorGoodsObject;
import tw.dorlenor.com.a259.pic.ImageLoader;
import tw.dorlenor.com.a259.pic.LoadCallback;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.BranchCertSlidingDrawer;
import tw.dorlenor.com.a259.view.RefreshListView;
import tw.dorlenor.com.a259.view.RefreshListView.OnRefreshListener;

/**
 * The activity itself is the click listener for the toolbar buttons, and onClick tells them apart
 * by view id.
 */
public class ShoppingBranchCertActivity extends AppMakerFacebookActivity implements View.OnClickListener{
	/**
	 * These are msg.what values that mShowHandler switches on: 0 builds the more menu, 1 the info
	 * text and 2 the sort list.
	 */
	private static final int HANDLER_MORE_LIST = 0;
	private static final int HANDLER_INFO = 1;
	private static final int HANDLER_SORT_LIST = 2;
	/**
	 * These are the values of mTypeLevel: 0 lists the top categories and 1 lists the subtypes of
	 * mSelectType.
	 */
	private static final int FIRST_TYPE = 0;
	private static final int SECOND_TYPE = 1;
	private BranchCertSlidingDrawer mShoppingCert;
	private RefreshListView mylistviewType1;
	private RefreshListView mylistviewType2;
	private RefreshListView mylistviewType3;
	private StoreListAdapter mStoreListAdapter;
	private GoodsTypeAdapter mGoodsTypeAdapter;
	private MoreAdapter mMoreAdapter;
	private SortAdapter mSortAdapter;
	private EditText mSearchEdit;
	private TextView mTitle;
	private RelativeLayout mBack;
	private LinearLayout mSort;
	private RelativeLayout mGoodsType;
	private ImageView mMore;
	private ImageView mType1;
	private ImageView mType2;
	private ImageView mType3;
	private ImageView mSearch;
	/**
	 * GoodsTypeAdapter and mTypeHandler both read this field, so it must be set before a message
	 * is sent to mTypeHandler, or the dialog is built for the wrong level.
	 */
	private int mTypeLevel = 0;
	/**
	 * This holds the cst_id of the chosen top category; a second-level click sends it as the type
	 * filter, and mSelectTypeName becomes the dialog title.
	 */
	private String mSelectType = "";
	private String mSelectTypeName = "";
	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private String cps_id;
	private String title;
	
	/**
	 * This picks which list view the goods reply updates for refresh state; the SHOW_TYPE values
	 * are also the modes passed to StoreListAdapter.setShowType.
	 */
	private int mViewType = 0;
	private static final int SHOW_TYPE_1 = 0;
	private static final int SHOW_TYPE_2 = 1;
	private static final int SHOW_TYPE_3 = 2;
	
	/**
	 * This holds the cart message text from the GetNewShopcartMsgEvent reply; it stays empty until
	 * that reply arrives and is sent as the "info" extra of the first more entry.
	 */
	private String mCart_Message = "";
	
	/**
	 * This is static, so it is reached through the class rather than an instance; it is made anew
	 * in onCreate and set to null in onDestroy, and the favor reply branch checks for null so that
	 * a late reply adds nothing.
	 */
	public static List<MyFavorGoodsObject> mFavorGoods;
	/**
	 * This is the offset of the next goods request, kept as a decimal string. It goes back to "0"
	 * whenever a filter is picked, and each goods reply adds its count to it.
	 */
	private String start_count = "0";
	/**
	 * The last picked filter is kept here so that pull-to-refresh repeats it; null means that part
	 * is not sent.
	 */
	private String mFilterType = null;
	private String mFilterSubType = null;
	private String mFilterSort = null;
	
	/**
	 * Each goods reply replaces the contents of this list, and every StoreListAdapter mode indexes
	 * into it.
	 */
	private List<BranchGoodsObject> mContentList = new ArrayList<BranchGoodsObject>();
	private List<BranchGoodsTypeObject> mGoodsTypes = new ArrayList<BranchGoodsTypeObject>();
	private List<GoodsSortObject> mSortTypes = new ArrayList<GoodsSortObject>();
	/**
	 * This single dialog is shared by every picker; each path that shows it first dismisses it if
	 * it is showing and then replaces its content view.
	 */
	private Dialog typeDialog;
	private boolean mIsMore = false;
	private boolean isSearch = false;
	
	/**
	 * These are the three labels of the more menu; each index matches the case of the same number
	 * in MoreAdapter's click handler.
	 */
	private String[] mMoreString = new String[3];
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_branch_cert);
        // The list is recreated here, so a new screen starts with no favourites until its own
        // favor reply is parsed.
        mFavorGoods = new ArrayList<MyFavorGoodsObject>();
        
        // These ids come from the starting Intent and are reused in every request and in the
        // Intents this screen starts.
        aid = getIntent().getStringExtra("aid");
        moid = getIntent().getStringExtra("moid");
        apid = getIntent().getStringExtra("apid");
        cid = getIntent().getStringExtra("cid");
        cps_id = getIntent().getStringExtra("cps_id");
        
        title = getIntent().getStringExtra("title");
        
        mMoreString[0] = getResources().getString(R.string.more_info);
        mMoreString[1] = getResources().getString(R.string.more_order);
        mMoreString[2] = getResources().getString(R.string.more_favor);
        

        // The dialog is created once here with the custom theme and kept for the life of the
        // activity.
        typeDialog = new Dialog(ShoppingBranchCertActivity.this,R.style.CustomDialogTheme);
        
        // The window background is loaded asynchronously only when the layout data has an inside
        // image; it is applied only on LOAD_SUCCESS, so on failure the layout's own background
        // stays.
        if(Utility.getAPPLayoutData().inside!=null){
        	ImageLoader.getPicBitmap(ShoppingBranchCertActivity.this, Utility.getAPPLayoutData().inside, new LoadCallback() {

				@Override
				public void result(int status, String id, Object object) {
					if (status == LOAD_SUCCESS) {
						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap) object);
						getWindow().setBackgroundDrawable(drawable);
					}
				}
			});
        }
        
        // These adapters read the activity's fields when they bind rows, so they can be created
        // before any reply has filled those fields.
        mGoodsTypeAdapter = new GoodsTypeAdapter(this);
        mMoreAdapter = new MoreAdapter(this);
        mSortAdapter = new SortAdapter(this);
        
        mylistviewType1 = (RefreshListView) findViewById(R.id.test_list_type1);
        mylistviewType2 = (RefreshListView) findViewById(R.id.test_list_type2);
        mylistviewType3 = (RefreshListView) findViewById(R.id.test_list_type3);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mylistviewType1.setDivider(null);
        mylistviewType2.setDivider(null);
        mylistviewType3.setDivider(null);
        
        mBack = (RelativeLayout) findViewById(R.id.btn_back);
        mGoodsType = (RelativeLayout) findViewById(R.id.btn_type);
        mSort = (LinearLayout) findViewById(R.id.btn_sort);
        mMore = (ImageView) findViewById(R.id.btn_more);
        mSearch = (ImageView) findViewById(R.id.btn_search);
        mType1 = (ImageView) findViewById(R.id.btn_type1);
        mType2 = (ImageView) findViewById(R.id.btn_type2);
        mType3 = (ImageView) findViewById(R.id.btn_type3);
        mTitle = (TextView) findViewById(R.id.shop_title);
        
        mTitle.setText(title);
        
        mMore.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mGoodsType.setOnClickListener(this);
        mSort.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mMore.setOnClickListener(this);
        mType1.setOnClickListener(this);
        mType2.setOnClickListener(this);
        mType3.setOnClickListener(this);
        // The disabled button marks the current layout; onClick swaps these three states so that
        // only one is disabled at a time.
        mType1.setEnabled(false);
        mType2.setEnabled(true);
        mType3.setEnabled(true);
        
        mShoppingCert = (BranchCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
        // The cart drawer gets moid, apid and cid.
        mShoppingCert.setCID(moid, apid, cid);
        
        // Five requests are queued here, and every reply goes to mHttpHandler. Each branch there
        // handles its own event class on its own, so the replies may arrive in any order.
        GetNewShopcartMsgEvent mGetCartMsgEvent = new GetNewShopcartMsgEvent(ShoppingBranchCertActivity.this, aid, apid, moid, cid);
        mGetCartMsgEvent.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(mGetCartMsgEvent);
        
        GetSortEvent mGetSortEvent = new GetSortEvent(ShoppingBranchCertActivity.this, aid, moid, apid, cid);
        mGetSortEvent.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(mGetSortEvent);
        
        GetBranchGoodsTypeEvent mGetTypeEvent = new GetBranchGoodsTypeEvent(ShoppingBranchCertActivity.this, aid, cps_id, cid);
        mGetTypeEvent.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(mGetTypeEvent);
        
        // The first goods request passes "1", no type or subtype, offset "0" and no sort, which is
        // the same call that the all-goods entry in GoodsTypeAdapter makes.
        GetBranchGoodsEvent mGetBranchGoodsEvent = new GetBranchGoodsEvent(ShoppingBranchCertActivity.this, aid, moid, apid, cid, cps_id, "1", null, null, "0", null, null);
        mGetBranchGoodsEvent.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(mGetBranchGoodsEvent);
        
        GetMyFavorGoodsEvent mGetFavorGoodsEvent = new GetMyFavorGoodsEvent(ShoppingBranchCertActivity.this, aid, cid, cps_id);
        mGetFavorGoodsEvent.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(mGetFavorGoodsEvent);
        
        // A single StoreListAdapter backs all three list views, and its showType decides which row
        // layout and how many rows getCount reports.
        mStoreListAdapter = new StoreListAdapter(this);
        mylistviewType1.setAdapter(mStoreListAdapter);
        mylistviewType2.setAdapter(mStoreListAdapter);
        mylistviewType3.setAdapter(mStoreListAdapter);
        
        // Mode 0 matches SHOW_TYPE_1 and the mType1 button that starts out disabled.
        mStoreListAdapter.setShowType(0);
        
        // Only the first list pulls more. It asks from start_count with the type and sort last
        // chosen, so the offset must be advanced by the reply before the next pull.
        mylistviewType1.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				GetBranchGoodsEvent mGetBranchGoodsEvent = new GetBranchGoodsEvent(ShoppingBranchCertActivity.this, aid, moid, apid, cid, cps_id, "1", mFilterType, mFilterSubType, start_count, mFilterSort, null);
		        mGetBranchGoodsEvent.setHandler(mHttpHandler);
		        ConnectionService.getInstance().addAction(mGetBranchGoodsEvent);
			}
		});
        
        // Submitting the search box hides it and opens the search result screen with the typed
        // text.
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {

                // Only the Go action starts a search; any other editor action does nothing here.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                	String search;
					try {
						// The typed text is URL-encoded as UTF-8 before it is put in the Intent,
						// so "a b" becomes "a+b". If encoding throws, the rest of this block is
						// skipped and the box stays open.
						search = URLEncoder.encode(v.getText().toString(), "utf-8");
						mSearchEdit.setVisibility(View.GONE);
	                	mSearchEdit.setText("");
	                	mSearchEdit.clearFocus();
	                	InputMethodManager imm = (InputMethodManager) 
	                			getSystemService(Context.INPUT_METHOD_SERVICE);
	            		imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
	                	
	                	// Resetting isSearch makes the next press of the search button open the
	                	// box again rather than close it.
	                	isSearch = false;
	                	
	                	Intent mIntent = new Intent(ShoppingBranchCertActivity.this, BranchSearchResultActivity.class);
	                	mIntent.putExtra("aid", Utility.getAID());
	                	mIntent.putExtra("moid", moid);
	                	mIntent.putExtra("apid", apid);
	                	mIntent.putExtra("cid", cid);
	                	mIntent.putExtra("cps_id", cps_id);
	                	mIntent.putExtra("search", search);
	                	startActivity(mIntent);
	                	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false;
            }
        });
        
    }
    
	@Override
	protected void onRestart() {
		// When the login switch is on, the drawer syncs only outside Taiwan; when it is off, the
		// drawer updates its cart instead. When the login switch is on in Taiwan, nothing is done
		// here.
		if(Utility.getLoginSwitch()){
			if(!Utility.isTaiwan()){
				mShoppingCert.syncWeibo();
			}
			
		}else
			mShoppingCert.updateCert();
		super.onRestart();
	}
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// The reverse slide animation pairs with the push_left animation used when screens are
		// opened from here.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
    
    @Override
	protected void updateView(){
		// The drawer view is updated only when the login switch is on and the region is Taiwan,
		// the one case onRestart leaves alone.
		if(Utility.getLoginSwitch()){
			if (Utility.isTaiwan())
				mShoppingCert.updateView(this);
		}
	}
    
    /**
     * One adapter serves both levels of the category picker: it shows dataList at level 0 and
     * subList at level 1, picked by the activity's mTypeLevel.
     */
    class GoodsTypeAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;
		List<BranchGoodsTypeObject> dataList;
		List<SubType> subList;
		public void setData(List<BranchGoodsTypeObject> data){
			dataList = data;
		}
		public void setSubData(List<SubType> sub){
			subList = sub;
		}
		
		public GoodsTypeAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The size comes from dataList at level 0, from subList at level 1 and is 0 for any other
		 * level. The matching list must be set before the adapter is attached, as mTypeHandler
		 * does.
		 */
		public int getCount() {
			int size = 0;
			
			switch (mTypeLevel) {
			case 0:
				size = dataList.size();
				break;
			case 1:
				size = subList.size();
				break;
			default:
				break;
			}
			return size;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderGoodsType holder;
			final int pos = position;
			// A missing view or a plain TextView is handled the same way: a fresh item layout is
			// inflated with its holder; any other recycled view reuses its tag.
			if (convertView == null||convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_goods_type_item, null);
	            holder = new ViewHolderGoodsType();
				holder.content = (TextView) convertView.findViewById(R.id.item_type_name);
	            convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolderGoodsType)convertView.getTag();
	        }
			
			// Click listeners are set again on each bind, because a reused row may now show a
			// different position.
			switch (mTypeLevel) {
			case 0:
				holder.content.setText(dataList.get(pos).name);
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A first-level entry whose cst_id is "0" clears all filters and reloads
						// from offset 0 instead of opening subtypes.
						if(dataList.get(pos).cst_id.equals("0")){
							mFilterType = null;
							mFilterSubType = null;
							mFilterSort = null;
							start_count = "0";
							GetBranchGoodsEvent mGetBranchGoodsEvent = new GetBranchGoodsEvent(ShoppingBranchCertActivity.this, aid, moid, apid, cid, cps_id, "1", null, null, "0", null, null);
					        mGetBranchGoodsEvent.setHandler(mHttpHandler);
					        ConnectionService.getInstance().addAction(mGetBranchGoodsEvent);
					        
					        typeDialog.dismiss();
						}else{
							// Any other entry switches to the second level and asks mTypeHandler
							// to rebuild the dialog with that category's subtypes.
							mTypeLevel = SECOND_TYPE;
							mSelectType = dataList.get(pos).cst_id;
							mSelectTypeName = dataList.get(pos).name;
							
							mTypeHandler.sendEmptyMessage(0);
						}
						
					}
				});
				break;
			case 1:
				holder.content.setText(subList.get(pos).name);
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
				        // A subtype click stores the category and subtype as the filter, clears
				        // the sort and restarts at offset 0, so pull-to-refresh continues this
				        // filter.
				        mFilterType = mSelectType;
				        mFilterSubType = subList.get(pos).sec_id;
				        mFilterSort = null;
				        start_count = "0";
				        GetBranchGoodsEvent getGoodsEvent = new GetBranchGoodsEvent(mContext, aid, moid, apid, cid, cps_id, "1", mSelectType, subList.get(pos).sec_id, "0", null, null);
				        getGoodsEvent.setHandler(mHttpHandler);
				        ConnectionService.getInstance().addAction(getGoodsEvent);
				        
				        typeDialog.dismiss();
					}
				});
				break;
			}
			
			return convertView;
		}

	}
    
    /**
     * Lists the three fixed more entries from mMoreString; each opens BranchGoodsMoreAcivity with
     * a type extra.
     */
    class MoreAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;
		

		public MoreAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return mMoreString.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderGoodsType holder;
			final int pos = position;
			if (convertView == null||convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_goods_type_item, null);
	            holder = new ViewHolderGoodsType();
				holder.content = (TextView) convertView.findViewById(R.id.item_type_name);
	            convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolderGoodsType)convertView.getTag();
	        }
			
			holder.content.setText(mMoreString[pos]);
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The picker dialog is closed before the next screen starts.
					if(typeDialog.isShowing())
						typeDialog.dismiss();
					
					Intent mIntent = new Intent(mContext, BranchGoodsMoreAcivity.class);
					// The position becomes the type extra 0, 1 or 2, and only entry 0 also carries
					// the cart message as "info".
					switch (pos) {
					case 0:
						mIntent.putExtra("title", getResources().getString(R.string.more_info));
						mIntent.putExtra("type", 0);
						mIntent.putExtra("info", mCart_Message);
						break;
					case 1:
						mIntent.putExtra("title", getResources().getString(R.string.more_order));
						mIntent.putExtra("type", 1);
						break;
					case 2:
						mIntent.putExtra("title", getResources().getString(R.string.more_favor));
						mIntent.putExtra("type", 2);
						break;

					default:
						break;
					}
					
					// Every entry also passes moid, apid and cid.
					mIntent.putExtra("moid", moid);
					mIntent.putExtra("apid", apid);
					mIntent.putExtra("cid", cid);
					mContext.startActivity(mIntent);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}
			});
			
			return convertView;
		}

	}
    
    /**
     * Lists the sort options from mSortTypes, which is filled by the GetSortEvent reply; until
     * that reply arrives the list is empty.
     */
    class SortAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;
		

		public SortAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return mSortTypes.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderGoodsType holder;
			final int pos = position;
			if (convertView == null||convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_goods_type_item, null);
	            holder = new ViewHolderGoodsType();
				holder.content = (TextView) convertView.findViewById(R.id.item_type_name);
	            convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolderGoodsType)convertView.getTag();
	        }
			holder.content.setText(mSortTypes.get(pos).go_name);
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(typeDialog.isShowing())
						typeDialog.dismiss();
					
					// Picking a sort clears the category and subtype filters, so a sort and a
					// category are never sent together from here.
					mFilterType = null;
					mFilterSubType = null;
					mFilterSort = mSortTypes.get(pos).go_id;
					start_count = "0";
					GetBranchGoodsEvent mGetBranchGoodsEvent = new GetBranchGoodsEvent(ShoppingBranchCertActivity.this, aid, moid, apid, cid, cps_id, "1", null, null, "0", mSortTypes.get(pos).go_id, null);
			        mGetBranchGoodsEvent.setHandler(mHttpHandler);
			        ConnectionService.getInstance().addAction(mGetBranchGoodsEvent);
					
				}
			});
			
			return convertView;
		}

	}
    
    class ViewHolderGoodsType{
    	TextView content;
    }
    
    /**
     * Rows are laid out by showType: mode 0 shows one goods item per row, mode 1 two items per row
     * and mode 2 one item per row with the view3 layout.
     */
    class StoreListAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;
		int showType = 0;
		public void setShowType(int type){
			showType = type;
		}
		public StoreListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			int count = 0;
			switch (showType) {
			case 0:
				count = mContentList.size();
				break;
			case 1:
				// Two items share a row, rounded up: 5 items give 5/2 + 5%2 = 2 + 1 = 3 rows.
				count = (mContentList.size()/2)+mContentList.size()%2;
				break;
			case 2:
				count = mContentList.size();
				break;

			default:
				break;
			}

			return count;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ViewHolder2 holder2;
			final int pos = position;
			switch (showType) {
			case 0:
				if (convertView == null||convertView instanceof TextView) {
					convertView = mInflater.inflate(R.layout.view_shop_item_view1, null);
		            holder = new ViewHolder();
		            holder.item1 = (RelativeLayout) convertView.findViewById(R.id.item_module1);
		            holder.img1 = (PicImageView) convertView.findViewById(R.id.shop_item_img);
		            holder.content1 = (TextView) convertView.findViewById(R.id.item_module_name1);
		            holder.price1 = (TextView) convertView.findViewById(R.id.item_price);
		            holder.saleprice1 = (TextView) convertView.findViewById(R.id.item_new_module_price1);
		            // The original price is drawn struck through so that it reads as the price
		            // before the sale.
		            holder.price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		            convertView.setTag(holder);
		        }else{
		        	holder = (ViewHolder)convertView.getTag();
		        }
				
				// A missing or empty icon hides the image; otherwise it is shown again, since a
				// reused row may have hidden it.
				if(mContentList.get(position).icon!=null&&!mContentList.get(position).icon.equals("")){
					holder.img1.setVisibility(View.VISIBLE);
					holder.img1.setPic(mContentList.get(position).icon);
				}else
					holder.img1.setVisibility(View.GONE);
				
				holder.content1.setText(mContentList.get(position).title);
				holder.price1.setText(mContentList.get(position).old_price);
				holder.saleprice1.setText(mContentList.get(position).price);
				// In mode 0 the whole row view takes the click and opens the goods detail screen
				// with that item's ids and icon.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext,
								BranchGoodsInfoActivity.class);
						mIntent.putExtra("aid", Utility.getAID());
						mIntent.putExtra("moid", mContentList.get(pos).moid);
						mIntent.putExtra("apid", mContentList.get(pos).apid);
						mIntent.putExtra("cid", mContentList.get(pos).cid);
						mIntent.putExtra("cps_id", mContentList.get(pos).cps_id);
						mIntent.putExtra("sg_id", mContentList.get(pos).sg_id);
						mIntent.putExtra("icon", mContentList.get(pos).icon);
						mContext.startActivity(mIntent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						
					}
				});
				break;
			case 1:
				if (convertView == null||convertView instanceof TextView) {
					convertView = mInflater.inflate(R.layout.view_shop_item_view2, null);
		            holder2 = new ViewHolder2();
		            
		            holder2.item1 = (RelativeLayout)convertView.findViewById(R.id.type2_item_module1);
		            holder2.img1 = (PicImageView)convertView.findViewById(R.id.type2_item_module_icon1);
		            holder2.title1 = (LinearLayout)convertView.findViewById(R.id.type2_item_module_title_1);
		            holder2.content1 = (TextView)convertView.findViewById(R.id.type2_item_module_name1);
		            holder2.price1 = (TextView)convertView.findViewById(R.id.type2_item_module_price1);
		            
		            holder2.item2 = (RelativeLayout)convertView.findViewById(R.id.type2_item_module2);
		            holder2.img2 = (PicImageView)convertView.findViewById(R.id.type2_item_module_icon2);
		            holder2.title2 = (LinearLayout)convertView.findViewById(R.id.type2_item_module_title_2);
		            holder2.content2 = (TextView)convertView.findViewById(R.id.type2_item_module_name2);
		            holder2.price2 = (TextView)convertView.findViewById(R.id.type2_item_module_price2);
		            
		            holder2.saleprice1 = (TextView)convertView.findViewById(R.id.type2_commodity_module_sale_price1);
		            holder2.saleprice2 = (TextView)convertView.findViewById(R.id.type2_commodity_module_sale_price2);
		            
		            holder2.price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		            convertView.setTag(holder2);
		        }else{
		        	holder2 = (ViewHolder2)convertView.getTag();
		        }
				
				// The left cell shows item position*2; row 2 shows items 4 and 5.
				int pos2 = position*2;
				holder2.content1.setText(mContentList.get(pos2).title);
				
				// The image is set only when the item has a non-empty icon.
				if(mContentList.get(pos2).icon!=null&&!mContentList.get(pos2).icon.equals(""))
					holder2.img1.setPic(mContentList.get(pos2).icon);
				
				holder2.price1.setText(mContentList.get(pos2).old_price);
				holder2.saleprice1.setText(mContentList.get(pos2).price);
				
				holder2.item1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext,
								BranchGoodsInfoActivity.class);
						mIntent.putExtra("aid", Utility.getAID());
						mIntent.putExtra("moid", mContentList.get(pos2).moid);
						mIntent.putExtra("apid", mContentList.get(pos2).apid);
						mIntent.putExtra("cid", mContentList.get(pos2).cid);
						mIntent.putExtra("cps_id", mContentList.get(pos2).cps_id);
						mIntent.putExtra("sg_id", mContentList.get(pos2).sg_id);
						mIntent.putExtra("icon", mContentList.get(pos2).icon);
						mContext.startActivity(mIntent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						
					}
				});
				
				// The right cell shows item position*2+1 when it exists. With 5 items, row 2 asks
				// for index 5, which is not below 5, so the right cell is made INVISIBLE and still
				// keeps its space.
				int pos_2 = position*2+1;
				if(pos_2<mContentList.size()){
					holder2.item2.setVisibility(View.VISIBLE);
					holder2.content2.setText(mContentList.get(pos_2).title);
					
					if(mContentList.get(pos_2).icon!=null&&!mContentList.get(pos_2).icon.equals(""))
						holder2.img2.setPic(mContentList.get(pos_2).icon);
					
					holder2.price2.setText(mContentList.get(pos_2).old_price);
					holder2.saleprice2.setText(mContentList.get(pos_2).price);
					
					// The strike-through is set on each bind for the right price view.
					holder2.price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					
					holder2.item2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(mContext,
									BranchGoodsInfoActivity.class);
							mIntent.putExtra("aid", Utility.getAID());
							mIntent.putExtra("moid", mContentList.get(pos_2).moid);
							mIntent.putExtra("apid", mContentList.get(pos_2).apid);
							mIntent.putExtra("cid", mContentList.get(pos_2).cid);
							mIntent.putExtra("cps_id", mContentList.get(pos_2).cps_id);
							mIntent.putExtra("sg_id", mContentList.get(pos_2).sg_id);
							mIntent.putExtra("icon", mContentList.get(pos_2).icon);
							mContext.startActivity(mIntent);
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							
						}
					});
				}else
					holder2.item2.setVisibility(View.INVISIBLE);
				break;
			case 2:
				// The position is copied into a local so that the click listener below can capture
				// it.
				int pos_3 = position;
				if (convertView == null||convertView instanceof TextView) {
					convertView = mInflater.inflate(R.layout.view_shop_item_view3, null);
		            holder = new ViewHolder();
		            holder.item1 = (RelativeLayout) convertView.findViewById(R.id.item_module1);
		            holder.img1 = (PicImageView) convertView.findViewById(R.id.shop_item_img);
		            holder.content1 = (TextView) convertView.findViewById(R.id.item_module_name1);
		            holder.price1 = (TextView) convertView.findViewById(R.id.item_price);
		            holder.saleprice1 = (TextView) convertView.findViewById(R.id.item_new_module_price1);
		            holder.price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		            convertView.setTag(holder);
		        }else{
		        	holder = (ViewHolder)convertView.getTag();
		        }
				
				if(mContentList.get(position).icon!=null&&!mContentList.get(position).icon.equals("")){
					holder.img1.setVisibility(View.VISIBLE);
					holder.img1.setPic(mContentList.get(position).icon);
				}else
					holder.img1.setVisibility(View.GONE);
				
				holder.content1.setText(mContentList.get(position).title);
				holder.price1.setText(mContentList.get(position).old_price);
				holder.saleprice1.setText(mContentList.get(position).price);
				
				// In mode 2 only item1 takes the click, not the whole row view.
				holder.item1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext,
								BranchGoodsInfoActivity.class);
						mIntent.putExtra("aid", Utility.getAID());
						mIntent.putExtra("moid", mContentList.get(pos_3).moid);
						mIntent.putExtra("apid", mContentList.get(pos_3).apid);
						mIntent.putExtra("cid", mContentList.get(pos_3).cid);
						mIntent.putExtra("cps_id", mContentList.get(pos_3).cps_id);
						mIntent.putExtra("sg_id", mContentList.get(pos_3).sg_id);
						mIntent.putExtra("icon", mContentList.get(pos_3).icon);
						mContext.startActivity(mIntent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						
					}
				});
				break;

			default:
				break;
			}

			return convertView;
		}

	}
    
    /**
     * Holds the views of a one-item row; modes 0 and 2 both use it.
     */
    class ViewHolder {
    	RelativeLayout item1;
        PicImageView img1;
        TextView content1;
        TextView price1;
        TextView saleprice1;
    }
    
    /**
     * Holds the views of a two-item row in mode 1; the fields ending in 1 are the left cell and
     * those ending in 2 the right cell.
     */
    class ViewHolder2 {
    	RelativeLayout item1;
        PicImageView img1;
        LinearLayout title1;
        TextView content1;
        TextView price1;
        
        RelativeLayout item2;
        PicImageView img2;
        LinearLayout title2;
        TextView content2;
        TextView price2;
        
        TextView saleprice1;
        TextView saleprice2;
    }
    
    @Override
    protected void onResume() {

        // The activity is handed to ConnectionService each time it resumes, so error messages are
        // shown on the screen in front.
        ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the list to null makes the favor reply branch skip replies that arrive after the
		// screen is destroyed.
		mFavorGoods = null;
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_search:
			// The search button toggles the box: the first press shows it and forces the keyboard
			// up, and the next press hides it, clears the text and hides the keyboard.
			if(!isSearch){
				mSearchEdit.setVisibility(View.VISIBLE);
				mSearchEdit.requestFocus();
				isSearch = true;
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
			}else{
				mSearchEdit.setVisibility(View.GONE);
				mSearchEdit.setText("");
				mSearchEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
				isSearch = false;
			}
			break;
		case R.id.btn_more:
			// Message 0 builds the more menu dialog.
			mShowHandler.sendEmptyMessage(0);
			break;
		case R.id.btn_type:
			// Resetting to the first level makes the type button always open at the top
			// categories, even after a subtype was browsed.
			mTypeLevel = FIRST_TYPE;
			mTypeHandler.sendEmptyMessage(0);
			break;
		case R.id.btn_type1:
			
			mType1.setEnabled(false);
			mType2.setEnabled(true);
			mType3.setEnabled(true);
			// Each layout button sets the adapter mode, refreshes it and leaves only the matching
			// list visible.
			mStoreListAdapter.setShowType(SHOW_TYPE_1);
			mStoreListAdapter.notifyDataSetChanged();
			mylistviewType1.setVisibility(View.VISIBLE);
			mylistviewType2.setVisibility(View.GONE);
			mylistviewType3.setVisibility(View.GONE);
			break;
		case R.id.btn_type2:
			mType1.setEnabled(true);
			mType2.setEnabled(false);
			mType3.setEnabled(true);
			mStoreListAdapter.setShowType(SHOW_TYPE_2);
			mStoreListAdapter.notifyDataSetChanged();
			mylistviewType1.setVisibility(View.GONE);
			mylistviewType2.setVisibility(View.VISIBLE);
			mylistviewType3.setVisibility(View.GONE);
			break;
		case R.id.btn_type3:
			mType1.setEnabled(true);
			mType2.setEnabled(true);
			mType3.setEnabled(false);
			mStoreListAdapter.setShowType(SHOW_TYPE_3);
			mStoreListAdapter.notifyDataSetChanged();
			mylistviewType1.setVisibility(View.GONE);
			mylistviewType2.setVisibility(View.GONE);
			mylistviewType3.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_sort:
			// Message 2 builds the sort dialog.
			mShowHandler.sendEmptyMessage(2);
			break;

		default:
			break;
		}
		
	}
    
    /**
     * Receives every reply queued by this screen. The sender's class name picks the branch, and
     * only replies with what equal to 10001 are parsed; any other value is ignored.
     */
    EventHandler mHttpHandler = new EventHandler() {

        public void dispatchMessage(Message msg) {
        	
        	if (getClassName(msg).equals(GetBranchGoodsEvent.class.getName()) && msg.what == 10001) {
        		// The reply body is a String, read as UTF-8 bytes and parsed as XML; each list
        		// element becomes one goods object.
        		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;
                try {
                    builder = factory.newDocumentBuilder();
                    Document doc;
                    doc = builder
                            .parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                    Element rootElement = doc.getDocumentElement();
                    NodeList contentNodes = rootElement.getElementsByTagName("list");
					// The list is cleared only after parsing succeeds, so malformed XML throws
					// before the clear and the old goods stay shown.
					if(mContentList.isEmpty()){
                    	
                    }else
                    	mContentList.clear();
					
                    for (int i = 0; i < contentNodes.getLength(); i++) {
                        Element contentN = (Element) contentNodes.item(i);
                        BranchGoodsObject contentO = new BranchGoodsObject();
                        contentO.setGoodsData(contentN.getChildNodes());
                        mContentList.add(contentO);
                        YoliBLog.e("count: "+contentNodes.getLength());
                    }
                    
                    // count and page default to 0 when their tags are absent.
                    int mCount = 0;
                    int mPage = 0;
                    
                    if(rootElement.getElementsByTagName("count").getLength()>0){
                    	mCount = Integer.valueOf(((Element)rootElement.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
                    }
                    
                    if(rootElement.getElementsByTagName("page").getLength()>0){
                    	mPage = Integer.valueOf(((Element)rootElement.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
                    }
                    
                    // The switch stops the refresh spinner on the list picked by mViewType and
                    // sets whether it may pull again.
                    switch (mViewType) {
					case SHOW_TYPE_1:
						mylistviewType1.onRefreshComplete();
						// Pulling stays on only while the reply is a full page: page 20 with count
						// 7 turns it off, and count 20 leaves it on.
						if(mCount<mPage)
	                    	mylistviewType1.setRefreshable(false);
	                    else
	                    	mylistviewType1.setRefreshable(true);
						break;
					case SHOW_TYPE_2:
						mylistviewType2.onRefreshComplete();
						if(mCount<mPage)
	                    	mylistviewType2.setRefreshable(false);
	                    else
	                    	mylistviewType2.setRefreshable(true);
						break;
					case SHOW_TYPE_3:
						mylistviewType3.onRefreshComplete();
						if(mCount<mPage)
	                    	mylistviewType3.setRefreshable(false);
	                    else
	                    	mylistviewType3.setRefreshable(true);
						break;
					}
                    
                    // The offset moves on by the number returned: "0" plus 20 gives "20" for the
                    // next pull.
                    int count = Integer.valueOf(start_count);
				    start_count = Integer.toString(count+mCount);
                    
					// The adapter is told last, after the list and offset are both updated.
					mStoreListAdapter.notifyDataSetChanged();
                    
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
        	}else if (getClassName(msg).equals(GetNewShopcartMsgEvent.class.getName()) && msg.what == 10001) {
        		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;
                try {
                    builder = factory.newDocumentBuilder();
                    Document doc;
                    doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                    Element rootElement = doc.getDocumentElement();
                    NodeList contentNodes = rootElement.getElementsByTagName("message");
                    YoliBLog.e("in: ");
                    if(contentNodes.getLength()>0){
                    	Element contentN = (Element)contentNodes.item(0);
                    	YoliBLog.e("message: "+contentN.getTextContent());
                    	mCart_Message = contentN.getTextContent();
                    }
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
        	}else if (getClassName(msg).equals(GetSortEvent.class.getName()) && msg.what == 10001) {
        		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;
                try {
                    builder = factory.newDocumentBuilder();
                    Document doc;
                    doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                    Element rootElement = doc.getDocumentElement();
                    NodeList contentNodes = rootElement.getElementsByTagName("list");
                    for (int i = 0; i < contentNodes.getLength(); i++) {
                        Element contentN = (Element) contentNodes.item(i);
                        GoodsSortObject contentO = new GoodsSortObject();
                        contentO.setSortData(contentN.getChildNodes());
                        mSortTypes.add(contentO);
                    }
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
        	}else if (getClassName(msg).equals(GetBranchGoodsTypeEvent.class.getName()) && msg.what == 10001) {
        		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;
                try {
                    builder = factory.newDocumentBuilder();
                    Document doc;
                    doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                    Element rootElement = doc.getDocumentElement();
                    NodeList contentNodes = rootElement.getElementsByTagName("first");
                    for (int i = 0; i < contentNodes.getLength(); i++) {
                        Element contentN = (Element) contentNodes.item(i);
                        BranchGoodsTypeObject contentO = new BranchGoodsTypeObject();
                        contentO.setGoodsData(contentN);
                        mGoodsTypes.add(contentO);
                    }
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
        	}else if (getClassName(msg).equals(GetMyFavorGoodsEvent.class.getName()) && msg.what == 10001 && mFavorGoods != null) {
        		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;
                try {
                    builder = factory.newDocumentBuilder();
                    Document doc;
                    doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                    Element rootElement = doc.getDocumentElement();
                    NodeList contentNodes = rootElement.getElementsByTagName("list");
                    for (int i = 0; i < contentNodes.getLength(); i++) {
                        Element contentN = (Element) contentNodes.item(i);
                        MyFavorGoodsObject contentO = new MyFavorGoodsObject();
                        contentO.setFavorData(contentN.getChildNodes());
                        mFavorGoods.add(contentO);
                        YoliBLog.e("count: "+contentNodes.getLength());
                    }
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
        	}
        }
    };
    
    /**
     * Rebuilds the category dialog for the current mTypeLevel. A new layout is inflated on each
     * message, and any open dialog is dismissed first.
     */
    Handler mTypeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			RelativeLayout rl = new RelativeLayout(ShoppingBranchCertActivity.this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_branch_cert_dialog, rl, true);
			
			ListView list = (ListView) rl.findViewById(R.id.dialog_type_list);
			TextView subType = (TextView) rl.findViewById(R.id.dialog_title);
			
			if(typeDialog.isShowing())
				typeDialog.dismiss();
			
			// Level 0 fills the adapter with every category.
			switch (mTypeLevel) {
			case 0:
				
				mGoodsTypeAdapter.setData(mGoodsTypes);
				mGoodsTypeAdapter.notifyDataSetChanged();
				list.setAdapter(mGoodsTypeAdapter);
				
				break;
			case 1:
				
				// Level 1 looks up the chosen category by cst_id and shows its subtypes under its
				// name. If none matches, the list gets no adapter and shows nothing.
				for(int i=0; i<mGoodsTypes.size(); i++){
					if(mGoodsTypes.get(i).cst_id.equals(mSelectType)){
						subType.setText(mSelectTypeName);
						mGoodsTypeAdapter.setSubData(mGoodsTypes.get(i).subList);
						mGoodsTypeAdapter.notifyDataSetChanged();
						list.setAdapter(mGoodsTypeAdapter);
						break;
					}
				}
				break;
			}
            // The content is set only after the list is filled, then the dialog is shown.
            typeDialog.setContentView(rl, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
            typeDialog.show();
		}
    	
    };
    
    /**
     * Builds the dialog that msg.what asks for, reusing typeDialog after dismissing any open one.
     */
    Handler mShowHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout rl;
			LayoutInflater inflater;
			
			if(typeDialog.isShowing())
				typeDialog.dismiss();
			
			switch (msg.what) {
			case HANDLER_MORE_LIST:
				rl = new RelativeLayout(ShoppingBranchCertActivity.this);
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.view_branch_dialog, rl, true);
				ListView list = (ListView) rl.findViewById(R.id.branch_list);
		        typeDialog.setContentView(rl, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		        typeDialog.show();
		        
		        // The adapter is attached after show; the list fills once it is laid out.
		        list.setAdapter(mMoreAdapter);
				break;
			case HANDLER_INFO:
				rl = new RelativeLayout(ShoppingBranchCertActivity.this);
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.view_booking_explain, rl, true);
				TextView explain = (TextView) rl.findViewById(R.id.booking_explain);
				ImageView close = (ImageView) rl.findViewById(R.id.close);
		        typeDialog.setContentView(rl, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		        typeDialog.show();
		        
		        // The info dialog shows the cart message, and its close button dismisses the
		        // dialog.
		        explain.setText(mCart_Message);
		        close.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						typeDialog.dismiss();
						
					}
				});
				break;
			case HANDLER_SORT_LIST:
				rl = new RelativeLayout(ShoppingBranchCertActivity.this);
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.view_branch_dialog, rl, true);
				ListView listSort = (ListView) rl.findViewById(R.id.branch_list);
		        typeDialog.setContentView(rl, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		        typeDialog.show();
		        
		        listSort.setAdapter(mSortAdapter);
				break;
			}
			
		}
    	
    };
    
    
}
