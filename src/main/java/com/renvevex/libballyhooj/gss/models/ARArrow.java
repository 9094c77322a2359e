/*
 * Ownable AR arrow shape that holds a color, mesh data as float vertices and short vertex indices,
 * and a float correction matrix; Lombok generates the accessors that are not written here.
 */
package com.renvevex.libballyhooj.gss.models;

import lombok.Getter;
import lombok.Setter;

public class ARArrow extends Ownable {
    @Setter public String color;
    public @Getter float[] vertices;
    public @Getter short[] vertexIndices;
    public @Getter @Setter float[] correctionMatrix;

    public void setVertices(float[] vertices) {
        this.vertices = vertices;
    }
    public void setVertexIndices(short[] vertexIndices) {
        this.vertexIndices = vertexIndices;
    }
    public String getColor(){
        return color;
    }

}
