/*
 * Converts between IEEE 754 half-precision bits held in a short and 32-bit floats using bit
 * manipulation. toFloat widens exactly, including subnormals, infinities and NaN. toHalf narrows,
 * rounding half up on the first dropped bit. Values too large for half precision become infinity,
 * and values below the smallest subnormal become signed zero. The two methods share only the
 * constants, not any state.
 */
package com.renvevex.lime.misc;

public class Float16Utils {
    private static final int FP32_SIGN_SHIFT = 31;
    private static final int FP32_EXPONENT_SHIFT = 23;
    private static final int FP32_EXPONENT_MASK = 0x00ff;
    private static final int FP32_SIGNIFICAND_MASK = 0x007fffff;
    private static final int FP32_EXPONENT_BIAS = 127;
    private static final int FP32_QNAN_MASK = 0x00400000;
    /**
     * Exponent 126 with a zero fraction is the bit pattern of 0.5f, so FP32_DENORMAL_FLOAT equals
     * 0.5f.
     */
    private static final int FP32_DENORMAL_MAGIC = 126 << 23;
    private static final float FP32_DENORMAL_FLOAT = Float.intBitsToFloat(FP32_DENORMAL_MAGIC);

    private static final int FP16_SIGN_SHIFT = 15;
    private static final int FP16_EXPONENT_MASK = 0x001f;
    private static final int FP16_SIGNIFICAND_MASK = 1023;
    private static final int FP16_EXPONENT_BIAS = 15;
    private static final int FP16_EXPONENT_SHIFT = 10;

    private static final int FP16_COMBINED = 0x7fff;
    private static final int FP16_EXPONENT_MAX = 0x7c00;
    private static final int FP16_SIGN_MASK = 0x8000;

    public static float toFloat(short s) {
        // Masks to 16 bits so that sign extension of a negative short does not leak into the upper
        // bits.
        int n = s & 0xffff;
        int sign = n & FP16_SIGN_MASK;
        int exponentPart = ((n >>> FP16_EXPONENT_SHIFT) & FP16_EXPONENT_MASK);
        int significand = n & FP16_SIGNIFICAND_MASK;

        int finalExponent = 0;
        int finalSignificand = 0;
        //zero value or denormal number
        if (exponentPart == 0) {
            if (significand == 0) {
                // zero
                finalExponent = finalSignificand = 0;
            } else {
                // Places the 10-bit fraction in the low bits of 0.5f, which gives 0.5 plus
                // significand times 2^-24; subtracting 0.5 leaves significand × 2^-24, the exact
                // subnormal value. For example, significand 1 gives 2^-24, about 5.96e-8.
                float result = Float.intBitsToFloat(FP32_DENORMAL_MAGIC + significand) - FP32_DENORMAL_FLOAT;
                return sign != 0 ? -result : result;
            }
        } else {
            //normal number
            finalExponent = exponentPart + (FP32_EXPONENT_BIAS - FP16_EXPONENT_BIAS);
            finalSignificand = significand << (FP32_EXPONENT_SHIFT - FP16_EXPONENT_SHIFT);
            // Exponent 31 marks infinity or NaN in half precision and becomes 255 in float;
            // setting the quiet bit keeps any NaN a NaN after widening.
            if (exponentPart == FP16_EXPONENT_MASK) {
                finalExponent = FP32_EXPONENT_MASK;
                if (significand != 0) { //not a number
                    finalSignificand |= FP32_QNAN_MASK;
                }
            }
        }
        // The half sign sits at bit 15, and shifting by 16 moves it to float bit 31.
        int bits = (sign << 16) | (finalExponent << FP32_EXPONENT_SHIFT) | finalSignificand;
        return Float.intBitsToFloat(bits);
    }

    public static short toHalf(float f) {
        int fbits = Float.floatToRawIntBits(f);
        int sign = fbits >>> FP32_SIGN_SHIFT;
        int exponent = (fbits >>> FP32_EXPONENT_SHIFT) & FP32_EXPONENT_MASK;
        int mantissa = fbits & FP32_SIGNIFICAND_MASK;
        int outExponent = 0;
        int outSignificand = 0;

        if (exponent == 255) { //n is a NaN or an Infinity
            outExponent = FP16_EXPONENT_MASK;
            if (mantissa != 0) { //NaN
                // Every NaN becomes the same quiet half NaN, so payload bits are not carried over.
                outSignificand = 0x200;
            }
        } else { //normal and denormal numbers
            int halfExponent = exponent - FP32_EXPONENT_BIAS + FP16_EXPONENT_BIAS;
            // A float of 65536 or more reaches exponent 31 here and becomes infinity with a zero
            // fraction, keeping its sign.
            if (halfExponent >= FP16_EXPONENT_MASK) { //Infinity
                outExponent = FP16_EXPONENT_MASK;
            } else if (halfExponent <= 0) { //denormal number or zero
                // Below -10 even the implicit leading bit would be shifted out, so the result
                // stays signed zero.
                if (halfExponent >= -10) {
                    // Restores the implicit 1 and shifts so that bit 13 becomes the half unit. For
                    // example, 2^-15 has halfExponent 0, so 0x800000 >> 1 = 0x400000, and >> 13
                    // gives 0x200, the half subnormal for 2^-15.
                    int msb = (mantissa | 0x800000) >> (1 - halfExponent);
                    // Bit 12 is the first bit dropped by the final shift; adding 0x2000 adds one
                    // unit after the shift.
                    if ((msb & 0x1000) != 0) { //rounding
                        msb += 0x2000;
                    }
                    outSignificand = msb >> 13;
                }
            } else { //normal number
                outExponent = halfExponent;
                outSignificand = mantissa >> 13;
                // Adds one to the combined exponent-and-fraction bits rather than to the fraction
                // alone. An all-ones fraction therefore rolls into the next exponent, and exponent
                // 30 rolls into 31, which is infinity.
                if ((fbits & 0x1000) != 0) { //rounding, may carry into the exponent
                    int bits = ((outExponent << FP16_EXPONENT_SHIFT) | outSignificand) + 1;
                    return (short) (bits | (sign << FP16_SIGN_SHIFT));
                }
            }
        }

        return (short) ((sign << FP16_SIGN_SHIFT) | (outExponent << FP16_EXPONENT_SHIFT) | outSignificand);
    }
}
