/*
 * Draws a power-flow diagram as a custom view. Four corner tiles are joined by L-shaped connectors
 * to a centre inverter tile, and each connector gets a colour, an optional arrow and a wattage
 * label taken from a status summary. setWechselrichterStatusSummary builds the summary and calls
 * invalidate. onSizeChanged derives every size and tile rectangle from the view width. onDraw
 * turns the summary into per-connector colour, direction and text, then paints the background,
 * connectors, tiles, arrows and labels in that order with one shared Paint. onSizeChanged has to
 * run before onDraw, because the tile rectangles are null until it does.
 */
package com.quatefen.piko.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.quatefen.piko.app.R;
import com.quatefen.piko.models.WechselrichterStatus;
import com.quatefen.piko.models.WechselrichterStatusSummary;

import java.util.ArrayList;

public class LiveView extends View {

    public enum LiveViewOrientation {
        LANDSCAPE,
        PORTRAIT
    }

    /**
     * NONE means the connector gets no arrow, and CalculateTriangle must never receive it. NORTH
     * puts the apex toward the top of the screen and SOUTH toward the bottom.
     */
    public enum TriangleDirection {
        NONE,
        NORTH,
        SOUTH
    }

    /**
     * onMeasure appends one entry per measure pass, and nothing in this class reads or clears the
     * list.
     */
    protected ArrayList<String> Debug = new ArrayList<>();
    /**
     * Stays null until setWechselrichterStatusSummary gets a non-null list. Until then onDraw
     * draws gray connectors with no arrows and "0W" labels.
     */
    WechselrichterStatusSummary summary;

    /**
     * Scratch holder for the latest CalculateTriangle result, overwritten by each arrow block in
     * onDraw.
     */
    Path[] pthArr;
    /**
     * Shared by every drawing step, so settings carry over from one step to the next. Each step
     * must set the style, colour and width it relies on, and later steps depend on what earlier
     * ones left behind.
     */
    Paint paint = new Paint();
    Path path = new Path();

    /**
     * Tile edge length, 30% of the width. dimenSpacerCol is the 5% gap between tiles and also
     * scales the strokes, arrows and label text.
     */
    float dimenBigCol;
    float dimenSpacerCol;
    int colorGray;
    int colorGreen;
    int colorOrange;
    int colorWhite;
    Rect TextBoundsRect = new Rect();
    RectF TextBoxRect = new RectF();

    /**
     * Null until the first onSizeChanged, which replaces all five on every size change.
     */
    public RectF ModulesButtonRect;
    public RectF GridButtonRect;
    public RectF BatteryButtonRect;
    public RectF HomeButtonRect;
    public RectF InverterButtonRect;

    /**
     * Loaded once. LayerDrawableToBitmap resets their bounds on each draw.
     */
    LayerDrawable ModulesButtonDrawable;
    LayerDrawable GridButtonDrawable;
    LayerDrawable HomeButtonDrawable;
    LayerDrawable InverterButtonDrawable;
    LayerDrawable InverterButtonPlenticoryDrawable;
    LayerDrawable BatteryButtonDrawable;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming spec mode is ignored, so AT_MOST and UNSPECIFIED sizes are taken as-is.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        Debug.add("onMeasure: " + desiredWidth + "x" + desiredHeight);

        // A zero dimension copies the other one, making the view square. For example, 600 and 0
        // become 600x600, while 0 and 0 stay 0x0.
        if (desiredWidth == 0)
            desiredWidth = desiredHeight;
        if (desiredHeight == 0)
            desiredHeight = desiredWidth;

        // Wrapping each size in an EXACTLY spec makes getDefaultSize return that size unchanged,
        // so the suggested minimums have no effect.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), MeasureSpec.makeMeasureSpec(
                desiredWidth, MeasureSpec.EXACTLY)), getDefaultSize(getSuggestedMinimumHeight(),
                MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With w = 1000 this gives 300 and 50. Three tiles plus two gaps (0.3·3 + 0.05·2) fill the
        // width exactly.
        dimenBigCol = (float)w * 0.3f;
        dimenSpacerCol = (float)w * 0.05f;

        ModulesButtonRect = new RectF(0, 0, dimenBigCol, dimenBigCol);
        GridButtonRect = new RectF(w - dimenBigCol,0, w,dimenBigCol);
        // Bottom tiles are placed from h, but onDraw's connector coordinates come only from w. The
        // connectors therefore meet these tiles only when h equals w.
        BatteryButtonRect = new RectF(0,h - dimenBigCol,dimenBigCol,h);
        HomeButtonRect = new RectF(w - dimenBigCol,h - dimenBigCol,w,h);
        // Sits one gap in from the top-left tile on both axes. At w = 1000 it spans 350 to 650,
        // centred at 500.
        InverterButtonRect = new RectF(
                dimenBigCol + dimenSpacerCol,
                dimenBigCol + dimenSpacerCol,
                dimenBigCol + dimenSpacerCol + dimenBigCol,
                dimenBigCol + dimenSpacerCol + dimenBigCol);
    }

    Context ctx;

    public LiveView(Context context) {
        super(context);

        ctx = context;
        initRessources();
    }

    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ctx = context;
        initRessources();
    }

    public LiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ctx = context;
        initRessources();
    }

    /**
     * Colours and drawables are read once per view. Each drawable resource must inflate to a
     * LayerDrawable, or the cast throws.
     */
    protected void initRessources() {
        colorGreen = ctx.getResources().getColor(R.color.quatefen_green);
        colorGray = ctx.getResources().getColor(R.color.gray_verylight);
        colorOrange = ctx.getResources().getColor(R.color.orange);
        colorWhite = ctx.getResources().getColor(R.color.white);

        ModulesButtonDrawable = (LayerDrawable)ctx.getResources().getDrawable(R.drawable.liveview_cells_v2);
        GridButtonDrawable = (LayerDrawable)ctx.getResources().getDrawable(R.drawable.liveview_netz_v2);
        HomeButtonDrawable = (LayerDrawable)ctx.getResources().getDrawable(R.drawable.liveview_home_v2);
        InverterButtonDrawable = (LayerDrawable)ctx.getResources().getDrawable(R.drawable.liveview_inverter_v2);
        InverterButtonPlenticoryDrawable = (LayerDrawable)ctx.getResources().getDrawable(R.drawable.liveview_inverter_plenticore);
        BatteryButtonDrawable = (LayerDrawable)ctx.getResources().getDrawable(R.drawable.liveview_battery_v2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // These defaults (gray, no arrow, "0W") stand for any connector whose value is zero, and
        // for all of them when summary is null.
        int colorLeft = colorGray;
        TriangleDirection directionLeft = TriangleDirection.NONE;
        int colorRight = colorGray;
        TriangleDirection directionRight = TriangleDirection.NONE;
        int colorLeftBottom = colorGray;
        TriangleDirection directionLeftBottom = TriangleDirection.NONE;
        int colorRightBottom = colorGray;
        TriangleDirection directionRightBottom = TriangleDirection.NONE;

        String textLeft = "0W";
        String textRight = "0W";
        String textLeftBottom = "0W";
        String textRightBottom = "0W";
        Boolean inverterSCB = false;

        if(summary != null) {
            // Modules (top left)
            if(summary.getDcPowerSum().intValue() > 0) {
                colorLeft = colorGreen;
                textLeft = summary.getDcPowerSum().intValue() + "W";
                directionLeft = TriangleDirection.SOUTH;
            }
            // Battery (bottom left)
            if(summary.getBatteryPowerSum().intValue() != 0) {
                textLeftBottom = Math.abs(summary.getBatteryPowerSum().intValue()) +"W";
                if(summary.getBatteryPowerSum() > 0) {
                    colorLeftBottom = colorOrange;
                    directionLeftBottom = TriangleDirection.SOUTH;
                }
                else {
                    colorLeftBottom = colorGreen;
                    directionLeftBottom = TriangleDirection.NORTH;
                }
            }
            // Grid (top right)
            if(Math.abs(summary.getGridPowerSum()) != 0) {
                if(summary.getGridPowerSum() < 0) {
                    colorRight = colorGreen;
                    directionRight = TriangleDirection.NORTH;
                }
                else {
                    colorRight = colorOrange;
                    directionRight = TriangleDirection.SOUTH;
                }
                textRight = Math.abs(summary.getGridPowerSum().intValue()) +"W";
            }
            // Home (bottom right)
            if(summary.getHomePowerSum() != 0) {
                if(summary.getHomePowerSum() > 0) {
                    colorRightBottom = colorOrange;
                    directionRightBottom = TriangleDirection.SOUTH;
                }
                else {
                    colorRightBottom = colorGreen;
                    directionRightBottom = TriangleDirection.NORTH;
                }
                textRightBottom = Math.abs(summary.getHomePowerSum().intValue())+"W";
            }
            // Only selects which inverter drawable is drawn further down.
            if(summary.isAnyScbCapable())
                inverterSCB = true;
        }


        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorWhite);
        paint.setAntiAlias(true);
        // Covers the whole canvas each frame, so nothing from an earlier frame shows through.
        canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(),paint);

        // The stroke is half a gap (25 at w = 1000). Square caps extend each line end by half the
        // stroke.
        paint.setStrokeWidth(dimenSpacerCol/2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        paint.setColor(colorLeft);
        path.reset();
        // Starts half a stroke below the top-left tile, so the cap reaches its edge at y = 300. It
        // runs down to y = 450 (50 above the inverter centre), then right to x = 350. The inverter
        // tile drawn later hides the end cap.
        path.moveTo(dimenBigCol/2,dimenBigCol + (paint.getStrokeWidth()/2));
        path.lineTo(dimenBigCol/2,dimenBigCol + dimenSpacerCol + dimenBigCol/2 - dimenSpacerCol);
        path.lineTo(dimenBigCol + dimenSpacerCol, dimenBigCol + dimenSpacerCol + dimenBigCol/2 - dimenSpacerCol);
        canvas.drawPath(path,paint);

        paint.setColor(colorLeftBottom);
        path.reset();
        // Mirror of the top-left connector. It starts at 687.5 so the cap meets y = 700, and bends
        // at y = 550, 50 below the inverter centre.
        path.moveTo(dimenBigCol/2,dimenBigCol + dimenBigCol + dimenSpacerCol + dimenSpacerCol - (paint.getStrokeWidth()/2));
        path.lineTo(dimenBigCol/2,dimenBigCol + dimenSpacerCol + dimenBigCol/2 + dimenSpacerCol);
        path.lineTo(dimenBigCol + dimenSpacerCol, dimenBigCol + dimenSpacerCol + dimenBigCol/2 + dimenSpacerCol);

        canvas.drawPath(path,paint);

        paint.setColor(colorRight);
        path.reset();
        // The vertical leg sits at x = 850, the centre of the right column. The horizontal leg
        // ends at the inverter's right edge, x = 650.
        path.moveTo(dimenBigCol + dimenSpacerCol + dimenBigCol + dimenSpacerCol + dimenBigCol/2,dimenBigCol + (paint.getStrokeWidth()/2));
        path.lineTo(dimenBigCol + dimenSpacerCol + dimenBigCol + dimenSpacerCol + dimenBigCol/2,dimenBigCol + dimenSpacerCol + dimenBigCol/2 - dimenSpacerCol);
        path.lineTo(dimenBigCol + dimenSpacerCol + dimenBigCol, dimenBigCol + dimenSpacerCol + dimenBigCol/2 - dimenSpacerCol);
        canvas.drawPath(path,paint);

        paint.setColor(colorRightBottom);
        path.reset();
        path.moveTo(dimenBigCol + dimenSpacerCol + dimenBigCol + dimenSpacerCol + dimenBigCol/2,dimenBigCol + dimenBigCol + dimenSpacerCol + dimenSpacerCol - (paint.getStrokeWidth()/2));
        path.lineTo(dimenBigCol + dimenSpacerCol + dimenBigCol + dimenSpacerCol + dimenBigCol/2,dimenBigCol + dimenSpacerCol + dimenBigCol/2 + dimenSpacerCol);
        path.lineTo(dimenBigCol + dimenSpacerCol + dimenBigCol, dimenBigCol + dimenSpacerCol + dimenBigCol/2 + dimenSpacerCol);
        canvas.drawPath(path,paint);

        // Tiles are drawn after the connectors so they cover the connector caps. Each call renders
        // a fresh bitmap.
        canvas.drawBitmap(LayerDrawableToBitmap(ModulesButtonDrawable,ModulesButtonRect),
                null,
                ModulesButtonRect,
                null);
        canvas.drawBitmap(LayerDrawableToBitmap(GridButtonDrawable,GridButtonRect),
                null,
                GridButtonRect,
                null
        );
        canvas.drawBitmap(LayerDrawableToBitmap(BatteryButtonDrawable,BatteryButtonRect),
                null,
                BatteryButtonRect,
                null
        );
        canvas.drawBitmap(LayerDrawableToBitmap(HomeButtonDrawable,HomeButtonRect),
                null,
                HomeButtonRect,
                null);
        // The SCB flag swaps in the alternative inverter artwork. The tile position stays the
        // same.
        if(inverterSCB == true) {
            canvas.drawBitmap(LayerDrawableToBitmap(InverterButtonPlenticoryDrawable, InverterButtonRect),
                    null,
                    InverterButtonRect,
                    null);
        }
        else {
            canvas.drawBitmap(LayerDrawableToBitmap(InverterButtonDrawable, InverterButtonRect),
                    null,
                    InverterButtonRect,
                    null);
        }

        if(directionLeft.equals(TriangleDirection.NONE) == false) {
            // paint.getStrokeWidth() read here is still gap/2, the connector stroke. The later
            // blocks use gap/2 itself, as this block sets the stroke to gap/5.
            pthArr = CalculateTriangle(dimenBigCol/2,dimenBigCol + dimenBigCol/4 + (paint.getStrokeWidth()/4), dimenSpacerCol * 1.25f, directionLeft);
            // The white stroke is dimenSpacerCol/5 wide (10 at w = 1000) and centred on the edges,
            // so half of it shows around the fill drawn next. The path is not closed, so the
            // stroke covers only the two sides meeting at the apex, while the fill closes the base
            // implicitly.
            paint.setColor(colorWhite);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((dimenSpacerCol/5));
            canvas.drawPath(pthArr[1], paint);

            paint.setColor(colorLeft);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(pthArr[0], paint);
        }

        if(directionLeftBottom.equals(TriangleDirection.NONE) == false) {
            // Mirror of the top arrow. At w = 1000 its centre is y = 700 − (75 + 6.25) = 618.75,
            // with length 62.5.
            pthArr = CalculateTriangle(dimenBigCol/2,dimenBigCol + dimenSpacerCol + dimenBigCol + dimenSpacerCol - (dimenBigCol/4 + (dimenSpacerCol/2/4)), dimenSpacerCol * 1.25f, directionLeftBottom);
            paint.setColor(colorWhite);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((dimenSpacerCol/5));
            canvas.drawPath(pthArr[1], paint);

            paint.setColor(colorLeftBottom);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(pthArr[0], paint);
        }

        if(directionRight.equals(TriangleDirection.NONE) == false) {
            // dimenSpacerCol/2/4 equals the stroke/4 used in the left block, so both top arrows
            // sit at y = 381.25 at w = 1000.
            pthArr = CalculateTriangle(dimenBigCol + dimenSpacerCol + dimenBigCol + dimenSpacerCol + dimenBigCol/2,dimenBigCol + dimenBigCol / 4 + (dimenSpacerCol/2/4), dimenSpacerCol * 1.25f, directionRight);
            paint.setColor(colorWhite);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((dimenSpacerCol/5));
            canvas.drawPath(pthArr[1], paint);

            paint.setColor(colorRight);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(pthArr[0], paint);
        }

        if(directionRightBottom.equals(TriangleDirection.NONE) == false) {
            pthArr = CalculateTriangle(dimenBigCol + dimenSpacerCol + dimenBigCol + dimenSpacerCol + dimenBigCol/2, dimenBigCol + dimenSpacerCol + dimenBigCol + dimenSpacerCol - (dimenBigCol/4 + (dimenSpacerCol/2/4)), dimenSpacerCol * 1.25f, directionRightBottom);
            paint.setColor(colorWhite);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((dimenSpacerCol/5));
            canvas.drawPath(pthArr[1], paint);

            paint.setColor(colorRightBottom);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(pthArr[0], paint);
        }

        // Labels sit centred on the horizontal legs. Here cX = 150 + (150 + 50)/2 = 250, halfway
        // between 150 and 350, with cY = 450. Text size is about 33.3 at w = 1000, and the box
        // takes the connector's colour.
        DrawTextBoxRect(
                (dimenBigCol / 2) + ((dimenBigCol / 2 + dimenSpacerCol) /2),
                dimenBigCol + dimenSpacerCol + dimenBigCol / 2 - dimenSpacerCol,
                dimenSpacerCol / 4,
                dimenSpacerCol / 6,
                textLeft,
                (dimenSpacerCol / 1.5f),
                paint,
                colorWhite,
                colorLeft,
                canvas,
                dimenSpacerCol / 4
        );

        DrawTextBoxRect(
                (dimenBigCol / 2) + ((dimenBigCol / 2 + dimenSpacerCol) /2),
                dimenBigCol + dimenSpacerCol + dimenBigCol / 2 + dimenSpacerCol,
                dimenSpacerCol / 4,
                dimenSpacerCol / 6,
                textLeftBottom,
                (dimenSpacerCol / 1.5f),
                paint,
                colorWhite,
                colorLeftBottom,
                canvas,
                dimenSpacerCol / 4
        );

        // cX = 700 + (150 − 50)/2 = 750, halfway between the inverter edge at 650 and the leg at
        // 850.
        DrawTextBoxRect(
                (dimenBigCol + dimenSpacerCol + dimenBigCol + dimenSpacerCol) + ((dimenBigCol / 2 - dimenSpacerCol) /2),
                dimenBigCol + dimenSpacerCol + dimenBigCol / 2 - dimenSpacerCol,
                dimenSpacerCol / 4,
                dimenSpacerCol / 6,
                textRight,
                (dimenSpacerCol / 1.5f),
                paint,
                colorWhite,
                colorRight,
                canvas,
                dimenSpacerCol / 4
        );

        DrawTextBoxRect(
                (dimenBigCol + dimenSpacerCol + dimenBigCol + dimenSpacerCol) + ((dimenBigCol / 2 - dimenSpacerCol) /2),
                dimenBigCol + dimenSpacerCol + dimenBigCol / 2 + dimenSpacerCol,
                dimenSpacerCol / 4,
                dimenSpacerCol / 6,
                textRightBottom,
                (dimenSpacerCol / 1.5f),
                paint,
                colorWhite,
                colorRightBottom,
                canvas,
                dimenSpacerCol / 4
        );
    }

    /**
     * Measures the text, pads it by the borders on each side and centres the box on (cX, cY). It
     * fills a rounded box in color and draws the text in textColor. The caller's paint is left
     * with FILL style, this text size, centre alignment and textColor.
     */
    private void DrawTextBoxRect(float cX, float cY, float borderTextHorizontal, float borderTextVertical, String text, float textSize, Paint paint, int textColor, int color, Canvas canvas, float cornerRadius) {
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect TextBoundsRect = new Rect(0,0,0,0);
        paint.getTextBounds(text, 0, text.length(), TextBoundsRect);

        float width = TextBoundsRect.width() + borderTextHorizontal + borderTextHorizontal;
        float height = TextBoundsRect.height() + borderTextVertical + borderTextVertical;

        // For example, 80x24 text bounds with borders of 12.5 and 8.33 give a 105 x 40.7 box.
        RectF TextBoxRect = new RectF(cX - (width / 2), cY - (height / 2), cX + (width / 2), cY + (height / 2));

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(TextBoxRect, cornerRadius, cornerRadius, paint);

        paint.setColor(textColor);
        // Centre alignment makes x the box centre. ascent() is negative, so subtracting ascent/1.5
        // moves the baseline down.
        canvas.drawText(text, TextBoxRect.centerX(), TextBoxRect.top + borderTextVertical + ((TextBoundsRect.height() - (paint.ascent() / 1.5f)) / 2), paint);

    }

    /**
     * Sizes are truncated to whole pixels. The drawable is rendered into its own bitmap at the
     * origin and later stretched into rect.
     */
    private Bitmap LayerDrawableToBitmap(LayerDrawable layerDrawable, RectF rect) {
        // Bitmap.createBitmap rejects a zero width or height, so rect must be at least one pixel
        // each way. rect must also be non-null, which needs a prior onSizeChanged.
        Bitmap bitmap = Bitmap.createBitmap((int)rect.width(),(int)rect.height(),Bitmap.Config.ARGB_8888);
        layerDrawable.setBounds(0,0,(int)rect.width(),(int)rect.height());
        layerDrawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Builds an isosceles triangle with base and height both equal to length, centred on (x, y).
     * direction must be NORTH or SOUTH, since any other value leaves the points null and the first
     * moveTo throws.
     */
    private Path[] CalculateTriangle(float x, float y, float length, TriangleDirection direction) {
        PointF p1 = null, p2 = null, p3 = null;

        if(direction == TriangleDirection.NORTH) {
            // With x = 150, y = 381.25 and length = 62.5, NORTH gives base corners (118.75, 412.5)
            // and (181.25, 412.5) and apex (150, 350).
            p1 = new PointF(x-(length/2), y + (length / 2));
            p2 = new PointF(p1.x + length, p1.y);
            p3 = new PointF(p1.x + (length / 2), p1.y - length);
        }
        else if(direction == TriangleDirection.SOUTH) {
            p1 = new PointF(x-(length/2), y - (length / 2));
            p2 = new PointF(p1.x + length, p1.y);
            p3 = new PointF(p1.x + (length / 2), p1.y + length);
        }

        // Index 0, p1→p2→p3, is used for the fill. Index 1, p1→p3→p2, is used for the white
        // outline.
        Path PathClockwise = new Path();
        PathClockwise.moveTo(p1.x, p1.y);
        PathClockwise.lineTo(p2.x, p2.y);
        PathClockwise.lineTo(p3.x, p3.y);

        Path PathCounterClockwise = new Path();
        PathCounterClockwise.moveTo(p1.x, p1.y);
        PathCounterClockwise.lineTo(p3.x, p3.y);
        PathCounterClockwise.lineTo(p2.x, p2.y);

        return new Path[]{PathClockwise, PathCounterClockwise};
    }


    /**
     * A null list is ignored: the previous summary stays and no redraw is requested. Otherwise
     * invalidate schedules onDraw with the new summary.
     */
    public void setWechselrichterStatusSummary(ArrayList<WechselrichterStatus> status) {
        if(status != null) {
            summary = new WechselrichterStatusSummary(status);
            invalidate();
        }
    }
}
