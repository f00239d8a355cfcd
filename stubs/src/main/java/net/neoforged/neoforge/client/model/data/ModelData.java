// Stand-in for NeoForge (ModelData), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.client.model.data;

/** Extra data a block model may use when drawn; models here use none. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
