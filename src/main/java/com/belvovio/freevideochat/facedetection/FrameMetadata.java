/*
 * Immutable width, height, rotation and camera facing of a frame, built step by step through the
 * Builder and read through getters.
 */
package com.belvovio.freevideochat.facedetection;

public class FrameMetadata {

    /**
     * Fields left unset stay 0, and build() copies the current values, so the same Builder can be
     * reused after more setter calls.
     */
    public static class Builder {
        public int width;
        public int height;
        public int rotation;
        public int cameraFacing;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Degrees: the blur path rotates its bitmap by this value and face detection passes it to
         * the ML Kit input image.
         */
        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setCameraFacing(int cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        public FrameMetadata build() {
            return new FrameMetadata(width, height, rotation, cameraFacing);
        }
    }

    public final int width;

    public int getCameraFacing() {
        return cameraFacing;
    }

    public final int cameraFacing;

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public final int rotation;

    public int getWidth() {
        return width;
    }

    public final int height;

    public FrameMetadata(int width, int height, int rotation, int cameraFacing) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.cameraFacing = cameraFacing;
    }

}
