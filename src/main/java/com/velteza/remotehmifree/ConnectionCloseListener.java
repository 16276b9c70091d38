/*
 * Action callback that closes the manager's connection each time onAction fires; it holds no state
 * beyond the manager.
 */
package com.velteza.remotehmifree;

public class ConnectionCloseListener implements ActionListener {
	final CommunicationManager manager;

	public ConnectionCloseListener(CommunicationManager manager) {
		this.manager = manager;
	}

	@Override
	public void onAction() {
		manager.closeConnection();
	}
}
