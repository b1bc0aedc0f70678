/*
 * Keeps the device connected to a terminal server through the native TerminalOnlineServer, with
 * TerminalOnlineDataContainer holding the connect settings and device info. connect reads the
 * server address and port from an XML asset, stores them and asks the server to connect. The
 * result arrives in onConnectToTerminalServer, which marks the link up and re-sends the last
 * terminal state. Bind query replies are posted to the main thread for the QueryBindCallback, and
 * a closed session clears the flag and disconnects.
 */
package com.drabefen.manager.meeting;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drabefen.nativeapi.adaptor.TerminalConnectInfo;
import com.drabefen.nativeapi.adaptor.TerminalDeviceInfo;
import com.drabefen.nativeapi.interfaces.TerminalOnlineDataContainer;
import com.drabefen.nativeapi.interfaces.TerminalOnlineServer;
import com.drabefen.nativeapi.interfaces.TerminalOnlineServerNotify;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TerminalConnector implements TerminalOnlineServerNotify {

	public static TerminalConnector instance;

	/**
	 * Set true only by a state-0 connect result and false on session close; volatile so reads from
	 * other threads see the latest value.
	 */
	private volatile boolean connected = false;
	private static final String LOG_TAG = "PCConnectA2";

	private TerminalOnlineServer server = null;
	private TerminalOnlineDataContainer dataContainer = null;

	private String serverAddress;
	private int serverPort;

	/** The last terminal state pushed, sent again once the server connects; null before any. */
	private String terminalStatus;

	public static TerminalConnector getInstance() {
		if (instance == null) {
			instance = new TerminalConnector();
		}
		return instance;
	}

	/**
	 * Runs on the first getInstance and registers this object as the native server's notify
	 * target.
	 */
	private TerminalConnector() {

		dataContainer = TerminalOnlineDataContainer.getInstance();
		dataContainer.init(new TerminalConnectInfo());

		server = TerminalOnlineServer.getInstance();
		server.initServer(this);

	}

	/**
	 * Takes the text of terminalServer and terminalPort elements, with later duplicates
	 * overwriting earlier ones. Parse and IO errors are printed and leave the fields unchanged,
	 * while a non-numeric port throws NumberFormatException out to connect.
	 */
	private void loadServerConfig(Context context, String configFile) {

		InputStream in = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			in = context.getAssets().open(configFile);
			parser.setInput(in, "utf-8");

			for (int eventType = parser.getEventType();
					 eventType != XmlPullParser.END_DOCUMENT;
					 eventType = parser.next()) {

				switch (eventType) {

				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("terminalServer")) {
						serverAddress = parser.nextText();
					} else if (name.equals("terminalPort")) {
						serverPort = Integer.parseInt(parser.nextText());
					}
					break;
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void setDeviceInfo(TerminalDeviceInfo deviceInfo) {

		dataContainer.setTerminalDeviceInfo(deviceInfo);
	}

	/**
	 * Never returns null; the blank fallback is not stored back.
	 */
	public TerminalDeviceInfo getDeviceInfo() {
		TerminalDeviceInfo deviceInfo = dataContainer.getTerminalDeviceInfo();
		if (deviceInfo == null) {
			return new TerminalDeviceInfo();
		} else {
			return deviceInfo;
		}
	}

	/**
	 * The config is read only while serverAddress is empty, so later calls reuse it; a file
	 * without terminalServer is re-read each time, and a missing port leaves 0.
	 */
	public void connect(Context context, String configFile) {

		if (TextUtils.isEmpty(serverAddress)) {
			loadServerConfig(context, configFile);
		}

		TerminalConnectInfo connectInfo = new TerminalConnectInfo();
		connectInfo.serverAddress = serverAddress;
		connectInfo.serverPort = serverPort;

		dataContainer.setTerminalConnectInfo(connectInfo);

		server.connectToTerminalServer();
	}

	public void disconnect() {

		server.disConnectToTerminalServer();
	}

	/**
	 * Remembered first so a later successful connect can send it again.
	 */
	public void pushTerminalState(String terminalStatus, long connectedRoomID,
			long connectedUserID) {

		this.terminalStatus = terminalStatus;
		server.updateTerminalState(terminalStatus, connectedRoomID,
				connectedUserID);
	}

	public boolean isConnected() {
		return connected;
	}

	public void queryBind(boolean queryBind, String terminalID) {
		server.operateQueryBind(queryBind, terminalID);
	}

	public interface QueryBindCallback {
		public void onQueryBind(String queryRet, String queryVal);
	}

	private QueryBindCallback queryBindListener;

	public void setQueryBindListener(QueryBindCallback callback) {
		this.queryBindListener = callback;
	}

	/**
	 * Always posts, so the runnable runs later even when called on the main thread.
	 */
	private void runOnMainThread(Runnable runnable) {

		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(runnable);
	}

	@Override
	public void onConnectToTerminalServer(final int state) {
		Log.i(LOG_TAG, "OnConnectToTerminalServer : " + state);

		// Only state 0 counts as connected, and the last terminal state is pushed at once with the
		// device's room and user.
		if (state == 0) {
			connected = true;

			TerminalDeviceInfo info = getDeviceInfo();
			if (terminalStatus != null) {
				pushTerminalState(terminalStatus, info.roomID,
						info.userID);
			}
		}
	}

	@Override
	public void onUpdateTerminalState(int state) {
		Log.i(LOG_TAG, "OnUpdateTerminalState");

	}

	/**
	 * The listener is read again inside the runnable, so one cleared before the post runs is
	 * skipped.
	 */
	@Override
	public void onQueryBind(final String queryKey, final String queryValue) {
		Log.i(LOG_TAG, "OnQueryBind");

		if (queryBindListener != null) {
			runOnMainThread(new Runnable() {

				@Override
				public void run() {
					QueryBindCallback listener = queryBindListener;
					if (listener != null) {
						listener.onQueryBind(queryKey, queryValue);
					}
				}

			});
		}
	}

	/**
	 * Only logs; connected is left as it was.
	 */
	@Override
	public void onSessionCreateFailed() {
		Log.i(LOG_TAG, "OnSessionCreateFailed");

	}

	/**
	 * Clears connected before asking the native server to disconnect; nothing here reconnects.
	 */
	@Override
	public void onSessionClosed() {
		Log.i(LOG_TAG, "OnSessionClosed");

		connected = false;

		disconnect();
	}

}
