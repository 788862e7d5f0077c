/*
 * Runs a two-stage image pick-and-crop flow for subclasses, ending in a Bitmap handed to
 * croppingSuccess. First it checks permissions and shows an action sheet for camera or gallery,
 * with an optional delete item. The picked image then leads to a second sheet offering an external
 * crop, the built-in CDLCropImageActivity, or cancel. Each step carries its state in a request
 * code or sheet tag: a base of 1000, 2000, 3000 or 4000 plus the crop type, which % 1000 recovers.
 * Camera, gallery and trim URIs live in fields that survive instance-state saves. deleteTmpImages
 * clears them on cancel, error or success.
 */
package jp.obreto.mini4wd.condele.fragment.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLCropImageActivity;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.model.actionsheet.CDLActionSheet;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.image.CDLImageManager;
import jp.obreto.mini4wd.condele.model.observer.CDLActionSheetObserverCenter;

// 画像取得機能関連
public class CDLCommonCropFragment extends CDLCommonListFragment {
    // 取得後の動作モード
    public static final int CDL_CROP_IMAGE_TYPE_NONE = 0;
    /**
     * Crop types run from 1 to 14 and must stay below 1000, because they are added to the request
     * bases and recovered with % 1000; the switches in onActionSheet pick the trim shape and size
     * from them.
     */
    public static final int CDL_CROP_IMAGE_TYPE_MACHINE_ADD = 1;
    public static final int CDL_CROP_IMAGE_TYPE_MACHINE_EDIT = 2;
    public static final int CDL_CROP_IMAGE_TYPE_PART_ADD = 3;
    public static final int CDL_CROP_IMAGE_TYPE_PART_EDIT = 4;
    public static final int CDL_CROP_IMAGE_TYPE_CIRCUIT_ADD = 5;
    public static final int CDL_CROP_IMAGE_TYPE_CIRCUIT_EDIT = 6;
    public static final int CDL_CROP_IMAGE_TYPE_EVENT_ADD = 7;
    public static final int CDL_CROP_IMAGE_TYPE_EVENT_EDIT = 8;
    public static final int CDL_CROP_IMAGE_TYPE_DIARY_ADD = 9;
    public static final int CDL_CROP_IMAGE_TYPE_DIARY_EDIT = 10;
    public static final int CDL_CROP_IMAGE_TYPE_PROFILE_ICON = 11;
    public static final int CDL_CROP_IMAGE_TYPE_PROFILE_COVER = 12;
    public static final int CDL_CROP_IMAGE_TYPE_TEAM_ICON = 13;
    public static final int CDL_CROP_IMAGE_TYPE_TEAM_COVER = 14;

    // 画像取得リクエストコード
    private static final int CDL_REQUEST_CAMERA = 1000;
    /**
     * Each base is a multiple of 1000, so base plus type can be split apart again; for example
     * gallery with PROFILE_ICON gives 2011, then 2011 % 1000 = 11 and 2011 - 11 = 2000.
     */
    private static final int CDL_REQUEST_GALLERY = 2000;
    private static final int CDL_REQUEST_TRIM = 3000;
    private static final int CDL_REQUEST_TRIM_SELF = 4000;

    // 画像取得の一時保存URI
    private Uri m_uriCameraSave = null;    // カメラでの取得
    /**
     * Only cleared by deleteTmpImages, never deleted from storage, since it points at the user's
     * picked gallery item.
     */
    private Uri m_uriGallerySave = null;   // ギャラリーでの取得
    private Uri m_uriTrimSave = null;    // アプリ内蔵トリミングでの取得

    // 取得後の処理
    private int m_nTypeCrop = CDL_CROP_IMAGE_TYPE_NONE; // 画像取得後の処理
    /**
     * When true, startActivityForResult is called on the host activity, so results arrive in the
     * activity's onActivityResult rather than in this fragment's.
     */
    private boolean m_isActivity = false;               // 呼び出し元のActivityがonActivityResultで取得するのか

    // アクションシート用テキスト保存
    private String m_sMsgCamera = "";
    private String m_sMsgLibrary = "";
    private String m_sMsgDelete = "";

    // パーミッションの状態（アクションシートを取り扱う関係上、画像選択用のAPIをコールできる代物ではないので、
    // 処理中の内容を保持しつつ、各処理ごとのonResumeで処理させます。
    private int m_isCropStart = 0;

//------------------------------------------------------------------------------
// Fragmentのライフサイクル
//------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the reads in onActivityCreated; m_isCropStart and the action sheet
        // texts are not included.
        outState.putInt("CDL_CROP_IMAGE_TYPE", m_nTypeCrop);
        outState.putParcelable("CDL_CROP_IMAGE_CAMERA_URI", m_uriCameraSave);
        outState.putParcelable("CDL_CROP_IMAGE_GALLERY_URI", m_uriGallerySave);
        outState.putParcelable("CDL_CROP_IMAGE_TRIM_URI", m_uriTrimSave);
        outState.putBoolean("CDL_CROP_CALL_BY_ACTIVITY", m_isActivity);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring the camera URI lets the camera result and cleanup still find the captured
            // file after the fragment is recreated.
            m_nTypeCrop = savedInstanceState.getInt("CDL_CROP_IMAGE_TYPE");
            m_uriCameraSave = savedInstanceState.getParcelable("CDL_CROP_IMAGE_CAMERA_URI");
            m_uriGallerySave = savedInstanceState.getParcelable("CDL_CROP_IMAGE_GALLERY_URI");
            m_uriTrimSave = savedInstanceState.getParcelable("CDL_CROP_IMAGE_TRIM_URI");
            m_isActivity = savedInstanceState.getBoolean("CDL_CROP_CALL_BY_ACTIVITY");
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // パーミッションOK時のみに自動的にアクションシートをポップアップ、失敗時はエラーをポップアップ。
        if (m_isCropStart == 1) {
            // パーミッションOK
            m_isCropStart = 0;

            // m_isCropStart is reset before showing so a later resume does not reopen the sheet; 1
            // (from request code 0) gives two items, 11 (from request code 1) adds the delete
            // item. The tag is the bare crop type, below 1000, which onActionSheet reads as the
            // first stage.
            CharSequence[] items = {m_sMsgCamera, m_sMsgLibrary};
            CDLActionSheet.show(getActivity(), items, String.valueOf(m_nTypeCrop));
        } else if (m_isCropStart == 11) {
            // パーミッションOK
            m_isCropStart = 0;

            CharSequence[] items = {m_sMsgCamera, m_sMsgLibrary, m_sMsgDelete};
            CDLActionSheet.show(getActivity(), items, String.valueOf(m_nTypeCrop));
        } else if (m_isCropStart == -1) {
            // パーミッションNG
            m_isCropStart = 0;

            // Reached when onRequestPermissionsResult saw any of the three permissions denied.
            CDLDialogFragment dialog = CDLDialogFragment.newInstance(
                    getString(R.string.error),
                    getString(R.string.post_error_permission),
                    "OK", null, null, null);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "dialog_error_permission");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes 0 and 1 are the ones passed to isCheckPermissions by the two startCropping
        // overloads.
        if ((requestCode == 0) || (requestCode == 1)) {
            // カメラ/ストレージ権限
            if (grantResults.length < 3) return;
            // Exactly three results are expected, matching the three permissions requested; other
            // lengths leave m_isCropStart untouched, so nothing appears on resume. If all are
            // granted, requestCode * 10 + 1 turns 0 into 1 and 1 into 11 for onResume.
            if (grantResults.length == 3) {
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                        (grantResults[1] == PackageManager.PERMISSION_GRANTED) &&
                        (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    // 権限が許可された
                    m_isCropStart = (requestCode * 10 + 1);
                } else {
                    // 権限が許可されなかった
                    m_isCropStart = -1;
                }
            }
        }
    }

//------------------------------------------------------------------------------
// 画像取得の開始、終了
//------------------------------------------------------------------------------
    // 画像取得の開始
    public void startCropping(int nTypeCrop, String sMsgCamera, String sMsgLibrary, boolean isActivity) {
        // The fields are set before any permission request so that onResume can build the deferred
        // sheet from them.
        m_isActivity = isActivity;
        m_nTypeCrop  = nTypeCrop;

        // アクションシート用テキスト保存
        m_sMsgCamera    = sMsgCamera;
        m_sMsgLibrary   = sMsgLibrary;

        // パーミッションのチェック・要求（クロップ時）
        boolean isPermissionRequest = isCheckPermissions(0);
        if (!isPermissionRequest) {
           // 既に権限がある場合はそのままアクションシートをポップアップ
            CharSequence[] items = {sMsgCamera, sMsgLibrary};
            CDLActionSheet.show(getActivity(), items, String.valueOf(m_nTypeCrop));
        }
    }
    // 画像取得の開始（削除ボタンあり）
    public void startCropping(int nTypeCrop, String sMsgCamera, String sMsgLibrary, String sMsgDelete, boolean isActivity) {
        // Same as the other overload but with the delete item and request code 1, so onResume can
        // rebuild the three-item sheet.
        m_nTypeCrop = nTypeCrop;
        m_isActivity = isActivity;

        // アクションシート用テキスト保存
        m_sMsgCamera = sMsgCamera;
        m_sMsgLibrary = sMsgLibrary;
        m_sMsgDelete = sMsgDelete;

        // パーミッションのチェック・要求（削除ボタンあり）
        boolean isPermissionRequest = isCheckPermissions(1);
        if (!isPermissionRequest) {
            // 既に権限がある場合はアクションシートをポップアップ
            CharSequence[] items = {sMsgCamera, sMsgLibrary, sMsgDelete};
            CDLActionSheet.show(getActivity(), items, String.valueOf(m_nTypeCrop));
        }
    }

    // パーミッションのチェック（＋要求）
    public boolean isCheckPermissions(int requestCode) {
        // Returns true only when a permission was missing and a request was started. On API 33 and
        // later it checks media image, media video and camera; below that it checks external
        // storage write, read and camera. Three permissions are always requested, which
        // onRequestPermissionsResult relies on.
        boolean isPermissionRequest = false;
        // パーミッションの確認
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13以降の場合
            if ((ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_MEDIA_VIDEO") != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // 権限がない場合はシステムに権限許可リクエスト
                requestPermissions(new String[]{
                        "android.permission.READ_MEDIA_IMAGES",
                        "android.permission.READ_MEDIA_VIDEO",
                        Manifest.permission.CAMERA}, requestCode);
                isPermissionRequest = true;
            }
        } else {
            // Android 13未満の場合
            if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // 権限がない場合はシステムに権限許可リクエスト
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, requestCode);
                isPermissionRequest = true;
            }
        }
        return isPermissionRequest;
    }

//------------------------------------------------------------------------------
// CDLActionSheetObserverメソッド
//------------------------------------------------------------------------------
    @Override
    public void onActionSheet(CDLActionSheetObserverCenter obsCenter, Object data) {
        // The sheet tag decides the stage: below 1000 it is a bare crop type from the first sheet,
        // otherwise the full request code passed by onActivityResult. For example tag "1003" gives
        // crop type 3 with base 1000 (camera).
        Bundle bundle = (Bundle)data;
        int which = bundle.getInt("which", 0);
        int nTypeImage = Integer.parseInt(bundle.getString("tag"));
        int nTypeCrop = (nTypeImage % CDL_REQUEST_CAMERA);
        Uri uriSource;

        if (nTypeImage < CDL_REQUEST_CAMERA) {
            // まず画像選択の中継処理からスタート
            if (which == 0) {
                // カメラ
                // 保存先Uri
                m_uriCameraSave = CDLImageManager.getCameraSaveUri(getActivity());

                // intent
                Intent intent = CDLImageManager.getCameraIntent(m_uriCameraSave);

                // 呼び出し元Activityの取得
                if (m_isActivity == true) {
                    getActivity().startActivityForResult(intent, CDL_REQUEST_CAMERA + nTypeCrop);
                } else {
                    startActivityForResult(intent, CDL_REQUEST_CAMERA + nTypeCrop);
                }
            } else if (which == 1) {
                // ギャラリー
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

                // 呼び出し元Activityの取得
                if (m_isActivity == true) {
                    getActivity().startActivityForResult(intent, CDL_REQUEST_GALLERY + nTypeCrop);
                } else {
                    startActivityForResult(intent, CDL_REQUEST_GALLERY + nTypeCrop);
                }
            } else if (which == 2) {
                // 写真を削除（プロフのみ）
                croppingOnDelete(nTypeCrop);
            }
        } else {
            // 写真選択後の2次処理
            Intent intent;
            int nRequestTrim;
            // Removing the type leaves the base, for example 2005 - 5 = 2000, which selects which
            // stored URI is the crop source.
            nTypeImage -= nTypeCrop;

            // cameraUriとgalleryUriで共通処理となり分かれる（取り込んだ外部ストレージのURIが違うだけ一緒）
            if (nTypeImage == CDL_REQUEST_CAMERA) {
                if (m_uriCameraSave == null) { croppingError(10001); return; }
                uriSource = m_uriCameraSave;
            } else if (nTypeImage == CDL_REQUEST_GALLERY) {
                if (m_uriGallerySave == null) { croppingError(10002); return; }
                uriSource = m_uriGallerySave;
            } else {
                // Only camera and gallery bases are valid second-stage tags; anything else aborts
                // with 10003.
                croppingError(10003); return;
            }

            // 共通処理
            if (which == 0) {  // トリミング
                // intent
                m_uriTrimSave = CDLImageManager.getImageTrimUri(getActivity());

                switch (nTypeCrop) {
                    case CDL_CROP_IMAGE_TYPE_MACHINE_ADD:     // no break
                    case CDL_CROP_IMAGE_TYPE_MACHINE_EDIT:    // no break
                    case CDL_CROP_IMAGE_TYPE_PART_ADD:        // no break
                    case CDL_CROP_IMAGE_TYPE_PART_EDIT:       // no break
                    case CDL_CROP_IMAGE_TYPE_CIRCUIT_ADD:     // no break
                    case CDL_CROP_IMAGE_TYPE_CIRCUIT_EDIT:    // no break
                    case CDL_CROP_IMAGE_TYPE_EVENT_ADD:       // no break
                    case CDL_CROP_IMAGE_TYPE_EVENT_EDIT:      // no break
                    case CDL_CROP_IMAGE_TYPE_DIARY_ADD:       // no break
                    case CDL_CROP_IMAGE_TYPE_DIARY_EDIT:
                        intent = CDLImageManager.getTrimDetailIntent(uriSource, m_uriTrimSave);
                        break;

                    case CDL_CROP_IMAGE_TYPE_PROFILE_COVER:   // no break
                    case CDL_CROP_IMAGE_TYPE_TEAM_COVER:
                        intent = CDLImageManager.getTrimCoverIntent(uriSource, m_uriTrimSave);
                        break;

                    case CDL_CROP_IMAGE_TYPE_PROFILE_ICON:    // no break
                    case CDL_CROP_IMAGE_TYPE_TEAM_ICON:
                        intent = CDLImageManager.getTrimIconIntent(uriSource, m_uriTrimSave);
                        break;

                    default: intent = null; break;
                }

                // Intent
                nRequestTrim = CDL_REQUEST_TRIM;
            } else if (which == 1) {    // アプリ内蔵のトリミング機能
                // The built-in activity returns its own output URI in the result extras, so no
                // preset trim URI is kept here.
                m_uriTrimSave = null;

                intent = new Intent(getActivity(), CDLCropImageActivity.class);
                intent.putExtra("IN_URI", uriSource);

                // 内蔵に関しては使い勝手を広げるために、類似処理も同じプロセスに飛ばしてパラメータで調整
                switch (nTypeCrop) {
                    case CDL_CROP_IMAGE_TYPE_MACHINE_ADD:     // no break
                    case CDL_CROP_IMAGE_TYPE_MACHINE_EDIT:    // no break
                    case CDL_CROP_IMAGE_TYPE_PART_ADD:        // no break
                    case CDL_CROP_IMAGE_TYPE_PART_EDIT:       // no break
                    case CDL_CROP_IMAGE_TYPE_CIRCUIT_ADD:     // no break
                    case CDL_CROP_IMAGE_TYPE_CIRCUIT_EDIT:    // no break
                    case CDL_CROP_IMAGE_TYPE_EVENT_ADD:       // no break
                    case CDL_CROP_IMAGE_TYPE_EVENT_EDIT:      // no break
                    case CDL_CROP_IMAGE_TYPE_DIARY_ADD:       // no break
                    case CDL_CROP_IMAGE_TYPE_DIARY_EDIT:
                        intent.putExtra("WIDTH", 640);
                        intent.putExtra("HEIGHT", 480);
                        break;

                    case CDL_CROP_IMAGE_TYPE_PROFILE_COVER:   // no break
                    case CDL_CROP_IMAGE_TYPE_TEAM_COVER:
                        intent.putExtra("WIDTH", 640);
                        intent.putExtra("HEIGHT", 200);
                        break;

                    case CDL_CROP_IMAGE_TYPE_PROFILE_ICON:    // no break
                    case CDL_CROP_IMAGE_TYPE_TEAM_ICON:
                        intent.putExtra("WIDTH", 200);
                        intent.putExtra("HEIGHT", 200);
                        break;
                }

                // Intent
                nRequestTrim = CDL_REQUEST_TRIM_SELF;
            } else if (which == 2) {
                // キャンセル：一時ファイルを削除して終了
                deleteTmpImages();
                return;
            } else {
                // Any other index produces a null intent and so error 10004 below.
                intent = null;
                nRequestTrim = CDL_REQUEST_TRIM_SELF;
            }

            if (intent == null) {
                croppingError(10004); return;
            }

            // 呼び出し元Activityの取得
            if (m_isActivity == true) {
                // The request code is the trim base plus the type, for example 3000 + 12 = 3012
                // for an external cover crop.
                getActivity().startActivityForResult(intent, nRequestTrim + nTypeCrop);
            } else {
                startActivityForResult(intent, nRequestTrim + nTypeCrop);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For example 4011 splits into type 11 and base 4000. Codes not built by this class match
        // no branch and are ignored.
        int nTypeCrop = requestCode % CDL_REQUEST_CAMERA;
        int nTypeImage = requestCode - nTypeCrop;   // タイプの抜き出し（＋クロッピング後ならリクエスト類も）

        // On cancel, temp files are dropped silently; any other non-OK result shows error 20001.
        if (nTypeImage == CDL_REQUEST_CAMERA) {
            // カメラ画像選択のコールバック
            if (resultCode == Activity.RESULT_CANCELED) {      // キャンセル時
                // 一時保存画像を削除
                deleteTmpImages();

                // 何もしない
                return;
            } else if (resultCode != Activity.RESULT_OK) {     // エラー時
                croppingError(20001); return;    // NG
            }

            // 画像を取得
            if (m_uriCameraSave == null) { croppingError(20002); return; }

            // 2次処理のアクションシートコール（ギャラリーと共通）
            CharSequence[] items = {getString(R.string.crop_by_library), getString(R.string.crop_by_this_app), getString(R.string.cancel)};
            // The tag is the full request code (1000 or more), so onActionSheet takes its
            // second-stage branch. The item order maps to which 0 (external crop), 1 (built-in)
            // and 2 (cancel).
            CDLActionSheet.show(getActivity(), items, String.valueOf(requestCode), false);
        } else if (nTypeImage == CDL_REQUEST_GALLERY) {
            // ギャラリー画像選択のコールバック
            if (resultCode == Activity.RESULT_CANCELED) {      // キャンセル時
                // 一時保存画像を削除
                deleteTmpImages();

                // 何もしない
                return;
            } else if (resultCode != Activity.RESULT_OK) {     // エラー時
                croppingError(20003); return;    // NG
            }

            // 選択画像のURIを保存
            m_uriGallerySave = data.getData();

            // 2次処理のアクションシートコール（カメラと共通）
            CharSequence[] items = {getString(R.string.crop_by_library), getString(R.string.crop_by_this_app), getString(R.string.cancel)};
            CDLActionSheet.show(getActivity(), items, String.valueOf(requestCode), false);
        } else if ((nTypeImage == CDL_REQUEST_TRIM) || (nTypeImage == CDL_REQUEST_TRIM_SELF)) {
            // アクティビティからのコールバック(アプリ内蔵 or 外部連携)

            if (resultCode == Activity.RESULT_CANCELED) {      // キャンセル時
                // 一時保存画像を削除
                deleteTmpImages();

                // 何もしない
                return;
            } else if (resultCode != Activity.RESULT_OK) {     // エラー時
                croppingError(20004); return;
            }

            Bitmap bitmapOriginal = null;
            Uri uriNewImage = null;

            // The built-in crop returns its output URI in an extra; keeping it in m_uriTrimSave
            // lets deleteTmpImages remove that file after loading.
            if ((nTypeImage == CDL_REQUEST_TRIM_SELF) && (data != null)) {
                uriNewImage = data.getParcelableExtra("CDL_CROP_IMAGE_ACTIVITY_OUT_TRIM_URI");
                m_uriTrimSave = uriNewImage;
            }
            if (nTypeImage == CDL_REQUEST_TRIM) {
                // For an external crop, a null data intent leaves uriNewImage null and uses the
                // fallback below.
                uriNewImage = (data != null) ? data.getData() : null;

                // If the external crop returned no URI, its preset output location is turned into
                // a file URI through its resolved path.
                if (uriNewImage == null) {
                    // URIが返らない場合はトリミング保存先のファイルを使う
                    if (m_uriTrimSave != null) {
                        String filePath = CDLImageManager.getPathWithUri(m_uriTrimSave, getActivity());
                        File file = new File(filePath);
                        uriNewImage = Uri.fromFile(file);
                    }
                }
            }
            if (uriNewImage == null) { croppingError(20005); return; }

            try {
                // The whole image is decoded through the content resolver; a missing file and
                // other read failures map to separate error codes.
                bitmapOriginal = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uriNewImage);
            } catch (FileNotFoundException e) {
                croppingError(20006); return;
            } catch (IOException e) {
                croppingError(20007); return;
            }

            // Temp files are deleted after decoding but before croppingSuccess, so subclasses
            // receive only the Bitmap and no URIs.
            CDLImage image = new CDLImage();
            image.bitmap = bitmapOriginal;

            // 成功したら残った内部ストレージファイルを削除
            deleteTmpImages();

            // 取得成功時の処理を呼び出す
            croppingSuccess(image, nTypeCrop);
        }
    }

    /**
     * Empty hook for subclasses; nTypeCrop is the same 1 to 14 value passed to startCropping,
     * telling which screen asked for the image.
     */
    public void croppingSuccess(final CDLImage image, final int nTypeCrop) {
        // 画像を取得できた後の動作（上位で実装する）
    }

    /**
     * Cleans up temp files first, then shows the error dialog with the code appended. Codes 1xxxx
     * come from the action sheet stage and 2xxxx from the result stage.
     */
    public void croppingError(int code) {
        // 処理の中断と後始末
        deleteTmpImages();

        CDLDialogFragment dialog = CDLDialogFragment.newInstance(
                getString(R.string.error),
                getString(R.string.post_error_cropping) + "\n(code:" + code + ")",
                "OK", null, null, null);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "dialog_error_cropping");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Empty hook, reached only through the delete item of the three-item first sheet.
     */
    public void croppingOnDelete(int nTypeCrop) {
        // プロフ系は削除もあるので。上位で作る。
    }

    /**
     * Content-scheme camera and trim URIs lose both the file at their resolved path and their
     * resolver row; file-scheme ones lose just the file at their path. All three fields end up
     * null, so a second call does nothing.
     */
    public void deleteTmpImages() {
        // 一時ファイルの保存URIの削除

        // カメラ選択時
        // 一時URIがDB登録の場合は大元のファイルのステータスが起因して一時ファイルがあるので、連動して削除
        // 一時URIがファイルの場合は単純に削除
        if (m_uriCameraSave != null) {
            // Scheme is matched with contains, so both content and file URIs produced by
            // CDLImageManager are handled here.
            String strFile = m_uriCameraSave.getPath();
            String strScheme = m_uriCameraSave.getScheme();

            if (strScheme.contains(ContentResolver.SCHEME_CONTENT)) {
                File file;
                String filepath;

                // 内部ストレージの対象ファイル削除
                filepath = CDLImageManager.getPathWithUri(m_uriCameraSave, getContext());
                file = new File(filepath);
                if (file.exists()) {
                    file.delete();
                }

                // 保存したuriのDBファイルも削除
                getContext().getContentResolver().delete(m_uriCameraSave, null, null);
            } else if (strScheme.contains(ContentResolver.SCHEME_FILE)) {
                new File(strFile).delete();
            }
        }

        // トリミングOK時
        // 保存名状態のファイルを削除
        if (m_uriTrimSave != null) {
            // Handled the same way as the camera URI, covering both the external crop's preset
            // target and the built-in crop's returned output.
            String strFile = m_uriTrimSave.getPath();
            String strScheme = m_uriTrimSave.getScheme();

            if (strScheme.contains(ContentResolver.SCHEME_CONTENT)) {
                File file;
                String filepath;

                // 内部ストレージの対象ファイル削除
                filepath = CDLImageManager.getPathWithUri(m_uriTrimSave, getContext());
                file = new File(filepath);
                if (file.exists()) {
                    file.delete();
                }

                // 保存したuriのDBファイルも削除
                getContext().getContentResolver().delete(m_uriTrimSave, null, null);
            } else if (strScheme.contains(ContentResolver.SCHEME_FILE)) {
                new File(strFile).delete();
            }
        }

        // ギャラリー選択時のファイルは削除しない

        // 保持しているURIをすべてクリア
        m_uriCameraSave = null;
        m_uriGallerySave = null;
        m_uriTrimSave = null;
    }
}
