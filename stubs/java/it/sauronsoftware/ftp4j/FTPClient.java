package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the ftp4j FTP client (not served by a registry), handing on to commons-net's
 * FTPClient. Passive mode and binary transfers. connect also takes "host:port".
 */
public class FTPClient {

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

    /**
     * Returns nothing and reports refusals as a plain IOException, whereas ftp4j's connect returns
     * the welcome lines and throws FTPException.
     */
    public void connect(String host) throws IOException {
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            client.connect(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
        } else {
            client.connect(host);
        }
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            client.disconnect();
            throw new IOException("connect refused: " + client.getReplyString());
        }
        client.enterLocalPassiveMode();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    /** Sends QUIT first when asked, then closes the connection. */
    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand) {
                client.logout();
            }
        } finally {
            client.disconnect();
        }
    }

    public void login(String username, String password) throws IOException {
        if (!client.login(username, password)) {
            throw new IOException("login refused: " + client.getReplyString());
        }
        client.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public void changeDirectory(String path) throws IOException {
        if (!client.changeWorkingDirectory(path)) {
            throw new IOException("no directory " + path + ": " + client.getReplyString());
        }
    }

    public void createDirectory(String name) throws IOException {
        if (!client.makeDirectory(name)) {
            throw new IOException("cannot create " + name + ": " + client.getReplyString());
        }
    }

    public FTPFile[] list() throws IOException {
        org.apache.commons.net.ftp.FTPFile[] files = client.listFiles();
        FTPFile[] result = new FTPFile[files.length];
        for (int i = 0; i < files.length; i++) {
            // Symbolic links come out as TYPE_FILE, whereas ftp4j's listing marks them TYPE_LINK.
            result[i] = new FTPFile(files[i].getName(), files[i].isDirectory() ? FTPFile.TYPE_DIRECTORY : FTPFile.TYPE_FILE);
        }
        return result;
    }

    /**
     * Stores the file under its own name in the current directory, telling the listener of the
     * start, each block sent and the end.
     */
    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        // The listener is called without a null check, and aborted() is never called here, unlike
        // ftp4j, which accepts a null listener.
        listener.started();
        try (InputStream in = new FileInputStream(file)) {
            OutputStream out = client.storeFileStream(file.getName());
            if (out == null) {
                throw new IOException("upload refused: " + client.getReplyString());
            }
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    listener.transferred(count);
                }
            } finally {
                out.close();
            }
            if (!client.completePendingCommand()) {
                throw new IOException("upload failed: " + client.getReplyString());
            }
        } catch (IOException e) {
            listener.failed();
            throw e;
        }
        listener.completed();
    }
}
