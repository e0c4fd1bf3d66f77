/*
 * Finds the roots in [0, 1] of a polynomial whose coefficient at index i multiplies x to the power
 * i, and also decodes an underlay colour into hue, saturation and lightness. solveRoots calls
 * itself on the derivative to get the turning points inside (0, 1), which split the interval into
 * pieces where the polynomial is monotone; each piece whose end values change sign is narrowed to
 * one root by a Brent-style search, evaluating through CacheFiles.evaluate. decode reads the
 * colour and hands it to setColor, which fills the four colour fields.
 */
package app.render;

import app.ui.ViewHelper;

/**
 * Finds the real roots of a polynomial on the interval [0, 1].
 */
public final class PolynomialSolver extends LinkedNode {
    public static DownloadChunk store;
    public static final NodeCache cache = new NodeCache(64, 0);
    public int width;
    public int hue;
    public int saturation;
    public int lightness;
    public int hueMultiplier;

    /**
     * Writes roots into roots in the order they are found and returns their count, or -1 when the
     * coefficients are all near zero. includeZero and includeOne decide whether a root within
     * tolerance of 0 or 1 is accepted; an accepted linear root just outside the interval is
     * clamped onto the end.
     */
    public static int solveRoots(float[] coefficients, int degree, boolean includeZero, boolean includeOne, float[] roots) {
        float sum = 0.0F;

        for (int index = 0; index < degree + 1; ++index) {
            sum += Math.abs(coefficients[index]);
        }

        // The tolerance grows with the number of coefficients: degree 2 gives 3 *
        // CursorHelper.ulpOne. It is compared against normalised values, so it is relative to the
        // size of the coefficients.
        float tolerance = (Math.abs(1.0F) + Math.abs(0.0F)) * (float) (degree + 1) * CursorHelper.ulpOne;

        if (sum <= tolerance) {
            return -1;
        } else {
            float[] normalized = new float[degree + 1];

            // Scaling by 1 / sum makes the absolute coefficients add up to 1. Example: [-0.5, 1.0]
            // has sum 1.5 and becomes [-1/3, 2/3].
            for (int index = 0; index < degree + 1; ++index) {
                normalized[index] = 1.0F / sum * coefficients[index];
            }

            // drop vanishing leading coefficients
            while (Math.abs(normalized[degree]) < tolerance) {
                --degree;
            }

            // A constant that is not near zero has no roots, so 0 is returned rather than -1.
            if (degree == 0) {
                return 0;
            } else {
                if (degree == 1) {
                    // Example: [-1/3, 2/3] gives root 0.5, strictly inside, so found is 1. Without
                    // includeZero a root must exceed tolerance; with it, one down to -tolerance
                    // passes and is then clamped to 0; the upper end works the same way against 1.
                    float root = -normalized[0] / normalized[1];
                    roots[0] = root;
                    int found = 1;
                    boolean aboveZero = includeZero ? 0.0F < root + tolerance : 0.0F < root - tolerance;
                    if (!aboveZero || !(includeOne ? 1.0F > root - tolerance : 1.0F > tolerance + root)) {
                        found = 0;
                    }

                    if (found > 0) {
                        if (includeZero && roots[0] < 0.0F) {
                            roots[0] = 0.0F;
                        } else if (includeOne && roots[0] > 1.0F) {
                            roots[0] = 1.0F;
                        }
                    }

                    return found;
                } else {
                    int found = 0;
                    float[] derivative = new float[degree + 1];

                    // The derivative of a_p x^p is p a_p x^(p-1): [1, -3, 2] gives [-3, 4].
                    for (int power = 1; power <= degree; ++power) {
                        derivative[power - 1] = (float) power * normalized[power];
                    }

                    float[] extrema = new float[degree + 1];
                    // Turning points are searched with both ends excluded, so only points strictly
                    // inside (0, 1) split the scan; a derivative that is zero within tolerance
                    // yields -1, and then no roots are reported.
                    int extremaCount = solveRoots(derivative, degree - 1, false, false, extrema);
                    if (extremaCount == -1) {
                        return 0;
                    } else {
                        float previousX = 0.0F;
                        float previousValue = 0.0F;
                        boolean skipNext = false;

                        // Visits the turning points in stored order and then x = 1, each time
                        // comparing the value with the previous point's, which starts at x = 0. A
                        // degree-n polynomial has at most n roots, so the scan stops once found
                        // exceeds degree.
                        for (int step = 0; step <= extremaCount; ++step) {
                            if (found > degree) {
                                break;
                            }

                            if (step == 0) {
                                previousValue = CacheFiles.evaluate(normalized, degree, 0.0F);
                                if (Math.abs(previousValue) <= tolerance && includeZero) {
                                    roots[found++] = 0.0F;
                                }

                                previousX = 0.0F;
                            }

                            float x;
                            if (step == extremaCount) {
                                skipNext = false;
                                x = 1.0F;
                            } else {
                                x = extrema[step];
                            }

                            float value = CacheFiles.evaluate(normalized, degree, x);
                            // A root found exactly at a point makes the next point skip both
                            // tests, so the nearly-zero value carried forward cannot form a
                            // bracket that finds the same root again. The last point, x = 1,
                            // clears the flag and is always tested.
                            if (skipNext) {
                                skipNext = false;
                            } else if (Math.abs(value) < tolerance) {
                                // A near-zero value at x = 1 counts only when includeOne is set;
                                // at interior points it always counts.
                                if (extremaCount != step || includeOne) {
                                    roots[found++] = x;
                                    skipNext = true;
                                }
                            } else if (previousValue < 0.0F && value > 0.0F || previousValue > 0.0F && value < 0.0F) {
                                int next = found + 1;
                                float lower = previousX;
                                float lowerValue = CacheFiles.evaluate(normalized, degree, lower);
                                // If either end of the bracket is already within
                                // CursorHelper.ulpOne of zero, that end is taken as the root and
                                // the search is skipped.
                                if (!(Math.abs(lowerValue) < CursorHelper.ulpOne)) {
                                    float upperValue = CacheFiles.evaluate(normalized, degree, x);
                                    if (Math.abs(upperValue) < CursorHelper.ulpOne) {
                                        lower = x;
                                    } else {
                                        // Brent's method on the bracket [lower, x]
                                        float contraValue = 0.0F;
                                        float contra = 0.0F;
                                        float previousStep = 0.0F;
                                        float lastStep = 0.0F;
                                        boolean reset = true;
                                        float upper = x;
                                        boolean iterate;

                                        do {
                                            if (reset) {
                                                previousStep = upper - lower;
                                                reset = false;
                                                contra = lower;
                                                contraValue = lowerValue;
                                                lastStep = previousStep;
                                            }

                                            // Keeps upper as the point with the smaller absolute
                                            // value, the best estimate, and contra on the opposite
                                            // side of the root.
                                            if (Math.abs(contraValue) < Math.abs(upperValue)) {
                                                lowerValue = upperValue;
                                                lower = upper;
                                                upperValue = contraValue;
                                                upper = contra;
                                                contraValue = lowerValue;
                                                contra = lower;
                                            }

                                            // The loop stops when half the bracket width falls
                                            // within margin, which scales with |upper| by
                                            // CursorHelper.twoUlp, or when the value at upper is
                                            // exactly 0.
                                            float margin = Math.abs(upper) * CursorHelper.twoUlp + 0.0F;
                                            float half = (contra - upper) * 0.5F;
                                            if (Math.abs(half) > margin && upperValue != 0.0F) {
                                                float delta;
                                                if (Math.abs(previousStep) >= margin && Math.abs(lowerValue) > Math.abs(upperValue)) {
                                                    float s = upperValue / lowerValue;
                                                    float p;
                                                    float q;
                                                    // With two distinct points a secant step is used,
                                                    // with three an inverse quadratic one; p and q are
                                                    // the step's numerator and denominator, with signs
                                                    // arranged below so p is not negative.
                                                    if (contra == lower) {
                                                        p = s * half * 2.0F;
                                                        q = 1.0F - s;
                                                    } else {
                                                        float lowerRatio = lowerValue / contraValue;
                                                        float upperRatio = upperValue / contraValue;
                                                        float upperRatioMinusOne = upperRatio - 1.0F;
                                                        p = ((lowerRatio - upperRatio) * (half * 2.0F * lowerRatio) - (upper - lower) * upperRatioMinusOne) * s;
                                                        q = (lowerRatio - 1.0F) * ((s - 1.0F) * upperRatioMinusOne);
                                                    }

                                                    if (p > 0.0) {
                                                        q = -q;
                                                    } else {
                                                        p = -p;
                                                    }

                                                    // The interpolated step is kept only if it lands
                                                    // well inside the bracket and is less than half the
                                                    // step before last; otherwise the step falls back to
                                                    // bisection by half.
                                                    if (2.0F * p < 3.0F * half * q - Math.abs(margin * q) && p < Math.abs(previousStep * 0.5F * q)) {
                                                        delta = p / q;
                                                    } else {
                                                        delta = half;
                                                        lastStep = delta;
                                                    }
                                                } else {
                                                    delta = half;
                                                    lastStep = delta;
                                                }

                                                float candidate;
                                                // The step is never smaller than margin, so each
                                                // iteration moves upper by at least that much toward
                                                // contra.
                                                if (Math.abs(delta) > margin) {
                                                    candidate = upper + delta;
                                                } else if (half > 0.0) {
                                                    candidate = upper + margin;
                                                } else {
                                                    candidate = upper - margin;
                                                }

                                                float candidateValue = CacheFiles.evaluate(normalized, degree, candidate);
                                                // If the new value has the same sign as contra's,
                                                // the root no longer lies between them, so the next
                                                // pass rebuilds the bracket from lower, the previous
                                                // best point.
                                                if (contraValue / Math.abs(contraValue) * candidateValue > 0.0) {
                                                    reset = true;
                                                }

                                                lowerValue = upperValue;
                                                previousStep = lastStep;
                                                upperValue = candidateValue;
                                                lastStep = delta;
                                                lower = upper;
                                                upper = candidate;
                                                iterate = true;
                                            } else {
                                                iterate = false;
                                            }
                                        } while (iterate);

                                        lower = upper;
                                    }
                                }

                                roots[found] = lower;
                                // A root within tolerance of the previous one is merged by
                                // averaging in place instead of being counted again. Example:
                                // previous 0.3000 and new 0.3001 with a larger tolerance store
                                // 0.30005 and leave found unchanged.
                                if (next > 1) {
                                    int last = found - 1;
                                    float lastRoot = roots[last];
                                    if (lastRoot >= lower - tolerance) {
                                        roots[last] = (lastRoot + lower) * 0.5F;
                                    } else {
                                        found = next;
                                    }
                                } else {
                                    found = next;
                                }
                            }

                            previousX = x;
                            previousValue = value;
                        }

                        return found;
                    }
                }
            }
        }
    }

    public static String formatImgTag(int index) {
        return ViewHelper.concatWithInt("<img=", index, ">");
    }

    // An underlay definition (CacheFiles.getUnderlay): opcode 1 carries the 24-bit colour, 0 ends.
    public final void decode(PacketBuffer buffer) {
        // Any opcode other than 1 consumes only its own byte, and the last colour read wins.
        for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
            if (opcode == 1) {
                this.setColor(buffer.readMediumOrderA());
            }
        }
    }

    /**
     * Splits rgb into hue, saturation and lightness (0-255). The hue is stored pre-multiplied by
     * hueMultiplier, the colour's chroma scaled to 0-256 (at least 1), so the scene blend can
     * weight neighbouring hues by how colourful they are: grey underlays barely move it.
     */
    public final void setColor(int rgb) {
        double red = (rgb >> 16 & 255) / 256.0D;
        double green = (rgb >> 8 & 255) / 256.0D;
        double blue = (rgb & 255) / 256.0D;
        double min = Math.min(red, Math.min(green, blue));
        double max = Math.max(red, Math.max(green, blue));
        double light = (min + max) / 2.0D;
        double sat = 0.0D;
        double hueFraction = 0.0D;
        if (min != max) {
            sat = light < 0.5D ? (max - min) / (max + min) : (max - min) / (2.0D - max - min);
            if (red == max) {
                hueFraction = (green - blue) / (max - min);
            } else if (green == max) {
                hueFraction = 2.0D + (blue - red) / (max - min);
            } else {
                hueFraction = 4.0D + (red - green) / (max - min);
            }
        }
        // Negative hue fractions from red-dominant colours wrap by one turn: 0xFF00FF gives -1/6,
        // stored as 5/6.
        hueFraction /= 6.0D;
        if (hueFraction < 0.0D) {
            hueFraction += 1.0D;
        }
        this.saturation = Math.max(0, Math.min(255, (int) (sat * 256.0D)));
        this.lightness = Math.max(0, Math.min(255, (int) (light * 256.0D)));
        // Example 0x00FF00: green 255/256, lightness 0.498, saturation 1, hueMultiplier 1 * 0.498
        // * 512 = 255, hue fraction 2/6, hue (int)(0.333 * 255) = 85. A grey has saturation 0, so
        // the multiplier falls to its floor of 1 and hue is 0.
        this.hueMultiplier = Math.max(1, (int) (sat * Math.min(light, 1.0D - light) * 512.0D));
        this.hue = (int) (hueFraction * this.hueMultiplier);
    }
}
