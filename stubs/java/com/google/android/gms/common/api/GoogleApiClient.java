// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services base; not available).
// Google Play services is a separate host program that is not here, so this client "connects" at
// once: connect() posts onConnected(null) to every ConnectionCallbacks on the main thread;
// disconnect() drops the connection. The location calls on it (LocationServices.FusedLocationApi)
// work on Android's LocationManager through getContext().
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract Context getContext();

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            if (listener != null) connectionCallbacks.add(listener);
            return this;
        }

        /**
         * The listener is dropped, so onConnectionFailed is never called, unlike the real client,
         * which reports a failed connection to it.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Any API is accepted and ignored here, while the real builder records it so that the
         * client connects to that service.
         */
        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            return this;
        }

        public GoogleApiClient build() {
            return new LocalClient(context, connectionCallbacks);
        }
    }

    /** The stand-in client: always able to connect, callbacks on the main thread. */
    private static final class LocalClient extends GoogleApiClient {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private boolean connected;
        private boolean connecting;

        private final Runnable finishConnect = new Runnable() {
            @Override
            public void run() {
                synchronized (LocalClient.this) {
                    if (!connecting) return;
                    connecting = false;
                    connected = true;
                }
                for (ConnectionCallbacks cb : new ArrayList<ConnectionCallbacks>(callbacks)) {
                    if (!isConnected()) break;
                    cb.onConnected(null);
                }
            }
        };

        LocalClient(Context context, List<ConnectionCallbacks> callbacks) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
            this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
        }

        @Override
        public synchronized void connect() {
            if (connected || connecting) return;
            connecting = true;
            mainHandler.post(finishConnect);
        }

        @Override
        public synchronized void disconnect() {
            connecting = false;
            connected = false;
            mainHandler.removeCallbacks(finishConnect);
        }

        @Override
        public synchronized boolean isConnected() {
            return connected;
        }

        @Override
        public Context getContext() {
            return context;
        }
    }
}
