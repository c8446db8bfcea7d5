// Stand-in for the OpenGL ES renderer's ball (a filled circle); render() draws nothing.
package display.gl;

public class GLBall extends GLTexture {
}
