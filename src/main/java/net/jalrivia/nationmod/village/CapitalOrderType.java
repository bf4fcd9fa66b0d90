package net.jalrivia.nationmod.village;

/**
 * Standing order of a nation's capital.
 */
public enum CapitalOrderType {
    OFFENSIVE,
    DEFENSIVE
}
