package host;

/**
 * An entry that knows the host that owns it.
 */
public class HostRecord implements Host.Entry {
    /**
     * Null until assigned; nothing in this class sets it.
     */
    public Host owner;
}
