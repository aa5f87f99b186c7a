// Host stand-in for Minecraft's MessageSignature: signature bytes compared by value.
package net.minecraft.network.chat;

import java.util.Arrays;

public record MessageSignature(byte[] bytes) {
    @Override
    public boolean equals(Object o) {
        return o instanceof MessageSignature s && Arrays.equals(bytes, s.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
