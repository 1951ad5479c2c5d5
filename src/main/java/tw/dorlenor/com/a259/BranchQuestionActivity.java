/*
 * Lists questions for the context given by the intent extras and lets the user post a new one.
 * onCreate queues a GetQuestionListEvent from start_count "0", and each pull-to-refresh queues
 * another from the current start_count. mHttpHandler parses both XML replies. A list reply
 * replaces mContents, advances start_count and sets whether more can be refreshed. An add reply
 * dismisses the dialog, toasts the server message and reloads from zero. mShowHandler rebuilds the
 * add-question dialog on each tap of the question button, and QuestionAdapter renders mContents
 * with relative times from getTimeFormat.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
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
import tw.dorlenor.com.a259.connection.event.AddQuestionEvent;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetQuestionListEvent;
import tw.dorlenor.com.a259.object.BranchQuestionObject;
import tw.dorlenor.com.a259.pic.PicImageView;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.view.RefreshListView;

public class BranchQuestionActivity extends Activity implements OnClickListener {
	private RelativeLayout mBack, mNoQuestionLayout;
	private String aid, cid, mErrMsg;
	private String cps_id, sg_id, moid, apid;
	/**
	 * mContents is shared state: the handler clears and refills it, then notifies the adapter,
	 * which reads it directly by position.
	 */
	private List<BranchQuestionObject> mContents = new ArrayList<BranchQuestionObject>();
	private RefreshListView mQuestionList;
	private QuestionAdapter mQuestionAdapter;
	private TextView mTitle, mQuestion, mMessage;
	private Dialog mQuestionDialog;
	/**
	 * start_count is a decimal string offset for the next list request. It grows by each reply's
	 * count and is reset to "0" after a successful post.
	 */
	private String start_count = "0";
	
	/**
	 * Messages are routed by the sending event's class name, and only what 10001 is handled for
	 * either event.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			final String oidName = getClassName(msg);
			if (oidName.equals(GetQuestionListEvent.class.getName())) {
				switch (msg.what) {
				case 10001:
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder domBuilder;
					try {
						domBuilder = factory.newDocumentBuilder();
						Document document = domBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes( "UTF-8" ))));
						Element root = document.getDocumentElement();
						NodeList data_row = root.getElementsByTagName("list");
						
						// Each list reply replaces the content instead of appending to it. A
						// refresh with a nonzero start therefore shows only the newly fetched
						// rows.
						if(!mContents.isEmpty()){
							mContents.clear();
						}
		        		if(data_row.getLength() > 0){
							for(int i = 0; i < data_row.getLength(); i++){
								Element data_list = (Element)data_row.item(i);
								BranchQuestionObject object = new BranchQuestionObject();
								object.setQuestionData(data_list.getChildNodes());
								mContents.add(object);
							}
							
		        			// count and page stay 0 when their tags are absent.
		        			int count = 0, page = 0;
		        			if(root.getElementsByTagName("count").getLength() > 0)
			            		count = Integer.valueOf(((Element)root.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
		        			
		        			if(root.getElementsByTagName("page").getLength() > 0)
			            		page = Integer.valueOf(((Element)root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
		        			
		        			// Fewer rows than a page means the last page, so refreshing is turned
		        			// off. With page 10, count 4 disables refresh, while count 10 keeps it
		        			// on; with both tags absent, 0 < 0 is false and refresh stays on.
		        			if(count < page)
			            		mQuestionList.setRefreshable(false);
			            	else
			            		mQuestionList.setRefreshable(true);
		        			/*
		        			*************************************************
		        			* 回傳結果count記錄此次取得的筆數，所以目前累積起來的數字必須為
		        			* 使用start_count加上count大小, 作為下次呼叫問題列表的起始參數
		        			*************************************************
		        			*/
		        			
		        			int msd = Integer.valueOf(start_count);
		        			// For example, start_count "10" and count 4 give "14".
		        			start_count = Integer.toString(msd + count);
							mQuestionAdapter.notifyDataSetChanged();
							mQuestionList.setVisibility(View.VISIBLE);
		        			mNoQuestionLayout.setVisibility(View.GONE);
		        		}else{
		        			// On an empty list, the server's error text is shown in mMessage if
		        			// present, the list is swapped for the no-question layout, and
		        			// start_count is left as it was.
		        			if(root.getElementsByTagName("error").getLength() > 0)
			            	{
			            		mErrMsg = ((Element)root.getElementsByTagName("error").item(0)).getFirstChild().getNodeValue();
		        				mMessage.setText(mErrMsg);
			            	}
		        			
		        			mQuestionList.setVisibility(View.GONE);
		        			mNoQuestionLayout.setVisibility(View.VISIBLE);
		        		}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					break;
				}
			}else if (oidName.equals(AddQuestionEvent.class.getName())) {
				switch (msg.what) {
				case 10001:
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder domBuilder;
					try {
						domBuilder = factory.newDocumentBuilder();
						Document document = domBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes( "UTF-8" ))));
						Element root = document.getDocumentElement();
						// The dialog is closed only once a reply has parsed; a parse failure
						// leaves it open.
						if(mQuestionDialog.isShowing())
							mQuestionDialog.dismiss();
						if(root.getElementsByTagName("message").getLength() > 0){
		            		String message = ((Element)root.getElementsByTagName("message").item(0)).getFirstChild().getNodeValue();
		            		Toast.makeText(BranchQuestionActivity.this, message, Toast.LENGTH_SHORT).show();
		            	}
						//重新載入
						start_count = "0";
						// This reload passes "0" directly, in line with the reset above; its reply
						// then advances start_count from zero.
						GetQuestionListEvent mQuestionEvent = new GetQuestionListEvent(BranchQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, "0");
						mQuestionEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(mQuestionEvent);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branch_question);
		
		aid                = getIntent().getStringExtra("aid");
		cid                = getIntent().getStringExtra("cid");
		cps_id             = getIntent().getStringExtra("cps_id");
		sg_id             = getIntent().getStringExtra("sg_id");
		
		mBack         		= (RelativeLayout)findViewById(R.id.btn_back);
		mNoQuestionLayout  = (RelativeLayout)findViewById(R.id.no_question);
		mTitle 				= (TextView)findViewById(R.id.module_2_title_name);
		mQuestion 			= (TextView)findViewById(R.id.btn_question);
		mMessage 			= (TextView)findViewById(R.id.msg);
		mQuestionList       = (RefreshListView)findViewById(R.id.question_list);
		
		// A single dialog is created here and reused; mShowHandler replaces its content each time
		// it opens.
		mQuestionDialog = new Dialog(BranchQuestionActivity.this, R.style.CustomDialogTheme);
		
		mQuestionAdapter = new QuestionAdapter(BranchQuestionActivity.this);
		mQuestionList.setAdapter(mQuestionAdapter);
		
		mBack.setOnClickListener(this);
		mQuestion.setOnClickListener(this);
		
		mQuestionList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
            public void onRefresh() {
            	// Refresh continues from the accumulated start_count.
            	GetQuestionListEvent mQuestionEvent = new GetQuestionListEvent(BranchQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, start_count);
        		mQuestionEvent.setHandler(mHttpHandler);
        		ConnectionService.getInstance().addAction(mQuestionEvent);
            }
       });
		
        GetQuestionListEvent mQuestionEvent = new GetQuestionListEvent(BranchQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, start_count);
		mQuestionEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mQuestionEvent);
	}

	/**
	 * 新增留言對話窗
	 */
	Handler mShowHandler = new Handler() {
		// Runs when the question button posts an empty message. It builds the dialog content and
		// wires the close and send buttons.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The layout is inflated into a new RelativeLayout on every call, so each opening
			// starts with an empty input and an unchecked box.
			RelativeLayout rl = new RelativeLayout(BranchQuestionActivity.this);
			LayoutInflater layoutInflater =
					(LayoutInflater) BranchQuestionActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.view_add_question_dialog, rl, true);
			final EditText question = (EditText) rl.findViewById(R.id.question_input);
			final CheckBox check = (CheckBox) rl.findViewById(R.id.check_is_hide);
			ImageView close = (ImageView) rl.findViewById(R.id.close);
			Button send = (Button) rl.findViewById(R.id.btn_send_question);
			mQuestionDialog.setContentView(rl, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mQuestionDialog.show();
			
			close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mQuestionDialog.dismiss();
				}
			});
			
			send.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Empty input sends nothing and shows the add_question_title string as a
					// toast.
					if(question.getText().length() > 0){
						try {
							// The text is URL-encoded as UTF-8 before it is passed to the event.
							String content = URLEncoder.encode(question.getText().toString(), "utf-8");
							AddQuestionEvent add;
							// The last argument is "1" when the hide box is checked and "0"
							// otherwise.
							if(check.isChecked())
								add = new AddQuestionEvent(BranchQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, content, "1");
							else
								add = new AddQuestionEvent(BranchQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, content, "0");
							add.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(add);
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(BranchQuestionActivity.this, getResources().getString(R.string.add_question_title), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};
	
	/**
	 * time is a count of seconds since the epoch, read with Long.decode and scaled to
	 * milliseconds. On the same calendar day: if the hour is the same it returns minutes ago,
	 * otherwise the hour difference. Posted 09:50 and now 09:58 gives "8分鐘前"; posted 08:50 and now
	 * 09:10 gives "1小時前", since only hours are compared. Earlier days give msg_days with the
	 * number of days passed. A later time returns "".
	 */
	String getTimeFormat(String time){
		String mPostTime = "";
		
		Calendar mCalendar = Calendar.getInstance();
		Calendar mSystemCalendar = Calendar.getInstance();
		mSystemCalendar.setTimeInMillis(System.currentTimeMillis());
		mCalendar.setTimeInMillis(Long.decode(time) * 1000);
		
		int mYear = mCalendar.get(Calendar.YEAR);
		int mMounth = mCalendar.get(Calendar.MONTH);
		int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = mCalendar.get(Calendar.MINUTE);
		int mSystemYear = mSystemCalendar.get(Calendar.YEAR);
		int mSystemMounth = mSystemCalendar.get(Calendar.MONTH);
		int mSystemDay = mSystemCalendar.get(Calendar.DAY_OF_MONTH);
		int mSystemHour = mSystemCalendar.get(Calendar.HOUR_OF_DAY);
		int mSystemMinute = mSystemCalendar.get(Calendar.MINUTE);
		// Days are counted by local calendar date, not by 24-hour spans: 23:00 yesterday to 01:00
		// today counts as 1.
		int mPassedDays = (int) (localDayNumber(mSystemCalendar) - localDayNumber(mCalendar));

		if(mYear == mSystemYear && mMounth == mSystemMounth && mSystemDay == mDay){
			if(mHour == mSystemHour)
				mPostTime = (Integer.toString(mSystemMinute-mMinute))+"分鐘前";
			else
				mPostTime = (Integer.toString(mSystemHour-mHour))+"小時前";
		}else if(mPassedDays >= 1){
			mPostTime = String.format(getResources().getString(R.string.msg_days),mPassedDays);
		}
		
		return mPostTime;
	}
	
	/**
	 * Adds the zone and DST offsets to UTC millis, then floor-divides by 86,400,000. At UTC+8,
	 * 16:00 UTC becomes local midnight and falls into the next day number.
	 */
	private static long localDayNumber(Calendar c){
		long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
		return (long)Math.floor(local / 86400000.0);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.btn_question:
			// The dialog is opened through mShowHandler instead of being built here.
			mShowHandler.sendEmptyMessage(0);
			break;
		}
		
	}
	
	/**
	 * Row count follows mContents. getItem returns null and getItemId returns 0, so rows are
	 * identified only by position.
	 */
	class QuestionAdapter extends BaseAdapter{
        Context mContext;
        int showType = 0;
        LayoutInflater mInflater;

        public QuestionAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

		public int getCount() {
            return mContents.size();
        }

        public Object getItem( int position ) {
            return null;
        }

        public long getItemId( int position ) {
            return 0;
        }

        public View getView( int position, View convertView, ViewGroup parent ) {
            ViewHolder holder;
            // A view is reused only if it carries a ViewHolder tag from an earlier inflate here. A
            // null or TextView convertView gets a fresh inflate.
            if( convertView == null || convertView instanceof TextView) {
            	convertView = mInflater.inflate(R.layout.view_question_list_item,null);
                holder = new ViewHolder();
                holder.img1 = (PicImageView)convertView.findViewById(R.id.user_icon) ;
                holder.userName = (TextView)convertView.findViewById(R.id.user_name);
                holder.userQuestion = (TextView)convertView.findViewById(R.id.user_question);
                holder.questionTime = (TextView)convertView.findViewById(R.id.user_time);
                holder.answer = (TextView)convertView.findViewById(R.id.answer_content);
                holder.answerTime = (TextView)convertView.findViewById(R.id.answer_time);
                holder.mAnswerLayout = (LinearLayout)convertView.findViewById(R.id.answer_layout);
                convertView.setTag(holder);
            }else{
            	holder = (ViewHolder)convertView.getTag();
            }
            
            // The answer section is shown only when is_reply is "1".
            if(mContents.get(position).is_reply.equals("1"))
            	holder.mAnswerLayout.setVisibility(View.VISIBLE);
            else
            	holder.mAnswerLayout.setVisibility(View.GONE);
            
            holder.userName.setText(mContents.get(position).wm_name);
            // Secret questions show the question_secret placeholder instead of the question text.
            if(mContents.get(position).is_secret.equals("1"))
            	holder.userQuestion.setText(mContext.getResources().getString(R.string.question_secret));
            else
            	holder.userQuestion.setText(mContents.get(position).problem);
            // Both the question time and the answer time are formatted relative to now by
            // getTimeFormat.
            holder.questionTime.setText(getTimeFormat(mContents.get(position).pdt));
            holder.answer.setText(mContents.get(position).answer);
            holder.answerTime.setText(getTimeFormat(mContents.get(position).adt));
            
            if(mContents.get(position).wm_pic != null)
            	holder.img1.setPic(mContents.get(position).wm_pic);

            return convertView;
        }
	}
	
	/**
	 * Holds the row's child views, stored as the row's tag so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHolder {
		TextView userName;
		TextView userQuestion;
		TextView questionTime;
		TextView answer;
		TextView answerTime;
		PicImageView img1;
		LinearLayout mAnswerLayout;
		
	}
}
