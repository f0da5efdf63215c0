/*
 * Decodes the first audio track of a media file to raw PCM with MediaExtractor and MediaCodec.
 * process passes each PCM chunk to LinkMobileUtil's MP3 encoder under a callback id, while deocde
 * passes the chunks to a PcmBufferListener instead. Both call initDecodec first, which fills the
 * duration, sample-rate and channel fields and starts the codec. Both then run the same decode
 * loop, which closes the encoder and releases the codec and extractor when it ends. cancelConvert
 * sets a flag that the loop checks once per pass.
 */
package com.belritra.linkutil;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.brimevia.lib.log.L;

import java.io.IOException;
import java.nio.ByteBuffer;

public class LinkAudioConvert {
    private MediaExtractor mMediaExtractor;
    private MediaCodec mMediaDecode;
    private MediaCodec.BufferInfo mDecodeBufferInfo;
    private ByteBuffer[] mDecodeInputBuffers;
    private ByteBuffer[] mDecodeOutputBuffers;
    /**
     * These are defaults only; initDecodec overwrites the rate, channel count and duration from
     * the chosen track.
     */
    private int mDuration = 0;
    private int mChannelCount = 2;
    private int mSampleRate = 128_00;
    private boolean cancel = false;
    private int callbackId = -1;
    private String mMusic;
    private PcmBufferListener mlistener;

    public void process(String music, int cbid, int quality) {
        if (!initDecodec(music)) {
            // A failed setup is reported as progress -1 for the callback id, and no encoder is
            // started.
            LinkMobileUtil.get().onMp3ConvertProgress(cbid, -1);
            return;
        }
        callbackId = cbid;
        mMusic = music;
        // The encoder is opened before decoding starts, using the rate, channel count and duration
        // that initDecodec read.
        LinkMobileUtil.get().beginLameMp3Coder(cbid, music, mSampleRate, mChannelCount, quality, mDuration);
        srcAudioFormatToPCM(cbid);
    }

    public void deocde(String music, PcmBufferListener pcmBufferListener) {
        if (!initDecodec(music)) return;
        mlistener = pcmBufferListener;
        mMusic = music;
        srcAudioFormatToPCM(-1);
        if (mlistener != null) {
            // A call with null data and -1 sizes marks the end of the stream for the listener.
            mlistener.onNewPcmData(null, -1, -1);
        }
    }

    public void setPcmBufferListener(PcmBufferListener listener) {

    }

    private boolean initDecodec(String music) {
        try {
            mMediaExtractor = new MediaExtractor();//此类可分离视频文件的音轨和视频轨道
            mMediaExtractor.setDataSource(music);//媒体文件的位置
            for (int i = 0; i < mMediaExtractor.getTrackCount(); i++) {//遍历媒体轨道
                MediaFormat format = mMediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")) {
                    mDuration = (int) format.getLong(MediaFormat.KEY_DURATION);
                    mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    mMediaExtractor.selectTrack(i);
                    mMediaDecode = MediaCodec.createDecoderByType(mime);//创建Decode解码器
                    mMediaDecode.configure(format, null, null, 0);
                    mMediaDecode.start();
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns false when no track has an audio mime type or when the source cannot be opened.
        return false;
    }


    /**
     * 解码音频文件
     */
    private void srcAudioFormatToPCM(int callbackId) {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean isEOF = false;
        int totalRawSize = 0;
        while (!cancel) {
            long pts = 0;
            if (!isEOF) {
                int inputIndex = mMediaDecode.dequeueInputBuffer(0);
                if (inputIndex >= 0) {
                    ByteBuffer codecBuffer = mMediaDecode.getInputBuffer(inputIndex);
                    codecBuffer.clear();
                    int sampleDataSize = mMediaExtractor.readSampleData(codecBuffer, 0);
                    totalRawSize += sampleDataSize;
                    pts = mMediaExtractor.getSampleTime();
                    // readSampleData returns -1 once the track is exhausted; queuing an empty
                    // buffer flagged end-of-stream tells the codec to flush.
                    if (sampleDataSize <= 0) {
                        mMediaDecode.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        isEOF = true;
                    } else {
                        mMediaDecode.queueInputBuffer(inputIndex, 0, sampleDataSize, pts, 0);
                        mMediaExtractor.advance();
                    }
                }
            }
            // Output is drained until dequeueOutputBuffer returns a negative code, either because
            // no buffer was ready within 100 microseconds or because of a format or buffer change.
            int outputBufIndex = mMediaDecode.dequeueOutputBuffer(bufferInfo, 100);
            while (outputBufIndex >= 0) {
                final ByteBuffer buffer = mMediaDecode.getOutputBuffer(outputBufIndex);
                final byte[] pcmData = new byte[bufferInfo.size];
                buffer.get(pcmData);
                buffer.clear();
                mMediaDecode.releaseOutputBuffer(outputBufIndex, false);
                // A real callback id routes the PCM to the MP3 encoder; -1, which deocde passes,
                // routes it to the listener. pts is the time of the sample queued in this pass, or
                // 0 if none was queued.
                if (callbackId != -1) {
                    LinkMobileUtil.get().encodeMp3FromPcmdata(callbackId, pcmData, bufferInfo.size, totalRawSize);
                } else if (mlistener != null) {
                    mlistener.onNewPcmData(pcmData, totalRawSize, pts);
                }
                outputBufIndex = mMediaDecode.dequeueOutputBuffer(bufferInfo, 100);
            }
            // The flags come from the last dequeued output buffer, so the loop ends once the codec
            // has emitted its end-of-stream buffer.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }
        L.e("cancel", "" + cancel);
        // This runs after a cancel as well as after end of stream, even when callbackId is -1.
        LinkMobileUtil.get().closeMp3Coder(callbackId);
        release();
    }

    private void release() {
        if (mMediaDecode != null) {
            mMediaDecode.release();
            mMediaDecode = null;
        }
        if (mMediaExtractor != null) {
            mMediaExtractor.release();
            mMediaExtractor = null;
        }
    }

    public boolean isCancel() {
        return cancel;
    }

    public void cancelConvert() {
        cancel = true;
    }

    public interface PcmBufferListener {
        void onNewPcmData(byte[] data, long totalSize, long pts);
    }
}
