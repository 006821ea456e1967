package app.login.presenter;

import app.client.core.model.data.response.ChannelList;

import j.w;

import java.util.concurrent.Callable;

public final class AuthFetchTask implements Callable {
    private final String userCode;
    private final LoginPresenter presenter;
    private final w.b_2 clientBuilder;
    private final String deviceId;

    public AuthFetchTask(LoginPresenter presenter,
                          w.b_2 clientBuilder,
                          String userCode, String deviceId) {
        this.presenter = presenter;
        this.clientBuilder = clientBuilder;
        this.userCode = userCode;
        this.deviceId = deviceId;
    }

    @Override
    public Object call() {
        ChannelList data = presenter.fetchAuthorization(clientBuilder, userCode, deviceId);
        System.out.println(data);
        return data;
    }
}
