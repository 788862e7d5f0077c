package jp.obreto.mini4wd.condele.model.image;

/**
 * 戻るボタンの画像<br/>
 * What CDLCommonBackButtonLayout shows on a pushed screen's back button: a drawable (resId) or
 * the image of the screen below (image.url, as an icon or a detail picture). Type 0 means none.
 */
public class CDLBackImage
{
	public static final int		CDL_BACK_IMAGE_TYPE_RES_ID		= 1;
	public static final int		CDL_BACK_IMAGE_TYPE_URL_DETAIL	= 2;
	public static final int		CDL_BACK_IMAGE_TYPE_URL_ICON		= 3;

	public int					type		= 0;
	public int					resId		= 0;
	public CDLImage				image		= null;
	public boolean				frame		= false;

	public CDLBackImage()
	{
	}
}
