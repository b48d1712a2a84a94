/*
 * Operations a mouse state needs from an annotation tool to create, select, move and delete point
 * handles and to prepare the model for editing.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.basic.Draggable;

public interface EditableTool extends AnnotationTool, Draggable {
	void startEdit();
	void syncRotation();
	PointHandle createHandle(RelativeLocation location);
	void removeHandle(PointHandle handle);
	void setHandle(PointHandle handle);
	void clearHandle();
	/**
	 * Returns PointHandle.NONE, not null, when nothing is hit.
	 */
	PointHandle findPointHandle(MediaOrigin origin);
}
