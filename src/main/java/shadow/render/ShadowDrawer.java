/*
 * Paints soft shadows on a Canvas from one base colour at three alpha levels, using a linear
 * gradient for straight edges and a radial gradient for arcs such as rounded corners. Both draw
 * methods apply the given matrix inside save and restore, and both modify the RectF passed in. The
 * colour and stop arrays are static, so they are shared by all instances and rewritten on every
 * draw call.
 */
package shadow.render;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public class ShadowDrawer {

    private final Path path = new Path();
    private Paint fillPaint = new Paint();
    private final Paint radialPaint;
    private final Paint linearPaint;
    private final Paint rectPaint;

    public void setBaseColor(int baseColor) {
        // Alpha 68, 20 and 0 out of 255 give the dark, middle and transparent ends of every
        // gradient.
        this.fullColor = androidx.core.graphics.ColorUtils.setAlphaComponent(baseColor, 68);
        this.midColor = androidx.core.graphics.ColorUtils.setAlphaComponent(baseColor, 20);
        this.clearColor = androidx.core.graphics.ColorUtils.setAlphaComponent(baseColor, 0);
        // The constructor sets the linear paint's first color itself, after this.
        if (this.linearPaint != null) {
            this.linearPaint.setColor(this.fullColor);
        }
    }

    public ShadowDrawer() {
        this(0xff000000);
    }

    public ShadowDrawer(int baseColor) {
        this.fillPaint.setColor(0);

        this.radialPaint = new Paint(Paint.DITHER_FLAG);
        this.radialPaint.setStyle(Paint.Style.FILL);
        setBaseColor(baseColor);

        this.linearPaint = new Paint();
        this.linearPaint.setColor(this.fullColor);
        this.rectPaint = new Paint(this.radialPaint);
    }

    public void drawRectShadow(Canvas canvas, Matrix matrix, RectF rect, int radius) {
        // Grows the rect upward by radius while its bottom stays put: with radius 8, a rect
        // running from 10 to 50 becomes 2 to 50.
        rect.bottom += radius;
        rect.offset(0, -radius);
        gradientColors[0] = this.clearColor;
        gradientColors[1] = this.midColor;
        gradientColors[2] = this.fullColor;
        this.rectPaint.setShader(new LinearGradient(rect.left, rect.top,
                rect.left, rect.bottom, gradientColors, gradientStops, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, this.rectPaint);
        canvas.restore();
    }

    private int midColor;
    private int fullColor;
    private int clearColor;

    private static final int[] radialColors = new int[4];
    private static final float[] radialStops = {0f, 0f, 0.5f, 1f};

    public void drawArcShadow(Canvas canvas, Matrix matrix, RectF rect, int radius, float angle, float sweep) {
        boolean inverse = sweep < 0;
        if(inverse){
            radialColors[0] = 0;
            radialColors[1] = this.clearColor;
            radialColors[2] = this.midColor;
            radialColors[3] = this.fullColor;
        }else{
            path.rewind();
            path.moveTo(rect.centerX(), rect.centerY());
            path.arcTo(rect, angle, sweep);
            path.close();
            // The pie path keeps the original bounds, then the rect grows by radius on each side,
            // so the shadow ring starts at the old edge.
            rect.inset(-radius, -radius);
            radialColors[0] = 0;
            radialColors[1] = this.fullColor;
            radialColors[2] = this.midColor;
            radialColors[3] = this.clearColor;
        }
        // Fraction of the gradient radius where the shadow starts: a 24-wide rect grown by 8 is 40
        // wide, so the start is 1 - 8/20 = 0.6 and the middle stop is 0.8.
        float startRatio = 1-((float) radius / (rect.width() / 2));
        radialStops[1] = startRatio;
        radialStops[2] = startRatio+(1-startRatio)/2;


        this.radialPaint.setShader(new RadialGradient(rect.centerX(), rect.centerY(), rect.width() / 2, radialColors, radialStops, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        if(!inverse) {
            // Clipping out the pie keeps the shadow off the arc's own interior.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, this.fillPaint);
        }
        canvas.drawArc(rect, angle, sweep, true, this.radialPaint);
        canvas.restore();
    }



    private static final int[] gradientColors = new int[3];
    private static final float[] gradientStops = new float[]{0.0F, 0.5F, 1.0F};

    public Paint getLinearPaint() {
        return linearPaint;
    }
}
