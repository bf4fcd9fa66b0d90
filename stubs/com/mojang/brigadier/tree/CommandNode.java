// Stand-in for Brigadier (not the library): one node of a command tree (literal word, argument or root).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, LiteralCommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, ArgumentCommandNode<S, ?>> arguments = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        // A null requirement becomes always-true here; Brigadier keeps it as given.
        this.requirement = requirement == null ? s -> true : requirement;
    }

    public abstract String getName();

    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }

    public Collection<ArgumentCommandNode<S, ?>> getArguments() { return arguments.values(); }

    public List<CommandNode<S>> getChildren() {
        List<CommandNode<S>> all = new ArrayList<>(literals.values());
        all.addAll(arguments.values());
        return all;
    }

    public LiteralCommandNode<S> getLiteral(String word) { return literals.get(word); }

    /** Adds a child; a child of the same name, of either kind, is merged (its command and children are added). */
    public void addChild(CommandNode<S> node) {
        // Throws IllegalArgumentException here; Brigadier throws UnsupportedOperationException for
        // a root child.
        if (node instanceof RootCommandNode) throw new IllegalArgumentException("Cannot add a root node as a child");
        CommandNode<S> existing = literals.containsKey(node.getName())
                ? literals.get(node.getName()) : arguments.get(node.getName());
        if (existing == null) {
            if (node instanceof LiteralCommandNode<S> lit) literals.put(lit.getName(), lit);
            else arguments.put(node.getName(), (ArgumentCommandNode<S, ?>) node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> child : node.getChildren()) existing.addChild(child);
    }
}
