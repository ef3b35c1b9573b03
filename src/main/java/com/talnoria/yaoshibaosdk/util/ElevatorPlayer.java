/*
 * Sends codes as sound tones through a native voice encoder and listens for codes with its
 * matching decoder, using three tables of 19 tones that start at 9000, 12200 and 17000 Hz. A
 * caller gets the single instance from ElevatorPlayerBuilder, calls init to create the player and
 * start the recognizer, then plays one code or a queue of codes. playOnBands samples the
 * recognizer to pick a band that is neither heard nor excluded, then raises the volume and takes
 * audio focus; the player's end callback restores audio settings, vibrates and reports success.
 * Saved volume, audio mode, stream type, speaker state and focus are fields shared by
 * adjustVolume, 恢复 and playDirect.
 */
package com.talnoria.yaoshibaosdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talnoria.yaoshibaosdk.interfaces.OnShootCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * 电梯播放器
 */

class ElevatorPlayer {

    /**
     * Broadcast sent when the recognizer hears a code starting with "80"; the intent carries the
     * rest of the code under the extra "code".
     */
    public static final String ACTION_REPLACE_MOBILE = "com.sylg.elevatorguard.replace.moblie";
    public VoicePlayer player;
    public VoiceRecognizer recognizer;
    public boolean keepRecognizing = true;

    public static final long SPEAKER_DELAY_MS = 30;
    public static final long HEADSET_DELAY_MS = 2000;
    /**
     * Static, so it is shared by every instance; playOnBands resets it before each play to the
     * headset or speaker delay.
     */
    public static long playDelayMs = SPEAKER_DELAY_MS;

    static {
        try {
            // A load failure is only logged, so the class still loads without the native library.
            System.loadLibrary("voiceRecog");
        } catch (Throwable var1) {
            Log.d("zzzzz", "加载语音库异常 ：" + var1.toString());
        }

    }

    private static final int MSG_TONE = 1;
    private static final int MSG_RECOGNIZE_START = 2;//识别语音开始
    private static final int MSG_CHECK_3 = 3;
    private static final int MSG_CHECK_5 = 5;
    private static final int MSG_CHECK_4 = 4;
    private static final int MSG_CHECK_6 = 6;


    private int streamType;
    private int audioMode;
    private ArrayList<String> playQueue;
    boolean active = false;
    boolean hasAudioFocus;
    /**
     * Handler() binds to the looper of the thread that builds the object, so an ElevatorPlayer
     * must be created on a thread that has a Looper.
     */
    Handler handler = new MyHandler();
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TONE:
                    String code = (String) msg.obj;
                    // Beeps only for a non-empty code; every other message kind is accepted and
                    // ignored.
                    if (code != null && code.length() > 0) {
                        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                    }


                    break;
                case MSG_RECOGNIZE_START:
                    break;
                case MSG_CHECK_3:
                    break;
                case MSG_CHECK_5:
                    break;
                case MSG_CHECK_4:
                    break;
                case MSG_CHECK_6:
                    break;


            }
            super.handleMessage(msg);
        }
    }

    /**
     * -1 means no volume is saved; playDirect saves one only while this is negative, and 恢复 sets
     * it back to -1.
     */
    int originVolume = -1;

    private Vibrator vibrator;
    private AudioManager audioManager;
    private Context context;
    ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
    private static final String TAG = "ElevatorPlayer";

    public static final String ACTION_PLAY_END = "com.talnoria.elevatorguard.service.ElevatorPlayer.PLAY_END";
    private OnShootCallback shootCallback;

    int sampleRate = 44100;
    /**
     * Each table holds 19 tones 150 Hz apart, e.g. index 18 of freqs12k is 12200 + 18 * 150 =
     * 14900 Hz. Band index 0 is the 12k table, 1 the 9k table and 2 the 17k table, as in
     * setPlaySelect and parseBands.
     */
    int[] freqs12k = new int[19];
    int[] freqs9k = new int[19];
    int[] freqs17k = new int[19];
    int base12k = 12200;
    int base9k = 9000;
    int base17k = 17000;
    int state = 0;
    AlertDialog dialog = null;
    /**
     * Starts empty, so play treats every band as usable until setL supplies excluded bands.
     */
    private List<Integer> bands = new ArrayList<>();


    private ElevatorPlayer(Context context) {
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        for (int i = 0; i < freqs12k.length; i++)
            freqs12k[i] = base12k + i * 150;
        for (int j = 0; j < freqs9k.length; j++)
            freqs9k[j] = base9k + j * 150;
        for (int k = 0; k < freqs17k.length; k++)
            freqs17k[k] = base17k + k * 150;
    }

    private ElevatorPlayer() {
    }

    public void init() {
        // Blocks the calling thread for 110 ms after the recognizer starts.
        initPlayer();
        startRecognizer();
        try {
            Thread.sleep(110);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void initPlayer() {
        player = new VoicePlayer(sampleRate);
        player.setListener(new VoicePlayerListener() {
            @Override
            public void onPlayStart(VoicePlayer player) {

            }

            @Override
            public void onPlayEnd(VoicePlayer player) {
                // Everything after playback waits 500 ms. For a code that is not the last in
                // playQueue, the head is dropped and the next code is played another 500 ms later;
                // for the last or a single code, the phone vibrates, audio settings are restored,
                // success is reported, and ACTION_PLAY_END goes out 1000 ms after the end.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("ElevatorPlayer","恢复前originVolume="+originVolume);
                        if (playQueue != null && playQueue.size() != 1) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playQueue.remove(0);
                                    playCodes(playQueue, shootCallback);
                                }
                            }, 500);
                        } else {
                            vibrator.vibrate(500);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.sendBroadcast(new Intent(ACTION_PLAY_END));
                                }
                            }, 500);

                            恢复();


                            // shootCallback must already be set by play or playDirect, since it is
                            // called without a null check.
                            shootCallback.onShootCallback(ShootObject.WAVE_SUCCESS);
                            if (sendDataCallback != null) {
                                sendDataCallback.onShootCallback(ShootObject.WAVE_SUCCESS);
                                // The send-data callback is one-shot: it is cleared after its
                                // single report.
                                sendDataCallback = null;
                            }
                        }
                    }
                }, 500);
            }
        });
    }

    public void setL(List<Integer> list) {
        bands = list;
    }

    public void startRecognizer() {
        keepRecognizing = true;
        // An existing recognizer is kept as is; stopRecognizer nulls it so that this builds and
        // starts a fresh one.
        if (recognizer == null) {
            recognizer = new VoiceRecognizer(sampleRate);
            recognizer.setFreqs(freqs12k);
            recognizer.setFreqs2(freqs9k);
            recognizer.setFreqs3(freqs17k);
            recognizer.setListener(new VoiceRecognizerListener() {
                @Override
                public void onRecognizeStart(float progress) {
                    handler.sendMessage(handler.obtainMessage(MSG_RECOGNIZE_START));
                }

                @Override
                public void onRecognizeEnd(float progress, int status, String result) {
                    if (status != 0) {

                    } else if (result == null) {
                    } else if (result.substring(0, 2).equals("80")) {
                        Logger.d("hexString", "hexString = " + result);
                        Logger.d("hexString", "hexString = " + result.substring(2));
                        Intent intent = new Intent();
                        intent.putExtra("code", result.substring(2));
                        intent.setAction(ACTION_REPLACE_MOBILE);
                        context.sendBroadcast(intent);

                    }
                }
            });
            recognizer.start();

        }

    }


    public boolean isStopped() {
        return player.isStopped();
    }

    private Message pendingMessage;

    //views 显示参数，list 不可用频段
    public void playWithViews(ArrayList<View> views, String code, List<Integer> list) {
        // The views ride on a message object only; shootCallback is not changed here, so the end
        // callback uses whichever callback an earlier play set.
        pendingMessage = handler.obtainMessage();
        pendingMessage.obj = views;
        playOnBands(code, list);
    }

    //按已设置的不可用频段播放
    public void play(String code, OnShootCallback callback) {

        shootCallback = callback;

        // A null band list shows a toast and returns without playing or calling the callback.
        if (bands == null) {
            Toast.makeText(context, "请先设置不可用频段", Toast.LENGTH_SHORT).show();
            return;
        }

        playOnBands(code, bands);
    }

    private OnShootCallback sendDataCallback;

    public void setSendDataCallback(OnShootCallback onShootCallback) {
        sendDataCallback = onShootCallback;
    }

    public void playCodes(ArrayList<String> codes, OnShootCallback callback) {
        // The list is kept and consumed from its head by the end callback, one code per playback.
        playQueue = codes;
        play(codes.get(0), callback);

    }

    public void playOnBands(final String code, final List<Integer> list) {
        final int playSelect;
        // A call while the player is still playing does nothing, and so does a band choice of -1.
        if (player.isStopped()) {
            playSelect = choosePlaySelect(code, list);
            if (playSelect != -1) {
                Logger.d(ElevatorPlayer.class.toString(),"playSelect="+playSelect);
                setPlaySelect(playSelect);
                if (!isOccupied(playSelect)) {
                    // adjustVolume must run before the speaker check below, because it records
                    // wasSpeakerOn.
                    adjustVolume(playSelect);
                    requestAudioFocus();
                    // The click sound is mixed in for the 12k and 9k bands but not for the 17k
                    // band.
                    if (playSelect!=2)
                        player.mixAssetWav(context.getAssets(), "xiu2.wav", playSelect!=2?0.268f:0, 0);
                    // A wired headset or A2DP route waits 2000 ms before playing, the speaker path
                    // only 30 ms.
                    if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn())
                        playDelayMs = HEADSET_DELAY_MS;
                    else
                        playDelayMs = SPEAKER_DELAY_MS;
                    // The speaker is forced on for playback; 恢复 puts back the recorded state when
                    // a call is off-hook.
                    if (!wasSpeakerOn) audioManager.setSpeakerphoneOn(true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            player.play(code);
                        }
                    }, playDelayMs);
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void setPlaySelect(int playSelect) {
        switch (playSelect) {
            case 0:
                player.setFreqs(freqs12k);
                break;
            case 1:
                player.setFreqs(freqs9k);

                break;
            case 2:
                player.setFreqs(freqs17k);
                break;
        }
    }

    public int selectFreqs(List<Integer> list) {
        // Prefers the 17k table unless band 2 is excluded; then 9k if band 0 is also excluded,
        // else 12k. E.g. [2, 0] returns 1.
        if (list.contains(2)) {
            if (list.contains(0)) {
                player.setFreqs(freqs9k);
                return 1;
            } else {
                player.setFreqs(freqs12k);
                return 0;
            }

        } else {
            player.setFreqs(freqs17k);
            return 2;
        }
    }

    boolean needSaveVolume=true;

    private int getCurrentCallState() {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns a TelephonyManager call state; 2 is CALL_STATE_OFFHOOK.
        int state = tm.getCallState();
        return state;
    }

    boolean wasSpeakerOn = false;

    // 按选中的频段设置音频模式和音量，首次调用时保存原音量
    public void adjustVolume(int kind) {
        audioMode = audioManager.getMode();
        wasSpeakerOn = audioManager.isSpeakerphoneOn();
        // Mode numbers are AudioManager modes: 3 MODE_IN_COMMUNICATION, 2 MODE_IN_CALL, 1
        // MODE_RINGTONE, 0 MODE_NORMAL. With a headset, music plays in communication mode on SDK
        // 21 and up, in-call mode below.
        if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn())
            if (Definition.SDK_VERSION >= 21 && Definition.SDK_VERSION < 23) {
                audioMode = 3;
                streamType = AudioManager.STREAM_MUSIC;
            } else if (Definition.SDK_VERSION >= 23) {

                audioMode = 3;
                streamType = AudioManager.STREAM_MUSIC;

            } else {
                audioMode = 2;
                streamType = AudioManager.STREAM_MUSIC;
            }
        else {
            // Without a headset, an off-hook call on SDK 23 or later switches to the ring stream
            // in ringtone mode.
            if (Definition.SDK_VERSION >= 23 && 2 == getCurrentCallState()) {
                audioMode = 1;
                streamType = AudioManager.STREAM_RING;
            } else {
                audioMode = 0;
                streamType = AudioManager.STREAM_MUSIC;
            }
            Logger.d(ElevatorPlayer.class.toString(), "currentapiVersion=" + Definition.SDK_VERSION);
        }
        // Saves the stream's volume only on the first call after 恢复, so back-to-back queued codes
        // do not overwrite it with the raised volume.
        if (needSaveVolume) {

            originVolume = audioManager.getStreamVolume(streamType);
            needSaveVolume = false;
        }

        audioManager.setMode(audioMode);

        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        int saveVolume = maxVolume;
        // Band 2 uses 70% of max but never less than the saved volume: max 15 gives 10, raised to
        // 12 if 12 was saved. Other bands use getVoice_percent tenths of max, e.g. 8 gives 12 of
        // 15. Any non-music stream gets full volume.
        if (kind == 2) {
            saveVolume = (int) (maxVolume * 0.7);
            saveVolume = originVolume > saveVolume ? originVolume : saveVolume;
            if (streamType != AudioManager.STREAM_MUSIC) {
                saveVolume = maxVolume;
            }
        } else {
            saveVolume = (int) (maxVolume * (MySdk.getMySdk().getVoice_percent() * 0.1f));
            if (streamType != AudioManager.STREAM_MUSIC) {
                saveVolume = maxVolume;
            }
        }
        audioManager.setStreamVolume(streamType, saveVolume, 0);

    }

    /**
     * Keeps hasAudioFocus in step with the system: gain kinds set it, loss kinds clear it.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focus) {
            switch (focus) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Logger.d("tiaoshi", "AudioFocusChange AUDIOFOCUS_GAIN");
                    hasAudioFocus=true;
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    Logger.d("tiaoshi", "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    hasAudioFocus=true;
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Logger.d("tiaoshi", "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    hasAudioFocus=true;
                    break;


                case AudioManager.AUDIOFOCUS_LOSS:
                    Logger.d("tiaoshi", "AudioFocusChange AUDIOFOCUS_LOSS");
                    hasAudioFocus=false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Logger.d("tiaoshi", "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    hasAudioFocus=false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Logger.d("tiaoshi", "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    hasAudioFocus=false;
                    break;
                default:
                    Logger.d("tiaoshi", "AudioFocusChange focus = " + focus);
                    break;
            }
        }
    };

    private void requestAudioFocus() {
        Logger.d("tiaoshi", "requestAudioFocus mAudioFocus = " + hasAudioFocus);
        if (!hasAudioFocus) {
            // Asks for transient focus on the music stream only when none is held; a refusal
            // leaves hasAudioFocus false.
            int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
            }
        }
    }

    public void release(){
        if(player!=null) {
            player.stop();
            player=null;
        }

        if(recognizer!=null) {
            recognizer.stop();
            recognizer=null;
        }
 // Clears the singleton so the next getInstance builds a new player.
 ElevatorPlayerBuilder.reset();
    }
    public void stopRecognizer() {
        if(recognizer!=null&&keepRecognizing) {
            recognizer.stop();
            recognizer=null;
        }
    }

    public void 恢复() {
        // Lets the next adjustVolume save the volume again.
        needSaveVolume=true;
        // During an off-hook call without a wired headset the call mode is restored (on older SDKs
        // the mode adjustVolume set) along with the recorded speaker state; otherwise the mode
        // returns to normal and a wired headset turns the speaker off.
        if (2 == getCurrentCallState() && (!audioManager.isWiredHeadsetOn()) ) {
            if (Definition.SDK_VERSION >= 23) {

                audioManager.setMode(2);
            } else {
                audioManager.setMode(audioMode);
            }

            audioManager.setSpeakerphoneOn(wasSpeakerOn);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);

            if (audioManager.isWiredHeadsetOn())
                audioManager.setSpeakerphoneOn(false);
        }
        audioManager.setStreamVolume(streamType, originVolume, 0);
        // Focus is given up and the saved volume forgotten 20 ms after the volume is restored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                abandonAudioFocus();
                Logger.d(ElevatorPlayer.class.toString(),"恢复后originVolume="+originVolume);
                originVolume = -1;
            }
        }, 20);
    }

    public void playDirect(String code, OnShootCallback callback) {
        shootCallback = callback;
        // Saves the music volume and sets it to 40% of max (6 of 15) only when nothing is saved
        // and the player is idle. This path always uses the 12k table and skips band choice, focus
        // and mode changes.
        if (originVolume < 0 && player.isStopped()) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            originVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            double maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * 0.4), 0);
        }

        player.setFreqs(freqs12k);
        player.play(code);
        // A new Handler on the calling thread's looper vibrates one second after playback starts.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                vibrator.vibrate(500);
            }
        };
        handler.postDelayed(runnable, 1000);

    }


    /**
     * Plays this phone's device code ("80" and six hex digits) for a new phone to hear when it
     * takes over the keys.
     */
    public void replaceDevice(String deviceNo, OnShootCallback callback) {
        playDirect(deviceNo, callback);
    }

    public int choosePlaySelect(String light, List<Integer> list) {
        int aim = -1;
        // delay counts only time spent sleeping, capped at 1500 ms, e.g. 75 waits of 20 ms while
        // all three bands are busy, after which -1 is returned.
        for (int delay = 0; delay <= 1500; ) {
            int hasSignals[] = new int[3];
            // hasSignals gets a 1 for each band the recognizer hears; excluded bands are then
            // forced to 1, so list values must be 0 to 2.
            recognizer.hasSignal(hasSignals);
            if (list.size()!=0)
            for (int i : list) {
                hasSignals[i] = 1;
            }
            String string = "";
            for (int i = 0; i < hasSignals.length; i++) {
                string += hasSignals[i];
            }
            Logger.d(ElevatorPlayer.class.toString(), "hasSignals=" + string);
            int total = hasSignals[0] + hasSignals[1] + hasSignals[2];
            Random random = new Random();
            // Any number of free bands picks one: three free gives a random band, two free a
            // random one of those, one free that band. E.g. exclude [0] while hearing band 1 gives
            // [1,1,0] and band 2.
            switch (total) {
                case 0:
                    aim = random.nextInt(3);
                    break;
                case 1:
                    do {
                        aim = random.nextInt(3);
                    } while (hasSignals[aim] == 1);
                    break;
                case 2:
                    for (int i = 0; i < hasSignals.length; i++) {
                        if (hasSignals[i] == 0) {
                            aim = i;
                            break;
                        }
                    }
                    break;
                case 3:
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    delay += 20;
                    continue;
            }

            if (aim==-1){
                continue;
            }
            // On a coin flip the band is returned at once; otherwise 100 ms are added, a second
            // sample is logged, and the check uses the first sample.
            int pretend = random.nextInt(2);
            if (pretend == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                delay += 100;
                int hasSignalss[] = new int[3];
                recognizer.hasSignal(hasSignalss);
                string = "";
                for (int i = 0; i < hasSignalss.length; i++) {
                    string += hasSignalss[i];
                }
                Logger.d(ElevatorPlayer.class.toString(), "hasSignalss=" + string);

                if (hasSignals[aim] == 0) {

                    return aim;
                } else {
                    aim = -1;
                }
            } else {
                return aim;
            }

        }

        return aim;
    }

    public void resumeRecognizer() {
        if(recognizer!=null&&recognizer.isStopped()) {
            recognizer.start();
        }
    }

    public boolean containsBand(int playSelect, List<Integer> list) {
        boolean vaild = false;
        for (int i = 0; i < list.size(); i++) {
            // The Integer is unboxed, so values are compared, not references.
            if(list.get(i)==playSelect){
                vaild=true;
                break;
            }
        }
        return vaild;
    }
    private boolean isOccupied(int playSelect) {
        return false;
    }

    public void abandonAudioFocus() {
        Log.v("tiaoshi", "abandonAudioFocus mAudioFocus = " + hasAudioFocus);
        if (hasAudioFocus) {
            audioManager.abandonAudioFocus(focusListener);
            hasAudioFocus = false;
        }
    }
    public static  List<Integer> parseBands(String  bands) {
        List<Integer> list=new ArrayList<>();
        // Matching is exact and case-sensitive, without trimming: "12K,17K" gives [0, 2], while
        // "12K, 9K" gives [0, -1] because " 9K" is unknown.
        if (bands.equals("") || bands.equals("null")){
            return list;
        }
        if (bands.contains(",")){
            String[] split = bands.split(",");
            for (int i = 0; i < split.length; i++) {
                switch (split[i]){
                    case "12K":
                        list.add(0);
                        break;
                    case "9K" :
                        list.add(1);
                        break;
                    case "17K":
                        list.add(2);
                        break;
                    default:
                        list.add(-1);
                        break;
                }
            }
            return list;
        }
        switch (bands){
            case "12K":
                list.add(0);
                break;
            case "9K" :
                list.add(1);
                break;
            case "17K":
                list.add(2);
                break;
            default:
                list.add(-1);
                break;
        }
        return list;
    }

    public static final class ElevatorPlayerBuilder {
        private static ElevatorPlayer instance;

        static ElevatorPlayer getInstance(Context context) {
            // A null context returns null without creating an instance.
            if (context == null)
                return null;

            if (instance == null)
                instance = new ElevatorPlayer(context);

            return instance;
        }

        static void reset() {
            instance = null;
        }
    }
}
