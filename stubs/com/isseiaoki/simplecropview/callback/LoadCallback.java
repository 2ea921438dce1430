// Stand-in for SimpleCropView's com.isseiaoki.simplecropview.callback.LoadCallback: onError() =
// the image could not be loaded, onSuccess() = it was loaded. Both arrive on the main thread.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onError();

    void onSuccess();
}
