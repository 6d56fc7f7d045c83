// Stand-in for the Paper server API (no registry here serves it): an item display, a point that does
// not fall. Its transformation is copied in and out, as the server does.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemDisplay extends Entity {

    private ItemStack item;
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private int interpolationDuration;

    public ItemDisplay(Location location) {
        super("item_display", UUID.randomUUID(), location);
    }

    public void setItemStack(ItemStack item) {
        this.item = item;
    }

    public Transformation getTransformation() {
        return copy(transformation);
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = copy(transformation);
    }

    public void setInterpolationDuration(int ticks) {
        // Only stored: the transformation changes at once, where a real client interpolates it
        // over these ticks.
        this.interpolationDuration = ticks;
    }

    private static Transformation copy(Transformation t) {
        return new Transformation(new Vector3f(t.getTranslation()), new Quaternionf(t.getLeftRotation()),
            new Vector3f(t.getScale()), new Quaternionf(t.getRightRotation()));
    }

    @Override
    public String toString() {
        return super.toString() + " item " + item.getType() + " scale " + transformation.getScale().x();
    }
}
