// Host stand-in for Minecraft's MutableComponent: contents plus formatting.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style.addAll(List.of(formats));
        return this;
    }

    public List<ChatFormatting> getStyle() {
        return style;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public String getString() {
        // Gives the contents alone, while Minecraft's getString also appends the text of any
        // sibling components.
        return contents.text();
    }
}
