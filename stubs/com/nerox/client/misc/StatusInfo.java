// Stands in for the real Tfprotocol client's answer to a command: a status and its code.
package com.nerox.client.misc;

public class StatusInfo {
    private final StatusServer status;
    private final int code;

    public StatusInfo(StatusServer status, int code) {
        this.status = status;
        this.code = code;
    }

    public StatusServer getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return status + " (" + code + ")";
    }
}
