// Stand-in for the Google Play Games services library, not the real library. Written for this
// project from its own calls only; everything is kept in memory in this process.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesState;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the services. connect() succeeds unless GamesState.setConnectionFailure was given a
 * result; the listeners are called on the main looper.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		/**
		 * Ignores the api; the real builder keeps it, and its build() refuses a client with no API
		 * added.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final List<ConnectionCallbacks> mCallbacks;
	private final List<OnConnectionFailedListener> mFailedListeners;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mConnected = false;

	private GoogleApiClient(Builder b) {
		mCallbacks = new ArrayList<ConnectionCallbacks>(b.mCallbacks);
		mFailedListeners = new ArrayList<OnConnectionFailedListener>(b.mFailedListeners);
	}

	/**
	 * Connects at once (isConnected is true on return) and posts onConnected; or, if the service
	 * refuses, posts onConnectionFailed. Does nothing while already connected.
	 */
	public void connect() {
		if (mConnected) {
			return;
		}
		final ConnectionResult failure = GamesState.getConnectionFailure();
		if (failure != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (OnConnectionFailedListener l : mFailedListeners) {
						l.onConnectionFailed(failure);
					}
				}
			});
			return;
		}
		// Set before onConnected runs, while the real client connects asynchronously and stays
		// unconnected until then.
		mConnected = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mConnected) {
					return;
				}
				for (ConnectionCallbacks c : mCallbacks) {
					c.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
