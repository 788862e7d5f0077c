/*
 * Shows one image full screen in a WebView and closes with a fade on back or on a single tap.
 * onCreate reads the ImageUrl extra, places it as a centred, contained CSS background on black in
 * a small HTML page, upgrades http to https, base64-encodes the page and loads it. Touches reach
 * the WebView and, in parallel, a gesture detector whose only acting callback is the confirmed
 * single tap.
 */
package jp.obreto.mini4wd.condele.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import java.lang.reflect.Field;

import jp.obreto.mini4wd.condele.R;

public class CDLPhotoActivity extends Activity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * Created at the end of onCreate; the touch listener reads it, so it must be set before the
     * first touch arrives.
     */
    GestureDetector gestureDetector;

    @Override
    public void onBackPressed() {
        // finish comes first so the fade pair applies to this closing transition; the same pair is
        // used on a single tap.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // A missing extra gives null, which the concatenation below writes into the page as the
        // text null, and which URLUtil.isHttpUrl rejects.
        String imageUrl = getIntent().getStringExtra("ImageUrl");
        WebView webView = (WebView) findViewById(R.id.activity_photo_web);
        String base64Html = "<!DOCTYPE html>"
                + "<html style=\"margin:0;padding:0;width:100%;height:100%;\">"
                + "<head>"
                + "</head>"
                + "<body bgcolor=\"#000000\" style=\"margin:0;padding:0;width:100%;height:100%;\">"
                + "<div style=\"background-image:url(" + imageUrl + ");background-position:50% 50%;background-repeat:no-repeat;-moz-background-size:contain;background-size:contain;height:100%;\"></div>"
                + "</body>"
                + "</html>";

        // upgrade http to https
        if (URLUtil.isHttpUrl(imageUrl)) {
            imageUrl = imageUrl.replace("http://", "https://");
            base64Html = "<!DOCTYPE html>"
                    + "<html style=\"margin:0;padding:0;width:100%;height:100%;\">"
                    + "<head>"
                    + "</head>"
                    + "<body bgcolor=\"#000000\" style=\"margin:0;padding:0;width:100%;height:100%;\">"
                    + "<div style=\"background-image:url(" + imageUrl + ");background-position:50% 50%;background-repeat:no-repeat;-moz-background-size:contain;background-size:contain;height:100%;\"></div>"
                    + "</body>"
                    + "</html>";
        }

        // encode base64
        base64Html = Base64.encodeToString(base64Html.getBytes(), Base64.DEFAULT);
        webView.setBackgroundColor(0xFF000000);
        // Built-in zoom allows pinch zoom, while wide viewport with overview mode starts the page
        // zoomed out to fit the screen.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        try {
            // Reflection writes false into a declared field named mBuiltInZoomControls on the
            // runtime settings class; if that class declares no such field, the exception is
            // printed and loading still continues.
            Field field = webView.getSettings().getClass().getDeclaredField("mBuiltInZoomControls");
            field.setAccessible(true);
            field.set(webView.getSettings(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page is passed already base64-encoded, so characters such as # and % in the markup
        // or URL are not read as URL syntax.
        webView.loadData(base64Html, "text/html", "base64");
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each event is fed to the detector and false is returned, so the WebView still
                // handles it for pinch and pan.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // Because this activity implements OnDoubleTapListener, the constructor also registers it
        // for double taps, which makes single taps wait to be confirmed.
        gestureDetector = new GestureDetector(this, this);
    }

    /**
     * These return values have no effect on the WebView, since the touch listener ignores the
     * detector's result.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Called only when no second tap follows, so a double tap does not close the viewer.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
