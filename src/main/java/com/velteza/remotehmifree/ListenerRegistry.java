/*
 * Keeps at most one receive listener per numeric type id in a map. register() derives the id from
 * the listener's class through an instanceof chain and passes it to registerListener().
 * registerListener() checks the range and stores the listener. getListener() reads it back by id,
 * as ScreenModeCommand does for id 1001.
 */
package com.velteza.remotehmifree;

import java.util.HashMap;

/**
 * 【受信処理Listener登録クラス】
 * Listenerを種別ごとに保持するクラス
 */
public class ListenerRegistry {

    /* 【変数】*/
    final CommunicationManager app;
    /**
     * Keys are autoboxed int ids; a second registration with the same id replaces the first.
     */
    HashMap listeners;

    /**
     * コンストラクタ
     * @param app
     */
    public ListenerRegistry(final CommunicationManager app) {
        this.app = app;
        listeners = new HashMap();
    }

    /**
     * Listener種別の判定
     * @param listener Eventコマンド
     * @return      Listener種別
     */
    private int getListenerType(final CommandBase listener) {
        // -2 is kept for classes that match no branch, and registerListener then rejects it with
        // WRONG_UI_MESSAGE_ID. The first matching instanceof wins, so for a class that is a
        // subtype of two listed types the order decides the id.
        int type = -2;
        if (listener instanceof ConnectResponseCommand)
            type = 1;
        else if (listener instanceof ModeCommand)
            type = 2;
        else if (listener instanceof StringParamCommand)
            type = 3;
        else if (listener instanceof ShortParamCommand)
            type = 4;
        else if (listener instanceof DataCommand)
            type = 5;
        else if (listener instanceof CommandMarker)
            type = 6;
        else if (listener instanceof NoopCommand)
            type = 7;
        else if (listener instanceof AssumeRoleCommand)
            type = 8;
        else if (listener instanceof EmptyCommand)
            type = 9;
        else if (listener instanceof SyncModeCommand)
            type = 10;
        else if (listener instanceof ModeCommand)
            type = 2;
        else if (listener instanceof KeyCommand)
            type = 1001;
        return type;
    }

    /**
     * Listener取得
     * @param typeId    Listener種別
     * @return          Listener(CommandBase)
     */
    public CommandBase getListener(int typeId) {
        // Returns null for an id that was never registered.
        return (CommandBase)((this.listeners != null)?
                        this.listeners.get(typeId) : null);
    }

    /**
     * Listener登録
     * @param id        Listener種別
     * @param listener  Listener(CommandBase)
     * @return          処理結果
     */
    public ResultCode registerListener(int id, CommandBase listener) {
        ResultCode result = ResultCode.CANNOT_REGIST_LISTENER;
        // Only ids 1 through 1001 are accepted; e.g. 0 and 1002 give WRONG_UI_MESSAGE_ID, while
        // 1001 is stored.
        if((0 >= id) ||
                (1002 <= id))
            result = ResultCode.WRONG_UI_MESSAGE_ID;
        else if (this.listeners != null) {
            this.listeners.put(id, listener);
            result = ResultCode.STATUS_OK;
        }
        return result;
    }

    /**
     * registerListenerの呼び出し
     * @param listener  Listener(CommandBase)
     * @return          処理結果
     */
    public ResultCode register(final CommandBase listener) {
        return registerListener(getListenerType(listener), listener);
    }
}
