/*
 * Looks up a shader's texture uniform, texture-coordinate attribute and matrix uniform locations
 * once, by the given names.
 */
package com.renvevex.lime.hlsdk.models.renderer

class TextureHandlers (
    shader: Shader,
    locationHandler: String,
    coordsHandler: String,
    matrixHandler: String
) {

    val tlHandle = shader.getUniformLocation(locationHandler)
    val tcHandler = shader.getAttribLocation(coordsHandler)
    val tmHandler = shader.getUniformLocation(matrixHandler)

}
