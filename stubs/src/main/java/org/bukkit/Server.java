// Stand-in for a Bukkit server: loads one plug-in from its plugin.yml and enables it, then takes player
// actions from standard input ("join NAME", "quit NAME", "NAME /command args", "NAME chat line", "/command args"
// from the console) and prints what each player is sent.
// Run in the server folder: java -jar stubs.jar PLUGIN.jar
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender console = System.out::println;

    public Server(File plugin) throws Exception {
        Bukkit.server = this;
        URLClassLoader loader = new URLClassLoader(new URL[] {plugin.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        // Only the keys under commands are registered; aliases in plugin.yml are ignored, unlike
        // Bukkit, which registers them too.
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(name.toString(), new PluginCommand());
        }
        System.out.println("Enabling " + description.get("name") + " v" + description.get("version"));
        JavaPlugin main = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        main.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public void handle(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        Player player = players.get(words[0]);
        if (words[0].equals("join")) {
            player = new Player(rest);
            players.put(rest, player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("quit") && players.containsKey(rest)) {
            pluginManager.callEvent(new PlayerQuitEvent(players.remove(rest)));
        } else if (line.startsWith("/")) {
            dispatch(console, line);
        } else if (player == null) {
            System.out.println(words[0] + " is not online");
        } else if (rest.startsWith("/")) {
            dispatch(player, rest);
        } else {
            AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, rest);
            // This is called on the input thread, as joins and commands are, unlike Bukkit, which
            // fires this event for player chat on an asynchronous thread.
            pluginManager.callEvent(chat);
            if (!chat.isCancelled()) {
                System.out.println("<" + words[0] + "> " + rest);
            }
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] args = line.substring(1).split(" ");
        PluginCommand command = commands.get(args[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.handle(line);
        }
        System.exit(0);
    }
}
