// Stand-in for the Brightcove player SDK, which is not served: the answer to an offline catalog call.
package com.brightcove.player.edge;

public interface OfflineCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
