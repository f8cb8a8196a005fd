/*
 * Edits a level made of two kinds of items held in one shared Level: float entries, stored flat
 * with VALUES_PER_ENTRY values each (selection flag, position, rotation quaternion), and Sprite
 * bodies. Both share one joint index order. Each body stores its own joint index in its size
 * field, the code keeps bodies ordered by it, and float entries fill the remaining slots in order.
 * Frames split that order into steps, with each frame's duration being the exclusive end of its
 * step, so inserts and removals must also raise or lower those boundaries. Selection lives in the
 * entry flag and the body's visible flag. Transforms, colouring, moving and copying act on the
 * selected items, while snapshot and loadState convert to and from the flagless stored Scene form.
 */
package app.domino;

import android.graphics.Color;
import android.util.SparseArray;

import app.database.DatabaseManager;
import app.database.SceneDao;
import app.level.Level;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;
import app.model.FloatTrack;
import app.model.Frame;
import app.model.Scene;
import app.model.SourceType;
import app.model.Sprite;

import com.obsarix.domnibus.Simulation.TrickType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one Level in state; the instance methods need setState, importState or loadSnapshot to
 * have run first.
 */
public class DominoEditor {

    /**
     * Returns the joint indices of selected items in ascending order, relying on bodies being
     * ordered by joint index. Example: bodies at 1 and 3 with body 1 selected, and three entries
     * with entries 0 and 2 flagged, give joint order e0, b, e1, b, e2 and the result [0, 1, 4].
     */
    private List<Integer> collectSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        List<Sprite> bodies = state.getSprites();
        List<Float> entries = state.getFloats();
        int entryCount = entries.size() / VALUES_PER_ENTRY;
        int bodyCount = bodies.size();
        int entryIndex = 0;
        // bodyIndex is the running joint index, not a position in the bodies list.
        int bodyIndex = 0;
        // Walks the joint item order: bodies sit at their own index, float entries fill the gaps
        for (int i = 0; i < bodyCount; bodyIndex++, i++) {
            // range is this body's joint index; entries take the slots until the walk reaches it.
            int range = bodies.get(i).getSize();
            while (bodyIndex < range && entryIndex < entryCount) {
                if (entries.get(VALUES_PER_ENTRY * (entryIndex++)) != 0f) {
                    indices.add(bodyIndex);
                }
                bodyIndex++;
            }
            // The body itself takes the slot reached once the gap before it is filled.
            if (bodies.get(i).isVisible()) indices.add(bodyIndex);
        }
        // Entries left after the last body take the trailing joint slots.
        while (entryIndex < entryCount) {
            if (entries.get(VALUES_PER_ENTRY * (entryIndex++)) != 0f) {
                indices.add(bodyIndex);
            }
            bodyIndex++;
        }
        return indices;
    }

    /**
     * Splits the selection by storage. Key 0 holds selected entry indices within the float list,
     * and key 1 holds selected positions within the sprite list; neither is a joint index. Both
     * lists are present, and empty when nothing of that kind is selected.
     */
    private SparseArray<List<Integer>> partitionSelection() {
        SparseArray<List<Integer>> result = new SparseArray<>();
        List<Integer> entryIndices = new ArrayList<>();
        List<Float> entries = state.getFloats();
        int entryCount = entries.size() / VALUES_PER_ENTRY;
        for (int i = 0; i < entryCount; i++) {
            if (entries.get(VALUES_PER_ENTRY * i) != 0) entryIndices.add(i);
        }
        result.put(0, entryIndices);
        List<Integer> bodyIndices = new ArrayList<>();
        for (int i = 0, initSize = state.getSprites().size(); i < initSize; i++) {
            if (state.getSprites().get(i).isVisible()) bodyIndices.add(i);
        }
        result.put(1, bodyIndices);
        return result;
    }

    /**
     * Moves each item to startIndex + i. Each move first lowers every step boundary past the
     * item's old index. It then raises the boundaries from step targetStep on, so the item is
     * counted inside the target step. isIndexFree tells whether a joint index is a float entry or
     * a body.
     */
    private void reinsertItemsForward(List<Integer> items, int startIndex, int targetStep) {
        // Items arrive ascending, and each lands at or before its old slot, so the indices of
        // later items are unchanged by earlier moves; item i goes to startIndex + i, keeping their
        // order.
        for (int i = 0; i < items.size(); i++) {
            int itemIndex = items.get(i);
            int insertIndex = startIndex + i;
            if(isIndexFree(itemIndex)){
                insertGroup(extractEntryAt(itemIndex), insertIndex);
            }
            else insertBody(removeBodyByIndex(itemIndex), insertIndex);
            // Net effect of each move: the source step shrinks by one, the target step grows by
            // one, and the steps between them keep their size but shift by one slot.
            shiftIndicesAfter(itemIndex);
            incrementStartIndices(targetStep);
        }
    }

    /**
     * Handles selected items lying before the target step's start. Removing such an item lowers
     * the boundary in front of the target step, so startIndex - 1 becomes the target step's first
     * slot, and the item is reinserted there.
     */
    private void reinsertItemsBackward(List<Integer> items, int startIndex, int targetStep) {
        AppUtils.reverseList(items);
        for (int i = 0; i < items.size(); i++) {
            int itemIndex = items.get(i);
            int insertIndex = startIndex - 1;
            if(isIndexFree(itemIndex)){
                insertGroup(extractEntryAt(itemIndex), insertIndex);
            }
            else insertBody(removeBodyByIndex(itemIndex), insertIndex);
            shiftIndicesAfter(itemIndex);
            incrementStartIndices(targetStep);
        }
    }

    /**
     * Moves a body along one axis. x is used when axis.x is exactly 1, then y when axis.y is, and
     * any other axis moves z. Inches are converted first, so 2 in adds 5.08. The change is made on
     * the vector returned by getPosition, and out-of-range indices do nothing.
     */
    private void translateBody(int bodyIndex, Vector3f axis, float amount, LengthUnit unit) {
        float delta = toCentimeters(amount, unit);
        List<Sprite> sprites = state.getSprites();
        if (bodyIndex >= 0 && bodyIndex < sprites.size()) {
            Vector3f origin = sprites.get(bodyIndex).getPosition();
            if (axis.x == 1) origin.x += delta;
            else if (axis.y == 1) origin.y += delta;
            else origin.z += delta;
        }
    }

    /**
     * Places a body at a joint index while keeping the sprite list ordered by joint index. Bodies
     * at or above insertIndex move up one; the new body is not in the list yet, so it is not
     * raised. Example: with bodies at 2 and 5, inserting at 2 makes them 3 and 6, and the new body
     * goes to list position 0. Step boundaries are left to the caller.
     */
    private void insertBody(Sprite body, int insertIndex) {
        if (body == null) return;
        body.setSize(insertIndex);
        List<Sprite> bodies = state.getSprites();
        // With no bodies there is nothing to shift or order against.
        if (bodies.size() == 0) {
            bodies.add(body);
            return;
        }
        for (Sprite current : bodies) {
            int size = current.getSize();
            if (size >= insertIndex) current.setSize(++size);
        }

        // The loop runs to bodies.size() inclusive, so a body above all others is appended at the
        // end.
        for (int i = 0; i < bodies.size() + 1; i++) {
            if (i == bodies.size() || bodies.get(i).getSize() > insertIndex) {
                bodies.add(i, body);
                return;
            }
        }
    }

    /**
     * Raises the boundaries of step firstStep and every later step by one.
     */
    private void incrementStartIndices(int firstStep) {
        List<Frame> metadata = state.getFrames();
        if(metadata == null) return;
        // Example: boundaries [3, 6, 9] with firstStep 1 become [3, 7, 10], so step 1 gains a slot
        // at its end.
        for (int i = firstStep; i < metadata.size(); i++) {
            Frame data = metadata.get(i);
            data.setDuration(data.getDuration() + 1);
        }
    }

    /**
     * Inserts a float entry at a joint index. Bodies below that index are counted to turn it into
     * an entry index. Example: with bodies at 1 and 4 and insertIndex 3, one body is below, body 4
     * becomes 5, the entry index is 2, and the values start at 2 * 8 = 16.
     */
    private void insertGroup(FloatTrack group, int insertIndex) {
        List<Float> entries = state.getFloats();
        List<Sprite> bodies = state.getSprites();
        List<Float> values = group.getValues();
        int offset = 0;
        // Bodies at or after insertIndex move up one to make room, as in insertBody.
        for (Sprite body : bodies)
            if (body.getSize() < insertIndex) offset++;
            else body.setSize(body.getSize() + 1);
        int startIndex = insertIndex - offset;
        int valueIndex = VALUES_PER_ENTRY * startIndex;
        // Inserting the values last to first at one position leaves them in their original order.
        for (int i = values.size() - 1; i >= 0; i--) {
            entries.add(valueIndex, values.get(i));
        }
        List<Integer> colors = state.getColors();
        // A colour is added only while a colour list is in use, which keeps colour i paired with
        // entry i.
        if(colors == null || colors.size() == 0) return;
        colors.add(startIndex, group.getKey());
    }

    /**
     * Adds the converted amount at offset 1, 2 or 3 within the entry, for x, y or z; z is taken
     * for any axis whose x and y are not exactly 1. Offset 0, the selection flag, is not touched.
     */
    private void translateFloatEntry(int groupIndex, Vector3f axis, float amount, LengthUnit unit) {
        float delta = toCentimeters(amount, unit);
        List<Float> entries = state.getFloats();
        if (groupIndex >= 0 && groupIndex < entries.size() / VALUES_PER_ENTRY) {
            int start = VALUES_PER_ENTRY * groupIndex + (axis.x == 1 ? 1 : axis.y == 1 ? 2 : 3);
            entries.set(start, entries.get(start) + delta);
        }
    }

    /**
     * Removes a body by list position and closes its gap in the joint order by lowering every body
     * above it. Returns null and changes nothing when the index is out of range. Entries and step
     * boundaries are not adjusted here.
     */
    private Sprite removeBodyAt(int index) {
        List<Sprite> bodies = state.getSprites();
        Sprite removed = index >= 0 && index < bodies.size() ? bodies.remove(index) : null;
        for (Sprite current : state.getSprites()) {
            if (removed != null && current.getSize() > removed.getSize()) current.setSize(current.getSize() - 1);
        }
        return removed;
    }

    /**
     * Turns the body's orientation, the value from getTint that resetBodyRotation sets to (0, 0,
     * 0, 1), by the angle in radians.
     */
    private void rotateBody(int bodyIndex, Vector3f axis, float amount, AngleUnit unit) {
        List<Sprite> sprites = state.getSprites();
        float angle = toRadians(amount, unit);
        if (bodyIndex >= 0 && bodyIndex < sprites.size()) {
            AppUtils.applyAxisRotation(sprites.get(bodyIndex).getTint(), axis, angle);
        }
    }

    /**
     * Appends a copy of a body at the end of the joint order. Its joint index is the item count
     * taken before it is added, which is the next free slot, so the list stays ordered. The
     * original is deselected, and the copy keeps whatever selection copy() gives it.
     */
    private void duplicateBody(int bodyIndex) {
        List<Sprite> bodies = state.getSprites();
        if (bodyIndex >= 0 && bodyIndex < bodies.size()) {
            Sprite current = bodies.get(bodyIndex);
            Sprite copy = current.copy();
            current.setVisible(false);
            copy.setSize(countTotalEntries());
            bodies.add(copy);
            state.setSprites(bodies);
        }
    }

    /**
     * Lowers every step boundary strictly above a removed joint index. Example: boundaries [3, 6]
     * with a removal at 3, the first slot of step 1, give [3, 5]. A boundary equal to the index is
     * left alone, because that slot belonged to the next step.
     */
    private void shiftIndicesAfter(int originalIndex) {
        List<Frame> metadata = state.getFrames();
        if(metadata == null) return;
        for (int i = 0; i < metadata.size(); i++) {
            Frame data = metadata.get(i);
            int start = data.getDuration();
            if (originalIndex < start) data.setDuration(--start);
        }
        state.setFrames(metadata);
    }

    /**
     * Copies an entry, flag included, to the end of the float list and clears the original's flag,
     * which moves the selection to the copy. With a colour list in use, the copy gets the
     * original's colour. Bodies and boundaries are not adjusted.
     */
    private void duplicateFloatEntry(int groupIndex) {
        List<Float> entries = state.getFloats();
        if (groupIndex >= 0 && groupIndex < entries.size() / VALUES_PER_ENTRY) {
            int start = VALUES_PER_ENTRY * groupIndex;
            List<Float> segment = new ArrayList<>(VALUES_PER_ENTRY);
            for (int i = 0; i < VALUES_PER_ENTRY; i++) {
                segment.add(entries.get(start + i));
            }
            entries.set(start + 0, 0f);
            entries.addAll(segment);
            List<Integer> colors = state.getColors();
            if(colors == null || colors.size() == 0) return;
            colors.add(colors.get(groupIndex));
        }
    }

    /**
     * The quaternion is rebuilt from four boxed list values, rotated, and its components written
     * back one by one.
     */
    private void rotateFloatEntry(int groupIndex, Vector3f axis, float amount, AngleUnit unit) {
        float angle = toRadians(amount, unit);
        List<Float> entries = state.getFloats();
        if (groupIndex >= 0 && groupIndex < entries.size() / VALUES_PER_ENTRY) {
            // The rotation occupies positions 4 to 7 of an entry, as x, y, z, w.
            int start = VALUES_PER_ENTRY * groupIndex + 4;
            float x = entries.get(start);
            float y = entries.get(start + 1);
            float z = entries.get(start + 2);
            float w = entries.get(start + 3);
            Quat4f rotation = new Quat4f(x, y, z, w);
            AppUtils.applyAxisRotation(rotation, axis, angle);
            entries.set(start, rotation.x);
            entries.set(start + 1, rotation.y);
            entries.set(start + 2, rotation.z);
            entries.set(start + 3, rotation.w);
        }
    }

    /**
     * Resets the body's orientation to the identity quaternion.
     */
    private void resetBodyRotation(int bodyIndex) {
        List<Sprite> bodies = state.getSprites();
        if (bodyIndex >= 0 && bodyIndex < bodies.size()) {
            bodies.get(bodyIndex).getTint().set(0f, 0f, 0f, 1f);
        }
    }

    /**
     * Returns true when no body holds the joint index. Inside the item range that means the slot
     * is a float entry; an index past the end also gives true.
     */
    private boolean isIndexFree(int searchIndex) {
        for (Sprite body : state.getSprites()) {
            if(body.getSize() == searchIndex) return false;
        }
        return true;
    }

    /**
     * Moves a body to the origin without touching its orientation.
     */
    private void zeroBodyOffset(int bodyIndex) {
        List<Sprite> bodies = state.getSprites();
        if (bodyIndex >= 0 && bodyIndex < bodies.size()) {
            bodies.get(bodyIndex).getPosition().set(0f, 0f, 0f);
        }
    }

    /**
     * The index passed to the Sprite is set again by insertBody, which also raises the bodies at
     * or above it.
     */
    private void addDominoOfType(TrickType type, int index) {
        Sprite body = new Sprite(state.getId(), type, index);
        insertBody(body, index);
    }

    /**
     * Adds an unselected entry at the origin with identity rotation. The light grey key is set
     * only when a colour list is in use, which is also the only case in which insertGroup reads
     * it.
     */
    private void addDefaultGroup(int index) {
        FloatTrack values = new FloatTrack(Arrays.asList(DEFAULT_VALUES));
        List<Integer> colors = state.getColors();
        if(colors != null && colors.size() != 0) values.setKey(Color.LTGRAY);
        insertGroup(values, index);
    }

    /**
     * Rotates one item about pivot as part of a group. Its position is turned around the pivot,
     * and then its own orientation is turned by the same angle, so it keeps its facing relative to
     * the group. angle is already in radians, hence RADIANS in the last step. index is an entry
     * index for entries and a list position for bodies.
     */
    private void rotateItem(int index, Vector3f pivot, Vector3f axis, float angle, boolean isBody) {
        List<Sprite> bodies = state.getSprites();
        Vector3f origin;
        if (!isBody) {
            int start = VALUES_PER_ENTRY * index;
            List<Float> entries = state.getFloats();
            float x = entries.get(start + 1);
            float y = entries.get(start + 2);
            float z = entries.get(start + 3);
            origin = new Vector3f(x, y, z);
        } else {
            // A copy of the position is rotated, and the body is updated only through setPosition.
            origin = new Vector3f(bodies.get(index).getPosition());
        }
        Vector3f rotated = AppUtils.rotateAroundAxis(origin, pivot, axis, angle);
        if (!isBody) {
            int start = VALUES_PER_ENTRY * index;
            List<Float> entries = state.getFloats();
            entries.set(start + 1, rotated.x);
            entries.set(start + 2, rotated.y);
            entries.set(start + 3, rotated.z);
        } else {
            bodies.get(index).setPosition(rotated);
        }
        if (!isBody) rotateFloatEntry(index, axis, angle, AngleUnit.RADIANS);
        else rotateBody(index, axis, angle, AngleUnit.RADIANS);
    }

    /**
     * Zeroes positions 1 to 3 only, leaving the flag and the rotation.
     */
    private void zeroEntryOffset(int groupIndex) {
        List<Float> entries = state.getFloats();
        if (groupIndex >= 0 && groupIndex < entries.size() / VALUES_PER_ENTRY) {
            int start = VALUES_PER_ENTRY * groupIndex;
            for (int i = 1; i < 4; i++) {
                entries.set(start + i, 0f);
            }
        }
    }

    /**
     * Example: 90 degrees becomes about 1.5708 radians; RADIANS passes through unchanged.
     */
    private float toRadians(float angle, AngleUnit unit) {
        return unit == AngleUnit.DEGREES ? angle * (float) Math.PI / 180f : angle;
    }

    private void resetFloatRotation(int groupIndex) {
        List<Float> entries = state.getFloats();
        if (groupIndex >= 0 && groupIndex < entries.size() / VALUES_PER_ENTRY) {
            int start = VALUES_PER_ENTRY * groupIndex + 4;
            entries.set(start, 0f);
            entries.set(start + 1, 0f);
            entries.set(start + 2, 0f);
            entries.set(start + 3, 1f);
        }
    }

    private float toCentimeters(float value, LengthUnit unit) {
        return unit == LengthUnit.INCHES ? value * 2.54f : value;
    }

    /**
     * Makes the colour list hold one colour per entry. A null list is created, and a short list is
     * padded with light grey; for example, 5 entries and 3 colours append 2. A longer list gives a
     * negative delta, so nothing is appended.
     */
    private void ensureColorsSized() {
        List<Integer> colors = state.getColors();
        int expected = countFloatEntries();
        if(colors != null && colors.size() == expected) return;
        if(colors == null) colors = new ArrayList<>();
        int delta = expected - colors.size();
        appendColors(colors, delta);
        state.setColors(colors);
    }

    public enum AngleUnit {DEGREES, RADIANS}

    /**
     * isGroup chooses between an entry index and a body list position.
     */
    private void setColor(int index, boolean isGroup, int color) {
        if(isGroup) setGroupColor(index, color);
        else setBodyColor(index, color);
    }

    /**
     * Sizing first ensures a valid entry index has a colour slot even when the list was null or
     * short.
     */
    private void setGroupColor(int groupIndex, int color) {
        ensureColorsSized();
        List<Integer> colors = state.getColors();
        if(groupIndex >= 0 && groupIndex < colors.size()) {
            colors.set(groupIndex, color);
        }
    }

    private void setBodyColor(int idx, int color) {
        List<Sprite> bodies = state.getSprites();
        if (idx >= 0 && idx < bodies.size())
            bodies.get(idx).setColor(color);
    }

    /**
     * Removes the entry at a joint index and returns it. Bodies above the slot are lowered first,
     * then bodies below it are counted to find the entry index. Example: with bodies at 1 and 4
     * and origin 3, body 4 becomes 3 and one body stays below, so entry 2 is removed. Boundaries
     * are left to the caller.
     */
    private FloatTrack extractEntryAt(int origin) {
        for (Sprite body : state.getSprites()) {
            int index = body.getSize();
            if (index > origin) body.setSize(--index);
        }
        int elementsBefore = 0;
        for (Sprite body : state.getSprites()) {
            if (body.getSize() < origin) elementsBefore++;
        }
        return extractGroup(origin - elementsBefore);
    }

    /**
     * Returns null when no body holds that joint index.
     */
    private Sprite removeBodyByIndex(int jointIndex) {
        Sprite result = null;
        List<Sprite> bodies = state.getSprites();
        for (int i = 0, initSize = bodies.size(); i < initSize; i++) {
            if(bodies.get(i).getSize() == jointIndex) {
                result = removeBodyAt(i);
                break;
            }
        }
        return result;
    }

    /**
     * Removes an entry by entry index and returns its values, with its colour as key when a colour
     * list is in use. Removing at the same start position VALUES_PER_ENTRY times takes the values
     * in order. Returns null when the index is out of range.
     */
    private FloatTrack extractGroup(int index) {
        List<Float> entries = state.getFloats();
        List<Float> data = new ArrayList<>();
        if (index >= 0 && index < entries.size() / VALUES_PER_ENTRY) {
            int start = VALUES_PER_ENTRY * index;
            for (int i = 0; i < VALUES_PER_ENTRY; i++) {
                data.add(entries.get(start));
                entries.remove(start);
            }
            FloatTrack snapshot = new FloatTrack(data);
            List<Integer> colors = state.getColors();
            if(colors == null || colors.size() == 0) return snapshot;
            int color = colors.get(index);
            colors.remove(index);
            snapshot.setKey(color);
            return snapshot;
        }
        return null;
    }

    /** Inserts an unselected flag in front of every entry that lacks one. */
    private void addSelectionFlags(List<Float> entries) {
        // Flagless entries have VALUES_PER_ENTRY - 1 values. Each earlier insert has already grown
        // the list, so 8 * i is where entry i now starts. Example: 14 values give a count of 2,
        // inserts at 0 and 8, and 16 values.
        int count = entries.size() / (VALUES_PER_ENTRY - 1);
        for (int i = 0; i < count; i++) {
            entries.add(VALUES_PER_ENTRY * i, 0f);
        }
    }

    private void selectAll() {
        setAllSelected(true);
    }

    /**
     * A zero or negative amount appends nothing.
     */
    private void appendColors(List<Integer> colors, int amount) {
        for (int i = 0; i < amount; i++)
            colors.add(Color.LTGRAY);
    }

    /** Removes the leading selection flag of every entry. */
    private static void dropSelectionFlags(List<Float> list) {
        // Removing from the last entry back keeps earlier flag positions in place. Example: 16
        // values lose positions 8 and then 0, leaving 14.
        int blockCount = list.size() / VALUES_PER_ENTRY;
        for (int i = blockCount - 1; i >= 0; i--) {
            list.remove(VALUES_PER_ENTRY * i);
        }
    }


    public enum SelectionMode {SINGLE, MULTIPLE}

    public enum LengthUnit {CENTIMETERS, INCHES}

    public static final Vector3f DEFAULT_CAMERA_POS = new Vector3f(0f, -0.95f, -17.039f);
    /** Selection flag, position (x, y, z) and rotation quaternion of a new entry. */
    private static Float[] DEFAULT_VALUES = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f};
    /**
     * Every index calculation on the float list uses this value; the stored Scene form has one
     * value fewer per entry.
     */
    public static int VALUES_PER_ENTRY = DEFAULT_VALUES.length;
    /**
     * Static, so one focus index is shared by every editor; -1 until an item is focused.
     */
    private static int focusIndex = -1;
    /**
     * SINGLE makes a focus or toggle replace the selection, and MULTIPLE makes it flip the item's
     * state.
     */
    private SelectionMode selectionMode = SelectionMode.SINGLE;

    private Level state;

    private int countBodies() {
        return state.getSprites().size();
    }

    /**
     * Reapplies the current step's counts and fall starts.
     */
    public void selectCurrentStep() {
        selectStep(state.getStepIndex());
    }

    public int getFocusIndex(){
        return focusIndex;
    }

    public void setState(Level state) {
        this.state = state;
    }

    /**
     * Moves every selected item into the target step. origin is that step's start: the previous
     * frame's boundary, or 0 for the first step. The forward pass runs first, and it only changes
     * slots at or after origin, so the slots the backward pass reads stay put. An empty selection
     * changes nothing.
     */
    public void moveSelectionTo(int targetStep) {
        int origin = 0;
        if (targetStep > 0) {
            Frame previousStep = state.getFrames().get(targetStep - 1);
            origin = previousStep.getDuration();
        }
        List<Integer> items = collectSelectedIndices();
        if (items == null || items.size() == 0) return;
        List<Integer> forward = new ArrayList<>();
        List<Integer> backward = new ArrayList<>();
        for (Integer index : items) {
            if (index >= origin) forward.add(index);
            else backward.add(index);
        }
        if (forward.size() > 0) reinsertItemsForward(forward, origin, targetStep);
        if (backward.size() > 0) reinsertItemsBackward(backward, origin, targetStep);
        selectStep(targetStep);
        state.setModified(true);
    }

    public int getCurrentStepIndex() {
        return state.getStepIndex();
    }

    public Level getState() {
        return this.state.copy();
    }

    /**
     * Moves selected entries and bodies by the same converted amount.
     */
    public void translateSelection(Vector3f direction, float magnitude, LengthUnit unit) {
        SparseArray<List<Integer>> groups = partitionSelection();
        for (Integer groupIndex : groups.get(0)) {
            translateFloatEntry(groupIndex, direction, magnitude, unit);
        }
        for (Integer bodyIndex : groups.get(1)) {
            translateBody(bodyIndex, direction, magnitude, unit);
        }
    }

    /**
     * Selecting everything first makes the offset and rotation resets reach every item.
     */
    public void resetAll() {
        selectAll();
        resetPositions();
    }

    /**
     * Example: 24 values are 3 entries.
     */
    public int countFloatEntries() {
        return state.getFloats().size() / VALUES_PER_ENTRY;
    }

    /**
     * Adds one item at the end of the current step. Its joint index is the step's end boundary,
     * and the boundaries from the current step on are raised so the slot falls inside it. DOMINO
     * makes an entry; any other type makes a body. Example: with boundaries [3, 6] and step 1
     * current, the item goes to 6 and the boundaries become [3, 7].
     */
    public int placeDomino(TrickType type) {
        int index = currentStep().getDuration();
        if (type == TrickType.DOMINO) addDefaultGroup(index);
        else addDominoOfType(type, index);
        incrementStartIndices(state.getStepIndex());
        selectCurrentStep();
        state.setModified(true);
        return index;
    }

    private Frame currentStep() {
        int index = state.getStepIndex();
        List<Frame> frames = state.getFrames();
        return frames.get(index);
    }

    /**
     * Sets every entry and body to light grey, but does nothing at all, bodies included, when the
     * colour list is null. setGroupColor pads the list to the entry count first.
     */
    public void clearColors() {
        if(state.getColors() == null) return;
        int groupCount = countFloatEntries();
        for (int i = 0; i < groupCount; i++) {
            setColor(i, true, Color.LTGRAY);
        }
        List<Sprite> bodies = state.getSprites();
        if(bodies == null) return;
        for (Sprite body : bodies)
            body.setColor(Color.LTGRAY);
    }

    public void resetRotations() {
        SparseArray<List<Integer>> groups = partitionSelection();
        for (Integer groupIndex : groups.get(0)) {
            resetFloatRotation(groupIndex);
        }
        for (Integer bodyIndex : groups.get(1)) {
            resetBodyRotation(bodyIndex);
        }
    }

    public void markUnchanged() {
        state.setModified(false);
    }

    public void resetOffsets() {
        SparseArray<List<Integer>> groups = partitionSelection();
        for (Integer groupIndex : groups.get(0)) {
            zeroEntryOffset(groupIndex);
        }
        for (Integer bodyIndex : groups.get(1)) {
            zeroBodyOffset(bodyIndex);
        }
    }

    /**
     * Replaces the state with the scene stored under the same id; loadState gives every entry an
     * unselected flag.
     */
    public void importState(DatabaseManager manager, SourceType source) {
        Scene data = SceneDao.getScene(state.getId(), manager, source);
        loadState(data);
    }

    /**
     * Offsets and rotations apply to the selection, while colours are cleared for every item.
     */
    public void resetPositions() {
        resetOffsets();
        resetRotations();
        clearColors();
    }

    /**
     * The pivot is computed once, before anything moves, so every selected item turns about the
     * same point.
     */
    public void rotateSelection(Vector3f axis, float amount, AngleUnit unit) {
        float angle = toRadians(amount, unit);
        SparseArray<List<Integer>> groups = partitionSelection();
        List<Integer> entryRefs = groups.get(0);
        List<Integer> bodyRefs = groups.get(1);
        Vector3f pivot = computeCentroid(entryRefs, bodyRefs);
        for (Integer idx : entryRefs) {
            rotateItem(idx, pivot, axis, angle, false);
        }
        for (Integer idx : bodyRefs) {
            rotateItem(idx, pivot, axis, angle, true);
        }
    }

    /**
     * Appends an empty step whose end boundary is the current item count, selects it, and places
     * one item of the given type in it. Returns that item's joint index. A null frame list is
     * replaced by a new one.
     */
    public int addStep(TrickType type) {
        List<Frame> timeline = state.getFrames();
        if(timeline == null) timeline = new ArrayList<>(1);
        Frame next = new Frame();
        next.setTimestamp(state.getId());
        next.setDuration(countTotalEntries());
        timeline.add(next);
        state.setFrames(timeline);
        selectLast();
        state.setModified(true);
        return placeDomino(type);
    }

    /**
     * Origin and extent are set on the level before snapshot copies them.
     */
    public void exportState(DatabaseManager manager, SourceType target, Vector3f origin,
                            Vector3f boundary) {
        state.setOrigin(origin);
        state.setExtent(boundary);
        Scene config = snapshot();
        SceneDao.updateScene(state.getId(), config, manager, target);
    }

    /**
     * In SINGLE mode, clears every selection and selects only this body; in MULTIPLE mode, flips
     * it. The focus index is not changed.
     */
    public void toggleBody(int bodyIndex) {
        List<Sprite> bodies = state.getSprites();
        if (bodyIndex >= 0 && bodyIndex < bodies.size()) {
            if (selectionMode == SelectionMode.SINGLE) setAllSelected(false);
            Sprite body = bodies.get(bodyIndex);
            if (selectionMode == SelectionMode.SINGLE) body.setVisible(true);
            else body.setVisible(!body.isVisible());
        }
    }

    /**
     * Writes 1 or 0 to every entry flag, and the same boolean to every body's visible flag.
     */
    public void setAllSelected(boolean value) {
        for (Sprite body : state.getSprites()) {
            body.setVisible(value);
        }
        List<Float> entries = state.getFloats();
        int count = entries.size() / VALUES_PER_ENTRY;
        for (int i = 0; i < count; i++) {
            entries.set(VALUES_PER_ENTRY * i + 0, value ? 1f : 0f);
        }
    }

    /**
     * Same rule as toggleBody; an entry counts as selected when its flag is not 0.
     */
    public void toggleFloatEntry(int groupIndex) {
        List<Float> entries = state.getFloats();
        int count = entries.size() / VALUES_PER_ENTRY;
        if (groupIndex >= 0 && groupIndex < count) {
            if (selectionMode == SelectionMode.SINGLE) setAllSelected(false);
            int offset = VALUES_PER_ENTRY * groupIndex + 0;
            if (selectionMode == SelectionMode.SINGLE) entries.set(offset, 1f);
            else entries.set(offset, entries.get(offset) != 0 ? 0f : 1f);
        }
    }

    /**
     * Takes flagless values, seven per entry, adds unselected flags to that same list, and stores
     * it.
     */
    public void setFloatData(List<Float> values) {
        addSelectionFlags(values);
        state.setFloats(values);
        state.setModified(true);
    }

    /**
     * Splits the items before a frame's end boundary into {entries, bodies}. Example: boundary 5
     * with bodies at 1 and 6 gives one body below and {4, 1}.
     */
    public int[] splitBodyIndex(int index) {
        Frame info = state.getFrames().get(index);
        int origin = info.getDuration();
        int bodyCount = 0;
        for (Sprite body : state.getSprites()) {
            if (body.getSize() < origin) bodyCount++;
        }
        int groupCount = origin - bodyCount;
        return new int[]{groupCount, bodyCount};
    }

    public int countSteps() {
        List<Frame> frames = state.getFrames();
        if(frames == null) return 0;
        return frames.size();
    }

    /**
     * Appends flagless entries and their colours as a new last step. The colour list is padded to
     * the old entry count before the new values go in, so the new colours line up with the new
     * entries. The new boundary is the last one plus the new entry count, for example 6 + 2 = 8.
     * At least one frame must exist.
     */
    public void appendDominoes(List<Float> values, List<Integer> colors) {
        addSelectionFlags(values);
        if (colors != null && colors.size() != 0) ensureColorsSized();
        state.getFloats().addAll(values);
        if (colors != null && colors.size() != 0) {
            List<Integer> merged = state.getColors();
            merged.addAll(colors);
            state.setColors(merged);
        }
        List<Frame> metadata = state.getFrames();
        Frame last = metadata.get(metadata.size() - 1);
        Frame newStep = new Frame();
        int newEntryCount = values.size() / VALUES_PER_ENTRY;
        int nextStart = last.getDuration() + newEntryCount;
        newStep.setDuration(nextStart);
        metadata.add(newStep);
        state.setFrames(metadata);
        state.setModified(true);
    }

    /**
     * Makes a step current; returns false and changes nothing for a null or empty frame list or an
     * index out of range. setStepSizes counts the items before the step's end, and the fall starts
     * count those before its start using the previous boundary; the first step starts at 0.
     */
    public boolean selectStep(int index) {
        List<Frame> metadata = state.getFrames();
        if (metadata == null || metadata.size() <= 0 || index < 0 || index >= metadata.size()) return false;

        Frame currentData = metadata.get(index);
        int start = currentData.getDuration();
        setStepSizes(start);
        state.setStepIndex(index);
        if (index > 0) {
            int[] splitIndices = splitBodyIndex(index - 1);
            int elementsBefore = splitIndices[0];
            int dominoesBefore = splitIndices[1];
            state.setDominoFallStart(elementsBefore);
            state.setSpriteFallStart(dominoesBefore);
        } else {
            state.setDominoFallStart(0);
            state.setSpriteFallStart(0);
        }
        state.setModified(true);
        return true;
    }

    /**
     * Item 0 ends up selected in either mode, because nothing was selected before the focus.
     */
    public void clearSelection() {
        setAllSelected(false);
        focusItem(0);
    }

    public void focusItem(int itemIndex) {
        setFocusItem(itemIndex, false);
    }

    /**
     * Records itemIndex as the focus and selects or toggles that item by joint index. Bodies
     * before it are counted; a body at the index is handled directly, and otherwise the count
     * turns the joint index into an entry index. Example: with bodies at 1 and 4 and itemIndex 3,
     * one body is before it, so entry 2 is used. Out-of-range indices change nothing.
     */
    public void setFocusItem(int itemIndex, boolean retainSelect) {
        final int itemCount = countTotalEntries();
        if (itemIndex < 0 || itemIndex >= itemCount) return;

        // retainSelect lets range selections add one item after another in SINGLE mode without
        // each one clearing the last.
        if(!retainSelect && selectionMode == SelectionMode.SINGLE) deselectAll();
        focusIndex = itemIndex;

        int bodyOffset = 0;
        for (Sprite body : state.getSprites()) {
            int loc = body.getSize();
            if (loc == itemIndex) {
                if (selectionMode == SelectionMode.SINGLE) body.setVisible(true);
                else body.setVisible(!body.isVisible());
                return;
            } else if (loc > itemIndex) break;
            bodyOffset++;
        }
        int groupOffset = itemIndex - bodyOffset;
        List<Float> entries = state.getFloats();
        int offset = VALUES_PER_ENTRY * groupOffset + 0;
        if (selectionMode == SelectionMode.SINGLE) entries.set(offset, 1f);
        else entries.set(offset, entries.get(offset) != 0 ? 0f : 1f);
    }

    /**
     * Copies the selected items into a new last step. The selection is read before copying, and
     * copies are appended after all existing slots, so the recorded indices stay valid. The new
     * boundary, the item count plus the copy count, covers exactly the copies. The originals are
     * deselected and the new step is selected.
     */
    public void copySelectionToNewStep() {
        int entryCount = countTotalEntries();
        SparseArray<List<Integer>> groups = partitionSelection();
        List<Integer> entryRefs = groups.get(0);
        List<Integer> bodyRefs = groups.get(1);
        int entryTotal = entryRefs.size() + bodyRefs.size();
        List<Frame> steps = state.getFrames();
        Frame last = new Frame();
        last.setDuration(entryCount + entryTotal);
        steps.add(last);
        state.setFrames(steps);
        for (int idx : entryRefs) duplicateFloatEntry(idx);
        for (int idx : bodyRefs) duplicateBody(idx);
        selectLast();
        state.setModified(true);
    }

    /**
     * With no items this focuses -1, which focusItem ignores.
     */
    public void focusLastItem() {
        setAllSelected(false);
        focusItem(countTotalEntries() - 1);
    }

    /**
     * Selects the last {@code count} items; does nothing if there are fewer items
     */
    public void selectLastItems(int count) {
        setAllSelected(false);
        int upper = countTotalEntries();
        if (count > upper) return;
        // Example: 10 items and a count of 3 select 7, 8 and 9.
        int lower = upper - count;
        for (int i = lower; i < upper; i++) {
            setFocusItem(i, true);
        }
        state.setModified(true);
    }

    /**
     * Example: 7 items focus index 3.
     */
    public void focusMiddleItem() {
        setAllSelected(false);
        int middle = countTotalEntries() / 2;
        focusItem(middle);
    }

    /**
     * Moves the focus to the next or previous item
     *
     * @param upward whether to move to the next item
     */
    public void stepFocus(boolean upward) {
        // Stepping past either end is dropped by focusItem's range check, so the focus stays.
        if(selectionMode == SelectionMode.MULTIPLE) return;
        focusItem(getFocusIndex() + (upward ? 1 : -1));
    }

    /**
     * Deselects all items
     */
    public void deselectAll() {
        setAllSelected(false);
    }

    /**
     * Selects all items of the current step
     */
    public void focusCurrent() {
        int currentStep = getCurrentStepIndex();
        focusStepRange(currentStep);
    }

    /**
     * Tidies the steps after removals. First it drops each step whose boundary equals the previous
     * one, working from the end so indices still to be visited stay valid, and lowers the selected
     * step when a dropped step was at or before it. Then it drops leading zero boundaries while
     * more than one step remains, and finally any step beyond the item count. Example: [0, 3, 3,
     * 5] with step 2 selected becomes [3, 5] with step 0 selected.
     */
    public void removeDuplicateSteps(){
        List<Frame> metaList = state.getFrames();
        if(metaList == null) return;
        int countSteps = metaList.size();
        int selectedStep = state.getStepIndex();
        for (int i = countSteps - 1; i >= 1; i--) {
            Frame frame = metaList.get(i);
            Frame previous = metaList.get(i - 1);
            if(frame.getDuration() == previous.getDuration()) {
                metaList.remove(i);
                if(i <= selectedStep) selectedStep--;
            }
        }
        while (metaList.size() > 1 && metaList.get(0).getDuration() == 0){
            metaList.remove(0);
            if (selectedStep > 0) selectedStep--;
        }
        int countEntries = countTotalEntries();
        for (Iterator<Frame> iterator = metaList.iterator(); iterator.hasNext();) {
            Frame frame = iterator.next();
            if(frame.getDuration() > countEntries)
                iterator.remove();
        }
        state.setStepIndex(selectedStep);
    }

    /**
     * Clears the selection, then selects every slot from the step's start (the previous boundary,
     * or 0) up to its end. Example: boundaries [3, 6] with index 1 select 3, 4 and 5.
     */
    public void focusStepRange(int index) {
        List<Frame> steps = state.getFrames();
        if(steps == null) return;
        if(index >= 0 && index < steps.size()) {
            int start = index != 0 ? steps.get(index - 1).getDuration() : 0;
            int end = steps.get(index).getDuration();
            deselectAll();
            for (int i = start; i < end; i++) {
                setFocusItem(i, true);
            }
        }
    }

    /**
     * Each selected slot is removed by kind, and the boundaries past it are lowered; then the
     * current step is reapplied and steps left empty or out of range are dropped.
     */
    public void removeSelected() {
        List<Integer> indices = collectSelectedIndices();
        AppUtils.reverseList(indices);
        for (int index : indices) {
            if(isIndexFree(index)) {
                extractEntryAt(index);
            } else {
                removeBodyByIndex(index);
            }
            shiftIndicesAfter(index);
        }
        selectCurrentStep();
        removeDuplicateSteps();
    }

    /**
     * Only the current step's direction changes.
     */
    public void setStepMode(Frame.Direction mode) {
        Frame current = currentStep();
        current.setDirection(mode);
    }

    public void setSelectedColor(int color) {
        SparseArray<List<Integer>> groups = partitionSelection();
        List<Integer> entryRefs = groups.get(0);
        List<Integer> bodyRefs = groups.get(1);
        for (int groupIndex : entryRefs) {
            setColor(groupIndex, true, color);
        }
        for (int bodyIndex : bodyRefs) {
            setColor(bodyIndex, false, color);
        }
        state.setModified(true);
    }

    public List<Sprite> getBodies() {
        return state.getSprites();
    }

    public Frame.Direction getCurrentStepType() {
        Frame step = currentStep();
        return step.getDirection();
    }

    public boolean selectFirst() {
        return selectStep(0);
    }

    /**
     * Averages all entries and bodies, selected or not. With no items, each component is 0 / 0,
     * which is NaN in float arithmetic.
     */
    public Vector3f getCenterOfMass() {
        int entryCount = countFloatEntries();
        int bodyCount = countBodies();

        List<Integer> entryRefs = new ArrayList<>(entryCount);
        for (int i = 0; i < entryCount; i++) {
            entryRefs.add(i);
        }

        List<Integer> bodyRefs = new ArrayList<>(entryCount);
        for (int i = 0; i < bodyCount; i++) {
            bodyRefs.add(i);
        }

        return computeCentroid(entryRefs, bodyRefs);
    }

    public boolean selectLast() {
        return selectStep(countSteps() - 1);
    }

    /**
     * Returns the mean position, reading entry positions from offsets 1 to 3. Example: an entry at
     * (2, 0, 0) and a body at (4, 2, 0) give (3, 1, 0).
     */
    public Vector3f computeCentroid(List<Integer> entryRefs, List<Integer> bodyRefs) {
        Vector3f centroid = new Vector3f(0f, 0f, 0f);
        List<Float> entries = state.getFloats();
        for (Integer idx : entryRefs) {
            int offset = idx * VALUES_PER_ENTRY;
            centroid.x += entries.get(offset + 1);
            centroid.y += entries.get(offset + 2);
            centroid.z += entries.get(offset + 3);
        }
        List<Sprite> bodies = state.getSprites();
        for (Integer idx : bodyRefs) {
            Sprite body = bodies.get(idx);
            centroid.add(body.getPosition());
        }
        int divisor = entryRefs.size() + bodyRefs.size();
        centroid.x /= divisor;
        centroid.y /= divisor;
        centroid.z /= divisor;
        return centroid;
    }

    public boolean selectNext() {
        return selectStep(state.getStepIndex() + 1);
    }

    /**
     * This is the length of the joint order, and so also the next free joint index.
     */
    public int countTotalEntries() {
        return countFloatEntries() + countBodies();
    }

    public void loadSnapshot(Scene config) {
        loadState(config);
    }

    /**
     * Stores how many bodies and entries lie below rawOffset, after AppUtils.clamp with bounds 0
     * and the item count. Example: offset 5 with bodies at 1 and 6 gives a sprite count of 1 and a
     * domino count of 4.
     */
    public void setStepSizes(int rawOffset) {
        int max = countTotalEntries();
        int offset = AppUtils.clamp(0, max, rawOffset);

        int bodyCount = 0;
        for (Sprite body : state.getSprites()) {
            if (body.getSize() < offset) bodyCount++;
        }
        int floatCount = offset - bodyCount;
        state.setSpriteCount(bodyCount);
        state.setDominoCount(floatCount);
    }

    public void setSelectionMode(SelectionMode mode) {
        this.selectionMode = mode;
    }

    public boolean selectPrevious() {
        return selectStep(state.getStepIndex() - 1);
    }

    public void setModified(boolean modified){
        state.setModified(modified);
    }

    /**
     * Builds a new Level from a stored scene. An unselected flag is added to each entry on a
     * copied list, so the scene's own list keeps the stored form.
     */
    private void loadState(Scene config) {
        List<Float> entries = new ArrayList<>(config.getWeights());
        if(entries.size() != 0) addSelectionFlags(entries);
        Level snapshot = new Level(config.getId(), config.getTimestamp(), config.getName(),
                config.getType(), config.getOrigin(), config.getExtent(), entries,
                config.getLayers(), config.getSprites(), config.getFrames());
        setState(snapshot);
    }

    /**
     * Flags are dropped from a copy, so the saved form is what loadState expects. The ArrayList
     * copies are shallow, so sprites and frames stay shared with the live state. A missing colour
     * list is saved as an empty one, as a stored scene reads back.
     */
    public Scene snapshot() {
        List<Float> saveFloats = new ArrayList<>(state.getFloats());
        dropSelectionFlags(saveFloats);
        // Origin and extent are wrapped in new Vector3f copies, so later edits to the level's
        // vectors do not reach the scene.
        return new Scene(state.getId(), state.getTimestamp(), state.getName(),
                state.getType(), new Vector3f(state.getOrigin()),
                new Vector3f(state.getExtent()), saveFloats,
                state.getColors() == null ? new ArrayList<>() : new ArrayList<>(state.getColors()),
                new ArrayList<>(state.getSprites()),
                new ArrayList<>(state.getFrames()));
    }

    /**
     * The frames are stored as given, with no check against the item count.
     */
    public void setSteps(List<Frame> frames) {
        state.setFrames(frames);
    }

    /**
     * Returns the seven-value default entry in the form setFloatData and appendDominoes take. The
     * list is wrapped in an ArrayList because the Arrays.asList view cannot shrink and
     * dropSelectionFlags removes from it.
     */
    public static List<Float> createDefaultValues() {
        List<Float> result = new ArrayList<>(Arrays.asList(DEFAULT_VALUES));
        dropSelectionFlags(result);
        return result;
    }
}
