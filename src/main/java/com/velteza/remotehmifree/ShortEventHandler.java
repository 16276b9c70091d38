/*
 * Forwards each short event to the manager's CommandSender as a screen mode; when there is no
 * sender the event is dropped.
 */
package com.velteza.remotehmifree;

public class ShortEventHandler implements ShortListener {
    final CommunicationManager manager;

    public ShortEventHandler(CommunicationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onShortEvent(short sizeX) {
        CommandSender commandSender = manager.getCommandSender();
        if (commandSender != null) {
            commandSender.sendScreenMode(sizeX);
        }
    }
}
