// Stand-in for Applied Energistics 2 (appeng.api.config.YesNo), written for this project from the calls the mod makes; not the real code.
package appeng.api.config;

public enum YesNo {
    YES,
    NO
}
