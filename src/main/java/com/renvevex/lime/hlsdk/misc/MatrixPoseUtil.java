package com.renvevex.lime.hlsdk.misc;

public class MatrixPoseUtil
{
  /**
   * Converts quaternion to Euler coordinates
   * @param rads - the Euler coordinates
   * @param q - the quaternion (x, y, z, w)
   */
  public static void quaternionToEuler (float[] rads, float[] q)
  {
    float sqx = q[0] * q[0];
    float sqy = q[1] * q[1];
    float sqz = q[2] * q[2];
    float sqw = q[3] * q[3];
    // Using the squared norm lets non-normalised quaternions work, because the thresholds and the
    // asin argument scale with it.
    float unit = sqx + sqy + sqz + sqw;
    float test = q[2] * q[3] + q[0] * q[1];
    // Near ±90° on rads[2] the general atan2 formulas degenerate. In that case rads[0] is fixed at
    // 0 and all of the rotation goes into rads[1].
    if (test > 0.499 * unit) { // singularity at north pole
      rads[1] = (float) (2 * Math.atan2(q[0], q[3]));
      rads[2] = (float) (Math.PI / 2);
      rads[0] = 0;
    } else if (test < -0.499 * unit) { // singularity at south pole
      rads[1] = (float) (-2 * Math.atan2(q[0], q[3]));
      rads[2] = (float) (-Math.PI / 2);
      rads[0] = 0;
    } else {
      rads[1] = (float) Math.atan2(2 * q[1] * q[3] - 2 * q[0] * q[2], sqx - sqy - sqz + sqw);
      // Outside the pole cases, 2*test/unit lies within ±0.998, so asin stays in its domain.
      rads[2] = (float) Math.asin(2 * test / unit);
      rads[0] = (float) Math.atan2(2 * q[0] * q[3] - 2 * q[1] * q[2], -sqx + sqy - sqz + sqw);
    }
  }

  /**
   * Extracts the rotation of a 4x4 matrix as a quaternion
   * @param rotQuat - receives the quaternion (x, y, z, w)
   * @param matrix - the 4x4 matrix
   */
  public static void matrixToQuaternion(float[] rotQuat, float[] matrix) {
    // Normalize each axis to remove scaling from the rotational part

    float m11 = matrix[ 0];
    // Reads entries 0-2, 4-6 and 8-10 as the 3x3 block. Entries 3, 7, 11 and 12-15 are ignored.
    float m12 = matrix[ 1];
    float m13 = matrix[ 2];
    float m21 = matrix[ 4];
    float m22 = matrix[ 5];
    float m23 = matrix[ 6];
    float m31 = matrix[ 8];
    float m32 = matrix[ 9];
    float m33 = matrix[10];

    float magnitude = m11 * m11 + m12 * m12 + m13 * m13;
    // Axes that are already unit length are skipped. A zero-length axis is left as is to avoid
    // dividing by zero.
    if (magnitude != 1 && magnitude != 0) {
      float scale = (float) (1.0/ Math.sqrt(magnitude));
      m11*=scale; m12*=scale; m13*=scale;
    }

    magnitude = m21 * m21 + m22 * m22 + m23 * m23;
    if (magnitude != 1 && magnitude != 0) {
      float scale = (float) (1.0/ Math.sqrt(magnitude));
      m21*=scale; m22*=scale; m23*=scale;
    }

    magnitude = m31 * m31 + m32 * m32 + m33 * m33;
    if (magnitude != 1 && magnitude != 0) {
      float scale = (float) (1.0/ Math.sqrt(magnitude));
      m31*=scale; m32*=scale; m33*=scale;
    }

    // Now we can calculate the quaternion
    float w;
    float x;
    float y;
    float z;

    float trace = m11 + m22 + m33;
    // Each branch keeps the square-root argument at least 1, so s never nears zero. For the
    // identity matrix, trace is 3, s is 2, w is 1, and x, y, z are 0.
    if (trace >= 0) {
      float s = (float)Math.sqrt(trace + 1);
      w = s * 0.5f;
      s = 0.5f / s;
      x = (m23-m32) * s;
      y = (m31-m13) * s;
      z = (m12-m21) * s;
    } else if ((m11 > m22)&&(m11 > m33)) {
      float s = (float) Math.sqrt(1.0f + m11 - m22 - m33);
      x = s * 0.5f;
      s = 0.5f / s;
      y = (m21+m12) * s;
      z = (m13+m31) * s;
      w = (m23-m32) * s;
    } else if (m22>m33) {
      float s = (float)Math.sqrt(1.0f + m22 - m11 - m33);
      y = s * 0.5f;
      s = 0.5f / s;
      x = (m21+m12) * s;
      z = (m32+m23) * s;
      w = (m31-m13) * s;
    } else {
      float s = (float)Math.sqrt(1.0f + m33 - m11 - m22);
      z = s * 0.5f;
      s = 0.5f / s;
      x = (m13+m31) * s;
      y = (m32+m23) * s;
      w = (m12-m21) * s;
    }

    // Written in the (x, y, z, w) order that quaternionToEuler reads.
    rotQuat[0] = x;
    rotQuat[1] = y;
    rotQuat[2] = z;
    rotQuat[3] = w;
  }
}
