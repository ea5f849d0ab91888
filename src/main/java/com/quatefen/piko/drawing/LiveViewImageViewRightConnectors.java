/*
 * Draws the right-hand connector graphic, mirroring the left one. A vertical line sits one third
 * of the height in from the right edge, with an upper branch for the grid sum and a lower branch
 * for the home sum. Each branch runs left to x=0 and carries a rounded watt label. Repaint stores
 * the status list and invalidates; onDraw wraps it in a new WechselrichterStatusSummary and
 * chooses gray, green or orange plus an arrow direction from the sign of each sum. onMeasure
 * adopts the spec sizes and onSizeChanged only logs.
 */
package com.quatefen.piko.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.Drawing;
import com.quatefen.piko.models.WechselrichterStatus;
import com.quatefen.piko.models.WechselrichterStatusSummary;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LiveViewImageViewRightConnectors extends ImageView {
    /**
     * Latest list given to Repaint; null until then, and onDraw turns null into an empty list.
     */
    private ArrayList<WechselrichterStatus> mStatus = null;
    /**
     * Recreated from mStatus on each onDraw.
     */
    WechselrichterStatusSummary summary;
    /**
     * Paint for the thick connector lines, recoloured in every branch before use.
     */
    private Paint p_line = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint for the arrow triangles, switched between FILL for the body and STROKE for the
     * outline.
     */
    private Paint p_path = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Single Path object handed to every Drawing triangle call.
	 */
	private Path pa = new Path();
    /**
     * Pattern "0" formats labels as whole watts.
     */
    DecimalFormat df = new DecimalFormat("0");

    public LiveViewImageViewRightConnectors(Context context) {
        super(context);
    }

    public LiveViewImageViewRightConnectors(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveViewImageViewRightConnectors(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); 
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Before the first Repaint, this keeps the summary from being constructed from null.
        if (mStatus == null)
            mStatus = new ArrayList<WechselrichterStatus>();

        /*
         * 
         * v_l = x of the vertical line
         * h_l = y of the upper horizontal line (vertical line to left edge)
         * h_r = y of the lower horizontal line (vertical line to left edge)
         * m   = x of the value labels, halfway between the left edge and the vertical line
         * 
         */
        float strokeWidth = getResources().getDimension(R.dimen.live_view_stroke_size);
        float textSize = getResources().getDimension(R.dimen.live_view_font_size);
        
        float w = canvas.getWidth();
        float h_canvas = canvas.getHeight();
        // For example, with h_canvas=300, w=600 and strokeWidth=4: v_l=600-100=500, h_l=142,
        // h_r=158, and m=250, halfway between the left edge and v_l.
        float v_l  = w - (2f/3f) * h_canvas / 2f;
        float h_l  = h_canvas / 2f - (strokeWidth * 2f);
        float h_r  = h_canvas - h_l;
        float m    = v_l / 2f;
        
        // Both paints are reset on every draw because the branches below change p_path's style.
        p_line.setStrokeWidth(strokeWidth);
        p_path.setStyle(Paint.Style.STROKE);
        p_path.setStrokeWidth(2f);
        
        // Built fresh so the labels and colours follow the list from the last Repaint.
        summary = new WechselrichterStatusSummary(mStatus);
        
        // grid
        double gridPowerSum = summary.getGridPowerSum().doubleValue();
        // Math.abs(x)==0.0 holds for both 0.0 and -0.0, the same cases as x==0.0.
        if (Math.abs(gridPowerSum) == 0.0)
        {
            p_line.setColor(getResources().getColor(R.color.gray_verylight));
            p_path.setColor(getResources().getColor(R.color.gray_verylight));
            canvas.drawLine(v_l, 0, v_l, h_l, p_line);
            // The horizontal line starts half a stroke right of v_l and runs left to x=0, so it
            // covers the right half of the vertical stroke at the corner.
            canvas.drawLine(v_l + (strokeWidth / 2f), h_l, 0, h_l, p_line);
            Drawing.DrawTextRoundedBackground(m, h_l, df.format(gridPowerSum) + "W", canvas, textSize, 5f,
            getResources().getColor(R.color.white), 
            getResources().getColor(R.color.gray_verylight));
        }
        else if (gridPowerSum < 0.0)
        {
            // Negative grid sum: green with an upward arrow at h_l/2; the label shows the
            // magnitude, e.g. -1200 becomes "1200W".
            p_line.setColor(getResources().getColor(R.color.quatefen_green));
            p_path.setColor(getResources().getColor(R.color.quatefen_green));
            canvas.drawLine(v_l, 0, v_l, h_l, p_line);
            canvas.drawLine(v_l + (strokeWidth / 2f), h_l, 0, h_l, p_line);
            p_path.setStyle(Paint.Style.FILL);
            canvas.drawPath(Drawing.drawTriangleUp(pa, v_l, h_l / 2f, strokeWidth * 2.5f), p_path);
            
    		p_path.setColor(getResources().getColor(R.color.white_dark));
    		p_path.setStyle(Paint.Style.STROKE);
    		// The outline is drawn after the fill so it sits on top of the coloured body.
    		canvas.drawPath(Drawing.drawTriangleBoundUp(pa, v_l, h_l / 2f, strokeWidth * 2.5f), p_path);
    		
            Drawing.DrawTextRoundedBackground(m, h_l, df.format(Math.abs(gridPowerSum)) + "W", canvas, textSize, 5f, 
                getResources().getColor(R.color.white), 
                getResources().getColor(R.color.quatefen_green));
        }
        else
        {
            // Positive grid sum: orange with a downward arrow at the same spot.
            p_line.setColor(getResources().getColor(R.color.orange));
            p_path.setColor(getResources().getColor(R.color.orange));
            canvas.drawLine(v_l, 0, v_l, h_l, p_line);
            canvas.drawLine(v_l + (strokeWidth / 2f) , h_l, 0, h_l, p_line);
            p_path.setStyle(Paint.Style.FILL);
            canvas.drawPath(Drawing.drawTriangleDown(pa, v_l, h_l / 2f, strokeWidth * 2.5f), p_path);
            
    		p_path.setColor(getResources().getColor(R.color.white_dark));
    		p_path.setStyle(Paint.Style.STROKE);
    		canvas.drawPath(Drawing.drawTriangleBoundDown(pa, v_l, h_l / 2f, strokeWidth * 2.5f), p_path);
    		
            Drawing.DrawTextRoundedBackground(m, h_l, df.format(Math.abs(gridPowerSum)) + "W", canvas, textSize, 5f, 
                getResources().getColor(R.color.white), 
                getResources().getColor(R.color.orange));
        }
        
        // home consumption
        if (summary.getHomePowerSum() == 0.0)
        {
            // Home sum exactly zero: gray branch with no arrow.
            p_line.setColor(getResources().getColor(R.color.gray_verylight));
            canvas.drawLine(v_l, h_r, v_l, h_canvas, p_line);
            canvas.drawLine(v_l + (strokeWidth / 2f), h_r, 0, h_r, p_line);
            Drawing.DrawTextRoundedBackground(m, h_r, df.format(summary.getHomePowerSum()) + "W", canvas, textSize, 5f,
            getResources().getColor(R.color.white), 
            getResources().getColor(R.color.gray_verylight));
        }
        else if (summary.getHomePowerSum() > 0.0)
        {
            // Positive home sum: orange with a downward arrow centred on the lower vertical
            // segment, e.g. 158+(300-158)/2=229.
            p_line.setColor(getResources().getColor(R.color.orange));
            p_path.setColor(getResources().getColor(R.color.orange));
            canvas.drawLine(v_l, h_r, v_l, h_canvas, p_line);
            canvas.drawLine(v_l + (strokeWidth / 2f) , h_r, 0, h_r, p_line);
            p_path.setStyle(Paint.Style.FILL);
            canvas.drawPath(Drawing.drawTriangleDown(pa, v_l, h_r + ((h_canvas - h_r) / 2f), strokeWidth * 2.5f), p_path);
            
    		p_path.setColor(getResources().getColor(R.color.white_dark));
    		p_path.setStyle(Paint.Style.STROKE);
    		canvas.drawPath(Drawing.drawTriangleBoundDown(pa, v_l, h_r + ((h_canvas - h_r) / 2f), strokeWidth * 2.5f), p_path);
    		
            Drawing.DrawTextRoundedBackground(m, h_r, df.format(Math.abs(summary.getHomePowerSum())) + "W", canvas, textSize, 5f, 
                getResources().getColor(R.color.white), 
                getResources().getColor(R.color.orange));
        }
        else
        {
            // Negative home sum: green with an upward arrow; the label uses the absolute value.
            p_line.setColor(getResources().getColor(R.color.quatefen_green));
            p_path.setColor(getResources().getColor(R.color.quatefen_green));
            canvas.drawLine(v_l, h_r, v_l, h_canvas, p_line);
            canvas.drawLine(v_l + (strokeWidth / 2f), h_r, 0, h_r, p_line);
            p_path.setStyle(Paint.Style.FILL);
            canvas.drawPath(Drawing.drawTriangleUp(pa, v_l, h_r + ((h_canvas - h_r) / 2f), strokeWidth * 2.5f), p_path);
            
            p_path.setColor(getResources().getColor(R.color.white_dark));
    		p_path.setStyle(Paint.Style.STROKE);
            canvas.drawPath(Drawing.drawTriangleBoundUp(pa, v_l, h_r + ((h_canvas - h_r) / 2f), strokeWidth * 2.5f), p_path);
            
            Drawing.DrawTextRoundedBackground(m, h_r, df.format(Math.abs(summary.getHomePowerSum())) + "W", canvas, textSize, 5f, 
                getResources().getColor(R.color.white), getResources().getColor(R.color.quatefen_green));
        }
    }
    
    /**
     * Stores a reference to the caller's list and schedules onDraw, which builds the summary from
     * it.
     */
    public void Repaint(ArrayList<WechselrichterStatus> status)
    {
        mStatus = status;
        invalidate();
    }

	/*
	* (non-Javadoc)
	* @see android.view.View#onMeasure(int, int)
	*/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the parent's offered sizes whatever the mode is, then runs the ImageView
		// measurement.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/*
	* (non-Javadoc)
	* @see android.view.View#onSizeChanged(int, int, int, int)
	*/
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only logs the size change.
		Log.v("PRINTING", "SizeChanged! New: " + w + "x" + h + ", Old" + oldw + "x" + oldh);
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
