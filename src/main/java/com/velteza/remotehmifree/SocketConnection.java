/*
 * Opens and closes the TCP socket to the configured server. init must come first, storing the
 * ServerInfo and a DelayedTimer built from the timeout. connect then runs SocketConnectTask on a
 * fresh single-thread executor up to three times. Each attempt waits on the future, then polls
 * every 200 ms until the task ends, the timer sets timedOut or abort sets aborted. openSocket, on
 * the worker thread, stores the socket and its streams, and getInputStream and getOutputStream
 * hand these out only while the socket is open and connected.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import com.velteza.remotehmifree.support.DelayedTimer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SocketConnection {

    /**
     * abort sets this from another thread and connect's poll reads it; volatile makes the write
     * visible to the polling thread.
     */
    private volatile boolean aborted;
    /**
     * Package-visible so the timeout listener made in init can reach it; volatile because
     * connect's poll reads it while another thread writes it.
     */
    volatile boolean timedOut;
    private DelayedTimer timeoutGuard;
    final CommunicationManager owner;
    private final Callable connectTask;
    private ServerInfo config;
    /**
     * openSocket writes this on the executor thread. After each attempt, connect treats a non-null
     * value as success.
     */
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    public SocketConnection(CommunicationManager owner) {
        this.owner = owner;
        this.timeoutGuard = null;
        this.timedOut = false;
        this.aborted = false;
        this.connectTask = new SocketConnectTask(this);
        this.socket = null;
        this.inputStream = null;
        this.outputStream = null;
    }

    protected ResultCode init(ServerInfo config, int timeout) {
        this.config = config;
        // timeoutGuard must exist before connect. Without init, the getDelay call inside connect's
        // try throws, and connect returns CANNOT_CREATE_SOCKET_UNEXPECTED_ERROR.
        this.timeoutGuard = new DelayedTimer(timeout, new SocketConnectTimeoutListener(this));
        return ResultCode.STATUS_OK;
    }

    protected InputStream getInputStream() {
        // Returns null when the socket is absent, closed or never connected, so callers must check
        // before reading.
        if (this.socket != null && !socket.isClosed() && this.socket.isConnected()) {
            return this.inputStream;
        } else {
            return null;
        }
    }

    protected OutputStream getOutputStream() {
        if (this.socket != null && !socket.isClosed() && this.socket.isConnected()) {
            return this.outputStream;
        } else {
            return null;
        }
    }

    public ResultCode connect() {
        ResultCode result = ResultCode.STATUS_OK;
        this.aborted = false;
        // Any socket still open from an earlier connection is shut down first. A socket that is
        // already closed is simply dropped.
        if (this.socket != null && !socket.isClosed()) {
            closeSocket();
        }
        this.socket = null;
        try {
            // Up to three attempts. The loop ends early only when an attempt leaves socket set.
            for (int i = 0; i < 3; i++) {
                // Each attempt gets its own executor, which is shut down at the end of that
                // attempt.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Future future = executor.submit(connectTask);
                try {
                    // Waits up to the guard's delay for openSocket. Any exception from the wait,
                    // including a timeout, is recorded on the owner and marks the attempt
                    // CANNOT_CREATE_SOCKET_THREAD_ERROR.
                    result = (ResultCode) future.get(timeoutGuard.getDelay(), TimeUnit.MICROSECONDS);
                } catch (InterruptedException e) {
                    owner.setException(e);
                    result = ResultCode.CANNOT_CREATE_SOCKET_THREAD_ERROR;
                } catch (ExecutionException e) {
                    owner.setException(e);
                    result = ResultCode.CANNOT_CREATE_SOCKET_THREAD_ERROR;
                } catch (TimeoutException e) {
                    owner.setException(e);
                    result = ResultCode.CANNOT_CREATE_SOCKET_THREAD_ERROR;
                }
                // The timer's timeout sets timedOut, which ends the poll; its start clears it.
                timeoutGuard.start();
                // wait until the connect task ends, the timer fires or the connection is aborted
                while (!future.isDone() && !timedOut && !aborted) {
                    try {
                        // Exceptions from the sleep are ignored, so only the three loop conditions
                        // end the poll.
                        Thread.sleep(200);
                    } catch (Exception ignore) {

                    }
                }
                // A task still running is cancelled with interruption and its executor shut down
                // at once. A finished task gets an orderly shutdown.
                if (!future.isDone()) {
                    future.cancel(true);
                    executor.shutdownNow();
                } else {
                    executor.shutdown();
                }
                // A set socket ends the retries with STATUS_OK, whatever result the wait produced.
                if (socket != null) {
                    result = ResultCode.STATUS_OK;
                    break;
                }
            }
        } catch (Exception e) {
            // Exceptions reaching this point are stored straight into lastException instead of
            // going through setException.
            this.owner.lastException = e;
            result = ResultCode.CANNOT_CREATE_SOCKET_UNEXPECTED_ERROR;
        } finally {
            // The timer is stopped on every exit path, including exceptions.
            if (timeoutGuard != null) timeoutGuard.stop();
        }
        // An abort overrides any other result, even when a socket did open. Because the result is
        // no longer STATUS_OK, that socket is then closed below.
        if (aborted) {
            result = ResultCode.CONECTION_ABORT;
        }
        // Any failure closes whatever socket exists. The field itself is not cleared.
        if (result != ResultCode.STATUS_OK) {
            closeSocket();
        }
        return result;
    }

    protected ResultCode openSocket() {
        ResultCode result = ResultCode.STATUS_OK;
        try {
            // The Socket constructor both resolves the host and connects, blocking this worker
            // thread until it succeeds or fails.
            this.socket = new Socket(config.getIpAddress(), config.getPort());
            int timeout = timeoutGuard.getDelay();
            // The read timeout is a tenth of the guard delay when that delay is above 10000,
            // otherwise a flat 1000. A delay of 30000 gives 3000, and a delay of 8000 gives 1000.
            if (timeout > 10000)
                timeout = timeout / 10;
            else
                timeout = 1000;
            socket.setSoTimeout(timeout);
            this.inputStream = socket.getInputStream();
            this.outputStream = socket.getOutputStream();
        } catch (UnknownHostException e) {
            Log.d("DDC", "connect handshake failed" + e.getClass().getName() + ": " + e.getMessage());
            owner.setException(e);
            result = ResultCode.CANNOT_CREATE_SOCKET_UNKNOWN_HOST;
        } catch (IOException e) {
            Log.d("DDC", "connect handshake failed" + e.getClass().getName() + ": " + e.getMessage());
            owner.setException(e);
            result = ResultCode.CANNOT_CREATE_SOCKET_IO_EXCEPTON;
        } catch (Exception e) {
            Log.d("DDC", "connect handshake failed" + e.getClass().getName() + ": " + e.getMessage());
            owner.setException(e);
            result = ResultCode.CANNOT_CREATE_SOCKET_UNEXPECTED_ERROR;
        }
        // A failure closes the partly made socket before the code goes back to connect.
        if (result != ResultCode.STATUS_OK) {
            closeSocket();
        } else {
            Log.d("DDC", getClass().getSimpleName() + ": Socket　was　made");
        }
        return result;
    }

    /**
     * Shuts down output, then input, then closes the socket. Each step runs even when an earlier
     * one failed, and result becomes UNEXPECTED_ERROR if any step failed. A null socket returns
     * STATUS_OK without doing anything.
     */
    protected ResultCode closeSocket() {
        ResultCode result = ResultCode.STATUS_OK;
        if (socket != null) {
            Log.d("DDC",getClass().getSimpleName() + ":CloseSockt()");
            try {
                this.socket.shutdownOutput();
            } catch (IOException e) {
                owner.setException(e);
                result = ResultCode.UNEXPECTED_ERROR;
            }
            try {
                this.socket.shutdownInput();
            } catch (IOException e) {
                owner.setException(e);
                result = ResultCode.UNEXPECTED_ERROR;
            }
            try {
                this.socket.close();
            } catch (IOException e) {
                owner.setException(e);
                result = ResultCode.UNEXPECTED_ERROR;
            }
        }
        return result;
    }

    /**
     * Only sets the flag. connect checks it in its poll and at the end turns its result into
     * CONECTION_ABORT, and the next call to connect clears it.
     */
    protected void abort() {
        this.aborted = true;
    }

}
