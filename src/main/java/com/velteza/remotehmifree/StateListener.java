package com.velteza.remotehmifree;

import com.velteza.remotehmifree.support.TimerListener;

class StateListener implements TimerListener {
    final TcpReceiveThread receiver;
    StateListener( TcpReceiveThread communicationManager)
    {
        receiver = communicationManager;
    }

    @Override
    public void onStart() {
        receiver.timedOut = false;
    }

    @Override
    public void onTimeout()
    {
        receiver.timedOut = true;
    }
}
