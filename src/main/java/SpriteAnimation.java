import javax.microedition.lcdui.Image;

/**
 * Frame-based animation: sequenceTable holds per-sequence pairs of data start and frame count, and
 * every frame has four bytes per layer in frameData.
 */
public final class SpriteAnimation
{
    int layerCount;
    private byte[] frameData;
    private short[] sequenceTable;
    int dataOffset;
    int baseOffset;
    private int playMode;
    private int tick;
    Image[] images;
    int frameIndex;
    int elapsed;
    int frameDelay;
    public int flags;
    public int framePointer;
    int anchor;
    public byte[][] moduleData;
    
    SpriteAnimation(final int layerCount, final byte[] frameData, final short[] sequenceTable) {
        this.baseOffset = -1;
        this.anchor = 20;
        this.layerCount = layerCount;
        this.images = new Image[this.layerCount];
        this.moduleData = new byte[this.layerCount][];
        this.frameData = frameData;
        this.sequenceTable = sequenceTable;
    }
    
    public final boolean setSequence(final int sequence, final int playMode) {
        // A sequence with zero frames is rejected and leaves the current playback untouched.
        if ((this.sequenceTable[(sequence << 1) + 1] & 0xFFFF) == 0x0) {
            return false;
        }
        this.dataOffset = sequence << 1;
        this.playMode = playMode;
        this.frameIndex = 0;
        this.elapsed = 0;
        this.updateOffset(0);
        // updateOffset moves the pointer only with the base: the same start keeps the old frame
        this.framePointer = this.baseOffset;
        return true;
    }
    
    public final void setDelay(final int frameDelay, final boolean restart) {
        this.frameDelay = frameDelay;
        // Restarting the tick, or clamping it when the new delay is shorter than the time already
        // waited, keeps the next advance from firing early.
        if (this.tick > this.frameDelay || restart) {
            this.tick = 0;
        }
    }
    
    // Moves playback to the given tick of the current sequence, the count that elapsed holds; the
    // frame shown is the one that tick reaches at the current delay.
    public final void jumpToFrame(final int frame, final boolean restart) {
        this.elapsed = frame;
        this.frameIndex = frame / (this.frameDelay + 1);
        this.framePointer = this.baseOffset + this.frameIndex * (4 * this.layerCount);
        if (restart) {
            this.tick = 0;
        }
    }
    
    public final void setImage(final int layer, final Image image) {
        this.images[layer] = image;
    }
    
    public final boolean isValid(final int sequence) {
        if ((this.sequenceTable[(sequence << 1) + 1] & 0xFFFF) != 0x0) {
            return true;
        }
        return false;
    }
    
    public final boolean isFinished() {
        // Mode 2 marks a one-shot sequence that has reached its last frame and waited out the
        // delay.
        return this.playMode == 2 && this.tick >= this.frameDelay;
    }
    
    public final void updateOffset(final int block) {
        int offset = 0;
        if (this.sequenceTable != null) {
            // Each block spans frames times four bytes times layerCount layers; with 3 frames and
            // 2 layers, block 1 starts 24 bytes after the sequence start.
            offset = ((this.sequenceTable[this.dataOffset] & 0xFFFF) + block * ((this.sequenceTable[1 + this.dataOffset] & 0xFFFF) * (this.layerCount << 2)));
        }
        // The frame pointer is recomputed only when the base moves, which keeps the current frame
        // index.
        if (this.baseOffset != offset) {
            this.baseOffset = offset;
            this.framePointer = this.baseOffset + this.frameIndex * (4 * this.layerCount);
        }
    }
    
    public final void advance() {
        // The frame changes only once the tick reaches the delay; otherwise the tick counts up, so
        // a delay of 2 shows each frame for three calls.
        if (this.frameData != null && this.tick >= this.frameDelay && this.playMode != 2) {
            this.tick = 0;
            ++this.frameIndex;
            final int lastFrame = (this.sequenceTable[this.dataOffset + 1] & 0xFFFF) - 1;
            if (this.playMode == 1) {
                // Mode 1 loops back to frame 0; other modes stop on the last frame and switch to
                // mode 2.
                if (this.frameIndex > lastFrame) {
                    this.frameIndex = 0;
                }
            }
            else if (this.frameIndex >= lastFrame) {
                this.frameIndex = lastFrame;
                this.playMode = 2;
            }
            this.framePointer = this.baseOffset + this.frameIndex * (4 * this.layerCount);
        }
        else {
            ++this.tick;
        }
        ++this.elapsed;
    }
    
    private final int frameOffset(final int layer) {
        if (this.framePointer < 0) {
            // A negative pointer falls back to the start of the data instead of reading before it.
            return layer << 2;
        }
        return this.framePointer + (layer << 2);
    }
    
    private int frameStart(final int frame) {
        final int offset = this.baseOffset + frame * (4 * this.layerCount);
        if (offset < 0)
            return 0;
        return offset;
    }
    
    private final int moduleOffset(final int pos) {
        // The low five bits of the first byte and the next byte form a module index, scaled by
        // four bytes per module; the top three bits hold the transform.
        return ((this.frameData[pos] & 0x1F) << 8 | (this.frameData[pos + 1] & 0xFF)) << 2;
    }
    
    public final int getX(final int layer) {
        final int frameOffset = this.frameOffset(layer);
        final byte offset = this.frameData[frameOffset + 2];
        if ((this.flags & 0x2) == 0x0) {
            return offset;
        }
        final int module = this.moduleOffset(frameOffset);
        // When mirrored horizontally, the offset is taken from the far edge, using the module's
        // height instead of its width when bit 4 marks a rotation.
        return 1 - (((this.getTransform(frameOffset, true) & 0x4) != 0x0) ? (this.moduleData[layer][module + 3] & 0xFF) : (this.moduleData[layer][module + 2] & 0xFF)) - offset;
    }
    
    public final int getY(final int layer) {
        final int frameOffset = this.frameOffset(layer);
        final byte offset = this.frameData[frameOffset + 3];
        if ((this.flags & 0x1) == 0x0) {
            return offset;
        }
        final int module = this.moduleOffset(frameOffset);
        return 1 - (((this.getTransform(frameOffset, true) & 0x4) != 0x0) ? (this.moduleData[layer][module + 2] & 0xFF) : (this.moduleData[layer][module + 3] & 0xFF)) - offset;
    }
    
    // width of the given layer's module in the current frame, swapped with the height when rotated
    public final short getDrawnWidth(final int layer) {
        final int frameOffset = this.frameOffset(layer);
        final int module = this.moduleOffset(frameOffset);
        return (short)(((this.getTransform(frameOffset, true) & 0x4) != 0x0) ? (this.moduleData[layer][module + 3] & 0xFF) : (this.moduleData[layer][module + 2] & 0xFF));
    }

    // width of the given layer's module in the current frame
    public final int getWidth(final int layer) {
        return this.moduleData[layer][this.moduleOffset(this.frameOffset(layer)) + 2] & 0xFF;
    }

    // height of the given layer's module in the current frame
    public final int getHeight(final int layer) {
        return this.moduleData[layer][this.moduleOffset(this.frameOffset(layer)) + 3] & 0xFF;
    }

    // width of the first layer's module in the given frame, swapped with the height when rotated
    public final short getFrameWidth(final int layer, final int frame) {
        final int frameStart = this.frameStart(frame);
        final int module = this.moduleOffset(frameStart);
        return (short)(((this.getTransform(frameStart, true) & 0x4) != 0x0) ? (this.moduleData[0][module + 3] & 0xFF) : (this.moduleData[0][module + 2] & 0xFF));
    }

    // height of the given layer's module in the current frame, swapped with the width when rotated
    public final short getDrawnHeight(final int layer) {
        final int frameOffset = this.frameOffset(layer);
        final int module = this.moduleOffset(frameOffset);
        return (short)(((this.getTransform(frameOffset, true) & 0x4) != 0x0) ? (this.moduleData[layer][module + 2] & 0xFF) : (this.moduleData[layer][module + 3] & 0xFF));
    }
    
    // height of the first layer's module in the first frame, swapped with the width when rotated
    public final short getFirstFrameHeight(final int layer, final int frame) {
        final int frameStart = this.frameStart(0);
        final int module = this.moduleOffset(frameStart);
        return (short)(((this.getTransform(frameStart, true) & 0x4) != 0x0) ? (this.moduleData[0][module + 2] & 0xFF) : (this.moduleData[0][module + 3] & 0xFF));
    }
    
    private final int getTransform(final int pos, final boolean useFlags) {
        int mode;
        if (!useFlags) {
            mode = 0;
        }
        else {
            mode = this.flags;
        }
        // Flag mode 2 flips the transform across one axis; for rotated transforms that axis is
        // swapped, so a different bit is toggled.
        final int transform = (this.frameData[pos] & 0xE0) >> 5;
        if (mode != 2) {
            return transform;
        }
        if ((transform & 0x4) != 0x0) {
            return transform ^ 0x1;
        }
        return transform ^ 0x2;
    }
    
    public final void draw(int x, int y, final int layer, final boolean useFlags) {
        final int frameOffset = this.frameOffset(layer);
        final int module = this.moduleOffset(frameOffset);
        final int width = this.moduleData[layer][module + 2] & 0xFF;
        // A zero-width module is an empty slot and is not drawn.
        if (width == 0) {
            return;
        }
        final int srcX = this.moduleData[layer][module] & 0xFF;
        final int srcY = this.moduleData[layer][module + 1] & 0xFF;
        final int height = this.moduleData[layer][module + 3] & 0xFF;
        x += this.getX(layer);
        y += this.getY(layer);
        GameCanvas.graphics.drawRegion(this.images[layer], srcX, srcY, width, height, this.getTransform(frameOffset, useFlags), x, y, 20);
    }
}
