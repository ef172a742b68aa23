// Stand-in for Minecraft's registry lookup; the saved data here reads no registry through it.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
