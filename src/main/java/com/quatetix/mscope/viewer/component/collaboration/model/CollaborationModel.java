/*
 * Holds the client-side state of one collaboration session (users, invitations, chat messages,
 * master, name, a named byte-data cache and a media state) and broadcasts each meaningful change
 * to observers as a ModelEvent tagged with a string kind. Most setters compare the new value with
 * the old one and return early when nothing changed, so observers only hear about real updates.
 * User lists arrive through setUsers or syncUsers, which merges an incoming list into the current
 * one. destroy empties and releases the collections before handing off to the parent's teardown.
 */
package com.quatetix.mscope.viewer.component.collaboration.model;

import viewer.display.AnnotationLayer;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.ObservableModel;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent;
import com.quatetix.mscope.media.comm.client.service.collaboration.data.ChatMessage;
import com.quatetix.mscope.media.comm.client.service.collaboration.old.CollaborationUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CollaborationModel extends ObservableModel implements Destroyable {

	private List<CollaborationUser> users;
	private List<String> invitees;	
	private AnnotationLayer session;
	private String username;
	private long createdAt;
	private long updatedAt;
	private String collaborationName;
	private List<String> invitations;
	private List<ChatMessage> chatMessages = new ArrayList<>();
	private String master;
	private int userCount = 0;
	private boolean dirty;
	private long lastChatTime = 0;
	private long lastEventTime = 0;
	private String lastUsername = ""; //last non-empty user name, kept when the user name is cleared

	/**
	 * Synchronized wrapper, so single put and remove calls from different threads do not corrupt
	 * the map.
	 */
	private final Map<String, byte[]> dataCache = Collections.synchronizedMap(new HashMap<>());

	private String customUsername;
	//Set to true to prevent editing collaborations
	private boolean readOnly = false;

	//Add passed data to session state
	public void putData(String name, byte[] data){
		// Fires the same STATE event as setState, so observers cannot tell a data change from a
		// state change by kind alone.
		dataCache.put(name, data);
		setChanged();
		notifyObservers(new ModelEvent("STATE"));
	}
	//remove data from cache
	public byte[] removeData(String name) {
		// Returns the removed array, or null when the name was absent, and sends no event.
		return dataCache.remove(name);
	}
	//set the full state of mscope
	private MediaIdentifier state = MediaIdentifier.DEFAULT;
	public void setState(MediaIdentifier state){
		// A null argument becomes DEFAULT, so getState does not hand back null for a cleared
		// state.
		this.state = state!=null ? state : MediaIdentifier.DEFAULT ;
		setChanged();
		notifyObservers(new ModelEvent("STATE"));
	}
	public MediaIdentifier getState(){ return state; }
	
	public boolean hasUsers() {
		return users != null && !users.isEmpty();
	}
	public List<CollaborationUser> getUsers() {
		// Read-only view over the live list, or null before any list was set, so callers must
		// null-check.
		return users != null ? Collections.unmodifiableList(users) : null;
	}
	
	/**
	 * Size of the local list, unlike getUserCountValue, which reports the size of the last list
	 * passed to syncUsers.
	 */
	public int getUserCount(){ return users!=null ? users.size() : 0 ;}
	
	public void setUsers(List<CollaborationUser> users) {
		// An equal list is still accepted when it marks the current user as disconnecting, so
		// observers hear about the local user leaving.
		if(ObjectUtils.equalsSafe(this.users,  users) && !containsLeavingUser(users)){
			return;
		}
		if (userComparator != null) {
			// Sorts the caller's list in place; sorting is skipped once destroy has nulled the
			// comparator.
			Collections.sort(users, userComparator);
		}
		this.users = users;
		setChanged();
		notifyObservers(new ModelEvent("USER_LIST"));
	}
	/**
	 * Matches by exact user name against the current username; a null username never matches.
	 */
	private boolean containsLeavingUser(List<CollaborationUser> users){
		for(CollaborationUser user : users){
			// the current user is disconnecting
			if(user.isDisconnecting() && user.getUsername().equals(username)){
				return true;
			}
		}
		return false;
	}

	private RelativeLocation location;

	// to sort user list elements
	private Comparator<CollaborationUser> userComparator = new Comparator() {

		@Override
		public int compare(Object o1, Object o2) {
			return compareUsers((CollaborationUser) o1, (CollaborationUser) o2);
		}

		// Example with current user "me": users (b, x), (a, z), me and (a, y) sort as me, (b, x),
		// (a, z), (a, y).
		public int compareUsers(CollaborationUser o1, CollaborationUser o2) {

			// Equal users return 0 before the username checks.
			if (o1.equals(o2))
				return 0;

			// the current user always sorts first
			if (o1.getUsername().equals(getUsername()))
				return -1;
			if (o2.getUsername().equals(getUsername()))
				return 1;

			final String colId1 = o1.getCollaborationIdentifier();
			final String colId2 = o2.getCollaborationIdentifier();

			// reverse order of collaboration id, then reverse order of user name
			final int compareColId = ObjectUtils.compareNullable(colId2, colId1);

			if (compareColId == 0) {
				final String user1 = o1.getUsername();
				final String user2 = o2.getUsername();
				return ObjectUtils.compareNullable(user2, user1);
			}

			return compareColId;
		}
	};
	
	public AnnotationLayer getSession() {
		return session;
	}
	public void setSession(AnnotationLayer session) {
		this.session = session;
	}
	
	@Override
	public void destroy() {
		// Lists are emptied before the references are dropped, so holders of the same list objects
		// also see them empty; users is emptied but stays non-null.
		try{
			if(this.users != null){ users.clear(); }
			if(this.invitations != null){ invitations.clear(); }
			if(this.invitees != null){ invitees.clear(); }
			if(this.chatMessages != null){ chatMessages.clear(); }
	
			this.invitations = null;
			this.invitees = null;
			this.session = null;
			this.username = null;
			this.master = null;
			this.collaborationName = null;
			this.chatMessages = null;
			this.userComparator = null;
		}finally{
			// Parent teardown runs even if clearing a list throws.
			super.destroy();
		}
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
		// Unlike the other setters there is no equality check, so every call notifies, even with
		// the same or an empty name.
		if(username != null && !"".equals(username)){
			this.lastUsername = username;
		}
		setChanged();
        notifyObservers(new ModelEvent("EVENT_COLLABORATION_REQUIRE_USERNAME"));
	}
	public long getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
	public long getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}
	public String getCollaborationName() {
		return collaborationName; 
	}
	public void setCollaborationName(String collaborationName) {
		
		if( ObjectUtils.equalsSafe( this.collaborationName , collaborationName)){
			return; // bail if no change
		}

		// The last event time goes back to 0 before observers are told the collaboration changed,
		// so they see the reset value.
		setLastEventTime(0L);
		this.collaborationName = collaborationName;
		setChanged();
        notifyObservers(new ModelEvent("EVENT_COLLABORATION_CHANGED"));
	}
	
	public List<String> getInvitations() {
		return invitations != null ? Collections.unmodifiableList(invitations) : null;
	}

	public List<ChatMessage> getChatMessages() {
		// Returns the model's own list, not a copy, so edits by callers bypass change events.
		return chatMessages;
	}

	// keeps only the messages that are not of the given kind
	public void filterChatMessagesByBroadcast(boolean isEveryone){
		List<ChatMessage> newChatMessages = new ArrayList<>();
		
		for(ChatMessage message : chatMessages){

			// Example: with isEveryone true, a direct message gives filterBroadcast true and is
			// kept, while a broadcast message gives both flags false and is dropped.
			boolean filterBroadcast = isEveryone && !message.isAll(); //broadcast given but message is direct
			boolean filterDirect = !isEveryone && message.isAll(); //direct given but message is broadcast

			//skip messages of the given kind
			if(!filterBroadcast && !filterDirect){
				continue;
			}

			newChatMessages.add(message);
		}
		setChatMessages(newChatMessages);
	}
	/**
	 * A null list, as after destroy, counts as having no messages of either kind.
	 */
	private boolean hasMessageOfKind(boolean checkBroadcast){
		if(this.chatMessages == null){
			return false;
		}
		for(ChatMessage message : chatMessages){
			if(message.isAll() == checkBroadcast){
				return true;
			}
		}
		return false;
	}
	public boolean hasBroadcastMessages(){ return hasMessageOfKind(true); }
	public boolean hasDirectMessages(){ return hasMessageOfKind(false); }

	public void setInvitations(List<String> invitations) {
		if(ObjectUtils.equalsSafe(this.invitations,  invitations)){
			return;
		}
		this.invitations = invitations;
		setChanged();
        notifyObservers(new ModelEvent("INVITATIONS"));
	}

	public void setChatMessages(List<ChatMessage> chatMessages) {
		
		if(ObjectUtils.equalsSafe(this.chatMessages,  chatMessages)){
			return;
		}
		
		this.chatMessages = chatMessages;
		
		setChanged();
        notifyObservers(new ModelEvent("CHAT_MESSAGES"));
		
	}

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {

		if( ObjectUtils.equalsSafe(this.master, master)){
			return; // bail if no change
		}

		this.master = master;
		setChanged();
        notifyObservers(new ModelEvent("MASTER_SET"));
	}
	
	/**
	 * Set only by syncUsers, from the size of the incoming list.
	 */
	public int getUserCountValue() {
		return userCount;
	}
	
	public void syncUsers(List<CollaborationUser> sUsers) {
		
		// If the incoming list repeats a name, the later entry wins.
		Map<String, CollaborationUser> userMap = new HashMap<String, CollaborationUser>();
		for (CollaborationUser u : sUsers) {
			userMap.put(u.getUsername(), u);
		}		
				
		List<CollaborationUser> uu = new LinkedList<>();
		// Only names already in the local list are kept: incoming users not yet present are not
		// added, and local users missing from the incoming list keep their old entry. Example:
		// local [a, b], incoming [b2, c] with b2 named "b" gives [a, b2].
		for (CollaborationUser u : users != null ? users : Collections.<CollaborationUser>emptyList()) {
			CollaborationUser x = userMap.get(u.getUsername());
			if (x != null) {
				uu.add(x);
			} else {
				uu.add(u);
			}
		}
		
		// The merged list goes through setUsers, which sorts it and notifies only if it differs.
		setUsers(uu);
		
		// A second USER_LIST event fires when the incoming count changes, even if the merged list
		// did not.
		if (userCount != sUsers.size()) {
			userCount = sUsers.size();
			setChanged();
			notifyObservers(new ModelEvent("USER_LIST"));
		}

	}
	
	public boolean hasCollaboration() {
		return collaborationName != null;
	}

	/**
	 * Example: master "ann" and username "ann" make the user master; with no collaboration name
	 * both this and isGuest are false.
	 */
	public boolean isUserMaster(){
		return hasCollaboration() &&
			(getMaster() != null &&
			getMaster().equals(getUsername()));
	}

	public void setInvitees(List<String> invitees) {
		if(ObjectUtils.equalsSafe(this.invitees, invitees)){
			return;
		}
		
		this.invitees = invitees;
		setChanged();
        notifyObservers(new ModelEvent("INVITATIONS"));
	}

	/**
	 * A null master makes every participant a guest while a collaboration exists.
	 */
	public boolean isGuest() { return hasCollaboration() && (getMaster()==null || !getMaster().equals(getUsername())) ; }


	//dirty flag
    public boolean isDirty(){ return dirty; }
    public void setDirty(boolean d){ this.dirty = d;}


	public long getLastChatTime() {
		return lastChatTime;
	}

	public void setLastChatTime(long lastChatTime) {
		this.lastChatTime = lastChatTime;
	}

	public long getLastEventTime() {
		return lastEventTime;
	}

    public void setLastEventTime(long lastTime) {
        this.lastEventTime = lastTime;
    }
	
	public String getLastUsername() {
		return lastUsername;
	}	

	public String getCustomUsername() {
		return customUsername;
	}

	public void setCustomUsername(String customUsername) {
		this.customUsername = customUsername;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public RelativeLocation getLocation() {
		// A null location, set or never assigned, reads back as ORIGIN.
		return this.location != null ? location : RelativeLocation.ORIGIN ;
	}

	public void setLocation(RelativeLocation target) {
		this.location = target;
	}

}
