/*
 * Holds a creation time and a delta, both starting at zero.
 */
package unnamed;

final class TimeSpan {

	public long createdAt;
	public long delta;

	public TimeSpan() {
		this.delta = 0;
		this.createdAt = 0;
	}

}
