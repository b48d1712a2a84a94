package viewer.display;

public interface LeveledZoom extends ChildrenProvider, ZoomLevel {

}
