/*
 * Robolectric tests for ScalingScannerActivity, which hosts a ZXing scanner view in its content
 * frame. Each test builds the activity with one fake camera, drains the loopers, then drives the
 * layout, a preview frame or a click, and checks how the activity finishes.
 */
package com.talvivik.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ScalingScannerActivityTest {
    ScalingScannerActivity activity;
    ZXingScannerView scanner;

    @Before
    public void start() {
        // Registers camera 0 so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        activity = Robolectric.buildActivity(ScalingScannerActivity.class).setup().get();
        // Drains every looper, then the main one, so queued camera and view setup has run before
        // the scanner is looked up.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        ShadowLooper.idleMainLooper();
        scanner = (ZXingScannerView) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
    }

    /**
     * A null id means no result intent at all; otherwise the id must reach both the static field
     * and the "deviceId" extra.
     */
    void assertResult(int code, String deviceId) {
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        assertEquals(deviceId, MainActivity.deviceId);
        if (deviceId != null) assertEquals(deviceId, shadowOf(activity).getResultIntent().getStringExtra("deviceId"));
        else assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void opensWithCentredButtonAndHintBelowFrame() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.findViewById(R.id.btn).getLayoutParams();
        // Centred means the left margin is half the display width left beside the button.
        assertEquals((activity.getWindowManager().getDefaultDisplay().getWidth() - lp.width) / 2, lp.leftMargin);
        ViewFinderView finder = (ViewFinderView) scanner.getChildAt(1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888));
        finder.draw(canvas);
        ShadowCanvas.TextHistoryEvent hint = shadowOf(canvas).getDrawnTextEvent(0);
        assertEquals("请扫描设备上的二维码", hint.text);
        // The first drawn text is the hint, and its baseline must lie below the framing rectangle.
        assertTrue(hint.y > finder.getFramingRect().bottom);
    }

    @Test
    public void scanHandsBackText() throws Exception {
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera camera = Camera.open(0);
        int w = camera.getParameters().getPreviewSize().width, h = camera.getParameters().getPreviewSize().height;
        // NV21 size: w*h luminance bytes plus half as many chroma bytes; all zeros holds no code,
        // so the activity stays open.
        byte[] frame = new byte[w * h * 3 / 2];
        scanner.onPreviewFrame(frame, camera);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        Rect r = scanner.getFramingRectInPreview(w, h);
        BitMatrix code = new QRCodeWriter().encode("dev-42", BarcodeFormat.QR_CODE, r.width(), r.height());
        // Writes the QR code into the luminance plane over the framing rectangle, with dark
        // modules as 0 and light ones as 255.
        for (int y = 0; y < r.height(); y++)
            for (int x = 0; x < r.width(); x++) frame[(r.top + y) * w + r.left + x] = (byte) (code.get(x, y) ? 0 : 255);
        scanner.onPreviewFrame(frame, camera);
        ShadowLooper.idleMainLooper();
        // -1 is RESULT_OK.
        assertResult(-1, "dev-42");
    }

    @Test
    public void closeCancels() {
        // Cleared because the static field may still hold an id from an earlier test.
        MainActivity.deviceId = null;
        ((ViewGroup) activity.findViewById(R.id.content_frame).getParent()).getChildAt(1).performClick();
        assertResult(0, null);
    }

    @Test
    public void manualHandsBackEmptyId() {
        activity.findViewById(R.id.btn).performClick();
        assertResult(-1, "");
    }
}
