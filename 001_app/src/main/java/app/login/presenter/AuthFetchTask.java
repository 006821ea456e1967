/*
 * Wraps one authorization request as a Callable so it can run off the main thread. call passes the
 * stored builder, user code and device id to the presenter's fetchAuthorization, prints the parsed
 * result to standard output and returns it unchanged.
 */
package app.login.presenter;

import app.client.core.model.data.response.ChannelList;

import okhttp3.OkHttpClient;

import java.util.concurrent.Callable;

public final class AuthFetchTask implements Callable<ChannelList> {
    private final String userCode;
    private final LoginPresenter presenter;
    private final OkHttpClient.Builder clientBuilder;
    private final String deviceId;

    public AuthFetchTask(LoginPresenter presenter,
                          OkHttpClient.Builder clientBuilder,
                          String userCode, String deviceId) {
        this.presenter = presenter;
        this.clientBuilder = clientBuilder;
        this.userCode = userCode;
        this.deviceId = deviceId;
    }

    @Override
    public ChannelList call() {
        ChannelList data = presenter.fetchAuthorization(clientBuilder, userCode, deviceId);
        System.out.println(data);
        return data;
    }
}
