/*
 * Lists the five relation states one nation can hold toward another.
 */
package net.jalrivia.nationmod.village;

public enum NationRelation {
    TRADING,
    MILITARY_ALLY,
    NEUTRAL,
    COLD_WAR,
    AT_WAR
}
