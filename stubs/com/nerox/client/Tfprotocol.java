// Stands in for the real Tfprotocol client and its file server, neither of which any registry
// serves. The server's files are kept in one folder on this machine, named by the system property
// tfprotocol.server.dir, which stands for every host and port that the callers name. Paths are
// taken inside that folder, with or without a leading '/'. Callbacks run on the calling thread.
package com.nerox.client;

import com.nerox.client.callbacks.ITfprotocolCallback;
import com.nerox.client.misc.FileStat;
import com.nerox.client.misc.StatusInfo;
import com.nerox.client.misc.StatusServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class Tfprotocol {
    public static final String SERVER_DIR = "tfprotocol.server.dir";
    /** The code with which mkdirCommand reports a folder that is there already. */
    public static final int EXISTS = 4;

    private final ITfprotocolCallback callback;
    private final TcpTimeOut tcpTimeOut = new TcpTimeOut();
    private File root;

    public Tfprotocol(String host, int port, String publicKey, String name, int keyLength,
                      String version, ITfprotocolCallback callback) {
        this.callback = callback;
    }

    /** Connects only when the server's folder exists. */
    public void connect() {
        String dir = System.getProperty(SERVER_DIR);
        root = dir != null && new File(dir).isDirectory() ? new File(dir) : null;
    }

    public boolean isConnect() {
        return root != null;
    }

    public void disconnect() {
        root = null;
    }

    public TcpTimeOut getTcpTimeOut() {
        return tcpTimeOut;
    }

    /** Hands the whole file to out in one write(byte[]) call. */
    public boolean sdownCommand(String path, OutputStream out, int retries) throws IOException {
        File file = file(path);
        boolean ok = file != null && file.isFile();
        if (ok) {
            out.write(Files.readAllBytes(file.toPath()));
        }
        callback.sdownCallback(status(ok));
        return ok;
    }

    /** Stores every byte of in under path; false when the folder for it is missing. */
    public boolean supCommand(String path, InputStream in, int retries) throws IOException {
        File file = file(path);
        boolean ok = file != null && file.getParentFile().isDirectory();
        if (ok) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        callback.supCallback(status(ok));
        return ok;
    }

    public void mkdirCommand(String path) {
        File file = file(path);
        if (file != null && file.exists()) {
            callback.mkdirCallback(new StatusInfo(StatusServer.FAILED, EXISTS));
        } else {
            callback.mkdirCallback(status(file != null && file.mkdir()));
        }
    }

    public void fstatCommand(String path) {
        File file = file(path);
        boolean ok = file != null && file.exists();
        callback.fstatCallback(ok ? new FileStat(file) : null, status(ok));
    }

    public void lsrCommand(String path) {
        File file = file(path);
        callback.lsrCallback(status(file != null && file.isDirectory()));
    }

    public void renamCommand(String from, String to) {
        File source = file(from);
        callback.renamCallback(status(source != null && source.renameTo(file(to))));
    }

    /** The file that path names inside the server's folder, or null while disconnected. */
    private File file(String path) {
        return root == null ? null : new File(root, path);
    }

    private StatusInfo status(boolean ok) {
        if (root == null) {
            return new StatusInfo(StatusServer.DISCONNECTED, 0);
        }
        return ok ? new StatusInfo(StatusServer.OK, 0) : new StatusInfo(StatusServer.FAILED, 1);
    }

    /** The client's connection timeouts; the stand-in, working on a local folder, keeps them only. */
    public static class TcpTimeOut {
        public int connectTimeout;
        public int connectRetry;
        public int dnsResolutionTimeout;
    }
}
