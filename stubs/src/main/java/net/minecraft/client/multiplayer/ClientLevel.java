// Stand-in for the game's ClientLevel: the client's level (registries and brewing come from Level).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
