/*
 * A Volley image callback that keeps the CDLImageView it serves. Both callbacks are empty, so
 * subclasses override them and reach the view through getImageView.
 */
package jp.obreto.mini4wd.condele.view.image;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class CDLImageListener implements ImageLoader.ImageListener
{
    private CDLImageView imageView;

    public CDLImageListener(CDLImageView view) {
        imageView = view;
    }

    public CDLImageView getImageView() { return imageView; }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
