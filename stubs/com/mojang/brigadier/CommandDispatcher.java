// Stand-in for Brigadier (not the library): holds the command tree and parses/runs command lines against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /**
     * Returns the node stored under the literal's name, which is the earlier node when the new one
     * was merged into it; Brigadier returns the newly built node instead.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return root.getLiteral(built.getLiteral());
    }

    /** Parses the line (a leading '/' is ignored) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // A leading slash is dropped here; Brigadier's dispatcher keeps it, so a slash-prefixed
        // line there is an unknown command.
        String line = input.startsWith("/") ? input.substring(1) : input;
        Failure failure = new Failure();
        Parsed<S> parsed = walk(root, new StringReader(line), new LinkedHashMap<>(), source, failure);
        if (parsed == null) {
            throw new CommandSyntaxException(failure.message == null ? UNKNOWN : failure.message, line, Math.max(0, failure.cursor));
        }
        return parsed.command.run(new CommandContext<>(source, parsed.args));
    }

    private record Parsed<S>(Command<S> command, Map<String, Object> args) { }

    /** The failure that got furthest into the line; argument errors beat "unknown" at the same spot. */
    private static final class Failure {
        String message;
        int cursor = -1;
        boolean specific;

        void record(String message, int cursor, boolean specific) {
            if (cursor > this.cursor || (cursor == this.cursor && specific && !this.specific)) {
                this.message = message;
                this.cursor = cursor;
                this.specific = specific;
            }
        }
    }

    private Parsed<S> walk(CommandNode<S> node, StringReader reader, Map<String, Object> args, S source, Failure failure) {
        if (!reader.canRead()) {
            if (node != root && node.getCommand() != null) return new Parsed<>(node.getCommand(), args);
            failure.record(UNKNOWN, reader.getCursor(), false);
            return null;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                failure.record("Expected whitespace to end one argument, but found trailing data", reader.getCursor(), true);
                return null;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        LiteralCommandNode<S> literal = node.getLiteral(space < 0 ? rest : rest.substring(0, space));
        if (literal != null && literal.canUse(source)) {
            reader.setCursor(start + literal.getLiteral().length());
            return walk(literal, reader, args, source, failure);
        }
        for (ArgumentCommandNode<S, ?> argument : node.getArguments()) {
            if (!argument.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> values = new LinkedHashMap<>(args);
            try {
                argument.parse(reader, values);
            } catch (CommandSyntaxException e) {
                failure.record(e.getRawMessage(), e.getCursor() < 0 ? start : e.getCursor(), true);
                continue;
            }
            Parsed<S> parsed = walk(argument, reader, values, source, failure);
            if (parsed != null) return parsed;
        }
        failure.record(UNKNOWN, start, false);
        return null;
    }
}
