// Stand-in for Minecraft (net.minecraft.world.entity.EntityType), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

/** An entity kind: its factory, category, size and the tags it is in. */
public class EntityType<T extends Entity> {
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> SKELETON = register("skeleton", Mob::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Mob> CREEPER = register("creeper", Mob::new, MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<Mob> SPIDER = register("spider", Mob::new, MobCategory.MONSTER, 1.4F, 0.9F);
    public static final EntityType<Mob> COW = register("cow", Mob::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Mob> PIG = register("pig", Mob::new, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Mob> SHEEP = register("sheep", Mob::new, MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Mob> WANDERING_TRADER = register("wandering_trader", Mob::new,
        MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> TRADER_LLAMA = register("trader_llama", Mob::new, MobCategory.CREATURE,
        0.9F, 1.87F);
    public static final EntityType<Mob> ELDER_GUARDIAN = register("elder_guardian", Mob::new, MobCategory.MONSTER,
        1.9975F, 1.9975F);
    public static final EntityType<Mob> WARDEN = register("warden", Mob::new, MobCategory.MONSTER, 0.9F, 2.9F);
    public static final EntityType<Mob> WITHER = register("wither", Mob::new, MobCategory.MONSTER, 0.9F, 3.5F);
    public static final EntityType<Mob> ENDER_DRAGON = register("ender_dragon", Mob::new, MobCategory.MONSTER,
        16.0F, 8.0F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC,
        0.25F, 0.25F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final Set<TagKey<EntityType<?>>> tags = new HashSet<>();

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory,
        MobCategory category, float width, float height) {
        EntityType<T> type = new EntityType<>(factory, category, width, height);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** A new entity of this type in the level (not added to it). */
    public T create(Level level) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Membership comes only from the set that addTag fills, and Minecraft has no addTag; there a
     * type's tags come from data-pack tag files bound to its registry holder.
     */
    public boolean is(TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }

    /** Puts the type in a tag (what a data pack's entity type tag would do). */
    public void addTag(TagKey<EntityType<?>> tag) {
        tags.add(tag);
    }

    public String getDescriptionId() {
        ResourceLocation key = getKey(this);
        return key == null ? "entity.unregistered" : "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override public String toString() {
        return String.valueOf(getKey(this));
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float w, float h) {
            width = w;
            height = h;
            return this;
        }

        /**
         * The id argument is ignored; Minecraft uses it only to look up data-fixer info and does
         * not register the built type either.
         */
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, width, height);
        }
    }
}
