/*
 * Discovers devices by sending one UDP login request to a host or broadcast address and collecting
 * replies on a second port. startSearch() stores the target and ports, resets the stop flags,
 * creates a timer wired to SearchCallback and starts a thread that runs runSearch(). runSearch()
 * sends a 60-byte request, then receives until the timer sets stopped or abort() sets aborted. It
 * reports through Message objects whose what is the ReplyKind ordinal, arg1 the SearchMode
 * ordinal, arg2 the ResultCode ordinal and obj a list of ServerInfoPacket.
 */
package com.velteza.remotehmifree;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velteza.remotehmifree.support.DelayedTimer;
import com.velteza.remotehmifree.support.LicenseGuard;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 【UDPによる検索クラス】
 * 主な機能はbroadcastアドレスを利用したHMI探索
 */
class UdpSearcher {
    /* 【変数】*/
    private String targetHost;          //送信アドレス
    /**
     * Six bytes filled from the constructor's string by parseHexBytes and sent in every login
     * request.
     */
    byte[] macAddress;
    String broadcastAddress;
    private int defaultSendPort;        //UDP送信ポート
    private int defaultReplyPort;       //UDP受信ポート
    private int timeout;                //待受限界時間
    private int sendPort;               //UDP送信ポート
    private int replyPort;              //UDP受信ポート
    /**
     * Volatile because the timer callback writes it from another thread while the search thread
     * reads it in the receive loop.
     */
    volatile boolean stopped;
    /**
     * Set by abort() from any thread; ends the receive loop and turns the final report into ABORT.
     */
    private volatile boolean aborted;            //中断状態
    private SearchMode mode;            //検索モード
    private Handler handler;            //ハンドラ
    ProtocolConstants protocol;         //UDPバイナリ処理
    DelayedTimer tracker;               //タイマ
    boolean finished;                   //処理状態
    /**
     * One Runnable shared by every startSearch call; each call starts a new thread with it.
     */
    private final Runnable searchTask = new SearchRunnable(this);

    /**
     * コンストラクタ
     * @param macaddress
     */
    public UdpSearcher(String macaddress) {
        this.macAddress = new byte[6];
        this.broadcastAddress = "255.255.255.255";
        this.defaultSendPort = 10000;
        this.defaultReplyPort = 10001;
        this.timeout = 5000;
        this.sendPort = this.defaultSendPort;
        this.replyPort = this.defaultReplyPort;
        this.stopped = false;
        this.aborted = false;
        this.protocol = new ProtocolConstants();
        this.tracker = null;
        this.finished = false;
        LicenseGuard.getInstance().parseHexBytes(macaddress, macAddress);
    }

    /**
     * 検索処理をスレッドで開始する
     * @param handler Handler
     * @param targetHost HMIのアドレス
     * @param sendPort 送信ポート
     * @param replyPort 受信ポート
     * @param timeout 検索タイムアウト（ミリ秒）
     * @return 処理可否（通常0固定）
     */
    private int startSearch(Handler handler, String targetHost, int sendPort, int replyPort, int timeout, SearchMode mode ) {
        this.handler = handler;
        this.mode = mode;
        this.targetHost = targetHost;
        this.sendPort = sendPort;
        this.replyPort = replyPort;
        // Both flags are reset so a searcher can be started again after an earlier search stopped
        // or was aborted.
        this.stopped = false;
        this.aborted = false;
        // A new timer per search, with its delay set to timeout; runSearch() reads that delay back
        // and starts the timer only after the request is sent.
        this.tracker = new DelayedTimer(timeout,
                new SearchCallback(this));
        new Thread(searchTask).start();

        return 0;
    }

    /**
     * 返信待ち時間を求める
     * @param waittime
     * @return
     */
    public int computeWaitTime(int waittime)
    {
        // Examples: 2000 gives 500; 5000 and 10000 give 1000; 12000 gives 3000; 20000 gives 5000,
        // because it is not above 20000 and falls to the quarter branch; 30000 gives 15000.
        int ret = 1000;
        if (waittime < 3000) {
            ret = 500;
        }
        else if (20000 < waittime) {
            ret = waittime /2;
        }
        else if (10000 < waittime) {
            ret = waittime /4;
        }
        return ret;
    }

    /**
     * 検索動作のコマンド処理を行う
     * @param targetHost
     * @param port
     * @param timeout
     * @param mode
     * @return 処理可否（通常0固定）
     */
    public int startSearch(Handler handler,String targetHost, int port, int timeout, SearchMode mode) {
        // The reply port is one above the send port, e.g. sending on 10000 listens on 10001.
        return startSearch(handler, targetHost, port, port+1, timeout, mode);
    }

    /**
     * 処理中断
     */
    public void abort() {
        this.aborted = true;
    }

    /**
     * set_soTimeout 用の時間
     * @param i
     * @return
     */
    public int getSocketTimeout(int i)
    {
        // Under 3000 ms each receive waits 500 ms, otherwise 1000 ms; this bounds how late the
        // loop notices stopped or aborted.
        int ret = 1000;
        if (i < 3000) {
            ret = 500;
        }
        return ret;
    }

    /**
     * 検索処理
     */
    @SuppressWarnings("unchecked")
    public final void runSearch() {
        ResultCode rcode = ResultCode.STATUS_OK;
        ReplyKind replykind = ReplyKind.CONTINUE;
        List foundList = new ArrayList();
        InetSocketAddress targetAddress = new InetSocketAddress(this.targetHost,this.sendPort);
        // 32 header bytes plus 28 payload bytes.
        byte[] sendingBuffer = new byte[60];
        DatagramPacket receivedPacket;
        DatagramSocket receiveSocket = null;

        // ------- パケットの組み立て-------
        LoginPacket loginRequestPayload = new LoginPacket(Objects.requireNonNull(protocol));
        CommandHeader loginRequestHeader = new CommandHeader(Objects.requireNonNull(protocol));
        loginRequestHeader.group = 0;
        loginRequestHeader.commandId = 1;
        loginRequestHeader.dataLength = 28;
        // The delay given to the timer; the payload timeout is that minus the reply wait, e.g.
        // 5000 - 1000 = 4000, or 12000 - 3000 = 9000.
        int waiter = this.tracker.getDelay();
        int reply_waitime = computeWaitTime(waiter);
        loginRequestPayload.timeout = waiter - reply_waitime;
        loginRequestPayload.macAddress = this.macAddress;

        // byte配列を連結→udpで給送
        System.arraycopy(loginRequestHeader.serialize(), 0, sendingBuffer, 0, 32);
        System.arraycopy(loginRequestPayload.serialize(), 0, sendingBuffer, 32, 28);

        // -------返信受信処理-------
        byte[] replyData = new byte[2048];
        receivedPacket = new DatagramPacket(replyData, replyData.length);
        try {
            // The reply socket is bound before the request goes out, so a reply that arrives right
            // after sending is not lost.
            receiveSocket = new DatagramSocket(this.replyPort);
            int sotimout = getSocketTimeout(waiter);
            // A timeout on receive() makes the loop wake regularly to check the flags.
            receiveSocket.setSoTimeout(sotimout);
        } catch (SocketException e) {
            replykind = ReplyKind.ERROR;
            rcode =  ResultCode.UDP_COMMAND_SOCKET_EXCEPTION;
            // Reports ERROR with the still empty list and ends the thread without sending
            // anything.
            Message.obtain(this.handler, replykind.ordinal(), this.mode.ordinal(), rcode.ordinal(), foundList).sendToTarget();
            return;
        }

        Log.d("DDC","UDP:Search send Request:" + this.targetHost+"/" + Integer.toString(this.sendPort));

        // 送信処理
        try {
            DatagramPacket datagramPacket = new DatagramPacket(sendingBuffer,
                    sendingBuffer.length,targetAddress);
            // A separate, unbound socket sends the request with broadcast allowed and is closed
            // right after; replies come back on the reply socket.
            DatagramSocket sendSocket = new DatagramSocket();
            sendSocket.setBroadcast(true);
            sendSocket.send(datagramPacket);
            sendSocket.close();
        } catch(SocketException sockEx) {
            Log.d("DDC","UDP:Search"+sockEx.getClass().getName()+": "+sockEx.getMessage());
            receiveSocket.close();
            replykind = ReplyKind.ERROR;
            rcode =  ResultCode.UDP_COMMAND_SOCKET_EXCEPTION;
            Message.obtain(this.handler, replykind.ordinal(), this.mode.ordinal(), rcode.ordinal(), foundList).sendToTarget();
            return;
        } catch (IOException ioEx) {
            Log.d("DDC","UDP:Search"+ioEx.getClass().getName()+": "+ioEx.getMessage());
            receiveSocket.close();
            replykind = ReplyKind.ERROR;
            rcode =  ResultCode.UNEXPECTED_ERROR;
            Message.obtain(this.handler, replykind.ordinal(), this.mode.ordinal(), rcode.ordinal(), foundList).sendToTarget();
            return;
        }

        // 返信処理

        CommandHeader replyHeader = new CommandHeader(Objects.requireNonNull(protocol));
        Log.d("DDC","UDP:Search Start waiting Reply :" + Integer.toString(this.replyPort));
        // The timer starts only now, so its timeout counts from the moment the request was sent.
        tracker.start();
        // Ends when SearchCallback.onTimeout sets stopped, when abort() is called, or after an
        // unexpected exception below.
        while(!stopped && !aborted) {
            try {
                receiveSocket.receive(receivedPacket);
                Log.d("DDC","Search Server Reply: "+ receivedPacket.getLength() + "bytes");
                // Anything shorter than a 32-byte header is dropped.
                if( receivedPacket.getLength() < 32 )
                    continue; // データ長不足→破棄

                // getData() returns the same 2048-byte buffer each time, so each receive
                // overwrites the previous reply.
                byte[] data = receivedPacket.getData();
                if (replyHeader.parse(data) != ResultCode.STATUS_OK) {
                    continue; // ヘッダ解釈エラー→破棄
                }
                // Only group 17 replies count; command 1 carries a device description after the
                // 32-byte header.
                if (replyHeader.group != 17) {
                    continue; // 他カテゴリ→破棄
                }
                switch(replyHeader.commandId) { // 受信したコマンドごとに処理を実施
                    case 1:
                        //【見つかったHMI情報蓄積】 フラグA：0x11 フラグB：0x01
                        boolean appended = false;
                        ServerInfoPacket serverInfoPacket = new ServerInfoPacket(Objects.requireNonNull(protocol));
                        serverInfoPacket.parse(data, 32);
                        Log.d("DDC",this.getClass().getSimpleName()+":InternalSearchServer()\uff1a receive  "+ serverInfoPacket.getName());
                        // In SINGLE mode each reply is sent at once as a one-item list with kind
                        // CONTINUE and is left out of foundList.
                        if(this.handler != null && (this.mode == SearchMode.SINGLE)) {
                            Log.d("DDC",this.getClass().getSimpleName()+":InternalSearchServer()\uff1a"
                                    + "KIND_OF_REPLY.COMPLETE");
                            appended = true;
                            List singleList = new ArrayList();
                            singleList.add(serverInfoPacket);
                            Message.obtain(this.handler, replykind.ordinal(), this.mode.ordinal(), rcode.ordinal(), singleList).sendToTarget();
                        }
                        // In ALL mode, or with no handler, replies collect in foundList;
                        // contains() relies on ServerInfoPacket.equals to skip repeats.
                        if (!appended && !foundList.contains(serverInfoPacket)) {
                            foundList.add(serverInfoPacket);
                        }
                        break;
                    default: // 未知のコマンド→破棄
                        continue;
                }
            } catch (SocketTimeoutException ste) {
                // A receive timeout is normal and just loops back to check the flags.
                Log.d("DDC", "UDP:Search Reply SocketTimeoutException");
            } catch (Exception e) {
                Log.d("DDC",this.getClass().getSimpleName()+":InternalSearchServer()\uff1a"
                        + e.getClass().getSimpleName()+": "+e.getMessage());
                // Any other exception sends ERROR with what was found so far and stops the loop;
                // the final report after the loop still follows.
                replykind = ReplyKind.ERROR;
                if (this.handler != null)
                    Message.obtain(this.handler, replykind.ordinal(), this.mode.ordinal(), rcode.ordinal(), foundList).sendToTarget();
                stopped = true;
            }
        }

        // 終了処理/メッセージ送信
        if(this.handler != null) {
            // Aborted searches report ABORT with the list; otherwise COMPLETE is sent, and both
            // SearchMode values pass the mode check.
            if (this.aborted) {
                Log.d("DDC",this.getClass().getSimpleName()+":InternalSearchServer()\uff1a"
                        + "KIND_OF_REPLY.ABORT");
                replykind = ReplyKind.ABORT;
                Message.obtain(this.handler, replykind.ordinal(), this.mode.ordinal(), rcode.ordinal(), foundList).sendToTarget();
            } else {
                replykind = ReplyKind.COMPLETE;
                if (this.mode == SearchMode.SINGLE || this.mode == SearchMode.ALL) {
                    Log.d("DDC", this.getClass().getSimpleName() + ":InternalSearchServer()\uff1a"
                            + "KIND_OF_REPLY.COMPLETE");
                    Message.obtain(this.handler, replykind.ordinal(), this.mode.ordinal(), rcode.ordinal(), foundList).sendToTarget();
                }
            }
        }
        // The reply socket is closed on every path that reached the loop.
        receiveSocket.close();
    }
}
