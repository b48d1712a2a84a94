package viewer.display;

public interface ScanSlide extends LevelSet, Layered {

}
