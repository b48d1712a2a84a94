/*
 * A resolution set of viewports that share one z index, where getFirstLevel gives the one to show
 * by default.
 */
package viewer.display;

public interface ZLevel extends ResolutionSet<SlideViewport> {
    SlideViewport getFirstLevel();
}
