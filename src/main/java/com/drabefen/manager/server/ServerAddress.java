package com.drabefen.manager.server;

/**
 * One meeting server of the history: address and port, equal when both are.
 */
public class ServerAddress {

    public final String address;

    public final String port;

    public ServerAddress(String address, String port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServerAddress)) {
            return false;
        }
        ServerAddress other = (ServerAddress) obj;
        return address.equals(other.address) && port.equals(other.port);
    }

    @Override
    public int hashCode() {
        return address.hashCode() * 31 + port.hashCode();
    }
}
