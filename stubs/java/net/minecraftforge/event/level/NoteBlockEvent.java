// Stand-in for Forge's NoteBlockEvent: a note block about to play.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class NoteBlockEvent extends BlockEvent {
    protected NoteBlockEvent(Level level, BlockPos pos, BlockState state) {
        super(level, pos, state);
    }

    /** Cancelling keeps the note block silent. */
    public static class Play extends NoteBlockEvent {
        public Play(Level level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
