// Stand-in for Blaze3D's RenderPipeline: a named render pipeline (nothing is rendered).
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
