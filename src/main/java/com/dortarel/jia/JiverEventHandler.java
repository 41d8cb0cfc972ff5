/*
 * Callbacks for connection, error codes and each kind of incoming message. Every call from Jiver
 * is posted to the Android main thread.
 */
package com.dortarel.jia;

import com.dortarel.jia.model.BroadcastMessage;
import com.dortarel.jia.model.Channel;
import com.dortarel.jia.model.FileLink;
import com.dortarel.jia.model.Message;
import com.dortarel.jia.model.SystemMessage;

public interface JiverEventHandler {
    void onConnect(Channel channel);
    void onError(int error);
    void onMessageReceived(Message message);
    void onSystemMessageReceived(SystemMessage systemMessage);
    void onBroadcastMessageReceived(BroadcastMessage broadcastMessage);
    void onFileReceived(FileLink fileLink);
}
