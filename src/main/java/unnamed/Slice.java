package unnamed;

/**
 * One part of a download: bytes start..end (end inclusive), position is the next byte to write.
 * range is the request that fetches it.
 */
final class Slice {
    long start;
    long end;
    long position;
    boolean requested;
    boolean done;
    RequestHandle range = new RequestHandle();
}
