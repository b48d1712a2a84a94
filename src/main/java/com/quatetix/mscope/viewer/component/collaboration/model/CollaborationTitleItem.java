/*
 * Presents the collaboration as one selectable entry whose checked state, active state and help
 * text are read live from a CollaborationModel. The constructor registers the item as an observer
 * of the model. update() forwards collaboration, invitation, user list and chat changes to the
 * item's own listeners, and destroy() removes the registration so the model stops calling it.
 */
package com.quatetix.mscope.viewer.component.collaboration.model;

import viewer.display.Choice;
import viewer.display.ImageRendererBase;
import viewer.display.Messages;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent;

import java.util.Observable;
import java.util.Observer;

public class CollaborationTitleItem extends ImageRendererBase<Choice> implements Choice, Observer {

	private final String name;
	private final CollaborationModel model;
	private final String title;
	
	public CollaborationTitleItem(String name, CollaborationModel model){
		this.name = name;
		this.model = model;
		// Fetched once at construction and reused by getDescription and getHelpText.
		this.title = Messages.get("collaboration.label.name.title", new Object[0]);
		this.model.addObserver(this);
	}
	
	@Override
	public void update(Observable arg0, Object event) {
		// Other event types, such as STATE, MASTER_SET and the user name event, are ignored, as
		// are arguments that are not ModelEvents.
		if (event instanceof ModelEvent ){
			ModelEvent e = (ModelEvent) event;
			if(isCollaborationEvent(e)){
				notifyListeners(this);
				return;
			}
		}
	}
	private boolean isCollaborationEvent(ModelEvent event){
		String type = event.getType();
		return "EVENT_COLLABORATION_CHANGED".equals(type) // when the collaboration changes
			|| "INVITATIONS".equals(type) // when invitations change
			|| "USER_LIST".equals(type) // when the user list changes
			|| "CHAT_MESSAGES".equals(type); // when chat messages change
	}
	/**
	 * Example: with no stored list getUserCount is 0, and max(-1, 0) keeps the result at 0.
	 */
	private int getOtherUserCount(){ return Math.max(this.model.getUserCount()-1, 0); } //excludes the current user
	private int getCollaboratorCount(){ return this.model.getUserCountValue(); }
	private int getInvitationCount(){ return this.model.getInvitations()!=null ? this.model.getInvitations().size() : 0 ; }
	private int getChatMessageCount(){ return this.model.getChatMessages()!=null ? this.model.getChatMessages().size() : 0 ; }

	@Override
	public void destroy(){ model.deleteObserver(this); }
	
	@Override
	public boolean isChecked() {
		// Checked while any invitation or chat message exists, even when there is no
		// collaboration.
		return getInvitationCount()>0 || getChatMessageCount() > 0; 
	}

	@Override
	public boolean isActive() {
		return model.hasCollaboration(); 
	}

	@Override
	public String getKey(){ return this.name; }

	@Override
	public String getDescription(){ return this.title; }

	@Override
	public String getHelpText() {
		// Example: with 3 stored users, an active collaboration, a synced count of 5 and 2
		// invitations, the text is the title, then 2 users, 5 collaborators and 2 invitations.
		// Each count is followed by its localized label, and the parts are joined by ", ".
		StringBuilder s = new StringBuilder();
		s.append(this.title);
		int otherUsers = getOtherUserCount();
		if(otherUsers>0){
			s.append(", ").append(otherUsers).append(" ").append(Messages.get("collaboration.label.users.count", new Object[0]));
		}
		if(model.hasCollaboration()){
			s.append(", ").append(getCollaboratorCount());
			s.append(" ").append(Messages.get("collaboration.label.collaborators.count", new Object[0]));
		}
		int invitations = getInvitationCount();
		if(invitations > 0){
			s.append(", ").append(invitations).append(" ").append(Messages.get("collaboration.label.invitations.count", new Object[0]));
		}
		return s.toString();
	}

	@Override
	public boolean isEnabled() { return true; } // always enabled
}
