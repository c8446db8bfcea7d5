// Stand-in for the OpenGL ES renderer's multi-segment texture (a body drawn with extra segments, such
// as legs): it keeps what is set on it and on its segments; render() draws nothing.
package display.gl;

import game.graphics.ITextureSegment;

public class MultisegmentTexture extends GLTexture {

    public static class Segment implements ITextureSegment {
        private float x;
        private float y;
        private float length;
        private float width;
        private float rotation;

        @Override
        public void setPosition(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void setScale(float length, float width) {
            this.length = length;
            this.width = width;
        }

        @Override
        public void setRotation(float angle) {
            this.rotation = angle;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getLength() {
            return length;
        }

        public float getWidth() {
            return width;
        }

        public float getRotation() {
            return rotation;
        }
    }

    private final Segment[] segments;

    public MultisegmentTexture(int segments) {
        this.segments = new Segment[segments];
        for (int i = 0; i < segments; i++) {
            this.segments[i] = new Segment();
        }
    }

    public ITextureSegment getSegment(int i) {
        return segments[i];
    }
}
