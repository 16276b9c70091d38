/*
 * Gives each command access to the shared CommunicationManager through owner.
 */
package com.velteza.remotehmifree;

public class ClientHolder {

    final CommunicationManager owner;

    protected ClientHolder(CommunicationManager owner) {
        this.owner = owner;
    }

}
