/*
 * Wraps the default TLS socket factory so that each SSL socket it creates has TLSv1.1 and TLSv1.2
 * enabled when the platform supports them. Every createSocket overload delegates to the wrapped
 * factory and passes the result through enableTLS, while the cipher-suite queries simply delegate.
 */
package com.raldetec.lib.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Factory from the TLS context built in the constructor; all socket creation goes through it.
     */
    private final SSLSocketFactory delegate;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // The nulls select the platform's default key managers, trust managers and random source.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    // turns on TLS 1.1 and 1.2 where the platform supports them but leaves them off
    private Socket enableTLS(Socket socket) {
        // Sockets that are not SSLSockets come back unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> supported = Arrays.asList(ssl.getSupportedProtocols());
            // A mutable copy keeps the already enabled protocols in their order and appends the
            // missing ones after them.
            List<String> enabled = new ArrayList<>(Arrays.asList(ssl.getEnabledProtocols()));
            for (String protocol : new String[]{"TLSv1.1", "TLSv1.2"}) {
                if (supported.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            // Example: supported TLSv1, TLSv1.1 and TLSv1.2 with only TLSv1 enabled gives TLSv1,
            // TLSv1.1, TLSv1.2; a protocol the socket does not support is never added.
            ssl.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }
}
