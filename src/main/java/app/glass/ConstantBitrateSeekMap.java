/*
 * A seek map for constant-bitrate audio whose position-to-time mapping is inherited from a11. It
 * also stores the average bitrate and the data end position that the x37 getters report.
 */
package app.glass;

public final class ConstantBitrateSeekMap extends a11 implements x37 {
    public final int averageBitrate;
    public final long dataEndPosition;

    public ConstantBitrateSeekMap(long inputLength, long firstFramePosition, h25.a info, boolean allowSeeksIfLengthUnknown) {
        // This constructor takes the average bitrate from info.f and the frame size from info.c.
        this(inputLength, firstFramePosition, info.f, info.c, allowSeeksIfLengthUnknown);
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

    @Override
    public int getAverageBitrate() {
        return this.averageBitrate;
    }

    @Override
    public long getDataEndPosition() {
        return this.dataEndPosition;
    }

    @Override
    public long getTimeUs(long position) {
        // The conversion is done entirely by the inherited b method.
        return b(position);
    }
}
