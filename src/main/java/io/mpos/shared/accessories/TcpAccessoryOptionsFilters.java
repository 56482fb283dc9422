package io.mpos.shared.accessories;

/**
 * Contains a TCP address as filter.
 * 
 */
public class TcpAccessoryOptionsFilters extends AccessoryOptionsFilters {

    private String mRemote;
    private int mPort;

    /**
     * Neither remote nor port is checked, so an empty host or an out-of-range port is accepted
     * here.
     */
    public TcpAccessoryOptionsFilters(String remote, int port) {
        mRemote = remote;
        mPort = port;
    }

    /**
     * Get the port to connect to.
     */
    public int getPort() {
        return mPort;
    }

    /**
     * Get the remote address as String to match.
     */
    public String getRemote() {
        return mRemote;
    }

}
