/*
 * Draws one of a fixed set of line icons, chosen by name, in a single colour on a 24-unit square
 * grid. The grid is scaled to fit the view's padded area and centred. Every icon is stroked with
 * round caps and joins unless it switches the paint to fill. An unknown name falls back to a
 * gear-like shape.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.Button;

public final class IconView extends View {
    public final Paint paint;
    /**
     * Reused on every draw, so onDraw resets it before any icon adds segments; otherwise shapes
     * from earlier frames would be drawn again.
     */
    public final Path path;
    /**
     * Matched in onDraw's switch; it must not be null, because switching on a null String throws
     * NullPointerException.
     */
    public final String icon;
    public final int color;

    public IconView(Activity activity, String icon, int color) {
        super(activity);
        // Anti-aliasing smooths the thin strokes.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.path = new Path();
        this.icon = icon;
        this.color = color;
        // 24 pixels each way, so at minimum size there is one pixel per grid unit.
        setMinimumWidth(24);
        setMinimumHeight(24);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Accessibility services announce a clickable icon as a button; otherwise the View default
        // is kept.
        return isClickable() ? Button.class.getName() : super.getAccessibilityClassName();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Icons are drawn on a 24x24 grid, scaled and centred in the padded area
        float scaleX = ((getWidth() - getPaddingLeft()) - getPaddingRight()) / 24.0f;
        float scaleY = ((getHeight() - getPaddingTop()) - getPaddingBottom()) / 24.0f;
        // Taking the smaller scale keeps the grid square. A 100×60 view with no padding gives 4.17
        // and 2.5, so the scale is 2.5 and the icon is 60×60.
        float scale = Math.min(scaleX, scaleY);
        canvas.save();
        // Moves the origin so the grid's centre (12,12) lands on the padded area's centre. In the
        // 100×60 example the offset is 50 − 30 = 20 across and 30 − 30 = 0 down.
        canvas.translate(getPaddingLeft() + (((getWidth() - getPaddingLeft()) - getPaddingRight()) / 2.0f) + (scale * (-12.0f)), getPaddingTop() + (((getHeight() - getPaddingTop()) - getPaddingBottom()) / 2.0f) + ((-12.0f) * scale));
        // From here on, coordinates are grid units. The 1.8 stroke width scales too, giving 4.5
        // pixels at scale 2.5.
        canvas.scale(scale, scale);
        this.paint.setColor(this.color);
        // Set back to STROKE on every draw because keypad and star_filled switch the shared paint
        // to FILL, which would otherwise carry into later draws.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(1.8f);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.path.reset();
        switch (this.icon) {
            case "back":
                // Left-pointing arrow: a shaft from x 18 to x 5, with two head lines meeting at
                // (5,12).
                canvas.drawLine(18.0f, 12.0f, 5.0f, 12.0f, this.paint);
                canvas.drawLine(5.0f, 12.0f, 11.0f, 6.0f, this.paint);
                canvas.drawLine(5.0f, 12.0f, 11.0f, 18.0f, this.paint);
                break;
            case "block":
                canvas.drawCircle(12.0f, 12.0f, 9.0f, this.paint);
                // Diagonal from top-left to bottom-right across the circle.
                canvas.drawLine(6.0f, 6.0f, 18.0f, 18.0f, this.paint);
                break;
            case "check":
                canvas.drawLine(4.0f, 12.0f, 9.0f, 17.0f, this.paint);
                canvas.drawLine(9.0f, 17.0f, 20.0f, 6.0f, this.paint);
                break;
            case "chevron":
                canvas.drawLine(9.0f, 6.0f, 15.0f, 12.0f, this.paint);
                canvas.drawLine(15.0f, 12.0f, 9.0f, 18.0f, this.paint);
                break;
            case "clock":
                canvas.drawCircle(12.0f, 12.0f, 9.0f, this.paint);
                canvas.drawLine(12.0f, 6.0f, 12.0f, 12.0f, this.paint);
                canvas.drawLine(12.0f, 12.0f, 16.0f, 15.0f, this.paint);
                break;
            case "close":
                canvas.drawLine(6.0f, 6.0f, 18.0f, 18.0f, this.paint);
                canvas.drawLine(18.0f, 6.0f, 6.0f, 18.0f, this.paint);
                break;
            case "contacts":
                canvas.drawCircle(10.0f, 8.0f, 4.0f, this.paint);
                // The arc's bounds run from y 13 to 27, past the grid's bottom edge. A start of
                // 180° with a sweep of 180° draws only the upper half, from (2,20) over the top to
                // (18,20), below the head circle.
                canvas.drawArc(2.0f, 13.0f, 18.0f, 27.0f, 180.0f, 180.0f, false, this.paint);
                // Three short bars to the right of the figure.
                canvas.drawLine(20.0f, 6.0f, 23.0f, 6.0f, this.paint);
                canvas.drawLine(20.0f, 11.0f, 23.0f, 11.0f, this.paint);
                canvas.drawLine(20.0f, 16.0f, 23.0f, 16.0f, this.paint);
                break;
            case "copy":
                canvas.drawRoundRect(8.0f, 7.0f, 21.0f, 21.0f, 2.0f, 2.0f, this.paint);
                // An open polyline, not closed, outlines the back sheet above and to the left of
                // the front rectangle.
                this.path.moveTo(16.0f, 4.0f);
                this.path.lineTo(4.0f, 4.0f);
                this.path.lineTo(4.0f, 16.0f);
                canvas.drawPath(this.path, this.paint);
                break;
            case "folder":
                this.path.moveTo(3.0f, 6.0f);
                this.path.lineTo(10.0f, 6.0f);
                this.path.lineTo(12.0f, 9.0f);
                this.path.lineTo(21.0f, 9.0f);
                this.path.lineTo(21.0f, 20.0f);
                this.path.lineTo(3.0f, 20.0f);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                break;
            case "globe":
                canvas.drawCircle(12.0f, 12.0f, 9.0f, this.paint);
                // A narrow oval inside the circle and a horizontal line through its centre.
                canvas.drawOval(8.0f, 3.0f, 16.0f, 21.0f, this.paint);
                canvas.drawLine(3.0f, 12.0f, 21.0f, 12.0f, this.paint);
                break;
            case "info":
                canvas.drawCircle(12.0f, 12.0f, 9.0f, this.paint);
                // With round caps, the point draws as a dot 1.8 units wide above the vertical
                // stem.
                canvas.drawPoint(12.0f, 7.0f, this.paint);
                canvas.drawLine(12.0f, 11.0f, 12.0f, 17.0f, this.paint);
                break;
            case "keypad":
                this.paint.setStyle(Paint.Style.FILL);
                // x takes 5, 12 and 19 and y takes 4, 11 and 18, so nine filled dots of radius 1.7
                // form a 3×3 grid.
                for (int x = 5; x < 22; x += 7) {
                    for (int y = 4; y < 21; y += 7) {
                        canvas.drawCircle(x, y, 1.7f, this.paint);
                    }
                }
                break;
            case "message":
                canvas.drawRoundRect(3.0f, 3.0f, 21.0f, 18.0f, 4.0f, 4.0f, this.paint);
                // Open tail below the bubble, starting and ending on its bottom edge at y 18.
                this.path.moveTo(7.0f, 18.0f);
                this.path.lineTo(7.0f, 22.0f);
                this.path.lineTo(12.0f, 18.0f);
                canvas.drawPath(this.path, this.paint);
                break;
            case "moon":
                this.path.moveTo(15.0f, 3.0f);
                // Three cubic curves: the first runs from (15,3) to (8,20), the second to (21,13),
                // and the third back to the start (15,3). The closed outline is a crescent.
                this.path.cubicTo(3.0f, 1.0f, 0.0f, 15.0f, 8.0f, 20.0f);
                this.path.cubicTo(15.0f, 24.0f, 22.0f, 18.0f, 21.0f, 13.0f);
                this.path.cubicTo(11.0f, 18.0f, 7.0f, 6.0f, 15.0f, 3.0f);
                canvas.drawPath(this.path, this.paint);
                break;
            case "note":
                canvas.drawRoundRect(4.0f, 3.0f, 20.0f, 22.0f, 2.0f, 2.0f, this.paint);
                canvas.drawLine(8.0f, 8.0f, 16.0f, 8.0f, this.paint);
                canvas.drawLine(8.0f, 12.0f, 16.0f, 12.0f, this.paint);
                canvas.drawLine(8.0f, 16.0f, 13.0f, 16.0f, this.paint);
                break;
            case "pause":
                canvas.drawLine(8.0f, 5.0f, 8.0f, 20.0f, this.paint);
                canvas.drawLine(16.0f, 5.0f, 16.0f, 20.0f, this.paint);
                break;
            case "phone":
                // The final curve ends exactly at the start point (5,3), so the outline looks
                // closed without a close call.
                this.path.moveTo(5.0f, 3.0f);
                this.path.lineTo(8.0f, 3.0f);
                this.path.lineTo(10.0f, 8.0f);
                this.path.lineTo(7.5f, 10.0f);
                this.path.cubicTo(9.0f, 13.0f, 11.0f, 15.0f, 14.0f, 16.5f);
                this.path.lineTo(16.0f, 14.0f);
                this.path.lineTo(21.0f, 16.0f);
                this.path.lineTo(21.0f, 19.0f);
                this.path.cubicTo(21.0f, 23.0f, 13.0f, 21.0f, 7.0f, 15.0f);
                this.path.cubicTo(1.0f, 9.0f, 1.0f, 3.0f, 5.0f, 3.0f);
                canvas.drawPath(this.path, this.paint);
                break;
            case "play":
                // Closed triangle pointing right.
                this.path.moveTo(7.0f, 3.0f);
                this.path.lineTo(21.0f, 12.0f);
                this.path.lineTo(7.0f, 21.0f);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                break;
            case "plus":
                canvas.drawLine(12.0f, 4.0f, 12.0f, 20.0f, this.paint);
                canvas.drawLine(4.0f, 12.0f, 20.0f, 12.0f, this.paint);
                break;
            case "search":
                // The lens is centred at (10,10) with radius 7, so its rim along the diagonal is
                // near (14.95,14.95); the handle starts just outside it at (15,15).
                canvas.drawCircle(10.0f, 10.0f, 7.0f, this.paint);
                canvas.drawLine(15.0f, 15.0f, 21.0f, 21.0f, this.paint);
                break;
            case "shield":
                // Closed outline narrowing through two curves to a point at (12,23), with a check
                // mark drawn inside afterwards.
                this.path.moveTo(12.0f, 2.0f);
                this.path.lineTo(21.0f, 6.0f);
                this.path.lineTo(21.0f, 12.0f);
                this.path.cubicTo(21.0f, 17.0f, 17.0f, 21.0f, 12.0f, 23.0f);
                this.path.cubicTo(7.0f, 21.0f, 3.0f, 17.0f, 3.0f, 12.0f);
                this.path.lineTo(3.0f, 6.0f);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                canvas.drawLine(8.0f, 12.0f, 11.0f, 15.0f, this.paint);
                canvas.drawLine(11.0f, 15.0f, 16.0f, 9.0f, this.paint);
                break;
            case "sound":
                // Closed six-point body, followed by an arc from −70° to +70° on its right side.
                this.path.moveTo(3.0f, 9.0f);
                this.path.lineTo(7.0f, 9.0f);
                this.path.lineTo(12.0f, 4.0f);
                this.path.lineTo(12.0f, 21.0f);
                this.path.lineTo(7.0f, 16.0f);
                this.path.lineTo(3.0f, 16.0f);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                canvas.drawArc(13.0f, 7.0f, 21.0f, 18.0f, -70.0f, 140.0f, false, this.paint);
                break;
            case "spark":
                // Eight points alternate between tips 10 units from the centre and inner corners
                // at (15,9), (15,15), (9,15) and (9,9), giving four points.
                this.path.moveTo(12.0f, 2.0f);
                this.path.lineTo(15.0f, 9.0f);
                this.path.lineTo(22.0f, 12.0f);
                this.path.lineTo(15.0f, 15.0f);
                this.path.lineTo(12.0f, 22.0f);
                this.path.lineTo(9.0f, 15.0f);
                this.path.lineTo(2.0f, 12.0f);
                this.path.lineTo(9.0f, 9.0f);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                break;
            case "star_filled":
                this.paint.setStyle(Paint.Style.FILL);
                // falls through to draw the star outline with the fill style
            case "star":
                // Five-pointed star: alternate outer and inner radius
                for (int i = 0; i < 10; i++) {
                    // Steps of π/5 (36°) starting at −π/2 put point 0 at the top. i = 0 gives (12,
                    // 2) on radius 10, and i = 1, at −54° on radius 4.6, gives about (14.70,
                    // 8.28).
                    double angle = ((Math.PI * i) / 5.0d) - (Math.PI / 2);
                    float radius = i % 2 == 0 ? 10.0f : 4.6f;
                    float x = 12.0f + (((float) Math.cos(angle)) * radius);
                    float y = 12.0f + (((float) Math.sin(angle)) * radius);
                    if (i == 0) {
                        this.path.moveTo(x, y);
                    } else {
                        this.path.lineTo(x, y);
                    }
                }
                // The tenth point is one step short of the start, so close adds the final edge
                // back to the top point.
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                break;
            case "trash":
                // Lid line and a short bar above it, then an open three-sided body and two inner
                // lines.
                canvas.drawLine(4.0f, 6.0f, 20.0f, 6.0f, this.paint);
                canvas.drawLine(9.0f, 3.0f, 15.0f, 3.0f, this.paint);
                this.path.moveTo(6.0f, 6.0f);
                this.path.lineTo(7.0f, 21.0f);
                this.path.lineTo(17.0f, 21.0f);
                this.path.lineTo(18.0f, 6.0f);
                canvas.drawPath(this.path, this.paint);
                canvas.drawLine(10.0f, 10.0f, 10.0f, 17.0f, this.paint);
                canvas.drawLine(14.0f, 10.0f, 14.0f, 17.0f, this.paint);
                break;
            case "video":
                // Body rectangle, with an open shape on its right whose ends sit on the body's
                // edge at x 16.
                canvas.drawRoundRect(2.0f, 6.0f, 16.0f, 19.0f, 3.0f, 3.0f, this.paint);
                this.path.moveTo(16.0f, 10.0f);
                this.path.lineTo(22.0f, 6.0f);
                this.path.lineTo(22.0f, 19.0f);
                this.path.lineTo(16.0f, 15.0f);
                canvas.drawPath(this.path, this.paint);
                break;
            default:
                // Gear-like fallback: a circle with eight spokes
                canvas.drawCircle(12.0f, 12.0f, 4.0f, this.paint);
                // Spokes every π/4 (45°) run from radius 7 to 10, outside the hub circle of radius
                // 4; i = 0 draws from (19,12) to (22,12).
                for (int i = 0; i < 8; i++) {
                    double angle = (i * Math.PI) / 4.0d;
                    canvas.drawLine((((float) Math.cos(angle)) * 7.0f) + 12.0f, (((float) Math.sin(angle)) * 7.0f) + 12.0f,
                            (((float) Math.cos(angle)) * 10.0f) + 12.0f, (((float) Math.sin(angle)) * 10.0f) + 12.0f, this.paint);
                }
                break;
        }
        // Undoes the translate and scale, so later drawing on this canvas is unaffected.
        canvas.restore();
    }
}
