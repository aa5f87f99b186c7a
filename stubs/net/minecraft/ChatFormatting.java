// Host stand-in for Minecraft's ChatFormatting.
package net.minecraft;

/**
 * Only five constants, so values() and ordinals differ from Minecraft's enum.
 */
public enum ChatFormatting { GRAY, AQUA, GOLD, YELLOW, UNDERLINE }
