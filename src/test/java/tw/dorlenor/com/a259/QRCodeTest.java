/*
 * Tests of the QR scanner screen, driven by synthetic camera frames fed to the preview callback of
 * the Camera it opened. frame() builds an NV21 buffer of the preview size, optionally with a QR
 * code drawn into its brightness plane. show() builds the scanner the first time it is called in a
 * test, reads its private mCamera field by reflection, and invokes the callback. The tests then
 * check which screen the decoded text opens, whether the server's get_qrcode order was requested,
 * or the alert shown for text that is not an address.
 */
package tw.dorlenor.com.a259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.dorlenor.com.a259.qrcode.CameraTestActivity;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {
	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * Created by the first show() of a test and kept, so that later frames reach the same scanner.
	 */
	private Activity scanner;


	/** A camera frame (NV21) of the preview's size; with a QR code of text in it when text is given. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size brightness plane followed by a colour plane half that size. That
		// makes width × height × 3 / 2 bytes, for example 460800 bytes for a 640 × 480 preview.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// The colour bytes are set to 128 (no colour). The brightness plane is then overwritten
		// with 230, a light background.
		Arrays.fill(data, (byte) 128);
		Arrays.fill(data, 0, size.width * size.height, (byte) 230);
		if (text != null) {
			// The code's side is the shorter preview edge minus 20. Drawing it at an offset of 10
			// leaves a 10-pixel margin on every side.
			int side = Math.min(size.width, size.height) - 20;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			// Each dark module is written as brightness 10 at index (y + 10) × width + x + 10.
			// Only the brightness plane is touched.
			for (int y = 0; y < side; y++)
				for (int x = 0; x < side; x++)
					if (code.get(x, y))
						data[(y + 10) * size.width + x + 10] = 10;
		}
		return data;
	}

	/** The camera shows the scanner a frame. */
	private void show(String text) throws Exception {
		if (scanner == null)
			scanner = Robolectric.buildActivity(CameraTestActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), CameraTestActivity.class).putExtra("title", "QR Code")).setup().get();
		// mCamera is private, so the opened camera is read by reflection.
		Field opened = CameraTestActivity.class.getDeclaredField("mCamera");
		opened.setAccessible(true);
		Camera camera = (Camera) opened.get(scanner);
		// The frame is handed to the preview callback as if the camera had produced it.
		shadowOf(camera).invokePreviewCallback(frame(camera, text));
	}

	@Test
	public void codeOfAnAddressIsFetchedAndItsScreenOpens() throws Exception {
		// An API address with a query makes the scanner fetch get_qrcode. For this code the reply
		// leads to ArticleActivity with cid 21 and that article's title.
		show(rule.server.base() + "/api?order=get_qrcode&aid=259&moid=2&apid=102&cid=21");
		ServerRule.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Intent opened = shadowOf(scanner).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("21", opened.getStringExtra("cid"));
		assertEquals("冬季新菜單上市", opened.getStringExtra("title"));
		// The scanner's request must carry is_app=1.
		assertEquals("1", rule.server.requests("get_qrcode").get(0).get("is_app"));
	}

	@Test
	public void codeOfAGoodsItemOpensTheItem() throws Exception {
		show(rule.server.base() + "/api?order=get_qrcode&aid=259&moid=14&apid=114&cid=51&cst_id=1&sg_id=2");
		ServerRule.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Intent opened = shadowOf(scanner).getNextStartedActivity();
		assertEquals(CommodityActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("cst_id"));
		assertEquals("2", opened.getStringExtra("sg_id"));
		assertEquals("排骨飯", opened.getStringExtra("title"));
	}

	@Test
	public void pageWithoutAQueryOpensInTheWebView() throws Exception {
		show(rule.server.base() + "/files/photo2.png");
		// There is no wait here, because an address without a query opens WebViewActivity within
		// the callback itself and asks the server nothing.
		Intent opened = shadowOf(scanner).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(rule.server.base() + "/files/photo2.png", opened.getStringExtra("url"));
		assertTrue(rule.server.requests("get_qrcode").isEmpty());
	}

	@Test
	public void frameWithoutACodeKeepsScanning() throws Exception {
		// A frame with no code must show no alert and send no request. The next frame, which does
		// hold a code, must still be decoded.
		show(null);
		ServerRule.until(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(rule.server.requests("get_qrcode").isEmpty());
		// the next frame is still read
		show(rule.server.base() + "/api?order=get_qrcode&aid=259&moid=4&apid=104");
		ServerRule.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		assertEquals(AlbumActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void codeThatIsNotAnAddressGetsTheAlert() throws Exception {
		// Text that is not an address gets an alert. Its message starts with the qr_alert_warning
		// text and includes the scanned text, and no request is sent.
		show("TEL:0223456789");
		ServerRule.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith(scanner.getString(R.string.qr_alert_warning)) && message.contains("TEL:0223456789"));
		assertTrue(rule.server.requests("get_qrcode").isEmpty());
	}
}
