/*
 * Custom view that draws a bar chart of in and out counts, one slot per IVS.Counts entry, at a
 * fixed size given by the caller. onDraw lays out a plot area inside scaled margins, draws five
 * grid lines labelled from getMaxCount()'s rounded top value, then draws each slot's green in bar
 * and magenta out bar with a 1-based label. With ivsOutCountHide set, the in bar fills both halves
 * of its slot and out bars are not drawn. Pixel sizes go through sc(), which applies
 * PelmetraLib.scale.
 */
package com.pelmetra.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.TypeDefine;

public class IVS_GraphView extends View {

    private final String TAG = "IVS_GraphView";
    /**
     * Kept by reference from the constructor and read on every draw.
     */
    private IVS.Counts mCount[];
    // Assign Default Values
    private int ScreenWidth = 1920;
    private int ScreenHeight = 1080;
    private boolean isIVSOutHide = false;
    private String mChartTitle = "";
    Paint p1 = new Paint();
    Paint p2 = new Paint();
    Paint p3 = new Paint();
    Paint pBarIn = new Paint();
    Paint pBarOut = new Paint();

    private void LOG(String data) {
        PelmetraLib.LOG(TypeDefine.LL.D, TAG, data);
    }

    public IVS_GraphView(Context context, String Title, IVS.Counts count[],
                         int screenwidth, int screenheight, boolean ivsOutCountHide) {
        super(context);
        this.setBackgroundColor(Color.BLACK);
        mChartTitle = Title;
        mCount = count;
        ScreenWidth = screenwidth;
        ScreenHeight = screenheight;
        isIVSOutHide = ivsOutCountHide;
        preparePaint();
    }

    public void onDraw(Canvas canvas) {
        int palign = sc(36), rmargin = sc(10), tmargin = sc(36), bmargin = sc(40);
        // Plot area left after the margins; the axes run along its left and bottom edges.
        int LineHeight = ScreenHeight - tmargin - bmargin, LineWidth = ScreenWidth - palign - rmargin;
        // Integer division, so leftover pixels fall into the lowest band. For example, a height of
        // 1004 gives bands of 200 and a bottom band of 204.
        int InternalLineHeight = LineHeight/5;

        // Y Axis
        int spaceY = InternalLineHeight;
        int lenY = sc(2);
        int maxCount = getMaxCount();
        // getMaxCount() returns a multiple of 5, so the labels divide evenly. For a top of 40 they
        // read 40, 32, 24, 16, 8.
        int avgCount = maxCount/5;
        int barPadding = sc(2);

        // Title
        Paint bcaption = newPaint(Color.YELLOW, 18, Paint.Align.CENTER);
        canvas.drawText(mChartTitle, ScreenWidth/2, sc(24), bcaption);

        //Horizontal
        canvas.drawLine(palign, tmargin, palign+LineWidth, tmargin, p3);
        canvas.drawLine(palign, tmargin+spaceY, palign+LineWidth, tmargin+spaceY, p3);
        canvas.drawLine(palign, tmargin+spaceY*2, palign+LineWidth, tmargin+spaceY*2, p3);
        canvas.drawLine(palign, tmargin+spaceY*3, palign+LineWidth, tmargin+spaceY*3, p3);
        canvas.drawLine(palign, tmargin+spaceY*4, palign+LineWidth, tmargin+spaceY*4, p3);
        canvas.drawLine(palign-lenY, tmargin, palign + lenY, tmargin, p2);
        canvas.drawLine(palign-lenY, tmargin+spaceY, palign + lenY, tmargin+spaceY, p2);
        canvas.drawLine(palign-lenY, tmargin+spaceY*2, palign + lenY, tmargin+spaceY*2, p2);
        canvas.drawLine(palign-lenY, tmargin+spaceY*3, palign + lenY, tmargin+spaceY*3, p2);
        canvas.drawLine(palign-lenY, tmargin+spaceY*4, palign + lenY, tmargin+spaceY*4, p2);

        // Counter
        Paint cCount = newPaint(Color.WHITE, 12, Paint.Align.RIGHT);
        int offX = 10;
        int offY = sc(4);
        canvas.drawText(maxCount + "", palign-offX, tmargin+offY, cCount);
        canvas.drawText(avgCount*4 + "", palign-offX, tmargin+spaceY+offY, cCount);
        canvas.drawText(avgCount*3 + "", palign-offX, tmargin+spaceY*2+offY, cCount);
        canvas.drawText(avgCount*2 + "", palign-offX, tmargin+spaceY*3+offY, cCount);
        canvas.drawText(avgCount*1 + "", palign-offX, tmargin+spaceY*4+offY, cCount);

        // Draw Bar
        int count_length = mCount.length;
        // Slot width per entry. Each bar is half the slot minus padding on both sides. For
        // example, a width of 1000 with 24 entries and padding 2 gives a slot of 41 and bars of
        // 18. An empty array makes this division throw ArithmeticException.
        int lnp = (LineWidth / count_length);
        int blen = (lnp - barPadding*2) / 2;
        // Pixels per count. maxCount is at least 5, so this never divides by zero.
        float yscale = ((float) LineHeight) / (float) maxCount;
        // Counter
        Paint ccount = newPaint(Color.WHITE, 12, Paint.Align.CENTER);
        for(int n=0;n<count_length;n++) {
            // Slots step by padding*2 + blen*2, which can be a little less than lnp after
            // rounding, leaving spare space at the right.
            int x = palign + barPadding + ((barPadding*2 + blen*2)*n);
            // Zero counts draw no bar, but the slot label below is still drawn.
            if( mCount[n].in_count > 0 ) {
                int width;
                if(isIVSOutHide){ width = blen*2; } else { width = blen;}
                canvas.drawRect(x, tmargin + LineHeight - (mCount[n].in_count * yscale), x + width,
                        tmargin + LineHeight, pBarIn);
            }
            if( mCount[n].out_count > 0 && !isIVSOutHide) {
                canvas.drawRect(x + blen, tmargin + LineHeight - (mCount[n].out_count * yscale), x + blen*2,
                        tmargin + LineHeight, pBarOut);
            }
            // The label is centred at x + blen, the boundary between the in half and the out half.
            canvas.drawText(( (n+1) + ""), x + blen, tmargin + LineHeight + sc(12), ccount);
        }

        // Axes
        canvas.drawLine(palign, tmargin, palign, tmargin + LineHeight, p1);
        canvas.drawLine(palign, tmargin + LineHeight, palign+LineWidth, tmargin + LineHeight, p1);
    }

    /**
     * Multiplies by the global scale and rounds to the nearest pixel; if reading the scale throws,
     * the unscaled value is returned.
     */
    private int sc(int org) {
        try {
            return (int)(((float)org * PelmetraLib.scale) + 0.5f);
        } catch (Exception ex) {
            return org;
        }
    }

    // Count the Max Point for Y Axis
    private int getMaxCount() {
        int max = 0;
        for(int n=0; n<mCount.length; n++)
        {
            if(mCount[n].in_count > max) max = mCount[n].in_count;
            if(mCount[n].out_count > max) max = mCount[n].out_count;
        }
        if(max > 5) {
            max = (max <= 100)? (max/10 + 1) * 10:
                    (max <= 200)? (max/20 + 1) * 20:
                            (max <= 2000)? (max/100 + 1) * 100:
                                    (max/1000 + 1) * 1000;
        } else { // 5 or less, fix to 5
            max = 5;
        }
        return max;
    }

    /**
     * Text paint with size scaled by sc(); onDraw creates a new one for the title and for each set
     * of labels on every draw.
     */
    private Paint newPaint(int color, int textsize, Paint.Align align) {
        Paint p = new Paint();
        p.setColor(color);
        p.setTextSize(sc(textsize));
        p.setTextAlign(align);
        p.setAntiAlias(true);
        return p;
    }

    /**
     * Line paints for the axes (3 px), ticks (2 px) and grid (1 px), with stroke widths not scaled
     * by sc(). Bar fills are green for in and magenta for out.
     */
    private void preparePaint() {
        p1.setColor(Color.WHITE);
        p1.setStrokeWidth(3);
        p2.setColor(Color.WHITE);
        p2.setStrokeWidth(2);
        p3.setColor(Color.DKGRAY);
        p3.setStrokeWidth(1);
        pBarIn.setColor(Color.GREEN);
        pBarOut.setColor(Color.MAGENTA);
    }

}
