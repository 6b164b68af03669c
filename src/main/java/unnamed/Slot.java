package unnamed;

final class Slot {
    /**
     * Each slot has its own RequestHandle and starts enabled.
     */
    public RequestHandle data = new RequestHandle();

    public boolean enabled = true;
}
