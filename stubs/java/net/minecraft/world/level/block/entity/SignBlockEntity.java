package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's SignBlockEntity: the text on the front and back of a sign.
 */
public class SignBlockEntity extends BlockEntity {

    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /**
     * Always true here; Minecraft's gives false when the text is unchanged.
     */
    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text;
        else backText = text;
        return true;
    }

    public SignText getText(boolean front) { return front ? frontText : backText; }

    @Override
    public String describe() { return "front_text: " + frontText + ", back_text: " + backText; }
}
