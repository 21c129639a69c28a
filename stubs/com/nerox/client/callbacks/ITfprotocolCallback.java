// Stands in for the real Tfprotocol client's callback interface: the events that the stand-in
// client in com.nerox.client reports, each with an empty default body.
package com.nerox.client.callbacks;

import com.nerox.client.Tfprotocol;
import com.nerox.client.misc.FileStat;
import com.nerox.client.misc.StatusInfo;

public interface ITfprotocolCallback {
    default void responseServerCallback(StatusInfo info) {}

    default void instanceTfProtocol(Tfprotocol tfprotocol) {}

    default void supCallback(StatusInfo info) {}

    default void sdownCallback(StatusInfo info) {}

    default void delCallback(StatusInfo info) {}

    default void lsrCallback(StatusInfo info) {}

    default void lsv2Callback(StatusInfo info) {}

    default void mkdirCallback(StatusInfo info) {}

    default void fstatCallback(FileStat fileStat, StatusInfo info) {}

    default void renamCallback(StatusInfo info) {}
}
