/*
 * Drives the chat screen end to end under Robolectric: each test starts the game host, opens the
 * chat through the ShowJiver command, then checks what the screen and a second socket client see.
 * Peer logs in as a guest over the REST client and joins the channel. It then opens a WebSocket
 * whose open handler sends login and join, and queues every incoming line for next() to search.
 * The host's clock only moves when told, so until() advances it in quarter-second waits while
 * polling a condition. Calls to Unity are checked through the static UnityPlayer.sent list, read
 * under its own lock.
 */
package com.dortarel.jia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.dortarel.igawjiver.IgawJiver;
import com.dortarel.jia.model.Channel;
import com.dortarel.jia.model.FileInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanmezo.AD.JiverActivity;
import com.lanmezo.o2jamu.GooglePlayActivity;
import com.lanmezo.o2jamu.Host;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static final String APP_ID = "YOUR_JIVER_APP_ID";
    /**
     * Channel URL that the chat screen joins; openChat expects the activity title to equal it, and
     * Peer joins the same one so that both sides share messages.
     */
    static final String CHANNEL = "O2JamU.Global";

    /** A second client of the same server, made of the client's own APIClient and WSClient. */
    static class Peer {
        /**
         * Both clients are built from the hosts of Host.chat, so a peer reaches the same server
         * the game's chat screen uses.
         */
        final APIClient api = new APIClient(Host.chat.apiHost(), APP_ID);
        /**
         * Filled from the socket's message callback and drained by next(); the blocking queue lets
         * next() wait for a line without polling in a loop.
         */
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final WSClient ws = new WSClient(Host.chat.wsHost());
        /**
         * Set once in the constructor from the join answer and reused for the socket join and for
         * messages the tests send.
         */
        final long channelId;

        /**
         * The REST login must finish before the socket connects, because onOpen sends the key it
         * returned; each call() blocks up to ten seconds and throws if the request failed.
         */
        Peer(String name) throws Exception {
            final String key = call(h -> api.guestLogin("peer-" + name, name, h)).get("key").getAsString();
            channelId = call(h -> api.channelJoin(CHANNEL, h)).get("id").getAsLong();
            ws.setEventHandler(new WSClient.WSClientEventHandler() {
                public void onOpen() {
                    // Sent in this order on every open, so the socket logs in before it joins the
                    // channel.
                    ws.send(Command.bLogin(key));
                    ws.send(Command.bJoin(channelId, 0));
                }

                public void onMessage(String message) {
                    // Every frame is kept, whatever its command; next() skips the ones it is not
                    // asked for.
                    lines.add(message);
                }

                public void onClose() {
                }

                public void onError() {
                }
            });
            ws.connect();
        }

        /**
         * Turns the callback API into a blocking call: onEnd completes the future, and get waits
         * at most ten seconds, throwing TimeoutException when no answer comes and
         * ExecutionException wrapping the client's error.
         */
        JsonObject call(Consumer<APIClient.APIClientEventHandler> request) throws Exception {
            final CompletableFuture<JsonElement> answer = new CompletableFuture<>();
            request.accept(new APIClient.APIClientEventHandler() {
                public void onStart() {
                }

                public void onEnd(JsonElement body, Exception error) {
                    if (error != null) answer.completeExceptionally(error); else answer.complete(body);
                }
            });
            return answer.get(10, TimeUnit.SECONDS).getAsJsonObject();
        }

        /** The payload of the next line with this command. */
        JsonObject next(String command) throws InterruptedException {
            // Lines with other commands are thrown away as they are read, so a later next() cannot
            // find them; the loop ends only after ten seconds pass with no line at all, not after
            // ten seconds in total.
            for (String line; (line = lines.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (line.startsWith(command)) return Command.parse(line).getJsonElement().getAsJsonObject();
            }
            throw new AssertionError("no " + command);
        }
    }

    /**
     * Checks the condition before each of up to 60 waits of 0.25 s, which is 15 seconds of host
     * time; the final assert calls the supplier once more, so a condition that turns true during
     * the last wait still passes.
     */
    static void until(Host h, BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            h.run("wait 0.25");
        }
        assertTrue(done.getAsBoolean());
    }

    static Host openChat() {
        final Host h = Host.start(GooglePlayActivity.class);
        // Dismisses the first-run dialog before the chat command; alice, the name passed to
        // ShowJiver, later appears on screen as the sender.
        h.run("tap btnAgree");
        h.run("Command PBNIgawAdpopcornCommand ShowJiver|alice");
        assertTrue(h.activity() instanceof JiverActivity);
        // The title check waits until the send button is enabled, so the screen has finished
        // opening when the title is read.
        until(h, () -> h.view("jiver_send").isEnabled());
        assertEquals(CHANNEL, h.activity().getTitle().toString());
        return h;
    }

    @Test
    public void chatScreenSendsAndShowsWhatArrives() throws Exception {
        final Host h = openChat();
        Peer bob = new Peer("bob");
        // The peer's join shows on alice's screen as "bob joined", which also shows both clients
        // are in one channel before anything is sent.
        until(h, () -> h.run("screen").contains("bob joined"));

        h.run("type jiver_input hello all");
        h.run("tap jiver_send");
        until(h, () -> h.run("screen").contains("alice: hello all"));
        // bob receives the message as a MESG line whose payload holds the text and a user object
        // with the sender's name.
        JsonObject got = bob.next("MESG");
        assertEquals("hello all", got.get("message").getAsString());
        assertEquals("alice", got.getAsJsonObject("user").get("name").getAsString());

        // The reverse direction: a message sent straight on bob's socket must reach the chat
        // screen under bob's name.
        bob.ws.send(Command.bMessage(bob.channelId, "hi alice"));
        until(h, () -> h.run("screen").contains("bob: hi alice"));
    }

    @Test
    public void clientListsUploadsReconnectsAndServesUnity() throws Exception {
        final Host h = openChat();
        Peer carol = new Peer("carol");
        // carol joins three channels; only two names hold Karaoke, and the third gives the keyword
        // something to leave out.
        for (String url : new String[] {"O2JamU.Karaoke", "O2JamU.KaraokeNight", "O2JamU.Lobby"}) {
            carol.call(r -> carol.api.channelJoin(url, r));
        }

        // A keyword finds only the names holding it, a page at a time.
        ChannelListQuery query = IgawJiver.queryChannelList("Karaoke").setLimit(1);
        List<String> names = new ArrayList<>();
        // With a limit of 1, each next() gives at most one channel; three pages are asked for, and
        // the result holds exactly the two matches in order, so the third page comes back empty
        // but not null.
        for (int page = 0; page < 3; page++) {
            // A fresh reference for each page, so until() waits for this page's answer rather than
            // seeing the previous one.
            final AtomicReference<Collection<Channel>> result = new AtomicReference<>();
            query.next(new ChannelListQuery.ChannelListQueryResult() {
                public void onResult(Collection<Channel> queryResult) {
                    result.set(queryResult);
                }

                public void onError(Exception e) {
                    throw new AssertionError(e);
                }
            });
            until(h, () -> result.get() != null);
            for (Channel ch : result.get()) names.add(ch.getName());
        }
        assertEquals(List.of("O2JamU.Karaoke", "O2JamU.KaraokeNight"), names);

        // Upload, send: the other client gets a FILE it can fetch; a missing file reports an error.
        File file = File.createTempFile("note", ".txt");
        // Five bytes, matching the size 5 passed to uploadFile below.
        Files.write(file.toPath(), "la la".getBytes("UTF-8"));
        final AtomicReference<Object> uploaded = new AtomicReference<>();
        // The callback stores only the FileInfo and ignores the error, so a failed upload leaves
        // the reference null and until() fails after its waits.
        IgawJiver.uploadFile(file, "text/plain", 5, null, (fi, e) -> uploaded.set(fi));
        until(h, () -> uploaded.get() != null);
        // Sending the uploaded info must give the peer a FILE line with the temp file's name and a
        // URL serving the same bytes.
        IgawJiver.sendFile((FileInfo) uploaded.get());
        JsonObject got = carol.next("FILE");
        assertEquals(file.getName(), got.get("name").getAsString());
        try (InputStream in = new URL(got.get("url").getAsString()).openStream()) {
            assertEquals("la la", new String(in.readAllBytes(), "UTF-8"));
        }
        until(h, () -> h.run("screen").contains("alice sent " + file.getName()));
        uploaded.set(null);
        // The path does not exist; this callback stores the error rather than the info, so a
        // non-null value means the failure was reported to it.
        IgawJiver.uploadFile(new File(file.getPath() + ".gone"), "text/plain", 0, "", (fi, e) -> uploaded.set(e));
        until(h, () -> uploaded.get() != null);
        assertNotNull(uploaded.get());

        // The server drops the socket; the client comes back by itself and receives again.
        Host.chat.dropSockets();
        // A send made before the client has reconnected need not appear, so the text is typed
        // again each try, with one second of host time between tries, for up to 20 tries.
        for (int i = 0; i < 20 && !h.run("screen").contains("alice: back again"); i++) {
            h.run("type jiver_input back again");
            h.run("tap jiver_send");
            h.run("wait 1");
        }
        assertTrue(h.run("screen").contains("alice: back again"));

        // Unity mode.
        Jiver.setUnityResponder("JiverResponder");
        // With a responder name set, messages go to Unity as calls on that object; sentTo gathers
        // the ones for _OnMessageReceived.
        Jiver.send("to unity");
        until(h, () -> sentTo("_OnMessageReceived").contains("to unity"));
        Jiver.queryChannelListForUnity();
        // The channel list sent to Unity must include a channel carol joined above.
        until(h, () -> sentTo("_OnQueryChannelList").contains("O2JamU.KaraokeNight"));

        // With no event handler set, an upload still answers its own handler.
        Jiver.setEventHandler(null);
        // Cleared so the wait below sees only this upload's callback.
        uploaded.set(null);
        IgawJiver.uploadFile(file, "text/plain", 5, null, (fi, e) -> uploaded.set(fi));
        until(h, () -> uploaded.get() != null);
    }

    @Test
    public void deviceFallbackUserIdFollowsTheDevice() {
        Context app = RuntimeEnvironment.getApplication();
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            // ANDROID_ID changes between the two calls, so two different ids show the fallback id
            // is derived from it and not fixed after the first call.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + i);
            // Called through reflection, passing the application as its one Context argument.
            ids[i] = ReflectionHelpers.callStaticMethod(IgawJiver.class, "generateDeviceUUID", ClassParameter.from(Context.class, app));
        }
        assertNotEquals(ids[0], ids[1]);
    }

    /**
     * Concatenates, in order, every line sent to the JiverResponder object for this method, so one
     * contains() searches all payloads; the result is empty when there are none. Holding the
     * list's lock keeps writers that also lock it from changing it during the stream.
     */
    static String sentTo(String method) {
        synchronized (UnityPlayer.sent) {
            return UnityPlayer.sent.stream().filter(s -> s.startsWith("JiverResponder " + method + " "))
                    .reduce("", String::concat);
        }
    }
}
