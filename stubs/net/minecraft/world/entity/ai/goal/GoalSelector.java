// Stand-in for Minecraft (not the game): runs goals by priority: a goal starts when no running goal of equal or better priority holds one of its
// flags (a worse one is stopped); goals that need it tick every tick, the others only on the mob's full ticks.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private record Entry(int priority, Goal goal) { }

    private final List<Entry> goals = new ArrayList<>();
    private final Set<Entry> running = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    /** On a full tick every running goal ticks; otherwise only those that need every tick. */
    public void tick(boolean full) {
        for (Entry e : new ArrayList<>(running)) {
            if (!e.goal.m_8045_()) stop(e);
        }
        for (Entry e : goals) {
            if (running.contains(e) || !canTakeFlags(e) || !e.goal.m_8036_()) continue;
            for (Entry other : new ArrayList<>(running)) {
                if (shareFlag(e, other)) stop(other);
            }
            running.add(e);
            e.goal.m_8056_();
        }
        for (Entry e : new ArrayList<>(running)) {
            if (running.contains(e) && (e.goal.m_183429_() || full)) e.goal.m_8037_();
        }
    }

    private boolean canTakeFlags(Entry e) {
        for (Entry other : running) {
            if (shareFlag(e, other) && other.priority <= e.priority) return false;
        }
        return true;
    }

    private static boolean shareFlag(Entry a, Entry b) {
        for (Goal.Flag f : a.goal.getFlags()) if (b.goal.getFlags().contains(f)) return true;
        return false;
    }

    private void stop(Entry e) {
        running.remove(e);
        e.goal.m_8041_();
    }
}
