/*
 * Builds direct, native-order FloatBuffers of four 2D texture coordinates, the memory form OpenGL
 * attribute calls read. INSTANCE is the shared entry point.
 */
package com.renvevex.lime.hlsdk.models.renderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextureCoordinates {
    @NotNull public static final TextureCoordinates INSTANCE = new TextureCoordinates();

    public static final int BUFFER_SIZE = 4 * 2 * 4; // 4 vertices per square, 2 dimensions per vertice, 4 bytes per dimension

    @Nullable
    public FloatBuffer newInstance() {
        float[] textureCords = new float[]{
                0.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f,
                1.0f, 1.0f
        };

        return newInstance(textureCords);
    }

    @Nullable
    public FloatBuffer newInstance(@Nullable float[] textureCords) {
        if (textureCords == null) {
            return null;
        }

        // The buffer holds exactly 32 bytes, so an array longer than eight floats makes put throw
        // BufferOverflowException. A shorter array leaves the rest as zeros.
        ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = buffer.asFloatBuffer();
        // Rewinding to position 0 lets a reader start at the first coordinate instead of after the
        // last one written.
        floatBuffer.put(textureCords).position(0);
        return floatBuffer;
    }


}
