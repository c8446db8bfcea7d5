// Stand-in for the OpenGL ES renderer's texture element: it keeps what the scene sets on it
// (position, scale, scale vector, aspect ratio, rotation, colour, alpha, name); render() draws nothing.
package display.gl;

public class GLTexture {

    private String name = "";
    private float x;
    private float y;
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleVectorX = 1;
    private float scaleVectorY = 1;
    private float aspectRatio = 1;
    private float rotation;
    private int color = 0xFFFFFFFF;
    private float alpha = 1;

    public GLTexture name(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    public void setScaleVector(float x, float y) {
        scaleVectorX = x;
        scaleVectorY = y;
    }

    public void setTargetRectangleAspectRatio(float width, float height) {
        aspectRatio = height == 0 ? 1 : width / height;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void render() {
    }
}
