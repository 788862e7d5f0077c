/*
 * Lists the machines that use one part, two per row, loaded in pages of 20 with pull-to-refresh
 * and load-more on scrolling to the bottom. Two requests run independently: one for the total
 * count and one for each page. Pages are requested by a 1-based offset built from loadCount. Both
 * responses recompute whether loading has ended, then rebuild the adapter. m_isLoading keeps page
 * requests from overlapping. On a failed page request, endLoadingOnError clears that flag and
 * takes back the page step.
 */
package jp.obreto.mini4wd.condele.fragment.detail;

import android.os.Bundle;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.part.CDLPartDetailManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.detail.CDLPartMachineAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLPartMachineFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener,
        CDLPartMachineAdapter.CDLPartMachineAdapterListener {

    /**
     * Bundle key for the part identity, written on save and read back in onCreate.
     */
    private static String SAVE_PART_ID = "save_part_id";
    /**
     * Page size, used for the request's num value, for the offset, and in both end-of-list tests.
     */
    private static int CDL_LOAD_MACHINE_COUNT = 20;
    /**
     * Null means no first page has arrived yet. While it is null, getPartMachineListAdd sends
     * nothing and makeAdapter shows no load-more row.
     */
    private ArrayList<CDLMachine> m_machines = null;
    private CDLPart m_part = null;
    private CDLPartMachineAdapter m_adapter = null;
    /**
     * Index of the most recently requested page, starting at 0. The page offset is loadCount * 20
     * + 1, so pages 0, 1 and 2 start at 1, 21 and 41.
     */
    int loadCount = 0;
    /**
     * True when no more pages remain. It hides the type 2 row and blocks load-more requests.
     */
    boolean m_isLoadEnd = false;
    /**
     * True while a page request is in flight, so scroll events cannot start a second page request.
     */
    boolean m_isLoading = false;
    /**
     * Total machine count from the count response. It is reset to 0 each time that response
     * arrives.
     */
    int cc = 0;
    /**
     * cc as text for the adapter. It stays null until a count response parses, and while it is
     * null the page handler judges the end by page size instead.
     */
    String machineCount;

    //	---------------------------------------------------------------
    // コールバック
    //	---------------------------------------------------------------
    //
    //	プルダウン
    @Override
    public void onPullToRefresh() {
        // The two requests may answer in either order, and each response recomputes m_isLoadEnd.
        super.onPullToRefresh();
        // Restarts from the first page and asks for the total again.
        getPartMachineList();
        getMachineCount();

    }

    //	---------------------------------------------------------------
    // ライフサイクル
    //	---------------------------------------------------------------
    //
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 最後に閲覧したパーツを保存する
        if (m_part != null) {
            outState.putInt(SAVE_PART_ID, m_part.identity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setPart before onCreate takes priority over saved state. Neither request method checks
        // m_part, so it must be set before onActivityCreated.
        if (m_part != null) return;
        if (savedInstanceState == null) return;

        // 新しく作りなおされるときにパーツを復元
        m_part = CDLPartDetailManager.sharedManager().getPart(savedInstanceState.getInt(SAVE_PART_ID, 0));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("MACHINES");

        setPullToRefresh(true);

        // On return from the back stack, the pages already loaded and loadCount are kept as they
        // are.
        if (m_machines == null) {
            getPartMachineList();
            getMachineCount();
        }

        // Built right away, so only the header shows until the first page arrives.
        makeAdapter();
    }

    //	---------------------------------------------------------------
    // コールバック
    //	---------------------------------------------------------------
    //
    @Override
    public void onScrollBottom() {
        super.onScrollBottom();

        // The load-more guards live inside getPartMachineListAdd, so scroll events that arrive
        // while loading or after the end send nothing.
        getPartMachineListAdd();

    }

    //	---------------------------------------------------------------
    // 公開メソッド
    //	---------------------------------------------------------------
    //
    public void makeAdapter() {
        //スクロールの位置を記憶
        setScrollPrice();

        // Rows are the header, then one type 1 row per pair of machines, then a type 2 load-more
        // row unless loading has ended. For example, 5 machines with more still to load give 1 + 3
        // + 1 = 5 rows.
        List<CDLAdapterData> data = new ArrayList<CDLAdapterData>();
        CDLTypeAdapterData typeData;

        //	ヘッダー
        typeData = new CDLTypeAdapterData();
        typeData.type = 0;
        data.add(typeData);

        //	通常（1行に2機体）
        if (m_machines != null) {
            // Rounds up, so 20 machines give 10 rows and 21 give 11.
            for (int i = 0; i < (m_machines.size() + 1) / 2; i++) {
                typeData = new CDLTypeAdapterData();
                typeData.type = 1;
                data.add(typeData);
            }

            //	追加読み込み
            if (!m_isLoadEnd) {
                typeData = new CDLTypeAdapterData();
                typeData.type = 2;
                data.add(typeData);
            }
        }

        m_adapter = new CDLPartMachineAdapter(getActivity(), 0, data);
        m_adapter.setMachines(m_machines);
        m_adapter.setListener(this);
        // Null until the count response arrives.
        m_adapter.setCC(machineCount);

        m_listView.setAdapter(m_adapter);

        resetScrollPrice();
    }

    /**
     * Background image for the machine detail screen that a click opens.
     */
    public CDLBackImage makeBackImage() {
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_machine4; //背景画像
        backImage.frame = false;
        return backImage;
    }

    //	---------------------------------------------------------------
    // コールバック
    //	---------------------------------------------------------------
    //
    @Override
    public void onClickItem(int clickId) {
        if (m_machines == null) {
            return;
        }
        // clickId is used directly as an index into m_machines, so it must be a machine's
        // position, not a row position.
        CDLMachine machine = m_machines.get(clickId);

        CDLMachineDetailFragment machineDetailFragment = new CDLMachineDetailFragment();
        machineDetailFragment.setMachine(machine);
        machineDetailFragment.setBackImage(makeBackImage());

        CDLFragmentManager.pushRootFragment(this, machineDetailFragment);
    }

    //	---------------------------------------------------------------
    //  セッター
    //	---------------------------------------------------------------
    //

    public void setPart(CDLPart part) {
        m_part = part;
    }

    //	---------------------------------------------------------------
    //  通信
    //	---------------------------------------------------------------
    //
    public void getMachineCount() {

        CDLAPIRequest request = new CDLAPIRequest();
        // This request leaves isShowLoading at the request's own default and carries no userInfo
        // tag.
        request.url = "get_part_machine_list_count.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        CDLAPI.apiManager().request(request);

    }

    public void getPartMachineList() {
        // Clearing the list blocks load-more until the "New" response arrives; the old machines
        // stay on screen until the next makeAdapter call.
        m_machines = null;

        m_isLoading = true;
        loadCount = 0;
        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_part_machine_list_offset.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        request.values.put("num", "" + CDL_LOAD_MACHINE_COUNT);
        // Offsets are 1-based, so the first page always starts at 1.
        request.values.put("offset", "" + 1);
        // Only the first page shows the loading indicator; later pages load quietly.
        request.isShowLoading = true;

        // The "New" tag makes the page handler start a fresh list.
        request.userInfo = "New";
        CDLAPI.apiManager().request(request);

    }

    public void getPartMachineListAdd() {

        if (m_isLoading == true || m_isLoadEnd == true || m_machines == null) {
            return;
        }

        m_isLoading = true;

        // Raised before the request is sent; endLoadingOnError lowers it again if the request
        // fails.
        loadCount++;

        CDLAPIRequest request = new CDLAPIRequest();
        request.url = "get_part_machine_list_offset.asp";
        request.listener = this;
        request.values.put("partid", "" + m_part.identity);
        request.values.put("num", "" + CDL_LOAD_MACHINE_COUNT);
        // For example, the third page (loadCount 2) asks for offset 2 * 20 + 1 = 41.
        request.values.put("offset", "" + (loadCount * CDL_LOAD_MACHINE_COUNT + 1));
        request.isShowLoading = false;

        request.userInfo = "Add";
        CDLAPI.apiManager().request(request);

    }

    //	------------------------------------------
    //  通信
    //	------------------------------------------
    //
    public void receiveSuccessAPIOnMainThread(final CDLAPIRequest request, JSONObject json) {
        if ("get_part_machine_list_count.asp".equals(request.url)) {
            // 機体数受信

            this.cc = 0;

            try {
                // A missing or non-numeric count goes to didError. Since the URL is not the page
                // endpoint, nothing about paging is reset.
                cc = json.getInt("count");
                machineCount = "" + cc;
                if (m_machines != null) {
                    // This test is skipped before the first page, because the page handler decides
                    // the end then. For example, cc = 40 with loadCount 1 ends, since 40 <= 40.
                    m_isLoadEnd = cc <= (loadCount + 1) * CDL_LOAD_MACHINE_COUNT;
                }

                makeAdapter();
            } catch (Exception e) {
                didError(request, null);
            }
        } else if ("get_part_machine_list_offset.asp".equals(request.url)) {
            // 機体リスト受信

            if ("New".equals(request.userInfo)) {
                // Old machines are dropped only when the first page of a refresh arrives, not when
                // the refresh is sent.
                m_machines = new ArrayList<CDLMachine>();
                loadCount = 0;
            }

            // The end test uses the total, not the size of the page received. With cc = 45,
            // loadCount 0 and 1 keep loading (45 >= 20, 45 >= 40), and loadCount 2 ends (45 < 60).
            // Until the count arrives, a short page counts as the last.
            if (machineCount == null) {
                JSONArray page = json.optJSONArray("machines");
                m_isLoadEnd = page == null || page.length() < CDL_LOAD_MACHINE_COUNT;
            } else if (cc <= (loadCount + 1) * CDL_LOAD_MACHINE_COUNT) {
                m_isLoadEnd = true;
            } else {
                m_isLoadEnd = false;
            }

            try {
                // Dates must match this pattern exactly; a ParseException ends the loop through
                // the catch below.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                JSONArray jsonMachines = json.getJSONArray("machines");

                for (int i = 0; i < jsonMachines.length(); i++) {
                    JSONObject jsonMachine = jsonMachines.getJSONObject(i);

                    CDLMachine machine = new CDLMachine();
                    machine.identity = jsonMachine.getInt("id");
                    machine.name = jsonMachine.getString("name");

                    CDLLogUtils.showLog("id : " + machine.identity + "   name : " + machine.name);

                    // isNull is true both for a missing key and for a JSON null, and in either
                    // case the date is left unset.
                    String strDate = jsonMachine.isNull("regist") ? null : jsonMachine.getString("regist");

                    if (strDate != null) {
                        Calendar cal = Calendar.getInstance();
                        // Passing the date through a Calendar gives back the same instant as the
                        // parsed Date.
                        cal.setTime(new Date(formatter.parse(strDate).getTime()));
                        machine.dateregist = cal.getTime();
                    }

                    CDLLogUtils.showLog("5");
                    strDate = jsonMachine.isNull("modify") ? null : jsonMachine.getString("modify");

                    if (strDate != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(formatter.parse(strDate).getTime()));
                        machine.datemodify = cal.getTime();
                    }
                    CDLLogUtils.showLog("4");
                    // 関連選手を受信
                    JSONObject jsonRacer = jsonMachine.getJSONObject("racer");
                    machine.racer = new CDLRacer();
                    machine.racer.identity = jsonRacer.getInt("id");
                    machine.racer.name = jsonRacer.getString("name");

                    JSONObject jsonRacerImage = jsonRacer.getJSONObject("image");

                    CDLImage racerImage = new CDLImage();
                    racerImage.identity = jsonRacerImage.getInt("id");
                    // A racer image id of 0 means no icon is assigned.
                    if (racerImage.identity != 0) {
                        racerImage.url = jsonRacerImage.getString("url");
                        machine.racer.imageIcon = racerImage;
                    }

                    CDLLogUtils.showLog("3");
                    // 機体画像を受信
                    JSONObject jsonImage = jsonMachine.getJSONObject("image");

                    CDLImage machineImage = new CDLImage();
                    machineImage.identity = jsonImage.getInt("id");
                    // Only a nonzero image id adds an entry, so a machine without an image has an
                    // empty images list here.
                    if (machineImage.identity != 0) {
                        machineImage.url = jsonImage.getString("url");
                        machine.images.add(machineImage);
                    }

                    CDLLogUtils.showLog("2");

                    CDLLogUtils.showLog("1");
                    // Machines are added in response order. If a later entry fails to parse, the
                    // earlier machines of this page stay in the list.
                    m_machines.add(machine);
                }

                makeAdapter();
            } catch (Exception e) {
                // Because the flag is already false when didError runs, endLoadingOnError does not
                // lower loadCount for a page that failed to parse.
                m_isLoading = false;
                didError(request, null);
            }

            // Cleared on both paths so that the next scroll can ask for another page.
            m_isLoading = false;

        }
    }

    //	---------------------------------------------------------------
    // 	デリゲート
    //	---------------------------------------------------------------
    //
    //	メインスレッドで実行
    @Override
    public void didReceive(final CDLAPIRequest request, final JSONObject json) {
        //	受信
        if (getActivity() == null) return;
        // The response is handed to the UI thread, where the adapter is rebuilt; when the fragment
        // is detached, the response is dropped.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiveSuccessAPIOnMainThread(request, json);
            }
        });
    }

    //	メンテ
    @Override
    public void didMaintenance(CDLAPIRequest request, JSONObject response) {
        CDLAlertUtils.showMaintenanceAlert(this, response);
    }

    //	接続エラー
    @Override
    public void didConnectionError(CDLAPIRequest request, VolleyError error) {
        // Paging state is reset before the alert, so the fragment can send page requests again.
        endLoadingOnError(request);
        CDLAlertUtils.showConnectionErrorAlert(this);
    }

    //	サーバエラー
    @Override
    public void didError(CDLAPIRequest request, VolleyError error) {
        endLoadingOnError(request);
        CDLAlertUtils.showServerErrorAlert(this);
    }

    /**
     * Acts only on a page request that is still marked as loading. If a "New" request fails,
     * m_machines stays null, which keeps load-more blocked until a pull-to-refresh or the next
     * onActivityCreated asks again.
     */
    private void endLoadingOnError(CDLAPIRequest request) {
        if ("get_part_machine_list_offset.asp".equals(request.url) && m_isLoading) {
            m_isLoading = false;
            // The failed page is asked for again on the next scroll, not skipped.
            if ("Add".equals(request.userInfo)) {
                loadCount--;
            }
        }
    }
}
