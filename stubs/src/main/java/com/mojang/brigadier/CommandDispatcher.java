/* Stand-in for Brigadier's CommandDispatcher: a tree of literal commands, walked word by word. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    /** A word that names no node, or a node whose requirement the source fails, is unknown. */
    public int execute(String input, S source) {
        Map<String, LiteralArgumentBuilder<S>> children = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = children.get(word);
            if (node == null || !node.getRequirement().test(source)) {
                throw new IllegalArgumentException("Unknown or incomplete command: " + input);
            }
            children = node.getChildren();
        }
        if (node.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
