/*
 * Turns a JSON definition into a fixed, validated list of typed settings (boolean, int or enum)
 * for one block and block-entity pair, then moves just those settings between matching block
 * entities as NBT. parse checks the whole definition up front, so later code can trust each
 * Setting's type, bounds and allowed values. copy reads the target's custom save data and keeps
 * only the declared keys, checking each one. paste checks both the incoming tag and the target's
 * current values before merging, loads the merged tag, and reloads the original if loading throws.
 * describe turns a checked tag into "label: value" lines.
 */
package com.torvanor.engineerstoolkit.compat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtSettingsAdapter implements ConfigurationAdapter {
    private final ResourceLocation id;
    private final ResourceLocation block;
    private final ResourceLocation blockEntity;
    private final int revision;
    private final List<Setting> fields;

    private NbtSettingsAdapter(ResourceLocation id, ResourceLocation block, ResourceLocation blockEntity,
                               int revision, List<Setting> fields) {
        this.id = id;
        this.block = block;
        this.blockEntity = blockEntity;
        this.revision = revision;
        this.fields = List.copyOf(fields);
    }

    public static NbtSettingsAdapter parse(ResourceLocation id, JsonObject json) {
        // integer throws unless the key holds a JSON number, so a missing or text schema_version
        // fails here, and any value other than 1 is refused.
        require(integer(json, "schema_version") == 1, "Unsupported definition schema");
        int revision = integer(json, "revision");
        require(revision > 0, "Revision must be positive");
        ResourceLocation block = ResourceLocation.parse(GsonHelper.getAsString(json, "block"));
        ResourceLocation blockEntity = ResourceLocation.parse(GsonHelper.getAsString(json, "block_entity"));
        List<Setting> fields = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        for (JsonElement element : GsonHelper.getAsJsonArray(json, "settings")) {
            JsonObject field = element.getAsJsonObject();
            String key = GsonHelper.getAsString(field, "key");
            // keys.add runs only once the pattern matches, and it returns false on a repeat, so a
            // second "speed" fails the same check. Keys are 1 to 64 characters and start with a
            // letter.
            require(key.matches("[A-Za-z][A-Za-z0-9_]{0,63}") && keys.add(key), "Invalid or duplicate setting key");
            // These names are reserved, so no setting can claim them and paste can never overwrite
            // them in the target's saved data.
            require(!Set.of("id", "x", "y", "z", "components", "NeoForgeData").contains(key), "Reserved setting key");
            // The label defaults to the key when it is absent.
            String label = GsonHelper.getAsString(field, "label", key);
            require(!label.isBlank() && label.length() <= 64, "Invalid setting label");
            String type = GsonHelper.getAsString(field, "type");
            require(Set.of("boolean", "int", "enum").contains(type), "Unsupported setting type");
            // Only int settings read bounds; for the other types both are 0, so the min <= max
            // check below always passes for them.
            int min = type.equals("int") ? integer(field, "min") : 0;
            int max = type.equals("int") ? integer(field, "max") : 0;
            require(min <= max, "Invalid integer bounds");
            Set<String> values = new HashSet<>();
            if (type.equals("enum")) {
                for (JsonElement value : GsonHelper.getAsJsonArray(field, "values")) {
                    require(value.isJsonPrimitive() && value.getAsJsonPrimitive().isString(), "Enum values must be strings");
                    String text = value.getAsString();
                    // Each value must be non-blank, at most 64 characters and distinct, so
                    // ["low","low"] fails on the second add.
                    require(!text.isBlank() && text.length() <= 64 && values.add(text), "Invalid enum value");
                }
                require(!values.isEmpty() && values.size() <= 32, "Invalid enum size");
            }
            fields.add(new Setting(key, label, type, min, max, Set.copyOf(values)));
        }
        // Between 1 and 16 settings are allowed; an empty settings array is refused here, after
        // the loop.
        require(!fields.isEmpty() && fields.size() <= 16, "Definitions need 1-16 settings");
        return new NbtSettingsAdapter(id, block, blockEntity, revision, fields);
    }

    private static int integer(JsonObject json, String key) {
        require(json.has(key) && json.get(key).isJsonPrimitive() && json.getAsJsonPrimitive(key).isNumber(), "Expected integer: " + key);
        // intValueExact accepts 3 or 3.0 but throws ArithmeticException for 3.5 or 2147483648, so
        // fractional or out-of-range numbers never get cut down silently.
        return json.get(key).getAsBigDecimal().intValueExact();
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    @Override
    public ResourceLocation id() {
        return id;
    }

    @Override
    public int revision() {
        return revision;
    }

    public ResourceLocation block() {
        return block;
    }

    public ResourceLocation blockEntity() {
        return blockEntity;
    }

    @Override
    public boolean supports(UseOnContext context) {
        // A block entity matches only when both its block's registry key and its type's registry
        // key equal the ids in the definition.
        BlockEntity target = context.getLevel().getBlockEntity(context.getClickedPos());
        return target != null
                && block.equals(BuiltInRegistries.BLOCK.getKey(target.getBlockState().getBlock()))
                && blockEntity.equals(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(target.getType()));
    }

    @Override
    public CompoundTag copy(UseOnContext context) {
        BlockEntity target = target(context);
        // Only the block entity's custom data is read, and just the declared keys are taken from
        // it below.
        CompoundTag saved = target.saveCustomOnly(context.getLevel().registryAccess());
        CompoundTag settings = new CompoundTag();
        for (Setting field : fields) {
            Tag value = saved.get(field.key());
            // Each value is checked before it is copied, so a missing key throws
            // ConfigurationException here instead of failing on value.copy().
            field.validate(value);
            settings.put(field.key(), value.copy());
        }
        return settings;
    }

    @Override
    public void paste(UseOnContext context, CompoundTag settings) {
        // The incoming tag is checked before the world is touched, and the target's own values are
        // checked next, so a block entity in an unexpected state is refused before anything
        // changes.
        validate(settings);
        BlockEntity target = target(context);
        RegistryAccess registries = context.getLevel().registryAccess();
        CompoundTag original = target.saveCustomOnly(registries);
        for (Setting field : fields) {
            field.validate(original.get(field.key()));
        }
        // The merge goes into a copy, so original stays whole for the rollback below, and keys
        // that are not settings keep their values.
        CompoundTag updated = original.copy();
        for (Setting field : fields) {
            updated.put(field.key(), settings.get(field.key()).copy());
        }
        // If loading the merged tag throws, the original tag is loaded back; a failure in that
        // reload is attached as suppressed, and the first exception is still thrown.
        try {
            target.loadCustomOnly(updated, registries);
        } catch (RuntimeException failure) {
            try {
                target.loadCustomOnly(original, registries);
            } catch (RuntimeException rollbackFailure) {
                failure.addSuppressed(rollbackFailure);
            }
            throw failure;
        }
        // Persist the change, refresh capabilities and notify clients; UPDATE_CLIENTS sends the
        // update to clients only.
        target.setChanged();
        target.invalidateCapabilities();
        BlockState state = target.getBlockState();
        context.getLevel().sendBlockUpdated(target.getBlockPos(), state, state, Block.UPDATE_CLIENTS);
    }

    private BlockEntity target(UseOnContext context) {
        BlockEntity target = context.getLevel().getBlockEntity(context.getClickedPos());
        // Throws ConfigurationException unless the clicked block entity matches the definition's
        // block and block-entity ids.
        if (target == null || !supports(context)) {
            throw ConfigurationException.invalid();
        }
        return target;
    }

    private void validate(CompoundTag settings) {
        // Every field's key has to be present and the keys are unique, so once the count matches,
        // the tag holds no extra keys.
        if (settings.size() != fields.size()) {
            throw ConfigurationException.invalid();
        }
        for (Setting field : fields) {
            field.validate(settings.get(field.key()));
        }
    }

    @Override
    public List<String> describe(CompoundTag settings) {
        validate(settings);
        // Fields are listed in definition order; an enum "Mode" holding "fast" gives "Mode: fast",
        // and a boolean holding byte 1 gives "ON".
        return fields.stream().map(field -> field.label() + ": " + switch (field.type()) {
            case "boolean" -> settings.getBoolean(field.key()) ? "ON" : "OFF";
            case "int" -> Integer.toString(settings.getInt(field.key()));
            default -> settings.getString(field.key());
        }).toList();
    }

    private record Setting(String key, String label, String type, int min, int max, Set<String> values) {
        void validate(Tag value) {
            // A boolean must be a ByteTag of 0 or 1, an int an IntTag within min..max inclusive,
            // and an enum a string tag found in values; null or any other tag type throws.
            boolean valid = value != null && switch (type) {
                case "boolean" -> value instanceof ByteTag flag && (flag.getAsByte() == 0 || flag.getAsByte() == 1);
                case "int" -> value.getId() == Tag.TAG_INT && ((IntTag) value).getAsInt() >= min && ((IntTag) value).getAsInt() <= max;
                case "enum" -> value.getId() == Tag.TAG_STRING && values.contains(value.getAsString());
                default -> false;
            };
            if (!valid) {
                throw ConfigurationException.invalid();
            }
        }
    }
}
