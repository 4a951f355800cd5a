package com.ixnelin.moment.callback;

/**
 * Result of an OkClientHelper call. OkClientHelper calls only onSuccess and onError; the other names are the
 * forms that the screens override, chained so that each screen overrides just the ones it uses.
 */
public interface NetCallback {
    default void onSuccess(Object result) { success(result); }

    default void success(Object result) { }

    default void onError(Object error) { onFailure(error); }

    default void onFailure(Object error) { onFail(error); }

    default void onFail(Object error) { error(error); }

    default void error(Object error) { }
}
