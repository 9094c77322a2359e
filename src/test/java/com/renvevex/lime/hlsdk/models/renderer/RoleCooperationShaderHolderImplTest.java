package com.renvevex.lime.hlsdk.models.renderer;

import static org.junit.Assert.assertSame;

import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoleCooperationShaderHolderImplTest {
    @Test
    public void twoArgbFramesAreDrawnWithTheSingleArgbShader() {
        TelestrationManager.getInstance();
        // Left set up, as a created surface leaves it: a torn-down model would fail later draws.
        RenderModel.INSTANCE.setup();
        Renderable photo = new RenderableARGB(ShaderRole.SHARING, 1, 1, false, false);
        RoleCooperationShaderHolderImpl single = new RoleCooperationShaderHolderImpl();
        single.setupShader(photo, null);
        single.createShader();
        RoleCooperationShaderHolderImpl dual = new RoleCooperationShaderHolderImpl();
        dual.setupShader(photo, new RenderableARGB(ShaderRole.MERGING, 1, 1, false, false));
        dual.createShader();
        // Shaders are cached by name, and a name follows the vertex resource.
        assertSame(single.getShader(false), dual.getShader(false));
    }
}
