// Host stand-in for Minecraft's PlayerInfo: one entry of the online list.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public record PlayerInfo(GameProfile profile) {
    public GameProfile getProfile() {
        return profile;
    }
}
