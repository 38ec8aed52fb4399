/*
 * Records a voice clip with MediaRecorder while the button is held. onTouchEvent turns a press
 * into start, movement into the cancel flag, release into stop with that flag, and a system cancel
 * into a discarding stop. A non-null mRecorder marks a recording in progress. It is shared by the
 * touch handling, the recorder's max-duration callback and stop, which can run more than once per
 * press.
 */
package cn.renvalor.study.widget.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * Press and hold to record a voice clip, let go to finish it. Sliding the finger up out of the
 * button and letting go there cancels it, and so does a clip shorter than a second. A clip stops
 * by itself at 60 seconds. A finished clip (an AMR file in the cache folder) goes to the listener
 * with its length in seconds. Without the record permission (setHasRecordPermissions) the button
 * does nothing.
 */
public class AudioRecordButton extends Button {

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    /**
     * Passed to setMaxDuration, and also the ceiling on the seconds reported to the listener.
     */
    private static final int MAX_MILLIS = 60 * 1000;
    private static final String TEXT_NORMAL = "按住 说话";
    private static final String TEXT_RECORDING = "松开 结束";
    private static final String TEXT_CANCEL = "松开手指，取消发送";

    private boolean mHasRecordPermissions;
    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    private boolean mCancel;

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(TEXT_NORMAL);
    }

    public void setHasRecordPermissions(boolean has) {
        mHasRecordPermissions = has;
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without the flag the touch goes to plain Button handling and nothing records.
        if (!mHasRecordPermissions) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRecorder != null) {
                    // The cancel zone is more than half the button height above its top edge, or
                    // past either side; below the button it never cancels. With a height of 100
                    // px, y = -60 cancels and y = -40 does not.
                    mCancel = event.getY() < -getHeight() / 2f || event.getX() < 0 || event.getX() > getWidth();
                    setText(mCancel ? TEXT_CANCEL : TEXT_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                stop(mCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                stop(true);
                break;
        }
        // Consuming every event keeps the later move and up events of the gesture coming here.
        return true;
    }

    private void start() {
        mCancel = false;
        mFile = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(mFile.getAbsolutePath());
            // When the cap is hit, the listener stops the clip first, so the later finger-up finds
            // mRecorder null and only resets the label.
            recorder.setMaxDuration(MAX_MILLIS);
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stop(false);
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            Toast.makeText(getContext(), "无法录音：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        mRecorder = recorder;
        mStartTime = SystemClock.elapsedRealtime();
        setText(TEXT_RECORDING);
        setPressed(true);
    }

    private void stop(boolean cancel) {
        // Reset before the null check, so a second call after an automatic stop still restores the
        // idle label.
        setText(TEXT_NORMAL);
        setPressed(false);
        if (mRecorder == null) {
            return;
        }
        float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            cancel = true; // nothing was recorded
        }
        mRecorder.release();
        mRecorder = null;
        // Only a clip not already cancelled gets the too-short toast; a clip of 0.8 s, for
        // example, is discarded this way.
        if (!cancel && seconds < 1) {
            Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
            cancel = true;
        }
        if (cancel) {
            mFile.delete();
        } else if (mListener != null) {
            // Clamped because the measured time can run slightly past the cap when the recorder
            // stops itself; 60.03, for example, becomes 60.0.
            mListener.onFinish(Math.min(seconds, MAX_MILLIS / 1000f), mFile.getAbsolutePath());
        }
    }
}
