/*
 * Reports the result of an HTTP request as a result string or an IOException.
 */
package com.calnetec.markets.listener;

import java.io.IOException;

public interface HttpCallback {
    public void requestSuccess(String result);

    public void requestFailure(IOException e);
}
