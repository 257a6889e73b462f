/*
 * Base for Canvas painters: each owns a reusable Matrix, while all share one identity Matrix.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class MatrixPainter {
    public final Matrix matrix = new Matrix();
    public static final Matrix identityMatrix = new Matrix();

    public abstract void draw(Matrix matrix, DrawContext recyclerView, int deltaY, Canvas canvas);
}
