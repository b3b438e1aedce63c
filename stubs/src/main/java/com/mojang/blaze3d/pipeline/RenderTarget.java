package com.mojang.blaze3d.pipeline;

/**
 * Stand-in for Mojang's RenderTarget: the frame's size.
 */
public class RenderTarget {
    public final int f_83915_;
    public final int f_83916_;

    public RenderTarget(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }
}
