/*
 * Mutable name and value pair for one image dimension; both fields stay null until set.
 */
package viewer.display;

public class ImageDimension {
	private String name = null;
	private Double value = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}
}
