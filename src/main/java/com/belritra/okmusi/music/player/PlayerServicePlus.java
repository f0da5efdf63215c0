/*
 * Runs music playback as an Android service around the shared MusicPlayerList player. onCreate
 * loads the saved playlist from the database into the player and registers this service as the
 * player's lifecycle and insert listener. It also registers a receiver for notification buttons,
 * headphone unplugging and a pause action, and builds the phone-call and audio-focus listeners.
 * Player lifecycle callbacks refresh the media notification, report the current file id to
 * registered PlayMusicChangeListeners, and request audio focus on the first play after an init or
 * pause. A pause-by-user flag is set by pause(), cleared by restart() and playMusic(), and copied
 * into both listeners so their automatic resume paths leave a user pause alone.
 */
package com.belritra.okmusi.music.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.ProcessService;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.music.MusicContent.MusicItem;
import com.belritra.okmusi.music.MusicNotification;
import com.belritra.okmusi.music.player.status.PlayInsertListener;
import com.belritra.okmusi.music.player.status.PlayLifeCycle;
import com.belritra.okmusi.service.core.DaemonService;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.PlayerManager;

public class PlayerServicePlus extends Service implements PlayLifeCycle, PlayInsertListener {

    /**
     * Set in onCreate and returned by Instace(). onDestroy clears it only when
     * MusicPlayerList.getPlayer() is non-null, and it is null before the first onCreate.
     */
    private static PlayerServicePlus sPlayerService;
    private PlayerServiceConnection connection;
    public class PlayerBinder extends Binder {
        public PlayerServicePlus getService() {
            return PlayerServicePlus.this;
        }
    }

    private final LocalBinder mBinder = new LocalBinder();

    /**
     * onBind returns this binder for every intent. Local callers can reach the service through
     * getService(), and its ProcessService.Stub base exposes getServiceName() across processes.
     */
    public class LocalBinder extends ProcessService.Stub {
        public PlayerServicePlus getService() {
            return PlayerServicePlus.this;
        }

        @Override
        public String getServiceName() throws RemoteException {
            // getClass() resolves on this inner binder instance, so the name returned is
            // "LocalBinder", not the service's class name.
            return getClass().getSimpleName();
        }
    }

    private MusicNotification mMusicNotify = null;
    private MusicBroadcast mMusicBroadcast = null;
    /**
     * Creates the notification helper lazily, only once. Every notification method checks
     * mMusicNotify for null, so they do nothing until this has run.
     */
    private void initNotify() {
        if(mMusicNotify == null) {
            mMusicNotify = MusicNotification.getMusicNotification(this);
        }
    }

    private void registorBroadCast() {
        mMusicBroadcast = new MusicBroadcast(this);
        IntentFilter im = new IntentFilter();
        im.addAction("com.belritra.okmusi.musicnotificaion.To.PLAY");//这是用来监听播放暂停按钮
        im.addAction("com.belritra.okmusi.musicnotificaion.To.NEXT");//这是用来监听播放下一首按钮
        im.addAction("com.belritra.okmusi.musicnotificaion.To.PRE");//这是用来监听播放上一首按钮
        im.addAction("com.belritra.okmusi.musicnotificaion.To.STOP");//这是用来监听删除按钮
        im.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);//屏蔽音频输出设备这一列为耳机拔出
        im.addAction("android.intent.action.com.belritra.okmusi.action_pause_music");
        // RECEIVER_NOT_EXPORTED stops other apps from sending to this receiver. Protected system
        // broadcasts such as ACTION_AUDIO_BECOMING_NOISY are still delivered.
        ContextCompat.registerReceiver(this, mMusicBroadcast, im, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Static, and holds the service only weakly, so a registered receiver does not keep a
     * destroyed service reachable.
     */
    private static class MusicBroadcast extends BroadcastReceiver {
        private WeakReference<PlayerServicePlus>weakReference;

        public MusicBroadcast(PlayerServicePlus player) {
            weakReference = new WeakReference<>(player);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras give -1 and are ignored. Any positive type is dispatched whatever the
            // action, before the action checks below run.
            int type = intent.getIntExtra("type", -1);
            if (type > 0) {
                musicNotificationService(type);
            }
            // Headphone unplugging goes through the service's pause(), so it counts as a user
            // pause and later focus or call events will not resume playback.
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                L.e("ACTION_AUDIO_BECOMING_NOISY","ACTION_AUDIO_BECOMING_NOISY");
                if(weakReference.get().isPlaying()){
                    weakReference.get().pause();
                }
            }
            if (intent.getAction().equals("android.intent.action.com.belritra.okmusi.action_pause_music")) {
                L.e("ACTION_PAUSE_MUSIC","ACTION_PAUSE_MUSIC");
                if(weakReference.get().isPlaying()){
                    weakReference.get().pause();
                }
            }
        }

        /**
         * Maps button codes to player actions: 30001 previous, 30002 toggles pause or restart,
         * 30003 next, 30004 stops everything and removes the notification. Unknown codes do
         * nothing, and a collected service makes the call a no-op.
         */
        private void musicNotificationService(int type) {
            if(weakReference.get() == null){
                return;
            }
            switch (type) {
                case 30001:{
                    weakReference.get().getPlayList().playPrevious();
                    break;
                }
                case 30002:{
                    if (weakReference.get().isPlaying()) {
                        weakReference.get().pause();
                    }else {
                        weakReference.get().restart();
                    }
                    break;
                }
                case 30003:{
                    weakReference.get().getPlayList().playNext();
                    break;
                }
                case 30004:{
                    weakReference.get().getPlayList().stopAll();
                    weakReference.get().cancelNotification();
                    break;
                }
            }
        }
    }

    /**
     * 播放音乐变化监听
     */
    public interface PlayMusicChangeListener {

        /**
         * musicId is the current file id, or -1 when nothing is current or the list was reset,
         * cancelled or cleared.
         */
        void onCurrentPlayMusicChanged(Object playerService, int musicId);

        void onClearAllPlayMusic();

    }

    private TelephonyManager telephonyManager;
    private CustomPhoneStateListener customPhoneStateListener;
    private CustomAudioListener customAudioListener;
    private AudioManager audioManager;

    /**
     * Pauses on ringing or an active call, and resumes when the call state returns to idle unless
     * the user had paused playback.
     */
    private static class CustomPhoneStateListener extends PhoneStateListener{
        private boolean flag = false;
        private boolean pauseByUser;
        private WeakReference<PlayerServicePlus>weakReference;

        public CustomPhoneStateListener(PlayerServicePlus player) {
            weakReference = new WeakReference<>(player);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if(weakReference.get() != null){
                PlayerServicePlus player = weakReference.get();
                switch (state){
                    case TelephonyManager.CALL_STATE_IDLE:{
                        // Only the idle branch checks pauseByUser. Ringing and off-hook always
                        // pause the player if it has been initialised.
                        if(pauseByUser){
                            break;
                        }
                        resumeMusic(player);
                        L.e("CALL_STATE_IDLE","CALL_STATE_IDLE");
                        break;
                    }
                    case TelephonyManager.CALL_STATE_RINGING:{//有来电等待中
                        pauseMusic();
                        L.e("CALL_STATE_RINGING","CALL_STATE_RINGING");
                        break;
                    }
                    case TelephonyManager.CALL_STATE_OFFHOOK:{//通话中
                        pauseMusic();
                        L.e("CALL_STATE_OFFHOOK","CALL_STATE_OFFHOOK");
                        break;
                    }
                }
            }

        }

        //有来电挂断时进行播放音乐操作
        private void resumeMusic(PlayerServicePlus player) {
            // Resumes through the service's restart(), which also clears pauseByUser. pauseMusic
            // pauses the player directly, so a call-driven pause never sets that flag and idle can
            // resume it.
            if(MusicPlayerList.getPlayer().hasInit()){
                MusicPlayerList.getPlayer().setVideo(false);
                player.restart();
            }
        }

        //有来电时进行暂停音乐操作
        private void pauseMusic() {
            if(MusicPlayerList.getPlayer().hasInit()){
                MusicPlayerList.getPlayer().setVideo(true);
                MusicPlayerList.getPlayer().pause();
            }
        }

        public void setPauseByUser(boolean pauseByUser) {
            this.pauseByUser = pauseByUser;
        }
    }

    /**
     * Once pauseByUser is set, every focus change is ignored, including losses. So only a gain
     * after a system-caused pause restarts music.
     */
    private static class CustomAudioListener implements AudioManager.OnAudioFocusChangeListener{
        private boolean flag;
        private boolean pauseByUser;
        private WeakReference<PlayerServicePlus>weakReference;

        public CustomAudioListener(PlayerServicePlus player) {
            weakReference = new WeakReference<>(player);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            L.e("onAudioFocusChange","focusChange-->"+focusChange);
            if(weakReference.get() != null){
                PlayerServicePlus player = weakReference.get();
                if(pauseByUser){
                    return;
                }
                switch (focusChange){
                    case AudioManager.AUDIOFOCUS_GAIN:{
                        resumeMusic(player);
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_LOSS:{//失去音频焦点，暂停播放
                        pauseMusic(player);
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:{//暂时失去音频焦点，可能很快再次获得，暂停播放
                        pauseMusic(player);
                        break;
                    }
                    // Ducking and any unlisted focus value fall through to a full pause, matching
                    // setWillPauseWhenDucked(true) on the focus request.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://暂时失去焦点，可降低输出音量，这里同样暂停播放
                    default:{
                        pauseMusic(player);
                        break;
                    }
                }
            }
        }

        //重新获得音频焦点时进行播放音乐操作
        private void resumeMusic(PlayerServicePlus player) {
            if(MusicPlayerList.getPlayer().hasInit()){
                MusicPlayerList.getPlayer().setVideo(false);
                player.restart();
            }
        }

        //失去音频焦点时进行暂停音乐操作
        private void pauseMusic(PlayerServicePlus player) {
            // Calls the player directly, not the service's pause(), so pauseByUser stays false and
            // a later AUDIOFOCUS_GAIN can resume playback.
            if(MusicPlayerList.getPlayer().hasInit()){
                MusicPlayerList.getPlayer().setVideo(true);
                MusicPlayerList.getPlayer().pause();
            }
        }

        public void setPauseByUser(boolean pauseByUser) {
            this.pauseByUser = pauseByUser;
        }
    }

    /**
     * Deduplicated by contains() in setListener. notifyMusicChange and notifyClearAllMusicChange
     * iterate it in insertion order.
     */
    private List<PlayMusicChangeListener> mMusicChangeListener = new ArrayList<>();

    private AudioAttributes attributes;
    private AudioFocusRequest request;

    /**
     * On Android O and newer, focus callbacks are posted through this handler. It uses the looper
     * of the thread that constructs the service.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Builds the listeners and, on O and newer, the focus request, but requests no focus.
     * requestFocus() does that from lifePlay. attributes is always set when the O branch runs,
     * because O is above Lollipop.
     */
    private void bindPhoneCallListener(){
        telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE); //获取系统服务
        customPhoneStateListener = new CustomPhoneStateListener(this);
        customAudioListener = new CustomAudioListener(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            attributes = new AudioAttributes
                    .Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setWillPauseWhenDucked(true) //设置为true，表示被要求降低音量时由应用自行暂停播放
                    .setAcceptsDelayedFocusGain(true) //如果希望能够接收异步焦点授予，设置为true
                    .setOnAudioFocusChangeListener(customAudioListener,handler)
                    .setAudioAttributes(attributes) //对于Android 8.0及以上，应设置音频属性以描述需要音频焦点的音频上下文
                    .build();
        }else{
            audioManager.getMode();
        }
    }

    /**
     * Called only from lifePlay while notify is false. The grant result is not checked, and with
     * delayed gain accepted a later grant reaches customAudioListener as AUDIOFOCUS_GAIN.
     */
    private void requestFocus(){
        //请求音频焦点
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            audioManager.requestAudioFocus(request);
        }else{
            audioManager.requestAudioFocus(customAudioListener, AudioManager.STREAM_SYSTEM, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Stops call-state callbacks with LISTEN_NONE, then gives up audio focus. This needs
     * bindPhoneCallListener to have run so that audioManager and the listeners exist.
     */
    private void unBindPhoneCallListener(){
        telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE); //获取系统服务
        telephonyManager.listen(customPhoneStateListener,PhoneStateListener.LISTEN_NONE);
        abandonAudioFocus();
    }

    private void abandonAudioFocus(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            audioManager.abandonAudioFocusRequest(request);
        }else{
            audioManager.abandonAudioFocus(customAudioListener);
        }
    }

    /**
     * Both listeners are created in bindPhoneCallListener at the end of onCreate. Every caller of
     * this needs onCreate to have finished, or it throws a NullPointerException.
     */
    private void setPauseByUser(boolean pauseByUser){
        customAudioListener.setPauseByUser(pauseByUser);
        customPhoneStateListener.setPauseByUser(pauseByUser);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any onStart, which binds DaemonService with it. onServiceDisconnected
        // binds it again.
        connection = new PlayerServiceConnection();

        sPlayerService = this;

        // The player must be initialised before getPlayer() is used below. The notification helper
        // is set up before lifecycle callbacks can update it.
        MusicPlayerList.init();

        initNotify();

        List<MusicItem> listItems = new ArrayList<>();
        // Rebuilds the in-memory queue from the saved playlist rows, in the order the database
        // returns them.
        ArrayList<DataBaseManager.PlaylistItem> data = DataBaseManager.Instance(this).getAllPlaylist2(1, "");
        for(int i = 0 ; i < data.size() ; i ++) {
            DataBaseManager.PlaylistItem item = data.get(i);
            MusicItem imusicItem = new MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "", item.mDuration, item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl ,item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate);
            listItems.add(imusicItem);
        }
        MusicPlayerList.getPlayer().setPlayList(listItems);

        MusicPlayerList.getPlayer().setContext(MainActivity.Instance());
        MusicPlayerList.getPlayer().setLifeCycle(this);
        MusicPlayerList.getPlayer().setPlayInsertListener(this);

        // The receiver and listeners are set up last, after the player has its list and callbacks,
        // so early events find a configured player.
        registorBroadCast();

        bindPhoneCallListener();
    }

    public void setListener(PlayMusicChangeListener listener) {
        if (!mMusicChangeListener.contains(listener)) {
            mMusicChangeListener.add(listener);
        }
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Intent intent1 = new Intent(this, DaemonService.class);
        bindService(intent1, connection, Context.BIND_IMPORTANT);
    }

    public void removeListener(PlayMusicChangeListener listener) {
        if (mMusicChangeListener.contains(listener)) {
            mMusicChangeListener.remove(listener);
        }
    }

    public void notifyMusicChange(int id) {
        for (PlayMusicChangeListener listener : mMusicChangeListener) {
            // A single id reaches every listener. -1 means nothing is current.
            listener.onCurrentPlayMusicChanged(listener, id);
        }
    }

    public void notifyClearAllMusicChange() {
        for (PlayMusicChangeListener listener : mMusicChangeListener) {
            listener.onClearAllPlayMusic();
        }
    }

    public void cancelNotification(){
        if(mMusicNotify != null){
            mMusicNotify.onCancelMusicNotifi(this);
        }
    }

    public void cancelAllNotification(){
        if(mMusicNotify != null){
            mMusicNotify.cancelAll();
        }
    }

    /**
     * Stops the current track, adds the item and plays it. It then clears pauseByUser so focus
     * regain and call end may resume it again.
     */
    public void playMusic(MusicItem musicItem) {
        MusicPlayerList.getPlayer().stopMusic();
        MusicPlayerList.getPlayer().setVideo(false);
        MusicPlayerList.getPlayer().addMusic(musicItem, true);
        setPauseByUser(false);
    }

    /**
     * updateMusicNotify reads the current music without a null check, so a seek needs a current
     * track.
     */
    public void seekTo(int pos) {
        MusicPlayerList.getPlayer().seekTo(pos);
        updateMusicNotify(false);
    }

    public void restart() {
        MusicPlayerList.getPlayer().restart();
        setPauseByUser(false);
    }

    /**
     * Pauses and sets pauseByUser in both listeners. The focus listener then ignores all changes,
     * and call idle no longer resumes, until restart() or playMusic().
     */
    public void pause() {
        MusicPlayerList.getPlayer().pause();
        setPauseByUser(true);
    }

    /**
     * Unlike playMusic, leaves pauseByUser untouched, even when isPlay is true.
     */
    public void addMusic(MusicItem item, boolean isPlay) {
        MusicPlayerList.getPlayer().stopMusic();
        MusicPlayerList.getPlayer().setVideo(false);
        MusicPlayerList.getPlayer().addMusic(item, isPlay);
    }

    /**
     * Clears the in-memory list first, then the saved playlist, then reports -1 followed by the
     * clear-all callback.
     */
    public void clearPlaylist() {
        MusicPlayerList.getPlayer().clearAllMusic();
        DataBaseManager.Instance(this).clearPlaylist();
        notifyMusicChange(-1);
        notifyClearAllMusicChange();
    }

    public boolean isPlaying(){
        return MusicPlayerList.getPlayer().isPlaying();
    }

    public void renameCurrentMusic(int fileId, String oldName, String newName){
        MusicPlayerList.getPlayer().renameMusic(fileId, oldName, newName);
        // The notification is refreshed only when the renamed file is the current track. For
        // example, renaming file 7 while file 9 plays changes only the list.
        if(MusicPlayerList.getPlayer().getCurrentMusic() != null && MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == fileId){
            updateMusicNotify(false);
        }
    }

    /**
     * Cycles SINGLE to REPEAT to RANDOM and back to SINGLE. Any other mode is left unchanged.
     */
    public void changeMode(){
        switch (MusicPlayerList.getPlayer().getMode()){
            case MODE_SINGLE:{
                MusicPlayerList.getPlayer().setMode(MusicPlayerList.Mode.MODE_REPEAT);
                break;
            }
            case MODE_REPEAT:{
                MusicPlayerList.getPlayer().setMode(MusicPlayerList.Mode.MODE_RANDOM);
                break;
            }
            case MODE_RANDOM:{
                MusicPlayerList.getPlayer().setMode(MusicPlayerList.Mode.MODE_SINGLE);
                break;
            }
        }
    }

    public MusicPlayerList getPlayList(){
        return MusicPlayerList.getPlayer();
    }

    /**
     * True from the first lifePlay until lifeInit, lifePause or lifeReset clears it. Example:
     * lifePlay requests focus, a second lifePlay does nothing, and after lifePause the next
     * lifePlay requests focus again.
     */
    private boolean notify = false;
    @Override
    public void lifePrepare() {
        if(MusicPlayerList.getPlayer().getCurrentMusic() != null){
            // Only this callback asks for a synchronous notification update. The other callers
            // pass false.
            updateMusicNotify(true);
            notifyMusicChange(MusicPlayerList.getPlayer().getCurrentMusic() == null?-1:MusicPlayerList.getPlayer().getCurrentMusic().getFileId());
        }
    }

    @Override
    public void lifeInit(int mediaSessionId) {
        notify = false;
        if(MusicPlayerList.getPlayer().getCurrentMusic() != null){
            updateMusicNotify(false);
            notifyMusicChange(MusicPlayerList.getPlayer().getCurrentMusic() == null?-1:MusicPlayerList.getPlayer().getCurrentMusic().getFileId());
            // Records one play event per init that has a current track.
            DataTrace.dataTrace(getApplicationContext(), "play_music_key", null);
        }
    }

    @Override
    public void lifePlay(int mediaSessionId, int state) {
        if(!notify){
            requestFocus();
            notify = true;
            // Pauses any playing GiraffePlayer video and sends event 10003. Both happen only on
            // the first play of a session.
            pauseVideo();
            EventBusManager.sendEvent(new EventBase<Void>(10003));
            if(MusicPlayerList.getPlayer().getCurrentMusic() != null){
                updateMusicNotify(false);
            }
        }
    }

    /**
     * Pauses the video player only if one exists and is playing.
     */
    private void pauseVideo() {
        GiraffePlayer player = PlayerManager.getInstance().getCurrentPlayer();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void lifePause() {
        notify = false;
        // Sends the same event code as lifePlay, then refreshes the notification to show the
        // paused state.
        EventBusManager.sendEvent(new EventBase<Void>(10003));
        if(MusicPlayerList.getPlayer().getCurrentMusic() != null){
            updateMusicNotify(false);
        }
    }

    @Override
    public void lifeReset() {
        notify = false;
        notifyMusicChange(-1);
    }

    @Override
    public void lifeCancelAll() {
        // Unlike lifeReset, leaves notify as it is.
        notifyMusicChange(-1);
    }

    @Override
    public void lifeError(Exception e) {

    }

    @Override
    public void onPlayInsert(long newQueueIndex, List<MusicItem> insert) {
        L.e("onPlayInsert","onPlayInsert-->"+newQueueIndex);
        for(int i = 0 ; i < insert.size() ; i++){
            int id = insert.get(i).getId();
            long order = i+newQueueIndex+1;
            L.e("onPlayInsert",""+id+","+order);
            DataBaseManager.Instance(getApplicationContext()).updatePlaylist(insert.get(i).getId(), i+newQueueIndex+1);
        }
    }

    /**
     * Reads title, cover and media URL from the current music, so it requires one to be set. Every
     * caller except seekTo checks for that first.
     */
    private void updateMusicNotify(boolean sync){
        if(mMusicNotify != null) {
            mMusicNotify.updateMusicNotification(MusicPlayerList.getPlayer().getCurrentMusic().getTitle(), isPlaying(), this, sync, MusicPlayerList.getPlayer().getCurrentMusic().getCover(), MusicPlayerList.getPlayer().getCurrentMusic().getMediaUrl());
        }
    }

    /**
     * When the DaemonService connection drops, starts that service and binds it again with the
     * same connection, so each disconnect triggers another rebind.
     */
    class PlayerServiceConnection implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // 守护服务断开后重新启动并绑定
            PlayerServicePlus.this.startService(new Intent(PlayerServicePlus.this, DaemonService.class));
            PlayerServicePlus.this.bindService(new Intent(PlayerServicePlus.this, DaemonService.class), PlayerServicePlus.this.connection, Context.BIND_IMPORTANT);
        }
    }

    /**
     * Stops and releases the player, then removes the notification, unregisters the receiver,
     * stops call-state callbacks and abandons focus. The last step needs the objects made in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(MusicPlayerList.getPlayer() != null) {
            MusicPlayerList.getPlayer().stopMusic();
            MusicPlayerList.getPlayer().release();
            sPlayerService = null;
        }
        cancelNotification();
        unregistorBroadCast();
        unBindPhoneCallListener();
    }

    private void unregistorBroadCast() {
        // Guards only against a receiver that was never created. registorBroadCast always sets it
        // in onCreate.
        if(mMusicBroadcast != null) {
            unregisterReceiver(mMusicBroadcast);
        }
    }

    /**
     * Returns null before onCreate and after onDestroy has cleared it, so callers must check.
     */
    public static PlayerServicePlus Instace(){
        return sPlayerService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
