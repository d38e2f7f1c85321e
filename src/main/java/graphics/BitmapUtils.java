/*
 * Crops a bitmap's centred square and draws it as a circle framed by a white ring. The result is a
 * new square ARGB bitmap whose side equals the source's shorter side.
 */
package graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Turns a photo into the round profile avatar: centre square cut into a circle with a white ring.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap process(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The ring width is 4% of the side with a 2 px floor: a 500 px side gives 20 px, and a 40
        // px side gives 2 px.
        float border = Math.max(size / 25f, 2f);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the shader so the middle of the longer side lands in the output: a 600×400 source
        // moves left by 100 px.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float radius = size / 2f;
        // The photo circle stops at the ring's inner edge.
        canvas.drawCircle(radius, radius, radius - border, paint);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(border);
        ring.setColor(Color.WHITE);
        // A stroke is centred on its path, so a radius of minus half the width puts the ring's
        // outer edge at the bitmap edge.
        canvas.drawCircle(radius, radius, radius - border / 2f, ring);
        return output;
    }
}
