// Stand-in for Minecraft's advancement frame.
package net.minecraft.advancements;

public enum AdvancementType { TASK, GOAL, CHALLENGE }
