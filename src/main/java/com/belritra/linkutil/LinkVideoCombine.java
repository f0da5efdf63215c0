/*
 * Joins a video file's first video track and an audio file's first audio track into a new MPEG-4,
 * copying their samples through MediaMuxer without re-encoding. combineVideoAudio drives the work:
 * selectTrack picks each track and copyTrack streams its samples and reports progress. The shared
 * cancel flag, set by cancelAll, ends both loops. The result is written beside the video under a
 * ".combine" suffix and takes the video's place only after the muxer has stopped without cancel.
 */
package com.belritra.linkutil;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.brimevia.lib.log.L;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class LinkVideoCombine {
    /**
     * Never cleared, so once set it also stops every later call on this object.
     */
    private boolean cancel = false;

    /**
     * Muxes the video track of video and the audio track of music into one mp4 that takes the
     * video's place; the audio file is deleted. Runs on the calling thread. Progress goes to
     * LinkMobileUtil.onConvertProgress(callbackId, percent, 0), 100 when done; a failure or a
     * cancel reports (callbackId, percent, 1) and leaves both files as they were.
     */
    @SuppressLint("WrongConstant")
    public void combineVideoAudio(String video, String music, int callbackId) {
        File out = new File(video + ".combine");
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaMuxer muxer = null;
        int percent = 0;
        // Set only when both tracks were copied without cancel and the muxer stopped; everything
        // after the finally block turns on it.
        boolean done = false;
        try {
            videoExtractor.setDataSource(video);
            audioExtractor.setDataSource(music);
            MediaFormat videoFormat = selectTrack(videoExtractor, "video/");
            MediaFormat audioFormat = selectTrack(audioExtractor, "audio/");
            if (videoFormat == null || audioFormat == null) {
                L.e("combineVideoAudio", "no track: " + video + "," + music);
            } else {
                // The video's duration scales progress for both tracks. Without KEY_DURATION it
                // stays 0 and no in-between progress is sent.
                long duration = videoFormat.containsKey(MediaFormat.KEY_DURATION)
                        ? videoFormat.getLong(MediaFormat.KEY_DURATION) : 0;
                muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                int videoTrack = muxer.addTrack(videoFormat);
                int audioTrack = muxer.addTrack(audioFormat);
                muxer.start();
                ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // The video track is written first, its progress counting for the first half;
                // then the audio track for the second half.
                percent = copyTrack(videoExtractor, muxer, videoTrack, buffer, info, duration, 0, callbackId);
                if (!cancel) {
                    percent = copyTrack(audioExtractor, muxer, audioTrack, buffer, info, duration, 50, callbackId);
                }
                // stop runs even after a cancel, so the muxer is finished before release; the
                // partial output is then removed below.
                muxer.stop();
                done = !cancel;
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            videoExtractor.release();
            audioExtractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        File videoFile = new File(video);
        // The video is removed before the combined file takes its name. The audio is removed only
        // after that rename has worked.
        if (done && videoFile.delete() && out.renameTo(videoFile)) {
            new File(music).delete();
            LinkMobileUtil.get().onConvertProgress(callbackId, 100, 0);
        } else {
            // If the video is still in place, the combined file is deleted. If the video was
            // deleted but the rename failed, the combined file remains.
            if (videoFile.exists()) {
                out.delete();
            }
            LinkMobileUtil.get().onConvertProgress(callbackId, percent, 1);
        }
    }

    private MediaFormat selectTrack(MediaExtractor extractor, String mimePrefix) {
        // Only the first track whose mime starts with the prefix is selected, for example
        // "video/avc" for "video/"; later matching tracks are ignored.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (!TextUtils.isEmpty(mime) && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return format;
            }
        }
        return null;
    }

    /**
     * Copies every sample of the selected track, reporting progress from base to base + 50
     * percent as the sample times go through duration. Stops early on cancel.
     */
    @SuppressLint("WrongConstant")
    private int copyTrack(MediaExtractor extractor, MediaMuxer muxer, int track, ByteBuffer buffer,
                          MediaCodec.BufferInfo info, long duration, int base, int callbackId) {
        int percent = base;
        while (!cancel) {
            buffer.clear();
            // A negative size means the extractor has no more samples for the selected track.
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                break;
            }
            info.offset = 0;
            info.size = size;
            info.presentationTimeUs = extractor.getSampleTime();
            info.flags = extractor.getSampleFlags();
            muxer.writeSampleData(track, buffer, info);
            if (duration > 0) {
                // For example, with a 10 s video, an audio sample at 4 s gives 50 + min(50,
                // 4,000,000 * 50 / 10,000,000) = 70. The min keeps a track longer than the video
                // from going past its half.
                int now = base + (int) Math.min(50, info.presentationTimeUs * 50 / duration);
                if (now != percent) {
                    percent = now;
                    LinkMobileUtil.get().onConvertProgress(callbackId, percent, 0);
                }
            }
            extractor.advance();
        }
        // A full pass returns base + 50 even when no sample reached the duration; a cancelled pass
        // returns the last percent sent.
        return cancel ? percent : base + 50;
    }

    public boolean isCancel() {
        return cancel;
    }

    /**
     * Checked between samples, so the combine stops at the next one.
     */
    public void cancelAll() {
        cancel = true;
    }
}
