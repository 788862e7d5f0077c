/*
 * One purchasable product row. makeView scales its children once and wires the buy image, and
 * setProduct copies a billing ProductDetails into the name, price and description labels. A tap on
 * buy goes through onBuy to the listener, which receives the stored product. Because the product
 * and listener are kept in fields, setListener and setProduct can be called in either order
 * relative to makeView.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLPremiumItemLayout extends RelativeLayout {

    private boolean m_bFirst;
    /**
     * May stay null, in which case onBuy ignores taps.
     */
    private CDLPremiumItemLayoutListener m_listener;
    /**
     * The last value given to setProduct, passed unchanged to the listener on buy. It is null
     * until setProduct receives a product.
     */
    private ProductDetails m_pDetails;

    public CDLPremiumItemLayout(@NonNull Context context) {
        super(context);
        m_bFirst = true;
        m_listener = null;
        m_pDetails = null;
    }

    public CDLPremiumItemLayout(@NonNull Context context,
                                @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
        m_listener = null;
        m_pDetails = null;
    }

    public CDLPremiumItemLayout(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_bFirst = true;
        m_listener = null;
        m_pDetails = null;
    }

    public void setListener(CDLPremiumItemLayoutListener listener) {
        m_listener = listener;
    }

    public void makeView() {
        if (m_bFirst) {
            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView)findViewById(R.id.premium_item_icon));
            CDLLayoutUtils.resetRLLayoutParams(
                    (TextView)findViewById(R.id.premium_item_name));

            ImageView buy = findViewById(R.id.premium_item_buy);
            CDLLayoutUtils.resetRLLayoutParams(buy);
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuy();
                }
            });

            // The value block is a nested FrameLayout. Its children are found through pvalue and
            // use the FrameLayout form of the adjustment, while direct children use the
            // RelativeLayout form.
            FrameLayout pvalue =
                    (FrameLayout)findViewById(R.id.premium_item_value_base);
            CDLLayoutUtils.resetFLLayoutParams(
                    (ImageView) pvalue.findViewById(R.id.premium_item_value_back));
            TextView value = pvalue.findViewById(R.id.premium_item_value_title);
            // This title comes from resources, not from the product. Only the value label beside
            // it is filled by setProduct.
            value.setText(getResources().getString(R.string.premium_value_title));
            CDLLayoutUtils.resetFLLayoutParams(value);
            CDLLayoutUtils.resetFLLayoutParams(
                    (TextView) pvalue.findViewById(R.id.premium_item_value_value));

            CDLLayoutUtils.resetRLLayoutParams(
                    (TextView)findViewById(R.id.premium_item_description));
            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView)findViewById(R.id.premium_item_line));

            m_bFirst = false;
        }
    }

    public void setProduct(ProductDetails p) {
        m_pDetails = p;
        // The null is stored before returning, so a later buy passes null to the listener. The
        // labels keep whatever text they showed before.
        if(m_pDetails == null) return;

        FrameLayout pvalue =
                (FrameLayout)findViewById(R.id.premium_item_value_base);
        TextView name = findViewById(R.id.premium_item_name);
        TextView value = pvalue.findViewById(R.id.premium_item_value_value);
        TextView desc = findViewById(R.id.premium_item_description);

        name.setText(p.getTitle());
        // Shows the one-time offer's formatted price string exactly as the billing library
        // supplies it, with no local formatting.
        value.setText(p.getOneTimePurchaseOfferDetails().getFormattedPrice());
        desc.setText(p.getDescription());
    }

    /**
     * Public, so callers can trigger the same path as a tap on the buy image.
     */
    public void onBuy() {
        if (m_listener != null) {
            m_listener.premiumItemLayout_onClickBuy(m_pDetails);
        }
    }

    /**
     * Receives whatever setProduct last stored each time buy is tapped.
     */
    public interface CDLPremiumItemLayoutListener {
        void premiumItemLayout_onClickBuy(ProductDetails p);
    }
}
