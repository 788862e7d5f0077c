/*
 * Feeds an Android list that builds the machine-posting form: each CDLTypeAdapterData item's type
 * code becomes a row filled from the CDLMachine given to setMachine. The name and description rows
 * show a tappable prompt while the field is empty and the text once it is set. Parts and tags each
 * have a header, list rows and an add prompt, and a share row and a post button close the form.
 * getItemViewType folds the sixteen type codes into nine layout slots that getView must honour,
 * because recycled rows are cast to the layout class of their slot. Photo selection and tag
 * deletion change the shared machine in place and refresh the list.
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
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonButtonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostActionLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostImageLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostPhotosLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostRelatedItemLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostSNSLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostTextLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagListLayout;

/**
 * Registers itself with the photo strip and the button cell; tag rows get an inline listener in
 * setTagView instead.
 */
public class CDLPostMachineAdapter extends ArrayAdapter<CDLAdapterData>
                        implements CDLPostPhotosLayout.CDLPostPhotosLayoutListener,
                        CDLCommonButtonCellLayout.CDLCommonButtonCellLayoutListener {

    /**
     * Row type codes 0..15, stored in each item's type field; they are separate from the view-type
     * slots 0..8 that getItemViewType returns.
     */
    public final static int CDL_TYPE_POST_IMAGE = 0;
    public final static int CDL_TYPE_POST_IMAGES = 1;
    public final static int CDL_TYPE_POST_IMAGE_ACTION = 2;
    public final static int CDL_TYPE_POST_NAME_HEADER = 3;
    public final static int CDL_TYPE_POST_NAME_ACTION = 4;
    public final static int CDL_TYPE_POST_TEXT_HEADER = 5;
    public final static int CDL_TYPE_POST_TEXT_ACTION = 6;
    public final static int CDL_TYPE_POST_PART_HEADER = 7;
    public final static int CDL_TYPE_POST_PART_LIST = 8;
    public final static int CDL_TYPE_POST_PART_ACTION = 9;
    public final static int CDL_TYPE_POST_TAG_HEADER = 10;
    public final static int CDL_TYPE_POST_TAG_LIST = 11;
    public final static int CDL_TYPE_POST_TAG_ACTION = 12;
    public final static int CDL_TYPE_POST_SHARE_HEADER = 13;
    public final static int CDL_TYPE_POST_SHARE_BODY = 14;
    public final static int CDL_TYPE_POST_BUTTON = 15;

    /**
     * Only the post action leaves the adapter, and the adapter is passed so the receiver knows
     * where it came from.
     */
    public interface CDLPostMachineAdapterListener {
        public void postMachineAdapter_onPost(ArrayAdapter adapter);
    }

    protected LayoutInflater layoutInflater_;
    /**
     * Held by reference: onPhoto and tag deletion change this object in place, and every bind
     * reads it.
     */
    protected CDLMachine m_machine;
    /**
     * Null until setListener is called; post taps are dropped until then.
     */
    protected CDLPostMachineAdapterListener m_listener = null;

    public CDLPostMachineAdapter(Context context, int textViewResourceId,
                                List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Call this before the first layout pass, because the type lookup for name and description
     * rows and every bind dereference m_machine.
     */
    public void setMachine( CDLMachine machine ) {
        m_machine = machine;
    }

    public void setListener( CDLPostMachineAdapterListener listener ) {
        m_listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // This is one more than the highest slot, 8; ListView needs every slot to fall within
        // 0..count-1.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {

        // view type slots 0..8, shared by rows using the same layout
        CDLTypeAdapterData adapter = (CDLTypeAdapterData)getItem(position);
        // Slot map: 0 image, 1 photo strip, 2 post_action, 3 post_header, 4 post_text, 5 part row,
        // 6 tag list, 7 share, 8 button. For example, a TAG_ACTION row and an empty-name
        // NAME_ACTION row both report 2 and may swap recycled views, which works because both bind
        // through setActionView.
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

            // This must use the same empty test as getView. Otherwise a CDLPostTextLayout could
            // reach setActionView's cast, or the reverse, and throw ClassCastException.
            case CDL_TYPE_POST_NAME_ACTION: {
                if( m_machine.name == null || m_machine.name.length() == 0 ) {
                    return CDL_TYPE_POST_IMAGE_ACTION;
                } else {
                    return CDL_TYPE_POST_NAME_ACTION;
                }
            }

            case CDL_TYPE_POST_TEXT_HEADER: {
                return CDL_TYPE_POST_NAME_HEADER;
            }

            case CDL_TYPE_POST_TEXT_ACTION: {
                if( m_machine.description == null ||
                        m_machine.description.length() == 0 ) {
                    return CDL_TYPE_POST_IMAGE_ACTION;
                } else {
                    return CDL_TYPE_POST_NAME_ACTION;
                }
            }

            case CDL_TYPE_POST_PART_HEADER: {
                return CDL_TYPE_POST_NAME_HEADER;
            }

            // The part and tag add rows are always prompts, so they take the post_action slot
            // without checking any field.
            case CDL_TYPE_POST_PART_ACTION: {
                return CDL_TYPE_POST_IMAGE_ACTION;
            }

            case CDL_TYPE_POST_PART_LIST: {
                // Here 5 is the slot for the post_related_item layout; it is not
                // CDL_TYPE_POST_TEXT_HEADER, even though the numbers match.
                return 5;
            }

            case CDL_TYPE_POST_TAG_HEADER: {
                return CDL_TYPE_POST_NAME_HEADER;
            }

            case CDL_TYPE_POST_TAG_ACTION: {
                return CDL_TYPE_POST_IMAGE_ACTION;
            }

            case CDL_TYPE_POST_TAG_LIST: {
                return 6;
            }

            case CDL_TYPE_POST_SHARE_HEADER: {
                return CDL_TYPE_POST_NAME_HEADER;
            }

            case CDL_TYPE_POST_SHARE_BODY: {
                return 7;
            }

            case CDL_TYPE_POST_BUTTON: {
                return 8;
            }
        }

        // Reached only for type codes that have no case; they share slot 0 with the single image.
        return 0;
    }

    /**
     * Each case calls one set...View method, which reuses convertView or inflates its own layout.
     * Only the name and description rows check a field here, and those checks must stay in step
     * with getItemViewType.
     */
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

            case CDL_TYPE_POST_NAME_ACTION: {
                if( m_machine.name == null || m_machine.name.length() == 0 ) {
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
                if( m_machine.description == null ||
                        m_machine.description.length() == 0 ) {
                    view = setActionView(view, position);
                } else {
                    view = setTextView(view, position);
                }
                break;
            }

            case CDL_TYPE_POST_PART_HEADER: {
                view = setHeaderView(view, position);
                break;
            }

            case CDL_TYPE_POST_PART_ACTION: {
                view = setActionView(view, position);
                break;
            }

            case CDL_TYPE_POST_PART_LIST: {
                view = setPartView(view, position);
                break;
            }

            case CDL_TYPE_POST_TAG_HEADER: {
                view = setHeaderView(view, position);
                break;
            }

            case CDL_TYPE_POST_TAG_ACTION: {
                view = setActionView(view, position);
                break;
            }

            case CDL_TYPE_POST_TAG_LIST: {
                view = setTagView(view, position);
                break;
            }

            case CDL_TYPE_POST_SHARE_HEADER: {
                view = setHeaderView(view, position);
                break;
            }

            case CDL_TYPE_POST_SHARE_BODY: {
                view = setSNSView(view, position);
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
     * selectPhotoIndex must be a valid index into m_machine.images, or get throws. A bitmap
     * already held is shown directly; otherwise the image is loaded from its url.
     */
    public View setPhotoView(View convertView, int position) {
        View view = convertView;
        if( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_image, null);
        }

        CDLPostImageLayout layout = (CDLPostImageLayout)view;
        layout.makeView();
        CDLImageView imageView = (CDLImageView)view.findViewById(R.id.post_image_image);

        CDLImage image = m_machine.images.get(m_machine.selectPhotoIndex);
        if (image.bitmap != null) {
            imageView.setImageBitmap(image.bitmap);
        } else {
            imageView.setImageWithUrlDetailL(image.url);
        }

        return view;
    }

    /**
     * The listener is set before makeView and setImages so that taps in the strip reach onPhoto;
     * the current selection is passed along with the images.
     */
    public View setPhotosView(View convertView, int position) {
        View view = convertView;
        if( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_photos_images, null);
        }

        CDLPostPhotosLayout layout = (CDLPostPhotosLayout)view;
        layout.setListener(this);
        layout.makeView();
        layout.setImages(m_machine.images, m_machine.selectPhotoIndex);

        return view;
    }

    /**
     * The text comes from the row's type code. The photo, parts and tag prompts show the plus
     * icon, and the name and description prompts hide it. The visibility is set in every case
     * because a recycled row may still hold the other state.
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
            case CDLPostMachineAdapter.CDL_TYPE_POST_IMAGE_ACTION: {
                textView.setText(getContext().getString(R.string.add_photo));
                plusView.setVisibility(View.VISIBLE);
                break;
            }

            case CDLPostMachineAdapter.CDL_TYPE_POST_NAME_ACTION: {
                textView.setText(getContext().getString(R.string.enter_the_machine_name_by_tapping));
                plusView.setVisibility(View.GONE);
                break;
            }

            case CDLPostMachineAdapter.CDL_TYPE_POST_TEXT_ACTION: {
                textView.setText(getContext().getString(R.string.edit_profile_description_empty));
                plusView.setVisibility(View.GONE);
                break;
            }

            case CDLPostMachineAdapter.CDL_TYPE_POST_PART_ACTION: {
                textView.setText(getContext().getString(R.string.add_parts));
                plusView.setVisibility(View.VISIBLE);
                break;
            }

            case CDLPostMachineAdapter.CDL_TYPE_POST_TAG_ACTION: {
                textView.setText(getContext().getString(R.string.add_tag));
                plusView.setVisibility(View.VISIBLE);
                break;
            }
        }

        return view;
    }

    /**
     * The name counts up to 30 characters and the description up to 1000, with a null field
     * counted as 0. For example, a 6-character name gives setNum(6, 30). The parts, tag and share
     * headers pass 0, 0, and only the name header is marked required.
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
            case CDLPostMachineAdapter.CDL_TYPE_POST_NAME_HEADER: {
                layout.setTitle(getContext().getString(R.string.machine_name));
                layout.setRequired(true);
                if( m_machine.name == null )
                    layout.setNum(0, 30);
                else
                    layout.setNum(m_machine.name.length(), 30);
                break;
            }

            case CDLPostMachineAdapter.CDL_TYPE_POST_TEXT_HEADER: {
                layout.setTitle(getContext().getString(R.string.description));
                layout.setRequired(false);
                if( m_machine.description == null )
                    layout.setNum(0, 1000);
                else
                    layout.setNum(m_machine.description.length(), 1000);
                break;
            }

            case CDLPostMachineAdapter.CDL_TYPE_POST_PART_HEADER: {
                layout.setTitle(getContext().getString(R.string.parts));
                layout.setRequired(false);
                layout.setNum(0, 0);
                break;
            }

            case CDLPostMachineAdapter.CDL_TYPE_POST_TAG_HEADER: {
                layout.setTitle(getContext().getString(R.string.tag));
                layout.setRequired(false);
                layout.setNum(0, 0);
                break;
            }

            case CDLPostMachineAdapter.CDL_TYPE_POST_SHARE_HEADER: {
                layout.setTitle(getContext().getString(R.string.share));
                layout.setRequired(false);
                layout.setNum(0, 0);
                break;
            }
        }

        return view;
    }

    /**
     * Reached only for a non-empty name or description, so both cases have text to show.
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
            case CDLPostMachineAdapter.CDL_TYPE_POST_NAME_ACTION: {
                layout.setText( m_machine.name );
                break;
            }

            case CDLPostMachineAdapter.CDL_TYPE_POST_TEXT_ACTION: {
                layout.setText( m_machine.description );
                break;
            }
        }

        return view;
    }

    /**
     * The row's ln value is used as the index into m_machine.parts, so it must stay in range after
     * parts change. For example, an item with ln 1 shows parts.get(1), while an ln past the end
     * makes get throw.
     */
    public View setPartView(View convertView, int position) {
        View view = convertView;
        if( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_related_item, null);
        }

        CDLTypeAdapterData adapter = (CDLTypeAdapterData)getItem(position);
        CDLPart part = m_machine.parts.get(adapter.ln);

        CDLPostRelatedItemLayout layout = (CDLPostRelatedItemLayout)view;
        layout.makeView();
        layout.setImage(part.image);
        layout.setName(part.name);

        return view;
    }

    /**
     * Hands the whole tag list to a single row and attaches a new listener on each bind; this
     * method does not call makeView.
     */
    public View setTagView(View convertView, int position) {
        View view = convertView;
        if( view == null ) {
            view = layoutInflater_.inflate(R.layout.tag_list, null);
        }

        CDLTagListLayout layout = (CDLTagListLayout)view;
        layout.setTagList(m_machine.tags, true);
        // Keeps the adapter in a final local so the anonymous listener can call
        // notifyDataSetChanged on it.
        final CDLPostMachineAdapter that = this;
        layout.setListener(new CDLTagListLayout.CDLTagListLayoutListener() {
            public void tagList_onTag( View view, int position ) {

            }

            // position here is the tag index the layout reports, not the list row. The tag is
            // removed from the shared machine and the list rebinds, so the tag row redraws without
            // it. For example, deleting index 1 from [a, b, c] leaves [a, c].
            public void tagList_onTagDelete( View view, int position ) {
                m_machine.tags.remove(position);
                that.notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Only inflates and prepares the share layout; no machine data is passed to it here.
     */
    public View setSNSView(View convertView, int position) {
        View view = convertView;
        if( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_sns, null);
        }

        CDLPostSNSLayout layout = (CDLPostSNSLayout)view;
        layout.makeView();

        return view;
    }

    /**
     * The post button sends its tap to commonButtonCell_OnButton.
     */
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
     * Tapping the index already selected is ignored. A new index is stored on the machine, and
     * notifyDataSetChanged redraws the large image row from it.
     */
    @Override
    public void onPhoto(int index) {
        if( m_machine.selectPhotoIndex != index ) {
            m_machine.selectPhotoIndex = index;

            notifyDataSetChanged();
        }
    }

    /**
     * Sends the post tap to the listener as postMachineAdapter_onPost(this), only when a listener
     * is set.
     */
    @Override
    public void commonButtonCell_OnButton(View view) {
        if( m_listener != null ) {
            m_listener.postMachineAdapter_onPost(this);
        }
    }
}
