/*
 * Holds a machine's details (images, parts, tags, comments, related machines, events, dates, racer
 * and counters) on top of the identity and name set on CDLObject. copyWithMachine turns this
 * instance into a copy of another: nested images, parts, events, comments, racer and recommended
 * machines are rebuilt as new instances through their own copy methods rather than shared.
 */
package jp.obreto.mini4wd.condele.model.machine;

import java.util.ArrayList;
import java.util.Date;

import jp.obreto.mini4wd.condele.model.comment.CDLCommentMachine;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

public class CDLMachine extends CDLObject {
	public ArrayList<CDLImage> images = new ArrayList<CDLImage>();
	public ArrayList<CDLPart> parts = new ArrayList<CDLPart>();
	public ArrayList<String> tags = new ArrayList<String>();
	public ArrayList<CDLCommentMachine> comments = new ArrayList<CDLCommentMachine>();
	public ArrayList<CDLMachine> recommends = new ArrayList<CDLMachine>();
	public ArrayList<CDLEvent> events = new ArrayList<CDLEvent>();
	public String description = null;
	public Date dateregist = null;
	public Date datemodify = null;
	public CDLRacer racer = new CDLRacer();
	public boolean cool = false;
	public boolean comment = false;
	public int coolcount = 0;
	public int viewcount = 0;
	public int commentcount = 0;

	/* UI用の優先表示インデックス */
	public int selectPhotoIndex = 0;

	/**
	 * A null argument leaves this machine untouched; every list field of the source must be
	 * non-null, since each is iterated or cloned directly.
	 */
	public void copyWithMachine(CDLMachine machine) {
		if(machine != null) {
			this.identity = machine.identity;
			this.name = machine.name;
			this.description = machine.description;
			// Dates are cloned, so later changes to the source's Date objects do not affect this
			// copy; a null date stays null.
			if(machine.dateregist == null) {
				this.dateregist = null;
			} else {
				this.dateregist = (Date)machine.dateregist.clone();
			}
			if(machine.datemodify == null) {
				this.datemodify = null;
			} else {
				this.datemodify = (Date)machine.datemodify.clone();
			}
			// A null racer is copied as null, replacing the default empty racer set at
			// construction.
			if(machine.racer == null) {
				this.racer = null;
			} else {
				this.racer = new CDLRacer();
				this.racer.copyWithRacer(machine.racer);
			}
			this.cool = machine.cool;
			this.comment = machine.comment;
			this.coolcount = machine.coolcount;
			this.viewcount = machine.viewcount;
			this.commentcount = machine.commentcount;
			this.selectPhotoIndex = machine.selectPhotoIndex;
			// Lists are cleared and refilled rather than replaced, so any other holder of this
			// object's lists sees the new contents.
			this.images.clear();
			for(CDLImage image : machine.images) {
				CDLImage image2 = new CDLImage();
				image2.copyWithImage(image);
				this.images.add(image2);
			}
			this.parts.clear();
			for(CDLPart part : machine.parts) {
				CDLPart part2 = new CDLPart();
				part2.copyWithPart(part);
				this.parts.add(part2);
			}
			this.events.clear();
			for(CDLEvent event : machine.events) {
				CDLEvent event2 = new CDLEvent();
				event2.copyWithEvent(event);
				this.events.add(event2);
			}

			// Unlike the other lists, tags is replaced by a shallow clone, so an outside reference
			// to the old tags list no longer tracks this machine; the String elements are shared.
			this.tags = (ArrayList<String>)machine.tags.clone();
			this.comments.clear();
			for(CDLCommentMachine comment : machine.comments) {
				CDLCommentMachine comment2 = new CDLCommentMachine();
				comment2.copyWithComment(comment);
				this.comments.add(comment2);
			}
			this.recommends.clear();
			// Each recommended machine is copied recursively, including its own recommends, so
			// copy cost grows with the depth of that chain.
			for(CDLMachine recommend : machine.recommends) {
				CDLMachine recommend2 = new CDLMachine();
				recommend2.copyWithMachine(recommend);
				this.recommends.add(recommend2);
			}
		}
	}


}
