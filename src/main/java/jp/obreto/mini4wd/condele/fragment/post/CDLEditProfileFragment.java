/*
 * Edits the racer's profile in a list screen and saves it to the server. onActivityCreated picks
 * the racer and builds a six-row adapter. Row taps push text editors, whose results come back
 * through onPopFragmentResult. The adapter's icon and cover callbacks start cropping, whose
 * outcome lands in croppingSuccess or croppingOnDelete. On post, each new image (identity 0) is
 * first uploaded through set_image.asp; each upload response stores the returned id and re-runs
 * checkSetProfile, which sends set_profile.asp only once no image still has identity 0. After a
 * successful save the account profile is reloaded and the activity is finished.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLEditProfileAdapter;

import org.json.JSONObject;

public class CDLEditProfileFragment extends CDLCommonCropFragment implements CDLAPIRequest.RequestListener, AdapterView.OnItemClickListener, CDLEditProfileAdapter.CDLEditProfileAdapterListener
{
    /**
     * Request codes given to the pushed text editors; onPopFragmentResult matches them to tell
     * which field the returned text belongs to.
     */
    private final static int REQUEST_FRAGMENT_NAME = 1;
    private final static int REQUEST_FRAGMENT_DESCRIPTION = 2;
    
    public static final String fragmentTag = "editProfile";
    
    private CDLEditProfileAdapter m_adapter = null;
    /**
     * Racer being edited, shared with the adapter; every edit and every returned upload id is
     * written into this object. It is public so a caller can set it before onActivityCreated runs.
     */
    public CDLRacer m_racer = null;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A racer set from outside is kept; the account manager's edit racer is used only when
        // none was given.
        if(m_racer == null)
        {
            m_racer = CDLAccountManager.accountManager().getEditRacer();
        }
        
        this.setTitle("PROFILE EDIT");
        this.setCloseButton(true);
        
        // makeAdapter hands m_racer to the adapter, so the racer must be chosen before this call.
        makeAdapter();
        
        checkData();
    }
    
    @Override
    public void onPopFragmentResult(int parent_requestCode, int requestCode, Intent intent)
    {
        super.onPopFragmentResult(parent_requestCode, requestCode, intent);
        
        // A result is applied only for the name request code, parent code 1 and a non-null intent.
        // A missing "text" extra becomes an empty string, so the name is never null after an edit;
        // onPostProfile still rejects the empty string as missing.
        if(requestCode == REQUEST_FRAGMENT_NAME && parent_requestCode == 1 && intent != null)
        {
            String str = intent.getStringExtra("text");
            if(str != null)
            {
                m_racer.name = str;
            }
            else
            {
                m_racer.name = "";   
            }
        }
        // The description is stored exactly as returned and may become null; checkSetProfile then
        // leaves the "text" value out of the request.
        if(requestCode == REQUEST_FRAGMENT_DESCRIPTION && parent_requestCode == 1 && intent != null)
        {
            m_racer.text = intent.getStringExtra("text");
        }
    }
    
    /**
     * Redraws the list from the current racer; it does nothing if makeAdapter has not run yet.
     */
    public void checkData()
    {
        if(m_adapter != null)
        {
            m_adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Adds one row for each type from 0 to 5. The adapter draws each row by its type, and
     * onItemClick reads the tapped row's type rather than its position.
     */
    public void makeAdapter()
    {
        List<CDLAdapterData> dataList = new ArrayList<CDLAdapterData>();
        
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 0;
            dataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 1;
            dataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 2;
            dataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 3;
            dataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 4;
            dataList.add(adapterData);
        }
        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 5;
            dataList.add(adapterData);
        }
        
        // The adapter gets this fragment as its listener, which is how its buttons reach
        // onEditIcon, onEditCover and onPostProfile.
        m_adapter = new CDLEditProfileAdapter(this.getActivity(), 0, dataList);
        m_adapter.setRacer(m_racer);
        m_adapter.setListener(this);
        
        m_listView.setOnItemClickListener(this);
        m_listView.setAdapter(m_adapter);
    }
    
    /**
     * Builds a new background descriptor for each pushed editor, drawn from a drawable resource
     * with no frame.
     */
    public CDLBackImage makeBackImage()
    {
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_edit4;
        backImage.frame = false;
        
        return backImage;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Type 2 opens a single-line editor seeded with the current name and tagged
        // REQUEST_FRAGMENT_NAME. Type 4 opens a multi-line editor for the description, tagged
        // REQUEST_FRAGMENT_DESCRIPTION. Any other row type does nothing here.
        CDLTypeAdapterData adapterData = (CDLTypeAdapterData)m_adapter.getItem(position);
        if(adapterData.type == 2)
        {
            CDLPostTextEditFragment fragment = new CDLPostTextEditFragment();
            fragment.setRequestCode(REQUEST_FRAGMENT_NAME);
            fragment.setData(m_racer.name, "PROFILE NAME", this.getActivity().getString(R.string.name), this.getActivity().getString(R.string.required), 30);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushEditProfileFragment(this, fragment, "post_text");
        }
        else if(adapterData.type == 4)
        {
            CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();
            fragment.setRequestCode(REQUEST_FRAGMENT_DESCRIPTION);
            fragment.setData(m_racer.text, "PROFILE DESCRIPTION", this.getActivity().getString(R.string.description), "", 1000);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushEditProfileFragment(this, fragment, "post_text");
        }
    }
    
    /**
     * The delete choice is offered only when the current icon has a server URL. Code 11 tags icon
     * cropping and is the value that croppingOnDelete and croppingSuccess test for.
     */
    @Override
    public void onEditIcon()
    {
        if(m_racer.imageIcon != null && m_racer.imageIcon.url != null)
        {
            startCropping(11, this.getString(R.string.post_icon_by_camera), this.getString(R.string.post_icon_by_library), this.getString(R.string.delete_the_current_icon_image), false);
        }
        else
        {
            startCropping(11, this.getString(R.string.post_icon_by_camera), this.getString(R.string.post_icon_by_library), false);
        }
    }
    
    /**
     * Same choice as for the icon, with code 12 tagging the cover.
     */
    @Override
    public void onEditCover()
    {
        if(m_racer.imageCover != null && m_racer.imageCover.url != null)
        {
            startCropping(12, this.getString(R.string.post_cover_by_camera), this.getString(R.string.post_cover_by_library), this.getString(R.string.delete_the_current_cover_image), false);
        }
        else
        {
            startCropping(12, this.getString(R.string.post_cover_by_camera), this.getString(R.string.post_cover_by_library), false);
        }
    }
    
    /**
     * Setting the image to null makes checkSetProfile send id "0" for that slot on the next post.
     */
    @Override
    public void croppingOnDelete(int fragmentType)
    {
        if(fragmentType == 11)
        {
            m_racer.imageIcon = null;
            m_adapter.notifyDataSetChanged();
        }
        else if(fragmentType == 12)
        {
            m_racer.imageCover = null;
            m_adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * The cropped image is only stored here, not uploaded; onPostProfile uploads it later while
     * its identity is 0. An unknown code leaves the racer unchanged but still redraws the list.
     */
    @Override
    public void croppingSuccess(CDLImage image, int fragmentType)
    {
        if(fragmentType == 11)
        {
            m_racer.imageIcon = image;
        }
        else if(fragmentType == 12)
        {
            m_racer.imageCover = image;
        }
        
        m_adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onPostProfile()
    {
        // A null or empty name shows an error dialog and sends nothing.
        if(m_racer.name == null || m_racer.name.length() < 1)
        {
            CDLDialogFragment dlg = CDLDialogFragment.newInstance(this.getString(R.string.error), this.getString(R.string.the_name_is_required_field), "OK", null, null, null);
            dlg.show(this.getFragmentManager(), "edit_profile_no_name");
        }
        else
        {
            // Identity 0 marks an image not yet on the server. The image object travels as
            // userInfo, so the response handler writes the returned id into this same object.
            if(m_racer.imageIcon != null && m_racer.imageIcon.identity == 0)
            {
                if(m_racer.imageIcon.bitmap != null)
                {
                    CDLAPIRequest request = new CDLAPIRequest();
                    request.url = "set_image.asp";
                    request.userInfo = m_racer.imageIcon;
                    request.bitmap = m_racer.imageIcon.bitmap;
                    request.listener = this;

                    CDLAPI.apiManager().request(request);
                }
            }
            
            if(m_racer.imageCover != null && m_racer.imageCover.identity == 0)
            {
                if(m_racer.imageCover.bitmap != null)
                {
                    CDLAPIRequest request = new CDLAPIRequest();
                    request.url = "set_image.asp";
                    request.userInfo = m_racer.imageCover;
                    request.bitmap = m_racer.imageCover.bitmap;
                    request.listener = this;

                    CDLAPI.apiManager().request(request);
                }
            }
            
            // Called at once, so a post with no pending uploads sends the profile right away. If
            // uploads were started, this call does nothing and the last upload response triggers
            // it instead.
            this.checkSetProfile();
        }
    }
    
    /**
     * Sends the profile only when neither image still has identity 0. Example: the icon is new and
     * the cover has identity 57. The first call skips; the upload then answers imageid 123, the
     * icon's identity becomes 123, and the next call sends imageid "123" and coverimageid "57".
     */
    public void checkSetProfile()
    {
        if( (m_racer.imageIcon == null || m_racer.imageIcon.identity != 0) && (m_racer.imageCover == null || m_racer.imageCover.identity != 0) )
        {
            CDLAPIRequest request = new CDLAPIRequest();
            request.url = "set_profile.asp";
            request.listener = this;

            request.values.put("name", m_racer.name);
            if(m_racer.text != null)
            {
                request.values.put("text", m_racer.text);
            }
            // A removed image goes out as id "0".
            if(m_racer.imageIcon == null)
            {
                request.values.put("imageid", "0");
            }
            else
            {
                request.values.put("imageid", "" + m_racer.imageIcon.identity);
            }
            if(m_racer.imageCover == null)
            {
                request.values.put("coverimageid", "0");
            }
            else
            {
                request.values.put("coverimageid", "" + m_racer.imageCover.identity);
            }

            CDLAPI.apiManager().request(request);
        }
    }
    
    /**
     * Routes by request URL. For an upload, a missing or non-integer imageid throws and is
     * reported as a server error, and the profile is not sent.
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest request, JSONObject response)
    {
        if("set_image.asp".equals(request.url))
        {
            try
            {
                int imageId = response.getInt("imageid");

                CDLImage image = (CDLImage)request.userInfo;
                image.identity = imageId;

                checkSetProfile();
            }
            catch (Exception e)
            {
                this.didError(request, null);
            }
        }
        else if("set_profile.asp".equals(request.url))
        {
            // After the save, the account profile is fetched again. The activity is finished only
            // when that fetch succeeds; its failures map to the same three alerts used for API
            // failures.
            CDLAccountManager.accountManager().getProfile(getActivity(), new CDLAccountManager.CDLAccountManagerListener()
            {
                @Override
                public void didSuccess(int type)
                {
                    CDLEditProfileFragment.this.getActivity().finish();
                }

                @Override
                public void didError(int type)
                {
                    CDLEditProfileFragment.this.didSetProfileError();
                }

                @Override
                public void didConnectionError(int type)
                {
                    CDLEditProfileFragment.this.didSetProfileConnectionError();
                }

                @Override
                public void didMaintenance(int type, String message)
                {
                    CDLEditProfileFragment.this.didSetProfileMaintenance(message);
                }
            });
        }
    }
    
    public void didSetProfileError()
    {
        CDLAlertUtils.showServerErrorAlert(this);
    }
    
    public void didSetProfileConnectionError()
    {
        CDLAlertUtils.showConnectionErrorAlert(this);
    }
    
    public void didSetProfileMaintenance(String message)
    {
        CDLAlertUtils.showMaintenanceAlertWithMessage(this, message);
    }

    @Override
    public void didReceive(final CDLAPIRequest req, final JSONObject response)
    {
        // Does nothing once the fragment has no activity. Otherwise handling moves to the UI
        // thread, because the handler shows alerts and finishes the activity.
        if(this.getActivity() == null)
        {
            return;
        }
        this.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                receiveSuccessAPIOnMainThread(req, response);
            }
        });
    }
    
    /**
     * Failure callbacks only show an alert. Ids stored by earlier successful uploads stay on the
     * racer, so posting again skips the images that were already uploaded.
     */
    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject response)
    {
        CDLAlertUtils.showMaintenanceAlert(this, response);
    }
    
    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error)
    {
        CDLAlertUtils.showConnectionErrorAlert(this);
    }
    
    @Override
    public void didError(CDLAPIRequest request, VolleyError errpr)
    {
        CDLAlertUtils.showServerErrorAlert(this);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        CDLLogUtils.showLog("edit prof fragment destroy");
    }
}
