package viewer.display;

/**
 * The model of a list of media the viewer steps through: how many items it has and which one is current.
 */
public interface ViewerModel {

    int getItemCount();

    /**
     * @return the position of the current item, counted from 0
     */
    int getCurrentIndex();
}
