// Stand-in for the game's SignBlockEntity: a sign's front and back text and whether it is waxed.
package net.minecraft.world.level.block.entity;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {

    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean isWaxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    public SignText getText(boolean front) {
        return front ? frontText : backText;
    }

    public boolean updateText(UnaryOperator<SignText> updater, boolean front) {
        return setText(updater.apply(getText(front)), front);
    }

    public boolean setText(SignText text, boolean front) {
        SignText old = getText(front);
        if (front) {
            frontText = text;
        } else {
            backText = text;
        }
        // This only marks the entity changed, whereas the game also sends a block update so
        // clients see the new text.
        if (old != text) setChanged();
        return old != text;
    }

    public boolean setWaxed(boolean waxed) {
        if (isWaxed == waxed) return false;
        isWaxed = waxed;
        setChanged();
        return true;
    }

    public boolean isWaxed() {
        return isWaxed;
    }
}
