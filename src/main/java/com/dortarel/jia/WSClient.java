package com.dortarel.jia;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * One WebSocket to the WS host. A socket that closes without disconnect() (refused, dropped by the
 * server) is reported as onError, then onClose.
 */
class WSClient {
    private final URI mUri;
    private WebSocketClient mSocket;
    private WSClientEventHandler mEventHandler;
    private volatile boolean mClosing;

    interface WSClientEventHandler {
        void onOpen();
        void onMessage(String message);
        void onClose();
        void onError();
    }

    WSClient(String host) {
        mUri = URI.create(host);
    }

    void setEventHandler(WSClientEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    void connect() {
        mSocket = new WebSocketClient(mUri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                mEventHandler.onOpen();
            }

            @Override
            public void onMessage(String message) {
                // A frame may carry several commands, one a line.
                for (String line : message.split("\n")) {
                    if (!line.trim().isEmpty()) {
                        mEventHandler.onMessage(line);
                    }
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (!mClosing) {
                    mEventHandler.onError();
                }
                mEventHandler.onClose();
            }

            @Override
            public void onError(Exception ex) {
                // A failed socket is closed next, and onClose reports it.
                if (Jiver.LOG_DEBUG) ex.printStackTrace();
            }
        };
        mSocket.connect();
    }

    void send(Command cmd) {
        try {
            mSocket.send(cmd.encode());
        } catch (WebsocketNotConnectedException e) {
            if (Jiver.LOG_DEBUG) System.out.println("WS not open, dropped " + cmd.getCommand());
        }
    }

    void disconnect() {
        mClosing = true;
        mSocket.close();
    }
}
