/*
 * Shows the pitch the microphone hears and runs a record-then-play cycle over three views. The
 * detector and the recorder-player exist only once RECORD_AUDIO is held, whether it was held at
 * creation or granted later. Until then audio is null, and setState turns that into two disabled
 * buttons. A main-thread runnable polls the detector and reposts itself. Every change to state
 * goes through setState, which relabels and enables the buttons.
 */
package io.swar.alap;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

/**
 * Shows the pitch of what the microphone hears, records a take and plays it back.
 */
public class MainActivity extends Activity {

    private PitchDetector detector;
    private AudioRecorderPlayer audio;
    private int state = AudioSettings.idleState;

    private TextView pitchView;
    private Button recordButton;
    private Button playButton;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            double pitch = detector.getPitch();
            pitchView.setText(pitch < 0 ? getString(R.string.no_pitch) : getString(R.string.pitch_hz, pitch));
            // Reposts after the detector's latency, converted from seconds to milliseconds, until
            // onDestroy removes it.
            handler.postDelayed(this, (long) (PitchDetector.getLatency() * 1000));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pitchView = findViewById(R.id.pitch);
        recordButton = findViewById(R.id.record);
        playButton = findViewById(R.id.play);

        recordButton.setOnClickListener(v -> {
            // Only reachable once audio exists, since setState disables this button while audio is
            // null.
            if (state == AudioSettings.activeState) {
                audio.endRecording();
                setState(AudioSettings.idleState);
            } else {
                audio.beginRecording(new File(getFilesDir(), "take.pcm"));
                setState(AudioSettings.activeState);
            }
        });
        playButton.setOnClickListener(v -> {
            // Set first: a short take can end, and call back, within startPlayback.
            setState(AudioSettings.pausedState);
            audio.startPlayback();
        });

        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            // audio is still null here, so both buttons start disabled.
            setState(AudioSettings.idleState);
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as on a cancelled request, or a denial leaves the buttons disabled.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start();
        }
    }

    private void start() {
        detector = new PitchDetector();
        audio = new AudioRecorderPlayer(detector, this);
        // Playback has restarted the microphone by the time this runs.
        audio.setCompletionCallback(() -> setState(AudioSettings.idleState));
        setState(AudioSettings.idleState);
        handler.post(refresh);
    }

    private void setState(int state) {
        this.state = state;
        recordButton.setText(state == AudioSettings.activeState ? R.string.stop : R.string.record);
        // Paused spans playback, so neither button works until the completion callback sets idle;
        // play also needs a recorded buffer.
        recordButton.setEnabled(audio != null && state != AudioSettings.pausedState);
        playButton.setEnabled(audio != null && state == AudioSettings.idleState && audio.hasRecordBuffer());
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting refresh; audio stays null if the permission was never granted.
        handler.removeCallbacks(refresh);
        if (audio != null) {
            audio.stopAll();
        }
        super.onDestroy();
    }
}
