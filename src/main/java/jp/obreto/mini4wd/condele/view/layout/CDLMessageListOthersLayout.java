/*
 * Row for another racer in a message list: an icon, a name, a number and a badge count. makeView
 * does the one-time layout setup of the children, and the setters fill in each field separately,
 * looking the child up by id on every call. The badge is the only part whose visibility changes,
 * and it is hidden when the count is zero.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLMessageListOthersLayout extends RelativeLayout
{
    /**
     * Makes makeView's setup happen once; it is cleared at the end of the first call.
     */
    private boolean m_bFirst = true;
    
    public CDLMessageListOthersLayout(Context context) {
        super(context);
    }
    
    public CDLMessageListOthersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CDLMessageListOthersLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Passes the icon, number image, number text, name, icon frame, divider line and badge to
     * CDLLayoutUtils.resetRLLayoutParams. Nothing here sets content; the setters below do that.
     */
    public void makeView() {
        if (m_bFirst) {
            ImageView vIcon = (ImageView)findViewById(R.id.message_list_other_icon);
            CDLLayoutUtils.resetRLLayoutParams(vIcon);

            ImageView vNumIc = (ImageView)findViewById(R.id.message_list_other_num_ic);
            CDLLayoutUtils.resetRLLayoutParams(vNumIc);

            TextView vNum = (TextView)findViewById(R.id.message_list_other_num);
            CDLLayoutUtils.resetRLLayoutParams(vNum);
            
            TextView vName = (TextView)findViewById(R.id.message_list_other_name);
            CDLLayoutUtils.resetRLLayoutParams(vName);

            ImageView vFrame = (ImageView)findViewById(R.id.message_list_other_icon_frame);
            CDLLayoutUtils.resetRLLayoutParams(vFrame);
            
            ImageView vLine = (ImageView)findViewById(R.id.message_list_other_line);
            CDLLayoutUtils.resetRLLayoutParams(vLine);
            
            TextView vBadge = (TextView)findViewById(R.id.message_list_other_badge);
            CDLLayoutUtils.resetRLLayoutParams(vBadge);
            
            m_bFirst = false;
        }
    }
    
    /**
     * A null image shows the noimage drawable; otherwise the medium icon is loaded from image.url.
     */
    public void setImage(CDLImage image) {
        CDLImageView vIcon = (CDLImageView)findViewById(R.id.message_list_other_icon);
        
        if (image != null) {
            vIcon.setImageWithUrlIconM(image.url);
        }
        else {
            vIcon.setImageResource(R.drawable.noimage);
        }
    }
    
    public void setName(String name) {
        TextView vName = (TextView)findViewById(R.id.message_list_other_name);
        vName.setText(name);
    }
    
    /**
     * The int is turned into text by string concatenation, so 12 shows as "12" and -1 as "-1".
     */
    public void setNum(int num) {
        TextView vName = (TextView)findViewById(R.id.message_list_other_num);
        vName.setText("" + num);
    }
    
    /**
     * Only exactly 0 hides the badge (GONE, so it takes no space). Any other value, negatives
     * included, makes it visible with that number, for example 5 shows "5".
     */
    public void setBadge(int num) {
        TextView vBadge = (TextView)findViewById(R.id.message_list_other_badge);
        
        if (num == 0) {
            vBadge.setVisibility(View.GONE);
        }
        else {
            vBadge.setVisibility(View.VISIBLE);
            vBadge.setText("" + num);
        }
    }
}
