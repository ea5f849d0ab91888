/*
 * Draws the left-hand connector graphic of a live power view. A vertical line sits one third of
 * the height in from the left and is split around the middle, giving an upper branch for the DC
 * sum and a lower branch for the battery sum. Each branch bends right to the view's right edge and
 * carries a rounded watt label. Repaint stores the latest WechselrichterStatus list and
 * invalidates; onDraw then wraps that list in a new WechselrichterStatusSummary and picks each
 * branch's colour and arrow direction from the sign of its sum. The remaining overrides log and
 * pass through to ImageView, except onMeasure, which also adopts the spec sizes.
 */
package com.quatefen.piko.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.Drawing;
import com.quatefen.piko.models.WechselrichterStatus;
import com.quatefen.piko.models.WechselrichterStatusSummary;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LiveViewImageViewLeftConnectors extends ImageView {
	/**
	 * Latest list given to Repaint; it stays null until then, and onDraw replaces null with an
	 * empty list before building the summary.
	 */
	private ArrayList<WechselrichterStatus> mStatus = null;
	/**
	 * Rebuilt from mStatus on every onDraw, so it reflects the list passed to the most recent
	 * Repaint.
	 */
	WechselrichterStatusSummary summary;
	/**
	 * Paint for the thick connector lines; each branch in onDraw sets its colour before drawing
	 * with it.
	 */
	private Paint p_line = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Paint for the arrow triangles; each arrow is drawn twice, once with FILL for the coloured
	 * body and once with STROKE for the outline.
	 */
	private Paint p_path = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pattern "0" prints whole watts with no decimals, e.g. 1234.6 becomes "1235".
	 */
	DecimalFormat df = new DecimalFormat("0");
	/**
	 * Single Path object passed to every Drawing triangle call in onDraw.
	 */
	private Path pa = new Path();
	
    public LiveViewImageViewLeftConnectors(Context context) {
        super(context);
    }

    public LiveViewImageViewLeftConnectors(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveViewImageViewLeftConnectors(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); 
    }

	/*
	* (non-Javadoc)
	* @see android.view.View#onLayout(boolean, int, int, int, int)
	*/
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Only logs the new bounds; ImageView still does the layout.
		Log.v("PAINTING", "############## onLayout l" + left + " x t" + top + " , r" + right + " x b" + bottom);
		super.onLayout(changed, left, top, right, bottom);
	}

	/*
	* (non-Javadoc)
	* @see android.view.View#invalidateDrawable(android.graphics.drawable.Drawable)
	*/
	@Override
	public void invalidateDrawable(Drawable drawable) {
		Log.v("PAINTING", "invalidateDrawable called");
		super.invalidateDrawable(drawable);
	}

	/*
	* (non-Javadoc)
	* @see android.view.View#onMeasure(int, int)
	*/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.v("PAINTING", "onMEasure called: " + MeasureSpec.getMode(widthMeasureSpec) + " (" + MeasureSpec.getSize(widthMeasureSpec) +") - " + MeasureSpec.getMode(heightMeasureSpec) + " (" + MeasureSpec.getSize(heightMeasureSpec) + ")");
		// Takes the sizes offered by the parent as the measured size whatever the spec mode is,
		// then runs the ImageView measurement.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Before the first Repaint, this keeps the summary from being constructed from null.
        if (mStatus == null)
            mStatus = new ArrayList<WechselrichterStatus>();
        
        float strokeWidth = getResources().getDimension(R.dimen.live_view_stroke_size);
        float textSize = getResources().getDimension(R.dimen.live_view_font_size);
        
        /*
         * 
         * v_l = x of the vertical line
         * h_l = y of the upper horizontal line (vertical line to right edge)
         * h_r = y of the lower horizontal line (vertical line to right edge)
         * m   = x of the value labels, halfway between the vertical line and the right edge
         * 
         */
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        Log.v("PAINTING", "############## REPAINTING ON " + w + "x" + h);
        
        // v_l is one third of the height. For example, with h=300, strokeWidth=4 and a width of
        // 600: v_l=100, h_l=150-8=142, h_r=300-142=158, so the two branches leave a 16 px gap
        // around the middle, and m=600-(600-100)/2=350.
        float v_l  = (2f/3f) * h / 2f;
        float h_l  = h / 2f - (strokeWidth * 2f);
        float h_r  = h - h_l;
        // m is the midpoint between the vertical line and the right edge; canvas.getWidth() is the
        // same value as w.
        float m    = canvas.getWidth() - ((canvas.getWidth() - v_l)/2f);
        
        p_line.setStrokeWidth(strokeWidth);
        // p_path is reset to a 2 px stroke on every draw because the branches below switch it to
        // FILL and back.
        p_path.setStyle(Paint.Style.STROKE);
        p_path.setStrokeWidth(2f);
        
        // check status and assign values
        summary = new WechselrichterStatusSummary(mStatus);
        
        // solar panel - power comes from solar panel side
        if (summary.getDcPowerSum() > 0.0)
        {
            // Positive DC sum: green line from the top down to h_l, then right to the edge.
            p_line.setColor(getResources().getColor(R.color.quatefen_green));
            p_path.setColor(getResources().getColor(R.color.quatefen_green));
            canvas.drawLine(v_l, 0, v_l, h_l, p_line);
            // The horizontal line starts half a stroke left of v_l so it covers the outer half of
            // the vertical stroke and closes the corner.
            canvas.drawLine(v_l - (strokeWidth / 2f), h_l, canvas.getWidth(), h_l, p_line);
            p_path.setStyle(Paint.Style.FILL);
            // Arrow centred on the upper vertical segment at h_l/2, sized 2.5 stroke widths; the
            // white_dark outline is drawn after the fill so it sits on top.
            canvas.drawPath(Drawing.drawTriangleDown(pa, v_l, h_l / 2f, strokeWidth * 2.5f), p_path);
            
    		p_path.setColor(getResources().getColor(R.color.white_dark));
    		p_path.setStyle(Paint.Style.STROKE);
    		canvas.drawPath(Drawing.drawTriangleBoundDown(pa, v_l, h_l / 2f, strokeWidth * 2.5f), p_path);
    		
            // Label is centred on the branch line at (m, h_l).
            Drawing.DrawTextRoundedBackground(m, h_l, df.format(summary.getDcPowerSum()) + "W", canvas, textSize, 5f,
            getResources().getColor(R.color.white), 
            getResources().getColor(R.color.quatefen_green));
        }
        else
        {
            // Zero or negative DC sum: gray branch with no arrow; the label shows the sum as
            // formatted, sign included.
            p_line.setColor(getResources().getColor(R.color.gray_verylight));
            canvas.drawLine(v_l, 0, v_l, h_l, p_line);
            canvas.drawLine(v_l - (strokeWidth / 2f), h_l, canvas.getWidth(), h_l, p_line);
            Drawing.DrawTextRoundedBackground(m, h_l, df.format(summary.getDcPowerSum()) + "W", canvas, textSize, 5f,
                    getResources().getColor(R.color.white),
                    getResources().getColor(R.color.gray_verylight));
        }
        
        // battery
        if (summary.getBatteryPowerSum() == 0.0)
        {
            // Battery sum exactly zero: gray branch, no arrow.
            p_line.setColor(getResources().getColor(R.color.gray_verylight));;
            canvas.drawLine(v_l, h_r, v_l, h, p_line);
            canvas.drawLine(v_l - (strokeWidth / 2f), h_r, w, h_r, p_line);
            Drawing.DrawTextRoundedBackground(m, h_r, df.format(summary.getBatteryPowerSum()) + "W", canvas, textSize, 5f,
            getResources().getColor(R.color.white), 
            getResources().getColor(R.color.gray_verylight));
        }
        else if (summary.getBatteryPowerSum() > 0.0)
        {
            // Positive battery sum: orange with a downward arrow at the middle of the lower
            // vertical segment, h_r+(h-h_r)/2, e.g. 158+(300-158)/2=229.
            p_line.setColor(getResources().getColor(R.color.orange));;
            p_path.setColor(getResources().getColor(R.color.orange));
            canvas.drawLine(v_l, h_r, v_l, h, p_line);
            canvas.drawLine(v_l - (strokeWidth / 2f), h_r, w, h_r, p_line);
            p_path.setStyle(Paint.Style.FILL);
            canvas.drawPath(Drawing.drawTriangleDown(pa, v_l, h_r + ((h - h_r) / 2f), strokeWidth * 2.5f), p_path);
            
    		p_path.setColor(getResources().getColor(R.color.white_dark));
    		p_path.setStyle(Paint.Style.STROKE);
    		canvas.drawPath(Drawing.drawTriangleBoundDown(pa, v_l, h_r + ((h - h_r) / 2f), strokeWidth * 2.5f), p_path);
            Drawing.DrawTextRoundedBackground(m, h_r, df.format(Math.abs(summary.getBatteryPowerSum())) + "W", canvas, textSize, 5f,
                   getResources().getColor(R.color.white), 
                    getResources().getColor(R.color.orange));
        }
        else
        {
            // Negative battery sum: green with an upward arrow; the label uses Math.abs, so -850.4
            // shows "850W".
            p_line.setColor(getResources().getColor(R.color.quatefen_green));;
            p_path.setColor(getResources().getColor(R.color.quatefen_green));
            canvas.drawLine(v_l, h_r, v_l, h, p_line);
            canvas.drawLine(v_l - (strokeWidth / 2f), h_r, w, h_r, p_line);
            p_path.setStyle(Paint.Style.FILL);
            canvas.drawPath(Drawing.drawTriangleUp(pa, v_l, h_r + ((h - h_r) / 2f), strokeWidth * 2.5f), p_path);
            
            p_path.setColor(getResources().getColor(R.color.white_dark));
            p_path.setStyle(Paint.Style.STROKE);
            canvas.drawPath(Drawing.drawTriangleBoundUp(pa, v_l, h_r + ((h - h_r) / 2f), strokeWidth * 2.5f), p_path);
            
            Drawing.DrawTextRoundedBackground(m, h_r, df.format(Math.abs(summary.getBatteryPowerSum())) + "W", canvas, textSize, 5f,
            getResources().getColor(R.color.white), 
            getResources().getColor(R.color.quatefen_green));
        }
    }
    
    /**
     * Keeps a reference to the caller's list and only schedules a redraw; the summary is computed
     * later in onDraw.
     */
    public void Repaint(ArrayList<WechselrichterStatus> status) {
        mStatus = status;
        invalidate();
    }

	/*
	* (non-Javadoc)
	* @see android.view.View#onSizeChanged(int, int, int, int)
	*/
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only logs the size change; ImageView handles the rest.
		Log.v("PRINTING", "SizeChanged! New: " + w + "x" + h + ", Old" + oldw + "x" + oldh);
		super.onSizeChanged(w, h, oldw, oldh);
	}
    
}
