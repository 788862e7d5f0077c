/*
 * Drives the list that edits a circuit post. Each row's CDLTypeAdapterData.type picks one of seven
 * recycled cell layouts, and every cell reads its content from the one CDLCircuit given through
 * setCircuit. getView sends each row to a set...View method, which inflates a layout only when no
 * recycled view is passed in, then calls makeView and fills the cell. The name and description
 * rows become either a placeholder action cell or a text cell depending on whether that field is
 * empty, so getItemViewType and getView must apply the same test. Choosing a photo or deleting a
 * tag changes the circuit and calls notifyDataSetChanged, while a press of the button cell goes to
 * the registered CDLPostCircuitAdapterListener.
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
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonButtonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostActionLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostImageLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostPhotosLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostTextLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagListLayout;

/**
 * Acts as the listener for the photo strip and the button cell it binds, so those cells report
 * back into this adapter, which handles them in the listener section below.
 */
public class CDLPostCircuitAdapter extends ArrayAdapter<CDLAdapterData> implements CDLPostPhotosLayout.CDLPostPhotosLayoutListener, CDLCommonButtonCellLayout.CDLCommonButtonCellLayoutListener {

    /**
     * Obtained once in the constructor from the context and reused to inflate every cell; each
     * cell is inflated with no parent.
     */
    protected LayoutInflater layoutInflater_;

    /**
     * Row kinds stored in CDLTypeAdapterData.type by whoever builds the item list. These are not
     * the view-type numbers: getItemViewType folds them into the range 0 to 6.
     */
    public static final int CDL_TYPE_POST_IMAGE = 0;
    public static final int CDL_TYPE_POST_IMAGES = 1;
    public static final int CDL_TYPE_POST_IMAGE_ACTION = 2;
    public static final int CDL_TYPE_POST_NAME_HEADER = 3;
    public static final int CDL_TYPE_POST_NAME_ACTION = 4;
    public static final int CDL_TYPE_POST_TEXT_HEADER = 5;
    public static final int CDL_TYPE_POST_TEXT_ACTION = 6;
    public static final int CDL_TYPE_POST_TAG_HEADER = 7;
    public static final int CDL_TYPE_POST_TAG_LIST = 8;
    public static final int CDL_TYPE_POST_TAG_ACTION = 9;
    public static final int CDL_TYPE_POST_BUTTON = 11;

    /**
     * The circuit being edited. It must be set before the list is drawn, because getItemViewType
     * and every cell method read it without a null check. Cells change it in place (selected
     * photo, tag list).
     */
    protected CDLCircuit m_circuit;
    /**
     * May stay null; the button callback then does nothing.
     */
    protected CDLPostCircuitAdapterListener m_listener = null;

    public CDLPostCircuitAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);

        // Inflater準備
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCircuit(CDLCircuit circuit) {
        m_circuit = circuit;
    }

    public void setListener(CDLPostCircuitAdapterListener listener) {
        m_listener = listener;
    }

    //---------------
    //  adapter
    //---------------
    @Override
    public int getItemViewType(int position) {
        // Every item must be a CDLTypeAdapterData, or this cast throws.
        CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
        int type = adapterData.type;

        // Several row kinds share one recycled layout: image and tag actions share the action cell
        // (2), and all three headers share the header cell (3). Example: a NAME_ACTION row whose
        // circuit name is null or "" returns 2 and is handed a recycled action cell; with name
        // "Oval" it returns 4 and gets a text cell.
        switch (type) {
            case CDL_TYPE_POST_IMAGE:
                return 0;
            case CDL_TYPE_POST_IMAGES:
                return 1;
            case CDL_TYPE_POST_IMAGE_ACTION:
            case CDL_TYPE_POST_TAG_ACTION:
                return 2;
            case CDL_TYPE_POST_NAME_HEADER:
            case CDL_TYPE_POST_TEXT_HEADER:
            case CDL_TYPE_POST_TAG_HEADER:
                return 3;
            case CDL_TYPE_POST_NAME_ACTION:
                // This test must match the one in getView, or a recycled view of the other layout
                // would be cast to the wrong class.
                if ( m_circuit.name == null || m_circuit.name.length() == 0 ) {
                    return 2;
                }
                return 4;
            case CDL_TYPE_POST_TEXT_ACTION:
                if ( m_circuit.description == null || m_circuit.description.length() == 0 ) {
                    return 2;
                }
                return 4;
            case CDL_TYPE_POST_TAG_LIST:
                return 5;
            case CDL_TYPE_POST_BUTTON:
                return 6;
        }
        // Any type value not listed falls back to view type 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must be one more than the largest value getItemViewType returns (6); adding a layout
        // means raising both.
        return 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is either null or a recycled cell of the view type getItemViewType gave for
        // this position, and each set...View method reuses it when non-null.
        View view = convertView;
        CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
        int type = adapterData.type;

        switch (type) {
            case CDL_TYPE_POST_IMAGE:
                view = setPhotoView( view, position );
                break;
            case CDL_TYPE_POST_IMAGES:
                view = setPhotosView( view, position );
                break;
            case CDL_TYPE_POST_IMAGE_ACTION:
            case CDL_TYPE_POST_TAG_ACTION:
                view = setActionView( view, position );
                break;
            case CDL_TYPE_POST_NAME_HEADER:
            case CDL_TYPE_POST_TEXT_HEADER:
            case CDL_TYPE_POST_TAG_HEADER:
                view = setHeaderView( view, position );
                break;
            case CDL_TYPE_POST_TAG_LIST:
                view = setTagView( view, position );
                break;
            case CDL_TYPE_POST_NAME_ACTION:
                // An empty name shows the tap-to-enter placeholder; otherwise the entered name is
                // shown as text.
                if ( m_circuit.name == null || m_circuit.name.length() == 0 ) {
                    view = setActionView( view, position );
                    break;
                }

                view = setTextView( view, position );
                break;
            case CDL_TYPE_POST_TEXT_ACTION:
                if ( m_circuit.description == null || m_circuit.description.length() == 0 ) {
                    view = setActionView( view, position );
                    break;
                }

                view = setTextView( view, position );
                break;
            case CDL_TYPE_POST_BUTTON:
                view = setButtonView( view, position );
                break;
        }

        return view;
    }

    //---------------
    //  cell
    //---------------
    public View setPhotoView(View view, int position) {
        // Inflate only when nothing is recycled; makeView is still called on every bind, whether
        // the view is reused or new.
        if ( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_image, null);
        }

        CDLPostImageLayout photo = (CDLPostImageLayout)view;
        photo.makeView();

        CDLImageView image = (CDLImageView)view.findViewById(R.id.post_image_image);
        // selectPhotoIndex must be a valid index into images, or get throws. This row therefore
        // relies on the circuit holding at least one image.
        CDLImage imageObject = m_circuit.images.get( m_circuit.selectPhotoIndex );
        // An in-memory bitmap takes priority; the URL is loaded only when no bitmap is held.
        if ( imageObject.bitmap != null ) {
            image.setImageBitmap( imageObject.bitmap );
        } else {
            image.setImageWithUrlDetailL( imageObject.url );
        }

        return view;
    }

    public View setPhotosView(View view, int position) {
        if ( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_photos_images, null);
        }

        CDLPostPhotosLayout photos = (CDLPostPhotosLayout)view;
        // Registering before makeView makes taps in the strip reach onPhoto, which changes the
        // selection and redraws the single-image row.
        photos.setListener(this);
        photos.makeView();
        photos.setImages(m_circuit.images, m_circuit.selectPhotoIndex);
        return view;
    }

    public View setActionView(View view, int position) {
        if ( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_action, null);
        }

        CDLPostActionLayout action = (CDLPostActionLayout)view;
        action.makeView();

        CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
        TextView text = (TextView)action.findViewById(R.id.post_action_text);
        ImageView plus = (ImageView)action.findViewById(R.id.post_action_plus);

        // Add rows (photo, tag) show the plus icon, and the empty-name and empty-description
        // placeholders hide it. A type not listed leaves text and icon as they were on the
        // recycled cell.
        switch ( adapterData.type ) {
            case CDL_TYPE_POST_IMAGE_ACTION:
                text.setText( getContext().getString(R.string.add_photo) );
                plus.setVisibility(View.VISIBLE);
                break;
            case CDL_TYPE_POST_NAME_ACTION:
                text.setText( getContext().getString(R.string.enter_the_circuit_name_by_tapping) );
                plus.setVisibility(View.GONE);
                break;
            case CDL_TYPE_POST_TEXT_ACTION:
                text.setText( getContext().getString(R.string.edit_profile_description_empty) );
                plus.setVisibility(View.GONE);
                break;
            case CDL_TYPE_POST_TAG_ACTION:
                text.setText( getContext().getString(R.string.add_tag) );
                plus.setVisibility(View.VISIBLE);
                break;
        }

        return view;
    }

    public View setHeaderView(View view, int position) {
        if ( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_header, null);
        }

        CDLPostHeaderLayout header = (CDLPostHeaderLayout)view;
        header.makeView();

        CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
        // setNum takes the current length and the limit: 30 for the name, 1000 for the
        // description, and 0 and 0 for tags. Example: name "Oval" gives setNum(4,30), and a null
        // name counts as 0.
        switch ( adapterData.type ) {
            case CDL_TYPE_POST_NAME_HEADER:
                header.setTitle( getContext().getString(R.string.circuit_name) );
                header.setRequired( true );
                if ( m_circuit.name == null ) {
                    header.setNum(0,30);
                } else {
                    header.setNum(m_circuit.name.length(),30);
                }
                break;
            case CDL_TYPE_POST_TEXT_HEADER:
                header.setTitle( getContext().getString(R.string.description) );
                header.setRequired( false );
                if ( m_circuit.description == null ) {
                    header.setNum(0,1000);
                } else {
                    header.setNum(m_circuit.description.length(),1000);
                }
                break;
            case CDL_TYPE_POST_TAG_HEADER:
                header.setTitle( getContext().getString(R.string.tag) );
                header.setRequired(false);
                header.setNum(0,0);
                break;
        }
        return view;
    }

    public View setTextView(View view, int position) {
        if ( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_text, null);
        }

        CDLPostTextLayout text = (CDLPostTextLayout)view;
        text.makeView();

        CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
        // Reached only for NAME_ACTION and TEXT_ACTION with non-empty text, since getView routes
        // empty values to setActionView.
        switch ( adapterData.type ) {
            case CDL_TYPE_POST_NAME_ACTION:
                text.setText( m_circuit.name );
                break;
            case CDL_TYPE_POST_TEXT_ACTION:
                text.setText( m_circuit.description );
                break;
        }

        return view;
    }

    public View setTagView(View view, int position) {
        if ( view == null ) {
            view = layoutInflater_.inflate(R.layout.tag_list, null);
        }
        CDLTagListLayout tag = (CDLTagListLayout)view;
        // Passes m_circuit.tags; the delete handler below removes entries from that same field.
        tag.setTagList( m_circuit.tags, true );

        // Inside the anonymous listener, this refers to the listener, so the adapter is captured
        // here to call notifyDataSetChanged.
        final CDLPostCircuitAdapter that = this;
        // A new listener replaces the previous one on every bind, so a recycled tag cell always
        // edits the current circuit.
        tag.setListener(new CDLTagListLayout.CDLTagListLayoutListener() {
            @Override
            public void tagList_onTagDelete(View view, int position) {
                // This position is the tag's index inside the list layout and shadows the row
                // position. Removing it changes the model, and the notify rebuilds the rows.
                m_circuit.tags.remove(position);
                that.notifyDataSetChanged();
            }

            @Override
            public void tagList_onTag(View view, int position) { }
        });


        return view;
    }

    public View setButtonView(View view, int position) {
        if ( view == null ) {
            view = layoutInflater_.inflate(R.layout.common_button_cell, null);
        }
        CDLCommonButtonCellLayout cell = (CDLCommonButtonCellLayout) view;
        // The button press comes back to commonButtonCell_OnButton.
        cell.setListener(this);
        cell.makeView();
        return view;
    }

    //---------------
    //  listener
    //---------------
    @Override
    public void onPhoto(int position) {
        // Tapping the photo that is already selected does nothing, so no redraw happens.
        if ( m_circuit.selectPhotoIndex != position ) {
            m_circuit.selectPhotoIndex = position;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void commonButtonCell_OnButton(View view) {
        // With no registered listener the press is dropped.
        if ( m_listener != null ) {

            m_listener.postCircuitAdapter_onPost( this );
        }
    }

    /**
     * Implemented by the owner of this adapter to act on the post button; it receives the adapter
     * itself as its argument.
     */
    public interface CDLPostCircuitAdapterListener {
        public void postCircuitAdapter_onPost( ArrayAdapter adapter );
    }
}
