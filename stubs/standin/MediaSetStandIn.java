/*
 * Stand-in for the media set service of the mScope media server (not available), as MediaSetActionFactory asks it:
 * MediaComm service "mediaset", command "get", with either the {@code mediaId} (and {@code sourceType}) of a media
 * or the {@code mediaSetSerialization} of a saved viewer state; answered with a MediaDataMsg. The only media set is
 * the server's folder: its id is the folder's name, its media are the slide files in it (those mScope's readers
 * accept), by name.
 */
package standin;

import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.media.comm.service.GeneralProtos.GlobalMediaIdentifierMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.MediaDataMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.MediaSetSerializationMsg;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

class MediaSetStandIn {

    private final File folder;

    MediaSetStandIn(File folder) {
        this.folder = folder;
    }

    /** @return the media set named by the request's mediaSetSerialization, or the one holding its mediaId */
    MediaDataMsg get(Map<String, String> query) {
        String serialization = query.get("mediaSetSerialization");
        String mediaId = query.get("mediaId");
        if (serialization != null && !serialization.equals(folder.getName())) {
            throw new IllegalArgumentException("no media set " + serialization);
        }
        if (serialization == null && (mediaId == null || !isSlide(new File(folder, mediaId)))) {
            throw new IllegalArgumentException("no media " + mediaId);
        }
        MediaDataMsg.Builder set = MediaDataMsg.newBuilder()
                .setMediaSet(MediaSetSerializationMsg.newBuilder().setMediaSetId(folder.getName()));
        String[] names = folder.list();
        Arrays.sort(names);
        for (String name : names) {
            if (isSlide(new File(folder, name))) {
                set.addMedia(GlobalMediaIdentifierMsg.newBuilder().setIdentifier(name));
            }
        }
        return set.build();
    }

    private boolean isSlide(File file) {
        return file.isFile() && file.getParentFile().equals(folder) && VirtualImageUtils.isSupported(file);
    }
}
