package com.renvevex.lime.hlsdk.misc;

/**
 * Convert floats to Half Floats and vice versa.
 */
public class HalfFloatConverter {

    /**
     * The bias of 15 maps a half exponent field of 15 to 2^0. For example, 0x3c00 (field 15,
     * mantissa 0) converts to 1.0f.
     */
    public static final int HALF_EXPONENT_BIAS = 15;
    public static final int HALF_SIGN_BIT = 0x8000;

    // Mantissa definitions for conversions.
    public static final int HALF_MANTISSA_BITS = 10;
    public static final int HALF_EXPONENT_MASK = 0x1f;
    public static final int HALF_MANTISSA_MASK = 0x03ff;

    // exponent components for special numbers
    public static final int HALF_BIAS = 15;
    public static final int HALF_MAGNITUDE_MASK = 0x7fff;
    public static final int HALF_INFINITY_BITS = 0x7c00;
    public static final int HALF_MAX_EXPONENT = 0x1f;

    public static final int FLOAT_EXPONENT_SHIFT = 23;
    public static final int FLOAT_EXPONENT_MASK = 0xff;
    public static final int FLOAT_MANTISSA_MASK = 0x007fffff;
    public static final int FLOAT_EXPONENT_BIAS = 127;
    public static final int FLOAT_QUIET_NAN_BIT = 0x00400000;

    // half-precision denormal constants
    public static final int HALF_DENORMAL_BASE_BITS = 0x3f000000;
    /**
     * This is the float 0.5, which has exponent 2^-1. Adding a 10-bit half mantissa to its low
     * bits and then subtracting 0.5 leaves mantissa * 2^-24, which is exactly the value of a half
     * denormal.
     */
    public static final float HALF_DENORMAL_BASE = Float.intBitsToFloat(HALF_DENORMAL_BASE_BITS);

    /**
     * Convert a half-precision float value into a single-precision float value.
     *
     * @param value A "half" value to convert
     * @return Returns a float containing the half value
     */
    public static float toFloat(short value) {

        // get the sign value only in its most significant bit location.
        int valueSign = value & HALF_SIGN_BIT;

        // work on the unsigned 16-bit pattern of value, as java's short is signed
        int exponent = (value & 0xffff) >>> HALF_MANTISSA_BITS;
        // After the unsigned shift the sign bit sits just above the 5 exponent bits, so the mask
        // strips it.
        exponent &= HALF_EXPONENT_MASK;

        // Masking the low 10 bits gives the same result whether or not the short was
        // sign-extended.
        int mantissa = value & HALF_MANTISSA_MASK;

        if (exponent == 0) {

            // Denormal case. Mantissa 1 gives 2^-24 (about 5.96e-8). The sign is applied
            // afterwards because the subtraction trick only produces positive values.
            if (mantissa != 0) {
                // + -  denormalized
                float result = Float.intBitsToFloat(HALF_DENORMAL_BASE_BITS + mantissa) - HALF_DENORMAL_BASE;
                if (valueSign != 0) {
                    result = -result;
                }
                return result;
            } else {
                // + -0
                mantissa = 0;
                exponent = 0;
            }
        } else if (exponent != HALF_MAX_EXPONENT) {
            // The 10 mantissa bits move into the top of the 23-bit float mantissa (a shift of 13).
            // The exponent is rebiased from 15 to 127.
            mantissa <<= (FLOAT_EXPONENT_SHIFT - HALF_MANTISSA_BITS);
            exponent += (FLOAT_EXPONENT_BIAS - HALF_BIAS);
        } else {
            // +-16bit infinity or NaN
            exponent = 0xff;
            // A NaN payload is shifted up and the quiet bit is forced on. Infinity keeps mantissa
            // 0.
            if (mantissa != 0) {
                // make sure quiet NAN bit properly set
                mantissa = mantissa << (FLOAT_EXPONENT_SHIFT - HALF_MANTISSA_BITS) | FLOAT_QUIET_NAN_BIT;
            }
        }

        // The sign is at bit 15 of the half, so shifting it by 16 puts it at float bit 31.
        int bits = valueSign << 16 | exponent << FLOAT_EXPONENT_SHIFT | mantissa;

        return Float.intBitsToFloat(bits);
    }

    /**
     * Convert a float value into a half-precision float.
     *
     * @param f float value to be converted to half
     * @return Returns a short containing the half value
     */
    public static short toHalf(float f) {
        // Raw bits are used so that NaN payloads are not canonicalised before the NaN check.
        int bits = Float.floatToRawIntBits(f);

        int sign = bits >>> 31;
        int exponent = (bits >>> FLOAT_EXPONENT_SHIFT) & FLOAT_EXPONENT_MASK;
        int mantissa = bits & FLOAT_MANTISSA_MASK;

        int value;
        if (exponent == 0xff) {
            // input is NaN or infinite

            value = (sign << 15) | (HALF_INFINITY_BITS);
            // A half with exponent 31 and mantissa 0 is infinity, so a mantissa bit must be set to
            // keep NaN distinct.
            if (mantissa != 0) {
                // NaN keeps a set mantissa bit
                value |= 0x200;
            }

        } else {
            // adjust float value to half precision
            exponent += (HALF_BIAS - FLOAT_EXPONENT_BIAS);
            // For example, 65536f has float exponent 143, which rebiases to 31 and becomes
            // infinity.
            if (exponent >= HALF_MAX_EXPONENT) {
                // exponent will overflow half, saturate to infinity
                value = (sign << 15) | (HALF_MAX_EXPONENT << HALF_MANTISSA_BITS);
            } else if (exponent <= 0) {
                // exponent will underflow half
                if (exponent < -HALF_MANTISSA_BITS) {
                    // too small, flush to signed zero
                    value = (sign << 15);
                } else {
                    // denormalized half
                    mantissa |= 0x00800000;

                    // Exponent is in [-10, 0] here, so the shift is 1 to 11 and includes the
                    // implicit leading bit added above.
                    int shift = (1 - exponent);
                    // mantissa backshift for subnormals
                    mantissa >>= shift;
                    // if bits past shift round up
                    if ((mantissa & 0x00001000) != 0) {
                        // Bit 12 is the highest dropped bit. Adding 1 at bit 13 rounds half up,
                        // and a carry can produce 0x400, which is the smallest normal half.
                        mantissa += 0x00002000;
                    }

                    value = (sign << 15) | (0 << 10) | (mantissa >> 13);
                }
            } else {
                // exponent will not overflow half
                int halfExponent = exponent << HALF_MANTISSA_BITS;
                int halfMantissa = mantissa >> (FLOAT_EXPONENT_SHIFT - HALF_MANTISSA_BITS);
                // Rounding half up on the dropped bits. The carry can ripple from mantissa into
                // exponent; for example, 65520f rounds to 0x7c00, which is infinity.
                if ((bits & 0x00001000) != 0) {
                    value = ((halfExponent | halfMantissa) + 1) | (sign << 15);
                } else {
                    value = (sign << 15) | halfExponent | halfMantissa;
                }
            }
        }
        // Only the low 16 bits are kept, and bit 15 becomes the short's sign.
        return (short) value;
    }

}
