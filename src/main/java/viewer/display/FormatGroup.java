/*
 * Plain tree node that SlideCollection uses as the parent for a run of items sharing one formatted
 * key.
 */
package viewer.display;

class FormatGroup extends MediaSetNode {

  FormatGroup(String name, String description) {
    super(name, description);
  }

}
