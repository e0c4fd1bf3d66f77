/*
 * Stores a 4×4 float matrix in a 16-element row-major array and changes it in place. multiply
 * post-multiplies it by another matrix, invert replaces it with its inverse, and setIdentity and
 * copyFrom reset or load it. getEulerAngles reads three angles from the rotation part, and equals
 * and hashCode compare all 16 elements. Instances can be handed back through recycle into the
 * static pool array, whose fill count lives in MatrixPool.size and is reset to zero when the class
 * initializes.
 */
package app.render;

import java.util.Arrays;

public final class Matrix4 {
    // Element indices, row-major: Mrc = row * 4 + column
    private static final int M00 = 0;
    private static final int M01 = 1;
    private static final int M02 = 2;
    private static final int M03 = 3;
    private static final int M10 = 4;
    private static final int M11 = 5;
    private static final int M12 = 6;
    private static final int M13 = 7;
    private static final int M20 = 8;
    private static final int M21 = 9;
    private static final int M22 = 10;
    private static final int M23 = 11;
    private static final int M30 = 12;
    private static final int M31 = 13;
    private static final int M32 = 14;
    private static final int M33 = 15;

    /**
     * Sixteen elements indexed row * 4 + column. multiply, invert, setIdentity and copyFrom all
     * write this array in place, so anyone holding a reference to it sees those changes.
     */
    public float[] values;

    /**
     * Holds instances handed back by recycle. Slots fill in order from 0 while the lock on this
     * array is held, and MatrixPool.size counts the filled slots.
     */
    public static final Matrix4[] pool = new Matrix4[100];

    /**
     * Allocates its own array and starts as the identity, so multiplying by a fresh matrix changes
     * nothing.
     */
    public Matrix4() {
        values = new float[16];
        setIdentity();
    }

    public Matrix4(Matrix4 other) {
        values = new float[16];
        // Copies element values into a new array, so later changes to other do not reach this
        // matrix.
        copyFrom(other);
    }

    // Leaves the values array unallocated.
    public Matrix4(int ignored) {
    }

    public final void copyFrom(Matrix4 other) {
        // Overwrites all 16 elements; both arrays must already be allocated, and copying from this
        // itself leaves the values unchanged.
        System.arraycopy(other.values, 0, this.values, 0, 16);
    }

    /**
     * Inverts by the adjugate method: a0..a5 are the 2×2 minors of rows 0-1, b0..b5 those of rows
     * 2-3, and their signed products give the determinant.
     */
    public final void invert() {
        // All 16 inputs are read into locals first, because the writes below overwrite the same
        // array.
        float a00 = this.values[0], a01 = this.values[1], a02 = this.values[2], a03 = this.values[3];
        float a10 = this.values[4], a11 = this.values[5], a12 = this.values[6], a13 = this.values[7];
        float a20 = this.values[8], a21 = this.values[9], a22 = this.values[10], a23 = this.values[11];
        float a30 = this.values[12], a31 = this.values[13], a32 = this.values[14], a33 = this.values[15];
        float a0 = a00 * a11 - a01 * a10;
        float a1 = a00 * a12 - a02 * a10;
        float a2 = a00 * a13 - a03 * a10;
        float a3 = a01 * a12 - a02 * a11;
        float a4 = a01 * a13 - a03 * a11;
        float a5 = a02 * a13 - a03 * a12;
        float b0 = a20 * a31 - a21 * a30;
        float b1 = a20 * a32 - a22 * a30;
        float b2 = a20 * a33 - a23 * a30;
        float b3 = a21 * a32 - a22 * a31;
        float b4 = a21 * a33 - a23 * a31;
        float b5 = a22 * a33 - a23 * a32;
        float det = a0 * b5 - a1 * b4 + a2 * b3 + a3 * b2 - a4 * b1 + a5 * b0;
        // A singular matrix gives det 0, so 1f/det is infinite and the elements become infinite or
        // NaN; no exception is thrown.
        det = 1f / det;
        // Each element is a transposed cofactor times 1/det. For example, diag(2,2,2,1) gives a0 =
        // 4, b5 = 2 and det = 8, so element 0 is 2*2/8 = 0.5 and element 15 is 2*4/8 = 1.
        this.values[0] = (a11 * b5 - a12 * b4 + a13 * b3) * det;
        this.values[1] = (-a01 * b5 + a02 * b4 - a03 * b3) * det;
        this.values[2] = (a31 * a5 - a32 * a4 + a33 * a3) * det;
        this.values[3] = (-a21 * a5 + a22 * a4 - a23 * a3) * det;
        this.values[4] = (-a10 * b5 + a12 * b2 - a13 * b1) * det;
        this.values[5] = (a00 * b5 - a02 * b2 + a03 * b1) * det;
        this.values[6] = (-a30 * a5 + a32 * a2 - a33 * a1) * det;
        this.values[7] = (a20 * a5 - a22 * a2 + a23 * a1) * det;
        this.values[8] = (a10 * b4 - a11 * b2 + a13 * b0) * det;
        this.values[9] = (-a00 * b4 + a01 * b2 - a03 * b0) * det;
        this.values[10] = (a30 * a4 - a31 * a2 + a33 * a0) * det;
        this.values[11] = (-a20 * a4 + a21 * a2 - a23 * a0) * det;
        this.values[12] = (-a10 * b3 + a11 * b1 - a12 * b0) * det;
        this.values[13] = (a00 * b3 - a01 * b1 + a02 * b0) * det;
        this.values[14] = (-a30 * a3 + a31 * a1 - a32 * a0) * det;
        this.values[15] = (a20 * a3 - a21 * a1 + a22 * a0) * det;
    }

    /**
     * Returns a new three-element array of angles in radians.
     */
    public final float[] getEulerAngles() {
        float[] euler = new float[3];

        // asin keeps element 0 within [-π/2, π/2]; an M12 outside [-1, 1] would make it NaN.
        euler[0] = (float) -Math.asin(this.values[Matrix4.M12]);
        euler[1] = euler[2] = 0;

        // A cosine above 0.005 means element 0 is more than about 0.29° away from ±90°. For the
        // identity this branch gives atan2(0,1) = 0 for both remaining angles.
        if (Math.abs(Math.cos(euler[0])) > 0.005) {
            euler[1] = (float) Math.atan2(this.values[Matrix4.M02], this.values[Matrix4.M22]);
            euler[2] = (float) Math.atan2(this.values[Matrix4.M10], this.values[Matrix4.M11]);
        } else {
            // Near ±90° the other two angles cannot be separated, so element 2 is fixed at 0.
            // Element 1 takes atan2(M01, M00), with its sign flipped when M12 is positive.
            if (this.values[Matrix4.M12] < 0) {
                euler[1] = (float) Math.atan2(this.values[Matrix4.M01], this.values[Matrix4.M00]);
            } else {
                euler[1] = (float) -Math.atan2(this.values[Matrix4.M01], this.values[Matrix4.M00]);
            }
            euler[2] = 0;
        }
        return euler;
    }

    /**
     * Replaces this with this × mat, with this on the left: element [r][c] becomes row r of this
     * dotted with column c of mat. Because every sum lands in a local first, mat may be this
     * itself; for example, m.multiply(m) squares m.
     */
    public final void multiply(final Matrix4 mat) {
        float[] mata = this.values;
        float[] matb = mat.values;

        final float m03 = mata[M00] * matb[M03] + mata[M01] * matb[M13] + mata[M02] * matb[M23] + mata[M03] * matb[M33];
        final float m13 = mata[M10] * matb[M03] + mata[M11] * matb[M13] + mata[M12] * matb[M23] + mata[M13] * matb[M33];
        final float m23 = mata[M20] * matb[M03] + mata[M21] * matb[M13] + mata[M22] * matb[M23] + mata[M23] * matb[M33];
        final float m33 = mata[M30] * matb[M03] + mata[M31] * matb[M13] + mata[M32] * matb[M23] + mata[M33] * matb[M33];

        final float m00 = mata[M00] * matb[M00] + mata[M01] * matb[M10] + mata[M02] * matb[M20] + mata[M03] * matb[M30];
        final float m01 = mata[M00] * matb[M01] + mata[M01] * matb[M11] + mata[M02] * matb[M21] + mata[M03] * matb[M31];
        final float m02 = mata[M00] * matb[M02] + mata[M01] * matb[M12] + mata[M02] * matb[M22] + mata[M03] * matb[M32];

        final float m10 = mata[M10] * matb[M00] + mata[M11] * matb[M10] + mata[M12] * matb[M20] + mata[M13] * matb[M30];
        final float m11 = mata[M10] * matb[M01] + mata[M11] * matb[M11] + mata[M12] * matb[M21] + mata[M13] * matb[M31];
        final float m12 = mata[M10] * matb[M02] + mata[M11] * matb[M12] + mata[M12] * matb[M22] + mata[M13] * matb[M32];

        final float m20 = mata[M20] * matb[M00] + mata[M21] * matb[M10] + mata[M22] * matb[M20] + mata[M23] * matb[M30];
        final float m21 = mata[M20] * matb[M01] + mata[M21] * matb[M11] + mata[M22] * matb[M21] + mata[M23] * matb[M31];
        final float m22 = mata[M20] * matb[M02] + mata[M21] * matb[M12] + mata[M22] * matb[M22] + mata[M23] * matb[M32];

        final float m30 = mata[M30] * matb[M00] + mata[M31] * matb[M10] + mata[M32] * matb[M20] + mata[M33] * matb[M30];
        final float m31 = mata[M30] * matb[M01] + mata[M31] * matb[M11] + mata[M32] * matb[M21] + mata[M33] * matb[M31];
        final float m32 = mata[M30] * matb[M02] + mata[M31] * matb[M12] + mata[M32] * matb[M22] + mata[M33] * matb[M32];

        // Writing only after all sixteen sums exist keeps changed elements out of the sums that
        // are still being computed.
        mata[M00] = m00;
        mata[M10] = m10;
        mata[M20] = m20;
        mata[M30] = m30;
        mata[M01] = m01;
        mata[M11] = m11;
        mata[M21] = m21;
        mata[M31] = m31;
        mata[M02] = m02;
        mata[M12] = m12;
        mata[M22] = m22;
        mata[M32] = m32;
        mata[M03] = m03;
        mata[M13] = m13;
        mata[M23] = m23;
        mata[M33] = m33;
    }

    /**
     * Sets the diagonal to 1 and every other element to 0; the array must already be allocated.
     */
    public final void setIdentity() {
        this.values[M00] = 1;
        this.values[M10] = 0;
        this.values[M20] = 0;
        this.values[M30] = 0;
        this.values[M01] = 0;
        this.values[M11] = 1;
        this.values[M21] = 0;
        this.values[M31] = 0;
        this.values[M02] = 0;
        this.values[M12] = 0;
        this.values[M22] = 1;
        this.values[M32] = 0;
        this.values[M03] = 0;
        this.values[M13] = 0;
        this.values[M23] = 0;
        this.values[M33] = 1;
    }

    /**
     * Compares elements with float !=, so 0f and -0f count as equal, while any NaN element makes
     * the matrix unequal even to itself.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Matrix4)) return false;
        Matrix4 other = (Matrix4) obj;
        for (int i = 0; i < 16; i++) {
            if (other.values[i] != this.values[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores this only while MatrixPool.size is below 99, so at most slots 0..98 are filled and
     * any further call leaves the pool unchanged. The lock keeps the check and the increment
     * together for threads that also lock pool.
     */
    public final void recycle() {
        synchronized (pool) {
            if (MatrixPool.size < 99) {
                pool[MatrixPool.size++] = this;
            }
        }
    }

    /**
     * Mapping -0f to 0f before taking the bits keeps the hash in line with equals, which treats
     * both zeros as equal; floatToIntBits also folds every NaN to one pattern.
     */
    @Override
    public final int hashCode() {
        int h = 1;
        for (float v : this.values) {
            h = 31 * h + Float.floatToIntBits(v == 0f ? 0f : v);
        }
        return h + 31;
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        float[] rot = this.getEulerAngles();
        double thetaX = 0;
        double thetaY;
        double thetaZ;

        double C;
        double tracX;
        double tracY;
        if (this.values[Matrix4.M02] < 0.999 && this.values[Matrix4.M02] > -0.999) {
            thetaY = (float) -Math.asin(this.values[Matrix4.M02]);
            C = Math.cos(thetaY);
            tracX = this.values[Matrix4.M12] / C;
            tracY = this.values[Matrix4.M01] / C;
            thetaX = Math.atan2(tracX, this.values[Matrix4.M22] / C);
            thetaZ = Math.atan2(tracY, this.values[Matrix4.M00] / C);
        } else {
            thetaY = Math.atan2(this.values[Matrix4.M02], 0);
            thetaZ = Math.atan2(-this.values[Matrix4.M21], this.values[Matrix4.M11]);
        }
        // Prints four tab-separated rows, each ending in a newline.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (j > 0) {
                    buf.append("\t");
                }
                // Index j + i * 4 is row i, column j.
                float e = this.values[j + (i * 4)];
                float r = e * e;
                // sqrt(e*e) is |e|, so elements under 0.0001 in magnitude, such as 3e-5 or -0.0,
                // print as 0.0.
                if (Math.sqrt(r) < 0.0001f) {
                    e = 0.0f;
                }
                buf.append(e);
            }
            buf.append("\n");
        }
        return buf.toString();
    }

    public static final Matrix4 IDENTITY = new Matrix4(); // If we modify this we're fucked

    static {
        // Static initializers run in textual order, so this runs after IDENTITY is built and sets
        // the shared pool count to zero.
        MatrixPool.size = 0;
    }
}
