/*
 * Exposes a chat client through static calls backed by one JiverClient. `connect` first does a
 * guest login over HTTP, then joins the channel, then opens a websocket. Incoming websocket frames
 * are parsed into commands and handed to a JiverEventHandler on the Android main thread. A Unity
 * bridge can replace that handler so each event is forwarded as JSON to a named Unity object. The
 * user key, joined channel, last-frame time and reconnect timer are state in JiverClient, shared
 * by the HTTP callbacks, websocket callbacks and timer callbacks. Call `init` first, then `login`
 * and `join`, and only then `connect`.
 */
package com.dortarel.jia;

import android.os.Handler;
import android.os.Looper;

import com.dortarel.jia.model.BroadcastMessage;
import com.dortarel.jia.model.Channel;
import com.dortarel.jia.model.FileInfo;
import com.dortarel.jia.model.FileLink;
import com.dortarel.jia.model.Message;
import com.dortarel.jia.model.SystemMessage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class Jiver {
    public static String VERSION = "0.9.0";
    /**
     * Gates every console trace in this file; errors from failed logins, joins and uploads are
     * printed regardless.
     */
    public static boolean LOG_DEBUG = false;

    /**
     * Both endpoints can be overridden with the system properties `jiver.ws_host` and
     * `jiver.api_host`. They are read once, when the class loads, so setting them later has no
     * effect.
     */
    private static String WS_HOST = System.getProperty("jiver.ws_host", "wss://messaging.example:9010");
    private static String API_HOST = System.getProperty("jiver.api_host", "https://messaging.example");

    /**
     * Created by `init` and never replaced, so every static call shares one JiverClient.
     */
    private static Jiver sInstance;
    private static String sUnityResponder;

    private JiverClient mJiverClient;

    /**
     * Every public static entry point goes through here, so calling any of them before `init`
     * throws a RuntimeException rather than failing silently.
     */
    private static Jiver getInstance() {
        if (sInstance == null) {
            System.err.println("Jiver instance hasn't been initialized. Try Jiver.init().");
            throw new RuntimeException("Jiver instance hasn't been initialized.");
        }
        return sInstance;
    }

    //// INIT
    public static void init(String appId) {
        if (LOG_DEBUG) System.out.println("JIVER Initializing... " + VERSION);

        // Only the first `appId` takes effect; later `init` calls are ignored even when they pass
        // a different id.
        if (sInstance == null) {
            sInstance = new Jiver(appId);
        }
    }

    //// UNITY
    public static void setUnityResponder(final String responder) {
        if (LOG_DEBUG) System.out.println("JIVER Unity mode ON with responder '" + responder + "'");

        sUnityResponder = responder;
        // Replaces any handler set through `setEventHandler`. Each callback becomes a
        // `UnitySendMessage` to the responder object, using the method name with a leading
        // underscore and the model's JSON, or the decimal error code, as the argument.
        getInstance().getClient().setEventHandler(new JiverEventHandler() {
            @Override
            public void onConnect(Channel channel) {
                if (LOG_DEBUG) System.out.println(responder + ": OnConnect");

                UnityPlayer.UnitySendMessage(responder, "_OnConnect", channel.toJson());
            }

            @Override
            public void onError(int code) {
                if (LOG_DEBUG) System.out.println(responder + ": OnError");

                UnityPlayer.UnitySendMessage(responder, "_OnError", Integer.toString(code));
            }

            @Override
            public void onMessageReceived(Message message) {
                if (LOG_DEBUG) System.out.println(responder + ": OnMessageReceived");

                UnityPlayer.UnitySendMessage(responder, "_OnMessageReceived", message.toJson());
            }

            @Override
            public void onSystemMessageReceived(SystemMessage message) {
                if (LOG_DEBUG) System.out.println(responder + ": OnSystemMessageReceived");

                UnityPlayer.UnitySendMessage(responder, "_OnSystemMessageReceived", message.toJson());
            }

            @Override
            public void onBroadcastMessageReceived(BroadcastMessage message) {
                if (LOG_DEBUG) System.out.println(responder + ": OnBroadcastMessageReceived");

                UnityPlayer.UnitySendMessage(responder, "_OnBroadcastMessageReceived", message.toJson());
            }

            @Override
            public void onFileReceived(FileLink fileLink) {
                if (LOG_DEBUG) System.out.println(responder + ": OnFileReceived");

                UnityPlayer.UnitySendMessage(responder, "_OnFileReceived", fileLink.toJson());
            }
        });
    }

    /**
     * Only stores the user; the next `connect` performs the actual login because `setLoginInfo`
     * marks a login as required.
     */
    public static void login(String userId, String userName) {
        if (LOG_DEBUG) System.out.println("JIVER Login '" + userId + "', '" + userName + "'");

        getInstance().getClient().setLoginInfo(userId, userName);
    }

    /**
     * Stores the channel URL and, like `login`, forces a fresh HTTP login and join on the next
     * `connect`.
     */
    public static void join(String channelUrl) {
        if (LOG_DEBUG) System.out.println("JIVER Join on '" + channelUrl + "'");

        getInstance().getClient().setChannelUrl(channelUrl);
    }

    protected Jiver(String appId) {
        mJiverClient = new JiverClient(appId);
    }

    private JiverClient getClient() {
        return mJiverClient;
    }

    public static void setEventHandler(JiverEventHandler eventHandler) {
        getInstance().getClient().setEventHandler(eventHandler);
    }

    /**
     * Throws IOException until a channel join has succeeded.
     */
    public static Channel getCurrentChannel() throws IOException {
        return getInstance().getClient().getCurrentChannel();
    }

    public static void connect() {
        if (LOG_DEBUG) System.out.println("JIVER Connect");

        getInstance().getClient().connect();
    }

    public static void disconnect() {
        if (LOG_DEBUG) System.out.println("JIVER Disconnect");

        getInstance().getClient().disconnect();
    }

    public static void send(String message) {
        if (LOG_DEBUG) System.out.println("JIVER Send '" + message + "'");

        getInstance().getClient().cmdMessage(message);
    }

    public static void sendFile(FileInfo fileInfo) {
        getInstance().getClient().cmdFile(fileInfo);
    }

    /**
     * Uploading sends nothing to the channel. The handler receives a FileInfo, which the caller
     * can then pass to `sendFile`.
     */
    public static void uploadFile(File file, String type, int size, String customField, JiverFileUploadEventHandler handler) {
        getInstance().getClient().uploadFile(file, type, size, customField, handler);
    }

    public static ChannelListQuery queryChannelList() {
        return new ChannelListQuery(getInstance().getClient());
    }

    public static ChannelListQuery queryChannelList(String channelName) {
        return new ChannelListQuery(getInstance().getClient())
                .setQuery(channelName);
    }

    /**
     * Fetches one page of up to 9999 channels and reports it to the responder saved by
     * `setUnityResponder`. That method must therefore have been called first, or the target object
     * name is null.
     */
    public static void queryChannelListForUnity() {
        ChannelListQuery query = new ChannelListQuery(getInstance().getClient());
        query.setLimit(9999);
        query.next(new ChannelListQuery.ChannelListQueryResult() {
            @Override
            public void onResult(Collection<Channel> queryResult) {
                if (LOG_DEBUG) System.out.println(sUnityResponder + ": QueryChannelList");

                JsonArray jsonArray = new JsonArray();
                for(Channel ch : queryResult) {
                    // Each channel's JSON text is added as a string primitive, so Unity receives
                    // an array of strings that each need parsing again. For two channels the
                    // payload looks like `["{...}","{...}"]`.
                    jsonArray.add(new JsonPrimitive(ch.toJson()));
                }
                UnityPlayer.UnitySendMessage(sUnityResponder, "_OnQueryChannelList", (new Gson().toJson(jsonArray)));
            }

            @Override
            public void onError(Exception e) {
                if (LOG_DEBUG) System.out.println(sUnityResponder + ": QueryChannelList - OnError");

                // A failed query reaches Unity through the same `_OnError` method as connection
                // errors, using the ERR_LOAD_CHANNELS code.
                UnityPlayer.UnitySendMessage(sUnityResponder, "_OnError", Integer.toString(Error.ERR_LOAD_CHANNELS));
            }
        });
    }

    /**
     * Holds the session state and drives the connect sequence: login, channel join, then
     * websocket. Results are delivered to the event handler through `runOnUIThread`.
     */
    protected static class JiverClient {
        private final Handler mUIThreadHandler;
        private String mAppId;
        private String mChannelUrl;
        /**
         * True from construction and after any change of user or channel; cleared only once a
         * channel join succeeds. `connect` uses it to choose between the full HTTP login path and
         * opening the websocket directly.
         */
        private boolean mLoginRequired;
        private String mUserId;
        private String mUserName;
        private String mUserKey;
        private APIClient mAPIClient;
        private boolean connected;
        private Channel mChannel;
        private WSClient mWSClient;
        private CountDownTimer mReconnectTimer;
        /**
         * Milliseconds before a reconnect attempt. It grows by 1000 on each websocket start up to
         * 30000, and returns to 3000 once a socket opens.
         */
        private int reconnectDelay = 3000;
        /**
         * Time of the last received frame. It is sent with the join command so a reconnect can
         * resume, and it is reset to 0 by `disconnect`.
         */
        private long mLastMessageMills;
        private JiverEventHandler mJiverEventHandler;

        protected JiverClient(String appId) {
            mAppId = appId;
            mAPIClient = new APIClient(API_HOST, mAppId);
            mLoginRequired = true;
            // Bound to the main looper, so posted handler callbacks run on the Android main thread
            // whichever thread the network callbacks use.
            mUIThreadHandler = new Handler(Looper.getMainLooper());
        }

        public void runOnUIThread(Runnable runnable) {
            mUIThreadHandler.post(runnable);
        }

        public void setEventHandler(JiverEventHandler eventHandler) {
            mJiverEventHandler = eventHandler;
        }

        public void setChannelUrl(String channelUrl) {
            mChannelUrl = channelUrl;
            mLoginRequired = true;
        }

        public void setLoginInfo(String userId, String userName) {
            mUserId = userId;
            mUserName = userName;
            mLoginRequired = true;
        }

        /**
         * `disconnect` does not clear `mChannel`, so after a disconnect this still returns the
         * last joined channel.
         */
        public Channel getCurrentChannel() throws IOException {
            if (mChannel == null) {
                throw new IOException("Not connected.");
            }
            return mChannel;
        }

        public void channelList(int page, String query, int limit, APIClient.APIClientEventHandler eventHandler) {
            mAPIClient.channelList(page, query, limit, eventHandler);
        }

        /**
         * Chains two requests: the guest login yields the user key, and only then is the channel
         * joined. Success ends in `connect()`, which now skips login because `mLoginRequired` was
         * cleared just before.
         */
        public void login() {
            mAPIClient.guestLogin(mUserId, mUserName, new APIClient.APIClientEventHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(JsonElement body, Exception error) {
                    if (error != null) {
                        error.printStackTrace();
                        System.err.println("Fail to login: " + error.getMessage());
                        if (mJiverEventHandler != null) {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mJiverEventHandler.onError(Error.ERR_LOGIN);
                                }
                            });
                        }
                    } else {
                        JsonObject user = body.getAsJsonObject();
                        // The key is later sent as the first websocket command in `onOpen`. It is
                        // kept in a field because the socket opens in a different callback.
                        mUserKey = user.get("key").getAsString();

                        mAPIClient.channelJoin(mChannelUrl, new APIClient.APIClientEventHandler() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onEnd(JsonElement body, Exception error) {
                                if (error != null) {
                                    error.printStackTrace();
                                    System.err.println("Fail to get channel info: " + error.getMessage());
                                    if (mJiverEventHandler != null) {
                                        runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mJiverEventHandler.onError(Error.ERR_GET_CHANNEL_INFO);
                                            }
                                        });
                                    }
                                } else {
                                    mChannel = Channel.build(body);
                                    mLoginRequired = false;
                                    // `connected` is already true here, set by the outer
                                    // `connect`. This call therefore runs `disconnect` first,
                                    // cancelling pending API calls, before starting the websocket.
                                    connect();
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Tears down any existing session first. `connected` is set before the asynchronous login,
         * so a second `connect` during login also disconnects and starts over.
         */
        private void connect() {
            if (connected) {
                disconnect();
            }

            connected = true;

            if (mLoginRequired) {
                login();
            } else {
                startWSClient(false);
            }
        }

        /**
         * Allows only one pending reconnect: while a timer exists, further error-triggered
         * requests are ignored. The timer's stop and timeout callbacks clear the field, so a later
         * request can start a new timer.
         */
        private void reconnect(int delay) {
            if (mReconnectTimer == null) {
                mReconnectTimer = new CountDownTimer(delay, 1000);
                mReconnectTimer.setEventHandler(new CountDownTimer.CountDownTimerEventHandler() {
                    @Override
                    public void onStart() {
                        if (LOG_DEBUG) System.out.println("ReconnectTimer start.");
                    }

                    @Override
                    public void onStop() {
                        mReconnectTimer = null;
                        if (LOG_DEBUG) System.out.println("ReconnectTimer stop.");
                    }

                    @Override
                    public void onTimeout() {
                        if (LOG_DEBUG) System.out.println("ReconnectTimer end. Try to reconnect...");
                        mReconnectTimer = null;
                        // Passing true suppresses a second `onConnect` to the handler; the join
                        // still resumes from `mLastMessageMills`.
                        startWSClient(true);
                    }

                    @Override
                    public void onTick(int countDownTotal, int countDownProgress) {
                        if (LOG_DEBUG) System.out.println("ReconnectTimer Tick. " + (countDownTotal - countDownProgress));
                    }
                });
                mReconnectTimer.start();
            } else {
                if (LOG_DEBUG) System.out.println("Reconnecting to Jiver in progress.");
            }
        }

        private void startWSClient(final boolean reconnect) {
            // Raised before connecting so that a failing socket waits longer each time. Starting
            // from 3000, the first start sets 4000; if that attempt errors, the reconnect waits
            // 4000 ms, and the retry raises it to 5000. The value reaches the 30000 cap after 27
            // starts without an open.
            reconnectDelay = Math.min(reconnectDelay + 1000, 30000);

            mWSClient = new WSClient(WS_HOST);
            mWSClient.setEventHandler(new WSClient.WSClientEventHandler() {
                @Override
                public void onOpen() {
                    if (LOG_DEBUG) System.out.println("WS connected.");
                    // Login must precede join on the socket. The join carries the last-frame time,
                    // which is 0 for a fresh session because `disconnect` reset it.
                    mWSClient.send(Command.bLogin(mUserKey));
                    mWSClient.send(Command.bJoin(mChannel.getId(), mLastMessageMills));

                    // Only the first open of a session notifies the handler; reconnects are
                    // silent.
                    if (!reconnect && mJiverEventHandler != null) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mJiverEventHandler.onConnect(mChannel);
                            }
                        });
                    }

                    reconnectDelay = 3000;
                }

                @Override
                public void onMessage(String message) {
                    // Updated on every frame, including types ignored below, before parsing.
                    mLastMessageMills = System.currentTimeMillis();
                    if (LOG_DEBUG) System.out.println(message);

                    // Dispatches on the four-letter command name. Unknown names are dropped, and
                    // so are frames whose model builder returns null.
                    final Command cmd = Command.parse(message);
                    if (cmd.getCommand().equals("MESG")) {
                        final Message msg = Message.build(cmd.getJsonElement());
                        if (msg != null && mJiverEventHandler != null) {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mJiverEventHandler.onMessageReceived(msg);
                                }
                            });
                        }
                    } else if (cmd.getCommand().equals("SYSM")) {
                        final SystemMessage msg = SystemMessage.build(cmd.getJsonElement());
                        if (msg != null && mJiverEventHandler != null) {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mJiverEventHandler.onSystemMessageReceived(msg);
                                }
                            });
                        }
                    } else if (cmd.getCommand().equals("FILE")) {
                        final FileLink fileLink = FileLink.build(cmd.getJsonElement());
                        if (fileLink != null && mJiverEventHandler != null) {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mJiverEventHandler.onFileReceived(fileLink);
                                }
                            });
                        }
                    } else if (cmd.getCommand().equals("BRDM")) {
                        final BroadcastMessage msg = BroadcastMessage.build(cmd.getJsonElement());
                        if (msg != null && mJiverEventHandler != null) {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mJiverEventHandler.onBroadcastMessageReceived(msg);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onClose() {
                    if (LOG_DEBUG) System.out.println("WS closed.");
                }

                @Override
                public void onError() {
                    if (LOG_DEBUG) System.out.println("WS error.");
                    // Errors are the only path that schedules a reconnect, using the current grown
                    // delay.
                    reconnect(reconnectDelay);
                }
            });
            mWSClient.connect();
        }

        /**
         * Cancels pending API requests, closes the socket, stops any reconnect timer, and resets
         * the resume time. The user key and channel are kept, so a later `connect` can go straight
         * to the websocket unless login info changed.
         */
        private void disconnect() {
            if (mAPIClient != null) {
                mAPIClient.cancelAll();
            }

            if (mWSClient != null) {
                mWSClient.disconnect();
                mWSClient = null;
            }

            if (mReconnectTimer != null) {
                mReconnectTimer.stop();
            }

            connected = false;
            mLastMessageMills = 0;

        }

        /**
         * Needs a joined channel: `mChannel` is null until the first successful join, so calling
         * this earlier throws NullPointerException.
         */
        private void cmdMessage(String message) {
            Command cmd = Command.bMessage(mChannel.getId(), message);
            this.send(cmd);
        }

        private void cmdFile(FileInfo fi) {
            Command cmd = Command.bFile(mChannel.getId(), fi);
            this.send(cmd);
        }

        /**
         * Commands are dropped without notice when there is no socket, for example after
         * `disconnect`.
         */
        private void send(Command cmd) {
            if (mWSClient != null) {
                mWSClient.send(cmd);
            }
        }

        private void uploadFile(final File file,
                                final String type,
                                final int size,
                                final String customField,
                                final JiverFileUploadEventHandler handler) {
            if (mAPIClient != null) {
                mAPIClient.uploadFile(file, new APIClient.APIClientEventHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd(JsonElement body, final Exception error) {
                        if (error != null) {
                            error.printStackTrace();
                            System.err.println("Fail to upload: " + error.getMessage());
                            if (handler != null) {
                                runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.onUpload(null, error);
                                    }
                                });
                            }
                        } else {
                            JsonObject payload = body.getAsJsonObject();

                            // The upload response must be a JSON object with a `url` field. The
                            // file's name, type, size and custom field come from the caller, not
                            // from the server.
                            final String url = payload.get("url").getAsString();
                            if (handler != null) {
                                runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String name = file.getName();
                                        handler.onUpload(FileInfo.build(url, name, type, size, customField), null);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }
}
