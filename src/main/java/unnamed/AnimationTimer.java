/*
 * Frame timer base class: each tick() counts toward the interval and, on reaching it, calls the
 * subclass's nextFrame() and then ticks every child, so children advance only when their parent
 * fires. An optional delay set by setTiming suspends frame counting until it runs out, measured in
 * ticks or in wall-clock milliseconds. Pausing stops both the delay and the counting.
 */
package unnamed;

public abstract class AnimationTimer {

	private AnimationListener listener;

	private int state;
	private int mode;
	private int interval;
	private long duration;
	private long remaining;
	private boolean paused;
	private ObjectList children;
	private int tickCount;
	/**
	 * Frame count at which tick() fires; taken from interval and compared for equality with
	 * tickCount.
	 */
	private int threshold;
	private long startTime;

	protected AnimationTimer(int interval) {
		
		if (interval < 0)
			throw CachedExceptions.illegalArgument;
		
		this.interval = interval;
		threshold = interval;
		state = 0;
		mode = 0;
		duration = 0L;
		remaining = 0L;
		paused = false;
		listener = null;
		}

	public final int getInterval() 
	{
		return interval;
	}

	public final void addChild(AnimationTimer child) 
	{
		if (child == null) {
			throw CachedExceptions.illegalArgument;
		}
		// The list is created lazily and set back to null in removeChild when it empties, so null
		// means no children.
		if (children == null) {
			children = new ObjectList();
		}
		children.add(child);
	}

	public final void removeChild(AnimationTimer child) 
	{
		if ((child != null) && (children != null)) {
			children.remove(child);
			if (children.size() == 0) {
				children = null;
			}
			return;
		}
	}

	
	public final void resume() 
	{
		paused = false;
		// Restarting the count means the first frame after resume comes a full interval later; a
		// pending millisecond delay is also retimed from now.
		tickCount = 0;
		if (mode == 1) {
			startTime = System.currentTimeMillis();
		}
	}

	public final void pause() {
		paused = true;
	}

	public final boolean isPaused() {
		return paused;
	}

	// type 2 counts the delay in ticks, type 1 in milliseconds; a delay of 0 clears it
	public final void setTiming(int type, long delay) {
		if ((type == 2) || (type == 1)) {
			if (delay >= 0L) {
				if (delay == 0L) {
					state = 0;
					mode = 0;
					duration = 0L;
					remaining = 0L;
					return;
				}
				state = type;
				mode = type;
				duration = delay;
				remaining = delay;
				// A millisecond delay is timed from now.
				startTime = System.currentTimeMillis();
			}
			else {
				throw CachedExceptions.illegalArgument;
			}
		}
		else {
			throw CachedExceptions.illegalArgument;
		}
	}

	/**
	 * True only while a delay set through setTiming has not yet run out.
	 */
	public final boolean isActive() {
		if(state != 0)
			return true;
		
		return false;
	}

	public final void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	public final AnimationListener getListener() {
		return listener;
	}

	protected abstract boolean nextFrame();

	protected boolean tick() {
		boolean result = false;
		// An interval of 0 is accepted by the constructor but makes the timer never fire.
		if ((paused) || (interval <= 0)) {
			return false;
		}
		// While a delay is pending no frames are counted; the tick that ends the delay does not
		// count either.
		if (state == 2) {
			--duration;
			if (duration <= 0L) {
				state = 0;
			}
			return result;
		}
		if (state == 1) {
			if (System.currentTimeMillis() - startTime >= duration) {
				state = 0;
			}
			return result;
		}
		++tickCount;
		// Example: interval 3 fires on the 3rd, 6th and 9th tick. A parent with interval 2 holding
		// a child with interval 3 makes the child fire every 6 parent ticks.
		if (tickCount == threshold) {
			result = this.trigger();
			tickCount = 0;
		}
		return result;
	}

	protected boolean trigger() {
		boolean result = this.nextFrame();
		if (this.updateChildren()) {
			result = true;
		}
		return result;
	}

	protected final boolean updateChildren() {
		boolean updated = false;
		if (children != null) {
			for (int i = 0; i < children.size(); ++i) {
				AnimationTimer child = (AnimationTimer)children.get(i);
				if (child.tick()) {
					updated = true;
					// Work done during a child's tick may remove children; if that emptied the
					// list, removeChild set it to null and iteration must stop.
					if (children == null) {
						break;
					}
				}
			}
		}
		return updated;
	}
}
