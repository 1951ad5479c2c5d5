package tw.dorlenor.com.a259.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a259.AlbumActivity;
import tw.dorlenor.com.a259.ArticleActivity;
import tw.dorlenor.com.a259.CommodityActivity;
import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.WebViewActivity;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.QRCodeEvent;
import tw.dorlenor.com.a259.object.QRcodeObject;

/**
 * The QR code scanner (module 21): decodes the camera's preview frames until one holds a QR code.
 * An address with a query is fetched as the app (QRCodeEvent): a code of the app's content (an
 * article, the album, a goods item) opens its screen, any other page opens in the web view, as
 * an address without a query does at once. A code that is not an address gets an alert, and
 * scanning goes on.
 */
public class CameraTestActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private final QRCodeReader mReader = new QRCodeReader();
	/** False while a code is being acted on. */
	private boolean mScanning = true;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.module_2_title_name)).setText(title != null ? title : getString(R.string.qr_title));
		SurfaceView preview = new SurfaceView(this);
		((FrameLayout) findViewById(R.id.cameraPreview)).addView(preview);
		preview.getHolder().addCallback(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
		mCamera = Camera.open();
		mCamera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	private void startPreview() {
		if (mCamera == null || mHolder == null)
			return;
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	/** Reads a frame (NV21: its first width x height bytes are the luminance). */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!mScanning)
			return;
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			// no code in this frame: the next one is read
			return;
		} finally {
			mReader.reset();
		}
		mScanning = false;
		String text = result.getText().trim();
		if (text.startsWith("http://") || text.startsWith("https://")) {
			if (!text.contains("?")) {
				// QRCodeEvent adds to a query: a page without one opens in the web view as it is
				open(new Intent(this, WebViewActivity.class).putExtra("url", text));
				return;
			}
			mUrl = text;
			QRCodeEvent event = new QRCodeEvent(text);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		} else {
			alert(getString(R.string.qr_alert_warning) + "\n" + text);
		}
	}

	private void alert(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.qr_title).setMessage(message)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mScanning = true;
					}
				}).setCancelable(false).show();
	}

	private void open(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		mScanning = true;
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what != 10001) {
				alert(getString(R.string.qr_alert_err));
				return;
			}
			QRcodeObject code = new QRcodeObject();
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				NodeList nodes = root.getElementsByTagName("qrcode");
				if (nodes.getLength() > 0)
					code.setQRcodeData(nodes.item(0).getChildNodes());
			} catch (Exception e) {
				// not the app's XML: a page of some site
			}
			Intent intent;
			if (code.moid.equals("1") || code.moid.equals("2") || code.moid.equals("15")) {
				intent = new Intent(CameraTestActivity.this, ArticleActivity.class);
				intent.putExtra("cid", code.cid);
				if (code.moid.equals("15")) {
					intent.putExtra("clt_id", code.clt_id);
					intent.putExtra("cl_id", code.cl_id);
				}
			} else if (code.moid.equals("4")) {
				intent = new Intent(CameraTestActivity.this, AlbumActivity.class);
			} else if (!code.sg_id.equals("")) {
				intent = new Intent(CameraTestActivity.this, CommodityActivity.class);
				intent.putExtra("cid", code.cid);
				intent.putExtra("cst_id", code.cst_id);
				intent.putExtra("sg_id", code.sg_id);
			} else {
				intent = new Intent(CameraTestActivity.this, WebViewActivity.class);
				intent.putExtra("url", mUrl);
				intent.putExtra("title", code.title);
				open(intent);
				return;
			}
			intent.putExtra("aid", code.aid);
			intent.putExtra("moid", code.moid);
			intent.putExtra("apid", code.apid);
			intent.putExtra("title", code.title);
			open(intent);
		}
	};
}
