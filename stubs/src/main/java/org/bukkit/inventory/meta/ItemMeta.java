// Stand-in for the Paper server API (no registry here serves it): an item's model data, name, lore
// and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * Holds only model data, name, lore and persistent data, which clone and equals cover, whereas
 * Paper's ItemMeta is an interface carrying many more item properties.
 */
public class ItemMeta {

    private Integer customModelData;
    private Component displayName;
    private List<Component> lore;
    private PersistentDataContainer data = new PersistentDataContainer();

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.customModelData = customModelData;
        copy.displayName = displayName;
        copy.lore = lore;
        copy.data = data.copy();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && Objects.equals(customModelData, meta.customModelData)
            && Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore) && data.equals(meta.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(customModelData, displayName, lore, data);
    }
}
