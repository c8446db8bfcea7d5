/*
 * Shows a string as a GL bitmap texture. setText first asks BaseGame.helper() for a cached texture
 * and text size for the exact string. On a miss, it draws the string with drawBitmap, shrinking
 * the font until each line fits 1024 pixels, and registers the result. The outline, inline and
 * print size settings therefore only affect strings drawn after a miss. setDrawRatio, setDrawSize
 * and alignToRect later rescale the GL element, either relative to bitmapTextSize or to fit a
 * rectangle, and render pushes color and combined alpha to the texture.
 */
package game.elements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import display.gl.BitmapTexture;

import game.BaseGame;

public class TextElement extends SceneElement {

    /**
     * Set by drawBitmap to 2^n after n halvings of the font size.
     */
    private Integer textResizeFactor;
    BitmapTexture bitmapTexture = null;
    float textRatioX = 1;
    private PointF textPos = null;
    /**
     * Divisor for the outline stroke: width = text size / factor, e.g. 32 / 8 gives 4 pixels; 0
     * turns the outline off.
     */
    float outlineFactor = 0f;
    int outlineColor = 0xFF000000;
    /**
     * Same divisor rule for a stroke drawn over the fill in outlineColor.
     */
    float inlineFactor = 0f;
    private float printTextSize = 32f;
    /**
     * Font size the bitmap was actually drawn at, used as the denominator in setDrawRatio.
     */
    Float bitmapTextSize = 0f;
    private float drawTextSize = 100f;

    TextElement(int textColor) {
        this(null, textColor);
    }

    TextElement(PointF pos, int textColor) {
        // Copied so later changes to the caller's point do not move the text.
        if (pos != null)
            textPos = new PointF(pos.x, pos.y);
        setColor(textColor);
    }

    PointF getTextPos() {
        return textPos;
    }

    /**
     * Stored as given and only applied on the next setText.
     */
    void setTextPos(PointF textPos) {
        this.textPos = textPos;
    }

    void setPrintTextSize(int printTextSize) {
        this.printTextSize = printTextSize;
    }

    public BitmapTexture getBitmapTexture() {
        return bitmapTexture;
    }

    void setBitmapTexture(BitmapTexture textTexture) {
        bitmapTexture = textTexture;
    }

    public void setText(String sText) {
        bitmapTexture = BaseGame.helper().getStringTexture(sText);
        bitmapTextSize = BaseGame.helper().getStringTextureSize(sText);
        if (bitmapTexture == null) {
            final Bitmap bmp = drawBitmap(sText);
            // E.g. printTextSize 64 halved twice gives factor 4 and bitmapTextSize 16.
            bitmapTextSize = printTextSize / textResizeFactor;
            bitmapTexture = new BitmapTexture(bmp, false).name("text-" + sText
                    .toLowerCase());
            BaseGame.helper().addStringTexture(sText, bitmapTexture, bitmapTextSize);
        }
        setGlElement(bitmapTexture);
        bitmapTexture.setScale((float) bitmapTexture.getBitmap().getWidth() / 2,
                (float) bitmapTexture.getBitmap().getHeight() / 2);
        if (textPos != null) {
            bitmapTexture.setPosition(textPos.x, textPos.y);
        }

    }

    private Bitmap drawBitmap(String sText) {
        if (sText == null) {
            return null;
        }
        Paint paintText = new Paint();
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setFakeBoldText(true);
        paintText.setStyle(Paint.Style.FILL_AND_STROKE);
        paintText.setStrokeCap(Paint.Cap.ROUND);
        paintText.setAntiAlias(true);

        final String[] texts = sText.split("\n");
        final Rect textBounds = new Rect(0, 0, 1000, 1000);
        // true until the text size was reduced once
        boolean firstPass = true;
        boolean needsRepeat;
        float currentTextSize = printTextSize;
        textResizeFactor = 1;
        float fOutlineWidth = 0f;
        float fInlineWidth = 0f;
        // Runs at least once and halves the size until every line, plus the outline width, is at
        // most 1024 pixels wide. E.g. 128 measuring 1500 halves to 64, which measures 750 and
        // fits, giving factor 2. Once the size reaches 16 or below, the loop ends without
        // measuring again.
        while (currentTextSize > 16 || firstPass) {
            needsRepeat = false;
            paintText.setTextSize(currentTextSize);

            if (outlineFactor > 0) {
                fOutlineWidth = currentTextSize / outlineFactor;
                paintText.setStrokeWidth(fOutlineWidth);
            }
            for (String t : texts) {
                paintText.getTextBounds(t, 0, t.length(), textBounds);
                if (textBounds.width() + fOutlineWidth > 1024) {
                    // size is too big, resize again
                    currentTextSize = currentTextSize / 2;
                    textResizeFactor *= 2;
                    needsRepeat = true;
                    firstPass = false;
                    break;
                }
            }
            if (!needsRepeat)
                break;
        }
        // The last halving may have ended the loop before its size was applied.
        paintText.setTextSize(currentTextSize);
        if (outlineFactor > 0) {
            fOutlineWidth = currentTextSize / outlineFactor;
        }

        if (inlineFactor > 0) {
            fInlineWidth = currentTextSize / inlineFactor;
        }

        int sx = 0;
        int sy = 0;
        for (String txt : texts) {
            paintText.getTextBounds(txt, 0, txt.length(), textBounds);
            if (sx < textBounds.width()) {
                sx = textBounds.width();
            }
            // Line height times 1.2 for spacing; the compound int addition truncates each line's
            // step, e.g. two lines of height 20 give 48.
            sy += 1.2f * textBounds.height();
        }

        // Pads the width by four outline widths and the height by one, so the strokes are not cut
        // off.
        sx += 4 * fOutlineWidth;
        sy += fOutlineWidth;
        // An empty text still gets a bitmap of one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(sx, 1), Math.max(sy, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0x00000000);

        Canvas canvas = new Canvas(bitmap);
        float yoffset = 0f;
        for (String txt : texts) {
            paintText.getTextBounds(txt, 0, txt.length(), textBounds);
            float x = (textBounds.width() + sx) / 2f - textBounds.centerX();
            // top is negative above the baseline, so subtracting it puts the glyph top at yoffset,
            // pushed down by half the outline.
            float y = yoffset - textBounds.top + fOutlineWidth / 2;

            // Draw order per line: outline stroke first, fill over it, then the optional inline
            // stroke on top.
            if (outlineFactor > 0) {
                paintText.setStrokeWidth(fOutlineWidth);
                paintText.setStyle(Paint.Style.STROKE);
                paintText.setColor(outlineColor);
                canvas.drawText(txt, x, y, paintText);
            }

            paintText.setStyle(Paint.Style.FILL);
            paintText.setColor(getColor());
            paintText.setStrokeWidth(0);
            canvas.drawText(txt, x, y, paintText);

            if (fInlineWidth > 0) {
                paintText.setStrokeWidth(fInlineWidth);
                paintText.setStyle(Paint.Style.STROKE);
                paintText.setColor(outlineColor);
                canvas.drawText(txt, x, y, paintText);
            }

            // Truncated to int like the sy sum, so the lines fit the bitmap height computed above.
            yoffset += (int) (1.2f * textBounds.height());
        }

        return bitmap;
    }

    /**
     * Set draw text size.
     *
     * @param drawTextSize - draw text size
     */
    void setDrawTextSize(float drawTextSize) {
        this.drawTextSize = drawTextSize;
    }

    /**
     * Set draw ratio.
     *
     * @param ratioX - ratio X
     * @param ratioY = ratio Y
     */
    void setDrawRatio(float ratioX, float ratioY) {
        final Bitmap bitmap = getBitmapTexture() == null ? null
                : getBitmapTexture().getBitmap();
        if (bitmap == null)
            return;
        if (bitmap.getHeight() == 0 || bitmapTextSize == 0)
            return;
        // Scale = drawTextSize / bitmapTextSize × ratio × bitmap pixels, e.g. 100 / 16 × 1 × 200
        // wide gives 1250.
        float sx = (drawTextSize / bitmapTextSize) * ratioX;
        float sy = (drawTextSize / bitmapTextSize) * ratioY;
        sx *= bitmap.getWidth();
        sy *= bitmap.getHeight();

        getGlElement().setScale(sx, sy);
    }

    void setDrawSize(float size) {
        setDrawTextSize(size);
        setDrawRatio(1, 1);
    }

    /**
     * Align element to the rectangle size.
     *
     * @param pos = rectangle to align
     */
    void alignToRect(RectF pos) {
        final Bitmap bitmap = getBitmapTexture() == null ? null : getBitmapTexture().getBitmap();
        if (bitmap == null)
            return;
        if (bitmap.getHeight() == 0 || pos.height() == 0)
            return;
        // Fits the bitmap's aspect ratio inside pos and centres it. E.g. a 200×50 bitmap (ratio 4)
        // in a 100×100 rect gives scale 100×25.
        float bmpratio = (float) bitmap.getWidth() / bitmap.getHeight();
        float rectratio = pos.width() / pos.height();
        float sx = pos.width();
        float sy = pos.height();
        if (bmpratio > rectratio)
            sy = pos.width() / bmpratio;
        else
            sx = pos.height() * bmpratio;

        getGlElement().setScale(sx, sy);
        getGlElement().setPosition(pos.centerX(), pos.centerY());
    }

    @Override
    public void setFadeAlpha(float fadeAlpha) {
        super.setFadeAlpha(fadeAlpha);
    }


    /**
     * Render bitmap texture with current attributes.
     */
    @Override
    public void render() {
        // Needs a texture set by setText or setBitmapTexture first. Alpha combines both factors,
        // e.g. 0.8 × 0.5 gives 0.4.
        bitmapTexture.setColor(getColor());
        bitmapTexture.setAlpha(getAlpha() * getFadeAlpha());
        bitmapTexture.render();
    }
}
