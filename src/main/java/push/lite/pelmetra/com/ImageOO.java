/*
 * Data holder pairing a bitmap with cut-line drawing settings and video-loss and cover flags.
 */
package push.lite.pelmetra.com;

import android.graphics.Bitmap;

public class ImageOO {
	public Bitmap bitmap = null;					//绘制图片
	public boolean drawCutLine = false;
	public int drawCutMode = 17;
	public boolean VLoss = false;
	public boolean Cover = false;
}
