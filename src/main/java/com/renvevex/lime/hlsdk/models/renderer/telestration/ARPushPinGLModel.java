package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.Rect;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.renvevex.lime.hlsdk.models.renderer.Shader;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import timber.log.Timber;

/**
 * Holds one OBJ model's geometry and the three VBOs made from it. The buffers are lazily recreated
 * whenever the current EGL context differs from the one they were made in.
 */
public class ARPushPinGLModel {

    //region Constants
    public final static int SIZE_OF_FLOAT = 4;
    public final static int SIZE_OF_INT = 4;

    public static final float AMBIENT_COEFFICIENT = 0.40f;
    public static final float DIFFUSE_COEFFICIENT = 1.00f;
    public static final float SPECULAR_COEFFICIENT = 1.00f;
    public static final float SHININESS = 32;
    public static final float[] AMBIENT_COLOR = new float[] {0.2f, 0.2f, 0.2f};
    public static final float[] DIFFUSE_COLOR = new float[] {1.0f, 1.0f, 1.0f};
    public static final float[] SPECULAR_COLOR = new float[] {1.0f, 1.0f, 1.0f};

    //endregion

    //region Data Members
    /** This will be used to check if a new EGL context has been created. If so, then
     * we know that we need to reinitialize the index buffer
     * objects. */
    public EGLContext eglContext;
    /** Store the facet indices in int form, so we only have to do the conversion once per model
     * loading. */
    public IntBuffer faceVertexIndices;
    /** The array of vertices comprising the model. */
    public FloatBuffer vertices;
    /** The array of normals. */
    public FloatBuffer normals;
    /** This is a handle to the index buffer object. */
    public int indexBufferId;
    /** This is a handle to the buffer containing the vertices. */
    public int vertexBufferId;
    /** This is a handle to the normal data. */
    public int normalBufferId;

    /** Determines if the OpenGL buffers have been created/associated with an OpenGL context. */
    public boolean buffersCreated = false;
    /** Determines if the OpenGL buffers need to be created, or updated. */
    public boolean buffersDirty = true;
    /** Contains the number of indices. */
    public int indexCount;
    /** Contains the number of vertices. */
    public int vertexCount;
    //endregion

    //region Static Methods
    /**
     * Reads an OBJ model from the stream and keeps its face vertex indices,
     * vertices and normals for the OpenGL buffers.
     *
     * @param arPushPin The stream containing the OBJ model.
     * @return A new instance of ARPushPinGLModel configured from the model.
     */

    public static ARPushPinGLModel load(InputStream arPushPin) throws IOException {
        if (arPushPin == null){
            throw new NullPointerException("model is null");
        }

        // Get the vertices indices, vertices and normals from the Obj model
        ARPushPinGLModel arPushPinModel = new ARPushPinGLModel();
        Obj modelObj = ObjReader.read(arPushPin);
        // Makes every face a triangle and gives each vertex a single index shared by position and
        // normal. The single GL_ELEMENT_ARRAY_BUFFER and GL_TRIANGLES draw rely on this.
        modelObj = ObjUtils.convertToRenderable(modelObj);
        // The read-only views have their own positions, so uploadBuffers rewinding them does not
        // disturb the buffers ObjData returned.
        arPushPinModel.faceVertexIndices = ObjData.getFaceVertexIndices(modelObj).asReadOnlyBuffer();
        arPushPinModel.vertices = ObjData.getVertices(modelObj).asReadOnlyBuffer();
        arPushPinModel.normals = ObjData.getNormals(modelObj).asReadOnlyBuffer();

        // Configure the vertex and index counts.
        arPushPinModel.vertexCount = arPushPinModel.vertices.limit() / 3;
        // Counts ints, not triangles: a model of 4 triangles has an indexCount of 12.
        arPushPinModel.indexCount = arPushPinModel.faceVertexIndices.limit();

        return arPushPinModel;
    }
    //endregion

    //region Method: Acquire Buffers
    /**
     * Create the buffers for our indices, vertices and normals.
     */
    public void createBuffers() {
        EGLContext curContext = EGL14.eglGetCurrentContext();
        // Without a current context no GL call can succeed, so nothing is created or changed.
        if (curContext == null) {
            Timber.d("No EGLContext.");
            return;
        }
        // Buffer names belong to the context that generated them. After a switch the old ids are
        // meaningless, so the buffers are regenerated and re-uploaded.
        if (eglContext != null && !eglContext.equals(curContext)) {
            Timber.d("EGLContext Changed, Create new Buffers");
            buffersCreated = false;
            buffersDirty = true;
        }

        if (!buffersCreated) {
            int errorCode = GLES20.GL_NO_ERROR;
            int[] name = new int[3];
            boolean createFailed = true;

            try {
                // Drops any stale error so the check below reflects only glGenBuffers.
                GLES20.glGetError(); // clear errors
                GLES20.glGenBuffers(3, name, 0); // create index, vertex and normal buffers
                indexBufferId = name[0];
                vertexBufferId = name[1];
                normalBufferId = name[2];
                errorCode = GLES20.glGetError();

                if (errorCode == GLES20.GL_NO_ERROR) {
                    createFailed = false;
                    eglContext = curContext;
                    Timber.d("New OpenGL Buffers Generated");
                }
            }
            finally {
                if (createFailed) {
                    GLES20.glDeleteBuffers(3, name, 0);
                }
            }

            // Stays false on failure, so the next call tries again. eglContext is recorded only on
            // success.
            buffersCreated = !createFailed;
        }
    }

    //endregion

    //region Method: Update Buffers
    /** Upload OpenGL VBOs */
    public void uploadBuffers() {
        // Runs only once buffers exist. buffersDirty clears only when no GL error occurred, so a
        // failed upload is retried on the next bind.
        if (this.buffersCreated && this.buffersDirty) {
            int errorCode = GLES20.GL_NO_ERROR;

            GLES20.glGetError(); // clear errors

            // Populate the vertex buffer.
            vertices.position(0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
            // The size is in bytes. For example, 36 floats times 4 gives 144 bytes.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.limit() * SIZE_OF_FLOAT,
                    vertices, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            // Populate the normal buffer.
            normals.position(0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, normalBufferId);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, normals.limit() * SIZE_OF_FLOAT,
                    normals, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            // Populate the index buffer.
            faceVertexIndices.position(0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, faceVertexIndices.limit() * SIZE_OF_INT,
                    faceVertexIndices, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);


            errorCode = GLES20.glGetError();

            if (errorCode == GLES20.GL_NO_ERROR) {
                buffersDirty = false;
                Timber.d

                        ("OpenGL Buffers Updated");
            }
        }
    }

    //endregion

    //region Method: Bind Buffers
    /**
     * This binds the VBOs prior to rendering.
     *
     * @param vertexAttribute Shader attribute location for the vertex positions.
     * @param normalAttribute Shader attribute location for the normals.
     */
    public void bind(int vertexAttribute, int normalAttribute) {
        // Creation and upload happen here so that a lost or changed context is recovered on the
        // next draw.
        createBuffers();
        uploadBuffers();

        if (!buffersCreated) {
            return;
        }

        // Bind vertex buffer and associate to shader input.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        // Three tightly packed floats per vertex, read from offset 0 of the VBO bound just above.
        GLES20.glVertexAttribPointer(vertexAttribute, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(vertexAttribute);
        // Bind normal buffer and associate to shader input.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, normalBufferId);
        GLES20.glVertexAttribPointer(normalAttribute, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(normalAttribute);
        // Bind index buffer.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
    }

    //endregion

    //region Method: Render
    /**
     * Lets the pin set up the shader, then draws the model's triangles.
     */
    public void render(@NonNull ARTelestrationDrawablePushPin pin, @NonNull Shader shader, Rect bounds) {
        // The pin prepares the shader before the draw call uses it.
        pin.render(shader, bounds);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexCount, GLES20.GL_UNSIGNED_INT, 0);
    }
    //endregion

    //region Method: Tear Down
    /** Clear the OpenGL buffers. */
    public void tearDown() {
        // Deletes only buffers that were created. This needs the context they were made in to be
        // current.
        if (this.buffersCreated) {
            GLES20.glDeleteBuffers(3, new int[] {this.indexBufferId, this.vertexBufferId, this.normalBufferId}, 0);
            this.indexBufferId = 0;
            this.vertexBufferId = 0;
            this.normalBufferId = 0;
            this.buffersCreated = false;
        }

        // Always marked dirty, so buffers created later get the data uploaded again.
        this.buffersDirty = true;
    }

    //endregion

    //region Method: Unbind Buffers
    /**
     * This undoes the bindings for the OpenGL buffers.
     * Unbinds the VBOs after rendering.
     *
     * @param vertexAttribute Shader attribute location for the vertex positions.
     * @param normalAttribute Shader attribute location for the normals.
     */
    public void unbind(int vertexAttribute, int normalAttribute) {
        // Unbind both buffers.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        // Disable the shader inputs that we enabled earlier.
        GLES20.glDisableVertexAttribArray(vertexAttribute);
        GLES20.glDisableVertexAttribArray(normalAttribute);
    }

    //endregion
}
