// Stand-in for blaze3d's PoseStack: a stack of poses; here only the translation part is kept.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<double[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new double[3]);
    }

    /** pushPose: a copy of the current pose goes on top. */
    public void m_85836_() {
        poses.push(poses.peek().clone());
    }

    /** popPose. */
    public void m_85849_() {
        if (poses.size() == 1) throw new IllegalStateException("popPose without pushPose");
        poses.pop();
    }

    /** translate(double, double, double). */
    public void m_85837_(double x, double y, double z) {
        double[] t = poses.peek();
        t[0] += x;
        t[1] += y;
        t[2] += z;
    }

    /** translate(float, float, float). */
    public void m_252880_(float x, float y, float z) {
        m_85837_(x, y, z);
    }

    /** Host-only: the current translation {x, y, z} (a copy). */
    public double[] translation() {
        return poses.peek().clone();
    }
}
