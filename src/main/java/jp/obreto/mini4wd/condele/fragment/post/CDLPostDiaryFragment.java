/*
 * Lets the user compose and send a diary entry. It reads the diary being edited from the shared
 * CDLPostDiaryManager, shows it as a list of typed rows, and edits that object in place as text
 * editors, the photo cropper and item editors return. Text edits come back through
 * onPopFragmentResult, keyed by request code. Machine, circuit and event picks are handed over
 * through the shared manager's type and before/after slots, and checkData merges them when the
 * activity is created. Posting runs in two stages: every new photo is uploaded first and each
 * reply stores its image id; once all images have ids, a single diary request sends the fields and
 * id lists. m_posting blocks a second post until a request fails, and a successful diary post sets
 * RESULT_POST_SUCCESS on the activity and finishes it.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.model.post.CDLPostDiaryManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostDiaryAdapter;

import org.json.JSONObject;

/**
 * Serves three listener roles: list row taps, the adapter's post and mood callbacks, and replies
 * from API requests it sends itself.
 */
public class CDLPostDiaryFragment
    extends CDLCommonCropFragment
    implements AdapterView.OnItemClickListener, CDLPostDiaryAdapter.CDLPostDiaryAdapterListener, CDLAPIRequest.RequestListener {

    //-------------------------------------------------------------------------
    // 定数
    //-------------------------------------------------------------------------
    public static final String fragmentTag = "post_diary";

    /**
     * Result code set on the host activity just before it finishes, after set_diary.asp succeeds.
     */
    public static final int RESULT_POST_SUCCESS = 100;

    /**
     * Request codes given to pushed text editors and matched against popFragmentId in
     * onPopFragmentResult; each one tells which diary field the returned text belongs to.
     */
    private static final int REQUEST_FRAGMENT_NAME = 1;
    private static final int REQUEST_FRAGMENT_DESCRIPTION = 2;
    private static final int REQUEST_FRAGMENT_TAG = 3;

    //-------------------------------------------------------------------------
    // メンバー変数
    //-------------------------------------------------------------------------

    // DIARY
    private CDLDiary m_diary = null;

    // ADAPTER
    CDLPostDiaryAdapter m_adapter = null;

    // Set while uploads or the diary request are in progress; cleared when a request fails
    private boolean m_posting = false;

    //-------------------------------------------------------------------------
    // オーバーライド:Fragment
    //-------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every later step dereferences m_diary, so a missing diary ends the activity before any
        // layout work.
        m_diary = CDLPostDiaryManager.sharedManager().getDiary();
        if(m_diary == null) {
            // DIARY が無い場合は終了
            getActivity().finish();
            return;
        }
        setTitle("DIARY ENTRY");
        setCloseButton(true);
        setMatchParent(true);
        // checkData must run before makeAdapter so the relative-item rows are built from lists
        // that already include the change just handed back by the item editor.
        checkData();
        makeAdapter();
    }

    //-------------------------------------------------------------------------
    // オーバーライド
    //-------------------------------------------------------------------------
    @Override
    public void onPopFragmentResult(int resultCode, int popFragmentId, Intent intent) {
        super.onPopFragmentResult(resultCode, popFragmentId, intent);
        // resultCode 1 marks an accepted edit; any other code leaves the diary untouched. The
        // editor returns its value in the "text" extra.
        if(popFragmentId == REQUEST_FRAGMENT_NAME && resultCode == 1 && intent != null) {
            String name = intent.getStringExtra("text");
            if(name != null) {
                m_diary.name = name;
            } else {
                // A null title is stored as an empty string, which postDiaryAdapter_onPost then
                // rejects as missing.
                m_diary.name = "";
            }
        }
        if(popFragmentId == REQUEST_FRAGMENT_DESCRIPTION && resultCode == 1 && intent != null) {
            // The description may be stored as null; postDiaryData leaves out the text field when
            // it is null or empty.
            m_diary.description = intent.getStringExtra("text");
        }
        if(popFragmentId == REQUEST_FRAGMENT_TAG && resultCode == 1 && intent != null) {
            String tag = intent.getStringExtra("text");
            // Empty tags are dropped. No check for an equal existing tag is made, so the same tag
            // can be added twice.
            if(tag != null && tag.length() > 0) {
                m_diary.tags.add(tag);
            }
        }
    }

    //-------------------------------------------------------------------------
    // 独自
    //-------------------------------------------------------------------------
    public void checkData() {
        // The shared manager carries the item editor's result. The type says which list it touched
        // (1 machines, 2 circuits, 3 events), and the before/after objects describe the change.
        int type = CDLPostDiaryManager.sharedManager().getType();
        if(type == 1) {
            // マシン
            CDLMachine bMachine = CDLPostDiaryManager.sharedManager().getBeforeMachine();
            CDLMachine aMachine = CDLPostDiaryManager.sharedManager().getAfterMachine();
            checkRelativeData(m_diary.machines, bMachine, aMachine);
        } else if(type == 2) {
            // サーキット
            CDLCircuit bCircuit = CDLPostDiaryManager.sharedManager().getBeforeCircuit();
            CDLCircuit aCircuit = CDLPostDiaryManager.sharedManager().getAfterCircuit();
            checkRelativeData(m_diary.circuits, bCircuit, aCircuit);
        } else if(type == 3) {
            // イベント
            CDLEvent bEvent = CDLPostDiaryManager.sharedManager().getBeforeEvent();
            CDLEvent aEvent = CDLPostDiaryManager.sharedManager().getAfterEvent();
            checkRelativeData(m_diary.events, bEvent, aEvent);
        }
        // Resetting the type to 0 and clearing the items consumes the hand-off, so a later call
        // does not apply the same change again.
        CDLPostDiaryManager.sharedManager().setType(0);
        CDLPostDiaryManager.sharedManager().clearItems();
    }

    /**
     * Merges one before/after pair into a relative-item list, matching items by
     * CDLObject.identity; T must be a CDLObject subclass or the casts throw ClassCastException. No
     * before means an addition, no after means a removal, and both means a replacement.
     */
    public <T> void checkRelativeData(ArrayList<T> items, T beforeObject, T afterObject) {
        if(beforeObject == null) {
            if(afterObject == null) {
                return;
            }
            // Addition: any item with the same identity is removed and the new object is appended,
            // so re-adding an item moves it to the end. Example: [A(5), B(7)] plus C(7) gives
            // [A(5), C(7)].
            CDLObject afterObj = (CDLObject)afterObject;
            for(T obj : items) {
                CDLObject itemObject = (CDLObject)obj;
                if(itemObject.identity == afterObj.identity) {
                    // Breaking right after the remove keeps the for-each iterator from advancing
                    // over the modified list, which would throw ConcurrentModificationException.
                    items.remove(obj);
                    break;
                }
            }
            items.add(afterObject);
        } else {
            if(afterObject == null) {
                // Removal uses the list's equality lookup on the before object, which onItemClick
                // took from this same list.
                items.remove(beforeObject);
                return;
            }
            // An untouched edit returns the very object that onItemClick stored as both before and
            // after, so nothing changes. An equal identity also leaves the list as it is.
            if(afterObject == beforeObject) {
                return;
            }
            CDLObject afterObj = (CDLObject)afterObject;
            CDLObject beforeObj = (CDLObject)beforeObject;
            if(afterObj.identity == beforeObj.identity) {
                return;
            }
            // Replacement: first drop any other entry that already has the new identity, then put
            // the new object in the old one's slot so its position is kept. Example: [A(1), B(2),
            // C(3)] with A replaced by D(3) removes C, then sets index 0, giving [D(3), B(2)].
            for(T obj : items) {
                CDLObject itemObject = (CDLObject)obj;
                if(itemObject.identity == afterObj.identity) {
                    items.remove(obj);
                    break;
                }
            }
            int index = items.indexOf(beforeObject);
            items.set(index, afterObject);
        }
    }

    /**
     * Builds the whole row list from the current diary; the order here is the display order, and
     * onItemClick dispatches on each row's type. Rows 11, 17 and 14 repeat once per machine, event
     * and circuit, carry ln as the index into that list, and come before that list's add row.
     */
    public void makeAdapter() {
        // setScrollPrice and resetScrollPrice bracket the adapter swap, so the list rebuild stays
        // between them.
        setScrollPrice();

        ArrayList<CDLAdapterData> list = new ArrayList<>();
        CDLTypeAdapterData typeData = null;

        // 0:写真の編集
        typeData = new CDLTypeAdapterData();
        typeData.type = 0;
        list.add(typeData);

        typeData = new CDLTypeAdapterData();
        typeData.type = 1;
        list.add(typeData);

        // 2:写真の追加
        typeData = new CDLTypeAdapterData();
        typeData.type = 2;
        list.add(typeData);

        typeData = new CDLTypeAdapterData();
        typeData.type = 3;
        list.add(typeData);

        // 4:タイトル
        typeData = new CDLTypeAdapterData();
        typeData.type = 4;
        list.add(typeData);

        typeData = new CDLTypeAdapterData();
        typeData.type = 5;
        list.add(typeData);

        // 6:本文
        typeData = new CDLTypeAdapterData();
        typeData.type = 6;
        list.add(typeData);

        typeData = new CDLTypeAdapterData();
        typeData.type = 7;
        list.add(typeData);

        typeData = new CDLTypeAdapterData();
        typeData.type = 8;
        list.add(typeData);

        typeData = new CDLTypeAdapterData();
        typeData.type = 9;
        list.add(typeData);

        // 11:関連マシン
        for(int ln = 0; ln < m_diary.machines.size(); ln++) {
            typeData = new CDLTypeAdapterData();
            typeData.type = 11;
            typeData.ln = ln;
            list.add(typeData);
        }

        // 10:マシン追加
        typeData = new CDLTypeAdapterData();
        typeData.type = 10;
        list.add(typeData);

        typeData = new CDLTypeAdapterData();
        typeData.type = 15;
        list.add(typeData);

        // 17:関連イベント
        for(int ln = 0; ln < m_diary.events.size(); ln++) {
            typeData = new CDLTypeAdapterData();
            typeData.type = 17;
            typeData.ln = ln;
            list.add(typeData);
        }

        // 16:イベント追加
        typeData = new CDLTypeAdapterData();
        typeData.type = 16;
        list.add(typeData);

        typeData = new CDLTypeAdapterData();
        typeData.type = 12;
        list.add(typeData);

        // 14:関連サーキット
        for(int ln = 0; ln < m_diary.circuits.size(); ln++) {
            typeData = new CDLTypeAdapterData();
            typeData.type = 14;
            typeData.ln = ln;
            list.add(typeData);
        }

        // 13:サーキット追加
        typeData = new CDLTypeAdapterData();
        typeData.type = 13;
        list.add(typeData);

        typeData = new CDLTypeAdapterData();
        typeData.type = 18;
        list.add(typeData);

        typeData = new CDLTypeAdapterData();
        typeData.type = 19;
        list.add(typeData);

        // 20:タグ追加
        typeData = new CDLTypeAdapterData();
        typeData.type = 20;
        list.add(typeData);

        typeData = new CDLTypeAdapterData();
        typeData.type = 21;
        list.add(typeData);

        // The adapter gets the diary object itself plus this fragment as its listener; relative
        // rows are counted only here, so a change in list length shows only after this method runs
        // again.
        m_adapter = new CDLPostDiaryAdapter(getActivity(), 0, list);
        m_adapter.setDiary(m_diary);
        m_adapter.setListener(this);
        m_listView.setOnItemClickListener(this);
        m_listView.setAdapter(m_adapter);

        resetScrollPrice();
    }

    /**
     * A new back image is built for every pushed editor rather than shared between them.
     */
    public CDLBackImage makeBackImage() {
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_edit4;
        backImage.frame = false;
        return backImage;
    }

    //-------------------------------------------------------------------------
    // デリゲート:AdapterView.OnItemClickListener
    //-------------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row types without a branch below do nothing when tapped.
        CDLTypeAdapterData typeData = (CDLTypeAdapterData)m_adapter.getItem(position);
        if(typeData.type == 0) {
            // When the first photo is selected (index 0), only the camera and library choices are
            // passed; any other selection also gets the delete choice. Mode 10 comes back to
            // croppingSuccess as a replacement of the selected photo.
            if(m_diary.selectPhotoIndex == 0) {
                startCropping(10,
                        getString(R.string.edit_photo_by_camera),
                        getString(R.string.edit_photo_by_library),
                        false);
            } else {
                startCropping(10,
                        getString(R.string.edit_photo_by_camera),
                        getString(R.string.edit_photo_by_library),
                        getString(R.string.delete_the_image),
                        false);
            }
        } else if(typeData.type == 2) {
            // Mode 9 comes back to croppingSuccess as an append.
            startCropping(9,
                    getString(R.string.add_photo_by_camera),
                    getString(R.string.add_photo_by_library),
                    false);
        } else if(typeData.type == 4) {
            CDLPostTextEditFragment fragment = new CDLPostTextEditFragment();
            fragment.setRequestCode(REQUEST_FRAGMENT_NAME);
            // The title editor starts with the current name and its reply is matched by
            // REQUEST_FRAGMENT_NAME. The last argument is 30 here, 1000 for the body and 20 for a
            // tag.
            fragment.setData(m_diary.name, "DIARY TITLE", getActivity().getString(R.string.diary_name), getActivity().getString(R.string.required), 30);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostDiaryFragment(this, fragment, "post_text");
        } else if(typeData.type == 6) {
            CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();
            fragment.setRequestCode(REQUEST_FRAGMENT_DESCRIPTION);
            fragment.setData(m_diary.description, "DIARY TEXT", getActivity().getString(R.string.diary_description), "", 1000);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostDiaryFragment(this, fragment, "post_multi_text");
        } else if(typeData.type == 20) {
            CDLPostTextEditFragment fragment = new CDLPostTextEditFragment();
            fragment.setRequestCode(REQUEST_FRAGMENT_TAG);
            // The tag editor always starts empty because each accepted reply appends a new tag
            // rather than changing an existing one.
            fragment.setData("", "DIARY TAG", getActivity().getString(R.string.tag), "", 20);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostDiaryFragment(this, fragment, "post_text");
        } else if(typeData.type == 11) {
            // Editing an existing machine stores the same object as both before and after, so
            // checkData sees no change unless the after slot is replaced while the editor is open.
            CDLPostDiaryManager.sharedManager().clearItems();
            CDLPostDiaryManager.sharedManager().setType(1);
            CDLPostDiaryManager.sharedManager().setBeforeMachine(m_diary.machines.get(typeData.ln));
            CDLPostDiaryManager.sharedManager().setAfterMachine(m_diary.machines.get(typeData.ln));
            CDLPostDiaryEditItemFragment fragment = new CDLPostDiaryEditItemFragment();
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostDiaryFragment(this, fragment, "post_diary_edit_item");
        } else if(typeData.type == 10) {
            // Adding a machine sets only the type, so this call stores no before object, and
            // checkData treats a returned after object as an addition.
            CDLPostDiaryManager.sharedManager().clearItems();
            CDLPostDiaryManager.sharedManager().setType(1);
            CDLPostDiaryEditItemFragment fragment = new CDLPostDiaryEditItemFragment();
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostDiaryFragment(this, fragment, "post_diary_edit_item");
        } else if(typeData.type == 14) {
            // Uses the same before/after hand-off as the machine branch, for circuits (type 2).
            CDLPostDiaryManager.sharedManager().clearItems();
            CDLPostDiaryManager.sharedManager().setType(2);
            CDLPostDiaryManager.sharedManager().setBeforeCircuit(m_diary.circuits.get(typeData.ln));
            CDLPostDiaryManager.sharedManager().setAfterCircuit(m_diary.circuits.get(typeData.ln));
            CDLPostDiaryEditItemFragment fragment = new CDLPostDiaryEditItemFragment();
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostDiaryFragment(this, fragment, "post_diary_edit_item");
        } else if(typeData.type == 13) {
            CDLPostDiaryManager.sharedManager().clearItems();
            CDLPostDiaryManager.sharedManager().setType(2);
            CDLPostDiaryEditItemFragment fragment = new CDLPostDiaryEditItemFragment();
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostDiaryFragment(this, fragment, "post_diary_edit_item");
        } else if(typeData.type == 17) {
            // Uses the same before/after hand-off as the machine branch, for events (type 3).
            CDLPostDiaryManager.sharedManager().clearItems();
            CDLPostDiaryManager.sharedManager().setType(3);
            CDLPostDiaryManager.sharedManager().setBeforeEvent(m_diary.events.get(typeData.ln));
            CDLPostDiaryManager.sharedManager().setAfterEvent(m_diary.events.get(typeData.ln));
            CDLPostDiaryEditItemFragment fragment = new CDLPostDiaryEditItemFragment();
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostDiaryFragment(this, fragment, "post_diary_edit_item");
        } else if(typeData.type == 16) {
            CDLPostDiaryManager.sharedManager().clearItems();
            CDLPostDiaryManager.sharedManager().setType(3);
            CDLPostDiaryEditItemFragment fragment = new CDLPostDiaryEditItemFragment();
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostDiaryFragment(this, fragment, "post_diary_edit_item");
        }
    }

    //-------------------------------------------------------------------------
    // クロップ結果
    //-------------------------------------------------------------------------
    @Override
    public void croppingOnDelete(int mode) {
        // Removes the selected photo and moves the selection back by one. For example, deleting
        // index 2 of 4 leaves 3 photos with index 1 selected. The delete choice is passed only
        // when the index is not 0, so on that path the decrement starts from at least 1.
        m_diary.images.remove(m_diary.selectPhotoIndex);
        m_diary.selectPhotoIndex--;
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void croppingSuccess(CDLImage image, int mode) {
        // mode is the value passed to startCropping: 9 appends and 10 replaces the selected photo.
        // New images are uploaded later, in postDiary.
        if(mode == 9) {
            m_diary.images.add(image);
            m_adapter.notifyDataSetChanged();
        } else if(mode == 10) {
            m_diary.images.set(m_diary.selectPhotoIndex, image);
            m_adapter.notifyDataSetChanged();
        }
    }

    //-------------------------------------------------------------------------
    // デリゲート:CDLPostDiaryAdapter.CDLPostDiaryAdapterListener
    //-------------------------------------------------------------------------
    @Override
    public void postDiaryAdapter_onPost(ArrayAdapter arrayAdapter) {
        // The title is the only field checked before posting; an empty or null title shows an
        // error dialog instead.
        if(m_diary.name != null && m_diary.name.length() > 0) {
            postDiary();
        } else {
            CDLDialogFragment dialog = CDLDialogFragment.newInstance(
                    getString(R.string.error),
                    getString(R.string.the_diary_title_is_required_field),
                    "OK",
                    null,
                    null,
                    null);
            dialog.show(getFragmentManager(), "post_diary_no_name");
        }
    }

    @Override
    public void postDiaryAdapter_onMood(ArrayAdapter arrayAdapter, int mood) {
        // The mood is stored as given and later sent as a decimal string.
        if(m_diary != null) {
            m_diary.mood = mood;
        }
    }

    //-------------------------------------------------------------------------
    // POST
    //-------------------------------------------------------------------------
    public void postDiary() {
        // Ignores repeated taps while a post is in flight. The flag is cleared only by the failure
        // callbacks, because success finishes the activity.
        if(m_posting) {
            return;
        }
        m_posting = true;
        // 画像をPOST
        for(int ln = 0; ln < m_diary.images.size(); ln++) {
            CDLImage image = m_diary.images.get(ln);
            // Only images without a server id and with bitmap data are uploaded. The image object
            // travels as userInfo so the reply can write its id back, and images that already got
            // an id in a failed attempt are skipped on retry.
            if(image.identity == 0 && image.bitmap != null) {
                CDLAPIRequest request = new CDLAPIRequest();
                request.url = "set_image.asp";
                request.userInfo = image;
                request.bitmap = image.bitmap;
                request.listener = this;
                CDLAPI.apiManager().request(request);
            }
        }
        // Called right away so a diary with no pending uploads, including one with no images, is
        // posted immediately; otherwise each upload reply calls it again.
        checkPostImage();
    }

    /**
     * Posts the diary only when every image has a non-zero identity. Example: with three images,
     * one already id 12 and two new, the count is 1 of 3 now, 2 after the first reply and 3 after
     * the second, and only then does postDiaryData run.
     */
    public void checkPostImage() {
        int cnt = 0;
        for(int ln = 0; ln < m_diary.images.size(); ln++) {
            CDLImage image = m_diary.images.get(ln);
            if(image.identity != 0) {
                cnt++;
            }
        }
        if(cnt == m_diary.images.size()) {
            postDiaryData();
        }
    }

    public void postDiaryData() {
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_diary.asp";
        request.listener = this;
        // diaryid is sent only for a diary that already has a server identity; an identity of 0
        // sends no diaryid.
        if(m_diary.identity != 0) {
            request.values.put("diaryid", "" + m_diary.identity);
        }
        request.values.put("title", m_diary.name);
        if(m_diary.description != null && m_diary.description.length() > 0) {
            request.values.put("text", m_diary.description);
        }
        request.values.put("mood", "" + m_diary.mood);

        StringBuilder tagsStr = new StringBuilder("");
        for(int ln = 0; ln < m_diary.tags.size(); ln++) {
            String tag = m_diary.tags.get(ln);
            // Commas inside a tag become "@," and tags are joined with "@,,". Example: ["a,b",
            // "c"] gives "a@,b@,,c", and no tags gives an empty string.
            tag = tag.replaceAll(",", "@,");
            if(ln != 0) {
                tagsStr.append("@,,");
            }
            tagsStr.append(tag);
        }
        request.values.put("tags", tagsStr.toString());

        StringBuilder imageIds = new StringBuilder("");
        // Image ids follow list order and are comma-joined, e.g. "12,15". All are non-zero here
        // because postDiaryData is only called from checkPostImage, which waits for them.
        for(int ln = 0; ln < m_diary.images.size(); ln++) {
            CDLImage image = m_diary.images.get(ln);
            if(ln != 0) {
                imageIds.append(",");
            }
            imageIds.append(image.identity);
        }
        request.values.put("imageids", imageIds.toString());

        StringBuilder machineIds = new StringBuilder("");
        // Machine, circuit and event ids use the same plain comma join; an empty list sends an
        // empty string.
        for(int ln = 0; ln < m_diary.machines.size(); ln++) {
            CDLMachine machine = m_diary.machines.get(ln);
            if(ln != 0) {
                machineIds.append(",");
            }
            machineIds.append(machine.identity);
        }
        request.values.put("machineids", machineIds.toString());

        StringBuilder circuitIds = new StringBuilder("");
        for(int ln = 0; ln < m_diary.circuits.size(); ln++) {
            CDLCircuit circuit = m_diary.circuits.get(ln);
            if(ln != 0) {
                circuitIds.append(",");
            }
            circuitIds.append(circuit.identity);
        }
        request.values.put("circuitids", circuitIds.toString());

        StringBuilder eventIds = new StringBuilder("");
        for(int ln = 0; ln < m_diary.events.size(); ln++) {
            CDLEvent event = m_diary.events.get(ln);
            if(ln != 0) {
                eventIds.append(",");
            }
            eventIds.append(event.identity);
        }
        request.values.put("eventids", eventIds.toString());

        CDLAPI.apiManager().request(request);
    }

    public void receiveSuccessAPIOnMainThread(final CDLAPIRequest request, JSONObject jsonObject) {
        // Replies are told apart by the request's url.
        if("set_image.asp".equals(request.url)) {
            try {
                // The id is written onto the same CDLImage held in m_diary.images, which is what
                // checkPostImage counts. A missing or non-integer imageid goes to didError, which
                // clears m_posting.
                int imageId = jsonObject.getInt("imageid");
                CDLImage image = (CDLImage)request.userInfo;
                image.identity = imageId;
                checkPostImage();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if("set_diary.asp".equals(request.url)) {
            // 成功：Activityで結果をセットし、ActivityをFinishする
            getActivity().setResult(RESULT_POST_SUCCESS);
            getActivity().finish();
        }
    }

    //-------------------------------------------------------------------------
    // デリゲート:CDLAPIRequest.RequestListener
    //-------------------------------------------------------------------------
    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject jsonObject) {
        // Replies that arrive when the fragment is no longer attached to an activity are dropped.
        if(getActivity() == null) {
            return;
        }
        // Handling moves onto the UI thread because it changes the diary, the images counted for
        // posting and the activity result.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, jsonObject);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject jsonObject) {
        // Each failure clears m_posting so a later tap can post again; uploads that already
        // succeeded keep their ids.
        m_posting = false;
        CDLAlertUtils.showMaintenanceAlert(this, jsonObject);
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        // Clears m_posting for the same reason as didMaintenance, then shows the connection error
        // alert.
        m_posting = false;
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        // Also reached from an unreadable set_image.asp reply, with a null error; it clears
        // m_posting and shows the server error alert.
        m_posting = false;
        CDLAlertUtils.showServerErrorAlert(this);
    }

}
