/*
 * Shows a list of voice clips as tappable buttons labelled with their duration, and plays one clip
 * at a time through a single shared player. A tap goes through onItemClick to the static
 * MediaManager, which stops the clip in progress and starts the tapped one, or only stops it if it
 * is the same clip. When playback ends, the manager rebinds the adapter so the playing animation
 * resets. Durations come from VoiceLengthCache when a wrapper is built. When a length is missing,
 * the row viewer starts a VoiceLengthTask that reads it in the background, caches it and rebinds
 * every row waiting on that URL.
 */
package cn.renvalor.study.widget;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.Voice;

import com.andframe.AndFrame;
import com.andframe.activity.AfActivity;
import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.impl.viewer.ViewerWrapper;
import com.andframe.task.AfHandlerTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class VoiceButtons extends FrameLayout implements AdapterView.OnItemClickListener, LifecycleObserver {

    /**
     * Owns the one MediaPlayer used by every VoiceButtons instance; mVoice and mVoiceButtons
     * describe the clip in progress and are cleared whenever playback ends or is stopped.
     */
    static class MediaManager implements MediaPlayer.OnCompletionListener, LifecycleObserver {

        private VoiceWrapper mVoice;
        private MediaPlayer mPlayer = new MediaPlayer();
        /**
         * Held weakly so a finished or destroyed widget can be collected while the static manager
         * lives on.
         */
        private WeakReference<VoiceButtons> mVoiceButtons;

        MediaManager() {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(this);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            WeakReference<VoiceButtons> weakReference = mVoiceButtons;
            VoiceButtons buttons = weakReference == null ? null : weakReference.get();
            if (buttons != null){
                // Rebinding all rows switches the finished clip's button back to the idle
                // drawable.
                buttons.mAdapter.notifyDataSetChanged();
                Context context = buttons.getContext();
                // Undoes the registration made in play, so the manager observes only the activity
                // whose clip is playing.
                if (context instanceof AfActivity){
                    ((AfActivity) context).getLifecycle().removeObserver(this);
                }
            }
            mVoice = null;
            mVoiceButtons = null;
        }

        public boolean isPlaying(VoiceWrapper voice){
            return mPlayer.isPlaying() && TextUtils.equals(mVoice.url, voice.url);
        }

        void play(VoiceButtons voiceButtons, VoiceWrapper voice) throws Exception {
            // Decided before stopping, because stopping clears mVoice: tapping the clip that is
            // playing gives false, so the tap only stops it; a different clip, or nothing playing,
            // gives true and starts the new one.
            boolean reset = mVoice == null || !TextUtils.equals(voice.url, mVoice.url) || !mPlayer.isPlaying();
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mPlayer.stop();
                // Runs the completion path directly so the old row is rebound and the observer
                // removed before a new clip starts.
                onCompletion(mPlayer);
            }
            //当不同时才进行更新，否则仅关闭音频文件
            if (reset) {
                this.mVoice = voice;
                mVoiceButtons = new WeakReference<>(voiceButtons);
                // reset returns the player to its idle state so setDataSource is allowed; prepare
                // is synchronous, and any failure propagates to onItemClick.
                mPlayer.reset();
                mPlayer.setDataSource(voice.url);
                mPlayer.prepare();
                mPlayer.start();
                Context context = voiceButtons.getContext();
                // Ties playback to this activity, so remove runs when the activity is destroyed.
                if (context instanceof AfActivity){
                    ((AfActivity)context).getLifecycle().addObserver(this);
                }
            }
        }

        /**
         * Stops playback when the observed activity is destroyed; unlike onCompletion it neither
         * rebinds rows nor unregisters itself.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void remove(){
            if (mPlayer.isPlaying()){
                mPlayer.pause();
                mPlayer.stop();
            }
            this.mVoice = null;
            mVoiceButtons = null;
        }
    }

    /**
     * Static so that starting a clip stops any other clip across all widgets; created on the first
     * construction outside edit mode.
     */
    private static MediaManager mManager;

    /**
     * Pairs a Voice with its URL and display length; length stays null until known, and that null
     * is what makes the viewer start a VoiceLengthTask.
     */
    public static class VoiceWrapper {

        Voice voice;
        String url;
        String length;

        public VoiceWrapper(String url) {
            this.url = url;
            length = VoiceLengthCache.readLength(this);
        }

        public VoiceWrapper(Voice voice) {
            this.voice = voice;
            this.url = voice.Url;
            length = VoiceLengthCache.readLength(this);
        }

        @Override
        public String toString() {
            return "VoiceWrapper{" +
                    "url='" + url + '\'' +
                    ", length='" + length + '\'' +
                    '}';
        }
    }

    /**
     * Ring buffer of up to 50 wrappers with known lengths; getIndex and setIndex map a logical
     * index to (index + curOffset) % MAX_CACHE, with logical 0 the oldest entry and curLength the
     * count.
     */
    public static class VoiceLengthCache {
        static final int MAX_CACHE = 50;
        static int curLength = 0;
        static int curOffset = 0;
        static VoiceWrapper[] voices = new VoiceWrapper[MAX_CACHE];

        /**
         * Linear search by URL: a hit returns the cached length and moves the entry to the newest
         * end, a miss returns null.
         */
        public static synchronized String readLength(VoiceWrapper voice) {
            for (int i = 0; i < curLength; i ++){
                if (getIndex(i).url.equals(voice.url)){
                    //默认被命中机会多的保存时长更长
                    return putOffset(i).length;
                }
            }
            return null;
        }

        /**
         * The oldest entry fills the hit's slot and the hit is written past the end; advancing
         * curOffset by one then drops the emptied logical 0. With [A,B,C] and a hit on B, the
         * result is [A,C,B].
         */
        private static VoiceWrapper putOffset(int index) {
            VoiceWrapper voice = getIndex(index);
            // An entry that is already newest stays where it is.
            if (index < curLength - 1){
                //命中后从原来的最近命中位置+1到原位置后移
                VoiceWrapper oldest = getIndex(0);
                setIndex(index, oldest);
                setIndex(0, null);
                setIndex(curLength, voice);
                curOffset = (curOffset + 1) % MAX_CACHE;
            }
            return voice;
        }

        private static void setIndex(int index, VoiceWrapper voice){
            voices[(index + curOffset) % MAX_CACHE] = voice;
        }

        public static VoiceWrapper getIndex(int index){
            return voices[(index + curOffset) % MAX_CACHE];
        }

        /**
         * An entry with the same URL is replaced in place; otherwise the wrapper is appended,
         * after evicting when the buffer is full.
         */
        public static synchronized void putVoice(VoiceWrapper voice) {
            for (int i = 0; i < curLength; i ++){
                if (getIndex(i).url.equals(voice.url)){
                    setIndex(i, voice);
                    return ;
                }
            }
            // When full, the oldest MAX_CACHE/3 entries (16 of 50) are cleared and the offset is
            // moved past them, leaving 34 before the append.
            if (curLength >= MAX_CACHE) {
                for (int i = 0; i < MAX_CACHE/3; i ++){
                    setIndex(i, null);
                    curLength -= 1;
                }
                curOffset = (curOffset + MAX_CACHE/3) % MAX_CACHE;
            }
            setIndex(curLength++, voice);
        }

        public static String string(){
            return Arrays.toString(voices);
        }
    }

    /**
     * Filled by ViewBinder.doBind in initView and null before that call.
     */
    @BindViewModule
    private ItemsViewer mItemsViewer;
    private VoiceButtonAdapter mAdapter;

    public VoiceButtons(Context context) {
        this(context, null);
    }

    public VoiceButtons(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        // No player is created in the layout editor, which gets sample rows below instead.
        if (!isInEditMode() && mManager == null){
            mManager = new MediaManager();
        }
        LayoutInflater.from(context).inflate(R.layout.view_voice_buttons,this, true);
        ViewBinder.doBind(this, new ViewerWrapper(this));
        mItemsViewer.setOnItemClickListener(this);
        mItemsViewer.setDivisionEnable(false);
        mItemsViewer.setAdapter(mAdapter = new VoiceButtonAdapter());

        // Design-time preview with one minutes-format label and, at random, a second seconds-only
        // one.
        if (isInEditMode()){
            VoiceWrapper wrapper = new VoiceWrapper("");
            wrapper.length = "2'17\"";
            mAdapter.add(wrapper);
            if (new Random().nextBoolean()){
                VoiceWrapper shortWrapper = new VoiceWrapper("");
                shortWrapper.length = "17\"";
                mAdapter.add(shortWrapper);
            }
        }
    }

    public void addVoice(Voice voice){
        mAdapter.add(new VoiceWrapper(voice));
    }

    public void setVoices(Voice... voices){
        setVoices(Arrays.asList(voices));
    }

    public void setVoices(List<Voice> voices){
        mAdapter.set(
            AndFrame.query(voices)
                .map(VoiceWrapper::new)
                .toList()
        );
    }

    /**
     * Returns the URL of each wrapper in adapter order.
     */
    public List<String> getVoices(){
        return $.query(mAdapter)
                .map(wrapper -> wrapper.url)
                .toList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // play may throw from setDataSource or prepare; the catch then writes the error into
            // the row's label in place of its length.
            VoiceWrapper voice = mAdapter.get(position);
            mManager.play(this, voice);
            // The local read flag is set first so the new badge hides at once, then the read
            // status is posted to the service in a background task.
            if (!voice.voice.IsReaded) {
                mAdapter.get(position).voice.IsReaded = true;
                $.task()
                    .builder(this)
                    .working(()-> $.requireBody($.service3.postVoiceReadStatus(voice.voice.Id).execute()).parser())
                    .post();
            }
            // Rebinds only this row so its drawable matches the player's new state.
            mAdapter.update(position);
        } catch (Exception e) {
            mAdapter.get(position).length = App.app().isDebug() ? e.getMessage() : "播放失败";
            mAdapter.update(position);
        }
    }

    /**
     * Reads one clip's duration in the background and pushes it to every row that asked for the
     * same URL; the static tasks map lets concurrent requests for one URL share a task.
     */
    public static class VoiceLengthTask extends AfHandlerTask implements MediaPlayer.OnPreparedListener {

        private final VoiceWrapper mVoice;
        private final List<WeakReference<VoiceButtonViewer>> mWeakViewer = new ArrayList<>();

        VoiceLengthTask(VoiceWrapper mVoice, VoiceButtonViewer viewer) {
            this.mVoice = mVoice;
            synchronized (tasks){
                // Registered in the constructor, before posting, so a second compute for the same
                // URL finds this task and joins it.
                tasks.put(mVoice.url, this);
            }
            synchronized (mWeakViewer){
                mWeakViewer.add(new WeakReference<>(viewer));
            }
        }

        /**
         * Keyed by URL; an entry is removed in onHandle after its rows have been rebound.
         */
        static final ArrayMap<String, VoiceLengthTask> tasks = new ArrayMap<>();

        public static void compute(VoiceButtonViewer viewer, VoiceWrapper voice) {
            VoiceLengthTask existTask;
            synchronized (tasks){
                existTask = tasks.get(voice.url);
            }
            // If a task is already running, the viewer is added to it; otherwise a new task is
            // posted.
            if (existTask != null){
                existTask.pickUp(viewer);
            }else {
                AndFrame.task().postTask(new VoiceLengthTask(voice, viewer));
            }
        }

        private void pickUp(VoiceButtonViewer viewer) {
            synchronized (mWeakViewer){
                mWeakViewer.add(new WeakReference<>(viewer));
            }
        }

        @Override
        protected void onWorking() throws Exception {
            // A temporary player is used only to read the duration; onPrepared is called directly
            // after the synchronous prepare, and release in finally frees the player even when
            // preparation throws.
            MediaPlayer player = new MediaPlayer();
            player.setOnPreparedListener(this);
            try {
                player.setDataSource(mVoice.url);
                player.prepare();
                onPrepared(player);
            } finally {
                player.release();
            }
        }

        @Override
        protected void onHandle() {
            // On failure the error text, or a fixed message outside debug builds, becomes the
            // label, so rebinding shows it instead of starting the task again.
            if (failed()) {
                mVoice.length = App.app().isDebug() ? mErrors : "解析失败";
            }
            synchronized (mWeakViewer){
                System.out.println("synchronized (mWeakViewer)" + hashCode());
                for (WeakReference<VoiceButtonViewer> viewer : mWeakViewer) {
                    VoiceButtonViewer issued = viewer.get();
                    if (issued != null) {
                        // Position 0 is passed because onBinding reads only the model.
                        issued.onBinding(mVoice, 0);
                    }
                }
                System.out.println("synchronized (mWeakViewer)" + hashCode() + "-end");
            }
                // Removing the entry lets a later request for this URL start a fresh task.
                synchronized (tasks){
                tasks.remove(mVoice.url);
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Caching the length lets later wrappers for the same URL pick it up in their
            // constructor.
            mVoice.length = formatTime(mp.getDuration());
            VoiceLengthCache.putVoice(mVoice);
        }

        /**
         * Durations over 59 seconds become minutes and seconds, shorter ones seconds only, with
         * seconds truncated: 137000 ms gives 2'17" and 45999 ms gives 45".
         */
        static String formatTime(int milliseconds) {
            if (milliseconds > 59 * 1000) {
                int sec = milliseconds / 1000;//总时间(秒)
                int min = sec / 60;//分钟
                sec = sec - min * 60;//剩余秒数
                return min + "'" + sec + "\"";
            } else {
                return (milliseconds / 1000) + "\"";
            }
        }
    }

    /**
     * Binds one row: the label comes from the length or a pending task, the drawable is animated
     * or idle depending on the shared player, a badge marks unread clips, and the delete control
     * appears only when the clip's file exists locally.
     */
    class VoiceButtonViewer extends AfItemViewer<VoiceWrapper> {

        @BindView
        TextView mTextView;

        VoiceButtonViewer() {
            super(R.layout.view_voice_button);
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            $(R.id.voice_delete).clicked(view -> {
                // The row at mIndex is removed even if deleting the file failed; a toast reports
                // that case.
                if (!new File(mModel.voice.Url).delete()){
                    $.toast().makeToastShort("删除语音文件失败");
                }
                mAdapter.remove(mIndex);
            });
        }

        @Override
        public void onBinding(VoiceWrapper model, int position) {
            // A null length starts or joins the duration task, which calls back into this method
            // once the length is set.
            if (model.length == null) {
                VoiceLengthTask.compute(this, model);
                $(R.id.voice_button).text("");
            } else {
                $(R.id.voice_button).text(model.length);
            }
            if (mManager.isPlaying(model)){
                $(R.id.voice_button).drawableLeft(R.drawable.voicebutton_animlist);
            }else {
                $(R.id.voice_button).drawableLeft(R.drawable.voicebutton_animlist_idle);
            }
            $(R.id.voice_new).visible(!model.voice.IsReaded);
            $(R.id.voice_delete).visible(new File(model.voice.Url).exists());
            // The left compound drawable set just above is cast to Animatable and started on every
            // bind.
            Animatable animation = (Animatable) mTextView.getCompoundDrawables()[0];
            animation.start();
        }
    }

    class VoiceButtonAdapter extends AfListAdapter<VoiceWrapper> {

        /**
         * Maps each row view to the position and viewer it was last bound with, so update can
         * rebind visible rows directly instead of refreshing the whole list.
         */
        ArrayMap<View, AbstractMap.SimpleEntry<Integer, ItemViewer<VoiceWrapper>>>
                itemTMap = new ArrayMap<>();

        @Override
        public ItemViewer<VoiceWrapper> newItemViewer(int position) {
            return new VoiceButtonViewer();
        }

        @Override
        public void bindingItem(View layout, ItemViewer<VoiceWrapper> item, int position) {
            itemTMap.put(layout, new AbstractMap.SimpleEntry<>(position, item));
            super.bindingItem(layout, item, position);
        }

        void update(int index) {
            update(get(index));
        }

        /**
         * A null voice rebinds every tracked row; otherwise only rows whose current item is that
         * same instance are rebound. Stored positions that fall outside the current count are
         * skipped.
         */
        void update(VoiceWrapper voice) {
            for (Map.Entry<View, AbstractMap.SimpleEntry<Integer, ItemViewer<VoiceWrapper>>> entry : itemTMap.entrySet()) {
                int index = entry.getValue().getKey();
                if (index > -1 && index < getCount()) {
                    VoiceWrapper theVoice = get(index);
                    if (voice == null || theVoice == voice) {
                        entry.getValue().getValue().onBinding(entry.getKey(), theVoice, index);
                    }
                }
            }
        }
    }
}
