// Stand-in for the OpenGL ES renderer's texture made from a bitmap; it keeps the bitmap,
// render() draws nothing.
package display.gl;

import android.graphics.Bitmap;

public class BitmapTexture extends GLTexture {

    private final Bitmap bitmap;

    public BitmapTexture(Bitmap bitmap, boolean recycle) {
        this.bitmap = bitmap;
    }

    @Override
    public BitmapTexture name(String name) {
        super.name(name);
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
