package graphics;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Textured UV sphere for OpenGL ES 1.0, built as one triangle strip per latitude band.
 * <p>
 * The polar axis is y: the north pole (v = 0, the top row of the texture) is at +y. Texture u runs
 * once round the axis, so an equirectangular image (u = longitude or azimuth) wraps the sphere.
 * Seen from outside, the image reads the right way round (not mirrored).
 */
public final class GlMesh {

    /** Radius in model units; the renderer looks at it from 15 units away with a 45 degree view. */
    public static final float RADIUS = 3.0F;
    /** Latitude bands (one strip each) and longitude slices. */
    public static final int BANDS = 36;
    public static final int SLICES = 72;

    /** int[1]: the texture name that loadTexture made, 0 while none. */
    public Object textureIds = new int[1];
    /** Number of strips, one entry each in vertexArrays, vertexBuffers and texCoordBuffers. */
    public int partCount;
    /** float[] xyz of each strip. */
    public final List<float[]> vertexArrays = new ArrayList<>();
    /** Direct FloatBuffers of the vertices of each strip, as glVertexPointer takes them. */
    public final List<FloatBuffer> vertexBuffers = new ArrayList<>();
    /** Direct FloatBuffers of the uv of each strip, as glTexCoordPointer takes them. */
    public final List<FloatBuffer> texCoordBuffers = new ArrayList<>();

    public GlMesh() {
        for (int band = 0; band < BANDS; band++) {
            // Each strip alternates the upper and the lower edge of its band.
            float[] xyz = new float[(SLICES + 1) * 2 * 3];
            float[] uv = new float[(SLICES + 1) * 2 * 2];
            int p = 0;
            int t = 0;
            for (int slice = 0; slice <= SLICES; slice++) {
                float u = slice / (float) SLICES;
                for (int edge = 0; edge < 2; edge++) {
                    float v = (band + edge) / (float) BANDS;
                    double lat = Math.PI / 2 - v * Math.PI;
                    // u = 0 lies at +90 degrees round the axis, so that the globe view (rotation -90,
                    // heading 180 - longitude) faces the observer's longitude, east to the right.
                    double lon = 2 * Math.PI * u + Math.PI / 2;
                    xyz[p++] = (float) (RADIUS * Math.cos(lat) * Math.sin(lon));
                    xyz[p++] = (float) (RADIUS * Math.sin(lat));
                    xyz[p++] = (float) (RADIUS * Math.cos(lat) * Math.cos(lon));
                    uv[t++] = u;
                    uv[t++] = v;
                }
            }
            vertexArrays.add(xyz);
            vertexBuffers.add(toBuffer(xyz));
            texCoordBuffers.add(toBuffer(uv));
        }
        partCount = BANDS;
    }

    public static FloatBuffer toBuffer(float[] values) {
        ByteBuffer bytes = ByteBuffer.allocateDirect(values.length * 4);
        bytes.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = bytes.asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * Uploads the bitmap as the sphere's texture, replacing the previous one. With recycle set the
     * bitmap is recycled afterwards (the renderer passes true for bitmaps it made only for this).
     */
    public void loadTexture(GL10 gl, Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        int[] ids = (int[]) textureIds;
        if (ids[0] != 0) {
            gl.glDeleteTextures(1, ids, 0);
            ids[0] = 0;
        }
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // u wraps round the sphere; v stops at the poles.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle) {
            bitmap.recycle();
        }
    }
}
