// Stand-in for the game's Resource: a resource file found on the classpath.
package net.minecraft.server.packs.resources;

import java.net.URL;

public record Resource(URL url) {
}
