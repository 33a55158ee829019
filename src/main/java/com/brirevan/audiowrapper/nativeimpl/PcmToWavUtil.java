/*
 * Copies a raw PCM file into a WAV file: it writes a 44-byte RIFF/WAVE header, then streams the
 * samples through a buffer of the constructor's size. Channel and encoding are Android AudioFormat
 * constants. CHANNEL_IN_MONO maps to 1 channel and any other value to 2; ENCODING_PCM_16BIT maps
 * to 16 bits and any other value to 8. The header sizes come from the input file length read
 * before copying.
 */
package com.brirevan.audiowrapper.nativeimpl;

import android.media.AudioFormat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PcmToWavUtil {
    private static final String TAG = "Asr_pcm2wav";
    private int mSampleRate;
    private int mChannel;
    private int mAudioFormat;
    private int mBufferSize;

    public PcmToWavUtil(int sampleRate, int channel, int audioFormat, int bufferSize){
        this.mSampleRate = sampleRate;
        this.mChannel = channel;
        this.mAudioFormat = audioFormat;
        this.mBufferSize = bufferSize;
    }

    /**
     * 加入wav文件头参数
     */
    private void writeWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate, int bitsPerSample) throws IOException {
        // Every multi-byte field is little-endian, written low byte first by shifting and masking
        // with 0xff.
        byte[] header = new byte[44];
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F'; //riff
        // The RIFF chunk size is the file length minus 8: the 36 header bytes after this field
        // plus the data, e.g. 32000 data bytes give 32036.
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff); //size
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';//wave
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' '; //fmt
        //数据大小
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        //编码方式 1为PCM编码格式
        header[20] = 1;
        header[21] = 0;
        //通道数
        header[22] = (byte) channels;
        header[23] = (byte) (channels >> 8);
        //采样率，每个通道的播放速度
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        //音频数据传送速率,采样率*通道数*采样深度 / 8
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // 确定系统一次要处理多少个这样的字节数，确定缓冲区，通道数*采样位数 / 8
        int blockAlign = channels * bitsPerSample / 8;
        header[32] = (byte) (blockAlign & 0xff);// data block alignment
        header[33] = (byte) ((blockAlign >> 8) & 0xff);
        // 每个样本的数据位数
        header[34] = (byte) bitsPerSample;
        header[35] = (byte) (bitsPerSample >> 8);
        //Data chunk
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // The data chunk size is the raw PCM byte count; these four bytes keep only the low 32
        // bits of the length.
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        out.write(header, 0, 44);
    }

    /**
     * pcm2wav文件
     *
     * @param inFileName 输入PCM文件
     */
    public void pcmToWav(String inFileName, String WAVFileName) {
        if (TextUtils.isEmpty(inFileName) || TextUtils.isEmpty(WAVFileName)) {
            return;
        }
        File file = new File(inFileName);
        if (!file.exists()) {
            Log.w(TAG, "pcm to wav but inFile not exist.");
            return;
        }
        long totalAudioLen;
        long totalDataLen;
        long longSampleRate = mSampleRate;
        // Compared against the channel-mask constant, so passing a plain count such as 1 selects 2
        // channels.
        int channels = mChannel == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        int bitsPerSample = mAudioFormat == AudioFormat.ENCODING_PCM_16BIT ? 16 : 8;
        // Uses the bits per sample above: 16000 Hz mono 16-bit gives 16*16000*1/8 = 32000 bytes
        // per second.
        long byteRate = bitsPerSample * mSampleRate * channels / 8;
        // mBufferSize has to be positive: with 0, read returns 0 and the loop never ends, and a
        // negative size throws on allocation.
        int totalSize = mBufferSize;
        byte[] data = new byte[totalSize];
        Log.d(TAG, "channels:"+channels+",byteRate:"+byteRate+",weikuan:"+bitsPerSample);
        try (FileInputStream in = new FileInputStream(inFileName);
             FileOutputStream out = new FileOutputStream(WAVFileName)) {
            // The size is taken from the open channel before any bytes are copied, so bytes
            // appended later are missing from the header sizes.
            totalAudioLen = in.getChannel().size();
            totalDataLen = totalAudioLen + 36;
            writeWaveFileHeader(out, totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate, bitsPerSample);
            int readLen;
            while ((readLen = in.read(data)) != -1) {
                out.write(data, 0, readLen);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
