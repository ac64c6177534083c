/*
 * A seek map for constant-bitrate audio whose position-to-time mapping is inherited from a11. It
 * also stores the average bitrate and the data end position that the x37 getters report.
 */
package app.glass;

import androidx.media3.extractor.MpegAudioUtil;

public final class ConstantBitrateSeekMap extends androidx.media3.extractor.ConstantBitrateSeekMap {
    public final int averageBitrate;
    public final long dataEndPosition;

    public ConstantBitrateSeekMap(long inputLength, long firstFramePosition, MpegAudioUtil.Header info, boolean allowSeeksIfLengthUnknown) {
        // This constructor takes the average bitrate from info.f and the frame size from info.c.
        this(inputLength, firstFramePosition, info.bitrate, info.frameSize, allowSeeksIfLengthUnknown);
    }

    public ConstantBitrateSeekMap(long inputLength, long firstFramePosition, int averageBitrate, int frameSize, boolean allowSeeksIfLengthUnknown) {
        super(inputLength, firstFramePosition, averageBitrate, frameSize, allowSeeksIfLengthUnknown);
        this.averageBitrate = averageBitrate;
        long dataEnd;
        // The data end is always inputLength, and an unknown length keeps its value of -1.
        if (inputLength == -1L) {
            dataEnd = -1L;
        } else {
            dataEnd = inputLength;
        }

        this.dataEndPosition = dataEnd;
    }

    public int getAverageBitrate() {
        return this.averageBitrate;
    }

    public long getDataEndPosition() {
        return this.dataEndPosition;
    }

    public long getTimeUs(long position) {
        // The conversion is done entirely by the inherited b method.
        return getTimeUsAtPosition(position);
    }
}
