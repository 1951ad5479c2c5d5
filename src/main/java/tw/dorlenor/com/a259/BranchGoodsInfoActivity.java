/*
 * Shows one branch-shop goods item, lets the user pick its spec options level by level, toggle it
 * as a favourite and add it to the cart. onCreate queues a GetBranchGoodsInfoEvent on
 * ConnectionService, and every server reply comes back as an XML string to mHttpHandler, which
 * fills the views, the spec list and the shared favourites list. Spec picking runs through
 * mSpecHandler, which builds the dialog, and GoodsSpecAdapter, whose row taps append to
 * mSelectSpecList and advance mSelectLevel. Buying gets a user id from Facebook, from Weibo or
 * from nowhere, depending on Utility.getLoginSwitch() and Utility.isTaiwan(), and then sends a
 * BranchAddCartEvent. isBuyClick carries a buy press across a login so it can be resumed once.
 */
package tw.dorlenor.com.a259;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.BranchAddCartEvent;
import tw.dorlenor.com.a259.connection.event.BranchGoodsAddFavorEvent;
import tw.dorlenor.com.a259.connection.event.BranchGoodsDelFavorEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetBranchGoodsInfoEvent;
import tw.dorlenor.com.a259.object.BranchGoodsObject;
import tw.dorlenor.com.a259.object.BranchGoodsSpecObject;
import tw.dorlenor.com.a259.object.MyFavorGoodsObject;
import tw.dorlenor.com.a259.pic.ImageLoader;
import tw.dorlenor.com.a259.pic.LoadCallback;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;
import tw.dorlenor.com.a259.view.BranchCertSlidingDrawer;
import tw.dorlenor.com.a259.view.FacebookLoginView;

/**
 * Implements View.OnClickListener so a single onClick serves the back, logout, spec, buy, question
 * and favourite controls, switching on the view id.
 */
public class BranchGoodsInfoActivity extends AppMakerFacebookActivity implements View.OnClickListener{
	/**
	 * These identifiers are read from the launching Intent's extras in onCreate and passed
	 * unchanged to every server event; sg_id also keys the entries in the shared favourites list.
	 */
	private String aid;
	private String apid;
	private String moid;
	private String cid;
	private String cps_id;
	private String sg_id;
	
	private WebView mGoodsIntro;
	private TextView mGoodsName;
	private TextView mGoodsSalePrice;
	private TextView mGoodsPrice;
	private TextView mGoodsCount;
	private TextView mGoodsSpecText;
	private Button mGoodsSpec;
	private EditText mGoodsOrderCount;
	private ImageView mAddFavor;
	private RelativeLayout mBack;
	private Button mBuyBtn;
	private RelativeLayout mQuestion;
	private RelativeLayout mPriceLayout;
	private RelativeLayout mSpecLayout;
	
	private GoodsSpecAdapter mGoodsSpecAdapter;
	/**
	 * Index into mSpecList of the spec level whose options the dialog currently lists. It runs
	 * from 0 up to mSpecList.size() and is set back to 0 when the last level is chosen or the
	 * dialog is reopened. It is public because the inner adapter reads it.
	 */
	public int mSelectLevel = 0;
	/**
	 * Set when buy is pressed without a login. updateView (Facebook) or the syncWeibo completion
	 * (Weibo) checks it, clears it and resumes the add-to-cart, so one press leads to at most one
	 * resumed request.
	 */
	private boolean isBuyClick = false;
	/**
	 * Holds one SelectObj per level chosen so far, in level order. A selection counts as complete
	 * only when its size equals mSpecList.size().
	 */
	private List<SelectObj> mSelectSpecList = new ArrayList<SelectObj>();
	/**
	 * Filled from the cpgs elements of the goods-info reply. It stays empty for goods without spec
	 * levels, and the spec check on buy then passes.
	 */
	private List<BranchGoodsSpecObject> mSpecList = new ArrayList<BranchGoodsSpecObject>();
	
	//shopping cert
	private BranchCertSlidingDrawer mShoppingCert;
	private FacebookLoginView view_login;
	private RelativeLayout mSinaLayout;
	private Button mLogout;
	private PicImageView mUserIcon;
	private TextView mUserName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branch_goods_info);
		
		// The text after "/files" (slash excluded) is the image id. For example
		// ".../a/files/bg.png" gives "files/bg.png". If "/files" is absent, lastIndexOf returns -1
		// and substring(0) passes the whole URL.
		if( Utility.getAPPLayoutData().inside != null ) {
			String url = Utility.getAPPLayoutData().inside;
			int i = url.lastIndexOf("/files");
        	ImageLoader.getPicBitmap(this , url.substring(i+1) , new LoadCallback() {
				
				@Override
				public void result(int result, String id, Object object) {
					// The window background is replaced only on LOAD_SUCCESS; any other result
					// keeps the theme background.
					if( result == LOAD_SUCCESS ) {
						Drawable drawable = new BitmapDrawable(BranchGoodsInfoActivity.this.getResources() , (Bitmap)object);
						BranchGoodsInfoActivity.this.getWindow().setBackgroundDrawable(drawable);
					}
				}
			});
		}
		
		// This single Dialog is reused: mSpecHandler replaces its content view every time the spec
		// picker opens.
		mSpecDialog = new Dialog( BranchGoodsInfoActivity.this , R.style.CustomDialogTheme );
		mSpecDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// If the dialog closes before every level is chosen, the partial selection is
				// thrown away and the label reset, so a buy never sends an incomplete spec list.
				// Example: with 2 levels and 1 choice made, the sizes 1 and 2 differ, so
				// everything is cleared. A finished pick has equal sizes and is kept.
				if( mSelectSpecList.size() != mSpecList.size() ) {
					mSelectSpecList.clear();
					mSelectLevel = 0;
					mGoodsSpecText.setText( BranchGoodsInfoActivity.this.getResources().getString(R.string.select_goods_spec) );
				}
			}
		});
		
		mGoodsSpecAdapter = new GoodsSpecAdapter( BranchGoodsInfoActivity.this );
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cps_id = getIntent().getStringExtra("cps_id");
		sg_id = getIntent().getStringExtra("sg_id");
		
		mGoodsIntro = (WebView) findViewById(R.id.commodity_module_webview);
		mGoodsName = (TextView) findViewById(R.id.goods_name);
		mGoodsSalePrice = (TextView) findViewById(R.id.goods_sale_price);
		mGoodsPrice = (TextView) findViewById(R.id.goods_price);
		mGoodsCount = (TextView) findViewById(R.id.goods_count);
		mGoodsSpecText = (TextView) findViewById(R.id.goods_spec_text);
		mGoodsSpec = (Button) findViewById(R.id.goods_spec);
		mGoodsOrderCount = (EditText) findViewById(R.id.goods_order_count);
		mAddFavor = (ImageView) findViewById(R.id.add_favor);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBuyBtn = (Button) findViewById(R.id.goods_buy);
		mQuestion = (RelativeLayout) findViewById(R.id.question_layout);
		mPriceLayout = (RelativeLayout) findViewById(R.id.goods_price_layout);
		mSpecLayout = (RelativeLayout)findViewById(R.id.goods_spec_layout);
		
		mShoppingCert = (BranchCertSlidingDrawer)findViewById(R.id.slidingDrawer1);
		view_login = (FacebookLoginView)findViewById(R.id.facebook);
		mSinaLayout = (RelativeLayout)findViewById(R.id.sina_layout);
		mLogout = (Button)findViewById(R.id.sina_logout);
		mUserIcon = (PicImageView)findViewById(R.id.sina_pic);
		mUserName = (TextView)findViewById(R.id.sina_name);
		mSinaLayout.setVisibility( View.GONE );
		mLogout.setOnClickListener( this );
		
		// The goods details are requested at once. The reply reaches mHttpHandler in its
		// GetBranchGoodsInfoEvent branch, which fills the views set up above.
		GetBranchGoodsInfoEvent infoEvent = new GetBranchGoodsInfoEvent(BranchGoodsInfoActivity.this, aid, moid, apid, cid, cps_id, sg_id);
		infoEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(infoEvent);
		
		mGoodsSpec.setOnClickListener( this );
		mBuyBtn.setOnClickListener( this );
		mAddFavor.setOnClickListener( this );
		mBack.setOnClickListener( this );
		mQuestion.setOnClickListener( this );
		// The favourite icon's first state comes from the static list shared with
		// ShoppingBranchCertActivity, matched by sg_id. sg_id.equals is called on the extra, so
		// the Intent must carry sg_id whenever that list is not empty.
		for( int i = 0 ; i < ShoppingBranchCertActivity.mFavorGoods.size() ; i++ ) {
			if( sg_id.equals(ShoppingBranchCertActivity.mFavorGoods.get(i).sg_id) ) {
				mAddFavor.setSelected( true );
				break;
			}
		}
		
		mShoppingCert.setCID( moid , apid , cid );
		// With the login switch off, both login areas are hidden. With it on, Utility.isTaiwan()
		// picks the Facebook login view; otherwise Weibo is used, and a Weibo session that is
		// already valid is synced right away to show the user panel.
		if(Utility.getLoginSwitch()) {
			if(Utility.isTaiwan()) {
				view_login.setVisibility(View.VISIBLE);
				mSinaLayout.setVisibility( View.GONE );
			} else {
				//use sina weibo
				view_login.setVisibility(View.GONE);
				//check if logged in
				if( Weibo.getInstance().isSessionValid() ) {
					syncWeibo();
				}
			}
		}else {
			view_login.setVisibility(View.GONE);
			mSinaLayout.setVisibility( View.GONE );
		}
	}
	
	/**
	 * Runs Weibo authorization. Only the no-argument onComplete acts: it shows the user panel,
	 * then fetches the profile on a new thread and fills the icon and name. It also refreshes the
	 * cart and, if isBuyClick is set, finishes the pending buy with the Weibo id. The error and
	 * cancel callbacks are empty, so isBuyClick stays set after a failure.
	 */
	private void syncWeibo() {
		Weibo.getInstance().authorize(BranchGoodsInfoActivity.this, new WeiboDialogListener() {
			
			@Override
			public void onWeiboException(WeiboException e) {
			}
			
			@Override
			public void onError(DialogError e) {
			}
			
			@Override
			public void onComplete(Bundle values) {
			}
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onComplete() {
				mSinaLayout.setVisibility( View.VISIBLE );
				// GetMyself runs on its own thread here, so every view or Toast change inside its
				// callback must go through runOnUiThread or toastOnUiThread.
				final Thread thread = new Thread() {
					public void run() {
						Weibo.getInstance().GetMyself(BranchGoodsInfoActivity.this, new AsyncWeiboRunner.RequestListenerWeibo() {
							
							@Override
							public void onIOException(IOException e) {
							}
							
							@Override
							public void onError(WeiboException e) {
							}
							
							@Override
							public void onComplete(String response) {
								try {
									JSONObject json = new JSONObject(response);
									// gender is read but not used
									json.getString("gender");
									
									// Only the name, id and profile image URL are kept. A missing
									// key throws JSONException, which skips everything below,
									// including the pending buy.
									final String userName = json.getString("name");
									final String userID = json.getString("id");
									final String userIcon = json.getString("profile_image_url");
									
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											mUserIcon.setPic(userIcon);
											mUserName.setText(userName);
										}
									});
									
									mShoppingCert.syncWeibo();
									if( isBuyClick ) {
										isBuyClick = false;
										// This is the same check as in onClick. Only the exact
										// text "0" is rejected as a count; the count is then
										// compared numerically with the stock text. Example: order
										// "3" against stock "2" gives goods_over_count.
										if( !mGoodsOrderCount.getText().toString().equals("0") ) {
											if( Integer.parseInt(mGoodsOrderCount.getText().toString()) > Integer.parseInt(mGoodsCount.getText().toString()) ) {
												toastOnUiThread(R.string.goods_over_count);
											} else if( mSelectSpecList.size() == 0 && mSpecList.size() != 0 ) {
												toastOnUiThread(R.string.select_goods_spec);
											}else {
												String count = mGoodsOrderCount.getText().toString();
												String content = null;
												if( mSelectSpecList.size() > 0 ) {
													JSONArray arr = new JSONArray();
													try {
													for( int i = 0 ; i < mSelectSpecList.size() ; i++ ) {
														JSONObject obj = new JSONObject();
														obj.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
														obj.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
														obj.put("ccst_id", mSelectSpecList.get(i).ccst_id);
														obj.put("ccst_name", mSelectSpecList.get(i).ccst_name);
														arr.put(obj);
													}
													// Each chosen level becomes {cpgs_id, cpgs_name,
													// ccst_id, ccst_name}, and the JSON array text is
													// URL-encoded as UTF-8. For example "[{" becomes
													// "%5B%7B" and quotes become "%22". If either
													// exception is caught, content stays null.
													content = URLEncoder.encode(arr.toString(), "UTF-8");
													} catch (UnsupportedEncodingException e) {
														e.printStackTrace();
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
												
												// The Weibo user id goes into the cart request. Its
												// reply is handled in mHttpHandler's
												// BranchAddCartEvent branch.
												BranchAddCartEvent addCartEvent = new BranchAddCartEvent(BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, count, userID, content);
												addCartEvent.setHandler(mHttpHandler);
												ConnectionService.getInstance().addAction(addCartEvent);
											}
										}else {
											toastOnUiThread(R.string.goods_count_err);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}});
					}
				};
				thread.start();
			}
		});
	}
	
	/**
	 * Weibo callbacks run off the UI thread, where a Toast cannot be shown directly. The string is
	 * resolved inside the posted Runnable.
	 */
	private void toastOnUiThread(final int resId) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Acts only in Facebook login mode. It refreshes the login view and the cart, and if a buy was
	 * pending it resumes the buy through a Graph "me" request or asks the user to log in.
	 * mHttpHandler also calls this after an add-to-cart reply just to refresh, since isBuyClick is
	 * false by then.
	 */
	@Override
	protected void updateView() {
		if( !Utility.isTaiwan() || !Utility.getLoginSwitch() )
			return;
		
		view_login.updateView();
		mShoppingCert.updateView( this );
		final Session session = Session.getActiveSession();
		if( isBuyClick ) {
			if( session != null && session.isOpened() ) {
				Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				      @Override
				      public void onCompleted(GraphUser user, Response response) {
				        // The reply is ignored if the active session changed while the request was
				        // running, so a cart item is never added under a session that has since
				        // been replaced.
				        if (session == Session.getActiveSession()) {
				          if (user != null) {
				        	  // The checks come in a fixed order: a zero count, then count over
				        	  // stock, then a missing spec choice. Only when all pass is the cart
				        	  // request sent with the Facebook user id.
				        	  if( !mGoodsOrderCount.getText().toString().equals("0") ) {
				        		  if( Integer.parseInt(mGoodsOrderCount.getText().toString()) > Integer.parseInt(mGoodsCount.getText().toString()) ) {
									Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_over_count), Toast.LENGTH_SHORT).show();
								} else if( mSelectSpecList.size() == 0 && mSpecList.size() != 0 ) {
									Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.select_goods_spec), Toast.LENGTH_SHORT).show();
								}else {
									String count = mGoodsOrderCount.getText().toString();
									String content = null;
									if( mSelectSpecList.size() > 0 ) {
										JSONArray arr = new JSONArray();
										try {
										for( int i = 0 ; i < mSelectSpecList.size() ; i++ ) {
											JSONObject obj = new JSONObject();
											obj.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
											obj.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
											obj.put("ccst_id", mSelectSpecList.get(i).ccst_id);
											obj.put("ccst_name", mSelectSpecList.get(i).ccst_name);
											arr.put(obj);
										}
										content = URLEncoder.encode(arr.toString(), "UTF-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									
									BranchAddCartEvent addCartEvent = new BranchAddCartEvent(BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, count, user.getId(), content);
									addCartEvent.setHandler(mHttpHandler);
									ConnectionService.getInstance().addAction(addCartEvent);
								}
				        	  }else {
									Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_count_err), Toast.LENGTH_SHORT).show();
								}
				          }
				        }
				      }
				    });
				    Request.executeBatchAsync(request);
			} else {
				Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.login_fb), Toast.LENGTH_SHORT).show();
			}
			// The flag is cleared whether or not the request was sent, so a failed or declined
			// login does not re-trigger the buy on a later updateView.
			isBuyClick = false ;
		}
		super.updateView();
	}
	
	/**
	 * Caches the row's TextView in the row's tag so a recycled row skips findViewById.
	 */
	class ViewHolderGoodsType{
		TextView content;
	}
	
	/**
	 * One adapter serves every spec level. It always lists the options (subList) of dataList at
	 * mSelectLevel, so changing the level plus notifyDataSetChanged swaps the rows in place.
	 * setData must be called before the list view asks for getCount.
	 */
	class GoodsSpecAdapter extends BaseAdapter{
		
		Context mContext;
		LayoutInflater mInflater;
		List<BranchGoodsSpecObject> dataList;
		List<BranchGoodsSpecObject.SubSpec> subList;
		
		public void setData( List<BranchGoodsSpecObject> data ) {
			dataList = data;
		}
		
		public void setSubData( List<BranchGoodsSpecObject.SubSpec> sub ) {
			subList = sub;
		}
		public GoodsSpecAdapter( Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts the options of the current level. This needs dataList set and mSelectLevel
			// below dataList.size(); the click handler resets the level to 0 after the last level
			// for this reason.
			return dataList.get(mSelectLevel).subList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are bound by position straight from dataList, so no item object or stable id is
			// supplied.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated when none is recycled, or when the recycled view is a bare
			// TextView rather than the item layout, so the tag read below is always a
			// ViewHolderGoodsType.
			if(convertView == null || convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_goods_type_item, null);
				ViewHolderGoodsType holder = new ViewHolderGoodsType();
				holder.content = (TextView)convertView.findViewById(R.id.item_type_name);
				convertView.setTag(holder);
			}
			ViewHolderGoodsType holder = (ViewHolderGoodsType)convertView.getTag();
			holder.content.setText(dataList.get(mSelectLevel).subList.get(position).ccst_name);
			// The listener is set again on each bind so it captures this row's current position.
			convertView.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// A tap records the tapped option for the current level, moves to the next
					// level and shows the dialog's back button so the choice can be undone.
					if( dataList.get(mSelectLevel).subList.size() > 0 && mSelectLevel < dataList.size() ) {
						SelectObj obj = new SelectObj();
						obj.cpgs_id = dataList.get(mSelectLevel).cpgs_id;
						obj.cpgs_name = dataList.get(mSelectLevel).cpgs_name;
						obj.ccst_id = dataList.get(mSelectLevel).subList.get(position).ccst_id;
						obj.ccst_name = dataList.get(mSelectLevel).subList.get(position).ccst_name;
						mSelectSpecList.add(obj);
						mSelectLevel++;
						mDialogBack.setVisibility(View.VISIBLE);
						
						// After the last level, the chosen names are joined with commas. For
						// example, levels with picks "Red" and "M" give "Red,M". The dialog is
						// then dismissed; the sizes match at that point, so onDismiss keeps the
						// selection.
						if( mSelectLevel == dataList.size() ) {
							String spec = "";
							for( int i = 0 ; i < mSelectSpecList.size() ; i++ ) {
								if( i != mSelectSpecList.size()-1 )
									spec = spec + mSelectSpecList.get(i).ccst_name + ",";
								else
									spec = spec + mSelectSpecList.get(i).ccst_name;
							}
							mGoodsSpecText.setText(spec);
							mSpecDialog.dismiss();
							mSelectLevel = 0;
						} else {
							// There are more levels to choose: the dialog title becomes the next
							// level's name and the rows are redrawn for its options.
							mDialogTitle.setText(dataList.get(mSelectLevel).cpgs_name);
							mGoodsSpecAdapter.notifyDataSetChanged();
						}
					}
				}
			} );
			return convertView;
		}
	}
	
	/**
	 * Routes each server reply by the event class name from getClassName(msg). A branch runs only
	 * when msg.what is 10001; any other value is ignored. msg.obj carries the XML reply as a
	 * String, which each branch parses as UTF-8.
	 */
	EventHandler mHttpHandler = new EventHandler(){
		@Override
		public void dispatchMessage(Message msg) {
			if( getClassName(msg).equals(GetBranchGoodsInfoEvent.class.getName()) && msg.what == 10001 ) {
				DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder mDocumentBuilder = null;
                try {
                    mDocumentBuilder = mDocumentBuilderFactory.newDocumentBuilder();
                    Document mDocument = mDocumentBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                    Element mElement = mDocument.getDocumentElement();
                    NodeList mNodeList = mElement.getElementsByTagName("get_module_content");
                    // Only the first get_module_content element is read; BranchGoodsObject takes
                    // its child nodes and exposes title, price, old_price, count, intro and
                    // status.
                    Element mKeyElent = (Element) mNodeList.item(0);
                    BranchGoodsObject goods = new BranchGoodsObject();
                    goods.setGoodsData(mKeyElent.getChildNodes());
                    
                    // This local NodeList shadows the field of the same name, so the field is
                    // reached as BranchGoodsInfoActivity.this.mSpecList. Each cpgs element becomes
                    // one spec level, appended in document order. The spec row is shown only when
                    // at least one level exists.
                    NodeList mSpecList = mElement.getElementsByTagName("cpgs");
                    if( mSpecList.getLength() > 0 ) {
	                    for(int i = 0 ; i < mSpecList.getLength() ; i++){
	                    	Element mKey = (Element)mSpecList.item(i);
	                    	BranchGoodsSpecObject mObj = new BranchGoodsSpecObject();
	                    	mObj.setGoodsSpec(mKey);
	                    	BranchGoodsInfoActivity.this.mSpecList.add(mObj);
	                    }
	                    mGoodsSpecAdapter.setData( BranchGoodsInfoActivity.this.mSpecList );
	                    mSpecLayout.setVisibility(View.VISIBLE);
                    }  else {
                    	mSpecLayout.setVisibility(View.GONE);
                    }
                    
                    mGoodsName.setText(goods.title);
                    mGoodsPrice.setText(goods.old_price);
                    mGoodsSalePrice.setText(goods.price);
                    // The old price goes to mGoodsPrice and the current price to mGoodsSalePrice.
                    // An old price of exactly "0" hides the whole price layout.
                    if( goods.old_price.equals("0") ) 
                    	mPriceLayout.setVisibility( View.GONE );
                    mGoodsCount.setText(goods.count);
                    // The intro HTML fragment is wrapped in a page and loaded with the API URL as
                    // base, so relative links and images in it resolve against that server.
                    mGoodsIntro.loadDataWithBaseURL(Utility.getAPIURL() , "<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"+goods.intro+"</body></html>" , "text/html","utf-8",null);
                    // The buy button is shown only when status is exactly "1"; any other value
                    // hides it.
                    if( goods.status.equals("1") )
                    	mBuyBtn.setVisibility(View.VISIBLE);
                    else
                    	mBuyBtn.setVisibility(View.GONE);
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
			}else if( getClassName(msg).equals(BranchGoodsAddFavorEvent.class.getName()) && msg.what == 10001 ) {
				DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance(); 
                 DocumentBuilder mDocumentBuilder ; 
                 try {  
                      mDocumentBuilder = mDocumentBuilderFactory.newDocumentBuilder(); 
                      Document mDocument = mDocumentBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                      Element mElement = mDocument.getDocumentElement(); 
                      NodeList mSubList = mElement.getElementsByTagName("message");  
                      YoliBLog.e("in: " );
                      if( mSubList.getLength() > 0 ) {
	                      Element mKey = (Element)mSubList.item(0);
	                      String message = mKey.getFirstChild().getNodeValue();
	                      Toast.makeText(BranchGoodsInfoActivity.this, message, Toast.LENGTH_SHORT).show();
	                      mAddFavor.setSelected(true);
	                      
	                      MyFavorGoodsObject obj = new MyFavorGoodsObject();
	                      obj.cid = cid;
	                      obj.cps_id = cps_id;
	                      obj.sg_id = sg_id;
	                      obj.sg_name = mGoodsName.getText().toString();
	                      // sg_price takes the text of mGoodsPrice, which the info reply filled
	                      // from goods.old_price.
	                      obj.sg_price = mGoodsPrice.getText().toString();
	                      ShoppingBranchCertActivity.mFavorGoods.add(obj);
	                      
                      }
                 } catch (SAXException e) {  
                      e.printStackTrace();  
                 } catch (IOException e) {  
                      e.printStackTrace();  
                 } catch (ParserConfigurationException e) {  
                      e.printStackTrace();  
                 } 
			}else if( getClassName(msg).equals(BranchGoodsDelFavorEvent.class.getName()) && msg.what == 10001 ) {
				DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance(); 
                DocumentBuilder mDocumentBuilder ; 
                try {  
                     mDocumentBuilder = mDocumentBuilderFactory.newDocumentBuilder(); 
                     Document mDocument = mDocumentBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                     Element mElement = mDocument.getDocumentElement(); 
                     NodeList mSubList = mElement.getElementsByTagName("message");  
                     YoliBLog.e("in: " );
                     if( mSubList.getLength() > 0 ) {
	                      Element mKey = (Element)mSubList.item(0);
	                      String message = mKey.getFirstChild().getNodeValue();
	                      Toast.makeText(BranchGoodsInfoActivity.this, message, Toast.LENGTH_SHORT).show();
	                      mAddFavor.setSelected(false);
	                      for( int i = 0 ; i < ShoppingBranchCertActivity.mFavorGoods.size() ; i++ ) {
	                    	  if( sg_id.equals(ShoppingBranchCertActivity.mFavorGoods.get(i).sg_id) ) {
	                    		  ShoppingBranchCertActivity.mFavorGoods.remove(i);
	                    		  break;
	                    	  }
	                      }
	                      
                     }
                } catch (SAXException e) {  
                     e.printStackTrace();  
                } catch (IOException e) {  
                     e.printStackTrace();  
                } catch (ParserConfigurationException e) {  
                     e.printStackTrace();  
                } 
			} else if( getClassName(msg).equals(BranchAddCartEvent.class.getName()) && msg.what == 10001  ) {
				DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance(); 
                DocumentBuilder mDocumentBuilder ; 
                try {  
                     mDocumentBuilder = mDocumentBuilderFactory.newDocumentBuilder(); 
                     Document mDocument = mDocumentBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                     Element mElement = mDocument.getDocumentElement();
                     NodeList messages = mElement.getElementsByTagName("message");
                     if( messages.getLength() > 0 ) {
	                     Element msgKey = (Element)messages.item(0);
	                     Toast.makeText(BranchGoodsInfoActivity.this, msgKey.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
	                     YoliBLog.e("messages: " + msgKey.getFirstChild().getNodeValue() );
                     }
                     
                     if(Utility.getLoginSwitch()){
						if(Utility.isTaiwan())
							updateView();
						else
							mShoppingCert.syncWeibo();
                     }
                     else
                    	 mShoppingCert.updateCert();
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
	
	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		// Closes the screen with a slide-out-to-the-right animation.
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.sina_logout://logout sina weibo
			// Weibo logout makes a network call, so it runs on a new thread. On success, cookies
			// and the access token are cleared, and the panel hide and cart resync are posted to
			// the UI thread.
			new Thread() {
				@Override
				public void run() {
					Weibo.getInstance().Logout(BranchGoodsInfoActivity.this, new AsyncWeiboRunner.RequestListenerWeibo() {
						
						@Override
						public void onIOException(IOException e) {
						}
						
						@Override
						public void onError(WeiboException e) {
						}
						
						@Override
						public void onComplete(String response) {
							com.weibo.net.Utility.clearCookies(BranchGoodsInfoActivity.this);
							Weibo.getInstance().setAccessToken(null);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mSinaLayout.setVisibility(View.GONE);
									mShoppingCert.syncWeibo();
								}
							});
						}
					});
				}
			}.start();
			break;
		
		case R.id.goods_spec:
			// Each opening of the picker starts from level 0 with no choices. handleMessage then
			// reads mSpecList.get(0), so at least one spec level must already be loaded.
			mSelectSpecList.clear();
			mSelectLevel = 0;
			mSpecHandler.sendEmptyMessage(0);			
			break;
			
		case R.id.goods_buy:
			if(Utility.getLoginSwitch()){
				if(Utility.isTaiwan()){
					// In Facebook mode with an open session, the user id comes from an
					// asynchronous Graph "me" request, and validation runs in its callback.
					final Session session = Session.getActiveSession();
					if( session != null && session.isOpened() ) {
						Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
						      @Override
						      public void onCompleted(GraphUser user, Response response) {
						        if (session == Session.getActiveSession()) {
						          if (user != null) {
						        	  if( !mGoodsOrderCount.getText().toString().equals("0") ) {
						        		  if( Integer.parseInt(mGoodsOrderCount.getText().toString()) > Integer.parseInt(mGoodsCount.getText().toString()) ) {
											Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_over_count), Toast.LENGTH_SHORT).show();
										} else if( mSelectSpecList.size() == 0 && mSpecList.size() != 0 ) {
											Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.select_goods_spec), Toast.LENGTH_SHORT).show();
										}else {
											String count = mGoodsOrderCount.getText().toString();
											String content = null;
											if( mSelectSpecList.size() > 0 ) {
												JSONArray arr = new JSONArray();
												try {
												for( int i = 0 ; i < mSelectSpecList.size() ; i++ ) {
													JSONObject obj = new JSONObject();
													obj.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
													obj.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
													obj.put("ccst_id", mSelectSpecList.get(i).ccst_id);
													obj.put("ccst_name", mSelectSpecList.get(i).ccst_name);
													arr.put(obj);
												}
												content = URLEncoder.encode(arr.toString(), "UTF-8");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											
											BranchAddCartEvent addCartEvent = new BranchAddCartEvent(BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, count, user.getId(), content);
											addCartEvent.setHandler(mHttpHandler);
											ConnectionService.getInstance().addAction(addCartEvent);
										}
						        	  }else {
											Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_count_err), Toast.LENGTH_SHORT).show();
										}
						          }
						        }
						      }
						    });
						    Request.executeBatchAsync(request);
					} else {
						// There is no open session, so the buy is remembered and login started.
						// updateView resumes the buy once it runs with an open session.
						isBuyClick = true;
						onClickLogin();
					}
				}else{
					//sina weibo
					if( Weibo.getInstance().isSessionValid() ) {
						final Thread thread = new Thread() {
							public void run() {
								Weibo.getInstance().GetMyself(BranchGoodsInfoActivity.this, new AsyncWeiboRunner.RequestListenerWeibo() {
									
									@Override
									public void onIOException(IOException e) {
									}
									
									@Override
									public void onError(WeiboException e) {
									}
									
									@Override
									public void onComplete(String response) {
										try {
											JSONObject json = new JSONObject(response);
											
											final String userID = json.getString("id");
											if( !mGoodsOrderCount.getText().toString().equals("0") ) {
												if( Integer.parseInt(mGoodsOrderCount.getText().toString()) > Integer.parseInt(mGoodsCount.getText().toString()) ) {
													toastOnUiThread(R.string.goods_over_count);
												} else if( mSelectSpecList.size() == 0 && mSpecList.size() != 0 ) {
													toastOnUiThread(R.string.select_goods_spec);
												}else {
													String count = mGoodsOrderCount.getText().toString();
													String content = null;
													if( mSelectSpecList.size() > 0 ) {
														JSONArray arr = new JSONArray();
														try {
														for( int i = 0 ; i < mSelectSpecList.size() ; i++ ) {
															JSONObject obj = new JSONObject();
															obj.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
															obj.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
															obj.put("ccst_id", mSelectSpecList.get(i).ccst_id);
															obj.put("ccst_name", mSelectSpecList.get(i).ccst_name);
															arr.put(obj);
														}
														content = URLEncoder.encode(arr.toString(), "UTF-8");
														} catch (UnsupportedEncodingException e) {
															e.printStackTrace();
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
													
													BranchAddCartEvent addCartEvent = new BranchAddCartEvent(BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, count, userID, content);
													addCartEvent.setHandler(mHttpHandler);
													ConnectionService.getInstance().addAction(addCartEvent);
												}
											}else {
												toastOnUiThread(R.string.goods_count_err);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
								}});
							}
						};
						thread.start();
					} else {
						// There is no valid Weibo session, so the buy is remembered and
						// authorization started. syncWeibo's completion resumes the buy.
						isBuyClick = true;
						syncWeibo();
					}
				}
				
			} else {
				// With the login switch off, the cart request is sent right away with a null user
				// id, after the same three checks.
				if( !mGoodsOrderCount.getText().toString().equals("0") ) {
		    		  if( Integer.parseInt(mGoodsOrderCount.getText().toString()) > Integer.parseInt(mGoodsCount.getText().toString()) ) {
						Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_over_count), Toast.LENGTH_SHORT).show();
					} else if( mSelectSpecList.size() == 0 && mSpecList.size() != 0 ) {
						Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.select_goods_spec), Toast.LENGTH_SHORT).show();
					}else {
						String count = mGoodsOrderCount.getText().toString();
						String content = null;
						if( mSelectSpecList.size() > 0 ) {
							JSONArray arr = new JSONArray();
							try {
							for( int i = 0 ; i < mSelectSpecList.size() ; i++ ) {
								JSONObject obj = new JSONObject();
								obj.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
								obj.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
								obj.put("ccst_id", mSelectSpecList.get(i).ccst_id);
								obj.put("ccst_name", mSelectSpecList.get(i).ccst_name);
								arr.put(obj);
							}
							content = URLEncoder.encode(arr.toString(), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						BranchAddCartEvent addCartEvent = new BranchAddCartEvent(BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, count, null , content);
						addCartEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(addCartEvent);
					}
	        	  }else {
						Toast.makeText(BranchGoodsInfoActivity.this, getResources().getString(R.string.goods_count_err), Toast.LENGTH_SHORT).show();
					}
			}
			
			break;
			
		case R.id.question_layout:
			// Opens the question screen for this goods item. Its aid comes from Utility.getAID(),
			// not from the Intent's aid field.
			Intent mIntent = new Intent(BranchGoodsInfoActivity.this, BranchQuestionActivity.class);
			mIntent.putExtra("aid", Utility.getAID());
			mIntent.putExtra("moid", moid);
			mIntent.putExtra("apid", apid);
			mIntent.putExtra("cid", cid);
			mIntent.putExtra("cps_id", cps_id);
			mIntent.putExtra("sg_id", sg_id);
			startActivity(mIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.add_favor:
			// The icon's selected state decides between add and remove. The state changes only
			// when the reply arrives, so a second tap before then sends the same request again.
			if( !mAddFavor.isSelected() ) {
				BranchGoodsAddFavorEvent addEvent = new BranchGoodsAddFavorEvent(BranchGoodsInfoActivity.this, aid, cid, cps_id, sg_id);
				addEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(addEvent);
			} else {
				BranchGoodsDelFavorEvent delEvent = new BranchGoodsDelFavorEvent(BranchGoodsInfoActivity.this, aid, cid, cps_id, sg_id);
				delEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(delEvent);
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * These are reassigned each time mSpecHandler builds the dialog. The adapter's row clicks use
	 * them, so rows work only after the handler has run.
	 */
	RelativeLayout mDialogBack;
	TextView mDialogTitle;
	private Dialog mSpecDialog ;
	/**
	 * Builds a fresh dialog content view each time the picker opens. It inflates the layout,
	 * dismisses any showing dialog, hides the back button, binds the shared adapter and titles the
	 * dialog with the current level's name.
	 */
	Handler mSpecHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout mView = new RelativeLayout( BranchGoodsInfoActivity.this );
			LayoutInflater mPlace = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPlace.inflate(R.layout.view_goods_spec_dialog, mView, true);
			ListView mTypeListView = (ListView)mView.findViewById(R.id.dialog_type_list);
			mDialogBack = (RelativeLayout)mView.findViewById(R.id.btn_back);
			mDialogTitle = (TextView)mView.findViewById(R.id.dialog_title);
			if( mSpecDialog.isShowing() )
				mSpecDialog.dismiss();
			
			mDialogBack.setVisibility(View.GONE);
			
			mGoodsSpecAdapter.setData(mSpecList);
			mGoodsSpecAdapter.notifyDataSetChanged();
			mTypeListView.setAdapter(mGoodsSpecAdapter);
			mDialogTitle.setText(mSpecList.get(mSelectLevel).cpgs_name);
			mDialogBack.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Steps back one level. The decremented index is also the index of the last
					// recorded choice, so it is removed. Example: at level 2 with 2 choices, the
					// level becomes 1 and choice index 1 is removed, leaving 1.
					mSelectLevel--;
					mGoodsSpecAdapter.notifyDataSetChanged();
					mDialogTitle.setText(mSpecList.get(mSelectLevel).cpgs_name);
					if( mSelectLevel == 0 )
						mDialogBack.setVisibility(View.GONE);
					
					mSelectSpecList.remove(mSelectLevel);
				}
			} );
			
			mSpecDialog.setContentView( mView , new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT) );
			
			mSpecDialog.show();
		}
		
	};
	
	/**
	 * One chosen option: the level's cpgs id and name come from BranchGoodsSpecObject and the
	 * option's ccst id and name from its SubSpec. They are sent under these same key names in the
	 * cart request.
	 */
	class SelectObj{
		public String cpgs_id;
		public String cpgs_name;
		public String ccst_id;
		public String ccst_name;
	}
}
