// Stand-in for Applied Energistics 2 (appeng.api.parts.IFacadePart), written for this project from the calls the mod makes; not the real code.
package appeng.api.parts;

/** A cover on one side of a cable bus. */
public interface IFacadePart {
}
