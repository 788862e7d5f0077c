/*
 * Lets the user edit the event held by CDLPostEventManager and send it to the server. The list
 * rows are typed codes, and onItemClick dispatches on the code. Text fields go to child edit
 * fragments, whose results return through onPopFragmentResult keyed by request code. Photos go
 * through the crop flow, and the hold date through a date dialog followed by a time dialog.
 * Posting first uploads each image that has no identity, with set_image.asp requests running side
 * by side, and sends set_event.asp only once every image has one; responses are handled on the UI
 * thread.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.date.CDLDateTimeUtils;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.post.CDLPostEventManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostEventAdapter;

import org.json.JSONObject;

/** イベント投稿フラグメント */
public class CDLPostEventFragment extends CDLCommonCropFragment implements AdapterView.OnItemClickListener
	, CDLAPIRequest.RequestListener
	, CDLPostEventAdapter.CDLPostEventAdapterListener {
	public static final String fragmentTag = "post_event";

	/// リクエストフレグメントコードイベント名
	private static final int REQUEST_FRAGMENT_NAME = 1;

	/// リクエストフレグメントコードイベント概要
	private static final int REQUEST_FRAGMENT_DESCRIPTION = 2;

	/// リクエストフレグメントコードイベント場所
	private static final int REQUEST_FRAGMENT_PLACE = 3;

	/// レスポンスフレグメントコード投稿成功
	public static final int RESULT_POST_SUCCESS = 100;

	/// イベント情報
	private CDLEvent m_event = null;
	/**
	 * Set at the start of postEvent so repeated post taps are ignored; only didMaintenance,
	 * didConnectionError and didError clear it, so a user can retry after a failure.
	 */
	private boolean m_posting = false;

	/// 実際に使ってるアダプタ
	CDLPostEventAdapter m_adapter = null;

	/**
	 * Each picker field is non-null while its dialog exists; onClickDateAction refuses to start a
	 * new date-then-time sequence while either is set.
	 */
	private DatePickerDialog m_datePicker = null;
	private TimePickerDialog m_timePicker = null;

	/**
	 * Hold the date chosen in the first dialog until the time dialog completes; m_nMonth is
	 * zero-based as the DatePicker reports it, and setHoldDate adds one.
	 */
	int m_nYear = 1900;
	int m_nMonth = 0;
	int m_nDay = 1;
	int m_nHour = 0;
	int m_nMinute = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// event があるかどうかチェック
		m_event = CDLPostEventManager.sharedManager().getEvent();
		// Every later method dereferences m_event without a null check, so with no event the
		// activity is closed before any list is built.
		if (m_event == null) {
			getActivity().finish();
			return;
		}

		// タイトル設定
		setTitle("EVENT ENTRY");

		// Xボタン表示
		setCloseButton(true);

		// 項目まで最上部に
		setMatchParent(true);

		// チェック処理
		checkData();

		// アダプタ作成
		makeAdapter();
	}

	// フレグメント結果
	@Override
	public void onPopFragmentResult(int resultCode, int requestCode, Intent data) {
		// Only resultCode 1 with data counts as a confirmed edit; any other result leaves the
		// event fields untouched.
		super.onPopFragmentResult(resultCode, requestCode, data);

		// イベント名
		if (requestCode == REQUEST_FRAGMENT_NAME && resultCode == 1 && data != null) {
			String text = data.getStringExtra("text");
			// A null name becomes empty, which postEventAdapter_onPost still rejects as missing;
			// description and place may stay null, and postEventData leaves null fields out of the
			// request.
			if (text != null) {
				m_event.name = text;
			} else {
				m_event.name = "";
			}
		}

		// イベント概要
		if (requestCode == REQUEST_FRAGMENT_DESCRIPTION && resultCode == 1 && data != null) {
			m_event.description = data.getStringExtra("text");
		}
		if (requestCode == REQUEST_FRAGMENT_PLACE && resultCode == 1 && data != null) {
			m_event.place = data.getStringExtra("text");
		}
	}

	// チェック処理
	public void checkData() {

		// 反映後のアダプタ通知
		if (null != m_adapter) {
			// On the first call from onActivityCreated the adapter does not exist yet, so nothing
			// is notified.
			m_adapter.notifyDataSetChanged();
		}
	}

	// アダプタ作成
	public void makeAdapter() {

		// スクロール開始位置を調整
		setScrollPrice();

		// Each row carries a type code from 0 to 12; onItemClick acts only on 0, 2, 4, 6, 8 and
		// 11, and the delete-date button arrives through postEventAdapter_onDateClear.
		ArrayList<CDLAdapterData> list = new ArrayList<CDLAdapterData>();

		// 写真
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 0;
			list.add(data);
		}
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 1;
			list.add(data);
		}
		// 追加写真
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 2;
			list.add(data);
		}
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 3;
			list.add(data);
		}

		// イベント名
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 4;
			list.add(data);
		}
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 5;
			list.add(data);
		}

		// イベント概要
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 6;
			list.add(data);
		}
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 7;
			list.add(data);
		}

		// 開催日設定
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 8;
			list.add(data);
		}

		// 開催日削除
		// 日付が設定されているのみ
		if (m_event.dateHold != null) {
			// Type 9 is present only while a hold date is set, so the list has 12 rows without a
			// date and 13 with one; setHoldDate and postEventAdapter_onDateClear rebuild the list
			// for this reason.
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 9;
			list.add(data);
		}

		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 10;
			list.add(data);
		}

		// 開催場所
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 11;
			list.add(data);
		}

		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 12;
			list.add(data);
		}


		// A new adapter replaces the previous one on every rebuild, bracketed by the scroll
		// position calls above and below.
		m_adapter = new CDLPostEventAdapter(getActivity(), 0, list);

		m_adapter.setEvent(m_event);

		m_adapter.setListener(this);

		// リスビュー設定
		m_listView.setOnItemClickListener(this);
		m_listView.setAdapter(m_adapter);

		resetScrollPrice();
	}


	/** 戻るイメージの作成 */
	public CDLBackImage makeBackImage() {
		// Shared back image for every edit fragment pushed from this screen.
		CDLBackImage backImage = new CDLBackImage();
		backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		backImage.resId = R.drawable.common_ic_edit4;
		backImage.frame = false;
		return backImage;
	}

	// アイテムをクリックした場合
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are identified by type rather than position because the optional type 9 row shifts
		// every row after it.
		CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(position);

		if (data.type == 0) {
			// 写真
			if (m_event.selectPhotoIndex == 0) {
				startCropping(8
						, getString(R.string.edit_photo_by_camera)
						, getString(R.string.edit_photo_by_library)
						, false);
			} else {
				startCropping(8
						, getString(R.string.edit_photo_by_camera)
						, getString(R.string.edit_photo_by_library)
						, getString(R.string.delete_the_image)
						, false);
			}
		} else if (data.type == 2) {
			// 追加写真
			startCropping(7
					, getString(R.string.add_photo_by_camera)
					, getString(R.string.add_photo_by_library)
					, false);
		} else if (data.type == 4) {
			// イベント名
			CDLPostTextEditFragment fragment = new CDLPostTextEditFragment();
			fragment.setRequestCode(REQUEST_FRAGMENT_NAME);
			// Only the name is labelled required, matching the check in postEventAdapter_onPost.
			// The edited text returns through onPopFragmentResult under REQUEST_FRAGMENT_NAME.
			fragment.setData(m_event.name, "EVENT NAME", getActivity().getString(R.string.event_name), getActivity().getString(R.string.required), 30);
			// 戻るイメージ
			fragment.setBackImage(makeBackImage());
			// フレグメントを第2階層へ
			CDLFragmentManager.pushPostEventFragment(this, fragment, "post_text");

		} else if (data.type == 6) {
			// イベント概要
			CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();
			fragment.setRequestCode(REQUEST_FRAGMENT_DESCRIPTION);
			// Same pattern as the name, with a multi-line editor, no required label and 4000 as
			// the last argument.
			fragment.setData(m_event.description, "EVENT DESCRIPTION", getActivity().getString(R.string.event_description), "", 4000);

			// 戻るイメージ
			fragment.setBackImage(makeBackImage());
			// フレグメントを第2階層へ
			CDLFragmentManager.pushPostEventFragment(this, fragment, "post_multi_text");

		} else if (data.type == 8) {
			// 開催日設定
			onClickDateAction();
		} else if (data.type == 11) {
			// 開催場所
			CDLPostMultiTextEditFragment fragment = new CDLPostMultiTextEditFragment();
			fragment.setRequestCode(REQUEST_FRAGMENT_PLACE);
			// Place reuses the multi-line editor under its own request code, with 500 as the last
			// argument.
			fragment.setData(m_event.place, "EVENT PLACE", getActivity().getString(R.string.event_place), "", 500);

			// 戻るイメージ
			fragment.setBackImage(makeBackImage());
			// フレグメントを第2階層へ
			CDLFragmentManager.pushPostEventFragment(this, fragment, "post_multi_text");

		}
	}

	// 画像のクロップ完了
	@Override
	public void croppingSuccess(CDLImage image, int requestCode) {
		// Request code 7 appends an image and 8 overwrites the one at selectPhotoIndex, or adds
		// the first image when the list is empty. Other codes are ignored.
		if (requestCode == 7) {
			// 追加
			m_event.images.add(image);

			// 反映
			m_adapter.notifyDataSetChanged();
		} else if (requestCode == 8) {
			// 選択中の画像を差し替え
			if (m_event.images.isEmpty()) {
				// With an empty list, set at selectPhotoIndex would throw an
				// IndexOutOfBoundsException, so the first image is appended instead.
				m_event.images.add(image);
			} else {
				m_event.images.set(m_event.selectPhotoIndex, image);
			}

			// 反映
			m_adapter.notifyDataSetChanged();
		}
	}

	// 画像削除
	@Override
	public void croppingOnDelete(int requestCode) {
		// 削除処理
		m_event.images.remove(m_event.selectPhotoIndex);
		// Selection moves back to the preceding image, for example removing index 2 leaves index 1
		// selected. Deletion is only offered when the index is not 0, so the result stays at 0 or
		// above.
		m_event.selectPhotoIndex--;

		// 反映
		m_adapter.notifyDataSetChanged();
	}

	/** 日付設定 */
	public void onClickDateAction() {

		// Taps while either dialog is open are ignored.
		if (m_datePicker == null && m_timePicker == null) {
			showDatePicker();
		}
	}

	public void showDatePicker() {

		// The date dialog starts at the stored hold date when one exists, otherwise at today;
		// Calendar.MONTH is zero-based, which DatePickerDialog expects.
		int year, month, day;
		if (m_event.dateHold == null) {
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DATE);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(m_event.dateHold);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DATE);
		}

		// 日付設定画面
		m_datePicker = new DatePickerDialog(getActivity()
				, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				// A callback from a picker view that is not on screen is dropped; the dismiss
				// listener still clears m_datePicker.
				if (!view.isShown()) {
					return;
				}
				m_nYear = year;
				m_nMonth = monthOfYear;
				m_nDay = dayOfMonth;
				// Cleared before opening the time dialog; the date dialog's dismiss listener
				// clears it again harmlessly.
				m_datePicker = null;

				// 時刻へ
				showTimePicker();
			}
		}
				, year
				, month
				, day
		);
		// Cancel and dismiss both clear the field so the next tap on the date row can open a
		// dialog again.
		m_datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				m_datePicker = null;
			}
		});
				m_datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						m_datePicker = null;
					}
				});
		m_datePicker.setTitle(getActivity().getString(R.string.event_date));
		m_datePicker.show();
	}

	public void showTimePicker() {

		int hour, minute;

		// The time dialog starts at the stored hold time or the current time, independent of the
		// date just picked.
		if (m_event.dateHold == null) {
			Calendar calendar = Calendar.getInstance();
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(m_event.dateHold);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}
		// The final true shows a 24-hour clock, matching the HH pattern in setHoldDate.
		m_timePicker = new TimePickerDialog(getActivity()
				, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (!view.isShown()) {
					return;
				}
				m_nHour = hourOfDay;
				m_nMinute = minute;
				// The date is committed only after both dialogs complete; cancelling the time
				// dialog leaves dateHold unchanged.
				m_timePicker = null;

				// 日付更新
				setHoldDate();
			}
		}
				, hour
				, minute
				, true
		);
		m_timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				m_timePicker = null;
			}
		});
		m_timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				m_timePicker = null;
			}
		});
		m_timePicker.setTitle(getActivity().getString(R.string.event_hold_time));
		m_timePicker.show();
	}

	public void setHoldDate() {

		// 日付を合わせる
		try {
			// Fields are zero-padded and seconds are fixed at 00; for example m_nMonth 0 and
			// m_nDay 5 give "/01/05", and m_nHour 9 with m_nMinute 7 gives " 09:07:00".
			String strDate = m_nYear
					+ "/" + String.format("%02d", m_nMonth + 1)
					+ "/" + String.format("%02d", m_nDay)
					+ " " + String.format("%02d", m_nHour)
					+ ":" + String.format("%02d", m_nMinute)
					+ ":00";
			// The string is parsed in the default time zone; any parse failure is swallowed,
			// leaving dateHold and the list unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = new Date(sdf.parse(strDate).getTime());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			m_event.dateHold = calendar.getTime();

			// 反映
			makeAdapter();
		} catch (Exception e) {

		}
	}

	/** 情報発信 */
	@Override
	public void postEventAdapter_onPost(ArrayAdapter adapter) {

		// An empty or null name stops the post and shows an alert, so no request is sent.
		if (m_event.name != null && m_event.name.length() > 0) {
			// 情報発信へ
			postEvent();

		} else {
			// アラート
			CDLDialogFragment dialog = CDLDialogFragment.newInstance(
					getString(R.string.error)
					, getString(R.string.the_event_name_is_required_field)
					, "OK"
					, null
					, null, null);

			dialog.show(getFragmentManager(), "post_event_no_name");
		}
	}

	/** 開催日削除 */
	@Override
	public void postEventAdapter_onDateClear(ArrayAdapter adapter) {
		// Removing the date and rebuilding drops the type 9 row.
		m_event.dateHold = null;

		// 再作成
		makeAdapter();
	}

	/** 投稿 */
	public void postEvent() {
		// The guard stays set after a successful send; only the error callbacks clear it.
		if (m_posting) {
			return;
		}
		m_posting = true;

		// 画像を投稿
		for (int i = 0; i < m_event.images.size(); ++i) {
			// Only images without a server identity and with a bitmap are uploaded; each request
			// carries its CDLImage in userInfo so the response can update that same object.
			CDLImage image = m_event.images.get(i);
			// identityがないもののみ送信
			if (image.identity == 0 && image.bitmap != null) {
				// 通信
				CDLAPIRequest req = new CDLAPIRequest();
				req.url = "set_image.asp";
				req.userInfo = image;
				// 送信
				req.bitmap = image.bitmap;
				req.listener = this;
				CDLAPI.apiManager().request(req);
			}
		}
		// 投稿状況確認
		checkPostImage();
	}

	/** 選択された写真を投稿しているか */
	public void checkPostImage() {
		// すべての画像を投稿しているかチェック
		int cnt = 0;
		// Runs at the end of postEvent and after every image upload response; the event is sent
		// only when every image has a non-zero identity, so with no images 0 equals 0 and it is
		// sent at once.
		for (int i = 0; i < m_event.images.size(); ++i) {
			CDLImage image = m_event.images.get(i);
			if (image.identity != 0) {
				cnt++;
			}
		}
		if (cnt == m_event.images.size()) {
			// イベント情報投稿
			postEventData();
		}
	}

	/** イベント情報の投稿 */
	public void postEventData() {

		CDLAPIRequest req = new CDLAPIRequest();
		req.url = "set_event.asp";
		req.listener = this;

		// A non-zero identity means an existing event, so its eventid is included.
		if (m_event.identity != 0) {
			req.values.put("eventid", "" + m_event.identity);
		}

		// イベント名
		req.values.put("name", m_event.name);

		// 概要
		if (m_event.description != null && m_event.description.length() > 0) {
			// An empty description is omitted rather than sent as an empty value.
			req.values.put("text", m_event.description);
		}

		// 画像
		StringBuffer text = new StringBuffer();
		// Identities are joined in list order, for example 12 and 34 give "12,34"; with no images
		// an empty string is sent.
		for (int i = 0; i < m_event.images.size(); ++i) {
			CDLImage image = m_event.images.get(i);

			if (i != 0) {
				text.append(",");
			}
			text.append(image.identity);
		}
		req.values.put("imageids", text.toString());

		// 開催日
		if (m_event.dateHold != null) {
			// The hold date is converted from the default locale into the server format by
			// CDLDateTimeUtils.
			req.values.put("date", CDLDateTimeUtils.getServerDateFromDefaultLocale(m_event.dateHold));
		}

		// 開催場所
		if (m_event.place != null) {
			req.values.put("place", m_event.place);
		}


		// 送信
		CDLAPI.apiManager().request(req);
	}

	// 通信成功
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest _req, JSONObject json) {

		// 画像送信の結果
		if ("set_image.asp".equals(_req.url)) {
			try {
				// The identity is written to the CDLImage referenced by userInfo, the same object
				// held in m_event.images, so checkPostImage now counts it. A missing or
				// non-integer key falls into the catch and is reported as a server error.
				int imageId = json.getInt("imageid");
				((CDLImage) _req.userInfo).identity = imageId;

				// 状態確認
				checkPostImage();
			} catch (Exception e) {
				// 通信ミス
				didError(_req, null);
			}

		} else if ("set_event.asp".equals(_req.url)) {
			try {
				int eventId = json.getInt("eventid");
				// A positive eventid is success; anything else shows a message chosen by whether
				// the event was new (identity 0) or existing.
				if (eventId > 0) {
					// 成功

					// 戻る
					getActivity().setResult(RESULT_POST_SUCCESS);
					getActivity().finish();
				} else {
					// プレミアムの可能性

					String msg;
					if (m_event.identity == 0) {
						msg = getString(R.string.You_can_not_edit);
					} else {
						msg = getString(R.string.You_can_not_edit2);
					}
					final CDLPostEventFragment that = this;
					CDLAlertUtils.showErrorAlert(this, new DialogInterface.OnClickListener() {
						// After the alert is tapped, the profile is fetched again; every outcome
						// ends by finishing the activity, and success first posts the
						// "PostEventNotPremium" notification.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// プロフィールを確認
							CDLAccountManager.accountManager().getProfile(CDLPostEventFragment.this.getActivity(), new CDLAccountManager.CDLAccountManagerListener() {
								@Override
								public void didSuccess(int code) {
									// 通知
									CDLObserverCenter.observer().postNotify("PostEventNotPremium");

									// 戻る
									CDLPostEventFragment.this.getActivity().finish();
								}

								@Override
								public void didError(int code) {
									CDLAlertUtils.showServerErrorAlert(that, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 戻る
											CDLPostEventFragment.this.getActivity().finish();
										}
									}, true);
								}

								@Override
								public void didConnectionError(int code) {
									CDLAlertUtils.showConnectionErrorAlert(that, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 戻る
											CDLPostEventFragment.this.getActivity().finish();
										}
									}, true);
								}

								@Override
								public void didMaintenance(int code, String message) {
									CDLAlertUtils.showMaintenanceAlertWithMessage(that, message, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 戻る
											CDLPostEventFragment.this.getActivity().finish();
										}
									}, true);
								}
							});

						}
					}, msg, "event_edit_not_premium", true);

				}
			} catch (Exception e) {
				// 通信ミス
				didError(_req, null);
			}
		}
	}

	// 通信成功
	@Override
	public void didReceive(final CDLAPIRequest _req, final JSONObject json) {

		// A response can arrive after the fragment has left its activity; it is dropped then.
		if (getActivity() == null) {
			return;
		}

		// Network callbacks may run off the UI thread, so handling is moved onto it before
		// touching views or the activity.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				receiveSuccessAPIOnMainThread(_req, json);
			}
		});
	}

	// 通信エラー
	@Override
	public void didMaintenance(CDLAPIRequest _req, JSONObject json) {
		// Each failure clears the posting guard; images that already received an identity keep it,
		// so a retry uploads only the rest.
		m_posting = false;
		CDLAlertUtils.showMaintenanceAlert(this, json);
	}

	// 通信エラー
	@Override
	public void didConnectionError(CDLAPIRequest _req, VolleyError error) {
		m_posting = false;
		CDLAlertUtils.showConnectionErrorAlert(this);
	}

	// 通信エラー
	@Override
	public void didError(CDLAPIRequest _req, VolleyError error) {
		m_posting = false;
		CDLAlertUtils.showServerErrorAlert(this);
	}
}
