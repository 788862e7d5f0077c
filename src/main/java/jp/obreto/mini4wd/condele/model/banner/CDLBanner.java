/*
 * Holds one banner's data in public fields with defaults and no methods; the type field is meant
 * to hold one of the codes below.
 */
package jp.obreto.mini4wd.condele.model.banner;

import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

/**
 * CONDELEバナークラス<br/>
 * このクラスは、CONDELEバナーの情報を提供します。
 *
 */
public class CDLBanner extends CDLObject {

	/**
	 * Distinct codes 0 to 8; NONE is the default for type, so a banner whose type is never set
	 * stays 0.
	 */
	public static final int CDL_BANNER_TYPE_NONE = 0;
	public static final int CDL_BANNER_TYPE_MACHINE = 1;
	public static final int CDL_BANNER_TYPE_PART = 2;
	public static final int CDL_BANNER_TYPE_CIRCUIT = 3;
	public static final int CDL_BANNER_TYPE_RACER = 4;
	public static final int CDL_BANNER_TYPE_TEAM = 5;
	public static final int CDL_BANNER_TYPE_MESSAGE = 6;
	public static final int CDL_BANNER_TYPE_EVENT = 7;
	public static final int CDL_BANNER_TYPE_URL = 8;

	/** 参照先レーサー */
	public CDLRacer racer = null;
	/** バナータイプ */
	public int type = CDL_BANNER_TYPE_NONE;
	/** 参照先ID */
	public int object = 0;
	/** バナーURL */
	public String url = null;
	/** バナーテキスト */
	public String text = "";
	/** アラート */
	public boolean alert = true;
	/** 優先順 */
	public int priority = 0;
	/** 画像 */
	public CDLImage image = null;

}
