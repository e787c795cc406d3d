/*
 * On each global layout, stretches the separator ImageView to the anchor view along one axis and
 * redraws it as a new bitmap holding one cyan line of stroke width 3. Orientation 1 sets the width
 * and draws from the top edge to the bottom centre. Any other value sets the height and draws from
 * the left edge to the middle of the right edge. The start point is given in screen coordinates
 * and is shifted into the image's own coordinates.
 */
package app.sunmoon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Takes one of the separators and sets to proper length adjusted to the header viewer
 */
public final class SeparatorLineDrawer implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int orientation;
    public final ImageView imageView;
    public final View anchorView;
    public final int startX;
    public final int startY;
    public SeparatorLineDrawer(final int orientation, final ImageView imageView, final View anchorView, final int startX, final int startY) {
        this.orientation = orientation;
        this.imageView = imageView;
        this.anchorView = anchorView;
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public final void onGlobalLayout() {
        final ImageView image = this.imageView;
        final int orientation = this.orientation;
        final ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        // The new size goes only into the layout params; the bitmap below uses the view's current
        // getWidth and getHeight.
        if (orientation == 1) {
            layoutParams.width = this.anchorView.getWidth();
        }
        else {
            layoutParams.height = this.anchorView.getHeight();
        }
        final int[] location = new int[2];
        image.getLocationOnScreen(location);
        final Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        // createBitmap throws IllegalArgumentException when either size is 0, as it is before the
        // image has been laid out.
        final Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.CYAN);
        paint.setStrokeWidth(3.0f);
        if (orientation == 1) {
            // With startX 340 and the image at screen x 100, 400 wide and 50 high, the line runs
            // from (240, 0) to (200, 50).
            canvas.drawLine(this.startX - rect.left, 0.0f, (float)(width / 2.0), height, paint);
        }
        else {
            canvas.drawLine(0.0f, this.startY - rect.top, width, (float)(height / 2.0), paint);
        }
        image.setImageBitmap(bitmap);
    }
}
