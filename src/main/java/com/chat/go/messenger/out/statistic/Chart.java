/*
 * Draws a ring chart of launch shares, with the total launch count and a "Use Rate" label in its
 * middle. On each draw it reloads data through UsageStats and recomputes the ring geometry from
 * the current width. It then strokes up to five consecutive arcs clockwise from the top, each
 * sweep being one app's share of 360 degrees. With two or more shares it paints white wedges
 * across the ring, one at the top and one after each of the first four arcs, so adjacent segments
 * look separated. arcBounds is set in onMeasure and read in onDraw; the other geometry fields are
 * overwritten on every draw.
 */
package com.chat.go.messenger.out.statistic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.chat.go.messenger.R;

public class Chart extends View {

    private Context context;
    /**
     * Holds the angles from the latest draw; only the first five entries are painted.
     */
    private float[] values;

    private float halfWidth;
    private float arcRadius;
    private RectF arcBounds;
    private float strokeWidth;
    private Paint textPaint;
    private Paint arcPaint;


    /**
     * Both radii overshoot the stroke by 5 px on each side, so the white wedges cut through the
     * whole ring.
     */
    float outerRadius, innerRadius;
    private float sweepAngle;
    /**
     * Half-width in degrees of each separating wedge at its outer edge, giving a 4-degree wedge
     * there.
     */
    private float edgeAngle = 2f;
    private float centerX;
    private float centerY;
    /**
     * In radians, unlike the degree values, because it is added after Math.toRadians.
     */
    private float gapAngle;
    private Paint fillPaint;
    private Path fillPath;
    private float outerStartX;
    private float outerStartY;
    private float outerEndX;
    private float outerEndY;
    private float innerStartX;
    private float innerStartY;
    private float innerEndX;
    private float innerEndY;

    /**
     * Must run after layout because it reads getWidth(). The view is treated as square, since
     * centerY copies centerX.
     */
    private void updateGeometry() {
        halfWidth = getWidth() / 2f; // 宽度的一半
        arcRadius = halfWidth - strokeWidth; // 实际内半径
        outerRadius = halfWidth + 5f; // 外边的
        innerRadius = arcRadius - 5f; // 里边的
        centerX = getWidth() / 2f; // 圆心坐标
        centerY = centerX;
        // Simplifies to asin(sin 2° × strokeWidth / arcRadius). For a width of 400 px and
        // strokeWidth of 56.5 px, halfWidth is 200, arcRadius is 143.5, and the result is about
        // 0.0137 rad (0.79°). Each inner corner is pushed that much further from the wedge's
        // middle.
        gapAngle = (float) Math.asin(
                (((float) (Math.sin(Math.toRadians(2d)) * halfWidth) -
                        (float) (Math.sin(Math.toRadians(2d)) * arcRadius))) / arcRadius
        );
    }

    /**
     * Paints, arcBounds, strokeWidth and the context field are set by the (Context, AttributeSet,
     * int) constructor, which the other two reach.
     */
    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs,
                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        values = new float[0];
        // 28 dp, so the ring thickness scales with screen density; onMeasure insets arcBounds by
        // half of this.
        strokeWidth = DisplayUtil.dpToPx(getResources(), 28);
        textPaint = new Paint();
        arcPaint = new Paint();
        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcBounds = new RectF();
    }

    /**
     * Draws the total launch count as a large number with "Use Rate" beneath it, both centred on
     * the view width.
     */
    private void drawCenterLabel(Canvas canvas) {
        // A zero total gets the larger 30 sp size, so a lone "0" fills more of the middle.
        if (UsageStats.totalLaunchCount(context) > 0) {
            textPaint.setTextSize(DisplayUtil.spToPx(getResources(), 24));
        } else {
            textPaint.setTextSize(DisplayUtil.spToPx(getResources(), 30));
        }
        textPaint.setColor(ContextCompat.getColor(context, R.color.dark_gray_text));
        // ascent is negative, so this is half the text height. Adding it to the centre places the
        // baseline where the number sits vertically centred.
        float halfTitleHeight = -(textPaint.descent() + textPaint.ascent()) / 2;
        float top = getWidth() / 2f + halfTitleHeight;
        String title = Integer.toString(UsageStats.totalLaunchCount(getContext()));
        float titleWidth = textPaint.measureText(title);
        float left = (getWidth() - titleWidth) / 2f;
        canvas.drawText(title, left, top, textPaint);
        textPaint.setColor(ContextCompat.getColor(context, R.color.gray_text));
        textPaint.setTextSize(DisplayUtil.spToPx(getResources(), 14));
        title = "Use Rate";
        titleWidth = textPaint.measureText(title);
        left = (getWidth() - titleWidth) / 2f;
        // Moves the baseline down by the height of the 14 sp label text plus 8 dp below the
        // number's baseline.
        top = top - (textPaint.descent() + textPaint.ascent()) + DisplayUtil.dpToPx(getResources(), 8);
        canvas.drawText(title, left, top, textPaint);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The label is drawn even when there are no apps, before the early return below.
        drawCenterLabel(canvas);
        updateGeometry();
        // With no apps nothing more is drawn; usageAngles would return an empty array and
        // values[0] would be out of bounds.
        if (UsageStats.countApps(context) <= 0) {
            return;
        }
        values = UsageStats.usageAngles(context);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Canvas angles run clockwise from the positive x axis, so -91 starts one degree before
        // twelve o'clock.
        canvas.drawArc(arcBounds, -91, values[0], false, arcPaint);

        // Each arc starts where the previous one ended, so the segments tile the ring in list
        // order.
        float startAngle = -91 + values[0];
        if (values.length > 1) {
            arcPaint.setColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
            canvas.drawArc(arcBounds, startAngle, values[1], false, arcPaint);
            startAngle += values[1];
        }
        if (values.length > 2) {
            arcPaint.setColor(ContextCompat.getColor(context, android.R.color.holo_green_light));
            canvas.drawArc(arcBounds, startAngle, values[2], false, arcPaint);
            startAngle += values[2];
        }

        if (values.length > 3) {
            arcPaint.setColor(ContextCompat.getColor(context, R.color.blue_bg));
            canvas.drawArc(arcBounds, startAngle, values[3], false, arcPaint);
            startAngle += values[3];
        }
        // A fifth share reuses the second share's colour; shares beyond the fifth are not drawn.
        if (values.length > 4) {
            arcPaint.setColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
            canvas.drawArc(arcBounds, startAngle, values[4], false, arcPaint);
        }

        // Wedges are needed only where two segments meet, so a single share gets none.
        if (values.length > 1) {
            if (this.fillPaint == null) {
                this.fillPaint = new Paint();
                this.fillPaint.setColor(Color.WHITE);
                this.fillPaint.setStyle(Paint.Style.FILL);
            }
            if (this.fillPath == null) {
                this.fillPath = new Path();
                this.fillPath.setFillType(Path.FillType.EVEN_ODD);
            }
            // The wedges of the last frame are dropped, so even-odd does not cancel them out.
            this.fillPath.reset();

            // Wedge angles are measured from the positive y axis, with x from sin and y from cos,
            // so -180 points straight up. Subtracting a share moves clockwise: a first share of
            // 90° gives -270, which puts the next wedge at three o'clock, where that arc ends.
            sweepAngle = -180;
            outerStartX = (float) (centerX + outerRadius * Math.sin(Math.toRadians(sweepAngle - edgeAngle)));
            outerStartY = (float) (centerY + outerRadius * Math.cos(Math.toRadians(sweepAngle - edgeAngle)));
            outerEndX = (float) (centerX + outerRadius * Math.sin(Math.toRadians(sweepAngle + edgeAngle)));
            outerEndY = (float) (centerY + outerRadius * Math.cos(Math.toRadians(sweepAngle + edgeAngle)));
            innerStartX = (float) (centerX + innerRadius * Math.sin(Math.toRadians(sweepAngle - edgeAngle) - gapAngle));
            innerStartY = (float) (centerY + innerRadius * Math.cos(Math.toRadians(sweepAngle - edgeAngle) - gapAngle));
            innerEndX = (float) (centerX + innerRadius * Math.sin(Math.toRadians(sweepAngle + edgeAngle) + gapAngle));
            innerEndY = (float) (centerY + innerRadius * Math.cos(Math.toRadians(sweepAngle + edgeAngle) + gapAngle));
            // The outer corners span ±2° at outerRadius. The inner corners add gapAngle, which
            // keeps the gap close to a constant width through the ring instead of narrowing toward
            // the centre.
            fillPath.moveTo(outerStartX, outerStartY);
            fillPath.lineTo(outerEndX, outerEndY);
            fillPath.lineTo(innerEndX, innerEndY);
            fillPath.lineTo(innerStartX, innerStartY);
            fillPath.close();
            // The path keeps every wedge added so far, so each drawPath repaints the earlier
            // wedges along with the new one.
            canvas.drawPath(fillPath, fillPaint);

            // Marks the end of the first share, where the second arc begins.
            sweepAngle = sweepAngle - values[0];
            outerStartX = (float) (centerX + outerRadius * Math.sin(Math.toRadians(sweepAngle - edgeAngle)));
            outerStartY = (float) (centerY + outerRadius * Math.cos(Math.toRadians(sweepAngle - edgeAngle)));
            outerEndX = (float) (centerX + outerRadius * Math.sin(Math.toRadians(sweepAngle + edgeAngle)));
            outerEndY = (float) (centerY + outerRadius * Math.cos(Math.toRadians(sweepAngle + edgeAngle)));
            innerStartX = (float) (centerX + innerRadius * Math.sin(Math.toRadians(sweepAngle - edgeAngle) - gapAngle));
            innerStartY = (float) (centerY + innerRadius * Math.cos(Math.toRadians(sweepAngle - edgeAngle) - gapAngle));
            innerEndX = (float) (centerX + innerRadius * Math.sin(Math.toRadians(sweepAngle + edgeAngle) + gapAngle));
            innerEndY = (float) (centerY + innerRadius * Math.cos(Math.toRadians(sweepAngle + edgeAngle) + gapAngle));
            fillPath.moveTo(outerStartX, outerStartY);
            fillPath.lineTo(outerEndX, outerEndY);
            fillPath.lineTo(innerEndX, innerEndY);
            fillPath.lineTo(innerStartX, innerStartY);
            fillPath.close();
            canvas.drawPath(fillPath, fillPaint);
        }

        // Each later block advances by the preceding share, so a wedge is placed at the end of the
        // second, third or fourth arc only when another share follows it.
        if (values.length > 2) {
            sweepAngle = sweepAngle - values[1];
            outerStartX = (float) (centerX + outerRadius * Math.sin(Math.toRadians(sweepAngle - edgeAngle)));
            outerStartY = (float) (centerY + outerRadius * Math.cos(Math.toRadians(sweepAngle - edgeAngle)));
            outerEndX = (float) (centerX + outerRadius * Math.sin(Math.toRadians(sweepAngle + edgeAngle)));
            outerEndY = (float) (centerY + outerRadius * Math.cos(Math.toRadians(sweepAngle + edgeAngle)));
            innerStartX = (float) (centerX + innerRadius * Math.sin(Math.toRadians(sweepAngle - edgeAngle) - gapAngle));
            innerStartY = (float) (centerY + innerRadius * Math.cos(Math.toRadians(sweepAngle - edgeAngle) - gapAngle));
            innerEndX = (float) (centerX + innerRadius * Math.sin(Math.toRadians(sweepAngle + edgeAngle) + gapAngle));
            innerEndY = (float) (centerY + innerRadius * Math.cos(Math.toRadians(sweepAngle + edgeAngle) + gapAngle));
            fillPath.moveTo(outerStartX, outerStartY);
            fillPath.lineTo(outerEndX, outerEndY);
            fillPath.lineTo(innerEndX, innerEndY);
            fillPath.lineTo(innerStartX, innerStartY);
            fillPath.close();
            canvas.drawPath(fillPath, fillPaint);
        }

        if (values.length > 3) {
            sweepAngle = sweepAngle - values[2];
            outerStartX = (float) (centerX + outerRadius * Math.sin(Math.toRadians(sweepAngle - edgeAngle)));
            outerStartY = (float) (centerY + outerRadius * Math.cos(Math.toRadians(sweepAngle - edgeAngle)));
            outerEndX = (float) (centerX + outerRadius * Math.sin(Math.toRadians(sweepAngle + edgeAngle)));
            outerEndY = (float) (centerY + outerRadius * Math.cos(Math.toRadians(sweepAngle + edgeAngle)));
            innerStartX = (float) (centerX + innerRadius * Math.sin(Math.toRadians(sweepAngle - edgeAngle) - gapAngle));
            innerStartY = (float) (centerY + innerRadius * Math.cos(Math.toRadians(sweepAngle - edgeAngle) - gapAngle));
            innerEndX = (float) (centerX + innerRadius * Math.sin(Math.toRadians(sweepAngle + edgeAngle) + gapAngle));
            innerEndY = (float) (centerY + innerRadius * Math.cos(Math.toRadians(sweepAngle + edgeAngle) + gapAngle));
            fillPath.moveTo(outerStartX, outerStartY);
            fillPath.lineTo(outerEndX, outerEndY);
            fillPath.lineTo(innerEndX, innerEndY);
            fillPath.lineTo(innerStartX, innerStartY);
            fillPath.close();
            canvas.drawPath(fillPath, fillPaint);
        }

        if (values.length > 4) {
            sweepAngle = sweepAngle - values[3];
            outerStartX = (float) (centerX + outerRadius * Math.sin(Math.toRadians(sweepAngle - edgeAngle)));
            outerStartY = (float) (centerY + outerRadius * Math.cos(Math.toRadians(sweepAngle - edgeAngle)));
            outerEndX = (float) (centerX + outerRadius * Math.sin(Math.toRadians(sweepAngle + edgeAngle)));
            outerEndY = (float) (centerY + outerRadius * Math.cos(Math.toRadians(sweepAngle + edgeAngle)));
            innerStartX = (float) (centerX + innerRadius * Math.sin(Math.toRadians(sweepAngle - edgeAngle) - gapAngle));
            innerStartY = (float) (centerY + innerRadius * Math.cos(Math.toRadians(sweepAngle - edgeAngle) - gapAngle));
            innerEndX = (float) (centerX + innerRadius * Math.sin(Math.toRadians(sweepAngle + edgeAngle) + gapAngle));
            innerEndY = (float) (centerY + innerRadius * Math.cos(Math.toRadians(sweepAngle + edgeAngle) + gapAngle));
            fillPath.moveTo(outerStartX, outerStartY);
            fillPath.lineTo(outerEndX, outerEndY);
            fillPath.lineTo(innerEndX, innerEndY);
            fillPath.lineTo(innerStartX, innerStartY);
            fillPath.close();
            canvas.drawPath(fillPath, fillPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Insetting by half the stroke keeps the whole stroke inside the view. For a square view,
        // the stroke's inner edge then lies at halfWidth - strokeWidth, which is arcRadius in
        // updateGeometry.
        arcBounds.set(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2);
    }

}
