/*
 * Drives MainActivity under Robolectric with a scripted microphone and an AudioTrack shadow that
 * keeps what it is given. setUp grants the microphone permission and supplies a 220 Hz tone at
 * 44100 samples a second, whose amplitude each test sets. notify posts the device events that make
 * the recorder and track move on. One test checks the pitch readout for tone and silence; the
 * other records a second, plays it back and checks what the track received.
 */
package io.swar.alap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.TrackWrites.class)
public class MainActivityTest {

  /** Keeps the samples that AudioRecorderPlayer writes to the AudioTrack. */
  @Implements(AudioTrack.class)
  public static class TrackWrites extends ShadowAudioTrack {
    /**
     * Static because Robolectric creates the shadow instances itself, so setUp clears it before
     * each test.
     */
    static final List<Short> written = new ArrayList<>();

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
      for (int i = 0; i < size; ++i) {
        written.add(data[offset + i]);
      }
      return size;
    }
  }

  /** The microphone: a 220 Hz tone of this amplitude, every sample kept in heard. */
  private double amplitude;
  private final List<Short> heard = new ArrayList<>();
  private MainActivity activity;

  @Before
  public void setUp() {
    TrackWrites.written.clear();
    ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        for (int i = 0; i < size; ++i) {
          // The time index is heard.size(), so the sine runs on unbroken across reads and every
          // sample handed out is kept.
          data[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 220 * heard.size() / 44100));
          heard.add(data[offset + i]);
        }
        return size;
      }
    });
    Application application = RuntimeEnvironment.getApplication();
    // Granted before the activity is built, so onCreate calls start at once.
    shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Plays the device's part: the position notification that the recorder or track posts. */
  private static void notify(Object device, int event) {
    // Enters through the device class's static event method with a weak reference to the device,
    // as a native callback would. It then lets 40 ms of main-looper time pass so posted work,
    // including the pitch refresh, runs.
    ReflectionHelpers.callStaticMethod(device.getClass(), "postEventFromNative",
        ClassParameter.from(Object.class, new WeakReference<>(device)),
        ClassParameter.from(int.class, event), ClassParameter.from(int.class, 0),
        ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
  }

  /** A field of the activity's AudioRecorderPlayer. */
  private <T> T audio(String field) {
    return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "audio"), field);
  }

  /** A second of microphone notifications, each reading 11025 samples. */
  private void listen() {
    AudioRecord recorder = audio("recorder");
    // 4 × 11025 = 44100 samples, one second of the tone.
    for (int i = 0; i < 4; ++i) {
      notify(recorder, 3);
    }
  }

  private String pitchShown() {
    return ((TextView) activity.findViewById(R.id.pitch)).getText().toString();
  }

  private int state() {
    return ReflectionHelpers.getField(activity, "state");
  }

  @Test
  public void showsThePitchThatTheMicrophoneHears() {
    amplitude = 10000;
    listen();
    assertEquals(220, Double.parseDouble(pitchShown().replace(" Hz", "")), 1);

    amplitude = 0;
    listen();
    assertEquals(activity.getString(R.string.no_pitch), pitchShown());
  }

  @Test
  public void recordsATakeAndPlaysItBackThenListensAgain() {
    amplitude = 10000;
    Button record = activity.findViewById(R.id.record);
    record.performClick();
    assertEquals(AudioSettings.activeState, state());
    assertEquals(activity.getString(R.string.stop), record.getText().toString());
    int start = heard.size();
    listen();
    // Copied, since heard keeps growing with every later read.
    List<Short> take = new ArrayList<>(heard.subList(start, heard.size()));
    record.performClick();
    assertEquals(AudioSettings.idleState, state());
    assertTrue(activity.findViewById(R.id.play).isEnabled());

    amplitude = 0;
    // Silencing the microphone first means the 220 Hz checked below is not what the microphone
    // hears.
    activity.findViewById(R.id.play).performClick();
    assertEquals(AudioSettings.pausedState, state());

    AudioTrack track = audio("track");
    String shown = pitchShown();
    // Steps the track until the completion callback leaves paused, capped at 1000 events so a
    // missing callback fails the test instead of hanging. shown keeps the last readout taken while
    // still playing.
    for (int i = 0; i < 1000 && state() == AudioSettings.pausedState; ++i) {
      shown = pitchShown();
      notify(track, 4);
    }
    assertEquals(AudioSettings.idleState, state());
    assertEquals(220, Double.parseDouble(shown.replace(" Hz", "")), 1);
    // The track got exactly the recorded samples, in order.
    assertEquals(take, TrackWrites.written);
    assertNotNull(audio("recorder"));
  }
}
