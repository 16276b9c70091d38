/*
 * Holds a fixed reference to one CommunicationManager, set at construction.
 */
package com.velteza.remotehmifree;

public class ManagerHolder {
    final CommunicationManager manager;

    protected ManagerHolder(CommunicationManager manager) {
        this.manager = manager;
    }
}
