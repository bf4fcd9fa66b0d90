// Stand-in for Brigadier (not the library): the nameless top of a command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, null); }

    @Override public String getName() { return ""; }
    @Override public void parse(StringReader reader, Map<String, Object> args) { }
    @Override public String toString() { return "<root>"; }
}
