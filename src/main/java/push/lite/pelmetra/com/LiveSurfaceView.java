/*
 * Paints video frames into its surface and overlays status icons for covered, lost and recording
 * channels. Each of the three reDraw overloads follows the same order. It locks a canvas from the
 * shared holder, paints a black square from the origin and draws the frame or frames. It then
 * posts the canvas in a finally block, so a failed draw still releases the lock. Callers drive
 * every repaint, because the surface callbacks do nothing, and when lockCanvas returns null (for
 * example before a surface exists) the drawing is skipped. The icon bitmaps and paints are built
 * once in init and reused by all calls.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class LiveSurfaceView 
      extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    /**
     * Set by each reDraw from lockCanvas and read again in that same call's finally block to post
     * it.
     */
    private Canvas canvas;
    /**
     * paint draws the white outline divider lines in the array overload; paintB fills the black
     * background square using its default fill style.
     */
    private Paint paint = new Paint(), paintB = new Paint();
    /**
     * Decoded once in init: bmCover and bmVLoss mark covered and lost channels, and bmRecord is
     * the badge of the single-channel overload.
     */
    private Bitmap bmCover, bmVLoss, bmRecord;
    /**
     * Matched against the CH argument of the composite reDraw to choose a 2x2, 3x3 or 4x4 grid.
     * Any other value draws the frame with no overlays.
     */
    static final int DVR_4_CUT = 17;
    static final int DVR_9_CUT = 18;
    static final int DVR_16_CUT = 19;

    public LiveSurfaceView(Context context) {
        super(context);
        init();
    }

    public LiveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors. It decodes the overlay icons from app resources, sets up
     * both paints and registers this view for surface callbacks on its holder.
     */
    private void init() {
        bmCover = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_cover);
        bmVLoss = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_loss);
        bmRecord= BitmapFactory.decodeResource(getResources(), R.drawable.record_status);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);

        paintB.setColor(Color.BLACK);

        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
    }

    /**
     * Empty, like the other two callbacks: nothing is drawn here, so a frame appears only when a
     * caller invokes reDraw.
     */
    public void surfaceChanged(SurfaceHolder holder, 
               int format, int width, int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {

    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Draws one composite frame scaled into rectF and overlays cover and loss icons per grid cell.
     * In the 4 and 9 cell modes, videoDispCH gives the 1-based channel number shown in each cell,
     * and an icon is drawn only if that channel's flag is set. In any grid mode, vCover and vLoss
     * are indexed up to 15, so shorter arrays throw into the catch after whatever was already
     * drawn.
     */
    public void reDraw(Bitmap bitmap, RectF rectF, boolean[] vCover, boolean[] vLoss, int CH, byte[] videoDispCH) {
        int i, W1, W2, W3, H1, H2, H3, BW, BH, LL;
        try {
            canvas = holder.lockCanvas(null);
            if (canvas != null) {
                // Clears a fixed 1280 by 1280 square from the origin, so parts of the previous
                // frame outside rectF do not linger inside that square.
                canvas.drawRect(0, 0, 1280, 1280, paintB);
                canvas.drawBitmap(bitmap, null, rectF, null);

                // Horizontal icon positions are offset by rectF.left, while the vertical ones
                // below are measured from the surface top and do not add rectF.top.
                LL = (int) rectF.left;
                BW = (int) rectF.width();
                BH = (int) rectF.height();

                if(CH == DVR_4_CUT) {
                    // W1 and H1 are a quarter of the frame, which is the centre of the left half
                    // and the top half. For a 1280 by 720 frame at left 0, the top-left icon lands
                    // at 320-16=304, 180-16=164, and the top-right one at x 1280-320-16=944.
                    W1 = BW/4;
                    H1 = BH/4;

                    // Channel i is shown in quadrant i % 4
                    for(i=0;i<16; ++i)
                    {
                        if ((i % 4) == 0 && vCover[i] && videoDispCH[0] == (i+1)) {
                            canvas.drawBitmap(bmCover, LL+W1-16, H1-16, null);//左上
                        }
                        if ((i % 4) == 1 && vCover[i] && videoDispCH[1] == (i+1)) {
                            canvas.drawBitmap(bmCover, LL+BW-W1-16, H1-16, null);//右上
                        }
                        if ((i % 4) == 2 && vCover[i] && videoDispCH[2] == (i+1)) {
                            canvas.drawBitmap(bmCover, LL+W1-16, BH-H1-16, null);  //左下
                        }
                        if ((i % 4) == 3 && vCover[i] && videoDispCH[3] == (i+1)) {
                            canvas.drawBitmap(bmCover, LL+BW-W1-16, BH-H1-16, null);  //右下
                        }
                    }
                    // Loss icons are drawn after all cover icons, so when both flags are set for a
                    // shown channel the loss icon is painted over the cover icon at the same spot.
                    for(i=0;i<16; ++i)
                    {
                        if ((i % 4) == 0 && vLoss[i] && videoDispCH[0] == (i+1)) {
                            canvas.drawBitmap(bmVLoss, LL+W1-16, H1-16, null);//左上
                        }
                        if ((i % 4) == 1 && vLoss[i] && videoDispCH[1] == (i+1)) {
                            canvas.drawBitmap(bmVLoss, LL+BW-W1-16, H1-16, null);//右上
                        }
                        if ((i % 4) == 2 && vLoss[i] && videoDispCH[2] == (i+1)) {
                            canvas.drawBitmap(bmVLoss, LL+W1-16, BH-H1-16, null);  //左下
                        }
                        if ((i % 4) == 3 && vLoss[i] && videoDispCH[3] == (i+1)) {
                            canvas.drawBitmap(bmVLoss, LL+BW-W1-16, BH-H1-16, null);  //右下
                        }
                    }
                }else if(CH == DVR_9_CUT){
                    // A sixth and a half of the frame give the centres of the first and middle
                    // column or row, and BW-W1 gives the last. Cell k accepts channel k+1 or k+8,
                    // checked through index k or k+7. For example, the top-left cell draws a cover
                    // icon when it shows channel 1 with vCover[0] set, or channel 8 with vCover[7]
                    // set.
                    W1 = BW/6;
                    W2 = BW/2;
                    H1 = BH/6;
                    H2 = BH/2;
                    if ((vCover[0] && videoDispCH[0] == 1)||(vCover[7] && videoDispCH[0] == 8)) {
                        canvas.drawBitmap(bmCover, LL+W1-16, H1-16, null);  //左上
                    }
                    if ((vCover[1] && videoDispCH[1] == 2)||(vCover[8] && videoDispCH[1] == 9)) {
                        canvas.drawBitmap(bmCover, LL+W2-16, H1-16, null);  //中上
                    }
                    if ((vCover[2] && videoDispCH[2] == 3)||(vCover[9] && videoDispCH[2] == 10)) {
                        canvas.drawBitmap(bmCover, LL+BW-W1-16, H1-16, null);  //右上
                    }

                    if ((vCover[3] && videoDispCH[3] == 4)||(vCover[10] && videoDispCH[3] == 11)) {
                        canvas.drawBitmap(bmCover, LL+W1-16, H2-16, null);  //左中
                    }
                    if ((vCover[4] && videoDispCH[4] == 5)||(vCover[11] && videoDispCH[4] == 12)) {
                        canvas.drawBitmap(bmCover, LL+W2-16, H2-16, null);  //中中
                    }
                    if ((vCover[5] && videoDispCH[5] == 6)||(vCover[12] && videoDispCH[5] == 13)) {
                        canvas.drawBitmap(bmCover, LL+BW-W1-16, H2-16, null);  //右中
                    }
                    if ((vCover[6] && videoDispCH[6] == 7)||(vCover[13] && videoDispCH[6] == 14)) {
                        canvas.drawBitmap(bmCover, LL+W1-16, BH-H1-16, null);  //左下
                    }
                    if ((vCover[7] && videoDispCH[7] == 8)||(vCover[14] && videoDispCH[7] == 15)) {
                        canvas.drawBitmap(bmCover, LL+W2-16, BH-H1-16, null);  //中下
                    }
                    if ((vCover[8] && videoDispCH[8] == 9)||(vCover[15] && videoDispCH[8] == 16)) {
                        canvas.drawBitmap(bmCover, LL+BW-W1-16, BH-H1-16, null);  //右下
                    }


                    // Uses the same cell checks as the cover block and runs afterwards, so loss
                    // icons sit above cover icons.
                    if ((vLoss[0] && videoDispCH[0] == 1)||(vLoss[7] && videoDispCH[0] == 8)) {
                        canvas.drawBitmap(bmVLoss, LL+W1-16, H1-16, null);  //左上
                    }
                    if ((vLoss[1] && videoDispCH[1] == 2)||(vLoss[8] && videoDispCH[1] == 9)) {
                        canvas.drawBitmap(bmVLoss, LL+W2-16, H1-16, null);  //中上
                    }
                    if ((vLoss[2] && videoDispCH[2] == 3)||(vLoss[9] && videoDispCH[2] == 10)) {
                        canvas.drawBitmap(bmVLoss, LL+BW-W1-16, H1-16, null);  //右上
                    }

                    if ((vLoss[3] && videoDispCH[3] == 4)||(vLoss[10] && videoDispCH[3] == 11)) {
                        canvas.drawBitmap(bmVLoss, LL+W1-16, H2-16, null);  //左中
                    }
                    if ((vLoss[4] && videoDispCH[4] == 5)||(vLoss[11] && videoDispCH[4] == 12)) {
                        canvas.drawBitmap(bmVLoss, LL+W2-16, H2-16, null);  //中中
                    }
                    if ((vLoss[5] && videoDispCH[5] == 6)||(vLoss[12] && videoDispCH[5] == 13)) {
                        canvas.drawBitmap(bmVLoss, LL+BW-W1-16, H2-16, null);  //右中
                    }
                    if ((vLoss[6] && videoDispCH[6] == 7)||(vLoss[13] && videoDispCH[6] == 14)) {
                        canvas.drawBitmap(bmVLoss, LL+W1-16, BH-H1-16, null);  //左下
                    }
                    if ((vLoss[7] && videoDispCH[7] == 8)||(vLoss[14] && videoDispCH[7] == 15)) {
                        canvas.drawBitmap(bmVLoss, LL+W2-16, BH-H1-16, null);  //中下
                    }
                    if ((vLoss[8] && videoDispCH[8] == 9)||(vLoss[15] && videoDispCH[8] == 16)) {
                        canvas.drawBitmap(bmVLoss, LL+BW-W1-16, BH-H1-16, null);  //右下
                    }

                }else if(CH == DVR_16_CUT){
                    // Column centres come from subtracting the half-column W1 from each column's
                    // right edge. With BW 1280, W1 is 160 and the centres are 160, 640-160=480,
                    // 960-160=800 and 1280-160=1120; rows work the same way from BH. BW*3/4
                    // multiplies before dividing, so only one truncation happens.
                    W1 = BW/8;
                    W2 = BW/2;
                    W3 = BW*3/4;
                    H1 = BH/8;
                    H2 = BH/2;
                    H3 = BH*3/4;
                    // videoDispCH is not read in this mode: flag index i maps to row i/4 and
                    // column i%4, reading left to right, top to bottom.
                    if (vCover[0]){canvas.drawBitmap(bmCover, LL+W1-16, H1-16, null);}  //第一排第一張圖
                    if (vCover[1]){canvas.drawBitmap(bmCover, LL+W2-W1-16, H1-16, null);}  //第一排第二張圖
                    if (vCover[2]){canvas.drawBitmap(bmCover, LL+W3-W1-16, H1-16, null);}  //第一排第三張圖
                    if (vCover[3]){canvas.drawBitmap(bmCover, LL+BW-W1-16, H1-16, null);}  //第一排第四張圖

                    if (vCover[4]){canvas.drawBitmap(bmCover, LL+W1-16, H2-H1-16, null);}  //第二排第一張圖
                    if (vCover[5]){canvas.drawBitmap(bmCover, LL+W2-W1-16, H2-H1-16, null);} //第二排第二張圖
                    if (vCover[6]){canvas.drawBitmap(bmCover, LL+W3-W1-16, H2-H1-16, null);} //第二排第三張圖
                    if (vCover[7]){canvas.drawBitmap(bmCover, LL+BW-W1-16, H2-H1-16, null);} //第二排第四張圖

                    if (vCover[8]){canvas.drawBitmap(bmCover, LL+W1-16, H3-H1-16, null);} //第三排第一張圖
                    if (vCover[9]){canvas.drawBitmap(bmCover, LL+W2-W1-16, H3-H1-16, null);} //第三排第二張圖
                    if (vCover[10]){canvas.drawBitmap(bmCover, LL+W3-W1-16, H3-H1-16, null);} //第三排第三張圖
                    if (vCover[11]){canvas.drawBitmap(bmCover, LL+BW-W1-16, H3-H1-16, null);} //第三排第四張圖

                    if (vCover[12]){canvas.drawBitmap(bmCover, LL+W1-16, BH-H1-16, null);} //第四排第一張圖
                    if (vCover[13]){canvas.drawBitmap(bmCover, LL+W2-W1-16, BH-H1-16, null);} //第四排第二張圖
                    if (vCover[14]){canvas.drawBitmap(bmCover, LL+W3-W1-16, BH-H1-16, null);} //第四排第三張圖
                    if (vCover[15]){canvas.drawBitmap(bmCover, LL+BW-W1-16, BH-H1-16, null);}  //第四排第四張圖



                    // Loss icons for the same cells, painted after the covers so they overlay them
                    // when both flags are set.
                    if (vLoss[0]){canvas.drawBitmap(bmVLoss, LL+W1-16, H1-16, null);}  //第一排第一張圖
                    if (vLoss[1]){canvas.drawBitmap(bmVLoss, LL+W2-W1-16, H1-16, null);}  //第一排第二張圖
                    if (vLoss[2]){canvas.drawBitmap(bmVLoss, LL+W3-W1-16, H1-16, null);}  //第一排第三張圖
                    if (vLoss[3]){canvas.drawBitmap(bmVLoss, LL+BW-W1-16, H1-16, null);}  //第一排第四張圖

                    if (vLoss[4]){canvas.drawBitmap(bmVLoss, LL+W1-16, H2-H1-16, null);}  //第二排第一張圖
                    if (vLoss[5]){canvas.drawBitmap(bmVLoss, LL+W2-W1-16, H2-H1-16, null);} //第二排第二張圖
                    if (vLoss[6]){canvas.drawBitmap(bmVLoss, LL+W3-W1-16, H2-H1-16, null);} //第二排第三張圖
                    if (vLoss[7]){canvas.drawBitmap(bmVLoss, LL+BW-W1-16, H2-H1-16, null);} //第二排第四張圖

                    if (vLoss[8]){canvas.drawBitmap(bmVLoss, LL+W1-16, H3-H1-16, null);} //第三排第一張圖
                    if (vLoss[9]){canvas.drawBitmap(bmVLoss, LL+W2-W1-16, H3-H1-16, null);} //第三排第二張圖
                    if (vLoss[10]){canvas.drawBitmap(bmVLoss, LL+W3-W1-16, H3-H1-16, null);} //第三排第三張圖
                    if (vLoss[11]){canvas.drawBitmap(bmVLoss, LL+BW-W1-16, H3-H1-16, null);} //第三排第四張圖

                    if (vLoss[12]){canvas.drawBitmap(bmVLoss, LL+W1-16, BH-H1-16, null);} //第四排第一張圖
                    if (vLoss[13]){canvas.drawBitmap(bmVLoss, LL+W2-W1-16, BH-H1-16, null);} //第四排第二張圖
                    if (vLoss[14]){canvas.drawBitmap(bmVLoss, LL+W3-W1-16, BH-H1-16, null);} //第四排第三張圖
                    if (vLoss[15]){canvas.drawBitmap(bmVLoss, LL+BW-W1-16, BH-H1-16, null);}  //第四排第四張圖

                }

            }
        } catch(Exception e) {
            // Any failure, such as a short flag or channel array, skips the remaining overlays,
            // and the finally block still posts what was drawn.
            e.printStackTrace();
            Log.e("Live", "MMMMM Exception e=" + e.toString());
        } finally {
            if (canvas != null) {
                // Posting releases the canvas lock. Skipping it would leave the surface locked
                // when the next reDraw calls lockCanvas.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Draws a single channel scaled into rectF. Cover takes precedence over loss: either flag
     * replaces the frame with only its icon on the black background, shifted 16 pixels up and left
     * of the rect centre. The record badge appears at the fixed point 20,20, and only when the
     * frame itself is shown.
     */
    public void reDraw(Bitmap bitmap, RectF rectF, boolean vCover, boolean vLoss, boolean vRecord) {

        try {
            canvas = holder.lockCanvas(null);
            if (canvas != null) {
                canvas.drawRect(0, 0, 1280, 1280, paintB);
                if (vCover){
                    canvas.drawBitmap(bmCover, rectF.centerX()-16, rectF.centerY()-16, null);
                }else if (vLoss) {
                    canvas.drawBitmap(bmVLoss, rectF.centerX() - 16, rectF.centerY() - 16, null);
                }else {
                    canvas.drawBitmap(bitmap, null, rectF, null);

                    if(vRecord)
                    {
                        canvas.drawBitmap(bmRecord, 20, 20, null);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("ZZZZZ Exception e=" + e.toString());
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Draws each bitmap into the rect with the same index, using the same cover-then-loss
     * precedence as the single-channel overload. rectF, vCover and vLoss must be at least as long
     * as bitmap.
     */
    public void reDraw(Bitmap[] bitmap, RectF[] rectF, boolean[] vCover, boolean[] vLoss) {

        try {
            canvas = holder.lockCanvas(null);
            if (canvas != null) {
                canvas.drawRect(0, 0, 1280, 1280, paintB);
                for (int i = 0; bitmap.length > i; ++i) {
                    if (vCover[i]) {
                        canvas.drawBitmap(bmCover, rectF[i].centerX() - 16, rectF[i].centerY() - 16, null);
                    } else if (vLoss[i]) {
                        canvas.drawBitmap(bmVLoss, rectF[i].centerX() - 16, rectF[i].centerY() - 16, null);
                    } else {
                        canvas.drawBitmap(bitmap[i], null, rectF[i], null);
                    }
                }
                // The divider lines read rectF[0], [1] and [3], so they expect a 2x2 layout with
                // tile 1 right of tile 0 and tile 3 at the bottom right. The vertical line runs
                // one pixel left of tile 1, from tile 0's top to tile 3's bottom. The horizontal
                // line follows tile 0's bottom edge to one pixel before tile 1's right edge. With
                // fewer than four rects the indexing throws into the catch after the tiles are
                // already drawn.
                canvas.drawLine(rectF[1].left-1, rectF[0].top, rectF[1].left-1, rectF[3].bottom, paint);  // Vertical
                canvas.drawLine(rectF[0].left, rectF[0].bottom, rectF[1].right-1, rectF[0].bottom, paint);  // Horizontal
                
            }
        } catch (Exception e) {
            System.out.println("ZZZZZ[] Exception e=" + e.toString());
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
