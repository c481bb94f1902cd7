// Stand-in for Forge's RenderLevelStageEvent: posted at a stage of level rendering with the pose (the host posts
// only AFTER_TRANSLUCENT_BLOCKS).
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack) {
        this.stage = stage;
        this.poseStack = poseStack;
    }

    public Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    // A class of fixed instances, compared by identity.
    public static class Stage {
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage();

        private Stage() {
        }
    }
}
