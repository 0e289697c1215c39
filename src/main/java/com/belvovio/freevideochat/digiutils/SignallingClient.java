/*
 * Exchanges WebRTC signalling over a Socket.IO connection and forwards incoming server events to a
 * SignalingInterface callback. Callers set roomName and then call init, which connects, asks to
 * create or join the room when the name is non-empty, and registers the event handlers. The emit
 * methods and close use the socket that init creates. Incoming "message" payloads are routed by
 * their type field, while plain strings trigger a start or a hang-up.
 */
package com.belvovio.freevideochat.digiutils;

import android.content.Context;

import com.belvovio.freevideochat.Constant;
import com.belvovio.freevideochat.nbbpreference.AppPref;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class SignallingClient {

    private Socket socket;
    private SignalingInterface _signalingCallback;
    private final Context _context;


    public String roomName = null;
    /**
     * Volatile so writes from socket event callbacks are visible to other threads; set when a peer
     * joins or this device joins an existing room.
     */
    public volatile boolean isChannelReady = false;
    /**
     * Becomes true on the server's "created" event, meaning this device made the room.
     */
    public volatile boolean isInitiator = false;
    /**
     * This class only reads this flag, to gate answer handling; it is set from outside.
     */
    public volatile boolean isStarted = false;




    public interface SignalingInterface {
        void onRemoteHangUp(String msg);

        void onOfferReceived(JSONObject data);

        void onAnswerReceived(JSONObject data);

        void onIceCandidateReceived(JSONObject data);

        void onNewMessage(JSONObject data);

        void onNewEmoji(JSONObject data);

        void onCameraSwitchNode(JSONObject data);

        void onTryToStart();

        //Initiator received this event first
        void onCreatedRoom();

        //every one except Initiator received this event first
        void onJoinedRoom();

        void onNewPeerJoined();
    }


    public SignallingClient(Context context) {
        // The application context avoids holding an Activity; it is used for AppPref in
        // emitIceCandidate.
        _context = context.getApplicationContext();


    }

    public void init(SignalingInterface signalingInterface) {
        this._signalingCallback = signalingInterface;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // default trust managers
            sc.init(null, null, null);

            String signalingServerUrl = System.getProperty("app.signalling", "https://signalling.example:4555");
            socket = IO.socket(signalingServerUrl);
            socket.connect();

           // The join request goes out only for a non-empty room name.
           if (!roomName.isEmpty()){
               emitInitStatement(roomName);
           }
            socket.on("created", args -> {
                //if room is created : current device is initiator
                isInitiator = true;
                _signalingCallback.onCreatedRoom();
            }).on("full", args -> {

            }).on("join", args ->
            {

                isChannelReady = true;
                _signalingCallback.onNewPeerJoined();
            }).on(roomName, args -> {
                isChannelReady = true;
                _signalingCallback.onJoinedRoom();
            }).on("log", args -> {
            }).on("bye", args ->
            {

                // The first argument is expected to be a String; any other type would throw a
                // ClassCastException here.
                _signalingCallback.onRemoteHangUp((String) args[0]);
            }).on("message", args ->
            {
                // A payload may be a plain string command or a JSON object with a type field.
                if (args[0] instanceof String) {
                    String message = (String) args[0];
                    if (message.equalsIgnoreCase("got user media")) {
                        _signalingCallback.onTryToStart();
                    }

                    if (message.equalsIgnoreCase("bye")) {
                        _signalingCallback.onRemoteHangUp(message);
                    }
                } else if (args[0] instanceof JSONObject) {
                    try {
                        JSONObject data = (JSONObject) args[0];
                        // getString throws JSONException when "type" is missing; the catch below
                        // logs it and the message is dropped.
                        String type = data.getString("type");

                        if (type.equalsIgnoreCase("offer")) {
                            _signalingCallback.onOfferReceived(data);
                        } else if (type.equalsIgnoreCase("answer") && isStarted) {
                            _signalingCallback.onAnswerReceived(data);
                        } else if (type.equalsIgnoreCase("candidate")) {
                            _signalingCallback.onIceCandidateReceived(data);
                        } else if (type.equalsIgnoreCase("chat_msg")) {
                            _signalingCallback.onNewMessage(data);
                        } else if (type.equalsIgnoreCase("emoji")) {
                            _signalingCallback.onNewEmoji(data);
                        } else if (type.equalsIgnoreCase("camera")) {
                            _signalingCallback.onCameraSwitchNode(data);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (URISyntaxException | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
    }


    private void emitInitStatement(String room) {



        // The server answers either with "created" or with the roomName event handled in init.
        socket.emit("create or join", room);
    }

    public void emitMessage(String message) {

        socket.emit("message", message);
    }

    /**
     * Serializes the SDP as type and sdp fields with is_video fixed to false, on the same
     * "message" channel.
     */
    public void emitMessage(SessionDescription message) {

        try {
            JSONObject obj = new JSONObject();
            obj.put("type", message.type.canonicalForm());
            obj.put("sdp", message.description);
            obj.put("is_video",false);
            socket.emit("message", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The roomName parameter shadows the field and is sent as room_id.
     */
    public void emitChatEmoji(String name, int count,String roomName) {



        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "emoji");
            obj.put("emoji_name", name);
            obj.put("emoji_count", count);
            obj.put("room_id",roomName);
            socket.emit("message", obj);
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    public void emitChatSwitchCameramsg(boolean cameraFlag) {


        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "camera");
            obj.put("cameraFlag", cameraFlag);

            socket.emit("message", obj);
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Sends label as the m-line index, id as the media id and candidate as the SDP line, plus the
     * sender's name from AppPref and a device id.
     */
    public void emitIceCandidate(IceCandidate iceCandidate) {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "candidate");
            object.put("label", iceCandidate.sdpMLineIndex);
            object.put("id", iceCandidate.sdpMid);
            object.put("candidate", iceCandidate.sdp);
            object.put("nikename",AppPref.getInstance(_context).getName());
            object.put("device_id", Constant.getDeviceId(null));

            socket.emit("message", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Returns without action if init never created a socket.
        if (socket==null)
            return;
        // Sends "bye" with the room before disconnecting so the server can notify the other peer
        // while the link is still up.
        socket.emit("bye", roomName);

        socket.disconnect();
        socket.close();
    }

}
