/*
 * Loads remote images into an ImageView through one shared Volley ImageLoader backed by an
 * in-memory LRU bitmap cache. initializeImageLoader must run before any view loads an image,
 * because it creates the static queue, context and loader that every instance uses. The size
 * helpers append a width query to the URL and pass it to setImageWithUrl. That method cancels the
 * view's previous request, rewrites http to https, and fades the bitmap in on each response.
 */
package jp.obreto.mini4wd.condele.view.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;

public class CDLImageView extends ImageView {

    /**
     * Handle of this view's latest request, kept so the next load can cancel it.
     */
    private ImageLoader.ImageContainer m_container = null;
    private static ImageLoader mImageLoader;
    private static RequestQueue mQueue;
    private static Context mContext;

    public CDLImageView(Context context) {
        super(context);
    }

    public CDLImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CDLImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void initializeImageLoader(Context context) {
        mQueue = Volley.newRequestQueue(context);
        // mContext must be set before BitmapCache is built on the next line, because the
        // BitmapCache constructor reads mContext.
        mContext = context;
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    public void setImageWithUrlDetailSS(String url) {
        // For example, a.jpg becomes a.jpg?w=126. The suffix is appended as is, so the url is
        // expected to carry no query yet.
        String strUrl = url + "?w=" +String.valueOf((int)(126));
        setImageWithUrl(strUrl);
    }

    public void setImageWithUrlDetailS(String url) {
        String strUrl = url + "?w=" + String.valueOf((int)(200));
        setImageWithUrl(strUrl);
    }

    public void setImageWithUrlDetailM(String url) {
        String strUrl = url + "?w=" +String.valueOf((int)(304));
        setImageWithUrl(strUrl);
    }

    public void setImageWithUrlDetailL(String url) {
        setImageWithUrl(url);
    }

    public void setImageWithUrlIconS(String url) {
        String strUrl = url + "?w=" +String.valueOf((int)(60));
        setImageWithUrl(strUrl);
    }

    public void setImageWithUrlIconM(String url) {
        String strUrl = url + "?w=" +String.valueOf((int)(94));
        setImageWithUrl(strUrl);
    }

    public void setImageWithUrlIconL(String url) {
        String strUrl = url + "?w=" +String.valueOf((int)(140));
        setImageWithUrl(strUrl);
    }

    public void setImageWithUrl(String strUrl) {

        if (m_container != null) {
            // Stops a load still pending for an earlier URL, so a recycled view does not show a
            // late bitmap meant for another item.
            m_container.cancelRequest();
        }
        boolean isHttpUrl = URLUtil.isHttpUrl(strUrl);
        if (isHttpUrl) {
            strUrl = strUrl.replace("http://", "https://");
        }
        CDLImageListener listener = new CDLImageListener(this) {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley calls this at once with a null bitmap when the image is not cached, which
                // clears the view, and calls it again once the image loads. Each call restarts the
                // 200 ms fade.
                getImageView().setImageBitmap(response.getBitmap());
                AlphaAnimation anime = new AlphaAnimation(0, 1);
                anime.setDuration(200);
                getImageView().startAnimation(anime);
            }
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        m_container = mImageLoader.get(strUrl, listener);
    }

    public static class BitmapCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> mCache;
        public BitmapCache() {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
            // The budget is one eighth of the memory available when the cache is built, in bytes:
            // 800,000,000 available gives 100,000,000.
            int maxSize = (int)(memoryInfo.availMem / 8);
            CDLLogUtils.showLog("android memory max : " + maxSize + ", " + memoryInfo.availMem);
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counts each bitmap in bytes, so entries are measured in the same unit as
                    // maxSize.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }
        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }
        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }
}
