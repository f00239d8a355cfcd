// Stand-in for Sophisticated Core (AlchemyCondition), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.alchemy;

/** When an alchemy slot's potion is used. */
public enum AlchemyCondition {
    ALWAYS, HEALTH_BELOW, HUNGER_BELOW
}
