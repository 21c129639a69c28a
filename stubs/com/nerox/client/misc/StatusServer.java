// Stands in for the real Tfprotocol client's server status.
package com.nerox.client.misc;

public enum StatusServer {
    OK, FAILED, DISCONNECTED
}
