/*
 * Row for the user's own racer in a message list, holding an icon, a name and a number. It has no
 * badge, unlike the row for other racers. makeView resets the children's layout once, and
 * setImage, setName and setNum each update a single child found by id.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLMessageListSelfLayout extends RelativeLayout
{
    /**
     * Stays true until makeView has run once, which keeps the setup from repeating.
     */
    private boolean m_bFirst = true;
    
    public CDLMessageListSelfLayout(Context context) {
        super(context);
    }
    
    public CDLMessageListSelfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CDLMessageListSelfLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Sends the icon, number image, number text, name, icon frame and line through
     * CDLLayoutUtils.resetRLLayoutParams. The views must be inflated before this call.
     */
    public void makeView() {
        if (m_bFirst) {
            ImageView vIcon = (ImageView)findViewById(R.id.message_list_self_icon);
            CDLLayoutUtils.resetRLLayoutParams(vIcon);

            ImageView vNumIc = (ImageView)findViewById(R.id.message_list_self_num_ic);
            CDLLayoutUtils.resetRLLayoutParams(vNumIc);

            TextView vNum = (TextView)findViewById(R.id.message_list_self_num);
            CDLLayoutUtils.resetRLLayoutParams(vNum);
            
            TextView vName = (TextView)findViewById(R.id.message_list_self_name);
            CDLLayoutUtils.resetRLLayoutParams(vName);

            ImageView vFrame = (ImageView)findViewById(R.id.message_list_self_icon_frame);
            CDLLayoutUtils.resetRLLayoutParams(vFrame);
            
            ImageView vLine = (ImageView)findViewById(R.id.message_list_self_line);
            CDLLayoutUtils.resetRLLayoutParams(vLine);
            
            m_bFirst = false;
        }
    }
    
    /**
     * Loads the medium icon from image.url, or falls back to the noimage drawable when image is
     * null.
     */
    public void setImage(CDLImage image) {
        CDLImageView vIcon = (CDLImageView)findViewById(R.id.message_list_self_icon);
        
        if (image != null) {
            vIcon.setImageWithUrlIconM(image.url);
        }
        else {
            vIcon.setImageResource(R.drawable.noimage);
        }
    }
    
    public void setName(String name) {
        TextView vName = (TextView)findViewById(R.id.message_list_self_name);
        vName.setText(name);
    }
    
    /**
     * The number is shown as its decimal text through "" + num; there is no special case for zero.
     */
    public void setNum(int num) {
        TextView vName = (TextView)findViewById(R.id.message_list_self_num);
        vName.setText("" + num);
    }
}
