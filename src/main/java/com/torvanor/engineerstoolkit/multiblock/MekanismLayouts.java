/*
 * Builds block-by-block layouts for a fixed table of machine kinds from a size, tier, count and
 * secondary setting, and caches the results. create checks a BuilderConfiguration against the
 * chosen Kind's size bounds and kind-specific limits. A Plan then fills a box with casing, glass
 * or air, and overlays ports, cells, rods and other interior parts. It returns a
 * MultiblockDefinition whose positions are relative to the bottom centre. Block ids resolve
 * through the game's block registry at build time, and results are kept in a small cache keyed by
 * kind id plus the configuration's string form.
 */
package com.torvanor.engineerstoolkit.multiblock;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Parameter-driven layouts for every reviewed Mekanism multiblock. */
public final class MekanismLayouts {
  /**
   * One machine kind: mod and path form its id, casing is the path of its wall block, and the six
   * numbers are inclusive minimum then maximum width, height and depth that create enforces.
   */
  public record Kind(String mod, String path, String casing, int minW, int minH, int minD,
                     int maxW, int maxH, int maxD) {
    public ResourceLocation id() { return ResourceLocation.fromNamespaceAndPath(mod, path); }
    /**
     * True only when all three bounds collapse to one size, as for the sps, fusion_reactor and
     * naquadah_reactor entries.
     */
    public boolean fixed() { return minW == maxW && minH == maxH && minD == maxD; }
    public boolean glassOption() { return !path.equals("thermal_evaporation"); }
    public boolean matrix() { return path.endsWith("matrix"); }
    /**
     * Kinds for which the count setting has a meaning; for the others maxCount falls to its
     * default of 1, so count must be exactly 1.
     */
    public boolean counted() { return matrix() || Set.of("boiler", "fission_reactor", "industrial_turbine", "sps").contains(path); }
    public String countLabel() { return matrix() ? "cells" : switch (path) { case "boiler" -> "heaters"; case "fission_reactor" -> "rods"; case "industrial_turbine" -> "rotors"; default -> "coils"; }; }
    /**
     * floor is the interior cross-section, so a 5x5 footprint gives 3*3=9.
     */
    public int maxCount(BuilderConfiguration c) {
      int floor = (c.width() - 2) * (c.depth() - 2);
      // Cells may fill the whole interior volume less the providers held in secondary: a 5x6x5
      // matrix with secondary 2 allows 9*4-2=34.
      if (matrix()) return floor * (c.height() - 2) - c.secondary();
      return switch (path) {
        case "boiler" -> floor;
        // Rods only go on interior squares where x+z is even, and rounding up counts them exactly:
        // a 3x3 interior has 5 such squares, and (9+1)/2=5.
        case "fission_reactor" -> (floor + 1) / 2;
        // The h-4 limit leaves room for the floor, the disperser and condenser layers and the vent
        // roof above the rotors. For example, a 5x5x5 turbine allows min(14, 1, 4*((5-3)/2)+1=5),
        // which is 1.
        case "industrial_turbine" -> Math.min(14, Math.min(c.height() - 4, 4 * ((Math.min(c.width(), c.depth()) - 3) / 2) + 1));
        // Matches the four side-port positions the sps layout has in Plan.
        case "sps" -> 4;
        default -> 1;
      };
    }
    /**
     * Height starts at 5 clamped into the kind's range, so a fixed 7-high sps starts at 7.
     * thermal_evaporation gets 2 in place of 1 only when the solar generator block is registered,
     * and gets the final flag off.
     */
    public BuilderConfiguration defaults() { return new BuilderConfiguration(minW, Math.max(minH, Math.min(maxH, 5)), minD, 1, path.equals("thermal_evaporation") && solarAvailable() ? 2 : 1, 0, !path.equals("thermal_evaporation")); }
  }

  /**
   * Each id appears once; thermal_evaporation is pinned to a 4x4 footprint but may grow to 18
   * tall.
   */
  public static final List<Kind> KINDS = List.of(
    new Kind("mekanism", "dynamic_tank", "dynamic_tank", 3, 3, 3, 18, 18, 18),
    new Kind("mekanism", "induction_matrix", "induction_casing", 3, 4, 3, 18, 18, 18),
    new Kind("mekanism", "boiler", "boiler_casing", 3, 5, 3, 18, 18, 18),
    new Kind("mekanism", "thermal_evaporation", "thermal_evaporation_block", 4, 3, 4, 4, 18, 4),
    new Kind("mekanism", "sps", "sps_casing", 7, 7, 7, 7, 7, 7),
    new Kind("mekanismgenerators", "fission_reactor", "fission_reactor_casing", 3, 4, 3, 18, 18, 18),
    new Kind("mekanismgenerators", "fusion_reactor", "fusion_reactor_frame", 5, 5, 5, 5, 5, 5),
    new Kind("mekanismgenerators", "industrial_turbine", "turbine_casing", 5, 5, 5, 17, 18, 17),
    new Kind("mekanism_extras", "reinforced_matrix", "reinforced_induction_casing", 3, 4, 3, 18, 18, 18),
    new Kind("mekanism_extras", "naquadah_reactor", "naquadah_reactor_casing", 9, 9, 9, 9, 9, 9));

  /**
   * Linear search that returns null for an unknown id, which create then rejects.
   */
  public static Kind kind(ResourceLocation id) { return KINDS.stream().filter(k -> k.id().equals(id)).findFirst().orElse(null); }
  /**
   * A definition qualifies only when its id is a known kind and its formation string is the one
   * Plan.build writes: toolkit_mekanism: followed by the path.
   */
  public static boolean reviewed(MultiblockDefinition d) { return kind(d.id()) != null && d.formation().equals("toolkit_mekanism:" + d.id().getPath()); }

  /**
   * Access-ordered map capped at 32 entries, so each get refreshes an entry and the least recently
   * used one is dropped first. The synchronized wrapper matters because even get changes the
   * order.
   */
  private static final Map<String, MultiblockDefinition> CACHE = Collections.synchronizedMap(new LinkedHashMap<>(32, 0.75f, true) {
    @Override protected boolean removeEldestEntry(Map.Entry<String, MultiblockDefinition> e) { return size() > 32; }
  });
  /**
   * The next create after this rebuilds from the current registry.
   */
  public static void clearCache() { CACHE.clear(); }

  public static MultiblockDefinition create(Kind k, BuilderConfiguration c) {
    // Every setting is checked before the cache is touched. tier must be 0 to 3 because it indexes
    // a four-name array. Matrix cells plus providers must fit the interior volume. Turbines need
    // odd width and depth so that w/2 and d/2 land on the exact middle column.
    if (k == null || !KINDS.contains(k) || c.width() < k.minW || c.width() > k.maxW || c.height() < k.minH || c.height() > k.maxH
        || c.depth() < k.minD || c.depth() > k.maxD || (k.path.equals("thermal_evaporation") && (c.secondary() > 2 || (c.secondary() == 2 && !solarAvailable())))
        || c.tier() < 0 || c.tier() > 3 || c.count() < 1 || c.count() > k.maxCount(c)
        || c.secondary() < 1 || c.secondary() > 4096
        || (k.matrix() && c.count() + c.secondary() > (c.width() - 2) * (c.height() - 2) * (c.depth() - 2))
        || (k.path.equals("industrial_turbine") && (c.width() % 2 == 0 || c.depth() % 2 == 0)))
      throw new IllegalArgumentException("Invalid machine settings");
    // Two configurations whose string forms are equal share one cached definition.
    String key = k.id() + "/" + c;
    MultiblockDefinition cached = CACHE.get(key);
    if (cached != null) return cached;
    // A build that throws, for instance on an unregistered block, caches nothing and the exception
    // reaches the caller.
    MultiblockDefinition definition = new Plan(k, c).build(); CACHE.put(key, definition); return definition;
  }

  /**
   * Asked of the live block registry on every call, so the answer follows the blocks that are
   * registered.
   */
  public static boolean solarAvailable() { return BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse("mekanismgenerators:advanced_solar_generator")); }
  /**
   * Recognises the bounding blocks that Plan places above thermal_evaporation solar generators,
   * but only for a definition with that kind's id and formation.
   */
  static boolean solarDummy(ResourceLocation id, String formation, BlockState state) { return id.equals(ResourceLocation.parse("mekanism:thermal_evaporation")) && formation.equals("toolkit_mekanism:thermal_evaporation") && BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(ResourceLocation.parse("mekanism:bounding_block")); }

  static Set<ResourceLocation> allowedParts(Kind k) {
    Set<ResourceLocation> ids = new HashSet<>();
    String names = switch (k.path) {
      case "dynamic_tank" -> "dynamic_tank dynamic_valve";
      case "induction_matrix" -> "induction_casing induction_port basic_induction_cell advanced_induction_cell elite_induction_cell ultimate_induction_cell basic_induction_provider advanced_induction_provider elite_induction_provider ultimate_induction_provider";
      case "boiler" -> "boiler_casing boiler_valve superheating_element pressure_disperser";
      case "thermal_evaporation" -> "thermal_evaporation_block thermal_evaporation_controller thermal_evaporation_valve";
      case "sps" -> "sps_casing sps_port supercharged_coil";
      case "fission_reactor" -> "fission_reactor_casing fission_reactor_port fission_fuel_assembly control_rod_assembly reactor_glass";
      case "fusion_reactor" -> "fusion_reactor_frame fusion_reactor_controller fusion_reactor_port laser_focus_matrix reactor_glass";
      case "industrial_turbine" -> "turbine_casing turbine_valve turbine_vent turbine_rotor rotational_complex electromagnetic_coil saturating_condenser";
      case "reinforced_matrix" -> "reinforced_induction_casing reinforced_induction_port absolute_induction_cell supreme_induction_cell cosmic_induction_cell infinite_induction_cell absolute_induction_provider supreme_induction_provider cosmic_induction_provider infinite_induction_provider";
      // The default branch serves naquadah_reactor, the one kind not listed above.
      default -> "naquadah_reactor_casing naquadah_reactor_controller naquadah_reactor_port";
    };
    // Names resolve in the kind's own namespace, so reactor_glass becomes
    // mekanismgenerators:reactor_glass for the two generator kinds that list it.
    for (String name : names.split(" ")) ids.add(ResourceLocation.fromNamespaceAndPath(k.mod, name));
    ids.add(ResourceLocation.parse("mekanism:structural_glass"));
    // Naquadah builds with reactor glass from another namespace (see Plan.build), so that id is
    // added explicitly.
    if (k.path.equals("naquadah_reactor")) ids.add(ResourceLocation.parse("mekanismgenerators:reactor_glass"));
    if (k.path.equals("thermal_evaporation")) { ids.add(ResourceLocation.parse("mekanismgenerators:advanced_solar_generator")); ids.add(ResourceLocation.parse("mekanism:bounding_block")); }
    // The turbine layout places this disperser by full id, outside its own namespace.
    if (k.path.equals("industrial_turbine")) ids.add(ResourceLocation.parse("mekanism:pressure_disperser"));
    return Set.copyOf(ids);
  }

  /**
   * Throws if the id is absent or resolves to air, so a block that isn't registered fails the
   * whole build instead of leaving a gap.
   */
  static BlockState state(String id) { Block block = BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(id)).orElseThrow(); if (block == Blocks.AIR) throw new IllegalArgumentException("Missing construction block: " + id); return block.defaultBlockState(); }
  /**
   * The facing value is matched by its lowercase name, such as south; blocks without a facing
   * property are returned unchanged.
   */
  static BlockState face(BlockState state, Direction facing) { Property<?> p = state.getBlock().getStateDefinition().getProperty("facing"); return p == null ? state : set(state, p, facing.getName()); }
  /**
   * The type parameter lets a wildcard property be set from a string; it throws if the block
   * doesn't accept that value.
   */
  private static <T extends Comparable<T>> BlockState set(BlockState s, Property<T> p, String v) { return s.setValue(p, p.getValue(v).orElseThrow()); }

  /**
   * Holds one layout in progress. A later put at the same position replaces the earlier block, so
   * build lays the shell first and then overlays interior parts onto it.
   */
  private static final class Plan {
    final Kind k; final BuilderConfiguration c; final int w, h, d; final Map<BlockPos, BlockState> parts = new LinkedHashMap<>();
    Plan(Kind k, BuilderConfiguration c) { this.k = k; this.c = c; this.w = c.width(); this.h = c.height(); this.d = c.depth(); }
    /**
     * Bare names get the kind's namespace; names containing a colon are used as given.
     */
    BlockState block(String name) { return state(name.contains(":") ? name : k.mod + ":" + name); }
    void put(int x, int y, int z, String name) { parts.put(new BlockPos(x, y, z), block(name)); }
    void facing(int x, int y, int z, String name, Direction facing) { parts.put(new BlockPos(x, y, z), face(block(name), facing)); }
    MultiblockDefinition build() {
      BlockState casing = block(k.casing);
      // Generator kinds other than the turbine, and naquadah, use reactor glass; all others use
      // structural glass.
      BlockState glass = block((k.mod.equals("mekanismgenerators") && !k.path.equals("industrial_turbine")) || k.path.equals("naquadah_reactor") ? "mekanismgenerators:reactor_glass" : "mekanism:structural_glass");
      // The three round, fixed-size kinds take their outline from a square grid matching their
      // size; the rest are plain boxes.
      int[][] grid = switch (k.path) { case "sps" -> SPS; case "fusion_reactor" -> FUSION; case "naquadah_reactor" -> NAQUADAH; default -> null; };
      for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) for (int z = 0; z < d; z++) {
        // edges is 0 inside the box, 1 on a face, 2 on an edge and 3 at a corner.
        int edges = (x==0||x==w-1?1:0)+(y==0||y==h-1?1:0)+(z==0||z==d-1?1:0);
        // With glass on, only face blocks become glass, while edges and corners stay casing.
        BlockState s = edges == 0 ? Blocks.AIR.defaultBlockState() : edges < 2 && c.glass() ? glass : casing;
        // For grid kinds, the same grid is read on each boundary plane a position touches, and the
        // position is solid only if every one of them is nonzero. A face block becomes glass only
        // where its cell is 2. For example, the box corner 0,0,0 reads grid[0][0]=0 and becomes
        // air.
        if (grid != null) { boolean solid = (x!=0&&x!=w-1||grid[z][y]!=0)&&(y!=0&&y!=h-1||grid[x][z]!=0)&&(z!=0&&z!=d-1||grid[x][y]!=0); int cell = x==0||x==w-1 ? grid[z][y] : y==0||y==h-1 ? grid[x][z] : grid[x][y]; s = edges == 0 || !solid ? Blocks.AIR.defaultBlockState() : c.glass() && edges == 1 && cell == 2 ? glass : casing; }
        // thermal_evaporation ignores the glass setting: all shell blocks are casing and the top
        // layer's interior is left open.
        if (k.path.equals("thermal_evaporation")) s = y == h - 1 && x > 0 && x < w - 1 && z > 0 && z < d - 1 ? Blocks.AIR.defaultBlockState() : edges == 0 ? Blocks.AIR.defaultBlockState() : casing;
        parts.put(new BlockPos(x, y, z), s);
      }
      switch (k.path) {
        case "dynamic_tank" -> ports("dynamic_valve");
        // The interior is walked by y, then x, then z, and n counts every position. The first
        // count positions get cells and the next secondary positions get providers. A 5x6x5 with
        // count 10 and secondary 2 fills the 9 bottom-layer spots plus 1,2,1 with cells, then puts
        // providers at 1,2,2 and 1,2,3.
        case "induction_matrix", "reinforced_matrix" -> { ports(k.path.equals("induction_matrix") ? "induction_port" : "reinforced_induction_port"); String tier = (k.path.equals("induction_matrix") ? new String[]{"basic","advanced","elite","ultimate"} : new String[]{"absolute","supreme","cosmic","infinite"})[c.tier()]; int n=0; for (int y=1;y<h-1;y++) for (int x=1;x<w-1;x++) for (int z=1;z<d-1;z++, n++) if (n < c.count()) put(x,y,z,tier+"_induction_cell"); else if (n < c.count()+c.secondary()) put(x,y,z,tier+"_induction_provider"); }
        // Dispersers fill the interior layer at h-3, which is y=2 in a 5-high boiler. Superheating
        // elements fill the floor layer in x-then-z order until count runs out.
        case "boiler" -> { ports("boiler_valve"); int n=0; for (int x=1;x<w-1;x++) for (int z=1;z<d-1;z++) { put(x,h-3,z,"pressure_disperser"); if (n++ < c.count()) put(x,1,z,"superheating_element"); } }
        // The controller sits beside the south valve. With secondary 2, each top corner becomes a
        // solar generator with a bounding block above it and a 3x3 ring of bounding blocks one
        // layer higher; that ring reaches one block outside the box.
        case "thermal_evaporation" -> { ports("thermal_evaporation_valve"); facing(1,1,d-1,"thermal_evaporation_controller",Direction.SOUTH); if (c.secondary()==2) for (int x : new int[]{0,w-1}) for (int z : new int[]{0,d-1}) { facing(x,h-1,z,"mekanismgenerators:advanced_solar_generator",Direction.SOUTH); put(x,h,z,"mekanism:bounding_block"); for(int dx=-1;dx<=1;dx++)for(int dz=-1;dz<=1;dz++)put(x+dx,h+1,z+dz,"mekanism:bounding_block"); } }
        // Each chosen even-parity column gets fuel assemblies from y=1 to h-3 and a control rod at
        // h-2, just under the roof.
        case "fission_reactor" -> { ports("fission_reactor_port"); int n=0; for(int x=1;x<w-1;x++)for(int z=1;z<d-1;z++)if((x+z)%2==0&&n++<c.count()){for(int y=1;y<h-2;y++)put(x,y,z,"fission_fuel_assembly");put(x,h-2,z,"control_rod_assembly");} }
        // The controller sits at the top centre of the 5-high frame, and the laser focus matrix
        // sits on the north face.
        case "fusion_reactor" -> { put(2,4,2,"fusion_reactor_controller"); ports("fusion_reactor_port"); facing(2,2,0,"laser_focus_matrix",Direction.NORTH); }
        case "naquadah_reactor" -> { put(4,8,4,"naquadah_reactor_controller"); ports("naquadah_reactor_port"); }
        // Side ports fill the middle of the south, north, west and east faces in that order, one
        // per count. Each port has a coil on the block just inside it, facing the same way. One
        // more port always sits at the centre of the floor.
        case "sps" -> { int[][] positions={{3,3,6},{3,3,0},{0,3,3},{6,3,3}}; Direction[] dir={Direction.SOUTH,Direction.NORTH,Direction.WEST,Direction.EAST}; for(int i=0;i<c.count();i++){int[]p=positions[i]; facing(p[0],p[1],p[2],"sps_port",dir[i]); BlockPos inner=new BlockPos(p[0],p[1],p[2]).relative(dir[i].getOpposite()); facing(inner.getX(),inner.getY(),inner.getZ(),"supercharged_coil",dir[i]);} put(3,0,3,"sps_port"); }
        // cy is the first layer above the rotors. With count 3, rotors fill the centre column at
        // y=1 to 3, dispersers and the rotational complex fill y=4, and condensers and the coil
        // fill y=5; vents then cover the roof interior.
        case "industrial_turbine" -> { int cy=c.count()+1; for(int x=1;x<w-1;x++)for(int z=1;z<d-1;z++){put(x,cy,z,"mekanism:pressure_disperser");put(x,cy+1,z,"saturating_condenser");} for(int y=1;y<cy;y++)put(w/2,y,d/2,"turbine_rotor"); put(w/2,cy,d/2,"rotational_complex"); put(w/2,cy+1,d/2,"electromagnetic_coil"); for(int x=1;x<w-1;x++)for(int z=1;z<d-1;z++)put(x,h-1,z,"turbine_vent"); ports("turbine_valve"); }
      }
      // For a 5-wide, 5-deep box the origin becomes 2,0,2.
      BlockPos center = new BlockPos(w/2,0,d/2);
      List<MultiblockDefinition.Part> values = parts.entrySet().stream().map(e -> new MultiblockDefinition.Part(e.getKey().subtract(center), e.getValue())).toList();
      // The position after the parts is the south port spot, w/2,1,d-1, in the same relative
      // frame. The formation string is what reviewed and solarDummy compare against.
      return new MultiblockDefinition(k.id(), k.mod, "multiblock.engineerstoolkit." + k.path, ResourceLocation.fromNamespaceAndPath(k.mod, k.casing), values, new BlockPos(w/2,1,d-1).subtract(center), "toolkit_mekanism:" + k.path, c);
    }
    /**
     * Places a pair of outward-facing blocks in the middle of the south wall (z=d-1) and the north
     * wall (z=0), one block above the floor.
     */
    void ports(String name) { facing(w/2,1,d-1,name,Direction.SOUTH); facing(w/2,1,0,name,Direction.NORTH); }
  }

  /**
   * 0 means air, 1 means casing and 2 means casing or glass; each grid is symmetric about its
   * diagonal.
   */
  private static final int[][] SPS = {{0,0,1,1,1,0,0},{0,1,2,2,2,1,0},{1,2,2,2,2,2,1},{1,2,2,2,2,2,1},{1,2,2,2,2,2,1},{0,1,2,2,2,1,0},{0,0,1,1,1,0,0}};
  private static final int[][] FUSION = {{0,0,1,0,0},{0,1,2,1,0},{1,2,2,2,1},{0,1,2,1,0},{0,0,1,0,0}};
  private static final int[][] NAQUADAH = {{0,0,0,1,1,1,0,0,0},{0,1,1,2,2,2,1,1,0},{0,1,2,2,2,2,2,1,0},{1,2,2,2,2,2,2,2,1},{1,2,2,2,2,2,2,2,1},{1,2,2,2,2,2,2,2,1},{0,1,2,2,2,2,2,1,0},{0,1,1,2,2,2,1,1,0},{0,0,0,1,1,1,0,0,0}};
}
