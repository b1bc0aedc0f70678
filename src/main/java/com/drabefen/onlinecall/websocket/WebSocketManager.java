/*
 * Keeps one app-wide WebSocket connection to the online-call server, matches JSON replies to
 * pending requests, and passes server pushes to listeners on the main thread. connect opens the
 * socket through OkHttp's RealWebSocket, and onOpen, onClosing, onClosed and onFailure keep the
 * shared status current. An unexpected close queues a reconnect on a private HandlerThread, no
 * sooner than 10 s after the last connect attempt. sendRequest registers a PendingRequest with a
 * timeout on a one-thread scheduler before it sends, and onMessage looks the entry up by the
 * reply's CmdId. Heartbeats start only after a login reply with Result 0, and the third failure in
 * a row closes the socket. setServerConfig must come before connect, which reads serverConfig.
 */
package com.drabefen.onlinecall.websocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.google.gson.Gson;
import com.drabefen.onlinecall.config.BossConfig;
import com.drabefen.onlinecall.entity.CallMember;
import com.drabefen.onlinecall.entity.CalloutNotify;
import com.drabefen.onlinecall.model.OnlineUserManager;
import com.drabefen.onlinecall.util.MainHandler;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.Util;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.ws.RealWebSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：webSocket 连接管理类
 *
 */
public class WebSocketManager extends WebSocketListener implements Handler.Callback, WebSocketCallbacks, CommandListener, SocketEventListener {

	private static final String TAG = "WebSocketManager";
	/**
	 * The WebSocket standard reserves close codes 4000–4999 for applications; this one marks a
	 * deliberate close, after which onClosed does not reconnect.
	 */
	private static final int CODE_NORMAL_CLOSE = 4999;
	/**
	 * Sent when heartbeats keep failing; because it differs from 4999, onClosed reconnects
	 * afterwards.
	 */
	private static final int CODE_HEARTBEAT_TIMEOUT = 4998;
	/**
	 * Message codes for workHandler, handled in handleMessage.
	 */
	private static final int MSG_HEARTBEAT = 20;
	private static final int MSG_RECONNECT = 21;

	// 请求响应超时
	private final int callTimeoutMs = 6000;
	/**
	 * Minimum gap between connectStartTime and the next reconnect attempt.
	 */
	private final long reconnectDelayMs = 10000L;
	/**
	 * The first two consecutive heartbeat errors or timeouts reschedule; the third closes the
	 * socket.
	 */
	private final int maxHeartbeatFailures = 3;
	/**
	 * Target gap between heartbeat sends, measured from lastHeartbeatTime.
	 */
	private final long heartbeatIntervalMs = 5000L;

	/**
	 * Set on every connect attempt; scheduleReconnect measures its delay from this time.
	 */
	private long connectStartTime;
	private long lastHeartbeatTime;
	private Handler workHandler;
	private Handler mainHandler;
	private OkHttpClient httpClient;
	private SessionManager sessionManager;
	/**
	 * Set to null by resetConnectionState, so the next connect builds a fresh instance.
	 */
	private RealWebSocket webSocket;
	private EventCallback onlineListener;
	private CallEventListener callListener;
	private MemberListListener memberListListener;
	/**
	 * Guards webSocket together with the status checks in connect, sendRequest and closeSocket.
	 */
	private final Object webSocketLock = new Object();
	private WsStatus status = WsStatus.CLOSED;
	private BossConfig serverConfig;

	private final Object requestLock = new Object();
	/**
	 * Outstanding requests that have a callback, guarded by requestLock. Entries are removed by
	 * replies, by removeRequest and by resetConnectionState.
	 */
	private ArrayMap<Integer, PendingRequest> pendingRequests;
	/**
	 * Set only by the login reply and cleared on reset; volatile because it is read and written
	 * from the socket, work and main threads.
	 */
	private volatile boolean callActive = false;
	private final AtomicInteger heartbeatFailCount;
	/**
	 * Null means unknown. onClosed sets it (true only for 4999) and onFailure sets it to false; a
	 * failed login reply consumes the false value.
	 */
	private @Nullable Boolean normalClose;

	/**
	 * Single thread on which PendingRequest timeouts fire.
	 */
	private ScheduledExecutorService scheduler;

	private ConnectListener connectListener;
	private ReconnectListener reconnectListener;

	public void setReconnectListener(ReconnectListener reconnectListener) {
		this.reconnectListener = reconnectListener;
	}

	private static class SingletonHolder {
		/**
		 * Class-holder idiom: the instance is created lazily and thread-safely on the first
		 * getInstance call.
		 */
		private static final WebSocketManager instance = new WebSocketManager();
	}

	public void setServerConfig(BossConfig serverConfig) {
		this.serverConfig = serverConfig;
		// Builds a new sessionManager on every call; it must run before connect and before any
		// close callback uses sessionManager.
		sessionManager = new SessionManager(this, serverConfig);
	}


	private WebSocketManager() {
		scheduler = new ScheduledThreadPoolExecutor(1,
				Util.threadFactory("ws_schedule", false));

		// Reconnect and heartbeat messages run on this thread through handleMessage, off the main
		// thread.
		HandlerThread manageLoopThread = new HandlerThread("WebSocket_work_thread");
		manageLoopThread.start();
		// 开启一个工作线程处理重连逻辑
		Looper looper = manageLoopThread.getLooper();
		workHandler = new Handler(looper, this);

		mainHandler = new Handler(Looper.getMainLooper());
		heartbeatFailCount = new AtomicInteger();
		initHttpClient();
		synchronized (requestLock) {
			pendingRequests = new ArrayMap<>(20);
		}
	}

	/**
	 * 初始化 httpClient
	 */
	private void initHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.retryOnConnectionFailure(true);

		// webSocket 连接超时
		builder.connectTimeout(5, TimeUnit.SECONDS);
		builder.writeTimeout(3, TimeUnit.SECONDS);
		builder.readTimeout(3, TimeUnit.SECONDS);
		// Keeps at most one idle connection, for 15 seconds.
		builder.connectionPool(new ConnectionPool(1, 15, TimeUnit.SECONDS));

		// 封装SSL证书
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted certificates.
			trustManagerFactory.init((KeyStore) null);
			X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
			HostnameVerifier hostnameVerifier = WebSocketManager::verifyHostname;

			SSLContext sslContext = Platform.get().getSSLContext();
			sslContext.init(null, new TrustManager[]{trustManager}, null);
			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			builder.sslSocketFactory(sslSocketFactory, trustManager);
			builder.hostnameVerifier(hostnameVerifier);
		} catch (Exception e) {
			// If setup fails, the builder keeps OkHttp's default SSL settings and the client is
			// still built.
			Log.w(TAG, e.getMessage());
		}

		httpClient = builder.build();
	}

	public static WebSocketManager getInstance() {
		return WebSocketManager.SingletonHolder.instance;
	}

	/**
	 * 连接 webSocket 服务器
	 */
	public void connect(ConnectListener callback) {
		// Stored before the status check, so it is replaced even when no new attempt starts.
		this.connectListener = callback;
		synchronized (webSocketLock) {
			if (status == WebSocketManager.WsStatus.OPEN || status == WebSocketManager.WsStatus.CONNECTING) {
				return;
			}
			String defaultUrl = serverConfig.onlineCallServerUrl();
			// resetConnectionState clears the socket after each close or failure, so a reconnect
			// gets a new one. The 0 turns off OkHttp's own pings; liveness relies on the app
			// heartbeat.
			if (webSocket == null) {
				// 建立连接请求
				Request request = new Request.Builder().url(defaultUrl).build();
				webSocket = new RealWebSocket(request, this, new Random(), 0);
			}
			// the state is set first: onOpen may come before connect returns
			connectStartTime = System.currentTimeMillis();
			status = WsStatus.CONNECTING;
			webSocket.connect(httpClient);
		}
	}

	/**
	 * 发送一个请求
	 *
	 * @param content  请求的json字串
	 * @param callback 用于接收回应的回调
	 * @param <T>      回调的数据类型
	 */
	@Override
	public <T> void sendRequest(int cmdId, String content, ResultCallback<T> callback) {
		Log.i(TAG, content);
		synchronized (webSocketLock) {
			// Fails at once with CODE_FAILED instead of queueing while the socket is not open.
			boolean notReady = webSocket == null || status != WsStatus.OPEN;
			if (notReady) {
				if (callback != null) {
					callback.onError(ResultCallback.CODE_FAILED);
				}
				return;
			}
			// 请求需要回调
			if (callback != null) {
				PendingRequest<T> request = new PendingRequest<>(cmdId, content);
				// 将回调注册给请求
				request.setCallback(callback);
				// The login command waits 10 s; every other command waits callTimeoutMs (6 s).
				ScheduledFuture future;
				// 设置请求的超时处理
				if (cmdId == SessionManager.CMD_LOGIN) {
					// 50001 命令使用更长的超时
					future = scheduler.schedule(request, 10000L, TimeUnit.MILLISECONDS);
				} else {
					future = scheduler.schedule(request, callTimeoutMs, TimeUnit.MILLISECONDS);
				}
				// Kept so that a reply can stop the timeout through cancelTimer.
				request.setTimeoutFuture(future);
				request.setOwner(this);
				// Registered before sending, so a fast reply on the reader thread already finds
				// the entry.
				synchronized (requestLock) {
					pendingRequests.put(request.getRequestId(), request);
				}
			}
			// Sent while still holding webSocketLock, so a reset cannot null the socket between
			// the check and the send.
			webSocket.send(content);
		}
	}

	@Override
	public void removeRequest(PendingRequest request) {
		synchronized (requestLock) {
			pendingRequests.remove(request.getRequestId());
		}
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * Reports false as soon as the socket leaves OPEN, even if the flag is still set.
	 */
	public boolean isCallActive() {
		return status == WsStatus.OPEN && callActive;
	}

	public WsStatus getStatus() {
		return status;
	}

	public void closeNormally() {
		closeSocket(CODE_NORMAL_CLOSE, "normal");
	}

	private void closeSocket(int code, String reason) {
		synchronized (webSocketLock) {
			if (webSocket == null) {
				// 已经关闭，不需要再关闭
				return;
			}
			// Clears the call state before the handshake; onClosed clears it again.
			sessionManager.clearCallState(0);
			// Only starts the close handshake; status, pending requests and reconnect are handled
			// when onClosed arrives.
			webSocket.close(code, reason);
		}
	}

	/**
	 * 连接建立
	 */
	@Override
	public void onOpen(WebSocket webSocket, Response response) {
		Log.i(TAG, "webSocket had opened");
		status = WsStatus.OPEN;
		// Cancels any queued reconnect now that a socket is open.
		workHandler.removeMessages(MSG_RECONNECT);
		// An explicit connect's listener is told once and then cleared. On a reconnect the
		// listener is null, so requestCall is called with no callback unless a call is already
		// active.
		if (connectListener != null) {
			connectListener.onConnected();
			connectListener = null;
		} else if (!callActive) {
			sessionManager.requestCall(null);
		}
	}

	/**
	 * 正在关闭
	 */
	@Override
	public void onClosing(WebSocket webSocket, int code, String reason) {
		Log.i(TAG, "webSocket is shutting down");
		status = WsStatus.CLOSING;
	}

	@Override
	public void onClosed(WebSocket webSocket, int code, String reason) {
		Log.i(TAG, "code = " + code + ", reason = " + reason);
		// Every close, normal or not, fails the pending requests and drops the socket; only code
		// 4999 skips the reconnect.
		status = WebSocketManager.WsStatus.CLOSED;
		sessionManager.clearCallState(0);
		resetConnectionState();
		// Read later by handleUserCallReply: a failed login reply after an abnormal close goes to
		// handleCallFailure.
		normalClose = code == CODE_NORMAL_CLOSE;
		if (normalClose) {
			return;
		}
		scheduleReconnect(false);
	}

	/**
	 * 异常断开，失败告警
	 */
	@Override
	public void onFailure(WebSocket webSocket, Throwable e, @Nullable Response response) {
		Log.i(TAG, "throwable = " + e.getMessage());
		status = WsStatus.CLOSED;
		// Only an explicit connect's failure is reported, once; reconnect attempts have no
		// listener and are simply scheduled again.
		if (connectListener != null) {
			connectListener.onConnectFailed();
			connectListener = null;
		}
		resetConnectionState();
		normalClose = false;
		scheduleReconnect(false);
	}

	@Override
	public void onMessage(WebSocket webSocket, String json) {
		Log.i(TAG, "rep : " + json);
		try {
			JSONObject msgObj = new JSONObject(json);
			int cmdId = msgObj.optInt("CmdId");
			// Heartbeat replies are completed on this reader thread, not posted to the main
			// thread.
			if (cmdId == SessionManager.CMD_HEARTBEAT) {
				handleHeartbeatReply();
				return;
			}

			// Pushes are posted to the main thread before any listener runs; replies are matched
			// through pendingRequests.
			switch (cmdId) {
				case 50202:
					handleBeChangeMemberList(msgObj);
					break;

				case SessionManager.CMD_LOGIN:
					handleUserCallReply(json, msgObj);
					break;

				case 50207:
					CalloutNotify callInfo = new Gson().fromJson(json, CalloutNotify.class);
					// Parsed on the reader thread, so the main thread only delivers the result.
					mainHandler.post(() -> notifyCallReceived(callInfo));
					break;

				case 50201:
					if (!msgObj.has("OnlineMemberList")) {
						return;
					}
					JSONArray jsonArray = msgObj.getJSONArray("OnlineMemberList");
					handleOnlineMemberList(jsonArray);
					break;

				case 50003:
					mainHandler.post(this::notifyForcedExit);
					break;

				case 50214:
					int fromUserId = msgObj.optInt("FromUserId");
					mainHandler.post(() -> notifyCallCancel(fromUserId));
					break;

				case 50210:
					int calloutType = msgObj.optInt("CalloutType");
					mainHandler.post(() -> notifyCallTypeChanged(calloutType));
					break;

				case 50205:
					handleCallResult(msgObj);
					break;
				case 50218:
					mainHandler.post(() -> notifyNumberNonexistent(msgObj));
					break;
				default:
					// Any other command is treated as a reply and matched to a pending request by
					// its CmdId.
					handleGenericReply(cmdId, json, msgObj);
					break;
			}

		} catch (Exception e) {
			// A parse or handling error on this thread is logged and the message dropped; the
			// socket stays open.
			Log.w(TAG, e.getMessage());
		}
	}

	/**
	 * Runs on the main thread; like the other notify helpers below, it does nothing when its
	 * listener is unset.
	 */
	private void notifyForcedExit() {
		if (onlineListener != null) {
			onlineListener.onForcedExit();
		}
	}

	private void notifyCallReceived(CalloutNotify callInfo) {
		if (onlineListener != null) {
			onlineListener.onCallReceived(callInfo);
		}
	}

	private void notifyCallCancel(int fromUserId) {
		if (onlineListener != null) {
			onlineListener.onCallCancel(fromUserId);
		}
	}

	private void notifyCallTypeChanged(int calloutType) {
		if (onlineListener != null) {
			onlineListener.onCallTypeChanged(calloutType);
		}
	}

	private void notifyNumberNonexistent(JSONObject msgObj) {
		if (callListener != null) {
			callListener.onCallNumberNonexistent(msgObj);
		}
	}

	/**
	 * 成员列表发生变化
	 */
	public void setMemberListChangedListener(MemberListListener memberListListener) {
		this.memberListListener = memberListListener;
	}

	private void notifyMemberListChanged() {
		if (memberListListener != null) {
			memberListListener.onMemberListChanged();
		}
	}


	/**
	 * Runs on the work thread. MSG_HEARTBEAT sends one heartbeat with heartbeatCallback, whose
	 * outcome schedules the next one. MSG_RECONNECT tells the reconnect listener on the main
	 * thread, then calls connect with no listener, so onOpen takes the reconnect path.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_HEARTBEAT:
				sessionManager.startHeartbeat(heartbeatCallback);
				// Stamped after the send, so scheduleHeartbeat measures the interval from this
				// attempt.
				lastHeartbeatTime = System.currentTimeMillis();
				break;
			case MSG_RECONNECT:
				if (reconnectListener != null) {
					MainHandler.post(() -> notifyReconnect());
				}
				connect(null);
				break;
			default:
				break;
		}
		// Returning false lets Handler.handleMessage run too, and a plain Handler does nothing
		// there.
		return false;
	}

	private void notifyReconnect() {
		reconnectListener.onSocketReconnect();
	}

	/**
	 * Reconnects only while a current user exists and the status is CLOSED or CLOSING. Attempts
	 * are spaced at least reconnectDelayMs after connectStartTime. For example, a connect started
	 * at 0 that fails at 3000 ms retries 7000 ms later, while one that fails at 12000 ms retries
	 * at once; immediate skips the wait.
	 */
	public void scheduleReconnect(boolean immediate) {
		boolean needConnect = OnlineUserManager.getInstance().getCurrentUser() != null
				&& (status == WsStatus.CLOSED || status == WsStatus.CLOSING);
		if (!needConnect) {
			return;
		}

		// Removing first keeps at most one reconnect queued.
		workHandler.removeMessages(MSG_RECONNECT);
		if (immediate) {
			workHandler.sendEmptyMessage(MSG_RECONNECT);
		} else {
			// 连接持续时间
			long duration = System.currentTimeMillis() - connectStartTime;
			if (duration >= reconnectDelayMs) {
				workHandler.sendEmptyMessage(MSG_RECONNECT);
			} else {
				// 经过 reconnectDelayMs 之后，才重新连接
				workHandler.sendEmptyMessageDelayed(MSG_RECONNECT, reconnectDelayMs - duration);
			}
		}
	}

	public void setOnlineListener(EventCallback onlineListener) {
		this.onlineListener = onlineListener;
	}

	public void setCallListener(CallEventListener callListener) {
		this.callListener = callListener;
	}


	/**
	 * Drives the heartbeat loop. Success resets the failure count and schedules the next beat,
	 * while each error or timeout counts as one failure. The third failure in a row closes the
	 * socket with 4998, and onClosed turns that into a reconnect.
	 */
	private ResultCallback<String> heartbeatCallback = new ResultCallback<String>() {
		@Override
		public void onSuccess(String result) {
			heartbeatFailCount.set(0);
			scheduleHeartbeat();
		}

		@Override
		public void onError(int code) {
			int failCount = heartbeatFailCount.incrementAndGet();
			Log.i(TAG, "heartbeat fail, count = " + failCount);
			if (failCount < maxHeartbeatFailures) {
				scheduleHeartbeat();
			} else {
				closeSocket(CODE_HEARTBEAT_TIMEOUT, "Heartbeat is not responding");
			}
		}

		@Override
		public void onTimeout() {
			int failCount = heartbeatFailCount.incrementAndGet();
			Log.i(TAG, "heartbeat timeout , count = " + failCount);
			if (failCount < maxHeartbeatFailures) {
				scheduleHeartbeat();
			} else {
				closeSocket(CODE_HEARTBEAT_TIMEOUT, "Heartbeat is not responding");
			}
		}
	};

	// 通过监听定时器，发送一次心跳消息
	private void scheduleHeartbeat() {
		// Keeps beats about heartbeatIntervalMs apart: if the last send was 1200 ms ago the next
		// is delayed 3800 ms, and at 5000 ms or more it is sent at once.
		long duration = System.currentTimeMillis() - lastHeartbeatTime;
		if (duration >= heartbeatIntervalMs) {
			workHandler.sendEmptyMessage(MSG_HEARTBEAT);
		} else {
			workHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, heartbeatIntervalMs - duration);
		}
	}

	private void handleHeartbeatReply() {
		PendingRequest pendingRequest;
		synchronized (requestLock) {
			// Looked up by the heartbeat command id; a reply with no pending heartbeat is ignored.
			pendingRequest = pendingRequests.remove(SessionManager.CMD_HEARTBEAT);
			if (pendingRequest == null) {
				return;
			}
			pendingRequest.cancelTimer();
		}
		// Unlike other replies, heartbeat success runs on the socket reader thread, outside
		// requestLock.
		pendingRequest.succeed(null);
	}

	/**
	 * Returns the manager to a disconnected state. It stops queued heartbeats and reconnects,
	 * fails every pending request with CODE_FAILED, and drops the socket. Its callers queue a
	 * reconnect only after it returns, so clearing MSG_RECONNECT here does not cancel that
	 * reconnect.
	 */
	private void resetConnectionState() {
		callActive = false;
		workHandler.removeMessages(MSG_RECONNECT);
		workHandler.removeMessages(MSG_HEARTBEAT);
		heartbeatFailCount.set(0);
		synchronized (requestLock) {
			// 复制一份键，避免边遍历边删除时漏掉元素
			List<Integer> keySet = new ArrayList<>(pendingRequests.keySet());
			for (Integer requestId : keySet) {
				PendingRequest pendingRequest = pendingRequests.remove(requestId);
				if (pendingRequest == null) {
					continue;
				}
				pendingRequest.cancelTimer();
				// Failure callbacks run on the calling thread while requestLock is held.
				pendingRequest.fail(ResultCallback.CODE_FAILED);
			}
		}
		synchronized (webSocketLock) {
			webSocket = null;
		}
	}

	/**
	 * Applies a change list to the list from getOnlineUsers. An unknown user is added unless its
	 * UserState is 0, and a known user's role, level, Tel and Cornet are updated. A stored user
	 * with role 0 is removed instead; because findUser stays false, it is re-added from the entry
	 * if UserState is non-zero. Only the listener call is posted to the main thread.
	 */
	private void handleBeChangeMemberList(JSONObject msgObj) throws JSONException {
		if (!msgObj.has("BeChangeMemberList")) {
			return;
		}
		JSONArray jsonArray = msgObj.getJSONArray("BeChangeMemberList");
		List<CallMember> onlineUsers = OnlineUserManager.getInstance().getOnlineUsers();
		// With nothing stored yet, the change list is treated as a full member list.
		if (onlineUsers.size() == 0) {
			// 此时列表中的数据为空
			handleOnlineMemberList(jsonArray);
			return;
		}
		Log.i(TAG, "BeChangeMemberList:" + onlineUsers.size());
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			long userId = object.optLong("UserId");
			boolean findUser = false;
			for (int j = 0; j < onlineUsers.size(); j++) {
				CallMember member = onlineUsers.get(j);
				Log.e(TAG, member.toString());
				// The inner loop does not stop on a match, so every stored entry with this UserId
				// is updated.
				if (member.getUserId() == userId) {
					if (member.getRole() == 0) {
						onlineUsers.remove(member);
						break;
					}

					member.setRole(object.optInt("UserState"));
					member.setLevel(object.optInt("AllowCheck"));
					member.setDisplayName(object.optString("Tel"));
					member.setSessionId(object.optLong("Cornet", 0));
					// 用户在线列表中已经存在
					findUser = true;
				}
			}

			if (!findUser) {
				CallMember addPerson = new CallMember();
				addPerson.setUserId(userId);
				addPerson.setSessionId(object.optLong("Cornet"));
				addPerson.setLevel(object.optInt("AllowCheck"));
				addPerson.setDisplayName(object.optString("Tel"));
				addPerson.setStatus(object.optInt("TerminalType"));
				addPerson.setAccount(object.optString("UserDisplayName"));
				addPerson.setRole(object.optInt("UserState"));

				if (object.optInt("UserState") != 0) {
					onlineUsers.add(addPerson);
				}
			}
		}
		Log.e(TAG, "BeChangeMemberList---:" + onlineUsers.size());
		mainHandler.post(this::notifyMemberListChanged);
	}

	/**
	 * otherOnlines keeps every entry, including the current user, while callMembers keeps the
	 * other entries whose UserState is non-zero. An entry matching the current user by UserId or
	 * Cornet replaces the stored current user at once, on this thread. With no current user both
	 * ids stay -1, so only entries carrying -1 match.
	 */
	private void handleOnlineMemberList(JSONArray jsonArray) throws JSONException {
		ArrayList<CallMember> callMembers = new ArrayList<>(jsonArray.length());
		ArrayList<CallMember> otherOnlines = new ArrayList<>(jsonArray.length());
		CallMember currentUser = OnlineUserManager.getInstance().getCurrentUser();
		long currentUserId = -1, currentSessionId = -1;
		boolean containCurrent = currentUser != null;
		if (containCurrent) {
			currentUserId = currentUser.getUserId();
			currentSessionId = currentUser.getSessionId();
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			long userId = object.optLong("UserId");
			long sessionId = object.optLong("Cornet");
			CallMember joinPer = new CallMember();
			joinPer.setUserId(userId);
			joinPer.setSessionId(sessionId);
			joinPer.setLevel(object.optInt("AllowCheck"));
			joinPer.setDisplayName(object.optString("Tel"));
			joinPer.setStatus(object.optInt("TerminalType"));
			joinPer.setAccount(object.optString("UserDisplayName"));
			joinPer.setRole(object.optInt("UserState"));
			otherOnlines.add(joinPer);
			boolean isSelf = currentUserId == userId || currentSessionId == sessionId;
			if (isSelf) {
				OnlineUserManager.getInstance().setCurrentUser(joinPer);
			} else {
				if (joinPer.getRole() != 0) {
					callMembers.add(joinPer);
				}
			}
		}
		// Both lists are stored and the listener is told on the main thread.
		mainHandler.post(() -> updateMemberLists(callMembers, otherOnlines));
	}

	private void updateMemberLists(ArrayList<CallMember> callMembers, ArrayList<CallMember> otherOnlines) {
		OnlineUserManager.getInstance().setOnlineUsers(callMembers);
		OnlineUserManager.getInstance().setAllUsers(otherOnlines);
		if (memberListListener != null) {
			memberListListener.onMemberListChanged();
		}
	}

	private void handleCallResult(JSONObject msgObj) {
		int result = msgObj.optInt("Result");
		mainHandler.post(() -> notifyCallResponse(result, msgObj));
	}

	private void notifyCallResponse(int result, JSONObject msgObj) {
		if (callListener == null) {
			return;
		}
		// Result 0, 2 and 3 mean accepted, refused and busy; any other value, including 1, is
		// ignored.
		if (result == 0) {
			callListener.onCallAccepted(msgObj);
		} else if (result == 2) {
			callListener.onCallRefused(msgObj);
		} else if (result == 3) {
			callListener.onReceiverBusy(msgObj);
		}
	}

	/**
	 * Handles the login reply. Result 0 starts heartbeats and stores UserCornet as the current
	 * user's session id, creating a current user if none exists, then sets callActive. Result 1
	 * clears callActive. Any other result right after an abnormal close goes to handleCallFailure
	 * and leaves the pending request to its timer; otherwise it clears callActive.
	 */
	private void handleUserCallReply(String json, JSONObject msgObj) {
		int result = msgObj.optInt("Result");
		if (result == 0) {

			scheduleHeartbeat();// 只有呼叫成功的时候才开始心跳包的发送
			sessionManager.updateCallState(1);

			CallMember currentUser = OnlineUserManager.getInstance().getCurrentUser();
			long sessionId = msgObj.optLong("UserCornet");
			Log.e(TAG, "userCornet:" + sessionId);
			if (currentUser != null) {
				currentUser.setSessionId(sessionId);
			} else {
				CallMember joinPer = new CallMember();
				joinPer.setSessionId(sessionId);
				OnlineUserManager.getInstance().setCurrentUser(joinPer);
			}

			callActive = true;
		} else if (result == 1) {
			callActive = false;
		} else {
			// normalClose being false means the last close was abnormal; setting it to null makes
			// this branch run once per close.
			boolean callCanceled = normalClose != null && !normalClose;
			if (callCanceled) {
				sessionManager.handleCallFailure(null);
				normalClose = null;
				return;
			}
			callActive = false;
		}

		PendingRequest pendingRequest;
		synchronized (requestLock) {
			pendingRequest = pendingRequests.remove(SessionManager.CMD_LOGIN);
			if (pendingRequest == null) {
				return;
			}
			pendingRequest.cancelTimer();
		}
		// dispatchCallReply reads callActive when it runs on the main thread, so it sees the value
		// current then.
		mainHandler.post(() -> dispatchCallReply(pendingRequest, json, result));
	}

	private void dispatchCallReply(PendingRequest pendingRequest, String json, int result) {
		if (callActive) {
			pendingRequest.succeed(json);
		} else {
			// The server's Result value becomes the error code.
			pendingRequest.fail(result);
		}
	}

	/**
	 * A reply whose CmdId has no pending entry, because it had no callback or was already removed,
	 * is dropped.
	 */
	private void handleGenericReply(int cmdId, String json, JSONObject msgObj) {
		int result = msgObj.optInt("Result");
		PendingRequest pendingRequest;
		synchronized (requestLock) {
			pendingRequest = pendingRequests.remove(cmdId);
			if (pendingRequest == null) {
				return;
			}
			pendingRequest.cancelTimer();
		}

		mainHandler.post(() -> dispatchGenericReply(result, pendingRequest, json));
	}

	private static void dispatchGenericReply(int result, PendingRequest pendingRequest, String json) {
		// Result 0, also the value when Result is missing, means success; any other value is
		// passed to fail.
		if (result == 0) {
			pendingRequest.succeed(json);
		} else {
			pendingRequest.fail(result);
		}
	}

	@Override
	public void onCommand(int cmdId, int errorCode, @Nullable Object obj) {

	}

	/**
	 * connect sets CONNECTING, onOpen sets OPEN, onClosing sets CLOSING, and onClosed or onFailure
	 * set CLOSED, which is also the initial value.
	 */
	public enum WsStatus {
		CONNECTING, OPEN, CLOSED, CLOSING
	}

	/**
	 * Hostname checks defer to the platform's default HttpsURLConnection verifier.
	 */
	private static boolean verifyHostname(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

}
