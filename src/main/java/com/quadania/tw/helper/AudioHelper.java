/*
 * Plays voice messages and reads the phone's ringer mode. playAudio resolves its argument through
 * MediaManager. A file: URI is played at once; otherwise the audio is downloaded into the app's
 * audio folder and played from the saved file. Playback reads the whole file into memory and hands
 * the bytes to an AudioFactory player chosen by file extension, and stopPlayAudio stops that
 * player.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.webkit.URLUtil;

import com.braredex.chat.socket.Component.Audio.AudioFactory;
import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.quadania.component.media.MediaManager;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpFileHandler;
import com.quadania.tw.utils.FileUtils;

import java.io.File;

import org.apache.http.Header;

public class AudioHelper {

    /** 播放音频 */
    public static void playAudio(Context context, String playAmrUrlOrLocalPath, onPlayerAudioEventLisenter lisenter, String voiceId) {
        String saveFolderPath = FileUtils.getAudioPath() + File.separator;
        // The decoder is chosen from the extension of the original argument string, not from the
        // saved file, in both branches below.
        Uri uri = MediaManager.getInstance().getFileUri(saveFolderPath, playAmrUrlOrLocalPath, "." + FileUtils.getFileExtension(playAmrUrlOrLocalPath));
        final Context finalContext = context;

        //本地音频文件
        if (URLUtil.isFileUrl(uri.toString())) {
            palyAudioSpxFile(getAudioEnviroment(FileUtils.getFileExtension(playAmrUrlOrLocalPath)), finalContext, uri.getPath(), lisenter, voiceId);
        } else {
            //第一次网络请求然后播放文件
            String localSaveUrl = MediaManager.getInstance().getIMSpxFileName(saveFolderPath, playAmrUrlOrLocalPath);
            final String amrUrl = playAmrUrlOrLocalPath;
            // The file is saved under the name from getIMSpxFileName, and playback starts only
            // from onSuccess, using the path of the downloaded file.
            XHttpClient.getFile(context, playAmrUrlOrLocalPath, localSaveUrl, true, true, 60 * 1000, new XHttpFileHandler(context, true, "正在加载...", true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File response) {
                    super.onSuccess(statusCode, headers, response);
                    palyAudioSpxFile(getAudioEnviroment(FileUtils.getFileExtension(amrUrl)), finalContext, response.getAbsolutePath(), lisenter, voiceId);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });

        }
    }

    /**
     * 停止播放音频
     *
     * @param context
     */
    public static void stopPlayAudio(Context context) {
        AudioFactory.newInstance(context).stopPlayerAudio();
    }

    /** 播放 已经下载好的音频文件的方法 */
    public static void palyAudioSpxFile(AudioFactory.AudioEnviroment audioEnv, Context context, String file, onPlayerAudioEventLisenter lisenter, String voiceId) {

        // A null environment plays nothing. getAudioEnviroment never returns null, so calls from
        // playAudio always reach the player.
        if (audioEnv != null) {
            byte[] datas = FileUtils.getBytes(file);
            AudioFactory.newInstance(context).startPlayerAudio(audioEnv, datas, lisenter, voiceId);
        }
    }

    /**
     * Maps a lower-case extension to a decoder: "spx" gives SPX and "m4a" gives M4A. Anything
     * else, such as "mp3" or "M4A", falls back to SPX.
     */
    public static AudioFactory.AudioEnviroment getAudioEnviroment(String fileType) {
        return fileType.equals("spx") ? AudioFactory.AudioEnviroment.SPX :
                fileType.equals("m4a") ? AudioFactory.AudioEnviroment.M4A : AudioFactory.AudioEnviroment.SPX;
    }

    /**
     * 手机是否处于普通模式
     *
     * @param context
     * @return
     */
    public static boolean isNormal(Context context) {
        // Each ringer check asks AudioManager for the current mode on every call, so it reflects
        // changes made since the last call.
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * 手机是否处于静音模式
     *
     * @param context
     * @return
     */
    public static boolean isSilent(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * 手机是否处于震动模式
     *
     * @param context
     * @return
     */
    public static boolean isVibrate(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }
}
