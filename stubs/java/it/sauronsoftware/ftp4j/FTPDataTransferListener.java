package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's transfer listener.
 */
public interface FTPDataTransferListener {

    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
