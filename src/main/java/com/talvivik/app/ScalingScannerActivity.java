/*
 * Shows a full-screen camera scanner and returns the decoded text to the calling activity.
 * onCreate stores the screen width in a static field, centers the button and installs a
 * ZXingScannerView whose viewfinder is HintFinderView. onResume and onPause start and stop the
 * camera. A decode passes the text to MainActivity.setDeviceId and also returns it as the
 * "deviceId" extra with RESULT_OK; manual does the same with an empty string. HintFinderView reads
 * the static width to center its hint, so onCreate must run before it draws.
 */
package com.talvivik.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.Result;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScalingScannerActivity extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;
    /**
     * Static so the static nested HintFinderView can read it without an activity reference.
     */
    static int screenWidth;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_custom_view_finder_scanner);
        WindowManager wm = (WindowManager) (this.getSystemService(Context.WINDOW_SERVICE));
        screenWidth = wm.getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams btnLp = (FrameLayout.LayoutParams) findViewById(R.id.btn).getLayoutParams();
        // Centers the button horizontally; for example, a 1080 px screen and a 300 px button give
        // a left margin of 390.
        btnLp.leftMargin = (screenWidth - btnLp.width) / 2;
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        // Overriding the factory method makes the library draw HintFinderView instead of its
        // default viewfinder.
        scannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new HintFinderView(context);
            }
        };
        contentFrame.addView(scannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set on each resume before the camera starts, so decodes are delivered to
        // this activity.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(final Result result) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                scannerView.resumeCameraPreview(ScalingScannerActivity.this);
            }
        }, 2000L);
        MainActivity.setDeviceId(result.getText());
        Intent intent = new Intent();
        intent.putExtra("deviceId", result.getText());
        setResult(RESULT_OK, intent);
        // The "deviceId" extra carries the same text just given to MainActivity.
        finish();
    }

    public void close(View view) {
        // Finishing without setResult leaves the caller with RESULT_CANCELED, unlike manual.
        finish();
    }

    public void manual(View view) {
        MainActivity.setDeviceId("");
        Intent intent = new Intent();
        intent.putExtra("deviceId", "");
        setResult(RESULT_OK, intent);
        finish();
    }

    private static class HintFinderView extends ViewFinderView {
        public final Paint paint;

        public HintFinderView(Context context) {
            super(context);
            paint = new Paint();
            initPaint();

        }

        private void initPaint() {
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            // 18 sp is converted to pixels; at a scale of 3 this gives 54 px.
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                    getResources().getDisplayMetrics());
            paint.setTextSize(textPixelSize);
            setSquareViewFinder(true);
        }

        private void drawHint(Canvas canvas) {
            String hintText = "请扫描设备上的二维码";
            float textSize = paint.getTextSize();
            // Estimates the width as one text-size square per character of the ten-character hint;
            // 54 px gives 540, and on a 1080 px screen marginLeft becomes 270.
            float hintTextLength = textSize * 10;
            float marginLeft = (screenWidth - hintTextLength) / 2;
            float marginTop = 30;
            Rect framingRect = getFramingRect();
            if (framingRect != null) {
                // Places the baseline so the text sits about 20 px below the framing rectangle, or
                // near the canvas bottom if there is none.
                marginTop = framingRect.bottom + textSize + 20;
            } else {
                marginTop = canvas.getHeight() - textSize - 20;
            }
            canvas.drawText(hintText, marginLeft, marginTop, paint);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The hint is drawn after the default viewfinder so it appears on top.
            super.onDraw(canvas);
            drawHint(canvas);
        }
    }
}
