// Stand-in for the channel SDK's callback type: onSuccess or onFailed answers each SDK call.
package com.quicksdk;

public interface BaseCallBack {

    void onSuccess(Object... objects);

    void onFailed(Object... objects);
}
