// Stand-in for Mekanism (mekanism.common.block.states.TransmitterType), written for this project from the calls the mod makes; not the real code.
package mekanism.common.block.states;

/** The transmitter families. */
public enum TransmitterType {
    UNIVERSAL_CABLE, MECHANICAL_PIPE, PRESSURIZED_TUBE, LOGISTICAL_TRANSPORTER, RESTRICTIVE_TRANSPORTER,
    DIVERSION_TRANSPORTER, THERMODYNAMIC_CONDUCTOR
}
