/*
 * Lets the user submit a verification code and moves on to the main screen when the server accepts
 * it. The send button queues a VerifyEvent with the app id and the typed code, then shows a
 * progress dialog. mHandler dismisses that dialog on any reply, parses the XML body, and either
 * opens MainActivity or shows the server's message in an alert.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.VerifyEvent;
import tw.dorlenor.com.a259.tool.Utility;

public class VerifyActivity extends Activity {
	private EditText mVerifyCode;
	private Button mSend;
	private ProgressDialog mVerifyDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		mVerifyCode = (EditText)this.findViewById(R.id.verify_code);
		mSend = (Button)this.findViewById(R.id.btn_send);
		// Created here only so isShowing() can be called before any send. Each send replaces it
		// with the dialog returned by ProgressDialog.show.
		mVerifyDialog = new ProgressDialog(this);
		mSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// An empty field sends nothing and gives no feedback.
				if(mVerifyCode.length() > 0){
					VerifyEvent mVerifyEvent = new VerifyEvent(VerifyActivity.this, Utility.getAID(), mVerifyCode.getText().toString());
					mVerifyEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mVerifyEvent);
					mVerifyDialog = ProgressDialog.show(VerifyActivity.this, "", "檢查中...",true);
				}
			}
		});
	}
	EventHandler mHandler = new EventHandler(){
		@Override
		public void dispatchMessage(Message msg) {
			// The progress dialog is dismissed first, for every message, including ones that are
			// not a finished response.
			if(mVerifyDialog.isShowing())mVerifyDialog.dismiss();
			// 10001: response finished
			if(msg.what == 10001){
				DocumentBuilderFactory mDBF = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = mDBF.newDocumentBuilder();
					Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
					Element rootDocument = doc.getDocumentElement();
					// Both <code> and <message> must be present with text, and the first of each
					// is used.
					String code = ((Element)rootDocument.getElementsByTagName("code").item(0)).getFirstChild().getNodeValue();
					String message = ((Element)rootDocument.getElementsByTagName("message").item(0)).getFirstChild().getNodeValue();
					// Only code "1" counts as success. Any other value shows the server message in
					// a dialog whose OK button just closes it.
					if(code.equals("1")){
						Intent mIntent = new Intent(VerifyActivity.this, MainActivity.class);
						// CLEAR_TOP removes any activities above an existing MainActivity in the
						// task. finish() then removes this screen too, so Back does not return to
						// verification.
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						VerifyActivity.this.startActivity(mIntent);
						VerifyActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						VerifyActivity.this.finish();
					}else{
						new AlertDialog.Builder(VerifyActivity.this)
						.setTitle("")
						.setMessage(message)
						.setPositiveButton(VerifyActivity.this.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int whichButton) {
							}
	
						}).show();	
					}
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
