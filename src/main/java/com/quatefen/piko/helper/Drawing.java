package com.quatefen.piko.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Builds triangle paths and draws labelled rounded boxes onto a Canvas.
 */
public class Drawing
{


    /**
     * Equilateral triangle centred vertically on centerY. h is the height, sqrt(3)/2 times the
     * edge, and r is half of it. Example: an edge of 20 gives h ≈ 17.32, so the apex is at centerY
     * - 8.66 and the base at centerY + 8.66.
     */
    public static Path drawTriangleUp(Path path, float centerX, float centerY, float edgeLength)
    {
        // first reset the path before building:
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        float h = 1.7320508F * edgeLength / 2;
        float r = h / 2;

        // construct the path:
        path.moveTo(centerX, centerY - r); // top
        path.lineTo(centerX + edgeLength / 2, centerY + r); // bottom right
        path.lineTo(centerX - edgeLength / 2, centerY + r); // bottom left
        path.lineTo(centerX, centerY - r); // back to top

        // close path:
        path.close();
        return path;
    }

    /**
     * Open outline of the up triangle: two sides only, with no base and no close. It is meant for
     * stroking, not filling.
     */
    public static Path drawTriangleBoundUp(Path path, float centerX, float centerY, float edgeLength)
    {
        // first reset the path before building:
        path.reset();

        float h = 1.7320508F * edgeLength / 2;
        float r = h / 2;

        // construct the path:
        path.moveTo(centerX + edgeLength / 2, centerY + r);

        path.lineTo(centerX, centerY - r); // top
        path.lineTo(centerX - edgeLength / 2, centerY + r); // bottom left

        return path;
    }

    public static Path drawTriangleDown(Path path, float centerX, float centerY, float edgeLength)
    {
        // first reset the path before building:
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        float h = 1.7320508F * edgeLength / 2;
        float r = h / 2;

        // construct the path:
        path.moveTo(centerX + edgeLength / 2, centerY - r); // top right
        path.lineTo(centerX, centerY + r); // bottom
        path.lineTo(centerX - edgeLength / 2, centerY - r); // top left
        path.lineTo(centerX + edgeLength / 2, centerY - r); // back to top right

        // close path:
        path.close();
        return path;
    }

    /**
     * Open outline of the down triangle, without the top edge.
     */
    public static Path drawTriangleBoundDown(Path path, float centerX, float centerY, float edgeLength)
    {
        // first reset the path before building:
        path.reset();

        float h = 1.7320508F * edgeLength / 2;
        float r = h / 2;

        // construct the path:
        path.moveTo(centerX + edgeLength / 2, centerY - r);



        path.lineTo(centerX, centerY + r); // bottom
        path.lineTo(centerX - edgeLength / 2, centerY - r); // top left

        return path;
    }

    /**
     * Box is the text bounds plus 20 px in each direction, centred on (x, y). The text offsets 7.5
     * and 9 are fixed pixels, so centring only fits some text sizes.
     */
    public static void DrawTextRoundedBackground(float x, float y, String text, Canvas canvas, float textSize, float cornerRadius, int textColor, int backgroundColor)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        Rect rect = new Rect();

        paint.getTextBounds(text, 0, text.length(), rect);
        float height = rect.height() + 20;
        float width = rect.width() + 20;
        float shiftLeft = width / 2;
        float shiftTop = (height / 2);
        RectF roundRect = new RectF(x - shiftLeft, y - shiftTop, x + shiftLeft, y + shiftTop);
        // draw background
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint);
        // draw text above
        paint.setColor(textColor);
        canvas.drawText(text, x - shiftLeft + 7.5f, y + 9, paint);
    }
}
