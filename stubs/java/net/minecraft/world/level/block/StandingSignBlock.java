package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stand-in for Minecraft's StandingSignBlock: a sign on a post, turned in 16 steps, carrying a sign
 * block entity.
 */
public class StandingSignBlock extends Block {

    public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 15);

    public StandingSignBlock(String id) {
        super(id, false, Set.of(), List.of(ROTATION));
        withBlockEntity(SignBlockEntity::new);
    }
}
