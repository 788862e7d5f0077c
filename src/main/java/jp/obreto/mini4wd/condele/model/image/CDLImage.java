package jp.obreto.mini4wd.condele.model.image;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import jp.obreto.mini4wd.condele.model.object.CDLObject;

/**
 * 画像データ<br/>
 * A server image has its id (identity) and url; identity 0 means not uploaded yet. An image made
 * on the device (cropping) carries only the bitmap until it is sent with set_image.asp.
 */
public class CDLImage extends CDLObject implements Parcelable
{
	public String				url;
	public Bitmap				bitmap;

	public CDLImage()
	{
		super();
		url = null;
		bitmap = null;
	}

	/**
	 * A null argument leaves this object unchanged. The bitmap is shared, so an image not yet
	 * uploaded is kept in the copy.
	 */
	public void copyWithImage(CDLImage image)
	{
		if (null != image)
		{
			this.identity = image.identity;
			this.name = image.name;
			this.url = image.url;
			this.bitmap = image.bitmap;
		}
	}

	//
	// Parcelable
	//
	@Override
	public int describeContents()
	{
		return 0;
	}

	// The bitmap is not written: a parcel holds the server image only.
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.identity);
		dest.writeString(this.name);
		dest.writeString(this.url);
	}

	public CDLImage(Parcel src)
	{
		this.identity = src.readInt();
		this.name = src.readString();
		this.url = src.readString();
		this.bitmap = null;
	}

	public static final Creator<CDLImage> CREATOR = new Creator<CDLImage>()
	{
		public CDLImage createFromParcel(Parcel in)
		{
			return new CDLImage(in);
		}

		public CDLImage[] newArray(int size)
		{
			return new CDLImage[size];
		}
	};
}
