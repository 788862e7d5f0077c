/*
 * Holds one racer's profile on top of the identity and name inherited from CDLObject. Its fields
 * are text, icon and cover images, follow and push flags, premium status, an official type and
 * three message counters. copyWithRacer fills this object from another racer. The Parcelable
 * methods let a racer be written to and rebuilt from a Parcel, for example inside an Intent or
 * Bundle.
 */
package jp.obreto.mini4wd.condele.model.racer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.object.CDLObject;

public class CDLRacer extends CDLObject implements Parcelable
{
	public String				text;

	public CDLImage				imageIcon;
	public CDLImage				imageCover;

	public boolean				follow;
	public boolean				push;

	public Date					datePremium;
	public boolean				premium;

	public int					officialType;
	
	public int					message;
	public int					messageReceive;
	public int					messageRead;
	
	
	/**
	 * Every field starts as null, false or zero, and callers fill them in afterwards.
	 */
	public CDLRacer()
	{
		super();
		text = null;
		imageIcon = null;
		imageCover = null;
		follow = false;
		push = false;
		datePremium = null;
		premium = false;
		officialType = 0;
		message = 0;
		messageReceive = 0;
		messageRead = 0;
	}
	
	/**
	 * A null source leaves this object unchanged. Images are copied into new CDLImage objects, so
	 * later edits to the source images do not show here. datePremium, however, refers to the same
	 * Date object as the source.
	 */
	public void	copyWithRacer(CDLRacer racer)
	{
		if (null != racer)
		{
			this.identity = racer.identity;
			this.name = racer.name;
			this.text = racer.text;
			this.follow = racer.follow;
			this.push = racer.push;
			this.datePremium = racer.datePremium;
			this.premium = racer.premium;

			if (null != racer.imageIcon)
			{
				this.imageIcon = new CDLImage();
				this.imageIcon.copyWithImage(racer.imageIcon);
			}
			else
				this.imageIcon = null;
			
			if (null != racer.imageCover)
			{
				this.imageCover = new CDLImage();
				this.imageCover.copyWithImage(racer.imageCover);
			}
			else
				this.imageCover = null;

			this.message = racer.message;
			this.messageReceive = racer.messageReceive;
			this.messageRead = racer.messageRead;

			this.officialType = racer.officialType;
		}
	}
	
	//
	// Parcelable
	//
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// CDLRacer(Parcel) must read in exactly this order. A new field has to be added at the
		// same position in both methods.
		dest.writeInt(this.identity);
		dest.writeString(this.name);
		dest.writeString(this.text);
		// Booleans are written as 1 or 0, and are read back as true only for 1.
		dest.writeInt(this.follow ? 1 : 0);
		dest.writeInt(this.push ? 1 : 0);
		dest.writeInt(this.premium ? 1 : 0);

		// A null image is written as a null marker, and readParcelable returns null for it.
		dest.writeParcelable(this.imageIcon, flags);
		dest.writeParcelable(this.imageCover, flags);

		dest.writeInt(this.message);
		dest.writeInt(this.messageReceive);
		dest.writeInt(this.messageRead);

		dest.writeInt(this.officialType);
	}

	public CDLRacer(Parcel src)
	{
		this.identity = src.readInt();
		this.name = src.readString();
		this.text = src.readString();
		this.follow = (src.readInt() == 1);
		this.push = (src.readInt() == 1);
		this.premium = (src.readInt() == 1);

		// CDLImage's class loader is passed so the image objects can be rebuilt from the parcel.
		this.imageIcon = src.readParcelable(CDLImage.class.getClassLoader());
		this.imageCover = src.readParcelable(CDLImage.class.getClassLoader());

		this.message = src.readInt();
		this.messageReceive = src.readInt();
		this.messageRead = src.readInt();

		this.officialType = src.readInt();
	}
	/**
	 * Android rebuilds parcelled racers through this static CREATOR field, so its name must stay
	 * as it is.
	 */
	public static final Creator CREATOR = new Creator() {
		public CDLRacer createFromParcel(Parcel in) {
			return new CDLRacer(in);
		}

		public CDLRacer[] newArray(int size) {
			return new CDLRacer[size];
		}
	};
}
