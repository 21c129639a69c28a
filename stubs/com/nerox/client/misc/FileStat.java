// Stands in for the real Tfprotocol client's file details, as fstatCommand reports them.
package com.nerox.client.misc;

import java.io.File;

public class FileStat {
    private final boolean directory;
    private final long size;

    public FileStat(File file) {
        directory = file.isDirectory();
        size = file.length();
    }

    @Override
    public String toString() {
        return (directory ? "directory, " : "file, ") + size + " bytes";
    }
}
