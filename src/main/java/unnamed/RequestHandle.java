package unnamed;

/**
 * Handle of one request on RequestManager: owner is the connection, index the request on it.
 * -1 / -1 while no request is running.
 */
final class RequestHandle {
    public int owner = -1;
    public int index = -1;
}
