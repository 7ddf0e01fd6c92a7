// Stand-in for Bukkit's org.bukkit.command.Command: the command a player typed.
package org.bukkit.command;

public class Command {
}
