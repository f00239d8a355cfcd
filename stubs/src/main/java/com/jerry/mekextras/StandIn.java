// Stand-in for Mekanism Extras (registration of its blocks and items), written for this project from the calls the mod makes; not the real code.
package com.jerry.mekextras;

import com.jerry.mekextras.common.content.network.transmitter.ExtraLogisticalTransporter;
import com.jerry.mekextras.common.content.network.transmitter.ExtraUniversalCable;

import mekanism.common.block.states.TransmitterType;
import net.minecraft.resources.ResourceLocation;

/** Registers the Extras transmitters and the parts of its reinforced matrix and naquadah reactor. */
public final class StandIn {
    private static boolean registered;

    private StandIn() {
    }

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        mekanism.StandIn.register();
        mekanism.StandIn.transmitter(ResourceLocation.fromNamespaceAndPath("mekanism_extras", "absolute_universal_cable"),
                TransmitterType.UNIVERSAL_CABLE, ExtraUniversalCable::new);
        mekanism.StandIn.transmitter(ResourceLocation.fromNamespaceAndPath("mekanism_extras", "absolute_logistical_transporter"),
                TransmitterType.LOGISTICAL_TRANSPORTER, ExtraLogisticalTransporter::new);
        mekanism.StandIn.part("mekanism_extras", "reinforced_induction_casing", "reinforced_matrix", true, false);
        mekanism.StandIn.part("mekanism_extras", "reinforced_induction_port", "reinforced_matrix", true, false);
        for (String tier : new String[] {"absolute", "supreme", "cosmic", "infinite"}) {
            mekanism.StandIn.part("mekanism_extras", tier + "_induction_cell", "reinforced_matrix", false, false);
            mekanism.StandIn.part("mekanism_extras", tier + "_induction_provider", "reinforced_matrix", false, false);
        }
        mekanism.StandIn.part("mekanism_extras", "naquadah_reactor_casing", "naquadah_reactor", true, false);
        mekanism.StandIn.part("mekanism_extras", "naquadah_reactor_controller", "naquadah_reactor", true, false);
        mekanism.StandIn.part("mekanism_extras", "naquadah_reactor_port", "naquadah_reactor", true, false);
    }
}
