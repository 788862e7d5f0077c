/*
 * Edits and posts a circuit entry held by CDLPostCircuitManager, shown as a list whose rows open
 * photo cropping or text editors. Results from pushed editors come back through
 * onPopFragmentResult and are written into the circuit, while cropped photos arrive in
 * croppingSuccess or croppingOnDelete. Posting first uploads each image that has no server id
 * through set_image.asp, and each reply stores the returned id and rechecks the list. Once every
 * image has an id, set_circuit.asp is sent with the fields, image ids and tags. m_posting blocks a
 * second post until an error callback clears it; success finishes the activity instead.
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
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.post.CDLPostCircuitManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostCircuitAdapter;

import org.json.JSONObject;

public class CDLPostCircuitFragment extends CDLCommonCropFragment implements AdapterView.OnItemClickListener, CDLAPIRequest.RequestListener, CDLPostCircuitAdapter.CDLPostCircuitAdapterListener {

    /**
     * Tag under which this fragment is registered.
     */
    public  static final String fragmentTag = "post_circuit";

    /**
     * Request codes given to pushed editors so onPopFragmentResult can tell whose text came back.
     */
    private static final int REQUEST_FRAGMENT_NAME = 1;
    private static final int REQUEST_FRAGMENT_DESCRIPTION = 2;
    private static final int REQUEST_FRAGMENT_TAG = 3;

    /**
     * Set as the activity result once set_circuit.asp succeeds, just before the activity finishes.
     */
    public static final int RESULT_POST_SUCCESS = 100;

    private CDLCircuit m_circuit = null;
    /**
     * True from the start of postCircuit until an error callback resets it, so repeated taps on
     * post send nothing more.
     */
    private boolean m_posting = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // With no circuit to edit the screen closes at once, and the return skips the list setup
        // that would dereference m_circuit.
        m_circuit = CDLPostCircuitManager.sharedManager().getCircuit();
        if(m_circuit == null){
            getActivity().finish();
            return;
        }

        setTitle("CIRCUIT ENTRY");
        setCloseButton(true);

        setMatchParent(true);


        // The adapter is still null on this first call, so it does nothing here; makeAdapter
        // builds the list right after.
        checkData();
        makeAdapter();
    }

    @Override
    public void onPopFragmentResult(int resultCode, int requestCode, Intent data){
        super.onPopFragmentResult(resultCode, requestCode, data);

        // A result code of 1 marks an accepted edit; a null name is stored as an empty string,
        // which postCircuitAdapter_onPost then rejects as missing.
        if(requestCode == REQUEST_FRAGMENT_NAME && resultCode == 1 && data != null){
            String name = data.getStringExtra("text");
            if(name != null){
                m_circuit.name = name;
            }else{
                m_circuit.name = "";
            }
        }

        if(requestCode == REQUEST_FRAGMENT_DESCRIPTION && resultCode == 1 && data != null){
            String description = data.getStringExtra("text");
            // Stored as returned, possibly null; postCircuitData sends the description only when
            // it is non-null and non-empty.
            m_circuit.description = description;
        }

        if(requestCode == REQUEST_FRAGMENT_TAG && resultCode == 1 && data != null){
            String tag = data.getStringExtra("text");
            // Only non-empty tags are appended; an empty result adds nothing.
            if(tag != null && tag.length() > 0){
                m_circuit.tags.add(tag);
            }
        }
    }

    public void checkData(){
        if(m_adapter != null){
            m_adapter.notifyDataSetChanged();
        }
    }

    CDLPostCircuitAdapter m_adapter = null;

    /**
     * Builds one row per type, 0 through 9 and then 11, in display order; the adapter draws each
     * type from the shared circuit. Only types 0, 2, 4, 6 and 9 react in onItemClick, and posting
     * is reported through the adapter listener instead.
     */
    public void makeAdapter(){
        ArrayList<CDLAdapterData> adapterDataList = new ArrayList<CDLAdapterData>();

        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 0;
            adapterDataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 1;
            adapterDataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 2;
            adapterDataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 3;
            adapterDataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 4;
            adapterDataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 5;
            adapterDataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 6;
            adapterDataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 7;
            adapterDataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 8;
            adapterDataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 9;
            adapterDataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 11;
            adapterDataList.add(adapterData);
        }

        m_adapter = new CDLPostCircuitAdapter(getActivity(), 0, adapterDataList);
        m_adapter.setCircuit(m_circuit);
        m_adapter.setListener(this);

        m_listView.setOnItemClickListener(this);
        m_listView.setAdapter(m_adapter);
    }

    /**
     * Icon handed to each pushed text editor.
     */
    public CDLBackImage makeBackImage(){
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_edit4;
        backImage.frame = false;

        return backImage;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CDLTypeAdapterData adapterData = (CDLTypeAdapterData)m_adapter.getItem(position);

        if(adapterData.type == 0){
            // The delete choice is offered only when selectPhotoIndex is not 0, so the decrement
            // in croppingOnDelete never takes it below 0. Request code 6 comes back to
            // croppingSuccess as a replace.
            if(m_circuit.selectPhotoIndex == 0){
                startCropping(6, getString(R.string.edit_photo_by_camera), getString(R.string.edit_photo_by_library), false);
            }else{
                startCropping(6, getString(R.string.edit_photo_by_camera), getString(R.string.edit_photo_by_library), getString(R.string.delete_the_image), false);
            }
        }else if(adapterData.type == 2){
            // Request code 5 comes back to croppingSuccess as an append.
            startCropping(5, getString(R.string.add_photo_by_camera), getString(R.string.add_photo_by_library), false);
        }
        else if(adapterData.type == 4){
            CDLPostTextEditFragment fragment = new CDLPostTextEditFragment();
            fragment.setRequestCode(REQUEST_FRAGMENT_NAME);
            // The name editor gets a 30 character limit, the description editor 1000 and the tag
            // editor 20.
            fragment.setData(m_circuit.name, "CIRCUIT NAME", getActivity().getString(R.string.circuit_name), getActivity().getString(R.string.required), 30);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostCircuitFragment(this, fragment, "post_text");
        }else if(adapterData.type == 6){
            CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();
            fragment.setRequestCode(REQUEST_FRAGMENT_DESCRIPTION);
            fragment.setData(m_circuit.description, "CIRCUIT DESCRIPTION", getActivity().getString(R.string.circuit_description), "", 1000);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostCircuitFragment(this, fragment, "post_multi_text");
        }
        else if(adapterData.type == 9){
            CDLPostTextEditFragment fragment = new CDLPostTextEditFragment();
            fragment.setRequestCode(REQUEST_FRAGMENT_TAG);
            // A tag editor always starts empty, because each accepted tag is added as a new entry.
            fragment.setData("", "CIRCUIT TAG", getActivity().getString(R.string.tag), "", 20);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostCircuitFragment(this, fragment, "post_text");
        }
    }

    @Override
    public void croppingOnDelete(int requestCode) {
        // Removes the selected photo and moves the selection to the one before it; with photos [A,
        // B, C] and index 2, C goes and the index becomes 1.
        m_circuit.images.remove(m_circuit.selectPhotoIndex);
        m_circuit.selectPhotoIndex--;

        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void croppingSuccess(CDLImage image, int requestCode) {
        if(requestCode == 5){
            m_circuit.images.add(image);

            m_adapter.notifyDataSetChanged();
        }else if(requestCode == 6){
            // A replace falls back to an append when the selection is past the end; with 2 images
            // and index 2, the new image becomes the third.
            if(m_circuit.selectPhotoIndex < m_circuit.images.size()){
                m_circuit.images.set(m_circuit.selectPhotoIndex, image);
            }else{
                m_circuit.images.add(image);
            }

            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void postCircuitAdapter_onPost(ArrayAdapter adapter){
        // Name is the only required field checked before posting.
        if(m_circuit.name != null && m_circuit.name.length() > 0){
            postCircuit();
        }else{
            CDLDialogFragment.newInstance(getString(R.string.error), getString(R.string.the_circuit_name_is_required_field), "OK", null, null, null).show(getFragmentManager(), "post_circuit_no_name");
        }
    }

    public void postCircuit(){
        if(m_posting){
            return;
        }
        m_posting = true;
        // Only images without a server id and with a bitmap are uploaded; each request carries its
        // image as userInfo so the reply can write the id back.
        for(int i=0; i<m_circuit.images.size(); i++) {
            CDLImage image = m_circuit.images.get(i);
            if(image.identity == 0 && image.bitmap != null){
                CDLAPIRequest request = new CDLAPIRequest();
                request.url = "set_image.asp";
                request.userInfo = image;
                request.bitmap = image.bitmap;
                request.listener = this;
                CDLAPI.apiManager().request(request);
            }
        }

        // Covers the case where nothing needs uploading; with no images, or all already posted,
        // the count matches and the circuit is sent at once.
        checkPostImage();
    }

    /**
     * Sends the circuit only when every image has a nonzero id; it runs once after the uploads
     * start and again after each upload reply. With 3 images of which 1 already has an id, the
     * counts go 1, 2, 3 of 3, and only the last sends.
     */
    public void checkPostImage(){
        int count = 0;
        for(int i=0; i<m_circuit.images.size(); i++) {
            CDLImage image = m_circuit.images.get(i);
            if(image.identity != 0){
                count++;
            }
        }

        if(count == m_circuit.images.size()){
            postCircuitData();
        }
    }

    public void postCircuitData(){
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "set_circuit.asp";
        request.listener = this;
        // A nonzero identity is sent as circuitid; a circuit still at 0 is sent without it.
        if(m_circuit.identity != 0)
            request.values.put("circuitid", ""+m_circuit.identity);
        request.values.put("name", m_circuit.name);
        if(m_circuit.description != null && m_circuit.description.length() > 0)
            request.values.put("text", m_circuit.description);

        StringBuffer imageIds = new StringBuffer();
        for(int i=0; i<m_circuit.images.size(); i++) {
            CDLImage image = m_circuit.images.get(i);
            if(i != 0)
                imageIds.append(",");
            // Ids are joined with commas, so ids 12 and 34 give "12,34".
            imageIds.append(image.identity);
        }
        request.values.put("imageids", imageIds.toString());

        // Commas inside a tag are escaped as "@," and tags are joined with "@,,"
        StringBuffer tags = new StringBuffer("");
        // Tags ["a,b", "c"] become "a@,b@,,c".
        for(int i=0; i<m_circuit.tags.size(); i++) {
            String tag = m_circuit.tags.get(i);
            tag = tag.replaceAll(",", "@,");
            if(i != 0)
                tags.append("@,,");
            tags.append(tag);
        }
        request.values.put("tags", tags.toString());

        CDLAPI.apiManager().request(request);
    }

    /**
     * The request url tells an image upload reply from the final circuit reply.
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject jsonObject){
        if("set_image.asp".equals(request.url)){
            try{
                int imageid = jsonObject.getInt("imageid");

                CDLImage postedImage = (CDLImage)request.userInfo;
                postedImage.identity = imageid;

                checkPostImage();
            }catch (Exception e){
                // A reply without an integer imageid goes to didError, which clears m_posting and
                // shows the server error alert.
                didError(request, null);
            }
        }else if("set_circuit.asp".equals(request.url)){
            getActivity().setResult(RESULT_POST_SUCCESS);
            getActivity().finish();
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject jsonObject) {
        // A fragment no longer attached to an activity drops the reply.
        if(getActivity() == null){
            return;
        }
        // Moves handling to the UI thread, since the reply code changes image ids, the activity
        // result and the list.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, jsonObject);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject jsonObject) {
        // Each failure path clears m_posting so the user can try posting again.
        m_posting = false;
        CDLAlertUtils.showMaintenanceAlert(this, jsonObject);
    }

    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        m_posting = false;
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        m_posting = false;
        CDLAlertUtils.showServerErrorAlert(this);
    }
}
