/*
 * State with id 1, which reset makes current; it accepts only commands with ids 0, 17 and 18, and
 * rejects null.
 */
package com.velteza.remotehmifree;

class StatusCheckState extends DdcState {

    StatusCheckState(ManagerHolder manager) {
        super(manager);
    }

    @Override
    boolean isTarget(Command command) {

        if (command != null) {
            switch (command.getCommandId()) {
                case 0:
                case 17:
                case 18:
                    return true;
                default:
                    break;
            }
        }

        return false;
    }
}
