/*
 * Keeps one line-based TCP connection to a configured host and port, driven from the main thread.
 * init stores the address and calls connect, which resolves it on an AsyncTask and connects
 * through the default AsyncServer. On success it starts a ping cycle and posts joinOrResetChannel
 * to the main looper; on failure or close it retries every 3 seconds. All state is static and
 * shared through the singleton: the open socket, the user id last joined, whether a connect is in
 * flight, and the foreground flag that pause and resume toggle to stop or allow reconnecting.
 * Messages are JSON objects or ping strings, each ending in CRLF.
 */
package com.prilarel.fvsdkbase;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FVSocket {

    private static FVSocket _instance = null;

    private static AsyncSocket _socket = null;

    /**
     * User id the server channel was last joined or reset with on the current connection; null
     * means no join has been sent yet, so the next joinOrResetChannel sends a full join. It is
     * cleared whenever the socket closes or ends, and on pause, clear and network loss.
     */
    private static String _chanUserId = null;

    private static boolean _isFront = true;
    private static String _host  = null;
    private static int _port = 0;

    /**
     * True from the start of a connect attempt until its callback fires, so overlapping calls from
     * resume, network events and retry timers start only one attempt.
     */
    private static boolean _isConnecting = false;
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    public static FVSocket getInstance() {
        if (_instance == null) {
            synchronized (FVSocket.class) {
                if (_instance == null) {
                    _instance = new FVSocket();
                }
            }
        }
        return _instance;
    }

    public void init(String host, int port){
        _host = host;
        _port = port;

        connect();
    }

    private void connect(){
        // Each condition prevents a second socket: an attempt already in flight, no address from
        // init, a socket already set, or the app in the background after pause.
        if(_isConnecting || _host == null || _socket != null || !_isFront)
            return;

        _isConnecting = true;

        // Building an InetSocketAddress from a host name resolves it, so that step runs in
        // doInBackground; onPostExecute then starts the connect from the main thread.
        new AsyncTask<Void, Void, InetSocketAddress>() {
            @Override
            protected InetSocketAddress doInBackground(Void... params)
            {
                return new InetSocketAddress(_host, _port);
            }

            @Override
            protected void onPostExecute(InetSocketAddress inetSocketAddress)
            {
                super.onPostExecute(inetSocketAddress);
                AsyncServer.getDefault().connectSocket(inetSocketAddress, new ConnectCallback() {
                    @Override
                    public void onConnectCompleted(Exception ex, AsyncSocket socket) {
                        // Cleared before the result is checked, so that both a success and the
                        // retry after a failure can start a new attempt later.
                        _isConnecting = false;
                        if (ex == null) {
                            _socket = socket;

                            // Starts the keep-alive cycle: a ping goes out 5 seconds later, and
                            // each reply schedules the next one.
                            delayPing();

                            socket.setDataCallback(new DataCallback() {
                                @Override
                                public void onDataAvailable(DataEmitter emitter, ByteBufferList bb){
                                    String message = new String(bb.getAllByteArray());
                                    // Only a buffer that equals the reply exactly schedules the
                                    // next ping; any other data, including a reply split or merged
                                    // with other bytes, is ignored and ends the cycle.
                                    if (message.equals("pong\r\n"))
                                    {
                                        delayPing();
                                    }
                                }
                            });

                            // Close and end both drop the socket and the joined user id and
                            // schedule a retry. If both fire, the second delayed connect returns
                            // at the guard because the first has already set _isConnecting or
                            // _socket.
                            socket.setClosedCallback(new CompletedCallback() {
                                @Override
                                public void onCompleted(Exception ex){
                                    _socket = null;
                                    _chanUserId = null;
                                    reconnectLater();
                                }
                            });

                            socket.setEndCallback(new CompletedCallback() {
                                @Override
                                public void onCompleted(Exception ex) {
                                    _socket = null;
                                    _chanUserId = null;
                                    reconnectLater();
                                }
                            });

                            // The connect callback runs on the AsyncServer thread, so the join is
                            // posted to the main looper, where the other methods run.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    joinOrResetChannel();
                                }
                            });
                        } else {
                            reconnectLater();
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * Retries 3 seconds later through connect, whose guard makes the retry do nothing while paused
     * or already connected.
     */
    private void reconnectLater(){
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, 3000);
    }

    private void delayPing(){
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendString("ping\r\n");
            }
        }, 5000);
    }

    private void sendString(final String message){
        // Writes are dropped silently when there is no open socket. A failed write closes the
        // socket, which fires the closed callback and so the reconnect.
        if(_socket != null && _socket.isOpen())
        Util.writeAll(_socket, message.getBytes(), new CompletedCallback(){
            @Override
            public void onCompleted(Exception ex){
                if (ex != null) {
                    Timber.d("send message %s failed, close socket", message);
                    _socket.close();
                }
            }
        });
    }

    /**
     * Builds one JSON line. For example, type "reset" with user_id 42 gives an object with type
     * reset and a payload holding user_id 42, followed by CRLF. Keys are turned into strings with
     * toString, and putOpt leaves out entries whose value is null. With null parameters, no
     * payload key is written.
     */
    public void sendMsg(String type, Map parameters) {
        try {
            JSONObject object = new JSONObject();
            object.put("type", type);
            if (parameters != null) {
                JSONObject payload = new JSONObject();
                for (Object key : parameters.keySet()) {
                    payload.putOpt(key.toString(), parameters.get(key));
                }
                object.put("payload", payload);
            }
            sendString(object.toString() + "\r\n");
        } catch (JSONException e) {
            Timber.e("SocketClient sendMsg error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Without a socket this only starts a connect, and the successful connect posts this method
     * again. With an opened session, the first call on a connection sends a full join with token
     * and device data, while a later call for a different user id sends only a reset; the same
     * user sends nothing. Either way _chanUserId is updated and game data is sent.
     */
    public void joinOrResetChannel() {
        if (_socket == null){
            connect();
            return;
        }

        FVSession session = FVSessionManager.getInstance().getActiveSession();
        Timber.d("------------------------------------join, _chanUserId=%s, userId=%s", _chanUserId, session.getUserId());
        if (session.isOpened()) {
            if (_chanUserId == null) {
                Map paramMap = new HashMap<String, String>();
                paramMap.put("access_token", session.getAccessToken());
                paramMap.put("user_id", session.getUserId());
                paramMap.put("device_id", FVPlatformBase._deviceId);
                paramMap.put("app_id", FVPlatformBase._appId);
                paramMap.put("sdk", FVPlatformBase._payChannel);
                paramMap.put("device_model", FVPlatformBase._deviceModel);
                paramMap.put("os_ver", FVPlatformBase._osver);
                paramMap.put("platform", "android");
                sendMsg("join", paramMap);
                _chanUserId = session.getUserId();
            } else if (!session.getUserId().equals(_chanUserId)) {
                Map paramMap = new HashMap<String, String>();
                paramMap.put("user_id", session.getUserId());
                sendMsg("reset", paramMap);
                _chanUserId = session.getUserId();
            }

            updateGameData();
        }
    }

    public void updateGameData() {
        if (_socket == null){
            connect();
            return;
        }

        FVGameData gd = FVGameData.getCurrentGameData();
        FVSession session = FVSessionManager.getInstance().getActiveSession();
        // Nothing is sent until the game reports a real app user id (anything but "unknown") and
        // the session is open.
        if (!gd.getAppUserId().equals("unknown") && session.isOpened()) {
            if (_chanUserId == null) {
                // Joining calls back into this method with _chanUserId now set, so the game data
                // still goes out right after the join.
                joinOrResetChannel();
            } else {
                Map paramMap = new HashMap<String, String>();
                paramMap.put("app_user_id", gd.getAppUserId());
                paramMap.put("app_user_name", gd.getAppUserName());
                paramMap.put("app_user_level", gd.getAppUserLevel());
                paramMap.put("zone_id", gd.getZoneId());
                paramMap.put("zone_name", gd.getZoneName());
                sendMsg("updateGameData", paramMap);
            }
        }
    }

    /**
     * Closing leaves _isFront true, so the closed callback schedules a reconnect and a fresh join
     * 3 seconds later.
     */
    public void clear(){
        _chanUserId = null;

        if(_socket != null){
            _socket.close();
        }
    }

    public void pause(){
        // Set before closing, so the reconnect scheduled by the close callback stops at connect's
        // guard until resume.
        _isFront = false;
        _chanUserId = null;
        if(_socket != null){
            _socket.close();
        }
    }

    public void resume(){
        _isFront = true;
        if(_host != null){
            connect();
        }
    }

    public void onNetworkAvailable(){
        if(_host != null)
            connect();
    }

    public void onNetworkDisconnected(){
        // Only forgets the joined user; the socket itself is dropped by its own close or end
        // callback, and the next connection then sends a full join.
        _chanUserId = null;
    }
}
