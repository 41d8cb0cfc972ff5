/*
 * A query object holds a name filter, a page size and a 1-based page cursor. next() asks the
 * client for the current page. On success it advances the cursor, turns the channels array into
 * Channel objects and posts them to the result callback through runOnUIThread. A failed request
 * leaves the cursor unchanged, so calling next() again retries the same page.
 */
package com.dortarel.jia;

import com.dortarel.jia.model.Channel;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Pages through the channel list, optionally only the channels whose name holds the query. Each
 * next() fetches the following page; past the last one the result is empty. Results are posted on
 * the main thread.
 */
public class ChannelListQuery {
    private final Jiver.JiverClient mClient;
    private String mQuery;
    /**
     * 20 channels a page unless setLimit changes it; the new value applies to later next() calls.
     */
    private int mLimit = 20;
    private int mPage = 1;

    public interface ChannelListQueryResult {
        void onResult(Collection<Channel> queryResult);
        void onError(Exception e);
    }

    ChannelListQuery(Jiver.JiverClient client) {
        mClient = client;
    }

    public ChannelListQuery setQuery(String query) {
        mQuery = query;
        return this;
    }

    public ChannelListQuery setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    public void next(final ChannelListQueryResult result) {
        mClient.channelList(mPage, mQuery, mLimit, new APIClient.APIClientEventHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(JsonElement body, final Exception error) {
                if (error != null) {
                    mClient.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            result.onError(error);
                        }
                    });
                    return;
                }
                // The page advances here, when the response arrives. Start the next next() only
                // after this callback, or two requests in flight both ask for the same page.
                mPage++;
                final List<Channel> channels = new ArrayList<Channel>();
                for (JsonElement el : body.getAsJsonObject().getAsJsonArray("channels")) {
                    // Entries that Channel.build turns into null are left out, so a page can hold
                    // fewer channels than the limit.
                    Channel channel = Channel.build(el);
                    if (channel != null) {
                        channels.add(channel);
                    }
                }
                mClient.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(channels);
                    }
                });
            }
        });
    }
}
