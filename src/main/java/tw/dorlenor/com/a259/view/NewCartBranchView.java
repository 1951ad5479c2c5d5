/*
 * Presents a location picker: the user narrows a region level by level, lists the branches in that
 * region or near the device, and then opens ShoppingBranchCertActivity for the picked branch. init
 * inflates the layout, wires every button to onClick and queues the first GetAreaEvent. The XML
 * replies come back to mHttpHandler, which parses them into the AreaObject and BranchObject lists
 * and queues the next request in the chain. onClick posts DIALOG_* messages to mInfoHandler, which
 * puts the matching list into the shared mSelectDialog. The row click listeners in CityAdapter and
 * BranchAdapter record the choice and request the next level, reading outer state such as
 * mSelectType, mIsLBS and mSelcetBranch, so the order in which those are set matters.
 */
package tw.dorlenor.com.a259.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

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

import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.ShoppingBranchCertActivity;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetAreaEvent;
import tw.dorlenor.com.a259.connection.event.GetBranchEvent;
import tw.dorlenor.com.a259.object.AreaObject;
import tw.dorlenor.com.a259.object.BranchObject;
import tw.dorlenor.com.a259.pic.ImageLoader;
import tw.dorlenor.com.a259.pic.LoadCallback;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;

/**
 * A RelativeLayout that inflates activity_shopping_branch into itself and is the click listener
 * for all its buttons and for the map dialog's close icon, so onClick dispatches on view id.
 */
public class NewCartBranchView extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout mBack;
    private TextView mTitle;
    private TextView mMap;
    private TextView mCountryName;
    private TextView mCityName;
    private TextView mAreaName;
    private TextView mBranchName;
    private TextView mBranchMsg;
    private Button mCountryBtn;
    private Button mCityBtn;
    private Button mAreaBtn;
    private Button mBranchBtn;
    private Button mLocalBtn;
    private Button mGoShop;
    /**
     * Three CityAdapter instances back the state, city and area dialogs, but the field each row
     * shows depends on mSelectType, not on which instance draws it.
     */
    private CityAdapter mStateAdapter;
    private CityAdapter mCityAdapter;
    private CityAdapter mAreaAdapter;
    /**
     * One BranchAdapter serves both the region branch list and the nearby list, and its data list
     * is swapped in before each dialog is shown.
     */
    private BranchAdapter mBranchAdapter;
    private Context mContext;
    private GoogleMap gMap;
    /**
     * Branches found for the selected area; cleared whenever the state or city changes, so the
     * branch button stays inert until a new area query returns entries.
     */
    private List<BranchObject> mBranchObjs = new ArrayList<BranchObject>();
    /**
     * Branches returned for the device's location, shown through DIALOG_LOCAL.
     */
    private List<BranchObject> mBranchLocalObjs = new ArrayList<BranchObject>();
    /**
     * State, city and area entries parsed from GetAreaEvent replies. The adapters keep references
     * to these same list objects, so refilling them in place changes what the next dialog shows.
     */
    private List<AreaObject> mStateObjs = new ArrayList<AreaObject>();
    private List<AreaObject> mCityObjs = new ArrayList<AreaObject>();
    private List<AreaObject> mAreaObjs = new ArrayList<AreaObject>();

    private String mSelectState = "";
    private String mSelectCity = "";
    private String mSelectArea = "";
    private String mSelectAreaName = "";
    private String mSelectBranchName = "";
    /**
     * A single dialog is reused for every selection list; each show replaces its content view.
     */
    private Dialog mSelectDialog;
    /**
     * Message codes for mInfoHandler, each choosing which list dialog or the map dialog to build.
     */
    private static final int DIALOG_STATE = 0;
    private static final int DIALOG_CITY = 1;
    private static final int DIALOG_AREA = 2;
    private static final int DIALOG_BRANCH = 3;
    private static final int DIALOG_MAP = 4;
    private static final int DIALOG_LOCAL = 5;
    /**
     * Holds mapView for the whole life of this view; only its visibility changes after init.
     */
    private Dialog mMapDialog;
    View mapView = null;

    private PicImageView mBranchImg;
    /**
     * The branch the user last tapped; null until a pick and reset whenever the state, city or
     * area changes. Both the map button and the purchase button need it non-null.
     */
    private BranchObject mSelcetBranch;

    /**
     * Ids of the currently chosen levels, sent with each later request to scope the answer; a new
     * state or city choice blanks the ids below it.
     */
    private String smcoid;
    private String smsid;
    private String smcid;
    private String smaid;

    /**
     * Values given to the second constructor and forwarded to requests and to the purchase intent;
     * they stay null when the view is inflated from XML.
     */
    private String aid;
    private String moid;
    private String apid;
    private String cid;
    /**
     * True after the location button and false after the branch button; BranchAdapter uses it to
     * pick the row layout and what a tap does.
     */
    private boolean mIsLBS = false;

    /**
     * Which level the CityAdapter rows and taps refer to, one of the SELECT_* values; it is shared
     * by all three CityAdapter instances.
     */
    private int mSelectType = 0;
    private static final int SELECT_STATE = 0;
    private static final int SELECT_CITY = 1;
    private static final int SELECT_AREA = 2;
    /**
     * Kept so the purchase intent can forward the same title that setTitle put on screen.
     */
    private String title;

    public void setTitle(String t) {
        title = t;
        mTitle.setText(t);
    }
    public void setBranchMsg(String msg) {
        mBranchMsg.setText(msg);
    }
    /**
     * Loads the picture through PicImageView and then sets its inner ImageView to FIT_XY, so the
     * image fills the view's bounds whatever its aspect ratio.
     */
    public void setBranchImg(String pic) {
        mBranchImg.setPic(pic);
        ImageView imageView = (ImageView)mBranchImg.findViewById(R.id.pic_imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
    /**
     * Constructor used for XML inflation; aid, moid, apid and cid are not set on this path.
     */
    public NewCartBranchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(mContext);
    }

    /**
     * Constructor for code that creates the view directly. The ids are stored before init runs, so
     * the first area request in init already carries aid.
     */
    public NewCartBranchView(Context context,String aid,String moid,String apid,String cid) {
        super(context);
        mContext = context;
        this.aid = aid;
        this.moid = moid;
        this.apid = apid;
        this.cid = cid;
        init(mContext);
    }
    /**
     * Builds the screen in order: inflate the layout, optionally load a background, find and wire
     * the widgets, prepare the adapters, map and dialogs, and only then queue the first area
     * request, so every field the handlers use exists before a reply can arrive.
     */
    @SuppressLint("NewApi")
    private void init(Context context){
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_shopping_branch, this, true);

        // The background is fetched asynchronously and applied only when the loader reports
        // LOAD_SUCCESS; otherwise the layout's own background stays.
        if(Utility.getAPPLayoutData().inside != null) {
            String url = Utility.getAPPLayoutData().inside;
            ImageLoader.getPicBitmap(mContext, url, new LoadCallback() {
                @Override
                public void result(int state, String fileName, Object object) {
                    if (state == LOAD_SUCCESS) {
                        Drawable drawable = new BitmapDrawable(getResources(), (Bitmap) object);
                        setBackgroundDrawable(drawable);
                    }
                }
            });
        }
        mBack = (RelativeLayout)findViewById(R.id.btn_back);
        mTitle = (TextView)findViewById(R.id.module_2_title_name);
        mMap = (TextView)findViewById(R.id.btn_map);
        mCountryName = (TextView)findViewById(R.id.country_name);
        mCityName = (TextView)findViewById(R.id.city_name);
        mAreaName = (TextView)findViewById(R.id.area_name);
        mBranchName = (TextView)findViewById(R.id.branch_name);
        mBranchMsg = (TextView)findViewById(R.id.info);


        mCountryBtn = (Button)findViewById(R.id.country_spinner);
        mCityBtn = (Button)findViewById(R.id.city_spinner);
        mAreaBtn = (Button)findViewById(R.id.area_spinner);
        mBranchBtn = (Button)findViewById(R.id.branch_spinner);

        mLocalBtn = (Button)findViewById(R.id.btn_getloc);
        mGoShop = (Button)findViewById(R.id.btn_start_buy);

        mBranchImg = (PicImageView)findViewById(R.id.branch_pic);
        mTitle.setText(title);

        mBack.setOnClickListener(this);
        mMap.setOnClickListener(this);
        mCountryBtn.setOnClickListener(this);
        mCityBtn.setOnClickListener(this);
        mAreaBtn.setOnClickListener(this);
        mBranchBtn.setOnClickListener(this);
        mLocalBtn.setOnClickListener(this);
        mGoShop.setOnClickListener(this);

        // The country label is filled here only when Utility.isTaiwan() holds; otherwise it keeps
        // the layout's text until a state is picked, since picking a state writes the state name
        // into it.
        if(Utility.isTaiwan())
            mCountryName.setText("台灣");
        mStateAdapter = new CityAdapter(mContext);
        mCityAdapter = new CityAdapter(mContext);
        mAreaAdapter = new CityAdapter(mContext);
        mBranchAdapter = new BranchAdapter(mContext);

        // Inflated with no parent because it becomes the content of mMapDialog below.
        mapView = inflater.inflate(R.layout.view_branch_map_dialog, null);

        // The map fragment is found through the hosting activity's fragment manager, so the
        // Context must be a FragmentActivity. My-location is enabled here because the location
        // button later reads gMap.getMyLocation().
        gMap = ((SupportMapFragment) ((FragmentActivity)mContext).getSupportFragmentManager().findFragmentById(R.id.dialog_map)).getMap();
        gMap.setMyLocationEnabled(true);

        mSelectDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        mMapDialog = new Dialog(mContext, R.style.CustomDialogTheme);


        // Content is set once with MATCH_PARENT params; the DIALOG_MAP case only moves the map and
        // shows the dialog.
        mMapDialog.setContentView(mapView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        // The close icon routes through onClick like the other buttons, where R.id.close dismisses
        // the map dialog.
        ImageView close = (ImageView)mapView.findViewById(R.id.close);
        close.setOnClickListener(this);

        // Starts the request chain with info type 0 and only aid; its reply, handled in case 0 of
        // mHttpHandler, supplies smcoid for the next level.
        GetAreaEvent mGetCountryEvent = new GetAreaEvent(mContext, aid, null, null, null, null, null);
        mGetCountryEvent.setInfoType(0);
        mGetCountryEvent.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(mGetCountryEvent);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            // Back finishes the hosting activity with a right-slide transition, so the Context
            // must be an Activity.
            case R.id.btn_back:
                ((Activity)mContext).finish();
                ((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.btn_map:
                // Without a selected branch there is no position to show, so the button does
                // nothing.
                if(mSelcetBranch != null) {
                    mInfoHandler.sendEmptyMessage(DIALOG_MAP);
                }
                break;
            case R.id.btn_getloc:
                // Set before the location check, so the flag is already true even when there is no
                // fix and no request goes out.
                mIsLBS = true;
                Location mCurrentLocation;
                mCurrentLocation = gMap.getMyLocation();
                // getMyLocation returns null until the map has a fix. With a fix, the coordinates
                // go out as strings, and setGetBranchType(1) marks this as the location query that
                // pairs with case 1 of the branch reply handling.
                if (mCurrentLocation != null) {
                    String lat = Double.toString(mCurrentLocation.getLatitude());
                    String lon = Double.toString(mCurrentLocation.getLongitude());
                    GetBranchEvent mGetBranchEvent = new GetBranchEvent(mContext, aid, moid, apid, null, null, null, null, lat, lon, null, null, null, null);
                    mGetBranchEvent.setHandler(mHttpHandler);
                    mGetBranchEvent.setGetBranchType(1);
                    ConnectionService.getInstance().addAction(mGetBranchEvent);
                }
                break;
            case R.id.country_spinner:
                // sendEmptyMessage only queues the message, so mSelectType, assigned right after,
                // is already set by the time mInfoHandler builds the list and the adapter draws
                // its first rows.
                mInfoHandler.sendEmptyMessage(DIALOG_STATE);
                mSelectType = SELECT_STATE;
                break;
            case R.id.city_spinner:
                mInfoHandler.sendEmptyMessage(DIALOG_CITY);
                mSelectType = SELECT_CITY;
                break;
            case R.id.area_spinner:
                // The area list opens only once the city list has entries.
                if(!mCityObjs.isEmpty()) {
                    mInfoHandler.sendEmptyMessage(DIALOG_AREA);
                    mSelectType = SELECT_AREA;
                }
                break;
            case R.id.branch_spinner:
                // Clearing mIsLBS makes BranchAdapter use the plain row layout and treat a tap as
                // a selection rather than a purchase.
                mIsLBS = false;
                if(!mBranchObjs.isEmpty())
                    mInfoHandler.sendEmptyMessage(DIALOG_BRANCH);
                break;
            case R.id.btn_start_buy:
                // Purchase needs a chosen branch, whose cps_id identifies it to
                // ShoppingBranchCertActivity; aid here comes from Utility.getAID() rather than
                // from the aid field.
                if(mSelcetBranch != null) {
                    Intent intent = new Intent(mContext, ShoppingBranchCertActivity.class);
                    intent.putExtra("aid", Utility.getAID());
                    intent.putExtra("moid", moid);
                    intent.putExtra("apid", apid);
                    intent.putExtra("cid", cid);
                    intent.putExtra("title", title);
                    intent.putExtra("cps_id", mSelcetBranch.cps_id);
                    mContext.startActivity(intent);
                    ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.select_branch), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.close:
                mMapDialog.dismiss();
                break;
            default:
                break;

        }
    }
    /**
     * Created on the thread that builds the view, so dialogs are built and shown on that thread's
     * looper. Each list case inflates a fresh view_branch_dialog and attaches an adapter. The map
     * case shows mMapDialog directly and leaves v null, so the shared tail below does nothing for
     * it.
     */
    Handler mInfoHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            View v = null;
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch(msg.what)
            {
                // Only posted from onClick when mSelcetBranch is non-null, since its coordinate
                // strings are parsed here.
                case DIALOG_MAP:
                    double lat = Float.parseFloat(mSelcetBranch.lng);
                    double lng = Float.parseFloat(mSelcetBranch.lat);
                    // Clearing removes any earlier branch's marker before the single new marker is
                    // added and the camera animates to it at zoom level 16.
                    gMap.clear();
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    Marker marker = gMap.addMarker(new MarkerOptions().position(new LatLng(lng, lat)).title(""));
                    gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lng, lat), 16));
                    // The adapter supplies the info window contents, and showInfoWindow opens the
                    // window at once, so the address shows without a tap on the marker.
                    gMap.setInfoWindowAdapter(new EventInfoWindowAdapter());
                    marker.showInfoWindow();
                    mMapDialog.show();
                    break;
                case DIALOG_STATE:
                    v = inflater.inflate(R.layout.view_branch_dialog, null);
                    ListView stateListView = (ListView)v.findViewById(R.id.branch_list);
                    // The state adapter already holds mStateObjs from the state reply, so no data
                    // is set here.
                    stateListView.setAdapter(mStateAdapter);
                    break;
                case DIALOG_CITY:
                    v = inflater.inflate(R.layout.view_branch_dialog, null);
                    ListView cityListView = (ListView)v.findViewById(R.id.branch_list);
                    // City data is set at show time. Because the same list object is passed,
                    // entries added by the city reply appear even though the city adapter is never
                    // notified.
                    mCityAdapter.setCityDatas(mCityObjs);
                    cityListView.setAdapter(mCityAdapter);
                    break;
                case DIALOG_AREA:
                    v = inflater.inflate(R.layout.view_branch_dialog, null);
                    ListView areaListView = (ListView)v.findViewById(R.id.branch_list);
                    mAreaAdapter.setCityDatas(mAreaObjs);
                    areaListView.setAdapter(mAreaAdapter);
                    break;
                case DIALOG_BRANCH:
                    v = inflater.inflate(R.layout.view_branch_dialog, null);
                    ListView branchListView = (ListView)v.findViewById(R.id.branch_list);
                    mBranchAdapter.setBranchDatas(mBranchObjs);
                    branchListView.setAdapter(mBranchAdapter);
                    break;
                case DIALOG_LOCAL:
                    v = inflater.inflate(R.layout.view_branch_dialog, null);
                    ListView localBranch = (ListView)v.findViewById(R.id.branch_list);
                    // The shared branch adapter is switched to the nearby list; the branch button
                    // switches it back to mBranchObjs.
                    mBranchAdapter.setBranchDatas(mBranchLocalObjs);
                    localBranch.setAdapter(mBranchAdapter);
                    break;
            }

            // Only the list cases set v, and each show replaces the content of the one shared
            // selection dialog.
            if(v != null) {
                mSelectDialog.setContentView(v);
                mSelectDialog.show();
            }
        }
    };

    /**
     * Receives the replies to every request this view queues. getClassName tells area replies from
     * branch replies, msg.obj carries the XML text, and arg1 selects which level the reply fills.
     * Only messages whose what equals 10001 are parsed. A parse or encoding error is printed and
     * the message dropped; it happens before any list is touched.
     */
    EventHandler mHttpHandler = new EventHandler()
    {
        public void dispatchMessage(Message msg)
        {
            if (this.getClassName(msg).equals(GetAreaEvent.class.getName()))
            {
                if(msg.what == 10001)
                {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = null;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document document = null;
                        String ins = (String)msg.obj;
                        // The reply text is encoded as UTF-8 bytes and parsed into a DOM, and
                        // every level reads its entries from that document's list elements.
                        document = builder.parse(new InputSource(new ByteArrayInputStream(ins.getBytes("utf-8"))));
                        Element root = document.getDocumentElement();
                        NodeList mList = root.getElementsByTagName("list");
                        AreaObject mAreaObj = null;
                        NodeList smcoidList = null;
                        Element contentElement = null;
                        GetAreaEvent mGetCityEvent = null;
                        switch(msg.arg1)
                        {
                            // Country level: reads the text of the first smcoid element and
                            // requests that country's states with info type 1. With no smcoid
                            // element the chain stops here.
                            case 0:
                                smcoidList = root.getElementsByTagName("smcoid");
                                if(smcoidList.getLength() > 0) {
                                    contentElement = (Element)smcoidList.item(0);
                                    smcoid = contentElement.getFirstChild().getNodeValue();

                                    // 取得此國家的所有縣市
                                    GetAreaEvent mGetCountryEvent = new GetAreaEvent(mContext, aid, null, smcoid, null, null, null);
                                    mGetCountryEvent.setInfoType(1);
                                    mGetCountryEvent.setHandler(mHttpHandler);
                                    ConnectionService.getInstance().addAction(mGetCountryEvent);

                                }
                                break;
                            case 1:
                                // State level: the list is refilled in place, so the state
                                // adapter, which holds this same object, sees the new entries.
                                if(!mStateObjs.isEmpty())
                                    mStateObjs.clear();
                                for(int i = 0; i < mList.getLength(); i++)
                                {
                                    contentElement = (Element)mList.item(i);
                                    mAreaObj = new AreaObject();
                                    mAreaObj.setAreaData(contentElement.getChildNodes());
                                    mStateObjs.add(mAreaObj);

                                    // Only the first entry triggers a city request, so smsid
                                    // becomes the first state's id and its cities are preloaded.
                                    // An empty reply sends no city request.
                                    if(i==0) {
                                        smsid = mAreaObj.smsid;
                                        mGetCityEvent = new GetAreaEvent(mContext, aid, null, smcoid, smsid, null, null);
                                        mGetCityEvent.setInfoType(2);
                                        mGetCityEvent.setHandler(mHttpHandler);
                                        ConnectionService.getInstance().addAction(mGetCityEvent);
                                    }
                                }

                                // Notifying makes an open state list redraw with the new entries.
                                mStateAdapter.setCityDatas(mStateObjs);
                                mStateAdapter.notifyDataSetChanged();
                                break;
                            // City level: entries are only stored; the city dialog hands the list
                            // to its adapter when it opens.
                            case 2:
                                if(!mCityObjs.isEmpty())
                                    mCityObjs.clear();
                                for(int i = 0; i < mList.getLength(); i++)
                                {
                                    contentElement = (Element)mList.item(i);
                                    mAreaObj = new AreaObject();
                                    mAreaObj.setAreaData(contentElement.getChildNodes());
                                    mCityObjs.add(mAreaObj);
                                }
                                break;
                            // Area level: filled after a city is picked and read by the area
                            // button through DIALOG_AREA.
                            case 3:
                                if(!mAreaObjs.isEmpty())
                                    mAreaObjs.clear();
                                for(int i = 0; i < mList.getLength(); i++)
                                {
                                    contentElement = (Element)mList.item(i);
                                    mAreaObj = new AreaObject();
                                    mAreaObj.setAreaData(contentElement.getChildNodes());
                                    mAreaObjs.add(mAreaObj);
                                }
                                break;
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
            else if(this.getClassName(msg).equals(GetBranchEvent.class.getName()))
            {
                if(msg.what == 10001)
                {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = null;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document document = null;
                        String ins = (String)msg.obj;
                        document = builder.parse(new InputSource(new ByteArrayInputStream(ins.getBytes("utf-8"))));
                        Element root = document.getDocumentElement();
                        NodeList mList = root.getElementsByTagName("list");
                        Element contentElement = null;
                        BranchObject mBranchObj = null;
                        switch(msg.arg1)
                        {
                            // Region branches: when the reply has entries, the area label takes
                            // the name saved when the area was tapped. An empty reply leaves the
                            // label as it was and shows a toast instead.
                            case 0:
                                if(!mBranchObjs.isEmpty())
                                    mBranchObjs.clear();
                                for(int i = 0; i < mList.getLength(); i++)
                                {
                                    contentElement = (Element)mList.item(i);
                                    mBranchObj = new BranchObject();
                                    mBranchObj.setBranchData(contentElement.getChildNodes());
                                    mBranchObjs.add(mBranchObj);
                                }
                                if(mBranchObjs.size() > 0) {
                                    mAreaName.setText(mSelectAreaName);
                                }
                                else {
                                    Toast.makeText(mContext, "此地區目前沒有分店資訊", Toast.LENGTH_SHORT).show();
                                }

                                break;
                            // Nearby branches: the list is refilled and the nearby dialog opens
                            // right away, even when the reply has no entries.
                            case 1:
                                if(!mBranchLocalObjs.isEmpty())
                                    mBranchLocalObjs.clear();
                                for(int i = 0; i < mList.getLength(); i++)
                                {
                                    contentElement = (Element)mList.item(i);
                                    mBranchObj = new BranchObject();
                                    mBranchObj.setBranchData(contentElement.getChildNodes());
                                    mBranchLocalObjs.add(mBranchObj);
                                }

                                mInfoHandler.sendEmptyMessage(DIALOG_LOCAL);

                                break;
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
        }
    };

    /**
     * Row widgets, kept as each row's tag; address is filled only in location rows.
     */
    class ViewHolder
    {
        TextView name;
        RelativeLayout layout;

        TextView address;
    }

    /**
     * Lists AreaObject rows for the state, city and area dialogs. Every getView call inflates a
     * new row without reusing convertView, so each row gets its own click listener bound to its
     * position.
     */
    class CityAdapter extends BaseAdapter
    {
        private List<AreaObject> showList = new ArrayList<AreaObject>();
        private LayoutInflater mInflater;
        public CityAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);

        }

        public void setCityDatas(List<AreaObject> datas)
        {
            // Stores the caller's list itself, so later changes to that list show through on the
            // next redraw.
            showList = datas;
        }


        @Override
        public int getCount() {
            return showList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.view_area_list_item, null);
            final int pos = position;
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView)view.findViewById(R.id.area_name);
            holder.layout = (RelativeLayout)view.findViewById(R.id.area_layout);
            view.setTag(holder);
            // The label field follows the outer mSelectType, so the same AreaObject list would
            // show state, city or area names depending on the last selection button pressed.
            switch(mSelectType)
            {
                case SELECT_STATE:
                    holder.name.setText(showList.get(position).state);
                    break;
                case SELECT_CITY:
                    holder.name.setText(showList.get(position).city);
                    break;
                case SELECT_AREA:
                    holder.name.setText(showList.get(position).area);
                    break;
            }


            holder.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch(mSelectType)
                    {
                        // Picking a state blanks the city, area and branch labels and ids and
                        // clears the area and branch lists, then requests the new state's cities
                        // with info type 2. The city list itself is replaced when that reply
                        // arrives, and the country label shows the state name.
                        case SELECT_STATE:
                            mSelectDialog.dismiss();
                            mCityName.setText("");
                            mAreaName.setText("");
                            mSelectAreaName = "";
                            mSelectArea = "";
                            mSelectCity = "";
                            mBranchName.setText("");

                            smcid = "";
                            smaid = "";
                            mSelcetBranch = null;
                            mAreaObjs.clear();
                            mBranchObjs.clear();
                            mSelectState = showList.get(pos).smsid;
                            mCountryName.setText(showList.get(pos).state);
                            smsid = showList.get(pos).smsid;

                            GetAreaEvent mGetCityEvent = new GetAreaEvent(mContext, aid, null, smcoid, smsid, null, null);
                            mGetCityEvent.setInfoType(2);
                            mGetCityEvent.setHandler(mHttpHandler);
                            ConnectionService.getInstance().addAction(mGetCityEvent);
                            break;
                        // Picking a city blanks the lower labels and the branch choice, keeps
                        // smsid from the state level, and requests the new city's areas with info
                        // type 3; mAreaObjs is refilled when that reply arrives.
                        case SELECT_CITY:
                            mSelectDialog.dismiss();
                            mCityName.setText("");
                            mAreaName.setText("");
                            mSelectAreaName = "";
                            mSelectArea = "";
                            mSelectCity = "";
                            mBranchName.setText("");
                            mSelcetBranch = null;
                            mBranchObjs.clear();
                            mSelectCity = showList.get(pos).smcid;
                            smcid = showList.get(pos).smcid;
                            mCityName.setText(showList.get(pos).city);
                            GetAreaEvent mGetAreaEvent = new GetAreaEvent(mContext, aid, null, smcoid, smsid, smcid, null);
                            mGetAreaEvent.setInfoType(3);
                            mGetAreaEvent.setHandler(mHttpHandler);
                            ConnectionService.getInstance().addAction(mGetAreaEvent);
                            break;
                        // Picking an area only records its id and name. The area label is updated
                        // later by the branch reply. The request carries all four level ids and no
                        // coordinates.
                        case SELECT_AREA:
                            mSelectDialog.dismiss();
                            mBranchName.setText("");
                            mSelcetBranch = null;
                            mSelectArea = showList.get(pos).smaid;
                            mSelectAreaName = showList.get(pos).area;
                            smaid = showList.get(pos).smaid;
                            GetBranchEvent mGetBranchEvent = new GetBranchEvent(mContext, aid, moid, apid, null, null, null, null, null, null, smcoid, smsid, smcid, smaid);
                            mGetBranchEvent.setHandler(mHttpHandler);
                            ConnectionService.getInstance().addAction(mGetBranchEvent);
                            break;
                    }


                }
            });
            return view;
        }

    }

    /**
     * Lists BranchObject rows, and each row's layout and tap behaviour follow mIsLBS at the moment
     * the row is built or tapped. setBranchDatas must run before the adapter is attached, since
     * showList starts null and getCount reads its size.
     */
    class BranchAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private List<BranchObject> showList;
        public void setBranchDatas(List<BranchObject> datas) {
            this.showList = datas;
        }
        public BranchAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return showList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos = position;
            ViewHolder holder = new ViewHolder();
            View view = null;
            // Location rows use view_branch_list_item with an address line, and region rows reuse
            // the area row layout with the title only. Both layouts must contain area_name and
            // area_layout, because those are looked up below.
            if(mIsLBS)
            {
                view = mInflater.inflate(R.layout.view_branch_list_item, null);
                holder.address = (TextView)view.findViewById(R.id.branch_address);
                holder.address.setText(showList.get(position).address);
            }
            else
            {
                view = mInflater.inflate(R.layout.view_area_list_item, null);
            }

            holder.name = (TextView)view.findViewById(R.id.area_name);
            holder.layout = (RelativeLayout)view.findViewById(R.id.area_layout);

            view.setTag(holder);
            holder.name.setText(showList.get(position).title);
            holder.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap always records the branch. In region mode the dialog closes and the
                    // branch label updates. In location mode the purchase activity starts at once
                    // with the same extras as the purchase button, and the dialog stays as it is.
                    mSelcetBranch = showList.get(pos);
                    if(!mIsLBS) {
                        mSelectDialog.dismiss();

                        mBranchName.setText(showList.get(pos).title);
                    }
                    else {
                        if(mSelcetBranch != null) {
                            Intent intent = new Intent(mContext, ShoppingBranchCertActivity.class);
                            intent.putExtra("aid", Utility.getAID());
                            intent.putExtra("moid", moid);
                            intent.putExtra("apid", apid);
                            intent.putExtra("cid", cid);
                            intent.putExtra("title", title);
                            intent.putExtra("cps_id", mSelcetBranch.cps_id);
                            mContext.startActivity(intent);
                            ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                }
            });
            return view;
        }

    }

    /**
     * Supplies the info window contents for the branch marker. Returning null from getInfoWindow
     * keeps the default window frame around those contents.
     */
    private class EventInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
    {

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            LayoutInflater factory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mWindow = factory.inflate(R.layout.view_map_content, null);
            TextView title = (TextView)mWindow.findViewById(R.id.map_name);
            // Reads mSelcetBranch when the window is drawn, which is the branch the map was opened
            // for.
            title.setText(mSelcetBranch.address);
            return mWindow;
        }

    }
}
