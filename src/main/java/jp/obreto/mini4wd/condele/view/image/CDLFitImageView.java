/*
 * A plain ImageView subclass whose constructors only pass through to the platform; its one
 * addition is the public scaleFit field, which starts at 1.0.
 */
package jp.obreto.mini4wd.condele.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CDLFitImageView extends ImageView
{
    public float scaleFit = 1.0f;

    public CDLFitImageView(Context context)
    {
        super(context);
    }

    public CDLFitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CDLFitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
