// Stand-in for Minecraft 1.20.1's Camera: the point the world is viewed from.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);

    /** getPosition. */
    public Vec3 m_90583_() {
        return position;
    }

    /** Host-only: moves the camera. */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
