/*
 * Wraps another SSLSocketFactory and limits each SSL socket it creates to TLSv1.2. Every
 * createSocket override forwards to the delegate and passes the result through enableTls12; with a
 * null delegate they return null and the cipher suite queries return empty arrays.
 */
package com.dordabex.encryptionlib.https;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
* Enable only TLS V1.2 on created sockets.
*/
public class Tls12SocketFactory extends SSLSocketFactory {
    /**
     * Public and not final, so it can be replaced after construction; null makes every method
     * return an empty result.
     */
    public SSLSocketFactory delegate;
    /**
     * setEnabledProtocols replaces a socket's whole list, so any other versions the delegate
     * enabled are switched off.
     */
    public final static String[] TLS_PROTOCOLS = {"TLSv1.2"};

    public Tls12SocketFactory(SSLSocketFactory baseFactory) {
        this.delegate = baseFactory;
    }

    public final Socket enableTls12(Socket socket) {
        // Sockets that are not SSLSocket instances are returned unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        if (delegate != null) {
            // Layers TLS over an already connected socket; autoClose decides whether closing the
            // TLS socket also closes the one underneath.
            return enableTls12(delegate.createSocket(socket, host, port, autoClose));
        }
        return null;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        if (delegate != null) {
            return delegate.getDefaultCipherSuites();
        }
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        if (delegate != null) {
            return delegate.getSupportedCipherSuites();
        }
        return new String[0];
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        if (delegate != null) {
            return enableTls12(delegate.createSocket(host, port));
        }
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        if (delegate != null) {
            return enableTls12(delegate.createSocket(host, port));
        }
        return null;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        if (delegate != null) {
            return enableTls12(delegate.createSocket(host, port, localHost, localPort));
        }
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        if (delegate != null) {
            return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
        }
        return null;
    }
}
