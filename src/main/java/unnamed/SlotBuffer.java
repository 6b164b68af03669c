/*
 * Fixed pool of four Slots built once for an owner; clear() zeroes count and each slot's offset,
 * length and value, reusing the objects instead of reallocating them.
 */
package unnamed;

import unnamed.Owner.Slot;

final class SlotBuffer {
	public int count = 0;
	public Slot[] slots = new Slot[4];

	public SlotBuffer(Owner owner) {
		int i;
		for(i = 0; i < this.slots.length; ++i) {
			this.slots[i] = new Slot(owner);
		}

		this.clear();
	}

	public final void clear() {
		this.count = 0;
		int i;
        for (i = 0; i < this.slots.length; ++i) {
            Slot slot = this.slots[i];
            slot.offset = 0;
            slot.length = 0;
            slot.value = 0;
        }
	}
}
