/*
 * HashMap from state ids 1 to 4 to the state machine's DdcState objects, each built with the
 * manager's managerHolder, which must be non-null or construction throws.
 */
package com.velteza.remotehmifree;

import java.util.HashMap;
import java.util.Objects;

class StateMap extends HashMap {
    final DdcStateMachine machine;

    StateMap(DdcStateMachine machine) {
        this.machine = machine;
        put(1, new StatusCheckState(Objects.requireNonNull(machine.manager.managerHolder)));
        put(2, new AuthenticatingState(Objects.requireNonNull(machine.manager.managerHolder)));
        put(3, new ConnectedState(Objects.requireNonNull(machine.manager.managerHolder)));
        put(4, new WaitingState(Objects.requireNonNull(machine.manager.managerHolder)));
    }
}
