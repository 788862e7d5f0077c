/*
 * Feeds an Android list that builds the event-posting form: each item is a CDLTypeAdapterData
 * whose type code picks a row, and getView reuses or inflates a matching custom layout and fills
 * it from the CDLEvent given to setEvent. The name, description, date and place rows show a
 * tappable prompt while that event field is empty and the entered value once it is set.
 * getItemViewType repeats the same tests so that recycled rows keep the right layout class. The
 * photo strip writes the chosen index back into the event and refreshes the list, while the bottom
 * button and the date-clear row forward their taps to the listener.
 */
package jp.obreto.mini4wd.condele.view.adapter.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.date.CDLDateTimeUtils;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonButtonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostActionLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostEventClearLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostImageLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostPhotosLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostTextLayout;

/**
 * Acts as its own listener for the photo strip, the button cell and the date-clear row, so those
 * layouts call back into onPhoto, commonButtonCell_OnButton and postEventClear_onClear below.
 */
public class CDLPostEventAdapter extends ArrayAdapter<CDLAdapterData>
        implements CDLPostPhotosLayout.CDLPostPhotosLayoutListener,
                    CDLCommonButtonCellLayout.CDLCommonButtonCellLayoutListener,
                    CDLPostEventClearLayout.CDLPostEventClearLayoutListener {

    /**
     * Row type codes stored in each item's type field; they choose what a row shows and are not
     * the view-type slots given to the ListView, which getItemViewType folds into 0..6.
     */
    public final static int CDL_TYPE_POST_IMAGE = 0;
    public final static int CDL_TYPE_POST_IMAGES = 1;
    public final static int CDL_TYPE_POST_IMAGE_ACTION = 2;
    public final static int CDL_TYPE_POST_NAME_HEADER = 3;
    public final static int CDL_TYPE_POST_NAME_ACTION = 4;
    public final static int CDL_TYPE_POST_TEXT_HEADER = 5;
    public final static int CDL_TYPE_POST_TEXT_ACTION = 6;
    public final static int CDL_TYPE_POST_DATE_HEADER = 7;
    public final static int CDL_TYPE_POST_DATE_ACTION = 8;
    public final static int CDL_TYPE_POST_DATE_CLEAR = 9;
    public final static int CDL_TYPE_POST_PLACE_HEADER = 10;
    public final static int CDL_TYPE_POST_PLACE_ACTION = 11;
    public final static int CDL_TYPE_POST_BUTTON = 12;

    /**
     * Receives the two actions the adapter does not handle itself; each call passes this adapter
     * so the receiver knows which adapter sent it.
     */
    public interface CDLPostEventAdapterListener {
        public void postEventAdapter_onPost(ArrayAdapter adapter);
        public void postEventAdapter_onDateClear(ArrayAdapter adapter);
    }

    /**
     * Taken from the Context once in the constructor; each set...View method uses it to create its
     * row when there is no recycled view.
     */
    protected LayoutInflater layoutInflater_;
    /**
     * Held by reference: onPhoto writes selectPhotoIndex into this same object, and every bind
     * reads its current fields.
     */
    protected CDLEvent m_event;
    /**
     * Stays null until setListener is called; while it is null, button and date-clear taps are
     * dropped.
     */
    protected CDLPostEventAdapterListener m_listener = null;

    public CDLPostEventAdapter(Context context, int textViewResourceId,
                          List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Call this before the list is first laid out, because getItemViewType and getView dereference
     * m_event for the form rows.
     */
    public void setEvent( CDLEvent event ) {
        m_event = event;
    }

    public void setListener( CDLPostEventAdapterListener listener ) {
        m_listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // This must be one more than the largest slot that getItemViewType returns (6), because
        // ListView only accepts slots in 0..count-1.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {

        // view type slots 0..6, shared by rows using the same layout
        CDLTypeAdapterData adapter = (CDLTypeAdapterData)getItem(position);
        // Each case must report the slot whose layout getView binds, because the recycled
        // convertView is cast to that layout's class. For example, an empty name gives slot 2 and
        // setActionView casts to CDLPostActionLayout, while a name such as "Cup" gives slot 4 and
        // setTextView casts to CDLPostTextLayout.
        switch( adapter.type ) {

            case CDL_TYPE_POST_IMAGE: {
                return CDL_TYPE_POST_IMAGE;
            }

            case CDL_TYPE_POST_IMAGES: {
                return CDL_TYPE_POST_IMAGES;
            }

            case CDL_TYPE_POST_IMAGE_ACTION: {
                return CDL_TYPE_POST_IMAGE_ACTION;
            }

            case CDL_TYPE_POST_NAME_HEADER: {
                return CDL_TYPE_POST_NAME_HEADER;
            }

            // A null or empty name uses the prompt slot 2, otherwise the value slot 4. The test
            // must match the one in getView, or the cast there throws ClassCastException.
            case CDL_TYPE_POST_NAME_ACTION: {
                if( m_event.name == null || m_event.name.length() == 0 ) {
                    return CDL_TYPE_POST_IMAGE_ACTION;
                } else {
                    return CDL_TYPE_POST_NAME_ACTION;
                }
            }

            // All four headers share the post_header layout, so they report slot 3.
            case CDL_TYPE_POST_TEXT_HEADER: {
                return CDL_TYPE_POST_NAME_HEADER;
            }

            case CDL_TYPE_POST_TEXT_ACTION: {
                if( m_event.description == null ||
                        m_event.description.length() == 0 ) {
                    return CDL_TYPE_POST_IMAGE_ACTION;
                } else {
                    return CDL_TYPE_POST_NAME_ACTION;
                }
            }

            case CDL_TYPE_POST_DATE_HEADER: {
                return CDL_TYPE_POST_NAME_HEADER;
            }

            case CDL_TYPE_POST_DATE_ACTION: {
                // The date is tested only for null, not for length.
                if( m_event.dateHold == null ) {
                    return CDL_TYPE_POST_IMAGE_ACTION;
                } else {
                    return CDL_TYPE_POST_NAME_ACTION;
                }
            }

            case CDL_TYPE_POST_DATE_CLEAR: {
                // Slot 5 belongs to the post_event_clear layout. The number equals
                // CDL_TYPE_POST_TEXT_HEADER's value, but here it is a slot and not a row type.
                return 5;
            }

            case CDL_TYPE_POST_PLACE_HEADER: {
                return CDL_TYPE_POST_NAME_HEADER;
            }

            case CDL_TYPE_POST_PLACE_ACTION: {
                if( m_event.place == null ||
                        m_event.place.length() == 0 ) {
                    return CDL_TYPE_POST_IMAGE_ACTION;
                } else {
                    return CDL_TYPE_POST_NAME_ACTION;
                }
            }

            case CDL_TYPE_POST_BUTTON: {
                return 6;
            }

            default:
                // Unknown type codes fall back to slot 0, the single-image slot.
                return 0;
        }

    }

    public View getView( int position, View convertView, ViewGroup parent ) {

        View view = convertView;
        CDLTypeAdapterData adapter = (CDLTypeAdapterData)getItem(position);
        switch( adapter.type ) {
            case CDL_TYPE_POST_IMAGE: {
                view = setPhotoView(view, position);
                break;
            }

            case CDL_TYPE_POST_IMAGES: {
                view = setPhotosView(view, position);
                break;
            }

            case CDL_TYPE_POST_IMAGE_ACTION: {
                view = setActionView(view, position);
                break;
            }

            case CDL_TYPE_POST_NAME_HEADER: {
                view = setHeaderView(view, position);
                break;
            }

            // The item's type stays CDL_TYPE_POST_NAME_ACTION on either branch, so setActionView
            // and setTextView read that same code to pick the prompt text or the field.
            case CDL_TYPE_POST_NAME_ACTION: {
                if( m_event.name == null || m_event.name.length() == 0 ) {
                    view = setActionView(view, position);
                } else {
                    view = setTextView(view, position);
                }
                break;
            }

            case CDL_TYPE_POST_TEXT_HEADER: {
                view = setHeaderView(view, position);
                break;
            }

            case CDL_TYPE_POST_TEXT_ACTION: {
                if( m_event.description == null ||
                        m_event.description.length() == 0 ) {
                    view = setActionView(view, position);
                } else {
                    view = setTextView(view, position);
                }
                break;
            }

            case CDL_TYPE_POST_DATE_HEADER: {
                view = setHeaderView(view, position);
                break;
            }

            case CDL_TYPE_POST_DATE_ACTION: {
                if( m_event.dateHold == null ) {
                    view = setActionView(view, position);
                } else {
                    view = setTextView(view, position);
                }
                break;
            }

            case CDL_TYPE_POST_DATE_CLEAR: {
                view = setDateClearView(view, position);
                break;
            }

            case CDL_TYPE_POST_PLACE_HEADER: {
                view = setHeaderView(view, position);
                break;
            }

            case CDL_TYPE_POST_PLACE_ACTION: {
                if( m_event.place == null ||
                        m_event.place.length() == 0 ) {
                    view = setActionView(view, position);
                } else {
                    view = setTextView(view, position);
                }
                break;
            }

            case CDL_TYPE_POST_BUTTON: {
                view = setButtonView(view, position );
                break;
            }
        }

        return view;
    }

    /**
     * Shows the image at selectPhotoIndex, which must be a valid index into m_event.images or get
     * throws. A bitmap already held is shown directly; otherwise CDLImageView loads the image from
     * its url.
     */
    public View setPhotoView(View convertView, int position) {
        View view = convertView;
        if( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_image, null);
        }

        CDLPostImageLayout layout = (CDLPostImageLayout)view;
        // makeView runs on every bind, for new and recycled rows alike.
        layout.makeView();
        CDLImageView imageView = (CDLImageView)view.findViewById(R.id.post_image_image);

        CDLImage image = m_event.images.get(m_event.selectPhotoIndex);
        if (image.bitmap != null) {
            imageView.setImageBitmap(image.bitmap);
        } else {
            imageView.setImageWithUrlDetailL(image.url);
        }

        return view;
    }

    /**
     * The listener is attached before makeView and setImages so that taps in the strip reach
     * onPhoto; the current selectPhotoIndex is passed along with the images.
     */
    public View setPhotosView(View convertView, int position) {
        View view = convertView;
        if( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_photos_images, null);
        }

        CDLPostPhotosLayout layout = (CDLPostPhotosLayout)view;
        layout.setListener(this);
        layout.makeView();
        layout.setImages(m_event.images, m_event.selectPhotoIndex);

        return view;
    }

    /**
     * The prompt text comes from the row's own type code, not from its slot. The photo prompt
     * shows the plus icon, while the text prompts hide it with GONE so it takes no space. Both
     * branches set the visibility because a recycled row may still hold the other state.
     */
    public View setActionView(View convertView, int position) {
        View view = convertView;
        if( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_action, null);
        }

        CDLPostActionLayout layout = (CDLPostActionLayout)view;
        layout.makeView();

        CDLTypeAdapterData adapter = (CDLTypeAdapterData)getItem(position);
        TextView textView = (TextView)layout.findViewById(R.id.post_action_text);
        ImageView plusView = (ImageView)layout.findViewById(R.id.post_action_plus);
        switch( adapter.type ) {
            case CDLPostEventAdapter.CDL_TYPE_POST_IMAGE_ACTION: {
                textView.setText(getContext().getString(R.string.add_photo));
                plusView.setVisibility(View.VISIBLE);
                break;
            }

            case CDLPostEventAdapter.CDL_TYPE_POST_NAME_ACTION: {
                textView.setText(getContext().getString(R.string.enter_the_event_name_by_tapping));
                plusView.setVisibility(View.GONE);
                break;
            }

            case CDLPostEventAdapter.CDL_TYPE_POST_TEXT_ACTION: {
                textView.setText(getContext().getString(R.string.edit_profile_description_empty));
                plusView.setVisibility(View.GONE);
                break;
            }

            case CDLPostEventAdapter.CDL_TYPE_POST_DATE_ACTION: {
                textView.setText(getContext().getString(R.string.enter_the_event_date_by_tapping));
                plusView.setVisibility(View.GONE);
                break;
            }

            case CDLPostEventAdapter.CDL_TYPE_POST_PLACE_ACTION: {
                textView.setText(getContext().getString(R.string.enter_the_event_place_by_tapping));
                plusView.setVisibility(View.GONE);
                break;
            }
        }

        return view;
    }

    /**
     * setNum gets the field's current length and its limit: 30 for the name and 1000 for the
     * description, with a null field counted as 0. For example, a 12-character description gives
     * setNum(12, 1000). Date and place pass 0, 0, and only the name header is marked required.
     */
    public View setHeaderView(View convertView, int position) {
        View view = convertView;
        if( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_header, null);
        }

        CDLPostHeaderLayout layout = (CDLPostHeaderLayout)view;
        layout.makeView();

        CDLTypeAdapterData adapter = (CDLTypeAdapterData)getItem(position);
        switch( adapter.type ) {
            case CDLPostEventAdapter.CDL_TYPE_POST_NAME_HEADER: {
                layout.setTitle(getContext().getString(R.string.event_name));
                layout.setRequired(true);
                if( m_event.name == null )
                    layout.setNum(0, 30);
                else
                    layout.setNum(m_event.name.length(), 30);
                break;
            }

            case CDLPostEventAdapter.CDL_TYPE_POST_TEXT_HEADER: {
                layout.setTitle(getContext().getString(R.string.description));
                layout.setRequired(false);
                if( m_event.description == null )
                    layout.setNum(0, 1000);
                else
                    layout.setNum(m_event.description.length(), 1000);
                break;
            }

            case CDLPostEventAdapter.CDL_TYPE_POST_DATE_HEADER: {
                layout.setTitle(getContext().getString(R.string.date));
                layout.setRequired(false);
                layout.setNum(0,0);
                break;
            }

            case CDLPostEventAdapter.CDL_TYPE_POST_PLACE_HEADER: {
                layout.setTitle(getContext().getString(R.string.place));
                layout.setRequired(false);
                layout.setNum(0,0);
                break;
            }

        }

        return view;
    }

    /**
     * Reached only when the matching field is non-empty (non-null for the date), so each case has
     * a value to show.
     */
    public View setTextView(View convertView, int position) {
        View view = convertView;
        if( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_text, null);
        }

        CDLPostTextLayout layout = (CDLPostTextLayout)view;
        layout.makeView();

        CDLTypeAdapterData adapter = (CDLTypeAdapterData)getItem(position);

        switch( adapter.type ) {
            case CDLPostEventAdapter.CDL_TYPE_POST_NAME_ACTION: {
                layout.setText( m_event.name );
                break;
            }

            case CDLPostEventAdapter.CDL_TYPE_POST_TEXT_ACTION: {
                layout.setText( m_event.description );
                break;
            }

            case CDLPostEventAdapter.CDL_TYPE_POST_DATE_ACTION: {
                layout.setText( CDLDateTimeUtils.getDefaultLocaleHoldDate(m_event.dateHold, getContext()) );
                break;
            }

            case CDLPostEventAdapter.CDL_TYPE_POST_PLACE_ACTION: {
                layout.setText( m_event.place );
                break;
            }

        }

        return view;
    }

    /**
     * Registers this adapter so that a clear tap ends in postEventClear_onClear; the adapter
     * itself does not change dateHold.
     */
    public View setDateClearView(View convertView, int position) {
        View view = convertView;
        if( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_event_clear, null);
        }

        CDLPostEventClearLayout layout = (CDLPostEventClearLayout)view;
        layout.setListener(this);
        layout.makeView();

        return view;
    }

    public View setButtonView(View convertView, int position) {
        View view = convertView;
        if( view == null ) {
            view = layoutInflater_.inflate(R.layout.common_button_cell, null);
        }

        CDLCommonButtonCellLayout layout = (CDLCommonButtonCellLayout)view;
        layout.setListener(this);
        layout.makeView();

        return view;
    }

    /**
     * Called by the photo strip with the tapped index. Tapping the photo already selected does
     * nothing. Otherwise the index is stored on the shared event, and notifyDataSetChanged rebinds
     * the rows so the large image shows the new choice. For example, with selection 0 and a tap on
     * 2, the index becomes 2 and setPhotoView loads images.get(2).
     */
    @Override
    public void onPhoto(int index) {
        if( m_event.selectPhotoIndex != index ) {
            m_event.selectPhotoIndex = index;

            notifyDataSetChanged();
        }
    }

    /**
     * Forwards the post button tap as postEventAdapter_onPost(this) and does nothing when no
     * listener is set.
     */
    @Override
    public void commonButtonCell_OnButton(View view) {
        if( m_listener != null ) {
            m_listener.postEventAdapter_onPost(this);
        }
    }

    /**
     * Forwards the clear tap as postEventAdapter_onDateClear(this), with the same null-listener
     * guard.
     */
    @Override
    public void postEventClear_onClear(View view) {
        if( m_listener != null ) {
            m_listener.postEventAdapter_onDateClear(this);
        }
    }
}
