// Stand-in for Brigadier (not the library): a node reading a named, typed argument value.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.name = name;
        this.type = type;
    }

    @Override public String getName() { return name; }

    public void parse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
        // Stores only the value; Brigadier also records the input range the argument covered.
        args.put(name, type.parse(reader));
    }

    @Override public String toString() { return "<argument " + name + ":" + type + ">"; }
}
