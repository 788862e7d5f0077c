/*
 * Drives the list that edits a diary post. Each row's CDLTypeAdapterData.type picks one of nine
 * recycled cell layouts, all filled from the one CDLDiary given through setDiary. getView sends
 * each row to a set...View method, which inflates only when no recycled view is given, then calls
 * makeView and binds data. Related machine, circuit and event rows use the item's ln field as an
 * index into the matching diary list. The title and body rows switch between a placeholder action
 * cell and a text cell according to whether the field is empty, a test that getItemViewType and
 * getView both make. Photo taps and tag deletions change the diary and redraw the list, while the
 * post button and mood choice are passed on to the registered CDLPostDiaryAdapterListener.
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
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonButtonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostActionLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostDiaryMoodLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostImageLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostPhotosLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostRelatedItemLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostTextLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagListLayout;

/**
 * Serves as the listener of the photo strip, button cell and mood cell that it binds, and handles
 * or forwards their events in the listener section below.
 */
public class CDLPostDiaryAdapter extends ArrayAdapter<CDLAdapterData> implements CDLPostPhotosLayout.CDLPostPhotosLayoutListener, CDLCommonButtonCellLayout.CDLCommonButtonCellLayoutListener, CDLPostDiaryMoodLayout.CDLPostDiaryMoodLayoutListener {

    /**
     * Obtained once in the constructor and reused to inflate every cell; each cell is inflated
     * with no parent.
     */
    protected LayoutInflater layoutInflater_;

    /**
     * Row kinds held in CDLTypeAdapterData.type. getItemViewType folds these 22 values into nine
     * view types, 0 to 8, so many row kinds share one recycled layout.
     */
    public static final int CDL_TYPE_POST_IMAGE = 0;
    public static final int CDL_TYPE_POST_IMAGES = 1;
    public static final int CDL_TYPE_POST_IMAGE_ACTION = 2;
    public static final int CDL_TYPE_POST_NAME_HEADER = 3;
    public static final int CDL_TYPE_POST_NAME_ACTION = 4;
    public static final int CDL_TYPE_POST_TEXT_HEADER = 5;
    public static final int CDL_TYPE_POST_TEXT_ACTION = 6;
    public static final int CDL_TYPE_POST_MOOD_HEADER = 7;
    public static final int CDL_TYPE_POST_MOOD_LIST = 8;
    public static final int CDL_TYPE_POST_DIARY_MACHINE_HEADER = 9;
    public static final int CDL_TYPE_POST_DIARY_MACHINE_ACTION = 10;
    public static final int CDL_TYPE_POST_DIARY_MACHINE_LIST = 11;
    public static final int CDL_TYPE_POST_DIARY_CIRCUIT_HEADER = 12;
    public static final int CDL_TYPE_POST_DIARY_CIRCUIT_ACTION = 13;
    public static final int CDL_TYPE_POST_DIARY_CIRCUIT_LIST = 14;
    public static final int CDL_TYPE_POST_DIARY_EVENT_HEADER = 15;
    public static final int CDL_TYPE_POST_DIARY_EVENT_ACTION = 16;
    public static final int CDL_TYPE_POST_DIARY_EVENT_LIST = 17;
    public static final int CDL_TYPE_POST_TAG_HEADER = 18;
    public static final int CDL_TYPE_POST_TAG_LIST = 19;
    public static final int CDL_TYPE_POST_TAG_ACTION = 20;
    public static final int CDL_TYPE_POST_BUTTON = 21;

    /**
     * The diary being edited. It must be set before the list is drawn, since getItemViewType and
     * every cell method read it without a null check. Cells change it in place (selected photo,
     * tag list).
     */
    protected CDLDiary m_diary;
    /**
     * May stay null; button and mood callbacks are then dropped.
     */
    protected CDLPostDiaryAdapterListener m_listener = null;

    public CDLPostDiaryAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);

        // Inflater準備
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDiary(CDLDiary diary) {
        m_diary = diary;
    }

    public void setListener(CDLPostDiaryAdapterListener listener) {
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

        // Shared layouts: the five add rows use the action cell (2), the seven headers use the
        // header cell (3), and the three related lists use one related-item cell (6). Example:
        // TEXT_ACTION with body "" returns 2, and with body "Good run" it returns 4.
        switch (type) {
            case CDL_TYPE_POST_IMAGE:
                return 0;
            case CDL_TYPE_POST_IMAGES:
                return 1;
            case CDL_TYPE_POST_IMAGE_ACTION:
            case CDL_TYPE_POST_DIARY_MACHINE_ACTION:
            case CDL_TYPE_POST_DIARY_CIRCUIT_ACTION:
            case CDL_TYPE_POST_DIARY_EVENT_ACTION:
            case CDL_TYPE_POST_TAG_ACTION:
                return 2;
            case CDL_TYPE_POST_NAME_HEADER:
            case CDL_TYPE_POST_TEXT_HEADER:
            case CDL_TYPE_POST_MOOD_HEADER:
            case CDL_TYPE_POST_DIARY_MACHINE_HEADER:
            case CDL_TYPE_POST_DIARY_CIRCUIT_HEADER:
            case CDL_TYPE_POST_DIARY_EVENT_HEADER:
            case CDL_TYPE_POST_TAG_HEADER:
                return 3;
            case CDL_TYPE_POST_NAME_ACTION:
                // This test must match the one in getView, or a recycled cell of the other layout
                // would be cast to the wrong class.
                if ( m_diary.name == null || m_diary.name.length() == 0 ) {
                    return 2;
                }
                return 4;
            case CDL_TYPE_POST_TEXT_ACTION:
                if ( m_diary.description == null || m_diary.description.length() == 0 ) {
                    return 2;
                }
                return 4;
            case CDL_TYPE_POST_MOOD_LIST:
                return 5;
            case CDL_TYPE_POST_DIARY_MACHINE_LIST:
            case CDL_TYPE_POST_DIARY_CIRCUIT_LIST:
            case CDL_TYPE_POST_DIARY_EVENT_LIST:
                return 6;
            case CDL_TYPE_POST_TAG_LIST:
                return 7;
            case CDL_TYPE_POST_BUTTON:
                return 8;
        }

        // Any type value not listed falls back to view type 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must be one more than the largest value getItemViewType returns (8); adding a layout
        // means raising both.
        return 9;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is either null or a recycled cell of the view type that getItemViewType
        // chose for this position.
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
            case CDL_TYPE_POST_DIARY_MACHINE_ACTION:
            case CDL_TYPE_POST_DIARY_CIRCUIT_ACTION:
            case CDL_TYPE_POST_DIARY_EVENT_ACTION:
            case CDL_TYPE_POST_TAG_ACTION:
                view = setActionView( view, position );
                break;
            case CDL_TYPE_POST_NAME_HEADER:
            case CDL_TYPE_POST_TEXT_HEADER:
            case CDL_TYPE_POST_MOOD_HEADER:
            case CDL_TYPE_POST_DIARY_MACHINE_HEADER:
            case CDL_TYPE_POST_DIARY_CIRCUIT_HEADER:
            case CDL_TYPE_POST_DIARY_EVENT_HEADER:
            case CDL_TYPE_POST_TAG_HEADER:
                view = setHeaderView( view, position );
                break;
            case CDL_TYPE_POST_MOOD_LIST:
                view = setMoodView( view, position );
                break;
            case CDL_TYPE_POST_DIARY_MACHINE_LIST:
            case CDL_TYPE_POST_DIARY_CIRCUIT_LIST:
            case CDL_TYPE_POST_DIARY_EVENT_LIST:
                view = setRelatedView( view, position );
                break;
            case CDL_TYPE_POST_TAG_LIST:
                view = setTagView( view, position );
                break;
            case CDL_TYPE_POST_NAME_ACTION:
                // An empty title shows the tap-to-enter placeholder; otherwise the title is shown
                // as text.
                if ( m_diary.name == null || m_diary.name.length() == 0 ) {
                    view = setActionView( view, position );
                    break;
                }

                view = setTextView( view, position );
                break;
            case CDL_TYPE_POST_TEXT_ACTION:
                if ( m_diary.description == null || m_diary.description.length() == 0 ) {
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
        // Inflate only when nothing is recycled; makeView runs on every bind.
        if ( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_image, null);
        }

        CDLPostImageLayout photo = (CDLPostImageLayout)view;
        photo.makeView();

        CDLImageView image = (CDLImageView)view.findViewById(R.id.post_image_image);
        // selectPhotoIndex must be a valid index into images, or get throws, so this row relies on
        // the diary holding at least one image.
        CDLImage imageObject = m_diary.images.get( m_diary.selectPhotoIndex );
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
        // Registering before makeView makes taps in the strip reach onPhoto, which moves the
        // selection and redraws the single-image row.
        photos.setListener(this);
        photos.makeView();
        photos.setImages(m_diary.images, m_diary.selectPhotoIndex);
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

        // Add rows (photo, machine, circuit, event, tag) show the plus icon, and the empty title
        // and body placeholders hide it. A type not listed keeps whatever the recycled cell
        // showed.
        switch ( adapterData.type ) {
            case CDL_TYPE_POST_IMAGE_ACTION:
                text.setText( getContext().getString(R.string.add_photo) );
                plus.setVisibility(View.VISIBLE);
                break;
            case CDL_TYPE_POST_NAME_ACTION:
                text.setText( getContext().getString(R.string.enter_the_diary_title_by_tapping) );
                plus.setVisibility(View.GONE);
                break;
            case CDL_TYPE_POST_TEXT_ACTION:
                text.setText( getContext().getString(R.string.edit_profile_body_empty) );
                plus.setVisibility(View.GONE);
                break;
            case CDL_TYPE_POST_DIARY_MACHINE_ACTION:
                text.setText( getContext().getString(R.string.add_machine) );
                plus.setVisibility(View.VISIBLE);
                break;
            case CDL_TYPE_POST_DIARY_CIRCUIT_ACTION:
                text.setText( getContext().getString(R.string.add_circuit) );
                plus.setVisibility(View.VISIBLE);
                break;
            case CDL_TYPE_POST_DIARY_EVENT_ACTION:
                text.setText( getContext().getString(R.string.add_event) );
                plus.setVisibility(View.VISIBLE);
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
        // setNum takes the current length and the limit: 30 for the title, 1000 for the body, and
        // 0 and 0 for every other header. Example: title "Race day" gives setNum(8,30), and a null
        // title counts as 0.
        switch ( adapterData.type ) {
            case CDL_TYPE_POST_NAME_HEADER:
                header.setTitle( getContext().getString(R.string.diary_name) );
                header.setRequired( true );
                if ( m_diary.name == null ) {
                    header.setNum(0,30);
                } else {
                    header.setNum(m_diary.name.length(),30);
                }
                break;
            case CDL_TYPE_POST_TEXT_HEADER:
                header.setTitle( getContext().getString(R.string.body) );
                header.setRequired( false );
                if ( m_diary.description == null ) {
                    header.setNum(0,1000);
                } else {
                    header.setNum(m_diary.description.length(),1000);
                }
                break;
            case CDL_TYPE_POST_MOOD_HEADER:
                header.setTitle( getContext().getString(R.string.feeling) );
                header.setRequired(false);
                header.setNum(0,0);
                break;
            case CDL_TYPE_POST_DIARY_MACHINE_HEADER:
                header.setTitle( getContext().getString(R.string.machine) );
                header.setRequired(false);
                header.setNum(0,0);
                break;
            case CDL_TYPE_POST_DIARY_CIRCUIT_HEADER:
                header.setTitle( getContext().getString(R.string.circuit) );
                header.setRequired(false);
                header.setNum(0,0);
                break;
            case CDL_TYPE_POST_DIARY_EVENT_HEADER:
                header.setTitle( getContext().getString(R.string.event) );
                header.setRequired(false);
                header.setNum(0,0);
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
        // Reached only for NAME_ACTION and TEXT_ACTION with non-empty text, since getView sends
        // empty values to setActionView.
        switch ( adapterData.type ) {
            case CDL_TYPE_POST_NAME_ACTION:
                text.setText( m_diary.name );
                break;
            case CDL_TYPE_POST_TEXT_ACTION:
                text.setText( m_diary.description );
                break;
        }

        return view;
    }

    public View setTagView(View view, int position) {
        if ( view == null ) {
            view = layoutInflater_.inflate(R.layout.tag_list, null);
        }
        CDLTagListLayout tag = (CDLTagListLayout)view;
        // Passes m_diary.tags; the delete handler below removes entries from that same field.
        tag.setTagList( m_diary.tags, true );

        // Inside the anonymous listener, this refers to the listener, so the adapter is captured
        // here to call notifyDataSetChanged.
        final CDLPostDiaryAdapter that = this;
        // A new listener replaces the previous one on every bind, so a recycled tag cell always
        // edits the current diary.
        tag.setListener(new CDLTagListLayout.CDLTagListLayoutListener() {
            @Override
            public void tagList_onTagDelete(View view, int position) {
                // This position is the tag's index inside the list layout, not the row position it
                // shadows. Removing it changes the model, and the notify rebuilds the rows.
                m_diary.tags.remove(position);
                that.notifyDataSetChanged();
            }

            @Override
            public void tagList_onTag(View view, int position) { }
        });

        return view;
    }

    public View setRelatedView(View view, int position) {
        if ( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_related_item, null);
        }

        // For any type not matched below, name stays "" and image stays null, and the cell is
        // returned without being bound.
        String name = "";
        CDLImage image = null;
        CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
        switch ( adapterData.type ) {
            case CDL_TYPE_POST_DIARY_MACHINE_LIST:
                // ln is this row's index into m_diary.machines. Only the first image is shown, so
                // each machine needs at least one image or get(0) throws.
                CDLMachine machine = m_diary.machines.get(adapterData.ln);
                image = machine.images.get(0);
                name = machine.name;
                break;
            case CDL_TYPE_POST_DIARY_CIRCUIT_LIST:
                // The same rule applies, with ln indexing m_diary.circuits.
                CDLCircuit circuit = m_diary.circuits.get(adapterData.ln);
                image = circuit.images.get(0);
                name = circuit.name;
                break;
            case CDL_TYPE_POST_DIARY_EVENT_LIST:
                // The same rule applies, with ln indexing m_diary.events.
                CDLEvent event = m_diary.events.get(adapterData.ln);
                image = event.images.get(0);
                name = event.name;
                break;
        }

        // Binding happens only when an image was found; a null first image also skips makeView and
        // setName.
        if ( image != null ) {
            CDLPostRelatedItemLayout item = (CDLPostRelatedItemLayout) view;
            item.makeView();
            item.setImage(image);
            item.setName(name);
        }

        return view;
    }

    public View setMoodView(View view, int position) {
        if ( view == null ) {
            view = layoutInflater_.inflate(R.layout.post_diary_mood, null);
        }
        CDLPostDiaryMoodLayout mood = (CDLPostDiaryMoodLayout)view;
        // The diary's stored mood is handed over before the listener is set and before makeView
        // runs.
        mood.setMood(m_diary.mood);
        // A mood choice comes back through postDiaryMood_onMood.
        mood.setListener(this);
        mood.makeView();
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
        if ( m_diary.selectPhotoIndex != position ) {
            m_diary.selectPhotoIndex = position;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void commonButtonCell_OnButton(View view) {
        // With no registered listener the press is dropped.
        if ( m_listener != null ) {

            m_listener.postDiaryAdapter_onPost( this );
        }
    }

    @Override
    public void postDiaryMood_onMood(View view, int mood) {
        // The adapter does not write the chosen mood into m_diary; the value only reaches the
        // listener, so m_diary.mood, which setMoodView reads, changes only if something else
        // updates it.
        if ( m_listener != null ) {

            m_listener.postDiaryAdapter_onMood( this, mood );
        }
    }

    /**
     * onPost receives the adapter when the button is pressed; onMood receives the adapter and the
     * mood value chosen in the mood cell.
     */
    public interface CDLPostDiaryAdapterListener {
        public void postDiaryAdapter_onPost( ArrayAdapter adapter );
        public void postDiaryAdapter_onMood( ArrayAdapter adapter, int mood );
    }
}
