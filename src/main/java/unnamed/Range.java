/*
 * Integer range with min, max, step and an item list, all fixed at construction; package code
 * reads them through static accessors that take the Range.
 */
package unnamed;

public final class Range {

	private ObjectList items;
	private int max;
	private int min;
	private int step;

	public Range(int min, int max, int step) {
		super();
		this.min = min;
		this.max = max;
		this.step = step;
		this.items = new ObjectList();
	}

	static ObjectList getItems(Range range) {
		return range.items;
	}

	static int getMin(Range range) {
		return range.min;
	}

	static int getMax(Range range) {
		return range.max;
	}

	static int getStep(Range range) {
		return range.step;
	}
}
