// Stand-in for Applied Energistics 2 (appeng.core.definitions.AEParts), written for this project from the calls the mod makes; not the real code.
package appeng.core.definitions;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.items.parts.PartItem;
import appeng.parts.automation.IOBusPart;
import appeng.parts.p2p.MEP2PTunnelPart;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** The AE2 part items the stand-in has. */
public final class AEParts {
    private AEParts() {}

    public static final List<ItemDefinition<?>> ALL = new ArrayList<>();

    /**
     * Both buses share one IOBusPart class here, whereas AE2 has separate import and export bus
     * part classes.
     */
    public static final ItemDefinition<PartItem<IOBusPart>> IMPORT_BUS = part("import_bus", IOBusPart::new);
    public static final ItemDefinition<PartItem<IOBusPart>> EXPORT_BUS = part("export_bus", IOBusPart::new);
    public static final ItemDefinition<PartItem<MEP2PTunnelPart>> ME_P2P_TUNNEL =
            part("me_p2p_tunnel", MEP2PTunnelPart::new);

    private static <T extends IPart> ItemDefinition<PartItem<T>> part(String path, Function<IPartItem<T>, T> factory) {
        ItemDefinition<PartItem<T>> definition = new ItemDefinition<>(ResourceLocation.fromNamespaceAndPath("ae2", path),
                new PartItem<>(new Item.Properties(), factory));
        ALL.add(definition);
        return definition;
    }
}
