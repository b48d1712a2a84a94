package com.quatetix.mscope.media.comm.client.service.collaboration.old;

import viewer.display.Pair;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.media.comm.client.service.collaboration.data.ChatMessage;

import java.util.List;

/**
 * The state of a collaboration as its master shares it: the media shown, the collaborators and invitees,
 * and the data of the synchronised components (navigation, pointer, annotations) by component key.
 */
public class CollaborationParticipationState extends CollaborationState {

    private final MediaIdentifier globalMediaIdentifier;
    private final String master;
    private final Boolean takeMaster;
    private final List<CollaborationUser> collaborators;
    private final List<String> invitees;
    private final List<Pair<String, byte[]>> pluginData;

    /**
     * @param globalMediaIdentifier the media the master shows, null when not sent
     * @param takeMaster            whether the master hands over, null when not sent
     */
    public CollaborationParticipationState(Long timestamp, List<ChatMessage> chatMessages,
                                           MediaIdentifier globalMediaIdentifier, String master, Boolean takeMaster,
                                           List<CollaborationUser> collaborators, List<String> invitees,
                                           List<Pair<String, byte[]>> pluginData) {
        super(timestamp, chatMessages);
        this.globalMediaIdentifier = globalMediaIdentifier;
        this.master = master;
        this.takeMaster = takeMaster;
        this.collaborators = collaborators;
        this.invitees = invitees;
        this.pluginData = pluginData;
    }

    public MediaIdentifier getGlobalMediaIdentifier() {
        return globalMediaIdentifier;
    }

    public String getMaster() {
        return master;
    }

    public Boolean isTakeMaster() {
        return takeMaster;
    }

    public List<CollaborationUser> getCollaborators() {
        return collaborators;
    }

    public List<String> getInvitees() {
        return invitees;
    }

    public Iterable<Pair<String, byte[]>> getPluginData() {
        return pluginData;
    }
}
