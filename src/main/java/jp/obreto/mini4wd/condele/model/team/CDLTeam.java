/*
 * Team model holding a team's profile, counts, the caller's membership status and its member,
 * waiting-member and message lists. copyWithTeam makes a deep copy, so the copy shares no image,
 * date or list element objects with the source.
 */
package jp.obreto.mini4wd.condele.model.team;

import java.util.ArrayList;
import java.util.Date;

import jp.obreto.mini4wd.condele.model.comment.CDLMessageTeam;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

public class CDLTeam extends CDLObject{
	/**
	 * Values for status: not a member, application pending, or member.
	 */
	public static final int CDL_TEAM_STATUS_NOT_MEMBER = -1;
	public static final int CDL_TEAM_STATUS_APPLY = 0;
	public static final int CDL_TEAM_STATUS_MEMBER = 1;
	
	//CDLTeam PROPERTY
	public String description = null;
	public Date date = null;
	public CDLImage imageIcon = null;
	public CDLImage imageCover = null;
	public int membercount = 0;
	public int messagecount = 0;
	public int status = CDL_TEAM_STATUS_NOT_MEMBER;
	public ArrayList<CDLRacer> members = new ArrayList<CDLRacer>();
	public ArrayList<CDLRacer> waitmembers = new ArrayList<CDLRacer>();
	public ArrayList<CDLMessageTeam> messages = new ArrayList<CDLMessageTeam>();
	
	/**
	 * Requires a non-null team. Images and racers are rebuilt with new objects through their own
	 * copy methods, and the date is cloned. Strings are assigned by reference.
	 */
	public void copyWithTeam(CDLTeam team){
		this.identity = team.identity;
		this.name = team.name;
		if(team.imageIcon == null){
			this.imageIcon = null;
		}else{
			this.imageIcon = new CDLImage();
			this.imageIcon.copyWithImage(team.imageIcon);
		}
		if(team.imageCover == null){
			this.imageCover = null;
		}else{
			this.imageCover = new CDLImage();
			this.imageCover.copyWithImage(team.imageCover);
		}
		this.description = team.description;
		if(team.date == null){
			this.date = null;
		}else{
			this.date = (Date)team.date.clone();
		}
		this.membercount = team.membercount;
		this.messagecount = team.messagecount;
		this.status = team.status;
		// Each list is cleared before it is refilled. Without this, copying into the same object
		// twice would add every entry twice.
		this.members.clear();
		for(CDLRacer racer : team.members){
			CDLRacer r = new CDLRacer();
			r.copyWithRacer(racer);
			this.members.add(r);
		}
		this.waitmembers.clear();
		for(CDLRacer racer : team.waitmembers){
			CDLRacer r = new CDLRacer();
			r.copyWithRacer(racer);
			this.waitmembers.add(r);
		}
		this.messages.clear();
		for(CDLMessageTeam message : team.messages){
			CDLMessageTeam m = new CDLMessageTeam();
			// Messages are copied through copyWithComment, not a team-specific copy method.
			m.copyWithComment(message);
			this.messages.add(m);
		}
	}
}
