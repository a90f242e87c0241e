/*
 * Captures 44100 Hz mono 16-bit microphone audio and forwards every sample to a PitchDetector,
 * optionally storing samples in a shared buffer, then replays the stored samples through an
 * AudioTrack while feeding the same detector again. Capture starts at construction and is driven
 * by the recorder's periodic notifications. beginRecording starts storing; endRecording or a full
 * buffer stops it. startPlayback stops capture and streams stored samples from playbackPosition on
 * each track notification. When the samples run out, restart resumes live capture before the
 * completion callback runs. recordBuffer and recordedCount are static, so every instance shares
 * them.
 */
package io.swar.alap;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.File;

public class AudioRecorderPlayer {
    private AudioRecord recorder;
    private AudioTrack track;

    private static final int minBufferSize =
            AudioRecord.getMinBufferSize(
                    44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

    /**
     * getMinBufferSize returns bytes and each 16-bit sample takes two, so this is the sample count
     * of the minimum buffer; for example 3584 bytes gives 1792 shorts per read.
     */
    private static final int halfBufferSize = minBufferSize / 2;
    private short[] readBuffer = new short[halfBufferSize];
    private static short[] recordBuffer = null;

    private boolean recording = false;
    private PitchDetector sink;
    private static int recordedCount = 0;

    public class RecordPositionListener implements AudioRecord.OnRecordPositionUpdateListener {
        @Override
        public void onPeriodicNotification(AudioRecord recorder) {
            // read the available samples, pass them to the sink and store them while recording
            int nread = recorder.read(readBuffer, 0, halfBufferSize);
            // Every read sample reaches the detector, but a sample is stored only while recording
            // is true.
            for (int i = 0; i < nread; i++) {
                sink.pushSample(readBuffer[i]);
                if (recording) {
                    recordBuffer[nextRecordIndex()] = readBuffer[i];
                    // This check follows the store, so after the last slot is filled recordedCount
                    // equals the length and recording stops before any index past the end is used.
                    if (recordedCount >= recordBuffer.length) {
                        recording = false;
                        if (fullCallback != null) {
                            fullCallback.run();
                        }
                    }
                }
            }
        }

        @Override
        public void onMarkerReached(AudioRecord recorder) {
        }
    }

    private RecordPositionListener recordListener = new RecordPositionListener();

    private Runnable completionCallback = null;
    private Runnable fullCallback = null;

    AudioRecorderPlayer(PitchDetector sink, Context context) {
        this.sink = sink;
        startRecording();
    }

    private void startRecording() {
        recorder = new AudioRecord(
                MediaRecorder.AudioSource.DEFAULT,
                44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize);
        recorder.setRecordPositionUpdateListener(recordListener);
        // The period is in frames, and one frame is one mono sample here, so each notification
        // matches one read of halfBufferSize samples.
        recorder.setPositionNotificationPeriod(halfBufferSize);
        recorder.startRecording();
        // This first chunk is read into readBuffer but not passed to the sink.
        recorder.read(readBuffer, 0, halfBufferSize);
    }

    private void allocateRecordBuffer() {
        // The buffer is allocated once with a fixed capacity and reused by later recordings and
        // instances.
        if (recordBuffer == null) {
            recordBuffer = new short[15938000];
        }
    }

    private void releaseTrack() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    private int playbackPosition = 0;

    private void writeToTrack(final int bufferSize) {
        // bufferSize is in bytes, so halving gives samples. If playbackPosition is 1000, count is
        // 800 and recordedCount is 1500, count is cut to 500 and finished is set.
        int count = bufferSize / 2;
        boolean finished = false;
        if (playbackPosition + count > recordedCount) {
            count = recordedCount - playbackPosition;
            finished = true;
        }
        // pass the samples to the sink
        for (int i = 0; i < count; i++) {
            sink.pushSample(recordBuffer[playbackPosition + i]);
        }

        // write to audio track
        if (track != null) {
            // The position only advances when a track exists, so calls after stopPlayback still
            // push samples to the sink but replay the same range.
            track.write(recordBuffer, playbackPosition, count);
            playbackPosition += count;

            if (finished) {
                // Live capture resumes before the completion callback runs.
                restart();
                if (completionCallback!=null) {
                    completionCallback.run();
                }
            }
        }
    }

    static int nextRecordIndex() {
        // Post-increment returns the current free slot and then advances the shared count.
        return recordedCount++;
    }

    public boolean isPlaybackStarted() {
        return playbackPosition > 0;
    }

    public Boolean hasRecordBuffer() {
        return recordBuffer != null;
    }

    public void stopPlayback() {
        releaseTrack();
    }

    public void stopAll() {
        releaseTrack();
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    public void setCompletionCallback(Runnable callback) {
        completionCallback = callback;
    }

    public void startPlayback() {
        // Capture is stopped so the detector sees only played-back samples, and reset clears its
        // earlier state.
        stopAll();
        sink.reset();
        final int bufferSize = AudioTrack.getMinBufferSize(
                44100,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM);

        // Half the byte size equals the samples written per chunk, so each notification asks for
        // one more chunk.
        track.setPositionNotificationPeriod(bufferSize / 2);
        track.setPlaybackPositionUpdateListener(
                new AudioTrack.OnPlaybackPositionUpdateListener() {

                    @Override
                    public void onMarkerReached(AudioTrack track) {
                    }

                    @Override
                    public void onPeriodicNotification(AudioTrack track) {
                        try {
                            writeToTrack(bufferSize);
                        } catch (Exception e) {
                            // errors while feeding the track are ignored
                        }
                    }
                });

        track.play();
        // Three chunks are queued up front so data is ahead of the playhead when periodic
        // notifications start requesting more.
        writeToTrack(bufferSize);
        writeToTrack(bufferSize);
        writeToTrack(bufferSize);
    }

    public void beginRecording(File file) {
        allocateRecordBuffer();
        // Recording restarts from index 0 and overwrites earlier samples. Resetting
        // playbackPosition makes isPlaybackStarted false.
        recordedCount = 0;
        recording = true;
        playbackPosition = 0;
    }

    public void restart() {
        releaseTrack();
        playbackPosition = 0;
        startRecording();
    }

    public void endRecording() {
        recording = false;
    }
}
