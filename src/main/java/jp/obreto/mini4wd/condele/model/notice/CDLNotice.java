/*
 * Describes one notice: its kind, the racer it targets and the racer who acted, an attached model
 * object, a number, a title and message text, a registration time and a read flag. Kinds are
 * integer codes grouped by hundreds. Each group is framed by a Min and a Max constant that name no
 * kind of their own. A group's Max equals the next group's Min, so 200 both ends the machine group
 * and starts the part group.
 */
package jp.obreto.mini4wd.condele.model.notice;

import java.util.Date;

import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

public class CDLNotice extends CDLObject {

	/**
	 * None is the default kind of a new notice. All belongs to no group.
	 */
	public static final int CDLNoticeTypeNone 				=  0;
	public static final int CDLNoticeTypeAll 				=  1;
	
	/**
	 * Machine kinds run from 101 to 105: post, edit, comment by self, comment by other, and cool.
	 */
	public static final int CDLNoticeTypeMachineMin			= 100;
	public static final int CDLNoticeTypeMachinePost 		=	101;
	public static final int CDLNoticeTypeMachineEdit 		=	102;
	public static final int CDLNoticeTypeMachineCommentSelf 	=	103;
	public static final int CDLNoticeTypeMachineCommentOther	=	104;
	public static final int CDLNoticeTypeMachineCool 		=	105;
	public static final int CDLNoticeTypeMachineMax			= 200;
	
	/**
	 * Part kinds 201 to 205 repeat the machine pattern one for one, so subtracting the group's Min
	 * gives the same offset. For example, 205 - 200 = 5 is cool, just as 105 - 100 is.
	 */
	public static final int CDLNoticeTypePartMin			= 200;
	public static final int CDLNoticeTypePartPost			=	201;
	public static final int CDLNoticeTypePartEdit 		=	202;
	public static final int CDLNoticeTypePartCommentSelf 	=	203;
	public static final int CDLNoticeTypePartCommentOther	=	204;
	public static final int CDLNoticeTypePartCool 		=	205;
	public static final int CDLNoticeTypePartMax			= 300;

	/**
	 * Circuit kinds 301 to 305 follow the same five-step pattern.
	 */
	public static final int CDLNoticeTypeCircuitMin		 		= 300;
	public static final int CDLNoticeTypeCircuitPost 			=	301;
	public static final int CDLNoticeTypeCircuitEdit 			=	302;
	public static final int CDLNoticeTypeCircuitCommentSelf 	=	303;
	public static final int CDLNoticeTypeCircuitCommentOther	=	304;
	public static final int CDLNoticeTypeCircuitCool 			=	305;
	public static final int CDLNoticeTypeCircuitMax				= 400;
	
	/**
	 * The racer group has only two kinds, 401 and 402, so codes from 403 to 499 are unassigned.
	 */
	public static final int CDLNoticeTypeRacerMin				= 400;
	public static final int CDLNoticeTypeRacerFollow			=	401;
	public static final int CDLNoticeTypeRacerProfile			=	402;
	public static final int CDLNoticeTypeRacerMax				= 500;
	
	/**
	 * Team kinds run from 501 to 504 and do not follow the post/edit/comment pattern.
	 */
	public static final int CDLNoticeTypeTeamMin				= 500;
	public static final int CDLNoticeTypeTeamApply				=	501;
	public static final int CDLNoticeTypeTeamNewRacer			=	502;
	public static final int CDLNoticeTypeTeamMessage			=	503;
	public static final int CDLNoticeTypeTeamAllow				=	504;
	public static final int CDLNoticeTypeTeamMax				= 600;
	
	/**
	 * The message group defines two kinds, 601 and 602.
	 */
	public static final int CDLNoticeTypeMessageMin				= 600;
	public static final int CDLNoticeTypeMessageReceive			=	601;
	public static final int CDLNoticeTypeMessageFollow			=	602;
	public static final int CDLNoticeTypeMessageMax				= 700;
	
	/**
	 * Event kinds extend the five-step pattern with entry, entry cancel and the two hold kinds,
	 * which gives 701 to 709.
	 */
	public static final int CDLNoticeTypeEventMin				= 700;
	public static final int CDLNoticeTypeEventPost				=	701;
	public static final int CDLNoticeTypeEventEdit				=	702;
	public static final int CDLNoticeTypeEventCommentSelf		=	703;
	public static final int CDLNoticeTypeEventCommentOther		=	704;
	public static final int CDLNoticeTypeEventCool 				=	705;
	public static final int CDLNoticeTypeEventEntry 			=	706;
	public static final int CDLNoticeTypeEventEntryCancel 		=	707;
	public static final int CDLNoticeTypeEventDayLeftHold		=	708;
	public static final int CDLNoticeTypeEventWeekLeftHold		=	709;
	public static final int CDLNoticeTypeEventMax				= 800;

	/**
	 * Diary kinds 801 to 805 repeat the post, edit, comment and cool pattern.
	 */
	public static final int CDLNoticeTypeDiaryMin				= 800;
	public static final int CDLNoticeTypeDiaryPost				=	801;
	public static final int CDLNoticeTypeDiaryEdit				=	802;
	public static final int CDLNoticeTypeDiaryCommentSelf		=	803;
	public static final int CDLNoticeTypeDiaryCommentOther		=	804;
	public static final int CDLNoticeTypeDiaryCool				=	805;
	public static final int CDLNoticeTypeDiaryMax				= 900;
	
	/**
	 * The premium group has two kinds, and its Max of 1000 is the highest bound defined.
	 */
	public static final int CDLNoticeTypePremiumMin				= 900;
	public static final int CDLNoticeTypePremiumWeek			=	901;
	public static final int CDLNoticeTypePremiumDay				=	902;
	public static final int CDLNoticeTypePremiumMax				= 1000;
	
	public int ln = 0;
	
	/**
	 * A new notice has no kind until one of the codes above is assigned.
	 */
	public int type = CDLNoticeTypeNone;
	
	public int realId = 0;
	
	public CDLRacer targetRacer = null;
	public CDLRacer actionRacer = null;
	
	/**
	 * Declared as the common base class, so any model object can be attached. Code that reads it
	 * must look at the runtime class.
	 */
	public CDLObject object = null;

	public int value = 0;
	
	public String title = null;
	public String message = null;
	
	public Date regist = null;
	
	/**
	 * A new notice counts as read until the flag is set to false.
	 */
	public boolean read = true;
	
}
