/*
 * An item that carries one mob type, or in its bulk variant none, and feeds mob types into a spawn
 * blocker's settings. A single filter stores the captured type as text in the stack's custom data.
 * dna reads it back, write sets or clears it, and template also accepts spawn eggs when the config
 * allows them. Right-clicking a mob captures it, sneak-using into empty air clears the filter, and
 * sneak-using on a blocker, through useOn or the egg event handler, goes to importTemplate.
 * importTemplate returns settings that the caller applies only when they differ. The handlers
 * change stacks and blockers only on the server side.
 */
package com.torvanor.engineerstoolkit.spawn;

import com.torvanor.engineerstoolkit.api.SpawnBlockerApi;

import java.util.List;
import java.util.TreeMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "engineerstoolkit")
public final class DnaFilterItem extends Item {
    /**
     * Custom-data key that holds the entity type id as text.
     */
    private static final String KEY = "ToolkitMobDNA";

    /**
     * Bulk items never hold a type: dna returns null for them, mob interactions pass, and
     * importTemplate adds every eligible type instead.
     */
    private final boolean bulk;

    public DnaFilterItem(final Properties properties, final boolean bulk) {
        super(properties);
        this.bulk = bulk;
    }

    public boolean bulk() {
        return bulk;
    }

    /**
     * Returns null for bulk items, other items, a missing or blank value, or text that tryParse
     * cannot read; getOrDefault with EMPTY makes a stack without custom data read as blank.
     */
    public static ResourceLocation dna(final ItemStack stack) {
        if (stack.getItem() instanceof DnaFilterItem capture
            && !capture.bulk) {
            final String value =
                stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(KEY);
            return value.isBlank() ? null : ResourceLocation.tryParse(value);
        }
        return null;
    }

    /**
     * With the spawn-egg option on, an egg gives its entity type directly; otherwise, an egg
     * included, it falls back to dna, which returns null for any non-filter item.
     */
    public static ResourceLocation template(final ItemStack stack) {
        if (stack.getItem() instanceof SpawnEggItem eggItem
            && SpawnBlockerConfig.SPAWN_EGGS.get()) {
            return EntityType.getKey(eggItem.getType(stack));
        }
        return dna(stack);
    }

    /**
     * A null id removes the key rather than storing an empty string; other custom data on the
     * stack is kept.
     */
    public static void write(final ItemStack stack, final ResourceLocation id) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (id == null) {
                tag.remove(KEY);
            } else {
                tag.putString(KEY, id.toString());
            }
        });
    }

    /**
     * Ids not in the registry show as raw id text instead of a translated name.
     */
    public static Component name(final ResourceLocation id) {
        return BuiltInRegistries.ENTITY_TYPE.containsKey(id)
            ? BuiltInRegistries.ENTITY_TYPE.get(id).getDescription()
            : Component.literal(id.toString());
    }

    @Override
    public InteractionResult interactLivingEntity(
        final ItemStack stack,
        final Player player,
        final LivingEntity target,
        final InteractionHand hand
    ) {
        // Only Mob targets count; other living entities and bulk filters let the interaction fall
        // through.
        if (!(target instanceof Mob mob) || bulk) {
            return InteractionResult.PASS;
        }

        if (!player.level().isClientSide && !player.isSpectator()) {
            // A loaded filter is never overwritten; the player has to clear it first.
            final ResourceLocation existing = dna(stack);

            if (existing != null) {
                SpawnMessages.tell(
                    player,
                    "dna_loaded_clear_first"
                );
            } else if (SpawnBlockerApi.isProtected(mob)) {
                SpawnMessages.tell(
                    player,
                    "protected_mob"
                );
            } else {
                // Runs before the eligibility check, so a mob that is then refused is still
                // observed.
                MobLibrary.observe(mob);
                final ResourceLocation id =
                    EntityType.getKey(mob.getType());

                if (!MobLibrary.eligible(id)) {
                    SpawnMessages.tell(
                        player,
                        "protected_mob"
                    );
                } else {
                    write(stack, id);
                    SpawnMessages.tell(
                        player,
                        "dna_captured",
                        mob.getType().getDescription()
                    );
                }
            }
        }

        // Returned on both sides for any Mob target, so the client shows success even when the
        // server refused.
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }

    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(
        final Level level,
        final Player player,
        final InteractionHand hand
    ) {
        final ItemStack stack = player.getItemInHand(hand);

        // Clearing needs a single filter, sneaking, and no block, fluid or entity within reach;
        // otherwise the use passes on.
        if (bulk || !player.isShiftKeyDown() || !emptyAir(level, player)) {
            return net.minecraft.world.InteractionResultHolder.pass(stack);
        }

        if (!level.isClientSide && !player.isSpectator()) {
            write(stack, null);
            SpawnMessages.tell(player, "dna_cleared");
        }

        return net.minecraft.world.InteractionResultHolder.sidedSuccess(
            stack, level.isClientSide
        );
    }

    // True when the player is looking at neither a block, a fluid nor an entity
    private static boolean emptyAir(
        final Level level,
        final Player player
    ) {
        final HitResult hit = getPlayerPOVHitResult(
            level, player, net.minecraft.world.level.ClipContext.Fluid.ANY
        );

        if (hit.getType() != HitResult.Type.MISS) {
            return false;
        }

        // The entity search reaches as far as the interaction range: the box is the player's box
        // stretched along the look vector and grown by 1, and reach*reach is the squared distance
        // limit. Spectators and non-pickable entities are ignored, so looking only at them still
        // counts as empty.
        final double reach = player.entityInteractionRange();
        final Vec3 start = player.getEyePosition();
        final Vec3 look = player.getViewVector(1.0F)
            .scale(reach);

        return ProjectileUtil.getEntityHitResult(
            player,
            start,
            start.add(look),
            player.getBoundingBox()
                .expandTowards(look)
                .inflate(1.0),
            entity -> !entity.isSpectator()
                && entity.isPickable(),
            reach * reach
        ) == null;
    }

    @Override
    public InteractionResult onItemUseFirst(
        final ItemStack stack,
        final UseOnContext context
    ) {
        // NeoForge calls this before the clicked block's own use, so a sneaking click on a blocker
        // is handled by the filter first.
        return useOn(context);
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        // Passes unless the click lands on a spawn blocker and a non-null player is sneaking.
        if (!(context.getLevel()
            .getBlockEntity(context.getClickedPos())
            instanceof SpawnBlockerBlockEntity blocker)
            || context.getPlayer() == null
            || !context.getPlayer().isShiftKeyDown()) {
            return InteractionResult.PASS;
        }

        final Player player = context.getPlayer();

        if (!context.getLevel().isClientSide) {
            // Both the blocker's own permission and the level's interaction rule must allow the
            // player.
            if (!blocker.mayEdit(player)
                || !context.getLevel().mayInteract(
                    player,
                    context.getClickedPos()
                )) {
                SpawnMessages.tell(
                    player,
                    "denied"
                );
            } else {
                try {
                    final SpawnSettings updated = importTemplate(
                        blocker.settings(),
                        context.getItemInHand(),
                        player
                    );

                    // Refusals return the same settings object, so nothing is applied when
                    // importTemplate changed nothing.
                    if (!updated.equals(blocker.settings())) {
                        blocker.apply(updated);
                    }
                } catch (final IllegalArgumentException ignored) {
                    SpawnMessages.tell(
                        player,
                        "too_many"
                    );
                }
            }
        }

        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    public static SpawnSettings importTemplate(
        final SpawnSettings settings,
        final ItemStack stack,
        final Player player
    ) {
        // Bulk: existing entries keep their boolean, each eligible type not yet listed is added as
        // true, and the TreeMap keeps ids sorted; 3 listed and 10 eligible, 2 of them already
        // listed, gives 11 entries and reports 8.
        if (stack.getItem() instanceof DnaFilterItem capture && capture.bulk) {
            final TreeMap<ResourceLocation, Boolean> combined =
                new TreeMap<>(settings.mobs());

            final int before = combined.size();

            for (final ResourceLocation id : MobLibrary.eligibleTypes()) {
                combined.putIfAbsent(id, true);
            }

            final SpawnSettings updated = new SpawnSettings(
                settings.shape(),
                settings.radius(),
                settings.bottom(),
                settings.top(),
                settings.redstone(),
                combined
            );

            SpawnMessages.tell(
                player,
                "bulk_added",
                combined.size() - before
            );

            return updated;
        }

        // For a single filter or an egg, each refusal below returns the unchanged settings object.
        final ResourceLocation id = template(stack);

        if (id == null) {
            SpawnMessages.tell(
                player,
                "dna_blank"
            );
            return settings;
        }

        if (!MobLibrary.eligible(id)) {
            SpawnMessages.tell(
                player,
                "protected_mob"
            );
            return settings;
        }

        if (settings.mobs().containsKey(id)) {
            SpawnMessages.tell(
                player,
                "already_added",
                name(id)
            );
            return settings;
        }

        // Built before the message, so a full list gets no added message.
        final SpawnSettings added = settings.withMob(id, true);

        SpawnMessages.tell(
            player,
            "mob_added",
            name(id)
        );

        return added;
    }

    @SubscribeEvent
    public static void eggOnBlocker(
        final PlayerInteractEvent.RightClickBlock event
    ) {
        // Only a sneaking click with a spawn egg on a spawn blocker is taken over; other clicks
        // keep their normal handling.
        if (!(event.getItemStack().getItem() instanceof SpawnEggItem)
            || !event.getEntity().isShiftKeyDown()
            || !(event.getLevel().getBlockEntity(event.getPos())
                instanceof SpawnBlockerBlockEntity blocker)) {
            return;
        }

        // Cancelled on both sides before any permission check, so the egg neither spawns a mob nor
        // reaches the block, even when the player is denied.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        if (event.getLevel().isClientSide) {
            return;
        }

        final Player player = event.getEntity();

        if (!blocker.mayEdit(player)
            || !event.getLevel().mayInteract(player, event.getPos())) {
            SpawnMessages.tell(
                player,
                "denied"
            );
        } else if (!SpawnBlockerConfig.SPAWN_EGGS.get()) {
            SpawnMessages.tell(
                player,
                "eggs_disabled"
            );
        } else {
            try {
                final SpawnSettings updated = importTemplate(
                    blocker.settings(),
                    event.getItemStack(),
                    player
                );

                if (!updated.equals(blocker.settings())) {
                    blocker.apply(updated);
                }
            } catch (final IllegalArgumentException ignored) {
                SpawnMessages.tell(
                    player,
                    "too_many"
                );
            }
        }
    }

    @Override
    public void appendHoverText(
        final ItemStack stack,
        final TooltipContext context,
        final List<Component> lines,
        final TooltipFlag flag
    ) {
        // Bulk items show two help lines; single filters show their content or blank, followed by
        // three usage lines.
        if (bulk) {
            lines.add(SpawnMessages.text("bulk_help"));
            lines.add(SpawnMessages.text("bulk_help_2"));
        } else {
            final ResourceLocation id = dna(stack);

            lines.add(
                id == null
                    ? SpawnMessages.text(
                        "dna_blank"
                    )
                    : SpawnMessages.text(
                        "dna_contains",
                        name(id)
                    )
            );

            lines.add(
                SpawnMessages.text(
                    "dna_capture_help"
                )
            );

            lines.add(
                SpawnMessages.text(
                    "dna_add_help"
                )
            );

            lines.add(
                SpawnMessages.text(
                    "dna_clear_help"
                )
            );
        }
    }

    @Override
    public boolean isFoil(final ItemStack stack) {
        // Bulk items and loaded filters get the enchantment glint.
        return bulk || dna(stack) != null;
    }
}
