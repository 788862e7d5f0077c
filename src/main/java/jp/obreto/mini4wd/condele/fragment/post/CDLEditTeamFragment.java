/*
 * Edits a team taken from CDLEditTeamManager and saves it to the server, in the same flow as the
 * profile editor. Rows of types 2 and 4 push name and description editors, whose text returns
 * through onPopFragmentResult. The adapter's icon and cover callbacks start cropping with codes 13
 * and 14, and its post callback starts the save. New images with identity 0 upload first through
 * set_image.asp; each response stores the returned id and re-runs checkSetTeam, which sends
 * set_team.asp once no image has identity 0. On success the activity gets result 100 and finishes.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.post.CDLEditTeamManager;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLEditTeamAdapter;

import org.json.JSONObject;

public class CDLEditTeamFragment extends CDLCommonCropFragment implements CDLAPIRequest.RequestListener, AdapterView.OnItemClickListener, CDLEditTeamAdapter.CDLEditTeamAdapterListener
{
    /**
     * Request codes tagging the pushed name and description editors; onPopFragmentResult matches
     * on them.
     */
    private final static int REQUEST_FRAGMENT_NAME = 1;
    private final static int REQUEST_FRAGMENT_DESCRIPTION = 2;
    
    public static final String fragmentTag = "editTeam";
    
    /**
     * Result code set on the host activity after set_team.asp succeeds, just before it finishes.
     */
    public static final int RESULT_POST_SUCCESS = 100;
    
    private CDLEditTeamAdapter m_adapter = null;
    /**
     * Team being edited, shared with the adapter; every edit and every returned upload id is
     * written into this object.
     */
    public CDLTeam m_team = null;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        this.setTitle("TEAM EDIT");
        this.setCloseButton(true);
        
        // Without a team there is nothing to edit. The activity is finished, and the return skips
        // makeAdapter, so the list never gets an adapter.
        m_team = CDLEditTeamManager.sharedManager().getTeam();
        if(m_team == null)
        {
            getActivity().finish();
            return;
        }
        
        makeAdapter();
        
        checkData();
    }
    
    @Override
    public void onPopFragmentResult(int parent_requestCode, int requestCode, Intent intent)
    {
        super.onPopFragmentResult(parent_requestCode, requestCode, intent);
        
        // Applied only for the name request code, parent code 1 and a non-null intent. A missing
        // "text" extra becomes an empty string, which editTeamAdapter_onPost then rejects.
        if(requestCode == REQUEST_FRAGMENT_NAME && parent_requestCode == 1 && intent != null)
        {
            String str = intent.getStringExtra("text");
            if(str != null)
            {
                m_team.name = str;
            }
            else
            {
                m_team.name = "";   
            }
        }
        // The description may become null here; checkSetTeam sends an empty string in that case.
        if(requestCode == REQUEST_FRAGMENT_DESCRIPTION && parent_requestCode == 1 && intent != null)
        {
            m_team.description = intent.getStringExtra("text");
        }
    }
    
    public void checkData()
    {
        if(m_adapter != null)
        {
            m_adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Adds one row for each type from 0 to 5. The adapter draws rows by type, and onItemClick
     * reads the tapped row's type.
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
        
        m_adapter = new CDLEditTeamAdapter(this.getActivity(), 0, dataList);
        m_adapter.setTeam(m_team);
        m_adapter.setListener(this);
        
        m_listView.setOnItemClickListener(this);
        m_listView.setAdapter(m_adapter);
    }
    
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
        // Type 2 edits the team name and type 4 the description; each editor carries the request
        // code its result is matched against. Other rows do nothing.
        CDLTypeAdapterData adapterData = (CDLTypeAdapterData)m_adapter.getItem(position);
        if(adapterData.type == 2)
        {
            CDLPostTextEditFragment fragment = new CDLPostTextEditFragment();
            fragment.setRequestCode(REQUEST_FRAGMENT_NAME);
            fragment.setData(m_team.name, "TEAM NAME", this.getActivity().getString(R.string.team_name), this.getActivity().getString(R.string.required), 30);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushEditTeamFragment(this, fragment, "post_text");
        }
        else if(adapterData.type == 4)
        {
            CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();
            fragment.setRequestCode(REQUEST_FRAGMENT_DESCRIPTION);
            fragment.setData(m_team.description, "TEAM DESCRIPTION", this.getActivity().getString(R.string.description), "", 1000);
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushEditTeamFragment(this, fragment, "post_text");
        }
    }
    
    @Override
    public void editTeamAdapter_onEditIcon(ArrayAdapter adapter)
    {
        // Code 13 tags team icon cropping; the delete choice appears only when the current icon
        // has a URL.
        if(m_team.imageIcon != null && m_team.imageIcon.url != null)
        {
            startCropping(13, this.getString(R.string.post_icon_by_camera), this.getString(R.string.post_icon_by_library), this.getString(R.string.delete_the_current_icon_image), false);
        }
        else
        {
            startCropping(13, this.getString(R.string.post_icon_by_camera), this.getString(R.string.post_icon_by_library), false);
        }
    }
    
    @Override
    public void editTeamAdapter_onEditCover(ArrayAdapter adapter)
    {
        // Code 14 tags team cover cropping. When a cover exists, the camera and library choices
        // use the edit_photo strings instead of the post_cover ones.
        if(m_team.imageCover != null && m_team.imageCover.url != null)
        {
            startCropping(14, this.getString(R.string.edit_photo_by_camera), this.getString(R.string.edit_photo_by_library), this.getString(R.string.delete_the_current_cover_image), false);
        }
        else
        {
            startCropping(14, this.getString(R.string.post_cover_by_camera), this.getString(R.string.post_cover_by_library), false);
        }
    }
    
    @Override
    public void croppingOnDelete(int fragmentType)
    {
        // A null image is sent as id "0" by checkSetTeam on the next post.
        if(fragmentType == 13)
        {
            m_team.imageIcon = null;
            m_adapter.notifyDataSetChanged();
        }
        else if(fragmentType == 14)
        {
            m_team.imageCover = null;
            m_adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void croppingSuccess(CDLImage image, int fragmentType)
    {
        // The image is stored without uploading; the post step uploads it while its identity is 0.
        // An unknown code still redraws the list.
        if(fragmentType == 13)
        {
            m_team.imageIcon = image;
        }
        else if(fragmentType == 14)
        {
            m_team.imageCover = image;
        }
        
        m_adapter.notifyDataSetChanged();
    }
    
    @Override
    public void editTeamAdapter_onPost(ArrayAdapter adapter)
    {
        // A null or empty team name shows an error dialog and nothing is sent.
        if(m_team.name == null || m_team.name.length() < 1)
        {
            CDLDialogFragment dlg = CDLDialogFragment.newInstance(this.getString(R.string.error), this.getString(R.string.the_team_name_is_required_field), "OK", null, null, null);
            dlg.show(this.getFragmentManager(), "edit_team_no_name");
        }
        else
        {
            // Each image with identity 0 and a bitmap is uploaded, with the image object passed as
            // userInfo so its returned id lands on the team.
            if(m_team.imageIcon != null && m_team.imageIcon.identity == 0)
            {
                if(m_team.imageIcon.bitmap != null)
                {
                    CDLAPIRequest request = new CDLAPIRequest();
                    request.url = "set_image.asp";
                    request.userInfo = m_team.imageIcon;
                    request.bitmap = m_team.imageIcon.bitmap;
                    request.listener = this;

                    CDLAPI.apiManager().request(request);
                }
            }
            
            if(m_team.imageCover != null && m_team.imageCover.identity == 0)
            {
                if(m_team.imageCover.bitmap != null)
                {
                    CDLAPIRequest request = new CDLAPIRequest();
                    request.url = "set_image.asp";
                    request.userInfo = m_team.imageCover;
                    request.bitmap = m_team.imageCover.bitmap;
                    request.listener = this;

                    CDLAPI.apiManager().request(request);
                }
            }
            
            // Sends the team at once when no upload is pending; otherwise this call does nothing
            // and the last upload response triggers the send.
            this.checkSetTeam();
        }
    }
    
    /**
     * Example with both images new: two uploads are started. The first response fills one id, but
     * the check skips because the other is still 0. The second response fills that id and the team
     * is sent. The teamid value comes from the team's own identity.
     */
    public void checkSetTeam()
    {
        if( (m_team.imageIcon == null || m_team.imageIcon.identity != 0) && (m_team.imageCover == null || m_team.imageCover.identity != 0) )
        {
            CDLAPIRequest request = new CDLAPIRequest();
            request.url = "set_team.asp";
            request.listener = this;
            request.values.put("teamid", "" + m_team.identity);
            request.values.put("name", m_team.name);
            // Unlike the profile editor, "text" is always sent, as an empty string when there is
            // no description.
            if(m_team.description != null)
            {
                request.values.put("text", m_team.description);
            }
            else
            {
                request.values.put("text", "");
            }
            if(m_team.imageIcon == null)
            {
                request.values.put("imageid", "0");
            }
            else
            {
                request.values.put("imageid", "" + m_team.imageIcon.identity);
            }
            if(m_team.imageCover == null)
            {
                request.values.put("coverimageid", "0");
            }
            else
            {
                request.values.put("coverimageid", "" + m_team.imageCover.identity);
            }

            CDLAPI.apiManager().request(request);
        }
    }
    
    /**
     * For an upload, a missing or non-integer imageid throws and is reported as a server error,
     * and the team is not sent. A successful set_team.asp sets RESULT_POST_SUCCESS and closes the
     * activity.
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

                checkSetTeam();
            }
            catch (Exception e)
            {
                this.didError(request, null);
            }
        }
        else if("set_team.asp".equals(request.url))
        {
            getActivity().setResult(RESULT_POST_SUCCESS);
            getActivity().finish();
        }
    }

    @Override
    public void didReceive(final CDLAPIRequest req, final JSONObject response)
    {
        // Skipped once the fragment has no activity. Otherwise handling is moved to the UI thread,
        // because it changes the activity and shows alerts.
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
     * Failure callbacks only alert. Ids from earlier successful uploads stay on the team, so a
     * repeated post does not upload those images again.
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
        
        CDLLogUtils.showLog("edit team destroy");
    }
}
