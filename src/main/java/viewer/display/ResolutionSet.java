package viewer.display;

public interface ResolutionSet extends ChildrenProvider, Resolution {

}
