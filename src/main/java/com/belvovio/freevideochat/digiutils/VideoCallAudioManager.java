/*
 * Brackets a video call with start and stop, so the phone's audio settings are changed only
 * between them. start records the mode, speakerphone and mute state in fields and then applies
 * call settings; stop writes those fields back. Both methods are synchronized and guarded by
 * _running, so calls must alternate start then stop, and a repeated call of either is ignored.
 */
package com.belvovio.freevideochat.digiutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.dralevo.log.NbbLog;

import java.util.EnumSet;
import java.util.Set;

/**
 * Routes call audio: start saves the audio mode, speakerphone and microphone mute, takes voice-call
 * audio focus, switches to communication mode and plays through the wired headset if one is
 * plugged in, otherwise through the speakerphone; stop puts everything back and gives up focus.
 */
public class VideoCallAudioManager {

    private static final String TAG = "VideoCallAudioManager";

    /**
     * start only ever selects SPEAKER_PHONE or WIRED_HEADSET; EARPIECE can appear only in the set
     * of available devices.
     */
    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context _context;
    private final AudioManager _audioManager;
    /**
     * The same listener object has to reach abandonAudioFocus in stop for the focus request to be
     * released; focus changes are only logged.
     */
    private final AudioManager.OnAudioFocusChangeListener _focusListener =
            focusChange -> NbbLog.i(TAG, "onAudioFocusChange: " + focusChange);
    private boolean _running = false;
    /**
     * Stays MODE_INVALID until the first start; stop reads it only after start has overwritten it.
     */
    private int _savedAudioMode = AudioManager.MODE_INVALID;
    private boolean _savedIsSpeakerPhoneOn = false;
    private boolean _savedIsMicrophoneMute = false;

    private VideoCallAudioManager(Context context) {
        _context = context;
        _audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static VideoCallAudioManager create(Context context) {
        return new VideoCallAudioManager(context);
    }

    /**
     * Does nothing if already started. The events callback is called once, on the caller's thread,
     * with the chosen device and the devices that were available.
     */
    public synchronized void start(AudioManagerEvents audioManagerEvents) {
        if (_running) return;
        _running = true;
        // Saved before any setting changes, since stop restores exactly these three values.
        _savedAudioMode = _audioManager.getMode();
        _savedIsSpeakerPhoneOn = _audioManager.isSpeakerphoneOn();
        _savedIsMicrophoneMute = _audioManager.isMicrophoneMute();

        // Routing goes on even when focus is refused; the result is only logged.
        int result = _audioManager.requestAudioFocus(_focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        NbbLog.i(TAG, "Audio focus request " + (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "granted" : "failed"));
        _audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        _audioManager.setMicrophoneMute(false);

        // EnumSet.of returns a mutable set, so devices can be added below; the speaker is always
        // listed.
        Set<AudioDevice> available = EnumSet.of(AudioDevice.SPEAKER_PHONE);
        AudioDevice selected;
        if (hasWiredHeadset()) {
            available.add(AudioDevice.WIRED_HEADSET);
            selected = AudioDevice.WIRED_HEADSET;
        } else {
            // The earpiece is listed only when no headset is found and the device reports
            // telephony, for example on a phone but not on a tablet without a telephony feature.
            if (_context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                available.add(AudioDevice.EARPIECE);
            }
            selected = AudioDevice.SPEAKER_PHONE;
        }
        // With a headset the speakerphone is turned off, so sound goes to the headset.
        _audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        NbbLog.i(TAG, "Audio device " + selected + ", available " + available);
        if (audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(selected, available);
        }
    }

    /** Does nothing unless started. */
    public synchronized void stop() {
        if (!_running) return;
        _running = false;
        _audioManager.setSpeakerphoneOn(_savedIsSpeakerPhoneOn);
        _audioManager.setMicrophoneMute(_savedIsMicrophoneMute);
        _audioManager.setMode(_savedAudioMode);
        // Focus is abandoned last, with the listener that start used to request it.
        _audioManager.abandonAudioFocus(_focusListener);
    }

    private boolean hasWiredHeadset() {
        // getDevices exists only from API 23, so older versions fall back to isWiredHeadsetOn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return _audioManager.isWiredHeadsetOn();
        }
        for (AudioDeviceInfo device : _audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
            int type = device.getType();
            // A USB audio device also counts as a headset here, so it too keeps the speakerphone
            // off.
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                return true;
            }
        }
        return false;
    }
}
