package jp.obreto.mini4wd.condele.model.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 画像取り込みの補助<br/>
 * Save targets and intents for taking a photo and cropping it. The camera and the external crop
 * app write into a MediaStore row made here (a content: URI); the app's own cropper writes a file
 * in the app's cache (a file: URI). CDLCommonCropFragment deletes both kinds when done.
 */
public class CDLImageManager
{
	// Output sizes, the same as the app's own cropper: detail 640x480, cover 640x200, icon 200x200.
	private static final int	CDL_TRIM_DETAIL_WIDTH	= 640;
	private static final int	CDL_TRIM_DETAIL_HEIGHT	= 480;
	private static final int	CDL_TRIM_COVER_WIDTH	= 640;
	private static final int	CDL_TRIM_COVER_HEIGHT	= 200;
	private static final int	CDL_TRIM_ICON_WIDTH		= 200;
	private static final int	CDL_TRIM_ICON_HEIGHT	= 200;

	//!@brief カメラ撮影の保存先
	public static Uri getCameraSaveUri(Context context)
	{
		return insertImage(context, "cdl_camera_");
	}

	//!@brief カメラ撮影のインテント
	public static Intent getCameraIntent(Uri out)
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	//!@brief 外部トリミングの保存先
	public static Uri getImageTrimUri(Context context)
	{
		return insertImage(context, "cdl_trim_");
	}

	//!@brief アプリ内蔵トリミングの保存先(ファイル)
	public static Uri getImageTrimSelfUri(Context context)
	{
		File file = new File(context.getCacheDir(), "cdl_trim_self.jpg");
		return Uri.fromFile(file);
	}

	//!@brief 詳細画像(4:3)のトリミング
	public static Intent getTrimDetailIntent(Uri src, Uri dst)
	{
		return getTrimIntent(src, dst, CDL_TRIM_DETAIL_WIDTH, CDL_TRIM_DETAIL_HEIGHT);
	}

	//!@brief カバー画像のトリミング
	public static Intent getTrimCoverIntent(Uri src, Uri dst)
	{
		return getTrimIntent(src, dst, CDL_TRIM_COVER_WIDTH, CDL_TRIM_COVER_HEIGHT);
	}

	//!@brief アイコン画像(正方形)のトリミング
	public static Intent getTrimIconIntent(Uri src, Uri dst)
	{
		return getTrimIntent(src, dst, CDL_TRIM_ICON_WIDTH, CDL_TRIM_ICON_HEIGHT);
	}

	/**
	 * File path behind a URI: the MediaStore DATA column of a content: URI, the path of a file:
	 * URI. When the provider gives no path, the URI's own path is returned, so the result is not
	 * null for a URI made here.
	 */
	public static String getPathWithUri(Uri uri, Context context)
	{
		if (uri == null)
		{
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
		{
			return uri.getPath();
		}

		String path = null;
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				path = cursor.getString(0);
			}
		}
		catch (Exception e)
		{
			path = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		if (path == null)
		{
			path = uri.getPath();
		}
		return path;
	}

	// A new MediaStore row; the provider chooses its file. Null when the row can't be made.
	private static Uri insertImage(Context context, String prefix)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, prefix + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try
		{
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static Intent getTrimIntent(Uri src, Uri dst, int width, int height)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}
}
